/*
 * Books a group of appointments in a dialog. The guest count typed into the quantity field sets
 * how many Order rows orderList holds, and ApptGroupAdapter shows those rows for editing. Picking
 * a date opens a grid of 15-minute times, with slots greyed out by opening hours, and the chosen
 * day and time reach every row through the static choosingDate and KEEP_TIME_24H_FORMAT.
 * Submitting runs validateForm, then CheckApptExistTask, then saveApptGroup, which fills in
 * defaults and hands a GroupOrderDTO to CreateApptGroupTask. An inherited sync flag allows one
 * action at a time: handlers return while it is set, set it themselves, and tasks or dismiss
 * listeners clear it. When an existing order is passed in, renderData prefills the form from it
 * and, for a grouped order, loads the whole group.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptGroupAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.TechTimeAvailAdapter;
import com.telrolio.app.adapter.TimeApptAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GroupOrderDTO;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.ResultObject;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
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
import java.util.TimeZone;
import java.util.UUID;

/**
 * sync, mDatabase, showDialog, showProcessing and the keyboard dialogs are used here without being
 * declared in this class, so they are inherited from the dialog fragment it extends.
 */
public class FragmentBookingGroup extends AbstractDialogFragment {

    /**
     * Static, so the chosen day outlives this instance and the tasks below can read it without a
     * reference. It is written by the date picker, the previous and next day buttons,
     * renderDialogTime2 and, when editing, renderData.
     */
    public static Date choosingDate;
    public String TIME = "";
    /**
     * The last time the edtTime watcher accepted, in HH:mm form. It stays empty until then, and
     * setDisplayTime, checkAvailTechs and saveApptGroup all treat empty as no time chosen.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    public EditText edtTime;
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    private EditText edtQuantity, edtRemarks;
    public Spinner spinnerDuration;
    CustomArrayAdapter spinnerDurationAdapter;
    private ListView lvApptGroup;
    private RecyclerView lvTechTime;
    public EditText edtDate;
    private Button btnCancel;
    private AlertDialog dialogPickerDate;
    private TimeApptAdapter timeApptAdapter, timeApptAdapterBelow;
    private TextView displayTechDate;
    private Dialog alertDialogDayOff;
    /**
     * number is the last guest count parsed from edtQuantity, and currentNumber is the row count
     * just before resizing. Only the quantity watcher in renderData writes either one.
     */
    int number, currentNumber;
    private Dialog dateDialog;
    /**
     * Holds one Order per guest, and index 0 is the guest whose mobile phone validateForm
     * requires. renderData and RenderDataTask replace the whole list, so don't keep references to
     * an earlier list.
     */
    private List<Order> orderList = new ArrayList<>();
    /**
     * Becomes true on the first clickToEdtTime call and is never reset in this class. Until then
     * the edtTime watcher leaves the text unchanged.
     */
    boolean isTimeClicked = false;

    /**
     * Duration choices in minutes, in 15-minute steps. A spinner position is an index into this
     * array, so the listener turns position 3 into 60.
     */
    public String[] ARRAY_DURATION_TIME = {
            "15",
            "30",
            "45",
            "60",
            "75",
            "90",
            "105",
            "120",
    };
    /**
     * Refreshed by resetListTechNick. GetApptForTechByDate builds its busy-times entries and its
     * tech list from these techs.
     */
    private List<Tech> lstTechActivated = new ArrayList<>();

    /**
     * Holds the nicknames of the random techs first, followed by those of lstTechActivated, in
     * that order.
     */
    public ArrayList<String> lstTechNick = new ArrayList<>();
    private ApptGroupAdapter apptGroupAdapter;
    /**
     * The row being edited through renderTechAndTime. -1 means no row is selected, which makes
     * renderTechAndTime and onChangedFirstDate return without doing anything.
     */
    private int SELECTED_POSITION = -1;
    /**
     * Posts the delayed release of the processing indicator and the sync flag in
     * GetApptForTechByDate.
     */
    private Handler handlerDelay = new Handler();
    /**
     * The order this dialog was opened for, or null for a new group. Its date, time, customer,
     * tech, services and group id seed the form and the saved DTO.
     */
    public Order SWITCHED_ORDER_INFO = null;
    private Customer CUSTOMER_INFO = null;
    /**
     * Set by the previous and next day buttons so that GetApptByDate only refreshes the open time
     * grid instead of opening another dialog. GetApptByDate clears it again.
     */
    private boolean isOnlyGetAppt = false;

    /**
     * Call this before the dialog can be dismissed, because onDismiss dereferences
     * fragmentBookingManagement without a null check.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement, Order ORDER_INFO) {
        this.fragmentBookingManagement = fragmentBookingManagement;
        this.SWITCHED_ORDER_INFO = ORDER_INFO;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the management screen's own sync flag so that screen accepts actions again once
        // this dialog is gone.
        fragmentBookingManagement.sync.set(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The checks skip the full-screen flag and the fixed 1650 by 900 pixel window size when
        // the fragment has no dialog or the dialog has no window.
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                View v = getDialog().getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getDialog().getWindow().setLayout(1650, 900);
            }
        }
    }

    /**
     * Turns "h:mm AM/PM" into 24-hour text. "3:15 PM" gives "15:15" and "9:05 AM" gives "9:05". An
     * hour of 12 is returned as it is whatever the suffix, so "12:30 PM" gives "12:30". Any suffix
     * other than AM or PM gives "". A string without a space and with an hour other than 12 throws
     * when duration[1] is read.
     */
    public static String keep24H(String time) {
        String[] duration = time.split(" ");

        String[] parts = duration[0].split(":");
        if (Integer.parseInt(parts[0]) == 12) {
            return duration[0];
        }
        if (duration[1].equalsIgnoreCase("AM")) {
            return duration[0];
        } else if (duration[1].equalsIgnoreCase("PM")) {
            return (Integer.parseInt(parts[0]) + 12) + ":" + parts[1];
        }
        return "";
    }

    /**
     * Opens the time grid for the date in edtDate. GetApptByDate ends in renderDialogTime2, which
     * clears sync when it finishes. isTimeClicked is set before the sync check, so the edtTime
     * watcher starts converting text even when this call is ignored because of the lock.
     */
    public void clickToEdtTime(Boolean isDisplayTime) {
        isTimeClicked = true;
        if (sync.get()) {
            return;
        }
        sync.set(true);
        // A blank date stops here with a warning. The grid needs a date to work out the weekday,
        // the day-off key and the closed hours.
        if (TextUtils.isEmpty(edtDate.getText())) {
            showDialog(getString(R.string.warning), "Date is required.");
            edtDate.requestFocus();
            return;
        }
        GetApptByDate getApptByDate = new GetApptByDate(this);
        getApptByDate.setDate(edtDate.getText().toString());
        getApptByDate.setDisplayTimeApp(isDisplayTime);
        getApptByDate.execute();
    }

