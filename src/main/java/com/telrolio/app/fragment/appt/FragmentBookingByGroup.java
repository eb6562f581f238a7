/*
 * Books one appointment for each guest in a group. The quantity field sets the size of
 * `orderList`, and the date picker, time field and duration spinner write their values onto those
 * rows. `ApptGroupAdapter` shows the rows and edits them. On submit, data flows through
 * `validateForm`, `CheckApptExistTask` and `saveApptGroup` into `CreateApptGroupTask`. The
 * inherited `sync` flag lets one user action run at a time: a handler sets it before its work, and
 * a later dialog callback or task clears it. The background tasks hold the fragment through a weak
 * reference and act only while `isSafe()` holds. An "order" argument either reloads a whole group
 * or shows one existing booking.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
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

import com.google.gson.Gson;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Uses members inherited from `AbstractFragment`: `mDatabase` for models and settings, the `sync`
 * busy flag, `showDialog`, `showProcessing`/`hideProcessing`, and the custom keyboard dialogs. The
 * nested `AsyncTask`s reach into this fragment's fields directly.
 */
public class FragmentBookingByGroup extends AbstractFragment {
    private ListView lvApptGroup;
    private EditText edtRemarks;
    public Spinner spinnerDuration;
    private EditText edtQuantity;
    public EditText edtDate;
    public EditText edtTime;
    public String TIME = "";
    /**
     * Last valid "HH:mm" value typed into `edtTime`. It is kept here because the watcher rewrites
     * the field itself to 12-hour text. `setDisplayTime` and `saveApptGroup` copy it onto the
     * orders, and an empty value means no time has been set.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    private Button btnCancel;
    private AlertDialog dialogPickerDate;
    /**
     * Day the group is booked on. It is set by the date picker, the argument order, the day
     * buttons in the time dialog, or by re-reading `edtDate`. While it is null, new rows get no
     * date and `checkAvailTechs` does nothing.
     */
    public Date choosingDate;
    private TimeApptAdapter timeApptAdapter;
    private TimeApptAdapter timeApptAdapterBelow;
    /**
     * One `Order` per guest. Index 0 is the lead guest, who must have a phone number in
     * `validateForm`. `onStart` and `RenderDataTask` replace this list as a whole and rebuild the
     * adapter along with it.
     */
    private List<Order> orderList = new ArrayList<>();

    /**
     * Order decoded from the "order" argument in `onStart`. A non-null `groupId` reloads the whole
     * group; an id without a group shows that single order.
     */
    public Order SWITCHED_ORDER_INFO = null;
    private Gson gson = new Gson();

    /**
     * Set only by `clickToEdtTime`. Until it is true, the time watcher ignores changes, so text
     * written by `onStart` is not parsed again.
     */
    boolean isTimeClicked = false;
    /**
     * `currentNumber` holds the row count before a quantity edit, and `number` holds the newly
     * typed quantity; both are used only inside the quantity watcher.
     */
    int currentNumber;
    int number;

    /**
     * Minutes offered by the duration spinner. Each value is a multiple of 15, matching the
     * 15-minute slots used in the time grids. A spinner position is an index into this array.
     */
    public String[] ARRAY_DURATION_TIME = new String[] {
            "15", "30", "45", "60", "75", "90", "105", "120"};
    CustomArrayAdapter spinnerDurationAdapter;
    /**
     * Available techs and staff, refreshed by `resetListTechNick`. `GetApptForTechByDate` builds
     * busy time slots for each tech in this list.
     */
    private List<Tech> lstTechActivated = new ArrayList<>();
    /**
     * Nicknames of the random techs come first, followed by those of the available techs, in the
     * order the tech model returns them.
     */
    public ArrayList<String> lstTechNick = new ArrayList<>();
    private RecyclerView lvTechTime;
    private TextView displayTechDate;

    private ApptGroupAdapter apptGroupAdapter;
    private Dialog dateDialog;
    /**
     * Index of the row being edited; -1 means none. `renderTechAndTime` acts only when it is above
     * -1, and `onChangedFirstDate` acts only when it is 0.
     */
    private int SELECTED_POSITION = -1;
    /**
     * Runs the delayed progress-hide step in `GetApptForTechByDate`. `onDestroy` clears its queue
     * and sets it to null.
     */
    private Handler handlerDelay = new Handler();
    private Dialog alertDialogDayOff;
    private FragmentAppointment fragmentAppointment;
    private Bundle savedInstanceState;
    /**
     * Set by the previous-day and next-day buttons so that `GetApptByDate` only recomputes blocked
     * slots in the open dialog instead of opening a new one. The task clears it once it has used
     * it.
     */
    private boolean isOnlyGetAppt = false;

