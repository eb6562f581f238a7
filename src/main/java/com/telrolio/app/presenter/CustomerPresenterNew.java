/*
 * Runs a customer self check-in screen. It fills the given ViewGroup with a five-page form:
 * personal details, services/tech/drinks, other info, promotions and visit history. Customers are
 * looked up by full phone number or by the last four digits in background AsyncTasks, and on
 * submit the form is copied into the Order and Customer it was given and saved through
 * CreateOrderTask. ORDER_INFO, CUST_INFO and the four selected-item lists are shared state:
 * lookups replace the order and customer and re-render the pages, the pickers add and remove list
 * entries, and saveOrder reads all of it. The tab views, Next, Back and Submit share tabIndex and
 * canSubmit, and validateTab1 and validateTab2 must pass before the later pages or a save are
 * reached. Most touches call resetDelayTimeAsyncTask to restart an idle timer; when it runs out,
 * or after a cancel or the post-save announcement, displayHibernationScreen closes every dialog
 * and timer and hands the display back to WindowPresenter.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.adapter.CustDrinkAdapter;
import com.telrolio.app.adapter.CustDrinkCatNewAdapter;
import com.telrolio.app.adapter.CustServiceAdapter;
import com.telrolio.app.adapter.CustServiceCatNewAdapter;
import com.telrolio.app.adapter.CustTechAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HibernateCustomerHistoryAdapter;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBill;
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
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the widgets of all five pages, the order and customer being edited, and the selection
 * state. Everything is touched on the main thread except ORDER_INFO, orderTransMap and report,
 * which the background tasks read or replace in doInBackground. Instances are package-private to
 * create, and the constructor does all the wiring, so an instance is ready to use as soon as it is
 * built.
 */
public class CustomerPresenterNew {
    /**
     * Rebuilt by displaySelectedTech each time the chosen tech changes. The lvTechs click handler
     * calls notifyDataSetChanged on it so the row matching TECH_SELECTED_CURRENT_INDEX is
     * repainted with the highlight colour.
     */
    private ArrayAdapter<String> adapterTech;
    /**
     * Rebuilt by renderSelectedServiceCat whenever the chosen categories change. It is repainted
     * from the lvServicesCat click handler to move the highlight.
     */
    private ArrayAdapter<String> adapterServiceCat;
    /**
     * Adapter for the horizontal drink-category strip. It is replaced every time the drinks tab is
     * opened, and the strip's click handler moves its selected position.
     */
    private CustDrinkCatNewAdapter drinkCatAdapter;
    private CustServiceCatNewAdapter serviceCatAdapter;
    /**
     * Rebuilt by displaySelectedDrink from the names in selectedDrinks, so row positions match
     * list indexes one to one.
     */
    private ArrayAdapter<String> adapterDrink;
    /**
     * Rebuilt by renderSelectedService. Rows are read straight from selectedServices by position,
     * so the list and the adapter must not drift apart between renders.
     */
    private ChoosenServiceAdapter adapterService;
    /**
     * Read only by saveOrder. While false, an order with no chosen tech gets a random tech from
     * the tech model; while true, no tech is set in that case.
     */
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    /**
     * Becomes true once the form may be submitted: reaching page 3, reaching page 2 when page 3 is
     * disabled, or opening page 1 while page 2 requires nothing more. Nothing in this class sets
     * it back to false, so Submit stays enabled on later tab switches.
     */
    boolean canSubmit = false;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    /**
     * The four selected* lists hold the customer's current picks. saveOrder hands these same list
     * objects to ORDER_INFO rather than copies, and renderOrderInfo refills them from an existing
     * order.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    private List<Tech> selectedTechs = new ArrayList<>();
    private List<Drink> selectedDrinks = new ArrayList<>();
    /**
     * Phone of a prefilled customer, taken from CUST_INFO by displayBasicCustomerInfos. When it is
     * set, saveOrder uses it instead of the text in edtMobile.
     */
    private String temp_mobile;

    /**
     * Row highlighted in each "chosen" list, with -1 meaning none. The unselect buttons act on
     * this row and then reset it to -1, and the pickers also reset it to -1 whenever the list
     * contents change.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    /**
     * Items last loaded for the open category grid. Grid click positions index into these lists,
     * so each grid adapter must be built from the same list object.
     */
    private List<Service> currentServices = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    /**
     * Techs from the last renderTech call, split by their active flag and sorted by nickname. Only
     * activeTechs can be picked.
     */
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    /**
     * True for a walk-in check-in and false when an appointment is being checked in. It is set
     * from displayBasicCustomerInfos and the appointment dialog.
     */
    private boolean isWalkin = true;
    /**
     * mainHandler runs on the main looper and carries the idle-timer restarts.
     * completeOrderHandler schedules the return to the hibernation screen after the post-save
     * announcement. closeAllDialogAndTimer clears both and sets them to null.
     */
    private Handler mainHandler, completeOrderHandler;
    private Context mContext;
    /**
     * UUIDs of orders whose createOrder call has started. CreateOrderTask returns null without
     * saving when the order's UUID is already here, so one UUID is created at most once per
     * presenter.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    public LocalDatabase mDatabase;
    /**
     * Idle timer started by reserveTimer. Its single finish callback sends the display back to the
     * hibernation screen.
     */
    private CountDownTimer countDownTimer;
    /**
     * Page shown: 1 personal, 2 services and tech, 3 other info, 4 promotion, 5 history. The Next
     * and Back switches branch on this value.
     */
    private int tabIndex = 1;
    /**
     * customerBillDialog is built once and reused. The others are replaced on each use, and
     * closeAllDialogAndTimer dismisses any that are showing.
     */
    private AlertDialog customerBillDialog, customDialogDatePicker, confirmCancelDialog,cancelDialog;
    /**
     * Original text colours of the bill's payment lines, captured the first time a bill is shown,
     * so a later bill with no bank status can undo the red used for a bank status.
     */
    private ColorStateList billPaymentColors, billTotalPaymentColors;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private Order ORDER_INFO;
    private CustomerBillReport report;
    /**
     * Formats the phone field as the user types and starts a customer lookup once the text is a
     * full number.
     */
    TextWatcher phoneTextChange = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Removed first because reformatPhone edits the same Editable, which would otherwise
            // call this method again from inside itself. It is added back at the end.
            edtMobile.removeTextChangedListener(this);

            if (s.length() > 0) {
                AbstractFragment.reformatPhone(edtMobile, s);
            }

