/*
 * Shows a list of appointments, lets the user re-sort it and run actions on one appointment or on
 * a whole group. onStart starts GetAllApptTask, which loads orders, sorts them by a computed
 * appointment date and gives the list to an ApptAdapter. The adapter calls back into this fragment
 * to open the action dialog (renderActionDialog) or the group detail dialog (getGroupDetail).
 * Those dialogs start background tasks for cancel, reminder, check-in and group update, and each
 * task edits listAppts, listApptDetails and the adapters when it finishes. The inherited sync flag
 * lets only one action run at a time: handlers set it before starting work, and task completions
 * or dialog listeners clear it.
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
 * Implements ApptAction so the ApptAdapter created in GetAllApptTask can call renderActionDialog
 * and cancelAppt on this fragment. All background work runs in static nested AsyncTasks that hold
 * only a WeakReference to the fragment.
 */
public class FragmentReportAllByList extends AbstractFragment implements ApptAction {
    private ListView lvAppointment;
    private Button btnDate;
    private Button btnCustMobile;
    private Button btnCustFirst;
    /**
     * Null until the first load finishes, and each sort button does nothing while it is null. The
     * same list object is given to ApptAdapter, so sorting it in place and calling
     * notifyDataSetChanged reorders the rows on screen.
     */
    private List<Order> listAppts;
    /**
     * Members of the group shown in the group detail dialog. renderApptGroupDetailsDialog sets it,
     * and UpdateApptGroupTask replaces it. cancelAppt changes the status of its entries before the
     * detail adapter is refreshed.
     */
    private List<Order> listApptDetails;
    private ApptAdapter apptAdapter;
    private ReportApptGroupDetailAdapter adapterGroupApptDetail;
    private Dialog editApptDialog;
    private Dialog groupDetailDialog;
    /**
     * Order whose group details were last requested in getGroupDetail. The Cancel All and Check In
     * All buttons change its status and send it to UpdateApptGroupTask.
     */
    Order parentOrder;
    private Gson gson = new Gson();
    /**
     * Set from outside through the setters at the end of the file. Only its sync flag, shareBundle
     * and its booking button are used here.
     */
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    /**
     * Index in listAppts of the group row that was last opened, or -1 for none. cancelAppt,
     * toGuestListAppointment and UpdateApptGroupTask read it to change or remove that row, and
     * reset it to -1 once the row is gone.
     */
    private int ITEM_SELECTED_POSITION = -1;
    /**
     * Each flag is flipped before its sort, so the first click on a column sorts ascending (false
     * becomes true). The flags are independent: going back to a column continues that column's own
     * toggle and does not restart it.
     */
    private boolean ascMobile = false, ascFirstName = false, ascDate = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_appt_report_today, container, false);
        lvAppointment = (ListView) rootView.findViewById(R.id.lvAppointment);


        btnDate = (Button) rootView.findViewById(R.id.btnDate);
        // This listener reads btnCustMobile and btnCustFirst, which are assigned further down.
        // That is fine because a click can only happen after onCreateView has returned.
        // apptAdapter is set together with listAppts, so it is non-null whenever this branch runs.
        btnDate.setOnClickListener(v -> {
            if (listAppts != null) {
                ascDate = !ascDate;
                // The comparator reads ascDate at compare time, and ascDate has already been
                // flipped, so the new direction applies. Example: first click gives ascDate true,
                // earliest order date first, label "Date ↑".
                Collections.sort(listAppts, (Order or01, Order or02) -> {
                    if (ascDate) {
                        return (or01.getOrderDate().compareTo(or02.getOrderDate()));
                    }
                    // Descending order is the ascending comparison multiplied by -1.
                    return (-1) * (or01.getOrderDate().compareTo(or02.getOrderDate()));
                });
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));
                // Resets the other two headers to plain text so only the active sort column shows
                // an arrow.
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                apptAdapter.notifyDataSetChanged();

            }

        });
        setButtonEffect(btnDate, R.color.color_blue);


        btnCustMobile = (Button) rootView.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(v -> {
            if (listAppts != null) {
                ascMobile = !ascMobile;
                Collections.sort(listAppts, (Order or01, Order or02) -> {
                    if (ascMobile) {
                        // The customer may be missing, so null is passed for its phone and
                        // StringUtils.compareNullable decides where null values go.
                        return (StringUtils.compareNullable(or01.getCustomer() == null ? null : or01.getCustomer().getPhone(),
                                or02.getCustomer() == null ? null : or02.getCustomer().getPhone()));
                    }
                    // Descending is the same comparison with its sign flipped.
                    return (-1) * (StringUtils.compareNullable(or01.getCustomer() == null ? null : or01.getCustomer().getPhone(),
                            or02.getCustomer() == null ? null : or02.getCustomer().getPhone()));
                });
                btnCustMobile.setText(Html.fromHtml(ascMobile ? "Cust.Mobile &uarr;" : "Cust.Mobile &darr;"));
                btnCustFirst.setText("Cust.First");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();

            }

        });
        setButtonEffect(btnCustMobile, R.color.color_blue);


        btnCustFirst = (Button) rootView.findViewById(R.id.btnCustFirst);
        setButtonEffect(btnCustFirst, R.color.color_blue);
        btnCustFirst.setOnClickListener(v -> {
            if (listAppts != null) {
                ascFirstName = !ascFirstName;
                Collections.sort(listAppts, (Order or01, Order or02) -> {
                    if (ascFirstName) {
                        // Same pattern as the phone sort, but keyed on the customer's first name.
                        return (StringUtils.compareNullable(or01.getCustomer() == null ? null : or01.getCustomer().getFirstName(),
                                or02.getCustomer() == null ? null : or02.getCustomer().getFirstName()));
                    }
                    return (-1) * (StringUtils.compareNullable(or01.getCustomer() == null ? null : or01.getCustomer().getFirstName(),
                            or02.getCustomer() == null ? null : or02.getCustomer().getFirstName()));
                });

                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();

            }

        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of the fragment. When offline it only warns and clears the sibling
        // fragments' sync flags. When online it reloads the whole list.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            if (fragmentAppointment != null) {
                fragmentAppointment.sync.set(false);
            }
            if (fragmentBookingManagement != null) {
                fragmentBookingManagement.sync.set(false);
            }
        }else {
            // Each start creates a new task. The current list stays on screen until that task's
            // onPostExecute replaces the adapter.
            new GetAllApptTask(this).execute();
        }
    }

    /**
     * Loads the appointments, sorts them by appointment date and fills the list.
     */
    static class GetAllApptTask extends AsyncTask<Void, Void, List<Order>> {
        /**
         * A weak reference lets a running task avoid keeping the fragment alive. Every callback
         * fetches the fragment again and stops if it is gone or isSafe() is false.
         */
        private WeakReference<FragmentReportAllByList> reportAllByListWeakReference;

        GetAllApptTask(FragmentReportAllByList fragmentReportAllByList) {
            this.reportAllByListWeakReference = new WeakReference<>(fragmentReportAllByList);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            fragmentReportAllByList.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... params) {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            // Returning null here makes onPostExecute keep the current list and adapter.
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe())
                return null;
            List<Order> listAppts;
            // The local lookup of appointments from now onward is used only if the network status
            // has changed to offline since onStart checked it.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                listAppts = fragmentReportAllByList.mDatabase.getOrderModel().findAllAppointmentFromStartDate(new Date());
            }else{
                // The auth token is passed to the order model before the remote POS lookup that
                // needs it.
                fragmentReportAllByList.mDatabase.getOrderModel().setTokenInfo(fragmentReportAllByList.mDatabase.getAuthTokenInfo());
                listAppts = fragmentReportAllByList.mDatabase.getOrderModel().getAppointmentIncludeGroupForPos(fragmentReportAllByList.mDatabase.getStation().getPosId());
            }
            // A null lookup becomes an empty list, so onPostExecute still installs an adapter and
            // the screen shows an empty list instead of old rows.
            if (listAppts == null) {
                return Collections.emptyList();
            }
            if (listAppts.size() > 0) {
                // The comparator computes apptDate from each order's date and time and stores it
                // on the order before comparing, so after sorting every compared order carries
                // that value. A one-element list is never passed to the comparator, so that order
                // keeps the apptDate it was loaded with.
                Collections.sort(listAppts, (Order or1, Order or2) -> {
                    or1.setApptDate(fragmentReportAllByList.renderApptDate(or1));
                    or2.setApptDate(fragmentReportAllByList.renderApptDate(or2));
                    return or1.getApptDate().compareTo(or2.getApptDate());
                });

            }
            return listAppts;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            // Get appointment successful.
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            if (result != null) {
                // Replaces the list and builds a new adapter over it, so rows from any earlier
                // load are dropped.
                fragmentReportAllByList.listAppts = result;
                // Initialize adapter in listAppointment.
                fragmentReportAllByList.apptAdapter = new ApptAdapter(fragmentReportAllByList.getContext(), fragmentReportAllByList.listAppts);
                fragmentReportAllByList.apptAdapter.setApptAction(fragmentReportAllByList);
                // The adapter also gets a direct reference to this fragment, which it can use to
                // call methods such as getGroupDetail.
                fragmentReportAllByList.apptAdapter.setFragmentReportAllByList(fragmentReportAllByList);

                fragmentReportAllByList.lvAppointment.setAdapter(fragmentReportAllByList.apptAdapter);

            }
            fragmentReportAllByList.hideProcessing();
            this.cancel(true);
            // The sibling fragments' sync flags are cleared whether or not a list was installed,
            // so those screens accept input again.
            if (fragmentReportAllByList.fragmentAppointment != null) {
                fragmentReportAllByList.fragmentAppointment.sync.set(false);
            }
            if (fragmentReportAllByList.fragmentBookingManagement != null) {
                fragmentReportAllByList.fragmentBookingManagement.sync.set(false);
            }
        }
    }





    /**
     * Parses order.getTime() with pattern "HH:mm" (for example "14:30") and gives that time and
     * order.getDate() to DateUtil.summaryDateAndTime to build the full date. Any exception, such
     * as a null or badly formatted time, falls back to the current moment, so sorting always has a
     * non-null key.
     */
    private Date renderApptDate(Order order) {


        Date theDate;
        try {

            Date Time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            theDate = DateUtil.summaryDateAndTime(order.getDate(), Time);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            theDate = Calendar.getInstance().getTime();
        }

        return theDate;
    }

    @Override
    public void renderActionDialog(Order order) {
        // Offline, only the warning is shown and no dialog is built.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));

        }else{
            View viewEdit = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);

            // Cancel appointment
            Button btnCancel = (Button) viewEdit.findViewById(R.id.btnCancel);
            setButtonEffect(btnCancel, R.color.color_blue);
            btnCancel.setOnClickListener(v -> {
                // Each action button in this dialog returns at once while another action holds
                // sync, and otherwise takes sync before doing any work.
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    // Opens the confirmation dialog. The edit dialog stays open behind it and is
                    // closed only when the user confirms.
                    this.cancelAppt(order);
                }
            });

            // send reminder
            Button btnReminder = (Button) viewEdit.findViewById(R.id.btnReminder);
            setButtonEffect(btnReminder, R.color.color_blue);
            btnReminder.setOnClickListener(v -> {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    if (editApptDialog != null && editApptDialog.isShowing()) {
                        // Closed before the reminder is sent. ReminderApptTask clears sync when it
                        // finishes.
                        editApptDialog.dismiss();
                    }
                    this.reminderAppointment(order);
                }
            });

            // Edit order
            Button btnEdit = (Button) viewEdit.findViewById(R.id.btnEdit);
            setButtonEffect(btnEdit, R.color.color_blue);
            btnEdit.setOnClickListener(v -> {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    //Dismiss popup
                    if (editApptDialog != null && editApptDialog.isShowing()) {
                        editApptDialog.dismiss();
                    }
                    if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                        groupDetailDialog.dismiss();
                    }
                    // Edit appointment group_id is null
                    if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        Bundle data = new Bundle();
                        data.putString("order", gson.toJson(order));
                        fragmentAppointment.shareBundle(data);
                        sync.set(false);
                        if (fragmentAppointment.getBtnBookingByTech() != null) {
                            fragmentAppointment.getBtnBookingByTech().performClick();
                        }

                    } else {
                        sync.set(false);
                    }
                    // Edit appointment group_id is have a value
                    if (order != null && order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech() && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        // Reuses this fragment's own arguments bundle if it has one, so the new
                        // FragmentAppointment gets those arguments plus the order and the "BackTo"
                        // value. This also changes this fragment's arguments.
                        Bundle bundle = this.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("order", gson.toJson(order));
                        bundle.putString("BackTo", "Edit Group");
                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new FragmentAppointment();
                        fragment.setArguments(bundle);
                        // Replaces whatever is in fragment_container, so this list fragment leaves
                        // the screen.
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();
                    } else {
                        sync.set(false);
                    }
                    // Edit booking management appointment group_id is null
                    if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        Bundle bundle = this.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("order", gson.toJson(order));
                        bundle.putString("BackTo", "Edit");
                        FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                        fragmentBookingSingle.setArguments(bundle);
                        fragmentBookingSingle.setFragmentReportAllByList(this);
                        fragmentBookingSingle.show(getFragmentManager(), "booking single");
                    } else {
                        sync.set(false);
                    }
                    // Edit booking management appointment group_id is have a value

                    if (order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech() && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        fragmentBookingManagement.displayBookingGroup(order);
                    } else {
                        sync.set(false);
                    }
                }
            });

            // Check In
            Button btnCheckIn = (Button) viewEdit.findViewById(R.id.btnCheckIn);
            setButtonEffect(btnCheckIn, R.color.color_blue);
            btnCheckIn.setOnClickListener(v -> {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    //Dismiss popup
                    if (editApptDialog != null && editApptDialog.isShowing()) {
                        editApptDialog.dismiss();
                    }
                    // Sets the check-in fields and starts UpdateStatusOrderTask, which clears sync
                    // when it finishes.
                    this.toGuestListAppointment(order);
                }
            });

            Button btnSwitchToGroup = (Button) viewEdit.findViewById(R.id.btnSwitchToGroup);
            setButtonEffect(btnSwitchToGroup, R.color.color_blue);
            btnSwitchToGroup.setOnClickListener(v -> {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    //Dismiss popup
                    if (editApptDialog != null && editApptDialog.isShowing()) {
                        editApptDialog.dismiss();
                    }
                    if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                        groupDetailDialog.dismiss();
                    }
                    // Edit appointment group_id is null
                    if (order != null && order.getCustomer() != null && order.getGroupId() == null && fragmentAppointment != null && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        Bundle bundle = this.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("order", gson.toJson(order));
                        bundle.putString("BackTo", "Edit Group");
                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new FragmentAppointment();
                        fragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();

                    } else {
                        sync.set(false);
                    }
                    // Edit booking management appointment group_id is null
                    if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        fragmentBookingManagement.displayBookingGroup(order);
                    } else {
                        sync.set(false);
                    }
                }
            });

            Button btnSwitchToMulti = (Button) viewEdit.findViewById(R.id.btnSwitchToMulti);
            setButtonEffect(btnSwitchToMulti, R.color.color_blue);
            btnSwitchToMulti.setOnClickListener(v -> {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                }else{
                    //Dismiss popup
                    if (editApptDialog != null && editApptDialog.isShowing()) {
                        editApptDialog.dismiss();
                    }
                    if (groupDetailDialog != null && groupDetailDialog.isShowing()) {
                        groupDetailDialog.dismiss();
                    }
                    // booking management

                    if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                        fragmentBookingManagement.displayMultiTech(order);
                    } else {
                        sync.set(false);
                    }
                }
            });


            // These lines enable and restyle the switch buttons only for orders without a group.
            // Switch-to-multi also needs booking management to be on.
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

            // Compares only the "MM/dd/yyyy" strings, so the time of day does not count. Example:
            // an order dated yesterday at 23:00 gives a different string from today, and check-in
            // is disabled.
            if (!(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate())).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
                btnCheckIn.setEnabled(false);
                btnCheckIn.setAlpha(0.5f);
            }

            // Kept in a field so the action handlers, cancelAppt and other dialogs can close it
            // later.
            editApptDialog = new Dialog(getContext());
            editApptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editApptDialog.setContentView(viewEdit);
            editApptDialog.show();
            editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The window attributes are changed after show(). A negative y moves the centered
            // dialog upward.
            WindowManager.LayoutParams wmlp = editApptDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = -150; //top margin
            editApptDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT); //WRAP_CONTENT, WRAP_CONTENT

        }
    }

    @Override
    public boolean cancelAppt(Order value) {

        View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Dialog dialogConfirm = new Dialog(getContext());

        Button btnOk = (Button) customView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) customView.findViewById(R.id.btnCancel);
        TextView message = (TextView) customView.findViewById(R.id.txtMessage);
        TextView txtTitle = (TextView) customView.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        message.setText("Are you sure to CANCEL this appointment?");

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(customView);
        // Outside touches do not close this dialog, so sync is released only through its buttons,
        // the back key or the cancel task.
        dialogConfirm.setCanceledOnTouchOutside(false);
        dialogConfirm.setOnCancelListener(d -> sync.set(false));

        // cancel click.
        btnCancel.setOnClickListener(v -> {
            dialogConfirm.dismiss();
            sync.set(false);

        });

        // Ok click.
        btnOk.setOnClickListener(v -> {
            // The task is started first, and the on-screen lists are updated right away without
            // waiting for its result.
            new CancelApptTask(this).execute(value);
            if (value.getGroupId() != null) {
                // For a group order this expects listApptDetails and adapterGroupApptDetail to be
                // set, as they are once the group detail dialog has been shown. Matching detail
                // rows are found by id with Objects.equals, which also handles null ids.
                for (Order or : listApptDetails) {
                    if (Objects.equals(or.getId(), value.getId())) {
                        or.setStatus(OrderStatus.CANCELLED);

                    }

                }
                adapterGroupApptDetail.setOrders(listApptDetails);
                adapterGroupApptDetail.notifyDataSetChanged();
                // Adjusts the selected group row in the main list. Example: quantity 3 becomes 2;
                // quantity 1 removes the row and sets the position back to -1.
                if (ITEM_SELECTED_POSITION > -1) {

                    Order order = listAppts.get(ITEM_SELECTED_POSITION);
                    if (order.getQuantity() != null && order.getQuantity().intValue() == 1) {
                        listAppts.remove(ITEM_SELECTED_POSITION);
                        ITEM_SELECTED_POSITION = -1;
                    } else if (order.getQuantity() != null && order.getQuantity().intValue() > 1) {
                        order.setQuantity(order.getQuantity() - 1);
                    }
                    apptAdapter.notifyDataSetChanged();

                }

            } else {
                // A single order is removed from the adapter's list by equals(); the first equal
                // element is removed.
                apptAdapter.getLstOrder().remove(value);
                apptAdapter.notifyDataSetChanged();

            }
            //Dismiss popup
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            dialogConfirm.dismiss();

        });

        // show dialog
        dialogConfirm.show();
        dialogConfirm.getWindow().setGravity(Gravity.CENTER);
        // Fixed width of 700 pixels, with height fitting the content.
        dialogConfirm.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);


        return true;
    }

    @Override
    public boolean changeAppt(Order appt) {

        return false;
    }

    @Override
    public boolean checkInAppt(Order appt) {

        return false;
    }

    /**
     * Saves one order as CANCELLED in the background. isGroup, set in doInBackground, tells
     * onPostExecute whether to refresh the group detail dialog as well.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentReportAllByList> reportAllByListWeakReference;
        private boolean isGroup = false;

        CancelApptTask(FragmentReportAllByList fragmentReportAllByList) {
            this.reportAllByListWeakReference = new WeakReference<>(fragmentReportAllByList);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            fragmentReportAllByList.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return null;
            }

            try {
                Order order = params[0];
                if (order.getGroupId() != null) {
                    isGroup = true;
                }
                // The reason text and the status are set on the passed order object itself, so the
                // in-memory order reads CANCELLED even if updateOrder then throws.
                order.setInterest("cancel order from APPT");
                order.setStatus(OrderStatus.CANCELLED);
                // update to cancel order status in db.
                fragmentReportAllByList.mDatabase.getOrderModel().updateOrder(order);

            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the fragment was gone during the background step. Nothing else in this
            // method runs in that case.
            if (result == null) {
                return;
            }
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;// Safe check in.
            }
            fragmentReportAllByList.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragmentReportAllByList.requiredFieldInForm("The appointment has been updated successfully.");

                // For a group, the detail adapter is refreshed with the current details, or the
                // detail dialog is closed when no details remain.
                if (isGroup) {
                    if (fragmentReportAllByList.listApptDetails != null && !fragmentReportAllByList.listApptDetails.isEmpty()) {
                        fragmentReportAllByList.adapterGroupApptDetail.setOrders(fragmentReportAllByList.listApptDetails);
                        fragmentReportAllByList.adapterGroupApptDetail.notifyDataSetChanged();
                    } else if (fragmentReportAllByList.listApptDetails != null && fragmentReportAllByList.listApptDetails.isEmpty()) {
                        if (fragmentReportAllByList.groupDetailDialog != null && fragmentReportAllByList.groupDetailDialog.isShowing()) {
                            fragmentReportAllByList.groupDetailDialog.dismiss();
                        }
                    }
                }
            } else {
                fragmentReportAllByList.showDialog(fragmentReportAllByList.getString(R.string.warning), "The appointment could not be updated.");
            }
            this.cancel(true);

            // sync is released on both the success path and the failure path that reach this line.
            fragmentReportAllByList.sync.set(false);
        }
    }

    /**
     * Ignored while another action holds sync. Otherwise it remembers the parent order and its row
     * and loads that order's group members.
     */
    public void getGroupDetail(Order order, int position) {
        if(sync.get()) return;
        sync.set(true);
        parentOrder = order;
        // The position is stored after execute(), but onPostExecute runs later on the same main
        // thread, so the index is already set by the time any result is used.
        new GetAllApptGroupDetailTask(this).execute(order.getId());
        this.ITEM_SELECTED_POSITION = position;
    }

    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<FragmentReportAllByList> reportAllByListWeakReference;
        /**
         * Separates a lookup that threw (show an error) from a null result (no message).
         */
        private boolean failed = false;

        GetAllApptGroupDetailTask(FragmentReportAllByList fragmentReportAllByList) {
            this.reportAllByListWeakReference = new WeakReference<>(fragmentReportAllByList);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            fragmentReportAllByList.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Long... params) {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe())
                return null;
            List<Order> list = new ArrayList<>();
            try {
                // If the lookup throws, an error is shown instead of the dialog. A null from the
                // lookup, or a missing fragment, also skips the dialog and releases sync.
                list = fragmentReportAllByList.mDatabase.getOrderModel().getGroupAppointmentByGroup(params[0], false);
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
                return null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            // Get appointment group by group id successful or not.
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            if (result != null) {
                // On success sync stays set until the detail dialog's show listener clears it.
                fragmentReportAllByList.renderApptGroupDetailsDialog(result);
            } else {
                fragmentReportAllByList.sync.set(false);
                if (failed) {
                    fragmentReportAllByList.showDialog(fragmentReportAllByList.getString(R.string.warning), "The group appointments could not be loaded.");
                }
            }
            fragmentReportAllByList.hideProcessing();
            this.cancel(true);
        }
    }


    /**
     * Builds the group detail dialog over the given members and stores them in listApptDetails.
     * Cancel All and Check In All each ask for confirmation and then send parentOrder, with a new
     * status, to UpdateApptGroupTask.
     */
    private void renderApptGroupDetailsDialog(
            final List<Order> lstApptGroupDetail) {
        View viewEdit = LayoutInflater.from(getContext()).inflate(R.layout.appt_group_detail_dialog, null);
        Button btCancelAll = (Button) viewEdit.findViewById(R.id.btnCancelAll);
        Button btCheckInAll = (Button) viewEdit.findViewById(R.id.btnCheckInAll);
        setButtonEffect(btCancelAll, R.color.color_red);
        setButtonEffect(btCheckInAll, R.color.color_green);
        btCancelAll.setOnClickListener(v -> {
            // show dialog confirm.
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Cancel All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false) // Khong anh huong den viec click No
                    .setPositiveButton("YES", (dialog, which) -> {
                        // Closing the dialog fires its dismiss listener, which clears sync, before
                        // the update task starts.
                        groupDetailDialog.dismiss();
                        parentOrder.setStatus(OrderStatus.CANCELLED);
                        new UpdateApptGroupTask(this).execute(parentOrder);

                    }).setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();

        });
        btCheckInAll.setOnClickListener(v -> {
            // Only Check In All checks and takes sync before asking. Cancel All goes straight to
            // its confirmation.
            if(sync.get()) return;
            sync.set(true);
            // show dialog confirm.
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false) // Khong anh huong den viec click No
                    .setPositiveButton("YES", (dialog, which) -> {
                        groupDetailDialog.dismiss();
                        // Check-in for the group sets status WI and WiTime to now on parentOrder
                        // before it is sent.
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new UpdateApptGroupTask(this).execute(parentOrder);

                    }).setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
        });

        ListView lvAppointmentDetails = (ListView) viewEdit
                .findViewById(R.id.lvDetails);

        // One member dated on a day other than today is enough to disable Check In All, and
        // nothing here enables it again.
        for (Order order : lstApptGroupDetail) {
            // disable btnCheckIn when different date.
            if (!(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate())).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
                btCheckInAll.setEnabled(false);
                btCheckInAll.setAlpha(0.5f);
            }
        }

        // Stored so cancelAppt and the task callbacks can update these rows later.
        listApptDetails = lstApptGroupDetail;
        adapterGroupApptDetail = new ReportApptGroupDetailAdapter(getContext(),
                listApptDetails);
        adapterGroupApptDetail.setFragment(this);

        lvAppointmentDetails.setAdapter(adapterGroupApptDetail);

        groupDetailDialog = new Dialog(getContext());
        groupDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides the listeners below, this dialog is kept in a field so tasks can close it when
        // the group becomes empty.
        groupDetailDialog.setContentView(viewEdit);
        //Đặt lại giá trị cho sync sau khi các sự kiện click dc thục hiện
        groupDetailDialog.setOnShowListener(dialog -> sync.set(false));
        //Đặt lại giá trị cho sync sau khi popup bị biến mất
        groupDetailDialog.setOnDismissListener(dialog -> sync.set(false));
        groupDetailDialog.show();
        // Fixed size of 1300 by 600 pixels.
        groupDetailDialog.getWindow().setLayout(1300, 600);

    }

    /**
     * Sends a status change for a whole group through its parent order. When it succeeds, the
     * group's row is removed from the main list. This task checks only that the fragment still
     * exists, not isSafe().
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {

        private WeakReference<FragmentReportAllByList> reportApptByGroupWeakReference;
        /**
         * Set when the update throws. onPostExecute then shows an error instead of removing the
         * group row.
         */
        private boolean failed = false;

        UpdateApptGroupTask(FragmentReportAllByList _f) {
            this.reportApptByGroupWeakReference = new WeakReference<>(_f);
        }

        @Override
        public void onPreExecute() {
            FragmentReportAllByList f = reportApptByGroupWeakReference.get();
            if (f == null) {
                return;
            }
            f.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... params) {
            FragmentReportAllByList f = reportApptByGroupWeakReference.get();
            if (f == null) {
                return null;
            }

            // Starts as an empty list, so even a thrown update returns a non-null result, and
            // onPostExecute then replaces listApptDetails with that empty list.
            List<Order> list = new ArrayList<>();
            try {
                list = f.mDatabase.getOrderModel().updateGroupAppointmentByGroup(params[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return list;
        }

        @Override
        public void onPostExecute(List<Order> result) {
            // Group updated: refresh details and drop the group row from the list.
            FragmentReportAllByList f = reportApptByGroupWeakReference.get();
            if (f == null) {
                return;
            }
            // sync is cleared first, whatever the outcome.
            f.sync.set(false);
            if (result != null) {
                f.listApptDetails = result;
                f.adapterGroupApptDetail = new ReportApptGroupDetailAdapter(f.getContext(),
                        f.listApptDetails);
            }
            // The group row at ITEM_SELECTED_POSITION is removed only when the update succeeded.
            if (failed) {
                if (f.isSafe()) {
                    f.showDialog(f.getString(R.string.warning), "The group could not be updated.");
                }
            } else if (f.ITEM_SELECTED_POSITION > -1) {
                // Removes by index (the int overload of remove), which drops the whole group row
                // that getGroupDetail stored.
                f.listAppts.remove(f.ITEM_SELECTED_POSITION);
                f.ITEM_SELECTED_POSITION = -1;
            }
            f.apptAdapter.notifyDataSetChanged();
            f.hideProcessing();
        }


    }

    // set reminders.
    private void reminderAppointment(Order value) {
        // Only the order id is sent. ReminderApptTask shows a confirmation on success and releases
        // sync.
        new ReminderApptTask(this).execute(value.getId());
    }

    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportAllByList> reportAllByListWeakReference;

        ReminderApptTask(FragmentReportAllByList fragmentReportAllByList) {
            this.reportAllByListWeakReference = new WeakReference<>(fragmentReportAllByList);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            fragmentReportAllByList.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return null;
            }

            // The reminder is requested through the order model. Any exception becomes FALSE.
            try {
                Long orderId = params[0];
                // send the reminder for the order.
                fragmentReportAllByList.mDatabase.getOrderModel().reminderAppointment(orderId);

            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return; // check in safe.
            }

            fragmentReportAllByList.hideProcessing();
            // Only success shows a message. On failure the user sees nothing, but sync is still
            // released below.
            if (Objects.equals(result, Boolean.TRUE)) {
                fragmentReportAllByList.showDialog(fragmentReportAllByList.getString(R.string.information), "The reminder has been sent successfully.");

            }
            // Cancel task when finished.
            this.cancel(true);

            fragmentReportAllByList.sync.set(false);
        }
    }

    // toGuestListAppointment.
    private void toGuestListAppointment(Order value) {
        value.setStatus(OrderStatus.WI);
        value.setWiTime(new Date());

        // set order date after wi.
        value.setOrderDate(new Date());

        value.setLastModifiedDate(new Date());

        // The task runs on the same object. For a group member the selected group row is adjusted
        // right away, as in cancelAppt: quantity above 1 goes down by one, and quantity 1 removes
        // the row.
        new UpdateStatusOrderTask(this).execute(value);
        if (value.getGroupId() != null) {
            if (ITEM_SELECTED_POSITION > -1) {

                Order order = listAppts.get(ITEM_SELECTED_POSITION);
                if (order.getQuantity() != null && order.getQuantity().intValue() == 1) {
                    listAppts.remove(ITEM_SELECTED_POSITION);
                    ITEM_SELECTED_POSITION = -1;
                } else if (order.getQuantity() != null && order.getQuantity().intValue() > 1) {
                    order.setQuantity(order.getQuantity() - 1);
                }
                apptAdapter.notifyDataSetChanged();

            }

        }

    }

    /**
     * Saves a status change in the background. checkedInOrder keeps the order so onPostExecute can
     * remove that exact object from the main list.
     */
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportAllByList> reportAllByListWeakReference;
        private boolean isGroup = false;
        private Order checkedInOrder;

        UpdateStatusOrderTask(FragmentReportAllByList fragmentReportAllByList) {
            this.reportAllByListWeakReference = new WeakReference<>(fragmentReportAllByList);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;
            }
            fragmentReportAllByList.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return null;
            }
            try {

                Order order = params[0];
                if (order != null && order.getGroupId() != null) {
                    isGroup = true;
                }
                checkedInOrder = order;
                // update order status in db.
                fragmentReportAllByList.mDatabase.getOrderModel().updateOrder(order);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure only the status goes back to APPT. The WiTime, order date and
                // last-modified values set earlier stay on the object.
                params[0].setStatus(OrderStatus.APPT);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }
            FragmentReportAllByList fragmentReportAllByList = reportAllByListWeakReference.get();
            if (fragmentReportAllByList == null || !fragmentReportAllByList.isSafe()) {
                return;// Safe check in.
            }
            fragmentReportAllByList.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragmentReportAllByList.requiredFieldInForm("The appointment has been updated successfully.");
                // remove the order from list appointment.
                fragmentReportAllByList.apptAdapter.getLstOrder().remove(checkedInOrder);
                fragmentReportAllByList.apptAdapter.notifyDataSetChanged();
                if (isGroup) {
                    // For a group, the detail adapter is refreshed, or the detail dialog is closed
                    // when no details remain, as in CancelApptTask.
                    if (fragmentReportAllByList.listApptDetails != null && !fragmentReportAllByList.listApptDetails.isEmpty()) {
                        fragmentReportAllByList.adapterGroupApptDetail.setOrders(fragmentReportAllByList.listApptDetails);
                        fragmentReportAllByList.adapterGroupApptDetail.notifyDataSetChanged();
                    } else if (fragmentReportAllByList.listApptDetails != null && fragmentReportAllByList.listApptDetails.isEmpty()) {
                        if (fragmentReportAllByList.groupDetailDialog != null && fragmentReportAllByList.groupDetailDialog.isShowing()) {
                            fragmentReportAllByList.groupDetailDialog.dismiss();
                        }
                    }
                }
            } else {
                fragmentReportAllByList.showDialog(fragmentReportAllByList.getString(R.string.warning), "The appointment could not be updated.");
            }
            this.cancel(true);
            fragmentReportAllByList.sync.set(false);
        }
    }

    /**
     * Needed for the non-booking-management edit paths, which check it for null, and for clearing
     * its sync flag after loading.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * The booking-management branches of the edit and switch handlers call this fragment without a
     * null check, so it must be set when that setting is on.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

}