    /**
     * Inflates the layout and wires every input. No bookings are loaded here; that happens in
     * `onStart` and in the tasks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_appt_booking_by_group, container, false);
        TextView titleService = rootView.findViewById(R.id.titleService);
        // The appointment setting can be null, so it is checked before `getEnableServiceCategory`
        // is read.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null) {
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
                titleService.setText("Service Categories");
            }
        }
        edtQuantity = rootView.findViewById(R.id.edtQuantity);
        // The system soft keyboard is suppressed; the registered custom number/symbol keyboard is
        // used for input instead.
        edtQuantity.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtQuantity, true, 500, 800, 1130, 400);
        edtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grows or shrinks `orderList` to match the typed quantity. Text that is not a
                // number returns early and leaves the list unchanged.
                if (!StringUtils.isEmptyString(edtQuantity.getText().toString())) {
                    try {
                        number = Integer.parseInt(edtQuantity.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Example: with 5 rows and an input of 3, the loop removes index 4 and then
                    // index 3, leaving rows 0 to 2. Removing from the end keeps the lower indexes
                    // valid. With 5 rows and an input of 7, rows 5 and 6 are appended. Rows that
                    // already exist keep their edits.
                    currentNumber = orderList != null ? orderList.size() : 0;
                    if (currentNumber > number) {
                        for (int i = currentNumber-1; i >= number; i--) {
                            orderList.remove(i);
                        }

                    }
                    else if (currentNumber < number) {
                        for (int i = currentNumber; i < number; i++) {
                            Order order = new Order();
                            // New rows get a random tech and the default duration from the
                            // settings. Existing rows are left untouched.
                            order.setTech(mDatabase.getTechModel().getRandomTech());
                            order.setDuration(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration());

                            if (TextUtils.isEmpty(edtTime.getText().toString())) {
                                order.setTime(null);
                            }
                            else {
                                // `edtTime` shows 12-hour text such as "2:30 PM", so the value is
                                // converted back to "14:30" before it is stored on the order.
                                order.setTime(convertTo24Hour(edtTime.getText().toString()));
                            }
                            if (choosingDate != null) {
                                order.setDate(choosingDate);
                            }
                            orderList.add(order);
                        }
                    }

                    // The adapter is recreated after every parsed quantity, including when the row
                    // count does not change.
                    apptGroupAdapter = new ApptGroupAdapter(getContext(), orderList);
                    apptGroupAdapter.setBookingByGroup(FragmentBookingByGroup.this);
                    lvApptGroup.setAdapter(apptGroupAdapter);
                }
            }
        });

        spinnerDuration = rootView.findViewById(R.id.spinnerDuration);
        spinnerDurationAdapter = new CustomArrayAdapter(getContext(), ARRAY_DURATION_TIME);
        spinnerDurationAdapter.setTextSize(24);
        spinnerDuration.setAdapter(spinnerDurationAdapter);
        spinnerDuration.setOnItemSelectedListener(spinnerDurationListener);
        // Preselects the default duration. `getPosition` finds that value's index in
        // `ARRAY_DURATION_TIME`.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                && mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
            spinnerDuration.setSelection(
                    spinnerDurationAdapter.getPosition(
                            mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
        }

        // Loads the tech nicknames once the view exists, before any row is created.
        resetListTechNick();

        lvApptGroup = rootView.findViewById(R.id.lvApptGroup);

        edtRemarks = rootView.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtRemarks, 380, 250, 1420, 450, 50, 50);

        Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        // When offline, the handler returns before taking `sync`. Otherwise it takes `sync`, and
        // if the form is valid, `CheckApptExistTask` continues the save chain.
        btnSubmit.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                if (validateForm()) {
                    CheckApptExistTask checkApptExistTask = new CheckApptExistTask(this);
                    checkApptExistTask.execute();
                }
            }
        });

        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view -> {
            clickToBtnCancel();
        });

        edtDate = rootView.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
        // The date picker runs while `sync` is held. The OK button, the CANCEL button and the
        // dismiss listener each release it.
        edtDate.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View datePickerView = layoutInflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = (DatePicker) datePickerView.findViewById(R.id.datePicker);

                picker.setCalendarViewShown(true);
                picker.setFirstDayOfWeek(Calendar.MONDAY);
                // Sets the minimum date one second before now, so today stays selectable and
                // earlier days do not.
                picker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);

                CalendarView calendarView = picker.getCalendarView();
                // Moves the calendar to its maximum date and then back to now, so the view ends up
                // showing the current date.
                long maxDate = calendarView.getMaxDate();
                calendarView.setDate(maxDate, false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setTitle("Select Date");
                alertBuilder.setView(datePickerView);
                alertBuilder.setPositiveButton(
                        "OK", (dialog, which) -> {
                            int day = picker.getDayOfMonth();
                            int month = picker.getMonth();
                            int year = picker.getYear();
                            // The picker's month is 0-based, so it is incremented and zero-padded.
                            // Example: month index 0 and day 7 become "01/07/" followed by the
                            // year, which matches the "MM/dd/yyyy" parse below.
                            String currentdate = (month < 9 ? "0" : "") + (month + 1) + "/" +
                                    (day < 10 ? "0" : "") + day + "/" + year;

                            edtDate.setText(currentdate);
                            choosingDate = DateUtil.formatStringToDate(currentdate, "MM/dd/yyyy");
                            // `sync` is released before `clickToEdtTime` runs, because that method
                            // does nothing while `sync` is held. Picking a date therefore goes
                            // straight to choosing a time.
                            sync.set(false);
                            clickToEdtTime(true);
                        });

                alertBuilder.setNegativeButton(
                        "CANCEL", (dialog, which) -> {
                            sync.set(false);
                        });
                dialogPickerDate = alertBuilder.create();
                dialogPickerDate.setOnDismissListener(dialogInterface -> sync.set(false));
                dialogPickerDate.show();
                ((ViewGroup) picker.getChildAt(0)).getChildAt(0).
                        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) picker.getChildAt(0)).getChildAt(1).
                        setLayoutParams(new LinearLayout.LayoutParams(800,
                                500));
                // Finds the platform's year, month and day fields by their system ids and turns
                // off the soft keyboard on their text fields. Each lookup may return null, which
                // the checks skip.
                ViewGroup yearInput = picker.findViewById(Resources.getSystem().getIdentifier("year", "id",
                        "android"));
                if (yearInput != null) {
                    for (int i = 0; i < yearInput.getChildCount(); i++) {
                        View child = yearInput.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup monthInput = picker.findViewById(Resources.getSystem().getIdentifier("month", "id",
                        "android"));
                if (monthInput != null) {
                    for (int i = 0; i < monthInput.getChildCount(); i++) {
                        View child = monthInput.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup dayInput = picker.findViewById(Resources.getSystem().getIdentifier("day", "id",
                        "android"));
                if (dayInput != null) {
                    for (int i = 0; i < dayInput.getChildCount(); i++) {
                        View child = dayInput.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        edtTime = rootView.findViewById(R.id.edtTime);
        edtTime.setShowSoftInputOnFocus(false);
        edtTime.setOnClickListener(view -> clickToEdtTime(true));
        // When `isTimeClicked` is set and the text is a valid 24-hour time, stores it and rewrites
        // the field in "h:mm a" form, then copies it to every order. Example: "14:30" is stored
        // and the field shows "2:30 PM". The listener is removed during the rewrite so that
        // `setText` does not re-enter it. Text that is not a 24-hour time, such as the rewritten
        // value, is left alone.
        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isTimeClicked) {
                    edtTime.removeTextChangedListener(this);
                    if (DateUtil.validate24Hours(s.toString())) {
                        KEEP_TIME_24H_FORMAT = s.toString();
                        Date timeFormat24 = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                        edtTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", timeFormat24));
                        for (Order order: orderList) {
                            order.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");
                        }
                    }
                    edtTime.addTextChangedListener(this);
                }
            }
        });

        return rootView;
    }

    /**
     * Needs a date, then runs `GetApptByDate`; its post step opens the time dialog through
     * `renderDialogTime2`. The `displayTime` flag is passed on to both time grids.
     */
    public void clickToEdtTime(Boolean displayTime) {
        isTimeClicked = true;
        if (!sync.get()) {
            sync.set(true);
            if (TextUtils.isEmpty(edtDate.getText())) {
                showDialog(getString(R.string.warning), "Date is required.");
                edtDate.requestFocus();
                return;
            }
            GetApptByDate getApptByDate = new GetApptByDate(this);
            getApptByDate.setDate(edtDate.getText().toString());
            getApptByDate.setDisplayTimeApp(displayTime);
            getApptByDate.execute();
        }
    }
    /**
     * Same as `clickToEdtTime`, but it does not set `isTimeClicked`, and it leaves the task's
     * display flag null, so the grids receive null.
     */
    public void clickToEdtTime2() {
        if (!sync.get()) {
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
    }

    /**
     * Resets the form: quantity, remarks, duration, rows and list adapter. It only runs while
     * `sync` is free, which is why `CreateApptGroupTask` releases `sync` before calling it.
     */
    private void clickToBtnCancel() {
        if (!sync.get()) {
            sync.set(true);
            edtQuantity.getText().clear();
            edtRemarks.getText().clear();
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
                spinnerDuration.setSelection(
                        spinnerDurationAdapter.getPosition(
                                mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration()));
            }
            else spinnerDuration.setSelection(0);
            orderList.clear();
            // Detaching the adapter empties the list view, and it also makes `onStart`'s
            // `getAdapter() == null` check pass again.
            lvApptGroup.setAdapter(null);
            sync.set(false);
        }
    }

