/*
 * Books or edits one appointment group for a single customer and date, where each row is a
 * separate order with its own tech, time and duration. The user enters a phone number, which
 * triggers a customer lookup and a blacklist warning, plus a first name, a date and a row count.
 * renderOrderList grows or trims orderList to that count, and ApptMultiTechAdapter shows the rows.
 * Picking a time goes through GetApptByDate and renderDialogTime2, which build a two-grid time
 * dialog that marks hours outside opening time, day-offs and past slots as excluded; once a time
 * is known, GetApptTask trims lstTechNick to techs working that day. Submit runs validateForm,
 * then CheckApptExistTask, then saveApptGroup, which fills every order and hands a GroupOrderDTO
 * to CreateApptGroupTask. The inherited sync flag makes a tap be ignored while an earlier step is
 * still pending, and the static choosingDate carries the chosen day into the static nested tasks.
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
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptMultiTechAdapter;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.TechTimeAvailAdapter;
import com.telrolio.app.adapter.TimeApptAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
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
import com.telrolio.app.util.LocalDatabase;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Relies on the parent class for mDatabase, sync, the two keyboard dialogs, showDialog,
 * showMessage, isSafe and the processing indicator, none of which are declared here.
 */
public class FragmentBookingMultiTech extends AbstractDialogFragment {
    public EditText edtMobile, edtFirstName, edtDate;
    private AlertDialog dialogPickerDate;
    private EditText edtRemarks, edtQuantity;

    private ListView lvApptGroup;
    private Button btnCancel;
    private ApptMultiTechAdapter apptMultiTechAdapter;
    /**
     * Adapters of the upper and lower time grids; they are created in renderDialogTime2 and stay
     * null until that has run once.
     */
    private TimeApptAdapter timeApptAdapter, timeApptAdapterBelow;
    private Dialog dateDialog;
    /**
     * Static, so one value is shared by every instance and read directly by the static nested
     * tasks without a fragment reference. It is overwritten whenever the date is picked, stepped
     * with the day buttons, re-parsed from the date field or loaded from an edited order.
     */
    public static Date choosingDate;
    private FragmentBookingManagement fragmentBookingManagement;
    /**
     * Order being edited; null means a new group is being created. When set, renderData prefills
     * the form, renderOrderList lets row 0 take its tech, time and services, CheckApptExistTask
     * skips the appointment cap, and saveApptGroup reuses its group id.
     */
    public Order SWITCHED_ORDER_INFO;
    private RecyclerView lvTechTime;
    /**
     * Kept in a field so a day-off warning that is still showing can be dismissed before a new one
     * is built.
     */
    private Dialog alertDialogDayOff;
    private TextView displayTechDate;

    public String TIME = "";
    /**
     * Time of day as an HH:mm string. checkAvailTechs only starts GetApptTask when it is
     * non-empty, and saveApptGroup uses it for any row whose time is still null.
     */
    private String KEEP_TIME_24H_FORMAT = "";
    /**
     * Customer shared by every saved row. It is set by GetCustInfoTask after a phone lookup or by
     * renderData from the edited order, and must be non-null before saveApptGroup runs, since that
     * method writes its first name directly.
     */
    private Customer CUSTOMER_INFO = null;
    private List<Order> orderList = new ArrayList<>();
    /**
     * Selectable durations in minutes, 15 to 120 in 15-minute steps, matching the 15-minute slot
     * size used by the time grids.
     */
    public String[] ARRAY_DURATION_TIME = {"15", "30", "45", "60", "75", "90", "105", "120"};
    private List<Tech> lstTechActivated = new ArrayList<>();
    /**
     * Nicknames offered for selection: random-tech entries first, then every available tech or
     * staff member. GetApptTask removes the names of techs who are on vacation or not working the
     * chosen weekday.
     */
    public ArrayList<String> lstTechNick = new ArrayList<>();
    /**
     * Row of orderList being edited, with -1 meaning none. GetApptForTechByDate skips this row
     * when collecting the other rows' booked times, so a row does not block its own slot.
     */
    private int SELECTED_POSITION = -1;
    private Handler handlerDelay = new Handler();
    /**
     * When true, the next GetApptByDate completion only refreshes the exclusion lists of the time
     * dialog that is already open, instead of building a new one. The previous-day and next-day
     * buttons set it, and it is cleared when used.
     */
    private boolean isOnlyGetAppt = false;
    /**
     * The requested row count parsed from edtQuantity and the list size before resizing;
     * renderOrderList writes both.
     */
    int number, currentNumber;

