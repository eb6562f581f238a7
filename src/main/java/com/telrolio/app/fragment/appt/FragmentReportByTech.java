/*
 * Shows one technician's appointments and lets the user sort them, then open an action dialog for
 * a chosen appointment. onCreateView fills a horizontal strip of techs, and tapping one starts
 * GetApptByTechTask. That task loads the tech's orders, from the local store when offline or from
 * the order model when online, and hands them to a new ApptAdapter. The adapter calls back into
 * renderActionDialog, whose buttons start the reminder, cancel and status-update tasks or pass the
 * order on to FragmentAppointment, FragmentBookingManagement or FragmentBookingSingle. The
 * inherited sync flag is set when an action starts and cleared when it ends, so a second tap is
 * ignored until then.
 */
package com.telrolio.app.fragment.appt;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.telrolio.app.adapter.ApptTechAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ApptAction;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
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
 * Implements ApptAction so the adapter can ask this fragment to show the action dialog or cancel
 * an appointment for a row.
 */
public class FragmentReportByTech extends AbstractFragment implements ApptAction {

    /**
     * Random techs come first, then the available techs and staff; a position in the strip indexes
     * straight into this list.
     */
    private List<Tech> techs = new ArrayList<>();
    /**
     * Assigned at the end of onCreateView and first used from the tech click listener, which runs
     * after the view exists.
     */
    private ListView lvAppointment;
    private Dialog editApptDialog;
    /**
     * Each sort direction starts false, so the first tap on a header flips it to true and sorts
     * ascending.
     */
    private boolean ascMobile = Boolean.FALSE;
    private boolean ascFirstName = Boolean.FALSE;
    private boolean ascDate = Boolean.FALSE;
    /**
     * Stays null until the first GetApptByTechTask finishes; it is set in the same step as
     * listAppts, so the listAppts null checks also protect it.
     */
    private ApptAdapter apptAdapter;
    /**
     * Set from outside through the setters at the bottom; the edit and switch actions skip their
     * routes when these links are null.
     */
    private FragmentAppointment fragmentAppointment;
    private FragmentBookingManagement fragmentBookingManagement;
    private Button btnDate;
    private Button btnCustMobile;
    private Button btnCustFirst;
    private Gson gson = new Gson();
    /**
     * The same list object that was handed to apptAdapter, so sorting it in place and then calling
     * notifyDataSetChanged reorders the rows on screen.
     */
    private List<Order> listAppts;

