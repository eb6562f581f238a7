package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerCheckinDialog extends AbstractDialogFragment{

    private Customer CUST_INFO;
    private Order ORDER_INFO;
    public LocalDatabase mDatabase;
    private EditText edtMobile;
    private EditText edtMobileLast4;
    private List<Tech> selectedTechs;
    private Dialog alertDialog;
    private TextView displayTechDate;
    private Button btnCancel;
    private Date choosingDate;
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;

    // Guards against handling several clicks at the same time
    public AtomicBoolean sync = new AtomicBoolean(false);
    private boolean isChangedPhone = false;

    private void LOGGER(String msg) {
    }

    /**
     * One spinner row is built per customer, in the same order as lstCusts, so the selected
     * position indexes straight back into that list. Phone and first name are trimmed, so neither
     * may be null.
     */
    private void showCustomersDialog(List<Customer> lstCusts) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Setting Dialog Title
        alertDialog.setTitle("Select Customer");

        // Setting Dialog Layout
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_customer, null);
        List<String> lstPhoneAndFirstNames = new ArrayList<>();
        for (Customer c : lstCusts) {
            lstPhoneAndFirstNames.add(String.format("%s  %s",
                    FormatUtils.formatPhoneNumber(c.getPhone().trim()),
                    StringUtils.padLeft(c.getFirstName().trim(),18)));
        }

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerCustomer);
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(),
                lstPhoneAndFirstNames.toArray(new String[0]));
        // Monospace text and a first name padded to 18 characters keep the two columns aligned.
        dataAdapter.setMonospace(true);
        dataAdapter.setTextSize(22.0F);
        spinner.setAdapter(dataAdapter);

        alertDialog.setView(dialogView);

        // Setting Positive "Yes" Button
        alertDialog.setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    Customer c = lstCusts.get(spinner.getSelectedItemPosition());
                    edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
                    dialog.cancel();
                    sync.set(false);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    // on pressing cancel button
                    dialog.cancel();
                    sync.set(false);
                });

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        dialog.show();
        // The 500 px width is set after show(), once the dialog's window exists.
        dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private class DatePickerOnClickListener implements DialogInterface.OnClickListener{

        private DatePicker datePicker;
        CustomerCheckinDialog custPresenter;

        DatePickerOnClickListener(DatePicker datePicker, CustomerCheckinDialog custPresenter) {
            this.datePicker = datePicker;
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year =  datePicker.getYear();
            // DatePicker months are 0-based, so one is added and a zero is padded while the month
            // index is below 9. For example, index 2 and day 7 give "03/07/" followed by the year,
            // which matches the "MM/dd/yyyy" pattern parsed next.
            String dateStr = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
            choosingDate = DateUtil.formatStringToDate(dateStr, "MM/dd/yyyy");

            // With no tech selected, the time slots are left as they are, but the tech/date label
            // below is still refreshed.
            if(!selectedTechs.isEmpty()) {
                Tech selectedTech = selectedTechs.get(0);
                // Same rule as in the tech spinner: a named tech reloads their appointments for
                // the picked date, and "RANDOM" only applies the date-based exclusions.
                if(!selectedTech.getNickName().equals("RANDOM")) {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    task.setDate(dateStr);
                    task.execute();
                } else {
                    //Tech Random
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(dateStr));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                }
            }

            renderTechAndDate(displayTechDate);
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }
    }


    private class SpinnertechSelectedListener implements AdapterView.OnItemSelectedListener{

        CustomerCheckinDialog custPresenter;
        private List<Tech> lstTechActivated;

        SpinnertechSelectedListener(List<Tech> lstTechActivated, CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
            this.lstTechActivated = lstTechActivated;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Position 0 is the random-tech entry, so the activated list is offset by one.
            // Position 3 maps to lstTechActivated.get(2).
            if(pos == 0) {
                Tech tech = mDatabase.getTechModel().getRandomTech();
                // The selection is replaced only by a tech that has an id. Otherwise the previous
                // selection stays, and the slot refresh below uses it.
                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            } else {
                Tech tech = lstTechActivated.get(pos - 1);
                if (tech != null && tech.getId() != null) {
                    selectedTechs.clear();
                    selectedTechs.add(tech);
                }
            }
            displaySelectedTech();

            if(!selectedTechs.isEmpty()) {
                Tech firstTech = selectedTechs.get(0);
                // A tech nicknamed "RANDOM" has no appointments of their own to load. Only the
                // times excluded by getExcludeTimeIfDateIsToday are applied, and both adapters get
                // that same list.
                if(!firstTech.getNickName().equals("RANDOM")) {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    String date = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    task.setDate(date);
                    task.execute();
                } else {
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();

                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                }
            }
            renderTechAndDate(displayTechDate);
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Update startTime of Checking out
            resetDelayTimeAsyncTask();
        }
    }



    /**
     * Looks up customers by the last four phone digits at this station's POS. setmReference must
     * be called before execute(), because every callback dereferences mReference. The weak
     * reference lets the dialog be collected while the task runs, and each callback stops if it
     * has been.
     */
    private static class SearchCustomer extends AsyncTask<String,Void,List<Customer>> {
        private WeakReference<CustomerCheckinDialog> mReference;

        SearchCustomer setmReference(CustomerCheckinDialog customerCheckinDialog) {
            mReference = new WeakReference<>(customerCheckinDialog);
            return this;
        }

        @Override
        public void onPreExecute() {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.showProcessing();
        }

        @Override
        public List<Customer> doInBackground(String... params) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return null;
            String last4 = params[0];
            return ref.mDatabase.getCustomerModel().searchCustomers(ref.mDatabase.getStation().getPosId(), last4);
        }

        @Override
        public void onPostExecute(List<Customer> lstCusts) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.hideProcessing();

            ref.edtMobileLast4.getText().clear();
            // A null result covers both no match and a dialog collected before the background
            // step.
            if(lstCusts == null || lstCusts.size() == 0) {
                ref.showMessage("NO Record in File.\nPlease Re-enter Existed last 4.");
            } else {
                ref.edtMobileLast4.getText().clear();
                // A single match fills the phone field directly. Several matches open a picker
                // instead.
                if(lstCusts.size() == 1) {
                    Customer c = lstCusts.get(0);
                    ref.edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
                } else {
                    ref.showCustomersDialog(lstCusts);
                }
            }
        }
    }

    /**
     * Loads the full order for a phone number at this station. An exception is only printed, and
     * whatever orderInfo held at that point is returned.
     */
    private static class GetCustInfoTask extends AsyncTask<String, Void, Order> {

        private WeakReference<CustomerCheckinDialog> mReference;

        GetCustInfoTask(CustomerCheckinDialog customerCheckinDialog) {
            mReference = new WeakReference<>(customerCheckinDialog);
        }

        @Override
        public void onPreExecute() {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.showProcessing();
        }

        @Override
        public Order doInBackground(String... params) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return null;
            Order orderInfo = null;
            String mobileNo = params[0];
            try {
                // Placeholder number for fast testing
                if(mobileNo.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    orderInfo = new Order();
                    orderInfo.setCustomer(new Customer());
                }
                else {
                    orderInfo = ref.mDatabase.getOrderModel().getFullOrderByCustomerPhone(mobileNo, ref.mDatabase.getStation().getPosId());
                }

                if(orderInfo != null && orderInfo.getCustomer() != null) {
                    Customer customer = orderInfo.getCustomer();
                    // A customer without an id is not on file yet. The typed number is kept so it
                    // carries into the form.
                    if(customer.getId() == null) {
                        customer.setPhone(mobileNo);
                        orderInfo.setCustomer(customer);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return orderInfo;
        }

        @Override
        public void onPostExecute(Order orderInfo) {
            CustomerCheckinDialog ref = mReference.get();
            if(ref == null) return;
            ref.hideProcessing();

            ref.ORDER_INFO = orderInfo;
            ref.CUST_INFO = orderInfo.getCustomer();
            ref.displayBasicCustomerInfos();
            // Order details are rendered only for an order that has an id and status WI. Basic
            // customer info and the report are rendered either way.
            if(orderInfo != null && orderInfo.getId() != null && orderInfo.getStatus() != null && orderInfo.getStatus() == OrderStatus.WI) {
                ref.renderOrderInfo(false);
            }
            ref.renderReportDetails();
        }
    }

    private void displayGroupContent() {

    }


    private class BtnSubmitOnClickListener implements View.OnClickListener{

        CustomerCheckinDialog custPresenter;

        BtnSubmitOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            if(sync.get()) {
                return;
            }
            sync.set(true);
            if(validateOrder()) {
                // Confirmation is asked only when the register setting exists and
                // CompleteCheckInConfirm is exactly TRUE. A null or false value goes straight to
                // saving.
                if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && Objects.equals(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getCompleteCheckInConfirm(), Boolean.TRUE)) {
                    // use your custom layout
                    if(alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new Dialog(getContext());
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
                    Button buttonOk =  layout.findViewById(R.id.btnOK);
                    Button buttonCancel = layout.findViewById(R.id.btnCancel);
                    TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
                    txtMessage.setText("Are you sure to SUBMIT this registration?");
                    alertDialog.setContentView(layout);
                    alertDialog.setCanceledOnTouchOutside(false);
                    buttonCancel.setOnClickListener(v1 -> {
                        alertDialog.dismiss();
                        sync.set(false);
                    });
                    buttonOk.setOnClickListener(v12 -> {
                        alertDialog.dismiss();
                        sync.set(false);
                        // safe check
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE) { // turn off network
                            requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        } else {
                            // After a phone change, GetInfoCustomerTask runs with the customer's
                            // phone in place of saveOrder().
                            if(isChangedPhone) {
                                new GetInfoCustomerTask(custPresenter).execute(CUST_INFO.getPhone());
                            } else {
                                saveOrder();
                            }
                            resetDelayTimeAsyncTask();
                        }
                    });
                    alertDialog.show();
                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                    alertDialog.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);
                } else {

                    if(!ConfigUtil.NETWORK_STATUS_ONLINE) { // turn off network
                        requiredFieldInForm(getContext().getString(R.string.network_turn_off));
                        return;
                    } else {
                        if(isChangedPhone) {
                            new GetInfoCustomerTask(custPresenter).execute(CUST_INFO.getPhone());
                        } else {
                            saveOrder();
                        }

                        // Without the confirmation step, the check-in dialog closes right after
                        // the save or lookup is started.
                        if(getDialog() != null)
                            getDialog().dismiss();
                        resetDelayTimeAsyncTask();
                    }
                }
            } else {
                sync.set(false);
            }
            // Update startTime of Timeout
            resetDelayTimeAsyncTask();
            // Sync is cleared here even while the confirmation dialog is still open. Its OK and
            // CANCEL buttons clear it as well.
            sync.set(false);
        }
    }



    private class BtnNextDayOnClickListener implements View.OnClickListener{

        CustomerCheckinDialog custPresenter;

        BtnNextDayOnClickListener(CustomerCheckinDialog custPresenter) {
            this.custPresenter = custPresenter;
        }

        @Override
        public void onClick(View v) {
            // A click while sync is set is ignored. Sync is cleared at the end, after the
            // synchronous work.
            if(sync.get()) {
                return;
            }
            sync.set(true);
            Calendar cal = Calendar.getInstance();
            cal.setTime(choosingDate);
            // Calendar rolls over month and year boundaries, so the last day of a month becomes
            // the first day of the next.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            choosingDate = cal.getTime();
            if(!selectedTechs.isEmpty()) {
                Tech tech = selectedTechs.get(0);
                // "RANDOM" gets only the date-based exclusions. Any other tech reloads
                // appointments for the new date.
                if(tech.getNickName().equals("RANDOM")) {
                    //lst time in next day
                    List<String> listTimeNowIfDateIsToday = new ArrayList<>();
                    listTimeNowIfDateIsToday.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(DateUtil.formatDate(choosingDate, "MM/dd/yyyy")));
                    // Current Time
                    timeApptAdapter.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapter.notifyDataSetChanged();
                    timeApptAdapterBelow.setLstExcludedTime(listTimeNowIfDateIsToday);
                    timeApptAdapterBelow.notifyDataSetChanged();
                } else {
                    GetApptForTechByDate task = new GetApptForTechByDate(custPresenter);
                    String nextDate = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
                    task.setDate(nextDate);
                    task.execute();
                }
            }

            renderTechAndDate(displayTechDate);
            // Update startTime of Timeout
            resetDelayTimeAsyncTask();
            sync.set(false);
        }
    }

}
