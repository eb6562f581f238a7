/*
 * Shows one salon day of appointments as a grid of tech columns and time slots, with counters and
 * report screens, and lets staff book, edit, confirm, check in, cancel or remind appointments. A
 * day load runs through GetAllApptsForSalonByChoosingDate, which fills the per-day cache mapOrders
 * and listAppts from the database. When the load finishes it calls renderData to rebuild the grid
 * adapters and updateStatistics to refresh the counters. The date buttons and date picker change
 * choosingDate and start a new load, while write actions run in the static AsyncTask classes,
 * which on completion call reloadData to clear the cache and load again. The inherited sync flag
 * keeps user actions from overlapping: handlers set it before starting work, and dialogs, tasks or
 * the delayed step at the end of renderData clear it.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptBookingAdapter;
import com.telrolio.app.adapter.ApptForRandomTechAdapter;
import com.telrolio.app.adapter.ApptHeaderTimeNewAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.TechFullAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * show out available apt info for all techs
 */
public class FragmentBookingManagement extends AbstractFragment {
    /**
     * Serializes an order to JSON so it can travel in a Bundle argument when the edit flow hands
     * it to another fragment.
     */
    private Gson gson = new Gson();
    private TextView txtTitle;
    LinearLayout lnContent;
    LinearLayout lnAppt;
    private Dialog editApptDialog;
    public Drawable refBackGround;
    public LinearLayout refTimeRow;
    private TextView displayTechDate;
    public Date choosingDate;
    private TimeUtil timeUtil = new TimeUtil();
    private Dialog dialog;
    private boolean confirmRequired;
    private OtherPaymentType selectedType;
    private RecyclerView lvTechTime;
    private RecyclerView listTimes;
    private AlertDialog dialogPickerDate;
    private Button btnPreDay1;
    private Button btnNextDay1;
    private Button btnBookingSingle;
    private Button btnBookingGroup;
    private Button btnBookingMultiTech;
    private Button btnStats;
    private Spinner spApptReport;
    LinearLayout lnStats;
    private Button btnBackToManagement;
    /**
     * Column source for the grid: random techs first, then available techs and staff, filled once
     * in onCreateView. The same order is passed to TechFullAdapter and ApptBookingAdapter, so the
     * header row and the slot columns line up.
     */
    private List<Tech> lstTechActivated = new ArrayList<>();
    private FragmentAppointment fragmentAppointment;
    /**
     * Orders of the day last loaded by GetAllApptsForSalonByChoosingDate. The filtering helpers
     * below read it, and they keep only orders whose orderDate falls inside choosingDate's day.
     */
    private List<Order> listAppts = new ArrayList<>();
    private Bundle bundle;
    private TextView txtComplete;
    private TextView txtCancel;
    private TextView txtActivePending;
    private TextView txtActiveIdling;
    private TextView txtServicing;
    private TextView txtRandomSelect;
    private TextView txtOnline;
    private TextView txtRandomRequest;
    private TextView txtTechRequest;
    private TextView txtSingle;
    private TextView txtGroup;
    public Order TEMP_ORDER;
    /**
     * Ids of techs on vacation on choosingDate. renderData rebuilds it on every render from
     * vacationHistoryList and passes it to the grid adapter.
     */
    public List<Long> onVacationTechIds = new ArrayList<>();
    /**
     * Orders of the chosen day excluding random techs, refreshed each time the random-tech dialog
     * opens so that dialog can read it through this public field.
     */
    public List<Order> listOrderExceptRandom = new ArrayList<>();
    /**
     * Toggled by the stats button. When true, the counters panel replaces the three booking
     * buttons.
     */
    public Boolean isStatsMode = false;
    ApptForRandomTechAdapter apptForRandomTechAdapter;
    /**
     * Per-day cache of orders keyed by the day formatted as MM/dd/yyyy. It is filled by the load
     * task on a background thread and read on the UI thread, which is why a concurrent map is
     * used. reloadData clears it so edited days are fetched again.
     */
    ConcurrentHashMap<String, List<Order>> mapOrders = new ConcurrentHashMap<>();
    /**
     * Loaded once per fragment instance on the first database load and reused for every later
     * date, so vacation changes made elsewhere show only in a new instance.
     */
    List<VacationHistory> vacationHistoryList;
    private Button btnBookingByTech;
    /**
     * Runs the delayed end-of-render step. onDestroy clears its callbacks and nulls it so that
     * step cannot run after the fragment is gone.
     */
    private Handler handlerDelay = new Handler();

    /**
     * Counts the given orders into eleven categories and writes each count into its TextView. One
     * order can land in several counters: for example, a completed online random-tech order adds
     * to completed, online and random request. Every order adds to exactly one of single or group
     * and one of random request or tech request.
     */
    public void updateStatistics(final List<Order> orders) {
        int pending = 0, empty = 0, techRequest = 0, comple = 0, servicing = 0, online = 0, cancel = 0, randomSelect = 0,
                group = 0, single = 0, randomRequest = 0;
        Calendar calendar = Calendar.getInstance();
        // Formatting now as HH:mm and parsing it back leaves only the time of day, in the same
        // form as order times parsed with that pattern below, so the two can be compared by clock
        // time alone.
        calendar.setTime(DateUtil.formatStringToDate(DateUtil.formatDate(new Date(), "HH:mm"), "HH:mm"));
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        Calendar choose = Calendar.getInstance();
        choose.setTime(choosingDate);
        Calendar calendar1 = Calendar.getInstance();
        for (Order order : orders) {
            if (order.getStatus() == OrderStatus.COMPLETED) {
                comple++;
            }
            if (order.getStatus() == OrderStatus.CANCELLED) {
                cancel++;
            }
            if (order.getStatus() == OrderStatus.WI || order.getStatus() == OrderStatus.TURN) {
                servicing++;
            }
            if (order.getOnline()) {
                online++;
            }
            if (order.getRandomSelected()) {
                randomSelect++;
            }
            // Each order's time string is parsed into the reused calendar1 for the comparisons
            // below.
            calendar1.setTime(DateUtil.formatStringToDate(order.getTime(), "HH:mm"));
            // Idle means an appointment still in APPT status whose time has already passed,
            // counted only when the view shows today. For example, at 14:00 today an APPT order at
            // 13:30 is counted here.
            if (order.getStatus() == OrderStatus.APPT && calendar1.before(calendar) &&
                    DateUtil.getStartDate(choosingDate).equals(DateUtil.getStartDate(new Date()))) {
                empty++;
            }
            // Grouped as (APPT and later than now on today's view) or (APPT and now earlier than
            // the chosen date). At 14:00 today an APPT at 15:00 is pending, every APPT on a future
            // day is pending, and on a past day none are. Equal times on today count as neither
            // idle nor pending.
            if (order.getStatus() == OrderStatus.APPT && calendar1.after(calendar)
                    && DateUtil.getStartDate(choosingDate).equals(DateUtil.getStartDate(new Date())) ||
                    (order.getStatus() == OrderStatus.APPT && current.before(choose))) {
                pending++;
            }
            // Multi-tech bookings carry a group id but are counted as single, so group covers only
            // grouped orders that are not multi-tech.
            if (order.getGroupId() == null || order.getMultiTech()) {
                single++;
            } else {
                group++;
            }
            // Classification goes by the tech's type only, unlike renderActionDialog, which also
            // treats the nickname RANDOM as random.
            if (order.getTech().getTechType() == Tech.TechType.RANDOM) {
                randomRequest++;
            } else {
                techRequest++;
            }
        }
        txtActivePending.setText(pending + "");
        txtActiveIdling.setText(empty + "");
        txtComplete.setText(comple + "");
        txtServicing.setText(servicing + "");
        txtOnline.setText(online + "");
        txtCancel.setText(cancel + "");
        txtRandomSelect.setText(randomSelect + "");
        txtRandomRequest.setText(randomRequest + "");
        txtTechRequest.setText(techRequest + "");
        txtSingle.setText(single + "");
        txtGroup.setText(group + "");
    }