    public FragmentReportByTech() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt_report_by_tech, container, false);
        btnDate = view.findViewById(R.id.btnDate);
        // Ignored until a tech has been loaded, because listAppts is still null before that.
        btnDate.setOnClickListener(v -> {
            if (listAppts != null) {
                ascDate = !ascDate;
                // The factor c is 1 for ascending and -1 for descending and reverses the natural
                // order. Example: order dates Jan 2 and Jan 1 with ascDate true give Jan 1 first;
                // the next tap gives Jan 2 first.
                Collections.sort(listAppts, (o1, o2) -> {
                    int c = 1;
                    if (!ascDate) {
                        c = -1;
                    }
                    return c * o1.getOrderDate().compareTo(o2.getOrderDate());
                });
                // Only the active header shows an arrow; the other two headers are reset to plain
                // text so the direction shown is always the current one.
                btnDate.setText(Html.fromHtml(ascDate ? "Date &uarr;" : "Date &darr;"));// add sign down or up
                // btnCustMobile is assigned later in this method, but the listener only runs on a
                // tap, by which time both buttons exist.
                btnCustMobile.setText("Cust.Mobile");
                btnCustFirst.setText("Cust.First");
                apptAdapter.notifyDataSetChanged();
            }
        });
        setButtonEffect(btnDate, R.color.color_blue);

        btnCustMobile = view.findViewById(R.id.btnCustMobile);
        btnCustMobile.setOnClickListener(v -> {
            if (listAppts != null) {
                // Flips the direction on every tap, even if the data has not changed since the
                // last sort.
                ascMobile = !ascMobile;
                Collections.sort(listAppts, (o1, o2) -> {
                    int c = 1;
                    if (!ascMobile) {
                        c = -1;
                    }
                    // An order without a customer or phone counts as the lowest value.
                    return c * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getPhone(),
                            o2.getCustomer() == null ? null : o2.getCustomer().getPhone());
                });
                // Shows the arrow on the mobile header and clears the other two headers.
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
            if (listAppts != null) {
                // Sorts by customer first name the same way the mobile column sorts by phone.
                ascFirstName = !ascFirstName;
                Collections.sort(listAppts, (o1, o2) -> {
                    int c = 1;
                    if (!ascFirstName) {
                        c = -1;
                    }
                    // An order without a customer or first name counts as the lowest value.
                    return c * StringUtils.compareNullable(o1.getCustomer() == null ? null : o1.getCustomer().getFirstName(),
                            o2.getCustomer() == null ? null : o2.getCustomer().getFirstName());
                });
                // Shows the arrow on the first-name header and clears the other two headers.
                btnCustFirst.setText(Html.fromHtml(ascFirstName ? "Cust.First &uarr;" : "Cust.First &darr;"));
                btnCustMobile.setText("Cust.Mobile");
                btnDate.setText("Date");
                apptAdapter.notifyDataSetChanged();
            }
        });

        // get all techs and staffs available
        techs.clear();
        // The list is cleared first, so building the view again does not add the techs twice.
        techs.addAll(mDatabase.getTechModel().getRandomTechs());
        techs.addAll(mDatabase.getTechModel().getAvailableTechsAndStaffs());

        RecyclerView lstTech = view.findViewById(R.id.lstTech);
        // A horizontal LinearLayoutManager lays the techs out as a single scrolling row.
        lstTech.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final ApptTechAdapter apptTechAdapter = new ApptTechAdapter(getContext(), techs);
        lstTech.setAdapter(apptTechAdapter);

        lstTech.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), lstTech, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Loading is refused while offline, so this click path only starts the task when
                // the network flag says online.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                } else {
                    // execute returns at once, so sync is cleared again straight away. The guard
                    // only covers this synchronous block, not the background load.
                    if (!sync.get()) {
                        sync.set(true);
                        Tech selectTech = techs.get(position);
                        // Removes the old rows before the new result replaces the adapter.
                        lvAppointment.removeAllViewsInLayout();
                        // Marks the tapped tech as selected before the load starts, so the
                        // highlight moves at once.
                        apptTechAdapter.setSelectedPosition(position);
                        apptTechAdapter.notifyDataSetChanged();
                        new GetApptByTechTask(FragmentReportByTech.this).execute(selectTech.getId());
                        sync.set(false);
                    }
                }
            }

            // Long press does nothing in this strip.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });

        lvAppointment = view.findViewById(R.id.lvAppointment);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the sync flag of each linked fragment that has been set, so actions those
        // fragments started from here do not stay locked once this screen is back.
        if (fragmentAppointment != null) fragmentAppointment.sync.set(false);
        if (fragmentBookingManagement != null) fragmentBookingManagement.sync.set(false);
    }

    /**
     * Holds the fragment only through a WeakReference, and each step rechecks it, so a task still
     * running does not keep a closed fragment alive.
     */
    static class GetApptByTechTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<FragmentReportByTech> reportByTechWeakReference;

        GetApptByTechTask(FragmentReportByTech context) {
            reportByTechWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.showProcessing();
            }
        }

        @Override
        protected List<Order> doInBackground(Long... values) {

            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context == null || !context.isSafe()) {
                return null;
            }
            Long techId = values[0];
            List<Order> listOrder = new ArrayList<>();
            // Offline, it reads every local order with status APPT and keeps those whose tech id
            // matches. Orders with no tech or no tech id are skipped.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                List<Order> allAppts = context.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.APPT, null);
                for (Order o : allAppts) {
                    // Compares primitive longs, because comparing the two Long objects with ==
                    // would compare references and not values.
                    if (o.getTech() != null && o.getTech().getId() != null && o.getTech().getId().longValue() == techId.longValue()) {
                        listOrder.add(o);
                    }
                }
            } else {
                // Online, the auth token is put on the order model before the server request.
                context.mDatabase.getOrderModel().setTokenInfo(context.mDatabase.getAuthTokenInfo());
                listOrder = context.mDatabase.getOrderModel().getAppointmentForTech(techId);
            }

            if (listOrder == null) {
                // A null list from the model becomes an empty list, so onPostExecute still builds
                // an empty adapter and the old rows stay cleared.
                return Collections.emptyList();
            }

            //sort by apptTime
            if (listOrder.size() > 0) {
                // Each comparison also writes the computed appointment date back into both orders.
                // After sorting, every order in a list of two or more therefore holds apptDate; a
                // single order is not sorted and never gets one.
                Collections.sort(listOrder, (o1, o2) -> {
                    o1.setApptDate(context.renderApptDate(o1));
                    o2.setApptDate(context.renderApptDate(o2));
                    return o1.getApptDate().compareTo(o2.getApptDate());
                });
            }

            return listOrder;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                // success
                if (result != null) {
                    // listAppts and the new adapter are given the same result list, which keeps
                    // the header sort buttons working on the rows that are shown.
                    context.listAppts = result;
                    context.apptAdapter = new ApptAdapter(context.getContext(), result);
                    // These flags set how the adapter shows rows for this screen; they are set
                    // before the adapter is attached to the list view.
                    context.apptAdapter.setReportByTech(true);
                    context.apptAdapter.setHighLightApptInDay(true);
                    context.apptAdapter.setApptAction(context);
                    context.apptAdapter.setFragmentReportByTech(context);
                    context.lvAppointment.setAdapter(context.apptAdapter);
                }
                // The processing indicator is hidden whether or not a result arrived, as long as
                // the fragment is still usable.
                context.hideProcessing();
                cancel(true);
            }
        }
    }

    /**
     * Joins the order's date with its time string read as HH:mm. Example: date March 5 and time
     * "14:30" give March 5 at 14:30.
     */
    private Date renderApptDate(Order order) {
        try {
            Date time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            return DateUtil.summaryDateAndTime(order.getDate(), time);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A time that cannot be parsed, or any other failure, falls back to the current
            // moment, so that order sorts as if booked for now.
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Builds the dialog for one appointment. Every button checks sync and the network before
     * acting, and each action clears sync itself when it finishes.
     */
    @Override
    public void renderActionDialog(Order order) {
        // While offline, only a warning is shown and no dialog is built.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        } else {
            View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);

            Button btnCancel = promptsView.findViewById(R.id.btnCancel);
            setButtonEffect(btnCancel, R.color.color_blue);
            // Sets sync and leaves it set; cancelAppt's dialog clears it through its cancel
            // button, its cancel listener or CancelApptTask.
            btnCancel.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        cancelAppt(order);
                    }
                }
            });

            Button btnReminder = promptsView.findViewById(R.id.btnReminder);
            setButtonEffect(btnReminder, R.color.color_blue);
            // The reminder task clears sync in onPostExecute once the request has finished.
            btnReminder.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        if (editApptDialog != null && editApptDialog.isShowing()) {
                            editApptDialog.dismiss();
                        }
                        reminderAppointment(order);
                    }
                }
            });

            Button btnEdit = promptsView.findViewById(R.id.btnEdit);
            setButtonEffect(btnEdit, R.color.color_blue);
            // Checks five routes one after another, and at most one of them fits a given order.
            // Each route that does not fit clears sync in its else branch.
            btnEdit.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        if (editApptDialog != null && editApptDialog.isShowing()) {
                            editApptDialog.dismiss();
                        }

                        // Route for no booking management and a single order: the order is shared
                        // as JSON with the linked appointment fragment, and its booking-by-tech
                        // button is clicked.
                        if (order != null && order.getCustomer() != null && order.getGroupId() == null
                                && fragmentAppointment != null
                                && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            Bundle args = new Bundle();
                            args.putString("order", gson.toJson(order));
                            fragmentAppointment.shareBundle(args);
                            sync.set(false);
                            if (fragmentAppointment.getBtnBookingByTech() != null) {
                                fragmentAppointment.getBtnBookingByTech().performClick();
                            }


                        } else sync.set(false);

                        // Route for no booking management and a group order that is not
                        // multi-tech: the fragment container is replaced by a new
                        // FragmentAppointment marked to return to "Edit Group".
                        if (order != null && order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech()
                                && fragmentAppointment != null
                                && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            // Writes into this fragment's own arguments bundle when it has one,
                            // and into a new bundle otherwise.
                            Bundle args = getArguments();
                            if (args == null) args = new Bundle();
                            args.putString("order", gson.toJson(order));
                            args.putString("BackTo", "Edit Group");

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Fragment mFragment = new FragmentAppointment();
                            mFragment.setArguments(args);
                            transaction.replace(R.id.fragment_container, mFragment);
                            transaction.commit();

                        } else sync.set(false);

                        // Route for booking management and a single order: the order opens in a
                        // FragmentBookingSingle dialog that links back to this fragment and
                        // returns to "Edit".
                        if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                            Bundle args = getArguments();
                            if (args == null) args = new Bundle();
                            args.putString("order", gson.toJson(order));
                            args.putString("BackTo", "Edit");
                            FragmentBookingSingle fragmentBookingSingle = new FragmentBookingSingle();
                            fragmentBookingSingle.setArguments(args);
                            fragmentBookingSingle.setFragmentReportByTech(this);
                            fragmentBookingSingle.show(getFragmentManager(), "booking single");


                        } else sync.set(false);

                        // Route for booking management and a group order that is not multi-tech:
                        // the booking-management fragment shows the group.
                        if (order.getCustomer() != null && order.getGroupId() != null && !order.getMultiTech()
                                && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            fragmentBookingManagement.displayBookingGroup(order);

                        } else sync.set(false);

                        // Route for booking management and a multi-tech group order: the
                        // booking-management fragment shows the multi-tech view.
                        if (order.getCustomer() != null && order.getGroupId() != null && order.getMultiTech()
                                && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            fragmentBookingManagement.displayMultiTech(order);
                        } else sync.set(false);


                    }
                }
            });

            Button btnCheckIn = promptsView.findViewById(R.id.btnCheckIn);
            setButtonEffect(btnCheckIn, R.color.color_blue);
            // Check-in moves the order to the walk-in list through toGuestListAppointment; the
            // update task clears sync when it finishes.
            btnCheckIn.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        if (editApptDialog != null && editApptDialog.isShowing()) {
                            editApptDialog.dismiss();
                        }
                        toGuestListAppointment(order);
                    }
                }
            });

            // switch to group
            Button btnSwitchToGroup = promptsView.findViewById(R.id.btnSwitchToGroup);
            setButtonEffect(btnSwitchToGroup, R.color.color_blue);
            // Switching to group goes to FragmentAppointment when booking management is off, and
            // to displayBookingGroup when it is on; both routes need the order to have no group
            // yet.
            btnSwitchToGroup.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        if (editApptDialog != null && editApptDialog.isShowing()) {
                            editApptDialog.dismiss();
                        }

                        if (order != null && order.getCustomer() != null && order.getGroupId() == null
                                && fragmentAppointment != null
                                && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            // Reuses this fragment's own arguments in the same way as the edit
                            // route, marked to return to "Edit Group".
                            Bundle args = getArguments();
                            if (args == null) args = new Bundle();
                            args.putString("order", gson.toJson(order));
                            args.putString("BackTo", "Edit Group");

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Fragment mFragment = new FragmentAppointment();
                            mFragment.setArguments(args);
                            transaction.replace(R.id.fragment_container, mFragment);
                            transaction.commit();

                        } else sync.set(false);

                        if (order.getCustomer() != null && order.getGroupId() == null && mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {

                            fragmentBookingManagement.displayBookingGroup(order);
                        } else sync.set(false);
                    }
                }

            });
            // switch to multi tech;
            Button btnSwitchToMulti = promptsView.findViewById(R.id.btnSwitchToMulti);
            setButtonEffect(btnSwitchToMulti, R.color.color_blue);
            // Multi-tech switching runs only through booking management; when it is off, only sync
            // is cleared.
            btnSwitchToMulti.setOnClickListener(v -> {
                if (!sync.get()) {
                    sync.set(true);
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    } else {
                        if (editApptDialog != null && editApptDialog.isShowing()) {
                            editApptDialog.dismiss();
                        }

                        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                            fragmentBookingManagement.displayMultiTech(order);
                        } else sync.set(false);

                    }
                }
            });
            // These lines enable the two switch buttons only for orders with no group. Multi-tech
            // also needs booking management, while group switching is allowed in both modes.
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

            // Compares calendar days as MM/dd/yyyy strings, ignoring the time. Example: an order
            // on 03/05 viewed on 03/06 gets a disabled, half-faded check-in button.
            String orderDate = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate());
            String today = DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date());

            if (!orderDate.equals(today)) {
                btnCheckIn.setEnabled(false);
                btnCheckIn.setAlpha(0.5f);
            }

            editApptDialog = new Dialog(getContext());
            editApptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editApptDialog.setContentView(promptsView);
            // The window is shown first and then adjusted. Its background is made transparent, and
            // it is placed at the center with y -150, which moves it up from the center.
            editApptDialog.show();
            editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wmlp = editApptDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = -150;
            editApptDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean cancelAppt(Order order) {
        Dialog dialogConfirm = new Dialog(getContext());
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);

        Button btnOk = promptsView.findViewById(R.id.btnOK);
        Button btnCancel = promptsView.findViewById(R.id.btnCancel);
        TextView txtMessage = promptsView.findViewById(R.id.txtMessage);
        TextView txtTitle = promptsView.findViewById(R.id.txtTitle);
        txtTitle.setText("  Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");

        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(promptsView);
        // A touch outside does not close the dialog, and back-cancel and the cancel button both
        // clear sync, so sync is released whichever way the user leaves.
        dialogConfirm.setCanceledOnTouchOutside(false);
        dialogConfirm.setOnCancelListener(d -> sync.set(false));

        btnCancel.setOnClickListener(view -> {
            dialogConfirm.dismiss();
            sync.set(false);
        });

        // The row is removed from the adapter before the server answers, so a failed cancel shows
        // a warning while the row is already gone from this list.
        btnOk.setOnClickListener(v -> {
            new CancelApptTask(FragmentReportByTech.this).execute(order);
            apptAdapter.getLstOrder().remove(order);
            apptAdapter.notifyDataSetChanged();
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            dialogConfirm.dismiss();

        });

        dialogConfirm.show();
        dialogConfirm.getWindow().setGravity(Gravity.CENTER);
        // Fixes the width at 700 pixels and lets the height follow the content.
        dialogConfirm.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
        return true;
    }

    /**
     * Part of ApptAction; here it returns false and takes no action.
     */
    @Override
    public boolean changeAppt(Order order) {
        return false;
    }

    /**
     * Sends the order id only; the reminder itself is sent by the order model.
     */
    private void reminderAppointment(Order order) {
        new ReminderApptTask(FragmentReportByTech.this).execute(order.getId());
    }

    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<FragmentReportByTech> reportByTechWeakReference;

        ReminderApptTask(FragmentReportByTech context) {
            reportByTechWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Long... values) {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context == null || !context.isSafe()) {
                return null;
            }
            try {
                Long orderId = values[0];
                context.mDatabase.getOrderModel().reminderAppointment(orderId);
                return Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.hideProcessing();
                // success
                if (Objects.equals(result, Boolean.TRUE)) {
                    context.showDialog(context.getString(R.string.information), "The reminder has been sent successfully.");
                }
                cancel(true);
                context.sync.set(false);
            }
        }
    }

    /**
     * Changes the order in memory to walk-in status and stamps the walk-in, order and
     * last-modified times with the current moment before the update is sent.
     */
    private void toGuestListAppointment(Order order) {
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new UpdateStatusOrderTask(FragmentReportByTech.this).execute(order);
    }

    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportByTech> reportByTechWeakReference;
        /**
         * Set only after a successful update and used by onPostExecute to remove that exact order
         * from the adapter list.
         */
        private Order updatedOrder;

        UpdateStatusOrderTask(FragmentReportByTech context) {
            reportByTechWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... values) {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context == null || !context.isSafe()) {
                return null;
            }
            try {
                Order order = values[0];
                context.mDatabase.getOrderModel().updateOrder(order);
                updatedOrder = order;
                return Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the in-memory order goes back to APPT, but the walk-in and date
                // fields set earlier keep their new values.
                values[0].setStatus(OrderStatus.APPT);
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.hideProcessing();
                // success
                if (Objects.equals(result, Boolean.TRUE)) {
                    context.requiredFieldInForm("The appointment has been updated successfully.");
                    // The checked-in order leaves this list, because it is no longer an APPT
                    // order.
                    context.apptAdapter.getLstOrder().remove(updatedOrder);
                    context.apptAdapter.notifyDataSetChanged();
                } else {
                    context.showDialog(context.getString(R.string.warning), "The appointment could not be updated.");
                }
                cancel(true);
                context.sync.set(false);
            }
        }
    }

    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentReportByTech> reportByTechWeakReference;

        CancelApptTask(FragmentReportByTech context) {
            reportByTechWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... values) {
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context == null || !context.isSafe()) {
                return null;
            }
            try {
                Order order = values[0];
                // The status and note are changed on the order object before the update, so the
                // same object removed from the adapter now holds CANCELLED.
                order.setInterest("cancel order from APPT");
                order.setStatus(OrderStatus.CANCELLED);
                context.mDatabase.getOrderModel().updateOrder(order);
                return Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();

            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the fragment was already gone, so nothing is shown and sync is not
            // touched here.
            if (result == null) return;
            FragmentReportByTech context = reportByTechWeakReference.get();
            if (context != null && context.isSafe()) {
                context.hideProcessing();
                // success
                if (Objects.equals(result, Boolean.TRUE)) {
                    context.requiredFieldInForm("The appointment has been updated successfully.");
                } else {
                    context.showDialog(context.getString(R.string.warning), "The appointment could not be cancelled.");
                }
                cancel(true);
                context.sync.set(false);
            }
        }
    }

    /**
     * Part of ApptAction; returns false, since check-in here runs through the dialog's check-in
     * button.
     */
    @Override
    public boolean checkInAppt(Order order) {
        return false;
    }

    /**
     * Links the appointment fragment that the edit and switch routes hand orders to, and whose
     * sync flag onStart clears.
     */
    public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    /**
     * Links the booking-management fragment that shows group and multi-tech orders. Its methods
     * are called directly when booking management is on, without a null check.
     */
    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }
}
