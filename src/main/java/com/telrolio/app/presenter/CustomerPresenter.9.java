package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Customer;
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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the customer screen: choosing a tech and date, showing appointment times, and submitting
 * the check-in.
 */
public class CustomerPresenter {
    /**
     * Re-entry guard shared by the click handlers. Each one returns at once while it is set, sets
     * it, and clears it again on every exit path, so a second tap during processing is dropped.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    public LocalDatabase mDatabase;

    private Button btnCancel;
    private AlertDialog confirmCancelDialog;
    private AlertDialog confirmDialog;
    private EditText edtMobile;
    private LinearLayout layoutShowContent;
    private Customer CUST_INFO;
    // Selected Tech
    private List<Tech> selectedTechs;
    private TextView displayTechDate;
    // time check in
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;
    private boolean isChangedPhone = false;
    private Date choosingDate;

    /**
     * Submits the form after validation, optionally through a confirmation dialog. It checks a
     * changed phone number for duplicates before saving.
     */
    private class BtnSubmitOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnSubmitOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            if (validateOrder()) {
                // The confirmation dialog appears only when register settings exist and
                // completeCheckInConfirm is TRUE. Objects.equals treats a null flag as false and
                // submits directly.
                if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), true)) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    confirmDialog = new AlertDialog.Builder(getContext()).create();
                    // On PAXE800 stations the dialog is rebuilt with the NoDimBackground style,
                    // and the plain one built above is discarded.
                    if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        confirmDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                    }
                    LayoutInflater ll = LayoutInflater.from(getContext());
                    View confirmLayout = ll.inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button btnOkDialog = confirmLayout.findViewById(R.id.btnOK);
                    Button btnCancelDialog = confirmLayout.findViewById(R.id.btnCancel);
                    TextView txtMessage = confirmLayout.findViewById(R.id.txtMessage);
                    txtMessage.setText("Are you sure to SUBMIT this registration?");

                    confirmDialog.setView(confirmLayout);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    btnCancelDialog.setOnClickListener(view -> {
                        confirmDialog.dismiss();
                        sync.set(false);
                    });
                    btnOkDialog.setOnClickListener(view -> {
                        confirmDialog.dismiss();
                        // The flag is released before the network check, so an offline result does
                        // not leave every handler locked.
                        sync.set(false);
                        // check network
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                            return;
                        }
                        // A changed phone is looked up first. GetInfoCustomerTask calls saveOrder
                        // itself only when no other customer owns the number.
                        if (isChangedPhone) {
                            GetInfoCustomerTask getInfoCus = new GetInfoCustomerTask(custPresenter);
                            getInfoCus.execute(CUST_INFO.getPhone());
                        } else {
                            saveOrder();
                        }
                        resetDelayTimeAsyncTask();
                    });
                    // The window type must be set before show(), because Android fixes it when the
                    // window is added.
                    confirmDialog.getWindow().setType(WindowPresenter.winType);
                    confirmDialog.show();
                    confirmDialog.getWindow().setGravity(Gravity.CENTER);
                    // The width is 900 px and the height wraps its content.
                    confirmDialog.getWindow().setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        sync.set(false);
                        return;
                    }
                    if (isChangedPhone) {
                        GetInfoCustomerTask getInfoCus = new GetInfoCustomerTask(custPresenter);
                        getInfoCus.execute(CUST_INFO.getPhone());
                    } else {
                        saveOrder();
                    }
                    resetDelayTimeAsyncTask();
                }

            } else {
                sync.set(false);
            }
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * Holds the presenter weakly, so a pending runnable does not keep it alive. It does nothing
     * once the presenter is collected.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<CustomerPresenter> customerReference;

        ReserveTimerRunnable(CustomerPresenter customerPresenter) {
            this.customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        public void run() {
            if (customerReference.get() != null)
                customerReference.get().reserveTimer();
        }
    }

    /**
     * Runs displayHibernationScreen on the presenter while it is still reachable.
     */
    private static class CreateOrderRunnable implements Runnable {
        private WeakReference<CustomerPresenter> customerReference;

        CreateOrderRunnable(CustomerPresenter customerPresenter) {
            this.customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        public void run() {
            if (customerReference.get() != null)
                customerReference.get().displayHibernationScreen();
        }
    }

    /**
     * Advances choosingDate by one day and refreshes the time lists and the tech/date label.
     */
    private class BtnNextDayOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnNextDayOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            // Moving forward has no upper limit.
            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            choosingDate = cal.getTime();

            if (!selectedTechs.isEmpty()) {
                // A tech counts as random if its nickname is "RANDOM" or its type is RANDOM.
                // Random techs need no server call. Both time adapters get the same exclusion list
                // for the chosen date.
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(
                            new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    // Any other tech has its appointments for the chosen date loaded
                    // asynchronously.
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * Moves choosingDate back one day, but never earlier than today.
     */
    private class BtnPreDayOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnPreDayOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }
        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            // Going back is refused once the previous day would fall before the start of today.
            // The guard is released before returning.
            if (cal.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                sync.set(false); return;
            }

            choosingDate = cal.getTime();

            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil()
                            .getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

    /**
     * This listener does not use the sync guard, unlike the button handlers.
     */
    private class DatePickerOnClickListener implements DialogInterface.OnClickListener {
        private DatePicker datePicker;
        CustomerPresenter custPresenter ;

        DatePickerOnClickListener(DatePicker datePicker, CustomerPresenter obj) {
            this.datePicker = datePicker;
            custPresenter = obj;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            // DatePicker months are 0-based, so "month < 9" pads the displayed month below 10.
            // Month index 2 and day 5 give "03/05/" followed by the year.
            String choseDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
            choosingDate = DateUtil.formatStringToDate(choseDate, "MM/dd/yyyy");
            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(choseDate));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(choseDate);
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
        }
    }

    /**
     * Replaces the single selected tech and reloads the available times for choosingDate.
     */
    private class SpinnertechSelectedListener implements AdapterView.OnItemSelectedListener {
        CustomerPresenter custPresenter ;
        SpinnertechSelectedListener(List<Tech> lstTech, CustomerPresenter obj) {
            custPresenter = obj;
            lstTechActivated = lstTech;
        }
        private List<Tech> lstTechActivated;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the random-tech entry. Other positions are offset by one into
            // lstTechActivated, so position 3 reads index 2.
            if (position == 0) {
                Tech tech = mDatabase.getTechModel().getRandomTech();

                // A null tech or a tech without an id leaves the previous selection unchanged.
                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }

            } else {
                Tech tech = lstTechActivated.get(position - 1);

                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            }

            displaySelectedTech();

            if (!selectedTechs.isEmpty()) {
                if (selectedTechs.get(0).getNickName().equals("RANDOM")
                        || selectedTechs.get(0).getTechType() == Tech.TechType.RANDOM) {
                    List<String> hourBeforeCurrent = new ArrayList<>();
                    hourBeforeCurrent.addAll(new TimeUtil()
                            .getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    timeApptAdapter.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(hourBeforeCurrent);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate techByDate = new GetApptForTechByDate(custPresenter);
                    techByDate.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                    techByDate.execute();
                }
            }
            renderTechAndDate(displayTechDate);
            resetDelayTimeAsyncTask();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            resetDelayTimeAsyncTask();
        }
    }

    // Checks whether the new phone number already belongs to another customer before saving.
    private static class GetInfoCustomerTask
            extends AsyncTask<String, Void, Customer> {
        private WeakReference<CustomerPresenter> customerReference;

        GetInfoCustomerTask(CustomerPresenter customerPresenter) {
            this.customerReference = new WeakReference<>(customerPresenter);
        }

        @Override
        protected void onPreExecute() {
            CustomerPresenter customerPresentation = customerReference.get();
            if (customerPresentation == null) return;
            customerPresentation.showProcessing();
        }

        @Override
        protected Customer doInBackground(final String... params) {
            CustomerPresenter customerPresentation = customerReference.get();
            // A lookup that throws, or a presenter that has been collected, yields null. In
            // onPostExecute a null result counts as no conflict, so the order is saved.
            if (customerPresentation == null) return null;
            try {
                String phoneNumber = params[0];
                Customer customer = customerPresentation.mDatabase.getCustomerModel().getCustomerByPhone(phoneNumber,
                        customerPresentation.mDatabase.getStation().getPosId());
                return customer;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Customer result) {
            CustomerPresenter customerPresentation = customerReference.get();
            if (customerPresentation == null) return;

            // A conflict exists only when the phone belongs to a customer with a different id.
            // Finding the current customer's own record passes and saves.
            if (result != null && result.getId() != null
                    && !Objects.equals(result.getId(), customerPresentation.CUST_INFO.getId())) {
                customerPresentation.hideProcessing();
                if (customerPresentation.confirmDialog != null && customerPresentation.confirmDialog.isShowing())
                    customerPresentation.confirmDialog.dismiss();

                customerPresentation.confirmDialog = new AlertDialog.Builder(customerPresentation.getContext()).create();
                LayoutInflater ll = LayoutInflater.from(customerPresentation.getContext());
                View confirmLayout = ll.inflate(R.layout.layout_confirm_checkin_dialog, null);
                Button btnOkDialog = confirmLayout.findViewById(R.id.btnOK);
                Button btnCancelDialog = confirmLayout.findViewById(R.id.btnCancel);
                TextView txtMessage = confirmLayout.findViewById(R.id.txtMessage);
                TextView txtTitle = confirmLayout.findViewById(R.id.title);
                txtTitle.setText(" Warning");
                txtMessage.setText("New phone number entered does EXISTED.\nPlease enter a different phone number.");

                customerPresentation.confirmDialog.setView(confirmLayout);
                customerPresentation.confirmDialog.setCanceledOnTouchOutside(false);
                btnCancelDialog.setOnClickListener(view -> {
                    customerPresentation.resetDelayTimeAsyncTask();
                    customerPresentation.confirmDialog.dismiss();
                    customerPresentation.sync.set(false);
                });
                // OK reopens the mobile field with the cursor at the end and keeps isChangedPhone
                // true, so the next submit repeats the lookup.
                btnOkDialog.setOnClickListener(v -> {
                    customerPresentation.confirmDialog.dismiss();
                    customerPresentation.sync.set(false);

                    customerPresentation.edtMobile.setEnabled(true);
                    customerPresentation.edtMobile.setSelection(customerPresentation.edtMobile.getText().toString().length());
                    customerPresentation.edtMobile.requestFocus();
                    customerPresentation.isChangedPhone = true;
                    customerPresentation.resetDelayTimeAsyncTask();
                });

                customerPresentation.confirmDialog.getWindow().setType(WindowPresenter.winType);
                customerPresentation.confirmDialog.show();
                customerPresentation.confirmDialog.getWindow().setGravity(Gravity.CENTER);
                // This warning dialog is 800 px wide, narrower than the 900 px submit
                // confirmation.
                customerPresentation.confirmDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                customerPresentation.saveOrder();
            }
        }
    }

    /**
     * Clears the content area and loads appointments for the selected tech when the app is online.
     */
    private class BtnApptOnClickListener implements View.OnClickListener {
        CustomerPresenter custPresenter ;
        BtnApptOnClickListener(CustomerPresenter obj) {
            custPresenter = obj;
        }

        @Override
        public void onClick(View v) {
            if (sync.get()) return;
            sync.set(true);

            showProcessing();
            layoutShowContent.removeAllViewsInLayout();
            setEnableButton(true, true, true, false, true);

            // With no tech selected there is nothing to fetch, so the spinner is hidden and the
            // guard released.
            if (selectedTechs == null || selectedTechs.isEmpty()) {
                hideProcessing();
                sync.set(false);
                return;
            }

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }

            HttpRequestGetApptByTech request = new HttpRequestGetApptByTech(custPresenter);
            // Only the first selected tech's appointments are requested.
            request.execute(selectedTechs.get(0).getId());
            resetDelayTimeAsyncTask();
            LOGGER("btnAppointment");
            sync.set(false);
        }
    }

}