    /**
     * Inflates the management layout, wires the header buttons, tech header, date navigation,
     * report spinner and booking buttons, and sets choosingDate to today. The first data load is
     * started from onStart, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appt_report_management, container, false);

        Button btnMainScreen = rootView.findViewById(R.id.btnMainScreen);
        txtComplete = rootView.findViewById(R.id.txtComplete);
        txtCancel = rootView.findViewById(R.id.txtCancel);
        txtActivePending = rootView.findViewById(R.id.txtActivePending);
        txtActiveIdling = rootView.findViewById(R.id.txtActiveIdling);
        txtServicing = rootView.findViewById(R.id.txtServicing);
        txtRandomSelect = rootView.findViewById(R.id.txtRandomSelect);
        txtOnline = rootView.findViewById(R.id.txtOnline);
        txtRandomRequest = rootView.findViewById(R.id.txtRandomRequest);
        txtTechRequest = rootView.findViewById(R.id.txtTechRequest);
        txtSingle = rootView.findViewById(R.id.txtSingle);
        txtGroup = rootView.findViewById(R.id.txtGroup);

        // The main button has two roles. When its text is "MAIN SCREEN" (set below for the
        // ViewAppt/MainScreen arguments) it leaves through backMainScreen; otherwise it swaps the
        // whole container to a new FragmentAppointment.
        btnMainScreen.setOnClickListener(view -> {
            // The text comparison ignores case, so it matches however the label is cased in the
            // layout.
            if (btnMainScreen.getText().toString().equalsIgnoreCase("MAIN SCREEN")) {
                if (!sync.get()) {
                    backMainScreen();
                }
            } else {
                // sync is taken before navigating, and released again only on the early return
                // when there is no fragment manager.
                if (!sync.get()) {
                    sync.set(true);
                    // Create new fragment and transaction
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    // Releasing sync here keeps the button usable when no fragment manager is
                    // available.
                    if (manager == null) {
                        sync.set(false);
                        return;
                    }
                    // The hibernation screen is shown before the transaction replaces this
                    // fragment.
                    displayHibernationScreen();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Replace whatever is in the fragment_container view with this fragment
                    transaction.replace(R.id.fragment_container, new FragmentAppointment());
                    // Commit the transaction
                    transaction.commit();
                }
            }
        });
        setButtonEffect(btnMainScreen, R.color.color_green);
        // The tech header scrolls horizontally to match the horizontal grid columns built in
        // renderData.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        // Random techs are added before regular techs, so they occupy the leftmost columns.
        lstTechActivated.addAll(mDatabase.getTechModel().getRandomTechs());
        lstTechActivated.addAll(mDatabase.getTechModel().getAvailableTechsAndStaffs());
        RecyclerView listTech = rootView.findViewById(R.id.listTechs);
        TechFullAdapter techFullAdapter = new TechFullAdapter(getContext(), lstTechActivated, 1);
        listTech.setAdapter(techFullAdapter);
        listTech.setLayoutManager(horizontalLayoutManagaer);
        // Formatting today as MM/dd/yyyy and parsing it back drops the time of day, so
        // choosingDate holds the start of the day. The day arithmetic and cache keys rely on this.
        choosingDate = DateUtil.formatStringToDate(DateUtil.formatDate(new Date(), "MM/dd/yyyy"), "MM/dd/yyyy");
        lvTechTime = rootView.findViewById(R.id.lvTechTime);
        listTimes = rootView.findViewById(R.id.listTimes);
        btnBackToManagement = rootView.findViewById(R.id.btnBackToManagement);
        lnStats = rootView.findViewById(R.id.lnStats);
        setButtonEffect(btnBackToManagement, R.color.color_blue);
        // Returning to management recreates this fragment from scratch with the
        // ViewAppt/MainScreen arguments. That clears any report shown in lnContent and the day
        // cache, and the new instance starts on today.
        btnBackToManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility changes after commit act on this instance's views, which the
                // replaced fragment discards anyway.
                txtTitle.setText("");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment appointmentFragment = new FragmentBookingManagement();
                Bundle args = new Bundle();
                args.putString("View", "ViewAppt");
                args.putString("FROM", "MainScreen");
                appointmentFragment.setArguments(args);
                // Replace whatever is in the fragment_container view with this fragment
                transaction.replace(R.id.fragment_container, appointmentFragment);
                // Commit the transaction
                transaction.commit();
                btnBookingSingle.setVisibility(View.VISIBLE);
                btnBookingGroup.setVisibility(View.VISIBLE);
                btnBookingMultiTech.setVisibility(View.VISIBLE);
                lnStats.setVisibility(View.GONE);
                displayTechDate.setVisibility(View.VISIBLE);
            }
        });
        displayTechDate = rootView.findViewById(R.id.displayTechDate);
        // Tapping the date label opens a date picker. Choosing OK sets choosingDate and starts a
        // new load. Offline, only a warning is shown.
        displayTechDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every date change needs a database load, so the network flag is checked before
                // anything else.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                // sync stays set while the picker is open. The dismiss listener releases it for
                // OK, Cancel or back, and the render step releases it after a load.
                if (!sync.get()) {
                    sync.set(true);
                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
                    final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
                    datePicker.setCalendarViewShown(true);
                    datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                    CalendarView calendarView = datePicker.getCalendarView();
                    calendarView.setDate(calendarView.getMaxDate(), false, true);
                    calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Select Date");
                    alertDialogBuilder.setView(dialogView);
                    // DatePicker months are zero-based, so the month is incremented and padded to
                    // two digits. For example, month 8 and day 5 in 2024 become "09/05/2024",
                    // which is parsed back as the start of that day.
                    alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        // month < 9 pads months 0 to 8, which display as 1 to 9; day < 10 pads
                        // days 1 to 9.
                        String chooseDate = (month < 9 ? "0" : "") + (1 + month) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                        choosingDate = DateUtil.formatStringToDate(chooseDate, "MM/dd/yyyy");
                        new GetAllApptsForSalonByChoosingDate(FragmentBookingManagement.this).execute();
                        renderSelectedDate(displayTechDate);
                    });
                    // Cancel releases sync directly; the dismiss listener below also releases it
                    // when the dialog closes any other way.
                    alertDialogBuilder.setNegativeButton("CANCEL", (dialog, which) -> {
                        sync.set(false);
                    });
                    dialogPickerDate = alertDialogBuilder.create();
                    // This listener also runs after OK, so sync is released even while the load
                    // task it started is still running.
                    dialogPickerDate.setOnDismissListener(dialogInterface -> sync.set(false));
                    dialogPickerDate.show();

                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)
                            .setLayoutParams(new LinearLayout
                                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1)
                            .setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                    // The year, month and day sub-widgets are looked up by framework ids. Each
                    // lookup returns null when the picker shows no spinners or the id is missing,
                    // in which case that part is skipped. Any EditText children found have the
                    // soft keyboard disabled on focus, so tapping a field does not open the
                    // keyboard over the dialog.
                    ViewGroup parent = datePicker.findViewById(Resources.getSystem()
                            .getIdentifier("year", "id", "android"));

                    if (parent != null) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);

                            if (child instanceof EditText) {
                                EditText editText = (EditText) child;
                                editText.setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                    parent = datePicker.findViewById(Resources.getSystem()
                            .getIdentifier("month", "id", "android"));

                    if (parent != null) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);

                            if (child instanceof EditText) {
                                EditText editText = (EditText) child;
                                editText.setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                    parent = datePicker.findViewById(Resources.getSystem()
                            .getIdentifier("day", "id", "android"));

                    if (parent != null) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);

                            if (child instanceof EditText) {
                                EditText editText = (EditText) child;
                                editText.setShowSoftInputOnFocus(false);
                            }
                        }
                    }
                }
            }
        });
        // Shows today's date in the label before any load completes.
        renderSelectedDate(displayTechDate);
        btnPreDay1 = rootView.findViewById(R.id.btnPreDay);
        setButtonEffect(btnPreDay1, R.color.color_blue);
        // Moves choosingDate back one calendar day and reloads. For example, 03/01/2024 becomes
        // 02/29/2024 because Calendar handles month and leap-year rollover. Clicks are ignored
        // while sync is set.
        btnPreDay1.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                Calendar c = Calendar.getInstance();
                c.setTime(choosingDate);
                c.add(Calendar.DAY_OF_YEAR, -1);
                choosingDate = c.getTime();
                renderSelectedDate(displayTechDate);
                new GetAllApptsForSalonByChoosingDate(FragmentBookingManagement.this).execute();
            }
        });
        btnNextDay1 = rootView.findViewById(R.id.btnNextDay);
        setButtonEffect(btnNextDay1, R.color.color_blue);
        // Mirror of the previous-day button, one day forward. sync is released later by the render
        // step after the load.
        btnNextDay1.setOnClickListener(view -> {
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
                renderSelectedDate(displayTechDate);
                new GetAllApptsForSalonByChoosingDate(FragmentBookingManagement.this).execute();
            }
        });
        // Builds a name list with "RANDOM" at index 0 followed by each available tech's nickname,
        // so tech i sits at index i + 1.
        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        String[] listName = new String[techs.size() + 1];
        listName[0] = "RANDOM";
        for (int i = 0; i < techs.size(); i++) {
            listName[i + 1] = techs.get(i).getNickName();
        }
        CustomArrayAdapter dataAdapterStaff = new CustomArrayAdapter(getContext(), listName);
        dataAdapterStaff.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterStaff.setTextSize(22);
        btnBookingSingle = rootView.findViewById(R.id.btnBookingSingle);
        setButtonEffect(btnBookingSingle, R.color.color_blue);
        btnBookingGroup = rootView.findViewById(R.id.btnBookingGroup);
        setButtonEffect(btnBookingGroup, R.color.color_blue);
        btnBookingMultiTech = rootView.findViewById(R.id.btnBookingMultiTech);
        setButtonEffect(btnBookingMultiTech, R.color.color_blue);
        btnStats = rootView.findViewById(R.id.btnStats);
        setButtonEffect(btnStats, R.color.color_blue);
        // Switches between stats mode and booking mode, swaps the button icon, and re-renders the
        // grid.
        btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counters themselves are only refreshed by updateStatistics after a load;
                // this toggle changes only what is visible.
                isStatsMode = !isStatsMode;
                if (isStatsMode) {
                    lnStats.setVisibility(View.VISIBLE);
                    btnBookingSingle.setVisibility(View.GONE);
                    btnBookingGroup.setVisibility(View.GONE);
                    btnBookingMultiTech.setVisibility(View.GONE);
                    btnStats.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_book, 0, 0, 0);
                } else {
                    lnStats.setVisibility(View.GONE);
                    btnBookingSingle.setVisibility(View.VISIBLE);
                    btnBookingGroup.setVisibility(View.VISIBLE);
                    btnBookingMultiTech.setVisibility(View.VISIBLE);
                    btnStats.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_stats, 0, 0, 0);
                }
                renderData();
            }
        });
        spApptReport = rootView.findViewById(R.id.spApptReport);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        // The spinner position selects the report: 0 is the placeholder that returns to
        // management, and 1 to 7 map in order to the report fragments in the switch below.
        String[] listReport = new String[]{"VIEW REPORTS", "TODAY BOOKINGS", "BOOKING BY DATE",
                "BOOKING BY TECH", "ALL BY LISTING", "ALL BY BARS", "BOOKING BY GROUPS", "MULTI TECH BOOKINGS"};
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), listReport);
        dataAdapter.setTextSize(22);
        spApptReport.setAdapter(dataAdapter);
        spApptReport.setSelection(0);

        lnContent = rootView.findViewById(R.id.lnContent);
        lnAppt = rootView.findViewById(R.id.lnAppt);
        // The item listener is attached only once the user touches the spinner. The initial
        // setSelection(0) and the selection callback a Spinner sends when first laid out therefore
        // cannot open a report or trigger the back-to-management click. The listener is attached
        // again on every touch, replacing the previous one.
        spApptReport.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spApptReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Any report choice hides day navigation, booking and stats controls and
                        // shows the back button. This happens before sync is checked, so it also
                        // applies when the choice is otherwise ignored.
                        btnPreDay1.setVisibility(View.GONE);
                        btnNextDay1.setVisibility(View.GONE);
                        btnBookingSingle.setVisibility(View.GONE);
                        btnBookingGroup.setVisibility(View.GONE);
                        btnBookingMultiTech.setVisibility(View.GONE);
                        lnStats.setVisibility(View.GONE);
                        btnStats.setVisibility(View.GONE);
                        displayTechDate.setVisibility(View.GONE);
                        btnBackToManagement.setVisibility(View.VISIBLE);
                        // requireNonNull throws if the fragment is no longer attached to an
                        // activity.
                        FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                        // While sync is set the selection is ignored, so a report cannot open
                        // during a load or another action. The report fragments receive this
                        // fragment through setFragmentBookingManagement.
                        if (!sync.get()) {
                            sync.set(true);
                            FragmentTransaction transaction = manager.beginTransaction();
                            // Each report case clears lnContent and sets the title before the
                            // network check. When offline it releases sync and returns without
                            // committing, leaving an empty content area with the title set.
                            switch (i) {
                                case 1:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("TODAY BOOKINGS");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportToday fragmentReportToday = new FragmentReportToday();
                                    fragmentReportToday.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportToday);
                                    transaction.commit();
                                    break;
                                case 2:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("BOOKING BY DATE");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportByDate fragmentReportByDate = new FragmentReportByDate();
                                    fragmentReportByDate.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportByDate);
                                    transaction.commit();
                                    break;
                                case 3:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("BOOKING BY TECH");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportByTech fragmentReportByTech = new FragmentReportByTech();
                                    fragmentReportByTech.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportByTech);
                                    transaction.commit();
                                    break;
                                case 4:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("ALL BY LISTING");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportAllByList fragmentReportAllByList = new FragmentReportAllByList();
                                    fragmentReportAllByList.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportAllByList);
                                    transaction.commit();
                                    break;
                                case 5:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("ALL BY BARS");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportAllByBar fragmentReportAllByBar = new FragmentReportAllByBar();
                                    fragmentReportAllByBar.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportAllByBar);
                                    transaction.commit();
                                    break;
                                case 6:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("BOOKING BY GROUPS");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportApptByGroup fragmentReportApptByGroup = new FragmentReportApptByGroup();
                                    fragmentReportApptByGroup.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportApptByGroup);
                                    transaction.commit();
                                    break;
                                case 7:
                                    lnContent.removeAllViews();
                                    txtTitle.setText("MULTI TECH BOOKINGS");
                                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                                        sync.set(false);
                                        return;
                                    }
                                    FragmentReportApptMultiTech fragmentReportApptMultiTech = new FragmentReportApptMultiTech();
                                    fragmentReportApptMultiTech.setFragmentBookingManagement(FragmentBookingManagement.this);
                                    transaction.replace(R.id.lnContent, fragmentReportApptMultiTech);
                                    transaction.commit();
                                    break;
                                // Position 0, the placeholder, acts like the back button and
                                // rebuilds the management fragment. sync stays set on the outgoing
                                // instance.
                                default:
                                    btnBackToManagement.performClick();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Returning false lets the spinner handle the touch normally and open its
                // dropdown.
                return false;
            }
        });

        // Requires arguments containing "View"; getArguments() or that string being null would
        // throw here. Opened from the main screen, this sets the main button text that switches
        // its click handler to backMainScreen.
        if (getArguments().getString("View").equalsIgnoreCase("ViewAppt")
                && getArguments().getString("FROM") != null && getArguments().getString("FROM").equalsIgnoreCase("MainScreen")) {
            btnBookingSingle.setVisibility(View.VISIBLE);
            btnBookingGroup.setVisibility(View.VISIBLE);
            btnBookingMultiTech.setVisibility(View.VISIBLE);
            lnStats.setVisibility(View.GONE);
            spApptReport.setVisibility(View.VISIBLE);
            btnMainScreen.setText("MAIN SCREEN");
        }
        // Opens the single-booking dialog with this fragment as its callback target. sync is taken
        // here and is not released in this class once the dialog is shown.
        btnBookingSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sync.get()) {
                    sync.set(true);
                    FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                    fragmentBookingSingle.setFragmentBookingManagement(FragmentBookingManagement.this);
                    fragmentBookingSingle.show(FragmentBookingManagement.this.getFragmentManager(), "booking single");
                }
            }
        });
        // Opens the group-booking dialog for a new booking, which is what a null order means to
        // displayBookingGroup.
        btnBookingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sync.get()) {
                    sync.set(true);
                    displayBookingGroup(null);
                }
            }
        });
        // Opens the multi-tech dialog for a new booking.
        btnBookingMultiTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sync.get()) {
                    sync.set(true);
                    displayMultiTech(null);
                }
            }
        });
        return rootView;
    }

    /**
     * Opens the group-booking dialog. A null order starts a new group; a given order is passed
     * along to FragmentBookingGroup. Callers are expected to have taken sync already.
     */
    public void displayBookingGroup(Order order) {
        FragmentBookingGroup fragmentBookingGroup = new FragmentBookingGroup();
        fragmentBookingGroup.setFragmentBookingManagement(FragmentBookingManagement.this, order);
        fragmentBookingGroup.show(FragmentBookingManagement.this.getFragmentManager(), "booking single");
    }

