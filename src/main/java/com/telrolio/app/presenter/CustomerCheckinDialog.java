package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class CustomerCheckinDialog extends AbstractDialogFragment {

    public LocalDatabase mDatabase;
    public AtomicBoolean sync = new AtomicBoolean(false);

    private static final String TAG = CustomerCheckinDialog.class.getSimpleName();

    private Context mContext;
    private Customer CUST_INFO;

    private EditText edtMobile;
    private EditText edtLastName;
    private EditText edtFirstName;
    private EditText edtMiddleName;
    private EditText edtDOB;
    private EditText edtMobileLast4;
    private EditText edtEmail;
    private EditText edtSocialNetwork;
    private EditText edtRemarks;
    private EditText edtCustomerPrefer;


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
    private TextView tvBookingType;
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
    private Dialog alertDialog;
    private AlertDialog customDialogDatePicker;
    private AlertDialog messageDialog;
    private AlertDialog confirmDialog;
    private AlertDialog confirmCancelDialog;
    private AlertDialog dialogPicker;
    private AlertDialog dialogTime;
    private AlertDialog customerBillDialog;

    private ArrayAdapter<String> adapterServiceCat;
    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterTech;
    private ArrayAdapter<String> adapterDrink;
    private ArrayAdapter<String> adapterColor;

    private CustServiceCatCheckinAdapter serviceCatAdapter;
    private CustColorCatAdapter colorCatAdapter;
    private CustDrinkCatCheckInAdapter drinkCatAdapter;
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;

    private ListView lvServices;
    private ListView lvServicesCat;
    private ListView lvTechs;
    private ListView lvColors;
    private ListView lvDrinks;
    private EditText edtTemp;

    private EditText edtDate;
    private EditText edtTime;
    private TextView displayTechDate;

    private CountDownTimer countDownTimer;
    private Date choosingDate;

    private Timer timer;
    private boolean isTimeShowingDialog = false;

    private int KEEP_GROUP_INSTANCE = 0;
    private String temp_mobile;
    private boolean isChangedPhone = false;
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;
    private boolean canSubmit = false;
    private String KEEP_TIME_24H_FORMAT = "";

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
    private List<Service> selectedServices;
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;
    private List<Color> selectedColors;
    private boolean isWalkin = true;
    private boolean isStudent = false;
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    private int decreaseYear = 0;
    private long timeForCustomerService = 0;
    private CustomerBillReport report;
    ListView reportDetails;
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    AlertDialog cancelDialog;
    FragmentGuestList fragmentGuestList;
    FragmentGuestListDialog fragmentGuestListDialog;
    Boolean isShowFull = false;

    // Looks up the customer once a complete mobile number has been typed
    TextWatcher phoneTextChange = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Detached while reformatting, because editing the text inside its own watcher would
            // call afterTextChanged again and recurse.
            edtMobile.removeTextChangedListener(this);
            if (s.length() > 0) {
                AbstractDialogFragment.reformatPhone(edtMobile, s);
            }
            // Only an exact length of 12 triggers a lookup; shorter input and anything past 12 do
            // nothing.
            if (s.length() == 12) {
                // While offline no lookup runs and only a warning is shown, so the typed number
                // stays as entered.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    hideNumberKeyboard();
                    new GetCustInfoTask(CustomerCheckinDialog.this)
                            .execute(edtMobile.getText().toString().replaceAll("-", ""));
                }
            }
            // Reattached on every path so later keystrokes are still watched.
            edtMobile.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent list's sync flag is cleared on every dismissal, whichever of the two list
        // types opened this dialog.
        super.onDismiss(dialog);
        if (fragmentGuestList != null) {
            fragmentGuestList.sync.set(false);
        }
        if (fragmentGuestListDialog != null) {
            fragmentGuestListDialog.sync.set(false);
        }

    }

    /**
     * Must be called before the dialog is shown: onCreateView reads ORDER_INFO without a null
     * check. Each overload sets only one of the two parent references and leaves the other as it
     * was.
     */
    public void setData(Order order, CustomerBillReport report, FragmentGuestList fragmentGuestList, Boolean isShowFull) {
        ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestList = fragmentGuestList;
        this.isShowFull = isShowFull;
    }

    public void setData(Order order, CustomerBillReport report, FragmentGuestListDialog fragmentGuestListDialog, Boolean isShowFull) {
        ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestListDialog = fragmentGuestListDialog;
        this.isShowFull = isShowFull;
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when this fragment is embedded rather than shown as a dialog, so there
        // is no window to size.
        if (getDialog() == null)
            return;

        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Fixed size in pixels, not dp, so the dialog covers a different share of the screen on
        // other densities.
        getDialog().getWindow().setLayout(1600, 900);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getContext();
        // An order with no customer gets a blank Customer, so later code can fill CUST_INFO
        // without null checks.
        if (ORDER_INFO.getCustomer() != null) {
            CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            CUST_INFO = new Customer();
        }
        mDatabase = LocalDatabase.getInstance();
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_checkin_dialog, null);
        // Window features have to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        initialize(view);
        applyRegisterSetting(view, registerSettingDto);
        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        // History is shown only when the setting is explicitly true; a missing setting or a null
        // flag hides it.
        if (registerSettingDto != null && registerSettingDto.getEnableDisplayCustHistory() != null && registerSettingDto.getEnableDisplayCustHistory()) {
            ((View) reportDetails.getParent()).setVisibility(View.VISIBLE);
            renderReportDetails();
        } else {
            ((View) reportDetails.getParent()).setVisibility(View.GONE);
        }
        // Overrides the check above: with both tech and service disabled, history stays hidden
        // even when enabled.
        if (!registerSettingDto.getEnableTech() && !registerSettingDto.getEnableService()) {
            ((View) reportDetails.getParent()).setVisibility(View.GONE);
        }
        PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecialInfos(mDatabase.getStation().getPosId());
        layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
        // Hidden by default and shown only when the display setting is true and this station's POS
        // has a special promotion.
        layoutPromotion.setVisibility(View.GONE);
        if (custDisplaySetting.getDisplayPromotion() != null && custDisplaySetting.getDisplayPromotion() && promotionSpecial != null) {
            layoutPromotion.setVisibility(View.VISIBLE);
            showPromoSpecial(view, promotionSpecial);
        }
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
     * With no report the history list gets no adapter and stays empty.
     */
    private void renderReportDetails() {
        if (report == null) {
            return;
        }
        List<CustomerBillReportDetail> reportDetails = new ArrayList<>();
        // Rows without a bill number are skipped, and the kept rows are numbered from 1 with no
        // gaps: bill numbers "A", "", "B" get indexes 1 and 2. The index is written onto the
        // report's own detail objects.
        for (CustomerBillReportDetail rp : report.getCustomerBillDetails()) {
            if (!TextUtils.isEmpty(rp.getBillNo())) {
                rp.setIndex(reportDetails.size() + 1);
                reportDetails.add(rp);
            }
        }
        HibernateCustomerHistoryAdapter hibernateCustomerHistoryAdapter = new HibernateCustomerHistoryAdapter(getContext(), reportDetails);
        // Gives the adapter a reference back to this dialog.
        hibernateCustomerHistoryAdapter.setCheckinDialog(this);
        this.reportDetails.setAdapter(hibernateCustomerHistoryAdapter);
    }
}
