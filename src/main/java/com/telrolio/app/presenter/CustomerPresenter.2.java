package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter for the customer registration screen: view bindings and click
 * handling for the personal info, service, technician, drink and colour
 * selections, and the cancel and submit buttons.
 */
public class CustomerPresenter {

    private LinearLayout layoutControl, layoutDate, layoutTime,
            lnListView, lnRightContent, lnLeftContent, lnContent;
    private Button btnNext, btnBack, btnAppointment, btnSelectTech, btnUnSelectTech,
            btnSelectService, btnTechRandom, btnMakeAppt, btnSelectServiceCat, btnUnSelectService, btnUnSelectServiceCat,
            btnSelectColor, btnSelectDrink, btnUnSelectColor, btnUnSelectDrink,
            btnCleanDate, btnCleanTime,
            btnSubmit, btnCancel,
            btnChangePhone, btnColors;
    private TextView btnPersonalInfo, btnOtherInfo,
            btnSelectServiceAndTech,
            tvEstimateAmount, tvBookingType;
    private LinearLayout layoutServiceAndTech;
    private ListView lvTechs, lvDrinks, lvServices, lvColors, lvServicesCat;
    private EditText edtMobile, edtFirstName, edtMiddleName, edtTemp,
            edtLastName, edtDOB, edtEmail, edtRemarks,
            edtDate, edtTime,
            edtSocialNetwork, edtCustomerPrefer;
    private AlertDialog cancelDialog;
    private LinearLayout layoutNo, layoutShowContent, layoutPersonalInfo, layoutOtherInfo, layoutYesNo, layoutPromotion;
    private View viewLeftContent, viewServiceAndTech, viewOtherInfo, viewPromo;
    private CheckBox cbYes, cbNo;
    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterServiceCat,
            adapterTech,
            adapterDrink,
            adapterColor;
    public AtomicBoolean sync = new AtomicBoolean(false);
    private boolean isTimeShowingDialog = false;
    private boolean isChangedPhone = false;
    private int
            SERVICE_SELECTED_CURRENT_INDEX = -1,
            SERVICE_CAT_SELECTED_CURRENT_INDEX = -1,
            TECH_SELECTED_CURRENT_INDEX = -1,
            DRINK_SELECTED_CURRENT_INDEX = -1,
            COLOR_SELECTED_CURRENT_INDEX = -1;

    private String KEEP_TIME_24H_FORMAT = "";

    private boolean isMakeAppt = false;
    private int tabIndex = 1;
    private List<Service> selectedServices;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;
    private List<Color> selectedColors;

    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;


    private int decreaseYear = 0;
    private long timeForCustomerService = 0L;
    private Customer CUST_INFO;
    public LocalDatabase mDatabase;

