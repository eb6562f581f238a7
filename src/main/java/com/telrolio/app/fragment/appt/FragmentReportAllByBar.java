/*
 * Shows one day's appointments as horizontal time-slot bars, one bar per active tech, and lets the
 * user move between days, pick a date and act on a single appointment by cancelling, reminding,
 * changing or checking it in. GetApptForTechByDate loads every appointment for the station's POS
 * and the vacation histories in the background. It stores them in listAppts and the static
 * onVacationTechIds, then calls renderData. renderData keeps the orders of choosingDate, expands
 * each one into 15-minute slot strings per tech and hands everything to TechTimeAvailAdapter. The
 * sync flag blocks overlapping actions: each action sets it, and it is cleared by the dialogs, by
 * the update tasks, or 500 ms after a render, which also clears the flags of the parent fragments.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HeaderTimeAdapter;
import com.telrolio.app.adapter.TechTimeAvailAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TimeGroup;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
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

/**
 * Fragment holding the day being viewed, the loaded appointments and the action dialog for one
 * slot group. Its background tasks reach it through weak references and check isSafe before they
 * touch it.
 */
public class FragmentReportAllByBar extends AbstractFragment {

    /**
     * Order the action buttons work on. renderSelectDialog sets it to the first order of the
     * group, and a checkbox click replaces it.
     */
    private Order selectedOrder;
    /**
     * Checkboxes of the current action dialog, each tagged with its Order. The list is rebuilt by
     * every renderSelectDialog call and read by selectOrder.
     */
    private List<CheckBox> checkBoxList;
    /**
     * Day on display. It starts as today with the time dropped and is read by getOrdersByDate, the
     * vacation check and every reload after an update.
     */
    private Date choosingDate;
    private TextView displayTechDate;
    private RecyclerView lvTechTime;
    private AlertDialog dialogPickerDate;
    /**
     * Action dialog built by renderSelectDialog. The reminder, change and check-in buttons, and
     * the cancel confirmation, dismiss it before they run.
     */
    private AlertDialog editApptDialog;
    /**
     * Parent fragments, either of which may be null. Their sync flags are released after rendering
     * or when the fragment starts offline, and the CHANGE button hands the chosen order to them.
     */
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    private TimeUtil timeUtil = new TimeUtil();
    /**
     * Available hours for the displayed day, used as the items of the hour spinner.
     */
    private TimeGroup timeGroup;
    private Spinner spinnerHours;
    /**
     * Techs that form the rows of the bar view. They are loaded once per view creation and are not
     * reloaded when the day changes.
     */
    private List<Tech> lstTechActivated = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares it. Each load replaces it with the ids of
     * the techs on vacation on choosingDate.
     */
    private static List<Long> onVacationTechIds = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Set in onStart. It picks the checkbox label format in renderSelectDialog: time only when
     * true, otherwise time, duration and customer name.
     */
    private boolean is24HFormat = false;
    /**
     * Every appointment of the POS as returned by the last load, not only those of choosingDate.
     * getOrdersByDate filters it.
     */
    private List<Order> listAppts = new ArrayList<>();
    /**
     * Runs the delayed release posted by renderData. onDestroy clears it and sets it to null.
     */
    private Handler handlerDelay = new Handler();

