/*
 * Shows the multi-tech appointment groups stored for this station's POS id and lets the user sort
 * them by order date, customer mobile or customer first name. It opens a detail dialog for one
 * group and an action dialog for one appointment. Every database call runs in one of the nested
 * AsyncTask classes. Each task holds the fragment through a WeakReference and updates its lists,
 * adapters and dialogs when it finishes. A shared sync flag serialises user actions: a click that
 * starts an action takes the flag, and the dialog or task that ends the action releases it, so
 * further taps are ignored while one is in flight. getGroupDetail and renderActionDialog are the
 * public entry points, and both adapters are given a reference to this fragment.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.telrolio.app.adapter.ReportApptGroupAdapter;
import com.telrolio.app.adapter.ReportApptGroupDetailAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.model.Order;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FragmentReportApptMultiTech extends AbstractFragment {

    private ReportApptGroupAdapter adapterGroup;
    private ListView lvApptGroup;
    /**
     * Group rows shown in lvApptGroup. The field is null until GetAllApptGroupTask delivers a
     * list, which is why every sort handler checks it first. The sorts reorder this list in place,
     * and GROUP_SELECTED_POSITION is an index into it.
     */
    private List<Order> listApptGroups;

    private ListView lvApptDetails;
    /**
     * Appointments of the group open in the detail dialog. The field is replaced by
     * renderApptGroupDetailsDialog and by UpdateApptGroupTask. Cancel and check-in change the
     * status of its entries in place.
     */
    private List<Order> listApptDetails;

    private ReportApptGroupDetailAdapter adapterDetail;

    /**
     * Kept as a field so the action buttons and the finishing tasks can close the detail dialog
     * from outside the method that built it.
     */
    private Dialog groupDetailDialog;
    private Dialog editApptDialog;

    private Button btnDate;
    private Button btnCustMobile;
    private Button btnCustFirst;

    private Gson gson = new Gson();

    /**
     * The group row object passed to getGroupDetail. The cancel-all and check-in-all buttons
     * change its status and send it to UpdateApptGroupTask, which then removes this same object
     * from listApptGroups.
     */
    Order parentOrder;

    /**
     * Index of the selected row in listApptGroups, or -1 when nothing is selected or
     * countDownSelectedGroup has removed the row.
     */
    private int GROUP_SELECTED_POSITION = -1;

    /**
     * Either parent may be unset. The offline branch of onStart and GetAllApptGroupTask release
     * its sync flag, and both check for null first.
     */
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;

    /**
     * Sort direction per column. Each click flips only its own flag, so the first click on a
     * column sorts ascending (false becomes true). Coming back to a column after sorting another
     * one reverses that column's last direction.
     */
    private boolean ascMobile = false;
    private boolean ascFirstName = false;
    private boolean ascDate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false), because the fragment framework adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_appt_report_group, container, false);

        lvApptGroup = view.findViewById(R.id.lvApptGroup);

        // Buttons
        btnDate = view.findViewById(R.id.btnDate);
        // The listener uses btnCustMobile and btnCustFirst, which are assigned further down. This
        // works because a click can only arrive after onCreateView has returned.
        btnDate.setOnClickListener(v -> {
            if (listApptGroups != null) {
                ascDate = !ascDate;
                // The comparator multiplies compareTo by +1 or -1 to pick the direction. Every row
                // must have a non-null order date, since Date.compareTo is called on it and given
                // it.
                Collections.sort(listApptGroups, (o1, o2) -> (ascDate ? 1 : -1) * o1.getOrderDate().compareTo(o2.getOrderDate()));
                // Only the active column carries an arrow; the labels of the other two columns are
                // reset to plain text.
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                // The list is sorted in place, and the adapter is then told to redraw it.
                adapterGroup.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnDate, R.color.color_blue);

        btnCustMobile = view.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(v -> {
            if (listApptGroups != null) {
                ascMobile = !ascMobile;
                // An order without a customer or phone counts as the lowest value.
                Collections.sort(listApptGroups, (o1, o2) -> (ascMobile ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getPhone(),
                        o2.getCustomer() == null ? null : o2.getCustomer().getPhone()));
                btnCustMobile.setText(Html.fromHtml(ascMobile ? "Cust.Mobile &uarr;" : "Cust.Mobile &darr;"));
                btnCustFirst.setText("Cust.First");
                btnDate.setText("Date");
                adapterGroup.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnCustMobile, R.color.color_blue);

        btnCustFirst = view.findViewById(R.id.btnCustFirst);
        setButtonEffect(btnCustFirst, R.color.color_blue);
        // The listener is set after setButtonEffect here; the other two buttons use the opposite
        // order.
        btnCustFirst.setOnClickListener(v -> {
            if (listApptGroups != null) {
                ascFirstName = !ascFirstName;
                // An order without a customer or first name counts as the lowest value.
                Collections.sort(listApptGroups, (o1, o2) -> (ascFirstName ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getFirstName(),
                        o2.getCustomer() == null ? null : o2.getCustomer().getFirstName()));
                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                adapterGroup.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, so the group list is reloaded each time the fragment becomes
        // visible again.
        super.onStart();
        // While offline nothing is loaded. The parents' sync flags are released here because
        // GetAllApptGroupTask, which would otherwise release them, does not run.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            if (fragmentBookingManagement != null) {
                fragmentBookingManagement.sync.set(false);
            }
        } else {
            new GetAllApptGroupTask(this).execute();
        }
    }

    /**
     * Builds the detail dialog around the orders loaded by GetAllApptGroupDetailTask. The
     * check-in-all button is hidden, leaving cancel-all as the only group-wide action shown. Both
     * group actions take sync and ask for confirmation. On YES they close this dialog and send
     * parentOrder to UpdateApptGroupTask.
     */
    private void renderApptGroupDetailsDialog(List<Order> ordersByGroup) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appt_group_detail_dialog, null);

        Button btnCancelAll = view.findViewById(R.id.btnCancelAll);
        Button btnCheckInAll = view.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btnCancelAll, R.color.color_red);
        setButtonEffect(btnCheckInAll, R.color.color_green);

        TextView txtDate = view.findViewById(R.id.txtDate);

        txtDate.setText("MULTI TECH DETAILS");
        btnCheckInAll.setVisibility(View.GONE);

        // Ignores the click while another action holds sync. Otherwise it takes sync before
        // asking. NO releases sync, and so does the dialog's dismiss listener when YES closes the
        // dialog.
        btnCancelAll.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Cancel All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        // The status is changed on the in-memory group row itself, and the model's
                        // group update receives that object with the new status.
                        parentOrder.setStatus(OrderStatus.CANCELLED);
                        new UpdateApptGroupTask(FragmentReportApptMultiTech.this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                    .show();
        });
        btnCheckInAll.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        // Check-in-all stamps the check-in time on the group row before sending
                        // it, alongside the WI status.
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new UpdateApptGroupTask(FragmentReportApptMultiTech.this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
        });

        lvApptDetails = view.findViewById(R.id.lvDetails);
        // The field holds the same list the task returned, so cancel and check-in, which edit
        // entries of listApptDetails, act on what the adapter was built from.
        listApptDetails = ordersByGroup;
        adapterDetail = new ReportApptGroupDetailAdapter(getContext(), listApptDetails);
        adapterDetail.setFragmentReportApptMultiTech(this);
        adapterDetail.setFragment(
                this);
        lvApptDetails.setAdapter(adapterDetail);

        groupDetailDialog = new Dialog(getContext());
        groupDetailDialog.requestWindowFeature(Window
                .FEATURE_NO_TITLE);
        groupDetailDialog.setContentView(view);
        // Sync is released when the dialog appears, ending the hold taken in getGroupDetail, and
        // again when it closes.
        groupDetailDialog.setOnShowListener(
                dialog -> sync.set(false));
        groupDetailDialog.setOnDismissListener(
                dialog -> sync.set(false));
        groupDetailDialog.show();
        // The detail dialog window gets a fixed size of 1300 by 600 pixels once it is showing.
        groupDetailDialog.getWindow().setLayout(1300, 600);
    }

    /**
     * Takes sync, remembers the row object and its index, and loads the group's appointments with
     * the row's id as the key. Sync is released by the detail dialog's show listener on success,
     * or by the task when nothing is returned. The index is stored after execute(), which is still
     * before the task's result is delivered on the main thread.
     */
    public void getGroupDetail(Order order, int position) {
        if (sync.get()) {
            return;
        } else {
            sync.set(true);
        }
        parentOrder = order;
        new GetAllApptGroupDetailTask(this).execute(order.getId());
        this.GROUP_SELECTED_POSITION = position;
    }

    /**
     * Opens the action dialog for one appointment. Each action button ignores clicks while sync is
     * held, then takes sync. It checks the network again, since the connection may have dropped
     * after the dialog opened, and then starts its action. The dialog or task that action starts
     * is what releases sync.
     */
    public void renderActionDialog(Order order) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_blue);
        btnCancel.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            } else {
                // Cancelling needs its own confirmation, so the action dialog stays open until the
                // user confirms in cancelAppt.
                cancelAppt(order);
            }
        });

        Button btnReminder = view.findViewById(R.id.btnReminder);
        setButtonEffect(btnReminder, R.color.color_blue);
        btnReminder.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            } else {
                // The action dialog is closed before the reminder is sent; the outcome is reported
                // by ReminderApptTask.
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                reminderAppointment(order);
            }
        });

        Button btnEdit = view.findViewById(R.id.btnEdit);
        setButtonEffect(btnEdit, R.color.color_blue);
        btnEdit.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            } else {
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                // Both dialogs close before moving to booking management, so the detail dialog is
                // not left behind that screen.
                if (groupDetailDialog != null && groupDetailDialog.isShowing())
                    groupDetailDialog.dismiss();
                // The appointment is handed to booking management only when it has a customer and
                // booking management is enabled in the settings. Otherwise nothing opens, and sync
                // is released right away because no task will release it.
                if (order.getCustomer() != null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                    fragmentBookingManagement.displayMultiTech(order);
                } else {
                    sync.set(false);
                }
            }
        });

        Button btnCheckIn = view.findViewById(R.id.btnCheckIn);
        setButtonEffect(btnCheckIn, R.color.color_blue);
        btnCheckIn.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            } else {
                sync.set(true);
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            } else {
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                if (groupDetailDialog != null && groupDetailDialog.isShowing())
                    groupDetailDialog.dismiss();
                // send appt to guest list
                toGuestListAppointment(order);
            }
        });

        Button btnSwitchToGroup = view.findViewById(R.id.btnSwitchToGroup);
        setButtonEffect(btnSwitchToGroup, R.color.color_blue);

        Button btnSwitchToMulti = view.findViewById(R.id.btnSwitchToMulti);
        setButtonEffect(btnSwitchToMulti, R.color.color_blue);

        // The switch buttons are enabled here only for orders with no group id. With booking
        // management enabled both become active; with it disabled only switch-to-group does.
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

        // only allow check in for appointments dated today
        if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate()).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
            btnCheckIn.setEnabled(false);
            btnCheckIn.setAlpha(0.5f);
        }

        editApptDialog = new Dialog(getContext());
        editApptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editApptDialog.setContentView(view);
        editApptDialog.show();
        // Remove background dialog curve
        editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wmlp = editApptDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        // The dialog is centred and then moved up by 150 pixels through the y offset on the window
        // attributes.
        wmlp.y = -150;
        // Window.setLayout writes the size into the same attributes object and dispatches it,
        // which also applies the gravity and y changes made just above.
        editApptDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for confirmation before cancelling one appointment. Sync was taken by the action button
     * and is released if the user backs out, either with the Cancel button or through the cancel
     * listener. On OK it stays held until CancelApptTask finishes.
     */
    private void cancelAppt(Order order) {
        Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);

        Button btnOK = view.findViewById(R.id.btnOK);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtTitle = view.findViewById(R.id.txtTitle);

        txtTitle.setText("  Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touching outside the dialog does not close it, so sync is only released through one of
        // the explicit paths.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> sync.set(false));

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            sync.set(false);
        });

        btnOK.setOnClickListener(v -> {
            // Local data is updated by CancelApptTask once the database update succeeds
            new CancelApptTask(this).execute(order);
            // Both dialogs close at once; the task reports its result afterwards.
            if (editApptDialog != null && editApptDialog.isShowing())
                editApptDialog.dismiss();
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called after the cancel has been saved. It marks every detail entry with the cancelled
     * order's id as cancelled, refreshes the detail list, and counts down the selected group row.
     * Matching by id also covers a list entry that is a different object from the one that was
     * saved.
     */
    private void applyCancelledAppt(Order order) {
        // Update local detail data
        for (Order orderDetail : listApptDetails) {
            if (Objects.equals(orderDetail.getId(), order.getId())) {
                orderDetail.setStatus(OrderStatus.CANCELLED);
            }
        }
        adapterDetail.setOrders(listApptDetails);
        adapterDetail.notifyDataSetChanged();
        countDownSelectedGroup();
    }

    /**
     * Decrements the quantity shown on the selected group row. Example: quantity 3 becomes 2.
     * Quantity 1 removes the row and resets the selection to -1, so any later call does nothing. A
     * null or zero quantity leaves the row as it is but still redraws the list.
     */
    private void countDownSelectedGroup() {
        if (GROUP_SELECTED_POSITION > -1) {
            // Update local group data
            Order orderGroup = listApptGroups.get(GROUP_SELECTED_POSITION);
            if (orderGroup.getQuantity() != null && orderGroup.getQuantity() == 1) {
                listApptGroups.remove(GROUP_SELECTED_POSITION);
                GROUP_SELECTED_POSITION = -1;
            } else if (orderGroup.getQuantity() != null && orderGroup.getQuantity() > 1) {
                orderGroup.setQuantity(orderGroup.getQuantity() - 1);
            }
            adapterGroup.notifyDataSetChanged();
        }
    }

    private void reminderAppointment(Order order) {
        // Only the appointment id is sent; the model does the rest, and ReminderApptTask releases
        // sync when it finishes.
        new ReminderApptTask(this).execute(order.getId());
    }

    /**
     * Checks the appointment in by setting status WI and stamping the check-in, order and
     * last-modified times with the current moment on the order object itself before saving. The
     * group row is counted down straight away rather than in the task's result. If the save
     * throws, UpdateStatusOrderTask sets the status back to APPT.
     */
    private void toGuestListAppointment(Order order) {
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());

        new UpdateStatusOrderTask(this).execute(order);
        countDownSelectedGroup();
    }

    // GET ALL APPT GROUP
    static class GetAllApptGroupTask extends AsyncTask<Void, Void, List<Order>> {
        /**
         * A weak reference lets the fragment be collected while the task is still running. Each
         * step looks the fragment up again and stops if it is gone or isSafe() is false.
         */
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;

        GetAllApptGroupTask(FragmentReportApptMultiTech context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            // Returns null only when the fragment is gone. A failed query is logged and the empty
            // list is returned instead, so the screen then shows no groups.
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return null;
            List<Order> orders = new ArrayList<>();
            try {
                // Loads the groups stored for this station's POS id.
                orders = reportApptByGroup.mDatabase.getOrderModel().getMultiTechAppointmentByPosId(reportApptByGroup.mDatabase.getStation().getPosId());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;

            if (orders != null) {
                // A new adapter is built on every load, and from then on the sort buttons act on
                // this new list.
                reportApptByGroup.listApptGroups = orders;
                reportApptByGroup.adapterGroup = new ReportApptGroupAdapter(reportApptByGroup.getContext(), reportApptByGroup.listApptGroups);
                reportApptByGroup.adapterGroup.setFragmentReportApptMultiTech(reportApptByGroup);
                reportApptByGroup.lvApptGroup.setAdapter(reportApptByGroup.adapterGroup);
            }
            reportApptByGroup.hideProcessing();
            cancel(true);
            // Loading has finished, so the parents' sync flags are released here, matching the
            // offline branch in onStart.
            if (reportApptByGroup.fragmentAppointment != null) {
                reportApptByGroup.fragmentAppointment.sync.set(false);
            }
            if (reportApptByGroup.fragmentBookingManagement != null) {
                reportApptByGroup.fragmentBookingManagement.sync.set(false);
            }
        }
    }

    // get Appt Group Detail
    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;
        /**
         * Separates a query error from a missing fragment, since both make doInBackground return
         * null; only a real error shows the warning.
         */
        private boolean failed = false;

        GetAllApptGroupDetailTask(FragmentReportApptMultiTech context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Long... groupId) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return null;
            List<Order> listApptDetails = new ArrayList<>();
            try {
                // The key is the id of the group row passed by getGroupDetail.
                listApptDetails = reportApptByGroup.mDatabase.getOrderModel().getGroupAppointmentByGroup(groupId[0], false);
            } catch (Exception exception) {
                exception.printStackTrace();
                failed = true;
                return null;
            }
            return listApptDetails;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            // On success sync is released by the detail dialog's show listener; when nothing came
            // back it is released here instead.
            if (orders != null) {
                reportApptByGroup.renderApptGroupDetailsDialog(orders);
            } else {
                reportApptByGroup.sync.set(false);
                if (failed) {
                    reportApptByGroup.showDialog(reportApptByGroup.getString(R.string.warning), "The group appointments could not be loaded.");
                }
            }
            reportApptByGroup.hideProcessing();
            cancel(true);
        }
    }

    // cancel one appointment
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;

        /**
         * Kept from doInBackground so onPostExecute can apply the cancellation to the local lists.
         */
        private Order cancelledOrder;

        CancelApptTask(FragmentReportApptMultiTech context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return null;
            cancelledOrder = orders[0];
            // The status is changed on the shared order object before saving, so the old one is
            // kept to put back if the update throws.
            OrderStatus previousStatus = cancelledOrder.getStatus();
            try {
                Order order = orders[0];
                // The interest field carries a fixed note saved together with the cancelled
                // status.
                order.setInterest("cancel order from APPT");
                order.setStatus(OrderStatus.CANCELLED);
                reportApptByGroup.mDatabase.getOrderModel().updateOrder(order);
            } catch (Exception exception) {
                exception.printStackTrace();
                cancelledOrder.setStatus(previousStatus);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the fragment was gone during the background step, so there is nothing to
            // update.
            if (result == null) return;
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.hideProcessing();
            // On success the entry is marked cancelled and the group row counted down. Then the
            // detail list is redrawn if it still has entries, or the detail dialog is closed if
            // the list is empty and the dialog is showing.
            if (Objects.equals(result, true)) {
                reportApptByGroup.applyCancelledAppt(cancelledOrder);
                reportApptByGroup.requiredFieldInForm("The appointment has been updated successfully.");
                if (reportApptByGroup.listApptDetails != null && !reportApptByGroup.listApptDetails.isEmpty()) {
                    reportApptByGroup.adapterDetail.setOrders(reportApptByGroup.listApptDetails);
                    reportApptByGroup.adapterDetail.notifyDataSetChanged();
                } else if (reportApptByGroup.listApptDetails != null && reportApptByGroup.listApptDetails.isEmpty() && reportApptByGroup.groupDetailDialog != null && reportApptByGroup.groupDetailDialog.isShowing()) {
                    reportApptByGroup.groupDetailDialog.dismiss();
                }
            } else {
                reportApptByGroup.showDialog(reportApptByGroup.getString(R.string.warning), "The appointment could not be cancelled.");
            }
            cancel(true);
            // Releases the sync taken by the cancel button once the result has been handled.
            reportApptByGroup.sync.set(false);
        }
    }

    // reminder
    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;

        ReminderApptTask(FragmentReportApptMultiTech context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Long... apptIds) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            // Null stands for a missing fragment; false stands for a failed model call.
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return null;
            try {
                Long apptId = apptIds[0];
                reportApptByGroup.mDatabase.getOrderModel().reminderAppointment(apptId);
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.hideProcessing();
            // Only success is announced; a failure is logged in doInBackground and shows no
            // message.
            if (Objects.equals(result, true)) {
                reportApptByGroup.showDialog(reportApptByGroup.getString(R.string.information), "The reminder has been sent successfully.");
            }
            cancel(true);
            // Releases the sync taken by the reminder button after either outcome.
            reportApptByGroup.sync.set(false);
        }
    }

    // check in appt
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;

        UpdateStatusOrderTask(FragmentReportApptMultiTech context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return null;
            try {
                Order order = orders[0];
                // The order is saved first. Detail entries are updated only after the save has
                // returned without throwing.
                reportApptByGroup.mDatabase.getOrderModel().updateOrder(order);
                // mark the matching detail entry as checked in
                for (Order orderDetail : reportApptByGroup.listApptDetails) {
                    if (Objects.equals(orderDetail.getId(), order.getId())) {
                        orderDetail.setStatus(OrderStatus.WI);
                        orderDetail.setWiTime(new Date());
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // On failure only the status is set to APPT. The order, check-in and modified
                // times set by toGuestListAppointment keep their new values.
                orders[0].setStatus(OrderStatus.APPT);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null || !reportApptByGroup.isSafe()) return;
            reportApptByGroup.hideProcessing();
            if (Objects.equals(result, true)) {
                reportApptByGroup.requiredFieldInForm("The appointment has been updated successfully.");
                if (reportApptByGroup.listApptDetails != null && !reportApptByGroup.listApptDetails.isEmpty()) {
                    reportApptByGroup.adapterDetail.setOrders(reportApptByGroup.listApptDetails);
                    reportApptByGroup.adapterDetail.notifyDataSetChanged();
                } else if (reportApptByGroup.listApptDetails != null && reportApptByGroup.listApptDetails.isEmpty() && reportApptByGroup.groupDetailDialog != null && reportApptByGroup.groupDetailDialog.isShowing()) {
                    reportApptByGroup.groupDetailDialog.dismiss();
                }
            } else if (Objects.equals(result, false)) {
                reportApptByGroup.showDialog(reportApptByGroup.getString(R.string.warning), "The appointment could not be updated.");
            }
            cancel(true);
            // Releases the sync taken by the check-in button.
            reportApptByGroup.sync.set(false);
        }
    }

    // cancel or check in all
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        private WeakReference<FragmentReportApptMultiTech> reportApptByGroupWeakReference;

        UpdateApptGroupTask(FragmentReportApptMultiTech context) {
            this.reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            // Unlike the other tasks, these steps stop only when the fragment is gone; isSafe() is
            // consulted only before showing the failure warning.
            if (reportApptByGroup == null) return;
            reportApptByGroup.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null) return null;
            List<Order> listApptGroupDetails = new ArrayList<>();
            try {
                // The model updates the whole group from the status and times set on parentOrder
                // and returns a list of orders, which becomes the new detail list.
                listApptGroupDetails = reportApptByGroup.mDatabase.getOrderModel().updateGroupAppointmentByGroup(orders[0]);
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
            return listApptGroupDetails;
        }

        @Override
        public void onPostExecute(List<Order> orders) {
            FragmentReportApptMultiTech reportApptByGroup = reportApptByGroupWeakReference.get();
            if (reportApptByGroup == null) return;
            // Sync is released before the result is inspected, whatever the outcome.
            reportApptByGroup.sync.set(false);
            if (orders != null) {
                reportApptByGroup.listApptDetails = orders;
                // The new detail adapter is not attached to a list view here, since the detail
                // dialog was closed before this task started.
                reportApptByGroup.adapterDetail = new ReportApptGroupDetailAdapter(reportApptByGroup.getContext(), reportApptByGroup.listApptDetails);
                // The selected group row is removed only when the update returned a list, and only
                // if that row is still in the list.
                reportApptByGroup.listApptGroups.remove(reportApptByGroup.parentOrder);
            } else if (reportApptByGroup.isSafe()) {
                reportApptByGroup.showDialog(reportApptByGroup.getString(R.string.warning), "The group could not be updated.");
            }
            // The group list is redrawn whether or not the update returned a list.
            reportApptByGroup.adapterGroup.notifyDataSetChanged();
            reportApptByGroup.hideProcessing();
        }
    }

    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        // Used only for releasing the parent's sync flag, and every use checks it for null.
        this.fragmentAppointment = fragmentAppointment;
    }

    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        // The edit action calls displayMultiTech on it; the sync releases in onStart and
        // GetAllApptGroupTask check it for null.
        this.fragmentBookingManagement = fragmentBookingManagement;
    }
}
