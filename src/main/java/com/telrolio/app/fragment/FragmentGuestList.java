/*
 * Runs the guest-list screen. It loads today's walk-in (WI) and TURN orders and the available
 * techs and staff, sorts them, binds them to list adapters, and fills a detail pane with the
 * selected order's services, drinks and customer figures. Loading and saving run in static
 * AsyncTask subclasses that hold the fragment through a WeakReference, re-check it with isSafe()
 * at each step, and usually finish by rebuilding the guest and tech lists on the UI thread.
 * Turn-tracker actions put a guest, or a placeholder "NA" customer, on a tech, switch the order to
 * TURN and save the tech's state into a per-day TechDaily row. The inherited sync flag acts as a
 * busy guard around dialogs, printing and reports, so every path that sets it has to clear it
 * again.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.GuestListAdapter;
import com.telrolio.app.adapter.GuestListDrinkAdapter;
import com.telrolio.app.adapter.GuestListServiceAdapter;
import com.telrolio.app.adapter.GuestListServiceCategoryAdapter;
import com.telrolio.app.adapter.GuestListTechAdapter;
import com.telrolio.app.adapter.GuestListTechFullAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.model.ClockinTurn;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TurnHistory;
import com.telrolio.app.presenter.CustomerCheckinDialogNew;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Uses members it does not declare, such as mDatabase, sync, isSafe(),
 * showProcessing/hideProcessing, showMessage, showDialog, setButtonEffect, hideSoftKeyboard and
 * backMainScreen. The code expects these from AbstractFragment or its ancestors.
 */
public class FragmentGuestList extends AbstractFragment {
    /**
     * The guest picked for the next tech assignment. UpdateTurnTracker reads it to choose between
     * the real customer and an NA placeholder, and null means no guest is picked. UnServiceOrder,
     * RemoveNATurnTracker and unSelect on a WI order reset it to null.
     */
    private Order currentOrder = null;
    private Button btnSortOrder;
    private TextView textSideNote;
    private TextView textColorCode;
    private TextView textRemarks;
    private TextView textPreference;
    private TextView textUpToDateSpending;
    private TextView textLastVisit;
    private TextView textTotalVisit;
    private TextView textTotalTrans;
    private TextView textTotalCancel;
    private TextView serviceText;
    private ListView serviceListView;
    private ListView drinkListView;
    private ListView techListView;
    private ListView techListView2;
    /**
     * The sorted tech list that the tech adapters, the add-turn spinner and getHighestTurn all
     * read. loadDataBackground and renderTechList replace it with a fresh list, so any adapter or
     * dialog built earlier keeps pointing at the old list.
     */
    public List<Tech> techs = new ArrayList<>();
    private ListView guestListView;
    /**
     * Today's WI orders followed by today's TURN orders. renderGuestList then sorts the list in
     * place by wiTime. Background tasks replace the whole list instead of editing it, except
     * CancelOrder, which removes one entry.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Total estimated minutes of the selected services in the last order that LoadDetailOrder or
     * EditCheckinOrder loaded. UpdateTurnTracker turns it into milliseconds (× 60 × 1000) to set a
     * tech's estimated free time.
     */
    private long totalEstimationTime = 0;
    /**
     * The fully loaded order that was last shown in the detail pane, and only when that order has
     * a customer. The history and print-label buttons act on it. UpdateTurnTracker keeps its
     * selecting techs in step with currentOrder when both have the same id.
     */
    private Order currentOrderFull;
    /**
     * Index into orders that the side-notes tap handler uses. The handler checks it against
     * orders.size() before reading, so a stale value beyond the list is ignored.
     */
    public int selected = 0;
    /**
     * Stays false until the edit-turn passcode is entered correctly once. After that it stays true
     * for the life of this fragment instance, so later turn edits skip the prompt.
     */
    private boolean enableEditTurn = false;
    /**
     * True until the first manual-monitor render has given a turnOrder to each tech that still had
     * 0.
     */
    boolean initTurnOrder = true;
    /**
     * Saved by showCheckinOrderDialog so that EditCheckinOrder.onPostExecute can pass it to the
     * check-in dialog, because the task itself only carries the order.
     */
    Boolean isShowFull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        View view = inflater.inflate(R.layout.fragment_guest_list, container, false);
        final GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        serviceText = view.findViewById(R.id.serviceText);
        View viewSpaceRemain = view.findViewById(R.id.viewSpaceRemain);
        TextView tvRemainAmount = view.findViewById(R.id.tvRemainAmount);
        // When carry-over is disabled, both the remaining-amount label and its spacer are hidden,
        // so no gap is left in the row.
        if (!setting.getEnableCarryOver()) {
            viewSpaceRemain.setVisibility(View.GONE);
            tvRemainAmount.setVisibility(View.GONE);
        }

        View viewSpace = view.findViewById(R.id.viewSpace);
        TextView tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        if (!setting.getShowTotalAmountInTurn()) {
            viewSpace.setVisibility(View.GONE);
            tvTotalAmount.setVisibility(View.GONE);
        }

        textUpToDateSpending = (TextView) view.findViewById(R.id.textUpToDateSpending);
        textLastVisit = (TextView) view.findViewById(R.id.textLastVisit);
        textTotalVisit = (TextView) view.findViewById(R.id.textTotalVisit);
        textTotalTrans = (TextView) view.findViewById(R.id.textTotalTrans);
        textTotalCancel = (TextView) view.findViewById(R.id.textTotalCancel);

        btnSortOrder = view.findViewById(R.id.btnSortOrder);
        // Flips the sort direction in the in-memory setting straight away. UpdateSetting then
        // saves it and calls renderGuestList, which reads the flag again to re-sort the orders and
        // relabel this button.
        btnSortOrder.setOnClickListener(v -> {
            setting.setGuestlistSortAsc(!setting.getGuestlistSortAsc());
            new UpdateSetting().setmReference(this)
                    .execute(setting);
        });
        // The up arrow shows ascending check-in time and the down arrow shows descending.
        // renderGuestList repeats the same text so the label follows each toggle.
        btnSortOrder.setText(Html.fromHtml(setting.getGuestlistSortAsc() ? "  Time &uarr;\nCheck-in" : "  Time &darr;\nCheck-in"));
        setButtonEffect(btnSortOrder, R.color.color_blue);

        textSideNote = view.findViewById(R.id.edtSideNotes);
        textSideNote.setMovementMethod(new ScrollingMovementMethod());
        // Opens the side-notes editor only for the order at the selected index, and only when that
        // order's customer phone is not the literal XXXXXXXXXX (compared case-insensitively). The
        // size and range checks make a tap on an empty or stale list do nothing.
        textSideNote.setOnClickListener(v -> {
            if (orders != null && orders.size() > 0) {
                if (selected >= 0 && selected < orders.size()) {
                    Order order = orders.get(selected);
                    if (order != null
                            && order.getCustomer() != null
                            && !"XXXXXXXXXX".equalsIgnoreCase(order.getCustomer().getPhone())) {
                        updateSideNotes(order);
                    }
                }
            }
        });
        textColorCode = view.findViewById(R.id.textColorCode);
        textRemarks = view.findViewById(R.id.textRemarks);
        textPreference = view.findViewById(R.id.textPreference);

        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(v -> {
            // Leaving for the main screen is blocked while the sync flag is set, so a dialog,
            // print or report that is running is not left behind.
            if (!sync.get()) {
                backMainScreen();
            }
        });

        techListView = view.findViewById(R.id.listTech);
        techListView2 = view.findViewById(R.id.listTech2);
        guestListView = view.findViewById(R.id.listGuest);
        serviceListView = view.findViewById(R.id.listService);
        drinkListView = view.findViewById(R.id.listDrinks);

        LinearLayout btnAddTurnBottom = view.findViewById(R.id.btnAddTurn);
        setButtonEffect(btnAddTurnBottom, R.color.color_blue);
        btnAddTurnBottom.setOnClickListener(v -> showAddTurnDialog());

