package com.telrolio.app.presenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter for the customer screen. Its background tasks hold it only through weak references, so
 * each callback first checks that it is still alive.
 */
public class CustomerPresenter {
    private static final String TAG = CustomerPresenter.class.getSimpleName();
    private Handler completeOrderHandler;
    /**
     * Context used to resolve string resources.
     */
    private Context mContext;

    public LocalDatabase mDatabase;

    private Customer CUST_INFO;
    private Order ORDER_INFO;

    // Uuids of orders already sent for creation, so a duplicate create is skipped.
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();

    /**
     * Cleared when the create-order task finishes.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);

    private boolean isTimeShowingDialog = false;
    private List<Order> currentAppt = new ArrayList<>();

    private LinearLayout layoutShowContent;
    private List<Tech> selectedTechs;


    private EditText edtDate;
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;

    /**
     * Runs after the announcement duration and switches to the hibernation screen. It holds the
     * presenter weakly, so a collected presenter is skipped.
     */
    private static class CreateOrderRunnable implements Runnable {
        private WeakReference<CustomerPresenter> customerReference;

        CreateOrderRunnable(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            if (null != customerReference.get()) {
                customerReference.get().displayHibernationScreen();
            }
        }
    }

    /**
     * Loads the appointments of the selected technician for a date
     * and excludes their times from the time adapters.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {
        Long techId;
        String date;
        private WeakReference<CustomerPresenter> customerReference;

        GetApptForTechByDate(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (customerReference.get() == null)
                return;
            customerReference.get().showProcessing();
            // Only the first selected technician is queried, so selectedTechs must be non-empty
            // here. If the presenter is already gone, techId stays null.
            techId = customerReference.get().selectedTechs.get(0).getId();
        }

        void setDate(String d) {
            date = d;
        }

        @Override
        protected List<Order> doInBackground(Void... params) {
            if (customerReference.get() == null)
                return null;
            List<Order> orderSchedules;
            orderSchedules = customerReference.get().mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
            return orderSchedules;
        }

        @Override
        protected void onPostExecute(List<Order> apptForTechs) {
            if (apptForTechs == null)
                return;
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            // A booked time is excluded unless it belongs to the current customer, so that
            // customer's own slot stays selectable. Times already past today are excluded as well.
            // Both adapters get the same list instance.
            if (reference.timeApptAdapter != null && reference.timeApptAdapterBelow != null) {
                List<String> remainingTimeFilter = new ArrayList<>();
                for (Order order : apptForTechs) {
                    if (reference.CUST_INFO == null || reference.CUST_INFO.getId() == null
                            || !Objects.equals(reference.CUST_INFO.getId(), order.getCustomer().getId()))
                        remainingTimeFilter.add(order.getTime());
                }
                remainingTimeFilter.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(date));
                reference.timeApptAdapter.setLstExcludedTime(remainingTimeFilter);
                reference.timeApptAdapter.notifyDataSetChanged();

                reference.timeApptAdapterBelow.setLstExcludedTime(remainingTimeFilter);
                reference.timeApptAdapterBelow.notifyDataSetChanged();
            }
            reference.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Request Appointment by Tech Id.
     */
    private static class HttpRequestGetApptByTech extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<CustomerPresenter> customerReference;

