/*
 * Runs an appointment-booking form: staff find or enter a customer by mobile number or its last
 * four digits, choose services or service categories and a duration, pick a day, time slot and
 * tech from a day-grid dialog, and submit, optionally as a weekly repeat. Almost every user action
 * first claims the inherited sync flag, and a second tap is ignored until some later step releases
 * it. Data work runs in static AsyncTask classes that hold the fragment only through a
 * WeakReference and check isSafe before touching views. A submit runs validation, then
 * CheckApptTimeAvailableTask, callCreateAppt and CreateApptTask, and the form resets when the save
 * succeeds.
 */
package com.telrolio.app.fragment.appt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HeaderTimeAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.adapter.TechTimeAvailAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.ApptWarnDTO;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TimeGroup;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;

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

public class FragmentBookingByDate extends AbstractFragment {
    private static final String TAG = FragmentBookingByDate.class.getSimpleName();

    /**
     * Items for the repeat-interval spinner. Position 0 means no repeat. Items "1" to "4" choose
     * the REPEAT value in callCreateAppt, and the spinner listener derives the cycle bound 52 /
     * position from the position.
     */
    private static final String[] WEEKS = new String[]{"0", "1", "2", "3", "4"};

    /**
     * Holds at most the one tech set by renderTech. It is cleared on cancel and when the user
     * turns down updating an existing appointment.
     */
    private List<Tech> lstSelectedTech = new ArrayList<>();
    /**
     * Techs shown as the columns of the day grid. It is loaded once in onCreateView, and
     * GetApptForTechByDate reads it to build each tech's busy slots.
     */
    private List<Tech> lstTechActivated = new ArrayList<>();

    /**
     * Order being built for submit. A fresh Order means a new booking. GetApptTask can swap in a
     * stored appointment, whose id then sends CreateApptTask down the update path instead of
     * create.
     */
    private Order ORDER_INFO = new Order();

    /**
     * Customer for the booking, null until a lookup, a restore or a submit fills it. The name and
     * email watchers write edits straight into this object.
     */
    private Customer CUSTOMER_INFO = null;

    /**
     * Last valid 24-hour time seen in edtTime, such as "14:30". edtTime shows the 12-hour text
     * instead, so callCreateAppt takes the order time from here and not from the field.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    /**
     * Mirrors the fragment's arguments bundle, not the platform's saved state. onStart reads it,
     * while updateBundle and GetCustInfoTask write it back through setArguments.
     */
    private Bundle savedInstanceState;

    private FragmentAppointment fragmentAppointment;

    private TimeUtil timeUtil = new TimeUtil();

    private TextView displayTechDate;

    /**
     * Day shown in the date dialog. The day buttons and the picker move it, GetApptForTechByDate
     * reads it for vacations and for today's past slots, and renderTime copies it into edtDate.
     */
    private Date choosingDate;

    private EditText edtTime;

    /**
     * Day-grid dialog created by renderDateDialog. renderTime dismisses it, and its dismiss
     * listener releases sync.
     */
    private Dialog dateDialog;

    private TimeGroup timeGroup;

    private Gson gson = new Gson();

    private RecyclerView lvTechTime;

    private ListView lvTechs;

    private Spinner spinnerHours;

    private EditText edtDate;

    private EditText edtDuration;

    private EditText displayTech;

    private EditText edtEmail;

    private EditText edtFirstName;

    private EditText edtLastName;

    private EditText edtMobile;

    private EditText edtMobileLast4;

    private Button btnSubmit;

    private Button btnCancel;

    private Button btnShowHistory;

    private Button registerNoMobile;

    /**
     * UUIDs of orders already passed to createOrder. CreateApptTask returns null instead of
     * creating a second time when a UUID is already here. Entries are never removed while the
     * fragment lives.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();

    private AlertDialog dialogPickerDate;

    /**
     * Runs the delayed retry of submit after the no-mobile choice. onDestroy clears and nulls it,
     * together with the two handlers below.
     */
    private Handler handlerDelay = new Handler();

    /**
     * Delays writing the duration when an existing appointment is loaded for update.
     */
    private Handler handlerUpdatedAppt = new Handler();

    /**
     * Delays hideProcessing and the sync release after the day grid is drawn.
     */
    private Handler handlerGetApptByTech = new Handler();

    private ListView lvServices;

    private ListView lvServicesCat;

    private Button btnSelectService;

    private Button btnUnSelectService;

    private Button btnSelectServiceCat;

    private Button btnUnSelectServiceCat;

    private EditText edtQuantity;

    private EditText edtRemarks;

    /**
     * Set when the user continues past a blacklist or cancel-aware warning, or copied from a
     * loaded appointment. callCreateAppt stores it on the order as its warning flag, and
     * cancelForm resets it.
     */
    private boolean isWarn = false;

    private EditText edtRepeatTimes;

    private Spinner spinnerWeeks;

    /**
     * Row highlighted in the selected-services list, or -1 for none. The minus button removes only
     * this row and then resets the index.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;

    /**
     * Row highlighted in the selected-categories list, or -1 for none, with the same
     * remove-and-reset rule as the services index.
     */
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;

    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();

    private List<Service> selectedServices = new ArrayList<>();

    /**
     * Categories shown in the picker dialog. displayDialog refills them each time it opens, and
     * the grid's click position indexes into this list.
     */
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();

    /**
     * Services of the current category in the picker grid, indexed by the grid's click position.
     */
    private List<Service> currentServices = new ArrayList<>();

    private ServiceCategoryAdapter serviceCatAdapter;

    private ArrayAdapter<String> adapterService;

    private ArrayAdapter<String> adapterServiceCat;

    /**
     * Both callbacks are empty. renderDateDialog and renderHoursAndMinutes swap this listener in
     * after the spinner's first selection event, so later hour selections trigger nothing.
     */
    private AdapterView.OnItemSelectedListener spinnerHoursListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Clears time, date and tech on any selection, so changing the duration forces a fresh slot
     * choice.
     */
    private AdapterView.OnItemSelectedListener spinnerDurationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            edtTime.getText().clear();
            edtDate.getText().clear();
            displayTech.getText().clear();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Reads the duration minutes from edtDuration through NumberUtil.parseInt. What comes back for
     * empty or non-numeric text depends on that helper.
     */
    public int getDuration() {
        return NumberUtil.parseInt(edtDuration.getText().toString());
    }

