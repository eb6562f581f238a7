/*
 * Runs a full-screen dialog for booking or editing one appointment. It gathers the customer by
 * phone or by the last four digits, then the tech, date, time, duration, services or categories,
 * remarks and an optional weekly repeat, and saves the result as an Order through mDatabase. Phone
 * entry flows through textWatcherPhone into CheckCancelAwareTask or GetCustInfoTask and then
 * GetApptTask, which can load an existing appointment through renderAppt. Tapping the time field
 * runs GetApptForTechByDate, whose result builds the slot grid in renderDialogTime and
 * renderAvailableTimeTableForAppt, and Submit runs clickToBtnSubmit, CheckApptTimeAvailableTask,
 * callCreateAppt and CreateApptTask in that order. The inherited sync flag serialises these steps:
 * most handlers take it on entry, and the last callback or dialog of each chain sets it back to
 * false.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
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
import android.widget.CheckBox;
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
import com.telrolio.app.adapter.ApptMultiQtyAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.adapter.TimeApptAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.ApptWarnDTO;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.OffDay;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TimeUnit;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentBookingSingle extends AbstractDialogFragment {

    private static final String TAG = FragmentBookingSingle.class.getSimpleName();

    /**
     * Choices for the repeat spinner. Position 0 turns repeating off and empties the cycle field,
     * and callCreateAppt maps the texts "1" to "4" onto REPEAT.WEEK to WEEK4. Choosing position i
     * also caps the cycle count at 52 / i; for example, position 2 allows at most 26 cycles.
     */
    private static final String[] WEEKS = {"0", "1", "2", "3", "4"};

    /**
     * Loads one customer's bill report in the background and opens FragmentCustomerHistory when a
     * report comes back. Only a WeakReference to the fragment is kept, so each callback first
     * checks that the fragment still exists and isSafe() before touching it.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {
        private WeakReference<FragmentBookingSingle> mReference;

        /**
         * Must be called before execute(), because each callback dereferences mReference without a
         * null check. Returns this so the call can be chained.
         */
        LoadDetailReport setmReference(FragmentBookingSingle referecne) {
            mReference = new WeakReference<>(referecne);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        protected CustomerBillReport doInBackground(String... args) {
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }

            // args holds the customer id as text, then the start and end dates in MM/dd/yyyy, in
            // the order showCustomerDetailReport passes them.
            return fragment.mDatabase.getReportModel().getCustomerBillReport(fragment.mDatabase.getStation().getPosId(), Long.valueOf(args[0]), args[1], args[2]);
        }


        @Override
        protected void onPostExecute(CustomerBillReport report) {
            super.onPostExecute(report);
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            if (report != null) {
                FragmentCustomerHistory fragmentCustomerHistory = new FragmentCustomerHistory();
                // The history dialog receives this fragment's own arguments bundle with the report
                // JSON and first name added, so it also sees any draft keys that updateBundle
                // stored here. A null bundle is replaced with a new one.
                Bundle bundle = fragment.getArguments();
                if (bundle == null) bundle = new Bundle();
                bundle.putString("report", new Gson().toJson(report));
                bundle.putString("name", report.getCustomer().getFirstName());
                fragmentCustomerHistory.setArguments(bundle);
                FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                if (fm == null) return;
                fragmentCustomerHistory.show(fm.beginTransaction(), fragmentCustomerHistory.getClass().getSimpleName());
            }
            // Releases the busy flag that the history button took before calling
            // showCustomerDetailReport, whether or not a report was found.
            fragment.sync.set(false);
        }

    }

    private Button btnSubmit, btnCancel, btnSelectService, btnUnSelectService, btnMultiTech, btnGroupBooking, btnSelectServiceCat, btnUnSelectServiceCat,
            btnShowHistory, registerNoMobile, btnTechRandom;
    private EditText edtFirstName, edtDate, edtTime, edtDuration, edtEmail, edtRemarks, edtMobile, edtLastName, edtMobileLast4, edtQuantity, edtRepeatTimes;
    private TextView displayTechDate;
    private FragmentBookingManagement fragmentBookingManagement;
    private FragmentReportToday fragmentReportToday;
    private FragmentReportByDate fragmentReportByDate;
    private FragmentReportByTech fragmentReportByTech;
    private FragmentReportAllByList fragmentReportAllByList;
    private FragmentReportAllByBar fragmentReportAllByBar;
    private FragmentReportApptByGroup fragmentReportApptByGroup;
    private FragmentReportApptMultiTech fragmentReportApptMultiTech;
    private Bundle savedInstanceState;
    private Spinner spinnerTech;
    private Spinner spinnerWeeks;
    private AlertDialog dialogPickerDate;
    /**
     * The tech the booking is for. Code reads only element 0, and the spinner listeners and
     * renderAppt clear the list before adding at most one tech, so it holds zero or one entry.
     */
    private List<Tech> lstSelectedTech = new ArrayList<>();
    /**
     * Spinner labels: nicknames of the random techs first, then those of available techs and
     * staff. The listeners rely on this order and treat any position below the random-tech count
     * as a random pick.
     */
    private List<String> lstTechNick = new ArrayList<>();
    /**
     * The order being built or edited. A non-null id marks an edit: CheckApptTimeAvailableTask
     * leaves it out when counting, and CreateApptTask calls updateOrder instead of createOrder.
     */
    private Order ORDER_INFO = new Order();
    /**
     * The customer shown in the form. It stays null until a phone lookup, a restore or a submit
     * fills it, and the name and email watchers copy typed text into it only when it is non-null.
     */
    private Customer CUSTOMER_INFO = null;
    /**
     * The last time typed in 24-hour form, kept before the time watcher rewrites the field as h:mm
     * a.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    private Gson gson = new Gson();
    /**
     * Runs delayed work: re-attaching spinner listeners, resubmitting, and showing delayed
     * warnings. onDestroy removes its callbacks and sets it to null.
     */
    private Handler myHander = new Handler();
    /**
     * UUIDs of orders that CreateApptTask has already passed to createOrder. A second task
     * carrying the same UUID returns null instead of creating the order again.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    /**
     * Set when the user chooses Continue on a blacklist or cancel warning, or restored from an
     * edited order. callCreateAppt saves it on the order through setWarning, and cancelForm resets
     * it.
     */
    private boolean isWarn = false;
    /**
     * Id of a loaded customer whose phone is the no-mobile value XXXXXXXXXX. callCreateAppt puts
     * it back when CUSTOMER_INFO has lost its id.
     */
    Long oldCustID;
    private ListView lvServices, lvServicesCat;
    private ArrayAdapter<String> adapterService, adapterServiceCat;
    /**
     * Highlighted row of the selected-services list, or -1 for none; the service remove button
     * deletes this row.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    /**
     * Highlighted row of the selected-categories list, or -1 for none; the category remove button
     * uses it the same way.
     */
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private ServiceCategoryAdapter serviceCatAdapter;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    private CheckBox cbRandomSelected;
    private List<Tech> lstTechActivated;
    /**
     * Listener for the main tech spinner. A position below the random-tech count is resolved
     * through getRandomTech by nickname; a higher position is matched by nickname against
     * lstTechActivated, taking the first match. Either way the chosen time is cleared, because it
     * was picked for another tech.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListenerForTech = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            lstSelectedTech.clear();
            String selectedNick = spinnerTech.getSelectedItem().toString();
            if (i >= mDatabase.getTechModel().getRandomTechs().size()) {
                for (Tech tech : lstTechActivated) {
                    if (tech != null && tech.getNickName() != null && tech.getNickName().equals(selectedNick)) {
                        lstSelectedTech.add(tech);
                        break;
                    }
                }
            } else {
                // A random tech without an id is dropped. This leaves lstSelectedTech empty, and
                // both the time field and submit then refuse to continue.
                Tech randomTech = mDatabase.getTechModel().getRandomTech(selectedNick);
                if (randomTech != null && randomTech.getId() != null) {
                    lstSelectedTech.add(randomTech);
                }
            }
            edtTime.getText().clear();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Slot adapters for the two halves of the time grid. They exist only after renderDialogTime
     * has built the dialog, and the refresh path in GetApptForTechByDate skips rendering while
     * either one is null.
     */
    private TimeApptAdapter timeApptAdapter;
    private TimeApptAdapter timeApptAdapterBelow;
    private LinearLayout layoutNotes;
    private ListView lvMultiQtyAppt;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    /**
     * Tells the next GetApptForTechByDate result to refresh the open time grid rather than build a
     * new dialog. The result handler resets it to false.
     */
    private boolean isOnlyGetAppt = false;
    private Dialog alertDialogDayOff;
    /**
     * The day shown in the time dialog. renderDialogTime sets it from the date field and the
     * previous, next and picker controls move it. Once a time is chosen, the dialog's dismiss
     * listener copies it back to the date field.
     */
    private Date choosingDate;
    /**
     * Phone watcher: reformats the number and, once the number is complete, starts the customer
     * lookup that the appointment settings select.
     */
    private TextWatcher textWatcherPhone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Detached while reformatPhone edits the text, so those edits do not run this watcher
            // again; it is re-attached at the end.
            edtMobile.removeTextChangedListener(this);
            if (s.length() > 0) {
                reformatPhone(edtMobile, s);
            }
            // The lookup starts at 12 characters, the dashed form of a ten-digit number, or at the
            // no-mobile value. Dashes are stripped before the phone is passed to a task.
            if (s.length() == 12 || s.toString().equalsIgnoreCase("XXXXXXXXXX")) {
                // When offline, this shows a warning instead of running the lookup, and the
                // entered number stays in the field.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    closeAllKeyBoard();
                    // The blacklist applies only when the setting exists, is enabled and has a
                    // non-empty phone list, and that list text contains the number without dashes.
                    // The test is a substring search in the stored text.
                    boolean isBlackList = (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                            && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() != null
                            && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() &&
                            !TextUtils.isEmpty(mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones()) &&
                            mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones().contains(s.toString().replaceAll("-", "")));
                    if (isBlackList) {
                        TextView title = new TextView(getContext());
                        title.setText(getContext().getString(R.string.warning));
                        title.setPadding(20, 20, 20, 20);
                        title.setTextColor(Color.WHITE);
                        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                        title.setCompoundDrawablePadding(20);
                        title.setTextSize(26);
                        TextView msg = new TextView(getContext());
                        msg.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");
                        msg.setPadding(30, 40, 30, 40);
                        msg.setTextColor(Color.WHITE);
                        msg.setTextSize(24);
                        msg.setGravity(Gravity.CENTER);
                        msg.setLineSpacing(2, 1.5f);
                        // Continue goes on to GetCustInfoTask and flags the booking through
                        // isWarn. Cancel dismisses the whole booking dialog, not just this alert.
                        new AlertDialog.Builder(getContext())
                                .setCustomTitle(title)
                                .setView(msg)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Continue", (DialogInterface.OnClickListener) (dialog, which) -> {
                                    // continue with retrieve data.
                                    new GetCustInfoTask(FragmentBookingSingle.this).execute(s.toString().replaceAll("-", ""));
                                    isWarn = true;

                                })
                                .setNegativeButton("Cancel", (dialog, which) -> getDialog().dismiss())
                                .show();
                    } else if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null && (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableCancelAware() != null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableCancelAware())) {
                        // With cancel awareness on, CheckCancelAwareTask checks the number first.
                        // It starts GetCustInfoTask itself when there is no warning or when the
                        // user continues.
                        new CheckCancelAwareTask(FragmentBookingSingle.this).execute(s.toString().replaceAll("-", ""));
                    } else {
                        // No warning setting applies, so the lookup goes straight to the customer
                        // task.
                        new GetCustInfoTask(FragmentBookingSingle.this).execute(s.toString().replaceAll("-", ""));
                    }
                }
            }
            edtMobile.addTextChangedListener(this);
        }
    };

    /**
     * Also clears the management fragment's sync flag whenever this dialog closes, however it
     * closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragmentBookingManagement != null){
            fragmentBookingManagement.sync.set(false);
        }
    }

    /**
     * Sizes the dialog and restores state from the arguments bundle. An "order" entry loads an
     * existing appointment. Otherwise the draft fields are restored from the CUSTOMER_INFO, Date,
     * TechNick, LIST_SERVICES, Duration and Time keys, and Date, Duration and Time fall back to
     * the field's current text.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) return;
        getDialog().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getDialog().getWindow().setLayout(1650, 920);
        // The arguments bundle also serves as saved state: updateBundle and GetCustInfoTask write
        // into it and set it back as arguments.
        savedInstanceState = getArguments();
        if (savedInstanceState == null || savedInstanceState.isEmpty()) return;
        String order = savedInstanceState.getString("order");
        // A stored order takes priority; the draft keys are read only when there is none.
        if (!TextUtils.isEmpty(order)) {
            Order mOrder = gson.fromJson(order, Order.class);
            renderAppt(mOrder);
            // Cleared after rendering, so a later onStart does not load the order again over the
            // user's edits.
            getArguments().clear();
        } else {
            if (gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class) != null) {
                CUSTOMER_INFO = gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class);
                edtLastName.setText(CUSTOMER_INFO.getLastName());
                edtFirstName.setText(CUSTOMER_INFO.getFirstName());
                // The watcher is detached so that setting the restored phone does not start a new
                // customer lookup.
                edtMobile.removeTextChangedListener(textWatcherPhone);
                edtMobile.setText(FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()));
                edtMobile.addTextChangedListener(textWatcherPhone);
            }
            String date = savedInstanceState.getString("Date", edtDate.getText().toString());
            edtDate.setText(date);
            String technick = savedInstanceState.getString("TechNick");
            // indexOf returns -1 for an unknown or missing nickname, and the spinner selection is
            // then left as it was.
            int techposition = lstTechNick.indexOf(technick);
            if (techposition >= 0) spinnerTech.setSelection(techposition);
            // Restored services replace the list and pass through renderSelectedService, which can
            // recompute and lock the duration.
            List<Service> restoredServices = gson.fromJson(savedInstanceState.getString("LIST_SERVICES"), new TypeToken<List<Service>>() {
            }.getType());
            if (restoredServices != null) {
                selectedServices = restoredServices;
                renderSelectedService();
            }
            // Duration and time are restored after the services, so a stored Duration overwrites
            // any duration that renderSelectedService just derived.
            edtDuration.setText(savedInstanceState.getString("Duration", edtDuration.getText().toString()));
            String selectedTime = savedInstanceState.getString("Time", edtTime.getText().toString());
            edtTime.setText(selectedTime);
        }

    }

    /**
     * Opens the time grid. It takes the busy flag, requires a tech and a date, then loads that
     * tech's appointments for the date through GetApptForTechByDate, whose result reaches
     * renderDialogTime. A second call while the flag is set does nothing.
     */
    private void clickToEdtTime() {
        if (!sync.get()) {
            sync.set(true);
        } else {
            return;
        }
        // showDialog releases the busy flag on this check and the date check.
        if (lstSelectedTech.isEmpty()) {
            showDialog(getString(R.string.warning), "Please select the tech for appointment.");
            return;
        }
        if (TextUtils.isEmpty(edtDate.getText())) {
            showDialog(getString(R.string.warning), "Date is required.");
            edtDate.requestFocus();
            return;
        }
        GetApptForTechByDate getApptForTechByDate = new GetApptForTechByDate(this);
        getApptForTechByDate.setDate(edtDate.getText().toString());
        getApptForTechByDate.execute();
    }

    /**
     * Asks for confirmation before discarding the form. OK resets the form through cancelForm
     * under the busy flag, skipping the reset if another step holds the flag, and then dismisses
     * both the confirmation and the booking dialog either way. Exit closes only the confirmation.
     */
    private void clickToBtnCancel() {
        // Confirm Before Cancel.
        Dialog dialogConfirm = new Dialog(getContext());
        View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) V.findViewById(R.id.btnOK);
        Button btnExit = (Button) V.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) V.findViewById(R.id.txtMessage);
        TextView txtTitle = (TextView) V.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(V);
        dialogConfirm.setCanceledOnTouchOutside(false);

        btnExit.setOnClickListener(v -> dialogConfirm.dismiss());

        btnOK.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                cancelForm();
                sync.set(false);
            }
            dialogConfirm.dismiss();
            getDialog().dismiss();
        });
        dialogConfirm.show();
        Window window = dialogConfirm.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Service picker. With category mode on, the category strip becomes a two-row horizontal grid
     * 200 px tall and renderServices hides the service grid, so taps toggle categories. Otherwise
     * the categories scroll in one row and each tap shows that category's services. The window is
     * shown before the data loads, so an empty category list leaves an empty dialog.
     */
    private void displayDialog(String title) {
        View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);
        RecyclerView recyclerCategory = (RecyclerView) V.findViewById(R.id.serviceCategory);
        RecyclerView.LayoutManager layoutManagerCat = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        if (appointmentSetting != null && appointmentSetting.getEnableServiceCategory()) {
            layoutManagerCat = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            LinearLayout linear = (LinearLayout) recyclerCategory.getParent();
            linear.getLayoutParams().height = 200;
        }
        // Clears the old child views before the new layout manager and adapter are set.
        recyclerCategory.removeAllViewsInLayout();
        recyclerCategory.setLayoutManager(layoutManagerCat);
        // Create Dialog.
        Dialog dialogProductInfo = new Dialog(getContext());
        dialogProductInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProductInfo.setContentView(V);
        dialogProductInfo.show();
        dialogProductInfo.getWindow().setLayout(1030, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dialogProductInfo.getWindow().getAttributes();
        params.gravity = Gravity.START;
        params.x = 200;
        dialogProductInfo.getWindow().setAttributes(params);
        // Register Event Cancel click.
        Button btnCancel = (Button) V.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> dialogProductInfo.dismiss());
        // Render Data.
        TextView txtTitle = (TextView) V.findViewById(R.id.title);
        txtTitle.setText(title);

        // Categories are reloaded each time. If there are none, the busy flag is released and
        // nothing more is rendered.
        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }
        // Marks the categories whose id is in selectedServicesCat, so the grid shows the current
        // choice. Ids are compared as long values.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            for (ServiceCategory cat : currentCategoryServices) {
                cat.setSelect(false);
                for (ServiceCategory mCat : selectedServicesCat) {
                    if (mCat.getId().longValue() == cat.getId().longValue()) {
                        cat.setSelect(true);
                        break;
                    }
                }
            }
        }
        serviceCatAdapter = new ServiceCategoryAdapter(getContext(), currentCategoryServices);
        recyclerCategory.setAdapter(serviceCatAdapter);
        GridView gridServices = (GridView) V.findViewById(R.id.gridService);
        // Category tap, ignored while busy. It highlights the tapped position, renders that
        // category's services (in category mode this only hides the service grid), releases the
        // flag and then toggles the category in selectedServicesCat. The toggle runs in both
        // modes, so categories are collected even when services are shown.
        recyclerCategory.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerCategory, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) return;
                else sync.set(true);
                ServiceCategory serviceCategory = currentCategoryServices.get(position);
                serviceCatAdapter.setSelectedPos(position);
                serviceCatAdapter.notifyDataSetChanged();
                FragmentBookingSingle.this.renderServices(gridServices, serviceCategory.getId());
                sync.set(false);
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                processSelectedServiceCat(currentCategoryServices.get(position));

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        // Starts on the first category's services. In category mode this call only hides the grid
        // and clears the highlight.
        renderServices(gridServices, currentCategoryServices.get(0).getId());
    }

    /**
     * Adds the category if its id is not selected yet; otherwise removes the entry with that id.
     * Example: with A and B selected, tapping B removes index 1, while tapping C appends C. In
     * category mode the category's select flag mirrors the result.
     */
    private void processSelectedServiceCat(ServiceCategory currentServiceCat) {
        boolean selected = false;
        int selectedIndex = 0;
        // The loop has no break, so if ids repeat, the last match is the one removed.
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), currentServiceCat.getId())) {
                selectedIndex = i;
                selected = true;
            }
        }
        if (selected) {
            selectedServicesCat.remove(selectedIndex);
        } else {
            selectedServicesCat.add(currentServiceCat);
        }
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            currentServiceCat.setSelect(!selected);
        }
        renderSelectedServiceCat();
    }

    /**
     * Fills the service grid for one category and keeps each service's select flag in line with
     * selectedServices. In category mode it instead hides the grid's parent and clears the
     * category highlight.
     */
    private void renderServices(GridView gridServices, Long categoryId) {
        // Get Services.
        gridServices.removeAllViewsInLayout();
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        if (appointmentSetting != null && appointmentSetting.getEnableServiceCategory()) {

            View view = ((View) gridServices.getParent());
            view.setVisibility(View.GONE);

            serviceCatAdapter.setSelectedPos(-1);
            serviceCatAdapter.notifyDataSetChanged();
            return;
        }
        // With no services for the category, the busy flag is released and the method returns
        // before an adapter is set.
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        if (currentServices == null || currentServices.size() == 0) {
            sync.set(false);
            return;
        }
        for (Service service : currentServices) {
            service.setSelect(false);
            for (Service mService : selectedServices) {
                if (mService.getId().longValue() == service.getId().longValue()) {
                    service.setSelect(true);
                    break;
                }
            }
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
        gridServices.setAdapter(serviceAdapter);
        // Service tap, ignored while busy. It toggles the tapped service, clears the list
        // highlight and refreshes the grid so the new select state shows.
        gridServices.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (sync.get()) return;
            else sync.set(true);
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(i));
            sync.set(false);
            serviceAdapter.notifyDataSetChanged();

        });
    }

    /**
     * Rebuilds the selected-categories list from selectedServicesCat, with names cut to 27
     * characters. The row at SERVICE_CAT_SELECTED_CURRENT_INDEX gets the second choice colour and
     * white text. An empty selection removes the adapter so the empty view shows.
     */
    private void renderSelectedServiceCat() {
        // Render
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            String[] items = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                items[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
            }
            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(22);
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
        } else {
            lvServicesCat.setAdapter(null);
        }
    }

    /**
     * Binds every view and listener and fills initial values from the appointment settings.
     * lstTechNick and lstTechActivated are built here, before onStart restores a saved tech by
     * nickname.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt_booking_single, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView textEmptyServices = (TextView) view.findViewById(R.id.textEmptyService);
        TextView textEmptyServicesCat = (TextView) view.findViewById(R.id.textEmptyServiceCat);

        btnSelectService = (Button) view.findViewById(R.id.btnSelectService);
        btnUnSelectService = (Button) view.findViewById(R.id.btnUnSelectService);
        btnSelectServiceCat = (Button) view.findViewById(R.id.btnSelectServiceCat);
        btnUnSelectServiceCat = (Button) view.findViewById(R.id.btnUnSelectServiceCat);

        AbstractFragment.setButtonEffect(btnSelectServiceCat, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(btnUnSelectServiceCat, R.color.color_red);

        AbstractFragment.setButtonEffect(btnSelectService, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(btnUnSelectService, R.color.color_red);

        btnSelectService.setOnClickListener(v -> {
            displayDialog("Select Services");
        });

        btnSelectServiceCat.setOnClickListener(v -> displayDialog("Select Service Categories"));

        // Removes the highlighted service, if there is one, and re-renders the list, which also
        // recomputes the duration when services drive it.
        btnUnSelectService.setOnClickListener(v -> {
            if (sync.get()) return;
            else sync.set(true);
            if (SERVICE_SELECTED_CURRENT_INDEX > -1 && selectedServices.size() > 0) {
                selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                SERVICE_SELECTED_CURRENT_INDEX = -1;
                renderSelectedService();
            }
            sync.set(false);
        });

        btnUnSelectServiceCat.setOnClickListener(v -> {
            if (sync.get()) return;
            else sync.set(true);
            if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1 && selectedServicesCat.size() > 0) {
                selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                renderSelectedServiceCat();
            }
            sync.set(false);
        });

        lvServices = (ListView) view.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) view.findViewById(R.id.lvServicesCat);

        lvServices.setEmptyView(textEmptyServices);
        lvServicesCat.setEmptyView(textEmptyServicesCat);

        // Tapping a row in either selected list only highlights it; the remove buttons act on the
        // highlighted index.
        lvServicesCat.setOnItemClickListener((adapterView, view1, i, l) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = i;
            adapterServiceCat.notifyDataSetChanged();
        });

        lvServices.setOnItemClickListener((adapterView, view1, i, l) -> {
            SERVICE_SELECTED_CURRENT_INDEX = i;
            adapterService.notifyDataSetChanged();
        });

        btnShowHistory = (Button) view.findViewById(R.id.btnShowHistory);
        btnShowHistory.setVisibility(View.GONE);
        setButtonEffect(btnShowHistory, R.color.color_teal);
        // History opens only when online, when not busy, and for a stored customer with a positive
        // id and a real phone. If the customer check fails after the flag is taken, the flag is
        // released again.
        btnShowHistory.setOnClickListener(v -> {
            if (getContext() == null) return;
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) return;
            else sync.set(true);
            if (CUSTOMER_INFO == null || CUSTOMER_INFO.getId() == null || CUSTOMER_INFO.getId() <= 0 || "XXXXXXXXXX".equalsIgnoreCase(CUSTOMER_INFO.getPhone())) {
                sync.set(false);
                return;
            }
            showCustomerDetailReport(CUSTOMER_INFO);

        });
        registerNoMobile = (Button) view.findViewById(R.id.registerNoMobile);
        setButtonEffect(registerNoMobile, R.color.color_sky_bold);
        registerNoMobile.setOnClickListener(v -> clickToRegisterNoMobile());

        edtMobile = (EditText) view.findViewById(R.id.edtMobile);
        // The platform soft keyboard is kept from opening on focus; input for this field comes
        // through the keyboard registered on the next line.
        edtMobile.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtMobile, true,400,800, 1120, 400);

        edtMobile.addTextChangedListener(textWatcherPhone);

        edtMobileLast4 = (EditText) view.findViewById(R.id.edtMobileLast4);
        registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400,800, 1120, 400);
        // Last-four search: once exactly four characters are present, SearchCustomer looks up
        // matching customers. A single match is written to edtMobile, which in turn sets off
        // textWatcherPhone.
        edtMobileLast4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMobileLast4.getText().toString().length() == 4) {
                    new SearchCustomer().setmReference(FragmentBookingSingle.this).execute(edtMobileLast4.getText().toString());
                }
            }
        });
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtFirstName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtFirstName,145,750,1630,420);

        edtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Copies the typed first name into CUSTOMER_INFO when a customer is loaded and
            // rewrites the arguments bundle. The last-name and email watchers below do the same
            // for their fields.
            @Override
            public void afterTextChanged(Editable editable) {
                if (CUSTOMER_INFO != null) CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
                updateBundle();
            }
        });

        setCapitalizeFirst(edtFirstName);

        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtLastName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtLastName,145, 750, 1630, 420);

        edtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (CUSTOMER_INFO != null) CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
                updateBundle();
            }
        });

        setCapitalizeFirst(edtLastName);

        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtEmail.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtEmail, 145, 100, 1630, 420);
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (CUSTOMER_INFO != null) CUSTOMER_INFO.setEmail(edtEmail.getText().toString());
                updateBundle();
            }
        });

        edtDate = (EditText) view.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
        // Date picker. The duration must be at least 15 minutes first, and both duration checks
        // release the busy flag. The picker opens only when the flag is free and holds it until
        // OK, Cancel or dismissal.
        edtDate.setOnClickListener(v -> {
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
            if (!sync.get()){
                sync.set(true);
                View V = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
                DatePicker datePicker = (DatePicker) V.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                // The minimum date is one second before now, so today stays selectable while past
                // days are not.
                datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView calendarView = datePicker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Date");
                builder.setView(V);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // Builds MM/dd/yyyy from the picker's zero-based month. Example: month 2 and
                    // day 5 give "03/05/" plus the year; month 9 and day 12 give "10/12/" plus the
                    // year.
                    String date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
                    edtDate.setText(date);
                    sync.set(false);
                    // The flag is released first because renderAutoDialogTime calls
                    // clickToEdtTime, which returns at once while the flag is set.
                    renderAutoDialogTime();
                });

                builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));

                dialogPickerDate = builder.create();
                // However the picker closes, the busy flag is freed.
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));

                // After show(), the two children of the picker's first child get new layout
                // params; the second one gets a fixed 800 x 500 size.
                dialogPickerDate.show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)
                        .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1)
                        .setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                // The year, month and day parts are found by their platform id names. For each
                // part found, soft input is turned off on its EditText children; a part that is
                // not found is skipped.
                ViewGroup datePickerYear = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (datePickerYear != null) {
                    for (int i = 0; i < datePickerYear.getChildCount(); i++) {
                        View child = datePickerYear.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup datePickerMonth = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (datePickerMonth != null) {
                    for (int i = 0; i < datePickerMonth.getChildCount(); i++) {
                        View child = datePickerMonth.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup datePickerDay = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (datePickerDay != null) {
                    for (int i = 0; i < datePickerDay.getChildCount(); i++) {
                        View child = datePickerDay.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        edtTime = (EditText) view.findViewById(R.id.edtTime);
        edtTime.setShowSoftInputOnFocus(false);
        edtTime.setOnClickListener(v -> {
            clickToEdtTime();
        });

        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the new text passes DateUtil.validate24Hours, such as "14:30", it is kept
                // in KEEP_TIME_24H_FORMAT and shown as "2:30 PM"; other text is left as typed. The
                // watcher is detached meanwhile so its own setText does not run it again.
                edtTime.removeTextChangedListener(this);
                if (DateUtil.validate24Hours(editable.toString())) {
                    KEEP_TIME_24H_FORMAT = editable.toString();
                    Date dateTime = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                    edtTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", dateTime));
                }
                edtTime.addTextChangedListener(this);
            }
        });

        cbRandomSelected = (CheckBox) view.findViewById(R.id.cbRandomSelected);

        edtRemarks = (EditText) view.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtRemarks, 145, 145, 1630, 420);
        setCapitalizeFirst(edtRemarks);
        edtRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateBundle();
            }
        });
        edtQuantity = (EditText) view.findViewById(R.id.edtQuantity);
        // Random techs come first, so their count is the boundary that the spinner listeners test
        // against.
        lstTechNick.clear();
        for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
            lstTechNick.add(tech.getNickName());
        }
        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech tech = lstTechActivated.get(i);
            lstTechNick.add(tech.getNickName());
        }
        spinnerTech = (Spinner) view.findViewById(R.id.spinnerTech);
        CustomArrayAdapter adapter_tech = new CustomArrayAdapter(getContext(), lstTechNick.toArray(new String[0]));
        adapter_tech.setTextSize(22);
        spinnerTech.setAdapter(adapter_tech);
        spinnerTech.setOnItemSelectedListener(onItemSelectedListenerForTech);

        edtDuration = (EditText) view.findViewById(R.id.edtDuration);
        registerShowNumberSymbolKeyBoard(edtDuration,true, 400,800, 1120, 400);
        // A fixed duration locks the field; the default duration is filled in further down.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
            edtDuration.setEnabled(false);
        }
        // Tapping the duration empties the duration, time and date, so a new duration forces a new
        // date and time choice.
        edtDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtDuration.getText().clear();
                edtTime.getText().clear();
                edtDate.getText().clear();
            }
        });
        spinnerWeeks = (Spinner) view.findViewById(R.id.spinnerWeeks);
        CustomArrayAdapter adapterWeeks = new CustomArrayAdapter(getContext(), WEEKS);
        adapterWeeks.setTextSize(22);
        spinnerWeeks.setAdapter(adapterWeeks);
        // Repeat spinner. Position 0 disables and empties the cycle field. Any other position
        // enables the field with 2 cycles and limits entries to 0 through 52 / i using integer
        // division; for example, position 3 allows up to 17.
        spinnerWeeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    edtRepeatTimes.setEnabled(false);
                    edtRepeatTimes.setText("");
                    edtRepeatTimes.setHint("");
                } else {
                    edtRepeatTimes.setEnabled(true);
                    edtRepeatTimes.setText("2");
                    edtRepeatTimes.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 52 / i)});
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtRepeatTimes = (EditText) view.findViewById(R.id.edtWeek);
        registerShowNumberSymbolKeyBoard(edtRepeatTimes,true, 400,800 ,1120,400);
        // The service and category sections appear only when their setting flags are true; a null
        // flag hides them.
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        LinearLayout layoutServices = (LinearLayout) view.findViewById(R.id.layoutServices);
        if (appointmentSetting.getEnableService() != null && appointmentSetting.getEnableService()) {
            layoutServices.setVisibility(View.VISIBLE);
        } else {
            layoutServices.setVisibility(View.GONE);
        }
        LinearLayout layoutServicesCat = (LinearLayout) view.findViewById(R.id.layoutServicesCat);
        if (appointmentSetting.getEnableServiceCategory() != null && appointmentSetting.getEnableServiceCategory()) {
            layoutServicesCat.setVisibility(View.VISIBLE);
        } else {
            layoutServicesCat.setVisibility(View.GONE);
        }
        if (appointmentSetting.getDuration() != null)
            edtDuration.setText(FormatUtils.df0.format(appointmentSetting.getDuration()));
        LinearLayout layoutRight = (LinearLayout) view.findViewById(R.id.layoutRight);
        // Without repeat booking, the repeat controls are hidden and the right column gets a
        // divider and top padding instead.
        if (appointmentSetting.getEnableRepeatBooking()) {
            ((View) spinnerWeeks.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) edtRepeatTimes.getParent()).setVisibility(View.VISIBLE);
        } else {
            layoutRight.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_10));
            layoutRight.setPadding(0, 20, 0, 0);

            ((View) spinnerWeeks.getParent().getParent()).setVisibility(View.GONE);
            ((View) edtRepeatTimes.getParent()).setVisibility(View.GONE);
        }

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> clickToBtnSubmit());
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view1 -> clickToBtnCancel());
        setButtonEffect(btnCancel, R.color.color_red);
        btnMultiTech = (Button) view.findViewById(R.id.btnMultiTech);
        setButtonEffect(btnMultiTech, R.color.color_sky_bold);
        // Multi-tech hand-off: closes this dialog and passes a partial order to the management
        // screen. The phone is kept only when it has 10 digits without dashes, a blank first name
        // becomes null, and the date and time are converted only when present.
        btnMultiTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                Customer mCustomer = new Customer();
                mCustomer.setPhone(edtMobile.getText().toString().replaceAll("-", "").length() == 10 ? edtMobile.getText().toString().replaceAll("-", "") : null);
                mCustomer.setFirstName(!TextUtils.isEmpty(edtFirstName.getText().toString()) ? edtFirstName.getText().toString() : null);
                // Build Order.
                if (ORDER_INFO == null) ORDER_INFO = new Order();
                ORDER_INFO.setCustomer(mCustomer);
                ORDER_INFO.setDate(!TextUtils.isEmpty(edtDate.getText().toString()) ? DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy") : null);
                ORDER_INFO.setTime(!TextUtils.isEmpty(edtTime.getText().toString()) ? convertTo24Hour(edtTime.getText().toString()) : null);
                ORDER_INFO.setTech(lstSelectedTech.isEmpty() ? null : lstSelectedTech.get(0));
                ORDER_INFO.setSelectedServices(selectedServices != null ? selectedServices : null);
                ORDER_INFO.setSelectedServicesCat(selectedServicesCat != null ? selectedServicesCat : null);
                if (fragmentBookingManagement != null) {
                    fragmentBookingManagement.displayMultiTech(ORDER_INFO);
                }
            }
        });

        btnGroupBooking = (Button) view.findViewById(R.id.btnGroupBooking);
        setButtonEffect(btnGroupBooking, R.color.color_sky_bold);
        btnGroupBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group booking needs a tech. It then closes this dialog, updates CUSTOMER_INFO
                // from the fields the same way and passes a partial order to the management
                // screen's group booking.
                if (lstSelectedTech.isEmpty()) {
                    showDialog(getString(R.string.warning), "Please select the tech for appointment.");
                    return;
                }
                getDialog().dismiss();
                if (CUSTOMER_INFO == null) {
                    CUSTOMER_INFO = new Customer();
                }
                CUSTOMER_INFO.setPhone(edtMobile.getText().toString().replaceAll("-", "").length() == 10 ? edtMobile.getText().toString().replaceAll("-", "") : null);
                CUSTOMER_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText().toString()) ? edtFirstName.getText().toString() : null);
                // Build Order.
                if (ORDER_INFO == null) ORDER_INFO = new Order();
                ORDER_INFO.setCustomer(CUSTOMER_INFO);
                ORDER_INFO.setDate(!TextUtils.isEmpty(edtDate.getText().toString()) ? DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy") : null);
                ORDER_INFO.setTime(!TextUtils.isEmpty(edtTime.getText().toString()) ? convertTo24Hour(edtTime.getText().toString()) : null);
                ORDER_INFO.setTech(lstSelectedTech.get(0));
                ORDER_INFO.setSelectedServices(selectedServices);
                ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
                if (fragmentBookingManagement != null) {
                    fragmentBookingManagement.displayBookingGroup(ORDER_INFO);
                }
            }
        });

        return view;
    }

    /**
     * Toggles one service by id in selectedServices and sets its select flag to match for the
     * grid. It then re-renders the list, which may recompute the duration.
     */
    private void processSelectedService(Service currentService) {
        boolean selected = false;
        int selectedIndex = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), currentService.getId())) {
                selectedIndex = i;
                selected = true;
            }
        }
        if (selected) {
            selectedServices.remove(selectedIndex);
        } else {
            selectedServices.add(currentService);
        }
        currentService.setSelect(!selected);
        renderSelectedService();
    }

    /**
     * Loads one tech's appointments for a date and works out whether the tech is away that day.
     * The tech is read from lstSelectedTech in onPreExecute, so the list must be non-empty when
     * execute() is called; the callers in this class check this first.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingSingle> bookingSingleReference;
        Tech tech;
        Long techId;
        String date;
        /**
         * True when a vacation covers the date or a whole-day temporary block applies; read in
         * onPostExecute.
         */
        boolean onVacation = false;
        Tech selectedTech;

        GetApptForTechByDate(FragmentBookingSingle referecne) {
            bookingSingleReference = new WeakReference<>(referecne);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
            // The tech and its id are captured on the UI thread before the background step runs,
            // so a later tech change does not affect this load.
            selectedTech = fragment.lstSelectedTech.get(0);
            techId = selectedTech.getId();
        }

        void setDate(String date) {
            this.date = date;
        }

        protected List<Order> doInBackground(Void... args) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            // Parses the task's own date, not the fragment field, so a day switch inside the grid
            // queries the day it asked for.
            Date choosingDate = DateUtil.formatStringToDate(date, "MM/dd/yyyy");
            for (VacationHistory vacationHistory : fragment.mDatabase.getTechModel().getVacationHistorys(techId)) {
                // A vacation covers the date when it starts on or before that date and either has
                // no end or ends on or after it. The first match ends the scan.
                if (vacationHistory.getStartedDate().compareTo(choosingDate) <= 0
                        && (vacationHistory.getEndedDate() == null || vacationHistory.getEndedDate().compareTo(choosingDate) >= 0)
                ) {
                    onVacation = true;
                    break;
                }
            }
            // Reloaded from local storage by id. This copy supplies the working hours, off times
            // and nickname used by the grid.
            tech = fragment.mDatabase.getTechModel().findTechByIdInLocal(techId);
            // The temporary block is looked up for this task's date, on the tech captured before
            // the background step started.
            OffDay openHours = selectedTech.getTempororyBlock(choosingDate);
            if (openHours != null && openHours.isBlock()) {
                onVacation = true;
            }
            return fragment.mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            // Refresh path, used for a day or tech change inside the open grid: redraws both grids
            // and the notes list, then releases the flag. Otherwise renderDialogTime builds a new
            // dialog and releases the flag itself.
            if (fragment.isOnlyGetAppt) {
                fragment.isOnlyGetAppt = false;
                if (fragment.timeApptAdapter != null && fragment.timeApptAdapterBelow != null) {
                    fragment.renderAvailableTimeTableForAppt(result, date, onVacation, tech);
                    fragment.renderQuantitiesMsg(result);
                }
                fragment.sync.set(false);
            } else {
                fragment.renderDialogTime(date, result, onVacation, tech);
            }
            fragment.hideProcessing();
        }
    }

    /**
     * Writes a time into the time field; the 24-hour watcher then converts valid HH:mm text to
     * h:mm a.
     */
    public void displayTimeAppt(String time) {
        edtTime.setText(time);
    }

    /**
     * Rebuilds the selected-services list. When service duration applies and the duration is not
     * fixed, it sets the duration to the sum of the service times, never below the minimum, and
     * locks the field. Example: 30 + 20 = 50 minutes with a 60-minute minimum gives 60. With no
     * services, the default duration returns and the field is unlocked.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        if (selectedServices.size() > 0) {
            String[] items = new String[selectedServices.size()];
            int time = 0;
            for (int i = 0; i < selectedServices.size(); i++) {
                items[i] = FormatUtils.cutLineWithMaxLength(selectedServices.get(i).getName(), 27);
                selectedServices.get(i).getSalePrice().doubleValue();
                time += selectedServices.get(i).getTime();
            }
            adapterService = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(22);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);
                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvServices.setAdapter(adapterService);

            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration()
                    && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
                if (time < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                    time = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();
                }
                edtDuration.setText(FormatUtils.df0.format(time));
                edtDuration.setEnabled(false);
            }
        } else {
            lvServices.setAdapter(null);
            // Reset Duration
            edtDuration.setText(FormatUtils.df0.format(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
            edtDuration.setEnabled(true);
        }
    }

    /**
     * Works out which quarter-hour slots between 08:00 and 22:00 cannot be picked, as three lists
     * for both grid adapters. lstTimeBooked holds start times of other appointments, tech off
     * times, partial temporary blocks and TimeUtil's exclusions for today. lstDurationsTime holds
     * slots covered after a booked start, plus slots too close before one for this duration.
     * lstTimeOff holds slots outside tech and store hours, days off and elapsed time today.
     * choosingDate must already be set.
     */
    private void renderAvailableTimeTableForAppt(List<Order> listAppt, String date, boolean onVacation, Tech tech) {
        List<String> lstTimeBooked = new ArrayList<>();
        List<String> lstDurationsTime = new ArrayList<>();
        List<String> lstTimeOff = new ArrayList<>();

        // Existing appointments are applied only for a named tech; the random entry, matched by
        // nickname or by type, skips them. Appointments of the customer in the form are ignored
        // too, so editing does not block that customer's own slot.
        if (lstSelectedTech != null && !lstSelectedTech.isEmpty() && !lstSelectedTech.get(0).getNickName().equals("RANDOM") && lstSelectedTech.get(0).getTechType() != Tech.TechType.RANDOM) {
            // Exclude time booked except for this customer (user is editing appointment for this customer)
            for (Order order : listAppt) {
                if ((CUSTOMER_INFO == null || CUSTOMER_INFO.getId() == null || !Objects.equals(CUSTOMER_INFO.getId(), order.getCustomer().getId()))) {
                    lstTimeBooked.add(order.getTime());
                    int postMinusValue = 0;
                    // Counts the quarter hours an appointment covers after its start slot.
                    // Example: 45 minutes gives 3, minus 1 because it ends on a boundary, so a
                    // 10:00 start adds 10:15 and 10:30. 50 minutes gives 3, adding 10:15 to 10:45.
                    // Under 15 minutes adds nothing.
                    if (order.getDuration() != null && order.getDuration().intValue() / 15 > 0) {
                        postMinusValue = order.getDuration().intValue() / 15;
                        if (order.getDuration().intValue() % 15 == 0)
                            postMinusValue = postMinusValue - 1;
                    }
                    Date date_time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date_time);
                    // Disable time After Time Booked.
                    while (postMinusValue > 0) {
                        calendar.add(Calendar.MINUTE, 15);
                        if (calendar.getTime() != null)
                            lstDurationsTime.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
                        postMinusValue--;
                    }
                }
            }
        }
        // exclude time for this duration
        List<String> lsttemps = new ArrayList<>();
        int duration = NumberUtil.parseInt(edtDuration.getText().toString());
        // The grid day runs from 08:00 to 22:00, which is 56 quarter hours; the offsets below
        // count from these two times.
        Date firstTimePerday = DateUtil.formatStringToDate("08:00", "HH:mm");
        Date lastTimePerday = DateUtil.formatStringToDate("22:00", "HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstTimePerday);
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        // The tech's working hours are used when set; otherwise the store's open hours are used.
        List<OpenHours> techOpenHours = tech.getWorkingTimes();
        if (techOpenHours == null) {
            techOpenHours = appointmentSetting.getOpenHoursList();
        }
        String dayOfWeek = "";
        String dayOfMonth = "";
        // Produces the weekday as an upper-case US short name such as MON, and MM/dd text for the
        // day-off list. With no choosingDate both stay empty, so no weekday case matches below.
        if (choosingDate != null) {
            dayOfWeek = new SimpleDateFormat("EEE", Locale.US).format(choosingDate).toUpperCase();
            dayOfMonth = new SimpleDateFormat("MM/dd", Locale.US).format(choosingDate).toUpperCase();
        }

        // Only for today: every slot before the current time, rounded up to a quarter hour, is
        // marked off.
        if (DateUtil.getStartDate(choosingDate).equals(DateUtil.getStartDate(new Date()))) {
            Calendar c1 = Calendar.getInstance();
            String startDate = DateUtil.convertDatetoStringByPattern("HH:mm", new Date());
            String[] arr = startDate.split(":");
            int time = Integer.parseInt(arr[1]);
            // Minutes are rounded up to 15, 30, 45 or the next hour. For example, 10:07 becomes
            // 10:15, so 10:00 back to 08:00 are all marked off.
            if (!(time == 0 || time == 15 || time == 30 || time == 45)) {
                if (time < 15) {
                    time = 15;
                } else if (time < 30) {
                    time = 30;
                } else if (time < 45) {
                    time = 45;
                } else {
                    time = 60;
                }
            }
            Date newDate = DateUtil.formatStringToDate(arr[0] + ":00", "HH:mm");
            c1.setTime(newDate);
            c1.add(Calendar.MINUTE, time);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(DateUtil.formatStringToDate("08:00", "HH:mm"));
            // Both calendars hold times parsed from HH:mm text, so only the time of day is
            // compared. The step back happens before each add, so the slot at the rounded time
            // itself stays open.
            while (c1.after(c2)) {
                c1.add(Calendar.MINUTE, -15);
                lstTimeOff.add(DateUtil.formatDate(c1.getTime(), "HH:mm"));
            }
        }

        // A store day off by MM/dd, or a disabled store weekday, marks all 56 slots off and shows
        // a day-off notice. A disabled weekday in the tech's hours does the same with a message
        // about the tech. Any earlier notice is dismissed first so only one shows, and its OK
        // button releases the busy flag.
        for (int i = 0; i < techOpenHours.size(); i++) {
            if (appointmentSetting.getDayOffs().contains(dayOfMonth) || (!appointmentSetting.getOpenHoursList().get(i).isEnable() && dayOfWeek.equalsIgnoreCase(appointmentSetting.getOpenHoursList().get(i).getDayOfWeek()))) {
                Calendar c = Calendar.getInstance();
                c.setTime(firstTimePerday);
                int n = 56;
                while (n > 0) {
                    lstTimeOff.add(DateUtil.formatDate(c.getTime(), "HH:mm"));
                    c.add(Calendar.MINUTE, 15);
                    n--;
                }
                if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
                    alertDialogDayOff.dismiss();
                }
                alertDialogDayOff = new Dialog(getContext());
                View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
                Button btnOK = (Button) V.findViewById(R.id.btnOK);
                TextView txtMessage = (TextView) V.findViewById(R.id.txtMessage);
                // The chosen time is cleared, because no slot on this day can be kept.
                edtTime.getText().clear();
                String str = "Salon is OFF this day\nPlease select a different day!";
                txtMessage.setText(str);
                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(V);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                btnOK.setOnClickListener(v -> {
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
                alertDialogDayOff.show();
                Window window = alertDialogDayOff.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (!techOpenHours.get(i).isEnable() && dayOfWeek.equalsIgnoreCase(techOpenHours.get(i).getDayOfWeek())) {
                Calendar c = Calendar.getInstance();
                c.setTime(firstTimePerday);
                int n = 56;
                while (n > 0) {
                    lstTimeOff.add(DateUtil.formatDate(c.getTime(), "HH:mm"));
                    c.add(Calendar.MINUTE, 15);
                    n--;
                }
                if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
                    alertDialogDayOff.dismiss();
                }
                alertDialogDayOff = new Dialog(getContext());
                View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
                Button btnOK = (Button) V.findViewById(R.id.btnOK);
                TextView txtMessage = (TextView) V.findViewById(R.id.txtMessage);
                String str = "Salon is OFF this day\nPlease select a different day!";
                if (tech.getNickName() != null) {
                    str = tech.getNickName() + " is NOT Available on this day.\nPlease select another Tech or a different day!";
                }
                txtMessage.setText(str);
                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(V);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                btnOK.setOnClickListener(v -> {
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
                alertDialogDayOff.show();
                Window window = alertDialogDayOff.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        // Check techOpenHours
        int firstHourStaff = 0;
        int minuteStaff = 0;
        int lastHourStaff = 0;
        int lastMinuteStaff = 0;
        // Finds this weekday's entry in the tech hours. If several entries match, the last one
        // wins; with no match, all four values stay 0.
        switch (dayOfWeek) {
            case "SUN":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "MON":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "TUE":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "WED":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "THU":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "FRI":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "SAT":
                for (int i = 0; i < techOpenHours.size(); i++) {
                    if (techOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        firstHourStaff = techOpenHours.get(i).getFromHour();
                        minuteStaff = techOpenHours.get(i).getFromMinute();
                        lastHourStaff = techOpenHours.get(i).getToHour();
                        lastMinuteStaff = techOpenHours.get(i).getToMinute();
                    }
                }
                break;
        }
        // Counts the slots before opening and after closing. Example: hours 09:30 to 20:00 give A
        // = (60 + 30) / 15 = 6 slots, 08:00 to 09:15, and B = 120 / 15 = 8 slots, counted back
        // from 22:00 to 20:00. With no matching entry the zeros make A negative, which adds
        // nothing, and B = 88, which marks every slot back from 22:00.
        int A = ((firstHourStaff - 8) * 60 + minuteStaff) / 15;
        int B = ((22 - lastHourStaff) * 60 - lastMinuteStaff) / 15;
        calendar.setTime(firstTimePerday);
        while (A > 0) {
            lstTimeOff.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
            calendar.add(Calendar.MINUTE, 15);
            A--;
        }
        calendar.setTime(lastTimePerday);
        while (B > 0) {
            calendar.add(Calendar.MINUTE, -15);
            lstTimeOff.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
            B--;
        }

        // The tech's weekly off times for this weekday are added as booked slots. Each hour from
        // the start hour to the end hour is paired with each TimeUtil minute unit. A slot counts
        // when it is not before the start minute in the first hour and is before the end minute in
        // the last hour. Example, with units 00, 15, 30 and 45 and an off time from 12:30 to
        // 13:15: 12:30, 12:45 and 13:00 are added.
        for(OpenHours offTime : tech.getOffTimes()) {
            if (offTime.getDayOfWeek().equalsIgnoreCase(dayOfWeek)) {
                for (int i = offTime.getFromHour(); i <= offTime.getToHour(); i++) {
                    String strHour = String.valueOf(i);
                    for (String sMinute : TimeUtil.ARRAY_UNIT_MINUTES) {
                        // Single-digit hours get a leading zero so the text matches the HH:mm slot
                        // keys.
                        if (strHour.length() == 1) strHour = "0" + strHour;
                        String time = strHour + ":" + sMinute;
                        boolean isExistExclude = true;
                        boolean isHour = true;
                        if (offTime.getFromHour() == i && offTime.getFromMinute() != 0) {
                            isHour = false;
                        }
                        if ((!isHour) && offTime.getFromMinute() > Integer.parseInt(sMinute)) {
                            isExistExclude = false;
                        }
                        isHour = false;
                        if ((offTime.getToHour() > i || (offTime.getToHour() == i && offTime.getToMinute() > Integer.parseInt(sMinute)))) {
                            isHour = true;
                        }
                        if ((!isHour) && offTime.getToMinute() <= Integer.parseInt(sMinute)) {
                            isExistExclude = false;
                        }
                        if (isExistExclude) {
                            lstTimeBooked.add(time);
                        }
                    }
                }
            }
        }
        // A temporary block that is not a whole-day block adds its ranges the same way. A
        // whole-day block was already turned into onVacation by the task.
        OffDay openHours = tech.getTempororyBlock(choosingDate);
        if (openHours != null && !openHours.isBlock() && openHours.getRanges() != null) {
            for (OpenHours offTime : openHours.getRanges()) {
                for (int i = offTime.getFromHour(); i <= offTime.getToHour(); i++) {
                    String strHour = String.valueOf(i);
                    for (String sMinute : TimeUtil.ARRAY_UNIT_MINUTES) {
                        if (strHour.length() == 1) strHour = "0" + strHour;
                        String time = strHour + ":" + sMinute;
                        boolean isExistExclude = true;
                        boolean isHour = true;
                        if (offTime.getFromHour() == i && offTime.getFromMinute() != 0) {
                            isHour = false;
                        }
                        if ((!isHour) && offTime.getFromMinute() > Integer.parseInt(sMinute)) {
                            isExistExclude = false;
                        }
                        isHour = false;
                        if ((offTime.getToHour() > i || (offTime.getToHour() == i && offTime.getToMinute() > Integer.parseInt(sMinute)))) {
                            isHour = true;
                        }
                        if ((!isHour) && offTime.getToMinute() <= Integer.parseInt(sMinute)) {
                            isExistExclude = false;
                        }
                        if (isExistExclude) {
                            lstTimeBooked.add(time);
                        }
                    }
                }
            }
        }

        // The store's hours for the weekday are applied the same way as the tech's, so a slot is
        // open only inside both.
        List<OpenHours> storeOpenHours = appointmentSetting.getOpenHoursList();
        // Check storeOpenHours to set TimeOff.
        switch (dayOfWeek) {
            case "SUN":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "MON":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "TUE":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "WED":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "THU":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "FRI":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "SAT":
                for (int i = 0; i < storeOpenHours.size(); i++) {
                    if (storeOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        firstHourStaff = storeOpenHours.get(i).getFromHour();
                        minuteStaff = storeOpenHours.get(i).getFromMinute();
                        lastHourStaff = storeOpenHours.get(i).getToHour();
                        lastMinuteStaff = storeOpenHours.get(i).getToMinute();
                    }
                }
                break;
        }
        // Uses the same arithmetic as A and B above, done in steps: the first value becomes the
        // minutes after 08:00 and the last becomes the minutes before 22:00.
        firstHourStaff = firstHourStaff - 8;
        lastHourStaff = (22 - lastHourStaff) * 60 - lastMinuteStaff;
        firstHourStaff = firstHourStaff * 60 + minuteStaff;
        A = firstHourStaff / 15;
        B = lastHourStaff / 15;
        calendar.setTime(firstTimePerday);
        while (A > 0) {
            lstTimeOff.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
            calendar.add(Calendar.MINUTE, 15);
            A--;
        }
        calendar.setTime(lastTimePerday);
        while (B > 0) {
            calendar.add(Calendar.MINUTE, -15);
            lstTimeOff.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
            B--;
        }
        // Exclude in lstDurationsTime
        for (String time_book : lstTimeBooked) {
            // For each booked slot, marks the slots just before it in which this booking would not
            // end in time. Example: a duration of 45 gives 2, so an 11:00 booking blocks 10:45 and
            // 10:30; a duration of 50 gives 3 and also blocks 10:15. Off-time slots were added to
            // lstTimeBooked, so they are padded the same way.
            int minusValue = 0;
            if (duration % 15 != 0) {
                minusValue = duration / 15;
            } else {
                minusValue = (duration / 15) - 1;
            }
            Date date_time = DateUtil.formatStringToDate(time_book, "HH:mm");
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date_time);
            while (minusValue > 0) {
                calendar2.add(Calendar.MINUTE, -15);
                lsttemps.add(DateUtil.formatDate(calendar2.getTime(), "HH:mm"));
                minusValue--;
            }
        }
        lstDurationsTime.addAll(lsttemps);
        // Adds whatever TimeUtil.getExcludeTimeIfDateIsToday returns for the task's date string.
        lstTimeBooked.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(date));
        // A vacation or whole-day block shows a notice. The slot lists are still passed to the
        // adapters, with onVacation set.
        if (onVacation) {
            if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
                alertDialogDayOff.dismiss();
            }
            alertDialogDayOff = new Dialog(getContext());
            View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
            Button btnOK = (Button) V.findViewById(R.id.btnOK);
            TextView txtMessage = (TextView) V.findViewById(R.id.txtMessage);
            String str = "Please choose a different date or select another tech.";
            txtMessage.setText(str);
            alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogDayOff.setContentView(V);
            alertDialogDayOff.setCanceledOnTouchOutside(false);
            btnOK.setOnClickListener(v -> {
                alertDialogDayOff.dismiss();
                sync.set(false);
            });
            alertDialogDayOff.show();
            Window window = alertDialogDayOff.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Both grid halves receive the same three lists and the vacation state, and then redraw.
        timeApptAdapter.setLstExcludedTime2(lstTimeOff);
        timeApptAdapter.setLstExcludedTime(lstTimeBooked);
        timeApptAdapter.setLstDurationsTime(lstDurationsTime);
        timeApptAdapter.setOnVacation(onVacation);
        timeApptAdapter.notifyDataSetChanged();

        timeApptAdapterBelow.setLstExcludedTime2(lstTimeOff);
        timeApptAdapterBelow.setOnVacation(onVacation);
        timeApptAdapterBelow.setLstExcludedTime(lstTimeBooked);
        timeApptAdapterBelow.setLstDurationsTime(lstDurationsTime);
        timeApptAdapterBelow.notifyDataSetChanged();
    }

    /**
     * Shows the appointment list under the grid only for a random tech with appointments that day;
     * otherwise it hides the notes area. layoutNotes and lvMultiQtyAppt come from
     * renderDialogTime, so this must run after it.
     */
    private void renderQuantitiesMsg(List<Order> listAppt) {
        if (lstSelectedTech == null || lstSelectedTech.get(0).getTechType() != Tech.TechType.RANDOM || listAppt == null || listAppt.isEmpty()) {
            layoutNotes.setVisibility(View.GONE);
            return;
        }
        List<Order> lstMultiQty = new ArrayList<>();
        for (Order order : listAppt) {
            if (order.getQuantity() != null) {
                order.getQuantity().intValue();
            }
            lstMultiQty.add(order);
        }
        ApptMultiQtyAdapter multiAdapter = new ApptMultiQtyAdapter(getContext(), lstMultiQty);
        lvMultiQtyAppt.setAdapter(multiAdapter);
    }

    /**
     * Builds header text such as "NICK - Tue, 03/05/" plus the year, for the selected tech and
     * choosingDate. The text is empty when no tech is selected.
     */
    private void renderTechAndDate(TextView displayTechDate) {
        String str = "";
        if (!lstSelectedTech.isEmpty()) {
            str += lstSelectedTech.get(0).getNickName().toUpperCase() + " - ";
            str += DateUtil.formatDate(choosingDate, "E") + ", ";
            str += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(str);
    }

    /**
     * Opens the time grid right after a date is chosen, but only when a tech and a date are
     * present; keyboards are closed first.
     */
    private void renderAutoDialogTime() {
        if (lstSelectedTech != null && !lstSelectedTech.isEmpty() && !TextUtils.isEmpty(edtDate.getText())) {
            closeAllKeyBoard();
            clickToEdtTime();
        }
    }

    /**
     * Dismisses whichever of the two inherited keyboard dialogs is showing.
     */
    private void closeAllKeyBoard() {
        if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) {
            customizeKeyBoard.dismiss();
        }

        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
        }
    }

    /**
     * Clears the name, email and remarks; the phone field and CUSTOMER_INFO are left alone.
     */
    private void cancelPersonalInfo() {
        edtFirstName.getText().clear();
        edtLastName.getText().clear();
        edtEmail.getText().clear();
        edtRemarks.getText().clear();
    }

    /**
     * Parses "h:mm a" text and returns 24-hour "HH:mm", for example "2:30 PM" becomes "14:30". The
     * AM/PM marker is read with the default locale, then with US markers if that fails.
     */
    public static String convertTo24Hour(String str) {
        DateFormat inputFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;

        try {
            date = inputFormat.parse(str);
        } catch (ParseException e) {
            try {
                date = new SimpleDateFormat("hh:mm a", Locale.US).parse(str);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        DateFormat outputFormat = new SimpleDateFormat("HH:mm");
        return outputFormat.format(date);
    }

    /**
     * Builds and shows the time grid dialog. It has an upper grid that TimeUtil builds from hours
     * 8 to 14 and a lower one from 15 to 21, filled with the slot lists from
     * renderAvailableTimeTableForAppt, plus previous and next day buttons, a clickable date header
     * and a tech spinner. Each grid adapter receives this fragment and the dialog. When offline it
     * shows a warning and builds nothing.
     */
    private void renderDialogTime(String date, List<Order> listAppt, boolean onVacation, Tech tech) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        // A null appointment list skips the dialog; the busy flag is still released at the end.
        if (listAppt != null) {
            View V = LayoutInflater.from(getContext()).inflate(R.layout.appt_available_time_dialog, null);
            layoutNotes = (LinearLayout) V.findViewById(R.id.layoutNotes);
            lvMultiQtyAppt = (ListView) V.findViewById(R.id.lvMultiQtyAppt);
            Dialog dialog = new Dialog(getContext());
            TimeUtil timeUtil = new TimeUtil();

            // Render headerAbove.
            GridView headerAbove = (GridView) V.findViewById(R.id.headerAbove);
            HeaderTimeApptAdapter headerAdapter = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1);
            headerAbove.setAdapter(headerAdapter);

            // Render gridTimesAbove
            GridView gridTimesAbove = (GridView) V.findViewById(R.id.gridTimesAbove);
            List<TimeUnit> lstTime = timeUtil.getListUnitTimeFromHourToHour(8, 14);
            timeApptAdapter = new TimeApptAdapter(getContext(), lstTime);
            timeApptAdapter.setFragmentBookingSingle(FragmentBookingSingle.this);
            timeApptAdapter.setOnVacation(onVacation);
            timeApptAdapter.setDialog(dialog);
            gridTimesAbove.setAdapter(timeApptAdapter);
            headerAbove.setNumColumns(TimeUtil.HOURS_1.length);
            gridTimesAbove.setNumColumns(TimeUtil.HOURS_1.length);

            // Render headerBelow.
            GridView headerBelow = (GridView) V.findViewById(R.id.headerBelow);
            HeaderTimeApptAdapter headerAdapterBelow = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2);
            headerBelow.setAdapter(headerAdapterBelow);

            // Render gridTimesBelow
            GridView gridTimesBelow = (GridView) V.findViewById(R.id.gridTimesBelow);
            List<TimeUnit> lstTimeBelow = timeUtil.getListUnitTimeFromHourToHour(15, 21);
            timeApptAdapterBelow = new TimeApptAdapter(getContext(), lstTimeBelow);
            timeApptAdapterBelow.setFragmentBookingSingle(FragmentBookingSingle.this);
            timeApptAdapterBelow.setOnVacation(onVacation);
            timeApptAdapterBelow.setDialog(dialog);
            gridTimesBelow.setAdapter(timeApptAdapterBelow);
            headerBelow.setNumColumns(TimeUtil.HOURS_2.length);
            gridTimesBelow.setNumColumns(TimeUtil.HOURS_2.length);

            // Create Dialog.

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(V);
            dialog.show();
            dialog.getWindow().setLayout(1500, ViewGroup.LayoutParams.WRAP_CONTENT);

            // choosingDate must be set before the next call, which reads it for the weekday,
            // day-off and today checks.
            choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
            // Render Available Time Table.
            renderAvailableTimeTableForAppt(listAppt, date, onVacation, tech);

            // Render displayDateTechDate
            displayTechDate = (TextView) V.findViewById(R.id.displayTechDate);
            renderTechAndDate(displayTechDate);

            Button btnPreDay = (Button) V.findViewById(R.id.btnPreDay);
            setButtonEffect(btnPreDay, R.color.color_sky_bold);
            // Previous day: ignored while busy and refused before the start of today. With a tech
            // selected, it refetches through the refresh path, which releases the flag, and the
            // header is redrawn at once with the new date.
            btnPreDay.setOnClickListener(v -> {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (sync.get()) return;
                else sync.set(true);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(choosingDate);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                // The start of today is the lower bound, so today itself stays reachable.
                if (calendar.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                    sync.set(false);
                    return;
                }
                choosingDate = calendar.getTime();

                if (!lstSelectedTech.isEmpty()) {
                    isOnlyGetAppt = true;
                    GetApptForTechByDate getApptByTechTask = new GetApptForTechByDate(this);
                    String dateSearch = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    getApptByTechTask.setDate(dateSearch);
                    getApptByTechTask.execute();
                } else {
                    sync.set(false);
                }

                renderTechAndDate(displayTechDate);
            });

            // Handler Button Next Day.
            Button btnNextDay = (Button) V.findViewById(R.id.btnNextDay);
            setButtonEffect(btnNextDay, R.color.color_sky_bold);
            // Next day has no upper bound; otherwise it works like the previous-day button.
            btnNextDay.setOnClickListener(v -> {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (sync.get()) return;
                else sync.set(true);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(choosingDate);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                choosingDate = calendar.getTime();

                if (!lstSelectedTech.isEmpty()) {
                    isOnlyGetAppt = true;
                    GetApptForTechByDate getApptByTechTask = new GetApptForTechByDate(this);
                    String dateSearch = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    getApptByTechTask.setDate(dateSearch);
                    getApptByTechTask.execute();
                } else {
                    sync.set(false);
                }

                renderTechAndDate(displayTechDate);
            });

            // Tapping the header opens a date picker for jumping to any day from today on. OK sets
            // choosingDate and refetches for the selected tech; Cancel or dismissal releases the
            // busy flag.
            displayTechDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                        return;
                    }
                    if (sync.get()) return;
                    else sync.set(true);
                    View V = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
                    DatePicker datePicker = (DatePicker) V.findViewById(R.id.datePicker);
                    datePicker.setCalendarViewShown(true);
                    datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                    datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                    CalendarView calendarView = datePicker.getCalendarView();
                    calendarView.setDate(calendarView.getMaxDate(), false, true);
                    calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Select Date");
                    builder.setView(V);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        String date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
                        choosingDate = DateUtil.formatStringToDate(date, "MM/dd/yyyy");
                        if (!lstSelectedTech.isEmpty()) {
                            isOnlyGetAppt = true;
                            GetApptForTechByDate getApptByTechTask = new GetApptForTechByDate(FragmentBookingSingle.this);
                            getApptByTechTask.setDate(date);
                            getApptByTechTask.execute();
                            renderTechAndDate(displayTechDate);
                        } else {
                            sync.set(false);
                        }
                    });

                    builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));

                    dialogPickerDate = builder.create();
                    dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));

                    dialogPickerDate.show();
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)
                            .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1)
                            .setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                    ViewGroup datePickerYear = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                    if (datePickerYear != null) {
                        for (int i = 0; i < datePickerYear.getChildCount(); i++) {
                            View child = datePickerYear.getChildAt(i);
                            if (child instanceof EditText) {
                                ((EditText) child).setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                    ViewGroup datePickerMonth = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (datePickerMonth != null) {
                        for (int i = 0; i < datePickerMonth.getChildCount(); i++) {
                            View child = datePickerMonth.getChildAt(i);
                            if (child instanceof EditText) {
                                ((EditText) child).setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                    ViewGroup datePickerDay = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (datePickerDay != null) {
                        for (int i = 0; i < datePickerDay.getChildCount(); i++) {
                            View child = datePickerDay.getChildAt(i);
                            if (child instanceof EditText) {
                                ((EditText) child).setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                }
            });


            // Closing the grid frees the flag. If a time was picked, it writes choosingDate to the
            // date field so the date and time come from the same day.
            dialog.setOnDismissListener(dialog1 -> {
                sync.set(false);
                if (!edtTime.getText().toString().isEmpty()) {
                    edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                }
            });
            // Render Tech in Spinner.
            List<String> lstTechNick = new ArrayList<>();
            lstTechNick.clear();
            for (Tech _tech : mDatabase.getTechModel().getRandomTechs()) {
                lstTechNick.add(_tech.getNickName());
            }
            final List<Tech> lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
            for (int i = 0; i < lstTechActivated.size(); i++) {
                Tech _tech = lstTechActivated.get(i);
                lstTechNick.add(_tech.getNickName());
            }
            // Position of the current tech, or -1 if its nickname is missing from the list.
            int pos = lstTechNick.indexOf(lstSelectedTech.get(0).getNickName());
            Spinner spinnerTech = (Spinner) V.findViewById(R.id.spinnerTech);
            ((View) spinnerTech.getParent()).setVisibility(View.VISIBLE);

            CustomArrayAdapter adapter_tech = new CustomArrayAdapter(getContext(), lstTechNick.toArray(new String[0]));
            adapter_tech.setTextSize(20);
            spinnerTech.setAdapter(adapter_tech);
            spinnerTech.setSelection(pos);

            // A random tech with a quantity above 1 locks the tech choice inside the grid.
            if (lstSelectedTech != null && !lstSelectedTech.isEmpty() && lstSelectedTech.get(0).getTechType() == Tech.TechType.RANDOM && (!TextUtils.isEmpty(edtQuantity.getText()) && NumberUtil.parseInt(edtQuantity.getText().toString()) > 1)) {
                spinnerTech.setEnabled(false);
            } else {
                spinnerTech.setEnabled(true);
                spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tech change inside the grid: resolves the tech the same way as the main
                        // spinner listener, then moves the main spinner to match and refetches the
                        // grid for choosingDate.
                        lstSelectedTech.clear();
                        String selectedNick = spinnerTech.getSelectedItem().toString();
                        if (i >= mDatabase.getTechModel().getRandomTechs().size()) {
                            for (Tech tech : lstTechActivated) {
                                if (tech != null && tech.getNickName() != null && tech.getNickName().equals(selectedNick)) {
                                    lstSelectedTech.add(tech);
                                    break;
                                }
                            }
                        } else {
                            Tech randomTech = mDatabase.getTechModel().getRandomTech(selectedNick);
                            if (randomTech != null && randomTech.getId() != null) {
                                lstSelectedTech.add(randomTech);
                            }
                        }
                        renderTech();
                        if (!lstSelectedTech.isEmpty()) {
                            isOnlyGetAppt = true;
                            GetApptForTechByDate getApptByTechTask = new GetApptForTechByDate(FragmentBookingSingle.this);
                            getApptByTechTask.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                            getApptByTechTask.execute();
                        }
                        renderTechAndDate(displayTechDate);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            renderQuantitiesMsg(listAppt);

        }
        // Releases the busy flag for whichever path opened the grid.
        sync.set(false);
    }

    /**
     * Submit. It checks the network and busy state, then the tech, the minimum duration (unless
     * fixed), date, time, email format and, with repeat on, at least 2 cycles; each failed check
     * shows a warning and returns. A short or empty phone prompts for one. Otherwise CUSTOMER_INFO
     * is completed and CheckApptTimeAvailableTask decides whether the order is created.
     */
    public void clickToBtnSubmit() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        if (sync.get()) return;
        else sync.set(true);
        if (lstSelectedTech.isEmpty()) {
            showDialog(getString(R.string.warning), "Select the tech for appointment.");
            return;
        }

        // Only a non-fixed duration is checked against the configured minimum.
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
            if (NumberUtil.parseInt(edtDuration.getText().toString()) < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                showDialog(getString(R.string.warning), "Duration CANNOT be less than " + mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() + " minutes");
                edtDuration.requestFocus();
                return;
            }
        }


        if (edtDate.getText().toString().isEmpty()) {
            showDialog(getString(R.string.warning), "Date is required.");
            edtDate.requestFocus();
            return;
        }

        if (edtTime.getText().toString().isEmpty()) {
            showDialog(getString(R.string.warning), "Time is required.");
            edtTime.requestFocus();
            return;
        }

        if (!TextUtils.isEmpty(edtEmail.getText())) {
            if (!ConfigUtil.validateEmail(edtEmail.getText().toString())) {
                showDialog(getString(R.string.warning), "Email is not available.");
                edtEmail.requestFocus();
                return;
            }
        }

        // With a repeat interval chosen, fewer than 2 cycles is refused.
        if (spinnerWeeks != null && NumberUtil.parseInt(String.valueOf(spinnerWeeks.getSelectedItem())) > 0 && NumberUtil.parseInt(edtRepeatTimes.getText().toString()) < 2) {
            showDialog("Warning", "No. of Cycle CANNOT  be less than 2");
            edtRepeatTimes.requestFocus();
            return;
        }

        // Fewer than 12 characters means no complete formatted mobile number yet.
        if (TextUtils.isEmpty(edtMobile.getText()) || edtMobile.getText().toString().length() < 12) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage("Would you like to enter MOBILE ?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        edtMobile.requestFocus();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        // No: releases the flag, sets the no-mobile value and calls this method
                        // again after 1000 ms on myHander.
                        sync.set(false);
                        clickToRegisterNoMobile();
                        myHander.postDelayed(() -> clickToBtnSubmit(), 1000);
                    })
                    .show();
            return;
        }

        // Check Customer Info.
        if (CUSTOMER_INFO == null) CUSTOMER_INFO = new Customer();
        // A customer without an id is treated as new: the phone is stored without dashes, with NEW
        // classification, ACTIVATED status, current timestamps and this station's POS id.
        if (CUSTOMER_INFO.getId() == null) {
            CUSTOMER_INFO.setPhone(edtMobile.getText().toString().replaceAll("-", ""));
            CUSTOMER_INFO.setSocialNetwork("");
            CUSTOMER_INFO.setClassification(Classification.NEW);
            CUSTOMER_INFO.setCreatedDate(new Date());
            CUSTOMER_INFO.setLastModifiedDate(new Date());
            CUSTOMER_INFO.setStatus(UserStatus.ACTIVATED);
            CUSTOMER_INFO.setPosId(mDatabase.getStation().getPosId());
        }
        // A blank first name is saved as "Unk".
        if (!TextUtils.isEmpty(edtFirstName.getText())) {
            CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
        } else {
            CUSTOMER_INFO.setFirstName("Unk");
        }
        CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
        CUSTOMER_INFO.setEmail(edtEmail.getText().toString());

        // The phone drives the limit check; creation continues in callCreateAppt only if the check
        // passes.
        new CheckApptTimeAvailableTask(this).execute(CUSTOMER_INFO.getPhone());

    }

    /**
     * Decides whether the customer may book another appointment. The no-mobile value and unlimited
     * booking always pass. Otherwise the customer's appointments are counted, leaving out the
     * order being edited, and a count of 200 or more blocks the booking; any exception also blocks
     * it.
     */
    private static class CheckApptTimeAvailableTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentBookingSingle> bookingSingleReference;

        CheckApptTimeAvailableTask(FragmentBookingSingle referecne) {
            bookingSingleReference = new WeakReference<>(referecne);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        protected Boolean doInBackground(String... strings) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                String mPhone = strings[0];
                if (mPhone.equals("XXXXXXXXXX")) {
                    return true;
                }
                Customer customer = fragment.mDatabase.getCustomerModel().getCustomerByPhone(mPhone, fragment.mDatabase.getStation().getPosId());
                if (customer != null && (customer.getId() != null)) {
                    if (fragment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking()) {
                        return true;
                    }
                    int numOfCurrentAppt = 0;
                    List<Order> listOrders = fragment.mDatabase.getOrderModel().getListAppointmentsForCustomer(customer.getId(), fragment.mDatabase.getStation().getPosId());
                    // Counting starts only when the list already has at least 200 entries; shorter
                    // lists pass. Example: 200 entries, one of them the order being edited, count
                    // 199 and pass.
                    if (listOrders != null && listOrders.size() >= 200) {

                        for (Order order : listOrders) {
                            if (fragment.ORDER_INFO != null && fragment.ORDER_INFO.getId() != null && Objects.equals(order.getId(), fragment.ORDER_INFO.getId())) {
                                // Skip this Order because we are editing
                            } else {
                                numOfCurrentAppt++;
                            }
                        }
                        if (numOfCurrentAppt >= 200) {
                            return false;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            // Objects.equals treats a null result as a refusal.
            if (Objects.equals(b, true)) {
                fragment.callCreateAppt();
            } else {
                fragment.hideProcessing();
                fragment.showDialog(fragment.getString(R.string.warning), String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
            }
        }
    }

    /**
     * Copies the form into ORDER_INFO and starts CreateApptTask. With a repeat set, the later
     * occurrences are first checked for conflicts, and if any are found the user must confirm
     * before saving.
     */
    private void callCreateAppt() {
        if (ORDER_INFO == null) ORDER_INFO = new Order();
        ORDER_INFO.setDate(!TextUtils.isEmpty(edtDate.getText().toString()) ? DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy") : null);
        ORDER_INFO.setTime(convertTo24Hour(edtTime.getText().toString()));
        // Order timestamp = date + (time − midnight), with both times parsed as HH:mm. Example: a
        // date at 00:00 plus the gap between "00:00" and "14:30" lands at 14:30 that day. A
        // missing date or time gives 0.
        long datetimeTimestamp = (ORDER_INFO.getDate() != null && ORDER_INFO.getTime() != null && ORDER_INFO.getTime().length() != 0) ? (ORDER_INFO.getDate().getTime() - DateUtil.formatStringToDate("00:00", "HH:mm").getTime()) + DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm").getTime() : 0;
        ORDER_INFO.setOrderDate(new Date(datetimeTimestamp));
        ORDER_INFO.setRemarks(!TextUtils.isEmpty(edtRemarks.getText()) ? edtRemarks.getText().toString() : "");
        ORDER_INFO.setDuration(NumberUtil.parseInt(edtDuration.getText().toString()));
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
        ORDER_INFO.setStatus(OrderStatus.APPT);
        ORDER_INFO.setType(OrderType.APPT);
        // Restores the id of a loaded no-mobile customer when the lookup left CUSTOMER_INFO
        // without one.
        if (CUSTOMER_INFO.getId() == null && oldCustID != null) {
            CUSTOMER_INFO.setId(oldCustID);
        }
        ORDER_INFO.setCustomer(CUSTOMER_INFO);
        ORDER_INFO.setTech(lstSelectedTech.get(0));
        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());
        ORDER_INFO.setInterest("");
        ORDER_INFO.setRandomSelected(cbRandomSelected.isChecked());
        // A new order, or one without a UUID, gets a fresh UUID; CreateApptTask uses it to drop a
        // repeated create.
        if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }
        ORDER_INFO.setWarning(isWarn);
        // In category mode the chosen categories are saved. Otherwise they are derived from the
        // chosen services, one per category found by id, with List.contains skipping repeats.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        } else {
            List<ServiceCategory> categories = new ArrayList<>();
            for (Service service : selectedServices) {
                ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(service.getCategoryId());
                if (serviceCategory != null && serviceCategory.getId() != null && !categories.contains(serviceCategory)) {
                    categories.add(serviceCategory);
                }
            }
            ORDER_INFO.setSelectedServicesCat(categories);
        }
        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setRepeatTime(NumberUtil.parseInt(edtRepeatTimes.getText().toString()));

        // "0" matches no case, so selectionType stays -1 and the repeat is cleared.
        String selection = spinnerWeeks.getSelectedItem().toString();
        int selectionType = -1;
        switch (selection) {
            case "1":
                selectionType = 0;
                break;
            case "2":
                selectionType = 1;
                break;
            case "3":
                selectionType = 2;
                break;
            case "4":
                selectionType = 3;
                break;
        }
        // Maps the spinner text to a repeat: "1" to WEEK, "2" to WEEK2, "3" to WEEK3 and "4" to
        // WEEK4.
        switch (selectionType) {
            case 0:
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK);
                break;
            case 1:
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK2);
                break;
            case 2:
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK3);
                break;
            case 3:
                ORDER_INFO.setRepeat(Order.REPEAT.WEEK4);
                break;
            default:
                ORDER_INFO.setRepeat(null);
                break;
        }
        // Checks each later occurrence against the appointments from the order date on. Occurrence
        // i, for i from 1 to repeat time − 1, falls getDays() × i days later. For example, if
        // getDays() gives 14 and the repeat time is 3, the dates 14 and 28 days later are tested.
        // checkConflict returns the clashing order or null.
        if (ORDER_INFO.getRepeat() != null) {
            List<Order> confilctedOrders = new ArrayList<>();
            List<Order> orders = mDatabase.getOrderModel().findAllAppointmentFromStartDate(ORDER_INFO.getOrderDate());
            for (int i = 1; i < ORDER_INFO.getRepeatTime(); i++) {
                Order testOrder = new Order();
                testOrder.setTech(ORDER_INFO.getTech());
                testOrder.setOrderDate(DateUtil.getFutureDay(ORDER_INFO.getOrderDate(), ORDER_INFO.getRepeat().getDays() * i));
                System.out.println("CHECK " + testOrder.getOrderDate());
                Order confilticedOrder = checkConflict(testOrder, orders);
                if (confilticedOrder != null) {
                    System.out.println("CONFLICT" + confilticedOrder.getOrderDate());
                    confilctedOrders.add(confilticedOrder);
                }
            }
            if (confilctedOrders.isEmpty()) {
                System.out.println("SKIP");
                CreateApptTask createApptTask = new CreateApptTask(this);
                createApptTask.execute(ORDER_INFO);
                return;
            }
            // If there are conflicts, processing stops and the user sees the conflict dates as
            // MM/dd/yyyy h:mm a. Continue releases the flag and saves the order; Cancel only
            // releases the flag.
            hideProcessing();
            List<String> strOrders = new ArrayList<>();
            for (Order or : confilctedOrders) {
                strOrders.add(DateUtil.formatDate(or.getOrderDate(), "MM/dd/yyyy h:mm a"));
            }
            String msg = String.format("%s has appointment(s) on:\n - %s\n\n Do you still want to continue with your \nbooking WITHOUT the above date?\n\n", ORDER_INFO.getTech().getNickName().toUpperCase(), TextUtils.join("\n - ", strOrders));
            Dialog dialogConfirm = new Dialog(getContext());
            super.showConfirmDialog(dialogConfirm, getContext().getString(R.string.warning), msg, (view) -> {
                sync.set(false);
                dialogConfirm.dismiss();
                showProcessing();
                CreateApptTask createApptTask = new CreateApptTask(this);
                createApptTask.execute(ORDER_INFO);
            }, (view) -> {
                sync.set(false);
                dialogConfirm.dismiss();
            });
        } else {
            CreateApptTask createApptTask = new CreateApptTask(this);
            createApptTask.execute(ORDER_INFO);
        }
    }

    /**
     * Saves ORDER_INFO. Offline, it recomputes the order date and stores the order locally with
     * sync set to false. Online, it updates an order that has an id or creates a new one.
     * Exceptions set status code 1 with a generic message, which onPostExecute treats as a
     * failure.
     */
    private static class CreateApptTask extends AsyncTask<Order, Void, Order> {

        private WeakReference<FragmentBookingSingle> bookingByTechReference;

        CreateApptTask(FragmentBookingSingle referecne) {
            bookingByTechReference = new WeakReference<>(referecne);
        }

        protected Order doInBackground(Order... order) {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            Order mOrder = order[0];
            try {
                if (fragment == null) {
                    mOrder.setStatusCode(1);
                    mOrder.setMessage("Something is wrong!");
                    return mOrder;
                }

                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    mOrder.setSync(false);
                    long datetimeTimestamp = (mOrder.getDate() != null && mOrder.getTime() != null && mOrder.getTime().length() != 0) ? mOrder.getDate().getTime() - DateUtil.formatStringToDate("00:00", "HH:mm").getTime() + DateUtil.formatStringToDate(mOrder.getTime(), "HH:mm").getTime() : 0;
                    mOrder.setOrderDate(new Date(datetimeTimestamp));
                    fragment.mDatabase.getOrderModel().saveNewOrderToLocal(mOrder);
                } else {
                    // An order with an id already exists, so it is updated without the UUID check.
                    if (mOrder.getId() != null) {
                        mOrder = fragment.mDatabase.getOrderModel().updateOrder(mOrder);
                    } else {
                        // Check Duplicated transaction
                        if (fragment.orderTransMap.containsKey(mOrder.getUuid())) {
                            // A UUID that was already sent means this is a second create for the
                            // same order; returning null makes onPostExecute just release the
                            // flag.
                            Log.i(TAG, "DUP FOR " + mOrder.toString());
                            return null;
                        } else {
                            fragment.orderTransMap.put(mOrder.getUuid(), true);
                        }
                        mOrder = fragment.mDatabase.getOrderModel().createOrder(mOrder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mOrder.setStatusCode(1);
                mOrder.setMessage("Something is wrong!");
            }
            return mOrder;
        }

        protected void onPostExecute(Order mOrder) {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            if (mOrder == null) {
                fragment.sync.set(false);
                return;
            }
            // Status 0 means saved: this closes the dialog, frees the flag and shows a
            // confirmation, whose callback closes the management dialog and reloads its data.
            if (mOrder.getStatusCode() == 0) {
                fragment.getDialog().dismiss();
                fragment.sync.set(false);
                fragment.showDialog(null, "Appointment has been saved successfully.", dialogInterface -> {
                    if (fragment.fragmentBookingManagement != null) {
                        if(fragment.fragmentBookingManagement.getDialog() != null){
                            fragment.fragmentBookingManagement.getDialog().dismiss();
                        }
                        fragment.fragmentBookingManagement.reloadData();
                    }
                }, 1500);
            } else {
                // Any other status clears the failed time, reopens the time grid for the same tech
                // and date through clickToEdtTime, and shows the returned message after 1000 ms.
                fragment.sync.set(false);
                fragment.edtTime.getText().clear();
                fragment.clickToEdtTime();
                fragment.myHander.postDelayed(() -> fragment.showDialog(fragment.getString(R.string.warning), mOrder.getMessage()), 1000);
            }

        }
    }

    /**
     * Marks the booking as having no mobile. It hides the history button and sets the phone field
     * to XXXXXXXXXX, which textWatcherPhone matches and sends to the customer lookup.
     */
    public void clickToRegisterNoMobile() {
        if (sync.get()) return;
        else sync.set(true);
        btnShowHistory.setVisibility(View.GONE);
        if (CUSTOMER_INFO == null) CUSTOMER_INFO = new Customer();
        edtMobile.setText("XXXXXXXXXX");
        sync.set(false);
    }

    /**
     * Looks up a customer by phone and fills the form. The no-mobile value yields an empty
     * customer, as does being offline; online, the result is the found customer with the phone
     * set. onPostExecute stores the result as CUSTOMER_INFO. A positive id fills the name and
     * email and starts GetApptTask; otherwise the personal fields are cleared and a new-account
     * message is shown, unless the phone is the no-mobile value.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentBookingSingle> bookingSingleReference;

        GetCustInfoTask(FragmentBookingSingle referecne) {
            bookingSingleReference = new WeakReference<>(referecne);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        protected Customer doInBackground(String... strings) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            Customer customer = new Customer();
            try {
                String mPhone = strings[0];
                if (mPhone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    return customer;
                }
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    customer = fragment.mDatabase.getCustomerModel().getCustomerByPhone(mPhone, fragment.mDatabase.getStation().getPosId());
                    customer.setPhone(mPhone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            FragmentBookingSingle fragment = bookingSingleReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.closeAllKeyBoard();
            if (fragment.savedInstanceState == null) fragment.savedInstanceState = new Bundle();
            // The customer JSON is stored under "customer_info" in the arguments, the same key
            // that updateBundle uses.
            fragment.savedInstanceState.putString("customer_info", fragment.gson.toJson(customer));
            fragment.setArguments(fragment.savedInstanceState);

            // Fills the phone only when the field is empty, using the customer's phone or else the
            // no-mobile value.
            if (fragment.edtMobile.getText().length() == 0) {
                fragment.edtMobile.setText(customer.getPhone() == null ? "XXXXXXXXXX" : customer.getPhone());
            }
            fragment.CUSTOMER_INFO = customer;

            // The id is null-checked before the positive test unboxes it.
            if (customer.getId() != null && fragment.CUSTOMER_INFO.getId() > 0) {
                fragment.edtFirstName.setText(!TextUtils.isEmpty(fragment.CUSTOMER_INFO.getFirstName()) ? fragment.CUSTOMER_INFO.getFirstName() : "");
                fragment.edtLastName.setText(!TextUtils.isEmpty(fragment.CUSTOMER_INFO.getLastName()) ? fragment.CUSTOMER_INFO.getLastName() : "");
                fragment.edtEmail.setText(!TextUtils.isEmpty(fragment.CUSTOMER_INFO.getEmail()) ? fragment.CUSTOMER_INFO.getEmail() : "");
                if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting() != null
                        && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayCustomerHistory()) {
                    fragment.btnShowHistory.setVisibility(View.VISIBLE);
                }
                // For a known customer, GetApptTask checks the existing appointments next.
                new GetApptTask(fragment).execute();
            } else {
                fragment.hideProcessing();
                fragment.cancelPersonalInfo();
                if (!fragment.edtMobile.getText().toString().replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        fragment.showMessage(fragment.getString(R.string.msg_appt_new_account));
                    } else {
                        fragment.showMessage(fragment.getString(R.string.msg_appt_new_account_offline));
                    }
                }

            }
        }
    }

    /**
     * Loads the known customer's appointments and offers to edit the first one. Without unlimited
     * booking, 200 or more appointments lead to a limit warning and cleared personal fields.
     * Errors give an empty list, which shows nothing.
     */
    private static class GetApptTask extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingSingle> bookingByTechReference;

        GetApptTask(FragmentBookingSingle referecne) {
            bookingByTechReference = new WeakReference<>(referecne);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        protected List<Order> doInBackground(Void... voids) {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                return fragment.mDatabase.getOrderModel().getListAppointmentsForCustomer(fragment.CUSTOMER_INFO.getId(), fragment.mDatabase.getStation().getPosId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Order> listAppt) {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            // With unlimited booking, any non-empty list is offered; otherwise lists of up to 199
            // entries are.
            if (listAppt != null && !listAppt.isEmpty()) {
                // Check here if over limit Appt
                boolean isConsiderable = fragment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking() ? listAppt.size() > 0 : listAppt.size() <= 199;
                if (isConsiderable) {
                    Order order = listAppt.get(0);
                    StringBuilder apptTimeFormat = new StringBuilder();
                    apptTimeFormat.append(order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "");
                    if (!TextUtils.isEmpty(order.getTime())) {
                        Date time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                        apptTimeFormat.append(" ");
                        apptTimeFormat.append(DateUtil.convertDatetoStringByPattern("h:mm a", time));
                    }
                    // The template receives the first appointment's date as MM/dd/yyyy and, when
                    // present, its time as h:mm a.
                    String msg = String.format(fragment.getString(R.string.appt_update_template_msg), apptTimeFormat);

                    TextView title = new TextView(fragment.getContext());
                    title.setText(fragment.getContext().getString(R.string.warning));
                    title.setPadding(20, 20, 20, 20);
                    title.setTextColor(Color.WHITE);
                    title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                    title.setCompoundDrawablePadding(20);
                    title.setTextSize(26);
                    TextView txtMsg = new TextView(fragment.getContext());
                    txtMsg.setText(msg);
                    txtMsg.setPadding(30, 40, 30, 40);
                    txtMsg.setTextColor(Color.WHITE);
                    txtMsg.setTextSize(24);
                    txtMsg.setGravity(Gravity.CENTER);
                    txtMsg.setLineSpacing(2, 1.5f);
                    new AlertDialog.Builder(fragment.getContext())
                            .setCustomTitle(title)
                            .setView(txtMsg)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(fragment.getString(R.string.update_msg_uppercase), (DialogInterface.OnClickListener) (dialog, which) -> {
                                // Update makes the first appointment ORDER_INFO and loads it into
                                // the form. The booking choice instead clears the date so a new
                                // one must be picked.
                                fragment.ORDER_INFO = listAppt.get(0);
                                fragment.renderAppt(fragment.ORDER_INFO);
                            })
                            .setNegativeButton(fragment.getString(R.string.booking_msg_uppercase), (dialog, which) -> fragment.edtDate.getText().clear())
                            .show();
                } else {
                    fragment.showDialog(fragment.getString(R.string.warning), String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
                    fragment.cancelPersonalInfo();
                }
            }
            fragment.hideProcessing();
        }
    }

    /**
     * Asks the order model whether the phone carries a cancel warning. If it does, the same
     * warning dialog as in the blacklist case offers Continue or Cancel; without a warning it goes
     * on to GetCustInfoTask. Exceptions give an empty ApptWarnDTO.
     */
    private static class CheckCancelAwareTask extends AsyncTask<String, Void, ApptWarnDTO> {
        private WeakReference<FragmentBookingSingle> bookingByTechReference;
        private String mobilePhone = "";

        CheckCancelAwareTask(FragmentBookingSingle referecne) {
            bookingByTechReference = new WeakReference<>(referecne);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        protected ApptWarnDTO doInBackground(String... mPhone) {
            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                // The phone is kept in a field so onPostExecute can pass it on to GetCustInfoTask.
                mobilePhone = mPhone[0];
                return fragment.mDatabase.getOrderModel().checkWaringByCustomerPhone(mobilePhone, fragment.mDatabase.getStation().getPosId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ApptWarnDTO();
        }

        @Override
        protected void onPostExecute(ApptWarnDTO apptWarnDTO) {
            // A null result means the fragment was gone when the background step ran.
            if (apptWarnDTO == null) return;

            FragmentBookingSingle fragment = bookingByTechReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            if (apptWarnDTO != null && apptWarnDTO.isWarning()) {
                TextView title = new TextView(fragment.getContext());
                title.setText(fragment.getContext().getString(R.string.warning));
                title.setPadding(20, 20, 20, 20);
                title.setTextColor(Color.WHITE);
                title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                title.setCompoundDrawablePadding(20);
                title.setTextSize(26);
                TextView msg = new TextView(fragment.getContext());
                msg.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");
                msg.setPadding(30, 40, 30, 40);
                msg.setTextColor(Color.WHITE);
                msg.setTextSize(24);
                msg.setGravity(Gravity.CENTER);
                msg.setLineSpacing(2, 1.5f);
                new AlertDialog.Builder(fragment.getContext())
                        .setCustomTitle(title)
                        .setView(msg)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Continue", (DialogInterface.OnClickListener) (dialog, which) -> {
                            // continue with retrieve data.
                            new GetCustInfoTask(fragment).execute(mobilePhone);
                            fragment.isWarn = true;

                        })
                        .setNegativeButton("Cancel", (dialog, which) -> fragment.getDialog().dismiss())
                        .show();
                return;
            }

            new GetCustInfoTask(fragment).execute(mobilePhone);
        }
    }

    /**
     * Searches customers by the four digits entered and clears the digits afterwards. No match
     * shows a message; one match writes the formatted phone to edtMobile, which sets off
     * textWatcherPhone; several matches open showCustomersDialog. Unlike the other tasks, it
     * checks only that the fragment exists.
     */
    private static class SearchCustomer extends AsyncTask<String, Void, List<com.telrolio.app.model.Customer>> {
        private WeakReference<FragmentBookingSingle> mReference;

        SearchCustomer setmReference(FragmentBookingSingle referece) {
            mReference = new WeakReference<>(referece);
            return this;
        }

        @Override
        public void onPreExecute() {
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        public List<com.telrolio.app.model.Customer> doInBackground(String... params) {
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null) {
                return null;
            }
            List<com.telrolio.app.model.Customer> customers = fragment.mDatabase.getCustomerModel().searchCustomers(fragment.mDatabase.getStation().getPosId(), params[0]);
            return customers;
        }

        @Override
        public void onPostExecute(List<com.telrolio.app.model.Customer> customers) {
            FragmentBookingSingle fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            fragment.hideProcessing();
            fragment.edtMobileLast4.getText().clear();

            if (customers == null || customers.size() == 0) {
                fragment.showMessage("NO Record in File." + "\nPlease Re-enter Existed last 4.");
            } else {
                fragment.edtMobileLast4.getText().clear();
                if (customers.size() == 1) {
                    fragment.edtMobile.setText(FormatUtils.formatPhoneNumber(customers.get(0).getPhone()));
                } else {
                    // Show select phone.
                    fragment.showCustomersDialog(customers);

                }
            }

        }

    }


    /**
     * Chooser for several matches. Each row shows the formatted phone and the first name, passed
     * through StringUtils.padLeft to 18 characters. OK writes the chosen phone to edtMobile, which
     * starts the phone lookup, and both buttons release the busy flag.
     */
    private void showCustomersDialog(final List<Customer> customers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Customer");
        View V = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_customer, null);
        List<String> items = new ArrayList<>();
        for (Customer _cus : customers) {
            items.add(String.format("%s  %s", FormatUtils.formatPhoneNumber(_cus.getPhone().trim()),
                    StringUtils.padLeft(_cus.getFirstName().trim(), 18)));
        }
        Spinner spinnerCustomer = (Spinner) V.findViewById(R.id.spinnerCustomer);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), items.toArray(new String[0]));
        adapter.setMonospace(true);
        adapter.setTextSize(22);
        spinnerCustomer.setAdapter(adapter);
        builder.setView(V);
        builder.setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    Customer _cus = customers.get(spinnerCustomer.getSelectedItemPosition());
                    edtMobile.setText(FormatUtils.formatPhoneNumber(_cus.getPhone()));
                    dialog.cancel();
                    sync.set(false);

                })
                .setNegativeButton("CANCEL", (dialog, id) -> {
                    dialog.cancel();
                    sync.set(false);
                });
        AlertDialog dialogCusTomer = builder.create();
        dialogCusTomer.setIcon(android.R.drawable.ic_menu_more);
        dialogCusTomer.show();
        Window window = dialogCusTomer.getWindow();
        window.setLayout(444, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Moves the main spinner to the selected tech's nickname; a missing nickname gives -1.
     */
    private void renderTech() {
        int pos = lstTechNick.indexOf(lstSelectedTech.get(0).getNickName());
        spinnerTech.setSelection(pos);
    }

    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    public void setFragmentReportToday(FragmentReportToday fragmentReportToday) {
        this.fragmentReportToday = fragmentReportToday;
    }

    public void setFragmentReportByDate(FragmentReportByDate fragmentReportByDate) {
        this.fragmentReportByDate = fragmentReportByDate;
    }

    public void setFragmentReportByTech(FragmentReportByTech fragmentReportByTech) {
        this.fragmentReportByTech = fragmentReportByTech;
    }

    public void setFragmentReportAllByList(FragmentReportAllByList fragmentReportAllByList) {
        this.fragmentReportAllByList = fragmentReportAllByList;
    }

    public void setFragmentReportAllByBar(FragmentReportAllByBar fragmentReportAllByBar) {
        this.fragmentReportAllByBar = fragmentReportAllByBar;
    }

    public void setFragmentReportApptByGroup(FragmentReportApptByGroup fragmentReportApptByGroup) {
        this.fragmentReportApptByGroup = fragmentReportApptByGroup;
    }

    public void setFragmentReportApptMultiTech(FragmentReportApptMultiTech fragmentReportApptMultiTech) {
        this.fragmentReportApptMultiTech = fragmentReportApptMultiTech;
    }

    /**
     * Turns HH:mm into 12-hour text. Examples: "14:30" gives "2:30 PM", "12:05" gives "12:05 PM",
     * "09:15" keeps its zero as "09:15 AM", and "00:10" gives "00:10 AM".
     */
    public static String convertTo12Hour(String timeStr) {
        final String[] dateParts = timeStr.split(":");
        if (Integer.parseInt(dateParts[0]) < 12) {
            return dateParts[0] + ":" + dateParts[1] + " AM";
        } else if (Integer.parseInt(dateParts[0]) > 12) {
            return Integer.parseInt(dateParts[0]) - 12 + ":" + dateParts[1] + " PM";
        } else {
            return dateParts[0] + ":" + dateParts[1] + " PM";
        }
    }

    /**
     * Loads an order into the form. The tech spinner listener is detached while values are set and
     * re-attached 500 ms later, because that listener clears the time field. The customer fields
     * and phone are filled only when the customer has a positive id. Only then, and only for an
     * order with an id, are the edit state, quantity, remarks, services and categories filled.
     */
    private void renderAppt(Order order) {
        closeAllKeyBoard();
        if (order == null) return;

        if (order.getTech() != null) {
            lstSelectedTech.clear();
            lstSelectedTech.add(order.getTech());
            for (int i = 0; i < lstTechNick.size(); i++) {
                if (lstTechNick.get(i).equals(order.getTech().getNickName())) {
                    spinnerTech.setSelection(i);
                    break;
                }
            }
        }
        spinnerTech.setOnItemSelectedListener(null);
        edtDate.setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "");
        edtTime.setText(order.getTime() != null ? convertTo12Hour(order.getTime()) : "");

        edtDuration.setText(order.getDuration() != null ? FormatUtils.df0.format(order.getDuration()) : "");
        myHander.postDelayed(() -> {
            spinnerTech.setOnItemSelectedListener(onItemSelectedListenerForTech);
        }, 500);
        CUSTOMER_INFO = order.getCustomer();
        if (order.getWarning() != null) {
            isWarn = order.getWarning();
        }
        if (CUSTOMER_INFO != null && CUSTOMER_INFO.getId() != null && CUSTOMER_INFO.getId() > 0) {
            edtFirstName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getFirstName()) ? CUSTOMER_INFO.getFirstName() : "");
            edtLastName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getLastName()) ? CUSTOMER_INFO.getLastName() : "");
            edtEmail.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getEmail()) ? CUSTOMER_INFO.getEmail() : "");

            edtMobile.removeTextChangedListener(textWatcherPhone);
            ((View) edtMobileLast4.getParent()).setVisibility(View.GONE);
            // The S_APPT permission switches the phone display between formatSymbolPhoneNumber and
            // formatPhoneNumber.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
                edtMobile.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getPhone()) ? FormatUtils.formatSymbolPhoneNumber(CUSTOMER_INFO.getPhone()) : "");
            } else {
                edtMobile.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getPhone()) ? FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()) : "");
            }
            // A real phone locks the field. The no-mobile value leaves it editable and keeps the
            // customer id in oldCustID.
            if (!CUSTOMER_INFO.getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
                edtMobile.setEnabled(false);
            } else {
                oldCustID = CUSTOMER_INFO.getId();
            }
            registerNoMobile.setVisibility(View.GONE);
            edtMobile.addTextChangedListener(textWatcherPhone);
            if (order != null && order.getId() != null && order.getId() > 0) {
                ORDER_INFO = order;
                if (ORDER_INFO.getTech() != null) {
                    lstSelectedTech.clear();
                    lstSelectedTech.add(ORDER_INFO.getTech());
                    for (int i = 0; i < lstTechNick.size(); i++) {
                        if (lstTechNick.get(i).equals(ORDER_INFO.getTech().getNickName())) {
                            spinnerTech.setSelection(i);
                            break;
                        }
                    }
                }
                spinnerTech.setVisibility(View.VISIBLE);

                spinnerTech.setOnItemSelectedListener(null);
                edtQuantity.setText(ORDER_INFO.getQuantity() != null ? ORDER_INFO.getQuantity().toString() : "1");
                edtDate.setText(DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy"));
                edtRemarks.setText(ORDER_INFO.getRemarks());
                cbRandomSelected.setChecked(ORDER_INFO.getRandomSelected());
                edtTime.setText(convertTo12Hour(ORDER_INFO.getTime()));
                myHander.postDelayed(() -> {
                    spinnerTech.setOnItemSelectedListener(onItemSelectedListenerForTech);
                }, 500);
                selectedServices.clear();
                if (ORDER_INFO.getSelectedServices() != null) {
                    selectedServices.addAll(ORDER_INFO.getSelectedServices());
                }
                renderSelectedService();
                selectedServicesCat.clear();
                if (ORDER_INFO.getSelectedServicesCat() != null) {
                    selectedServicesCat.addAll(ORDER_INFO.getSelectedServicesCat());
                }
                renderSelectedServiceCat();
                // The stored duration is set after renderSelectedService, which may have locked or
                // changed the field, and the field is enabled again.
                if (ORDER_INFO.getDuration() != null) {
                    edtDuration.setEnabled(true);
                    edtDuration.setText(FormatUtils.df0.format(ORDER_INFO.getDuration()));
                }
            }
        }
    }

    /**
     * Requests the report from a fixed start date to today, both as MM/dd/yyyy text.
     */
    private void showCustomerDetailReport(Customer customer) {
        new LoadDetailReport().setmReference(this).execute(customer.getId().toString(), "01/01/2017",
                DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
    }

    /**
     * Stores the customer JSON under "customer_info" and the remarks under "remarks" in the
     * arguments. The name, email and remarks watchers call this on every change.
     */
    private void updateBundle() {
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        savedInstanceState.putString("customer_info", gson.toJson(CUSTOMER_INFO));
        savedInstanceState.putString("remarks", edtRemarks.getText().toString());
        setArguments(savedInstanceState);
    }

    /**
     * Resets the form for a new booking. It clears the personal fields, phone, date, time,
     * quantity, selected tech and warning flag, makes a new ORDER_INFO and drops CUSTOMER_INFO. It
     * also restores the default duration and its lock, selects the first spinner entry and empties
     * the arguments.
     */
    private void cancelForm() {
        cancelPersonalInfo();
        ORDER_INFO = new Order();
        CUSTOMER_INFO = null;
        edtMobile.getText().clear();
        edtMobile.requestFocus();
        edtDate.getText().clear();
        lvServices.setAdapter(null);
        edtDuration.setEnabled(!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration());
        edtTime.getText().clear();
        lstSelectedTech.clear();
        edtQuantity.getText().clear();
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
            edtDuration.setText(FormatUtils.df0.format(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
        }
        spinnerTech.setSelection(0);
        isWarn = false;
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending delayed action on myHander before destruction, then clears the
        // field.
        if (myHander != null) {
            myHander.removeCallbacksAndMessages(null);
            myHander = null;
        }
        super.onDestroy();
    }

}
