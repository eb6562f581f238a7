/*
 * Runs the customer-facing check-in screen. It inflates the registration layout into a given
 * ViewGroup, fills it from an Order and its Customer, and collects personal data, services or
 * categories, a technician, drinks and an optional appointment slot. Three tab groups are switched
 * by the clickToBtn methods and the Back and Next buttons, tracked by KEEP_GROUP_INSTANCE and
 * tabIndex. Handlers share the AtomicBoolean sync as a re-entry guard and call
 * resetDelayTimeAsyncTask, which restarts an inactivity timer that returns to hibernation. Submit
 * runs validateOrder, an optional phone lookup, saveOrder and CreateOrderTask, then shows an
 * announcement.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.adapter.CustColorCatAdapter;
import com.telrolio.app.adapter.CustDrinkCatAdapter;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.CustServiceCatAdapter;
import com.telrolio.app.adapter.HibernateCustomerHistoryAdapter;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.ColorCategory;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.DrinkCategory;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.util.DateUtil;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Window;
import android.widget.GridView;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import com.telrolio.app.adapter.CustApptAdapter;
import com.telrolio.app.adapter.CustColorAdapter;
import com.telrolio.app.adapter.CustDrinkAdapter;
import com.telrolio.app.adapter.CustTechAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import java.util.Collections;
import java.util.Objects;
import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.telrolio.app.adapter.CustServiceAdapter;
import android.text.format.DateUtils;
import java.util.Calendar;
import java.util.TimerTask;
import android.text.InputFilter;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.adapter.TechNickSpinnerAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.TimeUtil;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import android.widget.NumberPicker;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.util.NumberUtil;
import java.util.UUID;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.AdapterView;
import android.util.Log;

/**
 * All setup happens inside the package-private constructor, so creating an instance immediately
 * replaces the host view's content and starts the inactivity timer; there is no separate start
 * call.
 */
public class CustomerPresenter {
    /**
     * Used only as the log tag when CreateOrderTask skips a uuid that is already in orderTransMap.
     */
    private static final String TAG = CustomerPresenter.class.getSimpleName();
    /**
     * Inactivity timer. reserveTimer cancels the previous instance before starting a new one, so
     * at most one is running; closeAllDialogAndTimer cancels it and sets it to null.
     */
    private CountDownTimer countDownTimer;
    private AlertDialog alertDialog;
    /**
     * Appointment date picker opened from the time-slot dialog's Select Date button; kept in a
     * field so closeAllDialogAndTimer can dismiss it when the screen hibernates.
     */
    private AlertDialog dialogPicker;
    /**
     * Time-slot dialog built by renderDialogTime. Its dismiss listener writes choosingDate back
     * into edtDate, but only when a time was chosen.
     */
    private AlertDialog dialogTime;
    /**
     * Re-entry guard for category clicks. It is set while a click is processed, and cleared when
     * there are no categories or when the timer is reset.
     * Busy flag shared by every click handler here and by the check-in dialog buttons. A handler
     * runs only when it reads false, sets it true, and sets it back to false at the end, so a
     * second tap during processing is dropped.
     * Re-entrancy guard shared by every click handler here. A handler returns at once while it is
     * true, so every path that sets it must clear it again, including early returns.
     * Cleared on every validation failure, after a message is shown, and when OK is pressed.
     * Re-entry guard shared by the click handlers. Each one returns at once while it is set, sets
     * it, and clears it again on every exit path, so a second tap during processing is dropped.
     * Cleared when the create-order task finishes.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    /**
     * LocalDatabase singleton taken in the constructor. The background tasks reach it through
     * their weak reference to the presenter, so it is read off the main thread as well.
     */
    public LocalDatabase mDatabase;
    private AlertDialog confirmDialog;
    private AlertDialog confirmCancelDialog;
    /**
     * Created only after a successful save, to post the delayed return to hibernation.
     * closeAllDialogAndTimer drops its pending callbacks and sets it to null.
     */
    private Handler completeOrderHandler;
    /**
     * Bound to the main looper in the constructor. resetDelayTimeAsyncTask posts through it, so
     * reserveTimer always builds the CountDownTimer on the main thread. closeAllDialogAndTimer
     * sets it to null, so resetDelayTimeAsyncTask cannot be used on this presenter after that.
     */
    private Handler mainHandler;
    /**
     * The order being edited. It is replaced by a blank Order when the customer declines an
     * appointment check-in, and by the object returned from createOrder or updateOrder after a
     * save.
     */
    private Order ORDER_INFO;

    /**
     * Context used to resolve string resources.
     */
    private Context mContext;
    /**
     * Customer being registered; the constructor makes sure it is never null. A null id marks a
     * new customer, which changes what displayBasicCustomerInfos fills in and locks.
     */
    private Customer CUST_INFO;

    /**
     * Target field of the on-screen keypad in showBirthdayDialogE800. The month and day focus
     * listeners switch it, and the digit, delete and reset buttons edit whichever field it holds.
     */
    private EditText editText;
    private EditText edtLastName;
    private EditText edtFirstName;
    private EditText edtMiddleName;
    private EditText edtSocialNetwork;
    private Button btnBack;
    private Button btnNext;
    private Button btnCancel;
    private Button btnSelectServiceCat;
    private Button btnUnSelectServiceCat;
    private Button btnSelectService;
    private Button btnSelectDrink;
    private Button btnSelectColor;
    private Button btnUnSelectService;
    private Button btnSelectTech;
    private Button btnTechRandom;
    private Button btnUnSelectTech;
    private Button btnUnSelectDrink;
    private Button btnUnSelectColor;
    private Button btnCleanTime;
    private ListView lvServicesCat;
    private ListView lvServices;
    private ListView lvTechs;
    private ListView lvDrinks;
    private ListView lvColors;
    private TextView btnSelectServiceAndTech;
    private LinearLayout layoutYesNo;
    private TextView btnPersonalInfo;
    private TextView btnOtherInfo;
    private LinearLayout layoutPersonalInfo;
    private View viewOtherInfo;
    private LinearLayout layoutOtherInfo;
    private LinearLayout layoutShowContent;
    private LinearLayout layoutNo;
    private Button btnCleanDate;
    private LinearLayout layoutDate;
    private LinearLayout layoutTime;
    private EditText edtDate;
    private EditText edtTime;
    //// BEGIN CUSTOMER LAYOUT
    private EditText edtMobile;
    private EditText edtEmail;
    /**
     * Free text that saveOrder copies into the order's temp field, not into the customer.
     */
    private EditText edtTemp;
    private Button btnMakeAppt;
    private LinearLayout layoutControl;
    private Button btnChangePhone;
    private EditText edtRemarks;
    private LinearLayout layoutServiceAndTech;
    private View viewServiceAndTech;
    private AlertDialog customDialogDatePicker;
    private TextView displayTechDate;
    private KeyBoardDialog keyBoardDialog;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    private ProgressDialog progressDialog;
    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterDrink;
    private ArrayAdapter<String> adapterColor;
    private CustColorCatAdapter colorCatAdapter;
    private CustDrinkCatAdapter drinkCatAdapter;
    private ArrayAdapter<String> adapterTech;
    private ArrayAdapter<String> adapterServiceCat;
    private CustServiceCatAdapter serviceCatAdapter;
    private Button btnServices;
    private Button btnDrinks;
    private Button btnColors;
    private Button btTechList;
    private Button btnAppointment;
    private EditText edtDOB;
    private LinearLayout layoutPromotion;
    private LinearLayout lnLeftContent;
    private View viewLeftContent;
    private View viewPromo;
    private LinearLayout lnContent;
    private LinearLayout lnListView;
    private LinearLayout lnRightContent;
    private EditText edtCustomerPrefer;

    private AlertDialog customerBillDialog;
    /**
     * Original text colours of the payment and total labels. They are captured the first time
     * showCustomerBill runs, so a later bill without a bank status can restore them after a bill
     * that painted them red.
     */
    private ColorStateList billPaymentColors;
    private ColorStateList billTotalPaymentColors;
    private Button btnSubmit;
    private CheckBox cbYes;
    private CheckBox cbNo;
    /**
     * Date shown in the time-slot dialog. The previous and next day buttons, the date picker and
     * the tech spinner all read it, and the dialog's dismiss listener writes it back to edtDate.
     */
    private Date choosingDate;
    private TextView tvBookingType;
    private TextView tvEstimateAmount;
    private List<Color> selectedColors;
    private List<Service> selectedServices;
    // Selected Tech
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;
    private Timer timer;
    private boolean isTimeShowingDialog = false;
    /**
     * Which tab group is showing: 1 personal info, 2 service and tech, 3 other info, 0 after a
     * content button. Each clickToBtn method returns early when it already matches, so the content
     * buttons set it to 0 first to force the group switch to run.
     */
    private int KEEP_GROUP_INSTANCE = 0;
    /**
     * Set when the customer confirms a phone change, or is asked to enter a different one. When
     * true, submit looks the number up with GetInfoCustomerTask before saving.
     */
    private boolean isChangedPhone = false;
    /**
     * Highlighted row in the selected-services list, or -1 for none. The unselect button removes
     * the row at this index; pick handlers reset it to -1 before changing the list.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;
    /**
     * Once true, switching tabs no longer disables Submit. It is set when the other-info tab
     * opens, and when the settings leave no later tab to reach.
     */
    private boolean canSubmit = false;
    /**
     * Last text in edtTime that passed validate24Hours, kept in HH:mm form. edtTime itself shows
     * the 12-hour form, so saveOrder writes this field, not the visible text, into the order.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    private AlertDialog cancelDialog;
    /**
     * Toggled by btnMakeAppt; true shows the date and time rows, false hides them again.
     */
    private boolean isMakeAppt = false;
    /**
     * Tab currently shown (1, 2 or 3). Back and Next switch on it, and each clickToBtn group
     * method sets it.
     */
    private int tabIndex = 1;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    private List<ColorCategory> currentCategoryColors = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    /**
     * Appointments of the selected tech from the last HttpRequestGetApptByTech. A null result
     * leaves the previous list in place.
     */
    private List<Order> currentAppt = new ArrayList<>();
    private List<Color> currentColors = new ArrayList<>();
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private boolean isStudent = false;
    /**
     * Set by applyRegisterSetting from the register settings. Next and validateOrder block on an
     * empty tech list when it is true; saveOrder falls back to a random tech only when it is
     * false.
     */
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    /**
     * Year offset read by showDatePickerDialog. A negative value caps the picker at that many
     * years before today; zero limits it to today or later. The DOB and date click handlers set it
     * before opening the picker.
     */
    private int decreaseYear = 0;
    // time check in
    private CustScreenTimeApptAdapter timeApptAdapter;
    /**
     * Same role as timeApptAdapter for the slots from hour 15 to 21; both always receive the same
     * excluded-time list.
     */
    private CustScreenTimeApptAdapter timeApptAdapterBelow;
    /**
     * Inactivity timeout in milliseconds, set in initialize and used for both the duration and the
     * interval of the CountDownTimer.
     */
    private long timeForCustomerService = 0;
    /**
     * Concurrent map, so it can be read and written from more than one thread without outside
     * locking.
     */
    // Uuids of orders already sent for creation, so a duplicate create is skipped.
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();

    /**
     * The order of steps matters: the layout is inflated and attached first, initialize binds
     * views and listeners and assigns the menu buttons, and applyRegisterSetting runs after it
     * because it reads btnServices, btTechList and btnDrinks.
     */
    CustomerPresenter(Context context, ViewGroup viewGroup, Order order, CustomerBillReport report,
            PromotionSpecial special) {
        mContext = context;
        ORDER_INFO = order;
        // A missing customer is replaced by an empty one, so later code can read and fill
        // CUST_INFO without null checks.
        if (ORDER_INFO.getCustomer() != null) {
            CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            CUST_INFO = new Customer();
        }
        mDatabase = LocalDatabase.getInstance();
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
        // The default layout is inflated first and replaced for the PAXE800 station type, so both
        // layouts have to hold every view id the presenter looks up.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation_e800, null);

        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The host is cleared before adding, so it holds only this screen.
        viewGroup.removeAllViewsInLayout();
        viewGroup.addView(view);

        // Created before initialize, because initialize calls resetDelayTimeAsyncTask many times
        // and that posts through this handler.
        mainHandler = new Handler(context.getMainLooper());
        initialize(view);
        applyRegisterSetting(view, registerSettingDto);

        ListView lvReportDetails = (ListView) view.findViewById(R.id.reportDetails);
        // The history panel is shown only when the setting is explicitly true. A null report
        // leaves the list visible with no adapter.
        if (registerSettingDto != null && registerSettingDto.getEnableDisplayCustHistory() != null && registerSettingDto.getEnableDisplayCustHistory()) {
            ((View) lvReportDetails.getParent()).setVisibility(View.VISIBLE);
            if (null != report) {
                List<CustomerBillReportDetail> orderResponses = new ArrayList<>();
                // Details without a bill number are skipped and the rest are numbered in order.
                // For three details where the second has no bill number, the first gets index 1
                // and the third gets index 2.
                for (CustomerBillReportDetail detail : report.getCustomerBillDetails()) {
                    if (!TextUtils.isEmpty(detail.getBillNo())) {
                        detail.setIndex(orderResponses.size() + 1);
                        orderResponses.add(detail);
                    }
                }
                HibernateCustomerHistoryAdapter orderAdapter = new HibernateCustomerHistoryAdapter(getContext(), orderResponses);
                lvReportDetails.setAdapter(orderAdapter);
            }
        } else {
            ((View) lvReportDetails.getParent()).setVisibility(View.GONE);
        }
        // Hides the history again when both tech and service are switched off, whatever the
        // history setting says.
        if (registerSettingDto.getEnableTech() == false && registerSettingDto.getEnableService() == false) {
            ((View) lvReportDetails.getParent()).setVisibility(View.GONE);
        }

        layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
        layoutPromotion.setVisibility(View.GONE);
        // A null DisplayPromotion leaves the panel hidden, the same as false.
        if (custDisplaySetting.getDisplayPromotion() != null && custDisplaySetting.getDisplayPromotion()) {
            //display promotion
            layoutPromotion.setVisibility(View.VISIBLE);
            showPromoSpecial(view, special);
        }

        // For PAXE800 the promotion, left column, list and content panes, other-info tab and
        // history are hidden, and Submit is enabled from the start so the customer can submit from
        // the personal info page.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            layoutPromotion.setVisibility(View.GONE);
            lnLeftContent.setVisibility(View.GONE);
            viewLeftContent.setVisibility(View.GONE);
            viewPromo.setVisibility(View.GONE);
            layoutPersonalInfo.setVisibility(View.VISIBLE);
            layoutPersonalInfo.setBackgroundResource(R.drawable.bg_cut_2);
            lnListView.setVisibility(View.GONE);
            lnContent.setVisibility(View.GONE);
            btnOtherInfo.setVisibility(View.GONE);
            viewOtherInfo.setVisibility(View.GONE);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            ((View) lvReportDetails.getParent()).setVisibility(View.GONE);
        }

        // Menu buttons get the default press effect; the action buttons below get coloured ones.
        AbstractFragment.setButtonEffect(btnServices);
        AbstractFragment.setButtonEffect(btTechList);
        AbstractFragment.setButtonEffect(btnDrinks);
        AbstractFragment.setButtonEffect(btnAppointment);