    @Override
    public void onStart() {
        // Restores the form from the arguments each time the fragment starts. It expects string
        // keys CUSTOMER_INFO, Date, Time, TechNick, LIST_SERVICES and Duration, with the customer
        // and the services stored as Gson JSON.
        super.onStart();
        savedInstanceState = getArguments();
        if (savedInstanceState != null) {
            // Gson returns null for a null string, so an absent CUSTOMER_INFO key skips this
            // block. The JSON is parsed twice: once for the test and once to keep.
            if (gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class) != null) {
                CUSTOMER_INFO = gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class);
                edtLastName.setText(CUSTOMER_INFO.getLastName());
                edtFirstName.setText(CUSTOMER_INFO.getFirstName());
                // The phone watcher is detached while the formatted number is written, so a
                // restore does not start the blacklist and customer-lookup chain again.
                edtMobile.removeTextChangedListener(textWatcherPhone);
                edtMobile.setText(FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()));
                edtMobile.addTextChangedListener(textWatcherPhone);
            }
            String savedDate = savedInstanceState.getString("Date");
            edtDate.setText(savedDate);
            // Writing Time fires edtTime's watcher. A 24-hour value is then shown as 12-hour text
            // and stored in KEEP_TIME_24H_FORMAT.
            edtTime.setText(savedInstanceState.getString("Time"));
            displayTech.setText(savedInstanceState.getString("TechNick"));
            selectedServices = gson.fromJson(savedInstanceState.getString("LIST_SERVICES"), new TypeToken<List<Service>>() {
            }.getType());
            // An absent LIST_SERVICES key parses to null. It is replaced by an empty list so later
            // add, remove and size calls keep working.
            if (selectedServices != null) {
                renderSelectedService();
            } else {
                selectedServices = new ArrayList<>();
            }
            // Duration is written after renderSelectedService, so the saved value wins over any
            // service total that renderSelectedService may have written.
            edtDuration.setText(savedInstanceState.getString("Duration"));

        }
        // Releases the parent fragment's own sync flag once this fragment has started.
        if (fragmentAppointment != null) {
            fragmentAppointment.sync.set(false);
        }
    }

    /**
     * Fills the form from a customer and enables quantity, date, time and remarks. An id above 0
     * marks a stored customer, so GetApptTask runs to offer updating an earlier appointment. Any
     * other id leaves name and email editable for a new record.
     */
    private void renderCustomer(Customer customer) {

        CUSTOMER_INFO = customer;

        edtQuantity.setEnabled(true);
        edtQuantity.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

        edtDate.setEnabled(true);
        edtDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

        edtTime.setEnabled(true);
        edtTime.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

        edtRemarks.setEnabled(true);
        edtRemarks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

        // Mobile is filled only when empty. A customer without a phone gets the XXXXXXXXXX text
        // that the no-mobile path also writes.
        if (edtMobile.getText().length() == 0) {
            edtMobile.setText(customer.getPhone() == null ? "XXXXXXXXXX" : customer.getPhone());
        }

        edtFirstName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getFirstName()) ? CUSTOMER_INFO.getFirstName() : "");
        edtLastName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getLastName()) ? CUSTOMER_INFO.getLastName() : "");
        edtEmail.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getEmail()) ? CUSTOMER_INFO.getEmail() : "");
        if (CUSTOMER_INFO.getId() != null && CUSTOMER_INFO.getId() > 0) {
            // The history button appears only when the general setting exists and allows it;
            // otherwise it keeps its current visibility.
            if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayCustomerHistory()) {
                btnShowHistory.setVisibility(View.VISIBLE);
            }
            new GetApptTask(this).execute();
        } else {
            btnShowHistory.setVisibility(View.GONE);
            edtFirstName.setEnabled(true);
            edtFirstName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            edtLastName.setEnabled(true);
            edtLastName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            edtEmail.setEnabled(true);
            edtEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Binds every view, wires the listeners and applies the appointment settings. Some
        // listeners use fields assigned further down this method; those fields are set before the
        // user can interact with the view.
        View fragmentAppt = inflater.inflate(R.layout.fragment_appt_booking_by_date, container, false);

        TextView textEmptyService = fragmentAppt.findViewById(R.id.textEmptyService);
        TextView textEmptyServiceCat = fragmentAppt.findViewById(R.id.textEmptyServiceCat);

        btnSelectService = fragmentAppt.findViewById(R.id.btnSelectService);
        btnUnSelectService = fragmentAppt.findViewById(R.id.btnUnSelectService);
        btnSelectServiceCat = fragmentAppt.findViewById(R.id.btnSelectServiceCat);
        btnUnSelectServiceCat = fragmentAppt.findViewById(R.id.btnUnSelectServiceCat);

        setButtonEffect(btnSelectServiceCat, R.color.color_blue_light);
        setButtonEffect(btnUnSelectServiceCat, R.color.color_red);

        setButtonEffect(btnSelectService, R.color.color_blue_light);
        setButtonEffect(btnUnSelectService, R.color.color_red);

        btnSelectService.setOnClickListener(v -> displayDialog("Select Services"));
        btnSelectServiceCat.setOnClickListener(v -> displayDialog("Select Service Categories"));

        // Removes the highlighted selected service. Nothing happens when no row is highlighted
        // (index -1) or the list is empty. Redrawing may also recompute the duration from the
        // remaining services.
        btnUnSelectService.setOnClickListener(v -> {

            if (!sync.get()) {

                sync.set(true);

                if (SERVICE_SELECTED_CURRENT_INDEX > -1 && selectedServices.size() > 0) {

                    selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                    SERVICE_SELECTED_CURRENT_INDEX = -1;
                    renderSelectedService();
                }

                sync.set(false);

            }

        });

        // Same removal for categories, driven by SERVICE_CAT_SELECTED_CURRENT_INDEX; the category
        // list is redrawn afterwards.
        btnUnSelectServiceCat.setOnClickListener(v -> {

            if (!sync.get()) {

                sync.set(true);

                if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1 && selectedServicesCat.size() > 0) {

                    selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    renderSelectedServiceCat();
                }

                sync.set(false);

            }


        });

        lvServices = (ListView) fragmentAppt.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) fragmentAppt.findViewById(R.id.lvServicesCat);

        lvServices.setEmptyView(textEmptyService);
        lvServicesCat.setEmptyView(textEmptyServiceCat);

        // A tap only records the row and redraws the list, so getView paints that row in the
        // highlight colours. Removal waits for the matching minus button.
        lvServicesCat.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = i;
            adapterServiceCat.notifyDataSetChanged();
        });

        lvServices.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_SELECTED_CURRENT_INDEX = i;
            adapterService.notifyDataSetChanged();
        });

        btnShowHistory = fragmentAppt.findViewById(R.id.btnShowHistory);
        btnShowHistory.setVisibility(View.GONE);
        setButtonEffect(btnShowHistory, R.color.color_teal);
        // History needs a context, the network and a stored customer with a real phone. On success
        // sync stays claimed until LoadDetailReport releases it in onPostExecute; otherwise it is
        // released here.
        btnShowHistory.setOnClickListener(v -> {

            if (getContext() == null) {
                return;
            }

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }

            if (!sync.get()) {

                sync.set(true);

                // The XXXXXXXXXX phone check keeps customers registered without a mobile out of
                // the history report.
                if (CUSTOMER_INFO != null && CUSTOMER_INFO.getId() != null
                        && CUSTOMER_INFO.getId() > 0
                        && !"XXXXXXXXXX".equalsIgnoreCase(CUSTOMER_INFO.getPhone())) {
                    showCustomerDetailReport(CUSTOMER_INFO);
                } else {
                    sync.set(false);
                }
            }

        });


        registerNoMobile = fragmentAppt.findViewById(R.id.registerNoMobile);
        setButtonEffect(registerNoMobile, R.color.color_sky_bold);
        registerNoMobile.setOnClickListener(v -> clickToRegisterNoMobile());


        edtMobileLast4 = fragmentAppt.findViewById(R.id.edtMobileLast4);
        registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400, 800, 1120, 400);
        // Once exactly four characters are typed, SearchCustomer runs with them. That task clears
        // the field when it finishes, so the next digits start a fresh search.
        edtMobileLast4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (edtMobileLast4.getText().toString().length() == 4) {
                    new SearchCustomer().setmReference(FragmentBookingByDate.this).execute(edtMobileLast4.getText().toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtMobile = fragmentAppt.findViewById(R.id.edtMobile);
        // The system soft keyboard is suppressed on this field and most others; entry relies on
        // the registerShow…KeyBoard helpers called next to each field, whose numeric arguments
        // differ per field.
        edtMobile.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtMobile, true, 500, 800, 1130, 400);
        edtMobile.addTextChangedListener(textWatcherPhone);

        edtFirstName = fragmentAppt.findViewById(R.id.edtFirstName);
        edtFirstName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtFirstName, 380, 750, 1420, 450, 50, 50);
        edtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit is copied into CUSTOMER_INFO when a customer exists. updateBundle then
            // stores the customer JSON and the remarks in the arguments.
            @Override
            public void afterTextChanged(Editable s) {

                if (CUSTOMER_INFO != null) {
                    CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
                }

                updateBundle();
            }
        });

        setCapitalizeFirst(edtFirstName);

        edtLastName = fragmentAppt.findViewById(R.id.edtLastName);
        edtLastName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtLastName, 380, 750, 1420, 450, 50, 50);
        edtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (CUSTOMER_INFO != null) {
                    CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
                }

                updateBundle();
            }
        });

        setCapitalizeFirst(edtLastName);

        edtEmail = fragmentAppt.findViewById(R.id.edtEmail);
        edtEmail.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtEmail, 380, 100, 1420, 450, 50, 50);
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (CUSTOMER_INFO != null) {
                    CUSTOMER_INFO.setEmail(edtEmail.getText().toString());
                }

                updateBundle();
            }
        });

        edtDate = fragmentAppt.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
        // A date tap needs the network and a duration of at least 15 minutes. With booking
        // management enabled it opens FragmentBookingManagement; otherwise it opens the day grid
        // on the field's date, or on today when the field is empty.
        edtDate.setOnClickListener(view -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (edtDuration.getText().toString().isEmpty()) {
                showDialog(getString(R.string.warning), "Duration is required.");
                edtDuration.requestFocus();
                sync.set(false);
                return;
            }

            if (NumberUtil.parseInt(edtDuration.getText().toString()) < 15) {
                showDialog(getString(R.string.warning), "Duration can not less than 15 minutes.");
                edtDuration.requestFocus();
                sync.set(false);
                return;
            }

            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                // The bundle carries duration, time, customer and services as JSON. A customer
                // with a null phone is given XXXXXXXXXX first. The new fragment is added rather
                // than replaced, so this form stays underneath it.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FragmentBookingManagement();
                Bundle bundle = new Bundle();
                bundle.putString("View", "ViewTech");
                bundle.putString("Duration", edtDuration.getText().toString());
                bundle.putString("Time", edtTime.getText().toString());
                bundle.putString("FROM", "by tech");
                if (CUSTOMER_INFO != null && CUSTOMER_INFO.getPhone() == null) {
                    CUSTOMER_INFO.setPhone("XXXXXXXXXX");
                }
                bundle.putString("CUSTOMER_INFO", gson.toJson(CUSTOMER_INFO));
                bundle.putString("LIST_SERVICES", gson.toJson(selectedServices));
                fragment.setArguments(bundle);

                fragmentTransaction.add(R.id.fragment_container, fragment);
                fragmentTransaction.commit();

            } else {

                renderDateDialog(!TextUtils.isEmpty(edtDate.getText()) ? edtDate.getText().toString() : DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
            }

        });

        edtTime = fragmentAppt.findViewById(R.id.edtTime);
        edtTime.setShowSoftInputOnFocus(false);
        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

            }

            // The watcher detaches itself during setText, so the rewritten text does not re-enter
            // it. A valid 24-hour value such as "14:30" is stored in KEEP_TIME_24H_FORMAT and
            // shown as "2:30 PM". Text that fails the check leaves the stored value as it was.
            @Override
            public void afterTextChanged(android.text.Editable editable) {
                edtTime.removeTextChangedListener(this);

                if (DateUtil.validate24Hours(editable.toString())) {
                    KEEP_TIME_24H_FORMAT = editable.toString();
                    Date time24HFormat = null;
                    time24HFormat = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                    edtTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", time24HFormat));
                }

                edtTime.addTextChangedListener(this);
            }
        });

        edtRemarks = fragmentAppt.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
        setCapitalizeFirst(edtRemarks);
        registerShowKeyBoard(edtRemarks, 380, 250, 1420, 450, 50, 50);
        edtRemarks.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBundle();
            }
        });

        edtQuantity = fragmentAppt.findViewById(R.id.edtQuantity);
        edtQuantity.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtQuantity, true, 500, 800, 1130, 400);

        displayTech = fragmentAppt.findViewById(R.id.displayTech);
        displayTech.setShowSoftInputOnFocus(false);

        edtDuration = fragmentAppt.findViewById(R.id.edtDuration);
        registerShowNumberSymbolKeyBoard(edtDuration, true, 500, 800, 1130, 400);
        // A fixed duration locks the field. renderSelectedService can also lock it when service
        // durations apply.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
            edtDuration.setEnabled(false);
        }

        // Tapping duration clears it together with time, date and tech, because the chosen slot
        // belongs to the old length.
        edtDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtDuration.getText().clear();
                edtTime.getText().clear();
                edtDate.getText().clear();
                displayTech.getText().clear();
            }
        });

        spinnerWeeks = fragmentAppt.findViewById(R.id.spinnerWeeks);
        CustomArrayAdapter spinner_custom_adapter = new CustomArrayAdapter(getContext(), WEEKS);
        spinner_custom_adapter.setTextSize(22);
        spinnerWeeks.setAdapter(spinner_custom_adapter);
        // Position 0 disables the cycle field. Other positions enable it with a start value of 2
        // and pass a bound of 52 / position in integer division, so positions 1, 2, 3 and 4 give
        // 52, 26, 17 and 13.
        spinnerWeeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    edtRepeatTimes.setEnabled(false);
                    edtRepeatTimes.setText("");
                    edtRepeatTimes.setHint("");
                } else {
                    edtRepeatTimes.setEnabled(true);
                    edtRepeatTimes.setText("2");
                    edtRepeatTimes.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 52 / position)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // edtRepeatTimes is bound here, after the spinner listener that uses it. Spinner selection
        // callbacks arrive during layout, after this method has returned.
        edtRepeatTimes = fragmentAppt.findViewById(R.id.edtWeek);
        registerShowNumberSymbolKeyBoard(edtRepeatTimes, true, 400, 800, 1120, 400);

        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();

        LinearLayout layoutServices = fragmentAppt.findViewById(R.id.layoutServices);

        // getEnableService and getEnableServiceCategory are null-checked here, while
        // getEnableRepeatBooking and getFixedDuration are unboxed directly.
        if (appointmentSetting.getEnableService() != null && appointmentSetting.getEnableService()) {
            layoutServices.setVisibility(View.VISIBLE);
        } else {
            layoutServices.setVisibility(View.GONE);
        }

        LinearLayout layoutServicesCat = fragmentAppt.findViewById(R.id.layoutServicesCat);

        if (appointmentSetting.getEnableServiceCategory() != null && appointmentSetting.getEnableServiceCategory()) {
            layoutServicesCat.setVisibility(View.VISIBLE);
        } else {
            layoutServicesCat.setVisibility(View.GONE);
        }

        // The default duration from the settings is formatted through FormatUtils.df0 before it is
        // shown.
        if (appointmentSetting.getDuration() != null) {
            edtDuration.setText(FormatUtils.df0.format(appointmentSetting.getDuration()));
        }

        LinearLayout layoutRight = fragmentAppt.findViewById(R.id.layoutRight);

        // The repeat controls are shown or hidden through their parent containers. When they are
        // hidden, the right column gets a divider and top padding instead.
        if (appointmentSetting.getEnableRepeatBooking()) {
            ((View) spinnerWeeks.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) edtRepeatTimes.getParent()).setVisibility(View.VISIBLE);

        } else {
            layoutRight.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_10));
            layoutRight.setPadding(0, 30, 0, 0);
            ((View) spinnerWeeks.getParent().getParent()).setVisibility(View.GONE);
            ((View) edtRepeatTimes.getParent()).setVisibility(View.GONE);
        }

        btnSubmit = fragmentAppt.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> clickToBtnSubmit());
        setButtonEffect(btnSubmit, R.color.color_blue);

        btnCancel = fragmentAppt.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> clickToBtnCancel());
        setButtonEffect(btnCancel, R.color.color_red);

        // The tech list is loaded once per view creation, and the day grid builds its columns from
        // it.
        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        return fragmentAppt;
    }

    /**
     * Calls clickToBtnSubmit through a weak reference, and does nothing once the fragment has been
     * collected.
     */
    private static class SubmitRunnable implements Runnable {
        private WeakReference<FragmentBookingByDate> byDateWeakReference;

        SubmitRunnable(FragmentBookingByDate fragmentBookingByDate) {
            byDateWeakReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        public void run() {
            if (byDateWeakReference.get() != null) {
                byDateWeakReference.get().clickToBtnSubmit();
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a warning, focus on the field
     * and sync released. The checks are network, minimum duration unless fixed, date, time, tech,
     * email format when given, and at least 2 cycles when repeating. It then settles the customer
     * and starts CheckApptTimeAvailableTask; sync stays claimed while that chain runs.
     */
    private void clickToBtnSubmit() {

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        if (!sync.get()) {
            sync.set(true);
            // Network is checked again after the flag is claimed, and the flag is released on this
            // path.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }

            // getMinimumDuration is read from the settings each time, so the message always names
            // the current minimum.
            if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration() && NumberUtil.parseInt(edtDuration.getText().toString()) < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                showDialog(getString(R.string.warning), "Duration CANNOT be less than " + mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() + " minutes");
                edtDuration.requestFocus();
                sync.set(false);
                return;
            }

            if (edtDate.getText().toString().isEmpty()) {
                showDialog(getString(R.string.warning), "Date is required.");
                edtDate.requestFocus();
                sync.set(false);
                return;
            }

            if (edtTime.getText().toString().isEmpty()) {
                showDialog(getString(R.string.warning), "Time is required.");
                edtTime.requestFocus();
                sync.set(false);
                return;
            }


            if (TextUtils.isEmpty(displayTech.getText())) {
                showDialog(getString(R.string.warning), "Select the tech for appointment");
                sync.set(false);
                return;
            }

            if (!TextUtils.isEmpty(edtEmail.getText()) && !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
                showDialog(getString(R.string.warning), "Email is not available.");
                edtEmail.requestFocus();
                sync.set(false);
                return;
            }

            // Spinner item "0" parses to 0, so the cycle count is only checked when an interval is
            // chosen.
            if (spinnerWeeks != null && NumberUtil.parseInt(String.valueOf(spinnerWeeks.getSelectedItem())) > 0) {

                if (NumberUtil.parseInt(edtRepeatTimes.getText().toString()) < 2) {
                    showDialog("Warning", "No. of Cycle CANNOT  be less than 2");
                    edtRepeatTimes.requestFocus();
                    sync.set(false);
                    return;
                }
            }

            // A formatted mobile of ten digits and two dashes is 12 characters. Shorter text falls
            // through to the confirm dialog below.
            if (!TextUtils.isEmpty(edtMobile.getText()) && edtMobile.getText().toString().length() >= 12) {

                if (CUSTOMER_INFO == null) {
                    CUSTOMER_INFO = new Customer();
                }
                // A customer without an id is new. It gets the phone without dashes,
                // classification NEW, status ACTIVATED, both dates set to now, and this station's
                // POS id.
                if (CUSTOMER_INFO.getId() == null) {

                    CUSTOMER_INFO.setPhone(edtMobile.getText().toString().replaceAll("-", ""));
                    CUSTOMER_INFO.setSocialNetwork("");
                    CUSTOMER_INFO.setClassification(Classification.NEW);
                    CUSTOMER_INFO.setCreatedDate(new Date());
                    CUSTOMER_INFO.setLastModifiedDate(new Date());
                    CUSTOMER_INFO.setStatus(UserStatus.ACTIVATED);
                    CUSTOMER_INFO.setPosId(mDatabase.getStation().getPosId());
                }

                // An empty first name becomes "Unk". Last name and email are copied as typed, even
                // when empty.
                if (!TextUtils.isEmpty(edtFirstName.getText())) {
                    CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
                } else {
                    CUSTOMER_INFO.setFirstName("Unk");
                }
                CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
                CUSTOMER_INFO.setEmail(edtEmail.getText().toString());
                new CheckApptTimeAvailableTask(this).execute(CUSTOMER_INFO.getPhone());

                // The arguments are cleared so a later onStart does not refill the submitted form.
                if (getArguments() != null) {
                    getArguments().clear();
                }

            } else {

                // Yes puts focus back on mobile and releases sync. No releases sync first, because
                // clickToRegisterNoMobile runs only while it is free, then retries submit after
                // 1000 ms through handlerDelay.
                new android.app.AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.confirm))
                        .setMessage("Would you like to enter MOBILE ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                            edtMobile.requestFocus();
                            sync.set(false);
                        })
                        .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                            sync.set(false);
                            clickToRegisterNoMobile();
                            handlerDelay.postDelayed(() -> clickToBtnSubmit(), 1000);
                        }).show();
            }
        }
    }

    /**
     * Resets the form while holding sync and does nothing if another action holds the flag. For
     * that reason CreateApptTask releases the flag before calling this.
     */
    private void clickToBtnCancel() {

        if (!sync.get()) {

            sync.set(true);

            cancelForm();

            sync.set(false);

        }

    }

    @SuppressLint("StaticFieldLeak")
    private static class CreateApptTask extends AsyncTask<Order, Void, Order> {
        private WeakReference<FragmentBookingByDate> bookingByTechReference;

        CreateApptTask(FragmentBookingByDate fragmentBookingByDate) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected Order doInBackground(Order... orders) {
            FragmentBookingByDate byTechStrategy = bookingByTechReference.get();
            // A collected fragment or a thrown exception both produce status 1 with a generic
            // message. onPostExecute treats only status 0 as success.
            Order _order = orders[0];
            try {
                if (byTechStrategy == null) {
                    _order.setStatusCode(1);
                    _order.setMessage("Something is wrong!");
                    return _order;
                }

                // Offline, the order is marked unsynced and saved locally, with orderDate rebuilt
                // from its date and time; an empty time gives new Date(0).
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    _order.setSync(false);
                    long orderDateTime = 0L;

                    if (_order.getDate() != null && _order.getTime() != null && _order.getTime().length() != 0) {
                        // The order date here is the date's millis plus the time-of-day difference
                        // between the time parsed as "HH:mm" and a parsed "00:00".
                        orderDateTime = _order.getDate().getTime() - DateUtil.formatStringToDate("00:00", "HH:mm").getTime() + DateUtil.formatStringToDate(_order.getTime(), "HH:mm").getTime();
                    }
                    _order.setOrderDate(new Date(orderDateTime));

                    byTechStrategy.mDatabase.getOrderModel().saveNewOrderToLocal(_order);
                } else {
                    // An order with an id was loaded by GetApptTask and is updated. A new order is
                    // created once per UUID, and a repeat with a UUID already in orderTransMap
                    // returns null.
                    if (_order.getId() != null) {
                        _order = byTechStrategy.mDatabase.getOrderModel().updateOrder(_order);
                    } else {
                        if (!byTechStrategy.orderTransMap.containsKey(_order.getUuid())) {
                            byTechStrategy.orderTransMap.put(_order.getUuid(), true);
                            _order = byTechStrategy.mDatabase.getOrderModel().createOrder(_order);
                        } else {
                            Log.i(TAG, "DUP FOR " + _order.toString());
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                _order.setStatusCode(1);
                _order.setMessage("Something is wrong!");
            }

            return _order;
        }

        @Override
        protected void onPostExecute(Order order) {
            FragmentBookingByDate byTechStrategy = bookingByTechReference.get();

            // Nothing is shown when the fragment is gone or not safe; in that case sync is not
            // released here.
            if (byTechStrategy == null || !byTechStrategy.isSafe()) {
                return;
            }

            byTechStrategy.hideProcessing();

            // Null means a duplicate create was skipped. sync is released and no message is shown.
            if (order == null) {
                byTechStrategy.sync.set(false);
                cancel(true);
                return;
            }

            // On success sync is released before clickToBtnCancel, because that method only acts
            // while the flag is free.
            if (order.getStatusCode() == 0) {
                byTechStrategy.requiredFieldInForm("Appointment has been saved successfully.");
                byTechStrategy.sync.set(false);
                byTechStrategy.clickToBtnCancel();
            } else {
                byTechStrategy.showDialog(byTechStrategy.getString(R.string.warning), order.getMessage());
                byTechStrategy.sync.set(false);
            }

            cancel(true);
        }
    }

    /**
     * Loads a customer's bill report off the main thread and opens it in FragmentCustomerHistory.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {
        private WeakReference<FragmentBookingByDate> mReference;

        LoadDetailReport setmReference(FragmentBookingByDate byDateStrategy) {
            mReference = new WeakReference<>(byDateStrategy);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentBookingByDate byDateStrategy = mReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.showProcessing();
        }

        @Override
        protected CustomerBillReport doInBackground(String... strings) {

            FragmentBookingByDate byDateStrategy = mReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return null;
            }

            // The strings are the customer id, the start date and the end date. Long.valueOf
            // throws on an id that is not a number.
            return byDateStrategy.mDatabase.getReportModel().getCustomerBillReport(byDateStrategy.mDatabase.getStation().getPosId(),
                    Long.valueOf(strings[0]),
                    strings[1],
                    strings[2]);
        }

        @Override
        protected void onPostExecute(CustomerBillReport customerBillReport) {
            super.onPostExecute(customerBillReport);
            FragmentBookingByDate byDateStrategy = mReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.hideProcessing();

            if (customerBillReport != null) {
                FragmentCustomerHistory customerHistoryDetailDialog = new FragmentCustomerHistory();

                // The dialog receives the fragment's own arguments bundle with the report JSON and
                // the first name added, so any other keys in that bundle travel along.
                Bundle bundle = byDateStrategy.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putString("report", new Gson().toJson(customerBillReport));
                bundle.putString("name", customerBillReport.getCustomer().getFirstName());
                customerHistoryDetailDialog.setArguments(bundle);
                FragmentManager fm = byDateStrategy.getActivity().getSupportFragmentManager();

                if (fm == null) {
                    return;
                }

                customerHistoryDetailDialog.show(fm.beginTransaction(), customerHistoryDetailDialog.getClass().getSimpleName());
            }

            // Releases the flag claimed by the history button, including when the report is null.
            byDateStrategy.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Writes XXXXXXXXXX into the mobile field, which fires textWatcherPhone. That watcher accepts
     * this exact text alongside a 12-character number and starts the lookup chain, where
     * GetCustInfoTask returns an empty customer without querying. It runs only while sync is free.
     */
    private void clickToRegisterNoMobile() {
        if (!sync.get()) {

            sync.set(true);

            btnShowHistory.setVisibility(View.GONE);

            if (CUSTOMER_INFO == null) {
                CUSTOMER_INFO = new Customer();
            }

            edtMobile.setText("XXXXXXXXXX");

            sync.set(false);

        }
    }

    /**
     * Opens the picker dialog. It lists the categories and, outside category mode, the services of
     * the tapped category. Each tap toggles an entry in the selected lists, and the main form's
     * lists are redrawn at once.
     */
    private void displayDialog(String title) {
        View fragmentService = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);

        RecyclerView categoryList = fragmentService.findViewById(R.id.serviceCategory);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();

        // Category mode lays the categories out in two horizontal rows and sets the strip's parent
        // height to 200.
        if (appointmentSetting != null && appointmentSetting.getEnableServiceCategory()) {
            layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            ((LinearLayout) categoryList.getParent()).getLayoutParams().height = 200;
        }

        categoryList.removeAllViewsInLayout();
        categoryList.setLayoutManager(layoutManager);

        Dialog mDialog = new Dialog(getContext());

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(fragmentService);
        mDialog.show();

        mDialog.getWindow().setLayout(1030, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.gravity = Gravity.START;
        lp.x = 200;
        mDialog.getWindow().setAttributes(lp);

        Button btnCancel = fragmentService.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> mDialog.dismiss());

        TextView title_dialog_service = fragmentService.findViewById(R.id.title);
        title_dialog_service.setText(title);

        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();

        // With no categories the dialog stays open and empty, and sync is released.
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }

        // Categories already chosen are pre-marked by id so the adapter shows them as selected.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            for (ServiceCategory item : currentCategoryServices) {
                item.setSelect(false);

                for (ServiceCategory i : selectedServicesCat) {

                    if (i.getId().longValue() == item.getId()) {
                        item.setSelect(true);
                        break;
                    }
                }

            }
        }

        serviceCatAdapter = new ServiceCategoryAdapter(getContext(), currentCategoryServices);

        categoryList.setAdapter(serviceCatAdapter);

        GridView gridServices = fragmentService.findViewById(R.id.gridService);
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), categoryList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap highlights the category, renders its services, then toggles it in
                // selectedServicesCat. Resetting the index leaves no row highlighted in the main
                // category list.
                if (!sync.get()) {

                    sync.set(true);

                    ServiceCategory serviceCategory = currentCategoryServices.get(position);
                    serviceCatAdapter.setSelectedPos(position);
                    serviceCatAdapter.notifyDataSetChanged();
                    renderServices(gridServices, serviceCategory.getId());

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
        // The first category's services are shown when the dialog opens; in category mode
        // renderServices hides the grid instead.
        renderServices(gridServices, currentCategoryServices.get(0).getId());
    }

    /**
     * In category mode it hides the grid, clears the category highlight and returns, so only
     * categories can be picked. Otherwise it loads the category's services, marks the chosen ones
     * by id, and a grid tap toggles one service.
     */
    private void renderServices(GridView gridServices, Long catId) {
        gridServices.removeAllViewsInLayout();

        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();

        if (appointmentSetting != null && appointmentSetting.getEnableServiceCategory()) {

            ((View) gridServices.getParent()).setVisibility(View.GONE);

            serviceCatAdapter.setSelectedPos(-1);
            serviceCatAdapter.notifyDataSetChanged();
            return;
        }

        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(catId);

        // An empty or null service list returns before any new adapter is set, and sync is
        // released.
        if (currentServices == null || currentServices.size() == 0) {
            sync.set(false);
            return;
        }

        for (Service item : currentServices) {
            item.setSelect(false);

            for (Service i : selectedServices) {

                if (i.getId().longValue() == item.getId()) {
                    item.setSelect(true);
                    break;
                }
            }

        }

        ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
        gridServices.setAdapter(serviceAdapter);
        // After the toggle the grid adapter is refreshed so the selected marks follow the list.
        gridServices.setOnItemClickListener((adapterView, view, i, l) -> {
            if (!sync.get()) {

                sync.set(true);
                SERVICE_SELECTED_CURRENT_INDEX = -1;
                processSelectedService(currentServices.get(i));
                sync.set(false);
                serviceAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Rebuilds the category list adapter on every call, with names cut to 27 characters by
     * FormatUtils. An empty list sets a null adapter so the empty-view text shows.
     */
    private void renderSelectedServiceCat() {

        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            String[] catNameArr = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                catNameArr[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
            }
            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, catNameArr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView txtName = (TextView) view.findViewById(android.R.id.text1);

                    txtName.setMaxLines(1);
                    txtName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    txtName.setTextSize(20);
                    txtName.setGravity(Gravity.CENTER);
                    txtName.setTextColor(Color.BLACK);

                    // Compared inside each getView call, so changing the index and calling
                    // notifyDataSetChanged moves the white-on-Choose_Bg2 highlight.
                    if (position == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        txtName.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        txtName.setTextColor(Color.BLACK);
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
     * Rebuilds the selected-services list the same way and, when settings allow, derives the
     * duration from the services' times.
     */
    private void renderSelectedService() {

        lvServices.removeAllViewsInLayout();
        if (selectedServices.size() > 0) {
            String[] serviceNameArr = new String[selectedServices.size()];
            int totalDuration = 0;
            for (int i = 0; i < selectedServices.size(); i++) {
                serviceNameArr[i] = FormatUtils.cutLineWithMaxLength(selectedServices.get(i).getName(), 27);
                double price = selectedServices.get(i).getSalePrice();
                // The running total is cast to int at each step, so any fractional service time is
                // truncated as it is added.
                totalDuration = (int) (totalDuration + selectedServices.get(i).getTime());
            }
            adapterService = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, serviceNameArr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView txtName = (TextView) view.findViewById(android.R.id.text1);

                    txtName.setMaxLines(1);
                    txtName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    txtName.setTextSize(20);
                    txtName.setGravity(Gravity.CENTER);
                    txtName.setTextColor(Color.BLACK);

                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        txtName.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        txtName.setTextColor(Color.BLACK);
                    }

                    return view;
                }
            };
            lvServices.setAdapter(adapterService);

            // When service durations apply and the duration is not fixed, the total is raised to
            // the minimum and the field is locked. For example, 20 + 25 = 45 with a minimum of 60
            // gives 60. The time is cleared because the slot was picked for another length.
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration() && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {

                totalDuration = totalDuration < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() ? mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() : totalDuration;
                edtTime.getText().clear();
                edtDuration.setText(totalDuration + "");
                edtDuration.setEnabled(false);
            }
        } else {
            lvServices.setAdapter(null);
            // With no services left, the default duration from the settings is restored and the
            // field is enabled again.
            edtDuration.setText(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration().toString());
            edtDuration.setEnabled(true);
        }
    }

    /**
     * Toggles a category by id: an existing id is removed and a new one is appended. If the list
     * held the same id twice, the last matching index is the one removed. The select flag is set
     * only in category mode.
     */
    private void processSelectedServiceCat(ServiceCategory cat) {
        boolean exist = false;
        int existIndex = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), cat.getId())) {
                exist = true;
                existIndex = i;
            }
        }
        if (exist) {
            selectedServicesCat.remove(existIndex);
        } else selectedServicesCat.add(cat);

        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            cat.setSelect(!exist);
        }

        renderSelectedServiceCat();
    }

    /**
     * Toggles a service by id with the same rule. The select flag is always set, and the redraw
     * may change the duration.
     */
    private void processSelectedService(Service ser) {
        boolean exist = false;
        int existIndex = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), ser.getId())) {
                exist = true;
                existIndex = i;
            }
        }

        if (exist) selectedServices.remove(existIndex);
        else selectedServices.add(ser);

        ser.setSelect(!exist);

        renderSelectedService();
    }

    /**
     * Requests the bill report from a fixed start date literal up to today, both in MM/dd/yyyy.
     */
    private void showCustomerDetailReport(Customer customer) {
        new LoadDetailReport().
                setmReference(this)
                .execute(customer.getId().toString(),
                        "01/01/2017",
                        DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
    }

    /**
     * Stores the customer JSON under customer_info and the remarks in the arguments, creating the
     * bundle when none exists.
     */
    private void updateBundle() {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("customer_info", gson.toJson(CUSTOMER_INFO));
        savedInstanceState.putString("remarks", edtRemarks.getText().toString());
        setArguments(savedInstanceState);
    }

    /**
     * Builds the day-grid dialog for an MM/dd/yyyy date, loads that day's appointments, and wires
     * the previous, next and pick controls. Each control claims sync, and GetApptForTechByDate
     * releases it 800 ms after drawing.
     */
    private void renderDateDialog(String date) {

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        View fragmentDate = LayoutInflater.from(getContext()).inflate(R.layout.appt_date_dialog, null);
        dateDialog = new Dialog(getContext());
        choosingDate = DateUtil.formatStringToDate(date, "MM/dd/yyyy");

        lvTechTime = fragmentDate.findViewById(R.id.lvTechTime);
        RecyclerView listTimes = fragmentDate.findViewById(R.id.listTimes);
        listTimes.setAdapter(new HeaderTimeAdapter(getContext(), new String[]{""}));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listTimes.setLayoutManager(layoutManager);

        // The load starts before the dialog is shown. Its onPreExecute shows processing, and
        // onPostExecute fills lvTechTime.
        new GetApptForTechByDate(FragmentBookingByDate.this).execute(DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));

        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(fragmentDate);
        dateDialog.show();
        dateDialog.getWindow().setLayout(1700, 1000);

        displayTechDate = fragmentDate.findViewById(R.id.displayTechDate);

        renderSelectedDate(displayTechDate);

        Button btnPreDay = fragmentDate.findViewById(R.id.btnPreDay);
        setButtonEffect(btnPreDay, R.color.color_sky_bold);
        // A previous day earlier than today's start is refused and the flag is released. Next day
        // has no upper limit.
        btnPreDay.setOnClickListener(v -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }

            if (!sync.get()) {
                sync.set(true);
                Calendar c = Calendar.getInstance();
                c.setTime(choosingDate);
                c.add(Calendar.DAY_OF_YEAR, -1);
                // For example, when choosingDate is today at midnight, one day back lies before
                // today's start, so nothing moves.
                if (c.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                    sync.set(false);
                    return;
                }
                choosingDate = c.getTime();
                new GetApptForTechByDate(FragmentBookingByDate.this).execute(DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));
                renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                renderSelectedDate(displayTechDate);
            }

        });

        Button btnNextDay = fragmentDate.findViewById(R.id.btnNextDay);
        setButtonEffect(btnNextDay, R.color.color_sky_bold);
        btnNextDay.setOnClickListener(v -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }

            if (!sync.get()) {
                sync.set(true);
                Calendar c = Calendar.getInstance();
                c.setTime(choosingDate);
                c.add(Calendar.DAY_OF_YEAR, 1);
                choosingDate = c.getTime();
                new GetApptForTechByDate(FragmentBookingByDate.this).execute(DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));
                renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                renderSelectedDate(displayTechDate);
            }

        });

        Button btnSelectDate = fragmentDate.findViewById(R.id.btnSelectDate);
        setButtonEffect(btnSelectDate, R.color.color_sky_bold);
        // OK does not release sync itself. The picker's dismiss listener does, and the grid load
        // releases it again after drawing.
        btnSelectDate.setOnClickListener(v -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }

            if (!sync.get()) {
                sync.set(true);
                View layoutDatePicker = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = layoutDatePicker.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                // The minimum is set 1000 ms before now, so today stays selectable.
                datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView calendarView = datePicker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Date");
                builder.setView(layoutDatePicker);
                builder.setPositiveButton("OK", (dialog, which) -> {

                    int dayOfMonth = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // DatePicker months are 0-based. Month 2 gives "03", day 7 gives "07", and day
                    // 12 is written as is, producing MM/dd/yyyy.
                    String newDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (dayOfMonth >= 10 ? "" : "0") + dayOfMonth + "/" + year;

                    choosingDate = DateUtil.formatStringToDate(newDate, "MM/dd/yyyy");
                    new GetApptForTechByDate(FragmentBookingByDate.this).execute(DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));
                    renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    renderSelectedDate(displayTechDate);
                });

                builder.setNegativeButton("CANCEL", (dialog, which) -> {
                    sync.set(false);
                });

                builder.setOnDismissListener(dialog -> {
                    sync.set(false);
                });

                dialogPickerDate = builder.create();
                dialogPickerDate.show();

                ViewGroup rgLayTop = (ViewGroup) (datePicker.getChildAt(0));
                rgLayTop.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) (datePicker.getChildAt(0))).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                // Keep the soft keyboard away from the picker's text fields
                ViewGroup rgLayBot = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                // Each lookup of a platform year, month or day view is skipped when the current
                // picker layout has no such view.
                if (rgLayBot != null)
                    for (int i0 = 0; i0 < rgLayBot.getChildCount(); i0++) {
                        View v0 = rgLayBot.getChildAt(i0);
                        if (v0 instanceof EditText) {
                            ((EditText) v0).setShowSoftInputOnFocus(false);
                        }
                    }

                rgLayBot = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (rgLayBot != null)
                    for (int i0 = 0; i0 < rgLayBot.getChildCount(); i0++) {
                        View v0 = rgLayBot.getChildAt(i0);
                        if (v0 instanceof EditText) {
                            ((EditText) v0).setShowSoftInputOnFocus(false);
                        }
                    }

                rgLayBot = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (rgLayBot != null)
                    for (int i0 = 0; i0 < rgLayBot.getChildCount(); i0++) {
                        View v0 = rgLayBot.getChildAt(i0);
                        if (v0 instanceof EditText) {
                            ((EditText) v0).setShowSoftInputOnFocus(false);
                        }
                    }
            }

        });

        // TimeUtil supplies the hours available for the date. renderHoursAndMinutes replaces them
        // whenever the day changes.
        timeGroup = timeUtil.getAvailTimeScheduleByDate(date);

        spinnerHours = fragmentDate.findViewById(R.id.spinnerTime);

        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), timeGroup.getHoursAvail().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The first selection event, which a spinner delivers for its initial item, swaps in the
        // empty spinnerHoursListener.
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerHours.setOnItemSelectedListener(spinnerHoursListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerHours.setAdapter(adapter);
        // Closing the dialog in any way, including through renderTime, releases sync.
        dateDialog.setOnDismissListener(dialogInterface -> {
            sync.set(false);
        });
    }

    /**
     * Shows the abbreviated day name in upper case, two spaces, a dash, two spaces and the
     * MM/dd/yyyy date, or empty text when no day is set.
     */
    private void renderSelectedDate(TextView displayTechDate) {
        String date = "";
        if (choosingDate != null) {
            date = DateUtil.formatDate(choosingDate, "E").toUpperCase() + "  -  ";
            date += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(date);
    }

    /**
     * Dismisses whichever of the inherited keyboard dialogs is showing. It is called before the
     * lookup chain opens its own dialogs.
     */
    private void closeAllKeyBoard() {
        if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) {
            customizeKeyBoard.dismiss();
        }
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
        }
    }

    private void cancelPersonalInfo() {
        edtFirstName.getText().clear();
        edtLastName.getText().clear();
        edtEmail.getText().clear();
        edtRemarks.getText().clear();
    }

    /**
     * Returns to a new-booking state: no customer, a fresh Order so the next submit creates, no
     * tech, empty fields, warning flag reset, and cleared arguments so onStart restores nothing.
     */
    private void cancelForm() {
        cancelPersonalInfo();
        CUSTOMER_INFO = null;
        ORDER_INFO = new Order();
        lstSelectedTech.clear();
        edtMobile.getText().clear();
        edtMobile.requestFocus();
        edtFirstName.getText().clear();
        edtLastName.getText().clear();
        edtEmail.getText().clear();
        edtDate.getText().clear();
        edtTime.getText().clear();
        // Duration is cleared and then refilled with the default whenever the settings carry one.
        edtDuration.getText().clear();
        lvServices.setAdapter(null);
        // The field is re-enabled unless the duration is fixed, undoing a lock set by
        // renderSelectedService.
        edtDuration.setEnabled(!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration());
        edtRemarks.getText().clear();
        edtQuantity.getText().clear();
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
            edtDuration.setText(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration().toString());
        }
        displayTech.getText().clear();
        isWarn = false;
        if (getArguments() != null) {
            getArguments().clear();
        }
    }


    /**
     * Makes the given tech the only selected one and shows its nick. callCreateAppt later finds
     * the tech again by this nick through findTechByNick.
     */
    public void renderTech(Tech tech) {
        lstSelectedTech.clear();
        lstSelectedTech.add(tech);
        displayTech.setText(!TextUtils.isEmpty(tech.getNickName()) ? tech.getNickName() : "");
    }

    /**
     * Sets the slot time, which edtTime's watcher converts when it is 24-hour, copies the dialog's
     * day into edtDate and closes the dialog, which releases sync. renderDateDialog must have
     * created dateDialog first.
     */
    public void renderTime(String time) {
        edtTime.setText(time);
        if (choosingDate != null) {
            edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
        }
        dateDialog.dismiss();
    }

    /**
     * Rebuilds the hour spinner for a new day, with the same one-shot listener swap as
     * renderDateDialog.
     */
    private void renderHoursAndMinutes(String date) {
        timeGroup = timeUtil.getAvailTimeScheduleByDate(date);

        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), timeGroup.getHoursAvail().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerHours.setOnItemSelectedListener(spinnerHoursListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerHours.setAdapter(adapter);
    }

    /**
     * Formats the mobile as it is typed. Once it holds 12 characters or exactly XXXXXXXXXX, it
     * starts the blacklist, cancel-aware and lookup chain.
     */
    private TextWatcher textWatcherPhone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

        }

        @Override
        public void afterTextChanged(android.text.Editable editable) {
            // The watcher detaches itself so the reformatting edits do not re-enter it; it is
            // attached again at the end.
            edtMobile.removeTextChangedListener(this);
            if (editable.length() > 0) {
                AbstractFragment.reformatPhone(edtMobile, editable);
            }
            // 12 characters is ten digits plus two dashes. The XXXXXXXXXX text comes from the
            // no-mobile path.
            if (editable.length() == 12 || editable.toString().equalsIgnoreCase("XXXXXXXXXX")) {

                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {

                    closeAllKeyBoard();
                    // The blacklist test searches the stored blacklist text for the dash-free
                    // number as a substring, so a number found anywhere inside it matches. A null
                    // setting or flag short-circuits to false.
                    boolean isBlackListEnable = mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                            && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() != null
                            && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware()
                            && !TextUtils.isEmpty(mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones())
                            && mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones().contains(editable.toString().replaceAll("-", ""));

                    if (isBlackListEnable) {
                        TextView title = new TextView(getContext());
                        title.setText(getContext().getString(R.string.warning));
                        title.setPadding(20, 20, 20, 20);
                        title.setTextColor(Color.WHITE);
                        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                        title.setCompoundDrawablePadding(20);
                        title.setTextSize(26.0F);

                        TextView msg = new TextView(getContext());
                        msg.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");
                        msg.setPadding(30, 40, 30, 40);
                        msg.setTextColor(Color.WHITE);
                        msg.setTextSize(24.0F);
                        msg.setGravity(Gravity.CENTER);
                        msg.setLineSpacing(2, 1.5f);

                        // Continue looks up the customer and marks the booking as warned. Cancel
                        // resets the form through clickToBtnCancel.
                        new android.app.AlertDialog.Builder(getContext())
                                .setCustomTitle(title)
                                .setView(msg)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Continue", (dialog, id) -> {
                                    new GetCustInfoTask(FragmentBookingByDate.this).
                                            execute(editable.toString().replaceAll("-", ""));
                                    isWarn = true;
                                })
                                .setNegativeButton("Cancel", (dialog, id) -> {
                                    clickToBtnCancel();
                                }).show();
                    } else {
                        // Without a blacklist hit, the cancel-aware setting decides whether
                        // CheckCancelAwareTask runs before the customer lookup.
                        boolean isCancelAwareEnable = mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                                && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableCancelAware() != null
                                && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableCancelAware();

                        if (isCancelAwareEnable) {
                            new CheckCancelAwareTask(FragmentBookingByDate.this).execute(editable.toString().replaceAll("-", ""));
                        } else {
                            new GetCustInfoTask(FragmentBookingByDate.this).execute(editable.toString().replaceAll("-", ""));
                        }
                    }
                }

            }
            edtMobile.addTextChangedListener(this);
        }
    };

    /**
     * Asks the order model whether this phone carries a warning. A warning shows the continue or
     * cancel dialog; otherwise it moves straight to GetCustInfoTask.
     */
    private static class CheckCancelAwareTask extends AsyncTask<String, Void, ApptWarnDTO> {
        private String mobilePhone = "";
        private WeakReference<FragmentBookingByDate> bookingByDateReference;

        CheckCancelAwareTask(FragmentBookingByDate fragmentBookingByDate) {
            bookingByDateReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected void onPreExecute() {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.showProcessing();
        }

        @Override
        protected ApptWarnDTO doInBackground(String... params) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return null;
            }

            try {
                // The phone is kept in a field because onPostExecute needs it. AsyncTask makes
                // values written in doInBackground visible there.
                mobilePhone = params[0];
                ApptWarnDTO apptWarnDTO = byDateStrategy.mDatabase.getOrderModel().checkWaringByCustomerPhone(mobilePhone, byDateStrategy.mDatabase.getStation().getPosId());
                return apptWarnDTO;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After an exception an empty ApptWarnDTO is returned, and its default isWarning value
            // decides the path.
            return new ApptWarnDTO();
        }

        @Override
        protected void onPostExecute(ApptWarnDTO apptWarnDTO) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.hideProcessing();
            // Null only comes back when the fragment was gone or unsafe during the background
            // step.
            if (apptWarnDTO == null) {
                return;
            }
            // A warning is shown in the same dialog text the blacklist uses. Continue goes on to
            // the lookup with isWarn set; Cancel resets the form.
            if (apptWarnDTO.isWarning()) {

                TextView title = new TextView(byDateStrategy.getContext());
                title.setText(byDateStrategy.getContext().getString(R.string.warning));
                title.setPadding(20, 20, 20, 20);
                title.setTextColor(Color.WHITE);
                title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                title.setCompoundDrawablePadding(20);
                title.setTextSize(26.0F);

                TextView msg = new TextView(byDateStrategy.getContext());
                msg.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");
                msg.setPadding(30, 40, 30, 40);
                msg.setTextColor(Color.WHITE);
                msg.setTextSize(24.0F);
                msg.setGravity(Gravity.CENTER);
                msg.setLineSpacing(2, 1.5f);

                new android.app.AlertDialog.Builder(byDateStrategy.getContext())
                        .setCustomTitle(title)
                        .setView(msg)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Continue", (dialog, id) -> {
                            new GetCustInfoTask(byDateStrategy).execute(mobilePhone);
                            byDateStrategy.isWarn = true;
                        })
                        .setNegativeButton("Cancel", (dialog, id) -> {
                            byDateStrategy.clickToBtnCancel();
                        }).show();
            } else {
                new GetCustInfoTask(byDateStrategy).execute(mobilePhone);
            }
            cancel(true);
        }
    }

    private static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentBookingByDate> bookingByDateReference;

        GetCustInfoTask(FragmentBookingByDate fragmentBookingByDate) {
            bookingByDateReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected void onPreExecute() {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return null;
            }

            // A new empty Customer is the result for XXXXXXXXXX or when offline, so onPostExecute
            // treats it as new, with a null id.
            Customer customer = new Customer();
            try {
                String strPhone = params[0];
                if (!strPhone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        customer = byDateStrategy.mDatabase.getCustomerModel().getCustomerByPhone(strPhone, byDateStrategy.mDatabase.getStation().getPosId());
                        // The phone is set to the queried dash-free digits, replacing whatever
                        // format the stored record used.
                        customer.setPhone(strPhone);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            if (customer == null) {
                return;
            }

            byDateStrategy.closeAllKeyBoard();
            // Stores the customer JSON under customer_info and sets the bundle as arguments.
            if (byDateStrategy.savedInstanceState == null) {
                byDateStrategy.savedInstanceState = new Bundle();
            }
            byDateStrategy.savedInstanceState.putString("customer_info", byDateStrategy.gson.toJson(customer));
            byDateStrategy.setArguments(byDateStrategy.savedInstanceState);

            // Mobile is written only when empty, so a typed number is not rewritten and the phone
            // watcher is not fired again.
            if (byDateStrategy.edtMobile.getText().length() == 0) {
                byDateStrategy.edtMobile.setText(customer.getPhone() == null ? "XXXXXXXXXX" : customer.getPhone());
            }

            byDateStrategy.CUSTOMER_INFO = customer;

            // A stored customer with an id above 0 fills the name and email, shows history if
            // allowed, then runs GetApptTask, which hides processing itself.
            if (byDateStrategy.CUSTOMER_INFO.getId() != null && byDateStrategy.CUSTOMER_INFO.getId() > 0) {

                byDateStrategy.edtFirstName.setText(!TextUtils.isEmpty(byDateStrategy.CUSTOMER_INFO.getFirstName()) ? byDateStrategy.CUSTOMER_INFO.getFirstName() : "");
                byDateStrategy.edtLastName.setText(!TextUtils.isEmpty(byDateStrategy.CUSTOMER_INFO.getLastName()) ? byDateStrategy.CUSTOMER_INFO.getLastName() : "");
                byDateStrategy.edtEmail.setText(!TextUtils.isEmpty(byDateStrategy.CUSTOMER_INFO.getEmail()) ? byDateStrategy.CUSTOMER_INFO.getEmail() : "");

                if (byDateStrategy.mDatabase.getGeneralSettingModel().getGeneralSetting() != null && byDateStrategy.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayCustomerHistory()) {
                    byDateStrategy.btnShowHistory.setVisibility(View.VISIBLE);
                }
                new GetApptTask(byDateStrategy).execute();
            } else {

                // For a new customer, processing is hidden here and the personal fields are
                // cleared. A new-account message appears unless the mobile is XXXXXXXXXX, with
                // online and offline wording.
                byDateStrategy.hideProcessing();

                byDateStrategy.cancelPersonalInfo();

                if (!byDateStrategy.edtMobile.getText().toString().replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {

                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        byDateStrategy.requiredFieldInForm(byDateStrategy.getString(R.string.msg_appt_new_account));
                    } else {
                        byDateStrategy.requiredFieldInForm(byDateStrategy.getString(R.string.msg_appt_new_account_offline));
                    }
                }
            }

            cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class SearchCustomer extends AsyncTask<String, Void, List<Customer>> {

        private WeakReference<FragmentBookingByDate> mReference;

        SearchCustomer setmReference(FragmentBookingByDate fragmentBookingByDate) {
            mReference = new WeakReference<>(fragmentBookingByDate);
            return this;
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByDate byDateStrategy = mReference.get();

            if (byDateStrategy == null) {
                return;
            }
            byDateStrategy.showProcessing();

        }

        @Override
        protected List<Customer> doInBackground(String... params) {

            FragmentBookingByDate byDateStrategy = mReference.get();
            if (byDateStrategy == null) {
                return null;
            }
            List<Customer> customers = byDateStrategy.mDatabase.getCustomerModel().searchCustomers(byDateStrategy.mDatabase.getStation().getPosId(), params[0]);
            return customers;
        }

        @Override
        protected void onPostExecute(List<Customer> customers) {

            FragmentBookingByDate byDateStrategy = mReference.get();
            if (byDateStrategy == null) {
                return;
            }
            byDateStrategy.hideProcessing();
            // The field is cleared before the results are checked; the length-0 change does not
            // match the four-character test, so no new search starts.
            byDateStrategy.edtMobileLast4.getText().clear();
            if (customers == null || customers.size() == 0) {
                byDateStrategy.showMessage("NO Record in File.\nPlease Re-enter Existed last 4.");
                return;
            }
            byDateStrategy.edtMobileLast4.getText().clear();
            // One match writes its formatted phone into edtMobile, which fires textWatcherPhone
            // and the lookup chain. Several matches open the chooser.
            if (customers.size() == 1) {
                byDateStrategy.edtMobile.setText(FormatUtils.formatPhoneNumber(customers.get(0).getPhone()));
            } else {
                byDateStrategy.showCustomersDialog(customers);
            }

        }
    }

    /**
     * Lists matches as a formatted phone plus the first name padded to 18, in a monospace font so
     * the columns line up. OK writes the chosen phone, which fires the phone watcher. Both buttons
     * release sync. The dialog width is 444.
     */
    private void showCustomersDialog(final List<Customer> customers) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Customer");

        View customerLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_customer, null);

        List<String> customerName = new ArrayList<>();
        for (Customer customer : customers) {
            String customerPhone =
                    String.format("%s  %s", FormatUtils.formatPhoneNumber(customer.getPhone().trim()),
                            StringUtils.padLeft(customer.getFirstName().trim(), 18));
            customerName.add(customerPhone);
        }
        Spinner spinnerCustomer = (Spinner) customerLayout.findViewById(R.id.spinnerCustomer);

        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), customerName.toArray(new String[0]));
        adapter.setMonospace(true);
        adapter.setTextSize(22);
        spinnerCustomer.setAdapter(adapter);

        builder.setView(customerLayout);

        builder.setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    Customer selectedCus = customers.get(spinnerCustomer.getSelectedItemPosition());
                    edtMobile.setText(FormatUtils.formatPhoneNumber(selectedCus.getPhone()));
                    dialog.cancel();
                    sync.set(false);
                }).setNegativeButton("CANCEL", (dialog, which) -> {
            dialog.cancel();
            sync.set(false);
        });
        AlertDialog alertOpenDrawer = builder.create();
        alertOpenDrawer.setIcon(android.R.drawable.ic_menu_more);
        alertOpenDrawer.show();
        alertOpenDrawer.getWindow().setLayout(200 + 244, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The parent fragment is used only by onStart, to release its sync flag.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Builds ORDER_INFO from the form, then sends it to CreateApptTask. A repeating booking first
     * checks its later occurrences for conflicts and asks the user when any are found.
     */
    private void callCreateAppt() {
        if (ORDER_INFO == null) {
            ORDER_INFO = new Order();
        }

        ORDER_INFO.setDate(!TextUtils.isEmpty(edtDate.getText().toString()) ? DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy") : null);
        ORDER_INFO.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");

        long orderDateTime = 0L;

        // The two parsed times differ by the time of day. For "09:15" that is 9 h 15 min, or
        // 33,300,000 ms, added to the date's millis. An empty time leaves orderDate at new
        // Date(0).
        if (ORDER_INFO.getDate() != null && ORDER_INFO.getTime() != null && ORDER_INFO.getTime().length() != 0) {
            orderDateTime = ORDER_INFO.getDate().getTime() - DateUtil.formatStringToDate("00:00", "HH:mm").getTime() + DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm").getTime();
        }
        ORDER_INFO.setOrderDate(new Date(orderDateTime));

        ORDER_INFO.setRemarks(!TextUtils.isEmpty(edtRemarks.getText()) ? edtRemarks.getText().toString() : "");

        ORDER_INFO.setDuration(NumberUtil.parseInt(edtDuration.getText().toString()));
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
        ORDER_INFO.setStatus(OrderStatus.APPT);
        ORDER_INFO.setType(OrderType.APPT);
        ORDER_INFO.setCustomer(CUSTOMER_INFO);

        // The tech is resolved from the nick in displayTech, not from lstSelectedTech, so the nick
        // must match a stored tech.
        Tech tech = mDatabase.getTechModel().findTechByNick(displayTech.getText().toString());
        ORDER_INFO.setTech(tech);
        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());
        ORDER_INFO.setInterest("");

        // An order without an id gets a fresh UUID on every call. A loaded order with a non-empty
        // UUID keeps it, and orderTransMap is keyed by it.
        if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }

        ORDER_INFO.setWarning(isWarn);

        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        } else {
            // Outside category mode, categories are derived from the selected services through a
            // local lookup. Unknown categories and repeats already in the list, by contains, are
            // skipped.
            List<ServiceCategory> serviceCategories = new ArrayList<>();
            for (Service item : selectedServices) {
                ServiceCategory serviceCat = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(item.getCategoryId());
                if (serviceCat != null && serviceCat.getId() != null && !serviceCategories.contains(serviceCat)) {
                    serviceCategories.add(serviceCat);
                }
            }
            ORDER_INFO.setSelectedServicesCat(serviceCategories);
        }

        ORDER_INFO.setSelectedServices(selectedServices);
        // The cycle count is stored as typed; with item "0" the spinner listener has emptied the
        // field.
        ORDER_INFO.setRepeatTime(NumberUtil.parseInt(edtRepeatTimes.getText().toString()));

        // Item "0" clears the repeat, so the conflict check below is skipped.
        switch (spinnerWeeks.getSelectedItem().toString()) {
            // Items "1" to "4" map in order to WEEK, WEEK2, WEEK3 and WEEK4; item "0" falls to
            // default and clears the repeat.
            case "1":
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK);
                break;

            case "2":
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK2);
                break;

            case "3":
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK3);
                break;

            case "4":
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK4);
                break;

            default:
                ORDER_INFO.setRepeat(null);
                break;

        }

        if (ORDER_INFO.getRepeat() != null) {

            List<Order> conflictOrder = new ArrayList<>();

            //get all available appt from date and after date
            List<Order> orders = mDatabase.getOrderModel().findAllAppointmentFromStartDate(ORDER_INFO.getOrderDate());

            // Checks occurrences 1 to repeatTime - 1, since occurrence 0 is the slot being booked.
            // With repeatTime 3, it checks orderDate plus getDays() * 1 and getDays() * 2 days.
            // Any non-null result from checkConflict counts as a conflict.
            for (int i = 1; i < ORDER_INFO.getRepeatTime(); i++) {

                Order newAppt = new Order();
                newAppt.setTech(ORDER_INFO.getTech());
                newAppt.setOrderDate(DateUtil.getFutureDay(ORDER_INFO.getOrderDate(), ORDER_INFO.getRepeat().getDays() * i));

                System.out.println("CHECK " + newAppt.getOrderDate());

                Order conflict = checkConflict(newAppt, orders);

                if (conflict != null) {
                    System.out.println("CONFLICT" + conflict.getOrderDate());
                    conflictOrder.add(conflict);
                }
            }

            // No conflicts creates the order at once, with processing still shown from
            // CheckApptTimeAvailableTask. Conflicts hide processing and list each conflicting date
            // for the user.
            if (conflictOrder.isEmpty()) {
                System.out.println("SKIP");
                new CreateApptTask(this).execute(ORDER_INFO);
            } else {

                hideProcessing();

                List<String> lstDateConflict = new ArrayList<>();

                for (Order item : conflictOrder) {
                    lstDateConflict.add(DateUtil.formatDate(item.getOrderDate(), "MM/dd/yyyy h:mm a"));
                }

                // The message uses the tech's nick in upper case, so ORDER_INFO must carry a tech
                // here.
                final String msg = String.format("%s has appointment(s) on:\n - %s\n\n Do you still want to continue with your \nbooking WITHOUT the above date?\n\n", ORDER_INFO.getTech().getNickName().toUpperCase(), TextUtils.join("\n - ", lstDateConflict));

                final Dialog dialogConfirmCancel = new Dialog(getContext());

                // Continue releases sync, shows processing and creates ORDER_INFO as built. The
                // other button releases sync and leaves the form as it is.
                showConfirmDialog(dialogConfirmCancel, getContext().getString(R.string.warning), msg, v -> {

                    sync.set(false);
                    dialogConfirmCancel.dismiss();
                    showProcessing();
                    new CreateApptTask(this).execute(ORDER_INFO);

                }, v -> {
                    sync.set(false);
                    dialogConfirmCancel.dismiss();
                });

            }

        } else {
            new CreateApptTask(this).execute(ORDER_INFO);
        }
    }

    /**
     * Pending delayed actions on all three handlers are dropped, so none runs after the fragment
     * is destroyed. The handlers are then set to null.
     */
    @Override
    public void onDestroy() {

        if (handlerDelay != null) {
            handlerDelay.removeCallbacksAndMessages(null);
            handlerDelay = null;
        }

        if (handlerUpdatedAppt != null) {
            handlerUpdatedAppt.removeCallbacksAndMessages(null);
            handlerUpdatedAppt = null;
        }

        if (handlerGetApptByTech != null) {
            handlerGetApptByTech.removeCallbacksAndMessages(null);
            handlerGetApptByTech = null;
        }

        super.onDestroy();
    }

    /**
     * Loads the POS's APPT orders between the start and end of the chosen day and the techs on
     * vacation that day, then draws the grid of busy and free slots.
     */
    static class GetApptForTechByDate extends AsyncTask<Date, Void, List<Order>> {
        /**
         * Filled in doInBackground and read in onPostExecute on the same task instance.
         */
        List<Long> onVacationTechIds = new ArrayList<>();
        private WeakReference<FragmentBookingByDate> bookingByDateReference;

        GetApptForTechByDate(FragmentBookingByDate fragmentBookingByDate) {
            this.bookingByDateReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Date... dates) {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return null;
            }

            List<Order> orders = new ArrayList<>();
            orders = byDateStrategy.mDatabase.getOrderModel().getOrdersForPosFromdateToDate(byDateStrategy.mDatabase.getStation().getPosId(), dates[0], dates[1], OrderStatus.APPT);
            // A null result becomes an empty list, so the grid is still drawn; on that path the
            // vacation list stays empty.
            if (orders == null) {
                return Collections.emptyList();
            }

            // Collect the techs who are on vacation on the chosen date
            List<VacationHistory> vacationHistories = byDateStrategy.mDatabase.getTechModel().getVacationHistorysByPos(byDateStrategy.mDatabase.getStation().getPosId());

            // A vacation covers choosingDate when it started at or before it and has no end or
            // ends at or after it. Whole Date values are compared, time included.
            for (VacationHistory vac : vacationHistories) {
                if (vac.getStartedDate().compareTo(byDateStrategy.choosingDate) <= 0) {
                    if (vac.getEndedDate() == null || vac.getEndedDate().compareTo(byDateStrategy.choosingDate) >= 0) {
                        if (!onVacationTechIds.contains(vac.getTechId())) {
                            onVacationTechIds.add(vac.getTechId());
                        }
                    }
                }
            }

            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            if (orders != null) {
                Map<Long, List<String>> mapTech = new HashMap<>();

                // For each active tech, the busy list holds each appointment's start plus one
                // HH:mm entry per further 15 minutes. Techs with no appointments get no map entry.
                for (Tech tech : byDateStrategy.lstTechActivated) {
                    List<String> timeline = new ArrayList<>();
                    for (Order order : orders) {
                        if (Objects.equals(order.getTech().getId(), tech.getId())) {
                            timeline.add(order.getTime());
                            Date apptTime = null;
                            int countApptInterval15M = 0;

                            if (order.getDuration() != null) {
                                // 60 minutes gives 4 slots, and because 60 divides evenly, 3
                                // extra: 10:00, 10:15, 10:30 and 10:45. 50 minutes also gives 3
                                // extra. A null duration marks only the start.
                                countApptInterval15M = order.getDuration() / 15;
                                if (order.getDuration() % 15 == 0) countApptInterval15M--;
                            }
                            apptTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(apptTime);
                            while (countApptInterval15M > 0) {
                                calendar.add(Calendar.MINUTE, 15);
                                timeline.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
                                countApptInterval15M--;
                            }
                        }
                    }
                    if (!timeline.isEmpty()) {
                        mapTech.put(tech.getId(), timeline);
                    }
                }

                TechTimeAvailAdapter adapter = new TechTimeAvailAdapter(byDateStrategy.getContext(), byDateStrategy.lstTechActivated);
                // Only for today, the times TimeUtil excludes are passed to the adapter as past
                // times.
                if (DateUtil.formatDate(byDateStrategy.choosingDate, "MM/dd/yyyy").equalsIgnoreCase(DateUtil.formatDate(new Date(), "MM/dd/yyyy"))) {
                    TimeUtil timeUtil = new TimeUtil();
                    List<String> timeExcludeTimeIfDateIsToDay = timeUtil.getExcludeTimeIfDateIsToday(DateUtil.formatDate(byDateStrategy.choosingDate, "MM/dd/yyyy"));
                    adapter.setPastTimes(timeExcludeTimeIfDateIsToDay);
                }

                // The adapter receives the busy map, this fragment and the vacation ids.
                adapter.setTimesExist(mapTech);
                adapter.setFragmentBookingByDate(byDateStrategy);
                adapter.setOnVacation(onVacationTechIds);
                byDateStrategy.lvTechTime.setAdapter(adapter);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(byDateStrategy.getContext(), LinearLayoutManager.HORIZONTAL, false);
                byDateStrategy.lvTechTime.setLayoutManager(layoutManager);

            }

            // Processing is hidden and sync released 800 ms later, even when orders is null.
            // handlerGetApptByTech is used so onDestroy can drop the callback.
            byDateStrategy.handlerGetApptByTech.postDelayed(() -> {

                byDateStrategy.hideProcessing();
                cancel(true);
                byDateStrategy.sync.set(false);

            }, 800);
        }
    }

    /**
     * Loads the customer's appointments. If there are any and the count rule passes, it offers to
     * update the first one or to book a new one.
     */
    private static class GetApptTask extends AsyncTask<Void, Void, List<Order>> {

        private WeakReference<FragmentBookingByDate> bookingByDateReference;

        GetApptTask(FragmentBookingByDate fragmentBookingByDate) {
            bookingByDateReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... unknown) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return null;
            }

            // CUSTOMER_INFO is read on the background thread and must already carry an id, as both
            // callers ensure before execute.
            List<Order> apptList = byDateStrategy.mDatabase.getOrderModel().getListAppointmentsForCustomer(byDateStrategy.CUSTOMER_INFO.getId(), byDateStrategy.mDatabase.getStation().getPosId());
            return apptList;
        }

        @Override
        protected void onPostExecute(final List<Order> apptList) {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            byDateStrategy.hideProcessing();
            if (apptList != null && !apptList.isEmpty()) {

                boolean isEnableUnlimitedBooking = byDateStrategy.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking();

                // With unlimited booking a non-empty list always passes. Otherwise 199 or fewer
                // pass, and 200 or more show the 200-appointment message and clear the personal
                // fields.
                boolean canPassByRule = isEnableUnlimitedBooking ? apptList.size() > 0 : (apptList.size() <= 199);

                if (canPassByRule) {

                    // Only the first appointment in the returned order is offered.
                    final Order order = apptList.get(0);

                    StringBuilder dateTimes = new StringBuilder();

                    dateTimes.append(order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "");

                    if (!TextUtils.isEmpty(order.getTime())) {

                        Date time24HFormat;
                        time24HFormat = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                        dateTimes.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", time24HFormat));
                    }

                    final String msg = String.format(byDateStrategy.getString(R.string.appt_update_template_msg), dateTimes);

                    TextView title = new TextView(byDateStrategy.getContext());
                    title.setText(byDateStrategy.getContext().getString(R.string.warning));
                    title.setPadding(20, 20, 20, 20);
                    title.setTextColor(Color.WHITE);
                    title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                    title.setCompoundDrawablePadding(20);
                    title.setTextSize(26.0F);

                    TextView msgTextView = new TextView(byDateStrategy.getContext());
                    msgTextView.setText(msg);
                    msgTextView.setPadding(30, 40, 30, 40);
                    msgTextView.setTextColor(Color.WHITE);
                    msgTextView.setTextSize(24.0F);
                    msgTextView.setGravity(Gravity.CENTER);
                    msgTextView.setLineSpacing(2, 1.5f);

                    new android.app.AlertDialog.Builder(byDateStrategy.getContext())
                            .setCustomTitle(title)
                            .setView(msgTextView)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(byDateStrategy.getString(R.string.update_msg_uppercase), (dialog, id) -> {
                                // Adopting the stored order keeps its id, so the next submit
                                // updates it rather than creating a new one.
                                byDateStrategy.ORDER_INFO = apptList.get(0);
                                if (byDateStrategy.ORDER_INFO.getWarning() != null) {
                                    byDateStrategy.isWarn = byDateStrategy.ORDER_INFO.getWarning();
                                } else {
                                    byDateStrategy.isWarn = false;
                                }

                                if (byDateStrategy.ORDER_INFO.getTech() != null) {
                                    byDateStrategy.renderTech(byDateStrategy.ORDER_INFO.getTech());
                                }

                                byDateStrategy.edtQuantity.setText((byDateStrategy.ORDER_INFO.getQuantity() != null ? byDateStrategy.ORDER_INFO.getQuantity().toString() : "1"));
                                byDateStrategy.edtDate.setText(DateUtil.formatDate(byDateStrategy.ORDER_INFO.getDate(), "MM/dd/yyyy"));
                                // The stored 24-hour time passes through edtTime's watcher, which
                                // refreshes KEEP_TIME_24H_FORMAT and shows 12-hour text.
                                byDateStrategy.edtTime.setText(byDateStrategy.ORDER_INFO.getTime());
                                byDateStrategy.edtRemarks.setText(byDateStrategy.ORDER_INFO.getRemarks());

                                if (byDateStrategy.ORDER_INFO.getDuration() != null) {
                                    // Duration is written 250 ms later so it lands after
                                    // renderSelectedService below, which may overwrite the field
                                    // with a service total or the default.
                                    byDateStrategy.handlerUpdatedAppt.postDelayed(() -> byDateStrategy.edtDuration.setText(String.valueOf(byDateStrategy.ORDER_INFO.getDuration().intValue())), 250);
                                }

                                byDateStrategy.selectedServices.clear();
                                if (byDateStrategy.ORDER_INFO.getSelectedServices() != null) {
                                    byDateStrategy.selectedServices.addAll(byDateStrategy.ORDER_INFO.getSelectedServices());
                                }
                                byDateStrategy.renderSelectedService();

                                byDateStrategy.selectedServicesCat.clear();
                                if (byDateStrategy.ORDER_INFO.getSelectedServicesCat() != null) {
                                    byDateStrategy.selectedServicesCat.addAll(byDateStrategy.ORDER_INFO.getSelectedServicesCat());
                                }
                                byDateStrategy.renderSelectedServiceCat();

                            })
                            .setNegativeButton(byDateStrategy.getString(R.string.booking_msg_uppercase), (dialog, id) -> {
                                // BOOKING keeps the customer but clears the slot and the tech for
                                // a new appointment. ORDER_INFO is left untouched.
                                byDateStrategy.edtDate.getText().clear();
                                byDateStrategy.edtTime.getText().clear();
                                byDateStrategy.displayTech.getText().clear();
                                byDateStrategy.lstSelectedTech.clear();
                            }).show();

                } else {
                    byDateStrategy.showDialog(byDateStrategy.getString(R.string.warning),
                            String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
                    byDateStrategy.cancelPersonalInfo();
                }
            }

        }
    }

    /**
     * Decides whether the customer may book. It returns true for XXXXXXXXXX, for unlimited
     * booking, for an unknown customer, or with fewer than 200 appointments. It returns false at
     * 200 or more, or on an exception.
     */
    private static class CheckApptTimeAvailableTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<FragmentBookingByDate> bookingByDateReference;

        CheckApptTimeAvailableTask(FragmentBookingByDate fragmentBookingByDate) {
            bookingByDateReference = new WeakReference<>(fragmentBookingByDate);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();
            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }
            byDateStrategy.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();

            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                // Null means the fragment was gone, and onPostExecute returns early on null.
                return null;
            }

            try {
                String strPhone = params[0];
                if (strPhone.equals("XXXXXXXXXX")) {
                    return true;
                }
                // The customer lookup runs before the unlimited check, so it is queried even when
                // the limit does not apply.
                Customer customer = byDateStrategy.mDatabase.getCustomerModel().getCustomerByPhone(strPhone, byDateStrategy.mDatabase.getStation().getPosId());

                boolean isEnableUnlimitedBooking = byDateStrategy.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking();
                if (isEnableUnlimitedBooking) {
                    return true;
                }

                if (customer == null || customer.getId() == null) {
                    return true;
                }

                List<Order> apptList = byDateStrategy.mDatabase.getOrderModel().getListAppointmentsForCustomer(customer.getId(), byDateStrategy.mDatabase.getStation().getPosId());
                if (apptList == null || apptList.size() < 200) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result == null) {
                return;
            }

            FragmentBookingByDate byDateStrategy = bookingByDateReference.get();
            if (byDateStrategy == null || !byDateStrategy.isSafe()) {
                return;
            }

            // True continues to callCreateAppt, leaving processing shown until CreateApptTask
            // hides it. False hides processing and shows the 200-appointment warning.
            if (Objects.equals(result, true)) {
                byDateStrategy.callCreateAppt();

            } else {
                byDateStrategy.hideProcessing();
                byDateStrategy.showDialog(byDateStrategy.getString(R.string.warning),
                        String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
            }
        }
    }
}
