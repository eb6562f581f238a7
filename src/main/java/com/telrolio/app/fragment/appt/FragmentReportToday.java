/*
 * Shows today's appointment orders in a list that can be sorted by date, customer mobile or
 * customer first name, and offers per-appointment actions: cancel, reminder, edit, check-in, and
 * switch to group or multi-tech booking. onStart loads the day's start-to-end range through
 * GetApptInDayTask, which sorts by appointment time and binds an ApptAdapter to listAppts. Each
 * action runs a static AsyncTask that holds the fragment through a WeakReference and rechecks it
 * before touching the UI. The inherited sync flag lets only one action run at a time: a handler
 * sets it, and a task's onPostExecute or a dialog listener clears it. ITEM_SELECTED_POSITION links
 * group actions back to the row chosen in getGroupDetail.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static com.telrolio.app.util.ConfigUtil.NETWORK_STATUS_ONLINE;

/**
 * Implements ApptAction. Cancel opens a confirmation through cancelAppt, and check-in goes through
 * toGuestListAppointment instead of checkInAppt. The fragment is handed to the adapter via
 * setApptAction and setFragmentReportToday.
 */
public class FragmentReportToday extends AbstractFragment implements ApptAction {

    /**
     * Parent fragment used when booking management is off. It may be null, so every use is
     * guarded. Its sync flag is cleared whenever a load ends or is skipped.
     */
    private FragmentAppointment fragmentAppointment;

    /**
     * Null until the first load finishes, so the sort buttons do nothing before then. The same
     * list instance is given to ApptAdapter, so in-place sorts and removals appear after
     * notifyDataSetChanged.
     */
    private List<Order> listAppts;
    private ApptAdapter apptAdapter;

