package com.telrolio.app.presenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentGuestListDialog;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerCheckinDialog extends AbstractDialogFragment {
    private static final String TAG = CustomerCheckinDialog.class.getSimpleName();
    FragmentGuestList fragmentGuestList;
    FragmentGuestListDialog fragmentGuestListDialog;
    private Customer CUST_INFO;
    private Order ORDER_INFO;
    private LinearLayout layoutShowContent;
    private TextView displayTechDate;
    private Button btnCancel;
    private CustScreenTimeApptAdapter timeApptAdapter, timeApptAdapterBelow;
    private EditText edtMobile, edtDate;
    private List<Tech> selectedTechs;
    private AlertDialog confirmCancelDialog, confirmDialog;
    private Date choosingDate;

    private boolean isTimeShowingDialog = false;
    private boolean isChangedPhone = false;
    private List<Order> currentAppt = new ArrayList<>();

    public LocalDatabase mDatabase;
    /**
     * Written from background threads in CreateOrderTask, hence a concurrent map.
     */
    private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();
    public AtomicBoolean sync = new AtomicBoolean(false);

    // Adding the click listener
    private class BtnPreDayOnClickListener implements View.OnClickListener {

        CustomerCheckinDialog custPresenter;

        BtnPreDayOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            // sync is a reentrancy flag shared by both buttons and the warning dialog, and clicks
            // while it is set are ignored. Every exit path has to clear it, or all guarded actions
            // stop responding.
            if (!sync.get()) {
                sync.set(true);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(choosingDate);
                calendar.add(Calendar.DAY_OF_YEAR, -1);

                // Stepping back never goes before the start of today. For example, 10:00 today
                // minus one day is 10:00 yesterday, which is before today's start, so the date
                // stays unchanged and only the flag is released.
                if (calendar.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                    sync.set(false);
                    return;
                }

                choosingDate = calendar.getTime();

                if (!selectedTechs.isEmpty()) {
                    // A "RANDOM" tech has no per-tech appointments to query. Only the times
                    // TimeUtil excludes for the date are blocked.
                    if (!selectedTechs.get(0).getNickName().equals("RANDOM")) {
                        GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                        // Dates travel as MM/dd/yyyy text, the same form compared against edtDate
                        // when appointments are filtered.
                        task.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                        task.execute();
                    } else {
                        List<String> timeButNotRandom = new ArrayList<>();

                        TimeUtil util = new TimeUtil();
                        timeButNotRandom.addAll(util.getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                        timeApptAdapter.setLstExcludedTime(timeButNotRandom);
                        timeApptAdapter.notifyDataSetChanged();
                        timeApptAdapterBelow.setLstExcludedTime(timeButNotRandom);
                        timeApptAdapterBelow.notifyDataSetChanged();

                    }

                }

                renderTechAndDate(displayTechDate);

                resetDelayTimeAsyncTask();

                sync.set(false);
            }
        }
    }

    private class BtnApptOnClickListener implements View.OnClickListener {
        CustomerCheckinDialog custPresenter;

        BtnApptOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                // Clears the previous result, because HttpRequestGetApptByTech adds a new view on
                // every run and the views would otherwise stack.
                layoutShowContent.removeAllViewsInLayout();
                setEnableButton(true, true, true, false, true);

                if (selectedTechs == null || selectedTechs.isEmpty()) {
                    hideProcessing();
                    sync.set(false);

                    return;

                } else {
                    // Appointments are fetched remotely, so nothing is requested while offline.
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        sync.set(false);

                        return;
                    }

                    new HttpRequestGetApptByTech(custPresenter).execute(selectedTechs.get(0).getId());
                    resetDelayTimeAsyncTask();
                    LOGGER("btnAppointment");

                    sync.set(false);
                }
            }


        }
    }

    /**
     * Holds the dialog weakly so a pending timer does not keep it alive. reserveTimer runs only
     * while the dialog is still reachable.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<CustomerCheckinDialog> customerReference;

        ReserveTimerRunnable(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        public void run() {
            if (customerReference.get() != null) {
                customerReference.get().reserveTimer();

            }
        }
    }

    /**
     * Looks up a customer by phone within this station's POS. It warns when the number belongs to
     * someone else, otherwise it saves the order.
     */
    private static class GetInfoCustomerTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<CustomerCheckinDialog> customerReference;

        GetInfoCustomerTask(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return null;
            }

            Customer customer = null;
            try {
                String phone = params[0];
                customer = presenter.mDatabase.getCustomerModel().getCustomerByPhone(phone, presenter.mDatabase.getStation().getPosId());

            } catch (Exception e) {
                return null;
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer results) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            // A phone match is a conflict only when it belongs to a different customer. A null
            // result, a record without an id, or the customer's own record all go on to saveOrder.
            // CUST_INFO must be non-null here.
            if (results != null && results.getId() != null && !Objects.equals(results.getId(), presenter.CUST_INFO.getId())) {
                presenter.hideProcessing();
                // existed -> pop up warning
                if (presenter.confirmDialog != null && presenter.confirmDialog.isShowing()) {
                    presenter.confirmDialog.dismiss();
                }
                presenter.confirmDialog = new AlertDialog.Builder(presenter.getContext()).create();
                LayoutInflater inflater = LayoutInflater.from(presenter.getContext());
                @SuppressLint("InflateParams")
                View mView = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOk = mView.findViewById(R.id.btnOK);
                Button btnCancelInit = mView.findViewById(R.id.btnCancel);
                TextView msg = mView.findViewById(R.id.txtMessage);

                TextView _title = mView.findViewById(R.id.title);
                _title.setText(" Warning");

                msg.setText("New phone number entered does EXISTED.\nPlease enter a different phone number.");

                presenter.confirmDialog.setView(mView);
                presenter.confirmDialog.setCanceledOnTouchOutside(false);

                // Cancel keeps the entered number. OK reopens the phone field with the cursor at
                // the end and marks the phone as changed.
                btnCancelInit.setOnClickListener(v2 -> {
                    presenter.resetDelayTimeAsyncTask();
                    presenter.confirmDialog.dismiss();
                    presenter.sync.set(false);
                });

                btnOk.setOnClickListener(v2 -> {
                    presenter.confirmDialog.dismiss();
                    presenter.sync.set(false);
                    presenter.edtMobile.setEnabled(true);
                    presenter.edtMobile.setSelection(presenter.edtMobile.getText().toString().length());
                    presenter.edtMobile.requestFocus();

                    presenter.isChangedPhone = true;
                    presenter.resetDelayTimeAsyncTask();
                });

                presenter.confirmDialog.show();
                presenter.confirmDialog.getWindow().setGravity(Gravity.CENTER);
                // setLayout takes pixels, so the width is fixed at 800 px while the height wraps
                // the content.
                presenter.confirmDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                presenter.saveOrder();
            }
        }
    }

    /**
     * Loads one tech's appointments for the set date and marks their times, plus any times
     * excluded for today, as unavailable in both time adapters.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {

        Long techId;
        String date;

        private WeakReference<CustomerCheckinDialog> customerReference;

        GetApptForTechByDate(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
            // techId is read on the UI thread so the background step does not touch selectedTechs.
            // This needs selectedTechs to be non-empty, which the day button checks before
            // starting the task.
            techId = presenter.selectedTechs.get(0).getId();
        }

        void setDate(String date) {
            this.date = date;
        }

        @Override
        protected List<Order> doInBackground(Void... voids) {
            if (customerReference.get() == null) {
                return null;
            }

            return customerReference.get().mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            if (orders == null) {
                return;
            }

            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }

            if (presenter.timeApptAdapter != null && presenter.timeApptAdapterBelow != null) {

                List<String> timeButNotRandom = new ArrayList<>();

                for (Order order : orders) {
                    // The current customer's own appointments are left out of the exclusions, so
                    // their existing slot stays selectable.
                    if (presenter.CUST_INFO != null && presenter.CUST_INFO.getId() != null
                            && Objects.equals(presenter.CUST_INFO.getId(), order.getCustomer().getId())) {
                        continue;
                    }

                    timeButNotRandom.add(order.getTime());
                }

                TimeUtil util = new TimeUtil();
                timeButNotRandom.addAll(util.getExcludeTimeIfDateIsToday(date));
                presenter.timeApptAdapter.setLstExcludedTime(timeButNotRandom);
                presenter.timeApptAdapter.notifyDataSetChanged();
                presenter.timeApptAdapterBelow.setLstExcludedTime(timeButNotRandom);
                presenter.timeApptAdapterBelow.notifyDataSetChanged();

            }

            presenter.hideProcessing();
        }
    }

    /**
     * Fetches all appointments of the given tech, stores them in currentAppt and renders them into
     * layoutShowContent.
     */
    private static class HttpRequestGetApptByTech extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<CustomerCheckinDialog> customerReference;

        HttpRequestGetApptByTech(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected List<Order> doInBackground(Long... techIds) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return null;
            }

            Long techId = techIds[0];
            // The auth token is set on the order model before the remote fetch that uses it.
            presenter.mDatabase.getOrderModel().setTokenInfo(presenter.mDatabase.getAuthTokenInfo());

            return presenter.mDatabase.getOrderModel().getAppointmentForTech(techId);
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }

            // A null result keeps the previously loaded appointments instead of clearing them.
            if (orders != null) {
                presenter.currentAppt = orders;
            }

            @SuppressLint("InflateParams")
            View v = LayoutInflater.from(presenter.getContext()).inflate(R.layout.cust_presentation_layout_appt, null);
            // A RANDOM tech has no appointments to render, but the empty layout is still added.
            if (presenter.selectedTechs != null && !presenter.selectedTechs.isEmpty() && !presenter.selectedTechs.get(0).getNickName().equals("RANDOM")) {
                presenter.renderAppointment(v);
            }

            presenter.layoutShowContent.addView(v, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            if (presenter.isTimeShowingDialog) {
                List<Order> timeButNotRandom = new ArrayList<>();
                String date = presenter.edtDate.getText().toString();
                for (Order order : orders) {
                    String dateFormat = DateUtil.formatDate(order.getDate(), "MM/dd/yyyy");
                    if (order.getStatus().equals(OrderStatus.APPT)) {
                        if (date.equalsIgnoreCase(dateFormat)) {
                            timeButNotRandom.add(order);
                        }
                    }
                }
                // isTimeShowingDialog is one-shot and is reset after a single handled result.
                presenter.isTimeShowingDialog = false;
            }

            presenter.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Updates or creates ORDER_INFO. Afterwards it reloads any attached guest list and closes the
     * dialog, whatever the result.
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CustomerCheckinDialog> customerReference;

        CreateOrderTask(CustomerCheckinDialog customerPresenter) {
            customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }
            presenter.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                CustomerCheckinDialog presenter = customerReference.get();
                if (presenter == null) {
                    return false;
                }

                // Only a positive id means the order already exists and is updated. A null, zero
                // or negative id sends it down the create path.
                if (presenter.ORDER_INFO.getId() != null && presenter.ORDER_INFO.getId() > 0) {
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().updateOrder(presenter.ORDER_INFO);
                } else {
                    // New orders are deduplicated by UUID. The first create attempt records the
                    // UUID here, so a second CreateOrderTask for the same unsaved order returns
                    // early instead of creating it twice. The entry is put before createOrder runs
                    // and is not removed in this class.
                    if (presenter.orderTransMap.containsKey(presenter.ORDER_INFO.getUuid())) {
                        Log.i(TAG, "DUP FOR " + presenter.ORDER_INFO.toString());
                        return null;
                    }

                    presenter.orderTransMap.put(presenter.ORDER_INFO.getUuid(), true);
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().createOrder(presenter.ORDER_INFO);

                    // A created order is mirrored into the local store. It is saved as new when no
                    // local copy with an id exists, otherwise it overwrites that copy.
                    if (presenter.ORDER_INFO != null && presenter.ORDER_INFO.getId() != null) {
                        Order existedOrder = presenter.mDatabase.getOrderModel().findOrderByIdInLocal(presenter.ORDER_INFO.getId());
                        if (presenter.ORDER_INFO.getId() != null && (existedOrder == null || existedOrder.getId() == null)) {
                            presenter.mDatabase.getOrderModel().saveNewOrderToLocal(presenter.ORDER_INFO);
                        } else {
                            presenter.mDatabase.getOrderModel().updateOrderToLocal(presenter.ORDER_INFO);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CustomerCheckinDialog presenter = customerReference.get();
            if (presenter == null) {
                return;
            }

            // HIDE PROGRESS BAR
            presenter.hideProcessing();

            // RELOAD LIST
            if (presenter.fragmentGuestListDialog != null) {
                presenter.fragmentGuestListDialog.reloadData(null);
            }

            if (presenter.fragmentGuestList != null) {
                presenter.fragmentGuestList.reloadData();
            }

            // CLOSE POP UP
            if (presenter.getDialog() != null) {
                presenter.getDialog().dismiss();
            }
        }
    }

}
