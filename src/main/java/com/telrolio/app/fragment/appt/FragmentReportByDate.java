/*
 * Lists the appointment orders that fall between two dates the user picks, and lets the user sort,
 * cancel, remind, check in, edit or regroup them. The View button checks both dates and starts
 * GetApptInDayTask, which loads and sorts the orders in the background and puts them in
 * lvAppointment through a new ApptAdapter. Tapping an order opens renderActionDialog, whose
 * buttons start further background tasks or hand the order to other screens. A group row goes
 * through getGroupDetail and GetAllApptGroupDetailTask to a detail dialog, where
 * UpdateApptGroupTask handles bulk cancel or check-in. The inherited sync flag blocks a second
 * action while one is running, so every path must clear it again. Each task holds the fragment
 * only through a WeakReference and skips its UI work once the fragment is gone.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptAdapter;
import com.telrolio.app.adapter.ReportApptGroupDetailAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.model.ApptAction;
import com.telrolio.app.model.Order;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Implements ApptAction so that GetApptInDayTask can register the fragment with ApptAdapter via
 * setApptAction, and the adapter can call back into renderActionDialog and cancelAppt.
 */
public class FragmentReportByDate extends AbstractFragment implements ApptAction {

    /**
     * Turns an order into the JSON string stored under the "order" key of the bundles passed to
     * edit screens.
     */
    private Gson gson = new Gson();
    /**
     * Holds the most recently built From or To date picker dialog; each call to either picker
     * method replaces it.
     */
    private AlertDialog dialogPickerDate;
    private ListView lvAppointment;
    private Button btnDate;
    private Button btnCustMobile;
    private Button btnCustFirst;
    private Dialog editApptDialog;
    /**
     * Summary rows shown in lvAppointment; the column sort handlers sort it in place and then
     * refresh apptAdapter, and GetApptInDayTask replaces it on each search.
     */
    private List<Order> listAppts;
    /**
     * Detail orders of the group whose detail dialog was opened last; cancelAppt marks rows in it,
     * and UpdateApptGroupTask replaces it.
     */
    private List<Order> listApptDetails;
    private ApptAdapter apptAdapter;
    /**
     * Adapter of the group detail list; it is rebuilt every time a group detail dialog opens.
     */
    private ReportApptGroupDetailAdapter adapterGroupApptDetail;
    private Dialog groupDetailDialog;
    /**
     * Group row passed to getGroupDetail; the Cancel All and Check-in All buttons change its
     * status and send it to UpdateApptGroupTask.
     */
    Order parentOrder;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    /**
     * Index in listAppts of the group row whose details are open, or -1 when no row is selected;
     * group cancel, check-in and bulk update shrink or remove that row through it.
     */
    private int ITEM_SELECTED_POSITION = -1;