    /**
     * Inflates the layout, sets choosingDate to today, wires the day buttons and the date picker,
     * and fills the hour spinner. No appointments are loaded here; onStart starts the first load.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_appt_report_all_by_bar, container, false);

        // Reads the techs on the main thread. Every later render uses this same list.
        lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        // Formats today as MM/dd/yyyy and parses the string back with the same pattern, so
        // choosingDate drops the time of day. The same string also feeds the hour spinner further
        // down.
        String currentDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
        this.choosingDate = DateUtil.formatStringToDate(currentDate, "MM/dd/yyyy");

        lvTechTime = v.findViewById(R.id.lvTechTime);
        RecyclerView listTimes = v.findViewById(R.id.listTimes);
        // The time header gets a single empty label.
        listTimes.setAdapter(new HeaderTimeAdapter(getContext(), new String[]{""}));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listTimes.setLayoutManager(linearLayoutManager);

        displayTechDate = v.findViewById(R.id.displayTechDate);
        renderSelectedDate(displayTechDate);

        Button btnPreDay = v.findViewById(R.id.btnPreDay);
        setButtonEffect(btnPreDay, R.color.color_sky_bold);
        // Moves back one day. It re-renders from the appointments already in listAppts, without a
        // new load, and renderData's delayed task clears sync.
        btnPreDay.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                Calendar c = Calendar.getInstance();
                c.setTime(choosingDate);
                c.add(Calendar.DAY_OF_YEAR, -1);
                // Refuses to go before the start of today. For example, when choosingDate is today
                // at 00:00, one day back is yesterday at 00:00, which is before today's start, so
                // the day stays and sync is released here. When the result equals today's start,
                // it is not before it, so the move is allowed.
                if (c.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                    sync.set(false);
                    return;
                }
                choosingDate = c.getTime();
                renderData();
                renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                renderSelectedDate(displayTechDate);
            }
        });

        Button btnNextDay = v.findViewById(R.id.btnNextDay);
        setButtonEffect(btnNextDay, R.color.color_sky_bold);
        // Moves forward one day with no upper limit, again re-rendering the cached listAppts
        // rather than loading.
        btnNextDay.setOnClickListener(view -> {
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
                renderData();
                renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                renderSelectedDate(displayTechDate);
            }
        });

        Button btnDate = v.findViewById(R.id.btnSelectDate);
        setButtonEffect(btnDate, R.color.color_sky_bold);
        // Opens a date picker dialog. sync is set while it is shown, and the dismiss listener
        // clears it.
        btnDate.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                LayoutInflater inflater1 = LayoutInflater.from(getContext());
                @SuppressLint("InflateParams") View vDatePicker = inflater1.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerTempo = vDatePicker.findViewById(R.id.datePicker);
                datePickerTempo.setCalendarViewShown(true);
                datePickerTempo.setFirstDayOfWeek(Calendar.MONDAY);
                // The minimum is one second before now, so today can still be chosen while earlier
                // days cannot.
                datePickerTempo.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);

                CalendarView cv = datePickerTempo.getCalendarView();
                cv.setDate(cv.getMaxDate(), false, true);
                cv.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Date");
                builder.setView(vDatePicker);
                // DatePicker months are zero-based, hence the +1. The month is zero-padded when
                // the index is below 9 and the day when it is below 10. For example, month index 8
                // and day 5 give "09/05/" followed by the year, which is parsed back into
                // choosingDate.
                builder.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerTempo.getDayOfMonth();
                    int month = datePickerTempo.getMonth();
                    int year = datePickerTempo.getYear();

                    String selectedDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
                    choosingDate = DateUtil.formatStringToDate(selectedDate, "MM/dd/yyyy");
                    // The start and end dates are passed but GetApptForTechByDate ignores its
                    // parameters; it reloads every POS appointment and filters later by
                    // choosingDate.
                    new GetApptForTechByDate(this).execute(DateUtil.getStartDate(choosingDate), DateUtil.getEndDate(choosingDate));
                    renderHoursAndMinutes(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));

                    renderSelectedDate(displayTechDate);
                });
                builder.setNegativeButton("CANCEL", (dialog, which) -> {
                    sync.set(false);
                });

                dialogPickerDate = builder.create();
                // Runs on any close of the dialog, OK included, so the reload started by OK
                // proceeds with sync already released.
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                dialogPickerDate.show();

                ((ViewGroup) datePickerTempo.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerTempo.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                // Looks up the platform's internal year, month and day views by resource name.
                // Each lookup is null in picker modes that lack that view. Their EditText children
                // are told not to raise the soft keyboard when focused.
                ViewGroup yearView = (ViewGroup) datePickerTempo.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearView != null) {
                    for (int i = 0; i < yearView.getChildCount(); i++) {
                        View child = yearView.getChildAt(i);
                        if (child instanceof EditText) {
                            EditText editText = (EditText) child;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup monthView = (ViewGroup) datePickerTempo.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (monthView != null) {
                    for (int i = 0; i < monthView.getChildCount(); i++) {
                        View child = monthView.getChildAt(i);
                        if (child instanceof EditText) {
                            EditText editText = (EditText) child;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup dayView = (ViewGroup) datePickerTempo.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayView != null) {
                    for (int i = 0; i < dayView.getChildCount(); i++) {
                        View child = dayView.getChildAt(i);
                        if (child instanceof EditText) {
                            EditText editText = (EditText) child;
                            editText.setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        // Fills the hour spinner from today's availability. renderHoursAndMinutes repeats this for
        // other days.
        timeGroup = timeUtil.getAvailTimeScheduleByDate(currentDate);

        spinnerHours = v.findViewById(R.id.spinnerTime);
        CustomArrayAdapter adapterHour = new CustomArrayAdapter(getContext(), timeGroup.getHoursAvail().toArray(new String[0]));
        adapterHour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The first selection event, which the spinner delivers after its adapter is set, only
        // swaps in spinnerHoursListener. Neither listener acts on the chosen hour.
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                spinnerHours.setOnItemSelectedListener(spinnerHoursListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerHours.setAdapter(adapterHour);

        return v;
    }

    /**
     * When offline, it warns and releases the parent fragments' sync flags without loading.
     * Otherwise it reads the 24-hour setting and starts a full load, whose parameters are unused.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            if (fragmentBookingManagement != null) {
                fragmentBookingManagement.sync.set(false);
            }
            return;
        }
        // Falls back to the 12-hour format when mDatabase is null.
        is24HFormat = mDatabase != null && mDatabase.isCheck24HFormatForAppt();
        new GetApptForTechByDate(this).execute();
    }

    /**
     * Keeps the orders of listAppts whose order date lies strictly between the start and end of
     * choosingDate. An order exactly on either bound is left out. It returns an empty list, never
     * null, when nothing matches.
     */
    private List<Order> getOrdersByDate() {
        Date startDate = DateUtil.getStartDate(choosingDate);
        Date endDate = DateUtil.getEndDate(choosingDate);
        List<Order> results = new ArrayList<>();
        for (Order order : listAppts) {
            if (order.getOrderDate().before(endDate) && order.getOrderDate().after(startDate)) {
                results.add(order);
            }
        }
        return results;
    }