    /**
     * Same pattern as displayBookingGroup for multi-tech bookings, with a null order meaning a new
     * booking.
     */
    public void displayMultiTech(Order order) {
        FragmentBookingMultiTech fragmentBookingMultiTech = new FragmentBookingMultiTech();
        fragmentBookingMultiTech.setFragmentBookingManagement(FragmentBookingManagement.this, order);
        fragmentBookingMultiTech.show(FragmentBookingManagement.this.getFragmentManager(), "booking single");
    }

    /**
     * Entry point when a grid cell with an order is tapped. Random-tech orders open the list of
     * all that tech's orders for the day; any other order opens the edit dialog directly. The call
     * is ignored while sync is set.
     */
    public void renderActionDialog(Order order) {
        if (!this.sync.get()) {
            this.sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // A tech counts as random either by the nickname RANDOM, compared ignoring case, or by
            // its type.
            if (order.getTech().getNickName().equalsIgnoreCase("RANDOM") || order.getTech().getTechType() == Tech.TechType.RANDOM) {
                showRandomTechApptDialog(order.getTech());
            } else {
                showEditApptDialog(order, null);
            }
        }
    }

    /**
     * Builds and shows the edit dialog for one order. It fills customer, tech, duration, remarks
     * and services, wires the action buttons, then enables or hides them by group,
     * booking-management setting, status and whether confirmation is pending. The random-tech
     * adapter, when given, is kept so reloadData can refresh it after changes. Any earlier edit
     * dialog is dismissed before the new one is created.
     */
    public void showEditApptDialog(Order order, ApptForRandomTechAdapter apptForRandomTechAdapter) {
        this.apptForRandomTechAdapter = apptForRandomTechAdapter;
        //Init view content dialog
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog, null);
        TextView textViewErrorMessage = view.findViewById(R.id.textViewErrorMessage);
        TextView textFirstName = view.findViewById(R.id.textFirstName);
        TextView textCustMobile = view.findViewById(R.id.textCustMobile);
        TextView textTechNick = view.findViewById(R.id.techNick);
        TextView txtServices = view.findViewById(R.id.txtServices);
        EditText editDuration = view.findViewById(R.id.editDuration);
        // Duration input is bounded by InputFilterMinMax with "0" and "210". The stricter minimum
        // and maximum checks happen in saveEditAppt.
        editDuration.setFilters(new InputFilter[]{new InputFilterMinMax("0", "210")});
        registerShowNumberSymbolKeyBoard(editDuration, true);

