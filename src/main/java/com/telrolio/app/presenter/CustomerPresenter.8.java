package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerPresenter {

    public AtomicBoolean sync = new AtomicBoolean(false);
    private EditText editText;
    private CheckBox cbYes;
    private EditText edtFirstName;
    private EditText edtMiddleName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtMobile;
    private EditText edtSocialNetwork;
    private EditText edtCustomerPrefer;
    private EditText edtDOB;
    private EditText edtRemarks;
    private EditText edtTemp;
    private EditText edtDate;
    private EditText edtTime;
    private String KEEP_TIME_24H_FORMAT = "";
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices;
    private List<Color> selectedColors;
    private List<Drink> selectedDrinks;
    private List<Tech> selectedTechs;
    private boolean isTechRegRequired = false;
    private AlertDialog customDialogDatePicker;
    private AlertDialog dialogPicker;

    public LocalDatabase mDatabase;


    private Order ORDER_INFO;
    private Customer CUST_INFO;


    private void showBirthdayDialogE800(final EditText edtDOB) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        EditText edtMonth = customView.findViewById(R.id.edtMonth);
        EditText edtDate = customView.findViewById(R.id.edtDate);

        // Input comes from the keypad inside this dialog, so the system keyboard is kept from
        // opening.
        edtMonth.setShowSoftInputOnFocus(false);
        edtDate.setShowSoftInputOnFocus(false);

        // set max min value for edittext
        edtMonth.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 12.0)});

        //set focus and select Month Text Edit for keypad
        edtMonth.requestFocus();
        // editText is the field the keypad writes to. The focus listeners below move it between
        // month and day.
        setEditText(edtMonth);

        // Prefills from an existing "MM/dd" value. Text without a slash leaves both fields empty.
        if (edtDOB.getText().toString().contains("/")) {
            String[] tmp = edtDOB.getText().toString().split("/");
            edtMonth.setText(FormatUtils.df0.format((NumberUtil.parseInt(tmp[0]))));
            edtDate.setText(FormatUtils.df0.format(NumberUtil.parseInt(tmp[1])));
        }

        edtMonth.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtMonth);
            }
        });

        edtMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                int month = NumberUtil.parseInt(edtMonth.getText().toString());

                // on change day by month;
                onChangeDayByMonth(month, edtDate);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }
        });

        edtDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setEditText(edtDate);
            }
        });

        final TextView tv = new TextView(getContext());
        tv.setText(("Select Birthday"));
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(android.graphics.Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setCustomTitle(tv);
        builder.setView(customView);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
        }).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        // The width is set after show(), once the dialog's window exists.
        customDialogDatePicker.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);

        // Validate the entered month and day before closing the dialog
        Button b = customDialogDatePicker.getButton(AlertDialog.BUTTON_POSITIVE);
        // This replaces the positive button's default handler, so a failed check keeps the dialog
        // open. getButton only returns the button after show(), so this must stay below show().
        b.setOnClickListener(view -> {
            int day = NumberUtil.parseInt(edtDate.getText().toString());

            int month = NumberUtil.parseInt(edtMonth.getText().toString());

            // A month or day that parses to 0 blocks closing, and focus moves to the field to fix.
            if (month == 0) {
                requiredFieldInForm("Please enter Month");
                edtMonth.requestFocus();
                resetDelayTimeAsyncTask();
                return;
            }

            if (day == 0) {
                requiredFieldInForm("Please enter Day");
                edtDate.requestFocus();
                resetDelayTimeAsyncTask();
                return;
            }

            // Pads to two digits, e.g. month 3 and day 7 give "03/07", and month 11 and day 25
            // give "11/25".
            String date = new StringBuilder().append(month <= 9 ? "0" : "").append(month).append("/").append(day >= 10 ? "" : "0").append(day).toString();
            edtDOB.setText(date);
            resetDelayTimeAsyncTask();
            customDialogDatePicker.dismiss();

        });

        resetDelayTimeAsyncTask();


        Button button1 = (Button) customView.findViewById(R.id.keycode1);
        Button button2 = (Button) customView.findViewById(R.id.keycode2);
        Button button3 = (Button) customView.findViewById(R.id.keycode3);
        Button button4 = (Button) customView.findViewById(R.id.keycode4);
        Button button5 = (Button) customView.findViewById(R.id.keycode5);
        Button button6 = (Button) customView.findViewById(R.id.keycode6);
        Button button7 = (Button) customView.findViewById(R.id.keycode7);
        Button button8 = (Button) customView.findViewById(R.id.keycode8);
        Button button9 = (Button) customView.findViewById(R.id.keycode9);
        Button button0 = (Button) customView.findViewById(R.id.keycode0);
        Button buttonDel = (Button) customView.findViewById(R.id.keycodeDel);
        AbstractFragment.setButtonEffect(buttonDel);

        // Button Reset
        Button keyReset = (Button) customView.findViewById(R.id.keyReset);
        AbstractFragment.setButtonEffect(keyReset, R.color.color_blue);

        // sync keeps a reset from running while a delete or another reset holds the flag.
        keyReset.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                editText.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        View.OnClickListener listener = v -> {
            if (editText == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.keycode1:
                    // Digits go in at the cursor, not at the end of the text.
                    editText.getText().insert(editText.getSelectionStart(), "1");
                    break;
                case R.id.keycode2:
                    editText.getText().insert(editText.getSelectionStart(), "2");
                    break;
                case R.id.keycode3:
                    editText.getText().insert(editText.getSelectionStart(), "3");
                    break;
                case R.id.keycode4:
                    editText.getText().insert(editText.getSelectionStart(), "4");
                    break;
                case R.id.keycode5:
                    editText.getText().insert(editText.getSelectionStart(), "5");
                    break;
                case R.id.keycode6:
                    editText.getText().insert(editText.getSelectionStart(), "6");
                    break;
                case R.id.keycode7:
                    editText.getText().insert(editText.getSelectionStart(), "7");
                    break;
                case R.id.keycode8:
                    editText.getText().insert(editText.getSelectionStart(), "8");
                    break;
                case R.id.keycode9:
                    editText.getText().insert(editText.getSelectionStart(), "9");
                    break;

                case R.id.keycode0:
                    editText.getText().insert(editText.getSelectionStart(), "0");
                    break;

            }

            resetDelayTimeAsyncTask();
        };


        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        button4.setOnClickListener(listener);
        button5.setOnClickListener(listener);
        button6.setOnClickListener(listener);
        button7.setOnClickListener(listener);
        button8.setOnClickListener(listener);
        button9.setOnClickListener(listener);
        button0.setOnClickListener(listener);

        buttonDel.setOnClickListener(v ->
                {
                    if (editText == null) {
                        return;
                    }

                    if (!sync.get()) {
                        sync.set(true);
                        int cursor_pos = editText.getSelectionStart();

                        // Removes the character before the cursor, then puts the cursor at the end
                        // of the text. Nothing happens with the cursor at position 0.
                        if (cursor_pos > 0) {
                            editText.setText(editText.getText().delete(cursor_pos - 1, cursor_pos));
                            editText.setSelection(editText.getText().length());
                        }

                        resetDelayTimeAsyncTask();
                        sync.set(false);
                    }
                }


        );

        AbstractFragment.setButtonEffect(button5, R.color.color_blue);
        AbstractFragment.setButtonEffect(button0, R.color.color_blue);
        AbstractFragment.setButtonEffect(button6, R.color.color_blue);
        AbstractFragment.setButtonEffect(button7, R.color.color_blue);
        AbstractFragment.setButtonEffect(button8, R.color.color_blue);
        AbstractFragment.setButtonEffect(button1, R.color.color_blue);
        AbstractFragment.setButtonEffect(button2, R.color.color_blue);
        AbstractFragment.setButtonEffect(button3, R.color.color_blue);
        AbstractFragment.setButtonEffect(button4, R.color.color_blue);
        AbstractFragment.setButtonEffect(button9, R.color.color_blue);


    }

    private void showBirthdayDatePickerDialog(EditText edtDOB) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog, null);
        // The PAXE800 layout replaces the default one, so it must also contain picker_day and
        // picker_month.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            customView = inflater.inflate(R.layout.cust_present_number_date_picker_dialog_e800, null);
        }

        final NumberPicker picker1 = (NumberPicker) customView.findViewById(R.id.picker_day);
        picker1.setOnValueChangedListener((picker, oldVal, newVal) -> resetDelayTimeAsyncTask());

        final NumberPicker picker2 = (NumberPicker) customView.findViewById(R.id.picker_month);
        // Month range is 1..12. The day range follows from the month.
        picker2.setMinValue(1);
        picker2.setMaxValue(12);
        picker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    // on change day by month;
                    onChangeDayByMonthForBirthdayCalendar(newVal, picker1);
                    resetDelayTimeAsyncTask();

                }
        );

        if (!TextUtils.isEmpty(edtDOB.getText())) {
            Calendar oCal = Calendar.getInstance();
            oCal.setTime(DateUtil.formatStringToDate(edtDOB.getText().toString(), "MM/dd"));
            picker2.setValue(oCal.get(Calendar.MONTH) + 1);

            // The day range is set before the day value. NumberPicker keeps its value inside
            // min..max, so setting the day first could clamp it to the old range.
            onChangeDayByMonthForBirthdayCalendar(oCal.get(Calendar.MONTH) + 1, picker1);

            picker1.setValue(oCal.get(Calendar.DATE));

        } else {
            // on change day by month;
            onChangeDayByMonthForBirthdayCalendar(1, picker1);
        }


        final TextView tv = new TextView(getContext());
        tv.setText(("Select Date"));
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(android.graphics.Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setCustomTitle(tv);
        builder.setView(customView);

        // The pickers cannot produce 0, so unlike the E800 dialog no check is needed and the
        // default dismiss is kept.
        builder.setPositiveButton("OK", (dialog, which) -> {

                    int day = picker1.getValue();

                    int month = picker2.getValue();

                    String date = new StringBuilder().append(month <= 9 ? "0" : "").append(month).append("/").append(day >= 10 ? "" : "0").append(day).toString();
                    edtDOB.setText(date);

                    resetDelayTimeAsyncTask();
                }
        ).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = builder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);
        customDialogDatePicker.show();
        customDialogDatePicker.getWindow().setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT);


        resetDelayTimeAsyncTask();


    }

    /**
     * February allows 29 because a birthday has no year. A month outside 1..12 leaves the picker's
     * range unchanged.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker picker1) {

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                picker1.setMinValue(1);
                picker1.setMaxValue(31);
                break;
            case 2:
                picker1.setMinValue(1);
                picker1.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                picker1.setMinValue(1);
                picker1.setMaxValue(30);
                break;
            default:


        }

    }


    private void showDatePickerApptOnDialog() {

        final View customView = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datePicker);
        // 2 is Calendar.MONDAY, so weeks start on Monday.
        datePicker.setFirstDayOfWeek(2);
        datePicker.setCalendarViewShown(true);
        // Dates before now cannot be picked, so appointments are never set in the past.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), 1);
        builder.setView(customView);

        builder.setPositiveButton("OK", new DatePickerOnClickListener(datePicker, this)).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        dialogPicker = builder.create();
        dialogPicker.setCanceledOnTouchOutside(false);
        dialogPicker.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogPicker.getWindow().setType(WindowPresenter.winType);
        dialogPicker.getContext().setTheme(0);
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));

        dialogPicker.show();
    }

    /**
     * Shows the given time as is, without reformatting it.
     */
    public void displayTimeAppt(String time) {
        edtTime.setText(time);
    }


    /**
     * Copies the form into CUST_INFO and ORDER_INFO, then saves the order through CreateOrderTask.
     * The order of the time steps matters: a new order ends with an empty time even when
     * KEEP_TIME_24H_FORMAT was copied in first.
     */
    private void saveOrder() {
        // Dashes are stripped, so "555-123-4567" is stored as "5551234567". An empty field stores
        // the placeholder string instead.
        CUST_INFO.setPhone(!TextUtils.isEmpty(edtMobile.getText().toString()) ? edtMobile.getText().toString().replaceAll("-", "") : "XXXXXXXXXX");

        // Empty first or last names are stored as "Unk". The middle name may stay empty.
        CUST_INFO.setFirstName(!TextUtils.isEmpty(edtFirstName.getText()) ? edtFirstName.getText().toString() : "Unk");
        CUST_INFO.setLastName(!TextUtils.isEmpty(edtLastName.getText()) ? edtLastName.getText().toString() : "Unk");
        CUST_INFO.setMiddleName(edtMiddleName.getText().toString());

        CUST_INFO.setSocialNetwork(edtSocialNetwork.getText().toString());

        if (!TextUtils.isEmpty(edtDOB.getText())) {
            // The birthday form only holds "MM/dd", so a fixed year is appended before parsing.
            // 1996 is a leap year, so the 02/29 the pickers allow still makes a real date, e.g.
            // "02/29" becomes "02/29/1996".
            String tmpDate = edtDOB.getText().toString() + "/1996";
            CUST_INFO.setBirthday(DateUtil.formatStringToDate(tmpDate, "MM/dd/yyyy"));
        } else {
            CUST_INFO.setBirthday(null);
        }

        if (CUST_INFO.getId() == null) {
            CUST_INFO.setCreatedDate(new Date());
        }

        // This is recomputed on every save, so an unchecked box sets NEW even for an existing
        // customer.
        CUST_INFO.setClassification(cbYes.isChecked() ? Classification.STU : Classification.NEW);
        CUST_INFO.setEmail(edtEmail.getText().toString());
        CUST_INFO.setLastModifiedDate(new Date());
        CUST_INFO.setStatus(UserStatus.ACTIVATED);
        CUST_INFO.setPreference(edtCustomerPrefer.getText().toString());
        CUST_INFO.setPosId(mDatabase.getStation().getPosId());
        ORDER_INFO.setCustomer(CUST_INFO);

        ORDER_INFO.setTemp(edtTemp.getText().toString());


        if (edtDate.getText().toString().length() > 0) {
            ORDER_INFO.setDate(DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy"));
        }

        if (KEEP_TIME_24H_FORMAT.length() > 0) {
            ORDER_INFO.setTime(KEEP_TIME_24H_FORMAT);
        }

        if (ORDER_INFO.getId() == null) {
            ORDER_INFO.setStatus(OrderStatus.WI);

            ORDER_INFO.setWiTime(new Date());

            ORDER_INFO.setType(OrderType.WI);

            // This runs after the KEEP_TIME_24H_FORMAT copy above, so it overrides that value for
            // every new walk-in.
            ORDER_INFO.setTime(""); // reset time when creating a walk-in order

        } else if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
            ORDER_INFO.setStatus(OrderStatus.WI);
            ORDER_INFO.setWiTime(new Date());

        }

        ORDER_INFO.setOrderDate(new Date());

        ORDER_INFO.setWiTime(new Date());


        // When a tech is required, only the first selected tech is used. If none is selected, the
        // order's tech is left as it was.
        if (this.isTechRegRequired) {
            if (selectedTechs.size() > 0) {
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        } else {
            // auto set Random Tech if personal tech is not required
            if (selectedTechs.isEmpty()) {
                // A random tech is used only when it comes back non-null with an id. Otherwise the
                // tech stays unset.
                Tech tech = mDatabase.getTechModel().getRandomTech();
                if (tech != null && tech.getId() != null) {
                    ORDER_INFO.setTech(tech);
                }
            } else {
                ORDER_INFO.setTech(selectedTechs.get(0));
            }
        }


        ORDER_INFO.setCreatedDate(new Date());
        ORDER_INFO.setLastModifiedDate(new Date());

        ORDER_INFO.setRemarks(edtRemarks.getText().toString());
        ORDER_INFO.setInterest("");


        ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
        // A new order always gets a fresh UUID. An existing order keeps its UUID unless it is null
        // or empty.
        if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
            ORDER_INFO.setUuid(UUID.randomUUID().toString());
        }

        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

        // A null flag counts as disabled, which falls through to deriving categories from the
        // services.
        if (registerSettingDto.getEnableServiceCategory() != null && registerSettingDto.getEnableServiceCategory()) {
            ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
        } else {
            // auto select service category when select service
            List<ServiceCategory> serviceCategories = new ArrayList<>();
            ServiceCategory serviceCategory;
            // One category is added per service, so two services in the same category add it
            // twice. Categories not found locally are dropped.
            for (Service s : selectedServices) {
                serviceCategory = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(s.getCategoryId());
                if (serviceCategory != null && serviceCategory.getId() != null) {
                    serviceCategories.add(serviceCategory);
                }
            }
            ORDER_INFO.setSelectedServicesCat(serviceCategories);


        }

        ORDER_INFO.setSelectedServices(selectedServices);
        ORDER_INFO.setSelectedDrinks(selectedDrinks);
        ORDER_INFO.setSelectedColors(selectedColors);


        new CreateOrderTask(this).execute();
    }




    private void LOGGER(String info) {
    }

    private void displayGroupContent() {
    }

}