    /**
     * Builds a label such as "MON  -  09/05/" followed by the year, from the upper-cased short day
     * name and the date. With no choosingDate, the label is cleared.
     */
    private void renderSelectedDate(TextView displayTechDate) {
        String dateText = "";
        if (choosingDate != null) {
            dateText = DateUtil.formatDate(choosingDate, "E").toUpperCase() + "  -  ";
            dateText += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(dateText);
    }

    /**
     * Does nothing on selection. It is only installed so that later selections are ignored.
     */
    private AdapterView.OnItemSelectedListener spinnerHoursListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Rebuilds the hour spinner for the given MM/dd/yyyy day with the same one-time listener swap
     * as onCreateView.
     */
    private void renderHoursAndMinutes(String currentDate) {
        timeGroup = timeUtil.getAvailTimeScheduleByDate(currentDate);
        CustomArrayAdapter adapterHour = new CustomArrayAdapter(getContext(), timeGroup.getHoursAvail().toArray(new String[0]));
        adapterHour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerHours.setOnItemSelectedListener(spinnerHoursListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerHours.setAdapter(adapterHour);
    }

    /**
     * Makes the checkboxes act as a radio group: only the box whose tagged order id equals the
     * chosen one stays checked.
     */
    private void selectOrder(Order orderSelect) {
        for (CheckBox checkBox : checkBoxList) {
            Order order = (Order) checkBox.getTag();
            if (orderSelect.getId().equals(order.getId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Shows the action dialog for a group of orders sharing a slot. It returns at once if another
     * action holds sync, and otherwise takes sync, which the dialog's buttons or the tasks they
     * start release later. TechTimeAvailAdapter is given this fragment in renderData.
     */
    public void renderSelectDialog(List<Order> selectOrderList, int posX) {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0, 20, 20, 20);
        // With a null list, the dialog shows only the action buttons and selectedOrder keeps its
        // previous value.
        if (selectOrderList != null) {
            checkBoxList = new ArrayList<>();
            for (Order order : selectOrderList) {
                // Re-set on every pass to the same first order, so the first checkbox starts out
                // checked.
                selectedOrder = selectOrderList.get(0);
                String orderTime = order.getTime();
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setTextSize(20);
                checkBox.setPadding(0, 0, 0, 0);
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setTextColor(Color.WHITE);
                Date time = DateUtil.formatStringToDate(orderTime, "HH:mm");
                // In 24-hour mode the label is the start time alone. Otherwise it shows the
                // 12-hour time, the duration in minutes and, on a second line, the customer's
                // first name or " NULL".
                if (is24HFormat) {
                    checkBox.setText(DateUtil.convertDatetoStringByPattern("H:mm", time));
                } else {
                    checkBox.setText(DateUtil.convertDatetoStringByPattern("h:mm a", time) + " - " + order.getDuration() + "m" + "\n" + (order.getCustomer() != null ? order.getCustomer().getFirstName() : " NULL"));
                }
                if (order.getId().equals(selectedOrder.getId())) {
                    checkBox.setChecked(true);
                }
                linearLayout.addView(checkBox);
                // The layout params only exist once the box is added to its parent, so width,
                // height and margins are set after addView.
                checkBox.getLayoutParams().width = 250;
                checkBox.getLayoutParams().height = 70;
                checkBox.setTag(order);
                ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).setMargins(20, 0, 0, 0);

                // Clicking a box that is already checked toggles it off, and selectOrder then
                // checks it again, so one box always stays checked.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedOrder = (Order) checkBox.getTag();
                        selectOrder(selectedOrder);
                    }
                });
                checkBoxList.add(checkBox);
            }
        }
        LinearLayout linearLayoutButton = new LinearLayout(getContext());
        linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutButton.setGravity(Gravity.CENTER);
        linearLayoutButton.setPadding(20, 20, 20, 20);

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(linearLayout);
        mainLayout.addView(linearLayoutButton);

        Button cancelApptButton = new Button(getContext());
        cancelApptButton.setText("CANCEL APPT");
        cancelApptButton.setTextColor(Color.WHITE);
        cancelApptButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
        cancelApptButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        cancelApptButton.setPadding(0, 0, 0, 0);
        setButtonEffect(cancelApptButton, R.color.color_blue);
        // Asks for confirmation first. On OK it starts CancelApptTask for selectedOrder and closes
        // both dialogs. That task does not release sync; the reload it starts does, through
        // renderData.
        cancelApptButton.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            Dialog dialogConfirm = new Dialog(getContext());

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            @SuppressLint("InflateParams") View viewConfirmCancel = layoutInflater.inflate(R.layout.layout_confirm_cancel_dialog, null);
            Button btnOK = viewConfirmCancel.findViewById(R.id.btnOK);
            Button btnCancel = viewConfirmCancel.findViewById(R.id.btnCancel);
            TextView txtMessage = viewConfirmCancel.findViewById(R.id.txtMessage);
            TextView txtTitle = viewConfirmCancel.findViewById(R.id.txtTitle);
            txtTitle.setText("  Confirmation");
            txtMessage.setText("Are you sure to CANCEL this appointment?");

            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirm.setContentView(viewConfirmCancel);
            dialogConfirm.setCanceledOnTouchOutside(false);

            btnCancel.setOnClickListener(viewOK -> {
                dialogConfirm.dismiss();
            });
            btnOK.setOnClickListener(viewOK -> {
                new CancelApptTask(this).execute(selectedOrder);
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                dialogConfirm.dismiss();
            });
            dialogConfirm.show();
            dialogConfirm.getWindow().setGravity(Gravity.CENTER);
            dialogConfirm.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

        });