        HttpRequestGetApptByTech(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected List<Order> doInBackground(Long... techId) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return null;
            }
            Long tId = techId[0];
            List<Order> orderModel;
            // Get Order List by techId.
            reference.mDatabase.getOrderModel().setTokenInfo(reference.mDatabase.getAuthTokenInfo());
            orderModel = reference.mDatabase.getOrderModel().getAppointmentForTech(tId);
            return orderModel;
        }

        @Override
        protected void onPostExecute(List<Order> orderModels) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            if (orderModels != null) {
                reference.currentAppt = orderModels;
            }
            LayoutInflater inflater = LayoutInflater.from(reference.getContext());
            View toInflate = inflater.inflate(R.layout.cust_presentation_layout_appt, null, false);
            // The appointment list is rendered only for a specific technician. A RANDOM
            // technician, by type or by nickname, gets an empty layout.
            if (reference.selectedTechs != null && !reference.selectedTechs.isEmpty() &&
                    (reference.selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM &&
                            !reference.selectedTechs.get(0).getNickName().equals("RANDOM"))) {
                reference.renderAppointment(toInflate);
            }
            reference.layoutShowContent.addView(toInflate, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // One-shot flag: the time dialog opens once with this technician's APPT orders on the
            // date typed in edtDate, compared as MM/dd/yyyy. The flag is then cleared.
            if (reference.isTimeShowingDialog) {
                List<Order> orders = new ArrayList<>();
                String d = reference.edtDate.getText().toString();
                for (Order o : orderModels) {
                    String orderDate = DateUtil.formatDate(o.getDate(), "MM/dd/yyyy");
                    if (o.getStatus().equals(OrderStatus.APPT) && d.equalsIgnoreCase(orderDate)) {
                        orders.add(o);
                    }
                }
                reference.renderDialogTime(d, orders);
                reference.isTimeShowingDialog = false;
            }
            reference.hideProcessing();
            cancel(true);
        }
    }

    private AlertDialog confirmCancelDialog;

    /**
     * Create Order
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CustomerPresenter> customerReference;

        CreateOrderTask(CustomerPresenter reference) {
            customerReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                CustomerPresenter reference = customerReference.get();
                if (reference == null) {
                    return false;
                }
                // Every save turns on SMS promotion for the order's customer.
                if (reference.ORDER_INFO.getCustomer() != null) {
                    reference.ORDER_INFO.getCustomer().setEnableSmsPromo(true);
                }
                // An order with a positive id is updated. Any other order is created, with a guard
                // against duplicates.
                if (reference.ORDER_INFO.getId() != null && reference.ORDER_INFO.getId() > 0) {
                    reference.ORDER_INFO = reference.mDatabase.getOrderModel().updateOrder(reference.ORDER_INFO);
                } else {
                    // Returning null, not false, tells onPostExecute that the order is a
                    // duplicate. It then only clears sync and shows neither the announcement nor
                    // the error.
                    if (reference.orderTransMap.containsKey(reference.ORDER_INFO.getUuid())) {
                        // Already added
                        Log.i(TAG, "DUP FOR " + reference.ORDER_INFO.toString());
                        return null;
                    }
                    // The uuid is recorded before createOrder runs, so a second task for the same
                    // uuid is skipped even while the first is still in flight. Nothing shown ever
                    // removes the entry.
                    reference.orderTransMap.put(reference.ORDER_INFO.getUuid(), true);
                    reference.ORDER_INFO = reference.mDatabase.getOrderModel().createOrder(reference.ORDER_INFO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @SuppressLint("InflateParams")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            CustomerPresenter reference = customerReference.get();
            if (reference == null) {
                return;
            }
            reference.hideProcessing();
            if (aBoolean == null) {
                // sync is cleared on the duplicate path and the result path alike, but not when
                // the presenter has been collected.
                reference.sync.set(false);
                return;
            }
            reference.sync.set(false);
            if (Objects.equals(aBoolean, true)) {
                // The previous announcement is dismissed before a new dialog replaces the field.
                if (reference.confirmCancelDialog != null && reference.confirmCancelDialog.isShowing()) {
                    reference.confirmCancelDialog.dismiss();
                }
                // Nothing is shown while the hibernation screen is up. The same check repeats just
                // before show().
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                TextView announcement = new TextView(reference.getContext());
                announcement.setText(reference.mContext.getString(R.string.announcement));
                announcement.setPadding(20, 20, 20, 20);
                announcement.setTextColor(Color.WHITE);
                announcement.setCompoundDrawablePadding(30);
                announcement.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                announcement.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
                // Default duration
                int dur = 5000;
                // The setting is in seconds. For example, 8 gives 8000 ms. With no setting the
                // dialog stays 5000 ms.
                if (reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() != null)
                    dur = reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration().intValue() * 1000;

                Tech techAnnounce = reference.mDatabase.getTechModel().findTechByNick(reference.ORDER_INFO.getTech().getNickName());
                // If appointment
                String info = reference.ORDER_INFO.getStatus() == OrderStatus.APPT && reference.ORDER_INFO.getType() == OrderType.APPT ?
                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAppointmentSalon()
                        : (techAnnounce == null
                        || techAnnounce.getNickName().equalsIgnoreCase("RANDOM")) ?
                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown() :
                        techAnnounce.getBusy() ? (
                                // BUSY
                                techAnnounce.getEstTimeAvailable() == null ?
                                        reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown()
                                        : reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyAvailEst()
                        ) : reference.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAvailableTech();

                // The message holds up to three rows separated by '|'. Missing rows keep the
                // layout's own text.
                String infos[] = info.split("[|]");
                LayoutInflater inflater = LayoutInflater.from(reference.getContext());
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cust_present_register_announcement, null);
                TextView firstRow = layout.findViewById(R.id.firstRow);
                TextView secondRow = layout.findViewById(R.id.secondRow);
                TextView thirdRow = layout.findViewById(R.id.thirdRow);
                TextView thirdRowEnd = layout.findViewById(R.id.thirdRowEnd);
                TextView remainsTime = layout.findViewById(R.id.remainsTime);
                if (infos.length > 0) {
                    firstRow.setText(infos[0]);
                }
                if (infos.length > 1) {
                    secondRow.setText(infos[1]);
                }
                if (infos.length > 2) {
                    if (infos[2].contains("[#remain_time]")) {
                        // The placeholder becomes "-" and the row is split there. The text before
                        // it goes to thirdRow and the text after it to thirdRowEnd. Any other "-"
                        // in the text also splits the row.
                        String[] arr = infos[2].replace("[#remain_time]", "-").split("-");
                        // Milliseconds until the technician is free. With no estimate, the 10 000
                        // ms fallback gives 0 minutes plus 1, so 1 is shown.
                        long afterMins = techAnnounce == null || techAnnounce.getEstTimeAvailable() == null ? (10 * 1000)
                                : (techAnnounce.getEstTimeAvailable().getTime() - new Date().getTime());
                        // Whole minutes, rounded up by one. For example, 125 000 ms gives 2 + 1 =
                        // 3. A past estimate of -90 000 ms gives -1 + 1 = 0, which is shown as 1.
                        afterMins = (afterMins / 1000) / 60;
                        afterMins += 1;
                        remainsTime.setText((afterMins < 1 ? 1 : afterMins) + "");

                        thirdRow.setText(arr[0]);
                        if (arr.length > 1) {
                            thirdRowEnd.setText(arr[1]);
                        }
                    } else
                        thirdRow.setText(infos[2]);
                }

                reference.confirmCancelDialog = new AlertDialog.Builder(reference
                        .getContext()).create();
                reference.confirmCancelDialog.setView(layout);
                reference.confirmCancelDialog.getWindow().setGravity(Gravity.CENTER);
                reference.confirmCancelDialog.setCanceledOnTouchOutside(false);

                // The window type comes from WindowPresenter.winType and is set before show().
                reference.confirmCancelDialog.getWindow()
                        .setType(WindowPresenter.winType);
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                reference.confirmCancelDialog.show();
                // The width is fixed at 800 px and applied after show().
                reference.confirmCancelDialog.getWindow().setLayout(800,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // A new Handler is created per announcement. The runnable switches to the
                // hibernation screen after dur milliseconds.
                reference.completeOrderHandler = new Handler();

                reference.completeOrderHandler.postDelayed(new CreateOrderRunnable(reference), dur);
            } else {
                if (WindowPresenter.isHibernationScreen) {
                    return;
                }
                reference.requiredFieldInForm("CANNOT Save Appointment!");
            }
        }
    }

}
