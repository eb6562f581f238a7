package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerCheckinDialog extends AbstractDialogFragment {
    public LocalDatabase mDatabase;
    private EditText edtMobile, edtEmail, edtFirstName, edtLastName, edtSocialNetwork, edtTemp, edtDate, edtTime,
            edtCustomerPrefer, edtMiddleName, edtDOB, edtRemarks;
    private CheckBox cbNo, cbYes;
    private Customer CUST_INFO;
    private Order ORDER_INFO;
    private List<Service> selectedServices;
    private List<Color> selectedColors;
    private List<Drink> selectedDrinks;
    private List<Tech> selectedTechs;
    private AlertDialog customDialogDatePicker;
    private String KEEP_TIME_24H_FORMAT = "";
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private Button btnServices, btnDrinks, btnColors, btTechList, btnAppointment;
    private AlertDialog dialogPicker;
    private Date choosingDate;
    private boolean isTechRegRequired = false;
    private LinearLayout lnCbYes;
    private LinearLayout layoutYesNo;
    private LinearLayout layoutNo;
    private int decreaseYear = 0;
    private String temp_mobile;


    /**
     * Each flag enables its button. The drawable uses the inverse flag, so an enabled button gets
     * service_add and a disabled one gets service_active.
     */
    private void setEnableButton(boolean bntService, boolean btnTech, boolean btnDrink, boolean btnAppt, boolean btnColor) {
        btnServices.setEnabled(bntService);
        setBackgroundMenuButton(btnServices, !bntService);
        btTechList.setEnabled(btnTech);
        setBackgroundMenuButton(btTechList, !btnTech);
        btnDrinks.setEnabled(btnDrink);
        setBackgroundMenuButton(btnDrinks, !btnDrink);
        btnAppointment.setEnabled(btnAppt);
        setBackgroundMenuButton(btnAppointment, !btnAppt);
        btnColors.setEnabled(btnColor);
        setBackgroundMenuButton(btnColors, !btnColor);
    }

    private void setBackgroundMenuButton(Button btn, boolean enable) {
        if (enable) {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_active));
        } else {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
        }
    }

    private void setCapitalizeFirst1(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                String strInput = s.toString();

                String strUpCase = strInput.toUpperCase();
                // Only a single lowercase first character is raised. The setText call fires this
                // watcher again, but the text is then uppercase, so it does not loop.
                // setSelection(1) keeps the cursor after that character.
                if (!strInput.equals(strUpCase) && strInput.length() == 1) {
                    // Upper case the string here:
                    edt.setText(strUpCase);

                    // Update the cursor position:
                    edt.setSelection(1);
                }
            }
        });
    }

    private void renderTechAndDate(TextView tvScreenTitle) {
        if (!selectedTechs.isEmpty()) {
            // The title uses the first selected tech only, in the form "NICK - Mon, MM/dd/yyyy".
            String text = selectedTechs.get(0).getNickName().toUpperCase();
            text = text + " - ";
            text += DateUtil.formatDate(choosingDate, "E");
            text += ", ";
            text += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
            tvScreenTitle.setText(text);
        } else {
            tvScreenTitle.setText("");
        }
    }

    private void showDatePickerDialog(EditText edtTarget, boolean isBirthDayVersion) {
        int style = AlertDialog.THEME_TRADITIONAL;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        android.widget.DatePicker datePickerDialog = (android.widget.DatePicker) view.findViewById(R.id.datePicker);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.setCalendarViewShown(true);

        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // A negative decreaseYear caps the picker that many years back from today. For example,
        // -18 allows only dates at least 18 years ago. Otherwise, dates before today are blocked.
        if (decreaseYear < 0) {
            mCalendar.set(Calendar.YEAR, year + decreaseYear);
            datePickerDialog.setMaxDate(mCalendar.getTimeInMillis());
        } else {
            datePickerDialog.setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
        builder.setView(view);


        builder.setPositiveButton("OK", (dialog, which) -> {
            int day = datePickerDialog.getDayOfMonth();
            int month = datePickerDialog.getMonth();
            int year1 = datePickerDialog.getYear();
            String dateText;
            if (isBirthDayVersion) {
                // DatePicker months are 0-based, so month < 9 pads the shown month 1-9. For
                // example, month 8 and day 5 give "09/05". The birthday form has no year, so it
                // matches the "MM/dd" text that showBirthdayDatePickerDialog parses.
                dateText = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day;
            } else {
                dateText = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year1;
            }

            edtTarget.setText(dateText);
            resetDelayTimeAsyncTask();
        }).setNegativeButton("CANCEL ", (dialog, which) -> {
            resetDelayTimeAsyncTask();
        });


        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //calendar view
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        customDialogDatePicker.show();

    }


    private void showBirthdayDatePickerDialog(EditText edtTarget) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cust_present_number_date_picker_dialog, null);
        final NumberPicker pickerDay = (NumberPicker) view.findViewById(R.id.picker_day);
        pickerDay.setOnValueChangedListener((numberPicker, i, i1) -> resetDelayTimeAsyncTask());

        final NumberPicker pickerMonth = (NumberPicker) view.findViewById(R.id.picker_month);
        pickerMonth.setMinValue(1);
        pickerMonth.setMaxValue(12);
        pickerMonth.setOnValueChangedListener((numberPicker, i, i1) -> {
            onChangeDayByMonthForBirthdayCalendar(i1, pickerDay);  //Set day
            resetDelayTimeAsyncTask();
        });


        if (!TextUtils.isEmpty(edtTarget.getText())) {
            Calendar mCalendar = Calendar.getInstance();
            // The field is expected to hold "MM/dd" text, as written by the OK handler below or by
            // renderCustomer.
            mCalendar.setTime(DateUtil.formatStringToDate(edtTarget.getText().toString(), "MM/dd"));
            pickerMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
            // The day range must be set before setValue, because NumberPicker clamps the value to
            // its current min and max. If the range were set afterwards, a stored 31 could be
            // clamped while the range was still 29.
            onChangeDayByMonthForBirthdayCalendar(mCalendar.get(Calendar.MONTH) + 1, pickerDay);
            pickerDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // An empty field starts at month 1, so days 1-31 are offered.
            onChangeDayByMonthForBirthdayCalendar(1, pickerDay);  //Set day
        }

        TextView myMsg = new TextView(getContext());
        myMsg.setText("Select Date");
        myMsg.setPadding(20, 20, 20, 20);
        myMsg.setTextColor(android.graphics.Color.WHITE);
        myMsg.setCompoundDrawablePadding(30);
        myMsg.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        myMsg.setTextSize(24);


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        builder.setCustomTitle(myMsg);
        builder.setView(view);

        builder.setPositiveButton("OK", (dialog, which) -> {
            int day = pickerDay.getValue();
            int month = pickerMonth.getValue();

            // NumberPicker months here are 1-based, so the padding test is <= 9. For example,
            // month 9 and day 7 give "09/07".
            edtTarget.setText((month <= 9 ? "0" : "") + month + "/" + (day >= 10 ? "" : "0") + day);
            resetDelayTimeAsyncTask();

        }).setNegativeButton("CANCEL ", (dialog, which) -> {
            resetDelayTimeAsyncTask();
        });

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.show();
        // The window size is set after show.
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetDelayTimeAsyncTask();
    }


    /**
     * A month outside 1-12 matches no case and leaves the day range as it was.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker pickerDay) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                pickerDay.setMinValue(1);
                pickerDay.setMaxValue(31);
                break;
            case 2:
                pickerDay.setMinValue(1);
                // February allows 29 because no year is chosen, so a leap-day birthday stays
                // selectable.
                pickerDay.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                pickerDay.setMinValue(1);
                pickerDay.setMaxValue(30);
                break;
        }
    }

    private void showDatePickerApptOnDialog() {
        int style = AlertDialog.THEME_TRADITIONAL;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        final android.widget.DatePicker datePickerDialog = (android.widget.DatePicker) view.findViewById(R.id.datePicker);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.setCalendarViewShown(true);
        // Appointment dates cannot be earlier than today.
        datePickerDialog.setMinDate(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
        builder.setView(view);

        // The chosen date is handed to DatePickerOnClickListener together with this dialog.
        builder.setPositiveButton("OK", new DatePickerOnClickListener(datePickerDialog, this))
                .setNegativeButton("CANCEL ", (dialog, which) -> {
                    resetDelayTimeAsyncTask();
                });

        dialogPicker = (AlertDialog) builder.create();
        dialogPicker.setCanceledOnTouchOutside(false);
        dialogPicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogPicker.getContext().setTheme(0);

        //calendar view
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePickerDialog.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        dialogPicker.show();
    }


    /**
     * Only the visible field changes here. saveOrder takes the time from KEEP_TIME_24H_FORMAT, not
     * from this text.
     */
    public void displayTimeAppt(String result_time) {
        edtTime.setText(result_time);
    }


    private void saveOrder() {
        // temp_mobile takes precedence over the typed number. Dashes are stripped from the typed
        // number, so "555-123-4567" becomes "5551234567".
        CUST_INFO.setPhone(!TextUtils.isEmpty(temp_mobile) ? temp_mobile : edtMobile.getText().toString().replaceAll("-", ""));
        // An empty first name is stored as "Unk".
        CUST_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText()) ? edtFirstName.getText().toString() : "Unk");
        CUST_INFO.setLastName(edtLastName.getText().toString());
        CUST_INFO.setMiddleName(edtMiddleName.getText().toString());
        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            // birthday is entered without a year, a fixed year is appended
            String dateToParser = edtDOB.getText() + "/1996";
            // 1996 is a leap year, so a stored "02/29" still parses to a real date.
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(dateToParser, "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }

        if (CUST_INFO.getId() == null) {
            //Create new
            CUST_INFO.setCreatedDate(new Date());
        }
        // A checked Yes box stores STU, and anything else stores NEW, even for a returning
        // customer.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());
        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtCustomerPrefer.getText().toString());
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());

        //Save Order
        ORDER_INFO.setCustomer(CUST_INFO);
        ORDER_INFO.setTemp(edtTemp.getText().toString());
        // An empty date field leaves the order's existing date unchanged.
        if (edtDate.getText().toString().length() > 0) {
            ORDER_INFO.setDate(DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy"));
        }
        if (KEEP_TIME_24H_FORMAT.length() > 0) {
            ORDER_INFO.setTime(KEEP_TIME_24H_FORMAT);
        }

        if (ORDER_INFO.getId() == null) { //Create new
            ORDER_INFO.setStatus(OrderStatus.WI);
            ORDER_INFO.setWiTime(new Date());
            ORDER_INFO.setType(OrderType.WI);
            // This runs after the KEEP_TIME_24H_FORMAT copy above, so a newly created order always
            // ends with an empty time.
            ORDER_INFO.setTime("");
        } else {
            // Saving an existing appointment turns it into a walk-in.
            if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
                ORDER_INFO.setStatus(OrderStatus.WI);
                ORDER_INFO.setWiTime(new Date());
            }
        }
        ORDER_INFO.setOrderDate(new Date());
        // wiTime always ends as the save time, whichever branch ran above.
        ORDER_INFO.setWiTime(new Date());

        // When tech registration is required there is no fallback, and the order may have no tech.
        if (this.isTechRegRequired) {
            if (selectedTechs.size() > 0) {
                ORDER_INFO.setTech(this.selectedTechs.get(0));
            }
        } else {

            if (this.selectedTechs.isEmpty()) {

                // A random tech is assigned only if it has an id; otherwise the order keeps
                // whatever tech it already had.
                Tech randomTech = mDatabase.getTechModel().getRandomTech();
                if (randomTech != null && randomTech.getId() != null) {
                    ORDER_INFO.setTech(randomTech);
                }

            } else {
                ORDER_INFO.setTech(this.selectedTechs.get(0));
            }
        }

        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());
        ORDER_INFO.setRemarks(edtRemarks.getText().toString());
        ORDER_INFO.setInterest("");
        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());

        // A fresh UUID is given to new orders and to saved orders whose UUID is null or empty. Any
        // other existing UUID is kept.
        if (ORDER_INFO.getId() == null || (ORDER_INFO.getUuid() == null) || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }

        RegisterSettingDto regSetting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // A null setting counts as disabled.
        if (regSetting.getEnableServiceCategory() != null && regSetting.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        }

        if (regSetting.getEnableService() != null && regSetting.getEnableService()) {
            List<ServiceCategory> deductServicesCategories = new ArrayList<>();
            for (Service service : selectedServices) {
                ServiceCategory sc = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(service.getCategoryId());
                if (sc != null && sc.getId() != null) {
                    deductServicesCategories.add(sc);
                }
            }
            // When both settings are on, this list replaces the category selection set above. It
            // holds one entry per service whose category is found, so repeats are kept and unknown
            // categories are dropped.
            ORDER_INFO.setSelectedServicesCat(deductServicesCategories);
        }

        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        ORDER_INFO.setSelectedColors(selectedColors);

        // Only fields are filled here; the save itself runs in CreateOrderTask.
        new CreateOrderTask(this).execute();

    }


    private void renderCustomer(Customer customer) {
        // A null or non-positive id is treated as a new customer, and the form is cleared.
        if (customer.getId() != null && customer.getId() > 0) {
            edtFirstName.setText(TextUtils.isEmpty(customer.getFirstName()) ? "" : customer.getFirstName());
            edtLastName.setText(!TextUtils.isEmpty(customer.getLastName()) ? customer.getLastName() : "");
            edtMiddleName.setText(customer.getMiddleName() != null ? customer.getMiddleName() : "");
            edtEmail.setText(!TextUtils.isEmpty(customer.getEmail()) ? customer.getEmail() : "");
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            if (CUST_INFO.getPreference() != null)
                edtCustomerPrefer.setText(CUST_INFO.getPreference());
            edtDOB.setText(customer.getBirthday() != null ? DateUtil.convertDateToString(customer.getBirthday()) : "");
            // This replaces the text set on the line above with the "MM/dd" form that
            // showBirthdayDatePickerDialog parses back.
            String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            edtDOB.setText(dob);

            // A customer with a known birthday cannot edit it.
            if (!TextUtils.isEmpty(dob)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            }

            if (customer.getClassification() != null) {
                cbNo.setSelected(customer.getClassification() != Classification.STU);
                cbYes.setSelected(customer.getClassification() == Classification.STU);
            }
            // With no classification, both choices are shown unchecked. STU shows Yes checked and
            // hides lnCbYes. Any other value shows only the No layout.
            if (CUST_INFO.getClassification() == null) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(false);
            } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
                layoutYesNo.setVisibility(View.VISIBLE);
                layoutNo.setVisibility(View.GONE);
                cbYes.setChecked(true);
                lnCbYes.setVisibility(View.GONE);
                cbNo.setChecked(false);
            } else {
                layoutYesNo.setVisibility(View.GONE);
                cbYes.setChecked(false);
                cbNo.setChecked(true);
                layoutNo.setVisibility(View.VISIBLE);
            }

        } else {
            edtFirstName.getText().clear();
            edtFirstName.requestFocus();
            edtLastName.getText().clear();
            edtEmail.getText().clear();
            edtSocialNetwork.getText().clear();
            edtDOB.getText().clear();
            edtDOB.setEnabled(true);
            edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            layoutYesNo.setVisibility(View.VISIBLE);
            layoutNo.setVisibility(View.GONE);
            cbYes.setChecked(false);
            cbNo.setChecked(false);
        }
    }

}