        Button reminderButton = new Button(getContext());
        reminderButton.setText("REMINDER");
        reminderButton.setTextColor(Color.WHITE);
        reminderButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
        reminderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        reminderButton.setPadding(0, 0, 0, 0);
        setButtonEffect(reminderButton, R.color.color_blue);
        // Closes the action dialog and sends a reminder for the selected order. ReminderApptTask
        // releases sync when it finishes.
        reminderButton.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            reminderAppointment(selectedOrder);
        });

        Button changeButton = new Button(getContext());
        changeButton.setText("CHANGE");
        changeButton.setTextColor(Color.WHITE);
        changeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        changeButton.setPadding(0, 0, 0, 0);
        setButtonEffect(changeButton, R.color.color_blue);
        // Hands the selected order over for editing. When booking management is off, the order
        // goes as JSON under "order" to whichever parent fragment is set, whose booking-by-tech
        // button is then clicked. When it is on, a FragmentBookingSingle dialog opens instead.
        // Every branch clears sync before the processing indicator is hidden.
        changeButton.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            showProcessing();
            if (selectedOrder != null && selectedOrder.getCustomer() != null && fragmentAppointment != null
                    && !(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement())) {
                Bundle data = new Bundle();
                String gsonData = gson.toJson(this.selectedOrder);
                data.putString("order", gsonData);
                fragmentAppointment.shareBundle(data);
                sync.set(false);
                if (fragmentAppointment.getBtnBookingByTech() != null) {
                    fragmentAppointment.getBtnBookingByTech().performClick();
                }
            } else {
                sync.set(false);
            }
            if (selectedOrder != null && selectedOrder.getCustomer() != null && fragmentBookingManagement != null
                    && !(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement())) {
                Bundle indata = new Bundle();
                String gsonData = gson.toJson(this.selectedOrder);
                indata.putString("order", gsonData);
                fragmentBookingManagement.shareBundle(indata);
                sync.set(false);
                if (fragmentBookingManagement.getBtnBookingByTech() != null) {
                    fragmentBookingManagement.getBtnBookingByTech().performClick();
                }
            } else {
                sync.set(false);
            }
            if (selectedOrder.getCustomer() != null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                // Reuses this fragment's own arguments bundle when there is one, so the "order"
                // and "BackTo" keys are added to it and stay there.
                Bundle bookingBundleData = getArguments();
                if (bookingBundleData == null) {
                    bookingBundleData = new Bundle();
                }
                String gsonData = gson.toJson(this.selectedOrder);
                bookingBundleData.putString("order", gsonData);
                bookingBundleData.putString("BackTo", "Edit");
                FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                fragmentBookingSingle.setArguments(bookingBundleData);
                fragmentBookingSingle.setFragmentReportAllByBar(this);
                fragmentBookingSingle.show(getFragmentManager(), "booking single");
            } else {
                sync.set(false);
            }
            hideProcessing();
        });

        Button checkInButton = new Button(getContext());
        checkInButton.setText("CHECK-IN");
        checkInButton.setTextColor(Color.WHITE);
        checkInButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
        checkInButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        checkInButton.setPadding(0, 0, 0, 0);
        setButtonEffect(checkInButton, R.color.color_blue);
        // Clears sync before the call because toGuestListAppointment returns early while sync is
        // set, and renderSelectDialog set it when the dialog opened.
        checkInButton.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            sync.set(false);
            toGuestListAppointment(selectedOrder);
        });

        linearLayoutButton.addView(cancelApptButton);
        linearLayoutButton.addView(reminderButton);
        linearLayoutButton.addView(changeButton);
        linearLayoutButton.addView(checkInButton);

        // As with the checkboxes, sizes can only be set after the buttons are added to their row.
        cancelApptButton.getLayoutParams().width = 170;
        cancelApptButton.getLayoutParams().height = 70;
        checkInButton.getLayoutParams().width = 170;
        checkInButton.getLayoutParams().height = 70;
        reminderButton.getLayoutParams().width = 170;
        reminderButton.getLayoutParams().height = 70;
        changeButton.getLayoutParams().width = 170;
        changeButton.getLayoutParams().height = 70;

        ((ViewGroup.MarginLayoutParams) reminderButton.getLayoutParams()).setMargins(20, 0, 0, 0);
        ((ViewGroup.MarginLayoutParams) checkInButton.getLayoutParams()).setMargins(20, 0, 0, 0);
        ((ViewGroup.MarginLayoutParams) changeButton.getLayoutParams()).setMargins(20, 0, 0, 0);

        // The dialog cannot be dismissed by tapping outside it. Its CANCEL button is the only way
        // to close it without an action, and that button releases sync.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.msg_appt_title_action_dialog));
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setView(mainLayout);

        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            sync.set(false);

        });
        editApptDialog = builder.create();
        editApptDialog.show();
    }

    /**
     * Sends only the order id. The result and the release of sync are handled by ReminderApptTask.
     */
    private void reminderAppointment(Order currentOrder) {
        new ReminderApptTask(this).execute(currentOrder.getId());
    }

    /**
     * Checks the order in: the status becomes WI and the walk-in time, order date and
     * last-modified date become now. UpdateStatusOrderTask saves it and releases sync.
     */
    private void toGuestListAppointment(Order selectedOrder) {
        if (sync.get()) return;
        sync.set(true);

        selectedOrder.setStatus(OrderStatus.WI);
        selectedOrder.setWiTime(new Date());
        selectedOrder.setOrderDate(new Date());
        selectedOrder.setLastModifiedDate(new Date());
        new UpdateStatusOrderTask(this).execute(selectedOrder);
    }

    /**
     * Rebuilds the bar view from listAppts for choosingDate. For each tech it collects the HH:mm
     * slots covered by that tech's orders and gives the adapter the techs, the day's orders, the
     * vacation ids and the slot map. It always ends by scheduling the release of the processing
     * state and sync.
     */
    private void renderData() {
        List<Order> appointmentForTech = getOrdersByDate();
        // getOrdersByDate never returns null, so this branch always runs.
        if (appointmentForTech != null) {
            Map<Long, List<String>> appointmentInTech = new HashMap<>();
            for (Tech tech : lstTechActivated) {
                List<String> appointmentInTechTime = new ArrayList<>();
                for (Order order : appointmentForTech) {
                    // Objects.equals also matches when both ids are null.
                    if (Objects.equals(order.getTech().getId(), tech.getId())) {
                        appointmentInTechTime.add(order.getTime());

                        // Number of further 15-minute slots covered by the appointment
                        int listOrderSize = 0;
                        // Worked numbers: a 45-minute order gives 45/15 = 3, and since 45 % 15 is
                        // 0 it drops to 2, so a 10:00 start marks 10:00, 10:15 and 10:30. A
                        // 50-minute order gives 3 with a remainder, marking 10:00 through 10:45. A
                        // 10-minute order, or a null duration, marks only the start slot.
                        if (order.getDuration() != null) {
                            listOrderSize = order.getDuration().intValue() / 15;
                            if (order.getDuration().intValue() % 15 == 0) {
                                listOrderSize -= 1;
                            }
                        }

                        // The time is parsed alone and re-formatted as HH:mm, so a slot past
                        // midnight wraps: 23:45 plus 15 minutes is recorded as 00:00.
                        Date curDateTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
                        final Calendar c = Calendar.getInstance();
                        c.setTime(curDateTime);
                        while (listOrderSize > 0) {
                            c.add(Calendar.MINUTE, 15);
                            appointmentInTechTime.add(DateUtil.formatDate(c.getTime(), "HH:mm"));
                            listOrderSize--;
                        }
                    }
                }
                // Only techs with at least one slot get an entry, so a missing key means a free
                // day.
                if (!appointmentInTechTime.isEmpty()) {
                    appointmentInTech.put(tech.getId(), appointmentInTechTime);
                }
            }

            // A new adapter and layout manager are made on every render, so scroll position is not
            // carried over.
            TechTimeAvailAdapter techTimeAvailAdapter = new TechTimeAvailAdapter(getContext(), lstTechActivated);
            techTimeAvailAdapter.setFragmentReportAllByBar(this);
            techTimeAvailAdapter.setOrderList(appointmentForTech);
            techTimeAvailAdapter.setOnVacation(onVacationTechIds);
            techTimeAvailAdapter.setTimesExist(appointmentInTech);
            lvTechTime.setAdapter(techTimeAvailAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            lvTechTime.setLayoutManager(linearLayoutManager);
        }
        // Release the processing state and sync locks after a short delay
        handlerDelay.postDelayed(() -> {
            hideProcessing();
            sync.set(false);
            // Releasing the parent flags lets their own buttons act again once this view has
            // settled.
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            if (fragmentBookingManagement != null) {
                fragmentBookingManagement.sync.set(false);
            }
        }, 500);
    }

    /**
     * Held so its sync flag can be released here and so the CHANGE button can send it the order.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Same role as the FragmentAppointment setter, for the booking-management parent.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    /**
     * Saves a changed order, as check-in does, and reloads the day afterward. It holds the
     * fragment by weak reference, so a running task does not keep a closed fragment alive.
     */
    private static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentReportAllByBar> reportAllByBarWeakReference;

        UpdateStatusOrderTask(FragmentReportAllByBar fragmentReportAllByBar) {
            this.reportAllByBarWeakReference = new WeakReference<>(fragmentReportAllByBar);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                fragmentReportAllByBar.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                try {
                    Order updateOrder = params[0];
                    fragmentReportAllByBar.mDatabase.getOrderModel().updateOrder(updateOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no fragment to report to, nothing is shown and the processing indicator is left
            // to the next load.
            if (result == null) {
                return;
            }

            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragmentReportAllByBar.requiredFieldInForm("The appointment has been updated successfully.");
                } else {
                    fragmentReportAllByBar.showDialog(fragmentReportAllByBar.getString(R.string.warning), "The appointment could not be updated.");
                }
                // Reloads whatever the outcome, so the bars reflect the saved state, and then
                // releases sync.
                new GetApptForTechByDate(fragmentReportAllByBar).execute(DateUtil.getStartDate(fragmentReportAllByBar.choosingDate), DateUtil.getEndDate(fragmentReportAllByBar.choosingDate));
                this.cancel(true);
                fragmentReportAllByBar.sync.set(false);
            }
        }
    }

    /**
     * Sends a reminder for one order id. Only success shows a message; a failure just hides the
     * processing indicator and releases sync.
     */
    private static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {

        private WeakReference<FragmentReportAllByBar> reportAllByBarWeakReference;

        ReminderApptTask(FragmentReportAllByBar fragmentReportAllByBar) {
            this.reportAllByBarWeakReference = new WeakReference<>(fragmentReportAllByBar);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                fragmentReportAllByBar.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                try {
                    Long orderId = params[0];
                    fragmentReportAllByBar.mDatabase.getOrderModel().reminderAppointment(orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }

            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                fragmentReportAllByBar.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragmentReportAllByBar.showDialog(fragmentReportAllByBar.getString(R.string.information), "The reminder has been sent successfully.");
                }
                this.cancel(true);
                fragmentReportAllByBar.sync.set(false);
            }
        }
    }

    /**
     * Cancels an order by setting its interest text and CANCELLED status on the given object, then
     * saving it with updateOrder.
     */
    private static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentReportAllByBar> reportAllByBarWeakReference;

        CancelApptTask(FragmentReportAllByBar fragmentReportAllByBar) {
            this.reportAllByBarWeakReference = new WeakReference<>(fragmentReportAllByBar);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                fragmentReportAllByBar.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                try {
                    Order cancelOrder = params[0];
                    cancelOrder.setInterest("cancel order from APPT");
                    cancelOrder.setStatus(OrderStatus.CANCELLED);
                    fragmentReportAllByBar.mDatabase.getOrderModel().updateOrder(cancelOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }

            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                // Only success shows a message. Either way the day is reloaded, and that reload's
                // render releases sync, since this task does not.
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragmentReportAllByBar.requiredFieldInForm("The appointment has been updated successfully.");
                }
                new GetApptForTechByDate(fragmentReportAllByBar).execute(DateUtil.getStartDate(fragmentReportAllByBar.choosingDate), DateUtil.getEndDate(fragmentReportAllByBar.choosingDate));
                this.cancel(true);
            }
        }
    }

    /**
     * Loads all appointments of the station's POS and the vacation state for choosingDate, then
     * re-renders. The Date parameters some callers pass are not read.
     */
    private static class GetApptForTechByDate extends AsyncTask<Date, Void, List<Order>> {

        private WeakReference<FragmentReportAllByBar> reportAllByBarWeakReference;

        GetApptForTechByDate(FragmentReportAllByBar fragmentReportAllByBar) {
            this.reportAllByBarWeakReference = new WeakReference<>(fragmentReportAllByBar);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                fragmentReportAllByBar.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Date... params) {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                List<Order> appointments = fragmentReportAllByBar.mDatabase.getOrderModel().getAppointmentForPos(fragmentReportAllByBar.mDatabase.getStation().getPosId());
                // On a null result, the empty list returns before listAppts or the vacation ids
                // are replaced, so the following render reuses the previous data.
                if (appointments == null) {
                    return Collections.emptyList();
                }
                List<VacationHistory> vacationHistories = fragmentReportAllByBar.mDatabase.getTechModel().getVacationHistorysByPos(fragmentReportAllByBar.mDatabase.getStation().getPosId());
                onVacationTechIds = new ArrayList<>();

                for (VacationHistory vHistory : vacationHistories) {
                    // A tech counts as on vacation when the vacation started on or before
                    // choosingDate and has either no end or ends on or after it. Since
                    // choosingDate holds the start of the day, a vacation starting later that same
                    // day compares as after it and is not counted.
                    if (vHistory.getStartedDate().compareTo(fragmentReportAllByBar.choosingDate) <= 0) {
                        if (vHistory.getEndedDate() == null || vHistory.getEndedDate().compareTo(fragmentReportAllByBar.choosingDate) >= 0) {
                            // The list is static and shared by all instances. It is made anew above
                            // for each load, and ids already present are skipped.
                            if (!onVacationTechIds.contains(vHistory.getTechId())) {
                                onVacationTechIds.add(vHistory.getTechId());
                            }
                        }
                    }
                }

                // Written on the background thread and read by renderData on the main thread once
                // onPostExecute runs.
                fragmentReportAllByBar.listAppts = appointments;
                return appointments;

            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> apptList) {
            FragmentReportAllByBar fragmentReportAllByBar = reportAllByBarWeakReference.get();
            if (fragmentReportAllByBar != null && fragmentReportAllByBar.isSafe()) {
                // Renders from listAppts rather than from apptList, which it does not read.
                fragmentReportAllByBar.renderData();
                this.cancel(true);
            }
        }
    }

    /**
     * Drops a pending delayed release so it does not run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (handlerDelay != null) {
            handlerDelay.removeCallbacksAndMessages(null);
            handlerDelay = null;
        }
        super.onDestroy();
    }

}
