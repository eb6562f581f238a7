/*
 * Runs a customer check-in dialog as a five-tab wizard: personal info, services and tech, other
 * info, promotion and history. A full 12-character phone starts GetCustInfoTask, and four digits
 * in the last-4 field start SearchCustomer; a single match fills the phone field and so leads into
 * the same lookup, which loads the customer, any open order and the bill history. Tab clicks and
 * the Next/Back buttons share tabIndex and the canSubmit flag, while validateTab1 and validateTab2
 * gate moves past the first two tabs and submission. Register settings decide which tabs, fields
 * and pickers appear unless isShowFull is set. saveOrder copies the form into CUST_INFO and
 * ORDER_INFO, then CreateOrderTask creates or updates the order off the UI thread and, on success,
 * reloads the owning guest list and dismisses the dialog.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.telrolio.app.adapter.CustDrinkCatCheckInAdapter;
import com.telrolio.app.adapter.CustDrinkCheckInAdapter;
import com.telrolio.app.adapter.CustServiceCatCheckinAdapter;
import com.telrolio.app.adapter.CustServiceCheckInAdapter;
import com.telrolio.app.adapter.CustTechCheckInAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.CustomerHistoryAdapterNew;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentGuestListDialog;
import com.telrolio.app.listener.RecyclerItemClickListener;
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
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dialog fragment that keeps all check-in state in fields. setData must be called before the view
 * is created, because onCreateView reads ORDER_INFO without a null check. The setting object
 * loaded there is read by the visibility, navigation and validation code afterwards.
 */
public class CustomerCheckinDialogNew extends AbstractDialogFragment {

    /**
     * Order being checked in. It is replaced by GetCustInfoTask when a phone lookup returns, reset
     * to a new Order when an appointment check-in is declined, and overwritten with the model's
     * result in CreateOrderTask.
     */
    private Order ORDER_INFO;
    /**
     * Customer edited by the form. It is taken from ORDER_INFO in onCreateView, or is a new empty
     * Customer, and saveOrder fills it from the form fields.
     */
    private Customer CUST_INFO;
    /**
     * Bill report that feeds the History tab; passed in through setData and replaced by
     * GetCustInfoTask after each phone lookup.
     */
    private CustomerBillReport report;
    public FragmentGuestList fragmentGuestList;
    public FragmentGuestListDialog fragmentGuestListDialog;
    public LocalDatabase mDatabase;
    /**
     * When true, every optional tab, field and picker is shown, and the register settings' enable
     * flags are ignored for visibility and tab navigation.
     */
    boolean isShowFull = false;
    /**
     * Of these flags only isTechRegRequired is read, in saveOrder, where a false value lets a
     * random tech be assigned when none was picked.
     */
    private boolean isTechRegRequired = false, isServiceRegRequired=false, isServiceCatRegRequired=false;
    /**
     * Register settings loaded once in onCreateView. They decide visible fields, required hints,
     * reachable tabs and the checks in validateTab1 and validateTab2.
     */
    RegisterSettingDto setting;

    EditText edtMobile, edtMobileLast4, edtStatus, edtFirstName, edtLastName, edtTemp, edtSocialNetwork, edtDOB, edtEmail, edtRemarks, edtPref;
    CheckBox cbYes, cbNo;
    LinearLayout layoutContent;
    TextView txtPersonal, txtServiceAndTech, txtOtherInfo, txtPromotion, txtHistory;
    ListView reportDetails;
    TextView txtYes, txtNo, textPromoSpendingValue, textPromoVisitsValue, textYourSpending, textYourVisits;
    TextView textPointEarned, textPointRedeemed, textPointBalance;
    TextView textMoneyEarned, textMoneyRedeemed, textMoneyBalance;
    TextView textPromoNote;
    TextView textPromoBirthdayDiscount, textPromoSpendingDiscount, textPromoVisitsDiscount;
    View vPersonalInfo, vServiceAndTech, vOtherInfo, vPromotion, vHistory;
    Button btnCancel, btnSubmit, btnNext, btnBack, btnNoMobile, btnServices, btnDrinks, btnTech;
    /**
     * Enables Submit. It is only ever set to true, so once any tab has allowed submission the
     * button stays usable for the rest of the dialog.
     */
    boolean canSubmit = false;
    /**
     * True while the order is handled as a walk-in and false for a confirmed appointment; set
     * together with the text shown in edtStatus.
     */
    private boolean isWalkin = true;
    /**
     * Raw phone of a loaded customer. saveOrder prefers it over the formatted text in edtMobile,
     * so a display format applied to the field does not reach the saved phone.
     */
    private String temp_mobile;
    /**
     * Appointment confirmation dialog, kept so that a later lookup can dismiss one still showing
     * before building a new one.
     */
    private AlertDialog cancelDialog;
    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterTech;
    private ArrayAdapter<String> adapterServiceCat;
    private ArrayAdapter<String> adapterDrink;
    /**
     * Selected service categories, services, techs and drinks in tap order; the list adapters
     * display them and saveOrder attaches them to the order.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    private List<Tech> selectedTechs = new ArrayList<>();
    private List<Drink> selectedDrinks = new ArrayList<>();
    private ListView lvServices,lvServicesCat, lvTechs, lvDrinks;
    /**
     * Row highlighted in each selected-items list, or -1 for none. A row tap sets it, and the
     * matching Unselect button removes that row and resets it to -1, so the highlight does not
     * land on the item that shifts into that position.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1, SERVICE_CAT_SELECTED_CURRENT_INDEX = -1, TECH_SELECTED_CURRENT_INDEX = -1, DRINK_SELECTED_CURRENT_INDEX = -1;

    /**
     * Services and drinks of the category currently shown in the grid. Grid click positions index
     * into these lists, so they must match the adapters set in renderServices and renderDrinks.
     */
    private List<Service> currentServices = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    /**
     * Available techs split by their active flag in renderTech and sorted by nickname; positions
     * in the active grid index into activeTechs.
     */
    private List<Tech> activeTechs = new ArrayList<>(),inactiveTechs=new ArrayList<>();

    /**
     * Uuids of orders whose creation has started; CreateOrderTask does not create an order whose
     * uuid is already present here.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    /**
     * Current tab: 1 Personal, 2 Services and Tech, 3 Other Info, 4 Promotion, 5 History. Next and
     * Back switch on this value to pick the neighbouring reachable tab.
     */
    private int     tabIndex             = 1;
    /**
     * Service categories shown in the horizontal strip; strip click positions index into this
     * list.
     */
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private CustServiceCatCheckinAdapter serviceCatAdapter;

    /**
     * Stores the order, its history report and the owning guest list fragment before the dialog is
     * shown. The second overload does the same for a FragmentGuestListDialog owner, and
     * CreateOrderTask reloads whichever owner is non-null.
     */
    public void setData(Order order, CustomerBillReport report, FragmentGuestList fragmentGuestList, Boolean isShowFull) {
        this.ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestList = fragmentGuestList;
        this.isShowFull = isShowFull;
    }

    public void setData(Order order, CustomerBillReport report, FragmentGuestListDialog fragmentGuestListDialog, Boolean isShowFull) {
        this.ORDER_INFO = order;
        this.report = report;
        this.fragmentGuestListDialog = fragmentGuestListDialog;
        this.isShowFull = isShowFull;
    }