    /**
     * Group order chosen in getGroupDetail. The group dialog's Cancel All and Checkin All change
     * its status and send it to UpdateApptGroupTask.
     */
    Order parentOrder;
    private Gson gson = new Gson();
    private ListView lvAppointment;
    private Dialog groupDetailDialog;
    private ReportApptGroupDetailAdapter adapterGroupApptDetail;
    /**
     * Member orders shown in the group detail dialog. cancelAppt marks entries here as cancelled
     * in place, matching them by id.
     */
    private List<Order> listApptDetails;
    /**
     * The action dialog from renderActionDialog, kept so that action handlers and cancelAppt can
     * dismiss it.
     */
    private Dialog editApptDialog;
    private Button btnDate, btnCustMobile, btnCustFirst;
    /**
     * Index into listAppts of the group row recorded by getGroupDetail, or -1 when there is none.
     * Each member cancelled or checked in lowers that row's quantity: a quantity of 3 becomes 2,
     * and a quantity of 1 removes the row and resets this to -1.
     */
    private int ITEM_SELECTED_POSITION = -1;
    /**
     * Each flag is flipped before its sort, so the first click on a column sorts ascending. The
     * flags are independent, so returning to a column reverses the direction it last had.
     */
    private boolean ascMobile = false, ascFirstName = false, ascDate = false;
    /**
     * Used for group and multi-tech display when the booking management setting is on. Its sync
     * flag is cleared when a load ends or is skipped.
     */
    private FragmentBookingManagement fragmentBookingManagement;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt_report_today, container, false);

        lvAppointment = (ListView) view.findViewById(R.id.lvAppointment);
        btnDate = (Button) view.findViewById(R.id.btnDate);
        // The handler reads btnCustMobile and btnCustFirst, which are assigned further down. This
        // works because the fields are read at click time, after onCreateView has returned.
        btnDate.setOnClickListener(v -> {
            if (listAppts != null) {
                ascDate = !ascDate;
                Collections.sort(listAppts, (order, t1) -> {
                    // A factor of 1 keeps compareTo's order and -1 reverses it. An earlier date
                    // against a later one gives -1 when ascending and 1 when descending, so the
                    // later date comes first.
                    int order1 = ascDate ? 1 : -1;
                    return order1 * order.getOrderDate().compareTo(t1.getOrderDate());
                });
                // Html.fromHtml turns the entity into an arrow glyph. The other headers are reset
                // to plain labels so that only the active column shows an arrow.
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                // The adapter wraps listAppts itself, so a notification is enough to redraw in the
                // new order.
                apptAdapter.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnDate, R.color.color_blue);

        btnCustMobile = (Button) view.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(v -> {
            if (listAppts != null) {
                ascMobile = !ascMobile;
                // An order without a customer or phone counts as the lowest value.
                Collections.sort(listAppts, (order, t1) -> {
                    int order1 = ascMobile ? 1 : -1;
                    return order1 * StringUtils.compareNullable(order.getCustomer() == null ? null : order.getCustomer().getPhone(),
                            t1.getCustomer() == null ? null : t1.getCustomer().getPhone());
                });
                btnCustMobile.setText(Html.fromHtml(ascMobile ? "Cust.Mobile &uarr;" : "Cust.Mobile &darr;"));
                btnCustFirst.setText("Cust.First");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnCustMobile, R.color.color_blue);

        btnCustFirst = (Button) view.findViewById(R.id.btnCustFirst);
        setButtonEffect(btnCustFirst, R.color.color_blue);
        btnCustFirst.setOnClickListener(v -> {
            if (listAppts != null) {
                ascFirstName = !ascFirstName;
                // An order without a customer or first name counts as the lowest value.
                Collections.sort(listAppts, (order, t1) -> {
                    int order1 = ascFirstName ? 1 : -1;
                    return order1 * StringUtils.compareNullable(order.getCustomer() == null ? null : order.getCustomer().getFirstName(),
                            t1.getCustomer() == null ? null : t1.getCustomer().getFirstName());
                });
                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When offline, the fragment warns, clears both parents' sync flags so they are not left
        // blocked, and skips the load. Whatever listAppts held before stays on screen.
        if (!NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            if (fragmentBookingManagement != null) {
                fragmentBookingManagement.sync.set(false);
            }
            return;
        }
        // The range runs from the start to the end of the current day, as computed by DateUtil. It
        // arrives in the task as date[0] and date[1], and the list is reloaded each time the
        // fragment starts.
        Date toDay = new Date();
        new GetApptInDayTask(this).execute(DateUtil.getStartDate(toDay), DateUtil.getEndDate(toDay));
    }

    /**
     * Loads the day's APPT orders off the UI thread, sorts them, and binds them to a fresh
     * ApptAdapter.
     */
    static class GetApptInDayTask extends AsyncTask<Date, Void, List<Order>> {

        /**
         * A weak reference, so a pending task does not keep a destroyed fragment alive. Every
         * callback rechecks both get() and isSafe().
         */
        private WeakReference<FragmentReportToday> reportTodayWeakReference;

        GetApptInDayTask(FragmentReportToday reportToday) {
            this.reportTodayWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Date... date) {
            // Returning null tells onPostExecute to leave the current adapter unchanged.
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return null;
            }
            List<Order> pending = new ArrayList<>();
            // The online flag is read again here because it can change after onStart. When
            // offline, orders with APPT status in the range come from the local store.
            if (!NETWORK_STATUS_ONLINE) {
                pending.addAll(fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.APPT, date[0], date[1]));
            } else {
                // The auth token info is set on the order model before the remote query. The query
                // result may be null, which is handled just below.
                fragment.mDatabase.getOrderModel().setTokenInfo(fragment.mDatabase.getAuthTokenInfo());
                pending = fragment.mDatabase.getOrderModel().getOrdersForPosFromDateToDate(fragment.mDatabase.getStation().getPosId(),
                        date[0], date[1], OrderStatus.APPT, true);
            }

            // A null result becomes an empty list, so the sort is skipped and the screen is bound
            // to an empty adapter.
            if (pending == null) {
                pending = Collections.emptyList();
            }

            if (pending.size() > 0) {
                // Sort by appointment date/time, filling in each order's appt date as it is compared
                Collections.sort(pending, (order1, order2) -> {

                    // Both orders get their apptDate recomputed on every comparison, so every
                    // order ends up with the field set. Times "09:30" and "14:00" on the same day
                    // order 09:30 first. An order whose time cannot be parsed sorts at the moment
                    // the sort ran.
                    order1.setApptDate(fragment.renderApptDate(order1));
                    order2.setApptDate(fragment.renderApptDate(order2));

                    return order1.getApptDate().compareTo(order2.getApptDate());
                });
            }

            return pending;
        }

        @Override
        protected void onPostExecute(final List<Order> orders) {

            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }

            // orders is null only when the fragment was gone during the background step.
            if (orders != null) {
                fragment.listAppts = orders;
                // A new adapter is built on each load, over the same list the sort buttons
                // reorder.
                fragment.apptAdapter = new ApptAdapter(fragment.getContext(), fragment.listAppts);
                fragment.apptAdapter.setApptAction(fragment);
                fragment.apptAdapter.setFragmentReportToday(fragment);
                fragment.lvAppointment.setAdapter(fragment.apptAdapter);
            }
            // The spinner is hidden and both parents' sync flags are cleared even when orders is
            // null.
            fragment.hideProcessing();
            this.cancel(true);
            if (fragment.fragmentAppointment != null) {
                fragment.fragmentAppointment.sync.set(false);
            }
            if (fragment.fragmentBookingManagement != null) {
                fragment.fragmentBookingManagement.sync.set(false);
            }
        }
    }

    /**
     * Parses the order's "HH:mm" time string and passes it, together with the order's date, to
     * DateUtil.summaryDateAndTime. Any exception, such as a missing or malformed time, falls back
     * to the current moment instead of failing the sort.
     */
    private Date renderApptDate(final Order order) {
        Date appTime;

        try {
            Date time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            appTime = DateUtil.summaryDateAndTime(order.getDate(), time);
        } catch (Exception e) {
            e.printStackTrace();
            appTime = Calendar.getInstance().getTime();
        }
        return appTime;
    }

    /**
     * Builds the per-appointment action dialog. Every button follows the same gate: ignore the
     * click while sync is set, set it, then recheck the network before acting.
     */
    @Override
    public void renderActionDialog(final Order order) {
        if (!NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_edit_appt_dialog_in_report, null);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        setButtonEffect(btnCancel, R.color.color_blue);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap, or a tap on another button while work is pending, is ignored until
                // a task's onPostExecute or a dialog listener clears sync.
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                // The confirmation dialog clears sync if the user backs out. Otherwise
                // CancelApptTask clears it when it finishes.
                cancelAppt(order);
            }
        });
        Button btnReminder = view.findViewById(R.id.btnReminder);

        setButtonEffect(btnReminder, R.color.color_blue);
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                // ReminderApptTask clears sync when it finishes.
                reminderAppointment(order);
            }
        });
        Button btnEdit = (Button) view.findViewById(R.id.btnEdit);

        setButtonEffect(btnEdit, R.color.color_blue);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                    groupDetailDialog.dismiss();
                }
                // Edit routes through five independent checks on customer, groupId, multiTech and
                // the booking management setting. Every check that does not match clears sync.
                // This first check covers a single order with booking management off: the order
                // JSON is shared with FragmentAppointment, whose booking-by-tech button is then
                // clicked.
                if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order", gson.toJson(order));
                    fragmentAppointment.shareBundle(bundle);
                    sync.set(false);
                    if (fragmentAppointment.getBtnBookingByTech() != null)
                        fragmentAppointment.getBtnBookingByTech().performClick();
                } else {
                    sync.set(false);
                }
                // This case is a group order that is not multi-tech, with booking management off.
                // It replaces the container with a new FragmentAppointment marked "Edit Group".
                if (order != null && order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech() && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    // This reuses this fragment's own arguments bundle when one exists, so the
                    // keys are added to it.
                    Bundle args = FragmentReportToday.this.getArguments();
                    if (null == args) {
                        args = new Bundle();
                    }
                    args.putString("order", gson.toJson(order));
                    args.putString("BackTo", "Edit Group");
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = new FragmentAppointment();

                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.commit();
                } else {
                    sync.set(false);
                }
                // This case is a single order with booking management on. It opens
                // FragmentBookingSingle as a dialog, with "Edit" as its back target.
                if (order.getCustomer() != null && order.getGroupId() == null
                        && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    Bundle bundle = FragmentReportToday.this.getArguments();
                    if (null == bundle) {
                        bundle = new Bundle();
                    }
                    bundle.putString("order", gson.toJson(order));
                    bundle.putString("BackTo", "Edit");
                    FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                    fragmentBookingSingle.setArguments(bundle);
                    // Gives the booking dialog a reference back to this fragment.
                    fragmentBookingSingle.setFragmentReportToday(FragmentReportToday.this);
                    fragmentBookingSingle.show(getFragmentManager(), "booking single");
                } else {
                    sync.set(false);
                }
                // With booking management on, group orders go to FragmentBookingManagement: this
                // check handles the group view, and the next one handles multi-tech orders.
                if (order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech()
                        && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    fragmentBookingManagement.displayBookingGroup(order);
                } else {
                    sync.set(false);
                }
                if (order.getCustomer() != null && order.getGroupId() != null && order.getMultiTech()
                        && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    fragmentBookingManagement.displayMultiTech(order);
                } else {
                    sync.set(false);
                }
            }
        });
        Button btnCheckin = (Button) view.findViewById(R.id.btnCheckIn);
        setButtonEffect(btnCheckin, R.color.color_blue);
        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) {
                    return;
                }

                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                // toGuestListAppointment changes the status and starts UpdateStatusOrderTask,
                // which clears sync.
                toGuestListAppointment(order);
            }
        });
        Button btnSwitchToGroup = view.findViewById(R.id.btnSwitchToGroup);
        setButtonEffect(btnSwitchToGroup, R.color.color_blue);
        btnSwitchToGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                    groupDetailDialog.dismiss();
                }
                // Switching to a group reuses the Edit group route: with booking management off,
                // FragmentAppointment opens marked "Edit Group". With it on, the order below goes
                // to displayBookingGroup.
                if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    Bundle args = FragmentReportToday.this.getArguments();
                    if (null == args) {
                        args = new Bundle();
                    }
                    args.putString("order", gson.toJson(order));
                    args.putString("BackTo", "Edit Group");
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = new FragmentAppointment();

                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.commit();
                } else {
                    sync.set(false);
                }
                if (order.getCustomer() != null && order.getGroupId() == null
                        && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    fragmentBookingManagement.displayBookingGroup(order);
                } else {
                    sync.set(false);
                }
            }
        });
        Button btnSwitchToMulti = view.findViewById(R.id.btnSwitchToMulti);
        setButtonEffect(btnSwitchToMulti, R.color.color_blue);
        btnSwitchToMulti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    return;
                }
                if (editApptDialog != null && editApptDialog.isShowing()) {
                    editApptDialog.dismiss();
                }
                if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                    groupDetailDialog.dismiss();
                }
                // Multi-tech switching exists only with booking management on. Otherwise sync is
                // simply released.
                if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    fragmentBookingManagement.displayMultiTech(order);
                } else {
                    sync.set(false);
                }
            }
        });
        // The switch buttons stay in their layout state unless the order has no group. With
        // booking management on, both buttons are enabled. With it off, only the group switch is
        // enabled. A grouped order enables neither.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement() && order.getGroupId() == null) {
            btnSwitchToGroup.setEnabled(true);
            btnSwitchToMulti.setEnabled(true);
            btnSwitchToGroup.setBackgroundResource(R.drawable.btn_select);
            btnSwitchToMulti.setBackgroundResource(R.drawable.btn_select);
        }
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement() && order.getGroupId() == null) {
            btnSwitchToGroup.setEnabled(true);
            btnSwitchToGroup.setBackgroundResource(R.drawable.btn_select);
        }

        // Check-in is only allowed for appointments dated today
        if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate()).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
            // Both sides are formatted with the same day pattern, so the time of day is ignored.
            // An appointment later today keeps check-in enabled.
            btnCheckin.setEnabled(false);
            btnCheckin.setAlpha(0.5f);
        }
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Stored so that the button handlers and cancelAppt can close it.
        this.editApptDialog = dialog;
        this.editApptDialog.show();
        this.editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The gravity and the y offset of -150 are written into the window's attribute object.
        // setLayout then sizes the window to wrap its content.
        WindowManager.LayoutParams params = this.editApptDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = -150;
        this.editApptDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkInAppt(Order order) {
        // Always false: check-in on this screen goes through toGuestListAppointment.
        return false;
    }

    /**
     * Shows a confirmation dialog. On OK it starts CancelApptTask and updates the lists at once,
     * without waiting for the result. It returns true as soon as the dialog is shown.
     */
    @Override
    public boolean cancelAppt(Order order) {
        Dialog dialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);

        Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText("Are you sure to CANCEL this appointment?");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        // Outside taps are ignored, but the back key still fires the cancel listener, which clears
        // sync.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> sync.set(false));

        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            sync.set(false);
        });
        btnOk.setOnClickListener(view -> {
            new CancelApptTask(this).execute(order);
            // For a group order, this assumes listApptDetails and adapterGroupApptDetail were set
            // by renderApptGroupDetailsDialog. The member is matched by id and marked cancelled,
            // and then the group row's quantity drops by one or the row goes away.
            if (order.getGroupId() != null) {
                for (Order od : listApptDetails) {
                    if (Objects.equals(od.getId(), order.getId())) {
                        od.setStatus(OrderStatus.CANCELLED);
                    }
                }
                adapterGroupApptDetail.setOrders(listApptDetails);
                adapterGroupApptDetail.notifyDataSetChanged();
                if (ITEM_SELECTED_POSITION > -1) {
                    Order order1 = listAppts.get(ITEM_SELECTED_POSITION);
                    if (order1.getQuantity() != null && order1.getQuantity() == 1) {
                        listAppts.remove(ITEM_SELECTED_POSITION);
                        ITEM_SELECTED_POSITION = -1;
                    } else if (order1.getQuantity() != null && order1.getQuantity() > 1)
                        order1.setQuantity(order1.getQuantity() - 1);
                    apptAdapter.notifyDataSetChanged();
                }
            } else {
                // A single order is removed from the adapter's list by equals.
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
        // Fixed width of 700 pixels, with the height wrapping the content.
        dialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

        return true;
    }

    /**
     * Always false: edits go through the Edit button in renderActionDialog.
     */
    @Override
    public boolean changeAppt(Order order) {
        return false;
    }

    /**
     * Saves a cancellation with a fixed interest note and reports the outcome.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportToday> reportTodayWeakReference;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
         * background step visible in onPostExecute.
         */
        private boolean isGroup = false;

        CancelApptTask(FragmentReportToday reportToday) {
            this.reportTodayWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... order) {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return null;
            }

            try {
                Order Order = order[0];
                if (Order.getGroupId() != null) {
                    isGroup = true;
                }
                // The note and the CANCELLED status are set on the same object that was passed in,
                // before the update is saved.
                Order.setInterest("cancel order from APPT");
                Order.setStatus(OrderStatus.CANCELLED);

                fragment.mDatabase.getOrderModel().updateOrder(Order);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A null result means the fragment was gone during the background step. Nothing is
            // shown, and sync is not cleared here.
            if (result == null)
                return;

            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.requiredFieldInForm("The appointment has been updated successfully.");
                // For a group order, the detail list is redrawn. If the list is empty and its
                // dialog is still showing, the dialog is closed instead.
                if (isGroup) {
                    if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                        fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                        fragment.adapterGroupApptDetail.notifyDataSetChanged();
                    } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()
                            && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                        fragment.groupDetailDialog.dismiss();
                    }
                }
            } else {
                fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be cancelled.");
            }
            // sync is cleared after success and after failure alike.
            this.cancel(true);
            fragment.sync.set(false);
        }
    }

    /**
     * Only the order id is sent; ReminderApptTask clears sync when it is done.
     */
    private void reminderAppointment(Order order) {
        new ReminderApptTask(this).execute(order.getId());
    }

    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportToday> reportTodayWeakReference;

        ReminderApptTask(FragmentReportToday reportToday) {
            this.reportTodayWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Long... appId) {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return null;
            }
            try {
                Long id = appId[0];
                fragment.mDatabase.getOrderModel().reminderAppointment(id);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A null result means the fragment was gone during the background step, so nothing is
            // updated.
            if (result == null)
                return;

            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.hideProcessing();
            // Only success shows a message. A failure just hides the spinner and clears sync.
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.showDialog(fragment.getString(R.string.information), "The reminder has been sent successfully.");
            }
            this.cancel(true);
            fragment.sync.set(false);
        }
    }

    /**
     * Sets the status to WI and stamps the walk-in, order and last-modified times with the current
     * moment before saving. For a group member, the group row's quantity is lowered or the row is
     * removed, as in cancelAppt.
     */
    private void toGuestListAppointment(Order order) {
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new UpdateStatusOrderTask(this).execute(order);
        if (order.getGroupId() != null) {
            if (ITEM_SELECTED_POSITION > -1) {
                Order order1 = listAppts.get(ITEM_SELECTED_POSITION);
                if (order1.getQuantity() != null && order1.getQuantity() == 1) {
                    listAppts.remove(ITEM_SELECTED_POSITION);
                    ITEM_SELECTED_POSITION = -1;
                } else if (order1.getQuantity() != null && order1.getQuantity() > 1)
                    order1.setQuantity(order1.getQuantity() - 1);
                apptAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves a status change made by toGuestListAppointment, then updates the lists depending on
     * the result.
     */
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportToday> reportTodayWeakReference;
        private boolean isGroup = false;
        /**
         * Kept so that onPostExecute can remove the order from the list on success or restore its
         * status on failure.
         */
        private Order updatedOrder;

        UpdateStatusOrderTask(FragmentReportToday reportToday) {
            this.reportTodayWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... order) {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return null;
            }

            try {
                Order o = order[0];
                updatedOrder = o;
                if (o != null && o.getGroupId() != null) {
                    isGroup = true;
                }
                fragment.mDatabase.getOrderModel().updateOrder(o);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A null result means the fragment was gone during the background step, so nothing is
            // updated.
            if (result == null)
                return;

            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.requiredFieldInForm("The appointment has been updated successfully.");
                // The order is dropped from the adapter's list here, on the UI thread.
                fragment.apptAdapter.getLstOrder().remove(updatedOrder);
                fragment.apptAdapter.notifyDataSetChanged();
                if (isGroup) {
                    if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                        fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                        fragment.adapterGroupApptDetail.notifyDataSetChanged();
                    } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()
                            && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                        fragment.groupDetailDialog.dismiss();
                    }
                }
            } else {
                // Only the status is restored to APPT; the timestamps set by
                // toGuestListAppointment remain on the in-memory order.
                updatedOrder.setStatus(OrderStatus.APPT);
                fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be updated.");
            }
            this.cancel(true);
            // sync is cleared after success and after failure alike.
            fragment.sync.set(false);
        }
    }

    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    /**
     * Gated by sync like the dialog buttons. The position can be recorded after execute because
     * onPostExecute runs later on the same UI thread.
     */
    public void getGroupDetail(Order order, int position) {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        parentOrder = order;
        new GetAllApptGroupDetailTask(this).execute(order.getId());
        ITEM_SELECTED_POSITION = position;
    }

    /**
     * Shows the group's member orders with Cancel All and Checkin All buttons. Both buttons act on
     * parentOrder through UpdateApptGroupTask.
     */
    private void renderApptGroupDetailsDialog(List<Order> orders) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appt_group_detail_dialog, null);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancelAll);
        Button btnCheckin = (Button) view.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btnCancel, R.color.color_red);
        setButtonEffect(btnCheckin, R.color.color_green);
        // Unlike Checkin All, this handler does not check or set sync. On YES the dialog is
        // dismissed, and its dismiss listener clears sync before the task starts.
        btnCancel.setOnClickListener(view1 -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                    .setMessage("Are you sure to Cancel All this Group?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton("YES", (dialogInterface, i) -> {
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.CANCELLED);
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    });
            builder.setNegativeButton("NO", (dialogInterface, i) -> {
                sync.set(false);
            });
            builder.show();
        });
        // Sets sync while the confirmation is open. NO clears it, and YES clears it again through
        // the detail dialog's dismiss listener.
        btnCheckin.setOnClickListener(view12 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton("YES", (dialogInterface, i) -> {
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    });
            builder.setNegativeButton("NO", (dialogInterface, i) -> {
                sync.set(false);
            });
            builder.show();
        });

        ListView lvDetails = (ListView) view.findViewById(R.id.lvDetails);
        // A single member not dated today disables Checkin All. For example, three members with
        // one on another day leaves the button disabled.
        for (Order o : orders) {
            if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", o.getDate()).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
                btnCheckin.setEnabled(false);
                btnCheckin.setAlpha(0.5f);
            }
        }
        listApptDetails = orders;
        adapterGroupApptDetail = new ReportApptGroupDetailAdapter(getContext(), listApptDetails);
        adapterGroupApptDetail.setFragment(this);
        lvDetails.setAdapter(adapterGroupApptDetail);
        groupDetailDialog = new Dialog(getContext());
        groupDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDetailDialog.setContentView(view);
        // The fetch that set sync has ended by the time the dialog appears, so showing or closing
        // the dialog clears it.
        groupDetailDialog.setOnShowListener(dialogInterface -> sync.set(false));
        groupDetailDialog.setOnDismissListener(dialogInterface -> sync.set(false));
        groupDetailDialog.show();
        // Fixed size of 1300 by 600 pixels.
        groupDetailDialog.getWindow().setLayout(1300, 600);
    }

    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {

        private WeakReference<FragmentReportToday> reportTodayWeakReference;
        /**
         * Separates a thrown fetch from a null result, so that onPostExecute can show an error
         * only for the former.
         */
        private boolean failed = false;

        GetAllApptGroupDetailTask(FragmentReportToday reportToday) {
            reportTodayWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Long... longs) {
            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return null;
            }
            // If the fetch throws, null is returned and an error is shown instead of the dialog. A
            // null from the model or a gone fragment also releases sync without a dialog.
            List<Order> orders = new ArrayList<>();
            try {
                orders = fragment.mDatabase.getOrderModel().getGroupAppointmentByGroup(longs[0], false);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {

            FragmentReportToday fragment = reportTodayWeakReference.get();
            if (!(fragment != null && fragment.isSafe())) {
                return;
            }
            if (orders != null) {
                fragment.renderApptGroupDetailsDialog(orders);
            } else if (failed) {
                fragment.showDialog(fragment.getString(R.string.warning), "The group appointments could not be loaded.");
            } else {
                fragment.sync.set(false);
            }
            // The spinner is hidden after the dialog is built, on every path that reaches this
            // point.
            fragment.hideProcessing();
            this.cancel(true);
        }
    }

    /**
     * Applies a status change on the group's parent order to the whole group, then removes the
     * group row from the main list.
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        private WeakReference<FragmentReportToday> reportApptByGroupWeakReference;
        private boolean failed = false;

        UpdateApptGroupTask(FragmentReportToday reportToday) {
            this.reportApptByGroupWeakReference = new WeakReference<>(reportToday);
        }

        @Override
        public void onPreExecute() {
            FragmentReportToday fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) return;
            fragment.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... orders) {
            FragmentReportToday fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) return null;
            // If the update throws, onPostExecute shows an error and keeps the row.
            List<Order> list = new ArrayList<>();
            try {
                // The returned member list replaces the detail list below. A null result leaves
                // the details unchanged.
                list = fragment.mDatabase.getOrderModel().updateGroupAppointmentByGroup(orders[0]);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return list;
        }

        @Override
        public void onPostExecute(final List<Order> orders) {
            FragmentReportToday fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) return;
            if (failed) {
                fragment.hideProcessing();
                if (fragment.isSafe()) {
                    fragment.showDialog(fragment.getString(R.string.warning), "The group could not be updated.");
                }
                return;
            }
            // listApptDetails and adapterGroupApptDetail are replaced by the updated members.
            if (orders != null) {
                fragment.listApptDetails = orders;
                fragment.adapterGroupApptDetail = new ReportApptGroupDetailAdapter(fragment.getContext(), fragment.listApptDetails);
            }
            // Relies on ITEM_SELECTED_POSITION still pointing at the group row recorded by
            // getGroupDetail; the list must not have been re-sorted or reloaded in between. It is
            // -1 once that row has been removed.
            if (fragment.ITEM_SELECTED_POSITION > -1) {
                fragment.listAppts.remove(fragment.ITEM_SELECTED_POSITION);
                fragment.ITEM_SELECTED_POSITION = -1;
            }
            // Redraws the main list, hides the spinner and clears sync after a successful update.
            fragment.apptAdapter.notifyDataSetChanged();
            fragment.hideProcessing();
            fragment.sync.set(false);
        }
    }
}
