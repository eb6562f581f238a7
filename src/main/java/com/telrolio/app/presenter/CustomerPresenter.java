package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Presenter for the customer-facing screen. It inflates the layout into a host ViewGroup and sets
 * which panels show, based on the station type and the register and display settings.
 */
public class CustomerPresenter {
    private static final String TAG = CustomerPresenter.class.getSimpleName();
    private CountDownTimer countDownTimer;
    private AlertDialog alertDialog;
    private AlertDialog dialogPicker;
    private AlertDialog dialogTime;
    public AtomicBoolean sync = new AtomicBoolean(false);
    public LocalDatabase mDatabase;
    private AlertDialog confirmDialog;
    private AlertDialog confirmCancelDialog;
    private Handler completeOrderHandler;
    private Handler mainHandler;
    private Order ORDER_INFO;

    private Context mContext;
    private Customer CUST_INFO;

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
    private EditText edtMobile;
    private EditText edtEmail;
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
    private Button btnSubmit;
    private CheckBox cbYes;
    private CheckBox cbNo;
    private Date choosingDate;
    private TextView tvBookingType;
    private TextView tvEstimateAmount;
    private List<Color> selectedColors;
    private List<Service> selectedServices;
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;
    private Timer timer;
    private boolean isTimeShowingDialog = false;
    /**
     * The selection indexes below start at -1, which is outside any list position.
     */
    private int KEEP_GROUP_INSTANCE = 0;
    private boolean isChangedPhone = false;
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;
    private boolean canSubmit = false;
    private String KEEP_TIME_24H_FORMAT = "";
    private AlertDialog cancelDialog;
    private boolean isMakeAppt = false;
    private int tabIndex = 1;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    private List<ColorCategory> currentCategoryColors = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    private List<Order> currentAppt = new ArrayList<>();
    private List<Color> currentColors = new ArrayList<>();
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private boolean isStudent = false;
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    private int decreaseYear = 0;
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;
    private long timeForCustomerService = 0;
    /**
     * Concurrent map, so it can be read and written from more than one thread without outside
     * locking.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();

    /**
     * The order must not be null because its customer is read straight away. The view group's
     * existing children are replaced by this screen.
     */
    CustomerPresenter(Context context, ViewGroup viewGroup, Order order, CustomerBillReport report,
            PromotionSpecial special) {
        mContext = context;
        ORDER_INFO = order;
        if (ORDER_INFO.getCustomer() != null) {
            CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            // A customer-less order gets a blank Customer, so CUST_INFO is never null after
            // construction.
            CUST_INFO = new Customer();
        }
        mDatabase = LocalDatabase.getInstance();
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
        // The default layout is always inflated first. On a PAXE800 station (case-insensitive
        // match) it is discarded for the e800 layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.customer_presentation_e800, null);

        }
        // Inflating with a null root leaves the view without layout params, so it is set to fill
        // the parent explicitly.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Removes any earlier screen from the host so only this view is shown.
        viewGroup.removeAllViewsInLayout();
        viewGroup.addView(view);

        // Handler bound to the context's main looper, so posted work runs on the UI thread.
        mainHandler = new Handler(context.getMainLooper());
        // Must run before the visibility changes below, which use view fields this constructor
        // does not assign itself.
        initialize(view);
        applyRegisterSetting(view, registerSettingDto);

        ListView lvReportDetails = (ListView) view.findViewById(R.id.reportDetails);
        // A null flag counts as disabled, so history shows only when it is explicitly true.
        if (registerSettingDto != null && registerSettingDto.getEnableDisplayCustHistory() != null && registerSettingDto.getEnableDisplayCustHistory()) {
            ((View) lvReportDetails.getParent()).setVisibility(View.VISIBLE);
            // With no report, the history panel is still shown but gets no adapter.
            if (null != report) {
                List<CustomerBillReportDetail> orderResponses = new ArrayList<>();
                // Only details with a non-empty bill number are listed. Index is their 1-based
                // position among the kept rows: if the second of three details has no bill number,
                // the first and third get indexes 1 and 2.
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
        // When neither tech nor service is enabled, history is hidden even if the setting above
        // turned it on. This check reads registerSettingDto without the null guard used above.
        if (registerSettingDto.getEnableTech() == false && registerSettingDto.getEnableService() == false) {
            ((View) lvReportDetails.getParent()).setVisibility(View.GONE);
        }

        // Promotion is hidden by default and shown only when the display flag is true; null counts
        // as off.
        layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
        layoutPromotion.setVisibility(View.GONE);
        if (custDisplaySetting.getDisplayPromotion() != null && custDisplaySetting.getDisplayPromotion()) {
            //display promotion
            layoutPromotion.setVisibility(View.VISIBLE);
            showPromoSpecial(view, special);
        }

        // Runs after the history and promotion decisions so the PAXE800 layout overrides them. It
        // keeps only personal info visible and enables submit at full opacity straight away.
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

        // These buttons use the default effect with no colour argument.
        AbstractFragment.setButtonEffect(btnServices);
        AbstractFragment.setButtonEffect(btTechList);
        AbstractFragment.setButtonEffect(btnDrinks);
        AbstractFragment.setButtonEffect(btnAppointment);

        AbstractFragment.setButtonEffect(btnColors);
        // Colour marks each action: green to submit, red to cancel or clear, blue to select, grey
        // for random tech.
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

    /**
     * Returns the context passed at construction; the presenter holds it for its whole lifetime.
     */
    private Context getContext() {
        return mContext;
    }

}