    /**
     * Builds the whole screen from the inflated view and wires every listener. mDatabase and
     * CUST_INFO must already be set: both are dereferenced without a null check (CUST_INFO at the
     * classification branch), and so is the register setting DTO in most places.
     */
    private void initialize(View v) {
        // Idle timeout in milliseconds. The default is 120 * 1000 = 120000 ms. A positive
        // getRegisterScreen() value in seconds replaces it, e.g. 30 gives 30000 ms; null or zero
        // keeps the default.
        timeForCustomerService = 120 * 1000;
        if (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() != null) {
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() > 0) {
                timeForCustomerService = mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() * 1000L;
            }
        }
        // Every selection list is recreated here, so calling initialize again drops all earlier
        // picks.
        selectedServicesCat = new ArrayList<>();
        selectedServices = new ArrayList<>();
        selectedTechs = new ArrayList<>();
        selectedDrinks = new ArrayList<>();
        selectedColors = new ArrayList<>();
        layoutPromotion = v.findViewById(R.id.layoutPromotion);
        layoutPersonalInfo = v.findViewById(R.id.layoutPersonalInfo);
        btnPersonalInfo = (TextView) v.findViewById(R.id.btnPersonalInfo);
        edtMobile = (EditText) v.findViewById(R.id.edtMobile);
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // reformatPhone edits the same Editable. Detaching the watcher first stops that
                // edit from re-entering afterTextChanged, and it is reattached afterwards. Empty
                // text is left as is.
                edtMobile.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobile, s);
                }
                edtMobile.addTextChangedListener(this);

            }
        });

        edtFirstName = (EditText) v.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) v.findViewById(R.id.edtLastName);
        edtMiddleName = (EditText) v.findViewById(R.id.edtMiddleName);
        edtTemp = (EditText) v.findViewById(R.id.edtTemp);

        edtDOB = (EditText) v.findViewById(R.id.edtDOB);
        edtSocialNetwork = (EditText) v.findViewById(R.id.edtSocialNetwork);
        edtEmail = (EditText) v.findViewById(R.id.edtEmail);

        layoutYesNo = (LinearLayout) v.findViewById(R.id.layoutYesNo);
        layoutNo = (LinearLayout) v.findViewById(R.id.layoutNo);
        cbYes = (CheckBox) v.findViewById(R.id.cbYes);
        cbNo = (CheckBox) v.findViewById(R.id.cbNo);
        btnChangePhone = (Button) v.findViewById(R.id.btnChangePhone);
        AbstractFragment.setButtonEffect(btnChangePhone, R.color.color_teal);
        btnChangePhone.setOnClickListener(view -> {
            // sync rejects a second tap while this handler runs. It is cleared once the dialog is
            // shown, so it only covers building the dialog, not the time the dialog stays open.
            if (!sync.get()) {
                sync.set(true);

                // cancelDialog is shared with the cancel-registration dialog, so any dialog still
                // showing is dismissed before the reference is replaced.
                if ((cancelDialog != null) && cancelDialog.isShowing()) {

                    cancelDialog.dismiss();
                }

                cancelDialog = new AlertDialog.Builder(getContext()).create();
                // On PAXE800 the dialog is rebuilt with the NoDimBackground style, and the plain
                // instance created just above is discarded.
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertDialogLayout = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOK = (Button) alertDialogLayout.findViewById(R.id.btnOK);
                Button btnCancel = (Button) alertDialogLayout.findViewById(R.id.btnCancel);

                TextView txtMessage = ((TextView) alertDialogLayout.findViewById(R.id.txtMessage));
                txtMessage.setText("Are you sure to UPDATE your new PHONE No.?");
                cancelDialog.setView(alertDialogLayout);
                cancelDialog.setCanceledOnTouchOutside(false);

                btnCancel.setOnClickListener(v1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);
                });

                btnOK.setOnClickListener(v1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);

                    // Confirming unlocks the mobile field, puts the cursor at the end of the
                    // current number and records that the phone was changed.
                    edtMobile.setEnabled(true);
                    edtMobile.setSelection(edtMobile.getText().toString().length());
                    edtMobile.requestFocus();
                    isChangedPhone = true;
                    resetDelayTimeAsyncTask();

                });

                // The window type is set before show(). Gravity and the 900 px width are applied
                // after show() on the live window.
                cancelDialog.getWindow().setType(WindowPresenter.winType);
                cancelDialog.show();
                cancelDialog.getWindow().setGravity(Gravity.CENTER);
                cancelDialog.getWindow().setLayout(900, LinearLayout.LayoutParams.WRAP_CONTENT);
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });
        // The change-phone button is hidden only when the stored phone equals this literal,
        // ignoring case. A null customer or an empty phone leaves it visible.
        if (CUST_INFO != null && !TextUtils.isEmpty(CUST_INFO.getPhone()) && CUST_INFO.getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
            btnChangePhone.setVisibility(View.GONE);
        } else {
            btnChangePhone.setVisibility(View.VISIBLE);
        }
        edtDOB.setOnClickListener(view -> {
            // decreaseYear is set before the picker opens: -10 for date of birth here, 0 for the
            // appointment date.
            decreaseYear = -10;

            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                showBirthdayDialogE800(edtDOB);
            } else {
                showBirthdayDatePickerDialog(edtDOB);
            }

            resetDelayTimeAsyncTask();
            LOGGER("choose edtDOB");
        });

        layoutServiceAndTech = (LinearLayout) v.findViewById(R.id.layoutServiceAndTech);
        btnSelectServiceAndTech = (TextView) v.findViewById(R.id.btnSelectServiceAndTech);
        // The tab title becomes "Tech" only when tech is on and both service and category are off,
        // and "Service" in the reverse case. When all are on or all are off, the title from the
        // layout stays.
        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
            btnSelectServiceAndTech.setText("Tech");
        }
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
            btnSelectServiceAndTech.setText("Service");
        }
        btnSelectService = (Button) v.findViewById(R.id.btnSelectService);
        btnUnSelectService = (Button) v.findViewById(R.id.btnUnSelectService);
        btnSelectServiceCat = (Button) v.findViewById(R.id.btnSelectServiceCat);
        btnUnSelectServiceCat = (Button) v.findViewById(R.id.btnUnSelectServiceCat);
        btnSelectTech = (Button) v.findViewById(R.id.btnSelectTech);
        btnUnSelectTech = (Button) v.findViewById(R.id.btnUnSelectTech);
        lvServices = (ListView) v.findViewById(R.id.lvServices);
        lvServicesCat = (ListView) v.findViewById(R.id.lvServicesCat);
        lvTechs = (ListView) v.findViewById(R.id.lvTechs);
        tvEstimateAmount = (TextView) v.findViewById(R.id.tvEstimateAmount);

        btnSelectService.setOnClickListener(view -> {
            resetDelayTimeAsyncTask();
            LOGGER("choose btnSelectService");
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                displayDialog("Select Services");
            } else
                clickToBtnService();

        });
        btnUnSelectService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                // Removes the row last tapped in the list. The index is reset to -1 so a second
                // tap without a new selection does nothing.
                if (SERVICE_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedServices.size() > 0) {
                        selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
                        SERVICE_SELECTED_CURRENT_INDEX = -1;
                        renderSelectedService();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectService");
                sync.set(false);
            }
        });
        btnSelectServiceCat.setOnClickListener(view -> {
            resetDelayTimeAsyncTask();
            LOGGER("choose btnSelectService");
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                displayDialog("Select  Service Categories ");
            } else
                clickToBtnService();

        });
        btnUnSelectServiceCat.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedServicesCat.size() > 0) {
                        selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
                        SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                        renderSelectedServiceCat();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectService");
                sync.set(false);
            }
        });

        // Unlike the other select buttons, this one only checks sync and never sets it before
        // clearing it.
        btnSelectTech.setOnClickListener(view -> {
            if (!sync.get()) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {

                    showTechDialog();
                } else
                    clickToBtTechlist();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectTech");
                sync.set(false);
            }
        });
        btnUnSelectTech.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (TECH_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedTechs.size() > 0) {
                        // Unselect clears the whole tech list rather than removing one index, so
                        // at most one tech is treated as selected, matching the random button.
                        selectedTechs.clear();
                        TECH_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedTech();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectTech");
                sync.set(false);
            }
        });


        // The tapped position is stored and the adapter is notified so the highlighted row is
        // redrawn; the unselect buttons act on this index.
        lvServicesCat.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_CAT_SELECTED_CURRENT_INDEX = i;
            adapterServiceCat.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view Services cat");
        });
        lvServices.setOnItemClickListener((adapterView, view, i, l) -> {
            SERVICE_SELECTED_CURRENT_INDEX = i;
            adapterService.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view Services");
        });
        lvTechs.setOnItemClickListener((adapterView, view, i, l) -> {
            TECH_SELECTED_CURRENT_INDEX = i;
            adapterTech.notifyDataSetChanged();

            resetDelayTimeAsyncTask();
            LOGGER("choose list view tech");
        });

        btnTechRandom = (Button) v.findViewById(R.id.btnTechRandom);
        btnTechRandom.setOnClickListener(view -> {
            // Opens the tech list, then replaces any selection with a single random tech and
            // clears the appointment time chosen for the previous tech. A null tech or one with a
            // null id leaves the selection untouched.
            clickToBtTechlist();
            Tech randomTech = mDatabase.getTechModel().getRandomTech();
            if (randomTech != null && randomTech.getId() != null) {
                selectedTechs.clear();
                selectedTechs.add(randomTech);
                displaySelectedTech();
                edtTime.getText().clear();
            }
            resetDelayTimeAsyncTask();
        });


        // No classification: both boxes start unchecked. STU: "yes" is pre-checked and its row
        // hidden. Any other value: only the "no" layout shows and no listeners are attached.
        if (CUST_INFO.getClassification() == null) {
            layoutYesNo.setVisibility(View.VISIBLE);

            layoutNo.setVisibility(View.GONE);

            cbYes.setChecked(false);

            cbNo.setChecked(false);

            // These two listeners make the boxes exclusive like radio buttons. Unchecking one
            // never checks the other, so both may end up unchecked.
            cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbNo.setChecked(false);
                    }
                }
            });

            cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbYes.setChecked(false);
                    }
                }
            });
        } else if (CUST_INFO.getClassification().toString().equalsIgnoreCase(Classification.STU.toString())) {
            layoutYesNo.setVisibility(View.VISIBLE);
            layoutNo.setVisibility(View.GONE);
            cbYes.setChecked(true);
            LinearLayout lnCbYes = (LinearLayout) v.findViewById(R.id.lnCbYes);
            lnCbYes.setVisibility(View.GONE);
            cbNo.setChecked(false);

            cbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbNo.setChecked(false);
                    }
                }
            });

            cbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbYes.setChecked(false);
                    }
                }
            });
        } else {
            layoutYesNo.setVisibility(View.GONE);
            cbYes.setChecked(false);
            cbNo.setChecked(true);
            layoutNo.setVisibility(View.VISIBLE);


        }


        //Edit Customer Data
        layoutOtherInfo = (LinearLayout) v.findViewById(R.id.layoutOtherInfo);
        btnOtherInfo = (TextView) v.findViewById(R.id.btnOtherInfo);

        viewOtherInfo = v.findViewById(R.id.viewOtherInfo);
        viewServiceAndTech = v.findViewById(R.id.viewServiceAndTech);
        viewLeftContent = v.findViewById(R.id.viewLeftContent);
        viewPromo = v.findViewById(R.id.viewPromo);

        edtDate = (EditText) v.findViewById(R.id.edtDate);
        edtTime = (EditText) v.findViewById(R.id.edtTime);
        edtRemarks = (EditText) v.findViewById(R.id.edtRemarks);

        edtCustomerPrefer = (EditText) v.findViewById(R.id.edtCustomerPrefer);

        tvBookingType = (TextView) v.findViewById(R.id.tvBookingType);
        btnSelectDrink = (Button) v.findViewById(R.id.btnSelectDrink);
        btnSelectColor = (Button) v.findViewById(R.id.btnSelectColor);
        btnUnSelectDrink = (Button) v.findViewById(R.id.btnUnSelectDrink);
        btnUnSelectColor = (Button) v.findViewById(R.id.btnUnSelectColor);
        btnCleanDate = (Button) v.findViewById(R.id.btnCleanDate);
        btnCleanTime = (Button) v.findViewById(R.id.btnCleanTime);
        lvDrinks = (ListView) v.findViewById(R.id.lvDrinks);
        lvColors = (ListView) v.findViewById(R.id.lvColors);
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnNext = (Button) v.findViewById(R.id.btnNext);

        AbstractFragment.setButtonEffect(btnBack, R.color.color_teal);
        AbstractFragment.setButtonEffect(btnNext, R.color.color_teal);

        layoutControl = (LinearLayout) v.findViewById(R.id.layoutControl);

        // Tab 2 goes back to personal info. Tab 3 goes back to service/tech and opens the tech
        // list when only tech is enabled, otherwise the service list. On tab 1 nothing happens.
        btnBack.setOnClickListener(view -> {
            switch (tabIndex) {
                case 2:
                    clickToBtnPersonalInfo();
                    setEnableButton(true, true, true, true, true);
                    break;
                case 3:
                    clickToBtnSelectServiceAndTech();
                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
                        clickToBtTechlist();
                    } else {
                        clickToBtnService();
                    }

                    break;
            }
        });
        // Tab 1 requires first name, then last name, each only when the settings demand it; the
        // first missing field keeps the user on personal info. The else branch reads the setting
        // DTO without the null check used in the conditions above.
        btnNext.setOnClickListener(view -> {
            switch (tabIndex) {
                case 1://personal info
                    if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireFirstName() && TextUtils.isEmpty(edtFirstName.getText())) {
                        sync.set(false);
                        requiredFieldInForm("Please enter First Name");
                        clickToBtnPersonalInfo();
                        edtFirstName.requestFocus();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else if (mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireLastName() && TextUtils.isEmpty(edtLastName.getText())) {
                        sync.set(false);
                        requiredFieldInForm("Please enter last Name");
                        clickToBtnPersonalInfo();
                        edtLastName.requestFocus();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else {
                        clickToBtnSelectServiceAndTech();
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())) {
                            clickToBtTechlist();
                        } else {
                            clickToBtnService();
                        }
                    }
                    break;
                case 2://services - Service Cat - Tech
                    // Checks run in order service, category, tech, and only the first missing one
                    // is reported. Tab 3 has no action.
                    if (isServiceRegRequired && selectedServices.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select service");
                        clickToBtnSelectServiceAndTech();
                        clickToBtnService();
                        sync.set(false);
                        resetDelayTimeAsyncTask();

                    } else if (isServiceCatRegRequired && selectedServicesCat.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select service category");
                        clickToBtnSelectServiceAndTech();
                        clickToBtnService();
                        sync.set(false);
                        resetDelayTimeAsyncTask();
                    } else if (isTechRegRequired && selectedTechs.size() == 0) {
                        sync.set(false);
                        requiredFieldInForm("Please select tech");
                        clickToBtnSelectServiceAndTech();
                        clickToBtTechlist();
                        resetDelayTimeAsyncTask();

                    } else {
                        clickToBtnOtherInfo();
                        // layoutShowContent is emptied when moving to other info, so lists shown
                        // on the previous tab do not carry over.
                        layoutShowContent.removeAllViewsInLayout();
                        setEnableButton(true, true, true, true, true);
                    }

                    break;
                case 3://other info


                    break;

            }
        });

        btnMakeAppt = (Button) v.findViewById(R.id.btnMakeAppt);
        AbstractFragment.setButtonEffect(btnMakeAppt, R.color.color_green);

        btnMakeAppt.setOnClickListener(view -> {
            // Toggles appointment mode. The date and time rows use INVISIBLE rather than GONE, so
            // they keep their space in the layout.
            isMakeAppt = !isMakeAppt;
            if (isMakeAppt) {
                layoutDate.setVisibility(View.VISIBLE);
                layoutTime.setVisibility(View.VISIBLE);
                btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_on, 0, 0, 0);
            } else {
                layoutDate.setVisibility(View.INVISIBLE);
                layoutTime.setVisibility(View.INVISIBLE);
                btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_off, 0, 0, 0);
            }

            resetDelayTimeAsyncTask();
        });

        // These fields are assigned after the toggle listener above, which is fine because that
        // listener reads them only when clicked. Both rows start hidden to match isMakeAppt =
        // false.
        layoutDate = (LinearLayout) v.findViewById(R.id.layoutDate);
        layoutTime = (LinearLayout) v.findViewById(R.id.layoutTime);

        layoutDate.setVisibility(View.INVISIBLE);

        layoutTime.setVisibility(View.INVISIBLE);

        btnCleanDate.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                edtDate.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });
        btnCleanTime.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                edtTime.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });
        edtDate.setOnClickListener(view -> {
            // With a tech already chosen, tapping the date also fires the appointment button
            // before the date picker opens.
            if (!selectedTechs.isEmpty()) {
                btnAppointment.performClick();
            }


            decreaseYear = 0;


            showDatePickerDialog(edtDate, false);


            resetDelayTimeAsyncTask();
            LOGGER("choose date appt");
        });
        edtTime.setOnClickListener(view -> {
            // A time can only be picked after a date. With no tech selected, a random tech is
            // added first.
            if (TextUtils.isEmpty(edtDate.getText())) {
                requiredFieldInForm("Date is required.");
                edtDate.requestFocus();
            } else {
                if (selectedTechs == null) {
                    selectedTechs = new ArrayList<>();
                }
                if (selectedTechs.isEmpty()) {
                    Tech randomTech = mDatabase.getTechModel().getRandomTech();
                    selectedTechs.add(randomTech);
                }
                // When the first tech is named "RANDOM" but its type is not RANDOM, the time
                // dialog is rendered with an empty list. Otherwise the appointment button opens
                // with isTimeShowingDialog set so a time can be chosen.
                if (!selectedTechs.isEmpty() && selectedTechs.get(0).getNickName().equals("RANDOM") && selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM) {
                    renderDialogTime(edtDate.getText().toString(),new ArrayList<>());
                } else {
                    if (!selectedTechs.isEmpty()) {  // if show dialog , it will allow select time appt

                        isTimeShowingDialog = true;
                        btnAppointment.performClick();
                    }
                    resetDelayTimeAsyncTask();
                    LOGGER("choose time appt");
                }

            }
        });
        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid 24-hour entry is kept in KEEP_TIME_24H_FORMAT and shown as 12-hour text,
                // e.g. "14:30" becomes "02:30 PM". setText fires this watcher again, and that ends
                // only because the 12-hour text fails validate24Hours.
                if (DateUtil.validate24Hours(s.toString())) {
                    KEEP_TIME_24H_FORMAT = s.toString();
                    Date dMilestone = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
                    edtTime.setText(DateUtil.convertDatetoStringByPattern("hh:mm a", dMilestone));
                }
            }
        });

        btnSelectDrink.setOnClickListener(view -> {
            if (!sync.get()) {
                clickToBtnDrinks();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectDrink");
                sync.set(false);
            }
        });

        btnSelectColor.setOnClickListener(view -> {
            if (!sync.get()) {
                // Colour selection is delegated to btnColors, so it behaves exactly like that
                // button.
                btnColors.performClick();

                resetDelayTimeAsyncTask();
                LOGGER("choose btnSelectColor");
                sync.set(false);
            }
        });
        btnUnSelectDrink.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (DRINK_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedDrinks.size() > 0) {
                        // Removes the drink at the tapped index and resets the index so the next
                        // unselect needs a new tap.
                        selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
                        DRINK_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedDrink();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectDrink");
                sync.set(false);
            }
        });

        btnUnSelectColor.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (COLOR_SELECTED_CURRENT_INDEX > -1) {
                    if (selectedColors.size() > 0) {
                        selectedColors.remove(COLOR_SELECTED_CURRENT_INDEX);
                        COLOR_SELECTED_CURRENT_INDEX = -1;
                        displaySelectedColor();
                    }
                }

                resetDelayTimeAsyncTask();
                LOGGER("choose btnUnSelectColor");
                sync.set(false);
            }
        });
        lvDrinks.setOnItemClickListener((adapterView, view, i, l) -> {
            DRINK_SELECTED_CURRENT_INDEX = i;
            adapterDrink.notifyDataSetChanged();
            resetDelayTimeAsyncTask();
            LOGGER("choose list view drinks");
        });
        lvColors.setOnItemClickListener((adapterView, view, i, l) -> {
            COLOR_SELECTED_CURRENT_INDEX = i;
            adapterColor.notifyDataSetChanged();
            resetDelayTimeAsyncTask();
            LOGGER("choose list view colors");
        });

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);

        displayBasicCustomerInfos();
        displayGroupContent();

        processActionMenu(v);

        lnListView = v.findViewById(R.id.lnListView);
        lnContent = v.findViewById(R.id.lnContent);
        lnLeftContent = v.findViewById(R.id.lnLeftContent);
        lnRightContent = v.findViewById(R.id.lnRightContent);
        // The other-info tab and its divider are hidden when preference, status and remarks are
        // all disabled.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()) {
            btnOtherInfo.setVisibility(View.GONE);
            viewOtherInfo.setVisibility(View.GONE);

        }
        // With service, tech and category all disabled, the screen collapses to the personal info
        // form alone: the list area, the other tabs and the back/next controls are hidden.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()) {
            layoutPersonalInfo.setVisibility(View.VISIBLE);
            layoutPersonalInfo.setBackgroundResource(R.drawable.bg_cut_2);
            lnListView.setVisibility(View.GONE);
            lnContent.setVisibility(View.GONE);
            btnSelectServiceAndTech.setVisibility(View.GONE);
            viewServiceAndTech.setVisibility(View.GONE);

            btnOtherInfo.setVisibility(View.GONE);
            viewOtherInfo.setVisibility(View.GONE);
            layoutControl.setVisibility(View.GONE);

            // text display
            btnPersonalInfo.setAllCaps(true);
            // Header text size is in raw pixels, not scaled units.
            btnPersonalInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
            btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);

            // A display-promotion value of false hides the left column. True splits the row 20/80
            // using zero widths, so the weights alone decide the sizes. Null leaves the layout
            // unchanged.
            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && !mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                lnLeftContent.setVisibility(View.GONE);
                viewLeftContent.setVisibility(View.GONE);
                viewPromo.setVisibility(View.GONE);
            }

            if (mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion()) {
                LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsLeft.weight = 0.2f;
                lnLeftContent.setLayoutParams(paramsLeft);
                LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsContent.weight = 0.8f;
                lnRightContent.setLayoutParams(paramsContent);
                viewLeftContent.setVisibility(View.GONE);
            }

            // Adds 6 px margins on every side by editing the params object of the personal info's
            // parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) layoutPersonalInfo.getParent()).getLayoutParams();
            params.setMargins(6, 6, 6, 6);
        }
        registerItemShowKeyboard();

        btnCancel.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);

                if ((cancelDialog != null) && cancelDialog.isShowing()) {

                    cancelDialog.dismiss();
                }

                cancelDialog = new AlertDialog.Builder(getContext()).create();
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertDialogLayout = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

                Button btnOK = (Button) alertDialogLayout.findViewById(R.id.btnOK);
                Button btnCancel = (Button) alertDialogLayout.findViewById(R.id.btnCancel);

                TextView txtMessage = ((TextView) alertDialogLayout.findViewById(R.id.txtMessage));
                txtMessage.setText("Are you sure to CANCEL this registration?");
                cancelDialog.setView(alertDialogLayout);
                cancelDialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(view1 -> {
                    cancelDialog.dismiss();
                    sync.set(false);
                });
                // OK neither dismisses the dialog nor clears sync; it switches straight to the
                // hibernation screen. sync was already cleared after show().
                btnOK.setOnClickListener(view1 -> displayHibernationScreen());
                cancelDialog.getWindow().setType(WindowPresenter.winType);
                cancelDialog.show();
                cancelDialog.getWindow().setGravity(Gravity.CENTER);
                // The cancel dialog is 800 px wide, while the phone-change dialog is 900 px.
                cancelDialog.getWindow().setLayout(800, LinearLayout.LayoutParams.WRAP_CONTENT);


                sync.set(false);
            }

        });

        // Submit logic lives in a separate listener that receives this presenter.
        btnSubmit.setOnClickListener(new BtnSubmitOnClickListener(this));

        // The screen always opens on personal info (tab 1), and the idle timer is restarted last
        // so it counts from the end of setup.
        clickToBtnPersonalInfo();

        resetDelayTimeAsyncTask();

    }
}