            // Twelve characters is ten digits plus two dashes, as in "XXX-XXX-XXXX". Shorter or
            // longer text only reformats and does not trigger a lookup.
            if (s.length() == 12) {

                // With the network flag off, the lookup is skipped and a dialog explains why, so
                // the form keeps whatever it already shows.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                } else {
                    // Dashes are stripped before the lookup, so the placeholder "XXX-XXX-XXXX"
                    // reaches GetCustInfoTask as "XXXXXXXXXX", which it turns into a blank new
                    // customer rather than a database search.
                    new GetCustInfoTask(CustomerPresenterNew.this).execute(
                            edtMobile.getText().toString().trim().replaceAll("-", ""));
                }
            }
            // Reattached whether or not a lookup started, so every later edit is still formatted.
            edtMobile.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Drink categories loaded for the drinks tab. Strip click positions index into this list.
     */
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    /**
     * Customer being registered. It is never null: the constructor uses the order's customer or a
     * new Customer, and lookups replace it with the customer from the returned order.
     */
    private Customer CUST_INFO;
    /**
     * Idle time in milliseconds before the screen returns to hibernation. The constructor derives
     * it from the register-screen display setting.
     */
    private long timeForCustomerService;
    private KeyBoardDialog keyBoardDialog;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    /**
     * Field that the birthday keypad buttons type into. The focus listeners in
     * showBirthdayDialogE800 switch it between the month and day fields.
     */
    private EditText editText;

    /**
     * Builds the whole screen in one pass. It inflates the layouts, finds every widget, applies
     * the register settings, wires all listeners, opens the first services/tech sub-tab and page
     * 1, then fills in any known customer. displayBasicCustomerInfos runs last because it writes
     * into fields that must already have their watchers and may open the appointment dialog.
     */
    CustomerPresenterNew(Context context, ViewGroup view, Order orderInfo, CustomerBillReport report,
                         PromotionSpecial promotionSpecial) {
        mContext = context;
        this.ORDER_INFO = orderInfo;
        this.report = report;
        // Falls back to a blank Customer so later code can read CUST_INFO without null checks.
        if (ORDER_INFO.getCustomer() != null) {
            this.CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            this.CUST_INFO = new Customer();
        }
        mDatabase = LocalDatabase.getInstance();
        // A positive register-screen value is taken as seconds. Null, zero, a negative value or a
        // missing display setting fall back to 120 seconds.
        if (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null) {
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() != null
                    && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() > 0) {
                timeForCustomerService = (long) mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen();
            } else {
                timeForCustomerService = 120L;
            }
        } else {
            timeForCustomerService = 120L;
        }
        // Seconds to milliseconds: a setting of 90 gives 90000, and the 120-second default gives
        // 120000.
        timeForCustomerService = timeForCustomerService * 1000L;
        // Bound to the context's main looper, so timer restarts posted from any thread run on the
        // UI thread.
        mainHandler = new Handler(context.getMainLooper());
        // The shell layout holds the five tab labels, the content area and the
        // Next/Back/Cancel/Submit bar. The alternate station type swaps in its own shell.
        View newCustomerLayout = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation_new, null);

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            newCustomerLayout = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation_new_e800, null);
        }
        newCustomerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Clears whatever screen the host ViewGroup showed before, so only this form is shown.
        view.removeAllViewsInLayout();
        view.addView(newCustomerLayout);
        txtPersonal = (TextView) newCustomerLayout.findViewById(R.id.txtPersonal);
        txtServiceAndTech = (TextView) newCustomerLayout.findViewById(R.id.txtServiceAndTech);
        txtOtherInfo = (TextView) newCustomerLayout.findViewById(R.id.txtOtherInfo);
        txtPromotion = (TextView) newCustomerLayout.findViewById(R.id.txtPromotion);
        txtHistory = (TextView) newCustomerLayout.findViewById(R.id.txtHistory);
        layoutContent = (LinearLayout) newCustomerLayout.findViewById(R.id.layoutContent);
        //Layout Content
        vPersonalInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_info_opposite, null);
        // Each of the five pages has a default and an alternate-station layout. The alternate set
        // replaces the defaults just below when ConfigUtil.APP_TYPE matches that station type.
        vServiceAndTech = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_and_tech_opposite, null);
        vOtherInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_info_opposite, null);
        vPromotion = LayoutInflater.from(getContext()).inflate(R.layout.layout_promotion_opposite, null);
        vHistory = LayoutInflater.from(getContext()).inflate(R.layout.layout_history_opposite, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            vPersonalInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_info_opposite_e800, null);
            vServiceAndTech = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_and_tech_opposite_e800, null);
            vOtherInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_info_opposite_e800, null);
            vPromotion = LayoutInflater.from(getContext()).inflate(R.layout.layout_promotion_opposite_e800, null);
            vHistory = LayoutInflater.from(getContext()).inflate(R.layout.layout_history_opposite_e800, null);
        }
        // All five pages stay in layoutContent at once. Switching tabs only toggles their
        // visibility through hideAllView, so field contents survive tab changes.
        layoutContent.addView(vPersonalInfo);
        layoutContent.addView(vServiceAndTech);
        layoutContent.addView(vOtherInfo);
        layoutContent.addView(vPromotion);
        layoutContent.addView(vHistory);

        // Register settings are read once here. Later checks use this snapshot, while some other
        // code reads the same settings again from mDatabase.
        setting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        //Personal

        edtMobile = (EditText) vPersonalInfo.findViewById(R.id.edtMobile);
        edtMobileLast4 = (EditText) vPersonalInfo.findViewById(R.id.edtMobileLast4);
        edtFirstName = (EditText) vPersonalInfo.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) vPersonalInfo.findViewById(R.id.edtLastName);
        edtTemp = (EditText) vPersonalInfo.findViewById(R.id.edtTemp);
        edtSocialNetwork = (EditText) vPersonalInfo.findViewById(R.id.edtSocialNetwork);
        edtDOB = (EditText) vPersonalInfo.findViewById(R.id.edtDOB);
        edtEmail = (EditText) vPersonalInfo.findViewById(R.id.edtEmail);
        cbYes = (CheckBox) vPersonalInfo.findViewById(R.id.cbYes);
        cbNo = (CheckBox) vPersonalInfo.findViewById(R.id.cbNo);
        txtYes = (TextView) vPersonalInfo.findViewById(R.id.txtYes);
        // The Yes and No boxes act like a radio pair: checking one unchecks the other, and both
        // may be left unchecked.
        cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                if (check) {
                    cbNo.setChecked(false);
                }
            }
        });
        cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                if (check) {
                    cbYes.setChecked(false);
                }
            }
        });

        btnNoMobile = (Button) vPersonalInfo.findViewById(R.id.btnNoMobile);
        // Lets a customer with no mobile number go ahead. The placeholder has exactly 12
        // characters, so the phone watcher runs and, when online, starts GetCustInfoTask, which
        // answers with a blank customer. renderCustomer then clears the personal fields at once,
        // before that task returns.
        btnNoMobile.setOnClickListener(view1 -> {
            resetDelayTimeAsyncTask();
            edtMobile.setText("XXX-XXX-XXXX");
            edtMobile.setEnabled(true);
            CUST_INFO = new Customer();
            renderCustomer(CUST_INFO);
        });
        // Both phone fields use the numeric keypad dialog in mobile-phone mode, and the text
        // fields below use the full on-screen keyboard. The system soft keyboard is not used for
        // any of them.
        registerShowNumberSymbolKeyBoard(edtMobile, true, true);
        registerShowNumberSymbolKeyBoard(edtMobileLast4, true, true);
        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtTemp);
        registerShowKeyBoard(edtSocialNetwork);
        registerShowKeyBoard(edtEmail);
        // Turns a lowercase first letter of either name into uppercase as soon as it is typed.
        setCapitalizeFirst1(edtFirstName);
        setCapitalizeFirst1(edtLastName);
        // Hint colour marks whether a name is required. Red "required" and grey "optional" follow
        // the register settings.
        if (setting.getRequireFirstName()) {
            edtFirstName.setHint("required");
            edtFirstName.setHintTextColor(Color.RED);
            edtFirstName.setHighlightColor(Color.RED);
        } else {
            edtFirstName.setHint("optional");
            edtFirstName.setHintTextColor(Color.GRAY);
            edtFirstName.setHighlightColor(Color.GRAY);
        }
        if (setting.getRequireLastName()) {
            edtLastName.setHint("required");
            edtLastName.setHintTextColor(Color.RED);
            edtLastName.setHighlightColor(Color.RED);
        } else {
            edtLastName.setHint("optional");
            edtLastName.setHintTextColor(Color.GRAY);
            edtLastName.setHighlightColor(Color.GRAY);
        }
        // The mobile number is always required, which matches the 12-character check in
        // validateTab1.
        edtMobile.setHint("required");
        edtMobile.setHintTextColor(Color.RED);
        edtMobile.setHighlightColor(Color.RED);

        ((View) edtLastName.getParent().getParent()).setVisibility(setting.getEnableLastName() != null && setting.getEnableLastName() ? View.VISIBLE : View.GONE);
        ((View) edtTemp.getParent().getParent()).setVisibility(setting.getEnableTemp() != null && setting.getEnableTemp() ? View.VISIBLE : View.GONE);
        ((View) edtSocialNetwork.getParent().getParent()).setVisibility(setting.getEnableSocialNetwork() != null && setting.getEnableSocialNetwork() ? View.VISIBLE : View.GONE);
        ((View) edtDOB.getParent().getParent()).setVisibility(setting.getEnableDOB() != null && setting.getEnableDOB() ? View.VISIBLE : View.GONE);
        ((View) edtEmail.getParent().getParent()).setVisibility(setting.getEnableEmail() != null && setting.getEnableEmail() ? View.VISIBLE : View.GONE);
        ((View) cbYes.getParent().getParent().getParent()).setVisibility(setting.getEnableStudent() != null && setting.getEnableStudent() ? View.VISIBLE : View.GONE);


        // These fields are never enforced by validation, so their hints always read optional.
        edtTemp.setHint("optional");
        edtTemp.setHintTextColor(Color.GRAY);
        edtTemp.setHighlightColor(Color.GRAY);
        edtSocialNetwork.setHint("optional");
        edtSocialNetwork.setHintTextColor(Color.GRAY);
        edtSocialNetwork.setHighlightColor(Color.GRAY);
        edtDOB.setHint("optional");
        edtDOB.setHintTextColor(Color.GRAY);
        edtDOB.setHighlightColor(Color.GRAY);
        edtEmail.setHint("optional");
        edtEmail.setHintTextColor(Color.GRAY);
        edtEmail.setHighlightColor(Color.GRAY);
        // The watcher is attached after the hints are set. displayBasicCustomerInfos detaches it
        // again while it writes a known phone, so prefilling does not start a second lookup.
        edtMobile.addTextChangedListener(phoneTextChange);

        // Starts a search as soon as the last-four field holds exactly four characters.
        // SearchCustomer clears the field when it finishes, so a new search needs fresh input.
        edtMobileLast4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (edtMobileLast4.getText().toString().length() == 4) {
                    new SearchCustomer().setmReference(CustomerPresenterNew.this).execute(
                            edtMobileLast4.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
        // Opening the birthday field picks the keypad dialog on the alternate station type and the
        // number-picker dialog otherwise. Both write the result back as MM/dd.
        edtDOB.setOnClickListener(v -> {
            resetDelayTimeAsyncTask();
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                showBirthdayDialogE800(edtDOB);
            } else {
                showBirthdayDatePickerDialog(edtDOB);
            }
        });
        //Service And Tech
        btnServices = (Button) vServiceAndTech.findViewById(R.id.btnServices);
        // In category mode the first sub-tab button picks categories rather than single services,
        // so its label says so.
        if(setting.getEnableServiceCategory()){
            btnServices.setText("CATEGORY");
        }
        btnDrinks = (Button) vServiceAndTech.findViewById(R.id.btnDrinks);
        btnTech = (Button) vServiceAndTech.findViewById(R.id.btnTech);
        // layoutShowContent is the area where the services, drinks or tech picker is swapped in.
        // The four layout* rows hold the lists of chosen items.
        LinearLayout layoutShowContent = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutShowContent);
        LinearLayout layoutService = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutService);
        LinearLayout layoutCategories = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutCategories);
        LinearLayout layoutTech = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutTech);
        LinearLayout layoutDrinks = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutDrinks);
        // These four lists show what has been chosen so far, not the catalogue. Tapping a row only
        // marks it as the target of the matching unselect button.
        lvServices = (ListView) vServiceAndTech.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) vServiceAndTech.findViewById(R.id.lvServicesCat);
        lvTechs = (ListView) vServiceAndTech.findViewById(R.id.lvTechs);
        lvDrinks = (ListView) vServiceAndTech.findViewById(R.id.lvDrinks);
        // Records the tapped row and repaints the list so its getView shows it in the highlight
        // colour.
        lvServicesCat.setOnItemClickListener((parent, clicked, position, id) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = position;
            adapterServiceCat.notifyDataSetChanged();
        });

        lvServices.setOnItemClickListener((parent, clicked, position, id) -> {
            SERVICE_SELECTED_CURRENT_INDEX = position;

            adapterService.notifyDataSetChanged();
        });

        lvTechs.setOnItemClickListener((parent, clicked, position, id) -> {
            TECH_SELECTED_CURRENT_INDEX = position;
            adapterTech.notifyDataSetChanged();
        });

        lvDrinks.setOnItemClickListener((parent, clicked, position, id) -> {
            DRINK_SELECTED_CURRENT_INDEX = position;
            adapterDrink.notifyDataSetChanged();
        });

        Button btnTechRandom = (Button) vServiceAndTech.findViewById(R.id.btnTechRandom);
        // Replaces any chosen tech with one from the tech model's random pick. A null result or a
        // tech without an id leaves the choice unchanged.
        btnTechRandom.setOnClickListener(v -> {
            Tech randomTech = mDatabase.getTechModel().getRandomTech();
            if (randomTech != null && randomTech.getId() != null) {
                selectedTechs.clear();
                selectedTechs.add(randomTech);
                displaySelectedTech();
            }
        });

        // Each chosen-items list has a select button, which opens the matching picker sub-tab, and
        // an unselect button, which removes the highlighted row.
        Button btnUnSelectService = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectService);
        Button btnSelectService = (Button) vServiceAndTech.findViewById(R.id.btnSelectService);

        Button btnSelectServiceCat = (Button) vServiceAndTech.findViewById(R.id.btnSelectServiceCat);
        Button btnUnSelectServiceCat = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectServiceCat);

        Button btnUnSelectDrink = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectDrink);
        Button btnSelectDrink = (Button) vServiceAndTech.findViewById(R.id.btnSelectDrink);

        Button btnSelectTech = (Button) vServiceAndTech.findViewById(R.id.btnSelectTech);
        Button btnUnSelectTech = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectTech);
        //config

        layoutService.setVisibility(setting.getEnableService() ? View.VISIBLE : View.GONE);
        layoutCategories.setVisibility(setting.getEnableServiceCategory() ? View.VISIBLE : View.GONE);
        layoutTech.setVisibility(setting.getEnableTech() ? View.VISIBLE : View.GONE);
        layoutDrinks.setVisibility(setting.getEnableDrink() ? View.VISIBLE : View.GONE);

        // The services sub-tab button appears when either single services or service categories
        // are enabled, since both pickers live under it.
        btnServices.setVisibility(setting.getEnableService() || setting.getEnableServiceCategory() ? View.VISIBLE : View.GONE);
        btnTech.setVisibility(setting.getEnableTech() ? View.VISIBLE : View.GONE);
        btnDrinks.setVisibility(setting.getEnableDrink() ? View.VISIBLE : View.GONE);
        // Marks Services as the active sub-tab, greys the other two, and inflates a fresh services
        // picker. Grids and adapters from an earlier opening are discarded along with their views.
        btnServices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                btnServices.setBackgroundResource(R.drawable.tab_active_2);
                btnServices.setTextColor(Color.WHITE);

                btnDrinks.setBackgroundResource(R.drawable.tab_inactive_2);
                btnDrinks.setTextColor(Color.parseColor("#601cb5"));

                btnTech.setBackgroundResource(R.drawable.tab_inactive_2);
                btnTech.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();
                View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_service, null);
                layoutShowContent.addView(viewContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Loads the category strip and the first category's services into the view that
                // was just added.
                renderCategoryServices(viewContent);
            }
        });

        // Same tab switch as Services, but for drinks. Here the picker is filled before it is
        // added to layoutShowContent; for services the order is reversed, which makes no
        // difference to the result.
        btnDrinks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                btnDrinks.setBackgroundResource(R.drawable.tab_active_2);
                btnDrinks.setTextColor(Color.WHITE);

                btnServices.setBackgroundResource(R.drawable.tab_inactive_2);
                btnServices.setTextColor(Color.parseColor("#601cb5"));

                btnTech.setBackgroundResource(R.drawable.tab_inactive_2);
                btnTech.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();

                View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink, null);
                renderCategoryDrinks(viewContent);
                layoutShowContent.addView(viewContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            }
        });

        // Tech sub-tab. The category divider in its layout is hidden because the tech picker has
        // no category strip.
        btnTech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                btnTech.setBackgroundResource(R.drawable.tab_active_2);
                btnTech.setTextColor(Color.WHITE);

                btnDrinks.setBackgroundResource(R.drawable.tab_inactive_2);
                btnDrinks.setTextColor(Color.parseColor("#601cb5"));

                btnServices.setBackgroundResource(R.drawable.tab_inactive_2);
                btnServices.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();

                View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech, null);
                viewContent.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);
                renderTech(viewContent);
                layoutShowContent.addView(viewContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });

        // Select only opens the picker; the items are added there, by tapping them in the grid.
        btnSelectService.setOnClickListener(view1 -> {
            resetDelayTimeAsyncTask();
            btnServices.performClick();
        });
        // Removes the highlighted service. The index goes back to -1, so a second press does
        // nothing until another row is tapped.
        btnUnSelectService.setOnClickListener(view1 -> {
            resetDelayTimeAsyncTask();
            if (SERVICE_SELECTED_CURRENT_INDEX > -1) {
                if (selectedServices.size() > 0) {
                    selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                    SERVICE_SELECTED_CURRENT_INDEX = -1;
                    renderSelectedService();
                }
            }
        });

        btnSelectServiceCat.setOnClickListener(view1 -> btnServices.performClick());
        // Same removal rule as for services, applied to the chosen categories.
        btnUnSelectServiceCat.setOnClickListener(view1 -> {
            if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1) {
                if (selectedServicesCat.size() > 0) {
                    selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    renderSelectedServiceCat();
                }
            }
        });
        btnSelectTech.setOnClickListener(view1 -> btnTech.performClick());

        // Only one tech is ever kept, so unselecting clears the whole list rather than removing
        // one row.
        btnUnSelectTech.setOnClickListener(view1 -> {
            if (TECH_SELECTED_CURRENT_INDEX > -1) {
                if (selectedTechs.size() > 0) {
                    selectedTechs.clear();
                    TECH_SELECTED_CURRENT_INDEX = -1;
                    displaySelectedTech();
                }
            }
        });

        btnSelectDrink.setOnClickListener(view1 -> btnDrinks.performClick());
        // Removes the highlighted drink and clears the highlight, then redraws the chosen-drinks
        // list.
        btnUnSelectDrink.setOnClickListener(view1 -> {
            if (DRINK_SELECTED_CURRENT_INDEX > -1) {
                if (selectedDrinks.size() > 0) {
                    selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
                    DRINK_SELECTED_CURRENT_INDEX = -1;
                    displaySelectedDrink();
                }
            }
        });
        // Opens the first enabled picker sub-tab. Services come first, then tech, then drinks;
        // with none enabled, no picker is shown.
        if (setting.getEnableService() || setting.getEnableServiceCategory()) {
            btnServices.performClick();
        } else if (setting.getEnableTech()) {
            btnTech.performClick();
        } else if (setting.getEnableDrink()) {
            btnDrinks.performClick();
        }
        //Other Info
        edtRemarks = (EditText) vOtherInfo.findViewById(R.id.edtRemarks);
        // Page 3 holds free-text remarks, preference and a read-only style status field, which
        // displayBasicCustomerInfos sets to walk-in or appointment text.
        edtPref = (EditText) vOtherInfo.findViewById(R.id.edtPref);
        edtStatus = (EditText) vOtherInfo.findViewById(R.id.edtStatus);
        edtRemarks.setHintTextColor(Color.GRAY);
        edtRemarks.setHighlightColor(Color.GRAY);
        edtPref.setHintTextColor(Color.GRAY);
        edtPref.setHighlightColor(Color.GRAY);
        // Status gets no keyboard because only the code writes to it.
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtPref);

        ((View) edtRemarks.getParent()).setVisibility(setting.getEnableRemarks() ? View.VISIBLE : View.GONE);
        ((View) edtPref.getParent()).setVisibility(setting.getEnablePreference() ? View.VISIBLE : View.GONE);
        ((View) edtStatus.getParent()).setVisibility(setting.getEnableStatus() ? View.VISIBLE : View.GONE);

        //Promotion
        textPromoBirthdayDiscount = (TextView) vPromotion.findViewById(R.id.textPromoBirthdayDiscount);
        // Promotion page fields: the offer thresholds and discounts, the customer's own progress,
        // and reward point and money balances.
        textPromoSpendingValue = (TextView) vPromotion.findViewById(R.id.textPromoSpendingValue);
        textPromoSpendingDiscount = (TextView) vPromotion.findViewById(R.id.textPromoSpendingDiscount);
        textPromoVisitsValue = (TextView) vPromotion.findViewById(R.id.textPromoVisitsValue);
        textPromoVisitsDiscount = (TextView) vPromotion.findViewById(R.id.textPromoVisitsDiscount);
        textYourSpending = (TextView) vPromotion.findViewById(R.id.textYourSpending);
        textYourVisits = (TextView) vPromotion.findViewById(R.id.textYourVisits);
        textPointEarned = (TextView) vPromotion.findViewById(R.id.textPointEarned);
        textPointRedeemed = (TextView) vPromotion.findViewById(R.id.textPointRedeemed);
        textPointBalance = (TextView) vPromotion.findViewById(R.id.textPointBalance);
        textMoneyEarned = (TextView) vPromotion.findViewById(R.id.textMoneyEarned);
        textMoneyRedeemed = (TextView) vPromotion.findViewById(R.id.textMoneyRedeemed);
        textMoneyBalance = (TextView) vPromotion.findViewById(R.id.textMoneyBalance);
        textPromoNote = (TextView) vPromotion.findViewById(R.id.textPromoNote);

        // Filled here from the constructor argument. GetCustInfoTask fills it again with fresh
        // promotion data after each phone lookup.
        showPromoSpecial(promotionSpecial);
        //report
        reportDetails = (ListView) vHistory.findViewById(R.id.reportDetails);
        // Shows the history report passed to the constructor. GetCustInfoTask replaces report and
        // calls this again after a lookup.
        renderReportDetails();
        btnNext = (Button) newCustomerLayout.findViewById(R.id.btnNext);
        btnBack = (Button) newCustomerLayout.findViewById(R.id.btnBack);
        btnCancel = (Button) newCustomerLayout.findViewById(R.id.btnCancel);
        btnSubmit = (Button) newCustomerLayout.findViewById(R.id.btnSubmit);
        // Page 1 handler. Back is disabled, and Next is disabled when every later page is turned
        // off. Submit becomes possible once page 2 has nothing required left to choose.
        txtPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                tabIndex = 1;
                resetAllButton();
                hideAllView();
                txtPersonal.setBackgroundResource(R.drawable.bg_white_active);
                txtPersonal.setTextColor(Color.parseColor("#583eb4"));

                vPersonalInfo.setVisibility(View.VISIBLE);

                btnBack.setAlpha(0.3f);
                btnBack.setEnabled(false);
                btnNext.setAlpha(1f);
                btnNext.setEnabled(true);
                // Next is greyed out here only when no page after this one is enabled: neither
                // page 2, page 3, promotions nor history.
                if (!isEnableTab2() && !isEnableTab3() && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()
                        && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }
                // isRequireTab2 looks at the current picks. With a required service and none
                // chosen, canSubmit keeps its old value; once one is chosen, returning to this
                // page enables Submit.
                if (!isRequireTab2()) {
                    canSubmit = true;
                }
                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setAlpha(0.3f);
                    btnSubmit.setEnabled(false);
                }
                // Focus goes to the last-four field, so the customer can start a search by typing
                // there.
                edtMobileLast4.requestFocus();
            }
        });
        // Page 2 handler. Page 1 must validate first. On failure validateTab1 has already shown
        // its message; the view then moves to page 1 unless it is already there.
        txtServiceAndTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                if (!validateTab1()) {
                    if (tabIndex != 1) {
                        txtPersonal.performClick();
                    }
                    return;
                }
                tabIndex = 2;
                resetAllButton();
                hideAllView();
                txtServiceAndTech.setBackgroundResource(R.drawable.bg_white_active);
                txtServiceAndTech.setTextColor(Color.parseColor("#583eb4"));

                vServiceAndTech.setVisibility(View.VISIBLE);


                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);
                btnNext.setAlpha(1f);
                btnNext.setEnabled(true);
                if (!isEnableTab3() && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()
                        && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }
                // With page 3 disabled, page 2 is the last input page, so reaching it allows
                // submitting.
                if (!isEnableTab3()) {
                    canSubmit = true;
                }
                // Unlike page 1, this handler never disables Submit; it only enables it.
                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                }
            }
        });
        // Page 3 handler. It validates pages 1 and 2 in order and sends the user back to the first
        // page that fails. The tabIndex checks avoid re-clicking the page that is already showing.
        txtOtherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                if (!validateTab1()) {
                    if (tabIndex != 1) {
                        txtPersonal.performClick();
                    }
                    return;
                }
                if (!validateTab2()) {
                    if (tabIndex != 2) {
                        txtServiceAndTech.performClick();
                    }
                    return;
                }
                tabIndex = 3;
                resetAllButton();
                hideAllView();
                txtOtherInfo.setBackgroundResource(R.drawable.bg_white_active);
                txtOtherInfo.setTextColor(Color.parseColor("#583eb4"));

                vOtherInfo.setVisibility(View.VISIBLE);


                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);

                btnNext.setAlpha(1f);
                btnNext.setEnabled(true);
                if (!mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()
                        && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }
                // Reaching page 3 means both earlier pages passed validation, so submitting is
                // allowed from here on.
                canSubmit = true;
                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
            }
        });
        // Promotion and history pages are read-only and are reached without validation. They keep
        // Submit enabled only if canSubmit was already set.
        txtPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                tabIndex = 4;
                resetAllButton();
                hideAllView();
                txtPromotion.setBackgroundResource(R.drawable.bg_white_active);
                txtPromotion.setTextColor(Color.parseColor("#583eb4"));

                vPromotion.setVisibility(View.VISIBLE);

                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);

                btnNext.setAlpha(1f);
                btnNext.setEnabled(true);
                // History is the last page, so Next stays enabled here only when history is turned
                // on.
                if (!setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }
                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                }
            }
        });
        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                tabIndex = 5;
                resetAllButton();
                hideAllView();
                txtHistory.setBackgroundResource(R.drawable.bg_white_active);
                txtHistory.setTextColor(Color.parseColor("#583eb4"));

                vHistory.setVisibility(View.VISIBLE);

                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);

                // History is always the final page, so Next is always disabled on it.
                btnNext.setAlpha(0.3f);
                btnNext.setEnabled(false);
                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                }
            }
        });
        // Opens page 1 after every tab handler is wired. This also sets the starting state of
        // Next, Back and Submit.
        txtPersonal.performClick();
        // Cancel asks for confirmation first. Only OK discards the registration and returns to the
        // hibernation screen; the dialog's own cancel button just closes it and restarts the idle
        // timer.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
                Button btnOk = (Button) view.findViewById(R.id.btnOK);
                Button btnDialogCancel = (Button) view.findViewById(R.id.btnCancel);
                TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtMessage.setText("Are you sure to CANCEL this registration?");
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);

                btnDialogCancel.setOnClickListener(v1 -> {
                    resetDelayTimeAsyncTask();
                    dialog.dismiss();
                });

                btnOk.setOnClickListener(v1 -> {
                    resetDelayTimeAsyncTask();
                    dialog.dismiss();
                    displayHibernationScreen();
                });
                // Every dialog in this class uses WindowPresenter.winType as its window type. It
                // is set before show, because the type must be in place before the window is
                // added.
                dialog.getWindow().setType(WindowPresenter.winType);
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                // Width in pixels, set after show so that it is not reset by the dialog's own
                // layout on show.
                dialog.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // Next moves to the first enabled page after the current one, skipping disabled pages.
        // Pages 1 and 2 must validate before moving on.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                switch (tabIndex) {
                    // Example: with page 2 disabled and page 3 enabled, Next on page 1 goes
                    // straight to page 3, and page 3's handler validates page 2 again, which
                    // passes when page 2 requires nothing.
                    case 1:
                        if (!validateTab1()) {
                            return;
                        }
                        if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }
                        break;
                    // After page 2 the order is other info, then promotion, then history. When
                    // none are enabled, nothing happens, matching the disabled Next button.
                    case 2:
                        if (!validateTab2()) {
                            return;
                        }
                        if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }
                        break;
                    case 3:
                        if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }
                        break;
                    case 4:
                        if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Back mirrors Next. It goes to the nearest enabled earlier page, and page 1 is always the
        // last fallback.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                switch (tabIndex) {
                    case 2:
                        txtPersonal.performClick();
                        break;
                    case 3:
                        if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    case 4:
                        if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    // From history, each earlier page is tried in turn, falling back to page 1.
                    case 5:
                        if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Submit validates pages 1 and 2 again, because Submit may be enabled on pages that never
        // ran those checks. It then saves, with or without a confirmation dialog depending on the
        // check-in-confirm setting.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDelayTimeAsyncTask();
                if (!validateTab1()) {
                    return;
                }
                if (!validateTab2()) {
                    return;
                }
                // Objects.equals makes a null setting count as false, so the confirmation appears
                // only when the setting is explicitly true.
                if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), true)) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button btnOk = (Button) view.findViewById(R.id.btnOK);
                    Button btnDialogCancel = (Button) view.findViewById(R.id.btnCancel);
                    TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                    txtMessage.setText("Are you sure to SUBMIT this registration?");
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(false);

                    btnDialogCancel.setOnClickListener(v1 -> {
                        resetDelayTimeAsyncTask();
                        dialog.dismiss();
                    });

                    // After a confirmed save the screen is left open, so CreateOrderTask can show
                    // its announcement and then schedule the return to hibernation itself.
                    btnOk.setOnClickListener(v1 -> {
                        resetDelayTimeAsyncTask();
                        dialog.dismiss();
                        // The network flag is checked only after confirmation, so an offline
                        // submit still shows the confirm dialog first.
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                            return;
                        } else {
                            saveOrder();
                        }
                    });
                    dialog.getWindow().setType(WindowPresenter.winType);
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        return;
                    } else {
                        // Without confirmation, the hibernation screen is requested right after
                        // the asynchronous save starts. CreateOrderTask's onPostExecute returns
                        // early when WindowPresenter.isHibernationScreen is set, so the
                        // announcement then does not appear.
                        saveOrder();
                        displayHibernationScreen();
                    }
                }
            }
        });

        // Fills the form from the customer and order passed in. This must come after all views and
        // watchers above exist.
        displayBasicCustomerInfos();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Shuts down everything this screen may have left running: queued timer restarts, the delayed
     * return, the idle timer and all dialogs. Both handlers are set to null after their queues are
     * cleared, so nothing queued on them can run later.
     */
    synchronized void closeAllDialogAndTimer() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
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
        // Cancelling the timer here stops it from firing displayHibernationScreen a second time
        // after the screen has already moved on.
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
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Writes a customer into the personal fields. A customer with no id, or an id of zero or less,
     * is treated as new, and the fields are cleared for fresh input.
     */
    private void renderCustomer(Customer customer) {
        if (customer.getId() == null || customer.getId() <= 0) {
            edtFirstName.getText().clear();
            edtFirstName.requestFocus();
            edtLastName.getText().clear();
            edtEmail.getText().clear();
            edtSocialNetwork.getText().clear();
            edtDOB.getText().clear();
            edtDOB.setEnabled(true);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        } else {
            // Null or empty names become empty strings, so no stale text from an earlier customer
            // is left in the fields.
            edtFirstName.setText(TextUtils.isEmpty(customer.getFirstName()) ? "" : customer.getFirstName());
            edtLastName.setText(TextUtils.isEmpty(customer.getLastName()) ? "" : customer.getLastName());
            edtEmail.setText(TextUtils.isEmpty(customer.getEmail()) ? "" : customer.getEmail());
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            if (CUST_INFO.getPreference() != null) {
                edtPref.setText(CUST_INFO.getPreference());
            }
            edtDOB.setText(customer.getBirthday() != null ? DateUtil.convertDateToString(customer.getBirthday()) : "");
            // The birthday is shown as MM/dd, overwriting the value set on the line above. A known
            // birthday locks the field; an empty one leaves it editable.
            String birthday = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            edtDOB.setText(birthday);
            if (!TextUtils.isEmpty(birthday)) {
                edtDOB.setEnabled(false);
            } else {
                edtDOB.setEnabled(true);
            }
            if (customer.getClassification() != null) {
                cbNo.setSelected(customer.getClassification() != Classification.STU);
                cbYes.setSelected(customer.getClassification() == Classification.STU);
            }
            // Null classification leaves both boxes unchecked. STU checks Yes, and any other value
            // checks No.
            if (CUST_INFO.getClassification() == null) {
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(
                    Classification.STU.toString())) {
                cbYes.setChecked(true);
                cbNo.setChecked(false);
            } else {
                cbYes.setChecked(false);
                cbNo.setChecked(true);
            }
        }
    }

    /**
     * Uppercases a single typed letter in place. Setting the text calls the watcher again, but "A"
     * equals its uppercase, so it stops there. Example: "a" becomes "A" with the cursor after it,
     * while "ab" or "1" are left alone.
     */
    private void setCapitalizeFirst1(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String currentText = editable.toString();
                // Checked before the length test, so an already-uppercase or non-letter first
                // character is not rewritten.
                if (!currentText.equals(currentText.toUpperCase())) {
                    if (currentText.length() == 1) {
                        String newText = currentText.toUpperCase();
                        editText.setText(newText);
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Copies an existing order's tech, services, categories, drinks, temp and remarks into the
     * selection lists and fields, redrawing each list. With saveOrder true it then saves straight
     * away, which is used when an appointment check-in is confirmed.
     */
    private void renderOrderInfo(boolean saveOrder) {
        //Service And Tech
        selectedTechs.clear();
        // Only the order's single tech is carried over, matching the one-tech rule of
        // processSelectedTech.
        if (ORDER_INFO.getTech() != null) {
            selectedTechs.add(ORDER_INFO.getTech());
        }
        displaySelectedTech();
        selectedServices.clear();
        if (ORDER_INFO.getSelectedServices() != null && !ORDER_INFO.getSelectedServices().isEmpty()) {
            selectedServices.addAll(ORDER_INFO.getSelectedServices());
        }
        renderSelectedService();

        selectedServicesCat.clear();
        if (ORDER_INFO.getSelectedServicesCat() != null && !ORDER_INFO.getSelectedServicesCat().isEmpty()) {
            selectedServicesCat.addAll(ORDER_INFO.getSelectedServicesCat());
        }
        renderSelectedServiceCat();
        selectedDrinks.clear();
        if (ORDER_INFO.getSelectedDrinks() != null && !ORDER_INFO.getSelectedDrinks().isEmpty()) {
            selectedDrinks.addAll(ORDER_INFO.getSelectedDrinks());
        }
        displaySelectedDrink();
        //Other Infos
        edtTemp.setText(ORDER_INFO.getTemp());
        // Remarks are only overwritten when the order has some, so text already typed survives an
        // order without remarks.
        if (ORDER_INFO.getRemarks() != null) {
            edtRemarks.setText(ORDER_INFO.getRemarks());
        }
        if (saveOrder) {
            saveOrder();
        }
    }

    /**
     * Copies the form into CUST_INFO and ORDER_INFO and starts CreateOrderTask. The phone comes
     * from temp_mobile when a known customer was prefilled; otherwise it is the field text with
     * dashes removed, so "XXX-XXX-XXXX" is stored as "XXXXXXXXXX".
     */
    private void saveOrder() {
        //Customer Info
        CUST_INFO.setPhone(!TextUtils.isEmpty(temp_mobile) ? temp_mobile : edtMobile.getText().toString().replaceAll(
                "-", ""));
        // A blank first name is stored as "Unk" rather than left empty.
        CUST_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText()) ? edtFirstName.getText().toString() : "Unk");
        CUST_INFO.setLastName(edtLastName.getText().toString());

        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());
        // The field holds only month and day, so a fixed year is appended to parse a full date.
        // Only month and day carry meaning, as the MM/dd formatting elsewhere reads them back.
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            String birth = edtDOB.getText().toString();
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(birth + "/1996", "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }
        // A creation date is set only for a customer that has no id yet.
        if (CUST_INFO.getId() == null) {
            CUST_INFO.setCreatedDate(new Date());
        }
        // Checked Yes means STU. Anything else, including both boxes unchecked, is stored as NEW.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());
        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtPref.getText().toString());
        // The customer and the order are both stamped with this station's POS id.
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());
        //Order Info
        ORDER_INFO.setCustomer(CUST_INFO);
        ORDER_INFO.setTemp(edtTemp.getText().toString());
        // Date and time are filled only when missing, so an appointment keeps its booked slot.
        if (ORDER_INFO.getDate() == null) {
            ORDER_INFO.setDate(new Date());
        }
        if (ORDER_INFO.getTime() == null) {
            ORDER_INFO.setTime(DateUtil.formatDate(new Date(), "HH:mm"));
        }
        // An order without an id is a new walk-in. Its time is then set back to an empty string,
        // overwriting the default filled in just above.
        if (ORDER_INFO.getId() == null) {
            ORDER_INFO.setStatus(OrderStatus.WI);
            ORDER_INFO.setWiTime(new Date());
            ORDER_INFO.setType(OrderType.WI);
            ORDER_INFO.setTime("");
        }
        else {
            // An existing appointment being checked in becomes a walk-in; orders in other states
            // keep their status.
            if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
                ORDER_INFO.setStatus(OrderStatus.WI);
                ORDER_INFO.setWiTime(new Date());
            }
        }
        // Order date and walk-in time are always set to now, whichever branch ran above.
        ORDER_INFO.setOrderDate(new Date());
        ORDER_INFO.setWiTime(new Date());
        // Only the first chosen tech is used. A random tech is filled in only when none was chosen
        // and isTechRegRequired is false.
        if (isTechRegRequired) {
            if (selectedTechs.size() > 0) {
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        } else {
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
        // The interest field is always stored as empty.
        ORDER_INFO.setInterest("");
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
        // A new UUID is issued for any order without an id and for any order with a null or empty
        // UUID, so a saved order keeps the UUID it already has.
        if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null
                || ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // In category mode the chosen categories are stored directly.
        if (registerSettingDto.getEnableServiceCategory() != null && registerSettingDto.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        }
        // In service mode the categories are derived from the chosen services instead, replacing
        // any set above. Two services from one category add that category twice, because nothing
        // removes duplicates.
        if (registerSettingDto.getEnableService() != null && registerSettingDto.getEnableService()) {
            List<ServiceCategory> listCate = new ArrayList<>();
            for (Service s : selectedServices) {
                // Categories are looked up in the local store; a service whose category is not
                // found, or has no id, adds nothing.
                ServiceCategory c = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(s.getCategoryId());
                if (c != null && c.getId() != null) {
                    listCate.add(c);
                }
            }
            ORDER_INFO.setSelectedServicesCat(listCate);
        }
        // The order gets the live selection lists, not copies, so later changes to these lists
        // also change the order object.
        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        // The save runs off the UI thread. The task shows a progress dialog and reports the result
        // in onPostExecute.
        new CreateOrderTask(this).execute();
    }

    /**
     * Fills page 1 from CUST_INFO and handles the customer's order. An appointment waiting for
     * check-in opens a confirm dialog; other orders with ids are rendered as they are.
     */
    private void displayBasicCustomerInfos() {
        if (CUST_INFO.getPhone() != null) {
            // The watcher is detached while the known phone is written, so setText does not start
            // another lookup for the same customer.
            edtMobile.removeTextChangedListener(phoneTextChange);
            temp_mobile = CUST_INFO.getPhone();
            // The S_GUESTLIST permission picks FormatUtils.formatSymbolPhoneNumber over
            // FormatUtils.formatPhoneNumber for the displayed number.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST")) {
                edtMobile.setText(FormatUtils.formatSymbolPhoneNumber(temp_mobile));
            } else {
                edtMobile.setText(FormatUtils.formatPhoneNumber(temp_mobile));
            }

            edtMobile.addTextChangedListener(phoneTextChange);
        }
        // A customer with an id is already on file. The phone is locked, and the no-mobile button
        // and last-four search are hidden because the customer is already chosen.
        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            edtMobile.setEnabled(false);
            edtFirstName.setText(CUST_INFO.getFirstName());
            edtLastName.setText(CUST_INFO.getLastName());
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            edtEmail.setText(CUST_INFO.getEmail());
            String birthday = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            edtDOB.setText(birthday);
            if (!TextUtils.isEmpty(birthday)) {
                edtDOB.setEnabled(false);
            } else {
                edtDOB.setEnabled(true);
            }
            if (CUST_INFO.getPreference() != null) {
                edtPref.setText(CUST_INFO.getPreference());
            }

            if (CUST_INFO.getClassification() == null) {
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(
                    Classification.STU.toString())) {
                cbYes.setChecked(true);
                cbNo.setChecked(false);
            } else {
                // For a customer already classified as non-student, the question is hidden along
                // with both boxes, and No stays checked for saveOrder.
                txtYes.setVisibility(View.GONE);
                cbYes.setVisibility(View.GONE);
                cbNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(true);
            }
            btnNoMobile.setVisibility(View.GONE);
            ((View) edtMobileLast4.getParent().getParent()).setVisibility(View.GONE);
            // Only orders that already exist are handled. Appointment type with appointment status
            // asks for check-in; appointment type with another status shows as an appointment; any
            // other type shows as a walk-in.
            if (ORDER_INFO != null && ORDER_INFO.getId() != null) {
                if (ORDER_INFO.getType() != null && ORDER_INFO.getType() == OrderType.APPT) {
                    if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                        // A dialog left from an earlier lookup is closed, so only one check-in
                        // prompt is showing.
                        if (cancelDialog != null && cancelDialog.isShowing()) {
                            cancelDialog.dismiss();
                        }
                        String note = "";
                        StringBuilder stringBuilder=new StringBuilder();
                        // The prompt shows the booked date, and the time when there is one.
                        if (ORDER_INFO.getDate() != null) {
                            note += DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy");
                            stringBuilder.append(note);
                        }
                        if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
                            // The stored 24-hour time is reparsed and shown in 12-hour form, so
                            // "14:30" appears as "2:30 PM".
                            Date pddate = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
                            stringBuilder.append(" ");
                            stringBuilder.append(DateUtil.convertDatetoStringByPattern("h:mm a",pddate));
                        }
                        cancelDialog = new AlertDialog.Builder(getContext()).create();
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
                        Button btnOk = (Button) view.findViewById(R.id.btnOK);
                        Button btnDialogCancel = (Button) view.findViewById(R.id.btnCancel);
                        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                        txtMessage.setText("Check-in your appointment ?\nAppt : " + stringBuilder.toString());
                        cancelDialog.setView(view);
                        cancelDialog.setCanceledOnTouchOutside(false);
                        // Declining treats the visit as a walk-in and replaces the order with a
                        // new empty Order. The customer stays in CUST_INFO, and saveOrder later
                        // attaches it to that new order.
                        btnDialogCancel.setOnClickListener(view1 -> {
                            resetDelayTimeAsyncTask();
                            edtStatus.setText(getContext().getString(R.string.appt_walkin));
                            isWalkin = true;
                            ORDER_INFO = new Order();
                            cancelDialog.dismiss();
                        });

                        // Accepting renders the appointment's picks and saves at once through
                        // renderOrderInfo(true), turning the appointment into a walk-in in
                        // saveOrder.
                        btnOk.setOnClickListener(view1 -> {
                            resetDelayTimeAsyncTask();
                            edtStatus.setText(getContext().getString(R.string.appt_title));
                            isWalkin = false;
                            renderOrderInfo(true);
                            cancelDialog.dismiss();
                        });
                        cancelDialog.getWindow().setType(WindowPresenter.winType);
                        cancelDialog.show();
                        cancelDialog.getWindow().setGravity(Gravity.CENTER);
                        // 800 pixels wide, set after show so the dialog's own sizing does not
                        // override it.
                        cancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        // An appointment already checked in is shown and rendered without saving
                        // again.
                        edtStatus.setText(getContext().getString(R.string.appt_title));
                        isWalkin = false;
                        renderOrderInfo(false);
                    }
                } else {
                    edtStatus.setText(getContext().getString(R.string.appt_walkin));
                    isWalkin = true;
                    renderOrderInfo(false);
                }
            }
        } else {
            // With no known customer the no-mobile button and last-four field are hidden here as
            // well, so both only show while the search fields are not hidden.
            btnNoMobile.setVisibility(View.GONE);
            ((View) edtMobileLast4.getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the customer's past bills. Entries without a bill number are dropped and the rest are
     * renumbered from 1, so three entries with the middle one lacking a number are shown as 1 and
     * 2. A null report leaves the list as it was.
     */
    private void renderReportDetails() {
        if (report != null) {
            List<CustomerBillReportDetail> billReportDetails = new ArrayList<>();
            for (CustomerBillReportDetail o : report.getCustomerBillDetails()) {
                if (!TextUtils.isEmpty(o.getBillNo())) {
                    o.setIndex(billReportDetails.size() + 1);
                    billReportDetails.add(o);
                }
            }
            HibernateCustomerHistoryAdapter adapter = new HibernateCustomerHistoryAdapter(getContext(),
                    billReportDetails);
            // The adapter gets this presenter so a tapped history row can call showCustomerBill.
            adapter.setFragment(this);
            reportDetails.setAdapter(adapter);
        }
    }

    /**
     * Shows one past bill in a side dialog. The dialog is built and placed on first use, then
     * refilled and shown again for each later bill.
     */
    public void showCustomerBill(CustomerBill customerBill) {
        resetDelayTimeAsyncTask();
        if (customerBillDialog == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            View promptsView = li.inflate(R.layout.hibernation_customer_bill, null);
            customerBillDialog = new AlertDialog.Builder(getContext()).create();
            // On the alternate station type the bill dialog uses a theme without a dimmed
            // background and a wider 600 dp window instead of 400 dp.
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                customerBillDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
            }
            customerBillDialog.setView(promptsView);
            customerBillDialog.setCanceledOnTouchOutside(true);
            customerBillDialog.getWindow().setType(WindowPresenter.winType);
            customerBillDialog.show();
            customerBillDialog.getWindow().setLayout(
                    ConfigUtil.convertDpToPixel(getContext(),
                            ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 600 : 400),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The dialog is anchored to the bottom-right corner and moved 220 pixels in and 320 up
            // from it, so the history list stays in view.
            WindowManager.LayoutParams params = customerBillDialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.x = 220;
            params.y = 320;

            customerBillDialog.getWindow().setAttributes(params);
        }

        // Views are looked up on each call because the dialog is reused and its contents change
        // per bill.
        NoScrollableGridView lvTechList = (NoScrollableGridView) customerBillDialog.findViewById(R.id.serviceList);
        TextView textSubTotal = (TextView) customerBillDialog.findViewById(R.id.textSubTotal);
        TextView textDiscount = (TextView) customerBillDialog.findViewById(R.id.textDiscount);
        TextView textPromotion = (TextView) customerBillDialog.findViewById(R.id.textPromotion);
        TextView textTotalPayment = (TextView) customerBillDialog.findViewById(R.id.textTotalPayment);
        TextView textCustomer = (TextView) customerBillDialog.findViewById(R.id.customerName);
        TextView textBillNo = (TextView) customerBillDialog.findViewById(R.id.textBillNo);
        TextView textCash = (TextView) customerBillDialog.findViewById(R.id.textCash);
        TextView textCredit = (TextView) customerBillDialog.findViewById(R.id.textCreditCard);
        TextView textGiftCard = (TextView) customerBillDialog.findViewById(R.id.textGiftCard);
        TextView textOtherPayment = (TextView) customerBillDialog.findViewById(R.id.textOther);
        TextView textDebitCard = (TextView) customerBillDialog.findViewById(R.id.textDebitCard);
        TextView textCheckTotal = (TextView) customerBillDialog.findViewById(R.id.textCheck);
        TextView textAddition = (TextView) customerBillDialog.findViewById(R.id.textAddition);
        TextView textPayment = (TextView) customerBillDialog.findViewById(R.id.textPayment);
        TextView textRedeemValue = (TextView) customerBillDialog.findViewById(R.id.textRedeemValue);


        textCustomer.setText(customerBill.getCustomer().getFirstName());
        textBillNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
        textSubTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
        // A positive promotion or discount gets a leading minus sign; zero is shown without one.
        textPromotion.setText((customerBill.getPromotion() > 0 ? "-" : "")
                + FormatUtils.df2.format(customerBill.getPromotion()));
        textDiscount.setText((customerBill.getDiscount() > 0 ? "-" : "")
                + FormatUtils.df2.format(customerBill.getDiscount()));
        textTotalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));
        String bankStatus = customerBill.getBill().getBankStatus();
        // Colours are captured once, before any bill turns them red, so they can be restored
        // later.
        if (billPaymentColors == null) {
            billPaymentColors = textPayment.getTextColors();
            billTotalPaymentColors = textTotalPayment.getTextColors();
        }
        // An empty bank status shows normal colours with the extra line hidden. Any other status
        // turns the payment lines red and shows the status text.
        if (bankStatus.isEmpty()) {
            textPayment.setTextColor(billPaymentColors);
            textTotalPayment.setTextColor(billTotalPaymentColors);
            textAddition.setVisibility(View.GONE);
        } else {
            textPayment.setTextColor(Color.RED);
            textTotalPayment.setTextColor(Color.RED);
            textAddition.setVisibility(View.VISIBLE);
            textAddition.setText(bankStatus);
        }
        // Each payment method row is shown only when its amount is non-zero, so a cash-only bill
        // shows just the cash line.
        if (customerBill.getBill().getCash() != 0) {
            textCash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash().doubleValue()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getCreditCard() != 0) {
            textCredit.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard().doubleValue()));
            ((View) textCredit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCredit.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getGiftCard() != 0) {
            textGiftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard().doubleValue()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getOtherPayment() != 0) {
            textOtherPayment.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment().doubleValue()));
            ((View) textOtherPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getDebitCard() != 0) {
            textDebitCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard().doubleValue()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getRedeemedAmt() != 0) {
            textRedeemValue.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt().doubleValue()));
            ((View) textRedeemValue.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textRedeemValue.getParent()).setVisibility(View.GONE);
        }
        if (customerBill.getBill().getCheckAmount() != 0) {
            textCheckTotal.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount().doubleValue()));
            ((View) textCheckTotal.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheckTotal.getParent()).setVisibility(View.GONE);
        }

        // Rebuilds light Service objects from the bill lines for the receipt grid. It also
        // gathers, per tech nickname, the 1-based positions of the lines that tech did.
        List<Service> services = new ArrayList<>();
        Map<String, String> techServices = new HashMap<>();
        int serviceIndex = 0;
        String mainTech = null;
        for (BillDetail billDetail : customerBill.getDetails()) {
            Service s = new Service();
            s.setSalePrice(billDetail.getServicePrice());
            s.setName(billDetail.getServiceName());
            s.setId(billDetail.getServiceId());
            services.add(s);
            // The last line flagged as main tech decides whose services lead the summary.
            if (billDetail.getMainTech()) {
                mainTech = billDetail.getTechNick();
            }
            serviceIndex++;
            // Example: lines done by A, B, A give A " (1), (3)" and B " (2)"; with A as main tech,
            // this shows "A (1), (3)" on the main line and "B (2)" below.
            String tmp = techServices.get(billDetail.getTechNick());
            if (tmp == null) {
                tmp = " " + "(" + (serviceIndex) + ")";
            } else {
                tmp = tmp + ", " + "(" + (serviceIndex) + ")";
            }
            techServices.put(billDetail.getTechNick(), tmp);
        }
        String mainTechServices = mainTech + techServices.get(mainTech);
        // The main tech is removed so the loop below lists only the support techs, joined with " -
        // ".
        techServices.remove(mainTech);
        StringBuilder supportTechServices = new StringBuilder();
        // HashMap iteration order is not defined, so the order of support techs in the text is not
        // fixed.
        for (Map.Entry<String, String> entry : techServices.entrySet()) {
            if (supportTechServices.length() == 0) {
                supportTechServices.append(entry.getKey());
                supportTechServices.append(entry.getValue());
            } else {
                supportTechServices.append(" - ");
                supportTechServices.append(entry.getKey());
                supportTechServices.append(entry.getValue());
            }
        }
        TextView textMainTech = (TextView) customerBillDialog.findViewById(R.id.mainTechServices);
        textMainTech.setText(mainTechServices);
        TextView textSupportTech = (TextView) customerBillDialog.findViewById(R.id.supportTechServices);
        // The support line's container is hidden when the main tech did every line.
        if (supportTechServices.length() == 0) {
            ((ViewGroup) textSupportTech.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) textSupportTech.getParent()).setVisibility(View.VISIBLE);
            textSupportTech.setText(supportTechServices.toString());
        }
        lvTechList.setAdapter(
                new ServiceReceiptAdapter(getContext(), services).setServiceReceiptType(ServiceReceiptType.CUSTOMER_BILL));
        customerBillDialog.show();
    }

    /**
     * Limits the day picker to the days of the chosen month. February allows 29 so any birthday
     * can be entered, and a month outside 1 to 12 leaves the range unchanged.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker np) {
        switch (month) {
            case 1:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 2:
                np.setMinValue(1);
                np.setMaxValue(29);
                break;
            case 3:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 4:
                np.setMinValue(1);
                np.setMaxValue(30);
                break;
            case 5:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 6:
                np.setMinValue(1);
                np.setMaxValue(30);
                break;
            case 7:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 8:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 9:
                np.setMinValue(1);
                np.setMaxValue(30);
                break;
            case 10:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            case 11:
                np.setMinValue(1);
                np.setMaxValue(30);
                break;
            case 12:
                np.setMinValue(1);
                np.setMaxValue(31);
                break;
            default:
                break;
        }
    }

    TextView txtNo;

    ////TAB 1////
    TextView txtPersonal, txtServiceAndTech, txtOtherInfo, txtPromotion, txtHistory;
    /**
     * Container that holds all five pages, one visible at a time.
     */
    LinearLayout layoutContent;
    View vPersonalInfo, vServiceAndTech, vOtherInfo, vPromotion, vHistory;
    /**
     * Register settings snapshot from the constructor. Many checks unbox its Boolean getters
     * directly.
     */
    RegisterSettingDto setting;
    //Personal
    EditText edtMobile, edtMobileLast4, edtFirstName, edtLastName, edtTemp, edtSocialNetwork, edtDOB, edtEmail;
    CheckBox cbYes, cbNo;
    TextView txtYes;
    Button btnNoMobile;

    //Service And Tech
    Button btnServices, btnDrinks, btnTech;
    private ListView lvServices;
    private ListView lvServicesCat;
    private ListView lvTechs;
    private ListView lvDrinks;

    //Other Info
    EditText edtRemarks, edtPref, edtStatus;

    // Promotion
    TextView textPromoBirthdayDiscount, textPromoSpendingValue, textPromoSpendingDiscount, textPromoVisitsValue,
            textPromoVisitsDiscount, textYourSpending, textYourVisits;
    TextView textPointEarned, textPointRedeemed, textPointBalance, textMoneyEarned, textMoneyRedeemed, textMoneyBalance,
            textPromoNote;

    //History
    ListView reportDetails;

    /**
     * Bottom navigation buttons. Their enabled state and alpha are reset by each page handler.
     */
    Button btnNext, btnBack, btnCancel, btnSubmit;

    /**
     * Restarts the idle timer. The restart is posted to mainHandler, so the CountDownTimer is
     * created on the main thread whichever thread calls this, and the method only works while
     * mainHandler is non-null.
     */
    public synchronized void resetDelayTimeAsyncTask() {
        ReserveTimerRunnable reserveCountDownTimerTask = new ReserveTimerRunnable(this);
        mainHandler.post(reserveCountDownTimerTask);
    }

    /**
     * Cancels any running idle timer and starts a new one for the full idle time, so each touch
     * pushes the deadline back.
     */
    private synchronized void reserveTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Interval equals duration, so the timer waits the whole period and then calls onFinish.
        // With the 120-second default that is 120000 ms after the last touch.
        countDownTimer = new CountDownTimer(timeForCustomerService, timeForCustomerService) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                displayHibernationScreen();
            }
        }.start();
    }

    /**
     * Used as the body of callbacks that must be set but have nothing to do.
     */
    private void doNothing() {
        //Do nothing
    }

    /**
     * Carries a restart request to the main thread. The weak reference lets a discarded presenter
     * be collected, and the request is then dropped.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<CustomerPresenterNew> customerReference;

        ReserveTimerRunnable(CustomerPresenterNew customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        public void run() {
            if (customerReference.get() != null) {
                customerReference.get().reserveTimer();
            }
        }
    }

    /**
     * Lets the customer choose among several matches for the last four digits. Each row shows the
     * formatted phone and the first name padded to 18 characters, in a monospace font so the
     * columns line up.
     */
    private void showCustomersDialog(final List<Customer> customers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Customer");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View inflate = inflater.inflate(R.layout.layout_select_customer,
                null);
        List<String> values = new ArrayList<>();
        for (Customer v : customers) {
            values.add(String.format("%s  %s", FormatUtils.formatPhoneNumber(v.getPhone().trim()),
                    StringUtils.padLeft(v.getFirstName().trim(), 18)));
        }
        Spinner sp = (Spinner) inflate.findViewById(R.id.spinnerCustomer);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), values.toArray(new String[0]));
        adapter.setMonospace(true);
        adapter.setTextSize(22.0f);
        sp.setAdapter(adapter);
        builder.setView(inflate);

        // OK writes the chosen phone into edtMobile. That goes through phoneTextChange like typed
        // input and starts the full lookup.
        builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
            Customer v1 = customers.get(sp.getSelectedItemPosition());
            edtMobile.setText(FormatUtils.formatPhoneNumber(v1.getPhone()));
            dialog.cancel();
        }).setNegativeButton("CANCEL", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setIcon(android.R.drawable.ic_menu_more);
        alert.getWindow().setType(WindowPresenter.winType);
        alert.show();
        // 500 pixels wide, set after show.
        alert.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Searches customers by the last four digits of their phone. setmReference must be called
     * before execute, because every callback reads mReference.
     */
    private static class SearchCustomer extends AsyncTask<String, Void, List<Customer>> {
        private WeakReference<CustomerPresenterNew> mReference;

        SearchCustomer setmReference(CustomerPresenterNew presenter) {
            this.mReference = new WeakReference<>(presenter);
            return this;
        }

        @Override
        public void onPreExecute() {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        /**
         * Runs the search off the UI thread for this station's POS id. A collected presenter gives
         * null, which onPostExecute then ignores.
         */
        @Override
        public List<Customer> doInBackground(String... mobile) {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return null;
            }
            return presenter.mDatabase.getCustomerModel().searchCustomers(presenter.mDatabase.getStation().getPosId(), mobile[0]);
        }

        /**
         * Clears the last-four field, then reports no match, fills the phone directly for exactly
         * one match, or offers a choice dialog for several.
         */
        @Override
        public void onPostExecute(final List<Customer> customers) {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return;
            }
            presenter.hideProcessing();
            presenter.edtMobileLast4.getText().clear();
            if (customers == null || customers.size() == 0) {
                presenter.requiredFieldInForm("NO Record in File.\nPlease Re-enter Existed last 4.");
            } else {
                presenter.edtMobileLast4.getText().clear();
                if (customers.size() == 1) {
                    // Setting the phone starts the full lookup through phoneTextChange, so a
                    // single match flows into the same path as typed input.
                    presenter.edtMobile.setText(FormatUtils.formatPhoneNumber(customers.get(0).getPhone()));
                } else {
                    presenter.showCustomersDialog(customers);
                }
            }
        }
    }

    /**
     * Saves ORDER_INFO off the UI thread, then shows the check-in announcement and schedules the
     * return to hibernation. The result is true for success, false for failure or a collected
     * presenter, and null when the order's UUID is already being created.
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CustomerPresenterNew> customerReference;

        CreateOrderTask(CustomerPresenterNew customerPresenter) {
            this.customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerPresenterNew presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        /**
         * Existing orders, with an id above 0, are updated; others are created. Either way
         * ORDER_INFO is replaced by what the order model returns.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                CustomerPresenterNew presenter = customerReference.get();
                if (presenter == null) {
                    return false;
                }
                // Every saved customer is flagged for SMS promotions.
                if (presenter.ORDER_INFO.getCustomer() != null) {
                    presenter.ORDER_INFO.getCustomer().setEnableSmsPromo(true);
                }
                if (presenter.ORDER_INFO.getId() != null && presenter.ORDER_INFO.getId() > 0) {
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().updateOrder(presenter.ORDER_INFO);
                } else {
                    // an order with this uuid is already being created
                    if (presenter.orderTransMap.containsKey(presenter.ORDER_INFO.getUuid())) {
                        // Null tells onPostExecute to stop silently, with no announcement and no
                        // error message.
                        return null;
                    }
                    // The UUID is recorded before createOrder runs, so it stays recorded even if
                    // creation throws.
                    presenter.orderTransMap.put(presenter.ORDER_INFO.getUuid(), true);
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().createOrder(presenter.ORDER_INFO);
                }
            } catch (Exception e) {
                // Any exception during the save counts as a failure and leads to the "CANNOT Save
                // Appointment!" message.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread. It hides the progress dialog first, so the dialog is closed on
         * every outcome.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            CustomerPresenterNew presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.hideProcessing();
            if (result == null) {
                return;
            }
            if (Objects.equals(result, true)) {
                // Closes any earlier announcement before a new one is built.
                if (presenter.confirmCancelDialog != null && presenter.confirmCancelDialog.isShowing()) {
                    presenter.confirmCancelDialog.dismiss();
                }
                // If the screen already went back to hibernation, no announcement is shown.
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                //display annoucement
                TextView title = new TextView(presenter.getContext());
                title.setText(presenter.mContext.getString(R.string.announcement));
                title.setPadding(20, 20, 20, 20);
                title.setTextColor(Color.WHITE);
                title.setCompoundDrawablePadding(30);
                title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
                // Announcement time defaults to 5000 ms. A configured duration is in seconds, so 8
                // becomes 8000 ms.
                int time = 5000;
                if (presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() != null) {
                    time = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() * 1000;
                }
                // The tech is looked up again by nickname, so its busy flag and estimated free
                // time are current rather than copied from the order.
                Tech selectedTech = presenter.ORDER_INFO.getTech() != null ? presenter.mDatabase.getTechModel().findTechByNick(presenter.ORDER_INFO.getTech().getNickName()) : null;
                String annonceText = "";

                // Text choice: the appointment message for a booked appointment; for a named,
                // non-"RANDOM" tech, the available message if idle, otherwise busy with or without
                // an estimate; in all other cases, busy with no estimate.
                if (presenter.ORDER_INFO.getStatus() == OrderStatus.APPT && presenter.ORDER_INFO.getType() == OrderType.APPT) {
                    annonceText = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAppointmentSalon();
                } else if (selectedTech != null && !selectedTech.getNickName().equalsIgnoreCase("RANDOM")) {
                    if (!selectedTech.getBusy()) {
                        annonceText = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAvailableTech();
                    } else {
                        if (selectedTech.getEstTimeAvailable() == null) {
                            annonceText = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown();
                        } else {
                            annonceText = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyAvailEst();
                        }
                    }
                } else {
                    annonceText = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown();
                }
                // The chosen setting text holds up to three rows separated by "|". Missing rows
                // leave their labels as the layout defines them.
                String[] announceText = annonceText.split("[|]");
                LinearLayout view = (LinearLayout) LayoutInflater.from(presenter.getContext()).inflate(
                        R.layout.cust_present_register_announcement, null);
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    view = (LinearLayout) LayoutInflater.from(presenter.getContext()).inflate(
                            R.layout.cust_present_register_announcement_e800, null);
                }
                TextView txtLabel1 = view.findViewById(R.id.firstRow);
                TextView txtLabel2 = view.findViewById(R.id.secondRow);
                TextView txtLabel3 = view.findViewById(R.id.thirdRow);
                TextView txtLabel4 = view.findViewById(R.id.thirdRowEnd);
                TextView txtRemainTime = view.findViewById(R.id.remainsTime);
                if (announceText.length > 0) {
                    txtLabel1.setText(announceText[0]);
                }
                if (announceText.length > 1) {
                    txtLabel2.setText(announceText[1]);
                }
                if (announceText.length > 2) {
                    // A third row containing "[#remain_time]" is split at that tag around a
                    // separate minutes label. "Wait [#remain_time] min" becomes "Wait ", the
                    // minutes, and " min".
                    if (announceText[2].contains("[#remain_time]")) {
                        String[] txtSplit = announceText[2].replace("[#remain_time]", "-")
                                .split("-");
                        // Without an estimate the wait is taken as 10000 ms.
                        long diffInMs = selectedTech != null && selectedTech.getEstTimeAvailable() != null ? (selectedTech.getEstTimeAvailable().getTime() - new Date().getTime()) : 10000;
                        // Whole minutes plus one: 10000 ms gives 0 + 1 = 1, and 450000 ms gives 7
                        // + 1 = 8. A past estimate, such as -300000 ms giving -4, is shown as "1".
                        int minutesRemains = (int) (diffInMs / 1000L / 60) + 1;
                        txtRemainTime.setText(minutesRemains < 1 ? "1" : "" + minutesRemains);
                        txtLabel3.setText(txtSplit[0]);
                        if (txtSplit.length > 1) {
                            txtLabel4.setText(txtSplit[1]);
                        }
                    } else {
                        txtLabel3.setText(announceText[2]);
                    }
                }

                // The announcement reuses confirmCancelDialog, so closeAllDialogAndTimer dismisses
                // it with the rest.
                presenter.confirmCancelDialog = new AlertDialog.Builder(presenter.getContext()).create();
                presenter.confirmCancelDialog.setView(view);
                presenter.confirmCancelDialog.getWindow().setGravity(Gravity.CENTER);
                presenter.confirmCancelDialog.setCanceledOnTouchOutside(false);
                presenter.confirmCancelDialog.getWindow().setType(WindowPresenter.winType);
                // Checked again right before show, in case the screen moved to hibernation while
                // the dialog was being built.
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                presenter.confirmCancelDialog.show();
                presenter.confirmCancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);

                // Created in onPostExecute, so it is bound to the main thread; after the
                // announcement time it sends the screen back to hibernation.
                presenter.completeOrderHandler = new Handler();
                presenter.completeOrderHandler.postDelayed(new CreateOrderRunnable(presenter), time);
            } else {
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                // Shown for a false result. An order skipped as a duplicate returned null earlier
                // and shows nothing.
                presenter.requiredFieldInForm("CANNOT Save Appointment!");
            }
        }
    }

    /**
     * Posted after the announcement to return to the hibernation screen, unless the presenter has
     * already been collected.
     */
    private static class CreateOrderRunnable implements Runnable {
        private WeakReference<CustomerPresenterNew> customerReference;

        CreateOrderRunnable(CustomerPresenterNew customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        public void run() {
            if (customerReference.get() != null) {
                customerReference.get().displayHibernationScreen();
            }
        }
    }

    /**
     * Loads the most recent order, with its customer, for a full phone number, plus that
     * customer's bill history. The result then replaces the form's order, customer, history and
     * promotions.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Order> {
        private WeakReference<CustomerPresenterNew> mReference;

        GetCustInfoTask(CustomerPresenterNew presenter) {
            this.mReference = new WeakReference<>(presenter);
        }

        @Override
        public void onPreExecute() {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();

        }

        /**
         * Returns the found or placeholder order, or null when nothing was found or the presenter
         * is gone. It also stores the history report on the presenter.
         */
        @Override
        public Order doInBackground(String... params) {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return null;
            }
            String str = params[0];
            Order customers = null;
            try {
                // The no-mobile placeholder skips the database and yields an empty order with a
                // blank customer.
                if (str.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    customers = new Order();
                    customers.setCustomer(new Customer());
                } else {
                    customers = presenter.mDatabase.getOrderModel().getFullOrderByCustomerPhone(str, presenter.mDatabase.getStation().getPosId());
                }
                if (customers != null && customers.getCustomer() != null) {
                    Customer cust = customers.getCustomer();
                    // A customer not yet on file gets the typed number as its phone, so saveOrder
                    // stores it.
                    if (cust.getId() == null) {
                        cust.setPhone(str);
                        customers.setCustomer(cust);
                    }
                }
            } catch (Exception e) {
                // On an exception the task returns whatever was found so far, possibly null, and
                // the history report is not refreshed.
                e.printStackTrace();
                return customers;
            }
            if (customers == null) {
                return null;
            }
            // History runs from a fixed start date to today. For a new customer the id passed is
            // null.
            presenter.report = presenter.mDatabase.getReportModel().getCustomerBillReport(presenter.mDatabase.getStation().getPosId(), customers.getCustomer().getId(), "01/01/2017",
                    DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
            return customers;
        }

        /**
         * Runs on the UI thread. The spinner is hidden before the null check, so it closes even
         * when nothing was found.
         */
        @Override
        public void onPostExecute(Order order) {
            CustomerPresenterNew presenter = mReference.get();
            if (presenter == null) {
                return;
            }
            presenter.hideProcessing();
            if (order == null) {
                return;
            }
            // The lookup replaces both the order and the customer, so any earlier picks bound to
            // the old order are dropped.
            presenter.ORDER_INFO = order;
            presenter.CUST_INFO = order.getCustomer();
            presenter.displayBasicCustomerInfos();
            // A walk-in order already in progress has its picks and remarks rendered into pages 2
            // and 3.
            if (order != null && order.getId() != null && order.getStatus() != null && order.getStatus() == OrderStatus.WI) {
                presenter.renderOrderInfo(false);
            }
            presenter.renderReportDetails();
            // Promotions are reloaded, so balances reflect the customer just found.
            presenter.showPromoSpecial(presenter.mDatabase.getPromotionModel().getPromotionSpecialInfos(presenter.mDatabase.getStation().getPosId()));
        }
    }

    /**
     * Dialogs and timers are closed before WindowPresenter switches screens, so no callback here
     * fires on the hibernation screen.
     */
    private void displayHibernationScreen() {
        closeAllDialogAndTimer();
        WindowPresenter.getInstance(getContext()).displayHibernationScreen(false);
    }

    /**
     * Shows a large dialog with a category strip and a service grid, titled with the given text.
     * It returns at once when there are no service categories.
     */
    private void displayDialog(String techSelected) {
        this.currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            return;
        }
        GridView gridService;
        final View serviceDialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);
        RecyclerView recyclerView = (RecyclerView) serviceDialogView.findViewById(
                R.id.serviceCategory);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(serviceDialogView);
        dialog.getWindow().setType(WindowPresenter.winType);
        dialog.show();
        dialog.getWindow().setLayout(1600, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In category mode the strip becomes a three-row horizontal grid, its parent is set to 450
        // pixels tall, and the dialog width is fitted to the number of columns.
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            mLayoutManager =
                    new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false);
            LinearLayout layout = (LinearLayout) recyclerView.getParent();
            layout.getLayoutParams().height = 450;
            // Columns are the category count divided by 3, rounded up, at 205 pixels each plus 20.
            // Seven categories give 3 × 205 + 20 = 635; thirty give 2070, capped at 1600.
            int sizeX = Math.min(1600, (this.currentCategoryServices.size() / 3 +
                    (this.currentCategoryServices.size() % 3 > 0 ? 1 : 0)) * 205 + 20);
            dialog.getWindow().setLayout(sizeX, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        recyclerView.setLayoutManager(mLayoutManager);
        Button btnCancel = (Button) serviceDialogView.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view2 -> dialog.dismiss());
        ((TextView) serviceDialogView.findViewById(R.id.title)).setText(techSelected);
        gridService = serviceDialogView.findViewById(R.id.gridService);
        // Categories already chosen are flagged, so the adapter can mark them as selected.
        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()) {
            for (ServiceCategory c : currentCategoryServices) {
                c.setSelect(false);
                for (ServiceCategory p : this.selectedServicesCat) {
                    if (p.getId().longValue() == c.getId().longValue()) {
                        c.setSelect(true);
                        break;
                    }
                }
            }
        }
        serviceCatAdapter = new CustServiceCatNewAdapter(getContext(), this.currentCategoryServices);
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            serviceCatAdapter.setSelectedPosition(-1);
        }
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap toggles the category in the chosen list and loads that category's services
                // into the grid.
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                processSelectedServiceCat(currentCategoryServices.get(position));
                ServiceCategory secondItem = currentCategoryServices.get(position);
                if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
                    serviceCatAdapter.setSelectedPosition(-1);
                } else {
                    serviceCatAdapter.setSelectedPosition(position);
                }
                serviceCatAdapter.notifyDataSetChanged();
                renderServices(gridService, secondItem.getId());
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });

        // The grid starts on the first category. In category mode renderServices loads nothing and
        // the grid's parent is hidden, since only categories can be picked.
        renderServices(gridService, this.currentCategoryServices.get(0).getId());
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            ((View) gridService.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Page 1 check. The phone field must hold exactly 12 characters, and the names are checked
     * against the settings. The first failure shows a message, takes focus and returns false.
     */
    boolean validateTab1() {
        if (edtMobile.getText().toString().trim().length() != 12) {
            requiredFieldInForm("Please enter Mobile Phone");
            edtMobile.requestFocus();
            return false;
        }
        if (setting.getRequireFirstName()) {
            if (edtFirstName.getText().toString().trim().length() == 0) {
                requiredFieldInForm("Please enter First Name");
                edtFirstName.requestFocus();
                return false;
            }
        }
        // Last name is enforced only when the field is both shown and required; first name is
        // enforced whenever it is required.
        if (setting.getEnableLastName() && setting.getRequireLastName()) {
            if (edtLastName.getText().toString().trim().length() == 0) {
                requiredFieldInForm("Please enter Last Name");
                edtLastName.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Page 2 check in a fixed order: required services, required categories, then a required tech.
     * Each failure opens the picker sub-tab that can fix it.
     */
    boolean validateTab2() {
        if (setting.getServiceRequire() && selectedServices.size() == 0) {
            requiredFieldInForm("Please select service");
            btnServices.performClick();
            return false;
        }
        if (setting.getServiceCategoryRequire() && selectedServicesCat.size() == 0) {
            requiredFieldInForm("Please select service category");
            btnServices.performClick();
            return false;
        }
        if (setting.getTechRequire() && selectedTechs.size() == 0) {
            requiredFieldInForm("Please select tech");
            btnTech.performClick();
            return false;
        }
        return true;
    }

    /**
     * Shows one message dialog at a time. Any dialog already showing is dismissed before the new
     * one replaces it in alertDialog.
     */
    private void requiredFieldInForm(String mes) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_validate_checkin_dialog, null);
        // The alternate station type uses a different layout and a theme without a dimmed
        // background.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
        }
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setText(mes);
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);
        // Pressing OK restarts the idle timer, so reading a message counts as activity.
        btnOk.setOnClickListener(view12 -> {
            resetDelayTimeAsyncTask();
            alertDialog.dismiss();
        });
        alertDialog.getWindow().setType(WindowPresenter.winType);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a progress dialog unless one is already showing, so overlapping tasks share a single
     * spinner.
     */
    public void showProcessing() {

        if (getContext() == null) {
            return;
        }

        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = DialogFactory.createProgressDialog(getContext(),
                    "Loading. Please wait...", WindowPresenter.winType);
            progressDialog.show();
        }
    }

    public void hideProcessing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Redraws the list of chosen services, or clears it when there are none.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();


        if (selectedServices.size() > 0) {

            String[] serviceNames = new String[selectedServices.size()];
            String[] serviceNameLast = new String[selectedServices.size()];
            String[] labelPrices = new String[selectedServices.size()];

            for (int i = 0; i < selectedServices.size(); i++) {
                serviceNames[i] = selectedServices.get(i).getName();
                serviceNameLast[i] = selectedServices.get(i).getSalePrice().toString();
                labelPrices[i] = selectedServices.get(i).getSalePrice().toString();
            }

            for (int i = 0; i < serviceNames.length; i++) {
                labelPrices[i] = String.format("%1$10s %2$-10s", serviceNames[i], serviceNameLast[i]);
            }

            // Each row is inflated fresh and filled from selectedServices by position.
            adapterService = new ChoosenServiceAdapter(getContext(), selectedServices) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Service item = getItem(position);
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_choosen_service, null);
                    TextView txtserviceName = (TextView) itemView.findViewById(R.id.txtserviceName);
                    TextView txtservicePrice = (TextView) itemView.findViewById(R.id.txtservicePrice);

                    // The name limit depends on the display-service-amount setting: 20 characters
                    // beside a visible price, or 30 centred when the price is hidden.
                    txtserviceName.setText(FormatUtils.cutLineWithMaxLength(selectedServices.get(position).getName(), 24));
                    txtserviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 28 : 20);
                    txtservicePrice.setText(FormatUtils.dfCurrency.format(selectedServices.get(position).getSalePrice()));
                    txtservicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, !ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 20 : 28);

                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                        txtserviceName.setText(FormatUtils.cutLineWithMaxLength(selectedServices.get(position).getName(), 20));
                        txtservicePrice.setVisibility(View.VISIBLE);
                    } else {
                        txtservicePrice.setVisibility(View.GONE);
                        txtserviceName.setText(FormatUtils.cutLineWithMaxLength(selectedServices.get(position).getName(), 30));
                        txtserviceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }

                    // The highlighted row is the one the unselect button would remove.
                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        itemView.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg2));
                        txtserviceName.setTextColor(Color.WHITE);
                        txtservicePrice.setTextColor(Color.WHITE);
                    } else {
                        itemView.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg1));
                        txtserviceName.setTextColor(Color.BLACK);
                        txtservicePrice.setTextColor(Color.BLACK);
                    }

                    return itemView;
                }
            };
            lvServices.setAdapter(adapterService);
        } else {
            lvServices.setAdapter(null);
        }
    }

    /**
     * Keeps one tech only: the new pick replaces any earlier one.
     */
    private void processSelectedTech(Tech tech) {
        selectedTechs.clear();
        selectedTechs.add(tech);
        displaySelectedTech();
    }

    /**
     * Redraws the chosen tech list from nicknames and highlights TECH_SELECTED_CURRENT_INDEX. An
     * empty list clears the adapter.
     */
    private void displaySelectedTech() {
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0) {
            String[] nickNames = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                nickNames[i] = selectedTechs.get(i).getNickName();
            }
            adapterTech = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, nickNames) {
                public View getView(int pos, View view, ViewGroup parentview) {
                    View v = super.getView(pos, view, parentview);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setPadding(0, 5, 0, 5);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30 : 24);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setTextColor(Color.BLACK);
                    if (pos == TECH_SELECTED_CURRENT_INDEX) {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return v;
                }
            };
            lvTechs.setAdapter(adapterTech);
        } else {
            lvTechs.setAdapter(null);
        }
    }

    /**
     * Fills the drinks picker with a strip of active drink categories, then shows the first
     * category's drinks. With no active categories the picker stays empty.
     */
    private void renderCategoryDrinks(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(
                R.id.drinkCategory);
        recyclerView.removeAllViewsInLayout();
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        this.currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        if (this.currentCategoryDrinks == null || this.currentCategoryDrinks.size() == 0) {
            return;
        }

        recyclerView.setLayoutManager(horizontalLayoutManager);
        drinkCatAdapter = new CustDrinkCatNewAdapter(getContext(), this.currentCategoryDrinks);
        recyclerView.setAdapter(drinkCatAdapter);
        // Each tap highlights the tapped category and reloads the drink grid. The picker view is
        // inflated fresh per tab opening, so listeners do not pile up on one RecyclerView.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                DrinkCategory secondItem = currentCategoryDrinks.get(position);
                drinkCatAdapter.setSelectedPosition(position);
                drinkCatAdapter.notifyDataSetChanged();
                renderDrinks(view, secondItem.getId());
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });
        renderDrinks(view, this.currentCategoryDrinks.get(0).getId());
    }

    /**
     * Loads one category's drinks into the grid. An empty category leaves the grid cleared with
     * its previous adapter still set.
     */
    private void renderDrinks(View view, Long id) {
        GridView gridDrink = view.findViewById(R.id.gridDrink);
        gridDrink.removeAllViewsInLayout();
        this.currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(id);
        if (this.currentDrinks != null && this.currentDrinks.size() != 0) {
            gridDrink.setAdapter(new CustDrinkAdapter(getContext(), currentDrinks));
            // A grid tap toggles the drink and clears the highlight in the chosen list, since row
            // positions shift.
            gridDrink.setOnItemClickListener((adapterView, view1, position, l) -> {
                DRINK_SELECTED_CURRENT_INDEX = -1;
                processSelectedDrink(currentDrinks.get(position));
            });
        }
    }

    /**
     * Toggles a drink by id: one already chosen is removed, otherwise it is added. Tapping the
     * same drink twice leaves the list as before.
     */
    private void processSelectedDrink(Drink drink) {
        Drink selectedDrink = null;
        int index = 0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), drink.getId())) {
                selectedDrink = selectedDrinks.get(i);
                index = i;
            }
        }
        if (selectedDrink != null) {
            selectedDrinks.remove(index);
        } else {
            selectedDrinks.add(drink);
        }
        displaySelectedDrink();
    }

    private void displaySelectedDrink() {
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0) {
            String[] drinkNames = new String[selectedDrinks.size()];
            for (int i = 0; i < selectedDrinks.size(); i++) {
                drinkNames[i] = selectedDrinks.get(i).getName();
            }
            adapterDrink = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, drinkNames) {
                public View getView(int pos, View view, ViewGroup parentview) {
                    View v = super.getView(pos, view, parentview);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setPadding(0, 5, 0, 5);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30 : 24);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setTextColor(Color.BLACK);
                    if (pos == DRINK_SELECTED_CURRENT_INDEX) {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return v;
                }
            };
            lvDrinks.setAdapter(adapterDrink);
        } else {
            lvDrinks.setAdapter(null);
        }
    }

    /**
     * Services picker: a strip of all service categories above the service grid for the tapped
     * category.
     */
    private void renderCategoryServices(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(
                R.id.serviceCategory);
        recyclerView.removeAllViewsInLayout();
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        this.currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (this.currentCategoryServices == null || this.currentCategoryServices.size() == 0) {
            return;
        }

        serviceCatAdapter = new CustServiceCatNewAdapter(getContext(), this.currentCategoryServices);
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                ServiceCategory secondItem = currentCategoryServices.get(position);
                // A tap both shows the category's services and toggles the category in the chosen
                // list, so in service mode the chosen category list changes as categories are
                // browsed.
                serviceCatAdapter.setSelectedPosition(position);
                serviceCatAdapter.notifyDataSetChanged();
                renderServices(view, secondItem.getId());
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                processSelectedServiceCat(currentCategoryServices.get(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });
        // The first category's services are shown at once, but the category itself is not added to
        // the chosen list.
        renderServices(view, this.currentCategoryServices.get(0).getId());
    }

    /**
     * Fills the tech picker from the available techs and staff. Active ones go in a tappable grid,
     * inactive ones in a second grid under a "not available" label; both are sorted by nickname,
     * ignoring case.
     */
    private void renderTech(View view) {
        View viewLine = view.findViewById(R.id.viewLine);
        TextView textNotAvailable = (TextView) view.findViewById(R.id.textNotAvailable);
        NoScrollableGridView gridActiveTech = (NoScrollableGridView) view.findViewById(R.id.gridActiveTech);
        gridActiveTech.removeAllViewsInLayout();
        NoScrollableGridView gridInActiveTech = (NoScrollableGridView) view.findViewById(R.id.gridInactiveTech);
        gridInActiveTech.removeAllViewsInLayout();
        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        this.activeTechs.clear();
        this.inactiveTechs.clear();
        for (Tech t : techs
        ) {
            if (t.getActive() != null && t.getActive()) {
                this.activeTechs.add(t);
            } else {
                this.inactiveTechs.add(t);
            }
        }
        Collections.sort(activeTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gridActiveTech.setAdapter(new CustTechAdapter(getContext(), activeTechs));

        // Only the active grid gets a click listener, so inactive techs are shown but cannot be
        // picked.
        gridActiveTech.setOnItemClickListener((parent, view1, position, id) -> {
            TECH_SELECTED_CURRENT_INDEX = -1;
            processSelectedTech(activeTechs.get(position));
        });

        Collections.sort(inactiveTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gridInActiveTech.setAdapter(new CustTechAdapter(getContext(), inactiveTechs));
        // The divider and label for inactive techs are hidden when there are none.
        if (inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads one category's services into the grid. In category mode the grid is only cleared,
     * since single services cannot be picked then.
     */
    private void renderServices(View view, Long id) {
        GridView gridService = (GridView) view.findViewById(R.id.gridService);
        gridService.removeAllViewsInLayout();
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            return;
        }
        this.currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
        if (this.currentServices == null || this.currentServices.size() == 0) {
            return;
        }
        gridService.setAdapter(
                new CustServiceAdapter(getContext(), currentServices));
        // A tap toggles the service and clears the chosen-list highlight, since rows may shift.
        gridService.setOnItemClickListener((adapterView, v, position, l) -> {
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(position));
        });

    }

    /**
     * Toggles a category by id: an existing entry is removed, otherwise the category is appended.
     * The chosen list is redrawn either way.
     */
    private void processSelectedServiceCat(ServiceCategory serviceCategory) {
        ServiceCategory selectedServiceCat = null;
        int index = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), serviceCategory.getId())) {
                selectedServiceCat = selectedServicesCat.get(i);
                index = i;
            }
        }
        if (selectedServiceCat != null) {
            selectedServicesCat.remove(index);
        } else {
            selectedServicesCat.add(serviceCategory);
        }
        renderSelectedServiceCat();
    }

    /**
     * Same toggle by id for services. Example: picking S1, S2 and then S1 again leaves only S2.
     */
    private void processSelectedService(Service service) {
        Service selectedService = null;
        int index = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), service.getId())) {
                selectedService = selectedServices.get(i);
                index = i;
            }
        }
        if (selectedService != null) {
            selectedServices.remove(index);
        } else {
            selectedServices.add(service);
        }
        renderSelectedService();
    }

    /**
     * Redraws the chosen categories, with names cut to 27 characters, and highlights
     * SERVICE_CAT_SELECTED_CURRENT_INDEX.
     */
    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {

            String[] cates = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                cates[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);

            }
            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, cates) {
                public View getView(int pos, View view, ViewGroup parentview) {
                    View v = super.getView(pos, view, parentview);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setPadding(0, 5, 0, 5);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30 : 24);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setTextColor(Color.BLACK);
                    if (pos == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return v;
                }
            };
            lvServicesCat.setAdapter(adapterServiceCat);
        } else {
            lvServicesCat.setAdapter(null);
        }
    }

    /**
     * Fills the promotion page. Each offer block is shown only when that promotion kind is on, and
     * the customer's own figures appear only for customer ids above 20.
     */
    private void showPromoSpecial(PromotionSpecial promotionSpecial) {
        if (promotionSpecial != null && promotionSpecial.isBirthday()) {
            ((View) textPromoBirthdayDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            // A percent under 0.0001 counts as zero, so the fixed amount is shown instead. A
            // percent of 15 shows "15 %"; a percent of 0 with an amount of 10 shows "$ 10".
            if (promotionSpecial.getBirthdayPercent() < 0.0001) {
                textPromoBirthdayDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getBirthdayPromoAmount())));
            } else {
                textPromoBirthdayDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getBirthdayPercent())));
            }
        } else {
            ((View) textPromoBirthdayDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isSpending()) {
            ((View) textPromoSpendingValue.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) textPromoSpendingDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) textYourSpending.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            textPromoSpendingValue.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingValue())));
            // The customer's spending is used minus promoted: 250 used and 100 already promoted
            // shows 150.
            if (CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20) {
                ((View) textYourSpending.getParent()).setVisibility(View.VISIBLE);
                textYourSpending.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalAmountUsaged() - CUST_INFO.getTotalAmountPromoted()));
            } else {
                ((View) textYourSpending.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getSpendingPercent() < 0.0001) {
                textPromoSpendingDiscount.setText(
                        String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingPromoAmount())));
            } else {
                textPromoSpendingDiscount
                        .setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getSpendingPercent())));
            }
        } else {
            ((View) textPromoSpendingValue.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View) textPromoSpendingDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View) textYourSpending.getParent().getParent().getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isNoOfVisit()) {
            ((View) textPromoVisitsValue.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) textPromoVisitsDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) textYourVisits.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            textPromoVisitsValue.setText(String.format("%s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitValue())));
            // Visits counted toward the offer are total visits minus those already promoted.
            if (CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20) {
                ((View) textYourVisits.getParent()).setVisibility(View.VISIBLE);
                textYourVisits.setText(String.format("%s",
                        FormatUtils.df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            } else {
                ((View) textYourVisits.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getNoOfVisitPercent() < 0.0001) {
                textPromoVisitsDiscount.setText(
                        String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPromoAmount())));
            } else {
                textPromoVisitsDiscount
                        .setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPercent())));
            }
        } else {
            ((View) textPromoVisitsValue.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View) textPromoVisitsDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View) textYourVisits.getParent().getParent().getParent()).setVisibility(View.GONE);
        }
        // Fixed note with bold markup, rendered through Html.fromHtml.
        String note = "<b>Note:</b> You will receive your promo with code via automated SMS once qualified. It will be applied toward your next usage.";
        textPromoNote.setText(Html.fromHtml(note));
        // Point and money balances are earned minus redeemed, shown only when reward points are
        // on, set to display, and the customer id is above 20.
        if (promotionSpecial != null && promotionSpecial.getRewardPoint() && promotionSpecial.getDisplayRewardPoint()
                && CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20) {
            ((View) textMoneyEarned.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            textPointEarned.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointRedeemed()));
            textPointBalance
                    .setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll() - CUST_INFO.getTotalPointRedeemed()));

            textMoneyEarned.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance
                    .setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll() - CUST_INFO.getTotalMoneyRedeemed()));
        } else {
            ((View) textMoneyEarned.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * Page 2 is enabled when any of its four pickers is turned on.
     */
    boolean isEnableTab2() {
        return setting.getEnableService() || setting.getEnableServiceCategory() || setting.getEnableTech()
                || setting.getEnableDrink();
    }

    /**
     * True when a required pick is still missing. Page 1 uses it to decide whether Submit can be
     * enabled yet.
     */
    boolean isRequireTab2() {
        return (setting.getServiceRequire() && selectedServices.isEmpty()) || (setting.getServiceCategoryRequire() && selectedServicesCat.isEmpty()) || (setting.getTechRequire() && selectedTechs.isEmpty());
    }

    /**
     * Page 3 is enabled when any of its three fields is turned on.
     */
    boolean isEnableTab3() {
        return setting.getEnableRemarks() || setting.getEnablePreference() || setting.getEnableStatus();
    }

    /**
     * Hides every page, so the tab handlers can then show exactly one.
     */
    private void hideAllView() {
        vPersonalInfo.setVisibility(View.GONE);
        vServiceAndTech.setVisibility(View.GONE);
        vOtherInfo.setVisibility(View.GONE);
        vPromotion.setVisibility(View.GONE);
        vHistory.setVisibility(View.GONE);
    }

    /**
     * Returns all tab labels to the inactive style and greys out and disables disabled pages.
     * Nothing here turns them back on, so this relies on the settings not changing while the
     * screen is shown.
     */
    private void resetAllButton() {
        txtPersonal.setTextColor(Color.WHITE);
        txtServiceAndTech.setTextColor(Color.WHITE);
        txtOtherInfo.setTextColor(Color.WHITE);
        txtPromotion.setTextColor(Color.WHITE);
        txtHistory.setTextColor(Color.WHITE);

        txtPersonal.setBackground(null);
        txtServiceAndTech.setBackground(null);
        txtOtherInfo.setBackground(null);
        txtPromotion.setBackground(null);
        txtHistory.setBackground(null);
        if (!isEnableTab2()) {
            txtServiceAndTech.setAlpha(0.5f);
            txtServiceAndTech.setClickable(false);
        }
        if (!isEnableTab3()) {
            txtOtherInfo.setAlpha(0.5f);
            txtOtherInfo.setClickable(false);
        }
        if (!mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
            txtPromotion.setAlpha(0.5f);
            txtPromotion.setClickable(false);
        }
        if (!setting.getEnableDisplayCustHistory()) {
            txtHistory.setAlpha(0.5f);
            txtHistory.setClickable(false);
        }
    }

    /**
     * Default keypad placement: x 0, y 620, width 1920, height 460.
     */
    private void registerShowNumberSymbolKeyBoard(EditText editText, boolean isPrimaryNumber, boolean isMobilePhone) {
        registerShowNumberSymbolKeyBoard(editText, isPrimaryNumber, isMobilePhone, 0, 620, 1920, 460);
    }

    /**
     * Opens the numeric keypad dialog on a confirmed single tap, rather than the system keyboard.
     */
    private void registerShowNumberSymbolKeyBoard(EditText edittext, boolean isPrimaryNumber, boolean isMobilePhone, int x, int y, int w, int h) {
        final GestureDetector detector;

        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                                   float arg3) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {

            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                    float arg3) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {


            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }
        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent arg0) {

                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    keyBoardDialog.dismiss();
                }
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                // The field is cleared on each tap, so every keypad session starts from empty. A
                // tap on the phone field clears the number shown.
                edittext.getText().clear();
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(), w, h, x, y, isPrimaryNumber);
                numberSymbolKeyBoardDialog.registerView(edittext);
                // Mobile-phone mode is passed through to the keypad dialog. Its effect lives in
                // NumberSymbolKeyBoardDialog.
                numberSymbolKeyBoardDialog.setMobilePhoneMode(isMobilePhone);
                numberSymbolKeyBoardDialog.setPresentation(true);
                numberSymbolKeyBoardDialog.setCustomerPresenterNew(CustomerPresenterNew.this);
                numberSymbolKeyBoardDialog.showKeyBoard();
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(60, 0, 0, 0);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
            }
        });
        // Returning false lets the EditText still handle the touch for focus and cursor, while the
        // detector only watches for the tap.
        edittext.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });

    }

    /**
     * Default keyboard placement: x 0, y 620, width 1920, height 460. The y value is replaced in
     * onSingleTapConfirmed.
     */
    private void registerShowKeyBoard(EditText editText) {
        registerShowKeyBoard(editText, 0, 620, 1920, 460);
    }

    /**
     * Like the numeric version, but it opens the full on-screen keyboard and moves it away from
     * the tapped field.
     */
    private void registerShowKeyBoard(EditText editText, int x, int y, int w, int h) {
        final GestureDetector detector;

        // disable show default keyboard
        editText.setShowSoftInputOnFocus(false);

        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                                   float arg3) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {

            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                    float arg3) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {


            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }
        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent arg0) {


                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    keyBoardDialog.dismiss();
                }
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                // With the default height of 460, a field whose window y is above 530 gets the
                // keyboard at y 80. A field higher up the screen gets it at y 720.
                int[] location = new int[2];
                editText.getLocationInWindow(location);
                editText.getText().clear();
                // show the keyboard at the top when the field sits low on the screen
                int currY = location[1] > h + 70 ? 80 : 720;
                keyBoardDialog = new KeyBoardDialog(getContext(), x, currY, w, h, true);
                // The keyboard gets this presenter so it can talk back to the screen.
                keyBoardDialog.setCustomerPresenterNew(CustomerPresenterNew.this);
                keyBoardDialog.registerView(editText);
                keyBoardDialog.showKeyBoard();
                keyBoardDialog.getBtnKeyDel().setPadding(60, 0, 0, 0);

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
            }
        });
        editText.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });

    }

    /**
     * Points the birthday keypad at whichever of the month and day fields has focus.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Birthday entry for the alternate station type: month and day fields filled by an on-screen
     * keypad. A valid result is written back as MM/dd.
     */
    private void showBirthdayDialogE800(final EditText edittext) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        final EditText edtMonth = (EditText) promptsView.findViewById(R.id.edtMonth);
        final EditText edtDay = (EditText) promptsView.findViewById(R.id.edtDate);
        // The system keyboard is suppressed, so the keypad buttons below are the only input.
        edtMonth.setShowSoftInputOnFocus(false);
        edtDay.setShowSoftInputOnFocus(false);
        // Month accepts 1 to 12. The day range is set from the month each time the month changes.
        edtMonth.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 12.0)});

        edtMonth.requestFocus();
        setEditText(edtMonth);

        // An existing MM/dd value prefills both fields. "03/07" fills 3 and 7.
        if (edittext.getText().toString().contains("/")) {
            String[] values = edittext.getText().toString().split("/");
            edtMonth.setText(FormatUtils.df0.format(NumberUtil.parseInt(values[0])));
            edtDay.setText(FormatUtils.df0.format(NumberUtil.parseInt(values[1])));
        }
        edtMonth.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtMonth);
            }
        });
        // Every month change resets the day filter. Month 4 limits the day to 1 through 30.
        edtMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int month = NumberUtil.parseInt(edtMonth.getText().toString());
                onChangeDayByMonth(month, edtDay);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtDay.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtDay);
            }
        });

        TextView title = new TextView(getContext());
        title.setText("Select Birthday");
        title.setPadding(20, 20, 20, 20);
        title.setTextColor(Color.WHITE);
        title.setCompoundDrawablePadding(30);
        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(getContext(),
                AlertDialog.THEME_TRADITIONAL);
        builderDialog.setCustomTitle(title);
        builderDialog.setView(promptsView);
        builderDialog.setCancelable(false);
        // Left empty because the real OK handler is attached after show. That keeps the dialog
        // open when validation fails instead of closing on any press.
        builderDialog.setPositiveButton("OK", (dialog, which) -> {
        }).setNegativeButton("CANCEL ", (dialog, which) -> doNothing());

        // create dialog box
        customDialogDatePicker = builderDialog.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Called after show, because getButton returns the button only once the dialog exists on
        // screen.
        customDialogDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {

            int day = NumberUtil.parseInt(edtDay.getText().toString());
            int month = NumberUtil.parseInt(edtMonth.getText().toString());
            // A month or day of 0 is treated as missing. Focus moves to that field, so the keypad
            // types there next.
            if (month == 0) {
                requiredFieldInForm("Please enter Month");
                edtMonth.requestFocus();
                return;
            }
            if (day == 0) {
                requiredFieldInForm("Please enter Day");
                edtDay.requestFocus();
                return;
            }
            String strDay = "";
            String strMonth = "";
            // Month and day are zero-padded to two digits: month 3 and day 7 give "03/07", month
            // 11 and day 12 give "11/12".
            if (month <= 9) {
                strMonth = "0";
            }
            strMonth += month;
            if (day >= 10) {
            } else {
                strDay = "0";
            }
            strDay += day;
            edittext.setText(strMonth + "/" + strDay);
            customDialogDatePicker.dismiss();
        });

        Button keycode1 = (Button) promptsView.findViewById(R.id.keycode1);
        Button keycode2 = (Button) promptsView.findViewById(R.id.keycode2);
        Button keycode3 = (Button) promptsView.findViewById(R.id.keycode3);
        Button keycode4 = (Button) promptsView.findViewById(R.id.keycode4);
        Button keycode5 = (Button) promptsView.findViewById(R.id.keycode5);
        Button keycode6 = (Button) promptsView.findViewById(R.id.keycode6);
        Button keycode7 = (Button) promptsView.findViewById(R.id.keycode7);
        Button keycode8 = (Button) promptsView.findViewById(R.id.keycode8);
        Button keycode9 = (Button) promptsView.findViewById(R.id.keycode9);
        Button keycode0 = (Button) promptsView.findViewById(R.id.keycode0);
        Button keycodeDel = (Button) promptsView.findViewById(R.id.keycodeDel);
        AbstractFragment.setButtonEffect(keycodeDel, R.color.color_blue);
        Button keyReset = (Button) promptsView.findViewById(R.id.keyReset);
        AbstractFragment.setButtonEffect(keyReset, R.color.color_blue);

        // Reset clears whichever field currently has focus.
        keyReset.setOnClickListener(view -> editText.getText().clear());
        // Each digit is inserted at the cursor of the focused field. InputFilterMinMax on that
        // field decides whether the new value is kept.
        keycode1.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "1");
        });
        keycode2.setOnClickListener(view -> {

            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "2");
        });
        keycode3.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "3");
        });
        keycode4.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "4");
        });
        keycode5.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "5");
        });
        keycode6.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "6");
        });
        keycode7.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "7");
        });
        keycode8.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "8");
        });
        keycode9.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "9");
        });
        keycode0.setOnClickListener(view -> {
            if (editText == null) return;
            editText.getText().insert(editText.getSelectionStart(), "0");
        });
        keycodeDel.setOnClickListener(view -> {
            if (editText == null) return;
            int pos = editText.getSelectionStart();
            // Deletes the character before the cursor, then moves the cursor to the end. Nothing
            // happens at the start of the field.
            if (pos > 0) {
                editText.setText(editText.getText().delete(pos - 1, pos));
                editText.setSelection(editText.getText().length());
            }
        });
        AbstractFragment.setButtonEffect(keycode0, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode1, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode2, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode3, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode4, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode5, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode6, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode7, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode8, R.color.color_blue);
        AbstractFragment.setButtonEffect(keycode9, R.color.color_blue);
    }

    /**
     * Sets the day field's allowed range for the month. February allows 29, and a month outside 1
     * to 12 leaves the filter unchanged.
     */
    private void onChangeDayByMonth(int month, EditText edtDay) {
        switch (month) {
            case 1:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 2:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 29.0)});
                break;
            case 3:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 4:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;
            case 5:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 6:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;
            case 7:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 8:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 9:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;
            case 10:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 11:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;
            case 12:
                edtDay.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            default:
                break;
        }
    }

    /**
     * Birthday entry with month and day NumberPickers. OK writes the result back as MM/dd, and
     * Cancel leaves the field as it was.
     */
    private void showBirthdayDatePickerDialog(final EditText edittext) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.cust_present_number_date_picker_dialog, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            promptsView = li.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        }
        NumberPicker pickerDay = (NumberPicker) promptsView.findViewById(R.id.picker_day);
        // Day changes need no action; only month changes adjust the day range.
        pickerDay.setOnValueChangedListener((picker, oldVal, newVal) -> doNothing());
        final NumberPicker pickerMonth = (NumberPicker) promptsView.findViewById(R.id.picker_month);
        pickerMonth.setMinValue(1);
        pickerMonth.setMaxValue(12);
        // Each month change narrows or widens the day picker. Moving to February caps the day at
        // 29.
        pickerMonth.setOnValueChangedListener((picker, oldVal, newVal) -> onChangeDayByMonthForBirthdayCalendar(newVal, pickerDay));
        if (!TextUtils.isEmpty(edittext.getText())) {
            Calendar cal = Calendar.getInstance();
            // The MM/dd text is parsed with a fixed year appended, and only its month and day are
            // used. "02/29" sets the month to 2, narrows the days to 29 and selects 29.
            cal.setTime(DateUtil.formatStringToDate(edittext.getText().toString() + "/1996", "MM/dd/yyyy"));
            pickerMonth.setValue(cal.get(Calendar.MONTH) + 1);
            onChangeDayByMonthForBirthdayCalendar(cal.get(Calendar.MONTH) + 1, pickerDay);
            pickerDay.setValue(cal.get(Calendar.DATE));
        } else {
            // With no birthday yet the picker starts on January's 31-day range.
            onChangeDayByMonthForBirthdayCalendar(1, pickerDay);
        }
        TextView title = new TextView(getContext());
        title.setText("Select Date");
        title.setPadding(20, 20, 20, 20);
        title.setTextColor(Color.WHITE);
        title.setCompoundDrawablePadding(30);
        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(getContext(),
                AlertDialog.THEME_TRADITIONAL);
        builderDialog.setCustomTitle(title);
        builderDialog.setView(promptsView);
        // The picker values are zero-padded the same way as in the keypad dialog, so either dialog
        // writes the same MM/dd form.
        builderDialog.setPositiveButton("OK", (dialog, which) -> {
            int day = pickerDay.getValue();
            int month = pickerMonth.getValue();
            String strDay = "";
            String strMonth = "";
            if (month <= 9) {
                strMonth = "0";
            }
            strMonth += month;
            if (day >= 10) {
            } else {
                strDay = "0";
            }
            strDay += day;
            edittext.setText(strMonth + "/" + strDay);
        }).setNegativeButton("CANCEL ", (dialog, which) -> doNothing());

        // create dialog box
        customDialogDatePicker = builderDialog.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