    /**
     * Sort direction last used for each column; a click flips the flag before sorting, so the
     * first click on a column sorts ascending.
     */
    private boolean ascMobile = false;
    private boolean ascFirstName = false;
    private boolean ascDate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt_report_by_date, container, false);
        lvAppointment =  view.findViewById(R.id.lvAppointment);

        btnDate = view.findViewById(R.id.btnDate);
        // Does nothing until a search has filled listAppts, because apptAdapter does not exist
        // before then.
        btnDate.setOnClickListener(v -> {
            if(listAppts != null) {
                ascDate = !ascDate;
                // The comparator reads ascDate at sort time and multiplies the compare result by 1
                // or -1. For example, on the first click ascDate becomes true, so an earlier order
                // date comes first and the label shows an up arrow.
                Collections.sort(listAppts, (o1, o2) -> (ascDate ? 1 : -1) * o1.getOrderDate().compareTo(o2.getOrderDate()));
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));
                // Resets the other two labels to plain text, so only the column that was sorted
                // last shows an arrow.
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                apptAdapter.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnDate, R.color.color_blue);

        btnCustMobile = view.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(v -> {
            if(listAppts != null) {
                ascMobile = !ascMobile;
                // An order without a customer compares as a null phone;
                // StringUtils.compareNullable decides where null values sort, and the sign factor
                // then sets the direction.
                Collections.sort(listAppts, (o1, o2) -> (ascMobile ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getPhone(),
                        o2.getCustomer() == null ? null : o2.getCustomer().getPhone()));
                btnCustMobile.setText(Html.fromHtml(ascMobile ? "Cust.Mobile &uarr;" : "Cust.Mobile &darr;"));
                btnCustFirst.setText("Cust.First");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnCustMobile, R.color.color_blue);

        btnCustFirst = view.findViewById(R.id.btnCustFirst);
        setButtonEffect(btnCustFirst, R.color.color_blue);
        btnCustFirst.setOnClickListener(v -> {
            if(listAppts != null) {
                ascFirstName = !ascFirstName;
                // Same toggle-and-sort scheme as the mobile column, keyed on the customer's first
                // name.
                Collections.sort(listAppts, (o1, o2) -> (ascFirstName ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getFirstName(),
                        o2.getCustomer() == null ? null : o2.getCustomer().getFirstName()));
                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();
            }
        });

        Button btnNew = view.findViewById(R.id.btnView);

        Button btnView = view.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        // Runs a search. Both date fields must be filled, and the from date must not be after the
        // to date.
        btnView.setOnClickListener(v -> {
            // Ignores the click while another action holds sync.
            if (sync.get()) return;
            sync.set(true);
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();
            // Clears sync before it opens the picker, because the picker method returns at once
            // while sync is set.
            if (fromDate.isEmpty()) {
                sync.set(false);
                clickToStartDate();
                return;
            }

            if (toDate.isEmpty()) {
                sync.set(false);
                clickToEndDate();
                return;
            }
            // Both fields hold text in MM/dd/yyyy form, as written by the picker OK handlers.
            Date start = DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy");
            Date end = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");
            // A from date later than the to date stops the search with a warning.
            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }
            // Searches only while the network status flag says online.
            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // The end day is passed through DateUtil.getEndDate before the task gets it as the
            // upper bound of the range.
            Date startDay = DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy");
            Date endDay = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");
            new GetApptInDayTask(this).execute(startDay, DateUtil.getEndDate(endDay));
        });

        // Tapping either field opens its date picker instead of typing.
        selectStartDate = view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());

        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        return view;
    }

    /**
     * Shows a date picker dialog and, on OK, writes the chosen day into selectEndDate as
     * MM/dd/yyyy. It sets sync while the dialog is open, and any close path clears it.
     */
    private void clickToEndDate() {
        if (sync.get()) return;
        sync.set(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(true);
        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
        // Days before now can't be chosen; the minimum is the current time less one second.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
        CalendarView cv = datePicker.getCalendarView();
        // Moves the calendar to its maximum date and then back to the current time, so it ends up
        // showing today.
        cv.setDate(cv.getMaxDate(), false, true);
        cv.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("To Date");
        dialog.setView(view);
        // DatePicker months run from 0 to 11, so the OK handler adds one and pads to two digits.
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            // For example, month index 2 and day 5 give "03/05/" followed by the four-digit year;
            // index 9 gives "10" because only indexes below 9 get a leading zero.
            String formatDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" +  year;
            selectEndDate.setText(formatDate);
            sync.set(false);
        });
        // Cancel clears sync. The dismiss listener also clears it for every other way the dialog
        // closes, such as the back key.
        dialog.setNegativeButton("CANCEL", (dialog12, which) -> sync.set(false));
        dialogPickerDate = dialog.create();
        dialogPickerDate.setOnDismissListener(dialog1 -> sync.set(false));
        // The picker's inner children are resized and configured after the dialog is shown.
        dialogPickerDate.show();

        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800,500));

        // Looks up the platform's "year" view id by name. When the picker has such a view, each
        // EditText inside it is set not to raise the soft keyboard on focus. When it has none, the
        // lookup gives null and the loop is skipped.
        ViewGroup pickerDate = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id","android"));
        if(pickerDate != null) {
            for (int i = 0; i < pickerDate.getChildCount(); i++) {
                View item = pickerDate.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
        // Same keyboard suppression for the month field.
        ViewGroup pickerDateMonth = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id","android"));
        if(pickerDateMonth != null) {
            for (int i = 0; i < pickerDateMonth.getChildCount(); i++) {
                View item = pickerDateMonth.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
        // Same keyboard suppression for the day field.
        ViewGroup pickerDateDay = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id","android"));
        if(pickerDateDay != null) {
            for (int i = 0; i < pickerDateDay.getChildCount(); i++) {
                View item = pickerDateDay.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
    }

    /**
     * Same as clickToEndDate, except that the dialog is titled From Date and the result goes into
     * selectStartDate.
     */
    private void clickToStartDate() {
        if (sync.get()) return;
        sync.set(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(true);
        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
        CalendarView cv = datePicker.getCalendarView();
        cv.setDate(cv.getMaxDate(), false, true);
        cv.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("From Date");
        dialog.setView(view);
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            String formatDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" +  year;
            selectStartDate.setText(formatDate);
            sync.set(false);
        });
        dialog.setNegativeButton("CANCEL", (dialog12, which) -> sync.set(false));
        dialogPickerDate = dialog.create();
        dialogPickerDate.setOnDismissListener(dialog1 -> sync.set(false));
        dialogPickerDate.show();

        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800,500));

        ViewGroup pickerDate = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id","android"));
        if(pickerDate != null) {
            for (int i = 0; i < pickerDate.getChildCount(); i++) {
                View item = pickerDate.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
        ViewGroup pickerDateMonth = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id","android"));
        if(pickerDateMonth != null) {
            for (int i = 0; i < pickerDateMonth.getChildCount(); i++) {
                View item = pickerDateMonth.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
        ViewGroup pickerDateDay = (ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id","android"));
        if(pickerDateDay != null) {
            for (int i = 0; i < pickerDateDay.getChildCount(); i++) {
                View item = pickerDateDay.getChildAt(i);
                if(item instanceof EditText){
                    ((EditText) item).setShowSoftInputOnFocus(false);
                }
            }
        }
    }

    /**
     * Clears the sync flags of the linked appointment and booking management fragments, if they
     * have been set, when this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(fragmentAppointment != null) {
            fragmentAppointment.sync.set(false);
        }
        if(fragmentBookingManagement != null) {
            fragmentBookingManagement.sync.set(false);
        }
    }

    /**
     * Loads APPT-status orders for a date range. The first parameter is the start and the second
     * the end; results are sorted by appointment time and handed to a new ApptAdapter.
     */
    static class GetApptInDayTask extends AsyncTask<Date, Void, List<Order>> {

        private WeakReference<FragmentReportByDate> reportByDateWeakReference;

        GetApptInDayTask(FragmentReportByDate fragment) {
            reportByDateWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress indicator only if the fragment is still referenced and passes
            // isSafe.
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Date... params) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                List<Order> data = new ArrayList<>();
                // While offline, reads matching orders from local storage; while online, fetches
                // them for this station's POS id.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    data.addAll(fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.APPT, params[0], params[1]));
                } else {
                    // The auth token is set on the order model before the remote fetch.
                    fragment.mDatabase.getOrderModel().setTokenInfo(fragment.mDatabase.getAuthTokenInfo());
                    data = fragment.mDatabase.getOrderModel().getOrdersForPosFromDateToDate(
                            fragment.mDatabase.getStation().getPosId(),
                            params[0],
                            params[1],
                            OrderStatus.APPT,
                            true
                    );
                }
                // A null reply becomes an empty list, so the screen is cleared instead of keeping
                // the old rows.
                if (data == null) {
                    return Collections.emptyList();
                }
                if (data.size() > 0) {
                    // Each comparison recomputes both orders' appointment dates from their date
                    // and time and stores them with setApptDate, then compares them, so the list
                    // ends up in ascending appointment-time order.
                    Collections.sort(data, (order1, order2) -> {
                        order1.setApptDate(fragment.renderApptDate(order1));
                        order2.setApptDate(fragment.renderApptDate(order2));
                        return order1.getApptDate().compareTo(order2.getApptDate());
                    });
                }
                return data;
            }
            // Returns null only when the fragment is gone or fails isSafe; onPostExecute then
            // leaves the list unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                if (orders != null) {
                    // Replaces listAppts with the loaded list and builds a new adapter on it,
                    // wired back to this fragment for actions.
                    fragment.listAppts = orders;
                    fragment.apptAdapter = new ApptAdapter(fragment.getContext(), orders);
                    fragment.apptAdapter.setApptAction(fragment);
                    fragment.apptAdapter.setFragmentReportByDate(fragment);
                    fragment.lvAppointment.setAdapter(fragment.apptAdapter);
                }
                fragment.hideProcessing();
                // Cancels the finished task and then clears sync, which the View button set.
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Builds an appointment timestamp from the order's date and its HH:mm time string. For
     * example, a time of "09:30" is parsed and merged with getDate() by
     * DateUtil.summaryDateAndTime. Any exception, such as an unparsable or missing time, gives the
     * current time instead.
     */
    private Date renderApptDate(Order order) {
        Date apptDate = null;
        try {
            Date tempTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            apptDate = DateUtil.summaryDateAndTime(order.getDate(), tempTime);
        } catch (Exception e) {
            e.printStackTrace();
            apptDate = Calendar.getInstance().getTime();
        }
        return apptDate;
    }

    /**
     * Builds and shows the per-order action dialog. Every button checks and sets sync, rechecks
     * the network, and then either starts a task or routes the order to another screen. Which
     * buttons are usable depends on the booking-management setting, the order's group id and its
     * date.
     */
    @Override
    public void renderActionDialog(final Order order) {
        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_blue);
        // Opens the cancel confirmation; sync stays set until that confirmation closes.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                cancelAppt(order);
            }
        });

        Button btnReminder = view.findViewById(R.id.btnReminder);
        setButtonEffect(btnReminder, R.color.color_blue);
        // Closes the action dialog and sends a reminder for this order's id in the background.
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                reminderAppointment(order);
            }
        });

        Button btnEdit = view.findViewById(R.id.btnEdit);
        setButtonEffect(btnEdit, R.color.color_blue);
        // Routes the order to an edit screen. The four checks below depend on whether the order
        // has a group id and whether booking management is on, so at most one of them can apply.
        // Every route clears sync before the handler returns.
        btnEdit.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // Closes both the action dialog and any open group detail dialog before moving to
            // another screen.
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                groupDetailDialog.dismiss();
            }
            // For a single order with booking management off, shares the JSON order with the
            // appointment fragment and triggers its booking-by-tech button.
            if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                Bundle data = new Bundle();
                data.putString("order", gson.toJson(order));
                fragmentAppointment.shareBundle(data);
                sync.set(false);
                if(fragmentAppointment.getBtnBookingByTech() != null) {
                    fragmentAppointment.getBtnBookingByTech().performClick();
                }
            } else {
                sync.set(false);
            }
            // For a group order that is not multi-tech, with booking management off, replaces the
            // container with a new FragmentAppointment. Its arguments carry the order JSON and a
            // BackTo value of "Edit Group".
            if (order != null && order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech() && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                Bundle intentBundle = getArguments();
                if (intentBundle == null) {
                    intentBundle = new Bundle();
                }
                intentBundle.putString("order", gson.toJson(order));
                intentBundle.putString("BackTo", "Edit Group");
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentAppointment fragment = new FragmentAppointment();
                fragment.setArguments(intentBundle);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            } else {
                sync.set(false);
            }
            // For a single order with booking management on, shows FragmentBookingSingle as a
            // dialog with BackTo "Edit", linked back to this fragment.
            if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                Bundle intentBundle = getArguments();
                if (intentBundle == null) {
                    intentBundle = new Bundle();
                }
                intentBundle.putString("order", gson.toJson(order));
                intentBundle.putString("BackTo", "Edit");

                FragmentBookingSingle booking = new FragmentBookingSingle();
                booking.setArguments(intentBundle);
                booking.setFragmentReportByDate(this);
                booking.show(getFragmentManager(), "booking single");
            } else {
                sync.set(false);
            }
            // For a group order that is not multi-tech, with booking management on, hands the
            // order to the booking management fragment's group view.
            if (order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech() && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragmentBookingManagement.displayBookingGroup(order);
            } else {
                sync.set(false);
            }
        });

        Button btnCheckIn = view.findViewById(R.id.btnCheckIn);
        setButtonEffect(btnCheckIn, R.color.color_blue);
        // Closes the action dialog and moves the order to walk-in status; the button is usable
        // only for orders dated today.
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                toGuestListAppointment(order);
            }
        });

        // Routes a single order, one without a group id, to group booking. With booking management
        // off it opens a new FragmentAppointment with BackTo "Edit Group"; with it on, it calls
        // displayBookingGroup. Both branches clear sync before any routing call.
        Button btnSwitchToSingle = view.findViewById(R.id.btnSwitchToGroup);
        setButtonEffect(btnSwitchToSingle, R.color.color_blue);
        btnSwitchToSingle.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                groupDetailDialog.dismiss();
            }
            // This branch also needs the appointment fragment link; without it, only sync is
            // cleared.
            if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null) {
                if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    Bundle intentBundle = getArguments();
                    if (intentBundle == null) {
                        intentBundle = new Bundle();
                    }
                    intentBundle.putString("order", gson.toJson(order));
                    intentBundle.putString("BackTo", "Edit Group");
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    FragmentAppointment fragment = new FragmentAppointment();
                    fragment.setArguments(intentBundle);
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.commit();
                } else {
                    sync.set(false);
                }
            } else {
                sync.set(false);
            }
            if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragmentBookingManagement.displayBookingGroup(order);
            } else {
                sync.set(false);
            }
        });

        Button btnSwitchToMulti = view.findViewById(R.id.btnSwitchToMulti);
        setButtonEffect(btnSwitchToMulti, R.color.color_blue);
        // Sends the order to the booking management multi-tech view, but only when booking
        // management is on. In that case sync is left set after the call; otherwise it is cleared.
        btnSwitchToMulti.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                groupDetailDialog.dismiss();
            }
            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragmentBookingManagement.displayMultiTech(order);
            } else {
                sync.set(false);
            }
        });

        // Both switch buttons are enabled here for orders without a group id while booking
        // management is on.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement() && order.getGroupId() == null) {
            btnSwitchToSingle.setEnabled(true);
            btnSwitchToMulti.setEnabled(true);
            btnSwitchToSingle.setBackgroundResource(R.drawable.btn_select);
            btnSwitchToMulti.setBackgroundResource(R.drawable.btn_select);
        }

        // With booking management off, only the single switch button is enabled, and only for
        // orders without a group id.
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement() && order.getGroupId() == null) {
            btnSwitchToSingle.setEnabled(true);
            btnSwitchToSingle.setBackgroundResource(R.drawable.btn_select);
        }

        // Compares the order date and today as MM/dd/yyyy strings, so time of day is ignored.
        // Check-in is dimmed and disabled for any order not dated today.
        String dateNow = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate());
        String date = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date());
        if (!dateNow.equals(date)) {
            btnCheckIn.setEnabled(false);
            btnCheckIn.setAlpha(0.5f);
        }
        Dialog dialog = new Dialog(getContext());
        // The no-title feature is requested before setContentView, as Android needs window
        // features set before content is added.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(view);
        editApptDialog = dialog;
        editApptDialog.show();
        editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = editApptDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Sets centre gravity and a vertical offset on the attributes object of the shown dialog's
        // window.
        lp.y = -150;
        editApptDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes no action and returns false.
     */
    @Override
    public boolean changeAppt(Order order) {
        return false;
    }

    /**
     * Takes no action and returns false.
     */
    @Override
    public boolean checkInAppt(Order order) {
        return false;
    }

    /**
     * Shows a confirmation dialog and returns true at once, whatever the user then chooses.
     * Choosing OK starts CancelApptTask and updates the on-screen lists right away instead of
     * waiting for the result.
     */
    @Override
    public boolean cancelAppt(Order order) {
        final Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button ok = view.findViewById(R.id.btnOK);
        Button cancel = view.findViewById(R.id.btnCancel);
        TextView message = view.findViewById(R.id.txtMessage);
        TextView title = view.findViewById(R.id.txtTitle);

        title.setText("  Confirmation");
        message.setText("Are you sure to CANCEL this appointment?");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touching outside the dialog does not close it. The back key still cancels it, and the
        // cancel listener then clears sync.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> sync.set(false));
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            sync.set(false);
        });
        // Starts the background cancel and then updates the lists locally; sync is cleared later
        // by the task.
        ok.setOnClickListener(v -> {
            new CancelApptTask(this).execute(order);
            // For a group member, marks each detail row with the same id as CANCELLED and
            // refreshes the detail adapter.
            if (order.getGroupId() != null) {
                for (Order o : listApptDetails) {
                    if (Objects.equals(o.getId(), order.getId())) {
                        o.setStatus(OrderStatus.CANCELLED);
                    }
                }
                adapterGroupApptDetail.setOrders(listApptDetails);
                adapterGroupApptDetail.notifyDataSetChanged();
                // Shrinks the selected group summary row by one. For example, a quantity of 3
                // becomes 2, while a quantity of 1 removes the row and resets the selection to -1.
                if (ITEM_SELECTED_POSITION > -1) {
                    Order orderApptInList = listAppts.get(ITEM_SELECTED_POSITION);
                    if (orderApptInList.getQuantity() != null && orderApptInList.getQuantity() == 1) {
                        listAppts.remove(ITEM_SELECTED_POSITION);
                        ITEM_SELECTED_POSITION = -1;
                    } else if (orderApptInList.getQuantity() != null && orderApptInList.getQuantity() > 1) {
                        orderApptInList.setQuantity(orderApptInList.getQuantity() - 1);
                    }
                    apptAdapter.notifyDataSetChanged();
                }
            } else {
                // A single order is removed directly from the adapter's order list.
                apptAdapter.getLstOrder().remove(order);
                apptAdapter.notifyDataSetChanged();
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        return true;
    }

    /**
     * Marks one order as cancelled and saves it through the order model. Success or failure is
     * shown on the main thread, and sync is released afterwards.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportByDate> reportByDateWeakReference;
        private boolean isGroup = false;

        CancelApptTask(FragmentReportByDate fragment) {
            this.reportByDateWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    Order order = params[0];
                    // Records whether the order belongs to a group, so that onPostExecute knows
                    // whether to refresh the group detail dialog.
                    if (order.getGroupId() != null) {
                        isGroup = true;
                    }
                    // Stores a note on the order and changes its status before saving; the same
                    // order object is shared with the lists on screen.
                    order.setInterest("cancel order from APPT");
                    order.setStatus(OrderStatus.CANCELLED);
                    fragment.mDatabase.getOrderModel().updateOrder(order);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means the fragment was gone during the background step, so no UI work
            // is done.
            if (result == null) return;
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragment.requiredFieldInForm("The appointment has been updated successfully.");
                    // For a group, refreshes the detail list if it still has rows, or closes the
                    // detail dialog if the list is empty.
                    if (isGroup) {
                        // group appointment
                        if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                            fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                            fragment.adapterGroupApptDetail.notifyDataSetChanged();
                        } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()) {
                            if (fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                                fragment.groupDetailDialog.dismiss();
                            }
                        }
                    }
                } else {
                    // Any exception from updateOrder ends here as a warning.
                    fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be cancelled.");
                }
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Sends a reminder for this order's id in the background.
     */
    private void reminderAppointment(Order order) {
        new ReminderApptTask(this).execute(order.getId());
    }

    /**
     * Asks the order model to send a reminder for one order id. A success dialog is shown only on
     * true; on false the indicator is hidden and sync cleared without a message.
     */
    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportByDate> reportByDateWeakReference;

        ReminderApptTask(FragmentReportByDate fragment) {
            this.reportByDateWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    Long id = params[0];
                    fragment.mDatabase.getOrderModel().reminderAppointment(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragment.showDialog(fragment.getString(R.string.information), "The reminder has been sent successfully.");
                }
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Checks an appointment in by setting it to walk-in status and stamping the walk-in, order and
     * last-modified times with the current time, then saves it in the background.
     */
    private void toGuestListAppointment(Order order) {
        // update status wi
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new UpdateStatusOrderTask(this).execute(order);
        // For a group member, shrinks or removes the selected summary row at once, just as
        // cancelAppt does. A single order is removed only after the save succeeds.
        if (order.getGroupId() != null) {
            if (ITEM_SELECTED_POSITION > -1) {
                Order orderInList = listAppts.get(ITEM_SELECTED_POSITION);
                if (orderInList.getQuantity() != null && orderInList.getQuantity() == 1) {
                    listAppts.remove(ITEM_SELECTED_POSITION);
                    ITEM_SELECTED_POSITION = -1;
                } else if (orderInList.getQuantity() != null && orderInList.getQuantity() > 1) {
                    orderInList.setQuantity(orderInList.getQuantity() - 1);
                }
                apptAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves an order whose status has been changed and, on success, removes it from the summary
     * list and refreshes any open group detail view.
     */
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportByDate> reportByDateWeakReference;
        private boolean isGroup = false;
        private Order updatedOrder;

        UpdateStatusOrderTask(FragmentReportByDate fragment) {
            this.reportByDateWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    Order order = params[0];
                    if (order != null && order.getGroupId() != null) {
                        isGroup = true;
                    }
                    fragment.mDatabase.getOrderModel().updateOrder(order);
                    updatedOrder = order;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, only the status is set back to APPT; the time stamps keep their
                    // new values.
                    params[0].setStatus(OrderStatus.APPT);
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    fragment.requiredFieldInForm("The appointment has been updated successfully.");
                    // Removes the saved order from the adapter's list; remove matches by the
                    // order's equals.
                    fragment.apptAdapter.getLstOrder().remove(updatedOrder);
                    fragment.apptAdapter.notifyDataSetChanged();
                    if (isGroup) {
                        // group appointment
                        if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                            fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                            fragment.adapterGroupApptDetail.notifyDataSetChanged();
                        } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()) {
                            if (fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                                fragment.groupDetailDialog.dismiss();
                            }
                        }
                    }
                } else {
                    fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be updated.");
                }
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Set by the owning screen; it is used for edit routing and is reset in onStart.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Set by the owning screen; it is used when booking management is on and is reset in onStart.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    /**
     * Opens the detail dialog for a group row. It stores the row as parentOrder and its list index
     * as ITEM_SELECTED_POSITION, then loads the group's orders in the background. sync stays set
     * until the dialog shows or the load ends without one.
     */
    public void getGroupDetail(final Order order, int position) {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        parentOrder = order;
        new GetAllApptGroupDetailTask(this).execute(order.getId());
        ITEM_SELECTED_POSITION = position;
    }

    /**
     * Loads all orders of one group by the parent order's id and opens the detail dialog with
     * them.
     */
    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<FragmentReportByDate> reportByDateWeakReference;
        private boolean failed = false;

        GetAllApptGroupDetailTask(FragmentReportByDate fragment) {
            reportByDateWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Long... params) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                // If the call throws, a warning is shown and no dialog opens. A null
                // reply clears the flag without a dialog.
                List<Order> orders = new ArrayList<>();
                try {
                    orders = fragment.mDatabase.getOrderModel().getGroupAppointmentByGroup(params[0], false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The flag tells a thrown call apart from a missing fragment, since both give
                    // null.
                    failed = true;
                    return null;
                }

                return orders;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Order> data) {
            FragmentReportByDate fragment = reportByDateWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                // On success, sync is cleared by the detail dialog's show listener instead of
                // here.
                if (data != null) {
                    fragment.renderApptGroupDetailsDialog(data);
                } else {
                    fragment.sync.set(false);
                    if (failed) {
                        fragment.showDialog(fragment.getString(R.string.warning), "The group appointments could not be loaded.");
                    }
                }
                fragment.hideProcessing();
                cancel(true);
            }
        }
    }

    /**
     * Builds the group detail dialog, with the group's orders in a list and Cancel All and
     * Check-in All buttons that act on parentOrder. It stores the data as listApptDetails with a
     * fresh adapter, and clears sync when the dialog shows or is dismissed.
     */
    private void renderApptGroupDetailsDialog(List<Order> data) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appt_group_detail_dialog, null);

        Button btnCancelAll = view.findViewById(R.id.btnCancelAll);
        Button btnCheckinAll = view.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btnCancelAll, R.color.color_red);
        setButtonEffect(btnCheckinAll, R.color.color_green);
        // After YES, closes the detail dialog, marks the parent order cancelled and sends it to
        // UpdateApptGroupTask. NO clears sync.
        btnCancelAll.setOnClickListener(v -> {
            // Cancel all
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Cancel All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.CANCELLED);
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    })
                    .show();
        });
        // Same confirm-then-update flow as Cancel All, but it sets walk-in status and the current
        // walk-in time on the parent order.
        btnCheckinAll.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            //Check in by Group
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    })
                    .show();
        });

        ListView detailList = view.findViewById(R.id.lvDetails);
        // Check-in All is dimmed and disabled if any order in the group is not dated today; an
        // empty list leaves it enabled.
        for (Order order : data) {
            String dateNow = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate());
            String date = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date());
            if (!dateNow.equals(date)) {
                btnCheckinAll.setEnabled(false);
                btnCheckinAll.setAlpha(0.5f);
            }
        }
        // The fragment keeps this list, so that later cancel and status updates can mark rows and
        // refresh the same adapter.
        listApptDetails = data;
        adapterGroupApptDetail = new ReportApptGroupDetailAdapter(getContext(), listApptDetails);
        adapterGroupApptDetail.setFragment(this);
        detailList.setAdapter(adapterGroupApptDetail);

        groupDetailDialog = new Dialog(getContext());
        groupDetailDialog.requestWindowFeature(groupDetailDialog.getWindow().FEATURE_NO_TITLE);
        groupDetailDialog.setContentView(view);
        // Opening the dialog releases the sync flag that getGroupDetail set, so rows in the dialog
        // can start their own actions.
        groupDetailDialog.setOnShowListener(dialog -> sync.set(false));
        groupDetailDialog.setOnDismissListener(dialog -> {
            sync.set(false);
        });
        groupDetailDialog.show();
        groupDetailDialog.getWindow().setLayout(1300, 600);
    }

    /**
     * Sends the changed parent order of a group to the order model for a group-wide update. On
     * success it drops the group's summary row and releases sync; on failure it shows a warning.
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        private WeakReference<FragmentReportByDate> reportApptByGroupWeakReference;
        private boolean failed = false;

        UpdateApptGroupTask(FragmentReportByDate fragment) {
            reportApptByGroupWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            FragmentReportByDate fragment = reportApptByGroupWeakReference.get();
            // This task checks only that the fragment is still referenced, not isSafe.
            if (fragment == null) return;

            fragment.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... params) {
            FragmentReportByDate fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) return null;

            List<Order> responseMessage = new ArrayList<>();
            try {
                // An exception leaves the empty list in place and sets failed, which onPostExecute
                // checks first.
                responseMessage = fragment.mDatabase.getOrderModel().updateGroupAppointmentByGroup(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return responseMessage;
        }

        @Override
        public void onPostExecute(List<Order> orders) {
            FragmentReportByDate fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) return;
            // On failure, hides the progress indicator, warns and returns without touching the
            // lists.
            if (failed) {
                fragment.hideProcessing();
                fragment.showDialog(fragment.getString(R.string.warning), "The group appointment could not be updated.");
                return;
            }
            // A non-null reply becomes the new detail list, and a new detail adapter is built for
            // it.
            if (orders != null) {
                fragment.listApptDetails = orders;
                fragment.adapterGroupApptDetail = new ReportApptGroupDetailAdapter(fragment.getContext(), fragment.listApptDetails);
            }
            // The selected group row is removed once the call returns without an exception, unless
            // it has been removed already.
            if (fragment.ITEM_SELECTED_POSITION > -1) {
                fragment.listAppts.remove(fragment.ITEM_SELECTED_POSITION);
                fragment.ITEM_SELECTED_POSITION = -1;
            }
            // Refreshes the summary list after the group row has been removed, then hides progress
            // and releases sync.
            fragment.apptAdapter.notifyDataSetChanged();
            fragment.hideProcessing();
            fragment.sync.set(false);
        }
    }
}
