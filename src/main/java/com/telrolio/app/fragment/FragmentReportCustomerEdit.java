/*
 * Edits or deactivates the customer attached to a report owned by either a ReportCustomerDetail
 * (parent) or a FragmentCustomerHistory. onViewCreated reads the Customer from parent if it is
 * set, otherwise from customerHistory, and fills the form with it. OK validates the form and
 * writes the fields back into that same Customer object. Delete masks the phone and sets the
 * status to DEACTIVATED. Both paths hand the customer to UpdateCustomerTask, which saves it off
 * the main thread, stores the result in each owner's report, re-renders the owners and dismisses
 * the dialog. At least one owner must be set before the view is created, because both are read
 * without a further null check.
 */
package com.telrolio.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.fragment.report.ReportCustomerDetail;
import com.telrolio.app.model.Customer;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class FragmentReportCustomerEdit extends AbstractDialogFragment {
    private CheckBox blockSms;
    Button btnOk;

    /**
     * At most one of these two owners is read for the customer, with parent taking priority;
     * onStart, close and onPostExecute act on both when both are set.
     */
    private ReportCustomerDetail parent;
    private FragmentCustomerHistory customerHistory;
    private EditText edtMobile, edtFirstName, edtLastName, edtEmail, edtBirthday,edtSocialNetwork,edtSideNotes;
    public FragmentReportCustomerEdit() {
    }

    public void setCustomerHistory(FragmentCustomerHistory customerHistory) {
        this.customerHistory = customerHistory;
    }

    @Override
    public void onStart() {
        // Hides the progress indicator of each owner that is set, then fixes the dialog at 600 by
        // 810 pixels.
        super.onStart();
        if (parent != null)
            parent.hideProcessing();

        if (customerHistory != null)
            customerHistory.hideProcessing();

        getDialog().getWindow().setLayout(600, 810);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Centers the dialog window with no vertical offset before inflating the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.gravity = Gravity.CENTER;
        params.y = 0;
        getDialog().getWindow().setAttributes(params);

        final View view = inflater.inflate(R.layout.fragment_report_customer_edit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtMobile = view.findViewById(R.id.edtMobile);
        edtFirstName = view.findViewById(R.id.edtFirstName);
        edtLastName = view.findViewById(R.id.edtLastName);
        edtBirthday = view.findViewById(R.id.edtBirthday);
        edtSocialNetwork =  view.findViewById(R.id.edtSocialNetwork);
        edtEmail =  view.findViewById(R.id.edtEmail);
        edtSideNotes =  view.findViewById(R.id.edtSideNotes);
        blockSms = view.findViewById(R.id.blockSms);
        // The mobile field gets the number/symbol keyboard and the text fields get the normal one;
        // birthday gets no keyboard and opens the month/day picker on click instead.
        registerShowNumberSymbolKeyBoard(edtMobile, true);
        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtEmail);
        registerShowKeyBoard(edtSocialNetwork);
        registerShowKeyBoard(edtSideNotes);
        setCapitalizeFirst(edtFirstName);
        setCapitalizeFirst(edtLastName);

        edtBirthday.setOnClickListener(v -> {
            showBirthdayDatePickerDialog(edtBirthday);
        });

        btnOk = view.findViewById(R.id.btnOk);
        setButtonEffect(btnOk, R.color.color_blue_light);

        btnOk.setOnClickListener(v -> {
            validateAndSubmit();
        });

        Button btnDelete = view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);

        btnDelete.setOnClickListener(v -> {
            // Both answers clear the sync flag; only YES goes on to deleteCustomer.
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to Delete this Customer?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        sync.set(false);
                        deleteCustomer();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        sync.set(false);
                    })
                    .show();
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            close();
        });
        Customer cus = parent != null ? parent.report.getCustomer() : customerHistory.report.getCustomer();

        edtFirstName.setText(cus.getFirstName());
        edtLastName.setText(cus.getLastName());
        // When the S_GUESTLIST permission is enabled, the phone is shown with
        // formatSymbolPhoneNumber, otherwise with formatPhoneNumber. In both cases the field is
        // then disabled and never copied back into the customer.
        boolean allowViewDetailCust = Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST");
        if(!allowViewDetailCust){
            edtMobile.setText(FormatUtils.formatPhoneNumber(cus.getPhone()));
        }else{
            edtMobile.setText(FormatUtils.formatSymbolPhoneNumber(cus.getPhone()));
        }
        edtMobile.setEnabled(false);
        // Only month and day are shown, as MM/dd; a null birthday leaves the field empty.
        edtBirthday.setText(cus.getBirthday() == null ? "" : DateUtil.formatDate(cus.getBirthday(), "MM/dd"));
        edtSocialNetwork.setText(cus.getSocialNetwork());
        edtSideNotes.setText(cus.getSideNotes());
        edtEmail.setText(cus.getEmail());
        // The checkbox is the inverse of enableSms: a checked box means SMS is disabled.
        blockSms.setChecked(!cus.isEnableSms());
    }

    private void resetDelayTimeAsyncTask() {
    }

    /**
     * Builds a month/day NumberPicker dialog. The current MM/dd text is parsed by appending the
     * year 1996 to preselect the pickers. OK writes the choice back as zero-padded MM/dd text.
     */
    private void showBirthdayDatePickerDialog(EditText edtOnDate) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.cust_present_number_date_picker_dialog, null);
        NumberPicker dayPicker = view.findViewById(R.id.picker_day);
        dayPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            resetDelayTimeAsyncTask();
        });
        final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Narrows the day range to the new month's length, so the OK handler cannot read a day
            // past the month's end.
            onChangeDayByMonthForBirthdayCalendar(newVal, dayPicker);
            resetDelayTimeAsyncTask();
        });

        if (!TextUtils.isEmpty(edtOnDate.getText())) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtil.formatStringToDate(edtOnDate.getText().toString() + "/1996", "MM/dd/yyyy"));
            monthPicker.setValue(cal.get(Calendar.MONTH) + 1);
            // The day range for the parsed month is set before the day value, so the value is
            // applied against the matching range.
            onChangeDayByMonthForBirthdayCalendar(cal.get(Calendar.MONTH) + 1, dayPicker);
            dayPicker.setValue(cal.get(Calendar.DAY_OF_MONTH));
        } else {
            // An empty field starts on January with days 1 to 31.
            onChangeDayByMonthForBirthdayCalendar(1, dayPicker);

        }
        TextView tv = new TextView(getContext());
        tv.setText("Select Date");
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        // with icon
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(24);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        alert.setCustomTitle(tv);
        alert.setView(view);
        AlertDialog dialog =  alert.setPositiveButton("OK", (dialog1, whichButton) -> {
            int day = dayPicker.getValue();
            int month = monthPicker.getValue();
            // Pads each part below 10 with a zero; for example, month 3 and day 7 give "03/07",
            // and month 12 and day 15 give "12/15".
            edtOnDate.setText((month > 9 ? "" : "0") + month + "/" + (day >= 10 ? "" : "0") + day);
            resetDelayTimeAsyncTask();

        }).setNegativeButton("CANCEL ", (dialog12, whichButton) -> {
            resetDelayTimeAsyncTask();

        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        resetDelayTimeAsyncTask();

    }

    /**
     * Sets days 1 to 31 for months 1, 3, 5, 7, 8, 10 and 12, and 1 to 30 for months 4, 6, 9 and
     * 11. February gets 1 to 29, so 02/29 can be picked. Any other month value leaves the range
     * unchanged.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker dayPicker) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayPicker.setMinValue(1);
                dayPicker.setMaxValue(31);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayPicker.setMinValue(1);
                dayPicker.setMaxValue(30);
                break;
            case 2:
                dayPicker.setMinValue(1);
                dayPicker.setMaxValue(29);
                break;

        }
    }

    private void validateAndSubmit() {
        // Checks the length of the formatted text loaded into the disabled mobile field, so it
        // needs at least 12 characters.
        if (edtMobile.getText().toString().length() < 12) {
            showMessage("Please input mobile number");
            edtMobile.requestFocus();
            return;
        }
        if (edtFirstName.getText().toString().length() < 1) {
            showMessage("Please input First Name");
            edtFirstName.requestFocus();
            return;
        }

        // Email is optional; it is validated only when something was typed.
        if (edtEmail.getText().toString().length() > 0 && !isValidEmail(edtEmail.getText().toString())) {
            showMessage("Invalid email address ");
            edtEmail.requestFocus();
            return;
        }
        // Writes the edits into the owner's own Customer instance, so the owner's report holds
        // them even before the save returns.
        Customer cus = parent != null ? parent.report.getCustomer() : customerHistory.report.getCustomer();
        cus.setFirstName(edtFirstName.getText().toString());
        cus.setLastName(edtLastName.getText().toString());
        cus.setEmail(edtEmail.getText().toString());
        cus.setSocialNetwork(edtSocialNetwork.getText().toString());
        cus.setSideNotes(edtSideNotes.getText().toString());

        if (!TextUtils.isEmpty(edtBirthday.getText())) {
            // leap year so that Feb 29 stays valid
            cus.setBirthday(DateUtil.formatStringToDate(edtBirthday.getText().toString() + "/1996" , "MM/dd/yyyy"));
        } else {
            cus.setBirthday(null);
        }
        // An unchecked block box enables SMS.
        cus.setEnableSms(!blockSms.isChecked());
        new UpdateCustomerTask().setmReference(this).execute(cus);

    }

    public void deleteCustomer(){
        // A null preference is treated as empty, so the stored preference becomes a space followed
        // by the old phone. The deactivated customer is then saved through the same task as an
        // edit.
        Customer cus = parent != null ? parent.report.getCustomer() : customerHistory.report.getCustomer();
        // keep the old phone number in the preference before masking it
        cus.setPreference((cus.getPreference() == null ? "" : cus.getPreference()) +" "+ cus.getPhone());
        cus.setPhone("XXXXXXXXXX");
        cus.setStatus(UserStatus.DEACTIVATED);
        new UpdateCustomerTask().setmReference(this).execute(cus);
    }

    /**
     * Holds the fragment only through a WeakReference, and each stage does its work only while the
     * fragment still exists and reports isSafe.
     */
    private static class UpdateCustomerTask extends AsyncTask<Customer, String, Customer> {

        private WeakReference<FragmentReportCustomerEdit> mReference;

        /**
         * Must be called before execute, because every stage dereferences mReference; it returns
         * the task for chaining.
         */
        UpdateCustomerTask setmReference(FragmentReportCustomerEdit ref) {
            this.mReference = new WeakReference<>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentReportCustomerEdit ref = this.mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(Customer... customer) {
            FragmentReportCustomerEdit ref = this.mReference.get();
            // If the fragment is gone or no longer safe, nothing is saved and onPostExecute does
            // nothing further.
            if (ref == null || !ref.isSafe()) return null;

            return ref.mDatabase.getCustomerModel().updateCustomer(customer[0]);
        }

        @Override
        protected void onPostExecute(final Customer result) {
            super.onPostExecute(result);
            FragmentReportCustomerEdit ref = this.mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.hideProcessing();
                // Each owner that is set gets the returned customer and re-renders; the parent is
                // rendered with null as its second argument.
                if (ref.parent != null) {
                    ref.parent.report.setCustomer(result);
                    ref.parent.renderContents(ref.parent.report, null);
                }
                if (ref.customerHistory != null) {
                    ref.customerHistory.report.setCustomer(result) ;
                    ref.customerHistory.renderContents(ref.customerHistory.report);
                }


                // The sync flag is cleared and the dialog dismissed only after the owners have
                // re-rendered.
                ref.sync.set(false);
                ref.dismiss();
            }
        }
    }


    /**
     * Hides the keyboard using btnOk's window token for each owner that is set, and clears that
     * owner's sync flag (not this dialog's). It then calls super.onDismiss with the current
     * dialog.
     */
    public void close() {
        if (this.parent != null) {
            InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
            parent.sync.set(false);
        }
        if (this.customerHistory != null) {
            InputMethodManager imm = (InputMethodManager) customerHistory.getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
            customerHistory.sync.set(false);
        }
        super.onDismiss(getDialog());
    }

    public void setParent(ReportCustomerDetail parent) {
        this.parent = parent;
    }

}