        EditText textRemarks = view.findViewById(R.id.textRemarks);
        textRemarks.setText(order.getRemarks());
        registerShowKeyBoard(textRemarks);
        Button btnSave = view.findViewById(R.id.btnSave);

        EditText editAmount = view.findViewById(R.id.editAmount);
        registerShowNumberSymbolKeyBoard(editAmount, false);
        Spinner spinnerOthers = view.findViewById(R.id.spinnerOthers);
        List<String> stringList = new ArrayList<>();
        // The deposit-source spinner lists every OtherPaymentType by its enum name, so a selected
        // item converts back with valueOf.
        for (OtherPaymentType otherPaymentType : OtherPaymentType.values()) {
            stringList.add(otherPaymentType.name());
        }
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), stringList.toArray(new String[]{}));
        adapter.setTextSize(20);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOthers.setAdapter(adapter);
        spinnerOthers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Holds the chosen deposit source for the check in saveEditAppt.
                selectedType = OtherPaymentType.valueOf((String) spinnerOthers.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects entry 4 of the enum list. selectedType is then cleared so a value left from a
        // previous dialog does not count as a choice; the listener fills it again when the spinner
        // reports its selection.
        spinnerOthers.setSelection(4);
        selectedType = null;

        // A confirmation is required only for online orders without a confirmation yet, and only
        // when online confirmation is enabled in the appointment settings. In that case Save
        // becomes CONFIRM and creates a deposit payment.
        this.confirmRequired = order.getOnline()
                && order.getConfirmation() == null
                && mDatabase.getGeneralSettingModel().getAppointmentSetting().isEnableOnlineConfirm();
        if (confirmRequired) {
            btnSave.setText("CONFIRM");
        } else {
            // When confirmation is not required, the amount and source rows are hidden unless
            // online confirmation is enabled and the order is online. When they stay visible they
            // only show the existing deposit, so both inputs are disabled.
            if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().isEnableOnlineConfirm() || !order.getOnline()) {
                ((View) editAmount.getParent()).setVisibility(View.GONE);
                ((View) spinnerOthers.getParent()).setVisibility(View.GONE);
            }
            editAmount.setEnabled(false);
            spinnerOthers.setEnabled(false);
        }

        // An existing confirmation fills in its deposit total and reselects its source by name in
        // the enum list.
        if (order.getConfirmation() != null) {
            editAmount.setText(FormatUtils.df2.format(order.getConfirmation().getTotal()));
            spinnerOthers.setSelection(stringList.indexOf(order.getConfirmation().getCheckingNumber()));
        }


        textFirstName.setText(order.getCustomer().getFirstName());
        textCustMobile.setText(FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()));
        // With the S_APPT permission enabled the phone is shown through formatSymbolPhoneNumber
        // instead of the plain formatter.
        if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
            textCustMobile.setText(FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()));
        } else {
            textCustMobile.setText(FormatUtils.formatSymbolPhoneNumber(order.getCustomer().getPhone()));
        }
        textTechNick.setText(order.getTech().getNickName());
        editDuration.setText(FormatUtils.df0.format(order.getDuration()));
        TextView txtTitle = view.findViewById(R.id.txtServiceLabel);
        // The label and list show service names when the order has selected services, otherwise
        // category names. Both lists are de-duplicated by name, so two of the same service show
        // once.
        txtTitle.setText(!order.getSelectedServices().isEmpty() ? "Services :" : "Categories :");
        List<String> services = new ArrayList<>();
        for (Service service : order.getSelectedServices()) {
            if (!services.contains(service.getName())) {
                services.add(service.getName());
            }
        }
        if (services.isEmpty()) {
            for (ServiceCategory category : order.getSelectedServicesCat()) {
                if (!services.contains(category.getName())) {
                    services.add(category.getName());
                }
            }
        }
        txtServices.setText(TextUtils.join("\n", services));
        final Button btnPrintCustFirst = view.findViewById(R.id.btnPrintCustFirst);
        setButtonEffect(btnPrintCustFirst, R.color.color_blue);
        // Printing goes through displayPrint, which uses sync and reconnects the printer if
        // needed.
        btnPrintCustFirst.setOnClickListener(view12 -> {
            if (order != null && order.getCustomer() != null) {
                displayPrint(order);
            }
        });
        final Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_blue);
        // Cancel takes sync, then opens the confirmation dialog. Offline, it shows the warning and
        // returns with sync still set.
        btnCancel.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            cancelAppt(order);
        });
        final Button btnSwitchToGroup = view.findViewById(R.id.btnSwitchToGroup);
        setButtonEffect(btnSwitchToGroup, R.color.color_blue);
        // Switching a single order to a group uses the group dialog when booking management is
        // enabled. Otherwise it goes to FragmentAppointment, with the order as JSON and BackTo
        // "Edit Group" added to this fragment's own arguments bundle.
        btnSwitchToGroup.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                displayBookingGroup(order);
            } else {
                // The arguments bundle is reused when present, so these keys are added to this
                // fragment's existing arguments.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("order", gson.toJson(order));
                args.putString("BackTo", "Edit Group");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment appointmentFragment = new FragmentAppointment();
                appointmentFragment.setArguments(args);
                transaction.replace(R.id.fragment_container, appointmentFragment);
                transaction.commit();
                sync.set(false);
            }
        });
        // Turns a single order into a multi-tech booking by opening the multi-tech dialog with it.
        final Button btnSwitchToMulti = view.findViewById(R.id.btnSwitchToMulti);
        setButtonEffect(btnSwitchToMulti, R.color.color_blue);
        btnSwitchToMulti.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            displayMultiTech(order);
        });
        final Button btnCancelAll = view.findViewById(R.id.btnCancelAll);
        setButtonEffect(btnCancelAll, R.color.color_blue);
        // After a YES, dismisses the edit dialog and cancels the order's whole group through
        // UpdateApptGroupTask. NO releases sync.
        btnCancelAll.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Confirmation");
            alertDialogBuilder
                    .setMessage("Are you sure to Cancel All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        editApptDialog.dismiss();
                        // UpdateApptGroupTask releases sync and reloads when it finishes.
                        UpdateApptGroupTask updateApptGroupTask = new UpdateApptGroupTask(this);
                        updateApptGroupTask.setStatus(OrderStatus.CANCELLED);
                        updateApptGroupTask.execute(order);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    }).show();
        });
        final Button btnCancelYear = view.findViewById(R.id.btnCancelYear);
        setButtonEffect(btnCancelYear, R.color.color_blue);
        // Same task and status as cancel-all. The button is shown only for orders with a repeat
        // rule, and the task decides between the repeat update and the group update.
        btnCancelYear.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Confirmation");
            alertDialogBuilder
                    .setMessage("Are you sure to Cancel All this Year-round?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        editApptDialog.dismiss();
                        UpdateApptGroupTask updateApptGroupTask = new UpdateApptGroupTask(this);
                        updateApptGroupTask.setStatus(OrderStatus.CANCELLED);
                        updateApptGroupTask.execute(order);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    }).show();
        });
        // Orders without a repeat rule cannot use the year-round cancel.
        btnCancelYear.setVisibility(order.getRepeat() == null ? View.GONE : View.VISIBLE);
        final Button btnCheckInAll = view.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btnCheckInAll, R.color.color_blue);
        // Checks in the whole group by moving it to WI, which also stamps the walk-in time in
        // UpdateApptGroupTask.
        btnCheckInAll.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Confirmation");
            alertDialogBuilder
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        editApptDialog.dismiss();
                        UpdateApptGroupTask updateApptGroupTask = new UpdateApptGroupTask(this);
                        updateApptGroupTask.setStatus(OrderStatus.WI);
                        updateApptGroupTask.execute(order);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    }).show();
        });
        final Button btnReminder = view.findViewById(R.id.btnReminder);
        setButtonEffect(btnReminder, R.color.color_blue);
        // Sends a reminder for this order through ReminderApptTask after closing the edit dialog.
        // It does not check sync.
        btnReminder.setOnClickListener(view1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // Closing the edit dialog runs its dismiss listener, which releases sync before the
            // task starts.
            if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            reminderAppointment(order);
        });
        final Button btnEdit = view.findViewById(R.id.btnEdit);
        setButtonEffect(btnEdit, R.color.color_blue);
        // Opens the full editor for the order. With booking management enabled, single orders go
        // to the single-booking dialog and grouped ones to the multi-tech or group dialog.
        // Otherwise the whole container switches to FragmentAppointment.
        btnEdit.setOnClickListener(view1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            // The setting decides between in-place dialogs and replacing the container with
            // FragmentAppointment.
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                // The single-booking dialog gets the order as JSON with BackTo "Edit" in this
                // fragment's reused arguments bundle.
                if (order.getGroupId() == null) {
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString("order", gson.toJson(order));
                    args.putString("BackTo", "Edit");
                    FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                    fragmentBookingSingle.setArguments(args);
                    fragmentBookingSingle.setFragmentBookingManagement(FragmentBookingManagement.this);
                    fragmentBookingSingle.show(FragmentBookingManagement.this.getFragmentManager(), "booking single");
                } else {
                    // Grouped orders open the dialog matching how they were booked.
                    if (order.getMultiTech()) {
                        displayMultiTech(order);
                    } else {
                        displayBookingGroup(order);
                    }
                }
            } else {
                // Without booking management, only single orders and plain groups navigate away. A
                // grouped multi-tech order gets no editor here, only the dialog dismissal.
                if (order.getGroupId() == null) {
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString("order", gson.toJson(order));
                    args.putString("BackTo", "Edit");
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment appointmentFragment = new FragmentAppointment();
                    appointmentFragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, appointmentFragment);
                    transaction.commit();
                }
                // Plain groups use BackTo "Edit Group" so FragmentAppointment can tell the two
                // edit modes apart.
                if (order.getGroupId() != null && !order.getMultiTech()) {
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString("order", gson.toJson(order));
                    args.putString("BackTo", "Edit Group");
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment appointmentFragment = new FragmentAppointment();
                    appointmentFragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, appointmentFragment);
                    transaction.commit();
                }
            }
        });
        final Button btnCheckIn = view.findViewById(R.id.btnCheckIn);
        setButtonEffect(btnCheckIn, R.color.color_blue);
        // Check-in moves the order to WI through toGuestListAppointment after the edit dialog
        // closes.
        btnCheckIn.setOnClickListener(view1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            toGuestListAppointment(order);
        });
        // Check-in is allowed only for appointments on today's date, compared as MM/dd/yyyy
        // strings. An appointment on another day gets a disabled, half-transparent button.
        if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate()).
                equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
            btnCheckIn.setEnabled(false);
            btnCheckIn.setAlpha(0.5f);
        }
        // Only one edit dialog is kept. Reopening dismisses the previous one first, and its
        // dismiss listener releases sync.
        if (this.editApptDialog != null) {
            this.editApptDialog.dismiss();
        }
        this.editApptDialog = new Dialog(getContext());
        this.editApptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.editApptDialog.setContentView(view);
        // Whatever closes the dialog, the duration field's keyboard is hidden and sync is
        // released.
        this.editApptDialog.setOnDismissListener(dialogInterface -> {
            hideSoftKeyboard(editDuration);
            sync.set(false);
        });
        this.editApptDialog.show();
        // sync is released once the dialog is visible, so its own buttons can take the flag again.
        sync.set(false);
        this.editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = this.editApptDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.y = 0;
        this.editApptDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The red close button only dismisses; the dismiss listener does the cleanup.
        final Button btnCancel2 = (Button) view.findViewById(R.id.btnCancel2);
        setButtonEffect(btnCancel2, R.color.color_red);
        btnCancel2.setOnClickListener(view1 -> editApptDialog.dismiss());

        setButtonEffect(btnSave, R.color.color_blue);
        // Saving is delegated to EditApptClickListener, which is given the inputs it needs to call
        // saveEditAppt.
        btnSave.setOnClickListener(new EditApptClickListener(this, editAmount, spinnerOthers, order, textRemarks, editDuration,
                textViewErrorMessage));

        // Switch-to-multi and switch-to-group are offered only for single orders. With booking
        // management disabled, only switch-to-group is re-shown, by the next check.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()
                && order.getGroupId() == null) {
            btnSwitchToMulti.setVisibility(View.VISIBLE);
            btnSwitchToGroup.setVisibility(View.VISIBLE);
        } else {
            btnSwitchToMulti.setVisibility(View.GONE);
            btnSwitchToGroup.setVisibility(View.GONE);
        }
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()
                && order.getGroupId() == null) {
            btnSwitchToGroup.setVisibility(View.VISIBLE);
        }
        // Cancel-all is shown for any grouped order, and check-in-all only for grouped orders that
        // are not multi-tech.
        if (order.getGroupId() != null) {
            btnCancelAll.setVisibility(View.VISIBLE);
            if (!order.getMultiTech()) {
                btnCheckInAll.setVisibility(View.VISIBLE);
            }
        } else {
            btnCancelAll.setVisibility(View.GONE);
            btnCheckInAll.setVisibility(View.GONE);
        }
        // Orders past APPT status, or awaiting confirmation, get every action disabled except
        // Save/CONFIRM and close. A pending online booking must be confirmed before it can be
        // edited.
        if (order.getStatus() != OrderStatus.APPT || confirmRequired) {
            btnSwitchToMulti.setEnabled(false);
            btnSwitchToGroup.setEnabled(false);
            btnCancelAll.setEnabled(false);
            btnCancelYear.setEnabled(false);
            btnCheckInAll.setEnabled(false);
            btnCheckIn.setEnabled(false);
            btnReminder.setEnabled(false);
            btnEdit.setEnabled(false);
            btnCancel.setEnabled(false);
            btnPrintCustFirst.setEnabled(false);
            editDuration.setEnabled(false);
        }
    }

    /**
     * Handles Save in the edit dialog. A pending confirmation first builds a PENDING OTHER-type
     * payment and asks for confirmation. The duration is then checked against the minimum from
     * settings and a maximum set by the next appointment, and updateDuration writes changes only
     * when duration or remarks differ.
     */
    void saveEditAppt(EditText editAmount, Spinner spinnerOthers, Order order, EditText textRemarks, EditText editDuration,
                      TextView textViewErrorMessage, View view12) {
            // A typed deposit needs a chosen source. When the amount is empty, the payment is
            // still built with a total from NumberUtil.parseDouble of the empty text.
            if (confirmRequired) {
                if (!TextUtils.isEmpty(editAmount.getText()) && selectedType == null) {
                    showMessage("Please Select Payment Source!");
                    return;
                }
                Payment payment = new Payment();
                payment.setCreatedDate(new Date());
                payment.setStatus(PaymentStatus.PENDING);
                payment.setType(PaymentType.OTHER);
                // The source is stored by enum name in the payment's checking number, which the
                // edit dialog reads back through indexOf.
                if (spinnerOthers.getSelectedItem() != null) {
                    payment.setCheckingNumber(OtherPaymentType.valueOf(spinnerOthers.getSelectedItem().toString()).name());
                }
                payment.setTotal(NumberUtil.parseDouble(editAmount.getText().toString()));
                confirmAppt(order, payment, editAmount, textRemarks);
            }
            // This guard returns without any validation when another action holds sync.
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            boolean isValid = true;
            // NumberUtil.parseInt converts the typed minutes; the result is checked against the
            // bounds below.
            int duration = NumberUtil.parseInt(editDuration.getText().toString());
            String remark = textRemarks.getText().toString();
            //Validate time
            int maxDuration = 120;
            // The default maximum is 120 minutes. An order already 120 minutes or longer keeps its
            // own length as the maximum, so a 150-minute order can be saved unchanged.
            if (order.getDuration() >= 120) {
                maxDuration = order.getDuration();
            }
            // For a regular tech with a following appointment, the maximum becomes the gap between
            // the two start times, the compareTime value divided by 60000 milliseconds per minute.
            // For example, 10:00 followed by 10:45 caps the duration at 45. nextAppt is linked in
            // renderData.
            if (order.getTech().getTechType() != Tech.TechType.RANDOM && order.getNextAppt() != null) {
                maxDuration = DateUtil.compareTime(order.getNextAppt().getTime(), order.getTime()) / 60000;
            }
            // Minimum duration is 15 unless appointment settings exist, in which case their
            // minimum is used.
            int minDuraton = 15;
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null) {
                minDuraton = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();
            }

            // For example, with minimum 15, a typed 10 shows "Duration CANNOT be less than 15
            // mins" and the dialog stays open.
            if (duration < minDuraton) {
                textViewErrorMessage.setText(String.format("Duration CANNOT be less than %s mins", minDuraton));
                isValid = false;
            } else if (duration > maxDuration) {
                textViewErrorMessage.setText(String.format("Duration CANNOT Exceed %s mins", maxDuration));
                isValid = false;
            } else {
                // Valid input releases sync and closes the dialog before writing, so the update
                // task can take sync itself.
                sync.set(false);
                if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                updateDuration(order, duration, remark);
            }
            // Invalid input leaves the dialog open with its error message showing.
            if (isValid) {
                editApptDialog.dismiss();
            }
            sync.set(false);
    }

    /**
     * Asks for confirmation of a pending online booking. OK attaches the payment as the order's
     * confirmation, copies the remarks, saves through UpdateOrderTask and closes the edit dialog,
     * this prompt and the dialog in the field. Cancel closes only the prompt.
     */
    private void confirmAppt(Order order, Payment payment, EditText editAmount, EditText textRemarks) {

        // The message includes the deposit, formatted with df2max, and its source only when an
        // amount was typed.
        String content = TextUtils.isEmpty(editAmount.getText()) ? "Are you sure to CONFIRM this Appointment ?" :
                String.format("Are you sure to CONFIRM this Appointment with deposit: $ %s from %s ?"
                        , FormatUtils.df2max.format(payment.getTotal()), payment.getCheckingNumber());
        Dialog dialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        txtMessage.setText(content);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnOK.setOnClickListener(view -> {
            order.setConfirmation(payment);
            order.setRemarks(textRemarks.getText().toString());
            new UpdateOrderTask(this).execute(order);
            if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The prompt is centered with a fixed width of 700 pixels and a height that wraps its
        // content.
        dialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Prints the appointment slip. If the printer is not connected it is initialized once and
     * checked again; if the check still fails, a message is shown instead. sync is held only for
     * the duration of this call.
     */
    private void displayPrint(Order order) {
        if (!sync.get()) {
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                PrinterUtils.printAppt(order);
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
            sync.set(false);
        }
    }

    /**
     * Random-tech cells show all that tech's orders for the day instead of one order.
     */
    private void showRandomTechApptDialog(Tech nextTechRandom) {
        processAndRenderDataForRandomTech(nextTechRandom);
    }

    /**
     * Checks the order in as a walk-in: status WI and the walk-in, order and modified times set to
     * now. UpdateOrderTask saves it and releases sync when done.
     */
    private void toGuestListAppointment(Order order) {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        // These changes are made on the in-memory order before the save task runs.
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new UpdateOrderTask(FragmentBookingManagement.this).execute(order);
    }

    /**
     * Each time the fragment starts, the chosen day is loaded. Offline, only a warning is shown
     * and the appointment fragment's sync is released so it is not left locked.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            return;
        }
        new GetAllApptsForSalonByChoosingDate(FragmentBookingManagement.this).execute();
    }

    /**
     * Shows the chosen day as its uppercased weekday and date separated by a dash. If choosingDate
     * is null the label is cleared.
     */
    private void renderSelectedDate(TextView displayTechDate) {
        String strDate = "";
        if (choosingDate != null) {
            strDate = DateUtil.formatDate(choosingDate, "E").toUpperCase();
            strDate = strDate + "  -  " + DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(strDate);
    }

    /**
     * The reminder is sent for the order id in ReminderApptTask.
     */
    private void reminderAppointment(Order order) {
        new FragmentBookingManagement.ReminderApptTask(this).execute(order.getId());
    }

    /**
     * Public save entry used by the booking dialogs; the task reloads the day afterwards.
     */
    public void updateOrder(Order order) {
        new UpdateOrderTask(FragmentBookingManagement.this).execute(order);
    }

    /**
     * Writes only when the duration or remarks changed. An unchanged save starts no task.
     */
    private void updateDuration(Order order, int duration, String remark) {
        if (duration != order.getDuration() || !remark.equals(order.getRemarks())) {
            order.setDuration(duration);
            order.setRemarks(remark);
            new UpdateOrderTask(FragmentBookingManagement.this).execute(order);
        }
    }

    /**
     * Gives this fragment a FragmentAppointment whose sync flag it releases after renders and when
     * offline in onStart.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Clears pending callbacks so the delayed end-of-render step cannot run on a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (handlerDelay != null) {
            handlerDelay.removeCallbacksAndMessages(null);
            handlerDelay = null;
        }
        super.onDestroy();
    }

    /**
     * Asks before cancelling a single appointment. OK starts CancelApptTask and closes the edit
     * dialog, this prompt and the dialog in the field. Cancel closes the prompt and releases sync,
     * which the edit dialog's cancel handler took.
     */
    private void cancelAppt(Order order) {
        Dialog dialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Only this path releases sync directly; after OK the task releases it.
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            sync.set(false);
        });
        btnOK.setOnClickListener(view -> {
            new CancelApptTask(FragmentBookingManagement.this).execute(order);
            if (this.editApptDialog != null && this.editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Filters listAppts to the chosen day and one tech by id. Both comparisons are strict, so an
     * order timestamped exactly at the day's start or end date is left out.
     */
    private List<Order> getOrdersByDateForRandomTech(Tech tech) {
        Date startDate = DateUtil.getStartDate(choosingDate);
        Date endDate = DateUtil.getEndDate(choosingDate);
        List<Order> randomTechOrders = new ArrayList<>();
        for (Order order : listAppts) {
            // orderDate must be non-null for every order in listAppts.
            if (order.getOrderDate().before(endDate) && order.getOrderDate().after(startDate)) {
                if (Objects.equals(order.getTech().getId(), tech.getId())) {
                    randomTechOrders.add(order);
                }
            }
        }
        return randomTechOrders;
    }

    /**
     * Reads the chosen day from the cache and keeps the orders of one tech, matching ids as long
     * values. If the day is not cached yet, the result is an empty list.
     */
    public List<Order> getOrdersByDateFromHashMapForRandomTech(Tech tech) {
        List<Order> randomTechOrders = new ArrayList<>();
        String key = "";
        if (choosingDate == null) {
            key = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
        } else {
            key = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }

        List<Order> orders = new ArrayList<>();
        // ConcurrentHashMap holds no null values, so a present key always yields a list; the null
        // check below is only a fallback.
        if (mapOrders.containsKey(key)) {
            orders = mapOrders.get(key);
        }
        if (orders == null) {
            orders = new ArrayList<>();
        }
        for (Order order : orders) {
            if (order.getTech().getId().longValue() == tech.getId().longValue()) {
                randomTechOrders.add(order);
            }
        }
        return randomTechOrders;
    }

    /**
     * Same day filter as above, keeping only orders whose tech id is greater than 10 and whose
     * tech is not of RANDOM type.
     */
    private List<Order> getOrdersByDateNotIncludeRandomTech() {
        Date startDate = DateUtil.getStartDate(choosingDate);
        Date endDate = DateUtil.getEndDate(choosingDate);
        List<Order> orders = new ArrayList<>();
        for (Order order : listAppts) {
            if (order.getOrderDate().before(endDate) && order.getOrderDate().after(startDate)) {
                if (order.getTech().getId() > 10L && order.getTech().getTechType() != Tech.TechType.RANDOM) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }

    /**
     * Day filter over listAppts without a tech condition.
     */
    private List<Order> getOrdersByDate() {
        Date startDate = DateUtil.getStartDate(choosingDate);
        Date endDate = DateUtil.getEndDate(choosingDate);
        List<Order> orders = new ArrayList<>();
        for (Order order : listAppts) {
            if (order.getOrderDate().before(endDate) && order.getOrderDate().after(startDate)) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * Rebuilds the grid for choosingDate from the cached day. It picks that weekday's open hours
     * and sizes the grid from them, links each tech's consecutive orders through nextAppt,
     * recomputes vacation ids, and installs new column and header adapters. A delayed step then
     * hides the processing indicator and releases sync.
     */
    private void renderData() {
        // Reads the cache, not the listAppts field, so it shows whatever day is cached under
        // choosingDate.
        List<Order> listAppts = getOrdersByDateFromHashMap();
        if (listAppts != null) {
            List<OpenHours> listOpenHours = mDatabase.getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
            OpenHours openHours = new OpenHours();
            String day = "";
            // Locale.US makes the weekday abbreviation English, so it matches the case labels
            // whatever the device language.
            if (choosingDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
                day = sdf.format(choosingDate).toUpperCase();
            }
            // Open hours are indexed Monday 0 through Sunday 6. If no day name is found, a blank
            // OpenHours is used.
            switch (day) {
                case "MON":
                    openHours = listOpenHours.get(0);
                    break;
                case "TUE":
                    openHours = listOpenHours.get(1);
                    break;
                case "WED":
                    openHours = listOpenHours.get(2);
                    break;
                case "THU":
                    openHours = listOpenHours.get(3);
                    break;
                case "FRI":
                    openHours = listOpenHours.get(4);
                    break;
                case "SAT":
                    openHours = listOpenHours.get(5);
                    break;
                case "SUN":
                    openHours = listOpenHours.get(6);
                    break;
                default:
                    break;
            }
            // The hour and minute are joined as "H:M" and parsed with the HH:mm pattern, giving
            // time-of-day values that compare with the fixed 08:00 and 22:00 bounds below.
            Calendar fromDate = Calendar.getInstance();
            Calendar toDate = Calendar.getInstance();
            fromDate.setTime(DateUtil.formatStringToDate(openHours.getFromHour() + ":" + openHours.getFromMinute(), "HH:mm"));
            toDate.setTime(DateUtil.formatStringToDate(openHours.getToHour() + ":" + openHours.getToMinute(), "HH:mm"));

            // The grid's full range runs from 08:00 to 22:00. Time before opening is measured in
            // 15-minute slots: opening at 09:30 gives 90 minutes, which is 6.0 slots.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(DateUtil.formatStringToDate("08:00", "HH:mm"));
            long diff = fromDate.getTime().getTime() - startCalendar.getTime().getTime();
            double offsetStart = diff / (15 * 60 * 1000.0);

            // Time after closing is measured the same way up to 22:00: closing at 20:00 gives 8
            // slots.
            startCalendar.setTime(DateUtil.formatStringToDate("22:00", "HH:mm"));
            diff = startCalendar.getTime().getTime() - toDate.getTime().getTime();
            double offSetEnd = diff / (15 * 60 * 1000.0);
            // One slot fewer is trimmed at the end, so a 20:00 close trims 7 slots, not 8.
            offSetEnd--;

            // ordersOfTech is created but never filled in this method.
            List<Order> ordersOfTech = new ArrayList<>();
            Map<Long, List<String>> listParkTechTime = new HashMap<>();
            List<String> times = null;
            // For each tech, collects the start time of each of its orders and the following
            // 15-minute slots that order covers, into a map keyed by tech id that holds only techs
            // with orders.
            for (Tech tech : lstTechActivated) {
                times = new ArrayList<>();
                Order currentOrder = null;
                for (Order order : listAppts) {
                    if (Objects.equals(order.getTech().getId(), tech.getId())) {
                        times.add(order.getTime());
                        // A duration covers duration / 15 slots, including the start. A 45-minute
                        // order at 10:00 fills 10:00, 10:15 and 10:30. Integer division means 20
                        // minutes fills only the start slot, and a null duration also counts as
                        // one slot.
                        int extraSlots = order.getDuration() != null ? order.getDuration() / 15 - 1 : 0;
                        Date date = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        while (extraSlots > 0) {
                            calendar.add(Calendar.MINUTE, 15);
                            times.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
                            extraSlots--;
                        }
                        // Each order of this tech gets the tech's next order in list order as its
                        // nextAppt; saveEditAppt uses that to cap the duration. The last order's
                        // nextAppt is not touched.
                        if (currentOrder != null) {
                            currentOrder.setNextAppt(order);
                        }
                        currentOrder = order;
                    }
                }
                if (!times.isEmpty()) {
                    listParkTechTime.put(tech.getId(), times);
                }
            }

            // A tech counts as on vacation when a vacation started on or before the chosen day and
            // has no end or ends on or after it. Each id is added once even when several records
            // match.
            onVacationTechIds = new ArrayList<>();
            if (vacationHistoryList != null) {
                for (VacationHistory v : vacationHistoryList) {
                    if (v.getStartedDate().compareTo(choosingDate) <= 0
                            && (v.getEndedDate() == null || v.getEndedDate().compareTo(choosingDate) >= 0)
                            && !onVacationTechIds.contains(v.getTechId())) {
                        onVacationTechIds.add(v.getTechId());
                    }
                }
            }

            // Each 15-minute slot is 30 pixels out of a 1780-pixel full day. For example, opening
            // at 09:30 and closing at 20:00 trim 180 and 210 pixels, leaving 1390.
            int heightLnAppt = 1780;
            int heightColumn = 30;
            double sum = offsetStart * heightColumn;
            int intOffsetStart = (int) Math.round(sum);
            sum = offSetEnd * heightColumn;
            int intOffsetEnd = (int) Math.round(sum);

            ViewGroup.LayoutParams params = lnAppt.getLayoutParams();
            // The appointment area height is reduced by the trimmed opening and closing offsets
            // computed above.
            params.height = heightLnAppt - intOffsetStart - intOffsetEnd;
            params.width = params.width;
            lnAppt.setLayoutParams(params);
            // A new adapter is built on each render with the tech columns, vacation ids and
            // open-hour range; it gets the day's orders and this fragment for its callbacks.
            ApptBookingAdapter apptAdapter = new ApptBookingAdapter(FragmentBookingManagement.this, getContext(),
                    lstTechActivated, onVacationTechIds, fromDate.getTime(), toDate.getTime(), openHours);
            apptAdapter.setOrderList(listAppts);
            lvTechTime.setAdapter(apptAdapter);
            LinearLayoutManager horizontalLayoutManagaerLvTechTime = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                    false);
            lvTechTime.setLayoutManager(horizontalLayoutManagaerLvTechTime);

            // The time header adapter gets a single empty entry and the day and open hours, from
            // which it lays out the time scale.
            String[] listTime = new String[]{""};
            ApptHeaderTimeNewAdapter apptHeaderTimeAdapter = new ApptHeaderTimeNewAdapter(choosingDate, mDatabase, getContext(), listTime, openHours);
            listTimes.setAdapter(apptHeaderTimeAdapter);

            LinearLayoutManager horizontalLayoutManagaerListTime = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                    false);
            listTimes.setLayoutManager(horizontalLayoutManagaerListTime);
        }
        // 500 ms after rendering, the processing indicator is hidden and sync is released here and
        // on the appointment fragment. This delayed step is what unlocks the date buttons after a
        // load.
        handlerDelay.postDelayed(() -> {
            hideProcessing();
            sync.set(false);
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
        }, 500);
    }

    /**
     * Returns the cached orders for choosingDate, or for today if it is null. A day not yet cached
     * gives an empty list.
     */
    private List<Order> getOrdersByDateFromHashMap() {
        String key = "";
        if (choosingDate == null) {
            key = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
        } else {
            key = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        if (mapOrders.containsKey(key)) {
            return mapOrders.get(key);
        }
        return new ArrayList<>();
    }

    /**
     * Opens DialogApptRandom with one random tech's orders for the day. It first refreshes
     * listOrderExceptRandom so the dialog can use the other techs' orders.
     */
    private void processAndRenderDataForRandomTech(Tech tech) {
        List<Order> listAppts = getOrdersByDateFromHashMapForRandomTech(tech);
        // This filter uses listAppts, the last loaded day, rather than the cache.
        listOrderExceptRandom = getOrdersByDateNotIncludeRandomTech();
        if (listAppts != null) {
            DialogApptRandom dialog = new DialogApptRandom();
            dialog.setRandomOrders(listAppts);
            dialog.setFragmentBookingManagement(FragmentBookingManagement.this);
            dialog.show(FragmentBookingManagement.this.getFragmentManager(), "");
        }
    }

    /**
     * Stores a bundle passed in from outside; nothing else in this class reads it.
     */
    public void shareBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Button getBtnBookingByTech() {
        return btnBookingByTech;
    }

    public Button getBtnBackToManagement() {
        return btnBackToManagement;
    }

    /**
     * Refreshes the random-tech adapter if one is attached, drops every cached day, and reloads
     * the chosen day from the database. This runs after each write task.
     */
    public void reloadData() {
        if (apptForRandomTechAdapter != null) {
            apptForRandomTechAdapter.notifyDataSetChanged();
        }
        // The whole cache is cleared, not only the edited day, so other days are fetched again
        // when visited.
        mapOrders.clear();
        new GetAllApptsForSalonByChoosingDate(FragmentBookingManagement.this).execute();
    }

    public Dialog getDialog() {
        return dialog;
    }


    /**
     * Applies one status to an order's whole set of bookings in the background. Orders without a
     * group go through updateAppointmentRepeat. Grouped orders reload the head order by their
     * group id and go through updateGroupAppointmentByGroup. It holds the fragment weakly so a
     * running task does not keep it alive.
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        OrderStatus status;

        public void setStatus(OrderStatus status) {
            this.status = status;
        }

        /**
         * Every callback reads the fragment from this reference and stops if it has been
         * collected.
         */
        private WeakReference<FragmentBookingManagement> reportApptByGroupWeakReference;

        UpdateApptGroupTask(FragmentBookingManagement reportApptByGroup) {
            this.reportApptByGroupWeakReference = new WeakReference<>(reportApptByGroup);
        }

        /**
         * Shows the processing indicator before the background work starts.
         */
        @Override
        public void onPreExecute() {
            FragmentBookingManagement reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null) {
                return;
            }
            reportApptByGroup.showProcessing();
        }

        /**
         * setStatus must be called before execute; otherwise the orders are written with a null
         * status.
         */
        @Override
        public List<Order> doInBackground(final Order... order) {
            FragmentBookingManagement reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null) {
                return null;
            }
            List<Order> orders = new ArrayList<>();
            try {
                // Moving to WI also stamps the walk-in time, matching toGuestListAppointment.
                if (order[0].getGroupId() == null) {
                    order[0].setStatus(status);
                    if (status == OrderStatus.WI) {
                        order[0].setWiTime(new Date());
                    }
                    orders = reportApptByGroup.mDatabase.getOrderModel().updateAppointmentRepeat(order[0]);
                } else {
                    // The group id doubles as the head order's id, and the group update is made on
                    // that loaded order rather than the one passed in.
                    Order dbOrder = reportApptByGroup.mDatabase.getOrderModel().getFullOrderByOrderId(order[0].getGroupId());
                    dbOrder.setStatus(status);
                    if (status == OrderStatus.WI) {
                        dbOrder.setWiTime(new Date());
                    }
                    orders = reportApptByGroup.mDatabase.getOrderModel().updateGroupAppointmentByGroup(dbOrder);
                }
            } catch (final Exception e) {
                // Any failure logs and returns null, so onPostExecute shows no message and does
                // not reload.
                e.printStackTrace();
                return null;
            }
            return orders;
        }

        /**
         * Releases sync, and on success shows the message, closes the dialog in the field and
         * reloads. The processing indicator is hidden in every case.
         */
        @Override
        public void onPostExecute(final List<Order> orders) {
            FragmentBookingManagement reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null) {
                return;
            }
            reportApptByGroup.sync.set(false);
            // A null result means failure or no fragment; only the indicator and sync are reset.
            if (orders != null) {
                reportApptByGroup.requiredFieldInForm("The appointment has been updated successfully.");
                if (reportApptByGroup.dialog != null && reportApptByGroup.dialog.isShowing()) {
                    reportApptByGroup.dialog.dismiss();
                }
                reportApptByGroup.reloadData();
            }
            reportApptByGroup.hideProcessing();
        }
    }

    /**
     * Saves one order through the order model in the background, then reloads the day. It is used
     * for edits, confirmations and check-ins.
     */
    static class UpdateOrderTask extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentBookingManagement> fManagementWeakReference;

        UpdateOrderTask(final FragmentBookingManagement fManagement) {
            this.fManagementWeakReference = new WeakReference<>(fManagement);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingManagement fManagement = fManagementWeakReference.get();
            if (fManagement == null || !fManagement.isSafe()) {
                return;
            }
            fManagement.showProcessing();
        }

        /**
         * A null return means the fragment is gone; FALSE means the save threw.
         */
        @Override
        protected Boolean doInBackground(final Order... order) {
            FragmentBookingManagement fManagement = fManagementWeakReference.get();
            if (fManagement == null || !fManagement.isSafe()) {
                return null;
            }
            try {
                final Order item = order[0];
                fManagement.mDatabase.getOrderModel().updateOrder(item);

            } catch (final Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * FALSE still reloads but shows no message. sync is released after the reload is started.
         */
        @Override
        protected void onPostExecute(final Boolean updated) {
            // A null result skips everything, including reload and releasing sync.
            if (updated == null) {
                return;
            }
            FragmentBookingManagement fManagement = fManagementWeakReference.get();
            if (fManagement == null || !fManagement.isSafe()) {
                return;
            }
            // Objects.equals avoids unboxing the Boolean.
            if (Objects.equals(updated, Boolean.TRUE)) {
                fManagement.requiredFieldInForm("The appointment has been updated successfully.");
            }
            fManagement.reloadData();
            fManagement.sync.set(false);
        }
    }

    /**
     * Sends a reminder for one order id in the background and reports the result in a dialog.
     */
    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {

        private WeakReference<FragmentBookingManagement> weakReference;

        ReminderApptTask(final FragmentBookingManagement m) {
            this.weakReference = new WeakReference<>(m);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            m.showProcessing();
        }

        @Override
        protected Boolean doInBackground(final Long... ids) {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return null;
            }
            try {
                final Long id = ids[0];
                m.mDatabase.getOrderModel().reminderAppointment(id);
            } catch (final Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * Hides the indicator, shows the success dialog only for TRUE, and releases sync. It does
         * not reload, because the reminder does not change the day's data.
         */
        @Override
        protected void onPostExecute(final Boolean updated) {
            if (updated == null) {
                return;
            }
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            // The indicator is hidden here because this task does not reload.
            m.hideProcessing();
            if (Objects.equals(updated, Boolean.TRUE)) {
                m.showDialog(m.getString(R.string.information), "The reminder has been sent successfully.");
            }
            m.sync.set(false);
        }
    }

    /**
     * Cancels one order in the background by setting its interest text and CANCELLED status, then
     * saving it through the order model.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentBookingManagement> weakReference;

        CancelApptTask(final FragmentBookingManagement m) {
            this.weakReference = new WeakReference<>(m);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            m.showProcessing();
        }

        @Override
        protected Boolean doInBackground(final Order... order) {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return null;
            }
            try {
                // The passed order object itself is changed, so the UI copy shows the cancelled
                // state even before the reload.
                Order item = order[0];
                item.setInterest("cancel order from APPT");
                item.setStatus(OrderStatus.CANCELLED);
                m.mDatabase.getOrderModel().updateOrder(item);

            } catch (final Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * Releases sync, shows the success message for TRUE, and reloads the day in both TRUE and
         * FALSE cases.
         */
        @Override
        protected void onPostExecute(final Boolean updated) {
            if (updated == null) {
                return;
            }
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            // sync is released before the reload, and the load's render step releases it again
            // later.
            m.sync.set(false);
            if (Objects.equals(updated, Boolean.TRUE)) {
                m.requiredFieldInForm("The appointment has been updated successfully.");
            }
            m.reloadData();
        }
    }

    /**
     * Loads the chosen day. It serves the day from mapOrders when cached, otherwise queries the
     * database for the station's orders from the start to the end of that day and caches the
     * result. Either way listAppts is set, and the UI thread then renders the grid and counters.
     */
    static class GetAllApptsForSalonByChoosingDate extends AsyncTask<Void, Void, List<Order>> {

        private WeakReference<FragmentBookingManagement> weakReference;

        GetAllApptsForSalonByChoosingDate(final FragmentBookingManagement m) {
            this.weakReference = new WeakReference<>(m);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            m.showProcessing();
        }

        /**
         * Runs off the UI thread but writes the fragment's listAppts, mapOrders and
         * vacationHistoryList fields.
         */
        @Override
        protected List<Order> doInBackground(final Void... params) {
            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return null;
            }
            // choosingDate is read once so the cache key and the query use the same day even if it
            // changes during the load.
            Date choosingDate = m.choosingDate;
            String key = "";
            if (choosingDate == null) {
                key = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            } else {
                key = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
            }

            // A cached day skips the database entirely, including the vacation load.
            if (m.mapOrders.containsKey(key)) {
                m.listAppts = m.mapOrders.get(key);
                return m.listAppts;
            }
            // The query covers the whole day from getStartDate to getEndDate for this station's
            // POS id.
            List<Order> orders = m.mDatabase.getOrderModel().
                    getApptFromDateToDate(m.mDatabase.getStation().getPosId(), DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));

            // A null result is cached as an empty list, because ConcurrentHashMap rejects null
            // values and the day would otherwise be queried again.
            if (orders == null) {
                orders = Collections.emptyList();
            }
            // The key matches the format used by getOrdersByDateFromHashMap, so renderData finds
            // this day.
            m.mapOrders.put(key, orders);
            // Vacation history is fetched only on the first database load of this fragment.
            if (m.vacationHistoryList == null) {
                m.vacationHistoryList = m.mDatabase.getTechModel().getVacationHistorysByPos(m.mDatabase.getStation().getPosId());
            }
            // listAppts is replaced on every load, whether the day came from the cache or the
            // database.
            m.listAppts = orders;
            return m.listAppts;
        }

        /**
         * Skips rendering if the fragment is gone. In that case sync stays as it was, since only
         * renderData's delayed step releases it.
         */
        @Override
        protected void onPostExecute(final List<Order> orders) {

            FragmentBookingManagement m = weakReference.get();
            if (m == null || !m.isSafe()) {
                return;
            }
            // renderData reads the cache for choosingDate, while the counters use the orders this
            // task returned. A date change during the load can make the two refer to different
            // days.
            m.renderData();
            m.updateStatistics(orders);
        }
    }
}