    /**
     * On any dismissal this resets the sync flag of whichever guest list owns the dialog. The flag
     * is therefore false again whether the dialog closed through Cancel, submit or a successful
     * save.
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
     * Runs after onCreateView, so edtMobileLast4 is already bound here. The window is sized to a
     * fixed 1600 by 900 pixels, and the last-4 field is passed to the inherited
     * actionSingleTapConfirmed with fixed numeric arguments.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (dialog == null)
            return;
        int width  = 1600;
        int height = 900;
        getDialog().getWindow().setLayout(width, height);
        edtMobileLast4.findFocus();
        actionSingleTapConfirmed(edtMobileLast4, true, 300, 600, 1320, 360);
    }

    /**
     * Builds the whole wizard. It inflates the five tab views into one container and shows one at
     * a time through hideAllView, wires fields, pickers and buttons, then opens tab 1 and fills
     * the form from the customer and order. The steps depend on their order: setting must be
     * loaded before the visibility checks, and txtPersonal.performClick needs btnNext, btnBack and
     * btnSubmit bound first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater1, ViewGroup container, Bundle savedInstanceState) {
        // An order without a customer gets a new empty Customer, so later code can read and write
        // CUST_INFO without null checks.
        if (ORDER_INFO.getCustomer() != null) {
            CUST_INFO = ORDER_INFO.getCustomer();
        } else {
            CUST_INFO = new Customer();
        }

        mDatabase = LocalDatabase.getInstance();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.customer_checkin_dialog_new, null);
        // A window feature has to be requested before the dialog's content is set, which the
        // framework does after onCreateView returns. The transparent background lets the layout's
        // own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtPersonal = (TextView) rootView.findViewById(R.id.txtPersonal);
        txtServiceAndTech = (TextView) rootView.findViewById(R.id.txtServiceAndTech);
        txtOtherInfo = (TextView) rootView.findViewById(R.id.txtOtherInfo);
        txtPromotion = (TextView) rootView.findViewById(R.id.txtPromotion);
        txtHistory = (TextView) rootView.findViewById(R.id.txtHistory);
        layoutContent = (LinearLayout) rootView.findViewById(R.id.layoutContent);

        vPersonalInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_info, null);
        vServiceAndTech = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_and_tech, null);
        vOtherInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_info, null);
        vPromotion = LayoutInflater.from(getContext()).inflate(R.layout.layout_promotion, null);
        vHistory = LayoutInflater.from(getContext()).inflate(R.layout.layout_history, null);
        // All five tab views live side by side in layoutContent. Each tab handler calls
        // hideAllView and then makes only its own view visible.
        layoutContent.addView(vPersonalInfo);
        layoutContent.addView(vServiceAndTech);
        layoutContent.addView(vOtherInfo);
        layoutContent.addView(vPromotion);
        layoutContent.addView(vHistory);

        setting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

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

        // The two student checkboxes act as a Yes/No pair: checking one unchecks the other.
        // Unchecking leaves both clear, which saveOrder reads as not a student.
        cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    cbNo.setChecked(false);
            }
        });
        cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    cbYes.setChecked(false);
            }
        });
        btnNoMobile = (Button) vPersonalInfo.findViewById(R.id.btnNoMobile);
        // "No mobile" fills the phone with the 12-character XXX-XXX-XXXX pattern. The field's
        // watcher reacts to 12-character text, and GetCustInfoTask maps the dash-stripped pattern
        // to a blank order. The form is then reset through renderCustomer with a new Customer.
        btnNoMobile.setOnClickListener(v -> {
            edtMobile.setText("XXX-XXX-XXXX");
            edtMobile.setEnabled(true);
            CUST_INFO = new Customer();
            renderCustomer(CUST_INFO);
        });
        // The phone and last-4 fields use the inherited number/symbol keyboard with fixed numeric
        // arguments; the name, temp, social and email fields use the standard one.
        registerShowNumberSymbolKeyBoard(edtMobile, true, 400, 800, 1120, 400);
        registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400, 800, 1120, 400);
        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtTemp);
        registerShowKeyBoard(edtSocialNetwork);
        registerShowKeyBoard(edtEmail);

        // First and last names get an uppercase first letter as their first character is typed.
        setCapitalizeFirst1(edtFirstName);
        setCapitalizeFirst1(edtLastName);
        // The required flags only change hint text and colour here; the real check is in
        // validateTab1. Mobile is marked required unconditionally, matching validateTab1, which
        // rejects any phone text that is not exactly 12 characters long.
        if (setting.getRequireFirstName()) {
            edtFirstName.setHint("required");
            edtFirstName.setHintTextColor(Color.RED);
            edtFirstName.setHighlightColor(Color.RED);
        }
        if (setting.getRequireLastName()) {
            edtLastName.setHint("required");
            edtLastName.setHintTextColor(Color.RED);
            edtLastName.setHighlightColor(Color.RED);
        }
        edtMobile.setHint("required");
        edtMobile.setHintTextColor(Color.RED);
        edtMobile.setHighlightColor(Color.RED);


        //checking fields enable
        if (!isShowFull) {
            ((View) edtLastName.getParent().getParent()).setVisibility(setting.getEnableLastName() != null && setting.getEnableLastName() ? View.VISIBLE : View.GONE);
            ((View) edtTemp.getParent().getParent()).setVisibility(setting.getEnableTemp() != null && setting.getEnableTemp() ? View.VISIBLE : View.GONE);
            ((View) edtSocialNetwork.getParent().getParent()).setVisibility(setting.getEnableSocialNetwork() != null && setting.getEnableSocialNetwork() ? View.VISIBLE : View.GONE);
            ((View) edtDOB.getParent().getParent()).setVisibility(setting.getEnableDOB() != null && setting.getEnableDOB() ? View.VISIBLE : View.GONE);
            ((View) edtEmail.getParent().getParent()).setVisibility(setting.getEnableEmail() != null && setting.getEnableEmail() ? View.VISIBLE : View.GONE);
            ((View) cbYes.getParent().getParent().getParent()).setVisibility(setting.getEnableStudent() != null && setting.getEnableStudent() ? View.VISIBLE : View.GONE);
        }
        // phoneTextChange removes and re-adds itself while it edits the field, so it is kept as a
        // named field rather than an anonymous watcher.
        edtMobile.addTextChangedListener(phoneTextChange);

        // Four characters in the last-4 field start SearchCustomer. Its result handler clears this
        // field, which fires this watcher again with zero characters, so no second search starts.
        edtMobileLast4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String last4Nums = edtMobileLast4.getText().toString();
                // The length must be exactly 4, so typing a fifth character does not start another
                // search.
                if (last4Nums.length() == 4) {
                    hideNumberKeyboard();
                    new SearchCustomer().setmReference(CustomerCheckinDialogNew.this).execute(edtMobileLast4.getText().toString());
                }
            }
        });
        // The birthday is set only through the month/day picker dialog, which writes MM/dd text
        // back into the field.
        edtDOB.setOnClickListener(v -> showBirthdayDatePickerDialog(edtDOB));

        //services
        btnServices = (Button) vServiceAndTech.findViewById(R.id.btnServices);
        // In the compact layout the Services tab button reads CATEGORY when service categories are
        // enabled, because renderServices then leaves the service grid empty and only categories
        // can be picked.
        if (!isShowFull && setting.getEnableServiceCategory()) {
            btnServices.setText("CATEGORY");
        }
        btnDrinks = (Button) vServiceAndTech.findViewById(R.id.btnDrinks);
        btnTech = (Button) vServiceAndTech.findViewById(R.id.btnTech);
        // Containers for the picker area and the four selected-item lists. Each picker tab button
        // replaces the contents of layoutShowContent with a newly inflated picker.
        LinearLayout layoutShowContent = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutShowContent);
        LinearLayout layoutService = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutService);
        LinearLayout layoutCategories = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutCategories);
        LinearLayout layoutTech = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutTech);
        LinearLayout layoutDrinks = (LinearLayout) vServiceAndTech.findViewById(R.id.layoutDrinks);
        lvServices = (ListView) vServiceAndTech.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) vServiceAndTech.findViewById(R.id.lvServicesCat);
        lvTechs = (ListView) vServiceAndTech.findViewById(R.id.lvTechs);
        lvDrinks = (ListView) vServiceAndTech.findViewById(R.id.lvDrinks);

        // A tap on a selected-item row only records it as highlighted and redraws the list;
        // removal happens through the matching Unselect button.
        lvServicesCat.setOnItemClickListener((parent, view1, position, id) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = position;
            adapterServiceCat.notifyDataSetChanged();
        });
        lvServices.setOnItemClickListener((parent, view1, position, id) -> {
            SERVICE_SELECTED_CURRENT_INDEX = position;
            adapterService.notifyDataSetChanged();
        });
        lvTechs.setOnItemClickListener(((parent, view1, position, id) -> {
            TECH_SELECTED_CURRENT_INDEX = position;
            adapterTech.notifyDataSetChanged();
        }));
        lvDrinks.setOnItemClickListener(((parent, view1, position, id) -> {
            DRINK_SELECTED_CURRENT_INDEX = position;
            adapterDrink.notifyDataSetChanged();
        }));

        // A random tech replaces any current selection, keeping the single-tech rule of
        // processSelectedTech. A null tech, or one without an id, leaves the selection as it was.
        Button btnTechRandom = (Button) vServiceAndTech.findViewById(R.id.btnTechRandom);
        btnTechRandom.setOnClickListener((v)->{
            Tech t = mDatabase.getTechModel().getRandomTech();
            if(t != null && t.getId()!= null){
                selectedTechs.clear();
                selectedTechs.add(t);
                displaySelectedTech();
            }
        });

        Button btnUnSelectService = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectService);
        Button btnSelectService = (Button) vServiceAndTech.findViewById(R.id.btnSelectService);
        Button btnSelectServiceCat = (Button) vServiceAndTech.findViewById(R.id.btnSelectServiceCat);
        Button btnUnSelectServiceCat= (Button) vServiceAndTech.findViewById(R.id.btnUnSelectServiceCat);
        Button btnUnSelectDrink = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectDrink);
        Button btnSelectDrink = (Button) vServiceAndTech.findViewById(R.id.btnSelectDrink);
        Button btnSelectTech = (Button) vServiceAndTech.findViewById(R.id.btnSelectTech);
        Button btnUnSelectTech = (Button) vServiceAndTech.findViewById(R.id.btnUnSelectTech);

        // In the compact layout each selected-item list and each picker tab button appears only
        // when its register setting enables it. The Services button serves both services and
        // categories.
        if (!isShowFull){
            layoutService.setVisibility(setting.getEnableService() ? View.VISIBLE : View.GONE);
            layoutCategories.setVisibility(setting.getEnableServiceCategory() ? View.VISIBLE : View.GONE);
            layoutTech.setVisibility(setting.getEnableTech() ? View.VISIBLE : View.GONE);
            layoutDrinks.setVisibility(setting.getEnableDrink() ? View.VISIBLE : View.GONE);
            btnServices.setVisibility((setting.getEnableService()|| setting.getEnableServiceCategory()) ? View.VISIBLE : View.GONE);
            btnTech.setVisibility(setting.getEnableTech() ? View.VISIBLE : View.GONE);
            btnDrinks.setVisibility(setting.getEnableDrink() ? View.VISIBLE : View.GONE);
        }
        // Each picker tab button marks itself active and the other two inactive, then rebuilds the
        // shared content area from a new layout. The category strip and grids therefore start
        // again from the first category each time the tab is opened.
        btnServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnServices.setBackgroundResource(R.drawable.tab_active_2);
                btnServices.setTextColor(Color.WHITE);
                btnDrinks.setBackgroundResource(R.drawable.tab_inactive_2);
                btnDrinks.setTextColor(Color.parseColor("#601cb5"));
                btnTech.setBackgroundResource(R.drawable.tab_inactive_2);
                btnTech.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();
                View rootViewService = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_service_checkin, null);
                layoutShowContent.addView(rootViewService, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                renderCategoryServices(rootViewService);
            }
        });
        btnDrinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDrinks.setBackgroundResource(R.drawable.tab_active_2);
                btnDrinks.setTextColor(Color.WHITE);
                btnServices.setBackgroundResource(R.drawable.tab_inactive_2);
                btnServices.setTextColor(Color.parseColor("#601cb5"));
                btnTech.setBackgroundResource(R.drawable.tab_inactive_2);
                btnTech.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink_checkin, null);
                renderCategoryDrinks(rootView);
                layoutShowContent.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });

        btnTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTech.setBackgroundResource(R.drawable.tab_active_2);
                btnTech.setTextColor(Color.WHITE);
                btnDrinks.setBackgroundResource(R.drawable.tab_inactive_2);
                btnDrinks.setTextColor(Color.parseColor("#601cb5"));
                btnServices.setBackgroundResource(R.drawable.tab_inactive_2);
                btnServices.setTextColor(Color.parseColor("#601cb5"));
                layoutShowContent.removeAllViewsInLayout();
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech_checkin, null);
                rootView.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);
                renderTech(rootView);
                layoutShowContent.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });

        btnSelectService.setOnClickListener((v)->btnServices.performClick());
        // Removes the highlighted service. Both checks are needed because the index stays -1 until
        // a row is tapped, and it is reset to -1 after each removal, so a second press without a
        // new tap does nothing.
        btnUnSelectService.setOnClickListener((v)->{
            if(SERVICE_SELECTED_CURRENT_INDEX >-1 && selectedServices.size()>0){
                selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                SERVICE_SELECTED_CURRENT_INDEX = -1;
                renderSelectedService();
            }
        });

        btnSelectServiceCat.setOnClickListener((v)->btnServices.performClick());
        // Same removal rule for the highlighted service category.
        btnUnSelectServiceCat.setOnClickListener((v)->{
            if(SERVICE_CAT_SELECTED_CURRENT_INDEX >-1 && selectedServicesCat.size()>0){
                selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                renderSelectedServiceCat();
            }
        });

        btnSelectTech.setOnClickListener((v)->btnTech.performClick());
        // The tech selection holds at most one entry, so Unselect clears the whole list instead of
        // removing by index.
        btnUnSelectTech.setOnClickListener((v)->{
            if(TECH_SELECTED_CURRENT_INDEX >-1 && selectedTechs.size()>0){
                selectedTechs.clear();//reset
                TECH_SELECTED_CURRENT_INDEX = -1;
                displaySelectedTech();
            }
        });

        btnSelectDrink.setOnClickListener((v)->btnDrinks.performClick());
        btnUnSelectDrink.setOnClickListener((v)->{
            if(DRINK_SELECTED_CURRENT_INDEX >-1 && selectedDrinks.size()>0){
                selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
                DRINK_SELECTED_CURRENT_INDEX = -1;
                displaySelectedDrink();
            }
        });


        // Opens the first enabled picker tab by default, checking services or categories first,
        // then tech, then drinks. If none is enabled the content area stays empty until a picker
        // button is pressed.
        if(setting.getEnableService() || setting.getEnableServiceCategory())
            btnServices.performClick();
        else if(setting.getEnableTech())
            btnTech.performClick();
        else if(setting.getEnableDrink())
            btnDrinks.performClick();
        //end service


        //other info fragment
        edtRemarks = (EditText) vOtherInfo.findViewById(R.id.edtRemarks);
        edtPref = (EditText) vOtherInfo.findViewById(R.id.edtPref);
        edtStatus = (EditText) vOtherInfo.findViewById(R.id.edtStatus);
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtPref);
        // In the compact layout the remarks, preference and status rows follow their enable flags.
        // isEnableTab3 uses the same three flags to decide whether the tab can be reached at all.
        if (!isShowFull){
            ((View) edtRemarks.getParent()).setVisibility(setting.getEnableRemarks() ? View.VISIBLE : View.GONE);
            ((View) edtPref.getParent()).setVisibility(setting.getEnablePreference() ? View.VISIBLE : View.GONE);
            ((View) edtStatus.getParent()).setVisibility(setting.getEnableStatus() ? View.VISIBLE : View.GONE);
        }
        //other info fragment end

        //promotion special fragment
        textPromoBirthdayDiscount = (TextView)vPromotion.findViewById(R.id.textPromoBirthdayDiscount);
        textPromoSpendingValue = (TextView)vPromotion.findViewById(R.id.textPromoSpendingValue);
        textPromoSpendingDiscount = (TextView)vPromotion.findViewById(R.id.textPromoSpendingDiscount);
        textPromoVisitsValue = (TextView)vPromotion.findViewById(R.id.textPromoVisitsValue);
        textPromoVisitsDiscount = (TextView)vPromotion.findViewById(R.id.textPromoVisitsDiscount);
        textYourSpending = (TextView)vPromotion.findViewById(R.id.textYourSpending);
        textYourVisits = (TextView)vPromotion.findViewById(R.id.textYourVisits);
        textPointEarned = (TextView)vPromotion.findViewById(R.id.textPointEarned);
        textPointRedeemed = (TextView)vPromotion.findViewById(R.id.textPointRedeemed);
        textPointBalance = (TextView)vPromotion.findViewById(R.id.textPointBalance);
        textMoneyEarned = (TextView)vPromotion.findViewById(R.id.textMoneyEarned);
        textMoneyRedeemed = (TextView)vPromotion.findViewById(R.id.textMoneyRedeemed);
        textMoneyBalance = (TextView)vPromotion.findViewById(R.id.textMoneyBalance);
        textPromoNote = (TextView)vPromotion.findViewById(R.id.textPromoNote);
        // The promotion tab is filled here for the customer known at creation, and again by
        // GetCustInfoTask after each phone lookup, because several rows depend on the customer's
        // id and totals.
        showPromoSpecial(mDatabase.getPromotionModel().getPromotionSpecialInfos(mDatabase.getStation().getPosId()));
        //promotion fragment end

        //history
        reportDetails = (ListView) vHistory.findViewById(R.id.reportDetails);
        // History starts from the report passed to setData and is rebuilt after each lookup.
        renderReportDetails();
        //history end

        //common
        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        //common end

        //top tab button
        txtPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // In the compact layout, Next stays dimmed on tab 1 when no later tab can be
                // reached: tabs 2 and 3 are disabled, promotions are not displayed and history is
                // disabled.
                if (!isShowFull && !isEnableTab2() && !isEnableTab3() && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }

                // Submitting from tab 1 is allowed in full mode, or when nothing on tab 2 is
                // required; otherwise the button is dimmed. Tab 2 requirements are still enforced
                // by validateTab2 when Submit is pressed.
                if (isShowFull) {
                    canSubmit = true;
                } else {
                    if (!isRequireTab2()) {
                        canSubmit = true;
                    }
                }

                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setAlpha(0.3f);
                    btnSubmit.setEnabled(false);
                }
                // Focus returns to the last-4 field each time tab 1 opens.
                edtMobileLast4.requestFocus();
            }
        });

        txtServiceAndTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 2 opens only after tab 1 passes validation. On failure, validateTab1 has
                // already shown a message and focused the field, and the user is sent back to tab
                // 1 if another tab is showing.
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

                // In full mode the Services picker is reopened on each visit to this tab.
                if(isShowFull) btnServices.performClick();//default click on services button

                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);
                btnNext.setAlpha(1f);
                btnNext.setEnabled(true);
                // Next is dimmed when nothing after tab 2 is reachable in compact mode.
                if (!isShowFull && !isEnableTab3() && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }

                // Submit becomes available here in full mode, or in compact mode when tab 3 is
                // disabled. Unlike tab 1, this handler only enables the button and never dims it.
                if (isShowFull) {
                    canSubmit = true;
                } else {
                    if (!isEnableTab3()) {
                        canSubmit = true;
                    }
                }

                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                }
            }
        });

        txtOtherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 3 requires tabs 1 and 2 to pass validation in order, and sends the user back
                // to the first tab that fails.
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
                if (!isShowFull && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }
                // Reaching tab 3 enables Submit unconditionally.
                canSubmit = true;
                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
            }
        });

        // Promotion and history open without validation. They enable Submit only if full mode is
        // on or an earlier tab already set canSubmit.
        txtPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // From promotions, Next only leads to history, so Next is dimmed when history is
                // disabled in compact mode.
                if (!isShowFull && !setting.getEnableDisplayCustHistory()) {
                    btnNext.setAlpha(0.3f);
                    btnNext.setEnabled(false);
                }

                if (isShowFull) {
                    canSubmit = true;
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
                tabIndex = 5;
                resetAllButton();
                hideAllView();

                txtHistory.setBackgroundResource(R.drawable.bg_white_active);
                txtHistory.setTextColor(Color.parseColor("#583eb4"));
                vHistory.setVisibility(View.VISIBLE);

                btnBack.setAlpha(1f);
                btnBack.setEnabled(true);
                // History is the last tab, so Next is dimmed here unconditionally.
                btnNext.setAlpha(0.3f);
                btnNext.setEnabled(false);

                if (isShowFull) {
                    canSubmit = true;
                }

                if (canSubmit) {
                    btnSubmit.setAlpha(1f);
                    btnSubmit.setEnabled(true);
                }
            }
        });

        // Opening tab 1 here sets the initial button states. It runs after btnNext, btnBack and
        // btnSubmit are bound but before their click listeners are attached.
        txtPersonal.performClick();

        isShowFull = isShowFull;

        //common action button clicked
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; onDismiss then resets the owner's sync flag.
                getDialog().dismiss();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves to the nearest later tab that can be reached: the following tab in
                // full mode, otherwise skipping disabled tabs. For example, with only remarks and
                // history enabled, Next on tab 1 skips tab 2 and opens tab 3. Tabs 1 and 2 advance
                // only when their validation passes.
                switch (tabIndex) {
                    case 1: {
                        if (validateTab1()) {
                            if (isShowFull) {
                                txtServiceAndTech.performClick();
                            } else {
                                if (isEnableTab2()) {
                                    txtServiceAndTech.performClick();
                                } else if (isEnableTab3()) {
                                    txtOtherInfo.performClick();
                                } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                                    txtPromotion.performClick();
                                } else if (setting.getEnableDisplayCustHistory()) {
                                    txtHistory.performClick();
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (validateTab2()) {
                            if (isShowFull ) {
                                txtOtherInfo.performClick();
                            } else if (isEnableTab3()) {
                                txtOtherInfo.performClick();
                            } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                                txtPromotion.performClick();
                            } else if (setting.getEnableDisplayCustHistory()) {
                                txtHistory.performClick();
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (isShowFull) {
                            txtPromotion.performClick();
                        } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }

                        break;
                    }
                    case 4: {
                        if (isShowFull) {
                            txtHistory.performClick();
                        } else if (setting.getEnableDisplayCustHistory()) {
                            txtHistory.performClick();
                        }

                        break;
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back mirrors Next: it steps to the nearest earlier reachable tab and falls back
                // to tab 1. Tab 1 has no case because Back is disabled there.
                switch (tabIndex) {
                    case 2: {
                        txtPersonal.performClick();
                        break;
                    }
                    case 3: {
                        if (isShowFull) {
                            txtServiceAndTech.performClick();
                        } else if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    }
                    case 4: {
                        if (isShowFull) {
                            txtOtherInfo.performClick();
                        } else if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    }
                    // From history, Back prefers promotions, then other info, then services, then
                    // personal info, depending on which are enabled.
                    case 5: {
                        if (isShowFull) {
                            txtPromotion.performClick();
                        } else if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                            txtPromotion.performClick();
                        } else if (isEnableTab3()) {
                            txtOtherInfo.performClick();
                        } else if (isEnableTab2()) {
                            txtServiceAndTech.performClick();
                        } else {
                            txtPersonal.performClick();
                        }
                        break;
                    }
                }
            }
        });

        // Submit re-runs both validations. It then asks for confirmation when
        // CompleteCheckInConfirm is TRUE, or saves directly; a null setting value counts as no
        // confirmation.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateTab1() && validateTab2()) {
                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), Boolean.TRUE)) {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater2 = LayoutInflater.from(getContext());
                        View rootView2 = inflater2.inflate(R.layout.layout_confirm_checkin_dialog, null);
                        Button btnOK = (Button) rootView2.findViewById(R.id.btnOK);
                        Button btnCancel = (Button) rootView2.findViewById(R.id.btnCancel);
                        ((TextView) rootView2.findViewById(R.id.txtMessage)).setText("Are you sure to SUBMIT this registration?");
                        dialog.setContentView(rootView2);
                        dialog.setCanceledOnTouchOutside(false);

                        btnCancel.setOnClickListener(v2 -> {
                            dialog.dismiss();
                        });

                        // After confirmation the save runs only when the shared network flag
                        // reports online; otherwise a message is shown and the dialog stays open.
                        // The main dialog is not dismissed here, because CreateOrderTask closes it
                        // after a successful save.
                        btnOK.setOnClickListener(v2 -> {
                            dialog.dismiss();
                            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                            } else {
                                saveOrder();
                            }
                        });

                        // Window gravity and size are set after show, once the confirmation
                        // dialog's window exists with its content.
                        dialog.show();
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.getWindow().setLayout(900, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        // Without confirmation the dialog is dismissed right after saveOrder
                        // starts the background task. That task checks getDialog for null before
                        // it shows a message or dismisses.
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        } else {
                            saveOrder();
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                        }
                    }
                }
            }
        });
        //common action end

        displayBasicCustomerInfos();

        return rootView;
    }

    /**
     * Fills the promotion tab from the station's promotion settings and the current customer. The
     * birthday, spending and visit promotions are each shown only when enabled. Each discount
     * shows a dollar amount when its percent is effectively zero, and the percent otherwise. A
     * null promoSpecial hides every promotion section.
     */
    private void showPromoSpecial(PromotionSpecial promoSpecial)
    {
        if(promoSpecial != null && promoSpecial.isBirthday())
        {
            ((View)textPromoBirthdayDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            // Percents below 0.0001 count as zero. A percent of 0 with an amount of 5 shows "$ "
            // followed by the df2max form of 5, while a percent of 10 shows the df2max form of 10
            // followed by " %".
            if(promoSpecial.getBirthdayPercent() < 0.0001){
                textPromoBirthdayDiscount.setText(String.format("$ %s",FormatUtils.df2max.format(promoSpecial.getBirthdayPromoAmount())));
            }else{
                textPromoBirthdayDiscount.setText(String.format("%s %%",FormatUtils.df2max.format(promoSpecial.getBirthdayPercent())));
            }
        }else
            ((View)textPromoBirthdayDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);

        // Rows are toggled through the container three levels up, so this code depends on the
        // nesting depth of the promotion layout.
        if(promoSpecial != null && promoSpecial.isSpending())
        {
            ((View)textPromoSpendingValue.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)textPromoSpendingDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)textYourSpending.getParent().getParent().getParent()).setVisibility(View.VISIBLE);

            textPromoSpendingValue.setText(String.format("$ %s",FormatUtils.df2max.format(promoSpecial.getSpendingValue())));
            // The customer's own spending appears only for customers whose id is above 20. It is
            // total usage minus the amount already promoted: 300 used and 50 promoted shows 250 in
            // dfCurrency format.
            if (CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20)
            {
                ((View)textYourSpending.getParent()).setVisibility(View.VISIBLE);
                textYourSpending.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalAmountUsaged() - CUST_INFO.getTotalAmountPromoted()));
            }else{
                ((View)textYourSpending.getParent()).setVisibility(View.GONE);
            }
            if(promoSpecial.getSpendingPercent() < 0.0001){
                textPromoSpendingDiscount.setText(String.format("$ %s",FormatUtils.df2max.format(promoSpecial.getSpendingPromoAmount())));
            }else{
                textPromoSpendingDiscount.setText(String.format("%s %%",FormatUtils.df2max.format(promoSpecial.getSpendingPercent())));
            }
        }else{
            ((View)textPromoSpendingValue.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View)textPromoSpendingDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View)textYourSpending.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

        if(promoSpecial != null && promoSpecial.isNoOfVisit())
        {
            ((View)textPromoVisitsValue.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)textPromoVisitsDiscount.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)textYourVisits.getParent().getParent().getParent()).setVisibility(View.VISIBLE);

            textPromoVisitsValue.setText(String.format("%s",FormatUtils.df2max.format(promoSpecial.getNoOfVisitValue())));
            // Visits counted toward the promotion are total visits minus promoted visits, so 12
            // and 10 give 2. The same id rule as for spending applies.
            if (CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20L)
            {
                ((View)textYourVisits.getParent()).setVisibility(View.VISIBLE);
                textYourVisits.setText(String.format("%s",FormatUtils.df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            }else{
                ((View)textYourVisits.getParent()).setVisibility(View.GONE);
            }
            if(promoSpecial.getNoOfVisitPercent() < 0.0001){
                textPromoVisitsDiscount.setText(String.format("$ %s",FormatUtils.df2max.format(promoSpecial.getNoOfVisitPromoAmount())));
            }else{
                textPromoVisitsDiscount.setText(String.format("%s %%",FormatUtils.df2max.format(promoSpecial.getNoOfVisitPercent())));
            }
        }else{
            ((View)textPromoVisitsValue.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View)textPromoVisitsDiscount.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View)textYourVisits.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

        // The note text is set whatever sections are visible.
        textPromoNote.setText(Html.fromHtml("<b>Note:</b> You will receive your promo with code via automated SMS once qualified. It will be applied toward your next usage."));
        // Point and money balances appear only when the promotion has reward points enabled and
        // displayed and the customer's id is above 20. Each balance is earned minus redeemed: 120
        // earned and 20 redeemed gives 100.
        if(promoSpecial != null && promoSpecial!=null && promoSpecial.getRewardPoint() && promoSpecial.getDisplayRewardPoint() && CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20)
        {
            ((View)textMoneyEarned.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            textPointEarned.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointRedeemed()));
            textPointBalance.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll() - CUST_INFO.getTotalPointRedeemed()));

            textMoneyEarned.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll() - CUST_INFO.getTotalMoneyRedeemed()));

        }else{
            ((View)textMoneyEarned.getParent().getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tech picker. It splits available techs and staff by the active flag, with null
     * counting as inactive, sorts each group by nickname ignoring case, and fills two grids. Only
     * the active grid gets a click listener, so inactive techs are displayed but cannot be picked
     * here.
     */
    private void renderTech(View rootView){
        View viewActiveTech = rootView.findViewById(R.id.viewLine);
        TextView textNotAvailable = (TextView)rootView.findViewById(R.id.textNotAvailable);
        NoScrollableGridView gridActiveTech = (NoScrollableGridView) rootView.findViewById(R.id.gridActiveTech);
        gridActiveTech.removeAllViewsInLayout();
        NoScrollableGridView gridInactiveTech = (NoScrollableGridView) rootView.findViewById(R.id.gridInactiveTech);
        gridInactiveTech.removeAllViewsInLayout();

        List<Tech> availableTechs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        this.activeTechs.clear();
        this.inactiveTechs.clear();
        for (Tech tech : availableTechs) {
            if(tech.getActive() == null || !tech.getActive())
                inactiveTechs.add(tech);
            else
                activeTechs.add(tech);
        }


        // Grid positions map to the sorted lists, so sorting must happen before the adapters are
        // set.
        Collections.sort(activeTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gridActiveTech.setAdapter(new CustTechCheckInAdapter(getContext(), activeTechs));
        // A tap replaces the selection with that tech and clears the highlighted row index,
        // because the selected list is rebuilt.
        gridActiveTech.setOnItemClickListener((parent, view, position, id) -> {
            TECH_SELECTED_CURRENT_INDEX = -1;
            processSelectedTech(activeTechs.get(position));
        });

        //render tech inactive
        Collections.sort(inactiveTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gridInactiveTech.setAdapter(new CustTechCheckInAdapter(getContext(), inactiveTechs));
        // The divider and the "not available" label appear only when at least one inactive tech
        // exists.
        if(this.inactiveTechs.isEmpty()){
            viewActiveTech.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        }else{
            viewActiveTech.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Single selection: the list is cleared before adding, so it holds at most one tech.
     */
    private void processSelectedTech(Tech selectedTech){
        //for single select
        this.selectedTechs.clear();
        this.selectedTechs.add(selectedTech);
        displaySelectedTech();
    }
    /**
     * Rebuilds the selected-tech list from nicknames. A new ArrayAdapter is created on each call,
     * and its getView colours the row at TECH_SELECTED_CURRENT_INDEX with the highlight colour and
     * white text. An empty selection sets a null adapter, so the list shows nothing.
     */
    private void displaySelectedTech() {
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0){
            String text[] = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                text[i] = selectedTechs.get(i).getNickName();
            }

            // Rows are one line, 50 pixels high, with size-20 centred text.
            adapterTech = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, text) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);
                    if (position == TECH_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvTechs.setAdapter(adapterTech);
        }else{
            lvTechs.setAdapter(null);
        }
    }

    /**
     * Builds the category strip from all service categories and shows the first category's
     * services. Each tap highlights the tapped category, shows its services and toggles that
     * category in the selection. When there are no categories the strip and grid stay empty.
     */
    private void renderCategoryServices(View rootView){
        RecyclerView categoryServices = (RecyclerView) rootView.findViewById(R.id.serviceCategory);
        categoryServices.removeAllViewsInLayout();
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryServices.setLayoutManager(horizontalLayoutManager);
        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if(currentCategoryServices != null && currentCategoryServices.size() != 0){
            serviceCatAdapter = new CustServiceCatCheckinAdapter(getContext(), currentCategoryServices);
            categoryServices.setAdapter(serviceCatAdapter);
            categoryServices.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), categoryServices, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ServiceCategory serviceCat = currentCategoryServices.get(position);
                    serviceCatAdapter.setSelectedPosition(position);
                    serviceCatAdapter.notifyDataSetChanged();
                    renderServices(rootView, serviceCat.getId());

                    // The highlighted row of the selected-category list is cleared before
                    // toggling, because the toggle may remove or append rows and shift positions.
                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    processSelectedServiceCat(currentCategoryServices.get(position));
                }
                @Override
                public void onLongItemClick(View view, int position) {}
            }){});
            // The first category's services appear before any tap, but that category is not added
            // to the selected categories until it is tapped.
            renderServices(rootView, currentCategoryServices.get(0).getId());
        }
    }

    private CustDrinkCatCheckInAdapter drinkCatAdapter;
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    /**
     * Same pattern for active drink categories, except that tapping a category only changes which
     * drinks are shown; drinks are then picked one by one from the grid.
     */
    private void renderCategoryDrinks(View rootView){
        RecyclerView categoryDrinks = (RecyclerView) rootView.findViewById(R.id.drinkCategory);
        categoryDrinks.removeAllViewsInLayout();
        currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        if(currentCategoryDrinks != null && currentCategoryDrinks.size() != 0){
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            categoryDrinks.setLayoutManager(horizontalLayoutManager);
            drinkCatAdapter = new CustDrinkCatCheckInAdapter(getContext(), currentCategoryDrinks);
            categoryDrinks.setAdapter(drinkCatAdapter);
            categoryDrinks.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), categoryDrinks, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DrinkCategory category = currentCategoryDrinks.get(position);
                    drinkCatAdapter.setSelectedPosition(position);
                    drinkCatAdapter.notifyDataSetChanged();
                    renderDrinks(rootView, category.getId());
                }

                @Override
                public void onLongItemClick(View view, int position) {}
            }){});
            renderDrinks(rootView, currentCategoryDrinks.get(0).getId());
        }
    }

    /**
     * Fills the service grid for one category. When the register setting enables service
     * categories it returns before setting an adapter, so in category mode only categories can be
     * picked. A null or empty list also leaves the grid without services.
     */
    private void renderServices(View rootView,Long categoryId) {
        GridView gvServices = (GridView) rootView.findViewById(R.id.gridService);
        gvServices.removeAllViewsInLayout();
        RegisterSettingDto reg = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        if(reg != null && reg.getEnableServiceCategory()){
            return;
        }
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        if (currentServices == null || currentServices.size() == 0) {
            return;
        }
        gvServices.setAdapter(new CustServiceCheckInAdapter(getContext(), currentServices));
        // A tap toggles that service in the selection and clears the highlighted row, because the
        // toggle may shift rows.
        gvServices.setOnItemClickListener((parent, view, position, id) -> {
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(position));
        });
    }

    /**
     * Toggles a category by id. If a selected entry has the same id it is removed (the last match,
     * if there are several); otherwise the category is appended. With selected ids [3, 7], tapping
     * 7 leaves [3] and tapping 9 gives [3, 7, 9].
     */
    private void processSelectedServiceCat(ServiceCategory selectedServCat){
        boolean isExisted = false;
        int index = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), selectedServCat.getId())) {
                isExisted = true;
                index = i;
            }
        }
        if (isExisted)
            selectedServicesCat.remove(index);
        else
            selectedServicesCat.add(selectedServCat);

        renderSelectedServiceCat();
    }

    /**
     * Same as renderServices for drinks, without the category-mode early return.
     */
    private void renderDrinks(View rootView,Long categoryId) {
        GridView gvDrinks = (GridView) rootView.findViewById(R.id.gridDrink);
        gvDrinks.removeAllViewsInLayout();
        currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(categoryId);
        if (currentDrinks == null || currentDrinks.size() == 0) {
            return;
        }
        gvDrinks.setAdapter(new CustDrinkCheckInAdapter(getContext(), currentDrinks));
        gvDrinks.setOnItemClickListener((parent, view, position, id) -> {
            DRINK_SELECTED_CURRENT_INDEX = -1;
            processSelectedDrink(currentDrinks.get(position));
        });
    }

    /**
     * Same id toggle for services. Matching uses Objects.equals, so two entries with null ids also
     * count as the same service.
     */
    private void processSelectedService(Service serv){
        boolean isDupplicated = false;
        int index = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), serv.getId())) {
                isDupplicated = true;
                index = i;
            }
        }
        if (isDupplicated)
            selectedServices.remove(index);
        else
            selectedServices.add(serv);

        renderSelectedService();
    }

    /**
     * Same id toggle for drinks, followed by a redraw of the drink list.
     */
    private void processSelectedDrink(Drink drink){
        boolean isDupplicate = false;
        int index = 0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), drink.getId())) {
                isDupplicate = true;
                index = i;
            }
        }
        if (isDupplicate)
            selectedDrinks.remove(index);
        else
            selectedDrinks.add(drink);

        displaySelectedDrink();
    }

    /**
     * Category names are cut to at most 27 characters by cutLineWithMaxLength before display. Rows
     * use the same highlight colours as the other selected lists.
     */
    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0){
            String text[] = new String[selectedServicesCat.size()];

            for (int i = 0; i < selectedServicesCat.size(); i++) {
                text[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
            }

            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, text) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);

                    tv.setTextColor(Color.BLACK);
                    if (position == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvServicesCat.setAdapter(adapterServiceCat);
        }else{
            lvServicesCat.setAdapter(null);
        }
    }

    /**
     * Shows each selected service with its name and sale price in a ChoosenServiceAdapter
     * subclass. Its getView inflates a new row on every call and reads selectedServices directly,
     * so the rows follow the field's current list.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        if (selectedServices.size() > 0){
            String[] _text1 = new String[selectedServices.size()];
            String[] _text2 = new String[selectedServices.size()];
            String[] _text3 = new String[selectedServices.size()];

            for (int i = 0; i < selectedServices.size(); i++) {
                _text1[i] = selectedServices.get(i).getName();
                _text2[i] = selectedServices.get(i).getSalePrice().toString();
                double dd = selectedServices.get(i).getSalePrice().doubleValue();
            }

            for (int i = 0; i < _text1.length; i++) {
                _text3[i] = String.format("%1$10s %2$-10s", _text1[i], _text2[i]);
            }

            adapterService = new ChoosenServiceAdapter(getContext(), selectedServices) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // getView is called for each element in the list.
                    // position is the 0-based index in the list
                    this.getItem(position);

                    View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_choosen_service_checkin, null);

                    TextView txtserviceName = (TextView) view.findViewById(R.id.txtserviceName);
                    TextView txtservicePrice = (TextView) view.findViewById(R.id.txtservicePrice);
                    txtserviceName.setText(selectedServices.get(position).getName());
                    txtserviceName.setTextSize(20);

                    // The price is "$ " followed by the sale price's toString.
                    txtservicePrice.setText("$ "+selectedServices.get(position).getSalePrice().toString());
                    txtservicePrice.setTextSize(20);

                    // The price is shown only when DisplayServiceAmount is TRUE; otherwise it is
                    // hidden and the name is centred. The check is repeated in both colour
                    // branches.
                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        txtserviceName.setTextColor(Color.WHITE);
                        txtservicePrice.setTextColor(Color.WHITE);

                        //check display service price
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            txtservicePrice.setVisibility(View.VISIBLE);
                        } else {
                            txtservicePrice.setVisibility(View.GONE);
                            txtserviceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        txtserviceName.setTextColor(Color.BLACK);
                        txtservicePrice.setTextColor(Color.BLACK);

                        //check display service price
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            txtservicePrice.setVisibility(View.VISIBLE);
                        } else {
                            txtservicePrice.setVisibility(View.GONE);
                            txtserviceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }
                    return view;
                }
            };
            lvServices.setAdapter(adapterService);
        }else{
            lvServices.setAdapter(null);
        }
    }

    /**
     * Same rendering as the tech list, using drink names and DRINK_SELECTED_CURRENT_INDEX.
     */
    private void displaySelectedDrink(){
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0){
            String text[] = new String[selectedDrinks.size()];

            for (int i = 0; i < selectedDrinks.size(); i++) {
                text[i] = selectedDrinks.get(i).getName();
            }

            adapterDrink = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, text) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);

                    tv.setTextColor(Color.BLACK);
                    if (position == DRINK_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvDrinks.setAdapter(adapterDrink);
        }else{
            lvDrinks.setAdapter(null);
        }
    }

    /**
     * Uppercases the text only when it is a single lowercase character. setText fires the watcher
     * again, but the text then equals its uppercase form, so nothing more happens. Typing "j"
     * gives "J" with the cursor after it; later letters stay as typed.
     */
    private void setCapitalizeFirst1(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(str.toUpperCase())) {
                    if (str.length() == 1) {
                        str = str.toUpperCase();
                        editText.setText(str);
                        editText.setSelection(1);
                    }
                }
            }
        });
    }

    /**
     * True when something required on tab 2 is still empty. && binds tighter than ||, so each
     * setting is paired with its own empty check. For example, tech required with one tech picked
     * and services not required gives false.
     */
    boolean isRequireTab2() {
        if (setting.getServiceRequire() && selectedServices.isEmpty()
                || setting.getServiceCategoryRequire() && selectedServicesCat.isEmpty()
                || setting.getTechRequire() && selectedTechs.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Tab 2 can be reached when any of services, categories, tech or drinks is enabled.
     */
    boolean isEnableTab2() {
        if (setting.getEnableService() || setting.getEnableServiceCategory() ||
                setting.getEnableTech() || setting.getEnableDrink()) {
            return true;
        }

        return false;
    }

    /**
     * Tab 3 can be reached when any of remarks, preference or status is enabled.
     */
    boolean isEnableTab3() {
        if (setting.getEnableRemarks() || setting.getEnablePreference() || setting.getEnableStatus()) {
            return true;
        }

        return false;
    }

    /**
     * Hides all five tab views; every tab handler calls this before showing its own view.
     */
    private void hideAllView() {
        vPersonalInfo.setVisibility(View.GONE);
        vServiceAndTech.setVisibility(View.GONE);
        vOtherInfo.setVisibility(View.GONE);
        vPromotion.setVisibility(View.GONE);
        vHistory.setVisibility(View.GONE);
    }

    /**
     * Clears the highlight from all five tab labels. In compact mode it also dims the tabs their
     * settings disable and makes them unclickable. It runs on every tab switch, and nothing here
     * re-enables a tab.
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

        if (!isShowFull) {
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
    }

    /**
     * Copies the form into CUST_INFO and ORDER_INFO, fills dates, status, tech and selections,
     * then starts CreateOrderTask. The database write happens in that task off the UI thread, and
     * this method returns before it completes.
     */
    private void saveOrder() {
        // temp_mobile, set when a customer was loaded, takes priority over the field. Otherwise
        // dashes are stripped, so "123-456-7890" is saved as "1234567890".
        CUST_INFO.setPhone(temp_mobile != null && !TextUtils.isEmpty(temp_mobile) ? temp_mobile : edtMobile.getText().toString().replaceAll("-", ""));
        // An empty first name is saved as "Unk".
        CUST_INFO.setFirstName(TextUtils.isEmpty(edtFirstName.getText()) ? "Unk" : edtFirstName.getText().toString());
        CUST_INFO.setLastName(edtLastName.getText().toString());

        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            // The field holds only MM/dd, so a fixed year is appended to fit the MM/dd/yyyy
            // pattern. That year is a leap year, so a February 29 chosen in the picker still
            // parses.
            String str = edtDOB.getText().toString() + "/1996";
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(str, "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }
        // Only a customer without an id gets a creation date, so existing customers keep theirs.
        if (CUST_INFO.getId() == null)
            CUST_INFO.setCreatedDate(new Date());

        // The Yes box decides STU versus NEW; leaving both boxes clear also yields NEW.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());

        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtPref.getText().toString());
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());
        ORDER_INFO.setCustomer(CUST_INFO);

        ORDER_INFO.setTemp(edtTemp.getText().toString());
        // Date and time are filled only when null, so an appointment keeps its booked date and
        // time.
        if (ORDER_INFO.getDate() == null) {
            ORDER_INFO.setDate(new Date());
        }

        if (ORDER_INFO.getTime() == null) {
            ORDER_INFO.setTime(DateUtil.formatDate(new Date(), "HH:mm"));
        }

        // A new order becomes a walk-in of type WI with an empty time string, which replaces the
        // HH:mm time set just above. An existing order still in APPT status becomes WI and keeps
        // its type.
        if (ORDER_INFO.getId() == null) {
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

        // Order date and walk-in time are set to now on every save, after the branches above.
        ORDER_INFO.setOrderDate(new Date());
        ORDER_INFO.setWiTime(new Date());
        // When isTechRegRequired is false and no tech was picked, a random tech is assigned if the
        // tech model returns one with an id. Otherwise the first picked tech is used.
        if(this.isTechRegRequired){// tech selection is required
            if(selectedTechs.size()>0)
                ORDER_INFO.setTech(selectedTechs.get(0));
        }else{//auto gen random tech when selected tech not required
            if(selectedTechs.isEmpty()){
                Tech t = mDatabase.getTechModel().getRandomTech();
                if(t != null && t.getId()!= null){
                    ORDER_INFO.setTech(t);
                }
            }else{
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        }

        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());
        ORDER_INFO.setRemarks(edtRemarks.getText().toString());
        ORDER_INFO.setInterest("");
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());

        // A new uuid is assigned to every order without an id, and to any order whose uuid is null
        // or empty; CreateOrderTask keys its duplicate check on it.
        if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }
        //assign service/drink....to order
        RegisterSettingDto register = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // The categories stored on the order depend on the register settings. Category mode stores
        // the picked categories, and service mode stores the locally looked-up category of each
        // picked service. When both modes are enabled the service-derived list is assigned last
        // and wins; two services from one category add that category twice.
        if (register.getEnableServiceCategory() != null && register.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        }
        if (register.getEnableService() != null && register.getEnableService()) {
            List<ServiceCategory> serviceCategories = new ArrayList<>();
            for(Service item : selectedServices){
                ServiceCategory sCat = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(item.getCategoryId());
                if(sCat != null && sCat.getId() != null){
                    serviceCategories.add(sCat);
                }
            }
            ORDER_INFO.setSelectedServicesCat(serviceCategories);
        }

        // Services and drinks are attached in every mode, even when their pickers are hidden.
        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        //end assign

        new CreateOrderTask(this).execute();
    }

    /**
     * Puts the current customer into the form. A known phone is shown formatted while the watcher
     * is detached, so setting it does not start another lookup. A customer with an id locks the
     * phone field, fills name, contact, birthday, preference and student fields, hides the last-4
     * search, and then handles the customer's order.
     */
    private void displayBasicCustomerInfos() {
        if (CUST_INFO.getPhone() != null) {
            edtMobile.removeTextChangedListener(phoneTextChange);
            temp_mobile = CUST_INFO.getPhone();
            // The S_GUESTLIST permission selects formatSymbolPhoneNumber instead of
            // formatPhoneNumber for display; saveOrder uses temp_mobile rather than this text.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST")) {
                edtMobile.setText(FormatUtils.formatSymbolPhoneNumber(temp_mobile));
            } else {
                edtMobile.setText(FormatUtils.formatPhoneNumber(temp_mobile));
            }
            edtMobile.addTextChangedListener(phoneTextChange);
        }

        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            edtMobile.setEnabled(false);

            //show other fill info
            edtFirstName.setText(CUST_INFO.getFirstName());
            edtLastName.setText(CUST_INFO.getLastName());
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            edtEmail.setText(CUST_INFO.getEmail());

            //show dob
            final String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            // A known birthday locks the field; an unknown one leaves it editable.
            edtDOB.setText(dob);
            if (!TextUtils.isEmpty(dob)) {
                edtDOB.setEnabled(false);
            } else {
                edtDOB.setEnabled(true);
            }


            if (CUST_INFO.getPreference() != null) {
                edtPref.setText(CUST_INFO.getPreference());
            }

            // A null classification clears both boxes, STU checks Yes, and any other value hides
            // the student question and checks No.
            if (CUST_INFO.getClassification() == null) {
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
                cbYes.setChecked(true);
                cbNo.setChecked(false);
            } else {
                txtYes.setVisibility(View.GONE);
                cbYes.setVisibility(View.GONE);
                cbNo.setVisibility(View.GONE);

                cbYes.setChecked(false);
                cbNo.setChecked(true);
            }

            //showing order infos
            btnNoMobile.setVisibility(View.GONE);
            ((View) edtMobileLast4.getParent().getParent()).setVisibility(View.GONE);

            // Only orders with an id reach this branch. A type other than APPT, including null, is
            // handled as a walk-in and its selections are shown.
            if (ORDER_INFO != null && ORDER_INFO.getId() != null) {
                if (ORDER_INFO.getType() == null || ORDER_INFO.getType() != OrderType.APPT) {
                    edtStatus.setText(getContext().getString(R.string.appt_walkin));
                    isWalkin = true;
                    renderOrderInfo(false);
                } else if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                    // A prompt left from an earlier lookup is closed before a new one replaces
                    // cancelDialog.
                    if (cancelDialog != null && cancelDialog.isShowing()) {
                        cancelDialog.dismiss();
                    }

                    // The prompt shows the appointment date as MM/dd/yyyy and, when a time exists,
                    // that HH:mm time reformatted as h:mm a, so 14:30 displays as 2:30 PM.
                    StringBuilder sb = new StringBuilder();
                    String date = ORDER_INFO.getDate() != null ? DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy") : "";
                    sb.append(date);
                    if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
                        Date time = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
                        sb.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", time));
                    }

                    cancelDialog = new AlertDialog.Builder(getContext()).create();
                    LayoutInflater inflater3 = LayoutInflater.from(getContext());
                    final View rootView3 = inflater3.inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button btnOK = (Button) rootView3.findViewById(R.id.btnOK);
                    Button btnCancel = (Button) rootView3.findViewById(R.id.btnCancel);
                    ((TextView) rootView3.findViewById(R.id.txtMessage)).setText("Check-in your appointment ?" + "\n" + "Appt : " + sb.toString());
                    cancelDialog.setView(rootView3);
                    cancelDialog.setCanceledOnTouchOutside(false);

                    // Declining turns the check-in into a new walk-in. ORDER_INFO becomes an empty
                    // Order, so saveOrder later creates a new order instead of updating the
                    // appointment.
                    btnCancel.setOnClickListener(v2 -> {
                        edtStatus.setText(getContext().getString(R.string.appt_walkin));
                        isWalkin = true;
                        ORDER_INFO = new Order();
                        cancelDialog.dismiss();
                    });

                    // Accepting shows the appointment's selections and saves at once through
                    // renderOrderInfo(true).
                    btnOK.setOnClickListener(v2 -> {
                        edtStatus.setText(getContext().getString(R.string.appt_title));
                        isWalkin = false;
                        renderOrderInfo(true);
                        cancelDialog.dismiss();
                    });

                    cancelDialog.show();
                    cancelDialog.getWindow().setGravity(Gravity.CENTER);
                    cancelDialog.getWindow().setLayout(800, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    // An APPT order whose status is no longer APPT is shown as an appointment
                    // without asking again.
                    edtStatus.setText(getContext().getString(R.string.appt_title));
                    isWalkin = false;
                    renderOrderInfo(false);
                }
            }
        }
    }

    /**
     * Loads the order's tech, services, categories and drinks into the selection lists, copying
     * each non-empty list into a new ArrayList, redraws the four lists and fills temp and remarks.
     * With checkin true it saves immediately through saveOrder.
     */
    private void renderOrderInfo(boolean checkin) {
        selectedTechs.clear();
        if (ORDER_INFO.getTech() != null)
            selectedTechs.add(ORDER_INFO.getTech());
        displaySelectedTech();

        // Each list is cleared before any replacement, so an order without services leaves the
        // service selection empty.
        selectedServices.clear();
        if (ORDER_INFO.getSelectedServices() != null && !ORDER_INFO.getSelectedServices().isEmpty())
            selectedServices = new ArrayList<>(ORDER_INFO.getSelectedServices());
        renderSelectedService();

        selectedServicesCat.clear();
        if (ORDER_INFO.getSelectedServicesCat() != null && !ORDER_INFO.getSelectedServicesCat().isEmpty())
            selectedServicesCat = new ArrayList<>(ORDER_INFO.getSelectedServicesCat());
        renderSelectedServiceCat();

        selectedDrinks.clear();
        if (ORDER_INFO.getSelectedDrinks() != null && !ORDER_INFO.getSelectedDrinks().isEmpty())
            selectedDrinks = new ArrayList<>(ORDER_INFO.getSelectedDrinks());
        displaySelectedDrink();

        edtTemp.setText(ORDER_INFO.getTemp());
        if (ORDER_INFO.getRemarks() != null) {
            edtRemarks.setText(ORDER_INFO.getRemarks());
        }

        if (checkin)
            saveOrder();
    }

    private void renderCustomer(Customer cust) {
        // A customer without a positive id clears the personal fields, unlocks the birthday and
        // focuses the first name. btnNoMobile passes a new Customer, which takes this path.
        if (cust.getId() == null || cust.getId() <= 0) {
            edtFirstName.getText().clear();
            edtFirstName.requestFocus();
            edtLastName.getText().clear();
            edtEmail.getText().clear();
            edtSocialNetwork.getText().clear();
            edtDOB.getText().clear();
            edtDOB.setEnabled(true);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
            return;
        }

        // For a known customer, name and email fall back to empty text. Social network, preference
        // and birthday are read from CUST_INFO rather than from cust.
        edtFirstName.setText(TextUtils.isEmpty(cust.getFirstName()) ? "" : cust.getFirstName());
        edtLastName.setText(TextUtils.isEmpty(cust.getLastName()) ? "" : cust.getLastName());
        edtEmail.setText(TextUtils.isEmpty(cust.getEmail()) ? "" : cust.getEmail());
        edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());

        if (CUST_INFO.getPreference() != null) {
            edtPref.setText(CUST_INFO.getPreference());
        }

        edtDOB.setText(cust.getBirthday() != null ? DateUtil.convertDateToString(cust.getBirthday()) : "");

        // The MM/dd form overwrites the full date text set just above, and a known birthday locks
        // the field.
        final String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
        edtDOB.setText(dob);
        if (!TextUtils.isEmpty(dob)) {
            edtDOB.setEnabled(false);
        } else {
            edtDOB.setEnabled(true);
        }

        if (cust.getClassification() != null) {
            cbNo.setSelected(cust.getClassification() != Classification.STU);
            cbYes.setSelected(cust.getClassification() == Classification.STU);
        }

        // The checkbox state follows CUST_INFO's classification: null clears both, STU checks Yes,
        // and anything else checks No.
        if (CUST_INFO.getClassification() == null) {
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
            cbYes.setChecked(true);
            cbNo.setChecked(false);
        } else {
            cbYes.setChecked(false);
            cbNo.setChecked(true);
        }
    }

    /**
     * Keeps only detail rows that have a bill number and numbers them from 1 in report order; rows
     * with bill numbers A, empty and B get indexes 1 and 2. The adapter receives this dialog
     * through setCheckinDialogNew. Nothing changes when report is null.
     */
    private void renderReportDetails() {
        if (report != null) {
            List<CustomerBillReportDetail> rDetails = new ArrayList<>();
            for (CustomerBillReportDetail rd : report.getCustomerBillDetails()) {
                if (!TextUtils.isEmpty(rd.getBillNo())) {
                    rd.setIndex(rDetails.size() + 1);
                    rDetails.add(rd);
                }
            }


            CustomerHistoryAdapterNew adap = new CustomerHistoryAdapterNew(getContext(), rDetails);
            adap.setCheckinDialogNew(this);
            reportDetails.setAdapter(adap);
        }
    }

    /**
     * Saves ORDER_INFO off the UI thread. The dialog is held through a WeakReference, so once it
     * has been collected every step returns early. A TRUE result means saved, FALSE means an
     * exception occurred, and null means creation was skipped because the uuid is already in
     * progress.
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<CustomerCheckinDialogNew> customerReference;

        CreateOrderTask(CustomerCheckinDialogNew checkin) {
            this.customerReference = new WeakReference<>(checkin);
        }

        /**
         * Shows the inherited progress indicator before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            CustomerCheckinDialogNew currentContext = customerReference.get();
            if (currentContext == null)
                return;
            currentContext.showProcessing();
        }

        /**
         * Orders with a positive id are updated. Other orders are created and then mirrored into
         * local storage: inserted when no local copy with an id exists, updated otherwise.
         * ORDER_INFO is replaced by whatever the model returns.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomerCheckinDialogNew currentContext = customerReference.get();
                if (currentContext == null)
                    return false;
                if (currentContext.ORDER_INFO.getId() != null && currentContext.ORDER_INFO.getId() > 0L) {
                    currentContext.ORDER_INFO = currentContext.mDatabase.getOrderModel().updateOrder(currentContext.ORDER_INFO);
                } else {
                    // skip an order that is already being created
                    if (currentContext.orderTransMap.containsKey(currentContext.ORDER_INFO.getUuid())) {
                        // A null result is not FALSE, so onPostExecute still reloads the owner and
                        // dismisses the dialog.
                        return null;
                    }
                    // The uuid is recorded before the create call, so another task started for the
                    // same order during creation skips it.
                    currentContext.orderTransMap.put(currentContext.ORDER_INFO.getUuid(), true);
                    currentContext.ORDER_INFO = currentContext.mDatabase.getOrderModel().createOrder(currentContext.ORDER_INFO);
                    if (currentContext.ORDER_INFO != null && currentContext.ORDER_INFO.getId() != null) {
                        Order localOrder = currentContext.mDatabase.getOrderModel().findOrderByIdInLocal(currentContext.ORDER_INFO.getId());
                        if (currentContext.ORDER_INFO.getId() != null && (localOrder == null || localOrder.getId() == null)) {
                            currentContext.mDatabase.getOrderModel().saveNewOrderToLocal(currentContext.ORDER_INFO);
                        } else {
                            currentContext.mDatabase.getOrderModel().updateOrderToLocal(currentContext.ORDER_INFO);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while saving yields FALSE, and onPostExecute then keeps the dialog
                // open without reloading the guest list.
                ex.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * Runs on the UI thread. It hides the progress indicator, and on FALSE shows a retry
         * message and leaves the dialog open. Otherwise it reloads the owning guest list and
         * dismisses the dialog; getDialog is checked because the dialog may already be gone.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            CustomerCheckinDialogNew currentContext = customerReference.get();
            if (currentContext == null)
                return;
            currentContext.hideProcessing();
            if (Boolean.FALSE.equals(result)) {
                if (currentContext.getDialog() != null) {
                    currentContext.showMessage("Check-in could not be saved.\nPlease try again.");
                }
                return;
            }
            if (currentContext.fragmentGuestListDialog != null) {
                currentContext.fragmentGuestListDialog.reloadData(null);
            }
            if (currentContext.fragmentGuestList != null) {
                currentContext.fragmentGuestList.reloadData();
            }
            if (currentContext.getDialog() != null) {
                currentContext.getDialog().dismiss();
            }
        }
    }

    /**
     * Looks up a customer and their open order by phone in the background, and loads the
     * customer's bill report for the History tab. onPostExecute replaces ORDER_INFO and CUST_INFO
     * and redraws the form, selections, history and promotions.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Order> {

        private WeakReference<CustomerCheckinDialogNew> mReference;

        GetCustInfoTask(CustomerCheckinDialogNew checkin) {
            this.mReference = new WeakReference<>(checkin);
        }

        @Override
        public void onPreExecute() {
            CustomerCheckinDialogNew currentContext = mReference.get();
            if (currentContext == null)
                return;
            currentContext.showProcessing();
        }

        @Override
        public Order doInBackground(String... params) {
            CustomerCheckinDialogNew currentContext = mReference.get();
            if (currentContext == null)
                return null;
            String phone = params[0];
            Order order = null;
            try {
                // The dash-stripped no-mobile pattern yields a blank order with an empty Customer
                // instead of a database lookup.
                if (phone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    order = new Order();
                    order.setCustomer(new Customer());
                } else {
                    order = currentContext.mDatabase.getOrderModel().getFullOrderByCustomerPhone(phone, currentContext.mDatabase.getStation().getPosId());
                }
                // A customer without an id gets the typed phone, so displayBasicCustomerInfos
                // shows it and saveOrder stores it for the new customer.
                if (order != null && order.getCustomer() != null) {
                    Customer cust = order.getCustomer();
                    if (cust.getId() == null) {
                        cust.setPhone(phone);
                        order.setCustomer(cust);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On an exception, the order found so far is returned, which may be null, and no
                // report is loaded. A null order makes onPostExecute stop after hiding progress.
                return order;
            }

            // The report covers bills from a fixed start date up to today, both as MM/dd/yyyy.
            // report is written on the background thread and read by renderReportDetails in
            // onPostExecute.
            currentContext.report = currentContext.mDatabase.getReportModel().getCustomerBillReport(currentContext.mDatabase.getStation().getPosId(), order.getCustomer().getId(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
            return order;
        }

        @Override
        public void onPostExecute(Order order) {

            CustomerCheckinDialogNew currentContext = mReference.get();

            if (currentContext == null)
                return;
            currentContext.hideProcessing();

            // A null order leaves the form as it was.
            if (order == null)
                return;
            currentContext.ORDER_INFO = order;
            currentContext.CUST_INFO = order.getCustomer();

            currentContext.displayBasicCustomerInfos();
            // A walk-in order with an id has its selections rendered here after
            // displayBasicCustomerInfos.
            if (order != null && order.getId() != null && order.getStatus() != null && order.getStatus() == OrderStatus.WI) {
                currentContext.renderOrderInfo(false);
            }
            // History and promotions are rebuilt because both depend on the customer just loaded.
            currentContext.renderReportDetails();

            currentContext.showPromoSpecial(currentContext.mDatabase.getPromotionModel().getPromotionSpecialInfos(currentContext.mDatabase.getStation().getPosId()));
        }
    }

    /**
     * Formats the phone field as it is typed and starts a lookup when the text reaches 12
     * characters, the length of a 10-digit number with two dashes such as 123-456-7890.
     */
    TextWatcher phoneTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself so the edits made by reformatPhone do not re-enter it;
            // it attaches again at the end.
            edtMobile.removeTextChangedListener(this);
            if (s.length() > 0) {
                reformatPhone(edtMobile, s);
            }

            // When offline, a warning is shown and no lookup runs; the number stays in the field
            // for validateTab1.
            if (s.length() == 12) {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    hideNumberKeyboard();
                    new GetCustInfoTask(CustomerCheckinDialogNew.this).execute(edtMobile.getText().toString().trim().replaceAll("-", ""));
                }
            }

            edtMobile.addTextChangedListener(this);
        }
    };

    /**
     * Lets the user choose among several customers who share the last four digits. Each row is the
     * formatted phone and the first name padded to 18 characters, in a monospace font so the
     * columns line up. OK writes the chosen phone into edtMobile, whose watcher then loads that
     * customer; both buttons reset the inherited sync flag.
     */
    private void showCustomersDialog(List<Customer> customers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Customer");

        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        View rootView2 = inflater2.inflate(R.layout.layout_select_customer, null);
        List<String> listStr = new ArrayList<>();
        for (Customer cust : customers) {
            String strAddress = String.format("%s  %s", FormatUtils.formatPhoneNumber(cust.getPhone().trim()), StringUtils.padLeft(cust.getFirstName().trim(), 18));
            listStr.add(strAddress);
        }

        Spinner spn = (Spinner) rootView2.findViewById(R.id.spinnerCustomer);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), listStr.toArray(new String[0]));
        adapter.setMonospace(true);
        adapter.setTextSize(22);
        spn.setAdapter(adapter);

        builder.setView(rootView2);
        builder.setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    Customer cust = customers.get(spn.getSelectedItemPosition());
                    edtMobile.setText(FormatUtils.formatPhoneNumber(cust.getPhone()));
                    dialog.cancel();
                    sync.set(false);
                })
                .setNegativeButton("CANCEL", (dialog, id) -> {
                    dialog.cancel();
                    sync.set(false);
                });
        AlertDialog alert11 = builder.create();
        alert11.setIcon(android.R.drawable.ic_menu_more);
        alert11.show();
        alert11.getWindow().setLayout(500, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Searches customers by the last four phone digits on a background thread.
     */
    private static class SearchCustomer extends AsyncTask<String, Void, List<Customer>> {

        private WeakReference<CustomerCheckinDialogNew> mReference;

        @Override
        public void onPreExecute() {
            CustomerCheckinDialogNew currentContext = mReference.get();
            if (currentContext == null)
                return;

            currentContext.showProcessing();
        }

        /**
         * setmReference must be called before execute, because onPreExecute and doInBackground
         * read mReference.
         */
        SearchCustomer setmReference(CustomerCheckinDialogNew checkin) {
            mReference = new WeakReference<>(checkin);
            return this;
        }

        @Override
        public List<Customer> doInBackground(String... params) {
            CustomerCheckinDialogNew currentContext = mReference.get();
            if (currentContext == null)
                return null;
            return currentContext.mDatabase.getCustomerModel().searchCustomers(currentContext.mDatabase.getStation().getPosId(), params[0]);
        }

        /**
         * Clears the last-4 field first. No match shows a message, one match is written into
         * edtMobile (whose watcher then runs GetCustInfoTask), and several matches open the
         * chooser.
         */
        @Override
        public void onPostExecute(List<Customer> customers) {
            CustomerCheckinDialogNew currentContext = mReference.get();
            if (currentContext == null)
                return;

            currentContext.hideProcessing();
            currentContext.edtMobileLast4.getText().clear();
            if (customers == null || customers.size() == 0) {
                currentContext.showMessage("NO Record in File.\nPlease Re-enter Existed last 4.");
            } else {
                currentContext.edtMobileLast4.getText().clear();
                if (customers.size() == 1) {
                    currentContext.edtMobile.setText(FormatUtils.formatPhoneNumber(customers.get(0).getPhone()));
                } else {
                    currentContext.showCustomersDialog(customers);
                }
            }
        }
    }

    /**
     * Shows month and day pickers for a birthday without a year. Existing MM/dd text is parsed to
     * preset both, with the day range for the month set before the day value, since NumberPicker
     * keeps its value inside its range. OK writes zero-padded MM/dd, so month 3 and day 7 give
     * "03/07".
     */
    private void showBirthdayDatePickerDialog(final EditText edtInput) {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        final View rootView2 = inflate.inflate(R.layout.cust_present_number_date_picker_dialog, null);
        final NumberPicker npDay = (NumberPicker) rootView2.findViewById(R.id.picker_day);
        final NumberPicker npMonth = (NumberPicker) rootView2.findViewById(R.id.picker_month);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setOnValueChangedListener((picker, oldVal, newVal) -> {
            onChangeDayByMonthForBirthdayCalendar(newVal, npDay);
        });

        if (!TextUtils.isEmpty(edtInput.getText())) {
            Calendar mCalendar = Calendar.getInstance();
            // The same fixed year as in saveOrder is appended so the MM/dd text parses with the
            // MM/dd/yyyy pattern.
            mCalendar.setTime(DateUtil.formatStringToDate(edtInput.getText().toString() + "/1996", "MM/dd/yyyy"));

            npMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
            onChangeDayByMonthForBirthdayCalendar(mCalendar.get(Calendar.MONTH) + 1, npDay);
            npDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            onChangeDayByMonthForBirthdayCalendar(1, npDay);
        }

        TextView txtTitle = new TextView(getContext());
        txtTitle.setText("Select Date");
        txtTitle.setPadding(20, 20, 20, 20);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setCompoundDrawablePadding(30);
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        txtTitle.setTextSize(24);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        builder.setCustomTitle(txtTitle);
        builder.setView(rootView2);
        builder.setPositiveButton("OK", (dialog, which) -> {
            int day = npDay.getValue();
            int month = npMonth.getValue();
            // Month and day each get a leading zero below 10.
            edtInput.setText(new StringBuilder().append(month <= 9 ? "0" : "").append(month).append("/").append(day >= 10 ? "" : "0").append(day).toString());
        }).setNegativeButton("CANCEL ", (dialog, which) -> ignoreBirthdayCancel());

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the day range for a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for months 4, 6,
     * 9 and 11, and 29 for February so leap-day birthdays can be entered. Any other value leaves
     * the range as it was.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker npDay) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                npDay.setMinValue(1);
                npDay.setMaxValue(31);
                break;
            case 2:
                npDay.setMinValue(1);
                npDay.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                npDay.setMinValue(1);
                npDay.setMaxValue(30);
                break;
        }
    }


    /**
     * Cancel handler for the birthday picker; the dialog closes through its negative button and
     * the field keeps its text.
     */
    private void ignoreBirthdayCancel() {
    }

    /**
     * Checks tab 1 in order: a 12-character phone, then the first name if required, then the last
     * name if it is both enabled and required. The first failure shows a message, focuses that
     * field and returns false.
     */
    boolean validateTab1() {
        if(edtMobile.getText().toString().trim().length() != 12){
            requiredFieldInForm("Please enter Mobile Phone");
            edtMobile.requestFocus();
            return false;
        }
        if(setting.getRequireFirstName() && edtFirstName.getText().toString().trim().length() == 0){
            requiredFieldInForm("Please enter First Name");
            edtFirstName.requestFocus();
            return false;
        }else if(setting.getEnableLastName() && setting.getRequireLastName() && edtLastName.getText().toString().trim().length() == 0){
            requiredFieldInForm("Please enter Last Name");
            edtLastName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks tab 2 in order: services, then categories, then tech, each only when required. It
     * stops at the first empty one, shows a message and opens the matching picker tab. Drinks are
     * not checked here.
     */
    boolean validateTab2(){
        if(setting.getServiceRequire() && selectedServices.size() == 0){
            requiredFieldInForm("Please select service");
            btnServices.performClick();
            return false;
        }else if(setting.getServiceCategoryRequire() && selectedServicesCat.size() == 0){
            requiredFieldInForm("Please select service category");
            btnServices.performClick();
            return false;
        }else if(setting.getTechRequire() && selectedTechs.size() == 0){
            requiredFieldInForm("Please select tech");
            btnTech.performClick();
            return false;
        }

        return true;
    }

}