    /**
     * Must be called before the view is built and before the dialog is dismissed. renderData reads
     * the order when the view is created, and onDismiss clears the sync flag of the given
     * management fragment.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentAppointment, Order order) {
        this.fragmentBookingManagement = fragmentAppointment;
        this.SWITCHED_ORDER_INFO = order;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hands control back to the owning fragment by clearing its sync flag;
        // fragmentBookingManagement is dereferenced without a null check.
        fragmentBookingManagement.sync.set(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Fixed 1650 by 900 pixel window in full-screen mode, applied each time the dialog
            // starts.
            getDialog().getWindow().setLayout(1650, 900);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.fragment_appt_booking_multi_tech, container, false);
        TextView titleService = view.findViewById(R.id.titleService);

        // When the appointment settings enable service categories, the service column heading is
        // changed; otherwise the layout's default text stays.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting() != null && (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory())) {
            titleService.setText("Service Categories");
        }

        edtQuantity = view.findViewById(R.id.edtQuantity);
        // The system keyboard is suppressed on this field, so input goes through the number
        // keyboard registered on the next line.
        edtQuantity.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtQuantity, true, 400, 800, 400 * 2 + 320, 400);
        edtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A row count only makes sense once a date exists, because new rows copy
                // choosingDate. Without a date, the text is wiped with the watcher detached so the
                // clear does not re-enter this method, and a warning is shown.
                if (edtDate.getText().length() == 0) {
                    edtQuantity.removeTextChangedListener(this);
                    edtQuantity.getText().clear();
                    edtQuantity.addTextChangedListener(this);
                    showDialog(getString(R.string.warning), "Please input Date!");
                } else {
                    // With a date present, every edit resizes orderList to the typed count and
                    // rebuilds the list adapter.
                    renderOrderList();
                }
            }
        });

        // Fills lstTechNick before any row or grid can ask for tech names.
        resetListTechNick();

        lvApptGroup = (ListView) view.findViewById(R.id.lvApptGroup);
        edtRemarks = (EditText) view.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtRemarks, 380, 250, 400 * 3 + 220, 450);


        final Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        // Submit chain. Offline is refused outright. Otherwise the sync flag is taken so a second
        // tap is ignored, the form is validated, and CheckApptExistTask runs; its success leads to
        // saveApptGroup and then CreateApptGroupTask.
        btnSubmit.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            } else {
                if (!sync.get()) {
                    sync.set(true);
                    if (validateForm()) {
                        new CheckApptExistTask(this).execute();
                    }
                }
            }
        });


        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view1 -> clickToBtnCancel());

        edtDate = (EditText) view.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
        // Opens a date picker guarded by the sync flag; OK, CANCEL and any dismissal all clear the
        // flag again.
        edtDate.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View promptView = layoutInflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = promptView.findViewById(R.id.datePicker);
                picker.setCalendarViewShown(true);
                picker.setFirstDayOfWeek(Calendar.MONDAY);
                // The minimum is one second before now, so earlier days cannot be picked while the
                // current day stays selectable.
                picker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);

                CalendarView calendarView = picker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Date");
                builder.setView(promptView);

                builder.setPositiveButton("OK", (dialog, which) -> {
                    int date = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();
                    // DatePicker months are zero-based, so 1 is added. Month and day are
                    // zero-padded to two digits, so month index 2 and day 5 give 03 and 05. The
                    // result is the MM/dd/yyyy text that formatStringToDate parses back on the
                    // next lines.
                    final String monthString = ((month + 1) < 10 ? "0" : "") + (month + 1),
                            dayString = (date < 10 ? "0" : "") + date;
                    final String strDate = "" + monthString + "/" + dayString + "/" + year;
                    edtDate.setText(strDate);
                    choosingDate = DateUtil.formatStringToDate(strDate, "MM/dd/yyyy");
                    sync.set(false);

                    // Day-offs are stored as MM/dd strings. When the picked day matches one, the
                    // date text is cleared and the user is asked for another day, but choosingDate
                    // keeps the picked value.
                    String dayOff = new SimpleDateFormat("MM/dd", Locale.US).format(choosingDate).toUpperCase();
                    if (LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getDayOffs().contains(dayOff)) {
                        edtDate.getText().clear();
                        showMessage("Salon is OFF this day\nPlease select a different day!");
                    }

                    // A new date invalidates every time already chosen, so each row's time is set
                    // to an empty string and the list is redrawn. validateForm then rejects the
                    // rows until times are picked again.
                    if (orderList != null && apptMultiTechAdapter != null) {
                        for (Order order : orderList) {
                            order.setTime("");
                        }
                        apptMultiTechAdapter.notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("CANCEL", (dialog, which) -> {
                    sync.set(false);
                });

                dialogPickerDate = builder.create();
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                // The picker's inner layout is resized only after show(), once the dialog has
                // inflated it: the first inner child wraps its content and the second is set to
                // 800 by 500.
                dialogPickerDate.show();

                ((ViewGroup) picker.getChildAt(0)).getChildAt(0).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) picker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));


                // The year, month and day spinners are looked up by their framework ids, and each
                // EditText inside them has the soft keyboard disabled. A lookup that finds nothing
                // returns null and is skipped.
                ViewGroup yearPicker = (ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearPicker != null) {
                    for (int i = 0; i < yearPicker.getChildCount(); i++) {
                        View childAt = yearPicker.getChildAt(i);
                        if (childAt instanceof EditText) {
                            EditText editText = (EditText) childAt;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }


                ViewGroup monthPicker = (ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (monthPicker != null) {
                    for (int i = 0; i < monthPicker.getChildCount(); i++) {
                        View childAt = monthPicker.getChildAt(i);
                        if (childAt instanceof EditText) {
                            EditText editText = (EditText) childAt;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup dayPicker = (ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayPicker != null) {
                    for (int i = 0; i < dayPicker.getChildCount(); i++) {
                        View childAt = dayPicker.getChildAt(i);
                        if (childAt instanceof EditText) {
                            EditText editText = (EditText) childAt;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        edtMobile = (EditText) view.findViewById(R.id.edtMobile);
        edtMobile.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtMobile, true, 400, 800, 400 * 2 + 320, 400);
        // textWatcherPhone reformats the number and starts the customer lookup once the number is
        // complete.
        edtMobile.addTextChangedListener(textWatcherPhone);

        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtFirstName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtFirstName, 145, 750, 400 * 4 + 30,
                420);
        // Runs after every field is bound, because renderData writes into the phone, name, date
        // and quantity fields and the list view.
        renderData();
        return view;
    }

    /**
     * Checks that a date exists, then runs GetApptByDate, whose completion opens the time dialog
     * through renderDialogTime2 with the given display flag. The sync flag taken here is released
     * once that dialog is built. With no date, the method returns right after the warning.
     */
    public void clickToEdtTime(Boolean isDisplayTimeApp) {
        if (!sync.get()) {
            sync.set(true);
            if (TextUtils.isEmpty(edtDate.getText())) {
                showDialog(getString(R.string.warning), "Date is required.");
                edtDate.requestFocus();
                return;
            }

            GetApptByDate getApptByDate = new GetApptByDate(this);
            getApptByDate.setDate(edtDate.getText().toString());
            getApptByDate.setDisplayTimeApp(isDisplayTimeApp);
            getApptByDate.execute();
        }
    }

    /**
     * Same as clickToEdtTime but leaves the display flag unset, so renderDialogTime2 receives null
     * for it.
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
     * Resets the group. Clearing the quantity fires its watcher, which does nothing on empty text
     * when a date is set. The rows are then dropped and the list view is detached from its
     * adapter. Phone, name and date are kept.
     */
    private void clickToBtnCancel() {
        if (!sync.get()) {
            sync.set(true);
            edtQuantity.getText().clear();
            edtRemarks.getText().clear();
            orderList.clear();
            lvApptGroup.setAdapter(null);

            sync.set(false);
        }
    }