    /**
     * Rebuilds `lstTechNick` from scratch and refreshes `lstTechActivated` from the tech model.
     */
    private void resetListTechNick() {
        lstTechNick.clear();
        List<Tech> lstRandomTech = mDatabase.getTechModel().getRandomTechs();
        for (Tech t : lstRandomTech) {
            lstTechNick.add(t.getNickName());
        }
        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech tech = lstTechActivated.get(i);
            lstTechNick.add(tech.getNickName());
        }
    }

    /**
     * Resizes `orderList` to the quantity while keeping the leading rows. Example: with 6 rows and
     * a quantity of 4, rows 0 to 3 are kept. With 2 rows and a quantity of 4, two rows are added,
     * each with an empty `Customer` and the chosen date, if any. Then the adapter is rebuilt.
     */
    private void renderOrderList() {
        if (edtQuantity.getEditableText().toString().length() > 0 &&
                NumberUtil.parseInt(edtQuantity.getEditableText().toString()) > 0) {
            int quantity = NumberUtil.parseInt(edtQuantity.getEditableText().toString());
            if (orderList == null) {
                orderList = new ArrayList<>();
            }
            if (!orderList.isEmpty()) {
                List<Order> tmpOrders = new ArrayList<>();
                if (orderList.size() <= quantity) {
                    tmpOrders.addAll(orderList);
                    int loop = quantity - orderList.size();
                    for (int i = 0; i < loop; i++) {
                        Customer customer = new Customer();
                        Order newOrder = new Order();
                        newOrder.setCustomer(customer);
                        if (choosingDate != null) {
                            newOrder.setDate(choosingDate);
                        }
                        tmpOrders.add(newOrder);
                    }
                }
                else {
                    tmpOrders.addAll(orderList.subList(0, quantity));
                }
                orderList.clear();
                // `tmpOrders` becomes the new list. The old list is cleared only after its rows
                // were copied, so the kept rows survive.
                orderList = tmpOrders;
            }
            else {
                orderList.clear();
                for (int i = 0; i < quantity; i++) {
                    Customer customer = new Customer();
                    Order newOrder = new Order();
                    newOrder.setCustomer(customer);
                    if (choosingDate != null) {
                        newOrder.setDate(choosingDate);
                    }
                    orderList.add(newOrder);
                }
            }

            apptGroupAdapter = new ApptGroupAdapter(getContext(), orderList);
            apptGroupAdapter.setBookingByGroup(this);
            lvApptGroup.setAdapter(apptGroupAdapter);
        }
    }

    /**
     * `setText` runs the time watcher synchronously, so `KEEP_TIME_24H_FORMAT` is updated before
     * the loop copies it to every order. After that, the tech picks are refreshed.
     */
    public void setDisplayTime(String time) {
        edtTime.setText(time);
        for (Order order: orderList) {
            order.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");
        }
        checkAvailTechs();
    }

    /**
     * Runs only when both a date and a time are set. It reloads the tech nicknames and gives every
     * row a new random tech, which replaces any tech chosen for a row.
     */
    public void checkAvailTechs() {
        if (choosingDate != null && KEEP_TIME_24H_FORMAT != null
                && KEEP_TIME_24H_FORMAT.length() != 0) {
            long dif = getTimeOffset(KEEP_TIME_24H_FORMAT);
            Date timeUTC = new Date(choosingDate.getTime() + dif);
            resetListTechNick();
            resetToRandomTech();
        }
    }

    /**
     * Returns milliseconds since midnight for an "HH:mm" value. Example: "02:30" gives 9,000,000.
     * An unparseable value gives 0.
     */
    private long getTimeOffset(String timeIn24h) {
        long time = 0;
        // Parses the time on the epoch day in UTC.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The resulting milliseconds are the offset of HH:mm from midnight.
        Date date = null;
        try {
            date = simpleDateFormat.parse("1970-01-01" + " " + timeIn24h);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null)
            return 0;

        System.out.println("in milliseconds: " + date.getTime());
        time = date.getTime();

        return time;
    }

    /**
     * Builds the blocked "HH:mm" slots for the 08:00 to 22:00 grid of the chosen day and gives
     * them to both time adapters. Both adapters must already exist, which `renderDialogTime2`
     * ensures before calling this.
     */
    private void renderAvailableTimeTableForAppt(String dateStr) {
        List<String> listBlockedTime = new ArrayList<>();

        Date MIN = DateUtil.formatStringToDate("08:00", "HH:mm");
        Date MAX = DateUtil.formatStringToDate("22:00", "HH:mm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(MIN);

        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        List<OpenHours> openHours = appointmentSetting.getOpenHoursList();

        String dayOfWeek = "";
        String monthDay = "";
        // `dayOfWeek` is the uppercase US abbreviation, such as "MON", and is matched against
        // `OpenHours`. `monthDay` is "MM/dd" and is matched against the configured day-offs. Both
        // stay empty while no date is chosen.
        if (choosingDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.US);
            dayOfWeek = simpleDateFormat.format(choosingDate).toUpperCase();

            SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd", Locale.US);
            monthDay = monthDayFormat.format(choosingDate).toUpperCase();
        }
        // A listed day-off, or a disabled opening-hours entry for this weekday, blocks all 56
        // slots (14 hours × 4 slots per hour) and shows the closed-day dialog. The check runs once
        // per opening-hours entry. Any dialog already showing is dismissed first, so only one is
        // visible.
        for (int i = 0; i < openHours.size(); i++) {
            if (appointmentSetting.getDayOffs().contains(monthDay) ||
                    (!openHours.get(i).isEnable() && dayOfWeek.equalsIgnoreCase(openHours.get(i).getDayOfWeek()))) {
                Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTime(MIN);
                for (int time = 56; time > 0; time--) {
                    listBlockedTime.add(DateUtil.formatDate(timeCalendar.getTime(), "HH:mm"));
                    timeCalendar.add(Calendar.MINUTE, 15);
                }
                if (alertDialogDayOff != null && alertDialogDayOff.isShowing())
                    alertDialogDayOff.dismiss();

                alertDialogDayOff = new Dialog(getContext());
                LayoutInflater layoutInflaterValidate = LayoutInflater.from(getContext());
                View promptView = layoutInflaterValidate.inflate(R.layout.layout_validate_dialog, null);
                Button btnOK = promptView.findViewById(R.id.btnOK);
                TextView txtMessage = promptView.findViewById(R.id.txtMessage);

                // Clears the date field so that another day has to be chosen.
                edtDate.getText().clear();
                txtMessage.setText("Salon is OFF this day\nPlease select a different day!");

                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(promptView);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                btnOK.setOnClickListener(view -> {
                    // Closing the closed-day dialog releases `sync`.
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
                alertDialogDayOff.show();
                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Opening hours of the chosen weekday
        int minuteFrom = 0, minuteTo =0, hourFrom = 0, hourTo = 0;
        // If several entries match the weekday, the last one wins. If none matches, all four
        // values stay 0.
        switch (dayOfWeek) {
            case "MON":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "TUE":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "WED":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "THU":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "FRI":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "SAT":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
            case "SUN":
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        hourFrom = openHours.get(i).getFromHour();
                        minuteFrom = openHours.get(i).getFromMinute();
                        hourTo = openHours.get(i).getToHour();
                        minuteTo = openHours.get(i).getToMinute();
                    }
                }
                break;
        }

        // Converts the opening hours into 15-minute slots to block. Example: for 09:30 to 19:30,
        // `minuteBefore` is 90, so 6 slots from 08:00 to 09:15 are blocked. `minuteAfter` is 150,
        // so 10 slots are blocked, counting back from 21:45 to 19:30.
        int minuteBefore = (hourFrom - 8) * 60 + minuteFrom;
        int minuteAfter = (22 - hourTo) * 60 - minuteTo;
        int blockBefore = minuteBefore / 15;
        int blockAFter = minuteAfter / 15;

        Calendar cal = Calendar.getInstance();
        cal.setTime(MIN);
        for (int item = blockBefore; item > 0; item--) {
            listBlockedTime.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
            cal.add(Calendar.MINUTE, 15);
        }
        cal.setTime(MAX);
        for (int item = blockAFter; item > 0; item--) {
            // The step back comes before the add, so 22:00 itself is never added and the first
            // slot blocked is 21:45.
            cal.add(Calendar.MINUTE, -15);
            listBlockedTime.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
        }

        new TimeUtil();

        timeApptAdapter.setLstExcludedTime2(listBlockedTime);
        timeApptAdapter.notifyDataSetChanged();

        timeApptAdapterBelow.setLstExcludedTime2(listBlockedTime);
        timeApptAdapterBelow.notifyDataSetChanged();
    }

    /**
     * Shows the chosen day as, for example, "MON  -  " followed by the full date. It then
     * refreshes the tech picks and releases `sync`, which ends both the dialog setup and the
     * day-button handlers.
     */
    private void setDisplayDate() {
        String displayDate = "";
        if (choosingDate != null) {
            displayDate = DateUtil.formatDate(choosingDate, "E").toUpperCase() + "  -  "
                    + DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(displayDate);
        checkAvailTechs();
        sync.set(false);
    }

    /**
     * Sets the same duration on every row and redraws the list. With no rows, it returns before
     * touching the adapter.
     */
    private void resetToDuration(int duration) {
        if (orderList.isEmpty()) return;
        for (Order order: orderList) {
            order.setDuration(duration);
        }
        if (apptGroupAdapter != null) {
            apptGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives every row a new random tech, overwriting per-row picks. With no rows, it does nothing.
     */
    private void resetToRandomTech() {
        if (orderList.isEmpty()) return;
        for (Order order: orderList) {
            order.setTech(mDatabase.getTechModel().getRandomTech());
        }
        if (apptGroupAdapter != null) {
            apptGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This runs on every start. An "order" argument with a groupId loads the whole group while the
     * list shows none yet. One with only an id becomes a single-row booking. The parent's sync flag is released at the end in
     * both cases.
     */
    @Override
    public void onStart() {
        super.onStart();
        savedInstanceState = this.getArguments();
        if (savedInstanceState != null) {
            String strOrder = savedInstanceState.getString("order");
            // The field is replaced only when the argument holds text, so an earlier value remains
            // when it does not.
            if (!TextUtils.isEmpty(strOrder)) SWITCHED_ORDER_INFO = gson.fromJson(strOrder, Order.class);
            if (SWITCHED_ORDER_INFO != null) {
                if (SWITCHED_ORDER_INFO.getDate() != null) {
                    edtDate.setText(DateUtil.convertDateToString(SWITCHED_ORDER_INFO.getDate()));
                    choosingDate = SWITCHED_ORDER_INFO.getDate();
                }
                if (SWITCHED_ORDER_INFO.getTime() != null) {
                    edtTime.setText(convertTo12Hour(SWITCHED_ORDER_INFO.getTime()));
                }
                // The adapter check means the group is reloaded only while the list is empty, so
                // returning to this screen does not overwrite the rows on display.
                if (SWITCHED_ORDER_INFO.getGroupId() != null && lvApptGroup.getAdapter() == null) {
                    RenderDataTask renderDataTask = new RenderDataTask(this);
                    renderDataTask.execute();
                }
                if (SWITCHED_ORDER_INFO.getGroupId() == null && SWITCHED_ORDER_INFO.getId() != null) {
                    // Setting the text runs the quantity watcher first, which may build its own
                    // row. The lines below then replace both the list and the adapter with the
                    // stored order.
                    edtQuantity.setText("1");
                    List<Order> result = new ArrayList<>();
                    result.add(SWITCHED_ORDER_INFO);
                    orderList = result;
                    apptGroupAdapter = new ApptGroupAdapter(getContext(), result);
                    apptGroupAdapter.setBookingByGroup(FragmentBookingByGroup.this);
                    lvApptGroup.setAdapter(apptGroupAdapter);
                }
            }
        }
        // Releases the parent appointment fragment's `sync`, whether or not an argument was
        // handled.
        if (fragmentAppointment != null) {
            fragmentAppointment.sync.set(false);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed callbacks so that they do not run after the fragment is
        // destroyed.
        if (handlerDelay != null) {
            handlerDelay.removeCallbacksAndMessages(null);
            handlerDelay = null;
        }
        super.onDestroy();
    }

    /**
     * Checks are made in order, and the first failure shows a warning and returns false. The
     * quantity must be non-empty and non-zero. Unless durations are fixed, the spinner value must
     * reach the minimum duration. Then each row is checked in turn.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtQuantity.getText()) || NumberUtil.parseInt(edtQuantity.getText().toString()) == 0) {
            showDialog(getString(R.string.warning), "Please input number of guest.");
            return false;
        }

        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()
                &&   NumberUtil.parseInt(getSpinnerDuration().getSelectedItem().toString()) <
                mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
            showDialog(getString(R.string.warning), "Duration CANNOT be less than "+
                    mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()+" minutes");
            spinnerDuration.requestFocus();
            return false;
        }

        int minimumDuration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();

        if (orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                Order o = orderList.get(i);
                // The lead guest needs a phone of at least 10 characters. Later guests may leave
                // the phone empty, but a phone they do enter must also have at least 10
                // characters.
                if ((i == 0 && (o.getCustomer() == null || TextUtils.isEmpty(o.getCustomer().getPhone())
                        || o.getCustomer().getPhone().length() < 10))) {
                    showDialog(getString(R.string.warning), "Mobile phone has 10 digits");
                    return false;
                }
                else if (i != 0 && o.getCustomer() != null && !TextUtils.isEmpty(o.getCustomer().getPhone()) && o.getCustomer().getPhone().length() < 10) {
                    showDialog(getString(R.string.warning), "Mobile phone has 10 digits");
                    return false;
                }
                if (TextUtils.isEmpty(o.getTime())) {
                    showDialog(getString(R.string.warning), "Please input time.");
                    return false;
                }

                // Example: with a minimum of 30, a row whose duration is 15 is rejected even when
                // the spinner shows 60.
                if (o.getDuration() < minimumDuration) {
                    showDialog(getString(R.string.warning), "Duration CANNOT be less than "+minimumDuration+" minutes");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Closes whichever custom keyboard dialog is still showing.
     */
    private void closeAllKeyBoard() {
        if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) {
            customizeKeyBoard.dismiss();
        }
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
        }
    }

    public Spinner getSpinnerDuration() {
        return spinnerDuration;
    }

    /**
     * Writes the tech and time picked in the dialog, plus the current date, into the row at
     * `SELECTED_POSITION`, then closes the date dialog.
     */
    public void renderTechAndTime(Tech tech, String selectedTime) {
        if (orderList.size() > 0 && SELECTED_POSITION > -1) {
            Order order = orderList.get(SELECTED_POSITION);
            order.setTech(tech);
            order.setTime(selectedTime);
            if (choosingDate != null) {
                order.setDate(choosingDate);
            }

            apptGroupAdapter.notifyDataSetChanged();
            dateDialog.dismiss();
        }
    }

    /**
     * When the lead row's date changes, every other row on a different calendar day loses its
     * date, time and tech. This keeps the group on one day. Comparing "MM/dd/yyyy" strings ignores
     * the time of day.
     */
    public void onChangedFirstDate() {
        if (orderList != null && orderList.size() > 1 && SELECTED_POSITION == 0) {
            if (orderList.get(0).getDate() == null) return;
            String firstDate = DateUtil.formatDate(orderList.get(0).getDate(), "MM/dd/yyyy");
            for (int i = 1; i < orderList.size(); i++) {
                Order tmpOrder = orderList.get(i);
                if (tmpOrder.getDate() != null &&
                        !DateUtil.formatDate(tmpOrder.getDate(), "MM/dd/yyyy")
                                .equals(firstDate)) {
                    tmpOrder.setDate(null);
                    tmpOrder.setTime(null);
                    tmpOrder.setTech(null);
                }
            }

            apptGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the customer for row `position`. It stops on the all-X phone string, and it rejects
     * a phone that any row already holds, including row `position` itself.
     */
    public void searchCustInfo(String cust_phone, int position) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        if (cust_phone.equalsIgnoreCase("XXXXXXXXXX")) return;

        boolean isExist = false;
        for (Iterator<Order> iterator = orderList.iterator(); iterator.hasNext(); ) {
            Order o = iterator.next();
            if (o.getCustomer() != null && o.getCustomer().getPhone() != null
                    && o.getCustomer().getPhone().equals(cust_phone)) {
                isExist = true;
                showDialog(getString(R.string.warning), AbstractFragment.formatMobilePhone(cust_phone)
                        + " is exists.\nPlease input another mobile.");
                break;
            }
        }
        if (!isExist) {
            GetCustInfoTask getCustInfoTask = new GetCustInfoTask(this);
            getCustInfoTask.setPosition(position);
            getCustInfoTask.execute(cust_phone);
        }
    }

    /**
     * Looks up a customer by phone off the main thread, then places the result in row `position`
     * of `orderList`.
     */
    static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentBookingByGroup> byGroupWeakReference;
        int position;

        GetCustInfoTask (FragmentBookingByGroup fragmentBookingByGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        protected Customer doInBackground(String... strings) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                Customer customer = new Customer();
                try {
                    String custPhone = strings[0];
                    // Dashes are removed before the comparison, so a dashed form of the all-X
                    // string also skips the lookup.
                    if (custPhone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) return customer;
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        customer = fragment.mDatabase.getCustomerModel().getCustomerByPhone(custPhone, fragment.mDatabase.getStation().getPosId());
                        // The phone is kept exactly as typed on the customer that is returned.
                        customer.setPhone(custPhone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return customer;
            }
            // Returns null when the fragment is gone. `onPostExecute` then skips all of its work
            // through its own fragment check.
            return null;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.closeAllKeyBoard();
                // A customer without an id was not found. The first and last names already typed
                // in the row are carried over, and after the row is updated the user is prompted
                // about the new account.
                if (customer != null && customer.getId() == null) {
                    Customer tmpCust = fragment.orderList.get(position).getCustomer();
                    customer.setFirstName(tmpCust.getFirstName());
                    customer.setLastName(tmpCust.getLastName());

                }
                fragment.orderList.get(position).setCustomer(customer);
                fragment.apptGroupAdapter.notifyDataSetChanged();
                fragment.hideProcessing();
                cancel(true);
                if (customer != null && customer.getId() == null) {
                    fragment.requiredFieldInForm(fragment.getString(R.string.msg_appt_new_account));
                }
            }
        }
    }

    /**
     * Saves the group through the order model. A null result means the fragment was gone and
     * nothing is shown. An exception becomes false and shows the failure dialog.
     */
    static class CreateApptGroupTask extends AsyncTask<GroupOrderDTO, Void, Boolean> {
        private WeakReference<FragmentBookingByGroup> byGroupWeakReference;

        CreateApptGroupTask (FragmentBookingByGroup fragmentBookingByGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(GroupOrderDTO... groupOrderDTOS) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    return fragment.mDatabase.getOrderModel().createGroupOrder(groupOrderDTOS[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragment.showDialog(null, "Appointment Group has been saved successfully.");
                    // `sync` is cleared before `clickToBtnCancel` because that method runs only
                    // while `sync` is free. The form resets only on success, so a failed save
                    // keeps the inputs.
                    fragment.sync.set(false);
                    fragment.clickToBtnCancel();
                }
                else {
                    fragment.showDialog(null, "Can not SAVE Appointment Group.");
                }
            }
        }
    }

    /**
     * Completes each row with its save-time fields, then starts `CreateApptGroupTask` with a DTO
     * that holds the rows and the remarks.
     */
    private void saveApptGroup() {
        for (int i = 0; i < orderList.size(); i++) {
            Order order = orderList.get(i);

            int duration = NumberUtil.parseInt(getSpinnerDuration().getSelectedItem().toString());
            if (choosingDate != null) {
                order.setDate(choosingDate);
            }

            // A row without its own time takes the shared time, or "" when none is set.
            if (order.getTime() == null) {
                order.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");
            }

            // `orderDate` is the row's date plus its time of day. Parsing "00:00" and the row's
            // time with the same pattern gives a common base that cancels out, leaving the offset
            // from midnight. Example: "10:15" adds 10 hours 15 minutes. Without a date or time,
            // `orderDate` is a `Date` of 0 ms.
            long dateTmp = 0;
            if (order.getDate() != null && order.getTime() != null && order.getTime().length() != 0) {
                Date dateMoment = DateUtil.formatStringToDate("00:00", "HH:mm");
                dateTmp = order.getDate().getTime() - dateMoment.getTime();
                dateTmp += DateUtil.formatStringToDate(order.getTime(), "HH:mm").getTime();
            }

            //set order date
            order.setOrderDate(new Date(dateTmp));

            //set posId
            order.setPosId(mDatabase.getStation().getPosId());
            //set status
            order.setStatus(OrderStatus.APPT);
            order.setType(OrderType.APPT);
            // The created date is set only for new rows; existing rows keep theirs. The modified
            // date is refreshed on every save.
            if (order.getId() == null) {
                order.setCreatedDate(new Date());
            }
            order.setLastModifiedDate(new Date());
            order.setRemarks("");
            order.setInterest("");
            order.setQuantity(1);
            // A fresh UUID is assigned on every save.
            order.setUuid(UUID.randomUUID().toString());

            // Later guests with no customer or phone get a customer whose phone is the all-X
            // string. Validation has already ensured the lead guest has a phone, so every row
            // reaches the lines below with a customer.
            if (i > 0 && (order.getCustomer() == null
                    || TextUtils.isEmpty(order.getCustomer().getPhone()))) {
                Customer customer = order.getCustomer() != null ? order.getCustomer() : new Customer();
                customer.setPhone("XXXXXXXXXX");
                order.setCustomer(customer);
            }
            // A customer without an id gets new-account defaults and this station's `posId`. An
            // existing customer only has its phone stripped of dashes and its empty names filled
            // in.
            if (order.getCustomer().getId() == null)       {
                Customer tmp = order.getCustomer();
                String phone = tmp.getPhone();
                phone = phone.replaceAll("-", "");
                tmp.setPhone(phone);
                if (TextUtils.isEmpty(tmp.getFirstName())) {
                    tmp.setFirstName("Unk");
                }
                if (TextUtils.isEmpty(tmp.getLastName())) {
                    tmp.setLastName("");
                }
                tmp.setEmail("");
                tmp.setSocialNetwork("");
                tmp.setClassification(Classification.NEW);
                tmp.setCreatedDate(new Date());
                tmp.setLastModifiedDate(new Date());
                tmp.setStatus(UserStatus.ACTIVATED);
                tmp.setPosId(mDatabase.getStation().getPosId());
                order.setCustomer(tmp);

            } else {
                Customer tmp = order.getCustomer();
                String phone = tmp.getPhone();
                phone = phone.replaceAll("-", "");
                tmp.setPhone(phone);
                if (TextUtils.isEmpty(tmp.getFirstName())) {
                    tmp.setFirstName("Unk");
                }
                if (TextUtils.isEmpty(tmp.getLastName())) {
                    tmp.setLastName("");
                }
            }

        }

        GroupOrderDTO groupOrderDTO = new GroupOrderDTO();
        // The remarks field applies to the whole group, not to each row.
        groupOrderDTO.setRemarks(edtRemarks.getText().toString());
        groupOrderDTO.setOrders(orderList);

        CreateApptGroupTask createApptGroupTask = new CreateApptGroupTask(this);
        createApptGroupTask.execute(groupOrderDTO);
    }

    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Before saving, checks each row that has a real phone. If an existing customer already has
     * 200 or more appointments, the check fails with a message. The first such customer stops the
     * loop, and an exception fails the check with its message.
     */
    static class CheckApptExistTask extends AsyncTask<Void, Void, ResultObject> {
        private WeakReference<FragmentBookingByGroup> byGroupWeakReference;

        CheckApptExistTask (FragmentBookingByGroup fragmentBookingByGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected ResultObject doInBackground(Void... voids) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                ResultObject resultObject = new ResultObject();
                resultObject.setStatus(true);

                try {
                    for (Iterator<Order> iterator = fragment.orderList.iterator(); iterator.hasNext(); ) {
                        Order order = iterator.next();
                        String phone = order.getCustomer() != null ? order.getCustomer().getPhone() : null;
                        // Empty phones and the all-X string are skipped, so no lookup is made for
                        // guests without a real phone.
                        if (!TextUtils.isEmpty(phone) && !phone.equals("XXXXXXXXXX")) {
                            Customer existCust = fragment.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragment.mDatabase.getStation().getPosId());
                            if (existCust != null && existCust.getId() != null) {
                                List<Order> lst = fragment.mDatabase.getOrderModel().getListAppointmentsForCustomer(existCust.getId(), fragment.mDatabase.getStation().getPosId());
                                if (lst != null && lst.size() >= 200) {
                                    resultObject.setStatus(false);
                                    resultObject.setMessage(FormatUtils.formatPhoneNumber(phone) + String.format(" have %s appointments.\nYou CAN NOT make a new appointment.", 200));
                                    return resultObject;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultObject.setStatus(false);
                    resultObject.setMessage(e.getMessage());
                }

                return resultObject;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultObject resultObject) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                // On success, progress stays visible; `saveApptGroup` runs and
                // `CreateApptGroupTask` hides it later. On failure, progress is hidden here and
                // the message is shown.
                if (Objects.equals(resultObject.isStatus(), Boolean.TRUE)) {
                    fragment.saveApptGroup();
                }
                else {
                    fragment.hideProcessing();
                    fragment.showDialog(fragment.getString(R.string.warning), resultObject.getMessage());
                }
                cancel(true);
            }
        }
    }

    /**
     * Loads saved appointments for the date range given as `date[0]` and `date[1]`, plus the
     * vacations that cover `choosingDate`. It then fills `lvTechTime` with each tech's busy slots.
     */
    static class GetApptForTechByDate extends AsyncTask<Date, Void, List<Order>> {
        private WeakReference<FragmentBookingByGroup>byGroupWeakReference;
        List<Long> onVacationTechIds = new ArrayList<>();

        GetApptForTechByDate(FragmentBookingByGroup fragmentBookingByGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Date... date) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                List<Order> result = new ArrayList<>();
                try {
                    result = fragment.mDatabase.getOrderModel().getOrdersForPosFromdateToDate(fragment.mDatabase.getStation().getPosId(),date[0], date[1], OrderStatus.APPT);
                    // A null result from the model returns an empty list early, which also skips
                    // the vacation lookup.
                    if (result == null) return Collections.emptyList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<VacationHistory> vacationHistories = fragment.mDatabase.getTechModel().getVacationHistorysByPos(fragment.mDatabase.getStation().getPosId());
                for (VacationHistory vh : vacationHistories) {
                    // A vacation covers the chosen day when it starts on or before that day and
                    // has no end or ends on or after it. Tech ids are added only once.
                    if (vh.getStartedDate().compareTo(fragment.choosingDate) <= 0
                            && (vh.getEndedDate() == null || vh.getEndedDate().compareTo(fragment.choosingDate) >= 0)) {
                        if (!onVacationTechIds.contains(vh.getTechId())) {
                            onVacationTechIds.add(vh.getTechId());
                        }
                    }
                }
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                if (orders == null) orders = new ArrayList<>();
                for (int i = 0; i < fragment.orderList.size(); i++) {
                    // The group's other rows on the same day count as busy, so a tech is not
                    // booked twice within the group. The row being edited is left out. Those rows
                    // take the spinner's duration.
                    if (i != fragment.SELECTED_POSITION) {
                        Order order = fragment.orderList.get(i);
                        if (order.getDate() != null && DateUtil.formatDate(order.getDate(), "MM/dd/yyyy")
                                .equals(DateUtil.formatDate(fragment.choosingDate, "MM/dd/yyyy"))) {
                            order.setDuration(NumberUtil.parseInt(fragment.getSpinnerDuration()
                                    .getSelectedItem().toString()));
                            orders.add(order);
                        }
                    }
                }
                Map<Long, List<String>> timesExistByTechId = new HashMap<>();

                for (Tech t : fragment.lstTechActivated) {
                    List<String> timesExist = new ArrayList<>();
                    for (Order o : orders) {
                        if (Objects.equals(o.getTech().getId(), t.getId())) {
                            timesExist.add(o.getTime());
                            // Expands each appointment into 15-minute slots. Example: time "10:00"
                            // with duration 60 gives n = 3, so the slots are 10:00, 10:15, 10:30
                            // and 10:45. A null duration marks only the start slot.
                            int n = o.getDuration() != null ? o.getDuration() / 15 - 1 : 0;
                            Date date = DateUtil.formatStringToDate(o.getTime(), "HH:mm");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            while (n > 0) {
                                cal.add(Calendar.MINUTE, 15);
                                timesExist.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
                                n--;
                            }
                        }
                    }
                    // Techs with no busy slots get no map entry.
                    if (!timesExist.isEmpty()) {
                        timesExistByTechId.put(t.getId(), timesExist);
                    }
                }

                TechTimeAvailAdapter techTimeAvailAdapter = new TechTimeAvailAdapter(fragment.getContext(), fragment.lstTechActivated);
                // When the chosen day is today, the adapter also receives the times that have
                // already passed.
                if (DateUtil.formatDate(fragment.choosingDate, "MM/dd/yyyy").equalsIgnoreCase(DateUtil.formatDate(new Date(), "MM/dd/yyyy"))) {
                    TimeUtil timeUtil = new TimeUtil();
                    techTimeAvailAdapter.setPastTimes(timeUtil.getExcludeTimeIfDateIsToday(DateUtil.formatDate(fragment.choosingDate, "MM/dd/yyyy")));
                }
                techTimeAvailAdapter.setOnVacation(onVacationTechIds);
                techTimeAvailAdapter.setTimesExist(timesExistByTechId);
                techTimeAvailAdapter.setFragmentBookingByGroup(fragment);
                fragment.lvTechTime.setAdapter(techTimeAvailAdapter);
                LinearLayoutManager mLayoutManager
                        = new LinearLayoutManager(fragment.getContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                fragment.lvTechTime.setLayoutManager(mLayoutManager);
                // After 800 ms, progress is hidden and `sync` is freed. The callback runs on
                // `handlerDelay`, which `onDestroy` clears.
                fragment.handlerDelay.postDelayed(() -> {
                    fragment.hideProcessing();
                    cancel(true);
                    fragment.sync.set(false);
                }, 800);
            }

        }
    }

    /**
     * Builds the time-picking dialog: two grids, one from `TimeUtil`'s units for hours 8 to 14 and
     * one for hours 15 to 21. Both grids share this fragment and the dialog, blocked slots are
     * applied, and previous-day and next-day buttons are wired. When offline, it returns before
     * building anything.
     */
    private void renderDialogTime2(String date, Boolean displayTimeAppt) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View mView = layoutInflaterAndroid.inflate(R.layout.appt_available_time_dialog, null);
        Dialog alertDialogBuilder = new Dialog(getContext());
        TimeUtil timeUtil = new TimeUtil();

        final GridView headerAbove = mView.findViewById(R.id.headerAbove);
        headerAbove.setAdapter(new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1));

        final GridView gridViewAbove = mView.findViewById(R.id.gridTimesAbove);
        timeApptAdapter = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(8, 14));
        timeApptAdapter.setFragmentBookingByGroup(FragmentBookingByGroup.this);
        timeApptAdapter.setDisplayTimeAppt(displayTimeAppt);
        timeApptAdapter.setDialog(alertDialogBuilder);
        gridViewAbove.setAdapter(timeApptAdapter);

        headerAbove.setNumColumns(TimeUtil.HOURS_1.length);
        gridViewAbove.setNumColumns(TimeUtil.HOURS_1.length);

        final GridView headerBelow = mView.findViewById(R.id.headerBelow);
        headerBelow.setAdapter(new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2));

        final GridView gridViewBelow = mView.findViewById(R.id.gridTimesBelow);
        timeApptAdapterBelow = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(15, 21));
        timeApptAdapterBelow.setFragmentBookingByGroup(FragmentBookingByGroup.this);
        timeApptAdapterBelow.setDisplayTimeAppt(displayTimeAppt);
        timeApptAdapterBelow.setDialog(alertDialogBuilder);
        gridViewBelow.setAdapter(timeApptAdapterBelow);

        headerBelow.setNumColumns(TimeUtil.HOURS_2.length);
        gridViewBelow.setNumColumns(TimeUtil.HOURS_2.length);

        alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogBuilder.setContentView(mView);
        alertDialogBuilder.show();
        alertDialogBuilder.getWindow().setLayout(1500,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The date is read again from `edtDate` before blocking. `renderAvailableTimeTableForAppt`
        // needs the adapters created above, so this order is required.
        choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
        renderAvailableTimeTableForAppt(date);
        // `displayTechDate` must be found before `setDisplayDate` writes to it.
        displayTechDate = mView.findViewById(R.id.displayTechDate);

        setDisplayDate();

        Button btnPreDay = mView.findViewById(R.id.btnPreDay);
        setButtonEffect(btnPreDay, R.color.color_sky_bold);
        btnPreDay.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                // Moves back one day but never before the start of today. Setting `isOnlyGetAppt`
                // makes `GetApptByDate` refresh the blocked slots in this dialog instead of
                // opening another one.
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
                // `sync` is released here, and `setDisplayDate` below releases it again, as it
                // does for the next-day button.
                sync.set(false);
                setDisplayDate();
            }
        });

        Button btnNextDay = mView.findViewById(R.id.btnNextDay);
        setButtonEffect(btnNextDay, R.color.color_sky_bold);
        btnNextDay.setOnClickListener(view -> {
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
        // Day navigation changes only `choosingDate`. On dismiss, that day is copied into the date
        // field, but only if a time was chosen.
        alertDialogBuilder.setOnDismissListener(dialog1 -> {
            sync.set(false);
            if (!edtTime.getText().toString().isEmpty()) {
                edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
            }
        });
        List<String> lstTech = new ArrayList<>();
        lstTech.add("RANDOM");
        List<Tech> tmp = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        // `sync` is released once the dialog is open so that its buttons and grids can take it.
        sync.set(false);
    }

    /**
     * The background step returns null, so all the work runs on the main thread in
     * `onPostExecute`. When `isOnlyGetAppt` is set, it recomputes the blocked slots in the open
     * dialog; otherwise it opens the time dialog.
     */
    static class GetApptByDate extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingByGroup> bookingByGroupWeakReference;
        String date;
        Boolean isDisplayTimeApp;

        void setDate(String date) {
            this.date = date;
        }
        public void setDisplayTimeApp(Boolean isDisplayTimeApp) {
            this.isDisplayTimeApp = isDisplayTimeApp;
        }

        GetApptByDate(FragmentBookingByGroup fragmentBookingByGroup) {
            bookingByGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = bookingByGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentBookingByGroup fragment = bookingByGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                if (fragment.isOnlyGetAppt) {
                    fragment.isOnlyGetAppt = false;
                    // The time adapters exist only after `renderDialogTime2` has built the dialog,
                    // so a refresh requested earlier is skipped.
                    if (fragment.timeApptAdapter != null && fragment.timeApptAdapterBelow != null) {
                        fragment.renderAvailableTimeTableForAppt(date);
                    }
                    fragment.sync.set(false);
                }
                else {
                    fragment.renderDialogTime2(date, isDisplayTimeApp);
                }
                fragment.hideProcessing();
                cancel(true);
            }
        }
    }

    public void setApptGroupAdapter(ApptGroupAdapter apptGroupAdapter) {
        this.apptGroupAdapter = apptGroupAdapter;
    }

    /**
     * The input must match "hh:mm a" in the default locale, or with US AM/PM markers, for example
     * "02:30 PM" to "14:30". Text that does not parse leaves date null before format is called.
     */
    public static String convertTo24Hour(String hour12) {
        SimpleDateFormat inFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;
        try {
            date = inFormat.parse(hour12);
        } catch (ParseException e) {
            // On failure, the parse is retried with US AM/PM markers. If both parses fail, only
            // the second error is printed.
            try {
                date = new SimpleDateFormat("hh:mm a", Locale.US).parse(hour12);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }

        SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");
        String goal = outFormat.format(date);
        return goal;
    }

    /**
     * Splits on ":" and keeps the minutes as given. Examples: "14:30" becomes "2:30 PM", "12:05"
     * becomes "12:05 PM", "09:00" becomes "09:00 AM" with its leading zero kept, and "00:15"
     * becomes "00:15 AM".
     */
    public static String convertTo12Hour(String hour24) {
        String[] token = hour24.split( ":");
        if (Integer.parseInt(token[0]) < 12) {
            return token[0] + ":" + token[1] + " AM";
        }
        else if (Integer.parseInt(token[0]) > 12) {
            return (Integer.parseInt(token[0]) - 12) + ":" + token[1] + " PM";
        }
        else  {
            return token[0] + ":" + token[1] + " PM";
        }
    }

    /**
     * Loads every order of the group named by `SWITCHED_ORDER_INFO`, sorts them by `Order`'s
     * natural ordering, and shows them as the rows.
     */
    static class RenderDataTask extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingByGroup> byGroupWeakReference;

        RenderDataTask(FragmentBookingByGroup fragmentBookingByGroup) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingByGroup);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                return fragment.mDatabase.getOrderModel().getGroupAppointmentByGroup(fragment.SWITCHED_ORDER_INFO.getGroupId(), false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            FragmentBookingByGroup fragment = byGroupWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                int qt = result.size();
                Collections.sort(result);
                // `orderList` is replaced before the quantity text is set. When the watcher then
                // runs, the size already equals the count, so no row is added or removed.
                fragment.orderList = result;
                fragment.edtQuantity.setText("" + qt);
                fragment.apptGroupAdapter = new ApptGroupAdapter(fragment.getContext(), result);
                fragment.apptGroupAdapter.setBookingByGroup(fragment);
                fragment.lvApptGroup.setAdapter(fragment.apptGroupAdapter);

                cancel(true);
            }
        }
    }

    /**
     * The position indexes `ARRAY_DURATION_TIME`; for example, position 3 gives 60. The tech picks
     * are refreshed first, then every row gets the new duration.
     */
    private AdapterView.OnItemSelectedListener spinnerDurationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            checkAvailTechs();
            int selected = NumberUtil.parseInt(ARRAY_DURATION_TIME[position]);
            resetToDuration(selected);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
