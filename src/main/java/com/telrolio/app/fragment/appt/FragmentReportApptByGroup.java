/*
 * Shows a station's group appointments as a sortable list, opens a dialog listing the member
 * appointments of a chosen group, and runs cancel, check-in, reminder and edit actions on a whole
 * group or on single members. The list is loaded in onStart, and tapping a group goes through
 * getGroupDetail to a detail dialog. Every database call runs in a static AsyncTask that holds the
 * fragment only through a WeakReference and reports back in onPostExecute. The inherited sync flag
 * is shared by all of these paths: it is set when an action starts, blocks any second action while
 * it stays set, and is cleared by a dialog listener, a NO button or the finishing task.
 * GROUP_SELECTED_POSITION, parentOrder, listApptGroups and listApptDetails are shared state that
 * the dialogs and tasks read and change in place.
 */
package com.telrolio.app.fragment.appt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class FragmentReportApptByGroup extends AbstractFragment {

    /**
     * Serializes an Order to JSON for the arguments of the appointment screen opened by the Edit
     * button.
     */
    private Gson gson = new Gson();

    private ListView lvApptGroup;
    private Button btnDate;
    private Button btnCustMobile;
    private Button btnCustFirst;
    /**
     * Group rows shown in lvApptGroup; null until GetAllApptGroupTask delivers its first result,
     * so each sort handler checks for null first.
     */
    private List<Order> listApptGroups;
    /**
     * Member appointments of the group open in the detail dialog; replaced in
     * renderApptGroupDetailsDialog and UpdateApptGroupTask, and edited in place by cancelAppt.
     */
    private List<Order> listApptDetails;
    private ReportApptGroupAdapter adapterGroup;
    private ReportApptGroupDetailAdapter adapterDetail;
    /**
     * Index in listApptGroups of the group opened through getGroupDetail, or -1 when there is none
     * or that row has already been removed.
     */
    private int GROUP_SELECTED_POSITION = -1;
    private Dialog groupDetailDialog;
    /**
     * Current direction for each sort column. Each click flips the flag before sorting, so the
     * first click on a column sorts ascending, and a column keeps its last direction when another
     * column is sorted in between.
     */
    private boolean ascMobile = false;
    private boolean ascFirstName = false;
    private boolean ascDate = false;
    private Dialog editApptDialog;
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    /**
     * Group row passed to getGroupDetail; Cancel All and Check-in All change its status and pass
     * it to UpdateApptGroupTask.
     */
    Order parentOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_appt_report_group, container, false);
        lvApptGroup = (ListView) fragmentView.findViewById(R.id.lvApptGroup);
        btnDate = (Button) fragmentView.findViewById(R.id.btnDate);
        // The comparator result is multiplied by +1 or -1. With ascDate true, Mar 1 before Mar 5
        // gives a negative compare and a negative result, so Mar 1 comes first; with false the
        // sign flips and Mar 5 comes first.
        btnDate.setOnClickListener(view -> {
            if (listApptGroups != null) {
                ascDate = !ascDate;
                Collections.sort(listApptGroups, (o1, o2) ->
                        (ascDate ? 1 : -1) * o1.getOrderDate().compareTo(o2.getOrderDate()));
                // Only the active column shows an arrow; the other two headers are reset to their
                // plain text so just one sort indicator shows.
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                adapterGroup.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnDate, R.color.color_blue);
        btnCustMobile = (Button) fragmentView.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(view -> {
            if (listApptGroups != null) {
                ascMobile = !ascMobile;
                // A missing customer is turned into a null phone and passed to compareNullable, so
                // groups without a customer do not throw during the sort.
                Collections.sort(listApptGroups, (o1, o2) ->
                        (ascMobile ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getPhone(),
                                o2.getCustomer() == null ? null : o2.getCustomer().getPhone()));
                btnCustMobile.setText(Html.fromHtml(ascMobile ? "Cust.Mobile &uarr;" : "Cust.Mobile &darr;"));
                btnCustFirst.setText("Cust.First");
                btnDate.setText("Date");
                adapterGroup.notifyDataSetChanged();
            }

        });
        setButtonEffect(btnCustMobile, R.color.color_blue);
        btnCustFirst = (Button) fragmentView.findViewById(R.id.btnCustFirst);
        setButtonEffect(btnCustFirst, R.color.color_blue);
        btnCustFirst.setOnClickListener(view -> {
            if (listApptGroups != null) {
                ascFirstName = !ascFirstName;
                Collections.sort(listApptGroups, (o1, o2) ->
                        (ascFirstName ? 1 : -1) * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getFirstName(),
                                o2.getCustomer() == null ? null : o2.getCustomer().getFirstName()));
                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                adapterGroup.notifyDataSetChanged();
            }

        });
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When offline, no load starts, and the parent screen's sync flags are cleared here
        // because GetAllApptGroupTask, which would otherwise clear them, never runs.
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
        new GetAllApptGroupTask(this).execute();
    }


    /**
     * Builds and shows the member dialog for the group chosen in getGroupDetail. The sync flag set
     * there is still held and is cleared by the show listener once the dialog appears. Cancel All
     * and Check-in All set sync again and change parentOrder as a whole through
     * UpdateApptGroupTask.
     */
    private void renderApptGroupDetailsDialog(List<Order> orders) {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.appt_group_detail_dialog, null);
        ListView lvDetails = (ListView) dialogLayout.findViewById(R.id.lvDetails);
        Button btnCancelAll = (Button) dialogLayout.findViewById(R.id.btnCancelAll);
        Button btnCheckInAll = (Button) dialogLayout.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btnCancelAll, R.color.color_red);
        setButtonEffect(btnCheckInAll, R.color.color_green);
        btnCancelAll.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Cancel All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        // The dismiss listener is removed first so that sync stays set while
                        // UpdateApptGroupTask runs. The task clears sync when it finishes.
                        groupDetailDialog.setOnDismissListener(null);
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.CANCELLED);
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    }).show();
        });

        btnCheckInAll.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        // Check-in marks the group as walked in and stamps the current time as its
                        // walk-in time before the group update is saved.
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new UpdateApptGroupTask(this).execute(parentOrder);
                    })
                    .setNegativeButton("NO", (dialog, which) -> {
                        sync.set(false);
                    }).show();
        });
        // Check-in All is disabled when any member is dated on a day other than today, compared as
        // MM/dd/yyyy strings. A member on 04/02/2024 viewed on 04/03/2024 disables it, and nothing
        // in the loop enables it again.
        for (Order order : orders) {
            if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate())
                    .equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
                btnCheckInAll.setEnabled(false);
                btnCheckInAll.setAlpha((float) 0.5);
            }
        }
        listApptDetails = orders;
        // The adapter gets a back reference to this fragment so that its rows can call back into
        // the fragment.
        adapterDetail = new ReportApptGroupDetailAdapter(getContext(), listApptDetails);
        adapterDetail.setFragmentReportApptByGroup(this);
        adapterDetail.setFragment(this);
        lvDetails.setAdapter(adapterDetail);

        groupDetailDialog = new Dialog(getContext());
        groupDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDetailDialog.setContentView(dialogLayout);
        groupDetailDialog.setOnShowListener(dialogInterface -> {
            sync.set(false);
        });
        groupDetailDialog.setOnDismissListener(dialogInterface -> {
            sync.set(false);
        });
        groupDetailDialog.show();
        // The fixed 1300 by 600 size is applied after show(), once the dialog window exists.
        groupDetailDialog.getWindow().setLayout(1300, 600);
    }


    /**
     * Entry point for opening a group. The sync guard drops taps while another action runs; the
     * group and its row index are stored before the load starts because later tasks and cancelAppt
     * read them.
     */
    public void getGroupDetail(Order parentOrder, int groupPosition) {

        if (sync.get()) {
            return;
        }
        sync.set(true);
        this.parentOrder = parentOrder;
        this.GROUP_SELECTED_POSITION = groupPosition;
        new GetAllApptGroupDetailTask(this).execute(this.parentOrder.getId());
    }

    /**
     * Loads the members of one group by id and opens the detail dialog with them. Any failure
     * clears sync here, because no dialog is shown to clear it.
     */
    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;
        /**
         * Tells a query error apart from a null result caused by the fragment being gone, so the
         * warning only appears for a real error.
         */
        private boolean failed = false;

        GetAllApptGroupDetailTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Long... groupId) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            // If the query throws, null is returned and an error is shown instead of the dialog.
            List<Order> orders = new ArrayList<>();
            try {
                orders = fragment.mDatabase.getOrderModel().getGroupAppointmentByGroup(groupId[0], false);
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
                return null;
            }
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            if (orders != null) {
                // When this path is taken, the new dialog's show listener clears sync.
                fragment.renderApptGroupDetailsDialog(orders);
            } else {
                fragment.sync.set(false);
                if (failed) {
                    fragment.showDialog(fragment.getString(R.string.warning), "The group appointments could not be loaded.");
                }
            }
            fragment.hideProcessing();
        }
    }

    /**
     * Loads all group appointments for the station's POS id and installs a fresh adapter over
     * them.
     */
    static class GetAllApptGroupTask extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;

        GetAllApptGroupTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }

        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            // On a query failure null is returned, the current adapter is kept and an error is
            // shown.
            List<Order> orders = new ArrayList<>();
            try {
                orders = fragment.mDatabase.getOrderModel().getGroupAppointmentByPosId(
                        fragment.mDatabase.getStation().getPosId());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return orders;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            if (orders != null) {
                fragment.listApptGroups = orders;
                // A new adapter is built on each load rather than refreshing the old one, because
                // listApptGroups is replaced with the returned list.
                fragment.adapterGroup = new ReportApptGroupAdapter(fragment.getContext(), fragment.listApptGroups);
                fragment.adapterGroup.setReportApptByGroup(fragment);
                fragment.lvApptGroup.setAdapter(fragment.adapterGroup);
            }
            fragment.hideProcessing();
            if (orders == null) {
                fragment.showDialog(fragment.getString(R.string.warning),
                        "The group appointments could not be loaded.");
            }
            // The parent screens' sync flags are cleared whether or not the load worked, so they
            // are not left blocked.
            if (fragment.fragmentAppointment != null) {
                fragment.fragmentAppointment.sync.set(false);
            }
            if (fragment.fragmentBookingManagement != null) {
                fragment.fragmentBookingManagement.sync.set(false);
            }
        }
    }

    /**
     * Saves a status change for a whole group and then drops that group's row from the list.
     * Unlike the other tasks it checks only that the fragment still exists.
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;

        private boolean failed = false;

        UpdateApptGroupTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }

            fragment.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return null;
            }

            List<Order> updatedOrders = new ArrayList<>();
            try {
                // On an exception failed is set and the empty list created above is returned, so
                // onPostExecute relies on failed and not on null to detect the error.
                updatedOrders = fragment.mDatabase.getOrderModel().updateGroupAppointmentByGroup(orders[0]);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return updatedOrders;
        }

        @Override
        public void onPostExecute(List<Order> orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            // sync is cleared first, so it is released on both the failure and the success path.
            fragment.sync.set(false);
            if (failed) {
                fragment.hideProcessing();
                fragment.showDialog(fragment.getString(R.string.warning), "The group could not be updated.");
                return;
            }
            if (orders != null) {
                fragment.listApptDetails = orders;
                fragment.adapterDetail = new ReportApptGroupDetailAdapter(fragment.getContext(), fragment.listApptDetails);
            }
            // The selected group row is removed once the update succeeds. This depends on
            // GROUP_SELECTED_POSITION still pointing at the group set in getGroupDetail, and is
            // skipped when that row has already been removed.
            if (fragment.GROUP_SELECTED_POSITION > -1) {
                fragment.listApptGroups.remove(fragment.GROUP_SELECTED_POSITION);
            }
            fragment.adapterGroup.notifyDataSetChanged();
            fragment.hideProcessing();
        }
    }


    /**
     * Opens the action dialog for one member appointment. Each button takes the sync flag before
     * doing its work, and each action either clears the flag itself or leaves that to the task or
     * dialog it starts.
     */
    public void renderActionDialog(Order order) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }

        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);

        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_blue);
        btnCancel.setOnClickListener(view -> {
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

        Button btnReminder = (Button) dialogLayout.findViewById(R.id.btnReminder);
        setButtonEffect(btnReminder, R.color.color_blue);
        btnReminder.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            reminderAppointment(order);

        });

        Button btnEdit = (Button) dialogLayout.findViewById(R.id.btnEdit);
        setButtonEffect(btnEdit, R.color.color_blue);
        btnEdit.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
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

            // The in-app appointment screen is used only when booking management is off and a
            // FragmentAppointment reference was set. The order travels as JSON under "order", and
            // "BackTo" names the screen to return to. The fragment's own arguments bundle is
            // reused when present.
            if (order != null && order.getCustomer() != null && fragmentAppointment != null &&
                    !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                String customerJSONString = gson.toJson(order);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("order", customerJSONString);
                bundle.putString("BackTo", "Edit Group");
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment appointmentFragment = new FragmentAppointment();
                appointmentFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fragment_container, appointmentFragment);
                fragmentTransaction.commit();
            }
            // With booking management on, the order is handed to the booking screen and sync is
            // left set; on every other path it is cleared here.
            if (order.getCustomer() != null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragmentBookingManagement.displayBookingGroup(order);
            } else {
                sync.set(false);
            }
        });


        Button btnCheckIn = (Button) dialogLayout.findViewById(R.id.btnCheckIn);
        setButtonEffect(btnCheckIn, R.color.color_blue);
        btnCheckIn.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            toGuestListAppointment(order);
        });

        Button btnSwitchToGroup = (Button) dialogLayout.findViewById(R.id.btnSwitchToGroup);
        setButtonEffect(btnSwitchToGroup, R.color.color_blue);

        Button btnSwitchToMulti = (Button) dialogLayout.findViewById(R.id.btnSwitchToMulti);
        setButtonEffect(btnSwitchToMulti, R.color.color_blue);


        // Switch buttons are only ever enabled here, and only for an appointment with no group id.
        // Switch to Multi also needs booking management on, while Switch to Group is enabled in
        // both settings.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()
                && order.getGroupId() == null) {
            btnSwitchToGroup.setEnabled(true);
            btnSwitchToMulti.setEnabled(true);
            btnSwitchToGroup.setBackgroundResource(R.drawable.btn_select);
            btnSwitchToMulti.setBackgroundResource(R.drawable.btn_select);
        }
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()
                && order.getGroupId() == null) {
            btnSwitchToGroup.setEnabled(true);
            btnSwitchToGroup.setBackgroundResource(R.drawable.btn_select);
        }


        // Same rule as Check-in All: an appointment not dated today cannot be checked in from
        // here.
        if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate())
                .equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
            btnCheckIn.setEnabled(false);
            btnCheckIn.setAlpha((float) 0.5);
        }

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        editApptDialog = dialog;
        editApptDialog.show();
        editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // wmlp is the window's own attributes object, so the gravity and the 150-pixel vertical
        // offset take effect when the next setLayout call sends the attributes to the window.
        WindowManager.LayoutParams wmlp = editApptDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.y = -150;
        editApptDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Asks for confirmation before cancelling one member. Closing with the back key or the Cancel
     * button clears sync. OK starts CancelApptTask and updates the lists at once, without waiting
     * for the task's result.
     */
    private void cancelAppt(Order order) {
        Dialog cancelConfirmDialog = new Dialog(getContext());

        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) dialogLayout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");
        cancelConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelConfirmDialog.setContentView(dialogLayout);
        cancelConfirmDialog.setCanceledOnTouchOutside(false);
        // Touching outside is disabled, so the back key and the Cancel button are the only ways to
        // close the dialog without OK.
        cancelConfirmDialog.setOnCancelListener(d -> sync.set(false));
        btnCancel.setOnClickListener(view -> {
            cancelConfirmDialog.dismiss();
            sync.set(false);
        });

        btnOK.setOnClickListener(view -> {
            new CancelApptTask(this).execute(order);
            // Members are matched by id with Objects.equals, so a null id only matches another
            // null id.
            for (Order appt : listApptDetails) {
                if (Objects.equals(appt.getId(), order.getId())) {
                    appt.setStatus(OrderStatus.CANCELLED);
                }
            }
            adapterDetail.setOrders(listApptDetails);
            adapterDetail.notifyDataSetChanged();
            // The open group's count drops by one per cancelled member. With quantity 3 it becomes
            // 2; with quantity 1 the row is removed and the position is reset to -1 so that later
            // actions cannot remove whatever row moved into that index. A null quantity leaves the
            // row unchanged.
            if (GROUP_SELECTED_POSITION > -1) {
                Order parentAppt = listApptGroups.get(GROUP_SELECTED_POSITION);
                if (parentAppt.getQuantity() != null && parentAppt.getQuantity() == 1) {
                    listApptGroups.remove(GROUP_SELECTED_POSITION);
                    GROUP_SELECTED_POSITION = -1;
                } else if (parentAppt.getQuantity() != null && parentAppt.getQuantity() > 1) {
                    parentAppt.setQuantity(parentAppt.getQuantity() - 1);
                }
                adapterGroup.notifyDataSetChanged();
            }
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            cancelConfirmDialog.dismiss();
        });

        cancelConfirmDialog.show();
        cancelConfirmDialog.getWindow().setGravity(Gravity.CENTER);
        cancelConfirmDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    private void reminderAppointment(Order order) {
        new ReminderApptTask(this).execute(order.getId());
    }

    /**
     * Checks one member in: status WI with the walk-in, order and last-modified times set to now,
     * then saved by UpdateStatusOrderTask. The group count is adjusted at once by the same rule as
     * in cancelAppt.
     */
    private void toGuestListAppointment(Order order) {
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new UpdateStatusOrderTask(this).execute(order);
        if (GROUP_SELECTED_POSITION > -1) {
            Order parentAppt = listApptGroups.get(GROUP_SELECTED_POSITION);
            if (parentAppt.getQuantity() != null && parentAppt.getQuantity() == 1) {
                listApptGroups.remove(GROUP_SELECTED_POSITION);
                GROUP_SELECTED_POSITION = -1;
            } else if (parentAppt.getQuantity() != null && parentAppt.getQuantity() > 1) {
                parentAppt.setQuantity(parentAppt.getQuantity() - 1);
            }
            adapterGroup.notifyDataSetChanged();
        }
    }


    /**
     * Sends a reminder for one appointment id. The Boolean result is true or false for the call's
     * outcome, or null when the fragment was gone before the work started.
     */
    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;

        ReminderApptTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Long... orderIds) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                fragment.mDatabase.getOrderModel().reminderAppointment(orderIds[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();

            // success
            if (Objects.equals(success, true)) {
                fragment.showDialog(fragment.getString(R.string.information),
                        "The reminder has been sent successfully.");
            } else if (Objects.equals(success, false)) {
                fragment.showDialog(fragment.getString(R.string.warning),
                        "The reminder could not be sent.");
            }
            cancel(true);
            fragment.sync.set(false);
        }
    }

    /**
     * Marks one appointment as cancelled, with a fixed reason text in its interest field, and
     * saves it. A null result means the work never ran, and onPostExecute then returns before
     * touching the fragment.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;

        CancelApptTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                Order order = orders[0];
                // These changes are made on the background thread to the same Order object that
                // cancelAppt passed in.
                order.setInterest("cancel order from APPT");
                order.setStatus(OrderStatus.CANCELLED);
                fragment.mDatabase.getOrderModel().updateOrder(order);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success == null) {
                return;
            }

            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            fragment.hideProcessing();


            // success
            if (Objects.equals(success, true)) {
                fragment.requiredFieldInForm("The appointment has been updated successfully.");
                // A non-empty member list is handed to the detail adapter again; an empty one
                // closes the detail dialog if it is still open.
                if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                    fragment.adapterDetail.setOrders(fragment.listApptDetails);
                    fragment.adapterDetail.notifyDataSetChanged();
                } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()
                        && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                    fragment.groupDetailDialog.dismiss();
                }
            } else {
                fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be cancelled.");
            }
            cancel(true);
            // sync is cleared at the end on both the success and the failure path.
            fragment.sync.set(false);

        }
    }

    /**
     * Saves a walk-in check-in for one appointment and refreshes the member list on success. On
     * failure the passed order is set back to APPT status so it no longer shows as checked in.
     */
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportApptByGroup> reportApptByGroupWeakReference;

        UpdateStatusOrderTask(FragmentReportApptByGroup context) {
            reportApptByGroupWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                Order order = orders[0];
                fragment.mDatabase.getOrderModel().updateOrder(order);
                // After the save, the passed order gets WI status and a fresh walk-in time again
                // when its id appears in the member list; these changes are made to the order
                // object and are not saved again.
                for (Order appt : fragment.listApptDetails) {
                    if (Objects.equals(appt.getId(), order.getId())) {
                        order.setStatus(OrderStatus.WI);
                        order.setWiTime(new Date());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                orders[0].setStatus(OrderStatus.APPT);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            FragmentReportApptByGroup fragment = reportApptByGroupWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();

            // success
            if (Objects.equals(success, true)) {
                fragment.requiredFieldInForm("The appointment has been updated successfully.");
                if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                    fragment.adapterDetail.setOrders(fragment.listApptDetails);
                    fragment.adapterDetail.notifyDataSetChanged();
                } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty()
                        && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                    fragment.groupDetailDialog.dismiss();
                }
            } else if (Objects.equals(success, false)) {
                fragment.showDialog(fragment.getString(R.string.warning), "The appointment could not be updated.");
            }
            cancel(true);
            fragment.sync.set(false);
        }
    }

    /**
     * Optional link to the appointment screen: its sync flag is cleared by this fragment, and the
     * Edit button navigates only when it is set.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Optional link to the booking management screen: its sync flag is cleared by this fragment,
     * and the Edit button hands orders to it when booking management is on.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }
}