        LinearLayout btnClockIn2 = view.findViewById(R.id.btnClockIn2);
        setButtonEffect(btnClockIn2, R.color.color_green);
        // Sets sync before opening the clock-in/out history. showClockInClockOutHistory clears it
        // only when no FragmentManager is found, so in the normal path the flag is still set when
        // this handler returns. The button at the next listener does exactly the same.
        btnClockIn2.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });

        LinearLayout btnClockIn = view.findViewById(R.id.btnClockIn);
        setButtonEffect(btnClockIn, R.color.color_green);
        btnClockIn.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });


        Button btnShowHistory = view.findViewById(R.id.btnShowHistory);
        setButtonEffect(btnShowHistory, R.color.color_blue);
        btnShowHistory.setOnClickListener(v -> {
            if (getContext() == null) return;

            // Customer history needs a report query, so it is refused while ConfigUtil reports the
            // network as offline, before the sync flag is touched.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }

            if (!sync.get()) {
                sync.set(true);
                // Only the order in the detail pane with a real customer phone gets a report.
                // Otherwise sync is released at once. On the report path,
                // LoadDetailReport.onPostExecute releases it.
                if (currentOrderFull != null
                        && currentOrderFull.getCustomer() != null
                        && !"XXXXXXXXXX".equalsIgnoreCase(currentOrderFull.getCustomer().getPhone())) {
                    showCustomerDetailReport(currentOrderFull.getCustomer());
                } else {
                    sync.set(false);
                }
            }
        });

        Button btnCustomerCheckin = view.findViewById(R.id.btnCustomerCheckin);
        setButtonEffect(btnCustomerCheckin, R.color.color_blue);
        btnCustomerCheckin.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                // Builds a blank walk-in order with an empty Customer, WI type and status, and the
                // current time as check-in time. isNew=true makes showCheckinOrderDialog open the
                // dialog directly, with no background load and no bill report.
                Order order = new Order();
                order.setCustomer(new Customer());
                order.setType(OrderType.WI);
                order.setStatus(OrderStatus.WI);
                order.setWiTime(new Date());
                showCheckinOrderDialog(order, true, false);
            }
        });

        Button btnPrintNotCheckin = view.findViewById(R.id.btnPrintNotCheckin);
        setButtonEffect(btnPrintNotCheckin, R.color.color_green);
        btnPrintNotCheckin.setOnClickListener(view1 -> printNotCheckin());

        Button btnPrintCustFirst = view.findViewById(R.id.btnPrintCustFirst);
        setButtonEffect(btnPrintCustFirst, R.color.color_green);
        btnPrintCustFirst.setOnClickListener(v -> {
            // Prints a label only for an order that the detail pane has loaded and that has a
            // customer. Nothing happens before LoadDetailOrder has filled currentOrderFull.
            if (currentOrderFull != null && currentOrderFull.getCustomer() != null) {
                displayPrint(currentOrderFull);
            }
        });
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space and the layout
        // does not shift.
        if (!this.mDatabase.getGeneralSettingModel().getGeneralSetting().isPrintCustomerLabel()) {
            btnPrintCustFirst.setVisibility(View.INVISIBLE);
        }

        // First data load. Its onPostExecute also opens the top guest in the detail pane.
        new LoadDataBackground().setmReference(this).execute();

        return view;
    }

    /**
     * Public refresh entry. Unlike the first load, it shows no progress indicator when it starts
     * and does not refresh the detail pane.
     */
    public void reloadData() {
        new ReLoadDataBackground().setmReference(this).execute();
    }

    /**
     * Runs synchronously on the UI thread. If the printer is not connected it calls initialize
     * once and checks again, then either prints or shows a message. sync is cleared at the end on
     * both branches.
     */
    private void printNotCheckin() {
        if (!sync.get()) {
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                PrinterUtils.printNotCheckin();
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
            sync.set(false);
        }
    }

    /**
     * Same connect-once-then-check sequence as printNotCheckin, but prints the customer label for
     * the given order.
     */
    private void displayPrint(Order order) {
        if (!sync.get()) {
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                PrinterUtils.printCustFirst(order);
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
            sync.set(false);
        }
    }

    /**
     * Initial load task. doInBackground replaces techs and orders. onPostExecute renders both
     * lists and then loads the detail of the first order.
     */
    private static class LoadDataBackground extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<FragmentGuestList> mReference;

        LoadDataBackground setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Runs off the UI thread and assigns new lists to techs and orders. Nothing is
                // rendered until onPostExecute.
                return fragment.loadDataBackground();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // renderGuestList sorts orders before get(0) below, so the detail pane opens the
                // top row in the current sort direction.
                fragment.renderGuestList();
                fragment.renderTechList();
                if (fragment.orders != null && fragment.orders.size() > 0) {
                    fragment.displayDetailOrder(fragment.orders.get(0));
                }
            }
        }
    }

    /**
     * Same reload as LoadDataBackground, but it overrides no onPreExecute, so no progress
     * indicator is shown at the start. It also leaves the detail pane unchanged. hideProcessing is
     * still called at the end.
     */
    private static class ReLoadDataBackground extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<FragmentGuestList> mReference;

        ReLoadDataBackground setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                return fragment.loadDataBackground();
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                fragment.renderGuestList();
                fragment.renderTechList();
                cancel(true);
            }
        }
    }

    /**
     * Reads techs and orders from the local model, with order queries starting at the beginning of
     * today. TURN orders are appended after the WI orders, and renderGuestList later re-sorts the
     * merged list by wiTime. Always returns true.
     */
    private boolean loadDataBackground() {

        techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        orders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));

        List<Order> turnOrders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));

        orders.addAll(turnOrders);

        return true;
    }

    /**
     * Reloads techs and sorts them with one of three comparators. Order-by-name takes priority,
     * then manual monitor, then the default turn-based order. It may give initial turn orders,
     * then binds either the compact adapter or, in manual-monitor mode, the full adapter, and
     * toggles which container is visible.
     */
    public void renderTechList() {
        Boolean isPriceRange = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByPriceRange();
        // Appointment-priority turns count only when turn-by-price-range is also enabled. With
        // price range off this is false whatever the priority setting says.
        Boolean isPriceRangePriority = isPriceRange && this.mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnPriorityAppts();
        // A null Boolean setting is treated as false here and in the next line. Later settings are
        // unboxed directly.
        Boolean clockIn = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? this.mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        Boolean orderByLastServ = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() != null ? this.mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() : false;
        techs = this.mDatabase.getTechModel().getAvailableTechsAndStaffs();
        Boolean manualMonitor = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor();
        Boolean orderByTurns = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByTurn();
        Boolean busyRemain = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getBusyRemain();
        // Name mode puts active techs first, then the earlier clock-in when both techs have one
        // and the times differ, then nickname ignoring case. If either clock-in is null, the order
        // goes straight to nickname.
        if (this.mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByName()) {
            // order by name
            Collections.sort(techs, (tech1, tech2) -> {
                if (tech1.getActive() != null && tech1.getActive() && (tech2.getActive() == null || !tech2.getActive())) {
                    return -1;
                } else if ((tech1.getActive() == null || !tech1.getActive()) && tech2.getActive() != null && tech2.getActive()) {
                    return 1;
                } else {
                    if ((tech1.getClockin() != null
                            && tech2.getClockin() != null) && !tech1.getClockin().equals(tech2.getClockin())) {
                        return tech1.getClockin().compareTo(tech2.getClockin());
                    }
                    return tech1.getNickName().compareToIgnoreCase(tech2.getNickName());
                }
            });
        } else if (manualMonitor) {
            boolean finalClockIn = clockIn;
            Collections.sort(techs, (tech1, tech2) -> {
                if (tech1.getActive() != null && tech1.getActive() && (tech2.getActive() == null || !tech2.getActive())) {
                    return -1;
                } else if ((tech1.getActive() == null || !tech1.getActive()) && tech2.getActive() != null && tech2.getActive()) {
                    return 1;
                } else {
                    if (orderByTurns) {
                        // Turns are scaled by 100 and rounded, so values closer than about 0.005
                        // count as equal. Example: 1.5 against 1.25 gives 150 − 125 = 25, which is
                        // positive, so the tech with 1.25 sorts first.
                        if (Math.round(tech1.getTurn() * 100.0)
                                - Math.round(tech2.getTurn() * 100.0) != 0) {
                            return (int) (Math.round(tech1.getTurn() * 100.0)
                                    - Math.round(tech2.getTurn() * 100.0));
                        }
                    }
                    if ((tech1.getClockin() != null && tech2.getClockin() != null) && !tech1.getClockin().equals(tech2.getClockin())) {
                        return tech1.getClockin().compareTo(tech2.getClockin());
                    } else if (tech1.getClockin() != null && tech2.getClockin() == null) {
                        return -1;
                    } else if (tech1.getClockin() == null && tech2.getClockin() != null) {
                        return 1;
                    }

                    // With clock-in tracking on, ties after the clock-in comparison are broken by
                    // name. Without it, yesterday's turn, scaled by 100 in the same way, decides
                    // first.
                    if (finalClockIn) {
                        return tech1.getNickName().compareToIgnoreCase(tech2.getNickName());
                    } else if (Math.round(tech1.getYesterdayTurn() * 100.0)
                            - Math.round(tech2.getYesterdayTurn() * 100.0) != 0) {
                        return (int) (Math.round(tech1.getYesterdayTurn() * 100.0)
                                - Math.round(tech2.getYesterdayTurn() * 100.0));
                    } else {
                        return tech1.getNickName().compareToIgnoreCase(tech2.getNickName());
                    }
                }
            });

        } else {
            // Default mode puts active techs first. Unless busyRemain is set, free techs come
            // before busy ones. Then lower turn, or lower appointment-priority turn when that
            // setting applies. Then optional last-service rules, then clock-in, then name or
            // yesterday turn as in manual mode.
            boolean finalClockIn1 = clockIn;
            boolean finalOrderByLastServ = orderByLastServ;
            Collections.sort(techs, (tech1, tech2) -> {
                if (tech1.getActive() != null && tech1.getActive() && (tech2.getActive() == null || !tech2.getActive())) {
                    return -1;
                } else if ((tech1.getActive() == null || !tech1.getActive()) && tech2.getActive() != null && tech2.getActive()) {
                    return 1;
                } else {
                    // busyRemain keeps busy techs in their turn position. Without it, a busy tech
                    // drops below every free tech of the same active state.
                    if (!busyRemain) {
                        if (tech1.getBusy() && !tech2.getBusy()) {
                            return 1;
                        } else if (!tech1.getBusy() && tech2.getBusy()) {
                            return -1;
                        }
                    }
                    // Either the appointment-priority turn or the plain turn is compared, never
                    // both. A tie on the chosen value falls through to the rules below.
                    if (isPriceRangePriority) {
                        if (Math.round(tech1.getTurnPriorAppt() * 100.0)
                                - Math.round(tech2.getTurnPriorAppt() * 100.0) != 0) {
                            return (int) (Math.round(tech1.getTurnPriorAppt() * 100.0)
                                    - Math.round(tech2.getTurnPriorAppt() * 100.0));
                        }
                    } else if (Math.round(tech1.getTurn() * 100.0)
                            - Math.round(tech2.getTurn() * 100.0) != 0) {
                        return (int) (Math.round(tech1.getTurn() * 100.0)
                                - Math.round(tech2.getTurn() * 100.0));
                    }
                    // Only when order-by-last-service is on and busyRemain is off. Techs with at
                    // least one transaction come before those with none. Then a null timeAvailable
                    // comes first, then the earlier timeAvailable, and the same three steps repeat
                    // on prevTimeAvailable.
                    if (finalOrderByLastServ && !busyRemain) {
                        if (tech2.getTotalTrans() == 0 && tech1.getTotalTrans() > 0) {
                            return -1;
                        } else if (tech1.getTotalTrans() == 0 && tech2.getTotalTrans() > 0) {
                            return 1;
                        } else if (tech1.getTimeAvailable() == null && tech2.getTimeAvailable() != null) {
                            return -1;
                        } else if (tech1.getTimeAvailable() != null && tech2.getTimeAvailable() == null) {
                            return 1;
                        } else if (tech1.getTimeAvailable() != null && tech2.getTimeAvailable() != null && tech1.getTimeAvailable().compareTo(tech2.getTimeAvailable()) != 0) {
                            return tech1.getTimeAvailable().compareTo(tech2.getTimeAvailable());
                        } else if (tech1.getPrevTimeAvailable() == null && tech2.getPrevTimeAvailable() != null) {
                            return -1;
                        } else if (tech1.getPrevTimeAvailable() != null && tech2.getPrevTimeAvailable() == null) {
                            return 1;
                        } else if (tech1.getPrevTimeAvailable() != null && tech2.getPrevTimeAvailable() != null && tech1.getPrevTimeAvailable().compareTo(tech2.getPrevTimeAvailable()) != 0) {
                            return tech1.getPrevTimeAvailable().compareTo(tech2.getPrevTimeAvailable());
                        }
                    }
                    // Clock-in tie-break: an earlier clock-in wins, and any clocked-in tech comes
                    // before one with no clock-in.
                    if ((tech1.getClockin() != null && tech2.getClockin() != null) && !tech1.getClockin().equals(tech2.getClockin())) {
                        return tech1.getClockin().compareTo(tech2.getClockin());
                    } else if (tech1.getClockin() != null && tech2.getClockin() == null) {
                        return -1;
                    } else if (tech1.getClockin() == null && tech2.getClockin() != null) {
                        return 1;
                    }

                    if (finalClockIn1) {
                        return tech1.getNickName().compareToIgnoreCase(tech2.getNickName());
                    } else if (Math.round(tech1.getYesterdayTurn() * 100.0)
                            - Math.round(tech2.getYesterdayTurn() * 100.0) != 0) {
                        return (int) (Math.round(tech1.getYesterdayTurn() * 100.0)
                                - Math.round(tech2.getYesterdayTurn() * 100.0));
                    } else {
                        return tech1.getNickName().compareToIgnoreCase(tech2.getNickName());
                    }
                }
            });
        }
        // Runs once per fragment instance, on the first manual-monitor render. Each tech whose
        // turnOrder is still 0 gets its sorted index. Example: sorted [A(0), B(0), C(5)] gives A
        // 0, B 1, and C keeps 5. The flag is cleared before the loop.
        if (manualMonitor && initTurnOrder) {
            initTurnOrder = false;
            // init turn order on 1st load
            for (int i = 0; i < techs.size(); i++) {
                Tech tech = techs.get(i);
                if (tech.getTurnOrder() == 0) {
                    tech.setTurnOrder(i);
                }
            }
        }

        // Sorting and turn-order setup above still run when the fragment is detached; only adapter
        // binding is skipped.
        if (getContext() == null) return;
        GuestListTechAdapter guestListTechAdapter = new GuestListTechAdapter(getContext(), techs, this);
        techListView.setAdapter(guestListTechAdapter);

        // show/hide manual monitor
        if (manualMonitor) {
            GuestListTechFullAdapter guestListTechFullAdapter = new GuestListTechFullAdapter(getContext(), techs, this);
            techListView2.setAdapter(guestListTechFullAdapter);
            ((View) this.techListView2.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View) this.techListView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) this.techListView2.getParent().getParent()).setVisibility(View.GONE);
            ((View) this.techListView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-sorts orders by check-in time in the direction saved in GeneralSetting, refreshes the
     * sort button text, collapses every row's full-mobile view, and binds a new GuestListAdapter.
     * Returns early when there is no context.
     */
    public void renderGuestList() {
        if (getContext() == null) return;
        GeneralSetting setting = this.mDatabase.getGeneralSettingModel().getGeneralSetting();
        btnSortOrder.setText(Html.fromHtml(setting.getGuestlistSortAsc() ? "  Time &uarr;\nCheck-in" : "  Time &darr;\nCheck-in"));
        // sort order
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order arg0, Order arg1) {
                // When either order has a null wiTime, compare returns 1 without looking at the
                // sort direction.
                int flag = 1;
                if (arg0.getWiTime() != null && arg1.getWiTime() != null) {
                    // The direction becomes a sign on the date comparison. Example: descending
                    // with arg0 earlier gives compareTo −1 × −1 = 1, so the later check-in is
                    // listed first.
                    flag = setting.getGuestlistSortAsc() ? 1 : -1;
                    flag *= arg0.getWiTime().compareTo(arg1.getWiTime());
                }
                return flag;
            }
        });
        // show orders
        if (orders != null) {
            for (Order order : orders) {
                // Each render resets the expanded mobile view on every order, so no row stays
                // expanded after a refresh.
                order.setEnableFullMobile(false);
            }
        }
        GuestListAdapter guestListAdapter = new GuestListAdapter(getContext(), orders, this);
        guestListView.setAdapter(guestListAdapter);
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    /**
     * Re-renders so the new adapter is built after the selection has changed.
     */
    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
        renderGuestList();
    }

    public void cancelOrder(Order order) {
        new CancelOrder().setmReference(this)
                .execute(order);
    }

    /**
     * Marks the order CANCELLED with a fixed interest note, saves it through updateOrder, and
     * removes the same object from orders. Only the guest list is re-rendered, and nothing is
     * re-queried.
     */
    private static class CancelOrder extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        CancelOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Order order = params[0];

                order.setInterest("cancel order from guest list");
                order.setStatus(OrderStatus.CANCELLED);

                fragment.mDatabase.getOrderModel().updateOrder(order);

                fragment.orders.remove(order);

                return true;

            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();

                fragment.renderGuestList();
            }
        }
    }

    /**
     * A WI order is only deselected locally. Any other status goes through UnServiceOrder, which
     * takes it off its techs and returns it to WI.
     */
    public void unSelect(Order order) {
        if (order.getStatus() == OrderStatus.WI) {
            // remove WI from guest selection
            currentOrder = null;
            renderGuestList();
        } else {
            new UnServiceOrder().setmReference(this)
                    .execute(order);
        }

    }

    /**
     * Undoes a turn assignment. The order's customer is removed from each assigned tech, the order
     * becomes WI with a fresh check-in time and no selecting techs, it is saved, and orders is
     * reloaded. Both current-order fields are cleared.
     */
    private static class UnServiceOrder extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        UnServiceOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                Order order = params[0];
                // remove from turn tracker
                for (Tech tech : order.getSelectingTechs()) {
                    Tech tech1 = fragment.mDatabase.getTechModel().findTechByIdInCache(tech.getId());

                    tech1.removeTurnTracker(order.getCustomer());
                    if (tech1.getTurnTrackers().isEmpty()) {
                        tech1.setBusy(false);
                        if (tech1.getTimeAvailable() == null) {
                            tech1.setTimeAvailable(new Date());
                        }
                        tech1.setEstTimeAvailable(null);
                    } else {
                        tech1.setBusy(true);
                    }

                    // In this task the TechDaily row is written only while ConfigUtil reports the
                    // network as offline.
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        fragment.updateTechDaily(tech1);
                    }
                }

                // A new wiTime moves the guest to the position of a fresh check-in once the list
                // is re-sorted.
                order.setStatus(OrderStatus.WI);
                order.setWiTime(new Date());
                order.setSelectingTechs(new ArrayList<>());

                fragment.mDatabase.getOrderModel().updateOrder(order);

                // orders is rebuilt from the model instead of being edited, so the WI-then-TURN
                // shape and today's date filter match loadDataBackground.
                fragment.orders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
                List<Order> turnOrders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));

                fragment.orders.addAll(turnOrders);

                fragment.currentOrder = null;
                fragment.currentOrderFull = null;

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();

                fragment.renderTechList();
            }
        }
    }


    public void updateCustomerToTurnTracker(Tech tech) {
        new UpdateTurnTracker().setmReference(this)
                .execute(tech);
    }

    public void addNACustomerToTurnTracker(Tech tech) {
        new AddNATurnTracker().setmReference(this)
                .execute(tech);
    }

    public void removeNAFromTurnTracker(Tech tech) {
        new RemoveNATurnTracker().setmReference(this)
                .execute(tech);
    }

    /**
     * Skipped for a customer whose phone is the literal XXXXXXXXXX. Otherwise ReminderOrder asks
     * the order model to send the reminder for the order id.
     */
    public void reminderCheckIn(Order order) {
        if (!order.getCustomer().getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
            new ReminderOrder().setmReference(this)
                    .execute(order);
        }
    }

    /**
     * Calls reminderCheckin with the order id in the background. Because doInBackground returns
     * true whenever the fragment is still usable, the SMS-sent message appears after every call
     * that completes.
     */
    private static class ReminderOrder extends AsyncTask<Order, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        ReminderOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Order... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Order order = params[0];

                fragment.mDatabase.getOrderModel().reminderCheckin(order.getId());

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                if (result)
                    fragment.showMessage("Check-in Reminder SMS sent");

                cancel(true);
            }
        }
    }

    /**
     * Assigns the tech. With a current guest, the order becomes TURN, the tech is added to the
     * order (and to currentOrderFull when the ids match), the order is saved, and the customer is
     * tracked on the tech. With no guest, an NA placeholder is tracked. Either way the tech
     * becomes busy, is saved, and orders is reloaded.
     */
    private static class UpdateTurnTracker extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        UpdateTurnTracker setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];

                if (fragment.currentOrder != null) {
                    fragment.currentOrder.setStatus(OrderStatus.TURN);
                    // A null selecting-tech list is replaced with an empty one before adding, here
                    // and for currentOrderFull below.
                    if (fragment.currentOrder.getSelectingTechs() == null) {
                        fragment.currentOrder.setSelectingTechs(new ArrayList<>());
                    }
                    fragment.currentOrder.addSelectingTech(tech);

                    fragment.mDatabase.getOrderModel().updateOrder(fragment.currentOrder);

                    if (fragment.currentOrderFull != null
                            && Objects.equals(fragment.currentOrder.getId(), fragment.currentOrderFull.getId())) {
                        if (fragment.currentOrderFull.getSelectingTechs() == null) {
                            fragment.currentOrderFull.setSelectingTechs(new ArrayList<>());
                        }
                        fragment.currentOrderFull.addSelectingTech(tech);

                    }

                    tech.addTurnTracker(fragment.currentOrder.getCustomer());
                    // The estimated free time is now plus totalEstimationTime minutes. Example: 45
                    // minutes gives now + 45 × 60 × 1000 = now + 2,700,000 ms.
                    tech.setEstTimeAvailable(new Date(new Date().getTime() + fragment.totalEstimationTime * 60 * 1000));
                } else {
                    tech.setEstTimeAvailable(null);
                    // The NA placeholder has id 0 and first name "NA", and no free-time estimate
                    // is set. AddNATurnTracker builds the same placeholder.
                    Customer cust = new Customer();
                    cust.setId(0L);
                    cust.setFirstName("NA");
                    tech.addTurnTracker(cust);
                }
                // Start time and busy state are set on both branches before updateTechDaily saves
                // them.
                tech.setStartTime(new Date());
                tech.setBusy(true);

                fragment.updateTechDaily(tech);

                fragment.orders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
                List<Order> turnOrders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));

                fragment.orders.addAll(turnOrders);

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();
                fragment.renderTechList();
            }
        }
    }

    /**
     * Removes NA entries from the tech through removeNaFromTurn. If no trackers remain, it frees
     * the tech, fills timeAvailable if unset and clears the estimate. It then saves, clears
     * currentOrder and reloads orders. onPostExecute also blanks the detail pane with an empty
     * Order.
     */
    private static class RemoveNATurnTracker extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        RemoveNATurnTracker setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];
                tech.removeNaFromTurn();
                if (tech.getTurnTrackers().isEmpty()) {
                    if (tech.getTimeAvailable() == null) {
                        tech.setTimeAvailable(new Date());
                    }
                    tech.setBusy(false);
                    tech.setEstTimeAvailable(null);
                }
                fragment.updateTechDaily(tech);

                fragment.currentOrder = null;
                fragment.orders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
                List<Order> turnOrders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));

                fragment.orders.addAll(turnOrders);

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();
                fragment.renderTechList();
                fragment.renderOrderDetail(new Order());
            }
        }
    }

    /**
     * Puts an NA placeholder on the tech without touching any order. The tech becomes busy from
     * now with no estimate, is saved, and orders is reloaded.
     */
    private static class AddNATurnTracker extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        AddNATurnTracker setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];
                tech.setEstTimeAvailable(null);
                Customer cust = new Customer();
                cust.setId(0l);
                cust.setFirstName("NA");
                tech.addTurnTracker(cust);
                tech.setStartTime(new Date());
                tech.setBusy(true);

                fragment.updateTechDaily(tech);

                fragment.orders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
                List<Order> turnOrders = fragment.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));

                fragment.orders.addAll(turnOrders);

                return true;

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();
                fragment.renderTechList();

                cancel(true);
            }
        }
    }

    /**
     * Public entry that saves a tech bill detail. When updateTurnOrder is true, every tech in
     * techs gets its TechDaily rewritten first. No tech is attached, so no turn history is
     * changed.
     */
    public void updateTurnOrder(TechBillDetail techBillDetail, boolean updateTurnOrder) {
        new UpdateTurnOrderTask().setmReference(this).setUpdateTurnOrder(updateTurnOrder)
                .execute(techBillDetail);
    }

    /**
     * Saves a TechBillDetail. The optional tech and the flag are set through fluent setters before
     * execute. onPostExecute only re-renders the tech list and ignores the returned detail.
     */
    private static class UpdateTurnOrderTask extends AsyncTask<TechBillDetail, Void, TechBillDetail> {

        private WeakReference<FragmentGuestList> mReference;
        private Tech tech;
        private boolean updateTurnOrder = false;

        public UpdateTurnOrderTask setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        UpdateTurnOrderTask setUpdateTurnOrder(boolean updateTurnOrder) {
            this.updateTurnOrder = updateTurnOrder;
            return this;
        }

        UpdateTurnOrderTask setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected TechBillDetail doInBackground(TechBillDetail... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                // Saves the current state of every tech, for example after the turn order has been
                // changed elsewhere.
                if (updateTurnOrder) {
                    for (Tech tech : fragment.techs) {
                        fragment.updateTechDaily(tech);
                    }
                }

                TechBillDetail techBillDetail = params[0];
                // For a detail not yet tied to a bill, the tech's turn history is adjusted by its
                // noOfTurn before the tech's TechDaily is saved.
                if (tech != null && techBillDetail != null && techBillDetail.getTechBillId() == null) {
                    tech.updateTurnHistory(techBillDetail, techBillDetail.getNoOfTurn());
                }
                if (tech != null) {
                    fragment.updateTechDaily(tech);
                }
                if (techBillDetail != null) {
                    // Returns the detail as saved by the tech-bill model. A null input returns
                    // null, and only the tech-related steps run.
                    return fragment.mDatabase.getTechBillModel().updateTechBillDetail(techBillDetail);
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(TechBillDetail techBillDetail) {
            super.onPostExecute(techBillDetail);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderTechList();

            }
        }
    }

    /**
     * Confirmation for pairing the given order's customer with the tech. Add calls
     * updateCustomerToTurnTracker and Remove calls removeNAFromTurnTracker. sync is cleared on
     * each button and again by the dismiss listener.
     */
    public void renderSelectDialog(Order order, Tech tech) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select TURN for " + tech.getNickName());
        View view = getLayoutInflater().inflate(R.layout.layout_confirm_turn, null);
        // custom view reside here
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        // Needs the order's customer to have a first name, which is shown in upper case.
        textView.setText(String.format("ADD to Turn Tracker w/ cust: %s", order.getCustomer().getFirstName().toUpperCase()));
        TextView textWarning = (TextView) view.findViewById(R.id.textWarning);
        // Warns in the dialog when the tech has an upcoming appointment, using the tech's own
        // appointment text.
        if (tech.hasNextAppointment()) {
            textWarning.setText(tech.getNextAppointmentWithCust());
            textWarning.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        AlertDialog mDialog = builder.create();
        mDialog.setIcon(android.R.drawable.ic_dialog_alert);
        mDialog.setOnDismissListener(dialog -> sync.set(false));
        mDialog.show();

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // After show(), the window width is fixed at 700 px and the height wraps its content.
        mDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);

        Button buttonAdd = view.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(v -> {
            updateCustomerToTurnTracker(tech);
            sync.set(false);
            mDialog.dismiss();
        });

        Button buttonRemove = view.findViewById(R.id.buttonRemove);
        buttonRemove.setOnClickListener(v -> {
            removeNAFromTurnTracker(tech);
            sync.set(false);
            mDialog.dismiss();
        });
    }

    /**
     * Variant where the Add button carries the guest's first name and puts that guest on the tech,
     * while the other button puts an NA placeholder on the tech. sync is released as in
     * renderSelectDialog.
     */
    public void renderSelectDialog2(Order order, Tech tech) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add '" + tech.getNickName().toUpperCase() + "' to Turn Tracker with Customer:");
        View view = getLayoutInflater().inflate(R.layout.layout_confirm_turn_2, null);
        // custom view reside here
        TextView textWarning = (TextView) view.findViewById(R.id.textWarning);
        if (tech.hasNextAppointment()) {
            textWarning.setText(tech.getNextAppointmentWithCust());
            textWarning.setVisibility(View.VISIBLE);
        }
        builder.setView(view);
        AlertDialog mDialog = builder.create();
        mDialog.setIcon(android.R.drawable.ic_dialog_alert);
        mDialog.setOnDismissListener(dialog -> sync.set(false));
        mDialog.show();

        mDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);

        Button buttonAdd = view.findViewById(R.id.buttonAdd);
        buttonAdd.setText(order.getCustomer().getFirstName().toUpperCase());
        buttonAdd.setOnClickListener(v -> {
            updateCustomerToTurnTracker(tech);
            sync.set(false);
            mDialog.dismiss();
        });

        Button buttonRemove = view.findViewById(R.id.buttonRemove);
        buttonRemove.setOnClickListener(v -> {
            addNACustomerToTurnTracker(tech);
            sync.set(false);
            mDialog.dismiss();
        });
    }

    /**
     * Editing a ticket's turn needs the network. Offline, only a warning is shown.
     */
    public void editTurnDetail(Tech tech, TechBillDetail techBillDetail, int index) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }
        showTurnDialog(tech, techBillDetail, index);
    }

    /**
     * Edits the turn count of one tech bill detail. The user can take the amount from one of the
     * tech's first two pre-applied turns, which is then used up, or type an amount. The dialog
     * also lists up to two earlier unbilled tickets for reference.
     */
    private void showTurnDialog(Tech tech, TechBillDetail techBillDetail, int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("EDIT TURN");
        builder.setIcon(android.R.drawable.ic_menu_edit);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_edit_turn_dialog, null);
        builder.setView(view);

        // update dialog

        TextView tvAmount = (TextView) view.findViewById(R.id.textView);
        TextView tvNickName = (TextView) view.findViewById(R.id.textView1);
        TextView tvTicket = (TextView) view.findViewById(R.id.textView21);
        TextView tvTicketTime = (TextView) view.findViewById(R.id.textView22);

        tvAmount.setText("$" + FormatUtils.df2max.format(techBillDetail.getSubTotal()));
        tvNickName.setText(techBillDetail.getNickName());
        tvTicket.setText(String.format("Ticket %s", index + 1));
        tvTicketTime.setText(String.format("%s", DateUtil.formatDate(techBillDetail.getTransDate(), "h:mm a")));

        final EditText edittext = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        edittext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        edittext.setOnClickListener(v -> edittext.setText(""));

        final TextView edittextMsg = (TextView) view.findViewById(R.id.textViewErrorMessage);

        CheckBox cbTicket1 = (CheckBox) view.findViewById(R.id.cbTicket1);
        CheckBox cbTicket2 = (CheckBox) view.findViewById(R.id.cbTicket2);
        // The two checkboxes act as a pair: checking one unchecks the other and copies turn
        // history entry 0 or 1 into the amount box. Checking the second one needs at least two
        // history entries.
        cbTicket1.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                cbTicket2.setChecked(false);
                TurnHistory turnHistory = tech.getTurnHistoryList().get(0);
                edittext.setText(FormatUtils.df2max.format(turnHistory.getTurn()));
            }
        });
        cbTicket2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                TurnHistory turnHistory = tech.getTurnHistoryList().get(1);
                edittext.setText(FormatUtils.df2max.format(turnHistory.getTurn()));
                cbTicket1.setChecked(false);
            }
        });

        TextView tvTicket1Prefix = (TextView) view.findViewById(R.id.textTicket);
        TextView tvTicket1 = (TextView) view.findViewById(R.id.textTicket11);
        TextView tvTicketTime1 = (TextView) view.findViewById(R.id.textTicket12);
        TextView tvTicket2 = (TextView) view.findViewById(R.id.textTicket21);
        TextView tvTicketTime2 = (TextView) view.findViewById(R.id.textTicket22);

        ((View) tvTicket1Prefix.getParent()).setVisibility(View.GONE);
        ((View) tvTicketTime1.getParent().getParent().getParent()).setVisibility(View.GONE);
        ((View) tvTicketTime2.getParent().getParent().getParent()).setVisibility(View.GONE);

        // list earlier tickets without a bill
        for (int i = 0; i < tech.getTechBillDetails().size(); i++) {
            TechBillDetail billDetail = tech.getTechBillDetails().get(i);
            if (billDetail.getTechBillId() == null
                    && techBillDetail.getTechBillId() != null
                    && billDetail.getTransDate().before(techBillDetail.getTransDate())) {
                if (tvTicketTime1.getText().toString().isEmpty()) {
                    tvTicket1.setText(String.format("Ticket %s", i + 1));
                    tvTicketTime1.setText(String.format("%s", DateUtil.formatDate(billDetail.getTransDate(), "h:mm a")));
                    ((View) tvTicketTime1.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                    ((View) tvTicket1Prefix.getParent()).setVisibility(View.VISIBLE);
                } else if (tvTicketTime2.getText().toString().isEmpty()) {
                    tvTicket2.setText(String.format("Ticket %s", i + 1));
                    tvTicketTime2.setText(String.format("%s", DateUtil.formatDate(billDetail.getTransDate(), "h:mm a")));
                    ((View) tvTicketTime2.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                    ((View) tvTicket1Prefix.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }

        // The builder's OK handler only releases sync. After show(), the real OK handler replaces
        // it, so a validation error keeps the dialog open.
        builder.setCancelable(false).setPositiveButton("OK", (dialog12, which) -> sync.set(false))
                .setNegativeButton("CANCEL", (dialog1, id) -> {
                    hideSoftKeyboard(edittext);
                    dialog1.cancel();
                    sync.set(false);
                });
        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = 5;
        // sync is released as soon as the dialog appears, so it guards only opening the dialog,
        // not its whole lifetime.
        mDialog.setOnShowListener(dialog -> sync.set(false));
        mDialog.setOnDismissListener(dialog -> sync.set(false));
        mDialog.show();

        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The second checkbox wins if both are somehow set. −1 means no pre-applied turn was
            // picked.
            Integer ticketIndex = (cbTicket2.isChecked()) ? 1 : (cbTicket1.isChecked()) ? 0 : -1;

            Boolean canAdd = true;
            double turn = 0;
            if (!NumberUtil
                    .checkTextParseDouble(edittext.getText().toString())) {
                edittext.performClick();
                edittextMsg.setText("Please ENTER Turn Amt to Update !");
                canAdd = false;
            } else {
                turn = NumberUtil.parseDouble(edittext.getText().toString());
            }
            if (canAdd) {
                // The chosen pre-applied turn is used up: its date becomes the detail's
                // reservedDate and the entry is removed from the tech's list before the save.
                if (ticketIndex > -1) {
                    TurnHistory ticket = tech.getTurnHistoryList().get(ticketIndex);
                    techBillDetail.setReservedDate(ticket.getDate());
                    tech.getTurnHistoryList().remove(ticket);
                }
                techBillDetail.setNoOfTurn(turn);

                // Attaching the tech makes the task also update turn history and TechDaily along
                // with saving the bill detail.
                new UpdateTurnOrderTask().setTech(tech).setmReference(this)
                        .execute(techBillDetail);

                hideSoftKeyboard(edittext);
                mDialog.dismiss();
            }
        });
    }

    /**
     * In manual-monitor mode it loads today's tech bill report and opens
     * FragmentManualMonitorTurn. Otherwise it goes to the new-turn dialog, behind a passcode
     * prompt when passcodes are enabled and this fragment has not unlocked edits yet.
     */
    public void editTurn(Tech tech) {
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
            // from and to are the same MM/dd/yyyy string, so the report covers today only.
            String from = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            String to = from;
            new LoadTechBillReport().setTech(tech).setmReference(this)
                    .execute(String.valueOf(tech.getId()), from, to);
        } else {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnablePasscode()) {
                if (!enableEditTurn) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.layout_input_dialog, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Enable Edit TURN");
                    builder.setView(view);

                    // input box
                    TextView textView = (TextView) view.findViewById(R.id.textView1);
                    textView.setText("Enter Passcode:");
                    String passcode = mDatabase.getGeneralSettingModel().getGeneralSetting().getEditTurnPasscode();
                    // input box
                    final EditText edittext = (EditText) view.findViewById(R.id.editTextDialogUserInput);
                    edittext.setHint("");
                    edittext.setTextSize(30);
                    edittext.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    // Numeric password input of at most five characters.
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

                    final TextView edittextMsg = (TextView) view.findViewById(R.id.textViewErrorMessage);
                    edittextMsg.setPadding(0, 10, 0, 0);

                    // The builder's OK handler does nothing. It is replaced after show() so a
                    // wrong passcode keeps the dialog open.
                    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                            .setPositiveButton("OK", (dialog1, id) -> {

                            }).setNegativeButton("CANCEL", (dialog, id) -> {
                                hideSoftKeyboard(edittext);
                                sync.set(false);
                                dialog.cancel();
                            });
                    AlertDialog mDialog = builder.create();
                    if (edittext.getText().length() > 0) {
                        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    mDialog.show();

                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        Boolean canTurn = true;
                        String newLabel = edittext.getText().toString();
                        // Accepts ConfigUtil.MASTER_PASS exactly or the configured edit-turn
                        // passcode ignoring case. Success dismisses the prompt, unlocks later
                        // edits and opens the turn dialog. sync is cleared after every press,
                        // right or wrong.
                        if (ConfigUtil.MASTER_PASS.equals(newLabel) || newLabel.equalsIgnoreCase(passcode)) {
                            hideSoftKeyboard(edittext);
                        } else {
                            edittextMsg.setText("Incorrect passcode");
                            canTurn = false;
                        }

                        if (canTurn) {
                            mDialog.dismiss();
                            enableEditTurn = true;
                            showTurnDialog(tech);
                        }
                        sync.set(false);
                    });
                } else {
                    showTurnDialog(tech);
                }
            } else {
                showTurnDialog(tech);
            }
        }
    }

    /**
     * Sets a tech's turn to a typed number. The value is written to the in-memory Tech on the UI
     * thread, then EditTurnTask appends a TurnHistory entry and saves the TechDaily row.
     */
    private void showTurnDialog(Tech tech) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Edit " + tech.getNickName() + "'s NEW Turn");
        builder.setIcon(android.R.drawable.ic_menu_edit);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_input_dialog, null);
        builder.setView(view);

        // input box
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText("");
        final EditText edittext = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        edittext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        final TextView edittextMsg = (TextView) view.findViewById(R.id.textViewErrorMessage);

        builder.setCancelable(false).setPositiveButton("OK", (dialog12, which) -> sync.set(false))
                .setNegativeButton("CANCEL", (dialog1, id) -> {
                    hideSoftKeyboard(edittext);
                    dialog1.cancel();
                    sync.set(false);
                });
        AlertDialog mDialog = builder.create();
        // The keyboard opens with this dialog, unlike the ticket and add-turn dialogs, which keep
        // it hidden.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = 5;
        mDialog.setOnShowListener(dialog -> sync.set(false));
        mDialog.setOnDismissListener(dialog -> sync.set(false));
        mDialog.show();

        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Boolean canAdd = true;
            double turn = 0;
            if (!NumberUtil
                    .checkTextParseDouble(edittext.getText().toString())) {
                canAdd = false;
                edittext.requestFocus();
                edittextMsg.setText("Please enter number of TURN to update !");
            } else {
                turn = NumberUtil.parseDouble(edittext.getText().toString());
            }
            if (canAdd) {
                tech.setTurn(turn);

                new EditTurnTask().setmReference(this).execute(tech);

                hideSoftKeyboard(edittext);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Records the already-changed turn of the tech through addTurnHistory, then re-renders both
     * lists.
     */
    private static class EditTurnTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        EditTurnTask setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];

                fragment.addTurnHistory(tech);

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();
                fragment.renderTechList();

                cancel(true);
            }
        }
    }

    /**
     * Saves one tech's current state, including its whole turn history list, through
     * updateTechDaily, then re-renders both lists.
     */
    private static class UpdateTechDailyTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        UpdateTechDailyTask setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];

                fragment.updateTechDaily(tech);

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderGuestList();
                fragment.renderTechList();
            }
        }
    }

    /**
     * Largest turn among techs, starting from 0.0, so an empty list or only negative turns give
     * 0.0. Example: 2.0, 3.5 and 1.0 give 3.5.
     */
    private double getHighestTurn() {
        double highestTurn = 0.0;
        for (Tech tech : techs) {
            if (tech.getTurn() > highestTurn) {
                highestTurn = tech.getTurn();
            }
        }
        return highestTurn;
    }

    /**
     * Sets a clocking-in tech's starting turn. With apply-highest-turn on, it copies the current
     * maximum. Otherwise, if predefined turns are on for the setting and the tech and data exists,
     * it uses the time-slot table. Then it may stamp timeAvailable and saves through ClockInTask.
     */
    public void clockIn(Tech tech) {
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (setting.getApplyHighestTurn()) {
            tech.setTurn(getHighestTurn());
        } else if (setting.getApplyPredefinedTurn() && tech.isApplayPreDefineTurn()
                && setting.getPredefinedTurnData() != null) {
            // The predefined data is a JSON array of ClockinTurn, parsed with Gson through a
            // TypeToken for the generic list type.
            List<ClockinTurn> clockinTurns = new Gson().fromJson(setting.getPredefinedTurnData(),
                    new TypeToken<List<ClockinTurn>>() {}.getType());
            if (clockinTurns != null) {
                // apply the predefined turn of each time slot passed before clock-in
                for (ClockinTurn clockinTurn : clockinTurns) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        if (dateTimeFormat.parse(dateFormat.format(tech.getClockin()) + " " + clockinTurn.getTime()).getTime()
                                < tech.getClockin().getTime()) {
                            tech.setTurn(clockinTurn.getTurn());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Boolean clockInSetting = this.mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? this.mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        // With clock-in tracking on, a tech with no availability time counts as available from
        // this moment.
        if (clockInSetting && tech.getTimeAvailable() == null) {
            tech.setTimeAvailable(new Date());
        }
        new ClockInTask().setmReference(this).execute(tech);
    }

    private static class ClockInTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        ClockInTask setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Tech... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Tech tech = params[0];

                fragment.addTurnHistory(tech);

                return true;

            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.renderTechList();
            }
        }
    }

    /**
     * Loads today's TechDaily for the tech, or builds a new one for this station. It appends a
     * single TurnHistory entry holding the tech's new turn and the row's previous turn, copies the
     * tech's state over, and inserts or updates. updateTechDaily instead replaces the whole
     * history list.
     */
    private void addTurnHistory(Tech tech) {
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
        // A missing row, a null id or an id of 0 all mean the row has to be created.
        boolean isInsert = (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0);
        if (isInsert) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(tech.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
        }
        TurnHistory turnHistory = new TurnHistory();
        turnHistory.setDate(new Date());
        turnHistory.setTurn(tech.getTurn());
        // The old turn is read before setTurn further down overwrites it, so the entry keeps the
        // value from before the change.
        turnHistory.setOldTurn(techDaily.getTurn());// add old turn
        techDaily.getTurnHistoryList().add(turnHistory);

        techDaily.setAppointments(tech.getAppointments());
        techDaily.setTurnTrackers(tech.getTurnTrackers());
        techDaily.setQueued(tech.getQueued());
        techDaily.setClockin(tech.getClockin());

        // A busy tech saves the estimated free time and sets the row date to its start time. A
        // free tech saves timeAvailable instead. Only one of the two is copied on each call.
        if (tech.getBusy()) {
            techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
            techDaily.setDate(tech.getStartTime());
        } else {
            techDaily.setTimeAvailable(tech.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setActive(tech.getActive());

        if (isInsert) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }

    /**
     * Copies the tech's full state, including its whole turn history list, into today's TechDaily
     * row, creating the row when none exists. Most turn-tracker and clock-in tasks save through
     * this.
     */
    private void updateTechDaily(Tech tech) {
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
        boolean isInsert = (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0);
        if (isInsert) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(tech.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
        }

        techDaily.setTurnHistoryList(tech.getTurnHistoryList());
        techDaily.setAppointments(tech.getAppointments());
        techDaily.setTurnTrackers(tech.getTurnTrackers());
        techDaily.setQueued(tech.getQueued());
        techDaily.setClockin(tech.getClockin());

        if (tech.getBusy()) {
            techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
            techDaily.setDate(tech.getStartTime());
        } else {
            techDaily.setTimeAvailable(tech.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setActive(tech.getActive());

        if (isInsert) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }

    /**
     * Walks techs, skipping the target tech itself. At the first other tech with no clock-in, the
     * target takes that position and the rest move down one. Example: [X, A(in), B(out), C(out)]
     * gives X 2, B 3, C 4, and A is unchanged.
     */
    private void recalculateTurnOrder(Tech tech) {
        boolean addTurnMax = false;
        int index = 0;

        for (Tech item : techs) {
            if (tech.getId().longValue() != item.getId().longValue()) {
                index++;
            } else {
                continue;
            }
            if (!addTurnMax) {
                if (item.getClockin() == null) {
                    tech.setTurnOrder(index);
                    index++;
                    item.setTurnOrder(index);
                    addTurnMax = true;
                }
            } else {
                item.setTurnOrder(index);
            }
        }
    }

    /**
     * Needs the network. Lets the user pick a tech from a spinner of nicknames and add a
     * pre-applied turn with oldTurn 0.0. A tech may hold at most two, since a history of two or
     * more is refused. UpdateTechDailyTask then saves the tech.
     */
    private void showAddTurnDialog() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("ADD PRE-APPLY TURN FOR TECH");
        builder.setIcon(android.R.drawable.ic_input_add);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_add_turn_dialog, null);
        builder.setView(view);

        // tech selection
        List<String> techNames = new ArrayList<>();
        // Nicknames are added in techs order, so the spinner position used below indexes straight
        // into techs.
        for (int i = 0; i < techs.size(); i++) {
            techNames.add(techs.get(i).getNickName());
        }

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerTech);
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), techNames.toArray(new String[0]));
        dataAdapter.setBold(true);
        dataAdapter.setPaddingLeft(10);
        dataAdapter.setTextSize(22f);
        spinner.setAdapter(dataAdapter);

        // input box
        final EditText edittext = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        edittext.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        edittext.setOnClickListener(v -> edittext.setText(""));

        final TextView edittextMessage = (TextView) view.findViewById(R.id.textViewErrorMessage);

        builder.setCancelable(false).setPositiveButton("OK", (dialog12, which) -> sync.set(false))
                .setNegativeButton("CANCEL", (dialog1, id) -> {
                    hideSoftKeyboard(edittext);
                    dialog1.cancel();
                    sync.set(false);
                });
        final AlertDialog mDialog = builder.create();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = 5;
        mDialog.setOnShowListener(dialog -> sync.set(false));
        mDialog.setOnDismissListener(dialog -> sync.set(false));
        mDialog.show();

        // Handle POS button
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Boolean canAdd = true;
            Tech tech = techs.get(spinner.getSelectedItemPosition());

            double turn = 0;
            // More than one entry means the tech already has two pre-applied turns, so a third is
            // refused before the amount is checked.
            if (tech.getTurnHistoryList().size() > 1) {
                showMessage("Only 2 PRE-APPLY TURN Allowed");
                canAdd = false;
            } else if (!NumberUtil
                    .checkTextParseDouble(edittext.getText().toString())) {
                edittext.requestFocus();
                edittextMessage.setText("Please Enter Turn Amt to Add !");
                canAdd = false;
            } else {
                turn = NumberUtil.parseDouble(edittext.getText().toString());
            }
            if (canAdd) {
                TurnHistory turnHistory = new TurnHistory();
                turnHistory.setDate(new Date());
                turnHistory.setTurn(turn);
                turnHistory.setOldTurn(0.0);
                tech.addTurnHistory(turnHistory);

                new UpdateTechDailyTask().setmReference(this).execute(tech);

                hideSoftKeyboard(edittext);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Online, it loads the detail in parallel on the thread-pool executor. Offline, it shows only
     * an order already in the cache map, by calling onPostExecute directly. That path skips
     * onPreExecute and doInBackground, so totalEstimationTime keeps its previous value.
     */
    public void displayDetailOrder(Order order) {
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            new LoadDetailOrder().setmReference(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
        } else {
            if (mDatabase.getMapOrder().containsKey(order.getId())) {
                order = mDatabase.getMapOrder().get(order.getId());
                new LoadDetailOrder().setmReference(this).onPostExecute(order);
            }
        }
    }

    /**
     * Cache-first detail load. It uses the order-map entry when present, otherwise fetches the
     * full order and caches it. It also sums service minutes into totalEstimationTime.
     * onPostExecute fills the detail pane and customer statistics.
     */
    private static class LoadDetailOrder extends AsyncTask<Order, String, Order> {

        private WeakReference<FragmentGuestList> mReference;

        LoadDetailOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Order doInBackground(Order... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Order order1 = params[0];
                if (order1 == null)
                    return null;
                Order order2 = null;
                // Reset before summing, so the total reflects only this order, or stays 0 when the
                // full order cannot be fetched.
                fragment.totalEstimationTime = 0L;
                if (fragment.mDatabase.getMapOrder().containsKey(order1.getId())) {
                    order2 = fragment.mDatabase.getMapOrder().get(order1.getId());
                } else {
                    // get full order
                    order2 = fragment.mDatabase.getOrderModel().getFullOrderByOrderId(order1.getId());
                    // If the full fetch fails, the light order passed in is returned without
                    // caching or summing, so the pane shows whatever that object holds.
                    if (order2 == null)
                        return order1;

                    fragment.mDatabase.getMapOrder().put(order1.getId(), order2);
                }
                if (order2 == null)
                    return null;
                // sum up estimated service time
                for (Service service : order2.getSelectedServices()) {
                    if (service.getTime() != null) {
                        fragment.totalEstimationTime += service.getTime();
                    }
                }
                return order2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Order order2) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();

                if (order2 == null)
                    return;
                // renderOrderDetail first blanks every customer field, and the lines below refill
                // them, so this call has to stay first.
                fragment.renderOrderDetail(order2);

                fragment.textRemarks.setText(order2.getRemarks());

                // Only an order with a customer becomes currentOrderFull. For one without a
                // customer, the previous currentOrderFull remains.
                if (order2.getCustomer() != null) {
                    fragment.currentOrderFull = order2;
                    fragment.textPreference
                            .setText(order2.getCustomer() != null ? order2.getCustomer().getPreference() : "");

                    fragment.textSideNote
                            .setText(order2.getCustomer() != null ? order2.getCustomer().getSideNotes() : "");

                    fragment.textColorCode
                            .setText(order2.getCustomer() != null ? order2.getCustomer().getColorCode() : "");

                    fragment.textTotalVisit.setText(FormatUtils.df0.format(order2.getCustomer().getTotalVisits()));

                    fragment.textTotalTrans.setText(FormatUtils.df0.format(order2.getCustomer().getTotalTrans()));

                    // Cancellations are derived as visits minus transactions. Example: 12 visits
                    // and 10 transactions show 2.
                    fragment.textTotalCancel
                            .setText(FormatUtils.df0.format(order2.getCustomer().getTotalVisits() - order2.getCustomer().getTotalTrans()));

                    // Last visit is shown only when the phone is not the literal XXXXXXXXXX.
                    // Otherwise the placeholder text set by renderOrderDetail stays.
                    if (order2.getCustomer() != null
                            && !"XXXXXXXXXX".equalsIgnoreCase(order2.getCustomer().getPhone())) {
                        fragment.textLastVisit.setText(
                                DateUtil.formatDate(order2.getCustomer().getLastModifiedDate(), "MM/dd/yyyy"));
                    }

                    fragment.textUpToDateSpending.setText(order2.getCustomer() != null
                            ? FormatUtils.df2.format(order2.getCustomer().getTotalAmountUsaged())
                            : "0.00");
                }
            }
        }
    }

    /**
     * Binds the order's services, or its service categories when no single service is chosen and
     * categories exist, plus its drinks. It then resets every customer field to a default, which
     * callers overwrite afterwards when they have data.
     */
    private void renderOrderDetail(Order order) {
        if (getContext() == null) return;
        GuestListServiceAdapter serviceAdapter = new GuestListServiceAdapter(getContext(), order.getSelectedServices());
        serviceListView.setAdapter(serviceAdapter);
        GuestListServiceCategoryAdapter serviceCategoryAdapter = new GuestListServiceCategoryAdapter(getContext(),
                order.getSelectedServicesCat());
        // show categories when no single service was chosen
        if (order.getSelectedServices().isEmpty() && order.getSelectedServicesCat() != null
                && !order.getSelectedServicesCat().isEmpty()) {
            serviceListView.setAdapter(serviceCategoryAdapter);
            serviceText.setText("Service Categories");
        } else {
            serviceText.setText("Services");
        }
        GuestListDrinkAdapter drinkAdapter = new GuestListDrinkAdapter(getContext(), order.getSelectedDrinks());
        drinkListView.setAdapter(drinkAdapter);
        textRemarks.setText("");
        textPreference.setText("");
        textLastVisit.setText("mm/dd/yyyy");
        textTotalVisit.setText("0");
        textTotalTrans.setText("0");
        textTotalCancel.setText("0");
        textUpToDateSpending.setText("0.00");
        textSideNote.setText("");
        textColorCode.setText("");
    }

    /**
     * A new order opens the check-in dialog directly with no bill report. An existing order is
     * loaded in the background when online. Offline, only a cached order opens, through a direct
     * onPostExecute call.
     */
    public void showCheckinOrderDialog(Order order, boolean isNew, Boolean isShowFull) {
        this.isShowFull = isShowFull;
        if (isNew) {
            new EditCheckinOrder().setmReference(this).onPostExecute(order);
        } else {
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                new EditCheckinOrder().setmReference(this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
            } else {
                if (mDatabase.getMapOrder().containsKey(order.getId())) {
                    order = mDatabase.getMapOrder().get(order.getId());
                    new EditCheckinOrder().setmReference(this)
                            .onPostExecute(order);
                }
            }
        }
    }

    /**
     * Loads the full order like LoadDetailOrder, also fetches the customer's bill report from a
     * fixed start date through today, and opens CustomerCheckinDialogNew with the order, the
     * report and this fragment.
     */
    private static class EditCheckinOrder extends AsyncTask<Order, String, Order> {

        private WeakReference<FragmentGuestList> mReference;
        private CustomerBillReport customerBillReport = null;

        EditCheckinOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Order doInBackground(Order... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Order order1 = params[0];
                if (order1 == null)
                    return null;
                Order order2 = null;
                // Resets totalEstimationTime and sums this order's services, so opening the
                // check-in dialog also changes the estimate UpdateTurnTracker will use.
                fragment.totalEstimationTime = 0L;
                if (fragment.mDatabase.getMapOrder().containsKey(order1.getId())) {
                    order2 = fragment.mDatabase.getMapOrder().get(order1.getId());
                } else {
                    // get full order
                    order2 = fragment.mDatabase.getOrderModel().getFullOrderByOrderId(order1.getId());
                    if (order2 == null)
                        return order1;

                    fragment.mDatabase.getMapOrder().put(order1.getId(), order2);
                }
                if (order2 == null)
                    return null;
                // sum up estimated service time
                for (Service service : order2.getSelectedServices()) {
                    if (service.getTime() != null) {
                        fragment.totalEstimationTime += service.getTime();
                    }
                }

                // Needs order2 to have a customer, since its id is passed to the report query.
                customerBillReport = fragment.mDatabase.getReportModel().getCustomerBillReport(fragment.mDatabase.getStation().getPosId(), order2.getCustomer().getId(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                return order2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Order order2) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();

                if (order2 == null)
                    return;

                CustomerCheckinDialogNew customerCheckinDialog = new CustomerCheckinDialogNew();
                customerCheckinDialog.fragmentGuestList = fragment;
                // The dialog receives this fragment both through its public field and through
                // setData, together with the isShowFull value saved earlier.
                customerCheckinDialog.setData(order2, customerBillReport, fragment, fragment.isShowFull);
                customerCheckinDialog.show(fragment.getFragmentManager(), "");
            }
        }
    }

    /**
     * Opens the clock-in/out history dialog and passes it this fragment after show(). sync is
     * released here only when no FragmentManager is found.
     */
    private void showClockInClockOutHistory() {
        ClockInClockOutHistoryDialog cho = new ClockInClockOutHistoryDialog();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        cho.show(ft, cho.getClass().getSimpleName());
        cho.setFragmentGuestList(this);
    }

    /**
     * Loads the customer's bill report from a fixed start date through today, formatted
     * MM/dd/yyyy. LoadDetailReport takes the id as a string and parses it back with Long.valueOf.
     */
    private void showCustomerDetailReport(Customer customer) {
        new LoadDetailReport().setmReference(this).execute(customer.getId()
                .toString(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
    }

    /**
     * Fetches a CustomerBillReport and opens FragmentCustomerHistory with it serialised to JSON,
     * plus the customer's first name. sync is released after every completion while the fragment
     * is still usable.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {
        private WeakReference<FragmentGuestList> mReference;

        LoadDetailReport setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBillReport doInBackground(String... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                return fragment.mDatabase.getReportModel().getCustomerBillReport(fragment.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), params[1], params[2]);
            }
            return null;

        }

        @Override
        protected void onPostExecute(CustomerBillReport report) {
            super.onPostExecute(report);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                if (report != null) {
                    FragmentCustomerHistory dialogFragment = new FragmentCustomerHistory();
                    // Reuses this fragment's own arguments bundle when it has one, so the report
                    // and name keys are written into it before it is handed to the dialog.
                    Bundle bundle = fragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("report", new Gson().toJson(report));
                    bundle.putString("name", report.getCustomer().getFirstName());

                    dialogFragment.setArguments(bundle);

                    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                    if (fm == null) {
                        return;
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    dialogFragment.show(ft, dialogFragment.getClass().getSimpleName());
                }
                // Runs whether or not a report came back, so the history button works again after
                // an empty result.
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Needs a context and the network. Shows a multi-line editor prefilled with the customer's
     * side notes and, on Save, writes the text to the customer and starts UpdateOrder. Blank input
     * keeps the dialog open with a message.
     */
    private void updateSideNotes(Order order) {
        if (getContext() == null) return;
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }

        if (!sync.get()) {
            sync.set(true);
            LayoutInflater linf = LayoutInflater.from(getContext());
            View view = linf.inflate(R.layout.layout_input_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Update Side Notes");
            builder.setView(view);
            // for set title
            TextView title = new TextView(getContext());
            title.setText("Update Side Notes");
            title.setPadding(20, 20, 20, 20);
            title.setTextColor(Color.WHITE);
            title.setCompoundDrawablePadding(20);
            title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_input_add, 0, 0, 0);
            title.setTextSize(26f);
            builder.setCustomTitle(title);

            // input box
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText("Enter Side Notes:");
            final EditText edittext = (EditText) view.findViewById(R.id.editTextDialogUserInput);
            edittext.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edittext.setMaxLines(10);
            // Input is limited to 200 characters, displayed over at most 10 lines.
            edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            edittext.setText(order.getCustomer().getSideNotes());

            final TextView edittextMsg = (TextView) view.findViewById(R.id.textViewErrorMessage);
            edittextMsg.setPadding(0, 10, 0, 0);

            builder.setIcon(android.R.drawable.ic_input_add).setCancelable(false)
                    .setPositiveButton("Save", (dialog1, id) -> {
                        // replaced below so the dialog stays open on error
                    }).setNegativeButton("Cancel", (dialog12, id) -> {
                        hideSoftKeyboard(edittext);
                        dialog12.cancel();
                    });
            final AlertDialog mDialog = builder.create();
            if (edittext.getText().length() > 0) {
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            mDialog.show();
            mDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);

            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                Boolean canSubmit = true;
                String newSideNote = edittext.getText().toString();
                // Text that is empty after trimming is refused, but a non-blank value is saved
                // exactly as typed, spaces included.
                if (TextUtils.isEmpty(newSideNote.trim())) {
                    edittextMsg.setText("Please enter Side Notes");
                    canSubmit = false;
                } else {
                    hideSoftKeyboard(edittext);
                    // The customer object is changed in memory before the background save, so the
                    // rest of the screen sees the new note at once.
                    order.getCustomer().setSideNotes(newSideNote);

                    new UpdateOrder().setmReference(this).execute(order);
                }

                if (canSubmit) {
                    mDialog.dismiss();
                }

            });
            // sync is released as soon as the dialog is shown, so the flag only blocks a second
            // dialog while this one is being built.
            sync.set(false);
        }
    }

    /**
     * Saves the customer, writes the order locally, and puts it into the order cache map, so
     * offline detail views show the new side note. onPostExecute confirms and refreshes the
     * side-notes view.
     */
    private static class UpdateOrder extends AsyncTask<Order, Void, Order> {

        private WeakReference<FragmentGuestList> mReference;

        UpdateOrder setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Order doInBackground(Order... params) {

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Order order = params[0];
                fragment.mDatabase.getCustomerModel().updateCustomer(order.getCustomer());

                fragment.mDatabase.getOrderModel().updateOrderToLocal(order);
                fragment.mDatabase.getMapOrder().put(order.getId(), order);

                return order;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Order order) {
            super.onPostExecute(order);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {

                fragment.hideProcessing();

                fragment.showMessage("Save successfully!");
                fragment.textSideNote.setText(order.getCustomer().getSideNotes());

                cancel(true);
            }
        }

    }

    /**
     * Saves the guest-list settings through createGuestList. Any exception is logged and turns
     * into false. onPostExecute re-renders the guest list whatever the result, using the in-memory
     * setting that was already toggled.
     */
    private static class UpdateSetting extends AsyncTask<GeneralSetting, Void, Boolean> {

        private WeakReference<FragmentGuestList> mReference;

        UpdateSetting setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(GeneralSetting... params) {
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    GeneralSetting setting = params[0];
                    // The settings model's createGuestList call saves the changed setting.
                    fragment.mDatabase.getGeneralSettingModel().createGuestList(setting);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }

                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();

                fragment.renderGuestList();

                cancel(true);
            }
        }
    }

    /**
     * Params are the tech id, from and to. It fetches the tech's bill report for that range and
     * opens FragmentManualMonitorTurn with this fragment as parent and both the report and the
     * tech passed as JSON strings.
     */
    private static class LoadTechBillReport extends AsyncTask<String, Void, TechBillReport> {
        private WeakReference<FragmentGuestList> mReference;
        private Tech tech;

        public LoadTechBillReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadTechBillReport setmReference(FragmentGuestList reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            String from = params[1];
            String to = params[2];
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                return fragment.mDatabase.getReportModel().getTechBillReport(fragment.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), from, to);
            }

            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected void onPostExecute(TechBillReport report) {
            super.onPostExecute(report);
            FragmentGuestList fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();

                // If no FragmentManager is found, sync is released and nothing opens.
                FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                if (fm == null) {
                    fragment.sync.set(false);
                    return;
                }

                FragmentTransaction ft = fm.beginTransaction();
                FragmentManualMonitorTurn manualMonitorTurn = new FragmentManualMonitorTurn();
                manualMonitorTurn.setParent(fragment);
                // As in LoadDetailReport, this fragment's own arguments bundle is reused when
                // present and the report and tech keys are added to it.
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("report", new Gson().toJson(report));
                bundle.putString("tech", new Gson().toJson(tech));
                manualMonitorTurn.setArguments(bundle);
                manualMonitorTurn.show(ft, manualMonitorTurn.getClass().getSimpleName());
            }
        }
    }
}