    /**
     * Follows the same path as clickToEdtTime, but leaves isTimeClicked alone and leaves
     * isDisplayTimeApp null. That null value is what reaches both TimeApptAdapters through
     * setDisplayTimeAppt.
     */
    public void clickToEdtTime2() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        if (TextUtils.isEmpty(edtDate.getText())) {
            showDialog(getString(R.string.warning), "Date is required.");
            edtDate.requestFocus();
            return;
        }
        GetApptByDate getApptByDate = new GetApptByDate(this);
        getApptByDate.setDate(edtDate.getText().toString());
        getApptByDate.execute();
    }

    /**
     * Resets the guest rows, remarks and duration for a new group without closing the dialog. The
     * date and time fields keep their values.
     */
    private void clickToBtnCancel() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        // Clearing edtQuantity fires its watcher, which ignores empty text. That is why the rows
        // are cleared explicitly below.
        edtQuantity.getText().clear();
        edtRemarks.getText().clear();
        // The duration falls back to the first entry, 15 minutes, when the appointment settings
        // give none.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
            spinnerDuration.setSelection(spinnerDurationAdapter.getPosition(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
        } else {
            spinnerDuration.setSelection(0);
        }
        // Detaching the adapter empties the list view. The quantity watcher builds a new adapter
        // once a count is typed again.
        orderList.clear();
        lvApptGroup.setAdapter(null);
        sync.set(false);
    }

    /**
     * Rebuilds lstTechNick from scratch, so repeated calls don't pile up duplicates.
     * lstTechActivated is replaced by a fresh list from the tech model at the same time.
     */
    private void resetListTechNick() {
        lstTechNick.clear();
        List<Tech> lstTechRandom = mDatabase.getTechModel().getRandomTechs();
        for (Tech tech : lstTechRandom) {
            lstTechNick.add(tech.getNickName());
        }

        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech tech = lstTechActivated.get(i);
            lstTechNick.add(tech.getNickName());
        }
    }


    /**
     * Setting the text first lets the edtTime watcher update KEEP_TIME_24H_FORMAT before the loop
     * copies it into each row. If the watcher doesn't accept the text, rows get the previous
     * 24-hour value, or "" when no time was ever chosen.
     */
    public void setDisplayTime(String time) {
        edtTime.setText(time);
        for (Order order : orderList) {
            String newTimeStr = "";
            if (!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT)) {
                newTimeStr = KEEP_TIME_24H_FORMAT;
            }
            order.setTime(newTimeStr);
        }
        // Once both a day and a 24-hour time are known, checkAvailTechs also gives every row a new
        // random tech.
        checkAvailTechs();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, which is why
        // this comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_appt_booking_group, container, false);
        TextView titleService = view.findViewById(R.id.titleService);
        // The title only changes when the settings enable service categories. Otherwise the text
        // from the layout remains.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            titleService.setText("Service Categories");
        }


        edtQuantity = view.findViewById(R.id.edtQuantity);
        // The system keyboard is kept away so that only the in-app number and symbol keyboard
        // registered next appears for this field.
        edtQuantity.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtQuantity, true, 400, 800, 1120, 400);

        spinnerDuration = view.findViewById(R.id.spinnerDuration);
        spinnerDurationAdapter = new CustomArrayAdapter(getContext(), ARRAY_DURATION_TIME);
        spinnerDurationAdapter.setTextSize(24);
        spinnerDuration.setAdapter(spinnerDurationAdapter);
        spinnerDuration.setOnItemSelectedListener(spinnerDurationListener);
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
            spinnerDuration.setSelection(spinnerDurationAdapter.getPosition(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
        }

        // Fills lstTechNick and lstTechActivated before any row or tech list needs them.
        resetListTechNick();

        lvApptGroup = view.findViewById(R.id.lvApptGroup);
        edtRemarks = view.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtRemarks, 380, 250, 1420, 450);

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        // Submission runs a network check, takes the sync lock and calls validateForm. If the form
        // is valid, CheckApptExistTask checks each customer's appointment count and calls
        // saveApptGroup when the check passes.
        btnSubmit.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (validateForm()) {
                new CheckApptExistTask(this).execute();
            }
        });

        btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            clickToBtnCancel();
        });

        edtDate = view.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
        // Opens a date picker that starts at today. The sync lock stops a second picker from
        // opening while one is showing.
        edtDate.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            View mView = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
            DatePicker datePicker = (DatePicker) mView.findViewById(R.id.datePicker);
            datePicker.setCalendarViewShown(true);
            datePicker.setFirstDayOfWeek(Calendar.MONDAY);
            datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
            CalendarView calendarView = datePicker.getCalendarView();
            long maxDateMillis = calendarView.getMaxDate();
            calendarView.setDate(maxDateMillis, false, true);
            calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            alertBuilder.setTitle("Select Date");
            alertBuilder.setView(mView);
            alertBuilder.setPositiveButton("OK", (dialog, which) -> {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                // DatePicker months are zero-based, so month index 8 becomes "09" and day 5
                // becomes "05". Both parts are zero-padded to match the MM/dd/yyyy pattern parsed
                // next.
                String selectedDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;

                edtDate.setText(selectedDate);
                Date date = DateUtil.formatStringToDate(selectedDate, "MM/dd/yyyy");
                choosingDate = date;
                // sync is released before calling clickToEdtTime. Otherwise that method would
                // return at once on the held flag and the time grid would never open.
                sync.set(false);
                clickToEdtTime(true);
            });

            alertBuilder.setNegativeButton("CANCEL", (dialog, which) -> {
                sync.set(false);
            });


            dialogPickerDate = alertBuilder.create();
            // Releases the lock however the picker closes, including the back key or a tap
            // outside, not only through its two buttons.
            dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
            dialogPickerDate.show();

            // The picker's first child holds the header at index 0 and the spinner group at index
            // 1. The header wraps its content and the spinners get a fixed 800 by 500 pixel size.
            final View headerView = ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0);
            headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            final View mSpinners = ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1);
            mSpinners.setLayoutParams(new LinearLayout.LayoutParams(800, 500));

            // The year, month and day spinners are found through the platform's own view ids, and
            // each one is skipped when it isn't found. Their text fields get the system keyboard
            // turned off, so tapping a number doesn't bring it up.
            int yearId = Resources.getSystem().getIdentifier("year", "id", "android");
            ViewGroup yearPicker = (ViewGroup) datePicker.findViewById(yearId);
            if (yearPicker != null) {
                for (int i = 0; i < yearPicker.getChildCount(); i++) {
                    View child = yearPicker.getChildAt(i);
                    if (child instanceof EditText) {
                        EditText editText = (EditText) child;
                        editText.setShowSoftInputOnFocus(false);
                    }
                }
            }

            int monthId = Resources.getSystem().getIdentifier("month", "id", "android");
            ViewGroup monthPicker = (ViewGroup) datePicker.findViewById(monthId);
            if (monthPicker != null) {
                for (int i = 0; i < monthPicker.getChildCount(); i++) {
                    View child = monthPicker.getChildAt(i);
                    if (child instanceof EditText) {
                        EditText editText = (EditText) child;
                        editText.setShowSoftInputOnFocus(false);
                    }
                }
            }

            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            ViewGroup dayPicker = (ViewGroup) datePicker.findViewById(dayId);
            if (dayPicker != null) {
                for (int i = 0; i < dayPicker.getChildCount(); i++) {
                    View child = dayPicker.getChildAt(i);
                    if (child instanceof EditText) {
                        EditText editText = (EditText) child;
                        editText.setShowSoftInputOnFocus(false);
                    }
                }
            }
        });

        edtTime = view.findViewById(R.id.edtTime);
        edtTime.setShowSoftInputOnFocus(false);
        // Tapping the time field always goes through the date check and the time grid; the field
        // itself takes no typing.
        edtTime.setOnClickListener(v -> {
            clickToEdtTime(true);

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
                // Converts a 24-hour value written into edtTime, such as one from setDisplayTime,
                // into 12-hour display. For example, "14:30" is stored in KEEP_TIME_24H_FORMAT and
                // shown as "2:30 PM". Text that validate24Hours rejects is left as it is.
                if (isTimeClicked) {
                    // The listener detaches itself around setText so the new 12-hour text doesn't
                    // run this method again, and reattaches afterwards.
                    edtTime.removeTextChangedListener(this);
                    if (DateUtil.validate24Hours(editable.toString())) {
                        String newTimeStr = "";
                        KEEP_TIME_24H_FORMAT = editable.toString();
                        Date date = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                        newTimeStr = DateUtil.convertDatetoStringByPattern("h:mm a", date);
                        edtTime.setText(newTimeStr);

                    }
                    edtTime.addTextChangedListener(this);
                }
            }
        });

        // renderData attaches the quantity watcher and prefills the form from SWITCHED_ORDER_INFO,
        // so every view above must be found before it runs.
        renderData();
        return view;
    }

    /**
     * Turns "HH:mm" into milliseconds since midnight by parsing it on the UTC epoch day. For
     * example, "09:30" gives 34,200,000. A string that fails to parse gives 0.
     */
    private long getTimeOffset(String selectedTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date referenceDate = null;
        try {
            referenceDate = simpleDateFormat.parse("1970-01-01 " + selectedTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (referenceDate == null) return 0;
        System.out.println("in milliseconds: " + referenceDate.getTime());
        return referenceDate.getTime();
    }

    /**
     * Works out which 15-minute slots of the 08:00 to 22:00 grid are closed on the chosen day and
     * pushes them into both time adapters, so those adapters must already exist. The date argument
     * only feeds the list of excluded times for today.
     */
    private void renderAvailableTimeTableForAppt(String date) {
        List<String> lstTime = new ArrayList<>();
        List<String> lstExcludedTime = new ArrayList<>();
        // Whatever times TimeUtil returns for this date go to setLstExcludedTime. They are kept
        // apart from the closed-hours list sent to setLstExcludedTime2.
        lstExcludedTime.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(date));

        Date openTime = DateUtil.formatStringToDate("08:00", "HH:mm");
        Date closeTime = DateUtil.formatStringToDate("22:00", "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(openTime);
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        List<OpenHours> openHours = appointmentSetting.getOpenHoursList();
        String dayOfWeek = "";
        String mothDay = "";
        // dayOfWeek is the upper-case US short weekday, such as "MON", matched against each
        // OpenHours entry. mothDay is the "MM/dd" key checked against the day-off list. Both stay
        // empty when no day is chosen.
        if (FragmentBookingGroup.choosingDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.US);
            dayOfWeek = (simpleDateFormat.format(FragmentBookingGroup.choosingDate)).toUpperCase();

            simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.US);
            mothDay = (simpleDateFormat.format(FragmentBookingGroup.choosingDate)).toUpperCase();
        }
        for (int i = 0; i < openHours.size(); i++) {
            // Day off or closed weekday: block the whole day and tell the user
            if (appointmentSetting.getDayOffs().contains(mothDay) || (!openHours.get(i).isEnable() && dayOfWeek.equalsIgnoreCase(openHours.get(i).getDayOfWeek()))) {
                openTime = DateUtil.formatStringToDate("08:00", "HH:mm");
                closeTime = DateUtil.formatStringToDate("22:00", "HH:mm");
                cal = Calendar.getInstance();
                cal.setTime(openTime);
                // 14 hours of four 15-minute slots each gives 56 slots, from 08:00 to 21:45, all
                // marked as closed.
                int size = 14 * 4;
                for (int j = size; j > 0; j--) {
                    lstTime.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
                    cal.add(Calendar.MINUTE, 15);
                }

                // The day-off test doesn't depend on i, so a listed day off matches on every pass
                // of the loop. Dismissing the earlier dialog here leaves only one on screen.
                if (alertDialogDayOff != null) {
                    if (alertDialogDayOff.isShowing()) {
                        alertDialogDayOff.dismiss();
                    }
                }

                alertDialogDayOff = new Dialog(getContext());
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_validate_dialog, null);

                Button okButton = (Button) promptsView
                        .findViewById(R.id.btnOK);

                TextView txtMessage = (TextView) promptsView
                        .findViewById(R.id.txtMessage);

                // Both fields are cleared, so validateForm refuses a closed day. The OK button
                // releases the sync lock taken by whatever opened the grid.
                edtTime.getText().clear();
                edtDate.getText().clear();
                txtMessage.setText("Salon is OFF this day\nPlease select a different day!");

                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(promptsView);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                okButton.setOnClickListener(v -> {
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
                alertDialogDayOff.show();
                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        int hourOpen = 0;
        int minuteOpen = 0;
        int hourClose = 0;
        int minuteClose = 0;
        // Reads the opening hours for the chosen weekday. If several entries match, the last one
        // wins. If none matches, all four values stay 0.
        switch (dayOfWeek) {
            case "MON":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "TUE":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "WED":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "THU":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "FRI":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "SAT":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;
            case "SUN":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        hourOpen = openHours.get(i).getFromHour();
                        minuteOpen = openHours.get(i).getFromMinute();

                        hourClose = openHours.get(i).getToHour();
                        minuteClose = openHours.get(i).getToMinute();

                    }
                }
                break;

        }
        // Grid positions count from 08:00, the first slot. Opening at 09:30 gives (1*60+30)/15 = 6
        // leading slots, 08:00 to 09:15. Closing at 20:30 gives ((22-20)*60-30)/15 = 6 trailing
        // slots, walked back from 22:00 as 21:45 down to 20:30. With all values 0, startPosition
        // is negative and adds nothing, while endPosition is 88 and walks back from 22:00 to
        // 00:00.
        int H = 8;
        hourOpen -= H;
        int startPosition = (hourOpen * 60 + minuteOpen) / 15;
        int endPosition = ((22 - hourClose) * 60 - minuteClose) / 15;
        cal.setTime(openTime);

        while (startPosition > 0) {
            lstTime.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
            cal.add(Calendar.MINUTE, 15);
            startPosition--;
        }


        cal.setTime(closeTime);
        while (endPosition > 0) {
            cal.add(Calendar.MINUTE, -15);
            lstTime.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
            endPosition--;
        }


        timeApptAdapter.setLstExcludedTime2(lstTime);
        timeApptAdapter.setLstExcludedTime(lstExcludedTime);
        timeApptAdapter.notifyDataSetChanged();

        timeApptAdapterBelow.setLstExcludedTime2(lstTime);
        timeApptAdapterBelow.setLstExcludedTime(lstExcludedTime);
        timeApptAdapterBelow.notifyDataSetChanged();
    }

    /**
     * Shows the chosen day in the time dialog in an English locale, for example as "MON  -  "
     * followed by MM/dd/yyyy. It then refreshes the techs and releases the sync lock, which the
     * previous and next day buttons rely on.
     */
    private void setDisplayDate() {
        String dateToShow = "";
        if (FragmentBookingGroup.choosingDate != null) {
            dateToShow += DateUtil.formatDate(FragmentBookingGroup.choosingDate, "E").toUpperCase() + "  -  ";
            dateToShow += DateUtil.formatDate(FragmentBookingGroup.choosingDate, "MM/dd/yyyy");
        }

        displayTechDate.setText(dateToShow);
        checkAvailTechs();
        sync.set(false);
    }

    /**
     * Replaces every row's tech with a fresh random one, discarding any tech picked for a single
     * row. An empty list returns early.
     */
    private void resetToRandomTech() {
        if (orderList.isEmpty()) {
            return;
        }
        for (Order order : orderList) {
            Tech tech = mDatabase.getTechModel().getRandomTech();
            order.setTech(tech);
        }
        if (apptGroupAdapter != null) {
            apptGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies one duration to every row, overwriting any duration set for a single row.
     */
    private void resetToDuration(int duration) {
        if (orderList.isEmpty()) {
            return;
        }
        for (Order order : orderList) {
            order.setDuration(duration);
        }
        if (apptGroupAdapter != null) {
            apptGroupAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Checks in this order and stops at the first failure, showing its warning: guest count,
     * minimum duration (unless durations are fixed), date, time, then each row. The first row
     * needs a phone of at least 10 characters. Later rows may leave the phone empty, and
     * saveApptGroup then gives them the placeholder phone. Every row also needs a time and a
     * duration at or above the minimum in the settings.
     */
    private boolean validateForm() {

        if (TextUtils.isEmpty(edtQuantity.getText()) || NumberUtil.parseInt(edtQuantity.getText().toString()) == 0) {
            showDialog(getString(R.string.warning), "Please input number of guest.");
            return false;
        }

        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
            if (NumberUtil.parseInt(spinnerDuration.getSelectedItem().toString()) < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                showDialog(getString(R.string.warning), "Duration CANNOT be less than " + mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() + " minutes");
                spinnerDuration.requestFocus();
                return false;
            }
        }

        if (edtDate.getText().toString().isEmpty()) {
            showDialog(getString(R.string.warning), "Please input Date.");
            return false;
        }

        if (edtTime.getText().toString().isEmpty()) {
            showDialog(getString(R.string.warning), "Please input Time.");
            return false;
        }


        int MINIMUM_DURATION = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();
        if (orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                Order order = orderList.get(i);
                if (i == 0) {
                    if (order.getCustomer() == null || TextUtils.isEmpty(order.getCustomer().getPhone())) {
                        showDialog(getString(R.string.warning), "Please input mobile phone.");
                        return false;
                    }
                    if (order.getCustomer() != null) {
                        // The length counts raw characters, so a hyphenated 10-digit number is 12
                        // characters at this point. Hyphens are only stripped later, in
                        // saveApptGroup.
                        if (order.getCustomer().getPhone().length() < 10) {
                            showDialog(getString(R.string.warning), "Please mobile phone have 10 numbers.");
                            return false;
                        }
                    }
                } else {
                    if (order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getPhone()) && (order.getCustomer().getPhone().length() < 10)) {
                        showDialog(getString(R.string.warning), "Please mobile phone have 10 numbers.");
                        return false;
                    }
                }

                if (TextUtils.isEmpty(order.getTime())) {
                    showDialog(getString(R.string.warning), "Please input time.");
                    return false;
                }

                if (order.getDuration() < MINIMUM_DURATION) {
                    showDialog(getString(R.string.warning), "Duration CANNOT be less than " + MINIMUM_DURATION + " minutes");
                    return false;
                }

            }
        }

        return true;
    }

    private void closeAllKeyBoard() {
        if (customizeKeyBoard != null) {
            if (customizeKeyBoard.isShowing()) {
                customizeKeyBoard.dismiss();
            }
        }

        if (numberSymbolKeyBoardDialog != null) {
            if (numberSymbolKeyBoardDialog.isShowing()) {
                numberSymbolKeyBoardDialog.dismiss();
            }
        }
    }


    /**
     * Fires when a duration is picked. Position i indexes ARRAY_DURATION_TIME, so position 1 sets
     * 30 minutes on every row.
     */
    private AdapterView.OnItemSelectedListener spinnerDurationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // checkAvailTechs runs first and, once a day and time exist, gives every row a new
            // random tech before the new duration is applied.
            checkAvailTechs();
            int duration = NumberUtil.parseInt(ARRAY_DURATION_TIME[i]);
            resetToDuration(duration);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    };

    public Spinner getSpinnerDuration() {
        return spinnerDuration;
    }


    /**
     * Applies a chosen tech and time to the row at SELECTED_POSITION and stamps it with
     * choosingDate when one is set. It then redraws the rows and closes dateDialog.
     */
    public void renderTechAndTime(Tech selectedTech, String selectedTime) {
        if (orderList.size() > 0 && SELECTED_POSITION > -1) {
            Order order = orderList.get(SELECTED_POSITION);
            order.setTech(selectedTech);
            order.setTime(selectedTime);
            if (FragmentBookingGroup.choosingDate != null) {
                order.setDate(FragmentBookingGroup.choosingDate);
            }
            apptGroupAdapter.notifyDataSetChanged();
            dateDialog.dismiss();
        }
    }

    /**
     * Keeps a group on one day. When row 0 is the row being edited and has a date, every other row
     * on a different date has its date, time and tech cleared so they must be picked again.
     * Nothing changes with fewer than two rows, another row selected, or no date on row 0.
     */
    public void onChangedFirstDate() {
        if (orderList == null) {
            return;
        }
        if (orderList.size() <= 1) {
            return;
        }
        if (SELECTED_POSITION != 0) {
            return;
        }

        if (orderList.get(0).getDate() == null) {
            return;
        }

        String firstDate = DateUtil.formatDate(orderList.get(0).getDate(), "MM/dd/yyyy");
        for (int i = 1; i < orderList.size(); i++) {
            Order order = orderList.get(i);
            if (order.getDate() != null && !DateUtil.formatDate(order.getDate(), "MM/dd/yyyy").equals(firstDate)) {
                order.setDate(null);
                order.setTime(null);
                order.setTech(null);
            }
        }
        apptGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up a customer by the phone typed into the row at position. The placeholder phone is
     * ignored. A phone already on any row is refused with a warning instead of being searched.
     */
    public void searchCustInfo(String phone, int position) {

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        if (phone.equalsIgnoreCase("XXXXXXXXXX")) {
            return;
        }

        boolean isExists = false;
        for (Order curOrder : orderList) {
            if (curOrder.getCustomer() != null && curOrder.getCustomer().getPhone() != null) {
                if (curOrder.getCustomer().getPhone().equals(phone)) {
                    isExists = true;
                    break;
                }
            }
        }

        if (isExists) {
            showDialog(getString(R.string.warning), AbstractFragment.formatMobilePhone(phone) + " is exists.\nPlease input another mobile.");
        } else {
            GetCustInfoTask getCustInfoTask = new GetCustInfoTask(this);
            getCustInfoTask.setPosition(position);
            getCustInfoTask.execute(phone);
        }
    }

    /**
     * Needs both a chosen day and a 24-hour time, and does nothing if either is missing. Otherwise
     * it reloads the tech lists and gives every row a random tech.
     */
    private void checkAvailTechs() {
        if (choosingDate == null) {
            return;
        }


        if (KEEP_TIME_24H_FORMAT == null || KEEP_TIME_24H_FORMAT.length() == 0) {
            return;
        }
        long time = choosingDate.getTime() + getTimeOffset(KEEP_TIME_24H_FORMAT);
        Date date = new Date(time);

        resetListTechNick();
        resetToRandomTech();

    }

    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }


    /**
     * Builds and shows the time-grid dialog. The upper grid holds the unit times TimeUtil gives
     * for the range 8 to 14 and the lower grid those for 15 to 21, each under its own hour header.
     * Both adapters are given this fragment and the dialog.
     */
    private void renderDialogTime2(String date, Boolean isDisplayTime) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }


        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.appt_available_time_dialog, null);
        Dialog dialog = new Dialog(getContext());

        TimeUtil timeUtil = new TimeUtil();

        GridView headerTable = view.findViewById(R.id.headerAbove);
        HeaderTimeApptAdapter headerAdapter = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1);
        headerTable.setAdapter(headerAdapter);
        GridView gridTimesView = (GridView) view.findViewById(R.id.gridTimesAbove);

        // timeApptAdapter and timeApptAdapterBelow are replaced each time the dialog opens.
        // renderAvailableTimeTableForAppt writes into whichever pair is current.
        timeApptAdapter = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(8, 14));
        timeApptAdapter.setDisplayTimeAppt(isDisplayTime);
        timeApptAdapter.setFragmentBookingGroup(this);
        timeApptAdapter.setDialog(dialog);
        gridTimesView.setAdapter(timeApptAdapter);


        //Customize number of columns:
        headerTable.setNumColumns(TimeUtil.HOURS_1.length);
        gridTimesView.setNumColumns(TimeUtil.HOURS_1.length);


        GridView headerTableBelow = view.findViewById(R.id.headerBelow);
        HeaderTimeApptAdapter headerAdapterBelow = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2);
        headerTableBelow.setAdapter(headerAdapterBelow);
        GridView gridTimesViewBelow = (GridView) view.findViewById(R.id.gridTimesBelow);

        timeApptAdapterBelow = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(15, 21));
        timeApptAdapterBelow.setFragmentBookingGroup(this);
        timeApptAdapterBelow.setDisplayTimeAppt(isDisplayTime);
        timeApptAdapterBelow.setDialog(dialog);
        gridTimesViewBelow.setAdapter(timeApptAdapterBelow);


        //Customize number of columns:
        headerTableBelow.setNumColumns(TimeUtil.HOURS_2.length);
        gridTimesViewBelow.setNumColumns(TimeUtil.HOURS_2.length);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        dialog.getWindow().setLayout(1500, ViewGroup.LayoutParams.WRAP_CONTENT);

        // choosingDate is reset from edtDate before rendering, because
        // renderAvailableTimeTableForAppt derives the weekday and the day-off key from it.
        FragmentBookingGroup.choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
        renderAvailableTimeTableForAppt(date);
        // displayTechDate must be bound before setDisplayDate writes into it.
        displayTechDate = view.findViewById(R.id.displayTechDate);
        setDisplayDate();
        Button btnPreDay = view.findViewById(R.id.btnPreDay);
        setButtonEffect(btnPreDay, R.color.color_sky_bold);
        // Steps back one day but refuses to go before the start of today. GetApptByDate runs with
        // isOnlyGetAppt set, so it refreshes this grid rather than opening another dialog.
        btnPreDay.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) {
                return;
            }
            sync.set(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(choosingDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                sync.set(false);
                return;
            }
            choosingDate = calendar.getTime();
            isOnlyGetAppt = true;
            GetApptByDate getApptByDate = new GetApptByDate(this);
            getApptByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
            getApptByDate.execute();
            sync.set(false);
            setDisplayDate();
        });

        Button btnNextDay = view.findViewById(R.id.btnNextDay);
        setButtonEffect(btnNextDay, R.color.color_sky_bold);
        // Steps forward one day with no upper limit. setDisplayDate releases the lock once the
        // date label is updated.
        btnNextDay.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(choosingDate);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                choosingDate = calendar.getTime();
                isOnlyGetAppt = true;
                GetApptByDate getApptByDate = new GetApptByDate(this);
                getApptByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                getApptByDate.execute();
                setDisplayDate();
            }
        });


        // If a time was picked, edtDate is updated to choosingDate, which the day buttons may have
        // moved away from the date first entered.
        dialog.setOnDismissListener(dialog1 -> {
            sync.set(false);
            if (!edtTime.getText().toString().isEmpty()) {
                edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
            }
        });

        List<String> timesExistChoosingDate = new ArrayList<>();
        timesExistChoosingDate.add("RANDOM");

        List<Tech> techListByGroup = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        // Releases the lock held since clickToEdtTime or clickToEdtTime2.
        sync.set(false);
    }

    /**
     * Turns every row into an appointment ready to save, then sends all rows as one GroupOrderDTO.
     * Each row gets the chosen day, a combined orderDate, this station's POS id, timestamps, a new
     * UUID, a quantity of one, and a customer with defaults filled in.
     */
    private void saveApptGroup() {
        for (int i = 0; i < orderList.size(); i++) {
            Order order = orderList.get(i);

            int duration = NumberUtil.parseInt(getSpinnerDuration().getSelectedItem().toString());
            if (FragmentBookingGroup.choosingDate != null) {
                order.setDate(FragmentBookingGroup.choosingDate);

            } else {
                // Without a chosen day, the edited order's date is used, so this branch needs
                // SWITCHED_ORDER_INFO to be set.
                order.setDate(this.SWITCHED_ORDER_INFO.getDate());
            }


            // Rows still without a time take the group time from KEEP_TIME_24H_FORMAT, or "" if
            // none was chosen.
            if (order.getTime() == null) {
                String newTimeStr = "";
                if (!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT)) {
                    newTimeStr = KEEP_TIME_24H_FORMAT;
                }
                order.setTime(newTimeStr);
            }
            long orderDateLong = 0;
            // A row with no date or no time gets an orderDate of 0, the epoch.
            if (order.getDate() == null || (order.getTime() == null || order.getTime().length() == 0)) {
                orderDateLong = 0;
            } else {
                // Both HH:mm strings go through the same DateUtil parse, so their difference is
                // the time of day. For example, "14:30" adds 52,200,000 ms, which is 14.5 hours,
                // to the row's date.
                Date midnight = DateUtil.formatStringToDate("00:00", "HH:mm");
                orderDateLong = (order.getDate().getTime() - midnight.getTime()) + DateUtil.formatStringToDate(order.getTime(), "HH:mm").getTime();
            }
            order.setOrderDate(new Date(orderDateLong));
            order.setPosId(mDatabase.getStation().getPosId());
            // Only new orders, those without an id, get APPT status, APPT type and a creation
            // date. Existing orders keep theirs.
            if (order.getId() == null) {
                order.setStatus(OrderStatus.APPT);
                order.setType(OrderType.APPT);
            }
            if (order.getId() == null) {
                order.setCreatedDate(new Date());
            }
            order.setLastModifiedDate(new Date());

            // Per-row remarks are blanked, and the group remark goes on the DTO instead.
            order.setRemarks("");
            order.setInterest("");
            order.setQuantity(1);


            // Every save gives every row a new UUID, existing rows included.
            order.setUuid(UUID.randomUUID().toString());
            // Rows after the first with no phone get the placeholder phone. searchCustInfo,
            // GetCustInfoTask and CheckApptExistTask all skip that placeholder.
            if (i > 0) {
                if (order.getCustomer() == null || TextUtils.isEmpty(order.getCustomer().getPhone())) {
                    Customer customer = order.getCustomer() != null ? order.getCustomer() : new Customer();
                    customer.setPhone("XXXXXXXXXX");
                    order.setCustomer(customer);
                }
            }
            // Every row has a customer by now: validateForm requires one on row 0 and the block
            // above supplies one for the rest. A customer without an id is new, so it gets the NEW
            // classification, activated status, timestamps and this POS id.
            if (order.getCustomer().getId() == null) {
                Customer customer = order.getCustomer();
                // Phones are saved without hyphens, for new and existing customers alike.
                customer.setPhone(customer.getPhone().replaceAll("-", ""));
                if (TextUtils.isEmpty(customer.getFirstName())) {
                    customer.setFirstName("Unk");
                }

                if (TextUtils.isEmpty(customer.getLastName())) {
                    customer.setLastName("");
                }

                customer.setEmail("");
                customer.setSocialNetwork("");
                customer.setClassification(Classification.NEW);
                customer.setCreatedDate(new Date());
                customer.setLastModifiedDate(new Date());
                customer.setStatus(UserStatus.ACTIVATED);
                customer.setPosId(mDatabase.getStation().getPosId());

                order.setCustomer(customer);

            } else {
                Customer customer = order.getCustomer();
                customer.setPhone(customer.getPhone().replaceAll("-", ""));
                if (TextUtils.isEmpty(customer.getFirstName())) {
                    customer.setFirstName("Unk");
                }

                if (TextUtils.isEmpty(customer.getLastName())) {
                    customer.setLastName("");
                }
            }

        }

        // The DTO carries the edited order's group id when there is one, and no id for a new
        // group.
        GroupOrderDTO goDto = new GroupOrderDTO();
        goDto.setRemarks(edtRemarks.getText().toString());
        goDto.setOrders(orderList);
        if (this.SWITCHED_ORDER_INFO != null) {
            if (this.SWITCHED_ORDER_INFO.getGroupId() != null) {
                goDto.setId(this.SWITCHED_ORDER_INFO.getGroupId());
            }
        }

        new CreateApptGroupTask(this).execute(goDto);
    }

    /**
     * Saves the group off the main thread and reports the outcome. It holds the fragment only
     * through a WeakReference, so a closed dialog can still be garbage-collected while the task
     * runs.
     */
    static class CreateApptGroupTask extends AsyncTask<GroupOrderDTO, Void, Boolean> {

        private WeakReference<FragmentBookingGroup> byGroupWeakReference;

        CreateApptGroupTask(FragmentBookingGroup fragmentBookingGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(GroupOrderDTO... params) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            // An exception becomes false, which shows the message about choosing another time or
            // tech. null means the fragment was gone or not safe to use, and nothing is shown.
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                try {
                    return fragmentBookingGroup.mDatabase.getOrderModel().createGroupOrder(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (null == success) {
                return;
            }
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.hideProcessing();
                if (Objects.equals(success, true)) {
                    // On success this dialog closes first. The callback passed to showDialog
                    // closes the management dialog, if it has one, and reloads its data.
                    fragmentBookingGroup.getDialog().dismiss();
                    fragmentBookingGroup.showDialog(null, "Appointment Group has been saved successfully.", (dialog) -> {
                        if (fragmentBookingGroup.fragmentBookingManagement != null) {
                            if (fragmentBookingGroup.fragmentBookingManagement.getDialog() != null) {
                                fragmentBookingGroup.fragmentBookingManagement.getDialog().dismiss();
                            }
                            fragmentBookingGroup.fragmentBookingManagement.reloadData();
                        }
                    }, 1500);
                } else {
                    fragmentBookingGroup.showMessage("Please choose a different time or select another tech");
                }
            }
        }
    }

    public void setApptGroupAdapter(ApptGroupAdapter apptGroupAdapter) {
        this.apptGroupAdapter = apptGroupAdapter;
    }

    /**
     * Attaches the watcher that keeps orderList sized to the guest count, then prefills the form
     * from SWITCHED_ORDER_INFO.
     */
    void renderData() {
        edtQuantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmptyString(edtQuantity.getText().toString())) {
                    return;
                }

                // Text that isn't a number is ignored, and the rows stay as they were.
                try {
                    number = Integer.parseInt(edtQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Trims rows from the end or appends new ones. With 3 rows, typing 1 removes
                // indexes 2 and 1. Typing 5 appends two rows, each with a random tech, the default
                // duration, choosingDate and the edtTime value converted to 24 hours ("2:30 PM"
                // becomes "14:30"). Typing 0 removes every row.
                currentNumber = orderList != null ? orderList.size() : 0;
                if (currentNumber > number) {
                    for (int i = currentNumber - 1; i >= number; i--) {
                        orderList.remove(i);
                    }
                } else if (currentNumber < number) {
                    for (int i = currentNumber; i < number; i++) {
                        Order order = new Order();
                        order.setTech(mDatabase.getTechModel().getRandomTech());
                        order.setDuration(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration());
                        if (TextUtils.isEmpty(edtTime.getText().toString())) {
                            order.setTime(null);
                        } else {
                            order.setTime(convertTo24Hour(edtTime.getText().toString()));
                        }

                        if (FragmentBookingGroup.choosingDate != null) {
                            order.setDate(FragmentBookingGroup.choosingDate);
                        }

                        orderList.add(order);
                    }
                }


                // While editing an existing order, the first row takes that order's customer, tech
                // and services. This only happens if the row is new or is that same order, so the
                // first row of a loaded group isn't overwritten with another order's data.
                if (number > 0 && orderList != null && orderList.size() > 0 && SWITCHED_ORDER_INFO != null
                        && (orderList.get(0).getId() == null || Objects.equals(orderList.get(0).getId(), SWITCHED_ORDER_INFO.getId()))) {
                    orderList.get(0).setCustomer(SWITCHED_ORDER_INFO.getCustomer());
                    orderList.get(0).setTech(SWITCHED_ORDER_INFO.getTech());
                    if (SWITCHED_ORDER_INFO.getSelectedServices() != null) {
                        orderList.get(0).setSelectedServices(SWITCHED_ORDER_INFO.getSelectedServices());
                    }
                    if (SWITCHED_ORDER_INFO.getSelectedServicesCat() != null) {
                        orderList.get(0).setSelectedServicesCat(SWITCHED_ORDER_INFO.getSelectedServicesCat());
                    }
                }
                // A fresh adapter is built on every change, even when the count stayed the same.
                apptGroupAdapter = new ApptGroupAdapter(getContext(), orderList);
                apptGroupAdapter.setBookingGroup(FragmentBookingGroup.this);
                lvApptGroup.setAdapter(apptGroupAdapter);

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        if (SWITCHED_ORDER_INFO != null) {
            if (SWITCHED_ORDER_INFO.getDate() != null) {
                edtDate.setText(DateUtil.convertDateToString(SWITCHED_ORDER_INFO.getDate()));
                FragmentBookingGroup.choosingDate = SWITCHED_ORDER_INFO.getDate();
            }
            if (SWITCHED_ORDER_INFO.getTime() != null) {
                // The stored time is 24-hour text. isTimeClicked is set only by clickToEdtTime, so
                // the watcher doesn't convert this text unless that method has already run.
                edtTime.setText(convertTo12Hour(SWITCHED_ORDER_INFO.getTime()));
            }

            if (SWITCHED_ORDER_INFO.getGroupId() != null) {
                // A grouped order loads its whole group in the background through RenderDataTask.
                RenderDataTask renderDataTask = new RenderDataTask(this);
                renderDataTask.execute();
            }
            if (SWITCHED_ORDER_INFO.getGroupId() == null && SWITCHED_ORDER_INFO.getId() != null) {
                // setText fires the watcher first, which appends a new row to orderList. That list
                // is then replaced by one that holds the edited order itself.
                edtQuantity.setText("1");
                List<Order> lstOrder = new ArrayList<>();
                lstOrder.add(SWITCHED_ORDER_INFO);
                orderList = lstOrder;
                apptGroupAdapter = new ApptGroupAdapter(getContext(), lstOrder);
                apptGroupAdapter.setBookingGroup(FragmentBookingGroup.this);
                lvApptGroup.setAdapter(apptGroupAdapter);
            }
        }
    }

    /**
     * Loads every order in the edited order's group and makes them the row list.
     */
    static class RenderDataTask extends AsyncTask<Void, Void, List<Order>> {

        private WeakReference<FragmentBookingGroup> byGroupWeakReference;

        RenderDataTask(FragmentBookingGroup fragmentBookingGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Void... params) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                return fragmentBookingGroup.mDatabase.getOrderModel().getGroupAppointmentByGroup(fragmentBookingGroup.SWITCHED_ORDER_INFO.getGroupId(), false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.hideProcessing();
                int size = orders.size();
                // The orders are sorted by Order's own ordering. orderList is assigned before
                // setText, so the quantity watcher sees a count equal to the list size and adds or
                // removes nothing, though its first-row check still runs.
                Collections.sort(orders);
                fragmentBookingGroup.orderList = orders;
                fragmentBookingGroup.edtQuantity.setText(size + "");
                fragmentBookingGroup.apptGroupAdapter = new ApptGroupAdapter(fragmentBookingGroup.getContext(), orders);
                fragmentBookingGroup.apptGroupAdapter.setBookingGroup(fragmentBookingGroup);
                fragmentBookingGroup.lvApptGroup.setAdapter(fragmentBookingGroup.apptGroupAdapter);
                cancel(true);
            }
        }
    }

    /**
     * Converts "HH:mm" to 12-hour text. "14:30" gives "2:30 PM" and "12:00" gives "12:00 PM".
     * "09:15" gives "09:15 AM", keeping the leading zero, and hour 00 gives "00" followed by the
     * minutes and AM.
     */
    public static String convertTo12Hour(String time) {
        String[] parts = time.split(":");
        if (Integer.parseInt(parts[0]) < 12) {
            return parts[0] + ":" + parts[1] + " AM";
        } else if (Integer.parseInt(parts[0]) > 12) {
            return (Integer.parseInt(parts[0]) - 12) + ":" + parts[1] + " PM";
        } else {
            return parts[0] + ":" + parts[1] + " PM";
        }
    }

    /**
     * The input must match "hh:mm a" with the default locale's or English AM/PM text, otherwise
     * null is returned. For example, "2:30 PM" becomes "14:30".
     */
    public static String convertTo24Hour(String time) {
        DateFormat df = new SimpleDateFormat("hh:mm a");
        Date d = null;
        try {
            d = df.parse(time);
        } catch (ParseException e) {
            try {
                d = new SimpleDateFormat("hh:mm a", Locale.US).parse(time);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        if (d == null) {
            return null;
        }
        // Output hours are zero-padded, so "9:05 AM" becomes "09:05".
        SimpleDateFormat twentyFourHourSDF = new SimpleDateFormat("HH:mm");
        String time24hr = twentyFourHourSDF.format(d);
        return time24hr;
    }

    /**
     * Fetches the customer for a typed phone and writes the result into the row at position.
     */
    static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<FragmentBookingGroup> byGroupWeakReference;

        GetCustInfoTask(FragmentBookingGroup fragmentBookingGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        int position;

        /**
         * Set this before execute. onPostExecute writes into orderList at this index, so the row
         * must still exist when the task finishes.
         */
        void setPosition(int position) {
            this.position = position;
        }

        @Override
        protected Customer doInBackground(String... customerValue) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                Customer customer = new Customer();
                try {
                    String custPhone = customerValue[0];
                    // The placeholder phone, with or without hyphens, returns an empty customer
                    // without a lookup. When offline, the empty customer is returned as well.
                    if (custPhone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                        return customer;
                    }

                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        customer = fragmentBookingGroup.mDatabase.getCustomerModel().getCustomerByPhone(custPhone, fragmentBookingGroup.mDatabase.getStation().getPosId());
                        // The customer found keeps the phone exactly as it was typed, hyphens
                        // included.
                        customer.setPhone(custPhone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return customer;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.closeAllKeyBoard();
                // A customer without an id comes from no match, from being offline, or from the
                // placeholder phone. It keeps the first and last names already typed in the row,
                // and a new-account message follows.
                if (customer != null && customer.getId() == null) {
                    Customer cur = fragmentBookingGroup.orderList.get(position).getCustomer();
                    customer.setFirstName(cur.getFirstName());
                    customer.setLastName(cur.getLastName());
                }
                fragmentBookingGroup.orderList.get(position).setCustomer(customer);
                fragmentBookingGroup.apptGroupAdapter.notifyDataSetChanged();
                fragmentBookingGroup.hideProcessing();
                cancel(true);
                if (customer != null && customer.getId() == null) {
                    fragmentBookingGroup.showMessage(fragmentBookingGroup.getString(R.string.msg_appt_new_account));
                }
            }
        }
    }

    /**
     * For the chosen day, builds each active tech's busy 15-minute slots from stored appointments
     * plus this group's other rows. It also finds the techs on vacation and shows everything in a
     * horizontal tech-time list. The two dates passed to execute bound the order query.
     */
    static class GetApptForTechByDate extends AsyncTask<Date, Void, List<Order>> {

        private WeakReference<FragmentBookingGroup> byGroupWeakReference;
        /**
         * Filled in doInBackground and read in onPostExecute after the background work has
         * finished.
         */
        List<Long> onVacationTechIds = new ArrayList<>();

        GetApptForTechByDate(FragmentBookingGroup fragmentBookingGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Date... dateRange) {

            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                List<Order> orders = new ArrayList<>();
                try {
                    orders = fragmentBookingGroup.mDatabase.getOrderModel().getOrdersForPosFromdateToDate(fragmentBookingGroup.mDatabase.getStation().getPosId(), dateRange[0], dateRange[1], OrderStatus.APPT);
                    if (orders == null) {
                        return Collections.emptyList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<VacationHistory> histories = fragmentBookingGroup.mDatabase.getTechModel().getVacationHistorysByPos(fragmentBookingGroup.mDatabase.getStation().getPosId());
                for (VacationHistory vacation : histories) {
                    // A tech is on vacation when the vacation starts on or before choosingDate and
                    // either has no end or ends on or after it. Each tech id is listed once.
                    if ((vacation.getStartedDate().compareTo(FragmentBookingGroup.choosingDate) <= 0) && (vacation.getEndedDate() == null || vacation.getEndedDate().compareTo(FragmentBookingGroup.choosingDate) >= 0)) {
                        if (!onVacationTechIds.contains(vacation.getTechId())) {
                            onVacationTechIds.add(vacation.getTechId());
                        }
                    }
                }
                return orders;
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                if (orders == null) {
                    orders = new ArrayList<>();
                }
                // Other rows of this group on the same day count as booked, using the spinner
                // duration. The row being edited is left out so its own slot stays free.
                for (int i = 0; i < fragmentBookingGroup.orderList.size(); i++) {
                    if (i != fragmentBookingGroup.SELECTED_POSITION) {
                        Order order = fragmentBookingGroup.orderList.get(i);
                        if (order.getDate() != null && DateUtil.formatDate(order.getDate(), "MM/dd/yyyy").equals(DateUtil.formatDate(FragmentBookingGroup.choosingDate, "MM/dd/yyyy"))) {
                            order.setDuration(NumberUtil.parseInt(fragmentBookingGroup.getSpinnerDuration().getSelectedItem().toString()));
                            orders.add(order);
                        }
                    }
                }
                Map<Long, List<String>> apptTimesList = new HashMap<>();
                for (Tech tech : fragmentBookingGroup.lstTechActivated) {
                    List<String> timesExistChoosingDate = new ArrayList<>();
                    // An order at time T with duration D blocks T plus the D/15 - 1 slots that
                    // follow it. For example, 10:00 for 60 minutes blocks 10:00, 10:15, 10:30 and
                    // 10:45. A null duration blocks only T. Techs with no bookings get no entry in
                    // the map.
                    for (Order order : orders) {
                        if (Objects.equals(order.getTech().getId(), tech.getId())) {
                            timesExistChoosingDate.add(order.getTime());
                            int numberOfTimes = 0;
                            if (order.getDuration() != null) {
                                numberOfTimes = (order.getDuration() / 15) - 1;
                            }
                            Date curDatetime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(curDatetime);
                            while (numberOfTimes > 0) {
                                cal.add(Calendar.MINUTE, 15);
                                timesExistChoosingDate.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
                                numberOfTimes--;
                            }
                        }
                    }
                    if (!timesExistChoosingDate.isEmpty()) {
                        apptTimesList.put(tech.getId(), timesExistChoosingDate);
                    }
                }

                TechTimeAvailAdapter techTimeAvailAdapter = new TechTimeAvailAdapter(fragmentBookingGroup.getContext(), fragmentBookingGroup.lstTechActivated);
                // Past times are passed to the adapter only when the chosen day is today.
                if (DateUtil.formatDate(FragmentBookingGroup.choosingDate, "MM/dd/yyyy").equalsIgnoreCase(DateUtil.formatDate(new Date(), "MM/dd/yyyy"))) {
                    techTimeAvailAdapter.setPastTimes(new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(FragmentBookingGroup.choosingDate, "MM/dd/yyyy")));
                }
                techTimeAvailAdapter.setOnVacation(onVacationTechIds);
                techTimeAvailAdapter.setTimesExist(apptTimesList);
                techTimeAvailAdapter.setFragmentBookingGroup(fragmentBookingGroup);
                fragmentBookingGroup.lvTechTime.setAdapter(techTimeAvailAdapter);
                LinearLayoutManager linearLayoutManager
                        = new LinearLayoutManager(fragmentBookingGroup.getContext(), LinearLayoutManager.HORIZONTAL, false);
                fragmentBookingGroup.lvTechTime.setLayoutManager(linearLayoutManager);
                // Hiding the indicator and releasing sync both wait 800 ms after the list is
                // attached.
                fragmentBookingGroup.handlerDelay.postDelayed(() -> {
                    fragmentBookingGroup.hideProcessing();
                    cancel(true);
                    fragmentBookingGroup.sync.set(false);
                }, 800);
            }
        }
    }

    /**
     * Decides the next UI step on the main thread. After a day switch (isOnlyGetAppt), it only
     * refreshes an open grid and releases sync. Otherwise it opens the time dialog for date.
     */
    static class GetApptByDate extends AsyncTask<Void, Void, List<Order>> {

        private WeakReference<FragmentBookingGroup> bookingByGroupWeakReference;
        String date;
        /**
         * Passed to setDisplayTimeAppt on both time adapters. It is null when the task was started
         * from clickToEdtTime2 or from the day buttons.
         */
        Boolean isDisplayTimeApp;

        void setDate(String date) {
            this.date = date;
        }

        public void setDisplayTimeApp(Boolean displayTimeApp) {
            isDisplayTimeApp = displayTimeApp;
        }

        GetApptByDate(FragmentBookingGroup fragmentBookingGroup) {
            bookingByGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = bookingByGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Void... params) {

            return null;
        }


        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingGroup fragmentBookingGroup = bookingByGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                if (fragmentBookingGroup.isOnlyGetAppt) {
                    fragmentBookingGroup.isOnlyGetAppt = false;
                    // The refresh is skipped when no time dialog has been built yet.
                    if (fragmentBookingGroup.timeApptAdapter != null && fragmentBookingGroup.timeApptAdapterBelow != null) {
                        fragmentBookingGroup.renderAvailableTimeTableForAppt(date);
                    }
                    fragmentBookingGroup.sync.set(false);
                } else {
                    fragmentBookingGroup.renderDialogTime2(date, isDisplayTimeApp);
                }
                fragmentBookingGroup.hideProcessing();
                cancel(true);
            }
        }
    }

    //Check that no customer already has too many appointments before saving
    static class CheckApptExistTask extends AsyncTask<Void, Void, ResultObject> {

        private WeakReference<FragmentBookingGroup> byGroupWeakReference;

        CheckApptExistTask(FragmentBookingGroup fragmentBookingGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (fragmentBookingGroup != null && fragmentBookingGroup.isSafe()) {
                fragmentBookingGroup.showProcessing();
            }
        }

        @Override
        protected ResultObject doInBackground(Void... params) {

            // Fails the check when any row's stored customer already has 200 or more appointments
            // at this POS. Rows with no phone, with the placeholder, or with no stored customer
            // are skipped. An exception also fails the check, using the exception's message.
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                ResultObject result = new ResultObject();
                result.setStatus(true);
                try {
                    for (Order order : fragmentBookingGroup.orderList) {
                        String phone = order.getCustomer() != null ? order.getCustomer().getPhone() : null;
                        if (TextUtils.isEmpty(phone) || phone.equals("XXXXXXXXXX")) {
                            continue;
                        }
                        Customer customer = fragmentBookingGroup.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragmentBookingGroup.mDatabase.getStation().getPosId());
                        if (customer == null || customer.getId() == null) {
                            continue;
                        }
                        List<Order> orders = fragmentBookingGroup.mDatabase.getOrderModel().getListAppointmentsForCustomer(customer.getId(), fragmentBookingGroup.mDatabase.getStation().getPosId());
                        if (orders != null && orders.size() >= 200) {
                            result.setStatus(false);
                            result.setMessage(FormatUtils.formatPhoneNumber(phone) + String.format(" have %s appointments.\nYou CAN NOT make a new appointment.", 200));
                            return result;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setStatus(false);
                    result.setMessage(e.getMessage());
                }
                return result;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ResultObject result) {
            FragmentBookingGroup fragmentBookingGroup = byGroupWeakReference.get();
            if (null != fragmentBookingGroup && fragmentBookingGroup.isSafe()) {
                // On success the processing indicator is left showing, because saveApptGroup's
                // task shows and hides it next. On failure the indicator is hidden and the message
                // is shown.
                if (Objects.equals(result.isStatus(), true)) {
                    fragmentBookingGroup.saveApptGroup();
                } else {
                    fragmentBookingGroup.hideProcessing();
                    fragmentBookingGroup.showDialog(fragmentBookingGroup.getString(R.string.warning), result.getMessage());
                }
                cancel(true);
            }
        }
    }
}
