/*
 * Runs a full-screen check-in form for one order, split into three steps: personal details;
 * service, category, tech and drink choices; and other info such as appointment date, time and
 * remarks. setData supplies the order, the history report and the guest list to refresh.
 * onCreateView then binds every view, applies the register and display settings, and fills the
 * form from the order's customer. Typing a full mobile number or its last four digits loads a
 * customer through background tasks. Submit validates the form, copies it into ORDER_INFO and
 * CUST_INFO, and saves through CreateOrderTask. Handlers share the sync flag to drop overlapping
 * clicks, and each interaction restarts an inactivity countdown that closes the helper dialogs
 * when it runs out.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.telrolio.app.adapter.CustDrinkCatCheckInAdapter;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.CustServiceCatCheckinAdapter;
import com.telrolio.app.adapter.HibernateCustomerHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentGuestListDialog;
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
import android.app.AlertDialog.Builder;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import com.telrolio.app.util.DateUtil;
import android.text.Html;
import java.lang.ref.WeakReference;
import static com.telrolio.app.util.FormatUtils.df2max;
import static com.telrolio.app.util.FormatUtils.dfCurrency;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.GridView;
import com.telrolio.app.adapter.CustApptAdapter;
import com.telrolio.app.adapter.CustColorAdapter;
import com.telrolio.app.adapter.CustDrinkCheckInAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.Utils;
import java.util.Objects;
import com.telrolio.app.adapter.CustServiceCheckInAdapter;
import com.telrolio.app.adapter.CustTechCheckInAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import java.util.Collections;
import android.text.format.DateUtils;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import com.telrolio.app.enumuration.UserStatus;
import java.util.UUID;
import android.os.AsyncTask;
import android.widget.Spinner;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;
import android.annotation.SuppressLint;
import android.util.Log;

/**
 * setData must be called before the fragment builds its view, because onCreateView reads
 * ORDER_INFO without a null check. The guest list passed there gets its sync flag cleared when
 * this dialog is dismissed, and its data reloaded after a successful save.
 */
public class CustomerCheckinDialog extends AbstractDialogFragment {

    /**
     * Shared store for settings, models and station data. The static AsyncTask classes below reach
     * it through their weak reference, and do so from background threads inside doInBackground.
     */
    public LocalDatabase mDatabase;
    // Guards against handling several clicks at the same time
    /**
     * Reentrancy flag for the click handlers. Each handler sets it while working and clears it at
     * the end, and a click arriving while it is set is dropped. Every early return must clear it
     * too, or all later clicks are ignored.
     * Every validation failure sets this flag back to false.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);

    /**
     * Used only to tag the duplicate-order log line written by CreateOrderTask.
     */
    private static final String TAG = CustomerCheckinDialog.class.getSimpleName();

    /**
     * Assigned from getContext() in onCreateView. The methods shown call getContext() directly
     * rather than reading this field.
     */
    private Context mContext;
    /**
     * Customer being checked in. It comes from ORDER_INFO in onCreateView, or is a blank Customer
     * when the order has none. btnNoMobile and GetCustInfoTask replace it, and saveOrder fills it
     * from the form. Whether it has an id decides if the phone is locked and the fields are
     * prefilled.
     */
    private Customer CUST_INFO;

    /**
     * Formatted mobile number. phoneTextChange starts a lookup when it reaches 12 characters, and
     * validateOrder rejects any shorter value.
     */
    private EditText edtMobile;
    private EditText edtLastName;
    private EditText edtFirstName;
    private EditText edtMiddleName;
    private EditText edtDOB;
    /**
     * Search box for the last four phone digits. When it holds exactly four characters it starts
     * SearchCustomer, which clears it afterwards.
     */
    private EditText edtMobileLast4;
    private EditText edtEmail;
    private EditText edtSocialNetwork;
    /**
     * Remarks end up in ORDER_INFO and preference in CUST_INFO, both copied by saveOrder.
     * renderOrderInfo and renderCustomer fill them back from stored data.
     */
    private EditText edtRemarks;
    private EditText edtCustomerPrefer;


    /**
     * Order the form edits. Its id chooses update or create in CreateOrderTask. Its type and
     * status choose the walk-in or appointment label in displayBasicCustomerInfos. It is replaced
     * by GetCustInfoTask, by a new Order when an appointment check-in is declined, and by the
     * order the save returns.
     */
    private Order ORDER_INFO;
    private LinearLayout layoutOtherInfo;
    private LinearLayout layoutControl;
    private LinearLayout layoutPersonalInfo;
    private LinearLayout layoutPromotion;
    private LinearLayout layoutServiceAndTech;
    private LinearLayout lnContent;
    private LinearLayout lnCbYes;
    private LinearLayout layoutYesNo;
    private LinearLayout lnListView;
    private LinearLayout layoutDate;
    private LinearLayout layoutTime;
    private LinearLayout layoutNo;
    /**
     * Panel that hosts whichever picker is open: services, techs, drinks, colors or appointments.
     * Every picker method clears it before adding its own view, so only one picker shows at a
     * time.
     */
    private LinearLayout layoutShowContent;
    private View viewOtherInfo;
    private TextView btnOtherInfo;
    private View viewLeftContent;
    private LinearLayout lnLeftContent;
    private LinearLayout lnRightContent;

    private View viewPromo;
    private View viewServiceAndTech;
    private TextView btnPersonalInfo;
    private TextView btnSelectServiceAndTech;
    /**
     * Shows the walk-in or appointment label chosen in displayBasicCustomerInfos.
     */
    private TextView tvBookingType;
    /**
     * Total of the sale prices of selectedServices, written by renderSelectedService.
     */
    private TextView tvEstimateAmount;

    private Button btnNext;
    private Button btnBack;
    private Button btnCancel;
    private Button btnSubmit;
    private Button btTechList;
    private Button btnServices;
    private Button btnColors;
    private Button btnDrinks;
    private Button btnTechRandom;
    private Button btnAppointment;
    private Button btnSelectServiceCat;
    private Button btnUnSelectServiceCat;
    private Button btnSelectService;
    private Button btnUnSelectService;
    private Button btnSelectTech;
    private Button btnUnSelectTech;
    private Button btnSelectDrink;
    private Button btnUnSelectDrink;
    private Button btnSelectColor;
    private Button btnUnSelectColor;
    private Button btnNoMobile;
    private Button btnCleanDate;
    private Button btnCleanTime;
    private Button btnMakeAppt;

    private CheckBox cbYes;
    private CheckBox cbNo;
    /**
     * Submit confirmation dialog. BtnSubmitOnClickListener dismisses any open one before building
     * a new one.
     */
    private Dialog alertDialog;
    /**
     * Shared by both date pickers, so it always refers to the picker shown last.
     * closeAllDialogAndTimer dismisses it when the countdown ends.
     */
    private AlertDialog customDialogDatePicker;
    /**
     * Dialogs dismissed by closeAllDialogAndTimer. confirmDialog is the phone-conflict warning
     * from GetInfoCustomerTask, dialogPicker is the appointment date picker, and
     * customerBillDialog is built once and then reused by showCustomerBill.
     */
    private AlertDialog messageDialog;
    private AlertDialog confirmDialog;
    private AlertDialog confirmCancelDialog;
    private AlertDialog dialogPicker;
    private AlertDialog dialogTime;
    private AlertDialog customerBillDialog;
    /**
     * Original text colors of the payment and total-payment labels. They are captured the first
     * time a bill is shown, so a later bill without a bank status can restore them after an
     * earlier bill turned them red.
     */
    private ColorStateList billPaymentColors, billTotalPaymentColors;

    /**
     * Adapters over the selected-item lists. They are rebuilt each time a selection changes, and
     * the list click handlers call notifyDataSetChanged on them to repaint the highlighted row.
     */
    private ArrayAdapter<String> adapterServiceCat;
    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterTech;
    private ArrayAdapter<String> adapterDrink;
    private ArrayAdapter<String> adapterColor;

    /**
     * Category strip adapters. Each keeps the highlighted category position that the strip's click
     * handler sets.
     */
    private CustServiceCatCheckinAdapter serviceCatAdapter;
    private CustColorCatAdapter colorCatAdapter;
    private CustDrinkCatCheckInAdapter drinkCatAdapter;
    /**
     * Time-slot adapters. Date and tech changes feed them the times to exclude, and
     * closeAllDialogAndTimer asks both to close their dialogs. Several paths dereference both
     * without a null check, so they must be set before those paths run.
     */
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;

    /**
     * These lists show the current selections. applyRegisterSetting gives each one an empty view
     * for when nothing is selected.
     */
    private ListView lvServices;
    private ListView lvServicesCat;
    private ListView lvTechs;
    private ListView lvColors;
    private ListView lvDrinks;
    /**
     * Copied into the order's temp field by saveOrder, and refilled from it by renderOrderInfo.
     */
    private EditText edtTemp;

    /**
     * Appointment date as MM/dd/yyyy, written by showDatePickerDialog. validateOrder requires
     * edtDate and edtTime to be filled together or both left empty.
     */
    private EditText edtDate;
    /**
     * Shows a time in 12-hour form. The 24-hour value saved with the order is kept separately in
     * KEEP_TIME_24H_FORMAT.
     */
    private EditText edtTime;
    /**
     * Title view that renderTechAndDate fills with the tech's nickname and choosingDate.
     */
    private TextView displayTechDate;

    /**
     * The single inactivity countdown. reserveTimer cancels the previous one before starting a new
     * one, so only the latest countdown can fire.
     */
    private CountDownTimer countDownTimer;
    /**
     * Day browsed in the appointment time view. DatePickerOnClickListener sets it, and the
     * previous-day and next-day listeners move it one day at a time. Those listeners and
     * renderTechAndDate read it, so it must be set before they run.
     */
    private Date choosingDate;

    private Timer timer;
    // set when edtTime is clicked
    private boolean isTimeShowingDialog = false;

    /**
     * Which step panel is shown: 1 for personal info, 2 for services and tech, 3 for other info,
     * and 0 after a picker method reset it. Each step method returns early when its own value is
     * already set, so the picker methods set 0 to force the step switch to run again.
     */
    private int KEEP_GROUP_INSTANCE = 0;
    /**
     * Raw phone of a customer loaded from the order. saveOrder prefers it over the typed text.
     */
    private String temp_mobile;
    /**
     * Set true only from the OK button of GetInfoCustomerTask's conflict warning. While true,
     * submit checks the phone against other customers again before saving.
     */
    private boolean isChangedPhone = false;
    /**
     * Highlighted row in each selected-items list, or -1 for none. The unselect buttons remove the
     * item at this index, and rows compare their position with it when drawn. It goes back to -1
     * whenever the list changes, so it never points past the end.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;
    /**
     * Set true whenever submit becomes available on the last step. Nothing shown reads it except
     * an unused local copy.
     */
    private boolean canSubmit = false;
    /**
     * Last time that appeared in edtTime in 24-hour form, such as 14:30. saveOrder copies it into
     * an existing order.
     */
    private String KEEP_TIME_24H_FORMAT = "";

    // appointment mode: date & time inputs are shown
    private boolean isMakeAppt = false;
    /**
     * Current step, from 1 to 3. btnBack and btnNext read it, and only the three step methods set
     * it.
     */
    private int tabIndex = 1;
    /**
     * Items loaded for the open picker. Grid and strip click handlers index into these lists by
     * position, so each must match the adapter currently showing it.
     */
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    private List<ColorCategory> currentCategoryColors = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    /**
     * Filled by renderTech. Only activeTechs is used for clicks; inactiveTechs is for display.
     */
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    /**
     * Appointments of the selected tech, set by HttpRequestGetApptByTech. It keeps its previous
     * value when a fetch returns null.
     */
    private List<Order> currentAppt = new ArrayList<>();
    private List<Color> currentColors = new ArrayList<>();
    /**
     * What the customer has chosen. initialize recreates these lists, renderOrderInfo may replace
     * them with copies of the order's lists, and saveOrder hands these same list objects to
     * ORDER_INFO.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices;
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;
    private List<Color> selectedColors;
    /**
     * True for a walk-in and false once an appointment is accepted or loaded.
     * displayBasicCustomerInfos sets it together with tvBookingType.
     */
    private boolean isWalkin = true;
    private boolean isStudent = false;
    /**
     * Set by applyRegisterSetting from the register settings. btnNext and validateOrder stop while
     * a required list is empty, and isTechRegRequired also stops saveOrder from assigning a random
     * tech.
     */
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    /**
     * Number of years to subtract for the latest selectable date in showDatePickerDialog. The
     * edtDate click sets 0, which makes today the earliest selectable day instead.
     */
    private int decreaseYear = 0;
    /**
     * Inactivity timeout in milliseconds, set by initialize. reserveTimer uses it for both the
     * countdown length and the tick interval.
     */
    private long timeForCustomerService = 0;
    /**
     * History report given to setData. renderReportDetails lists its bill details.
     */
    private CustomerBillReport report;
    ListView reportDetails;
    /**
     * UUIDs of new orders that CreateOrderTask has started to create. It is a concurrent map
     * because the task reads and writes it inside doInBackground, off the main thread.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    /**
     * Shared by the cancel-registration prompt and the appointment check-in prompt. Both dismiss
     * an open one before building a new one, and closeAllDialogAndTimer also dismisses it.
     */
    AlertDialog cancelDialog;
    /**
     * Guest list screens to refresh after a save. Each setData overload sets one of them, and
     * onDismiss releases the sync flag of whichever is set.
     */
    FragmentGuestList fragmentGuestList;
    FragmentGuestListDialog fragmentGuestListDialog;
    /**
     * When true, initialize and applyRegisterSetting keep sections visible that the register
     * settings would otherwise hide.
     */
    Boolean isShowFull = false;