    /**
     * Rebuilds lstTechNick from scratch so that removals made for an earlier date are undone. It
     * also refreshes lstTechActivated, which GetApptForTechByDate iterates.
     */
    private void resetListTechNick() {
        lstTechNick.clear();
        List<Tech> lstTechRandomDefault = mDatabase.getTechModel().getRandomTechs();
        for (Tech t : lstTechRandomDefault) {
            lstTechNick.add(t.getNickName());
        }

        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech t = lstTechActivated.get(i);
            lstTechNick.add(t.getNickName());
        }
    }

    /**
     * Keeps orderList the same length as the typed count; non-numeric text leaves everything
     * unchanged. Shrinking drops rows from the end: 3 rows and a count of 1 remove indexes 2 and
     * 1. Growing appends rows with a random tech, the default duration, a null time and
     * choosingDate: 2 rows and a count of 4 add two. Existing rows keep their values either way.
     */
    private void renderOrderList() {
        if (!StringUtils.isEmptyString(edtQuantity.getText().toString())) {
            try {
                number = Integer.parseInt(edtQuantity.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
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
                    order.setTime(null);
                    if (choosingDate != null) {
                        order.setDate(choosingDate);
                    }
                    orderList.add(order);
                }
            }

            // When editing a switched order, row 0 takes that order's tech, time and services if
            // row 0 is new or is that order, and overwrites whatever row 0 held before.
            if (number > 0 && (orderList != null && orderList.size() > 0)) {
                if (SWITCHED_ORDER_INFO != null
                        && (orderList.get(0).getId() == null || Objects.equals(orderList.get(0).getId(), SWITCHED_ORDER_INFO.getId()))) {
                    if (SWITCHED_ORDER_INFO.getTech() != null) {
                        orderList.get(0).setTech(SWITCHED_ORDER_INFO.getTech());
                    }
                    if (SWITCHED_ORDER_INFO.getTime() != null) {
                        orderList.get(0).setTime(SWITCHED_ORDER_INFO.getTime());
                    }
                    if (SWITCHED_ORDER_INFO.getSelectedServices() != null) {
                        orderList.get(0).setSelectedServices(SWITCHED_ORDER_INFO.getSelectedServices());
                    }
                    if (SWITCHED_ORDER_INFO.getSelectedServicesCat() != null) {
                        orderList.get(0).setSelectedServicesCat(SWITCHED_ORDER_INFO.getSelectedServicesCat());
                    }
                }
            }

            // A fresh adapter is built on every call rather than notifying the old one, so the
            // list is redrawn even when only row 0 changed.
            apptMultiTechAdapter = new ApptMultiTechAdapter(getContext(), orderList);

            apptMultiTechAdapter.setBookingMultiTech(this);
            lvApptGroup.setAdapter(apptMultiTechAdapter);
        }
    }

    /**
     * Runs only when both a date and a 24-hour time are known. The time is turned into an offset
     * and added to the date's start, the nickname list is reset, and GetApptTask gets that day's
     * start, its end and the chosen date.
     */
    private void checkAvailTechs() {
        if (choosingDate != null) {
            if (KEEP_TIME_24H_FORMAT != null && KEEP_TIME_24H_FORMAT.length() != 0) {
                long longTranslatedTimes = choosingDate.getTime() + getTimeOffset(KEEP_TIME_24H_FORMAT);
                Date dTranslatedDateTime = new Date(longTranslatedTimes);
                resetListTechNick();
                new GetApptTask(this).execute(DateUtil.getStartDate(dTranslatedDateTime), DateUtil.getEndDate(dTranslatedDateTime), choosingDate);
            }
        }
    }

    /**
     * Parses HH:mm against the epoch day in UTC, so the result is the time of day in milliseconds;
     * 09:30 gives 34,200,000. An unparseable string yields 0, which leaves the date at its start.
     */
    private long getTimeOffset(String dateTime) {
        String FORMAT = "yyyy-MM-dd HH:mm";

        String STARTDATESTRING = "1970-01-01 " + dateTime;
        SimpleDateFormat formate = new SimpleDateFormat(FORMAT);
        formate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date startDate = null;
        try {
            startDate = formate.parse(STARTDATESTRING);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        if (startDate == null) return 0;
        System.out.println("in milliseconds: " + startDate.getTime());
        return startDate.getTime();
    }

    /**
     * Builds the slots that cannot be booked on the chosen day and hands them to both time grids.
     * lstTimesPast holds times already gone when the date is today. lstTimesAppt holds times
     * before opening and after closing, or the whole 08:00 to 22:00 range on a day off or a
     * disabled weekday.
     */
    private void renderAvailableTimeTableForAppt(String date) {
        List<String> lstTimesAppt = new ArrayList<>();
        List<String> lstTimesPast = new ArrayList<>();
        lstTimesPast.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(date));

        // 08:00 and 22:00 bound the grid; all slot arithmetic below is measured from these two
        // times in 15-minute steps.
        Date startTime = DateUtil.formatStringToDate("08:00", "HH:mm");
        Date endTime = DateUtil.formatStringToDate("22:00", "HH:mm");
        Calendar startTimeCal = Calendar.getInstance();
        startTimeCal.setTime(startTime);
        int fromHour = 0;
        int fromMinute = 0;
        int toHour = 0;
        int toMinute = 0;
        AppointmentSetting model = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        List<OpenHours> listOpenHours = model.getOpenHoursList();

        String dayOfWeek = "";
        String dayOff = "";

        // Without a chosen date both strings stay empty, so no weekday case below matches and the
        // opening and closing hours stay 0.
        if (choosingDate != null) {
            dayOfWeek = new SimpleDateFormat("EEE", Locale.US).format(choosingDate).toUpperCase();
            dayOff = new SimpleDateFormat("MM/dd", Locale.US).format(choosingDate).toUpperCase();
        }

        // On a day off the condition holds for every entry, so the all-day slots are added once
        // per entry, and each earlier warning dialog is dismissed before the next is shown. For a
        // disabled weekday, only that weekday's entry matches.
        for (int i = 0; i < listOpenHours.size(); i++) {
            if (model.getDayOffs().contains(dayOff) || (!listOpenHours.get(i).isEnable() && dayOfWeek.equalsIgnoreCase(listOpenHours.get(i).getDayOfWeek()))) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTime(startTime);
                // 56 steps of 15 minutes cover 14 hours, so the slots run from 08:00 through
                // 21:45.
                int time = 8 * 7;

                while (time > 0) {
                    lstTimesAppt.add(DateUtil.formatDate(newCalendar.getTime(), "HH:mm"));
                    newCalendar.add(Calendar.MINUTE, 15);
                    time -= 1;
                }

                if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
                    alertDialogDayOff.dismiss();
                }

                alertDialogDayOff = new Dialog(getContext());
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                View promtView = inflater.inflate(R.layout.layout_validate_dialog, null);
                Button btnOK = promtView.findViewById(R.id.btnOK);
                TextView txtMessage = promtView.findViewById(R.id.txtMessage);
                // The date field is cleared so the day off cannot be submitted; the dialog's OK
                // button releases the sync flag.
                edtDate.getText().clear();

                txtMessage.setText("Salon is OFF this day\nPlease select a different day!");

                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(promtView);
                alertDialogDayOff.setCanceledOnTouchOutside(false);

                btnOK.setOnClickListener(v -> {
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
                alertDialogDayOff.show();

                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        // Picks the opening and closing time of the chosen weekday; if several entries share that
        // weekday, the last one wins.
        switch (dayOfWeek) {
            case "MON":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "TUE":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "WED":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "THU":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "FRI":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "SAT":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
            case "SUN":
                for (int i = 0; i < listOpenHours.size(); i++) {
                    if (listOpenHours.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        fromHour = listOpenHours.get(i).getFromHour();
                        fromMinute = listOpenHours.get(i).getFromMinute();
                        toHour = listOpenHours.get(i).getToHour();
                        toMinute = listOpenHours.get(i).getToMinute();
                    }
                }
                break;
        }

        // Worked example for a 09:30 to 20:00 day: fromHour becomes 1, minuteBefore 90 and
        // numberBefore 6, covering 08:00 to 09:15. minuteAfter is 2*60-0 = 120 and numberAfter 8,
        // covering 21:45 down to 20:00. Integer division drops partial slots, so opening at 09:40
        // still gives 6.
        fromHour = fromHour - 8;
        int minuteBefore = fromHour * 60 + fromMinute;
        int minuteAfter = ((22 - toHour) * 60) - toMinute;
        // 15-minute slots between 08:00 and opening time
        int numberBefore = minuteBefore / 15;
        // 15-minute slots between closing time and 22:00
        int numberAfter = minuteAfter / 15;

        startTimeCal.setTime(startTime);
        while (numberBefore > 0) {
            lstTimesAppt.add(DateUtil.formatDate(startTimeCal.getTime(), "HH:mm"));
            startTimeCal.add(Calendar.MINUTE, 15);
            numberBefore -= 1;
        }

        // Counts backwards from 22:00, subtracting before adding, so 22:00 itself is never listed
        // and the last closed slot is the closing time.
        startTimeCal.setTime(endTime);
        while (numberAfter > 0) {
            startTimeCal.add(Calendar.MINUTE, -15);
            lstTimesAppt.add(DateUtil.formatDate(startTimeCal.getTime(), "HH:mm"));
            numberAfter -= 1;
        }

        // X -> Không đặt được
        timeApptAdapter.setLstExcludedTime2(lstTimesAppt);
        // Both grids receive the same two lists so the morning and afternoon halves agree; the
        // adapters are then told to redraw.
        timeApptAdapter.setLstExcludedTime(lstTimesPast);
        timeApptAdapter.notifyDataSetChanged();

        timeApptAdapterBelow.setLstExcludedTime2(lstTimesAppt);
        timeApptAdapterBelow.setLstExcludedTime(lstTimesPast);
        timeApptAdapterBelow.notifyDataSetChanged();
    }

    /**
     * Shows the weekday in capitals, a spaced dash, then MM/dd/yyyy above the grids. It then runs
     * the tech availability check for that date and releases the sync flag, which the day buttons
     * rely on.
     */
    private void setDisplayDate() {
        String dateString = choosingDate != null ? DateUtil.formatDate(choosingDate, "E").toUpperCase() + "  -  " +
                DateUtil.formatDate(choosingDate, "MM/dd/yyyy") : "";
        displayTechDate.setText(dateString);
        checkAvailTechs();
        sync.set(false);
    }

    /**
     * Gives every row a new random tech and redraws. GetApptTask calls it after recomputing who
     * works that day, so techs picked earlier are discarded.
     */
    private void resetToRandomTech() {
        if (orderList.isEmpty()) return;
        for (Order order : orderList) {
            order.setTech(mDatabase.getTechModel().getRandomTech());
        }
        if (apptMultiTechAdapter != null) {
            apptMultiTechAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks phone, first name, row count, date, then each row's time and duration, in that order;
     * the first failure shows a warning and returns false. The phone must be 10 digits once dashes
     * are removed, so 123-456-7890 passes, and a failing phone is also cleared. A count that is
     * empty or that NumberUtil.parseInt reads as 0 fails.
     */
    private boolean validateForm() {
        int minimumDuration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();

        if (edtMobile.getText().toString().replaceAll("-", "").length() != 10) {
            showDialog(getString(R.string.warning), "Mobile phone has 10 digits");
            edtMobile.getText().clear();
            edtMobile.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(edtFirstName.getText())) {
            showDialog(getString(R.string.warning), "Please input First Name.");
            return false;
        } else if (TextUtils.isEmpty(edtQuantity.getText()) || NumberUtil.parseInt(edtQuantity.getText().toString()) == 0) {
            showDialog(getString(R.string.warning), "Please input number of Tech.");
            return false;
        } else if (TextUtils.isEmpty(edtDate.getText())) {
            showDialog(getString(R.string.warning), "Please input Date.");
            return false;
        } else if (edtDate.getText().toString().isEmpty()) {
            showDialog(getString(R.string.warning), "Please input Date.");
            return false;
        } else {
            // Each row needs a non-empty time and a duration of at least the configured minimum; a
            // 15-minute row fails when the minimum is 30.
            if (orderList.size() > 0) {
                for (int i = 0; i < orderList.size(); i++) {
                    Order order = orderList.get(i);
                    if (TextUtils.isEmpty(order.getTime())) {
                        showDialog(getString(R.string.warning), "Please input time.");
                        return false;
                    } else if (order.getDuration() < minimumDuration) {
                        showDialog(getString(R.string.warning), "Duration CANNOT be less than " + minimumDuration + " minutes");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Dismisses whichever of the two inherited keyboard dialogs is showing; it is called before
     * the lookup result fills the name field.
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
     * Loads every order of the edited group and installs them as the rows; renderData starts it
     * only when SWITCHED_ORDER_INFO has a group id. Like the other tasks here, it holds the
     * fragment through a WeakReference and stops at any stage where that reference is cleared or
     * isSafe() is false.
     */
    static class RenderDataTask extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingMultiTech> byGroupWeakReference;

        RenderDataTask(FragmentBookingMultiTech fragmentBookingMultiTech) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingMultiTech);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... path) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }
            List<Order> orderList1 = parent.mDatabase.getOrderModel().getGroupAppointmentByGroup(parent.SWITCHED_ORDER_INFO.getGroupId(), false);
            return orderList1;
        }

        @Override
        protected void onPostExecute(List<Order> data) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.hideProcessing();
            // setText fires the quantity watcher synchronously, which resizes the previous
            // orderList. The assignments that follow then replace that list and its adapter with
            // the loaded group.
            int groupSize = data.size();
            parent.edtQuantity.setText(groupSize + "");
            parent.orderList = data;
            parent.apptMultiTechAdapter = new ApptMultiTechAdapter(parent.getContext(), parent.orderList);
            parent.apptMultiTechAdapter.setBookingMultiTech(parent);
            parent.lvApptGroup.setAdapter(parent.apptMultiTechAdapter);
            this.cancel(true);
        }

    }

    // Appointment Exist
    static class CheckApptExistTask extends AsyncTask<Void, Void, ResultObject> {
        private WeakReference<FragmentBookingMultiTech> byGroupWeakReference;

        CheckApptExistTask(FragmentBookingMultiTech fragmentBookingMultiTech) {
            byGroupWeakReference = new WeakReference<>(fragmentBookingMultiTech);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        /**
         * Decides whether saving may go ahead, with a true status as the default. It returns true
         * at once for an empty or all-X placeholder phone and for a phone with no stored customer.
         * For a new group, a customer who already has 200 or more appointments is refused with a
         * message; edits skip this cap. Any exception becomes a false status carrying its message.
         */
        @Override
        protected ResultObject doInBackground(Void... path) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }

            ResultObject resultObject = new ResultObject();
            resultObject.setStatus(true);
            try {
                String edtMobile = parent.edtMobile.getText().toString().replaceAll("-", "");
                if (TextUtils.isEmpty(edtMobile) || edtMobile.equals("XXXXXXXXXX")) {
                    return resultObject;
                }
                Customer customer = parent.mDatabase.getCustomerModel().getCustomerByPhone(edtMobile,
                        parent.mDatabase.getStation().getPosId());

                if (customer == null || customer.getId() == null) {
                    return resultObject;
                }
                // Check Appt ton tai hay chua
                List<Order> apptList = parent.mDatabase.getOrderModel().getListAppointmentsForCustomer(customer.getId(),
                        parent.mDatabase.getStation().getPosId());

                if (parent.SWITCHED_ORDER_INFO == null) {
                    // Create Appt

                    int maxAppts = 200;
                    if (apptList != null && apptList.size() >= maxAppts) {
                        resultObject.setStatus(false);
                        resultObject.setMessage(FormatUtils.formatPhoneNumber(edtMobile) + String.format(" have %s appointments.\nYou CAN NOT make a new appointment.",
                                maxAppts));
                        return resultObject;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultObject.setStatus(false);
                resultObject.setMessage(e.getMessage());
                return resultObject;
            }

            return resultObject;
        }

        @Override
        protected void onPostExecute(ResultObject resultObject) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            // Success moves straight on to saveApptGroup without hiding the processing indicator,
            // since the save task shows it again. Failure hides the indicator and shows the
            // message.
            if (Objects.equals(resultObject.isStatus(), true)) {
                parent.saveApptGroup();
            } else {
                parent.hideProcessing();
                parent.showDialog(parent.getString(R.string.warning), resultObject.getMessage());
            }
            this.cancel(true);
        }
    }

    /**
     * Completes every row before saving: date, time, the computed order timestamp, station, APPT
     * status and type, timestamps, a fresh UUID and the multi-tech flag. All rows receive the same
     * CUSTOMER_INFO object, so name and phone changes made for one row apply to all of them.
     */
    private void saveApptGroup() {
        for (int i = 0; i < orderList.size(); i++) {
            Order order = orderList.get(i);

            if (choosingDate != null) {
                order.setDate(choosingDate);
            }

            if (order.getTime() == null) {
                // A row still without a time falls back to KEEP_TIME_24H_FORMAT, or else to an
                // empty string, which leaves the timestamp below at 0.
                order.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");
            }

            long orderDateMilliseconds = 0;
            if (order.getDate() != null && order.getTime() != null && order.getTime().length() != 0) {
                orderDateMilliseconds = order.getDate().getTime();
                // Combine the order date with the selected time of day
                Date d01Time = DateUtil.formatStringToDate("00:00", "HH:mm");
                // Both strings are parsed with the same pattern, so subtracting the 00:00 value
                // from the HH:mm value leaves only the time of day. For example, 14:15 adds
                // 51,300,000 ms, or 14.25 hours, to the date's milliseconds.
                orderDateMilliseconds = orderDateMilliseconds - d01Time.getTime();
                Date dCurrentTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                orderDateMilliseconds = orderDateMilliseconds + dCurrentTime.getTime();
            }

            // With no date or no time, the order date is new Date(0), the epoch.
            Date orderDate = new Date(orderDateMilliseconds);
            order.setOrderDate(orderDate);
            order.setPosId(mDatabase.getStation().getPosId());
            order.setStatus(OrderStatus.APPT);
            order.setType(OrderType.APPT);
            // The creation time is stamped only on rows that have never been saved; the modified
            // time is stamped on every save.
            if (order.getId() == null) {
                order.setCreatedDate(new Date());
            }
            order.setLastModifiedDate(new Date());

            order.setRemarks("");
            order.setInterest("");
            order.setQuantity(1);
            // A new UUID is generated for every row on every save, including rows that already
            // have an id.
            order.setUuid(UUID.randomUUID().toString());
            order.setMultiTech(true);

            // The typed first name, or Unk when the field is empty, is written onto the shared
            // customer before it is attached.
            CUSTOMER_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText().toString()) ? edtFirstName.getText().toString() : "Unk");
            order.setCustomer(CUSTOMER_INFO);


            if (order.getCustomer() == null) {
                Customer customer = new Customer();
                order.setCustomer(customer);
            }

            // A customer with an id keeps its record: only dashes are stripped from its phone and
            // the names are normalised. Otherwise the customer is filled in as new: a missing
            // phone becomes the all-X placeholder, and email, social network, NEW classification,
            // timestamps, ACTIVATED status and station id are set.
            if (order.getCustomer() != null && order.getCustomer().getId() != null) {
                Customer customerView = order.getCustomer();
                customerView.setPhone(customerView.getPhone() != null ? customerView.getPhone().replaceAll("-", "") : "");
                customerView.setFirstName(!TextUtils.isEmpty(edtFirstName.getText().toString()) ? edtFirstName.getText().toString() : "Unk");
                if (customerView.getFirstName() == null || TextUtils.isEmpty(customerView.getFirstName())) {
                    customerView.setFirstName("Unk");
                }
                if (customerView.getLastName() == null || TextUtils.isEmpty(customerView.getLastName())) {
                    customerView.setLastName("");
                }
            } else {
                Customer customerView = order.getCustomer();
                customerView.setPhone(customerView.getPhone() != null ? customerView.getPhone().replaceAll("-", "") : "XXXXXXXXXX");
                if (customerView.getFirstName() == null || TextUtils.isEmpty(customerView.getFirstName())) {
                    customerView.setFirstName("Unk");
                }
                if (customerView.getLastName() == null || TextUtils.isEmpty(customerView.getLastName())) {
                    customerView.setLastName("");
                }
                customerView.setEmail("");
                customerView.setSocialNetwork("");
                customerView.setClassification(Classification.NEW);
                customerView.setCreatedDate(new Date());
                customerView.setLastModifiedDate(new Date());
                customerView.setStatus(UserStatus.ACTIVATED);
                customerView.setPosId(mDatabase.getStation().getPosId());
                customerView.setFirstName(!TextUtils.isEmpty(edtFirstName.getText().toString()) ? edtFirstName.getText().toString() : "Unk");
                order.setCustomer(customerView);
            }

        }

        // The group carries the remarks text, all rows and the multi-tech flag.
        GroupOrderDTO groupOrderDTO = new GroupOrderDTO();
        groupOrderDTO.setRemarks(edtRemarks.getText().toString());
        groupOrderDTO.setOrders(orderList);
        groupOrderDTO.setMultiTech(true);

        // The id is set only when the edited order belongs to a group, so new groups go out
        // without one.
        if (SWITCHED_ORDER_INFO != null && SWITCHED_ORDER_INFO.getGroupId() != null) {
            groupOrderDTO.setId(SWITCHED_ORDER_INFO.getGroupId());
        }
        new CreateApptGroupTask(this).execute(groupOrderDTO);
    }

    /**
     * Writes the group through the order model on a background thread, and an exception counts as
     * false. A null result only arises when the fragment was gone in doInBackground; onPostExecute
     * then returns without touching the UI.
     */
    static class CreateApptGroupTask extends AsyncTask<GroupOrderDTO, Void, Boolean> {
        private WeakReference<FragmentBookingMultiTech> byGroupWeakReference;

        CreateApptGroupTask(FragmentBookingMultiTech bookingMultiTech) {
            this.byGroupWeakReference = new WeakReference<>(bookingMultiTech);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(GroupOrderDTO... data) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }
            Boolean resultObject = false;
            try {
                resultObject = parent.mDatabase.getOrderModel().createGroupOrder(data[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(Boolean resultObject) {
            if (resultObject == null) {
                return;
            }
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }

            parent.hideProcessing();
            // On success, this dialog closes and a confirmation appears with a 1500 timeout.
            // Dismissing the confirmation also closes the management dialog and reloads its data.
            // On false, the form stays open with a hint to change the time or tech.
            if (Objects.equals(resultObject, true)) {
                parent.getDialog().dismiss();
                parent.showDialog(null, "Appointment Multi Tech has been saved successfully.",
                        dialog -> {
                            if (parent.fragmentBookingManagement != null) {
                                if (parent.fragmentBookingManagement.getDialog() != null) {
                                    parent.fragmentBookingManagement.getDialog().dismiss();
                                }
                                parent.fragmentBookingManagement.reloadData();
                            }
                        }, 1500);
            } else {
                parent.showMessage("Please choose a different time or select another tech");
            }
        }
    }

    /**
     * Builds the time-picking dialog when online. The upper grid covers hours 8 to 14 and the
     * lower grid 15 to 21, each under a header whose column count matches its grid. Both adapters
     * get this fragment, the dialog and the display flag.
     */
    private void renderDialogTime2(String date, Boolean isDisplayTimeApp) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        } else {
            final View view1 = LayoutInflater.from(this.getContext()).inflate(R.layout.appt_available_time_dialog, null);
            final Dialog dialog = new Dialog(getContext());

            final TimeUtil timeUtil = new TimeUtil();
            // Render Header, Grid Times
            final GridView lvTimeHeaderAbove = (GridView) view1.findViewById(R.id.headerAbove);
            HeaderTimeApptAdapter headerTimeAdapter = new HeaderTimeApptAdapter(this.getContext(), TimeUtil.HOURS_1);
            lvTimeHeaderAbove.setAdapter(headerTimeAdapter);

            final GridView gridTimesAbove = (GridView) view1.findViewById(R.id.gridTimesAbove);
            timeApptAdapter = new TimeApptAdapter(this.getContext(), timeUtil.getListUnitTimeFromHourToHour(8, 14 ));
            timeApptAdapter.setDisplayTimeAppt(isDisplayTimeApp);
            timeApptAdapter.setFragmentBookingMultiTech(this);
            timeApptAdapter.setDialog(dialog);
            gridTimesAbove.setAdapter(timeApptAdapter);
            lvTimeHeaderAbove.setNumColumns(TimeUtil.HOURS_1.length);
            gridTimesAbove.setNumColumns(TimeUtil.HOURS_1.length);


            final GridView lvTimeHeaderBelow = (GridView) view1.findViewById(R.id.headerBelow);
            HeaderTimeApptAdapter headerTimeAdapter2 = new HeaderTimeApptAdapter(this.getContext(), TimeUtil.HOURS_2);
            lvTimeHeaderBelow.setAdapter(headerTimeAdapter2);

            final GridView gridTimesBelow = (GridView) view1.findViewById(R.id.gridTimesBelow);
            timeApptAdapterBelow = new TimeApptAdapter(this.getContext(), timeUtil.getListUnitTimeFromHourToHour(15, 21));
            timeApptAdapterBelow.setFragmentBookingMultiTech(this);
            timeApptAdapterBelow.setDisplayTimeAppt(isDisplayTimeApp);
            timeApptAdapterBelow.setDialog(dialog);
            gridTimesBelow.setAdapter(timeApptAdapterBelow);
            lvTimeHeaderBelow.setNumColumns(TimeUtil.HOURS_2.length);
            gridTimesBelow.setNumColumns(TimeUtil.HOURS_2.length);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view1);
            dialog.show();

            dialog.getWindow().setLayout(1500, WindowManager.LayoutParams.WRAP_CONTENT);

            // Order matters here: choosingDate is re-parsed from the date field before
            // renderAvailableTimeTableForAppt reads it, and displayTechDate must be found before
            // setDisplayDate writes into it.
            choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
            renderAvailableTimeTableForAppt(date);
            displayTechDate = view1.findViewById(R.id.displayTechDate);
            setDisplayDate();

            Button btnPreDay = view1.findViewById(R.id.btnPreDay);
            setButtonEffect(btnPreDay, R.color.color_sky_bold);
            // Steps back one day but refuses any day before the start of today. isOnlyGetAppt
            // makes GetApptByDate refresh only this dialog's exclusion lists, and setDisplayDate
            // updates the heading and the tech check for the new date.
            btnPreDay.setOnClickListener(v -> {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    if (!sync.get()) {
                        sync.set(true);

                        Calendar c = Calendar.getInstance();
                        c.setTime(choosingDate);
                        c.add(Calendar.DAY_OF_YEAR, -1);
                        if (c.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                            sync.set(false);
                            return;
                        }
                        choosingDate = c.getTime();
                        isOnlyGetAppt = true;

                        GetApptByDate getApptByDate = new GetApptByDate(this);
                        getApptByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                        getApptByDate.execute();

                        sync.set(false);
                        setDisplayDate();
                    }
                }
            });


            Button btnNextDay = view1.findViewById(R.id.btnNextDay);
            setButtonEffect(btnNextDay, R.color.color_sky_bold);
            // Steps forward one day with no upper limit; otherwise it works like the previous-day
            // button.
            btnNextDay.setOnClickListener(v -> {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    if (!sync.get()) {
                        sync.set(true);
                        Calendar c = Calendar.getInstance();
                        c.setTime(choosingDate);
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        choosingDate = c.getTime();

                        isOnlyGetAppt = true;
                        GetApptByDate getApptByDate = new GetApptByDate(this);
                        getApptByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                        getApptByDate.execute();
                        // setDisplayDate releases the lock.
                        setDisplayDate();
                    }
                }
            });

            // Closing the time dialog in any way releases the sync flag.
            dialog.setOnDismissListener(dialog1 -> {
                sync.set(false);
            });

            List<String> lstTechNick = new ArrayList<>();
            lstTechNick.add("RANDOM");
            List<Tech> lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
            // Releases the flag taken by clickToEdtTime now that the dialog is up.
            sync.set(false);
        }
    }

    /**
     * Works out which techs can be offered on choosingDate and prunes lstTechNick to match. Its
     * first two arguments are the start and end of the day being checked. The appointments they
     * return are only tested for null before the working-day pass runs.
     */
    static class GetApptTask extends AsyncTask<Date, Void, List<Order>> {
        private WeakReference<FragmentBookingMultiTech> reportTodayWeakReference;

        GetApptTask(FragmentBookingMultiTech fragmentAppointment) {
            this.reportTodayWeakReference = new WeakReference<>(fragmentAppointment);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = reportTodayWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Date... date) {
            FragmentBookingMultiTech parent = reportTodayWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }
            List<Order> orderHistoryList = parent.mDatabase.getOrderModel().getApptFromDateToDate(parent.mDatabase.
                    getStation().getPosId(), date[0], date[1]);

            List<Long> vacationTechIds = new ArrayList<>();
            List<VacationHistory> vacationList = parent.mDatabase.getTechModel().getVacationHistorysByPos(parent.mDatabase.getStation().getPosId());
            for (VacationHistory vacationHistory : vacationList) {
                // A tech is on vacation when the vacation started on or before choosingDate and
                // either has no end or ends on or after it; each tech id is collected once.
                boolean isOnVacation = vacationHistory.getStartedDate().compareTo(choosingDate) <= 0
                        && (vacationHistory.getEndedDate() == null
                        || vacationHistory.getEndedDate().compareTo(choosingDate) >= 0);
                if (isOnVacation && !vacationTechIds.contains(vacationHistory.getTechId())) {
                    vacationTechIds.add(vacationHistory.getTechId());
                }
            }

            // Lọc list Tech: Nếu ngày hôm đó Tech nghỉ thì không hiển thị ra để đặt
            for (Long vacTechId : vacationTechIds) {
                Tech tech = parent.mDatabase.getTechModel().findTechByIdInCache(vacTechId);
                // Each vacationing tech's nickname is removed from lstTechNick;
                // findTechByIdInCache must return a tech for every id here.
                parent.lstTechNick.remove(tech.getNickName());
            }
            return orderHistoryList;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            FragmentBookingMultiTech parent = reportTodayWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }

            parent.hideProcessing();
            // Each activated tech's own working times are used when present, otherwise the salon's
            // open hours. A tech whose enabled days do not include the chosen weekday is removed
            // from lstTechNick. contains is case-sensitive, so a match needs the stored day name
            // in the same upper-case three-letter form as dayOfWeek.
            if (orderList != null) {
                final String dayOfWeek = choosingDate != null ? new SimpleDateFormat("EEE", Locale.US).format(choosingDate).toUpperCase() : "";
                List<Tech> techs = parent.mDatabase.getTechModel().getActivatedTechsAndStaffs();
                for (int i = 0; i < techs.size(); i++) {
                    int fromHour = 0, fromMinute = 0, toHour = 0, toMinute = 0;
                    List<OpenHours> listOpenHours;
                    if (techs.get(i).getWorkingTimes() != null) {
                        listOpenHours = techs.get(i).getWorkingTimes();
                    } else {
                        listOpenHours = parent.mDatabase.getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
                    }
                    List<String> lstDayOfWeek = new ArrayList<>();
                    for (int j = 0; j < listOpenHours.size(); j++) {
                        if (listOpenHours.get(j).isEnable()) {
                            lstDayOfWeek.add(listOpenHours.get(j).getDayOfWeek());
                        }
                    }

                    if (!lstDayOfWeek.contains(dayOfWeek)) {
                        parent.lstTechNick.remove(techs.get(i).getNickName());
                    } else {
                        for (int j = 0; j < listOpenHours.size(); j++) {
                            if (dayOfWeek.equalsIgnoreCase(listOpenHours.get(j).getDayOfWeek())) {
                                OpenHours openHours = listOpenHours.get(j);
                                fromHour = openHours.getFromHour();
                                fromMinute = openHours.getFromMinute();
                                toHour = openHours.getToHour();
                                toMinute = openHours.getToMinute();
                                SimpleDateFormat format24H = new SimpleDateFormat("HH:mm");
                                SimpleDateFormat format12h = new SimpleDateFormat("hh:mm a");
                            }
                        }
                    }
                }
            }
            // Runs even when no appointments came back, so every row is reassigned a random tech
            // after each availability check.
            parent.resetToRandomTech();
        }
    }

    /**
     * Collects each activated tech's booked 15-minute slots for the chosen day, from stored APPT
     * orders plus the other rows of this form. It shows them per tech in lvTechTime, along with
     * the vacation ids and, for today, the past times.
     */
    static class GetApptForTechByDate extends AsyncTask<Date, Void, List<Order>> {
        /**
         * Filled in doInBackground and read in onPostExecute, so each run needs a new task
         * instance.
         */
        List<Long> onVacationTechIds = new ArrayList<>();
        private WeakReference<FragmentBookingMultiTech> byGroupWeakReference;

        GetApptForTechByDate(FragmentBookingMultiTech fragmentAppointment) {
            this.byGroupWeakReference = new WeakReference<>(fragmentAppointment);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Date... date) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }
            List<Order> orderList = new ArrayList<>();
            try {
                orderList = parent.mDatabase.getOrderModel().
                        getOrdersForPosFromdateToDate(parent.mDatabase.getStation().getPosId(),
                                date[0], date[1], OrderStatus.APPT);
                // A null result from the model becomes an empty list. An exception leaves the
                // empty list created above, and vacation collection still runs.
                if (orderList == null) {
                    return Collections.emptyList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<VacationHistory> vacationList = parent.mDatabase.getTechModel().getVacationHistorysByPos(parent.mDatabase.getStation().getPosId());
            for (VacationHistory vacationHistory : vacationList) {
                boolean isOnVacation = vacationHistory.getStartedDate().compareTo(choosingDate) <= 0
                        && (vacationHistory.getEndedDate() == null
                        || vacationHistory.getEndedDate().compareTo(choosingDate) >= 0);
                if (isOnVacation && !onVacationTechIds.contains(vacationHistory.getTechId())) {
                    onVacationTechIds.add(vacationHistory.getTechId());
                }
            }

            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            FragmentBookingMultiTech parent = byGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }

            if (orderList == null) {
                orderList = new ArrayList<>();
            }

            // Unsaved rows of this form also occupy their techs, except the row at
            // SELECTED_POSITION, and only when their date prints as the same MM/dd/yyyy as
            // choosingDate. They are added to the model's list, so both sources are merged.
            for (int i = 0; i < parent.orderList.size(); i++) {
                if (i != parent.SELECTED_POSITION) {
                    Order order = parent.orderList.get(i);
                    if (order.getDate() != null && DateUtil.formatDate(order.getDate(), "MM/dd/yyyy").equals(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"))) {
                        orderList.add(order);
                    }
                }
            }

            Map<Long, List<String>> timesMap = new HashMap<>();
            for (Tech tech : parent.lstTechActivated) {
                List<String> timesList = new ArrayList<>();
                for (Order order : orderList) {
                    if (Objects.equals(order.getTech().getId(), tech.getId())) {
                        // Render gio bat dau tu gio tren local ra
                        timesList.add(order.getTime());

                        // A booking covers its start slot plus duration/15 - 1 further slots, so a
                        // 60-minute order at 10:00 lists 10:00, 10:15, 10:30 and 10:45. A
                        // 20-minute order gives 20/15 - 1 = 0 extra slots, and a null duration
                        // lists only the start.
                        int duration = order.getDuration() != null ? (order.getDuration() / 15) - 1 : 0;
                        Date startTimeDate = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                        Calendar startTimeCal = Calendar.getInstance();
                        startTimeCal.setTime(startTimeDate);
                        while (duration > 0) {
                            startTimeCal.add(Calendar.MINUTE, 15);
                            timesList.add(DateUtil.formatDate(startTimeCal.getTime(), "HH:mm"));
                            duration -= 1;
                        }
                    }
                }
                // Techs with no bookings get no map entry at all.
                if (!timesList.isEmpty()) {
                    timesMap.put(tech.getId(), timesList);
                }
            }

            TechTimeAvailAdapter techTimeAdapter = new TechTimeAvailAdapter(parent.getContext(), parent.lstTechActivated);
            // Past slots are passed only when the chosen date is today.
            if (DateUtil.formatDate(choosingDate, "MM/dd/yyyy").equalsIgnoreCase(DateUtil.formatDate(new Date(), "MM/dd/yyyy"))) {
                TimeUtil timeUtil = new TimeUtil();
                techTimeAdapter.setPastTimes(timeUtil.getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
            }
            techTimeAdapter.setOnVacation(onVacationTechIds);
            techTimeAdapter.setTimesExist(timesMap);
            techTimeAdapter.setFragmentBookingMultiTech(parent);

            parent.lvTechTime.setAdapter(techTimeAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            parent.lvTechTime.setLayoutManager(layoutManager);
            // The processing indicator and the sync flag are released 800 ms after the adapter is
            // installed, so taps stay blocked during that interval.
            parent.handlerDelay.postDelayed(() -> {
                parent.hideProcessing();
                this.cancel(true);
                parent.sync.set(false);
            }, 800);

        }
    }

    /**
     * Shows a processing indicator, then routes to the time dialog. With isOnlyGetAppt set, only
     * the open dialog's exclusion lists are recomputed for the stored date and the sync flag is
     * released; otherwise renderDialogTime2 builds a new dialog. doInBackground returns null, so
     * all of the routing happens on the UI thread.
     */
    static class GetApptByDate extends AsyncTask<Void, Void, List<Order>> {
        String date;
        Boolean isDisplayTimeApp;

        void setDate(String date) {
            this.date = date;
        }

        public void setDisplayTimeApp(Boolean displayTimeApp) {
            isDisplayTimeApp = displayTimeApp;
        }

        private WeakReference<FragmentBookingMultiTech> bookingByGroupWeakReference;

        GetApptByDate(FragmentBookingMultiTech fragmentAppointment) {
            this.bookingByGroupWeakReference = new WeakReference<>(fragmentAppointment);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = bookingByGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... date) {
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            FragmentBookingMultiTech parent = bookingByGroupWeakReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }

            if (parent.isOnlyGetAppt) {
                parent.isOnlyGetAppt = false;
                // Recomputing the exclusions needs both grid adapters, which exist only after
                // renderDialogTime2 has run once.
                if (parent.timeApptAdapter != null && parent.timeApptAdapterBelow != null) {
                    parent.renderAvailableTimeTableForAppt(date);
                }
                parent.sync.set(false);
            } else {
                parent.renderDialogTime2(date, isDisplayTimeApp);
            }
            parent.hideProcessing();
        }
    }

    /**
     * Looks up the customer for a dash-free phone number. The all-X placeholder or an offline
     * state returns an empty Customer with no id. Otherwise the stored customer comes back with
     * the typed phone set on it, and exceptions are printed and not rethrown.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentBookingMultiTech> bookingSingleReference;

        GetCustInfoTask(FragmentBookingMultiTech fragmentBooking) {
            this.bookingSingleReference = new WeakReference<>(fragmentBooking);
        }

        @Override
        protected void onPreExecute() {
            FragmentBookingMultiTech parent = bookingSingleReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }
            parent.showProcessing();
        }

        @Override
        protected Customer doInBackground(String... phone) {
            FragmentBookingMultiTech parent = bookingSingleReference.get();
            if (parent == null || !parent.isSafe()) {
                return null;
            }
            Customer customer = new Customer();
            try {
                String mobile = phone[0];
                if (mobile.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    return customer;
                }
                if ((ConfigUtil.NETWORK_STATUS_ONLINE)) {
                    customer = parent.mDatabase.getCustomerModel().getCustomerByPhone(mobile, parent.mDatabase.getStation().getPosId());
                    customer.setPhone(mobile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return customer;
        }

        @Override
        protected void onPostExecute(final Customer customer) {
            FragmentBookingMultiTech parent = bookingSingleReference.get();
            if (parent == null || !parent.isSafe()) {
                return;
            }

            parent.closeAllKeyBoard();
            parent.CUSTOMER_INFO = customer;
            // An id that is null or not positive means a new customer, so the name field is
            // emptied and focused for entry. Otherwise the stored first name is filled in. Either
            // way the result has already become CUSTOMER_INFO for saveApptGroup.
            if (customer.getId() == null || !(customer.getId() > 0)) {
                parent.edtFirstName.getText().clear();
                parent.edtFirstName.requestFocus();
            } else {
                parent.edtFirstName.setText(!TextUtils.isEmpty(customer.getFirstName()) ? customer.getFirstName() : "");
            }
            parent.hideProcessing();
        }
    }

    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
    }

    /**
     * Prefills the form when editing. The phone watcher is detached while the formatted number is
     * written, so no lookup starts, and the phone field is locked. A group id loads all group rows
     * through RenderDataTask. A saved order without a group becomes the only row itself, with a
     * count of 1.
     */
    void renderData() {
        if (SWITCHED_ORDER_INFO != null) {
            CUSTOMER_INFO = SWITCHED_ORDER_INFO.getCustomer();
            if (SWITCHED_ORDER_INFO.getCustomer().getPhone() != null) {
                edtMobile.removeTextChangedListener(textWatcherPhone);
                edtMobile.setText(FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()));
                edtMobile.setEnabled(false);
                edtMobile.addTextChangedListener(textWatcherPhone);
            }
            if (SWITCHED_ORDER_INFO.getCustomer().getFirstName() != null) {
                edtFirstName.setText(CUSTOMER_INFO.getFirstName());
                choosingDate = SWITCHED_ORDER_INFO.getDate();
            }
            if (SWITCHED_ORDER_INFO.getDate() != null) {
                choosingDate = SWITCHED_ORDER_INFO.getDate();
                // The date text is written before any quantity is set, so the quantity watcher
                // sees a date and resizes rows instead of warning.
                edtDate.setText(DateUtil.convertDateToString(SWITCHED_ORDER_INFO.getDate()));
            }

            if (SWITCHED_ORDER_INFO.getGroupId() != null) {
                new RenderDataTask(this).execute();
            }
            if (SWITCHED_ORDER_INFO.getGroupId() == null && SWITCHED_ORDER_INFO.getId() != null) {
                // Setting the count fires the quantity watcher first; the list built on the next
                // lines then replaces whatever renderOrderList made.
                edtQuantity.setText("1");
                edtMobile.setEnabled(false);
                List<Order> orderList1 = new ArrayList<>();
                orderList1.add(SWITCHED_ORDER_INFO);
                this.orderList = orderList1;
                apptMultiTechAdapter = new ApptMultiTechAdapter(getContext(), orderList1);
                apptMultiTechAdapter.setBookingMultiTech(this);
                lvApptGroup.setAdapter(apptMultiTechAdapter);
            }
        }
    }

    /**
     * Watches the phone field. It reformats while typing, and when the text reaches 12 characters
     * or equals the placeholder, it checks the blacklist and starts GetCustInfoTask.
     */
    private TextWatcher textWatcherPhone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself while reformatPhone edits the text, so those edits do
            // not call it again; it is re-attached at the end on every branch.
            edtMobile.removeTextChangedListener(this);
            if (s.length() > 0) {
                reformatPhone(edtMobile, s);
            }
            // A full 10-digit phone (formatted with dashes) or the placeholder number
            if ((s.length() == 12 || s.toString().equalsIgnoreCase("XXXXXXXXXX"))) {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    closeAllKeyBoard();
                    // The blacklist applies only when the setting exists, is enabled and holds a
                    // non-empty list. The check is a substring test of the dash-free number
                    // against that stored string.
                    boolean isBlackList = mDatabase.getGeneralSettingModel().getAppointmentSetting() != null &&
                            mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() != null &&
                            mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() &&
                            !TextUtils.isEmpty(mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones()) &&
                            mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones().contains(s.toString().replaceAll("-", ""));
                    if (isBlackList) {
                        TextView titleTV = new TextView(getContext());
                        titleTV.setText(getContext().getString(R.string.warning));
                        titleTV.setPadding(20, 20, 20, 20);
                        titleTV.setTextColor(Color.WHITE);
                        titleTV.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                        titleTV.setCompoundDrawablePadding(20);
                        titleTV.setTextSize(26);
                        TextView messageTV = new TextView(getContext());
                        messageTV.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");
                        messageTV.setPadding(30, 40, 30, 40);
                        messageTV.setTextColor(Color.WHITE);
                        messageTV.setTextSize(24);
                        messageTV.setGravity(Gravity.CENTER);
                        messageTV.setLineSpacing(2, 1.5f);

                        // A non-cancelable warning lets the user continue, which starts the
                        // lookup, or cancel, which resets the group through clickToBtnCancel
                        // without a lookup.
                        new AlertDialog.Builder(getContext())
                                .setCustomTitle(titleTV)
                                .setView(messageTV)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Continue", (dialog1, which) -> new GetCustInfoTask(FragmentBookingMultiTech.this).execute(s.toString().replaceAll("-", "")))
                                .setNegativeButton("Cancel", (dialog1, which) -> {
                                    clickToBtnCancel();
                                }).show();
                    } else {
                        // Numbers not on the blacklist go straight to the lookup.
                        new GetCustInfoTask(FragmentBookingMultiTech.this).execute(s.toString().replaceAll("-", ""));
                    }
                }
            }
            edtMobile.addTextChangedListener(this);
        }
    };
}