        AbstractFragment.setButtonEffect(btnColors);
        AbstractFragment.setButtonEffect(btnSubmit, R.color.color_green);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        AbstractFragment.setButtonEffect(btnSelectServiceCat, R.color.color_blue);
        AbstractFragment.setButtonEffect(btnUnSelectServiceCat, R.color.color_red);
        AbstractFragment.setButtonEffect(btnSelectService, R.color.color_blue);
        AbstractFragment.setButtonEffect(btnUnSelectService, R.color.color_red);
        AbstractFragment.setButtonEffect(btnSelectTech, R.color.color_blue);
        AbstractFragment.setButtonEffect(btnUnSelectTech, R.color.color_red);
        AbstractFragment.setButtonEffect(btnSelectDrink, R.color.color_blue);
        AbstractFragment.setButtonEffect(btnSelectColor, R.color.color_blue);
        AbstractFragment.setButtonEffect(btnUnSelectDrink, R.color.color_red);
        AbstractFragment.setButtonEffect(btnUnSelectColor, R.color.color_red);
        AbstractFragment.setButtonEffect(btnCleanDate, R.color.color_red);
        AbstractFragment.setButtonEffect(btnCleanTime, R.color.color_red);
        AbstractFragment.setButtonEffect(btnTechRandom, R.color.color_medium_grey);
    }

    private Context getContext() {
        return mContext;
    }


    /**
     * Presenter for the customer registration screen: view bindings and click
     * handling for the personal info, service, technician, drink and colour
     * selections, and the cancel and submit buttons.
     */


    private void initialize(View v) {
        // Default timeout is 120 seconds. A positive RegisterScreen setting replaces it, in
        // seconds: a value of 45 gives 45 * 1000 = 45000 ms.
        timeForCustomerService = 120 * 1000;
        if (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() != null) {
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() > 0) {
                timeForCustomerService = mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() * 1000L;
            }
        }
        // The selection lists are created fresh here, so every render and process method depends
        // on initialize having run first.
        selectedServicesCat = new ArrayList<>();
        selectedServices = new ArrayList<>();
        selectedTechs = new ArrayList<>();
        selectedDrinks = new ArrayList<>();
        selectedColors = new ArrayList<>();
        layoutPromotion = v.findViewById(R.id.layoutPromotion);
        layoutPersonalInfo = v.findViewById(R.id.layoutPersonalInfo);
        btnPersonalInfo = (TextView) v.findViewById(R.id.btnPersonalInfo);
        edtMobile = (EditText) v.findViewById(R.id.edtMobile);
        // Reformats the phone number as it is typed.
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself first because reformatPhone may change the text,
                // which would otherwise call this watcher again from inside itself.
                edtMobile.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobile, s);
                }
                edtMobile.addTextChangedListener(this);

            }
        });

        edtFirstName = (EditText) v.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) v.findViewById(R.id.edtLastName);
        edtMiddleName = (EditText) v.findViewById(R.id.edtMiddleName);
        edtTemp = (EditText) v.findViewById(R.id.edtTemp);

        edtDOB = (EditText) v.findViewById(R.id.edtDOB);
        edtSocialNetwork = (EditText) v.findViewById(R.id.edtSocialNetwork);
        edtEmail = (EditText) v.findViewById(R.id.edtEmail);

        layoutYesNo = (LinearLayout) v.findViewById(R.id.layoutYesNo);
        layoutNo = (LinearLayout) v.findViewById(R.id.layoutNo);
        cbYes = (CheckBox) v.findViewById(R.id.cbYes);
        cbNo = (CheckBox) v.findViewById(R.id.cbNo);
        btnChangePhone = (Button) v.findViewById(R.id.btnChangePhone);
        AbstractFragment.setButtonEffect(btnChangePhone, R.color.color_teal);
        // Asks for confirmation before unlocking the phone field of a known customer.
        btnChangePhone.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);

                // A dialog that is still open is closed before cancelDialog is replaced, so only
                // one confirmation shows at a time.
                if ((cancelDialog != null) && cancelDialog.isShowing()) {

                    cancelDialog.dismiss();
                }

                // The PAXE800 variant replaces the dialog with one using the NoDimBackground
                // style; the first one is never shown.
                cancelDialog = new AlertDialog.Builder(getContext()).create();
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertDialogLayout = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOK = (Button) alertDialogLayout.findViewById(R.id.btnOK);
                Button btnCancel = (Button) alertDialogLayout.findViewById(R.id.btnCancel);

                TextView txtMessage = ((TextView) alertDialogLayout.findViewById(R.id.txtMessage));
                txtMessage.setText("Are you sure to UPDATE your new PHONE No.?");
                cancelDialog.setView(alertDialogLayout);
                cancelDialog.setCanceledOnTouchOutside(false);

                // Cancel only closes the dialog; the phone field stays disabled.
                btnCancel.setOnClickListener(v1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);
                });

                // OK unlocks the phone field with the cursor at the end and sets isChangedPhone,
                // so the next submit checks the new number against existing customers.
                btnOK.setOnClickListener(v1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);

                    edtMobile.setEnabled(true);
                    edtMobile.setSelection(edtMobile.getText().toString().length());
                    edtMobile.requestFocus();
                    isChangedPhone = true;
                    resetDelayTimeAsyncTask();

                });

                // The window type comes from WindowPresenter so the dialog can be shown on the
                // presenter's window.
                cancelDialog.getWindow().setType(WindowPresenter.winType);
                cancelDialog.show();
                cancelDialog.getWindow().setGravity(Gravity.CENTER);
                // Fixed width of 900 px with a height that wraps the content.
                cancelDialog.getWindow().setLayout(900, LinearLayout.LayoutParams.WRAP_CONTENT);
                resetDelayTimeAsyncTask();
                // The guard is released as soon as the dialog is shown; the dialog buttons clear
                // it again on close.
                sync.set(false);
            }
        });
        // The placeholder phone that saveOrder stores for a customer without a number hides the
        // change button; any real number shows it.
        if (CUST_INFO != null && !TextUtils.isEmpty(CUST_INFO.getPhone()) && CUST_INFO.getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
            btnChangePhone.setVisibility(View.GONE);
        } else {
            btnChangePhone.setVisibility(View.VISIBLE);
        }
        // Birthday field: decreaseYear is set to -10 first, so the full date picker would cap the
        // date ten years back; both dialogs write a MM/dd string.
        edtDOB.setOnClickListener(view -> {
            decreaseYear = -10;

            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                showBirthdayDialogE800(edtDOB);
            } else {
                showBirthdayDatePickerDialog(edtDOB);
            }

            resetDelayTimeAsyncTask();
            LOGGER("choose edtDOB");
        });

        layoutServiceAndTech = (LinearLayout) v.findViewById(R.id.layoutServiceAndTech);
        btnSelectServiceAndTech = (TextView) v.findViewById(R.id.btnSelectServiceAndTech);
        // With tech enabled and neither service nor category enabled the tab is labelled Tech;
        // with the reverse it is labelled Service; otherwise the layout's own label stays.
        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
            btnSelectServiceAndTech.setText("Tech");
        }
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
            btnSelectServiceAndTech.setText("Service");
        }
        btnSelectService = (Button) v.findViewById(R.id.btnSelectService);
        btnUnSelectService = (Button) v.findViewById(R.id.btnUnSelectService);
        btnSelectServiceCat = (Button) v.findViewById(R.id.btnSelectServiceCat);
        btnUnSelectServiceCat = (Button) v.findViewById(R.id.btnUnSelectServiceCat);
        btnSelectTech = (Button) v.findViewById(R.id.btnSelectTech);
        btnUnSelectTech = (Button) v.findViewById(R.id.btnUnSelectTech);
        lvServices = (ListView) v.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) v.findViewById(R.id.lvServicesCat);
        lvTechs = (ListView) v.findViewById(R.id.lvTechs);
        tvEstimateAmount = (TextView) v.findViewById(R.id.tvEstimateAmount);

        // PAXE800 opens the service dialog; other stations load the services panel into
        // layoutShowContent.
        btnSelectService.setOnClickListener(view -> {
            resetDelayTimeAsyncTask();
            LOGGER("choose btnSelectService");
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                displayDialog("Select Services");
            } else
                clickToBtnService();

        });
        // Removes the highlighted service from the selection; nothing happens until a row is
        // highlighted by tapping it.
        btnUnSelectService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                // After removal the index goes back to -1, so a second tap does nothing until
                // another row is picked.
                if (SERVICE_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedServices.size() > 0) {
                        selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                        SERVICE_SELECTED_CURRENT_INDEX = -1;
                        renderSelectedService();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectService");
                sync.set(false);
            }
        });
        // Same handler shape as the service button, with the category title for the PAXE800
        // dialog.
        btnSelectServiceCat.setOnClickListener(view -> {
            resetDelayTimeAsyncTask();
            LOGGER("choose btnSelectService");
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                displayDialog("Select  Service Categories ");
            } else
                clickToBtnService();

        });
        btnUnSelectServiceCat.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedServicesCat.size() > 0) {
                        selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                        SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                        renderSelectedServiceCat();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectService");
                sync.set(false);
            }
        });

        // PAXE800 opens the tech dialog; other stations load the tech grid into the content area.
        btnSelectTech.setOnClickListener(view -> {
            if (!sync.get()) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {

                    showTechDialog();
                } else
                    clickToBtTechlist();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectTech");
                sync.set(false);
            }
        });
        // Only one tech is kept, so unselecting clears the whole list rather than removing a
        // single row.
        btnUnSelectTech.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (TECH_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedTechs.size() > 0) {
                        selectedTechs.clear();
                        TECH_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedTech();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectTech");
                sync.set(false);
            }
        });


        // Tapping a row only moves the highlight and redraws; the unselect button does the
        // removal.
        lvServicesCat.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = i;
            adapterServiceCat.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view Services cat");
        });
        lvServices.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_SELECTED_CURRENT_INDEX = i;
            adapterService.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view Services");
        });
        lvTechs.setOnItemClickListener((adapterView, view, i, l) -> {
            TECH_SELECTED_CURRENT_INDEX = i;
            adapterTech.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view tech");
        });

        btnTechRandom = (Button) v.findViewById(R.id.btnTechRandom);
        // Shows the tech panel and then replaces the selection with a random tech from the model.
        // The chosen time is cleared because it was picked for the previous tech.
        btnTechRandom.setOnClickListener(view -> {
            clickToBtTechlist();
            Tech randomTech = mDatabase.getTechModel().getRandomTech();
            if (randomTech != null && randomTech.getId() != null) {
                selectedTechs.clear();
                selectedTechs.add(randomTech);
                displaySelectedTech();
                edtTime.getText().clear();
            }
            resetDelayTimeAsyncTask();
        });


        // Student question: with no classification both boxes start unchecked and each box
        // unchecks the other, so at most one stays checked.
        if (CUST_INFO.getClassification() == null) {
            layoutYesNo.setVisibility(View.VISIBLE);

            layoutNo.setVisibility(View.GONE);

            cbYes.setChecked(false);

            cbNo.setChecked(false);

            cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbNo.setChecked(false);
                    }
                }
            });

            cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbYes.setChecked(false);
                    }
                }
            });
        } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
            layoutYesNo.setVisibility(View.VISIBLE);
            layoutNo.setVisibility(View.GONE);
            cbYes.setChecked(true);
            LinearLayout lnCbYes = (LinearLayout) v.findViewById(R.id.lnCbYes);
            lnCbYes.setVisibility(View.GONE);
            cbNo.setChecked(false);

            cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbNo.setChecked(false);
                    }
                }
            });

            cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbYes.setChecked(false);
                    }
                }
            });
        } else {
            // Any other classification hides the question, checks No and shows the no-student row,
            // so saveOrder stores NEW.
            layoutYesNo.setVisibility(View.GONE);
            cbYes.setChecked(false);
            cbNo.setChecked(true);
            layoutNo.setVisibility(View.VISIBLE);


        }


        //Edit Customer Data
        layoutOtherInfo = (LinearLayout) v.findViewById(R.id.layoutOtherInfo);
        btnOtherInfo = (TextView) v.findViewById(R.id.btnOtherInfo);

        viewOtherInfo = v.findViewById(R.id.viewOtherInfo);
        viewServiceAndTech = v.findViewById(R.id.viewServiceAndTech);
        viewLeftContent = v.findViewById(R.id.viewLeftContent);
        viewPromo = v.findViewById(R.id.viewPromo);

        edtDate = (EditText) v.findViewById(R.id.edtDate);
        edtTime = (EditText) v.findViewById(R.id.edtTime);
        edtRemarks = (EditText) v.findViewById(R.id.edtRemarks);

        edtCustomerPrefer = (EditText) v.findViewById(R.id.edtCustomerPrefer);

        tvBookingType = (TextView) v.findViewById(R.id.tvBookingType);
        btnSelectDrink = (Button) v.findViewById(R.id.btnSelectDrink);
        btnSelectColor = (Button) v.findViewById(R.id.btnSelectColor);
        btnUnSelectDrink = (Button) v.findViewById(R.id.btnUnSelectDrink);
        btnUnSelectColor = (Button) v.findViewById(R.id.btnUnSelectColor);
        btnCleanDate = (Button) v.findViewById(R.id.btnCleanDate);
        btnCleanTime = (Button) v.findViewById(R.id.btnCleanTime);
        lvDrinks = (ListView) v.findViewById(R.id.lvDrinks);
        lvColors = (ListView) v.findViewById(R.id.lvColors);
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnNext = (Button) v.findViewById(R.id.btnNext);

        AbstractFragment.setButtonEffect(btnBack, R.color.color_teal);
        AbstractFragment.setButtonEffect(btnNext, R.color.color_teal);

        layoutControl = (LinearLayout) v.findViewById(R.id.layoutControl);

        // Back from tab 2 returns to personal info; back from tab 3 reopens tab 2 with tech or
        // services content, following the same rule as Next.
        btnBack.setOnClickListener(view -> {
            switch (tabIndex) {
                case 2:
                    clickToBtnPersonalInfo();
                    setEnableButton(true, true, true, true, true);
                    break;
                case 3:
                    clickToBtnSelectServiceAndTech();
                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
                        clickToBtTechlist();
                    } else {
                        clickToBtnService();
                    }

                    break;
            }
        });
        // Next checks the current tab's required fields before moving on. On a failure it shows a
        // message, jumps to the field and restarts the timer.
        btnNext.setOnClickListener(view -> {
            switch (tabIndex) {
                case 1://personal info
                    // Personal info requires first and last name only when the settings say so;
                    // the settings are checked for null before use.
                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireFirstName() && TextUtils.isEmpty(edtFirstName.getText())) {
                        sync.set(false);
                        requiredFieldInForm("Please enter First Name");
                        clickToBtnPersonalInfo();
                        edtFirstName.requestFocus();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireLastName() && TextUtils.isEmpty(edtLastName.getText())) {
                        sync.set(false);
                        requiredFieldInForm("Please enter last Name");
                        clickToBtnPersonalInfo();
                        edtLastName.requestFocus();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else {
                        // With tech the only enabled choice the tech grid opens first; otherwise
                        // the services panel does.
                        clickToBtnSelectServiceAndTech();
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
                            clickToBtTechlist();
                        } else {
                            clickToBtnService();
                        }
                    }
                    break;
                case 2://services - Service Cat - Tech
                    // Services, then categories, then tech are checked in that order, so only the
                    // first missing one is reported.
                    if (isServiceRegRequired && selectedServices.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select service");
                        clickToBtnSelectServiceAndTech();
                        clickToBtnService();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else if (isServiceCatRegRequired && selectedServicesCat.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select service category");
                        clickToBtnSelectServiceAndTech();
                        clickToBtnService();
                        sync.set(false);
                        resetDelayTimeAsyncTask();
                    } else if (isTechRegRequired && selectedTechs.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select tech");
                        clickToBtnSelectServiceAndTech();
                        clickToBtTechlist();
                        resetDelayTimeAsyncTask();

                    } else {
                        // All checks passed: the other-info tab opens with the content area
                        // cleared and every menu button enabled again.
                        clickToBtnOtherInfo();
                        layoutShowContent.removeAllViewsInLayout();
                        setEnableButton(true, true, true, true, true);
                    }

                    break;
                case 3://other info


                    break;

            }
        });

        btnMakeAppt = (Button) v.findViewById(R.id.btnMakeAppt);
        AbstractFragment.setButtonEffect(btnMakeAppt, R.color.color_green);

        // Toggles the date and time rows. INVISIBLE keeps their space in the layout, so the form
        // does not shift.
        btnMakeAppt.setOnClickListener(view -> {
            isMakeAppt = !isMakeAppt;
            if (isMakeAppt) {
                layoutDate.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_on, 0, 0, 0);
            } else {
                layoutDate.setVisibility(View.INVISIBLE);
                layoutTime.setVisibility(View.INVISIBLE);
                btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_off, 0, 0, 0);
            }

            resetDelayTimeAsyncTask();
        });

        layoutDate = (LinearLayout) v.findViewById(R.id.layoutDate);
        layoutTime = (LinearLayout) v.findViewById(R.id.layoutTime);

        // Both rows start hidden until btnMakeAppt is pressed.
        layoutDate.setVisibility(View.INVISIBLE);

        layoutTime.setVisibility(View.INVISIBLE);

        // Clears only the text. A time chosen earlier stays in KEEP_TIME_24H_FORMAT.
        btnCleanDate.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                edtDate.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });
        btnCleanTime.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                edtTime.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });
        // With a tech chosen, the appointment list is loaded first. decreaseYear 0 then limits the
        // picker to today or later, and false asks for a full MM/dd/yyyy date.
        edtDate.setOnClickListener(view -> {
            if (!selectedTechs.isEmpty()) {
                btnAppointment.performClick();
            }


            decreaseYear = 0;


            showDatePickerDialog(edtDate, false);


            resetDelayTimeAsyncTask();
            LOGGER("choose date appt");
        });
        // A time can only be picked once a date is set. Without a tech one is chosen at random, so
        // there is always someone to check slots for.
        edtTime.setOnClickListener(view -> {
            if (TextUtils.isEmpty(edtDate.getText())) {
                requiredFieldInForm("Date is required.");
                edtDate.requestFocus();
            } else {
                if (selectedTechs == null) {
                    selectedTechs = new ArrayList<>();
                }
                if (selectedTechs.isEmpty()) {
                    Tech randomTech = mDatabase.getTechModel().getRandomTech();
                    if (randomTech != null) selectedTechs.add(randomTech);
                }
                // A tech whose nickname is RANDOM but whose type is not RANDOM opens the slot
                // dialog straight away with no booked times excluded.
                if (!selectedTechs.isEmpty() && selectedTechs.get(0).getNickName().equals("RANDOM") && selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM) {
                    renderDialogTime(edtDate.getText().toString(),new ArrayList<>());
                } else {
                    // Otherwise isTimeShowingDialog tells HttpRequestGetApptByTech to open the
                    // slot dialog once the tech's appointments have loaded.
                    if (!selectedTechs.isEmpty()) {  // if show dialog , it will allow select time appt

                        isTimeShowingDialog = true;
                        btnAppointment.performClick();
                    }
                    resetDelayTimeAsyncTask();
                    LOGGER("choose time appt");
                }

            }
        });
        // Turns a 24-hour time put into edtTime into 12-hour display text and keeps the 24-hour
        // form for saving.
        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example 14:30 is stored as 14:30 and shown as 02:30 PM. Text that does not
                // validate, including the 12-hour text written back here, leaves the stored value
                // unchanged.
                if (DateUtil.validate24Hours(s.toString())) {
                    KEEP_TIME_24H_FORMAT = s.toString();
                    Date dMilestone = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                    edtTime.setText(DateUtil.convertDatetoStringByPattern("hh:mm a", dMilestone));
                }
            }
        });

        // The guard is only read here; clickToBtnDrinks sets and clears it itself.
        btnSelectDrink.setOnClickListener(view -> {
            if (!sync.get()) {
                clickToBtnDrinks();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectDrink");
                sync.set(false);
            }
        });

        // Delegates to the colors menu button, which applyRegisterSetting hides; performClick
        // still runs its listener.
        btnSelectColor.setOnClickListener(view -> {
            if (!sync.get()) {
                btnColors.performClick();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectColor");
                sync.set(false);
            }
        });
        // Removes the highlighted drink and clears the highlight, like the service unselect
        // button.
        btnUnSelectDrink.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (DRINK_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedDrinks.size() > 0) {
                        selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
                        DRINK_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedDrink();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectDrink");
                sync.set(false);
            }
        });

        // Removes the highlighted colour and clears the highlight.
        btnUnSelectColor.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (COLOR_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedColors.size() > 0) {
                        selectedColors.remove(COLOR_SELECTED_CURRENT_INDEX);
                        COLOR_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedColor();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectColor");
                sync.set(false);
            }
        });
        // Tapping a chosen drink only highlights it for the unselect button.
        lvDrinks.setOnItemClickListener((adapterView, view, i, l) -> {
            DRINK_SELECTED_CURRENT_INDEX = i;
            adapterDrink.notifyDataSetChanged();
            resetDelayTimeAsyncTask();
            LOGGER("choose list view drinks");
        });
        lvColors.setOnItemClickListener((adapterView, view, i, l) -> {
            COLOR_SELECTED_CURRENT_INDEX = i;
            adapterColor.notifyDataSetChanged();
            resetDelayTimeAsyncTask();
            LOGGER("choose list view colors");
        });

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);

        // Fills the form from the customer and order before the tab setup below, so a pending
        // appointment check-in dialog is raised during construction.
        displayBasicCustomerInfos();
        displayGroupContent();

        // Binds the menu buttons, which applyRegisterSetting, setEnableButton and the tab methods
        // use, so it has to run before any of them.
        processActionMenu(v);

        lnListView = v.findViewById(R.id.lnListView);
        lnContent = v.findViewById(R.id.lnContent);
        lnLeftContent = v.findViewById(R.id.lnLeftContent);
        lnRightContent = v.findViewById(R.id.lnRightContent);
        // With preference, status and remarks all disabled, the other-info tab is hidden.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()) {
            btnOtherInfo.setVisibility(View.GONE);
            viewOtherInfo.setVisibility(View.GONE);

        }
        // With service, category and tech all disabled, only the personal info page is used: the
        // lists, menu and Back and Next controls are hidden and the tab title is styled as a plain
        // header.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()) {
            layoutPersonalInfo.setVisibility(View.VISIBLE);
            layoutPersonalInfo.setBackgroundResource(R.drawable.bg_cut_2);
            lnListView.setVisibility(View.GONE);
            lnContent.setVisibility(View.GONE);
            btnSelectServiceAndTech.setVisibility(View.GONE);
            viewServiceAndTech.setVisibility(View.GONE);

            btnOtherInfo.setVisibility(View.GONE);
            viewOtherInfo.setVisibility(View.GONE);
            layoutControl.setVisibility(View.GONE);

            // text display
            btnPersonalInfo.setAllCaps(true);
            btnPersonalInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
            btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);

            // Promotion off: the left column and its dividers are hidden.
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                lnLeftContent.setVisibility(View.GONE);
                viewLeftContent.setVisibility(View.GONE);
                viewPromo.setVisibility(View.GONE);
            }

            // Promotion on: the left column takes 0.2 of the width and the main content 0.8.
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsLeft.weight = 0.2f;
                lnLeftContent.setLayoutParams(paramsLeft);
                LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsContent.weight = 0.8f;
                lnRightContent.setLayoutParams(paramsContent);
                viewLeftContent.setVisibility(View.GONE);
            }

            // Changes the margins of the existing layout params in place, without calling
            // setLayoutParams again.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) layoutPersonalInfo.getParent()).getLayoutParams();
            params.setMargins(6, 6, 6, 6);
        }
        // Attaches the on-screen keyboards to the text fields and capitalizes the first letter of
        // the name fields.
        registerItemShowKeyboard();

        // Cancel asks for confirmation; OK drops the registration and shows the hibernation
        // screen.
        btnCancel.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);

                if ((cancelDialog != null) && cancelDialog.isShowing()) {

                    cancelDialog.dismiss();
                }

                cancelDialog = new AlertDialog.Builder(getContext()).create();
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertDialogLayout = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOK = (Button) alertDialogLayout.findViewById(R.id.btnOK);
                Button btnCancel = (Button) alertDialogLayout.findViewById(R.id.btnCancel);

                TextView txtMessage = ((TextView) alertDialogLayout.findViewById(R.id.txtMessage));
                txtMessage.setText("Are you sure to CANCEL this registration?");
                cancelDialog.setView(alertDialogLayout);
                cancelDialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(view1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);
                });
                // OK does not clear sync; displayHibernationScreen closes the dialogs and timers
                // and leaves this screen.
                btnOK.setOnClickListener(view1 -> displayHibernationScreen());
                cancelDialog.getWindow().setType(WindowPresenter.winType);
                cancelDialog.show();
                cancelDialog.getWindow().setGravity(Gravity.CENTER);
                cancelDialog.getWindow().setLayout(800, LinearLayout.LayoutParams.WRAP_CONTENT);


                sync.set(false);
            }

        });

        // The submit flow lives in BtnSubmitOnClickListener, which also holds this presenter for
        // GetInfoCustomerTask.
        btnSubmit.setOnClickListener(new BtnSubmitOnClickListener(this));

        // The screen always opens on the personal info tab.
        clickToBtnPersonalInfo();

        // Starts the inactivity timer once all listeners are in place.
        resetDelayTimeAsyncTask();

    }


    /**
     * Holds the presenter only weakly, so a runnable still queued on mainHandler does not keep the
     * presenter alive. If the presenter has already been collected, run does nothing.
     * Holds the presenter weakly, so a pending runnable does not keep it alive. It does nothing
     * once the presenter is collected.
     */
    private static class ReserveTimerRunnable implements Runnable {

        private WeakReference<CustomerPresenter> customerReference;

        ReserveTimerRunnable(CustomerPresenter customer) {
            customerReference = new WeakReference<>(customer);
        }

        @Override
        public void run() {
            if (customerReference.get() != null) {
                // Restarts the timer on the presenter while it is still reachable.
                customerReference.get().reserveTimer();
            }
        }

    }

    /**
     * PAXE800 dialog listing service categories, with a services grid below when category mode is
     * off. With no categories it releases the guard and shows nothing.
     */
    private void displayDialog(String title) {
        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }
        View viewDialog = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_service, null);

        RecyclerView serviceCatList = (RecyclerView) viewDialog.findViewById(R.id.serviceCategory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

        // The dialog is shown before its final width is set, because setLayout takes effect on a
        // window that is already showing.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewDialog);
        dialog.getWindow().setType(WindowPresenter.winType);
        dialog.show();
        dialog.getWindow().setLayout(1600, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In category mode the categories fill a three-row horizontal grid and the dialog shrinks
        // to fit. Seven categories give 3 columns, so 3 * 205 + 20 = 635 px; thirty give 2070,
        // capped at 1600.
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false);
            ((LinearLayout) serviceCatList.getParent()).getLayoutParams().height = 450;
            int widthService = (currentCategoryServices.size() / 3 + (currentCategoryServices.size() % 3 > 0 ? 1 : 0)) * 205 + 20;
            widthService = Math.min(1600, widthService);
            dialog.getWindow().setLayout(widthService, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        serviceCatList.setLayoutManager(layoutManager);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);

        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view -> dialog.dismiss());

        TextView textTitle = (TextView) viewDialog.findViewById(R.id.title);
        textTitle.setText(title);

        // Marks each category that is already chosen, matching by id, so reopening the dialog
        // keeps the earlier choices visible.
        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()) {
            for (ServiceCategory item : currentCategoryServices) {
                item.setSelect(false);
                for (ServiceCategory item2 : selectedServicesCat) {
                    if (item2.getId().longValue() == item.getId().longValue()) {
                        item.setSelect(true);
                        break;
                    }
                }
            }
        }
        serviceCatAdapter = new CustServiceCatAdapter(getContext(), currentCategoryServices);
        // In category mode no single category is highlighted; the select flags show the choices
        // instead.
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            serviceCatAdapter.setSelectedPosition(-1);
        }
        serviceCatList.setAdapter(serviceCatAdapter);
        GridView gridServices = (GridView) viewDialog.findViewById(R.id.gridService);
        //CATEGORY - SERVICES by dynamic
        serviceCatList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), serviceCatList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A tap toggles the category in the selection and shows its services. In category
                // mode the highlight stays off, because several categories can be chosen.
                if (!sync.get()) {
                    sync.set(true);
                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    // Resets the list highlight before the selection changes, so the unselect
                    // button cannot point at a moved row.
                    processSelectedServiceCat(currentCategoryServices.get(position));
                    ServiceCategory itemCat = currentCategoryServices.get(position);
                    if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
                        serviceCatAdapter.setSelectedPosition(-1);
                    } else {
                        serviceCatAdapter.setSelectedPosition(position);
                    }
                    serviceCatAdapter.notifyDataSetChanged();
                    renderServices(gridServices, itemCat.getId());
                    sync.set(false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });

        // Shows the services of the first category by default; the early return above makes sure
        // there is one.
        renderServices(gridServices, currentCategoryServices.get(0).getId());
        // In category mode the services grid is hidden, since only categories are picked.
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            ((View) gridServices.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the promotion panel for each promotion the PromotionSpecial enables and numbers the
     * shown sections in order. Sections for a null special or a disabled promotion are hidden.
     */
    private void showPromoSpecial(View view, PromotionSpecial promotionSpecial) {
        TextView textPromoBirthday = view.findViewById(R.id.textPromoBirthday);
        TextView textPromoBirthdayDiscount = view.findViewById(R.id.textPromoBirthdayDiscount);

        TextView textPromoSpending = view.findViewById(R.id.textPromoSpending);
        TextView textPromoSpendingValue = view.findViewById(R.id.textPromoSpendingValue);
        TextView textPromoSpendingDiscount = view.findViewById(R.id.textPromoSpendingDiscount);

        TextView textPromoVisits = view.findViewById(R.id.textPromoVisits);
        TextView textPromoVisitsValue = view.findViewById(R.id.textPromoVisitsValue);
        TextView textPromoVisitsDiscount = view.findViewById(R.id.textPromoVisitsDiscount);

        TextView textYourSpending = view.findViewById(R.id.textYourSpending);
        TextView textYourVisits = view.findViewById(R.id.textYourVisits);

        // Running section number: with birthday and visits on and spending off, the titles read 1.
        // Birthday and 2. Number of Visits.
        int index = 0;
        if (promotionSpecial != null && promotionSpecial.isBirthday()) {
            index++;
            textPromoBirthday.setText(String.format("%s. Birthday", index));
            // A percentage below 0.0001 counts as zero, so the fixed dollar amount is shown
            // instead of a percentage.
            if (promotionSpecial.getBirthdayPercent() < 0.0001) {
                textPromoBirthdayDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getBirthdayPromoAmount())));
            } else {
                textPromoBirthdayDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getBirthdayPercent())));

            }
        } else {
            textPromoBirthday.setVisibility(View.GONE);
            ((View) textPromoBirthdayDiscount.getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isSpending()) {
            index++;
            textPromoSpending.setText(String.format("%s. Spending", index));
            textPromoSpendingValue.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingValue())));

            // The customer's own totals appear only when the id is greater than 20; otherwise the
            // row is hidden.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                // Spending shown is the amount used minus the amount already counted toward
                // promotions.
                textYourSpending.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalAmountUsaged() - CUST_INFO.getTotalAmountPromoted()));
            } else {
                ((View) textYourSpending.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getSpendingPercent() < 0.0001) {
                textPromoSpendingDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingPromoAmount())));
            } else {
                textPromoSpendingDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getSpendingPercent())));

            }
        } else {
            textPromoSpending.setVisibility(View.GONE);
            ((View) textPromoSpendingValue.getParent()).setVisibility(View.GONE);
            ((View) textPromoSpendingDiscount.getParent()).setVisibility(View.GONE);
            ((View) textYourSpending.getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isNoOfVisit()) {
            index++;
            textPromoVisits.setText(String.format("%s. Number of Visits", index));
            textPromoVisitsValue.setText(String.format("%s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitValue())));

            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                // Visits shown are total visits minus the visits already counted toward
                // promotions.
                textYourVisits.setText(String.format("%s", FormatUtils.df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            } else {
                ((View) textYourVisits.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getNoOfVisitPercent() < 0.0001) {
                textPromoVisitsDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPromoAmount())));
            } else {
                textPromoVisitsDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPercent())));

            }
        } else {
            textPromoVisits.setVisibility(View.GONE);
            ((View) textPromoVisitsValue.getParent()).setVisibility(View.GONE);
            ((View) textPromoVisitsDiscount.getParent()).setVisibility(View.GONE);
            ((View) textYourVisits.getParent()).setVisibility(View.GONE);
        }

        TextView textPointEarned = view.findViewById(R.id.textPointEarned);
        TextView textPointRedeemed = view.findViewById(R.id.textPointRedeemed);
        TextView textPointBalance = view.findViewById(R.id.textPointBalance);
        TextView textMoneyEarned = view.findViewById(R.id.textMoneyEarned);
        TextView textMoneyRedeemed = view.findViewById(R.id.textMoneyRedeemed);
        TextView textMoneyBalance = view.findViewById(R.id.textMoneyBalance);

        TextView textRewardPoint = view.findViewById(R.id.textRewardPoint);
        TextView textPromoNote = view.findViewById(R.id.textPromoNote);
        textPromoNote.setText(Html.fromHtml(
                "<b>Note:</b> You will receive your promo with code via automated SMS once qualified.\n" +
                        "It will be applied toward your next usage."));

        // Rewards need a special that enables both reward points and their display, plus a
        // customer id greater than 20. The balances are earned minus redeemed, for points and for
        // money.
        if (promotionSpecial != null && promotionSpecial.getRewardPoint() && promotionSpecial.getDisplayRewardPoint() && CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
            textPointEarned.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointRedeemed()));
            textPointBalance.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll() - CUST_INFO.getTotalPointRedeemed()));

            textMoneyEarned.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll() - CUST_INFO.getTotalMoneyRedeemed()));

            index++;
            textRewardPoint.setText(String.format("%s. Rewards", index));
            ((View) textRewardPoint.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textRewardPoint.getParent().getParent()).setVisibility(View.GONE);
        }

        // With no section shown, the promotion list's container is hidden.
        if (index == 0) {
            ((View) textPromoVisits.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides form rows by the register settings and fills the required flags that Next and
     * validateOrder check. It also sets the required hints on the empty-list labels.
     */
    private void applyRegisterSetting(View viewCustomer, RegisterSettingDto registerSettingDto) {
        TextView textEmptyTech = (TextView) viewCustomer.findViewById(R.id.textEmptyTech);
        TextView textEmptyService = (TextView) viewCustomer.findViewById(R.id.textEmptyService);
        TextView textEmptyServiceCat = (TextView) viewCustomer.findViewById(R.id.textEmptyServiceCat);
        TextView textEmptyDrink = (TextView) viewCustomer.findViewById(R.id.textEmptyDrink);
        TextView textEmptyColor = (TextView) viewCustomer.findViewById(R.id.textEmptyColor);

        // With null settings every row keeps its layout default and all required flags stay false;
        // only the empty views below are set.
        if (registerSettingDto != null) {
            if (registerSettingDto.getRequireFirstName()) {
                edtFirstName.setHint("required");
                edtFirstName.setHintTextColor(android.graphics.Color.RED);
                edtFirstName.setHighlightColor(android.graphics.Color.RED);
            }
            if (registerSettingDto.getRequireLastName()) {
                edtLastName.setHint("required");
                edtLastName.setHintTextColor(android.graphics.Color.RED);
                edtLastName.setHighlightColor(android.graphics.Color.RED);
            }

            LinearLayout layoutLastName = (LinearLayout) viewCustomer.findViewById(R.id.layoutLastName);

            if (registerSettingDto.getEnableLastName() != null && registerSettingDto.getEnableLastName()) {
                layoutLastName.setVisibility(View.VISIBLE);
            } else {
                layoutLastName.setVisibility(View.GONE);
            }
            LinearLayout layoutMidName = (LinearLayout) viewCustomer.findViewById(R.id.layoutMidName);
            // The middle-name row is hidden whatever the settings say.
            layoutMidName.setVisibility(View.GONE);

            LinearLayout layoutTemp = (LinearLayout) viewCustomer.findViewById(R.id.layoutTemp);
            if (registerSettingDto.getEnableTemp() != null && registerSettingDto.getEnableTemp()) {
                layoutTemp.setVisibility(View.VISIBLE);
            } else {
                layoutTemp.setVisibility(View.GONE);
            }

            LinearLayout layoutSocialNetwork = (LinearLayout) viewCustomer.findViewById(R.id.layoutSocialNetwork);
            if (registerSettingDto.getEnableSocialNetwork() != null && registerSettingDto.getEnableSocialNetwork()) {
                layoutSocialNetwork.setVisibility(View.VISIBLE);
            } else {
                layoutSocialNetwork.setVisibility(View.GONE);
            }

            LinearLayout layoutDOB = (LinearLayout) viewCustomer.findViewById(R.id.layoutDOB);
            if (registerSettingDto.getEnableDOB() != null && registerSettingDto.getEnableDOB()) {
                layoutDOB.setVisibility(View.VISIBLE);
            } else {
                layoutDOB.setVisibility(View.GONE);
            }

            LinearLayout layoutEmail = (LinearLayout) viewCustomer.findViewById(R.id.layoutEmail);
            if (registerSettingDto.getEnableEmail() != null && registerSettingDto.getEnableEmail()) {
                layoutEmail.setVisibility(View.VISIBLE);
            } else {
                layoutEmail.setVisibility(View.GONE);
            }

            LinearLayout layoutStudent = (LinearLayout) viewCustomer.findViewById(R.id.layoutStudent);
            if (registerSettingDto.getEnableStudent() != null && registerSettingDto.getEnableStudent()) {
                layoutStudent.setVisibility(View.VISIBLE);
            } else {
                layoutStudent.setVisibility(View.GONE);
            }

            // Becomes true when any of service, category, tech or (outside PAXE800) drinks is
            // enabled; otherwise the service-and-tech group is hidden.
            boolean displayServiceAndTechnican = false;
            btnServices.setVisibility(View.GONE);
            View vService = viewCustomer.findViewById(R.id.vService);
            vService.setVisibility(View.GONE);
            LinearLayout lnService = viewCustomer.findViewById(R.id.lnService);
            LinearLayout layoutServices = (LinearLayout) viewCustomer.findViewById(R.id.layoutServices);
            LinearLayout layoutSumTotalPrice = (LinearLayout) viewCustomer.findViewById(R.id.layoutSumTotalPrice);
            // A null Boolean setting counts as disabled here, since each check tests for null
            // before reading the value.
            if (registerSettingDto.getEnableService() != null && registerSettingDto.getEnableService()) {
                displayServiceAndTechnican = true;
                layoutServices.setVisibility(View.VISIBLE);
                // The total price row follows DisplayServiceAmount.
                if (registerSettingDto.getDisplayServiceAmount()) {
                    layoutSumTotalPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutSumTotalPrice.setVisibility(View.GONE);
                }
                if (registerSettingDto.getServiceRequire() != null && registerSettingDto.getServiceRequire()) {
                    textEmptyService.setHint(getContext().getString(R.string.required));
                    textEmptyService.setHintTextColor(android.graphics.Color.RED);
                    isServiceRegRequired = true;
                } else {
                    isServiceRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                vService.setVisibility(View.VISIBLE);
            } else {
                lnService.setVisibility(View.GONE);
                layoutServices.setVisibility(View.GONE);
                layoutSumTotalPrice.setVisibility(View.GONE);
                isServiceRegRequired = false;
            }
            //service category
            LinearLayout layoutServicesCat = (LinearLayout) viewCustomer.findViewById(R.id.layoutServicesCat);
            // Category mode shares the Services menu button with services.
            if (registerSettingDto.getEnableServiceCategory() != null && registerSettingDto.getEnableServiceCategory()) {
                displayServiceAndTechnican = true;
                layoutServicesCat.setVisibility(View.VISIBLE);
                if (registerSettingDto.getServiceCategoryRequire() != null && registerSettingDto.getServiceCategoryRequire()) {
                    textEmptyServiceCat.setHint(getContext().getString(R.string.required));
                    textEmptyServiceCat.setHintTextColor(android.graphics.Color.RED);
                    isServiceCatRegRequired = true;
                } else {
                    isServiceCatRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                vService.setVisibility(View.VISIBLE);
            } else {
                layoutServicesCat.setVisibility(View.GONE);
                isServiceCatRegRequired = false;
            }

            LinearLayout lnTech = viewCustomer.findViewById(R.id.lnTech);
            LinearLayout layoutTech = (LinearLayout) viewCustomer.findViewById(R.id.layoutTech);
            LinearLayout layoutTechRandom = (LinearLayout) viewCustomer.findViewById(R.id.layoutTechRandom);
            View vTech = viewCustomer.findViewById(R.id.vTech);
            // Tech enabled shows the tech list, the random-tech row and the tech menu button;
            // disabled hides them and clears the required flag.
            if (registerSettingDto.getEnableTech() != null && registerSettingDto.getEnableTech()) {
                displayServiceAndTechnican = true;
                layoutTech.setVisibility(View.VISIBLE);
                layoutTechRandom.setVisibility(View.VISIBLE);
                if (registerSettingDto.getTechRequire() != null && registerSettingDto.getTechRequire()) {
                    textEmptyTech.setHint(getContext().getString(R.string.required));
                    textEmptyTech.setHintTextColor(android.graphics.Color.RED);
                    isTechRegRequired = true;
                } else {
                    isTechRegRequired = false;
                }
                btTechList.setVisibility(View.VISIBLE);
            } else {
                lnTech.setVisibility(View.GONE);
                layoutTech.setVisibility(View.GONE);
                layoutTechRandom.setVisibility(View.GONE);
                isTechRegRequired = false;
                btTechList.setVisibility(View.GONE);
                vTech.setVisibility(View.GONE);
            }

            LinearLayout layoutDrinks = (LinearLayout) viewCustomer.findViewById(R.id.layoutDrinks);
            View vDrink = viewCustomer.findViewById(R.id.vDrink);
            // Drinks are never shown on PAXE800, even when enabled.
            if (registerSettingDto.getEnableDrink() != null && registerSettingDto.getEnableDrink() == true) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    layoutDrinks.setVisibility(View.GONE);
                    btnDrinks.setVisibility(View.INVISIBLE);
                    vDrink.setVisibility(View.INVISIBLE);
                } else {
                    layoutDrinks.setVisibility(View.VISIBLE);
                    btnDrinks.setVisibility(View.VISIBLE);
                    displayServiceAndTechnican = true;
                }
            } else {
                layoutDrinks.setVisibility(View.GONE);
                btnDrinks.setVisibility(View.INVISIBLE);
                vDrink.setVisibility(View.INVISIBLE);
            }

            LinearLayout layoutStatus = (LinearLayout) viewCustomer.findViewById(R.id.layoutStatus);
            // Tracks whether any other-info row is enabled; if none is, the whole group is hidden.
            boolean displayOtherInfo = false;
            if (registerSettingDto.getEnableStatus() != null && registerSettingDto.getEnableStatus() == true) {
                displayOtherInfo = true;
                layoutStatus.setVisibility(View.VISIBLE);

            } else {
                layoutStatus.setVisibility(View.GONE);
            }
            LinearLayout layoutPreference = (LinearLayout) viewCustomer.findViewById(R.id.layoutPreference);
            if (registerSettingDto.getEnablePreference() != null && registerSettingDto.getEnablePreference() == true) {
                displayOtherInfo = true;
                layoutPreference.setVisibility(View.VISIBLE);
            } else {
                layoutPreference.setVisibility(View.GONE);
            }

            LinearLayout layoutRemarks = (LinearLayout) viewCustomer.findViewById(R.id.layoutRemarks);
            if (registerSettingDto.getEnableRemarks() != null && registerSettingDto.getEnableRemarks() == true) {
                displayOtherInfo = true;
                layoutRemarks.setVisibility(View.VISIBLE);
            } else {
                layoutRemarks.setVisibility(View.GONE);
            }
            LinearLayout layoutSubmit = (LinearLayout) viewCustomer.findViewById(R.id.layoutSubmit);

            if (!displayServiceAndTechnican) {
                layoutServiceAndTech.setVisibility(View.GONE);
            }


            if (!displayOtherInfo) {
                layoutOtherInfo.setVisibility(View.GONE);
                TextView dashLineOne = viewCustomer.findViewById(R.id.dashLineOne);
                if (dashLineOne != null) {
                    dashLineOne.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The colors menu button is hidden in every configuration.
        btnColors.setVisibility(View.GONE);
        // Each selection list shows its empty label while it has no adapter or no rows.
        lvTechs.setEmptyView(textEmptyTech);
        lvServices.setEmptyView(textEmptyService);
        lvServicesCat.setEmptyView(textEmptyServiceCat);
        lvColors.setEmptyView(textEmptyColor);
        lvDrinks.setEmptyView(textEmptyDrink);
    }

    /**
     * Called after almost every user action. It posts a timer restart to the main thread instead
     * of restarting directly, so callers on any thread end up on the main looper.
     */
    public synchronized void resetDelayTimeAsyncTask() {
        ReserveTimerRunnable r = new ReserveTimerRunnable(this);
        mainHandler.post(r);
        // Also releases the sync guard, so a handler that calls this part-way through has already
        // given up its lock by the time it continues.
        sync.set(false);
    }

    /**
     * Replaces the inactivity timer. With the interval equal to the total it acts as one delay,
     * after which the screen goes to hibernation.
     */
    private synchronized void reserveTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With the default timeout this fires 120000 ms after the last reset.
        countDownTimer = new CountDownTimer(timeForCustomerService, timeForCustomerService) {
            @Override
            public void onTick(long millisUntilFinished) {
            // Do nothing
            }

            @Override
            public void onFinish() {
                displayHibernationScreen();
            }
        }.start();
    }






    /**
     * Mobile gets the number keypad in phone mode; the text fields get the letter keyboard.
     */
    private void registerItemShowKeyboard() {
        registerShowNumberSymbolKeyBoard(edtMobile, true, true);
        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtMiddleName);
        registerShowKeyBoard(edtTemp);

        registerShowKeyBoard(edtSocialNetwork);
        // Email passes its own bounds, but the height is what decides where its keyboard sits.
        registerShowKeyBoard(edtEmail, 0, 100, 1920, 460);
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtCustomerPrefer);
        // Only the name and temp fields capitalize their first letter.
        setCapitalizeFirst(edtFirstName);
        setCapitalizeFirst(edtLastName);
        setCapitalizeFirst(edtMiddleName);
        setCapitalizeFirst(edtTemp);
    }

    /**
     * Fills the form from CUST_INFO. A known customer (id set) has the phone locked and the other
     * fields copied; a new one shows the student question and hides the change-phone button.
     */
    private void displayBasicCustomerInfos() {
        if (CUST_INFO != null) {
            this.edtMobile.setText(CUST_INFO.getPhone());
        }

        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            this.edtMobile.setEnabled(false);
            this.edtFirstName.setText(CUST_INFO.getFirstName());
            this.edtLastName.setText(CUST_INFO.getLastName());
            this.edtMiddleName.setText(CUST_INFO.getMiddleName());
            this.edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            this.edtEmail.setText(CUST_INFO.getEmail());
            // The birthday shows only month and day, and is locked once it has a value so a known
            // birthday cannot be changed here.
            String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            this.edtDOB.setText(dob);

            if (!TextUtils.isEmpty(dob)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_5));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_5));
            }

            if (CUST_INFO.getPreference() != null) {
                this.edtCustomerPrefer.setText(CUST_INFO.getPreference());
            }

            // Only a saved order (id set) is rendered. A booked appointment first asks whether to
            // check in; other appointment states and walk-ins are rendered with the matching
            // title.
            if (ORDER_INFO != null) {
                if (ORDER_INFO.getId() != null) {
                    if (ORDER_INFO.getType() != null && ORDER_INFO.getType() == OrderType.APPT) {
                        if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                            if (cancelDialog != null && cancelDialog.isShowing()) {
                                cancelDialog.dismiss();
                            }
                            showConfirmApptCheckinDialog();
                        } else {
                            tvBookingType.setText(getContext().getString(R.string.appt_title));
                            renderOrderInfo();
                        }

                    } else {
                        tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                        renderOrderInfo();
                    }

                }
            }

        } else {
            // New customer: the student question is always shown.
            layoutYesNo.setVisibility(View.VISIBLE);
            btnChangePhone.setVisibility(View.GONE);
        }

    }

    /**
     * Asks a returning customer whether to check in the booked appointment, showing its date and
     * time. Declining turns the visit into a new walk-in.
     */
    private void showConfirmApptCheckinDialog() {
        StringBuilder sb = new StringBuilder();
        // A time of 14:30 is shown as 2:30 PM after the date, for example 03/07/2025 2:30 PM; a
        // missing date or time is left out.
        sb.append(ORDER_INFO.getDate() != null ? DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy") : "");
        if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
            Date startTime = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
            sb.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", startTime));
        }
        cancelDialog = new AlertDialog.Builder(getContext()).create();
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View viewConfirmDialogs = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

        // layout confirm dialog
        Button btModalAddDrinkOK = (Button) viewConfirmDialogs.findViewById(R.id.btnOK);
        Button btModalAddDrinkCancel = (Button) viewConfirmDialogs.findViewById(R.id.btnCancel);
        TextView textMessage = (TextView) viewConfirmDialogs.findViewById(R.id.txtMessage);

        textMessage.setText("Check-in your appointment ?\n" + "Appt : " + sb.toString());


        cancelDialog.setView(viewConfirmDialogs);
        cancelDialog.setCanceledOnTouchOutside(false);
        // Declining replaces the order with a new empty one, so saveOrder treats it as a new
        // walk-in and creates a new order instead of updating the appointment.
        btModalAddDrinkCancel.setOnClickListener(v -> {
            tvBookingType.setText(getContext().getString(R.string.appt_walkin));
            ORDER_INFO = new Order();
            resetDelayTimeAsyncTask();
            cancelDialog.dismiss();
            sync.set(false);
        });

        // Accepting loads the appointment's tech, services, categories, drinks and remarks into
        // the form.
        btModalAddDrinkOK.setOnClickListener(v -> {
            tvBookingType.setText(getContext().getString(R.string.appt_title));
            renderOrderInfo();
            resetDelayTimeAsyncTask();
            cancelDialog.dismiss();
            sync.set(false);
        });
        cancelDialog.getWindow().setType(WindowPresenter.winType);
        cancelDialog.show();
        cancelDialog.getWindow().setGravity(Gravity.CENTER);
        cancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Copies the order's tech, services, categories, drinks and remarks into the selection lists
     * and redraws each list.
     */
    private void renderOrderInfo() {
        // tech
        this.selectedTechs.clear();
        if (this.ORDER_INFO.getTech() != null) {
            this.selectedTechs.add(ORDER_INFO.getTech());
        }
        displaySelectedTech();

        // service
        this.selectedServices.clear();
        if (this.ORDER_INFO.getSelectedServices() != null && !this.ORDER_INFO.getSelectedServices().isEmpty()) {
            // The order's own list is assigned, not copied, so later toggles change the order's
            // list too.
            this.selectedServices = this.ORDER_INFO.getSelectedServices();
        }
        renderSelectedService();

        // service category
        this.selectedServicesCat.clear();
        if (this.ORDER_INFO.getSelectedServicesCat() != null && !this.ORDER_INFO.getSelectedServicesCat().isEmpty()) {
            this.selectedServicesCat = this.ORDER_INFO.getSelectedServicesCat();
        }
        renderSelectedServiceCat();

        // drink
        this.selectedDrinks.clear();
        if (this.ORDER_INFO.getSelectedDrinks() != null && !this.ORDER_INFO.getSelectedDrinks().isEmpty()) {
            this.selectedDrinks = this.ORDER_INFO.getSelectedDrinks();
        }
        displaySelectedDrink();

        // remark
        if (this.ORDER_INFO.getRemarks() != null) {
            this.edtRemarks.setText(this.ORDER_INFO.getRemarks());
        }


    }

    /**
     * Binds the content menu buttons. Services, tech and drinks reuse the clickToBtn loaders;
     * appointments go through BtnApptOnClickListener.
     */
    private void processActionMenu(View view) {
        layoutShowContent = (LinearLayout) view.findViewById(R.id.layoutShowContent);
        btnServices = (Button) view.findViewById(R.id.btnServices);
        btTechList = (Button) view.findViewById(R.id.btTechList);
        btnDrinks = (Button) view.findViewById(R.id.btnDrinks);
        btnAppointment = (Button) view.findViewById(R.id.btnAppointment);
        btnColors = (Button) view.findViewById(R.id.btnColors);

        btnServices.setOnClickListener(v -> clickToBtnService());
        btTechList.setOnClickListener(v -> clickToBtTechlist());
        btnDrinks.setOnClickListener(v -> clickToBtnDrinks());
        btnAppointment.setOnClickListener(new BtnApptOnClickListener(this));
        // tab Colors
        btnColors.setOnClickListener(v -> {
            // Shows the colour picker in the content area, with the colors button disabled as the
            // current one.
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                // KEEP_GROUP_INSTANCE is reset and sync cleared so clickToBtnSelectServiceAndTech
                // does not return early and actually switches the group.
                KEEP_GROUP_INSTANCE = 0;
                sync.set(false);
                clickToBtnSelectServiceAndTech();
                layoutShowContent.removeAllViewsInLayout();
                View viewAppointment = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_color, null);
                renderCategoryColors(viewAppointment);
                layoutShowContent.addView(viewAppointment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setEnableButton(true, true, true, true, false);
                hideProcessing();
                resetDelayTimeAsyncTask();
                LOGGER("btnColors");
                sync.set(false);
            }
        });
    }

    /**
     * Lists the tech's appointments loaded by HttpRequestGetApptByTech; with none the list keeps
     * no adapter.
     */
    private void renderAppointment(View view) {
        ListView lvAppt = (ListView) view.findViewById(R.id.lvAppointment);
        if (this.currentAppt != null && this.currentAppt.size() != 0) {
            lvAppt.setAdapter(new CustApptAdapter(getContext(), this.currentAppt));
        }
    }

    /**
     * Loads the active drink categories into a horizontal list and shows the first category's
     * drinks. With none, the content stays empty.
     */
    private void renderCategoryDrinks(View v) {
        RecyclerView rvCategoryList = (RecyclerView) v.findViewById(R.id.drinkCategory);
        rvCategoryList.removeAllViewsInLayout();
        this.currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();

        if (this.currentCategoryDrinks != null && this.currentCategoryDrinks.size() != 0) {
            rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            drinkCatAdapter = new CustDrinkCatAdapter(getContext(), this.currentCategoryDrinks);
            rvCategoryList.setAdapter(drinkCatAdapter);

            rvCategoryList.addOnItemTouchListener
                    (new RecyclerItemClickListener(getContext(),
                            rvCategoryList, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Tapping a category highlights it and reloads the drink grid for that
                            // category.
                            if (!sync.get()) {
                                sync.set(true);
                                DrinkCategory dc = currentCategoryDrinks.get(position);
                                drinkCatAdapter.setSelectedPosition(position);
                                drinkCatAdapter.notifyDataSetChanged();
                                renderDrinks(v, dc.getId());
                                resetDelayTimeAsyncTask();
                                LOGGER("choose drink category");
                                sync.set(false);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    }) {
                    });
            DrinkCategory defaultSelectedDrinkCategory = this.currentCategoryDrinks.get(0);
            renderDrinks(v, defaultSelectedDrinkCategory.getId());
        }
    }

    /**
     * Fills the drink grid for one category; tapping a drink toggles it in the selection.
     */
    private void renderDrinks(View view, Long drinkCatID) {
        GridView gvDrinks = (GridView) view.findViewById(R.id.gridDrink);
        gvDrinks.removeAllViewsInLayout();
        this.currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(drinkCatID);

        if (this.currentDrinks != null && this.currentDrinks.size() != 0) {
            gvDrinks.setAdapter(new CustDrinkAdapter(getContext(), this.currentDrinks));
            gvDrinks.setOnItemClickListener((parent, view1, position, id) -> {
                if (!sync.get()) {
                    sync.set(true);
                    // Resets the list highlight before the selection changes.
                    DRINK_SELECTED_CURRENT_INDEX = -1;
                    processSelectedDrink(this.currentDrinks.get(position));
                    resetDelayTimeAsyncTask();
                    LOGGER("choose drink");
                    sync.set(false);
                }
            });
        }

    }

    /**
     * Same as renderCategoryDrinks for colour categories, using the active ones only.
     */
    private void renderCategoryColors(View v) {
        RecyclerView rvColorCatList = (RecyclerView) v.findViewById(R.id.colorCategory);
        rvColorCatList.removeAllViewsInLayout();
        this.currentCategoryColors = mDatabase.getColorCategoryModel().getColorCategoriesActive();

        if (this.currentCategoryColors != null && !this.currentCategoryColors.isEmpty()) {
            rvColorCatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            colorCatAdapter = new CustColorCatAdapter(getContext(), this.currentCategoryColors);
            rvColorCatList.setAdapter(colorCatAdapter);

            rvColorCatList.addOnItemTouchListener
                    (new RecyclerItemClickListener(getContext(),
                            rvColorCatList, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!sync.get()) {
                                sync.set(true);
                                ColorCategory colorCategory = currentCategoryColors.get(position);
                                colorCatAdapter.setSelectedPosition(position);
                                colorCatAdapter.notifyDataSetChanged();
                                renderColors(v, colorCategory.getId());
                                resetDelayTimeAsyncTask();
                                LOGGER("choose drink category");
                                sync.set(false);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    }) {
                    });
            ColorCategory defaultSelectedColorCategory = this.currentCategoryColors.get(0);
            renderColors(v, defaultSelectedColorCategory.getId());
        }
    }

    /**
     * Fills the colour grid for one category; tapping a colour toggles it in the selection.
     */
    private void renderColors(View view, Long colorCatID) {
        GridView gvColors = (GridView) view.findViewById(R.id.gridColor);
        gvColors.removeAllViewsInLayout();
        this.currentColors = mDatabase.getColorModel().getColorsByCategoryId(colorCatID);
        if (this.currentColors != null && !this.currentColors.isEmpty()) {
            gvColors.setAdapter(new CustColorAdapter(getContext(), this.currentColors));
            gvColors.setOnItemClickListener((parent, view1, position, id) -> {
                if (!sync.get()) {
                    sync.set(true);
                    COLOR_SELECTED_CURRENT_INDEX = -1;
                    processSelectedColor(this.currentColors.get(position));
                    resetDelayTimeAsyncTask();
                    LOGGER("choose drink");
                    sync.set(false);
                }
            });
        }

    }

    // process selected Color Service: toggles it in the selection
    private void processSelectedColor(Color color) {
        boolean isSelected = false;
        int index = 0;
        // Matches by id with Objects.equals, so two null ids also match; the last matching index
        // is the one removed.
        for (int i = 0; i < selectedColors.size(); i++) {
            if (Objects.equals(selectedColors.get(i).getId(), color.getId())) {
                isSelected = true;
                index = i;
            }
        }
        if (isSelected) {
            selectedColors.remove(index);
        } else {
            selectedColors.add(color);
        }
        displaySelectedColor();
    }

    /**
     * Rebuilds the chosen-colour list each time. The highlighted row is drawn blue, the rest grey,
     * and an empty selection clears the adapter so the empty label shows.
     */
    private void displaySelectedColor() {
        lvColors.removeAllViewsInLayout();
        if (selectedColors.size() > 0) {
            String[] selectedDrinkStrings = new String[selectedColors.size()];
            for (int i = 0; i < selectedColors.size(); i++) {
                selectedDrinkStrings[i] = selectedColors.get(i).getName();
            }

            adapterColor = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, selectedDrinkStrings) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setMaxLines(1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30 : 20);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(android.graphics.Color.BLACK);
                    if (position == COLOR_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(android.graphics.Color.BLUE);
                    } else {
                        view.setBackgroundColor(android.graphics.Color.GRAY);
                    }
                    return view;
                }
            };
            lvColors.setAdapter(adapterColor);
        } else {
            lvColors.setAdapter(null);
        }
    }

    /**
     * Loads techs and staff into active and inactive grids sorted by nickname, ignoring case. Only
     * active techs can be picked.
     */
    private void renderTech(View view) {
        View viewLine = view.findViewById(R.id.viewLine);
        TextView textNotAvailable = (TextView) view.findViewById(R.id.textNotAvailable);
        NoScrollableGridView gvActiveTechs = (NoScrollableGridView) view.findViewById(R.id.gridActiveTech);
        gvActiveTechs.removeAllViewsInLayout();
        NoScrollableGridView gvInActiveTechs = (NoScrollableGridView) view.findViewById(R.id.gridInactiveTech);
        gvInActiveTechs.removeAllViewsInLayout();

        // A null Active flag puts the tech in the inactive grid.
        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        this.activeTechs.clear();
        this.inactiveTechs.clear();
        for (Tech tech : techs) {
            if (tech.getActive() != null && tech.getActive()) {
                this.activeTechs.add(tech);
            } else {
                this.inactiveTechs.add(tech);
            }
        }
        Collections.sort(this.activeTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gvActiveTechs.setAdapter(new CustTechAdapter(getContext(), this.activeTechs));
        gvActiveTechs.setOnItemClickListener((parent, view1, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                resetDelayTimeAsyncTask();
                LOGGER("choose tech");
                // One tech is kept at a time; picking one replaces the previous tech and clears
                // the time, since the slot belonged to the old tech.
                TECH_SELECTED_CURRENT_INDEX = -1;
                processSelectedTech(this.activeTechs.get(position));
                edtTime.getText().clear();

                sync.set(false);
            }
        });


        Collections.sort(this.inactiveTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gvInActiveTechs.setAdapter(new CustTechAdapter(getContext(), this.inactiveTechs));

        // The separator and the not-available label show only when some tech is inactive.
        if (this.inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Shows the service categories with the first one's services. With no categories it releases
     * the guard and returns without adding a click listener.
     */
    private void renderCategoryServices(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.serviceCategory);
        recyclerView.removeAllViewsInLayout();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // get data service category
        this.currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.isEmpty()) {
            this.sync.set(false);
            return;
        }
        serviceCatAdapter = new CustServiceCatAdapter(getContext(), this.currentCategoryServices);
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap highlights the category, shows its services and toggles the category in
                // the selection.
                if (sync.get()) return;
                sync.set(true);
                ServiceCategory serviceCategoryDto = currentCategoryServices.get(position);
                serviceCatAdapter.setSelectedPosition(position);
                serviceCatAdapter.notifyDataSetChanged();
                // render services
                renderServices(v, serviceCategoryDto.getId());
                resetDelayTimeAsyncTask();
                LOGGER("choose service category");
                sync.set(false);
                // Both the highlight index and the category toggle are changed after the guard is
                // released.
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                processSelectedServiceCat(currentCategoryServices.get(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        renderServices(v, currentCategoryServices.get(0).getId());
    }

    /**
     * Fills the services grid for a category. In category mode it returns at once, so the grid
     * stays empty.
     */
    private void renderServices(View v, Long categoryId) {
        GridView grid = (GridView) v.findViewById(R.id.gridService);
        grid.removeAllViewsInLayout();
        RegisterSettingDto cfg = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        if (cfg != null) {
            if (cfg.getEnableServiceCategory()) {
                return;
            }
        }

        // get services by category id
        this.currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        if (currentServices == null || currentServices.isEmpty()) {
            this.sync.set(false);
            return;
        }
        // Marks the services already chosen, by id, so the grid shows them as selected.
        for (Service service : currentServices) {
            service.setSelect(false);
            for (Service s : selectedServices) {
                if (s.getId().longValue() == service.getId().longValue()) {
                    service.setSelect(true);
                    break;
                }
            }
        }

        grid.setAdapter(new CustServiceAdapter(getContext(), currentServices));
        // A tap toggles the service, then rebuilds the grid so its selected marks match the
        // selection.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (sync.get()) return;
            sync.set(true);
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(position));
            resetDelayTimeAsyncTask();
            LOGGER("choose service");
            sync.set(false);
            renderServices(v, categoryId);
        });
    }

    /**
     * Opens the drinks content in the service-and-tech group, with the drinks button disabled as
     * the current one.
     */
    private void clickToBtnDrinks() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        // KEEP_GROUP_INSTANCE is reset and the guard cleared before the group switch, because
        // clickToBtnSelectServiceAndTech returns early while either is set.
        KEEP_GROUP_INSTANCE = 0;
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink, null);
        renderCategoryDrinks(v);
        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Arguments are service, tech, drink, appointment and colour; false marks the button for
        // the shown content.
        setEnableButton(true, true, false, true, true);
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btnDrinks");
        sync.set(false);
    }

    /**
     * Switches to the other-info tab. Reaching it enables Submit for good through canSubmit.
     */
    private void clickToBtnOtherInfo() {
        // PAXE800 has no other-info tab, so nothing happens there.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) return;
        if (sync.get()) return;
        sync.set(true);
        // Already on this tab: the guard is released and nothing changes.
        if (KEEP_GROUP_INSTANCE == 3) {
            sync.set(false);
            return;
        }
        KEEP_GROUP_INSTANCE = 3;
        layoutShowContent.removeAllViewsInLayout();
        layoutOtherInfo.setVisibility(View.VISIBLE);
        layoutServiceAndTech.setVisibility(View.GONE);
        layoutPersonalInfo.setVisibility(View.GONE);
        btnOtherInfo.setTextColor(android.graphics.Color.WHITE);
        btnSelectServiceAndTech.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        btnPersonalInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        tabIndex = 3;
        btnNext.setEnabled(false);
        btnNext.setAlpha(0.3f);
        btnBack.setEnabled(true);
        btnBack.setAlpha(1f);

        btnSubmit.setAlpha(1f);
        btnSubmit.setEnabled(true);
        canSubmit = true;
        resetDelayTimeAsyncTask();
        LOGGER("choose other group");

        sync.set(false);
    }

    /**
     * Switches to the service-and-tech tab. Submit stays disabled unless canSubmit was set, or no
     * other-info tab follows.
     */
    private void clickToBtnSelectServiceAndTech() {
        if (sync.get()) return;
        sync.set(true);
        if (KEEP_GROUP_INSTANCE == 2) {
            sync.set(false);
            return;
        }
        KEEP_GROUP_INSTANCE = 2;
        layoutServiceAndTech.setVisibility(View.VISIBLE);
        layoutPersonalInfo.setVisibility(View.GONE);
        layoutOtherInfo.setVisibility(View.GONE);
        btnSelectServiceAndTech.setTextColor(android.graphics.Color.WHITE);
        btnPersonalInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        btnOtherInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        tabIndex = 2;
        btnBack.setEnabled(true);
        btnBack.setAlpha(1f);
        btnNext.setEnabled(true);
        btnNext.setAlpha(1f);
        if (!canSubmit) {
            btnSubmit.setAlpha(0.3f);
            btnSubmit.setEnabled(false);
        }

        // With preference, status and remarks all off there is no third tab, so Next is disabled
        // and Submit enabled here.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus()
                && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            canSubmit = true;
        }
        // PAXE800 always submits from this tab.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
        }
        resetDelayTimeAsyncTask();
        LOGGER("choose select service and tech group");
        sync.set(false);
    }

    /**
     * Switches to the personal info tab, clearing the content area and disabling Back since this
     * is the first tab.
     */
    private void clickToBtnPersonalInfo() {
        if (sync.get()) return;
        sync.set(true);
        if (KEEP_GROUP_INSTANCE == 1) {
            sync.set(false);
            return;
        }
        KEEP_GROUP_INSTANCE = 1;
        layoutPersonalInfo.setVisibility(View.VISIBLE);
        layoutServiceAndTech.setVisibility(View.GONE);
        layoutOtherInfo.setVisibility(View.GONE);
        btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);
        layoutShowContent.removeAllViewsInLayout();
        btnSelectServiceAndTech.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        btnOtherInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
        tabIndex = 1;
        btnBack.setEnabled(false);
        btnBack.setAlpha(0.3f);
        btnNext.setEnabled(true);
        btnNext.setAlpha(1f);
        if (!canSubmit) {
            btnSubmit.setAlpha(0.3f);
            btnSubmit.setEnabled(false);
        }
        // With service, category and tech all off there is nothing after this tab, so Submit is
        // enabled here.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()
                && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()) {
            btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);
            btnPersonalInfo.setBackground(null);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            canSubmit = true;
        }
        resetDelayTimeAsyncTask();
        LOGGER("show personal infor V");
        sync.set(false);
    }

    /**
     * Loads the services panel into the content area, with the services button disabled as the
     * current one.
     */
    private void clickToBtnService() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        KEEP_GROUP_INSTANCE = 0;
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        setEnableButton(false, true, true, true, true);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_service, null);
        renderCategoryServices(v);
        layoutShowContent.setBackgroundResource(R.color.color_bg);
        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btnServices");
        sync.set(false);
    }

    /**
     * Loads the tech grid into the content area, with the tech button disabled as the current one.
     */
    private void clickToBtTechlist() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        KEEP_GROUP_INSTANCE = 0;
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech, null);
        // The category line is hidden because the tech panel has no categories.
        v.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);
        renderTech(v);

        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setEnableButton(true, false, true, true, true);
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btTechList");
        sync.set(false);
    }

    /**
     * PAXE800 tech picker. It is built like renderTech, but marks the current choice and closes
     * itself after a pick.
     */
    private void showTechDialog() {
        View viewTech = LayoutInflater.from(getContext()).inflate(R.layout.cust_select_tech_dialog, null);

        final Dialog builder = new Dialog(getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(viewTech);
        builder.getWindow().setType(WindowPresenter.winType);
        builder.show();
        builder.getWindow().setLayout(1600, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button btnCancel = (Button) viewTech.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view -> {
            builder.dismiss();
        });

        TextView title = viewTech.findViewById(R.id.title);
        title.setText("SELECT TECHNICIAN");
        View viewLine = viewTech.findViewById(R.id.viewLine);

        TextView textNotAvailable = viewTech.findViewById(R.id.textNotAvailable);

        NoScrollableGridView gridActiveTech = viewTech.findViewById(R.id.gridActiveTech);
        gridActiveTech.removeAllViewsInLayout();
        NoScrollableGridView gridInactiveTech = viewTech.findViewById(R.id.gridInactiveTech);
        gridInactiveTech.removeAllViewsInLayout();
        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        activeTechs.clear();
        inactiveTechs.clear();
        for (Tech tech : techs) {
            if (tech.getActive() != null && tech.getActive()) {
                activeTechs.add(tech);
            } else {
                inactiveTechs.add(tech);
            }
        }

        // Marks the selected tech by id so the grid shows the current choice.
        for (Tech tech : activeTechs) {
            tech.setSelect(false);
            for (Tech t : selectedTechs) {
                if (t.getId().longValue() == tech.getId().longValue()) {
                    tech.setSelect(true);
                    break;
                }
            }
        }
        gridActiveTech.setAdapter(new CustTechAdapter(getContext(), activeTechs));
        // Picking a tech replaces the selection and closes the dialog. The time field is left as
        // is here.
        gridActiveTech.setOnItemClickListener((parent, view, position, id) -> {
            if (sync.get()) return;
            sync.set(true);
            resetDelayTimeAsyncTask();
            LOGGER("choose tech");
            TECH_SELECTED_CURRENT_INDEX = -1;
            processSelectedTech(activeTechs.get(position));
            builder.dismiss();
            sync.set(false);
        });

        // Only the inactive grid is sorted here, by nickname ignoring case.
        Collections.sort(inactiveTechs, (d1, d2) -> {
            return d1.getNickName().compareToIgnoreCase(d2.getNickName());
        });
        gridInactiveTech.setAdapter(new CustTechAdapter(getContext(), inactiveTechs));
        if (inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves this screen: dialogs, handlers and the timer are closed first so nothing posts back
     * into the old views.
     */
    private void displayHibernationScreen() {
        closeAllDialogAndTimer();
        WindowPresenter.getInstance(getContext()).displayHibernationScreen(false);
    }

    /**
     * Cancels pending handler work, the inactivity timer and every dialog the presenter may have
     * open, including the time adapters' own dialogs.
     */
    synchronized void closeAllDialogAndTimer() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            // After this, resetDelayTimeAsyncTask has no handler to post to, so the presenter
            // should not be used again.
            mainHandler = null;
        }
        if (completeOrderHandler != null) {
            completeOrderHandler.removeCallbacksAndMessages(null);
            completeOrderHandler = null;
        }
        if (customerBillDialog != null && customerBillDialog.isShowing()) {
            customerBillDialog.dismiss();
        }
        if (customDialogDatePicker != null && customDialogDatePicker.isShowing()) {
            customDialogDatePicker.dismiss();
        }
        if (confirmCancelDialog != null && confirmCancelDialog.isShowing()) {
            confirmCancelDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
            keyBoardDialog.dismiss();
        }
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
        }
        if (dialogTime != null && dialogTime.isShowing()) {
            dialogTime.dismiss();
        }
        if (timeApptAdapter != null) {
            timeApptAdapter.dissmissDialog();
        }
        if (timeApptAdapterBelow != null) {
            timeApptAdapterBelow.dissmissDialog();
        }
        if (dialogPicker != null && dialogPicker.isShowing()) {
            dialogPicker.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Default keyboard bounds: x 0, width 1920 and height 460.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void registerShowKeyBoard(EditText editTextClient) {
        registerShowKeyBoard(editTextClient, 0, 620, 1920, 460);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerShowKeyBoard(EditText editTextClient, int x, int y, int w, int h) {
        // The system keyboard is suppressed; a single confirmed tap opens the app's KeyBoardDialog
        // instead.
        editTextClient.setShowSoftInputOnFocus(false);

        GestureDetector mDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }
        });
        // Waiting for the single tap to be confirmed keeps a double tap from opening the keyboard
        // twice.
        mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    keyBoardDialog.dismiss();
                }

                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                int[] locations = new int[2];
                editTextClient.getLocationInWindow(locations);
                editTextClient.getText().clear();
                // The keyboard goes near the top (80) when the field is low in the window,
                // otherwise lower (720). With h 460 the cut-off is 530: a field at 600 puts the
                // keyboard at 80, one at 300 puts it at 720.
                keyBoardDialog = new KeyBoardDialog(getContext(), x, locations[1] > h + 70 ? 80 : 720, w, h, true);
                keyBoardDialog.setCustomerPresenter(CustomerPresenter.this);
                keyBoardDialog.registerView(editTextClient);
                keyBoardDialog.showKeyBoard();
                keyBoardDialog.getBtnKeyDel().setPadding(60, 0, 0, 0);
                resetDelayTimeAsyncTask();
                LOGGER("choose keyboard");
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        // Returning false passes the touch on, so the field still gets focus and cursor handling.
        editTextClient.setOnTouchListener((v, event) -> {
            mDetector.onTouchEvent(event);
            return false;
        });
    }



    /**
     * Register numberSymbol Keyboard
     *
     * @param textView  Target TextView
     * @param isPrimary whether it is Primary Number
     * @param isPhone   whether it is Phone Number
     */
    private void registerShowNumberSymbolKeyBoard(final EditText textView,
                                                  final boolean isPrimary, final boolean isPhone) {
        // Default bounds for the number keyboard: x 0, y 620, width 1920 and height 460.
        registerShowNumberSymbolKeyBoard(textView, isPrimary, isPhone, 0, 620, 1920, 460);
    }

    /**
     * Attaches the number/symbol keyboard to a field. A confirmed single tap closes any open
     * keyboard, clears the field and opens a new number keyboard bound to it.
     */
    private void registerShowNumberSymbolKeyBoard(final EditText textView,
                                                  final boolean isPrimary, final boolean isPhone, final
                                                  int MarginLeft,
                                                  final int MarginTop, final int DialogWidth,
                                                  final int DialogHeight) {

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    // Dismiss if it is showing
                    keyBoardDialog.dismiss();
                }

                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                // Always Remove content of TextView if it touched
                textView.getText().clear();

                // Create a new number/symbol keyboard
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(
                        getContext(), DialogWidth, DialogHeight, MarginLeft,
                        MarginTop, isPrimary);

                // Integrate with current TextView
                numberSymbolKeyBoardDialog.registerView(textView);

                // Set mobile phone mode
                numberSymbolKeyBoardDialog.setMobilePhoneMode(isPhone);
                // Puts the keyboard in presentation mode and gives it this presenter.
                numberSymbolKeyBoardDialog.setPresentation(true);
                numberSymbolKeyBoardDialog.setCustomerPresenter(CustomerPresenter.this);

                // Display the keyboard now
                numberSymbolKeyBoardDialog.showKeyBoard();
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(60, 0, 0, 0);

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returns false so the field keeps its normal touch handling.
                return false;
            }

        });
    }


    /**
     * Toggles a drink by id: a second pick of the same drink removes it.
     */
    private void processSelectedDrink(Drink drink) {
        boolean select=false;
        int indexDrink=0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), drink.getId())) {
                select = true;
                indexDrink=i;
            }
        }

        if (select) selectedDrinks.remove(indexDrink);
        else selectedDrinks.add(drink);
        displaySelectedDrink();
    }

    /**
     * Rebuilds the chosen-drink list; the highlighted row uses the second choice colour with white
     * text.
     */
    private void displaySelectedDrink(){
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0) {
            String[] values = new String[selectedDrinks.size()];
            for (int i = 0; i < selectedDrinks.size(); i++) {
                values[i] = selectedDrinks.get(i).getName();
            }
            adapterDrink =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            // Each row is forced to a height of 38 px.
                            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,38));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(android.graphics.Color.BLACK);
                            if (position == (DRINK_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                    .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(android.graphics.Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(android.graphics.Color.BLACK);
                            }
                            return view;
                        }
            };
            lvDrinks.setAdapter(adapterDrink);
        } else {
            lvDrinks.setAdapter(null);
        }
    }

    /**
     * Single choice: the list is cleared before adding, so it never holds more than one tech.
     */
    private void processSelectedTech(Tech tech) {
        selectedTechs.clear();
        selectedTechs.add(tech);
        displaySelectedTech();
    }
    /**
     * Toggles a category by id. In category mode the category's select flag is also flipped so the
     * grid shows the change.
     */
    private void processSelectedServiceCat(ServiceCategory serviceCategory) {
        boolean select=false;
        int indexService=0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), serviceCategory.getId())) {
               select=true;
               indexService=i;
            }
        }
        if (select)selectedServicesCat.remove(indexService);
        else selectedServicesCat.add(serviceCategory);

        if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())
            serviceCategory.setSelect(!select);
        renderSelectedServiceCat();
    }

    /**
     * Toggles a service by id and flips its select flag to match: removed services are unmarked
     * and added ones marked.
     */
    private void processSelectedService(Service selectedService) {
        boolean select = false;
        int indexService=0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), selectedService.getId())) {
                select = true;
                indexService=i;
            }
        }
        if(select)selectedServices.remove(indexService);
        else selectedServices.add(selectedService);
            selectedService.setSelect(!select);
        renderSelectedService();
    }

    /**
     * Rebuilds the chosen-tech list; font size is 30 px on PAXE800 and 20 px elsewhere.
     */
    private void displaySelectedTech(){
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0) {
            String[] values = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                values[i] = selectedTechs.get(i).getNickName();
            }
            adapterTech =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            tv.setPadding(0,6,0,6);
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30:20;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(android.graphics.Color.BLACK);
                            if (position == TECH_SELECTED_CURRENT_INDEX) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(android.graphics.Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(android.graphics.Color.BLACK);
                            }
                            return view;
                        }
                    };
            lvTechs.setAdapter(adapterTech);
        } else {
            lvTechs.setAdapter(null);
        }
    }

    /**
     * Rebuilds the chosen-category list with names cut to 27 characters.
     */
    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            String[] values = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                values[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(),27);
            }
            adapterServiceCat =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            tv.setPadding(0,6,0,6);
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30:20;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(android.graphics.Color.BLACK);
                            if (position == (SERVICE_CAT_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                	    .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(android.graphics.Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                		.getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(android.graphics.Color.BLACK);
                            }

                            // Return the view
                            return view;
                        }
                    };
            lvServicesCat.setAdapter(adapterServiceCat);
        } else {
            lvServicesCat.setAdapter(null);
        }
    }


    /**
     * Rebuilds the chosen-service list and adds up the sale prices into the estimate label.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        double estimateAmount = 0.00;
        if (selectedServices.size() > 0) {
            String[] names = new String[selectedServices.size()];
            String[] prices = new String[selectedServices.size()];
            String[] txtSVPrices = new String[selectedServices.size()];
            for (int i = 0; i < selectedServices.size(); i++) {
                names[i] =
                        selectedServices.get(i).getName();
                prices[i] =
                        selectedServices.get(i).getSalePrice().toString();
                // Two services at 25.00 and 15.50 give an estimate of $ 40.50; an empty list shows
                // $ 0.00.
                estimateAmount += selectedServices.get(i)
                        .getSalePrice();
            }
            for(int j=0; j< names.length; j++)
            {
                String add_Space_Around_Text_1 =
                        String.format("%1$10" + "s" + " " + "%2$-10" + "s", names[j],
                                prices[j]);
                txtSVPrices[j] = add_Space_Around_Text_1;
            }

            // The adapter inflates a new row every time instead of reusing convertView, and reads
            // names and prices straight from selectedServices.
            adapterService =
                    new ChoosenServiceAdapter(getContext(), selectedServices) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            getItem(position);
                            convertView = LayoutInflater.from(CustomerPresenter.this.getContext()).inflate(R.layout.adapter_choosen_service, null);
                            TextView txtServiceName =
                                    (TextView) convertView.findViewById(R.id.txtserviceName);
                            TextView txtServicePrice =
                                    (TextView) convertView.findViewById(R.id.txtservicePrice);
                            txtServiceName.setPadding(0,6,0,6);
                            txtServiceName.setText(CustomerPresenter.this.selectedServices.get(position).getName());
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())? 28:20;
                            txtServiceName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            txtServicePrice
                                    .setText(FormatUtils.dfCurrency.format(CustomerPresenter.this.selectedServices.get(position)
                                            .getSalePrice()));
                            int fontSizeOT1 = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())?28:20;
                            txtServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT1);

                            // Draw new background of Selected Item
                            if (position == (SERVICE_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                convertView.setBackgroundColor(CustomerPresenter.this.getContext().getResources()
                                	    .getColor(R.color.color_Choose_Bg2));

                            txtServiceName.setTextColor(android.graphics.Color.WHITE);
                            txtServicePrice.setTextColor(android.graphics.Color.WHITE);
                           // Prices show only when DisplayServiceAmount is true; otherwise the
                           // name is centred in the row.
                           if(CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()!= null && CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount())
                           {
                               txtServicePrice.setVisibility(View.VISIBLE);
                           }else {
                               txtServicePrice.setVisibility(View.GONE);
                               txtServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                           }
                            }
                            else {
                                convertView.setBackgroundColor(CustomerPresenter.this.getContext().getResources()
                                		.getColor(R.color.color_Choose_Bg1));
                                txtServiceName.setTextColor(android.graphics.Color.BLACK);
                                txtServicePrice.setTextColor(android.graphics.Color.BLACK);
                                if(CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()!= null && CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount())
                                {
                                    txtServicePrice.setVisibility(View.VISIBLE);
                                }else {
                                    txtServicePrice.setVisibility(View.GONE);
                                    txtServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            }
                            // Return the view
                            return convertView;
                        }
                    };
            lvServices.setAdapter(adapterService);
        } else {
            lvServices.setAdapter(null);
        }
        tvEstimateAmount.setText(String.format("$ %s", FormatUtils.df2.format(estimateAmount)));
    }





    /**
     * Shows a one-button message and closes it after 2.5 seconds. It is also the common error
     * path, so it releases the sync guard.
     */
    private void requiredFieldInForm(String message) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog =
                new AlertDialog.Builder(getContext()).create();
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()))
            alertDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        LayoutInflater inflater =
                LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_validate_checkin_dialog, null);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                sync.set(false);
            }
        });

        alertDialog.getWindow().setType(WindowPresenter.winType);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        alertDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
        // Releases the guard as soon as the message is up, so the user can act while it shows.
        sync.set(false);

        // A new message cancels the previous timer, so an older countdown cannot close the new
        // dialog early.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // java.util.Timer runs this on its own thread after 2500 ms, and it closes whatever dialog
        // alertDialog holds at that time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        }, 2500);
    }

    /**
     * Checks the form before saving and stops at the first failure, showing the message and moving
     * to the field's tab. The order is: phone, first name, last name, email, services, categories,
     * tech, date and time.
     */
    private boolean validateOrder() {
        // The phone text is measured as typed, separators included, and must be at least 12
        // characters.
        if(!TextUtils.isEmpty(edtMobile.getText()) && edtMobile.getText().toString().length() >= 12){
        RegisterSettingDto registerSettingDto =
                mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        if (registerSettingDto != null && registerSettingDto.getRequireFirstName()
                && (TextUtils.isEmpty(edtFirstName.getText()))) {
            sync.set(false);
            requiredFieldInForm("Please enter First Name");
            clickToBtnPersonalInfo();
            edtFirstName.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (registerSettingDto != null && registerSettingDto.getRequireLastName()
                && TextUtils.isEmpty(edtLastName.getText())) {
            sync.set(false);
            requiredFieldInForm("Please enter Last Name");
            clickToBtnPersonalInfo();
            edtLastName.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (edtEmail.getText().toString().length() > 0
                && !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
            sync.set(false);
            requiredFieldInForm("In-corrected email format. Please retry again.");
            clickToBtnPersonalInfo();
            edtEmail.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (isServiceRegRequired && selectedServices.size() == 0) {
            sync.set(false);
            requiredFieldInForm("Please select service");
            clickToBtnSelectServiceAndTech();
            clickToBtnService();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (isServiceCatRegRequired && selectedServicesCat.size() == 0) {
            sync.set(false);
            requiredFieldInForm("Please select service category");
            clickToBtnSelectServiceAndTech();
            clickToBtnService();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (isTechRegRequired && selectedTechs.size() == 0) {
            sync.set(false);
            requiredFieldInForm("Please select tech");
            clickToBtnSelectServiceAndTech();
            clickToBtTechlist();
            resetDelayTimeAsyncTask();
            return false;
        } else if (edtDate.getText().length() > 0 && edtTime.getText().length() == 0) {
            sync.set(false);
            requiredFieldInForm("Please choose time");
            clickToBtnOtherInfo();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (edtTime.getText().length() > 0 && edtDate.getText().length() == 0) {
            sync.set(false);
            requiredFieldInForm("Please choose date");
            clickToBtnOtherInfo();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        }else if(edtDate.getText().length() >0 && edtTime.getText().length() > 0){
            sync.set(false);
            Date appointmentDateSearch = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
            if(DateUtils.isToday(appointmentDateSearch.getTime())){
                Date appointmentTimeSearch = null;
                try{
                    appointmentTimeSearch = DateUtil.formatStringToDate(edtTime.getText().toString(), "hh:mm a");
                }catch (Exception ex){

                }

                // If the time text cannot be parsed as hh:mm a, the current time stands in.
                Date currentTime = appointmentTimeSearch == null ? new Date() : appointmentTimeSearch;
                Date date = DateUtil.summaryDateAndTime(appointmentDateSearch, currentTime);
                // For example, at 15:00 today a chosen time of 02:30 PM is rejected.
                if( date != null && date.getTime() < Calendar.getInstance().getTimeInMillis()){
                    requiredFieldInForm("Incorrect time\nPlease re-enter");
                    edtTime.requestFocus();
                    resetDelayTimeAsyncTask();
                    return false;
                }

            }
        }

        resetDelayTimeAsyncTask();
        return true;
        }else{
            sync.set(false);
            requiredFieldInForm("Please enter your mobile phone");
            clickToBtnPersonalInfo();
            edtMobile.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        }
    }




	
	/**
	 * Shows a customer's bill in a dialog anchored at the bottom right. The dialog is built once
	 * and filled again on each call.
	 */
	public void showCustomerBill(CustomerBill customerBill) {
		resetDelayTimeAsyncTask();

		// Built only on the first call; later calls refill the same views, so the position and
		// size are set once.
		if (customerBillDialog == null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			View customDialogProgressLoad = li.inflate(R.layout.hibernation_customer_bill, null);
			customerBillDialog = new AlertDialog.Builder(getContext()).create();
			if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
				customerBillDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
			}
			customerBillDialog.setView(customDialogProgressLoad);
			customerBillDialog.setCanceledOnTouchOutside(true);
			customerBillDialog.getWindow().setType(WindowPresenter.winType);
			customerBillDialog.show();
			customerBillDialog.getWindow().setLayout(ConfigUtil.convertDpToPixel(getContext(), 400), ViewGroup.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = customerBillDialog.getWindow().getAttributes();
			// Offsets are measured from the bottom-right corner: 220 px from the right and 320 px
			// from the bottom.
			params.gravity = Gravity.END | Gravity.BOTTOM;
			params.x = 220;
			params.y = 320;
			customerBillDialog.getWindow().setAttributes(params);
		}

		NoScrollableGridView serviceList = (NoScrollableGridView) customerBillDialog.findViewById(R.id.serviceList);
		TextView textSubTotal = (TextView) customerBillDialog.findViewById(R.id.textSubTotal);
		TextView textDiscount = (TextView) customerBillDialog.findViewById(R.id.textDiscount);
		TextView textPromotionAmount = (TextView) customerBillDialog.findViewById(R.id.textPromotion);
		TextView textTotalPayment = (TextView) customerBillDialog.findViewById(R.id.textTotalPayment);
		TextView customerName = (TextView) customerBillDialog.findViewById(R.id.customerName);
		TextView textReceiptNo = (TextView) customerBillDialog.findViewById(R.id.textBillNo);
		TextView textCash = (TextView) customerBillDialog.findViewById(R.id.textCash);
		TextView textCreditCard = (TextView) customerBillDialog.findViewById(R.id.textCreditCard);
		TextView textGiftCard = (TextView) customerBillDialog.findViewById(R.id.textGiftCard);
		TextView textOther = (TextView) customerBillDialog.findViewById(R.id.textOther);
		TextView textDebitCard = (TextView) customerBillDialog.findViewById(R.id.textDebitCard);
		TextView textCheck = (TextView) customerBillDialog.findViewById(R.id.textCheck);
		TextView textAddition = (TextView) customerBillDialog.findViewById(R.id.textAddition);
		TextView payment = (TextView) customerBillDialog.findViewById(R.id.textPayment);
		TextView redeem = (TextView) customerBillDialog.findViewById(R.id.textRedeemValue);

		customerName.setText(customerBill.getCustomer().getFirstName());

		textReceiptNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
		textSubTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
		// Promotion and discount get a minus sign only when positive; zero shows without a sign.
		textPromotionAmount.setText((customerBill.getPromotion().doubleValue()>0?"-" :"")+FormatUtils.df2.format(customerBill.getPromotion()));
		textDiscount.setText((customerBill.getDiscount().doubleValue()>0?"-" :"")+FormatUtils.df2.format(customerBill.getDiscount()));
		textTotalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));


		String bankStatus = customerBill.getBill().getBankStatus();
		// Captured only once, before any red colouring is applied.
		if (billPaymentColors == null) {
			billPaymentColors = payment.getTextColors();
			billTotalPaymentColors = textTotalPayment.getTextColors();
		}
		// A non-empty bank status paints payment and total red and shows the status text; an empty
		// one restores the saved colours.
		if (bankStatus.isEmpty()) {
			payment.setTextColor(billPaymentColors);
			textTotalPayment.setTextColor(billTotalPaymentColors);
			textAddition.setVisibility(View.GONE);
		} else {
			payment.setTextColor(android.graphics.Color.RED);
			textTotalPayment.setTextColor(android.graphics.Color.RED);
			textAddition.setVisibility(View.VISIBLE);
			textAddition.setText(bankStatus);
		}


		// Each payment row is shown only when its amount is not zero.
		if (customerBill.getBill().getCash().doubleValue() != 0) {
			textCash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash().doubleValue()));
			((View) textCash.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCash.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getCreditCard().doubleValue() != 0) {
			textCreditCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard().doubleValue()));
			((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCreditCard.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getGiftCard().doubleValue() != 0) {
			textGiftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard().doubleValue()));
			((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textGiftCard.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getOtherPayment().doubleValue() != 0) {
			textOther.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment().doubleValue()));
			((View) textOther.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOther.getParent()).setVisibility(View.GONE);
		}
		if (customerBill.getBill().getDebitCard().doubleValue() != 0) {
			textDebitCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard().doubleValue()));
			((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textDebitCard.getParent()).setVisibility(View.GONE);
		}
		if (customerBill.getBill().getRedeemedAmt().doubleValue() != 0) {
			redeem.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt().doubleValue()));
			((View) redeem.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) redeem.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getCheckAmount().doubleValue() != 0) {
			textCheck.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount().doubleValue()));
			((View) textCheck.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCheck.getParent()).setVisibility(View.GONE);
		}

		List<Service> serviceModels = new ArrayList<Service>();
		int index = 0;
		
		String mainTechInfo = null;
		// tech nick -> " (1), (3)" style list of the bill line numbers the tech worked on
		Map<String, String> supportTechs = new HashMap<String, String>();

		// Builds the receipt rows and a map from tech nickname to the receipt line numbers that
		// tech worked on.
		for (BillDetail billDetail : customerBill.getDetails()) {
			Service service = new Service();
			service.setSalePrice(billDetail.getServicePrice());
			service.setName(billDetail.getServiceName());
			service.setId(billDetail.getServiceId());
			serviceModels.add(service);

			if(billDetail.getMainTech()){
				mainTechInfo =billDetail.getTechNick();
			}

			String existingNumber = supportTechs.get(billDetail.getTechNick());
			++index;
			if(existingNumber==null){
				existingNumber = " ("+index+")";
			}else{
				existingNumber +=", ("+index+")";
			}

			supportTechs.put(billDetail.getTechNick(),existingNumber);
		}

		// The main tech is shown with its own line numbers, such as A (1), (3), and taken out of
		// the map before the support list is built.
		String mainTechServices = mainTechInfo + supportTechs.get(mainTechInfo);
		supportTechs.remove(mainTechInfo);
		StringBuilder supportTechInfo = new StringBuilder();

		// Support techs are joined with " - ". HashMap order is unspecified, so their order can
		// vary between calls.
		for(Map.Entry<String,String> entry:supportTechs.entrySet()){
			if(supportTechInfo.length()==0){
				supportTechInfo.append(entry.getKey()+entry.getValue()) ;
			}else{
				supportTechInfo.append(" - "+entry.getKey()+entry.getValue())  ;
			}
		}

		((TextView)customerBillDialog.findViewById(R.id.mainTechServices)).setText(mainTechServices);
		TextView supportTechServices = ((TextView)customerBillDialog.findViewById(R.id.supportTechServices));
		// The support row is hidden when the main tech did every line.
		if(supportTechInfo.length()==0){
			((ViewGroup)supportTechServices.getParent()).setVisibility(View.GONE);
		}else{
			((ViewGroup)supportTechServices.getParent()).setVisibility(View.VISIBLE);
			supportTechServices.setText(supportTechInfo.toString());
		}


		ServiceReceiptAdapter adapter = new ServiceReceiptAdapter(getContext(), serviceModels);
		adapter.setServiceReceiptType(ServiceReceiptType.CUSTOMER_BILL);
		serviceList.setAdapter(adapter);
		customerBillDialog.show();
	}

	/**
	 * Sets the enabled state of the five menu buttons. setBackgroundMenuButton receives the
	 * negation, so a disabled button (the current content) gets the active background.
	 */
	private void setEnableButton(boolean service, boolean tech, boolean drink, boolean appt,
			boolean color) {
		btnServices.setEnabled(service);
		setBackgroundMenuButton(btnServices, !service);
		btTechList.setEnabled(tech);
		setBackgroundMenuButton(btTechList, !tech);
		btnDrinks.setEnabled(drink);
		setBackgroundMenuButton(btnDrinks, !drink);
		btnAppointment.setEnabled(appt);
		setBackgroundMenuButton(btnAppointment, !appt);
		btnColors.setEnabled(color);
		setBackgroundMenuButton(btnColors, !color);
	}

	/**
	 * active selects the service_active drawable; otherwise the service_add drawable.
	 */
	private void setBackgroundMenuButton(Button button, boolean active) {
		if (active) {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_active));
		} else {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
		}
	}

	/**
	 * Capitalizes only the first character typed into an empty field: a becomes A with the cursor
	 * after it.
	 */
	private void setCapitalizeFirst(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Setting the text again calls this watcher with A, which already equals its upper
				// case, so it does not loop.
				if (!text.equals(text.toUpperCase())) {
					if (text.length() == 1) {
						String capString = text.toUpperCase();
						editText.setText(capString);
						editText.setSelection(1);
					}
				}
			}
		});
	}

	/**
	 * Opens the time-slot dialog for a date. Booked times are greyed out, except the current
	 * customer's own bookings. Includes day navigation and a tech spinner.
	 */
	private void renderDialogTime(String strDate, List<Order> lstOrderModels) {
		if (lstOrderModels != null) {
			List<String> lstExcludedTimeModels = new ArrayList<String>();
			for (Order orderModel : lstOrderModels) {
				// A booking by the current (saved) customer is skipped, so that customer can keep
				// or move their own slot.
				if (CUST_INFO != null && CUST_INFO.getId() != null
						&& Objects.equals(CUST_INFO.getId(), orderModel.getCustomer().getId())) {
					// the current customer's own appointments stay selectable
				} else {
					lstExcludedTimeModels.add(orderModel.getTime());
				}
			}

			LayoutInflater li = LayoutInflater.from(getContext());
			View mView = li.inflate(R.layout.appt_available_time_dialog_for_second_screen, null);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());

			alertBuilder.setView(mView);
			dialogTime = alertBuilder.create();
			TimeUtil timeUtil = new TimeUtil();
			// Times already past today are excluded as well.
			lstExcludedTimeModels.addAll(timeUtil.getExcludeTimeIfDateIsToday(strDate));

			GridView headerAbove = (GridView) mView.findViewById(R.id.headerAbove);
			HeaderTimeApptAdapter headerAboveAdapter = new HeaderTimeApptAdapter(getContext(),
					TimeUtil.HOURS_1);
			headerAboveAdapter.setSize(12.0F);
			headerAbove.setAdapter(headerAboveAdapter);

			GridView gridTimesAbove = (GridView) mView.findViewById(R.id.gridTimesAbove);
			// The two grids split the day: hours 8 to 14 above and 15 to 21 below. Both adapters
			// share the same excluded list.
			timeApptAdapter = new CustScreenTimeApptAdapter(getContext(),
					timeUtil.getListUnitTimeFromHourToHour(8, 14));
            timeApptAdapter.setCustomerPresenter(this);
			timeApptAdapter.setDialog(dialogTime);
			timeApptAdapter.setLstExcludedTime(lstExcludedTimeModels);
			gridTimesAbove.setAdapter(timeApptAdapter);

			GridView headerBelow = (GridView) mView.findViewById(R.id.headerBelow);
			HeaderTimeApptAdapter headerBelowAdapter = new HeaderTimeApptAdapter(getContext(),
					TimeUtil.HOURS_2);
			headerBelowAdapter.setSize(12.0F);
			headerBelow.setAdapter(headerBelowAdapter);

			GridView gridTimesBelow = (GridView) mView.findViewById(R.id.gridTimesBelow);
			timeApptAdapterBelow = new CustScreenTimeApptAdapter(getContext(),
					timeUtil.getListUnitTimeFromHourToHour(15, 21));
            timeApptAdapterBelow.setCustomerPresenter(this);
			timeApptAdapterBelow.setDialog(dialogTime);
			timeApptAdapterBelow.setLstExcludedTime(lstExcludedTimeModels);
			gridTimesBelow.setAdapter(timeApptAdapterBelow);

			dialogTime.getWindow().setType(WindowPresenter.winType);
			dialogTime.getWindow().setGravity(Gravity.END);
			dialogTime.show();
			dialogTime.getWindow().setLayout(1500, ViewGroup.LayoutParams.WRAP_CONTENT);
			// choosingDate starts from edtDate and changes with the day buttons.
			choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(),
					"MM/dd/yyyy");
			displayTechDate = (TextView) mView.findViewById(R.id.displayTechDate);
			renderTechAndDate(displayTechDate);

			Button btnPreDay = (Button) mView.findViewById(R.id.btnPreDay);
			AbstractFragment.setButtonEffect(btnPreDay, R.color.color_sky_bold);
			btnPreDay.setOnClickListener(new BtnPreDayOnClickListener(this));

			Button btnNextDay = (Button) mView.findViewById(R.id.btnNextDay);
			AbstractFragment.setButtonEffect(btnNextDay, R.color.color_sky_bold);
			btnNextDay.setOnClickListener(new BtnNextDayOnClickListener(this));

			final Button btnSelectDate = (Button) mView.findViewById(R.id.btnSelectDate);
			AbstractFragment.setButtonEffect(btnSelectDate, R.color.color_sky_bold);
			btnSelectDate.setOnClickListener(v ->{
				if(!sync.get()){
					sync.set(true);
					showDatePickerApptOnDialog();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			});

			// Closing the dialog releases the guard and, if a time was chosen, writes choosingDate
			// back into edtDate.
			dialogTime.setOnDismissListener(dialog -> {
				sync.set(false);
				final String strTime = edtTime.getText().toString();
				if (!strTime.isEmpty()) {
					edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
				}
			});

			// The spinner's first entry is RANDOM, so the tech at list index i sits at spinner
			// position i + 1.
			List<String> techNickNames = new ArrayList<String>();
			techNickNames.add("RANDOM");
			final List<Tech> lstTechModels = mDatabase.getTechModel().getAvailableTechsAndStaffs();
			int index = 0, indexSelect = 0;

			for (Tech techModel : lstTechModels) {
				// A real selected tech is matched by nickname to choose the starting position; for
				// a random tech the position stays 0.
				if (!selectedTechs.get(0).getNickName().equals("RANDOM") && selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM) {
					if (selectedTechs.get(0).getNickName().equals(techModel.getNickName())) {
						indexSelect = index + 1;
					}
				}
				techNickNames.add(techModel.getNickName());
				index++;
			}

			TechNickSpinnerAdapter spinnerArrayAdapter = new TechNickSpinnerAdapter(getContext(),
					techNickNames);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			final Spinner spinnerTechs = (Spinner) mView.findViewById(R.id.spinnerTech);

			// limit the drop-down height through the spinner's private popup
			try {
				// Reads the spinner's private mPopup field by reflection to cap the drop-down at
				// 700 px. Any failure is caught and only logged.
				final Field popup = Spinner.class.getDeclaredField("mPopup");
				popup.setAccessible(true);
				ListPopupWindow window = (ListPopupWindow) popup.get(spinnerTechs);
				window.setHeight(700);
			} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException
					| IllegalAccessException e) {
				LOGGER("FIX HEIGHT SPINNER ERROR = " + e.getMessage());
			}
			spinnerTechs.setDropDownVerticalOffset(60);
			spinnerTechs.setAdapter(spinnerArrayAdapter);
			// setSelection comes before the listener is attached.
			spinnerTechs.setSelection(indexSelect);
			spinnerTechs.setOnItemSelectedListener(new SpinnertechSelectedListener(lstTechModels, this));
		}
		resetDelayTimeAsyncTask();
	}


	/**
	 * Shows the header as NICK - weekday, MM/dd/yyyy; it is left empty with no tech selected.
	 */
	private void renderTechAndDate(TextView displayTechDate) {
		String strTechDate = "";
		if (!selectedTechs.isEmpty()) {
			strTechDate = selectedTechs.get(0).getNickName().toUpperCase() + " - ";
			strTechDate += DateUtil.formatDate(choosingDate, "E") + ", ";
			strTechDate += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
		}
		displayTechDate.setText(strTechDate);
	}

    /**
     * Standard calendar date picker writing into the given field. With isNextYear only MM/dd is
     * written; otherwise MM/dd/yyyy.
     */
    private void showDatePickerDialog(final EditText editText, boolean isNextYear) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View datePickerView = li.inflate(R.layout.datepicker_dialog, null);
        final DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.datePicker);
        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
        datePicker.setCalendarViewShown(true);
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // decreaseYear of -10 caps the picker at today's date ten years back; zero or more sets
        // the minimum to today.
        if (decreaseYear < 0) {
            c.set(Calendar.YEAR, mYear + decreaseYear);
            datePicker.setMaxDate(c.getTimeInMillis());
        } else {
            datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        alertBuilder.setView(datePickerView);
        alertBuilder.setPositiveButton("OK", (dialog, which) -> {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            String date;
            // DatePicker months start at 0, so month 2 and day 5 become 03/05; month 9 gives 10
            // with no leading zero.
            if (isNextYear) {
                date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day;
            } else {
                date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
            }

            editText.setText(date);
            resetDelayTimeAsyncTask();
        }).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = alertBuilder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);

        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));
        // The inner children are resized before show: the first to 300 by 600 px, the second to
        // 800 by 600 px.
        customDialogDatePicker.show();
    }

    /**
     * Caps the day field by month: 31 for long months, 30 for short ones and 29 for February, so a
     * leap-day birthday can be entered. Other values leave the filter unchanged.
     */
    private void onChangeDayByMonth(int month, EditText edtDate) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 2:
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 29.0)});
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;

            default:
                break;
        }
    }

    /**
     * Sets the field the birthday keypad edits.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Shows one loading dialog at a time; a call while it is already showing does nothing.
     */
    public void showProcessing() {
        if(getContext()!=null){
		    if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...", WindowPresenter.winType);
			progressDialog.show();
		    }
        }
	}

	public void hideProcessing() {	
		if (progressDialog!= null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}



    /**
     * PAXE800 birthday entry: month and day fields filled from an on-screen keypad. The month caps
     * the day range, and OK checks both before writing MM/dd to the DOB field.
     */
    private void showBirthdayDialogE800(final EditText edtDOB) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        EditText edtMonth = customView.findViewById(R.id.edtMonth);
        EditText edtDate = customView.findViewById(R.id.edtDate);

        edtMonth.setShowSoftInputOnFocus(false);
        edtDate.setShowSoftInputOnFocus(false);

        // set max min value for edittext
        edtMonth.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 12.0)});

        //set focus and select Month Text Edit for keypad
        edtMonth.requestFocus();
        // Month gets focus first, so the keypad starts on it.
        setEditText(edtMonth);

        // An existing MM/dd value is split and shown without leading zeros.
        if (edtDOB.getText().toString().contains("/")) {
            String[] tmp = edtDOB.getText().toString().split("/");
            edtMonth.setText(FormatUtils.df0.format((NumberUtil.parseInt(tmp[0]))));
            edtDate.setText(FormatUtils.df0.format(NumberUtil.parseInt(tmp[1])));
        }

        edtMonth.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtMonth);
            }
        });

        // Every month change resets the day's upper limit.
        edtMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                int month = NumberUtil.parseInt(edtMonth.getText().toString());

                // on change day by month;
                onChangeDayByMonth(month, edtDate);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }
        });

        edtDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtDate);
            }
        });

        final TextView tv = new TextView(getContext());
        tv.setText(("Select Birthday"));
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(android.graphics.Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setCustomTitle(tv);
        builder.setView(customView);
        builder.setCancelable(false);
        // A positive button is needed here so getButton can return it; its real handler is
        // attached after show.
        builder.setPositiveButton("OK", (dialog, which) -> {
        }).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);

        // Validate the entered month and day before closing the dialog
        Button b = customDialogDatePicker.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the positive button's listener after show keeps the dialog open when the
        // checks fail; the handler closes it itself on success.
        b.setOnClickListener(view -> {
            int day = NumberUtil.parseInt(edtDate.getText().toString());

            int month = NumberUtil.parseInt(edtMonth.getText().toString());

            // A parsed value of 0 is taken as missing.
            if (month == 0) {
                requiredFieldInForm("Please enter Month");
                edtMonth.requestFocus();
                resetDelayTimeAsyncTask();
                return;
            }

            if (day == 0) {
                requiredFieldInForm("Please enter Day");
                edtDate.requestFocus();
                resetDelayTimeAsyncTask();
                return;
            }

            // Month 3 and day 7 become 03/07; month 10 and day 12 become 10/12.
            String date = new StringBuilder().append(month <= 9 ? "0" : "").append(month).append("/").append(day >= 10 ? "" : "0").append(day).toString();
            edtDOB.setText(date);
            resetDelayTimeAsyncTask();
            customDialogDatePicker.dismiss();

        });

        resetDelayTimeAsyncTask();


        Button button1 = (Button) customView.findViewById(R.id.keycode1);
        Button button2 = (Button) customView.findViewById(R.id.keycode2);
        Button button3 = (Button) customView.findViewById(R.id.keycode3);
        Button button4 = (Button) customView.findViewById(R.id.keycode4);
        Button button5 = (Button) customView.findViewById(R.id.keycode5);
        Button button6 = (Button) customView.findViewById(R.id.keycode6);
        Button button7 = (Button) customView.findViewById(R.id.keycode7);
        Button button8 = (Button) customView.findViewById(R.id.keycode8);
        Button button9 = (Button) customView.findViewById(R.id.keycode9);
        Button button0 = (Button) customView.findViewById(R.id.keycode0);
        Button buttonDel = (Button) customView.findViewById(R.id.keycodeDel);
        AbstractFragment.setButtonEffect(buttonDel);

        // Button Reset
        Button keyReset = (Button) customView.findViewById(R.id.keyReset);
        AbstractFragment.setButtonEffect(keyReset, R.color.color_blue);

        // Reset clears only the field that currently has the keypad.
        keyReset.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                editText.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        // One listener serves all ten digit keys and inserts the digit at the cursor of the
        // current field.
        View.OnClickListener listener = v -> {
            if (editText == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.keycode1:
                    editText.getText().insert(editText.getSelectionStart(), "1");
                    break;
                case R.id.keycode2:
                    editText.getText().insert(editText.getSelectionStart(), "2");
                    break;
                case R.id.keycode3:
                    editText.getText().insert(editText.getSelectionStart(), "3");
                    break;
                case R.id.keycode4:
                    editText.getText().insert(editText.getSelectionStart(), "4");
                    break;
                case R.id.keycode5:
                    editText.getText().insert(editText.getSelectionStart(), "5");
                    break;
                case R.id.keycode6:
                    editText.getText().insert(editText.getSelectionStart(), "6");
                    break;
                case R.id.keycode7:
                    editText.getText().insert(editText.getSelectionStart(), "7");
                    break;
                case R.id.keycode8:
                    editText.getText().insert(editText.getSelectionStart(), "8");
                    break;
                case R.id.keycode9:
                    editText.getText().insert(editText.getSelectionStart(), "9");
                    break;

                case R.id.keycode0:
                    editText.getText().insert(editText.getSelectionStart(), "0");
                    break;

            }

            resetDelayTimeAsyncTask();
        };


        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        button4.setOnClickListener(listener);
        button5.setOnClickListener(listener);
        button6.setOnClickListener(listener);
        button7.setOnClickListener(listener);
        button8.setOnClickListener(listener);
        button9.setOnClickListener(listener);
        button0.setOnClickListener(listener);

        buttonDel.setOnClickListener(v ->
                {
                    if (editText == null) {
                        return;
                    }

                    if (!sync.get()) {
                        sync.set(true);
                        // Deletes the character before the cursor, then moves the cursor to the
                        // end; at position 0 nothing is deleted.
                        int cursor_pos = editText.getSelectionStart();

                        if (cursor_pos > 0) {
                            editText.setText(editText.getText().delete(cursor_pos - 1, cursor_pos));
                            editText.setSelection(editText.getText().length());
                        }

                        resetDelayTimeAsyncTask();
                        sync.set(false);
                    }
                }


        );

        AbstractFragment.setButtonEffect(button5, R.color.color_blue);
        AbstractFragment.setButtonEffect(button0, R.color.color_blue);
        AbstractFragment.setButtonEffect(button6, R.color.color_blue);
        AbstractFragment.setButtonEffect(button7, R.color.color_blue);
        AbstractFragment.setButtonEffect(button8, R.color.color_blue);
        AbstractFragment.setButtonEffect(button1, R.color.color_blue);
        AbstractFragment.setButtonEffect(button2, R.color.color_blue);
        AbstractFragment.setButtonEffect(button3, R.color.color_blue);
        AbstractFragment.setButtonEffect(button4, R.color.color_blue);
        AbstractFragment.setButtonEffect(button9, R.color.color_blue);


    }

    /**
     * Birthday picker made of month and day number pickers; OK writes MM/dd to the DOB field.
     */
    private void showBirthdayDatePickerDialog(EditText edtDOB) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        }

        final NumberPicker picker1 = (NumberPicker) customView.findViewById(R.id.picker_day);
        picker1.setOnValueChangedListener((picker, oldVal, newVal) -> resetDelayTimeAsyncTask());

        final NumberPicker picker2 = (NumberPicker) customView.findViewById(R.id.picker_month);
        picker2.setMinValue(1);
        picker2.setMaxValue(12);
        picker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    // on change day by month;
                    onChangeDayByMonthForBirthdayCalendar(newVal, picker1);
                    resetDelayTimeAsyncTask();

                }
        );

        if (!TextUtils.isEmpty(edtDOB.getText())) {
            Calendar oCal = Calendar.getInstance();
            // The stored MM/dd is parsed with the year 1996, a leap year, so 02/29 parses.
            oCal.setTime(DateUtil.formatStringToDate(edtDOB.getText().toString() + "/1996", "MM/dd/yyyy"));
            picker2.setValue(oCal.get(Calendar.MONTH) + 1);

            // The day range is set from the month before the day value, so the day is not cut by
            // the previous range.
            onChangeDayByMonthForBirthdayCalendar(oCal.get(Calendar.MONTH) + 1, picker1);

            picker1.setValue(oCal.get(Calendar.DATE));

        } else {
            // on change day by month;
            onChangeDayByMonthForBirthdayCalendar(1, picker1);
        }


        final TextView tv = new TextView(getContext());
        tv.setText(("Select Date"));
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(android.graphics.Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setCustomTitle(tv);
        builder.setView(customView);

        // Uses the same zero padding as the PAXE800 dialog.
        builder.setPositiveButton("OK", (dialog, which) -> {

                    int day = picker1.getValue();

                    int month = picker2.getValue();

                    String date = new StringBuilder().append(month <= 9 ? "0" : "").append(month).append("/").append(day >= 10 ? "" : "0").append(day).toString();
                    edtDOB.setText(date);

                    resetDelayTimeAsyncTask();
                }
        ).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);


        resetDelayTimeAsyncTask();


    }

    /**
     * Same month-to-day caps as onChangeDayByMonth, applied as the number picker's range.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker picker1) {

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                picker1.setMinValue(1);
                picker1.setMaxValue(31);
                break;
            case 2:
                picker1.setMinValue(1);
                picker1.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                picker1.setMinValue(1);
                picker1.setMaxValue(30);
                break;
            default:


        }

    }


    /**
     * Date picker inside the time-slot dialog, limited to today or later.
     * DatePickerOnClickListener applies the picked date.
     */
    private void showDatePickerApptOnDialog() {

        final View customView = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datePicker);
        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
        datePicker.setCalendarViewShown(true);
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setView(customView);

        builder.setPositiveButton("OK", new DatePickerOnClickListener(datePicker, this)).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        dialogPicker = builder.create();
        dialogPicker.setCanceledOnTouchOutside(false);
        dialogPicker.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogPicker.getWindow().setType(WindowPresenter.winType);
        dialogPicker.getContext().setTheme(0);
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        dialogPicker.show();
    }

    /**
     * Public way to fill edtTime; the edtTime watcher turns a 24-hour value into the 12-hour
     * display and keeps the 24-hour form.
     */
    public void displayTimeAppt(String time) {
        edtTime.setText(time);
    }


    /**
     * Copies the form into CUST_INFO and ORDER_INFO and sets status, type, tech, uuid and
     * selections, then starts CreateOrderTask. It runs only after validation and, for a changed
     * phone, the lookup.
     */
    private void saveOrder() {
        // Dashes are removed, so 123-456-7890 is stored as 1234567890. An empty field stores the
        // placeholder that later hides the change-phone button.
        CUST_INFO.setPhone(!TextUtils.isEmpty(edtMobile.getText().toString()) ? edtMobile.getText().toString().replaceAll("-", "") : "XXXXXXXXXX");

        CUST_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText()) ? edtFirstName.getText().toString() : "Unk");
        CUST_INFO.setLastName(!TextUtils.isEmpty(edtLastName.getText()) ? edtLastName.getText().toString() : "Unk");
        CUST_INFO.setMiddleName(edtMiddleName.getText().toString());

        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());

        // The MM/dd birthday is stored with the year 1996.
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            String tmpDate = edtDOB.getText().toString() + "/1996";
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(tmpDate, "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }

        if (CUST_INFO.getId() == null) {
            CUST_INFO.setCreatedDate(new Date());
        }

        // Student when Yes is checked, otherwise NEW.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());
        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtCustomerPrefer.getText().toString());
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());
        ORDER_INFO.setCustomer(CUST_INFO);

        ORDER_INFO.setTemp(edtTemp.getText().toString());


        // A date is written only when one is set; an empty field keeps the order's existing date.
        if (edtDate.getText().toString().length() > 0) {
            ORDER_INFO.setDate(DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy"));
        }

        // The time is taken from the kept 24-hour value, never from the 12-hour display text.
        if (KEEP_TIME_24H_FORMAT.length() > 0) {
            ORDER_INFO.setTime(KEEP_TIME_24H_FORMAT);
        }

        // New order: it becomes a walk-in. An existing booked appointment becomes a walk-in on
        // check-in, keeping its date and time.
        if (ORDER_INFO.getId() == null) {
            ORDER_INFO.setStatus(OrderStatus.WI);

            ORDER_INFO.setWiTime(new Date());

            ORDER_INFO.setType(OrderType.WI);

            ORDER_INFO.setTime(""); // reset time when creating a walk-in order

        } else if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
            ORDER_INFO.setStatus(OrderStatus.WI);
            ORDER_INFO.setWiTime(new Date());

        }

        // Order date and walk-in time are set to now for every save, new or existing.
        ORDER_INFO.setOrderDate(new Date());

        ORDER_INFO.setWiTime(new Date());


        // If a tech is required, validation guarantees there is one. Otherwise a missing tech is
        // replaced by a random one that has an id.
        if (this.isTechRegRequired) {
            if (selectedTechs.size() > 0) {
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        } else {
            // auto set Random Tech if personal tech is not required
            if (selectedTechs.isEmpty()) {
                Tech tech = mDatabase.getTechModel().getRandomTech();
                if (tech != null && tech.getId() != null) {
                    ORDER_INFO.setTech(tech);
                }
            } else {
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        }


        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());

        ORDER_INFO.setRemarks(edtRemarks.getText().toString());
        ORDER_INFO.setInterest("");


        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
        // An order keeps its UUID unless it is null or empty, so saving the same new order again
        // is caught as a duplicate.
        if (ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            // A fresh uuid is made only when there is none, so a second submit of the same new
            // order hits the duplicate check in CreateOrderTask.
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }

        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

        // In category mode the chosen categories are saved directly; otherwise one category is
        // looked up per chosen service.
        if (registerSettingDto.getEnableServiceCategory() != null && registerSettingDto.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        } else {
            // auto select service category when select service
            List<ServiceCategory> serviceCategories = new ArrayList<>();
            ServiceCategory serviceCategory;
            // One entry per service, so two services in the same category add that category twice;
            // categories not found locally are skipped.
            for (Service s : selectedServices) {
                serviceCategory = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(s.getCategoryId());
                if (serviceCategory != null && serviceCategory.getId() != null) {
                    serviceCategories.add(serviceCategory);
                }
            }
            ORDER_INFO.setSelectedServicesCat(serviceCategories);


        }

        // The live selection lists are handed to the order without copying.
        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        ORDER_INFO.setSelectedColors(selectedColors);


        // The save runs in the background; CreateOrderTask clears the guard when it finishes.
        new CreateOrderTask(this).execute();
    }




    private void LOGGER(String info) {
    }

    private void displayGroupContent() {
    }




    /**
     * Submit flow: validate, optionally confirm, check the network, then run the phone lookup or
     * save directly.
     */
    private class BtnSubmitOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnSubmitOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            // Drops a second tap while a submit is in progress.
            if (sync.get()) return;
            sync.set(true);

            if (validateOrder()) {
                if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), true)) {
                    // With CompleteCheckInConfirm on, a confirmation dialog runs the network check
                    // and save from its OK button.
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    confirmDialog = new AlertDialog.Builder(getContext()).create();
                    if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        confirmDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                    }
                    LayoutInflater ll = LayoutInflater.from(getContext());
                    View confirmLayout = ll.inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button btnOkDialog = confirmLayout.findViewById(R.id.btnOK);
                    Button btnCancelDialog = confirmLayout.findViewById(R.id.btnCancel);
                    TextView txtMessage = confirmLayout.findViewById(R.id.txtMessage);
                    txtMessage.setText("Are you sure to SUBMIT this registration?");

                    confirmDialog.setView(confirmLayout);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    btnCancelDialog.setOnClickListener(view -> {
                        confirmDialog.dismiss();
                        sync.set(false);
                    });
                    btnOkDialog.setOnClickListener(view -> {
                        confirmDialog.dismiss();
                        sync.set(false);
                        // check network
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                            return;
                        }
                        // A changed phone is checked against existing customers first;
                        // GetInfoCustomerTask saves only when no other customer has it.
                        if (isChangedPhone) {
                            GetInfoCustomerTask getInfoCus = new GetInfoCustomerTask(custPresenter);
                            getInfoCus.execute(CUST_INFO.getPhone());
                        } else {
                            saveOrder();
                        }
                        resetDelayTimeAsyncTask();
                    });
                    confirmDialog.getWindow().setType(WindowPresenter.winType);
                    confirmDialog.show();
                    confirmDialog.getWindow().setGravity(Gravity.CENTER);
                    confirmDialog.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // Offline submits show a message and save nothing.
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        sync.set(false);
                        return;
                    }
                    if (isChangedPhone) {
                        GetInfoCustomerTask getInfoCus = new GetInfoCustomerTask(custPresenter);
                        getInfoCus.execute(CUST_INFO.getPhone());
                    } else {
                        saveOrder();
                    }
                    resetDelayTimeAsyncTask();
                }

            } else {
                sync.set(false);
            }
            // The guard is released at the end whatever the outcome; the save continues in the
            // background.
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * Moves the slot dialog forward one day and reloads its booked times.
     */
    private class BtnNextDayOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnNextDayOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            // For example 03/31 moves to 04/01.
            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            choosingDate = cal.getTime();

            if (!selectedTechs.isEmpty()) {
                // A random tech has no bookings to load, so only past times today are excluded; a
                // real tech's bookings load in GetApptForTechByDate.
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(
                            new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * Moves the slot dialog back one day, but not before today.
     */
    private class BtnPreDayOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnPreDayOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            // Stepping back past the start of today is refused and the date stays the same.
            if (cal.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                sync.set(false); return;
            }

            choosingDate = cal.getTime();

            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil()
                            .getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * Applies a date picked inside the slot dialog and reloads the booked times for it.
     */
    private class DatePickerOnClickListener implements DialogInterface.OnClickListener {
        private DatePicker datePicker;
        CustomerPresenter custPresenter ;

        DatePickerOnClickListener(DatePicker datePicker, CustomerPresenter obj) {
            this.datePicker = datePicker;
            custPresenter = obj;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            // DatePicker months start at 0: month 0 and day 9 in 2025 give 01/09/2025.
            String choseDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
            choosingDate = DateUtil.formatStringToDate(choseDate, "MM/dd/yyyy");
            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(choseDate));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(choseDate);
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
        }
    }

    /**
     * Changes the tech from the slot dialog and reloads the booked times for that tech on
     * choosingDate.
     */
    private class SpinnertechSelectedListener implements AdapterView.OnItemSelectedListener {
        CustomerPresenter custPresenter ;
        SpinnertechSelectedListener(List<Tech> lstTech, CustomerPresenter obj) {
            custPresenter = obj;
            lstTechActivated = lstTech;
        }
        private List<Tech> lstTechActivated;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is RANDOM and picks a random tech from the model; a result without an id
            // keeps the previous tech.
            if (position == 0) {
                Tech tech = mDatabase.getTechModel().getRandomTech();

                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }

            } else {
                // Other positions are shifted by one because of the RANDOM entry.
                Tech tech = lstTechActivated.get(position - 1);

                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            }

            displaySelectedTech();

            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil()
                            .getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            resetDelayTimeAsyncTask();
        }
    }

    // Checks whether the new phone number already belongs to another customer before saving.
    private static class GetInfoCustomerTask
            extends AsyncTask<String, Void, Customer> {
        private WeakReference<CustomerPresenter> customerReference;
        /**
         * Set when the lookup throws, so a failed check is told apart from not finding anyone.
         */
        private boolean lookupFailed = false;

        GetInfoCustomerTask(CustomerPresenter customerPresenter) {
            this.customerReference = new WeakReference<>(customerPresenter);
        }

        /**
         * Shows the loading dialog while the lookup runs.
         */
        @Override
        protected void onPreExecute() {
            CustomerPresenter customerPresentation = customerReference.get();
            if (customerPresentation == null) return;
            customerPresentation.showProcessing();
        }

        @Override
        protected Customer doInBackground(final String... params) {
            CustomerPresenter customerPresentation = customerReference.get();
            // A lookup that throws, or a presenter that has been collected, yields null. A lookup
            // that threw is flagged so the order is not saved; any other null counts as no
            // conflict.
            if (customerPresentation == null) return null;
            try {
                String phoneNumber = params[0];
                Customer customer = customerPresentation.mDatabase.getCustomerModel().getCustomerByPhone(phoneNumber,
                        customerPresentation.mDatabase.getStation().getPosId());
                return customer;
            } catch (Exception ex) {
                lookupFailed = true;
                return null;
            }
        }

        /**
         * A failed lookup stops the save with a message. A number owned by a different customer
         * asks for another number; otherwise the order is saved.
         */
        @Override
        protected void onPostExecute(final Customer result) {
            CustomerPresenter customerPresentation = customerReference.get();
            if (customerPresentation == null) return;
            if (lookupFailed) {
                customerPresentation.hideProcessing();
                customerPresentation.requiredFieldInForm("CANNOT Save Appointment!");
                return;
            }

            // Finding the current customer's own id does not count as a conflict.
            if (result != null && result.getId() != null
                    && !Objects.equals(result.getId(), customerPresentation.CUST_INFO.getId())) {
                customerPresentation.hideProcessing();
                if (customerPresentation.confirmDialog != null && customerPresentation.confirmDialog.isShowing())
                    customerPresentation.confirmDialog.dismiss();

                customerPresentation.confirmDialog = new AlertDialog.Builder(customerPresentation.getContext()).create();
                LayoutInflater ll = LayoutInflater.from(customerPresentation.getContext());
                View confirmLayout = ll.inflate(R.layout.layout_confirm_checkin_dialog, null);
                Button btnOkDialog = confirmLayout.findViewById(R.id.btnOK);
                Button btnCancelDialog = confirmLayout.findViewById(R.id.btnCancel);
                TextView txtMessage = confirmLayout.findViewById(R.id.txtMessage);
                TextView txtTitle = confirmLayout.findViewById(R.id.title);
                txtTitle.setText(" Warning");
                txtMessage.setText("New phone number entered does EXISTED.\nPlease enter a different phone number.");

                customerPresentation.confirmDialog.setView(confirmLayout);
                customerPresentation.confirmDialog.setCanceledOnTouchOutside(false);
                btnCancelDialog.setOnClickListener(view -> {
                    customerPresentation.resetDelayTimeAsyncTask();
                    customerPresentation.confirmDialog.dismiss();
                    customerPresentation.sync.set(false);
                });
                // OK unlocks the phone field again so the customer can enter another number; the
                // next submit runs the lookup again.
                btnOkDialog.setOnClickListener(v -> {
                    customerPresentation.confirmDialog.dismiss();
                    customerPresentation.sync.set(false);

                    customerPresentation.edtMobile.setEnabled(true);
                    customerPresentation.edtMobile.setSelection(customerPresentation.edtMobile.getText().toString().length());
                    customerPresentation.edtMobile.requestFocus();
                    customerPresentation.isChangedPhone = true;
                    customerPresentation.resetDelayTimeAsyncTask();
                });

                customerPresentation.confirmDialog.getWindow().setType(WindowPresenter.winType);
                customerPresentation.confirmDialog.show();
                customerPresentation.confirmDialog.getWindow().setGravity(Gravity.CENTER);
                customerPresentation.confirmDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // No conflict: the save goes ahead.
                customerPresentation.saveOrder();
            }
        }
    }

    /**
     * Loads the selected tech's appointments into the content area. Does nothing without a tech,
     * and shows a message when offline.
     */
    private class BtnApptOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnApptOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }

        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            showProcessing();
            layoutShowContent.removeAllViewsInLayout();
            // The appointment button is marked as the current content before the load starts.
            setEnableButton(true, true, true, false, true);

            // Without a tech there is nothing to load, so the panel stays empty.
            if (selectedTechs == null || selectedTechs.isEmpty()) {
                hideProcessing();
                sync.set(false);
                return;
            }

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                hideProcessing();
                requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }

            // The loading dialog stays up until HttpRequestGetApptByTech finishes.
            HttpRequestGetApptByTech request = new HttpRequestGetApptByTech(custPresenter);
            request.execute(selectedTechs.get(0).getId());
            resetDelayTimeAsyncTask();
            LOGGER("btnAppointment");
            sync.set(false);
        }
    }




    /**
     * Runs after the announcement duration and switches to the hibernation screen. It holds the
     * presenter weakly, so a collected presenter is skipped.
     * Runs displayHibernationScreen on the presenter while it is still reachable.
     */
    private static class CreateOrderRunnable implements Runnable {
        private WeakReference<CustomerPresenter> customerReference;

        CreateOrderRunnable(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            if (null != customerReference.get()) {
                customerReference.get().displayHibernationScreen();
            }
        }
    }

    /**
     * Loads the appointments of the selected technician for a date
     * and excludes their times from the time adapters.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {
        /**
         * Tech id and date used for the query; the id is taken from the selection on the main
         * thread before the query starts.
         */
        Long techId;
        String date;
        private WeakReference<CustomerPresenter> customerReference;

        GetApptForTechByDate(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (customerReference.get() == null)
                return;
            customerReference.get().showProcessing();
            // Captures the tech id here, on the main thread, before doInBackground runs.
            techId = customerReference.get().selectedTechs.get(0).getId();
        }

        void setDate(String d) {
            date = d;
        }

        @Override
        protected List<Order> doInBackground(Void... params) {
            if (customerReference.get() == null)
                return null;
            List<Order> orderSchedules;
            // Returns the tech's appointments on the given MM/dd/yyyy date.
            orderSchedules = customerReference.get().mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
            return orderSchedules;
        }

        @Override
        protected void onPostExecute(List<Order> apptForTechs) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            if (apptForTechs == null) {
                reference.hideProcessing();
                return;
            }
            if (reference.timeApptAdapter != null && reference.timeApptAdapterBelow != null) {
                List<String> remainingTimeFilter = new ArrayList<>();
                for (Order order : apptForTechs) {
                    // Booked times of other customers are excluded; with no saved current customer
                    // every booking is excluded.
                    if (reference.CUST_INFO == null || reference.CUST_INFO.getId() == null
                            || !Objects.equals(reference.CUST_INFO.getId(), order.getCustomer().getId()))
                        remainingTimeFilter.add(order.getTime());
                }
                // Past times are added when the date is today.
                remainingTimeFilter.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(date));
                reference.timeApptAdapter.setLstExcludedTime(remainingTimeFilter);
                reference.timeApptAdapter.notifyDataSetChanged();

                reference.timeApptAdapterBelow.setLstExcludedTime(remainingTimeFilter);
                reference.timeApptAdapterBelow.notifyDataSetChanged();
            }
            reference.hideProcessing();
            // Calling cancel after onPostExecute has no effect on work already finished.
            cancel(true);
        }
    }

    /**
     * Request Appointment by Tech Id.
     */
    private static class HttpRequestGetApptByTech extends AsyncTask<Long, Void, List<Order>> {
        /**
         * Weak reference, so a finished screen is not kept alive until the request returns.
         */
        private WeakReference<CustomerPresenter> customerReference;

        HttpRequestGetApptByTech(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected List<Order> doInBackground(Long... techId) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return null;
            }
            Long tId = techId[0];
            List<Order> orderModel;
            // Get Order List by techId.
            reference.mDatabase.getOrderModel().setTokenInfo(reference.mDatabase.getAuthTokenInfo());
            // Fills the order model's token from the auth info before fetching.
            orderModel = reference.mDatabase.getOrderModel().getAppointmentForTech(tId);
            return orderModel;
        }

        @Override
        protected void onPostExecute(List<Order> orderModels) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            if (orderModels != null) {
                // A null result keeps the earlier list.
                reference.currentAppt = orderModels;
            }
            LayoutInflater inflater = LayoutInflater.from(reference.getContext());
            View toInflate = inflater.inflate(R.layout.cust_presentation_layout_appt, null, false);
            // Shows the list only for a real tech; a random tech gets the empty panel.
            if (reference.selectedTechs != null && !reference.selectedTechs.isEmpty() &&
                    (reference.selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM &&
                            !reference.selectedTechs.get(0).getNickName().equals("RANDOM"))) {
                reference.renderAppointment(toInflate);
            }
            reference.layoutShowContent.addView(toInflate, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // The slot dialog needs loaded appointments, so a failed load cancels the request to
            // open it.
            if (reference.isTimeShowingDialog && orderModels == null) {
                reference.isTimeShowingDialog = false;
            }
            if (reference.isTimeShowingDialog) {
                List<Order> orders = new ArrayList<>();
                String d = reference.edtDate.getText().toString();
                // Only booked appointments on the entered date count: a booking on 03/07 blocks
                // its slot on 03/07 and nowhere else.
                for (Order o : orderModels) {
                    String orderDate = DateUtil.formatDate(o.getDate(), "MM/dd/yyyy");
                    if (o.getStatus().equals(OrderStatus.APPT) && d.equalsIgnoreCase(orderDate)) {
                        orders.add(o);
                    }
                }
                reference.renderDialogTime(d, orders);
                reference.isTimeShowingDialog = false;
            }
            reference.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Create Order
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Saves the order in the background, then shows an announcement and returns to hibernation
         * after a set delay.
         */
        private WeakReference<CustomerPresenter> customerReference;

        CreateOrderTask(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                CustomerPresenter reference = customerReference.get();
                if (reference == null) {
                    return false;
                }
                // Every saved customer has SMS promotions enabled.
                if (reference.ORDER_INFO.getCustomer() != null) {
                    reference.ORDER_INFO.getCustomer().setEnableSmsPromo(true);
                }
                // An order with a positive id is updated; any other is created.
                if (reference.ORDER_INFO.getId() != null && reference.ORDER_INFO.getId() > 0) {
                    reference.ORDER_INFO = reference.mDatabase.getOrderModel().updateOrder(reference.ORDER_INFO);
                } else {
                    // A uuid already sent returns null, which onPostExecute treats as a silent
                    // skip.
                    if (reference.orderTransMap.containsKey(reference.ORDER_INFO.getUuid())) {
                        // Already added
                        Log.i(TAG, "DUP FOR " + reference.ORDER_INFO.toString());
                        return null;
                    }
                    // The uuid is recorded before createOrder runs, so a second task for the same
                    // uuid is skipped even while the first is still in flight. A failed save
                    // removes the entry so the order can be sent again.
                    reference.orderTransMap.put(reference.ORDER_INFO.getUuid(), true);
                    reference.ORDER_INFO = reference.mDatabase.getOrderModel().createOrder(reference.ORDER_INFO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CustomerPresenter reference = customerReference.get();
                if (reference != null && reference.ORDER_INFO != null && reference.ORDER_INFO.getUuid() != null) {
                    reference.orderTransMap.remove(reference.ORDER_INFO.getUuid());
                }
                return false;
            }
            return true;
        }

        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            reference.hideProcessing();
            // The duplicate case only releases the guard; no message is shown.
            if (aBoolean == null) {
                reference.sync.set(false);
                return;
            }
            reference.sync.set(false);
            if (Objects.equals(aBoolean, true)) {
                if (reference.confirmCancelDialog != null && reference.confirmCancelDialog.isShowing()) {
                    reference.confirmCancelDialog.dismiss();
                }
                // Nothing is shown once the screen has gone to hibernation.
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                TextView announcement = new TextView(reference.getContext());
                announcement.setText(reference.mContext.getString(R.string.announcement));
                announcement.setPadding(20, 20, 20, 20);
                announcement.setTextColor(android.graphics.Color.WHITE);
                announcement.setCompoundDrawablePadding(30);
                announcement.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                announcement.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
                // Default duration
                int dur = 5000;
                // The announcement stays up for AnnounceDuration seconds: 8 gives 8000 ms; with
                // none set it is 5000 ms.
                if (reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() != null)
                    dur = reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration().intValue() * 1000;

                // The tech is looked up again by nickname to read its current busy state and
                // estimated free time.
                Tech techAnnounce = reference.ORDER_INFO.getTech() != null ? reference.mDatabase.getTechModel().findTechByNick(reference.ORDER_INFO.getTech().getNickName()) : null;
                // If appointment
                String info = reference.ORDER_INFO.getStatus() == OrderStatus.APPT && reference.ORDER_INFO.getType() == OrderType.APPT ?
                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAppointmentSalon()
                        : (techAnnounce == null
                        || techAnnounce.getNickName().equalsIgnoreCase("RANDOM")) ?
                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown() :
                        techAnnounce.getBusy() ? (
                                // BUSY
                                techAnnounce.getEstTimeAvailable() == null ?
                                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown()
                                        : reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyAvailEst()
                        ) : reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAvailableTech();

                // The message is split on | into up to three rows.
                String infos[] = info.split("[|]");
                LayoutInflater inflater = LayoutInflater.from(reference.getContext());
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cust_present_register_announcement, null);
                TextView firstRow = layout.findViewById(R.id.firstRow);
                TextView secondRow = layout.findViewById(R.id.secondRow);
                TextView thirdRow = layout.findViewById(R.id.thirdRow);
                TextView thirdRowEnd = layout.findViewById(R.id.thirdRowEnd);
                TextView remainsTime = layout.findViewById(R.id.remainsTime);
                if (infos.length > 0) {
                    firstRow.setText(infos[0]);
                }
                if (infos.length > 1) {
                    secondRow.setText(infos[1]);
                }
                if (infos.length > 2) {
                    // The [#remain_time] token becomes a hyphen and the row is split there, so
                    // Ready in [#remain_time] min gives Ready in and min around the minutes. Any
                    // hyphen already in the text splits it too.
                    if (infos[2].contains("[#remain_time]")) {
                        String[] arr = infos[2].replace("[#remain_time]", "-").split("-");
                        // Minutes until the tech is free, plus one. With no estimate, 10000 ms
                        // gives 0 + 1 = 1; 330000 ms gives 5 + 1 = 6. Values below 1 show as 1.
                        long afterMins = techAnnounce == null || techAnnounce.getEstTimeAvailable() == null ? (10 * 1000)
                                : (techAnnounce.getEstTimeAvailable().getTime() - new Date().getTime());
                        afterMins = (afterMins / 1000) / 60;
                        afterMins += 1;
                        remainsTime.setText((afterMins < 1 ? 1 : afterMins) + "");

                        thirdRow.setText(arr[0]);
                        if (arr.length > 1) {
                            thirdRowEnd.setText(arr[1]);
                        }
                    } else
                        thirdRow.setText(infos[2]);
                }

                reference.confirmCancelDialog = new AlertDialog.Builder(reference
                        .getContext()).create();
                reference.confirmCancelDialog.setView(layout);
                reference.confirmCancelDialog.getWindow().setGravity(Gravity.CENTER);
                reference.confirmCancelDialog.setCanceledOnTouchOutside(false);

                reference.confirmCancelDialog.getWindow()
                        .setType(WindowPresenter.winType);
                // Checked again because the screen may have gone to hibernation while the dialog
                // was built.
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                reference.confirmCancelDialog.show();
                reference.confirmCancelDialog.getWindow().setLayout(800,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // A new Handler for the current thread posts the return to hibernation after dur
                // ms.
                reference.completeOrderHandler = new Handler();

                reference.completeOrderHandler.postDelayed(new CreateOrderRunnable(reference), dur);
            } else {
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                // A failed save shows an error unless the screen is already hibernating.
                reference.requiredFieldInForm("CANNOT Save Appointment!");
            }
        }
    }

}