    // Looks up the customer once a complete mobile number has been typed
    TextWatcher phoneTextChange = new TextWatcher() {
        // Removes itself before reformatting, so the edit that reformatPhone makes does not
        // re-enter this watcher, and adds itself back at the end. Twelve characters is the length
        // of the dashed XXX-XXX-XXXX shape that btnNoMobile writes. The dashes are stripped before
        // the lookup. When the network flag is off, only a warning is shown and no lookup runs.
        @Override
        public void afterTextChanged(Editable s) {
            edtMobile.removeTextChangedListener(this);
            if (s.length() > 0) {
                AbstractDialogFragment.reformatPhone(edtMobile, s);
            }
            if (s.length() == 12) {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    hideNumberKeyboard();
                    new GetCustInfoTask(CustomerCheckinDialog.this)
                            .execute(edtMobile.getText().toString().replaceAll("-", ""));
                }
            }
            edtMobile.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Clears the sync flag of the guest list that opened this dialog, so that screen accepts
     * clicks again however the dialog closed: after a save, a cancel or the confirm-cancel prompt.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragmentGuestList != null) {
            fragmentGuestList.sync.set(false);
        }
        if (fragmentGuestListDialog != null) {
            fragmentGuestListDialog.sync.set(false);
        }

    }

    /**
     * Must run before onCreateView. It stores the order to edit, the history report, the full-mode
     * flag and the guest list screen to reload after saving. It does not reset
     * fragmentGuestListDialog.
     */
    public void setData(Order order, CustomerBillReport report, FragmentGuestList fragmentGuestList, Boolean isShowFull) {
        ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestList = fragmentGuestList;
        this.isShowFull = isShowFull;
    }

    /**
     * Same as the other overload, but the list to refresh is a FragmentGuestListDialog, on which
     * CreateOrderTask calls reloadData(null).
     */
    public void setData(Order order, CustomerBillReport report, FragmentGuestListDialog fragmentGuestListDialog, Boolean isShowFull) {
        ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestListDialog = fragmentGuestListDialog;
        this.isShowFull = isShowFull;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // Reapplied on every start: the system bars are hidden, and the window gets a fixed size
        // of 1600 by 900 pixels rather than one based on the screen.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getDialog().getWindow().setLayout(1600, 900);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getContext();
        // ORDER_INFO must already be set by setData. An order without a customer gets a blank
        // Customer, so later code can read CUST_INFO fields without a null check.
        if (ORDER_INFO.getCustomer() != null) {
            CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            CUST_INFO = new Customer();
        }
        // mDatabase must be set before initialize, which reads the general settings from it
        // straight away.
        mDatabase = LocalDatabase.getInstance();
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_checkin_dialog, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // Order matters. initialize binds the views and, through processActionMenu, the menu
        // buttons. applyRegisterSetting then shows or hides those same views, and the
        // setButtonEffect calls below style buttons that exist only after initialize.
        initialize(view);
        applyRegisterSetting(view, registerSettingDto);
        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        // The history list shows only when the setting is explicitly true. A missing setting
        // object or a null flag hides it.
        if (registerSettingDto != null && registerSettingDto.getEnableDisplayCustHistory() != null && registerSettingDto.getEnableDisplayCustHistory()) {
            ((View) reportDetails.getParent()).setVisibility(View.VISIBLE);
            renderReportDetails();
        } else {
            ((View) reportDetails.getParent()).setVisibility(View.GONE);
        }
        // Hidden again when neither tech nor service selection is enabled, even if history display
        // is switched on.
        if (!registerSettingDto.getEnableTech() && !registerSettingDto.getEnableService()) {
            ((View) reportDetails.getParent()).setVisibility(View.GONE);
        }
        // The promotion panel starts hidden. It is shown only when the display setting is true and
        // the station has special promotion info.
        PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecialInfos(mDatabase.getStation().getPosId());
        layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
        layoutPromotion.setVisibility(View.GONE);
        if (custDisplaySetting.getDisplayPromotion() != null && custDisplaySetting.getDisplayPromotion() && promotionSpecial != null) {
            layoutPromotion.setVisibility(View.VISIBLE);
            showPromoSpecial(view, promotionSpecial);
        }
        // Styles the menu, selection and submit buttons. Red marks the cancel and remove buttons,
        // and grey marks the random-tech button.
        AbstractFragment.setButtonEffect(btnServices, R.color.color_green);
        AbstractFragment.setButtonEffect(btTechList, R.color.color_green);
        AbstractFragment.setButtonEffect(btnDrinks, R.color.color_green);
        AbstractFragment.setButtonEffect(btnAppointment, R.color.color_green);
        AbstractFragment.setButtonEffect(btnColors, R.color.color_green);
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

        return view;
    }

    /**
     * Rebuilds the history list from report. Only details with a bill number are kept, numbered
     * from 1 in their original order; for example, details with bill numbers A, empty and B give A
     * index 1 and B index 2. Each kept detail's index is overwritten in place. With no report the
     * list keeps whatever adapter it had. The adapter receives this dialog as well.
     */
    private void renderReportDetails() {
        if (report == null) {
            return;
        }
        List<CustomerBillReportDetail> reportDetails = new ArrayList<>();
        for (CustomerBillReportDetail rp : report.getCustomerBillDetails()) {
            if (!TextUtils.isEmpty(rp.getBillNo())) {
                rp.setIndex(reportDetails.size() + 1);
                reportDetails.add(rp);
            }
        }
        HibernateCustomerHistoryAdapter hibernateCustomerHistoryAdapter = new HibernateCustomerHistoryAdapter(getContext(), reportDetails);
        hibernateCustomerHistoryAdapter.setCheckinDialog(this);
        this.reportDetails.setAdapter(hibernateCustomerHistoryAdapter);
    }


	/**
	 * Binds every view and handler, loads the timeout, resets the selection lists, and ends on the
	 * personal-info step with the countdown running. It reads mDatabase, so onCreateView must set
	 * that first.
	 */
	private void initialize(View view){
		
		// Default of 120 seconds. A register-screen setting of 90 gives 90 * 1000L = 90000 ms. A
		// zero, negative or missing setting keeps the default.
		timeForCustomerService = 120 * 1000;
		if(mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null && 
				mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() != null 
				&& mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() > 0){
			timeForCustomerService = mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() * 1000L;
		}
		
		// Fresh lists, so every selection starts empty before displayBasicCustomerInfos loads any
		// from the order.
		selectedServicesCat = new ArrayList<ServiceCategory>();
		selectedServices = new ArrayList<Service>();
		selectedTechs = new ArrayList<Tech>();
		selectedDrinks = new ArrayList<Drink>();
		selectedColors = new ArrayList<Color>();
		
		layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
		
		layoutPersonalInfo = (LinearLayout) view.findViewById(R.id.layoutPersonalInfo);
		btnPersonalInfo = (TextView) view.findViewById(R.id.btnPersonalInfo);
		
		edtMobile = (EditText) view.findViewById(R.id.edtMobile);
		edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
		edtLastName = (EditText) view.findViewById(R.id.edtLastName);
		edtMiddleName = (EditText) view.findViewById(R.id.edtMiddleName);
		edtTemp = (EditText) view.findViewById(R.id.edtTemp);
		edtDOB = (EditText) view.findViewById(R.id.edtDOB);
		edtSocialNetwork = (EditText) view.findViewById(R.id.edtSocialNetwork);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		
		layoutYesNo = (LinearLayout) view.findViewById(R.id.layoutYesNo);
		layoutNo = (LinearLayout) view.findViewById(R.id.layoutNo);
		lnCbYes = (LinearLayout) view.findViewById(R.id.lnCbYes);
		cbYes = (CheckBox) view.findViewById(R.id.cbYes);
		cbNo = (CheckBox) view.findViewById(R.id.cbNo);
		
		edtMobileLast4 = (EditText) view.findViewById(R.id.edtMobileLast4);
		registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400, 800, 1120, 400);
		edtMobileLast4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only exactly four characters start the search. SearchCustomer clears the box
				// afterwards, so the next digits typed start a new search.
				if(edtMobileLast4.getText().toString().length() == 4){
					hideNumberKeyboard();
					
					new SearchCustomer().setmReference(CustomerCheckinDialog.this)
					.execute(edtMobileLast4.getText().toString());
				}
			}
		});
		
		btnNoMobile = (Button) view.findViewById(R.id.btnNoMobile);
		AbstractFragment.setButtonEffect(btnNoMobile, R.color.color_teal);
		btnNoMobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes a placeholder number. If it still has 12 characters, phoneTextChange
				// sends the dash-free form, which GetCustInfoTask turns into an empty order
				// instead of a database lookup. The fresh Customer assigned here wipes the fields
				// left by a previous customer through renderCustomer.
				edtMobile.setText("XXX-XXX-XXXX");
				edtMobile.setEnabled(true);
				
				// clear old data
				CUST_INFO = new Customer();
				renderCustomer(CUST_INFO);
			}
		});
		
		// Birthdays use the month and day picker, so no year is ever entered.
		edtDOB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBirthdayDatePickerDialog(edtDOB);
			}
		});
		
		layoutServiceAndTech = (LinearLayout) view.findViewById(R.id.layoutServiceAndTech);
		btnSelectServiceAndTech = (TextView) view.findViewById(R.id.btnSelectServiceAndTech);
		// The step tab label follows the enabled sections: "Tech" when only techs are enabled,
		// "Service" when services or categories are enabled without techs.
		if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
				&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
				&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
			// if just enable tech
			btnSelectServiceAndTech.setText("Tech");
		}
		if(!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
				&& (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
				|| mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())){
			// if just enable service
			btnSelectServiceAndTech.setText("Service");
		}
		
		btnSelectService = (Button) view.findViewById(R.id.btnSelectService);
		btnUnSelectService = (Button) view.findViewById(R.id.btnUnSelectService);
		btnSelectServiceCat = (Button) view.findViewById(R.id.btnSelectServiceCat);
		btnUnSelectServiceCat = (Button) view.findViewById(R.id.btnUnSelectServiceCat);
		btnSelectTech = (Button) view.findViewById(R.id.btnSelectTech);
		btnUnSelectTech = (Button) view.findViewById(R.id.btnUnSelectTech);
		
		lvServices = (ListView) view.findViewById(R.id.lvServices);
		lvServicesCat = (ListView) view.findViewById(R.id.lvServicesCat);
		lvTechs = (ListView) view.findViewById(R.id.lvTechs);
		tvEstimateAmount = (TextView) view.findViewById(R.id.tvEstimateAmount);
		
		// Unlike the remove handlers, this one does not set sync first, because clickToBtnService
		// checks sync itself and would return at once if it were set.
		btnSelectService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					clickToBtnService();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectService");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Removes the highlighted row. With nothing highlighted, or an empty list, the
					// click only restarts the countdown.
					if(SERVICE_SELECTED_CURRENT_INDEX > -1 && selectedServices.size() > 0){
						selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
						SERVICE_SELECTED_CURRENT_INDEX = -1;
						renderSelectedService();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectService");
					sync.set(false);
				}
			}
		});

		
		// Opens the same service picker as btnSelectService. That picker's strip is where
		// categories are toggled.
		btnSelectServiceCat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					
					clickToBtnService();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectServiceCat");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectServiceCat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Same pattern as the service remove button, applied to the highlighted
					// category.
					if(SERVICE_CAT_SELECTED_CURRENT_INDEX > -1 && selectedServicesCat.size() > 0){
						selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
						SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
						renderSelectedServiceCat();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectService");
					sync.set(false);
				}
			}
		});
		
		
		btnSelectTech.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					clickToBtTechlist();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectTech");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectTech.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Clears the whole list rather than only the highlighted row. Every path that
					// adds a tech clears the list first, except the edtTime path that adds one to
					// an empty list, so at most one tech is ever selected.
					if(TECH_SELECTED_CURRENT_INDEX > -1 && selectedTechs.size() > 0){
						selectedTechs.clear();
						TECH_SELECTED_CURRENT_INDEX = -1;
						displaySelectedTech();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectTech");
					sync.set(false);
				}
			}
		});
		
		// Tapping a row in a selected-items list only moves the highlight. Nothing is removed
		// until the matching remove button is pressed.
		lvServicesCat.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				SERVICE_CAT_SELECTED_CURRENT_INDEX = position;
				adapterServiceCat.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view Services cat");
			}
		});
		
		// Services
		lvServices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				SERVICE_SELECTED_CURRENT_INDEX = position;
				adapterService.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view Services");
			}
		});
		
		// lvTechs
		lvTechs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				TECH_SELECTED_CURRENT_INDEX = position;
				adapterTech.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view tech");
			}
		});
		

		
		// Opens the tech list first, then replaces the selection with the tech that getRandomTech
		// returns, provided it has an id. The chosen time is cleared, as when a tech is tapped,
		// because it was picked for the earlier tech.
		btnTechRandom = (Button) view.findViewById(R.id.btnTechRandom);
		btnTechRandom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickToBtTechlist();
				
				Tech random = mDatabase.getTechModel().getRandomTech(); 
				if(random != null && random.getId() != null){
					selectedTechs.clear();
					selectedTechs.add(random);
					displaySelectedTech();
					
					edtTime.getText().clear();
				}
				resetDelayTimeAsyncTask();
			}
		});

		
		// The two boxes act as a pair. Checking one unchecks the other, but both may be left
		// unchecked. saveOrder maps a checked Yes to STU and anything else to NEW.
		cbYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
					cbNo.setChecked(false);
			}
		});
		
		cbNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
					cbYes.setChecked(false);
			}
		});

		// Line 3 - Other info
		layoutOtherInfo = (LinearLayout) view.findViewById(R.id.layoutOtherInfo);
		btnOtherInfo = (TextView) view.findViewById(R.id.btnOtherInfo);
		viewOtherInfo = view.findViewById(R.id.viewOtherInfo);
		viewServiceAndTech = view.findViewById(R.id.viewServiceAndTech);
		viewLeftContent = view.findViewById(R.id.viewLeftContent);
		edtDate = (EditText) view.findViewById(R.id.edtDate);
		edtTime = (EditText) view.findViewById(R.id.edtTime);
		edtRemarks = (EditText) view.findViewById(R.id.edtRemarks);
		edtCustomerPrefer = (EditText) view.findViewById(R.id.edtCustomerPrefer);
		tvBookingType = (TextView) view.findViewById(R.id.tvBookingType);
		
		btnSelectDrink = (Button) view.findViewById(R.id.btnSelectDrink);
		btnSelectColor = (Button) view.findViewById(R.id.btnSelectColor);
		btnUnSelectDrink = (Button) view.findViewById(R.id.btnUnSelectDrink);
		btnUnSelectColor = (Button) view.findViewById(R.id.btnUnSelectColor);
		
		btnCleanDate = (Button) view.findViewById(R.id.btnCleanDate);
		btnCleanTime = (Button) view.findViewById(R.id.btnCleanTime);
		lvDrinks  = (ListView) view.findViewById(R.id.lvDrinks);
		lvColors  = (ListView) view.findViewById(R.id.lvColors);
		
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnNext = (Button) view.findViewById(R.id.btnNext);
		
		AbstractFragment.setButtonEffect(btnBack, R.color.color_teal);
		AbstractFragment.setButtonEffect(btnNext, R.color.color_teal);
		
		
		

		layoutControl = (LinearLayout) view.findViewById(R.id.layoutControl);
		// From step 2, returns to personal info and re-enables every menu button. From step 3,
		// returns to step 2 and reopens the tech picker when techs are the only enabled section,
		// or the service picker otherwise. Step 1 does nothing because back is disabled there.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tabIndex == 2) {
					clickToBtnPersonalInfo();
					setEnableButton(true, true, true, true, true);
				} else if (tabIndex == 3) {
					clickToBtnSelectServiceAndTech();
					if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
							&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
							&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
						clickToBtTechlist();
					} else {
						clickToBtnService();
					}
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step 1 only checks the name fields that are marked required. The phone number
				// and email are checked later by validateOrder on submit.
				if (tabIndex == 1) {
					// VALIDATE REQUIRED FIELDS
					if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
							&& mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireFirstName()
							&& TextUtils.isEmpty(edtFirstName.getText())){
						// Clearing sync makes sure clickToBtnPersonalInfo, which returns while
						// sync is set, actually switches back to the step that holds the empty
						// field.
						sync.set(false);
						requiredFieldInForm("Please enter First Name");
						clickToBtnPersonalInfo();
						edtFirstName.requestFocus();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
							&& mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireLastName()
							&& TextUtils.isEmpty(edtLastName.getText())){
						sync.set(false);
						requiredFieldInForm("Please enter Last Name");
						clickToBtnPersonalInfo();
						edtLastName.requestFocus();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else {
						// The first picker opened matches the one btnBack chooses: the tech list
						// when techs are the only section, or the service picker otherwise.
						clickToBtnSelectServiceAndTech();
						if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
								&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
								&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
							clickToBtTechlist();
						} else {
							clickToBtnService();
						}
					}
				} else if (tabIndex == 2) {
					// VALIDATE REQUIRED FIELDS 

					if(isServiceRegRequired && selectedServices.size() == 0){
						// Required selections are checked in the order service, category, tech, so
						// only the first missing one is reported. The tech branch relies on
						// resetDelayTimeAsyncTask to clear sync.
						sync.set(false);
						requiredFieldInForm("Please select service");
						clickToBtnSelectServiceAndTech();
						clickToBtnService();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(isServiceCatRegRequired && selectedServicesCat.size() == 0){
						sync.set(false);
						requiredFieldInForm("Please select service category");
						clickToBtnSelectServiceAndTech();
						clickToBtnService();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(isTechRegRequired && selectedTechs.size() == 0){
						sync.set(false);
						requiredFieldInForm("Please select tech");
						clickToBtnSelectServiceAndTech();
						clickToBtTechlist();
						resetDelayTimeAsyncTask();
					} else {
						// All checks passed. Moves to step 3, clears the open picker and
						// re-enables every menu button.
						clickToBtnOtherInfo();
						layoutShowContent.removeAllViewsInLayout();
						setEnableButton(true, true, true, true, true);
					}
				}
			}
		});
		

		
		btnMakeAppt = (Button) view.findViewById(R.id.btnMakeAppt);
		AbstractFragment.setButtonEffect(btnMakeAppt, R.color.color_green);
		btnMakeAppt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles appointment mode. INVISIBLE is used rather than GONE, so the layout
				// keeps its size. Turning the mode off does not clear a date or time already
				// entered, so validateOrder and saveOrder still see them.
				isMakeAppt = !isMakeAppt;
				if (isMakeAppt){
					layoutDate.setVisibility(View.VISIBLE);
					layoutTime.setVisibility(View.VISIBLE);
					btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_on, 0, 0, 0);
				}
				else{
					layoutDate.setVisibility(View.INVISIBLE);
					layoutTime.setVisibility(View.INVISIBLE);
					btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_off, 0, 0, 0);
				}
				resetDelayTimeAsyncTask();
			}
		});

		// Bound after the toggle handler above is attached. That works because the handler reads
		// these fields only when the button is clicked.
		layoutDate = (LinearLayout) view.findViewById(R.id.layoutDate);
		layoutTime = (LinearLayout)  view.findViewById(R.id.layoutTime);

		layoutDate.setVisibility(View.INVISIBLE);
		layoutTime.setVisibility(View.INVISIBLE);
		
		// The clear buttons empty one field each. Clearing the time does not reset
		// KEEP_TIME_24H_FORMAT.
		btnCleanDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					edtDate.getText().clear();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			}
		});
		
		btnCleanTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					edtTime.getText().clear();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			}
		});
		
		// With a tech chosen, performs the appointment button click first, so that tech's
		// appointments load before a date is picked. Setting decreaseYear to 0 makes today the
		// earliest day in the picker.
		edtDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// begin check tech
				if(!selectedTechs.isEmpty()){
					btnAppointment.performClick();
				}
				decreaseYear = 0;
				showDatePickerDialog(edtDate, false);
				resetDelayTimeAsyncTask();
				LOGGER("choose date appt");
			}
		});
		
		edtTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A time can only be picked after a date. A missing tech is replaced by a random
				// one if getRandomTech returns one. A tech whose nickname is RANDOM stops the
				// click here without opening the appointment view.
				if(TextUtils.isEmpty(edtDate.getText())){
					requiredFieldInForm("Date is required.");
					edtDate.requestFocus();
					return;
				}
				
				if(selectedTechs == null){
					selectedTechs = new ArrayList<Tech>();
				}
				
				if(selectedTechs.isEmpty()){
					Tech tech = mDatabase.getTechModel().getRandomTech();
					if (tech != null) selectedTechs.add(tech);
				}
				
				if(!selectedTechs.isEmpty() && selectedTechs.get(0).getNickName().equals("RANDOM")){
					return;
				}
				
				// isTimeShowingDialog tells HttpRequestGetApptByTech that this request came from
				// the time field.
				if(!selectedTechs.isEmpty()){
					isTimeShowingDialog = true;
					btnAppointment.performClick();
				}
				resetDelayTimeAsyncTask();
				LOGGER("choose time appt");
			}
		});
		
		edtTime.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A 24-hour value such as 14:30 is kept in KEEP_TIME_24H_FORMAT, and the field is
				// rewritten in 12-hour form, for example 02:30 PM. That setText fires this watcher
				// again with the 12-hour text.
				if(DateUtil.validate24Hours(s.toString())){
					 KEEP_TIME_24H_FORMAT = s.toString();
					 
					 Date time24h = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
					 edtTime.setText(DateUtil.convertDatetoStringByPattern("hh:mm a", time24h));
				}
			}
		});
		
		// Same pattern as btnSelectService: clickToBtnDrinks checks sync itself, so sync is not
		// set beforehand.
		btnSelectDrink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					clickToBtnDrinks();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectDrink");
					sync.set(false);
				}
			}
		});
		
		// Goes through btnColors.performClick, which runs the color handler bound in
		// processActionMenu.
		btnSelectColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					btnColors.performClick();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectColor");
					sync.set(false);
				}
			}
		});
		
		
		// Same pattern as the service remove button, applied to the highlighted drink and color
		// rows.
		btnUnSelectDrink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					if(DRINK_SELECTED_CURRENT_INDEX > -1 && selectedDrinks.size() > 0){
						selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
						DRINK_SELECTED_CURRENT_INDEX = -1;
						displaySelectedDrink();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectDrink");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					if(COLOR_SELECTED_CURRENT_INDEX > -1 && selectedColors.size() > 0){
						selectedColors.remove(COLOR_SELECTED_CURRENT_INDEX);
						COLOR_SELECTED_CURRENT_INDEX = -1;
						displaySelectedColor();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectColor");
					sync.set(false);
				}
			}
		});
		
		lvDrinks.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				DRINK_SELECTED_CURRENT_INDEX = position;
				adapterDrink.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view drinks");
			}
		});
		
		
		lvColors.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				COLOR_SELECTED_CURRENT_INDEX = position;
				adapterColor.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view colors");
			}
		});

		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		// The watcher is attached before displayBasicCustomerInfos runs. That method removes and
		// re-adds it around its own setText, so prefilling the phone does not start another
		// lookup.
		edtMobile.addTextChangedListener(phoneTextChange);
		displayBasicCustomerInfos();
		displayGroupContent();

		// Binds the menu buttons. applyRegisterSetting, which runs after initialize, and the
		// setButtonEffect calls in onCreateView both depend on them.
		processActionMenu(view);
		
		lnListView = (LinearLayout) view.findViewById(R.id.lnListView);
		lnContent = (LinearLayout) view.findViewById(R.id.lnContent);
		lnLeftContent = (LinearLayout) view.findViewById(R.id.lnLeftContent);
		lnRightContent =(LinearLayout) view.findViewById(R.id.lnRightContent);
		

		// The other-info tab is hidden when none of its fields is enabled and full mode is off.
		if(!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()
				&& !isShowFull
				){
			btnOtherInfo.setVisibility(View.GONE);
			viewOtherInfo.setVisibility(View.GONE);
		}

		// When there is no service, tech or category section and full mode is off, the form
		// collapses to a single personal-info page with no step buttons. clickToBtnPersonalInfo
		// enables submit in this case.
		if ((!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory() 
				) && !isShowFull
				){
			layoutPersonalInfo.setVisibility(View.VISIBLE);
			layoutPersonalInfo.setBackgroundResource(R.drawable.bg_cut_2);
			// hide service & tech
			lnListView.setVisibility(View.GONE);
			lnContent.setVisibility(View.GONE);
			btnSelectServiceAndTech.setVisibility(View.GONE);
			viewServiceAndTech.setVisibility(View.GONE);

			btnOtherInfo.setVisibility(View.GONE);
			viewOtherInfo.setVisibility(View.GONE);
			
			layoutControl.setVisibility(View.GONE);
			
			btnPersonalInfo.setAllCaps(true);
			btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);
			
			//promo
			viewLeftContent = view.findViewById(R.id.viewLeftContent);
			viewPromo = view.findViewById(R.id.viewPromo);
			// A promotion setting of null leaves the column layout unchanged. Only an explicit
			// false hides the promotion column.
			if(mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && 
					mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() == false){
				lnLeftContent.setVisibility(View.GONE);
				viewLeftContent.setVisibility(View.GONE);
				viewPromo.setVisibility(View.GONE);
			}
			
			if(mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && 
					mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() == true){
				// With promotion on, the promotion column takes 0.2 of the width and the form 0.8.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param.weight=0.2f;
				
				lnLeftContent.setLayoutParams(param);

				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param1.weight=0.8f;
				
				lnRightContent.setLayoutParams(param1);
				
				viewLeftContent.setVisibility(View.GONE);
			}
			
			
			((LinearLayout.LayoutParams) ((LinearLayout)layoutPersonalInfo.getParent()).getLayoutParams()).setMargins(6, 6, 6, 6);
		}



		// Attaches keyboards and first-letter capitalisation only after every field has been bound
		// above.
		registerItemShowKeyboard();
		

		
		// Asks for confirmation before closing without saving. sync is cleared right after the
		// prompt is shown, so the rest of the form still reacts while it is open.
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!sync.get()) {
					sync.set(true);

					 if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
			        }

			        // Any earlier prompt is dismissed first, so cancelDialog tracks only the one
			        // that is showing.
			        cancelDialog = new Builder(getContext()).create();
			        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
			        Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
					Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

					TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);

					txtMessage.setText("Are you sure to CANCEL this registration?");

			        cancelDialog.setView(dialogView);
			        cancelDialog.setCanceledOnTouchOutside(false);

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							cancelDialog.dismiss();
							sync.set(false);
						}
					});

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							cancelDialog.dismiss();
							sync.set(false);
							// Confirming closes the whole check-in dialog without saving.
							// onDismiss then releases the guest list's sync flag.
							CustomerCheckinDialog.this.dismiss();
						}
					});

			        cancelDialog.show();
			        cancelDialog.getWindow().setGravity(Gravity.CENTER);
					cancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
					sync.set(false);
				}
				
			}
		});
		
		// The submit flow lives in BtnSubmitOnClickListener.
		btnSubmit.setOnClickListener(new BtnSubmitOnClickListener(this));
		// KEEP_GROUP_INSTANCE is still 0 here, so clickToBtnPersonalInfo runs fully and sets the
		// step-1 button states. resetDelayTimeAsyncTask then starts the first countdown.
		clickToBtnPersonalInfo();
		
		resetDelayTimeAsyncTask();
	}
	

    /**
     * Customer check-in dialog: shows the promotion display, applies the register settings that
     * show or hide check-in fields, and runs the reserve timer.
     */


    private void showPromoSpecial(View v, PromotionSpecial promoSpecial) {


        TextView txtBirthDay = (TextView) v.findViewById(R.id.textPromoBirthday);
        TextView txtBirthDDate = (TextView) v.findViewById(R.id.textPromoBirthdayDiscount);

        TextView txtPromoSpending = (TextView) v.findViewById(R.id.textPromoSpending);
        TextView txtQualifiedSpending = (TextView) v.findViewById(R.id.textPromoSpendingValue);
        TextView txtSpendingDiscount = (TextView) v.findViewById(R.id.textPromoSpendingDiscount);

        TextView txtPromoVisits = (TextView) v.findViewById(R.id.textPromoVisits);
        TextView txtQualifiedVisits = (TextView) v.findViewById(R.id.textPromoVisitsValue);
        TextView txtVisitsDiscount = (TextView) v.findViewById(R.id.textPromoVisitsDiscount);

        TextView txtYourSpending = (TextView) v.findViewById(R.id.textYourSpending);
        TextView txtYourVisits = (TextView) v.findViewById(R.id.textYourVisits);
        // indexPromo numbers only the promotions that are shown, in the order birthday, spending,
        // visits, rewards. With birthday off and the rest on, they read "1. Spending", "2. Number
        // of Visits" and "3. Rewards". If it stays at 0, the whole promotion list is hidden.
        int indexPromo = 0;
        if (promoSpecial != null && promoSpecial.isBirthday()) {
            indexPromo++;
            txtBirthDay.setText(String.format("%s. Birthday", indexPromo));

            // A percent below 0.0001 counts as none, and the fixed dollar amount is shown instead;
            // otherwise the percent is shown. The same rule applies to spending and visits below.
            if (promoSpecial.getBirthdayPercent() < 0.0001)
                txtBirthDDate.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getBirthdayPromoAmount())));
            else
                txtBirthDDate.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getBirthdayPercent())));

        } else {
            txtBirthDay.setVisibility(View.GONE);
            ((View) txtBirthDDate.getParent())
                    .setVisibility(View.GONE);
        }

        if (promoSpecial != null && promoSpecial.isSpending()) {
            indexPromo++;
            txtPromoSpending.setText(String.format("%s. Spending", indexPromo));
            txtQualifiedSpending.setText(String.format("$ %s",
                    df2max.format(promoSpecial.getSpendingValue())));

            // The personal figure appears only for a customer whose id is above 20. It is total
            // used minus total promoted, so 350 used with 200 promoted shows 150.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                txtYourSpending.setText(dfCurrency.format(CUST_INFO.getTotalAmountUsaged()
                        - CUST_INFO.getTotalAmountPromoted())); //update your spending
            } else
                ((View) txtYourSpending.getParent()).setVisibility(View.GONE);

            if (promoSpecial.getSpendingPercent() < 0.0001) {
                txtSpendingDiscount.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getSpendingPromoAmount())));
            } else {
                txtSpendingDiscount.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getSpendingPercent())));
            }
        } else {
            txtPromoSpending.setVisibility(View.GONE);
            ((View) txtQualifiedSpending.getParent())
                    .setVisibility(View.GONE);
            ((View) txtSpendingDiscount.getParent())
                    .setVisibility(View.GONE);
            ((View) txtYourSpending.getParent())
                    .setVisibility(View.GONE);
        }

        if (promoSpecial != null && promoSpecial.isNoOfVisit()) {
            indexPromo++;
            txtPromoVisits.setText(String.format("%s. Number of Visits", indexPromo));
            txtQualifiedVisits.setText(String.format("%s",
                    df2max.format(promoSpecial.getNoOfVisitValue())));

            // Visits toward the promotion are total visits minus promoted visits, so 12 visits
            // with 10 already promoted shows 2.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {

                txtYourVisits.setText(String.format("%s",
                        df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            } else
                ((View) txtYourVisits.getParent()).setVisibility(View.GONE);

            if (promoSpecial.getNoOfVisitPercent() < 0.0001) {
                txtVisitsDiscount.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getNoOfVisitPromoAmount())));
            } else {
                txtVisitsDiscount.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getNoOfVisitPercent())));
            }
        } else {
            txtPromoVisits.setVisibility(View.GONE);
            ((View) txtQualifiedVisits.getParent())
                    .setVisibility(View.GONE);
            ((View) txtVisitsDiscount.getParent())
                    .setVisibility(View.GONE);
            ((View) txtYourVisits.getParent())
                    .setVisibility(View.GONE);
        }

        //Reward
        TextView textPointEarned = (TextView) v.findViewById(R.id.textPointEarned);
        TextView textPointRedeemed = (TextView) v.findViewById(R.id.textPointRedeemed);
        TextView textPointBalance = (TextView) v.findViewById(R.id.textPointBalance);
        TextView textMoneyEarned = (TextView) v.findViewById(R.id.textMoneyEarned);
        TextView textMoneyRedeemed = (TextView) v.findViewById(R.id.textMoneyRedeemed);
        TextView textMoneyBalance = (TextView) v.findViewById(R.id.textMoneyBalance);
        TextView txtPointRedemption = (TextView) v.findViewById(R.id.textRewardPoint);
        TextView textPromoNote = (TextView) v.findViewById(R.id.textPromoNote);
        textPromoNote.setText(Html.fromHtml("<b>Note:</b> You will receive your promo with code via " +
                "automated SMS once qualified. It will be applied toward your next usage."));

        // Rewards need the reward flag, the display flag and a customer whose id is above 20. Each
        // balance is earned minus redeemed; for example, 500 points earned with 120 redeemed shows
        // 380.
        if (promoSpecial != null && promoSpecial.getRewardPoint() && promoSpecial.getDisplayRewardPoint() &&
                CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {

            textPointEarned.setText(df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(df2max.format(CUST_INFO.getTotalPointRedeemed()));
            textPointBalance.setText(df2max.format(CUST_INFO.getTotalPointEarnedAll()
                    - CUST_INFO.getTotalPointRedeemed()));
            textMoneyEarned.setText(dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance.setText(dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()
                    - CUST_INFO.getTotalMoneyRedeemed()));
            indexPromo++;
            txtPointRedemption.setText(String.format("%s. Rewards", indexPromo));
            // Both branches act on the grandparent of the rewards title, which holds the whole
            // rewards block.
            View rewardBlock = (View) txtPointRedemption.getParent().getParent();
            rewardBlock.setVisibility(View.VISIBLE);
        } else {
            View rewardBlock = (View) txtPointRedemption.getParent().getParent();
            rewardBlock.setVisibility(View.GONE);
        }

        // The parent of the visits title is the container this code treats as the promotion list.
        if (indexPromo == 0) {
            View promoPanel = (View) txtPromoVisits.getParent();
            promoPanel.setVisibility(View.GONE);
        }


    }


    /**
     * Shows or hides each form section from the register settings and records which selections are
     * required. When full mode is off, each field follows its flag. The middle name is always
     * hidden, and services and categories follow their flags in either mode. A null setting skips
     * all of this, and only the empty views and the hiding of btnColors at the end still run.
     */
    private void applyRegisterSetting(View v, RegisterSettingDto registerSetting) {

        TextView textEmptyTech = (TextView) v.findViewById(R.id.textEmptyTech);
        TextView textEmptyService = (TextView) v.findViewById(R.id.textEmptyService);
        TextView textEmptyServiceCat = (TextView) v.findViewById(R.id.textEmptyServiceCat);
        TextView textEmptyDrink = (TextView) v.findViewById(R.id.textEmptyDrink);
        TextView textEmptyColor = (TextView) v.findViewById(R.id.textEmptyColor);

        if (null != registerSetting) {

            LinearLayout layoutMidName = (LinearLayout) v.findViewById(R.id.layoutMidName);
            layoutMidName.setVisibility(View.GONE);

            if (!isShowFull) {
                LinearLayout layoutLastName = (LinearLayout) v.findViewById(R.id.layoutLastName);
                if (registerSetting.getEnableLastName() != null && registerSetting.getEnableLastName())
                    layoutLastName.setVisibility(View.VISIBLE);
                else
                    layoutLastName.setVisibility(View.GONE);

                LinearLayout layoutTemp = (LinearLayout) v.findViewById(R.id.layoutTemp);
                if (registerSetting.getEnableTemp() != null && registerSetting.getEnableTemp())
                    layoutTemp.setVisibility(View.VISIBLE);
                else
                    layoutTemp.setVisibility(View.GONE);


                LinearLayout layoutSocialNetwork = (LinearLayout) v.findViewById(R.id.layoutSocialNetwork);
                if (registerSetting.getEnableSocialNetwork() != null && registerSetting.getEnableSocialNetwork())
                    layoutSocialNetwork.setVisibility(View.VISIBLE);
                else
                    layoutSocialNetwork.setVisibility(View.GONE);


                LinearLayout layoutDOB = (LinearLayout) v.findViewById(R.id.layoutDOB);
                if (registerSetting.getEnableDOB() != null && registerSetting.getEnableDOB())
                    layoutDOB.setVisibility(View.VISIBLE);
                else
                    layoutDOB.setVisibility(View.GONE);

                LinearLayout layoutEmail = (LinearLayout) v.findViewById(R.id.layoutEmail);
                if (registerSetting.getEnableEmail() != null && registerSetting.getEnableEmail())
                    layoutEmail.setVisibility(View.VISIBLE);
                else
                    layoutEmail.setVisibility(View.GONE);

                LinearLayout layoutStudent = (LinearLayout) v.findViewById(R.id.layoutStudent);
                if (registerSetting.getEnableStudent() != null && registerSetting.getEnableStudent())
                    layoutStudent.setVisibility(View.VISIBLE);
                else
                    layoutStudent.setVisibility(View.GONE);
            }


            // getRequireFirstName is unboxed here, so the setting must carry a value. A required
            // field only gets a red hint here; the actual check happens in btnNext and
            // validateOrder.
            if (registerSetting.getRequireFirstName() == true) {
                edtFirstName.setHint("required");
                edtFirstName.setHintTextColor(android.graphics.Color.RED);
                edtFirstName.setHighlightColor(android.graphics.Color.RED);
            }

            if (registerSetting.getRequireLastName() == true) {
                edtLastName.setHint("required");
                edtLastName.setHintTextColor(android.graphics.Color.RED);
                edtLastName.setHighlightColor(android.graphics.Color.RED);
            }


            //Visible Layout Service, Category, Tech
            btnServices.setVisibility(View.VISIBLE);
            View idService = v.findViewById(R.id.vService);
            idService.setVisibility(View.VISIBLE);
            // whether the service/tech section and the other-info section stay visible
            boolean showLnService = false;
            boolean showOtherInfo = false;
            LinearLayout lnService = (LinearLayout) v.findViewById(R.id.lnService);
            LinearLayout layoutService = (LinearLayout) v.findViewById(R.id.layoutServices);
            LinearLayout layoutSumTotalPrice = (LinearLayout) v.findViewById(R.id.layoutSumTotalPrice);
            // The services section shows when services are enabled. Its price total appears only
            // with DisplayServiceAmount, which is unboxed here as well.
            if (registerSetting.getEnableService() != null && registerSetting.getEnableService() == true) {
                showLnService = true;
                layoutService.setVisibility(View.VISIBLE);
                if (registerSetting.getDisplayServiceAmount()) {
                    layoutSumTotalPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutSumTotalPrice.setVisibility(View.GONE);
                }
                if (registerSetting.getServiceRequire() != null && registerSetting.getServiceRequire() == true) {
                    textEmptyService.setHint(getContext().getString(R.string.required));
                    textEmptyService.setHintTextColor(android.graphics.Color.RED);
                    this.isServiceRegRequired = true;
                }else{
                    this.isServiceRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
            } else {
                lnService.setVisibility(View.GONE);
                layoutService.setVisibility(View.GONE);
                layoutSumTotalPrice.setVisibility(View.GONE);
                this.isServiceRegRequired = false;
            }

            //Services Category
            LinearLayout layoutServicesCat = (LinearLayout) v.findViewById(R.id.layoutServicesCat);
            // The category section has its own required flag, which validateOrder checks
            // separately from services.
            if (registerSetting.getEnableServiceCategory() != null && registerSetting.getEnableServiceCategory() == true) {
                showLnService = true;
                layoutServicesCat.setVisibility(View.VISIBLE);
                if (registerSetting.getServiceCategoryRequire() != null && registerSetting.getServiceCategoryRequire() == true) {
                    textEmptyServiceCat.setHint(getContext().getString(R.string.required));
                    textEmptyServiceCat.setHintTextColor(android.graphics.Color.RED);
                    isServiceCatRegRequired = true;
                }else{
                    isServiceCatRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
            } else {
                layoutServicesCat.setVisibility(View.GONE);
                isServiceCatRegRequired = false;

            }

            // Full mode with both service flags off still shows the service section and the price
            // total.
            if (isShowFull && (!registerSetting.getEnableServiceCategory() && !registerSetting.getEnableService())) {
                layoutService.setVisibility(View.VISIBLE);
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
                lnService.setVisibility(View.VISIBLE);
                layoutService.setVisibility(View.VISIBLE);
                layoutSumTotalPrice.setVisibility(View.VISIBLE);
                showLnService = true;
            }

            // Outside full mode, the services menu button disappears when neither services nor
            // categories are enabled.
            if (!isShowFull && (!registerSetting.getEnableServiceCategory() && !registerSetting.getEnableService())) {
                btnServices.setVisibility(View.GONE);
            }

            //Technician
            LinearLayout lnTech = (LinearLayout) v.findViewById(R.id.lnTech);
            LinearLayout layoutTech = (LinearLayout) v.findViewById(R.id.layoutTech);
            LinearLayout layoutTechRandom = (LinearLayout) v.findViewById(R.id.layoutTechRandom);
            View idVtech = v.findViewById(R.id.vTech);


            // Tech, drinks, status, preference and remarks are adjusted only outside full mode. In
            // full mode they keep their layout defaults, and isTechRegRequired stays false.
            if (!isShowFull) {
                if (registerSetting.getEnableTech() != null && registerSetting.getEnableTech() == true) {
                    layoutTech.setVisibility(View.VISIBLE);
                    layoutTechRandom.setVisibility(View.VISIBLE);
                    if (registerSetting.getTechRequire() != null && registerSetting.getTechRequire() == true) {
                        textEmptyTech.setHint(getContext().getString(R.string.required));
                        textEmptyTech.setHintTextColor(android.graphics.Color.RED);
                        this.isTechRegRequired = true;
                    }else{
                        this.isTechRegRequired = false;
                    }
                    btTechList.setVisibility(View.VISIBLE);
                    showLnService = true;
                } else {
                    lnTech.setVisibility(View.GONE);
                    layoutTech.setVisibility(View.GONE);
                    layoutTechRandom.setVisibility(View.GONE);
                    isTechRegRequired = false;
                    btTechList.setVisibility(View.GONE);
                    idVtech.setVisibility(View.GONE);
                }
            }


            //layoutDrinks
            LinearLayout layoutDrinks = (LinearLayout) v.findViewById(R.id.layoutDrinks);
            View idDrink = v.findViewById(R.id.vDrink);
            if (!isShowFull) {
                if (registerSetting.getEnableDrink() != null && registerSetting.getEnableDrink() == true) {
                    layoutDrinks.setVisibility(View.VISIBLE);
                    btnDrinks.setVisibility(View.VISIBLE);
                    showLnService = true;
                }
                else {
                    layoutDrinks.setVisibility(View.GONE);
                    // A disabled drinks section hides its button and divider with INVISIBLE, so
                    // the menu row keeps its spacing.
                    btnDrinks.setVisibility(View.INVISIBLE);
                    idDrink.setVisibility(View.INVISIBLE);
                }
            }


            //Status
            LinearLayout layoutStatus = (LinearLayout) v.findViewById(R.id.layoutStatus);
            if (!isShowFull) {
                if (registerSetting.getEnableStatus() != null && registerSetting.getEnableStatus() == true) {
                    layoutStatus.setVisibility(View.VISIBLE);
                    showOtherInfo = true;
                }
                else {
                    layoutStatus.setVisibility(View.GONE);
                }
            }


            //Preference
            LinearLayout layoutPreference = (LinearLayout) v.findViewById(R.id.layoutPreference);
            if (!isShowFull) {
                if (registerSetting.getEnablePreference() != null && registerSetting.getEnablePreference() == true) {
                    layoutPreference.setVisibility(View.VISIBLE);
                    showOtherInfo = true;
                }
                else {
                    layoutPreference.setVisibility(View.GONE);
                }
            }


            //layoutRemarks
            LinearLayout layoutRemarks = (LinearLayout) v.findViewById(R.id.layoutRemarks);

            if (!isShowFull) {
                if (registerSetting.getEnableRemarks() != null && registerSetting.getEnableRemarks() == true) {
                    layoutRemarks.setVisibility(View.VISIBLE);
                    showOtherInfo = true;
                } else {
                    layoutRemarks.setVisibility(View.GONE);
                }
            }

            LinearLayout layoutSubmit  = (LinearLayout) v.findViewById(R.id.layoutSubmit);

            // The step 2 and step 3 panels are hidden when none of their sections is visible.
            if(!showLnService && !isShowFull){
                layoutServiceAndTech.setVisibility(View.GONE);
            }

            if(!showOtherInfo && !isShowFull){
                layoutOtherInfo.setVisibility(View.GONE);
                TextView dashLineOne = (TextView) v.findViewById(R.id.dashLineOne);
                if(dashLineOne != null){
                    dashLineOne.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Runs even when the setting is null. The color button is always hidden, and each list
        // shows its empty text, including any red "required" hint, while nothing is selected.
        btnColors.setVisibility(View.GONE);
        lvTechs.setEmptyView(textEmptyTech);
        lvServices.setEmptyView(textEmptyService);
        lvServicesCat.setEmptyView(textEmptyServiceCat);
        lvColors.setEmptyView(textEmptyColor);
        lvDrinks.setEmptyView(textEmptyDrink);
    }

    /**
     * Holds the dialog through a weak reference so a pending runnable does not keep a closed
     * dialog in memory. It does nothing once the dialog is collected.
     * Holds the dialog weakly so a pending timer does not keep it alive. reserveTimer runs only
     * while the dialog is still reachable.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<CustomerCheckinDialog> customerReference;

        ReserveTimerRunnable(CustomerCheckinDialog customerCheckinDialog) {
            customerReference = new WeakReference<>(customerCheckinDialog);
        }

        @Override
        public void run() {
            if(customerReference.get() != null) {
                customerReference.get().reserveTimer();
            }
        }
    }

    /**
     * Called after almost every interaction to restart the countdown. The restart itself runs
     * later, when the posted runnable executes. This method also clears sync, so any handler that
     * calls it has released the click guard from that point on, even before its own
     * sync.set(false).
     */
    public synchronized void resetDelayTimeAsyncTask(){
        ReserveTimerRunnable reserveTimerRunnable = new ReserveTimerRunnable(this);
        // Restarts the timer on the main thread, which CountDownTimer needs.
        new Handler(Looper.getMainLooper()).post(reserveTimerRunnable);
        sync.set(false);
    }

    private synchronized void reserveTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The tick interval equals the total time, so onTick does nothing and onFinish fires once
        // after timeForCustomerService ms without a reset; with the default, that is 120 seconds.
        countDownTimer = new CountDownTimer(timeForCustomerService, timeForCustomerService) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Closes the helper dialogs and stops the countdown. The check-in dialog itself
                // stays open.
                closeAllDialogAndTimer();
            }
        }.start();
    }

    private void registerItemShowKeyboard() {

        // The mobile field gets the number and symbol keyboard. The text fields get the regular
        // one, and email gets its own placement values.
        registerShowNumberSymbolKeyBoard(edtMobile, true);

        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtMiddleName);
        registerShowKeyBoard(edtTemp);
        registerShowKeyBoard(edtSocialNetwork);
        registerShowKeyBoard(edtEmail, 0, 100, 1920, 460);
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtCustomerPrefer);

        // capitalize first letter
        setCapitalizeFirst1(edtFirstName);
        setCapitalizeFirst1(edtLastName);
        setCapitalizeFirst1(edtMiddleName);
        setCapitalizeFirst1(edtTemp);


    }





    /**
     * Customer Check In Dialog.
     */



    private void displayBasicCustomerInfos() {
        // The phone watcher is detached around setText, so a prefilled number does not start
        // another GetCustInfoTask. temp_mobile keeps the raw phone, and the S_GUESTLIST permission
        // chooses between the two display formats.
        if (CUST_INFO.getPhone() != null) {
            edtMobile.removeTextChangedListener(phoneTextChange);
            temp_mobile = CUST_INFO.getPhone();
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST")) {
                edtMobile.setText(FormatUtils.formatSymbolPhoneNumber(temp_mobile));
            } else {
                edtMobile.setText(FormatUtils.formatPhoneNumber(temp_mobile));
            }
            edtMobile.addTextChangedListener(phoneTextChange);
        }

        // A customer with an id is already known. The phone is locked and the personal fields are
        // prefilled. A stored birthday is locked too, while an empty one stays editable so it can
        // be added now.
        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            edtMobile.setEnabled(false);
            edtFirstName.setText(CUST_INFO.getFirstName());
            edtLastName.setText(CUST_INFO.getLastName());
            edtMiddleName.setText(CUST_INFO.getMiddleName());
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            edtEmail.setText(CUST_INFO.getEmail());
            String birthday = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            edtDOB.setText(birthday);
            if (!TextUtils.isEmpty(birthday)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            }
            if (CUST_INFO.getPreference() != null) {
                edtCustomerPrefer.setText(CUST_INFO.getPreference());
            }
            // A null classification shows both boxes unchecked. STU checks Yes and hides the Yes
            // row. Any other value hides the Yes/No pair and shows the No layout instead.
            if (CUST_INFO.getClassification() == null) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(true);
                lnCbYes.setVisibility(View.GONE);
                cbNo.setChecked(false);
            } else {
                layoutYesNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(true);
                layoutNo.setVisibility(View.VISIBLE);
            }
            // Only an order that has been saved, one with an id, hides the no-mobile and last-four
            // search controls and sets the booking type.
            if (ORDER_INFO != null && ORDER_INFO.getId() != null) {
                btnNoMobile.setVisibility(View.GONE);
                ((View) edtMobileLast4.getParent().getParent()).setVisibility(View.GONE);

                if (ORDER_INFO.getType() != null && ORDER_INFO.getType() == OrderType.APPT) {
                    // An appointment still in APPT status asks whether to check it in. OK fills
                    // the form and saves at once through renderOrderInfo(true). Cancel switches to
                    // walk-in and replaces ORDER_INFO with a new Order, so a later submit creates
                    // a new order instead of updating the appointment.
                    if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                        if (cancelDialog != null && cancelDialog.isShowing()) {
                            cancelDialog.dismiss();
                        }

                        StringBuilder appt = new StringBuilder();
                        appt.append(ORDER_INFO.getDate() != null ? DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy") : "");
                        if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
                            // A stored time of 14:05 is appended as 2:05 PM after the MM/dd/yyyy
                            // date.
                            Date apptTime = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
                            appt.append(" ");
                            appt.append(DateUtil.convertDatetoStringByPattern("h:mm a", apptTime));
                        }
                        cancelDialog = new AlertDialog.Builder(getContext()).create();
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View dialogView = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

                        final TextView mMessage = dialogView.findViewById(R.id.txtMessage);
                        mMessage.setText("Check-in your appointment ?\nAppt : " + appt.toString());
                        cancelDialog.setView(dialogView);

                        cancelDialog.setCanceledOnTouchOutside(false);
                        btnCancel.setOnClickListener(v -> {
                            tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                            isWalkin = true;
                            ORDER_INFO = new Order();
                            resetDelayTimeAsyncTask();
                            cancelDialog.dismiss();
                            sync.set(false);
                        });

                        btnOK.setOnClickListener(v -> {
                            tvBookingType.setText(getContext().getString(R.string.appt_title));
                            isWalkin = false;
                            renderOrderInfo(true);
                            resetDelayTimeAsyncTask();
                            cancelDialog.dismiss();
                            sync.set(false);
                        });

                        cancelDialog.show();
                        cancelDialog.getWindow().setGravity(Gravity.CENTER);
                        cancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        tvBookingType.setText(getContext().getString(R.string.appt_title));
                        isWalkin = false;
                        renderOrderInfo(false);
                    }
                } else {
                    tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                    isWalkin = true;
                    renderOrderInfo(false);
                }
            }
        } else {
            // New customer
            layoutYesNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the tech, services, categories, drinks, temp and remarks from ORDER_INFO into the
     * form and re-renders each list. The lists become copies, so later taps do not change the
     * order's own lists until saveOrder hands them back. With isValidForAppt true it saves right
     * away, which is how an accepted appointment gets checked in.
     */
    private void renderOrderInfo(boolean isValidForAppt) {
        // get techs
        selectedTechs.clear();
        if (ORDER_INFO.getTech() != null) {
            selectedTechs.add(ORDER_INFO.getTech());
        }
        displaySelectedTech();
        // get Services
        selectedServices.clear();
        if (ORDER_INFO.getSelectedServices() != null && !ORDER_INFO.getSelectedServices().isEmpty()) {
            selectedServices = new ArrayList<>(ORDER_INFO.getSelectedServices());
        }
        renderSelectedService();
        // get Service cat
        selectedServicesCat.clear();
        if (ORDER_INFO.getSelectedServicesCat() != null && !ORDER_INFO.getSelectedServicesCat().isEmpty()) {
            selectedServicesCat = new ArrayList<>(ORDER_INFO.getSelectedServicesCat());
        }
        renderSelectedServiceCat();
        // get drinks
        selectedDrinks.clear();
        if (ORDER_INFO.getSelectedDrinks() != null && !ORDER_INFO.getSelectedDrinks().isEmpty()) {
            selectedDrinks = new ArrayList<>(ORDER_INFO.getSelectedDrinks());
        }
        displaySelectedDrink();
        //Get temp
        edtTemp.setText(ORDER_INFO.getTemp());
        //get remarks
        if (ORDER_INFO.getRemarks() != null) {
            edtRemarks.setText(ORDER_INFO.getRemarks());
        }
        if (isValidForAppt) {
            saveOrder();
        }
    }

    /**
     * Binds the menu buttons and their handlers. Services, techs and drinks use the clickTo
     * methods, appointments use BtnApptOnClickListener, and colors use the inline handler below.
     */
    private void processActionMenu(View view) {
        layoutShowContent = view.findViewById(R.id.layoutShowContent);

        btnServices = view.findViewById(R.id.btnServices);
        btTechList = view.findViewById(R.id.btTechList);
        btnDrinks = view.findViewById(R.id.btnDrinks);
        btnAppointment = view.findViewById(R.id.btnAppointment);
        btnColors = view.findViewById(R.id.btnColors);

        btnServices.setOnClickListener(v -> clickToBtnService());
        btTechList.setOnClickListener(v -> clickToBtTechlist());
        btnDrinks.setOnClickListener(v -> clickToBtnDrinks());
        btnAppointment.setOnClickListener(new BtnApptOnClickListener(this));
        // Follows the same pattern as clickToBtnDrinks. KEEP_GROUP_INSTANCE goes to 0 and sync is
        // cleared, so the step switch runs; then the panel content is replaced and the colors
        // button is disabled to mark it as open.
        btnColors.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            showProcessing();
            KEEP_GROUP_INSTANCE = 0;
            sync.set(false);
            clickToBtnSelectServiceAndTech();
            layoutShowContent.removeAllViewsInLayout();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View colorView = inflater.inflate(R.layout.cust_presentation_layout_color, null);
            renderCategoryColors(colorView);
            layoutShowContent.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setEnableButton(true, true, true, true, false);
            hideProcessing();
            resetDelayTimeAsyncTask();
            LOGGER("btnColors");
            sync.set(false);
        });
    }

    /**
     * Lists currentAppt in the appointment view. An empty or missing list leaves the list view
     * without an adapter.
     */
    private void renderAppointment(View view) {
        ListView lvAppt = view.findViewById(R.id.lvAppointment);
        if (currentAppt == null || currentAppt.size() == 0) {
            return;
        }
        lvAppt.setAdapter(new CustApptAdapter(this.getContext(), currentAppt));
    }

    /**
     * Loads the active drink categories into a horizontal strip and shows the drinks of the first
     * one. Tapping a category highlights it and reloads the grid with that category's drinks. With
     * no categories, the strip stays empty and no grid is loaded.
     */
    private void renderCategoryDrinks(View v) {
        RecyclerView rvDrinkCats = v.findViewById(R.id.drinkCategory);
        rvDrinkCats.removeAllViewsInLayout();

        currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();

        if (currentCategoryDrinks == null || currentCategoryDrinks.size() == 0) {
            return;
        }
        rvDrinkCats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        drinkCatAdapter = new CustDrinkCatCheckInAdapter(getContext(), currentCategoryDrinks);
        rvDrinkCats.setAdapter(drinkCatAdapter);

        rvDrinkCats.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvDrinkCats, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                DrinkCategory selectedObj = currentCategoryDrinks.get(position);
                drinkCatAdapter.setSelectedPosition(position);
                drinkCatAdapter.notifyDataSetChanged();
                renderDrinks(v, selectedObj.getId());
                // resetDelayTimeAsyncTask already clears sync, so the guard ends here.
                resetDelayTimeAsyncTask();
                LOGGER("choose drink category");
                sync.set(false);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        renderDrinks(v, currentCategoryDrinks.get(0).getId());
    }

    /**
     * Grid of drinks for one category. Tapping a drink toggles it in selectedDrinks. An empty
     * category returns after clearing the grid's child views, without setting a new adapter.
     */
    private void renderDrinks(View view, Long drinkCatId) {
        GridView gridDrinks = view.findViewById(R.id.gridDrink);
        gridDrinks.removeAllViewsInLayout();
        currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(drinkCatId);
        if (currentDrinks == null || currentDrinks.size() == 0) {
            return;
        }
        gridDrinks.setAdapter(new CustDrinkCheckInAdapter(this.getContext(), currentDrinks));

        gridDrinks.setOnItemClickListener((parent, view1, position, id) -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // The highlight is reset because adding or removing an item shifts the row positions
            // in the selected list.
            DRINK_SELECTED_CURRENT_INDEX = -1;
            Drink selectedObj = currentDrinks.get(position);
            processSelectedDrink(selectedObj);
            resetDelayTimeAsyncTask();
            LOGGER("choose drink");
            sync.set(false);
        });
    }

    /**
     * Same flow as renderCategoryDrinks, for active color categories, with the first category's
     * colors shown at once.
     */
    private void renderCategoryColors(View v) {
        RecyclerView rvColorCats = v.findViewById(R.id.colorCategory);
        rvColorCats.removeAllViewsInLayout();
        currentCategoryColors = mDatabase.getColorCategoryModel().getColorCategoriesActive();
        if (currentCategoryColors == null || currentCategoryColors.isEmpty()) {
            return;
        }
        rvColorCats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorCatAdapter = new CustColorCatAdapter(getContext(), currentCategoryColors);
        rvColorCats.setAdapter(colorCatAdapter);
        rvColorCats.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvColorCats, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                ColorCategory selectedObj = currentCategoryColors.get(position);
                colorCatAdapter.setSelectedPosition(position);
                colorCatAdapter.notifyDataSetChanged();
                renderColors(v, selectedObj.getId());
                resetDelayTimeAsyncTask();
                LOGGER("choose drink category");
                sync.set(false);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        renderColors(v, currentCategoryColors.get(0).getId());
    }

    /**
     * Grid of colors for one category. Each tap toggles the color in selectedColors and resets the
     * highlight, for the same reason as drinks.
     */
    private void renderColors(View view, Long colorCatId) {
        GridView gridColors = view.findViewById(R.id.gridColor);
        gridColors.removeAllViewsInLayout();
        currentColors = mDatabase.getColorModel().getColorsByCategoryId(colorCatId);
        if (currentColors == null || currentColors.isEmpty()) {
            return;
        }
        gridColors.setAdapter(new CustColorAdapter(this.getContext(), currentColors));

        gridColors.setOnItemClickListener((parent, view1, position, id) -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            COLOR_SELECTED_CURRENT_INDEX = -1;
            Color selectedObj = currentColors.get(position);
            processSelectedColor(selectedObj);
            resetDelayTimeAsyncTask();
            LOGGER("choose drink");
            sync.set(false);
        });
    }

    /**
     * Toggles by id. The list is scanned in full, the last match is removed, and otherwise the
     * color is appended. With colors 1 and 2 selected, tapping 2 leaves [1] and tapping 3 gives
     * [1, 3]. Objects.equals treats two null ids as equal.
     */
    private void processSelectedColor(Color selectedObj) {
        boolean isRemove = false;
        int index = 0;
        for (int i = 0; i < selectedColors.size(); i++) {
            if (Objects.equals(selectedColors.get(i).getId(), selectedObj.getId())) {
                isRemove = true;
                index = i;
            }
        }
        if (isRemove) {
            selectedColors.remove(index);
        } else {
            selectedColors.add(selectedObj);
        }
        displaySelectedColor();
    }

    private void displaySelectedColor() {
        lvColors.removeAllViewsInLayout();
        if (selectedColors.size() > 0) {
            String[] values = new String[selectedColors.size()];
            for (int i = 0; i < selectedColors.size(); i++) {
                values[i] = selectedColors.get(i).getName();
            }
            adapterColor = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 38));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(android.graphics.Color.BLACK);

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
     * Splits the available techs and staff by their active flag, where null counts as inactive,
     * and sorts each group by nickname ignoring case. Only the active grid takes clicks. The
     * inactive grid is for display only, and its divider and label appear only when it has
     * entries.
     */
    private void renderTech(View v) {

        View viewLine = v.findViewById(R.id.viewLine);

        TextView textNotAvailable = v.findViewById(R.id.textNotAvailable);

        NoScrollableGridView gridActive = (NoScrollableGridView) v.findViewById(R.id.gridActiveTech);
        gridActive.removeAllViewsInLayout();

        NoScrollableGridView gridInactive = (NoScrollableGridView) v.findViewById(R.id.gridInactiveTech);
        gridInactive.removeAllViewsInLayout();

        List<Tech> loadDatas = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        activeTechs.clear();
        inactiveTechs.clear();
        for (Tech data : loadDatas) {
            if (data.getActive() != null && data.getActive())
                activeTechs.add(data);
            else
                inactiveTechs.add(data);
        }

        Collections.sort(activeTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
        gridActive.setAdapter(new CustTechCheckInAdapter(getContext(), activeTechs));

        // Tapping a tech replaces the single selected tech and clears edtTime, so a time picked
        // for another tech is not kept. The countdown reset here already releases sync before the
        // selection changes.
        gridActive.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                resetDelayTimeAsyncTask();
                LOGGER("choose tech");
                TECH_SELECTED_CURRENT_INDEX = -1;
                processSelectedTech(activeTechs.get(position));
                edtTime.getText().clear();
                sync.set(false);
            }

        });

        Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));

        gridInactive.setAdapter(new CustTechCheckInAdapter(getContext(), inactiveTechs));


        if (inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows all service categories and the services of the first one. Each category tap highlights
     * it, reloads the service grid and toggles that category in selectedServicesCat, whether or
     * not any services show.
     */
    private void renderCategoryServices(View v) {

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.serviceCategory);
        recyclerView.removeAllViewsInLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();

        // With no categories, sync is cleared and nothing loads, so the service grid is never
        // filled.
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }

        serviceCatAdapter = new CustServiceCatCheckinAdapter(getContext(), currentCategoryServices);
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View viewT, int position) {

                if (!sync.get()) {

                    sync.set(true);

                    ServiceCategory data = currentCategoryServices.get(position);

                    serviceCatAdapter.setSelectedPosition(position);
                    serviceCatAdapter.notifyDataSetChanged();

                    renderServices(v, data.getId());

                    resetDelayTimeAsyncTask();
                    LOGGER("choose service category");

                    // sync is released before the toggle, so the toggle and its re-render run
                    // outside the guard.
                    sync.set(false);

                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    processSelectedServiceCat(currentCategoryServices.get(position));
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {

        });

        renderServices(v, currentCategoryServices.get(0).getId());
    }

    /**
     * With categories enabled, the grid is left empty, and choices are made only through the
     * category strip. Otherwise the given category's services are shown, and each tap toggles that
     * service in selectedServices. getEnableServiceCategory is unboxed, so it must not be null
     * when a setting exists.
     */
    private void renderServices(View view, Long sCatId) {
        GridView gridServices = (GridView) view.findViewById(R.id.gridService);
        gridServices.removeAllViewsInLayout();

        RegisterSettingDto setting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        if (setting != null && setting.getEnableServiceCategory()) {
            return;
        }

        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(sCatId);

        if (currentServices == null || currentServices.size() == 0) {
            sync.set(false);
            return;
        }

        gridServices.setAdapter(new CustServiceCheckInAdapter(getContext(), currentServices));
        gridServices.setOnItemClickListener((parent, view1, position, id) -> {

            if (!sync.get()) {

                sync.set(true);

                // The highlight resets before the toggle because positions in the selected list
                // can shift.
                SERVICE_SELECTED_CURRENT_INDEX = -1;
                processSelectedService(currentServices.get(position));

                resetDelayTimeAsyncTask();
                LOGGER("choose service");

                sync.set(false);
            }

        });
    }

    /**
     * Opens the drink picker on step 2. KEEP_GROUP_INSTANCE is set to 0 and sync is cleared before
     * clickToBtnSelectServiceAndTech, which would otherwise return early. The drinks button is
     * then disabled, which also paints it as the open picker.
     */
    private void clickToBtnDrinks() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            layoutShowContent.removeAllViewsInLayout();

            View viewDrinks = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink_checkin, null);

            renderCategoryDrinks(viewDrinks);

            layoutShowContent.addView(viewDrinks, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setEnableButton(true, true, false, true, true);

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btnDrinks");
            sync.set(false);
        }
    }

    /**
     * Switches to step 3 unless it is already shown. This is the last step, so next is disabled,
     * back and submit are enabled, and canSubmit is set.
     */
    private void clickToBtnOtherInfo() {

        if (!sync.get()) {

            sync.set(true);

            // Already on this step: only the guard is released, and the countdown is not
            // restarted.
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
    }

    /**
     * Switches to step 2 unless it is already shown. Both back and next are enabled first; the
     * check below may then make this the last step.
     */
    private void clickToBtnSelectServiceAndTech() {

        if (!sync.get()) {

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
            boolean canNextStep = canSubmit;
            // When step 3 has nothing to show and full mode is off, step 2 is the last step, so
            // next is disabled and submit enabled here.
            if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks() || isShowFull) {

            } else {
                btnNext.setEnabled(false);
                btnNext.setAlpha(0.3f);
                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
                canSubmit = true;
            }

            resetDelayTimeAsyncTask();
            LOGGER("choose select service and tech group");

            sync.set(false);
        }
    }

    /**
     * Switches to step 1 and clears any open picker. Back is disabled because there is no earlier
     * step.
     */
    private void clickToBtnPersonalInfo() {

        if (!sync.get()) {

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
            boolean canNextStep = canSubmit;
            // When step 2 has no sections, step 1 is the only step, so its tab is drawn plain and
            // submit is enabled here.
            if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService()
                    || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()
                    || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()) {

            } else {
                btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);

                btnPersonalInfo.setBackground(null);

                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
            }

            resetDelayTimeAsyncTask();
            LOGGER("show personal infor V");
            sync.set(false);
        }
    }

    /**
     * Opens the service and category picker on step 2, using the same reset-then-switch pattern as
     * clickToBtnDrinks, with the services button marked as open.
     */
    private void clickToBtnService() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            layoutShowContent.removeAllViewsInLayout();

            setEnableButton(false, true, true, true, true);

            View viewService = LayoutInflater.from(getContext())
                    .inflate(R.layout.cust_presentation_layout_service_checkin, null);
            renderCategoryServices(viewService);

            layoutShowContent.setBackgroundResource(R.color.color_bg);
            layoutShowContent.addView(viewService, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btnServices");
            sync.set(false);
        }
    }

    /**
     * Opens the tech grid on step 2 with the same pattern. The category line of the shared layout
     * is hidden because techs have no categories.
     */
    private void clickToBtTechlist() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            layoutShowContent.removeAllViewsInLayout();

            View viewTechlist = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech_checkin, null);
            viewTechlist.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);

            renderTech(viewTechlist);

            layoutShowContent.addView(viewTechlist, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setEnableButton(true, false, true, true, true);

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btTechList");
            sync.set(false);

        }
    }

    /**
     * Called when the countdown ends. It dismisses every helper dialog that is showing, asks both
     * time adapters to close theirs, and cancels the countdown. It is synchronized on this dialog,
     * like resetDelayTimeAsyncTask and reserveTimer.
     */
    synchronized void closeAllDialogAndTimer() {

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
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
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
     * Toggles a drink by id, in the same way as processSelectedColor: the last match is removed,
     * or else the drink is appended. The list is then redrawn.
     */
    private void processSelectedDrink(Drink data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedDrinks.remove(position);
        } else {
            selectedDrinks.add(data);
        }
        displaySelectedDrink();
    }

    /**
     * Rebuilds the drink list with 50-pixel single-line rows. The highlighted row uses the second
     * choose color with white text, and the others use the first choose color with black text.
     */
    private void displaySelectedDrink() {
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0) {

            String[] data = new String[selectedDrinks.size()];
            for (int i = 0; i < selectedDrinks.size(); i++) {
                data[i] = selectedDrinks.get(i).getName();
            }

            adapterDrink = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, data) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);

                    TextView text = (TextView) view.findViewById(android.R.id.text1);

                    text.setMaxLines(1);
                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20f);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(android.graphics.Color.BLACK);

                    if (position == DRINK_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(android.graphics.Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(android.graphics.Color.BLACK);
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
     * Keeps at most one tech: the list is cleared and the new one added.
     */
    private void processSelectedTech(Tech data) {
        selectedTechs.clear();
        selectedTechs.add(data);

        displaySelectedTech();

    }

    /**
     * Toggles a category by id, like processSelectedColor, then redraws the category list.
     */
    private void processSelectedServiceCat(ServiceCategory data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedServicesCat.remove(position);
        } else {
            selectedServicesCat.add(data);
        }
        renderSelectedServiceCat();
    }

    /**
     * Toggles a service by id, like processSelectedColor. renderSelectedService then redraws the
     * list and recomputes the estimate.
     */
    private void processSelectedService(Service data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedServices.remove(position);
        } else {
            selectedServices.add(data);
        }
        renderSelectedService();
    }



    /**
     * Lists the selected techs by nickname, using the same row styling and highlight colors as the
     * drink list.
     */
    private void displaySelectedTech() {
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0) {
            final String[] technician = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                technician[i] = selectedTechs.get(i).getNickName();
            }

            adapterTech = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, technician) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setMaxLines(1);
                    text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(android.graphics.Color.BLACK);

                    if (position == TECH_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(android.graphics.Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(android.graphics.Color.BLACK);
                    }
                    return view;
                }
            };
            lvTechs.setAdapter(adapterTech);
        } else {
            lvTechs.setAdapter(null);
        }

    }

    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            final String[] serviceArray = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                // Long category names are cut with cutLineWithMaxLength at 27 before display.
                serviceArray[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
            }

            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, serviceArray) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setMaxLines(1);
                    text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(android.graphics.Color.BLACK);

                    if (position == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(android.graphics.Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(android.graphics.Color.BLACK);
                    }
                    return view;
                }
            };
            lvServicesCat.setAdapter(adapterServiceCat);
        } else {
            lvServicesCat.setAdapter(null);
        }
    }

    /**
     * Sums the sale prices into the estimate shown under the list. For example, 25 and 40.5 give
     * 65.5, formatted with df2, and an empty list shows a zero total. Each row is inflated fresh
     * and reads its name and price straight from selectedServices. The price is hidden and the
     * name centred unless DisplayServiceAmount is true.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        double totalEstimateAmount = 0;
        if (selectedServices.size() > 0) {
            String[] service = new String[selectedServices.size()];
            String[] price = new String[selectedServices.size()];
            String[] arr = new String[selectedServices.size()];
            for (int i = 0; i < selectedServices.size(); i++) {
                service[i] = selectedServices.get(i).getName();
                price[i] = selectedServices.get(i).getSalePrice().toString();
                totalEstimateAmount += selectedServices.get(i).getSalePrice();
            }
            if (service.length > 0) {
                for (int i = 0; i < service.length; i++) {
                    arr[i] = String.format("%1$10s %2$-10s", service[i], price[i]);
                }

            }
            adapterService = new ChoosenServiceAdapter(getContext(), this.selectedServices) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    getItem(position);
                    convertView = LayoutInflater.from(CustomerCheckinDialog.this.getContext()).inflate(R.layout.adapter_choosen_service_checkin, null);
                    TextView tvServiceName = (TextView) convertView.findViewById(R.id.txtserviceName);
                    TextView tvServicePrice = (TextView) convertView.findViewById(R.id.txtservicePrice);

                    tvServiceName.setText(CustomerCheckinDialog.this.selectedServices.get(position).getName());
                    tvServiceName.setTextSize(20);
                    tvServicePrice.setText("$ " + CustomerCheckinDialog.this.selectedServices.get(position).getSalePrice().toString());
                    tvServicePrice.setTextSize(20);

                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        convertView.setBackgroundColor(CustomerCheckinDialog.this.getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tvServiceName.setTextColor(android.graphics.Color.WHITE);
                        tvServicePrice.setTextColor(android.graphics.Color.WHITE);
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null
                                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            tvServicePrice.setVisibility(View.VISIBLE);
                        } else {
                            tvServicePrice.setVisibility(View.GONE);
                            tvServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } else {
                        convertView.setBackgroundColor(CustomerCheckinDialog.this.getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tvServiceName.setTextColor(android.graphics.Color.BLACK);
                        tvServicePrice.setTextColor(android.graphics.Color.BLACK);
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null
                                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            tvServicePrice.setVisibility(View.VISIBLE);
                        } else {
                            tvServicePrice.setVisibility(View.GONE);
                            tvServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }
                    return convertView;
                }
            };
            lvServices.setAdapter(adapterService);
        } else {
            lvServices.setAdapter(null);
        }

        tvEstimateAmount.setText(String.format("$ %s", FormatUtils.df2.format(totalEstimateAmount)));
    }

    /**
     * Checks, in this order: a phone of at least 12 characters; required first and last names; the
     * email format when an email is filled; required service, category and tech; date and time
     * given together; and a time today that is not already past. The first failure shows a
     * message, moves to the step holding the field and returns false. Each branch clears sync
     * before switching steps, because submit set it and the step methods return while it is set.
     */
    private boolean validateOrder() {
        if (TextUtils.isEmpty(edtMobile.getText()) || edtMobile.getText().toString().length() < 12) {
            sync.set(false);
            requiredFieldInForm("Please enter your mobile phone");
            clickToBtnPersonalInfo();
            edtMobile.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else {
            RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
            if (registerSettingDto != null && registerSettingDto.getRequireFirstName() && TextUtils.isEmpty(edtFirstName.getText())) {
                sync.set(false);
                requiredFieldInForm("Please enter First Name");
                clickToBtnPersonalInfo();
                edtFirstName.requestFocus();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (registerSettingDto != null && registerSettingDto.getRequireLastName() && TextUtils.isEmpty(edtLastName.getText())) {
                sync.set(false);
                requiredFieldInForm("Please enter Last Name");
                clickToBtnPersonalInfo();
                edtLastName.requestFocus();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (edtEmail.getText().toString().length() > 0 && !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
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
            } else if (edtDate.getText().length() > 0 && edtTime.getText().length() > 0) {
                sync.set(false);
                Date aptDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
                // Only an appointment for today is compared with the clock. If the time cannot be
                // parsed, the current time is used in its place.
                if(DateUtils.isToday(aptDate.getTime())){
                    Date aptTime = null;
                    try {
                        aptTime = DateUtil.formatStringToDate(edtTime.getText().toString(), "hh:mm a");
                    } catch (Exception e) {
                    }
                    Date appTime = DateUtil.summaryDateAndTime(aptDate, aptTime == null ? new Date() : aptTime);
                    if(appTime != null && appTime.getTime() < Calendar.getInstance().getTimeInMillis()){
                        requiredFieldInForm("Incorrect time\nPlease re-enter");
                        edtTime.requestFocus();
                        resetDelayTimeAsyncTask();
                        return false;
                    }
                }
            }
        }


        // Success also restarts the countdown. The caller then saves or asks for confirmation.
        resetDelayTimeAsyncTask();
        return true;

    }

    /**
     * Shows one past bill in a window anchored to the bottom end of the screen with fixed offsets.
     * The window is built on the first call and reused, so every call looks up and refills its
     * views.
     */
    @Override
    public void showCustomerBill(CustomerBill customerBill) {
        resetDelayTimeAsyncTask();
        if(customerBillDialog == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View promptsView = inflater.inflate(R.layout.fragment_report_customer_bill, null);
            customerBillDialog = new AlertDialog.Builder(getContext())
                .create();
            customerBillDialog.setView(promptsView);
            customerBillDialog.setCanceledOnTouchOutside(true);
            customerBillDialog.show();
            customerBillDialog.getWindow().setLayout(ConfigUtil.convertDpToPixel(getContext(), 800), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wmlp = customerBillDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.BOTTOM|Gravity.END;
            wmlp.x = 600;   //x position
            wmlp.y = 320;   //y position
            customerBillDialog.getWindow().setAttributes(wmlp);
        }
        NoScrollableGridView serviceList = customerBillDialog.findViewById(R.id.serviceList);
        TextView textSubTotal = customerBillDialog.findViewById(R.id.textSubTotal);
        TextView textDiscount = customerBillDialog.findViewById(R.id.textDiscount);
        TextView textPromotion = customerBillDialog.findViewById(R.id.textPromotion);
        TextView textTotalPayment = customerBillDialog.findViewById(R.id.textTotalPayment);
        TextView customerName = customerBillDialog.findViewById(R.id.customerName);
        TextView billNo = customerBillDialog.findViewById(R.id.textBillNo);
        TextView cash = customerBillDialog.findViewById(R.id.textCash);
        TextView credit = customerBillDialog.findViewById(R.id.textCreditCard);
        TextView giftCard = customerBillDialog.findViewById(R.id.textGiftCard);
        TextView other = customerBillDialog.findViewById(R.id.textOther);
        TextView debit = customerBillDialog.findViewById(R.id.textDebitCard);
        TextView check = customerBillDialog.findViewById(R.id.textCheck);
        TextView textAddition = customerBillDialog.findViewById(R.id.textAddition);
        TextView textPayment = customerBillDialog.findViewById(R.id.textPayment);
        TextView textRedeemValue = customerBillDialog.findViewById(R.id.textRedeemValue);


        customerName.setText(customerBill.getCustomer().getFirstName());
        billNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
        textSubTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
        textPromotion.setText((customerBill.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(customerBill.getPromotion()));
        textDiscount.setText((customerBill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(customerBill.getDiscount()));
        textTotalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));

        String additionStr = customerBill.getBill().getBankStatus();
        // The default colors are captured once, before any bill can turn them red.
        if (billPaymentColors == null) {
            billPaymentColors = textPayment.getTextColors();
            billTotalPaymentColors = textTotalPayment.getTextColors();
        }
        // A non-empty bank status turns payment and total red and shows the status text.
        if(additionStr.isEmpty()){
            textPayment.setTextColor(billPaymentColors);
            textTotalPayment.setTextColor(billTotalPaymentColors);
            textAddition.setVisibility(View.GONE);
        }else{
            textPayment.setTextColor(android.graphics.Color.RED);
            textTotalPayment.setTextColor(android.graphics.Color.RED);
            textAddition.setVisibility(View.VISIBLE);
            textAddition.setText(additionStr);
        }
        // The row for each payment method is shown only when its amount is non-zero.
        if (customerBill.getBill().getCash() != 0) {
            cash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash()));
            ((View)cash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)cash.getParent()).setVisibility(View.GONE);
        }

        //credit card
        if (customerBill.getBill().getCreditCard() != 0) {
            credit.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard()));
            ((View)credit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)credit.getParent()).setVisibility(View.GONE);
        }

        //giftcard
        if (customerBill.getBill().getGiftCard() != 0) {
            giftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard()));
            ((View)giftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)giftCard.getParent()).setVisibility(View.GONE);
        }

        //other
        if (customerBill.getBill().getOtherPayment() != 0) {
            other.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment()));
            ((View)other.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)other.getParent()).setVisibility(View.GONE);
        }

        //debit card
        if (customerBill.getBill().getDebitCard() != 0) {
            debit.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard()));
            ((View)debit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)debit.getParent()).setVisibility(View.GONE);
        }

        //redeem value
        if (customerBill.getBill().getRedeemedAmt() != 0) {
            textRedeemValue.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt()));
            ((View)textRedeemValue.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textRedeemValue.getParent()).setVisibility(View.GONE);
        }

        //check
        if (customerBill.getBill().getCheckAmount() != 0) {
            check.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount()));
            ((View)check.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)check.getParent()).setVisibility(View.GONE);
        }

        // Groups service positions by tech nickname. For details A (main tech), B, A, the map
        // holds A as " (1), (3)" and B as " (2)", so the main line reads "A (1), (3)" and the
        // support line "B (2)". Several supporting techs are joined with " - " in HashMap order,
        // which need not match the bill order.
        String mainTech = null;
        int serviceIDX = 0;
        Map<String, String> mapSupTechsService = new HashMap<>();
        List<Service> services = new ArrayList<>();
        for (BillDetail billDetail : customerBill.getDetails()) {
            Service mService = new Service();
            mService.setSalePrice(billDetail.getServicePrice());
            mService.setName(billDetail.getServiceName());
            mService.setId(billDetail.getServiceId());
            services.add(mService);
            if (billDetail.getMainTech()) {
                mainTech = billDetail.getTechNick();
            }
            serviceIDX += 1;
            String serviceSeq = mapSupTechsService.get(billDetail.getTechNick());
            if (serviceSeq == null) {
                serviceSeq = " (" + serviceIDX + ")";
            } else {
                serviceSeq += ", (" + serviceIDX + ")";
            }
            mapSupTechsService.put(billDetail.getTechNick(), serviceSeq);
        }
        String mainTechServices = mainTech + mapSupTechsService.get(mainTech);
        mapSupTechsService.remove(mainTech);

        StringBuilder supportedTechServices = new StringBuilder();
        for (Map.Entry<String, String> techServicesEntry : mapSupTechsService.entrySet()) {
            if (supportedTechServices.length() == 0) {
                supportedTechServices.append(techServicesEntry.getKey());
                supportedTechServices.append(techServicesEntry.getValue());
            } else {
                supportedTechServices.append(" - ");
                supportedTechServices.append(techServicesEntry.getKey());
                supportedTechServices.append(techServicesEntry.getValue());
            }
        }

        ((TextView) customerBillDialog.findViewById(R.id.mainTechServices)).setText(mainTechServices);
        TextView supportTechServices = customerBillDialog.findViewById(R.id.supportTechServices);
        // The support row disappears when the main tech did every service.
        if (supportedTechServices.length() == 0) {
            ((ViewGroup) supportTechServices.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) supportTechServices.getParent()).setVisibility(View.VISIBLE);
            supportTechServices.setText(supportedTechServices.toString());
        }
        serviceList.setAdapter(new ServiceReceiptAdapter(getContext(), services).setServiceReceiptType(ServiceReceiptType.CUSTOMER_REPORT));
        customerBillDialog.show();
    }




    /**
     * Each flag enables its menu button. A disabled button gets the service_active background,
     * marking the picker that is open, and an enabled one gets service_add.
     */
    private void setEnableButton(boolean bntService, boolean btnTech, boolean btnDrink, boolean btnAppt, boolean btnColor) {
        btnServices.setEnabled(bntService);
        setBackgroundMenuButton(btnServices, !bntService);
        btTechList.setEnabled(btnTech);
        setBackgroundMenuButton(btTechList, !btnTech);
        btnDrinks.setEnabled(btnDrink);
        setBackgroundMenuButton(btnDrinks, !btnDrink);
        btnAppointment.setEnabled(btnAppt);
        setBackgroundMenuButton(btnAppointment, !btnAppt);
        btnColors.setEnabled(btnColor);
        setBackgroundMenuButton(btnColors, !btnColor);
    }

    private void setBackgroundMenuButton(Button btn, boolean enable) {
        if (enable) {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_active));
        } else {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
        }
    }

    /**
     * Upper-cases the first character only when the field holds exactly one character; for
     * example, "j" becomes "J". The setText call re-enters this watcher, which stops there because
     * "J" is already upper case. Later letters, and pasted text of two or more characters, are
     * left as typed.
     */
    private void setCapitalizeFirst1(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                String strInput = s.toString();

                String strUpCase = strInput.toUpperCase();
                if (!strInput.equals(strUpCase) && strInput.length() == 1) {
                    // Upper case the string here:
                    edt.setText(strUpCase);

                    // Update the cursor position:
                    edt.setSelection(1);
                }
            }
        });
    }

    /**
     * Builds a title such as the upper-cased nickname, " - ", the short weekday, ", " and
     * choosingDate as MM/dd/yyyy. It is empty when no tech is selected, and choosingDate must
     * already be set.
     */
    private void renderTechAndDate(TextView tvScreenTitle) {
        if (!selectedTechs.isEmpty()) {
            String text = selectedTechs.get(0).getNickName().toUpperCase();
            text = text + " - ";
            text += DateUtil.formatDate(choosingDate, "E");
            text += ", ";
            text += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
            tvScreenTitle.setText(text);
        } else {
            tvScreenTitle.setText("");
        }
    }

    /**
     * A negative decreaseYear caps the picker at today minus that many years. Zero or a positive
     * value makes today the earliest selectable day.
     */
    private void showDatePickerDialog(EditText edtTarget, boolean isBirthDayVersion) {
        int style = AlertDialog.THEME_TRADITIONAL;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        android.widget.DatePicker datePickerDialog = (android.widget.DatePicker) view.findViewById(R.id.datePicker);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.setCalendarViewShown(true);

        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        if (decreaseYear < 0) {
            mCalendar.set(Calendar.YEAR, year + decreaseYear);
            datePickerDialog.setMaxDate(mCalendar.getTimeInMillis());
        } else {
            datePickerDialog.setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
        builder.setView(view);


        builder.setPositiveButton("OK", (dialog, which) -> {
            int day = datePickerDialog.getDayOfMonth();
            int month = datePickerDialog.getMonth();
            int year1 = datePickerDialog.getYear();
            String dateText;
            // DatePicker months count from 0, so month index 2 and day 5 give "03/05". The
            // birthday form stops there, and the other form adds "/" and the year.
            if (isBirthDayVersion) {
                dateText = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day;
            } else {
                dateText = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year1;
            }

            edtTarget.setText(dateText);
            resetDelayTimeAsyncTask();
        }).setNegativeButton("CANCEL ", (dialog, which) -> {
            resetDelayTimeAsyncTask();
        });


        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //calendar view
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        // The calendar sizing above sets fixed sizes on the first two children of the picker's
        // first child. It depends on the platform's internal DatePicker view structure.
        customDialogDatePicker.show();

    }


    /**
     * Picks a month and day only. An existing value is parsed with the year 1996, a leap year, so
     * "02/29" is accepted. The day range follows the chosen month. OK writes MM/dd with zero
     * padding; for example, month 9 and day 7 give "09/07".
     */
    private void showBirthdayDatePickerDialog(EditText edtTarget) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cust_present_number_date_picker_dialog, null);
        final NumberPicker pickerDay = (NumberPicker) view.findViewById(R.id.picker_day);
        pickerDay.setOnValueChangedListener((numberPicker, i, i1) -> resetDelayTimeAsyncTask());

        final NumberPicker pickerMonth = (NumberPicker) view.findViewById(R.id.picker_month);
        pickerMonth.setMinValue(1);
        pickerMonth.setMaxValue(12);
        pickerMonth.setOnValueChangedListener((numberPicker, i, i1) -> {
            onChangeDayByMonthForBirthdayCalendar(i1, pickerDay);  //Set day
            resetDelayTimeAsyncTask();
        });


        if (!TextUtils.isEmpty(edtTarget.getText())) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(DateUtil.formatStringToDate(edtTarget.getText().toString() + "/1996", "MM/dd/yyyy"));
            pickerMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
            onChangeDayByMonthForBirthdayCalendar(mCalendar.get(Calendar.MONTH) + 1, pickerDay);
            pickerDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            onChangeDayByMonthForBirthdayCalendar(1, pickerDay);  //Set day
        }

        TextView myMsg = new TextView(getContext());
        myMsg.setText("Select Date");
        myMsg.setPadding(20, 20, 20, 20);
        myMsg.setTextColor(android.graphics.Color.WHITE);
        myMsg.setCompoundDrawablePadding(30);
        myMsg.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        myMsg.setTextSize(24);


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        builder.setCustomTitle(myMsg);
        builder.setView(view);

        builder.setPositiveButton("OK", (dialog, which) -> {
            int day = pickerDay.getValue();
            int month = pickerMonth.getValue();

            edtTarget.setText((month <= 9 ? "0" : "") + month + "/" + (day >= 10 ? "" : "0") + day);
            resetDelayTimeAsyncTask();

        }).setNegativeButton("CANCEL ", (dialog, which) -> {
            resetDelayTimeAsyncTask();
        });

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetDelayTimeAsyncTask();
    }


    /**
     * Sets the day range for the month. February allows 29, matching the leap year used when
     * parsing. A value outside 1 to 12 leaves the range unchanged. NumberPicker lowers a value
     * above the new maximum to that maximum, so day 31 becomes 30 when April is chosen.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker pickerDay) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                pickerDay.setMinValue(1);
                pickerDay.setMaxValue(31);
                break;
            case 2:
                pickerDay.setMinValue(1);
                pickerDay.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                pickerDay.setMinValue(1);
                pickerDay.setMaxValue(30);
                break;
        }
    }

    /**
     * Date picker for the appointment time view, with today as the earliest day. OK is handled by
     * DatePickerOnClickListener, which sets choosingDate and refreshes the excluded times.
     */
    private void showDatePickerApptOnDialog() {
        int style = AlertDialog.THEME_TRADITIONAL;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        final android.widget.DatePicker datePickerDialog = (android.widget.DatePicker) view.findViewById(R.id.datePicker);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.setCalendarViewShown(true);
        datePickerDialog.setMinDate(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
        builder.setView(view);

        builder.setPositiveButton("OK", new DatePickerOnClickListener(datePickerDialog, this))
                .setNegativeButton("CANCEL ", (dialog, which) -> {
                    resetDelayTimeAsyncTask();
                });

        dialogPicker = builder.create();
        dialogPicker.setCanceledOnTouchOutside(false);
        dialogPicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogPicker.getContext().setTheme(0);

        //calendar view
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        dialogPicker.show();
    }


    /**
     * Entry point for a picked time slot. Setting the text runs the edtTime watcher, which keeps
     * the 24-hour value and shows it in 12-hour form.
     */
    public void displayTimeAppt(String result_time) {
        edtTime.setText(result_time);
    }


    /**
     * Copies the form into CUST_INFO and ORDER_INFO and starts CreateOrderTask. Submit runs
     * validateOrder before calling it; the accepted-appointment path in renderOrderInfo does not.
     */
    private void saveOrder() {
        // temp_mobile, the stored phone of a loaded customer, wins over the typed text. Typed text
        // is stored without dashes.
        CUST_INFO.setPhone(!TextUtils.isEmpty(temp_mobile) ? temp_mobile : edtMobile.getText().toString().replaceAll("-", ""));
        // An empty first name is saved as "Unk". The other text fields are saved as typed,
        // including empty strings.
        CUST_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText()) ? edtFirstName.getText().toString() : "Unk");
        CUST_INFO.setLastName(edtLastName.getText().toString());
        CUST_INFO.setMiddleName(edtMiddleName.getText().toString());
        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            // birthday is entered without a year, a fixed year is appended
            String dateToParser = edtDOB.getText() + "/1996";
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(dateToParser, "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }

        if (CUST_INFO.getId() == null) {
            //Create new
            CUST_INFO.setCreatedDate(new Date());
        }
        // A checked Yes saves STU. No, or neither box checked, saves NEW.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());
        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtCustomerPrefer.getText().toString());
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());

        //Save Order
        ORDER_INFO.setCustomer(CUST_INFO);
        ORDER_INFO.setTemp(edtTemp.getText().toString());
        // An empty date leaves the order's existing date untouched.
        if (edtDate.getText().toString().length() > 0) {
            ORDER_INFO.setDate(DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy"));
        }
        if (KEEP_TIME_24H_FORMAT.length() > 0) {
            ORDER_INFO.setTime(KEEP_TIME_24H_FORMAT);
        }

        // An order without an id becomes a walk-in: status and type WI, and the time set to empty,
        // which replaces the value just copied from KEEP_TIME_24H_FORMAT. A saved order in APPT
        // status becomes WI, which is what converts an appointment on check-in.
        if (ORDER_INFO.getId() == null) { //Create new
            ORDER_INFO.setStatus(OrderStatus.WI);
            ORDER_INFO.setWiTime(new Date());
            ORDER_INFO.setType(OrderType.WI);
            ORDER_INFO.setTime("");
        } else {
            if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
                ORDER_INFO.setStatus(OrderStatus.WI);
                ORDER_INFO.setWiTime(new Date());
            }
        }
        // The order date and walk-in time are set to now on every save, whatever the branch above
        // did.
        ORDER_INFO.setOrderDate(new Date());
        ORDER_INFO.setWiTime(new Date());

        // When a tech is required, the first selected one is used, and the order's tech is left as
        // it was if none is selected. Otherwise an empty selection gets a random tech, provided
        // getRandomTech returns one with an id.
        if (this.isTechRegRequired) {
            if (selectedTechs.size() > 0) {
                ORDER_INFO.setTech(this.selectedTechs.get(0));
            }
        } else {

            if (this.selectedTechs.isEmpty()) {

                Tech randomTech = mDatabase.getTechModel().getRandomTech();
                if (randomTech != null && randomTech.getId() != null) {
                    ORDER_INFO.setTech(randomTech);
                }

            } else {
                ORDER_INFO.setTech(this.selectedTechs.get(0));
            }
        }

        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());
        ORDER_INFO.setRemarks(edtRemarks.getText().toString());
        // The interest field is always saved as an empty string.
        ORDER_INFO.setInterest("");
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());

        // A UUID is given to orders whose UUID is null or empty. Any existing UUID is kept, so
        // saving the same new order again is caught as a duplicate.
        if ((ORDER_INFO.getUuid() == null) || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }

        RegisterSettingDto regSetting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // When services are enabled, the categories are rebuilt from the categories of the chosen
        // services, replacing any categories picked directly. Duplicates stay, so two services in
        // category 3 list category 3 twice. Services whose category is not found locally add
        // nothing.
        if (regSetting.getEnableServiceCategory() != null && regSetting.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        }

        if (regSetting.getEnableService() != null && regSetting.getEnableService()) {
            List<ServiceCategory> deductServicesCategories = new ArrayList<>();
            for (Service service : selectedServices) {
                ServiceCategory sc = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(service.getCategoryId());
                if (sc != null && sc.getId() != null) {
                    deductServicesCategories.add(sc);
                }
            }
            ORDER_INFO.setSelectedServicesCat(deductServicesCategories);
        }

        // The same list objects are handed to the order, so later edits to the selections also
        // change ORDER_INFO.
        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        ORDER_INFO.setSelectedColors(selectedColors);

        new CreateOrderTask(this).execute();

    }


    /**
     * Fills the personal fields from a customer with a positive id, or clears them for one
     * without. Social network, preference, the final birthday text and the classification layout
     * come from CUST_INFO rather than from the argument, so both should be the same customer, as
     * they are when btnNoMobile calls this.
     */
    private void renderCustomer(Customer customer) {
        if (customer.getId() != null && customer.getId() > 0) {
            edtFirstName.setText(TextUtils.isEmpty(customer.getFirstName()) ? "" : customer.getFirstName());
            edtLastName.setText(!TextUtils.isEmpty(customer.getLastName()) ? customer.getLastName() : "");
            edtMiddleName.setText(customer.getMiddleName() != null ? customer.getMiddleName() : "");
            edtEmail.setText(!TextUtils.isEmpty(customer.getEmail()) ? customer.getEmail() : "");
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            if (CUST_INFO.getPreference() != null)
                edtCustomerPrefer.setText(CUST_INFO.getPreference());
            edtDOB.setText(customer.getBirthday() != null ? DateUtil.convertDateToString(customer.getBirthday()) : "");
            String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            // The birthday is written twice; the MM/dd text from CUST_INFO is the one that
            // remains.
            edtDOB.setText(dob);

            if (!TextUtils.isEmpty(dob)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            }

            // setSelected changes only the selected state. The checked state is set by the block
            // below.
            if (customer.getClassification() != null) {
                cbNo.setSelected(customer.getClassification() != Classification.STU);
                cbYes.setSelected(customer.getClassification() == Classification.STU);
            }
            if (CUST_INFO.getClassification() == null) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(true);
                lnCbYes.setVisibility(View.GONE);
                cbNo.setChecked(false);
            } else {
                layoutYesNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(true);
                layoutNo.setVisibility(View.VISIBLE);
            }

        } else {
            // A new customer: names, email, social network and birthday are cleared, and the
            // birthday is made editable. Middle name and preference keep their current text.
            edtFirstName.getText().clear();
            edtFirstName.requestFocus();
            edtLastName.getText().clear();
            edtEmail.getText().clear();
            edtSocialNetwork.getText().clear();
            edtDOB.getText().clear();
            edtDOB.setEnabled(true);
            edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            layoutYesNo.setVisibility(View.VISIBLE);
            layoutNo.setVisibility(View.GONE);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        }
    }



    /**
     * Has an empty body, so every LOGGER call has no effect.
     */
    private void LOGGER(String msg) {
    }

    /**
     * Lets the user pick one of several customers who share the last four digits. Each entry shows
     * the formatted phone and the first name padded to 18 characters in a monospace spinner, so
     * the columns line up. OK writes the chosen phone into edtMobile, which starts the full lookup
     * in phoneTextChange. Both buttons clear sync.
     */
    private void showCustomersDialog(List<Customer> lstCusts) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Setting Dialog Title
        alertDialog.setTitle("Select Customer");

        // Setting Dialog Layout
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_customer, null);
        List<String> lstPhoneAndFirstNames = new ArrayList<>();
        for (Customer c : lstCusts) {
            lstPhoneAndFirstNames.add(String.format("%s  %s",
                    FormatUtils.formatPhoneNumber(c.getPhone().trim()),
                    StringUtils.padLeft(c.getFirstName().trim(),18)));
        }

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerCustomer);
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(),
                lstPhoneAndFirstNames.toArray(new String[0]));
        dataAdapter.setMonospace(true);
        dataAdapter.setTextSize(22.0F);
        spinner.setAdapter(dataAdapter);

        alertDialog.setView(dialogView);

        // Setting Positive "Yes" Button
        alertDialog.setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    Customer c = lstCusts.get(spinner.getSelectedItemPosition());
                    edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
                    dialog.cancel();
                    sync.set(false);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    // on pressing cancel button
                    dialog.cancel();
                    sync.set(false);
                });

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        dialog.show();
        dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * OK handler of the appointment date picker. It sets choosingDate and then refreshes the
     * excluded times: a real tech's appointments for that day are fetched, while a tech whose
     * nickname is RANDOM only excludes today's past times. The RANDOM branch needs both time
     * adapters to exist.
     */
    private class DatePickerOnClickListener implements DialogInterface.OnClickListener{

        private DatePicker datePicker;
        CustomerCheckinDialog custPresenter;

        DatePickerOnClickListener(DatePicker datePicker, CustomerCheckinDialog custPresenter) {
            this.datePicker = datePicker;
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year =  datePicker.getYear();
            // Same zero-padding rule as showDatePickerDialog: month index 10 and day 3 give
            // "11/03/" followed by the year.
            String dateStr = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
            choosingDate = DateUtil.formatStringToDate(dateStr, "MM/dd/yyyy");

            if(!selectedTechs.isEmpty()) {
                Tech selectedTech = selectedTechs.get(0);
                if(!selectedTech.getNickName().equals("RANDOM")) {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    task.setDate(dateStr);
                    task.execute();
                } else {
                    //Tech Random
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(dateStr));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                }
            }

            renderTechAndDate(displayTechDate);
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }
    }


    /**
     * Tech spinner in which position 0 means a random tech and position n maps to entry n - 1 of
     * lstTechActivated. After changing the selection, it refreshes the excluded times for
     * choosingDate in the same way the date picker does.
     */
    private class SpinnertechSelectedListener implements AdapterView.OnItemSelectedListener{

        CustomerCheckinDialog custPresenter;
        private List<Tech> lstTechActivated;

        SpinnertechSelectedListener(List<Tech> lstTechActivated, CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
            this.lstTechActivated = lstTechActivated;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            if(pos == 0) {
                Tech tech = mDatabase.getTechModel().getRandomTech();
                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            } else {
                Tech tech = lstTechActivated.get(pos - 1);
                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            }
            displaySelectedTech();

            if(!selectedTechs.isEmpty()) {
                Tech firstTech = selectedTechs.get(0);
                if(!firstTech.getNickName().equals("RANDOM")) {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    String date = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    task.setDate(date);
                    task.execute();
                } else {
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();

                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                }
            }
            renderTechAndDate(displayTechDate);
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }
    }



    /**
     * Searches this station's customers by the last four phone digits off the main thread. No
     * match shows a message. One match writes its phone into edtMobile, which starts the full
     * lookup. Several matches open showCustomersDialog. A dialog that has been collected drops the
     * result.
     */
    private static class SearchCustomer extends AsyncTask<String,Void,List<Customer>> {
        private WeakReference<CustomerCheckinDialog> mReference;

        SearchCustomer setmReference(CustomerCheckinDialog customerCheckinDialog) {
            mReference = new WeakReference<>(customerCheckinDialog);
            return this;
        }

        @Override
        public void onPreExecute() {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.showProcessing();
        }

        @Override
        public List<Customer> doInBackground(String... params) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return null;
            String last4 = params[0];
            return ref.mDatabase.getCustomerModel().searchCustomers(ref.mDatabase.getStation().getPosId(), last4);
        }

        @Override
        public void onPostExecute(List<Customer> lstCusts) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.hideProcessing();

            // The search box is cleared in every outcome, so the next four digits start a fresh
            // search.
            ref.edtMobileLast4.getText().clear();
            if(lstCusts == null || lstCusts.size() == 0) {
                ref.showMessage("NO Record in File.\nPlease Re-enter Existed last 4.");
            } else {
                ref.edtMobileLast4.getText().clear();
                if(lstCusts.size() == 1) {
                    Customer c = lstCusts.get(0);
                    ref.edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
                } else {
                    ref.showCustomersDialog(lstCusts);
                }
            }
        }
    }

    /**
     * Loads the order for a full phone number and, once done, replaces ORDER_INFO and CUST_INFO
     * with it. A customer without an id keeps the typed phone. An exception is printed, and
     * whatever order was built so far is still returned. A null order leaves the form as it was.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Order> {

        private WeakReference<CustomerCheckinDialog> mReference;

        GetCustInfoTask(CustomerCheckinDialog customerCheckinDialog) {
            mReference = new WeakReference<>(customerCheckinDialog);
        }

        @Override
        public void onPreExecute() {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.showProcessing();
        }

        @Override
        public Order doInBackground(String... params) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return null;
            Order orderInfo = null;
            String mobileNo = params[0];
            try {
                // Placeholder number for fast testing
                if(mobileNo.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    orderInfo = new Order();
                    orderInfo.setCustomer(new Customer());
                }
                else {
                    orderInfo = ref.mDatabase.getOrderModel().getFullOrderByCustomerPhone(mobileNo, ref.mDatabase.getStation().getPosId());
                }

                if(orderInfo != null) {
                    // An order without a customer gets a blank one, as in onCreateView.
                    Customer customer = orderInfo.getCustomer() != null ? orderInfo.getCustomer() : new Customer();
                    if(customer.getId() == null) {
                        customer.setPhone(mobileNo);
                        orderInfo.setCustomer(customer);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return orderInfo;
        }

        @Override
        public void onPostExecute(Order orderInfo) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.hideProcessing();
            if(orderInfo == null) return;

            // Both fields are replaced before displayBasicCustomerInfos runs, because it reads
            // them to fill the form and choose the booking type.
            ref.ORDER_INFO = orderInfo;
            ref.CUST_INFO = orderInfo.getCustomer();
            ref.displayBasicCustomerInfos();
            // Only a walk-in order with an id also reloads tech, service and drink selections
            // here. Appointments are handled inside displayBasicCustomerInfos.
            if(orderInfo != null && orderInfo.getId() != null && orderInfo.getStatus() != null && orderInfo.getStatus() == OrderStatus.WI) {
                ref.renderOrderInfo(false);
            }
            // The history is rebuilt from the report given to setData. This task does not load a
            // new one.
            ref.renderReportDetails();
        }
    }

    /**
     * Empty body, so the call in initialize has no effect.
     */
    private void displayGroupContent() {

    }


    /**
     * Submit handler. It sets sync, runs validateOrder, then either asks for confirmation when
     * CompleteCheckInConfirm is true or saves at once. Saving needs the network flag. With
     * isChangedPhone set, the phone is first checked against other customers by
     * GetInfoCustomerTask.
     */
    private class BtnSubmitOnClickListener implements View.OnClickListener{

        CustomerCheckinDialog custPresenter;

        BtnSubmitOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if(sync.get()) {
                return;
            }
            sync.set(true);
            if(validateOrder()) {
                if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), Boolean.TRUE)) {
                    // use your custom layout
                    if(alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new Dialog(getContext());
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button buttonOk =  layout.findViewById(R.id.btnOK);
                    Button buttonCancel = layout.findViewById(R.id.btnCancel);
                    TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
                    txtMessage.setText("Are you sure to SUBMIT this registration?");
                    alertDialog.setContentView(layout);
                    alertDialog.setCanceledOnTouchOutside(false);
                    buttonCancel.setOnClickListener(v1 -> {
                        alertDialog.dismiss();
                        sync.set(false);
                    });
                    // sync is cleared before the save starts, so the form still responds while it
                    // runs. On success CreateOrderTask closes the dialog.
                    buttonOk.setOnClickListener(v12 -> {
                        alertDialog.dismiss();
                        sync.set(false);
                        // safe check
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE) { // turn off network
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        } else {
                            if(isChangedPhone) {
                                new GetInfoCustomerTask(custPresenter).execute(CUST_INFO.getPhone());
                            } else {
                                saveOrder();
                            }
                            resetDelayTimeAsyncTask();
                        }
                    });
                    alertDialog.show();
                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                    alertDialog.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);
                } else {

                    if(!ConfigUtil.NETWORK_STATUS_ONLINE) { // turn off network
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        return;
                    } else {
                        if(isChangedPhone) {
                            new GetInfoCustomerTask(custPresenter).execute(CUST_INFO.getPhone());
                        } else {
                            saveOrder();
                        }

                        // Without confirmation, the dialog is dismissed right after the save task
                        // starts, not when it finishes.
                        if(getDialog() != null)
                            getDialog().dismiss();
                        resetDelayTimeAsyncTask();
                    }
                }
            } else {
                sync.set(false);
            }
            // Update startTime of Timeout
            resetDelayTimeAsyncTask();
            // Reached on every path except the offline return above, so sync is cleared even while
            // the confirmation dialog is still open.
            sync.set(false);
        }
    }



    /**
     * Moves choosingDate one day ahead and refreshes the excluded times. A tech whose nickname is
     * RANDOM only excludes today's past times, while a real tech's appointments are loaded for the
     * new day. choosingDate must already be set.
     */
    private class BtnNextDayOnClickListener implements View.OnClickListener{

        CustomerCheckinDialog custPresenter;

        BtnNextDayOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if(sync.get()) {
                return;
            }
            sync.set(true);
            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            choosingDate = cal.getTime();
            if(!selectedTechs.isEmpty()) {
                Tech tech = selectedTechs.get(0);
                if(tech.getNickName().equals("RANDOM")) {
                    //lst time in next day
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    String nextDate = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    task.setDate(nextDate);
                    task.execute();
                }
            }

            renderTechAndDate(displayTechDate);
            // Update startTime of Timeout
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }



    // Adding the click listener
    private class BtnPreDayOnClickListener implements View.OnClickListener {

        /**
         * Moves choosingDate one day back and refreshes the excluded times, like the next-day
         * listener. The move is refused if it would land before the start of today; when browsing
         * today, for example, only sync is released.
         */
        CustomerCheckinDialog custPresenter;

        BtnPreDayOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if (!sync.get()) {
                sync.set(true);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(choosingDate);
                calendar.add(Calendar.DAY_OF_YEAR, -1);

                if (calendar.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                    sync.set(false);
                    return;
                }

                choosingDate = calendar.getTime();

                if (!selectedTechs.isEmpty()) {
                    if (!selectedTechs.get(0).getNickName().equals("RANDOM")) {
                        GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                        task.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                        task.execute();
                    } else {
                        List<String> timeButNotRandom = new ArrayList<>();

                        TimeUtil util = new TimeUtil();
                        timeButNotRandom.addAll(util.getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                        timeApptAdapter.setLstExcludedTime(timeButNotRandom);
                        timeApptAdapter.notifyDataSetChanged();
                        timeApptAdapterBelow.setLstExcludedTime(timeButNotRandom);
                        timeApptAdapterBelow.notifyDataSetChanged();

                    }

                }

                renderTechAndDate(displayTechDate);

                resetDelayTimeAsyncTask();

                sync.set(false);
            }
        }
    }

    /**
     * Opens the appointments panel for the selected tech. It clears the panel and disables the
     * appointment menu button first. With no tech it stops there and leaves the panel empty, and
     * offline it shows a message. Otherwise HttpRequestGetApptByTech fills the panel, and the
     * processing indicator stays up until that task hides it.
     */
    private class BtnApptOnClickListener implements View.OnClickListener {
        CustomerCheckinDialog custPresenter;

        BtnApptOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                layoutShowContent.removeAllViewsInLayout();
                setEnableButton(true, true, true, false, true);

                if (selectedTechs == null || selectedTechs.isEmpty()) {
                    hideProcessing();
                    sync.set(false);

                    return;

                } else {
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        hideProcessing();
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        sync.set(false);

                        return;
                    }

                    new HttpRequestGetApptByTech(custPresenter).execute(selectedTechs.get(0).getId());
                    resetDelayTimeAsyncTask();
                    LOGGER("btnAppointment");

                    sync.set(false);
                }
            }


        }
    }

    /**
     * Checks whether CUST_INFO's phone already belongs to another customer before saving. A failed
     * lookup shows an error and nothing is saved, a conflict shows a warning, and any other result
     * continues to saveOrder.
     */
    private static class GetInfoCustomerTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<CustomerCheckinDialog> customerReference;
        private boolean lookupFailed = false;

        GetInfoCustomerTask(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return null;
            }

            Customer customer = null;
            try {
                String phone = params[0];
                customer = presenter.mDatabase.getCustomerModel().getCustomerByPhone(phone, presenter.mDatabase.getStation().getPosId());

            } catch (Exception e) {
                lookupFailed = true;
                return null;
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer results) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            if (lookupFailed) {
                presenter.hideProcessing();
                if (presenter.getDialog() != null) {
                    presenter.showMessage("Check-in could not be saved.\nPlease try again.");
                }
                return;
            }
            // A phone match is a conflict only when it belongs to a different customer. A null
            // result from a lookup that did not fail, a record without an id, or the customer's
            // own record all go on to saveOrder. CUST_INFO must be non-null here.
            if (results != null && results.getId() != null && !Objects.equals(results.getId(), presenter.CUST_INFO.getId())) {
                presenter.hideProcessing();
                // existed -> pop up warning
                if (presenter.confirmDialog != null && presenter.confirmDialog.isShowing()) {
                    presenter.confirmDialog.dismiss();
                }
                presenter.confirmDialog = new AlertDialog.Builder(presenter.getContext()).create();
                LayoutInflater inflater = LayoutInflater.from(presenter.getContext());
                @SuppressLint("InflateParams")
                View mView = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOk = mView.findViewById(R.id.btnOK);
                Button btnCancelInit = mView.findViewById(R.id.btnCancel);
                TextView msg = mView.findViewById(R.id.txtMessage);

                TextView _title = mView.findViewById(R.id.title);
                _title.setText(" Warning");

                msg.setText("New phone number entered does EXISTED.\nPlease enter a different phone number.");

                presenter.confirmDialog.setView(mView);
                presenter.confirmDialog.setCanceledOnTouchOutside(false);

                btnCancelInit.setOnClickListener(v2 -> {
                    presenter.resetDelayTimeAsyncTask();
                    presenter.confirmDialog.dismiss();
                    presenter.sync.set(false);
                });

                // OK unlocks the phone field with the cursor at the end, and sets isChangedPhone
                // so the next submit checks the new number again.
                btnOk.setOnClickListener(v2 -> {
                    presenter.confirmDialog.dismiss();
                    presenter.sync.set(false);
                    presenter.edtMobile.setEnabled(true);
                    presenter.edtMobile.setSelection(presenter.edtMobile.getText().toString().length());
                    presenter.edtMobile.requestFocus();

                    presenter.isChangedPhone = true;
                    presenter.resetDelayTimeAsyncTask();
                });

                presenter.confirmDialog.show();
                presenter.confirmDialog.getWindow().setGravity(Gravity.CENTER);
                presenter.confirmDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                presenter.saveOrder();
            }
        }
    }

    /**
     * Loads one tech's appointments for a single day and turns them into excluded slots on both
     * time adapters. setDate must be called before execute, with an MM/dd/yyyy date. techId is
     * read from selectedTechs in onPreExecute, on the main thread, so the list must not be empty
     * at that point.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {

        Long techId;
        String date;

        private WeakReference<CustomerCheckinDialog> customerReference;

        GetApptForTechByDate(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
            techId = presenter.selectedTechs.get(0).getId();
        }

        void setDate(String date) {
            this.date = date;
        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            if (customerReference.get() == null) {
                return null;
            }

            return customerReference.get().mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            if (orders == null) {
                presenter.hideProcessing();
                return;
            }

            // Nothing is changed unless both adapters exist, but the processing indicator is still
            // hidden.
            if (presenter.timeApptAdapter != null && presenter.timeApptAdapterBelow != null) {

                List<String> timeButNotRandom = new ArrayList<>();

                // The current customer's own appointments are skipped, so their slot stays
                // pickable. Every other order adds its time, and today's past times are added
                // after that. Each order must carry a customer whenever CUST_INFO has an id.
                for (Order order : orders) {
                    if (presenter.CUST_INFO != null && presenter.CUST_INFO.getId() != null
                            && Objects.equals(presenter.CUST_INFO.getId(), order.getCustomer().getId())) {
                        continue;
                    }

                    timeButNotRandom.add(order.getTime());
                }

                TimeUtil util = new TimeUtil();
                timeButNotRandom.addAll(util.getExcludeTimeIfDateIsToday(date));
                presenter.timeApptAdapter.setLstExcludedTime(timeButNotRandom);
                presenter.timeApptAdapter.notifyDataSetChanged();
                presenter.timeApptAdapterBelow.setLstExcludedTime(timeButNotRandom);
                presenter.timeApptAdapterBelow.notifyDataSetChanged();

            }

            presenter.hideProcessing();
        }
    }

    /**
     * Fetches every appointment of one tech id after setting the auth token, then adds the
     * appointment view to layoutShowContent. A null result keeps the previous currentAppt. It
     * relies on the caller having called showProcessing and hides the indicator at the end.
     */
    private static class HttpRequestGetApptByTech extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<CustomerCheckinDialog> customerReference;

        HttpRequestGetApptByTech(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected List<Order> doInBackground(Long... techIds) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return null;
            }

            Long techId = techIds[0];
            presenter.mDatabase.getOrderModel().setTokenInfo(presenter.mDatabase.getAuthTokenInfo());

            return presenter.mDatabase.getOrderModel().getAppointmentForTech(techId);
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }

            if (orders != null) {
                presenter.currentAppt = orders;
            }

            @SuppressLint("InflateParams")
            View v = LayoutInflater.from(presenter.getContext()).inflate(R.layout.cust_presentation_layout_appt, null);
            // For a tech whose nickname is RANDOM, the view is added without a list.
            if (presenter.selectedTechs != null && !presenter.selectedTechs.isEmpty() && !presenter.selectedTechs.get(0).getNickName().equals("RANDOM")) {
                presenter.renderAppointment(v);
            }

            presenter.layoutShowContent.addView(v, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            // A time request that got no data only clears isTimeShowingDialog. Otherwise the APPT
            // orders on edtDate's day are collected, and the flag is cleared.
            if (presenter.isTimeShowingDialog && orders == null) {
                presenter.isTimeShowingDialog = false;
            }
            if (presenter.isTimeShowingDialog) {
                List<Order> timeButNotRandom = new ArrayList<>();
                String date = presenter.edtDate.getText().toString();
                for (Order order : orders) {
                    // Days are compared as MM/dd/yyyy text, ignoring case, against edtDate.
                    String dateFormat = DateUtil.formatDate(order.getDate(), "MM/dd/yyyy");
                    if (order.getStatus().equals(OrderStatus.APPT)) {
                        if (date.equalsIgnoreCase(dateFormat)) {
                            timeButNotRandom.add(order);
                        }
                    }
                }
                presenter.isTimeShowingDialog = false;
            }

            presenter.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Updates or creates ORDER_INFO. Afterwards it reloads any attached guest list and closes the
     * dialog; a failed save keeps the dialog open instead.
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CustomerCheckinDialog> customerReference;

        CreateOrderTask(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                CustomerCheckinDialog presenter = customerReference.get();
                if (presenter == null) {
                    return false;
                }

                // An id above 0 means update, and the returned order replaces ORDER_INFO.
                if (presenter.ORDER_INFO.getId() != null && presenter.ORDER_INFO.getId() > 0) {
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().updateOrder(presenter.ORDER_INFO);
                } else {
                    // New orders are deduplicated by UUID. The first create attempt records the
                    // UUID here, so a second CreateOrderTask for the same unsaved order returns
                    // early instead of creating it twice. The entry is put before createOrder runs
                    // and removed only when the save fails, so the order can be sent again.
                    if (presenter.orderTransMap.containsKey(presenter.ORDER_INFO.getUuid())) {
                        // Returning null here is not FALSE, so onPostExecute treats a duplicate
                        // like a success: the lists reload and the dialog closes.
                        Log.i(TAG, "DUP FOR " + presenter.ORDER_INFO.toString());
                        return null;
                    }

                    presenter.orderTransMap.put(presenter.ORDER_INFO.getUuid(), true);
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().createOrder(presenter.ORDER_INFO);

                    // A created order is also mirrored to the local store. It is saved as new when
                    // no local copy with that id exists, and updated otherwise.
                    if (presenter.ORDER_INFO != null && presenter.ORDER_INFO.getId() != null) {
                        Order existedOrder = presenter.mDatabase.getOrderModel().findOrderByIdInLocal(presenter.ORDER_INFO.getId());
                        if (presenter.ORDER_INFO.getId() != null && (existedOrder == null || existedOrder.getId() == null)) {
                            presenter.mDatabase.getOrderModel().saveNewOrderToLocal(presenter.ORDER_INFO);
                        } else {
                            presenter.mDatabase.getOrderModel().updateOrderToLocal(presenter.ORDER_INFO);
                        }
                    }
                }
            } catch (Exception e) {
                // Covers failures in updateOrder, in createOrder and in the local mirroring alike.
                // For an update, removing the UUID does nothing, because updates never add to
                // orderTransMap.
                e.printStackTrace();
                CustomerCheckinDialog presenter = customerReference.get();
                if (presenter != null && presenter.ORDER_INFO != null && presenter.ORDER_INFO.getUuid() != null) {
                    presenter.orderTransMap.remove(presenter.ORDER_INFO.getUuid());
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }

            // HIDE PROGRESS BAR
            presenter.hideProcessing();
            // Only an explicit false keeps the dialog open with a message. A true or null result
            // continues to the reload and close.
            if (Boolean.FALSE.equals(result)) {
                if (presenter.getDialog() != null) {
                    presenter.showMessage("Check-in could not be saved.\nPlease try again.");
                }
                return;
            }

            // RELOAD LIST
            if (presenter.fragmentGuestListDialog != null) {
                presenter.fragmentGuestListDialog.reloadData(null);
            }

            if (presenter.fragmentGuestList != null) {
                presenter.fragmentGuestList.reloadData();
            }

            // CLOSE POP UP
            if (presenter.getDialog() != null) {
                presenter.getDialog().dismiss();
            }
        }
    }

}
