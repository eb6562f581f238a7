package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustApptAdapter;
import com.telrolio.app.adapter.CustColorAdapter;
import com.telrolio.app.adapter.CustColorCatAdapter;
import com.telrolio.app.adapter.CustDrinkAdapter;
import com.telrolio.app.adapter.CustDrinkCatAdapter;
import com.telrolio.app.adapter.CustTechAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.ColorCategory;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.DrinkCategory;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the customer check-in screen state: the customer and order being edited, the chosen techs,
 * services, drinks and colors, and the lists behind each picker grid.
 */
public class CustomerPresenter {
    public LocalDatabase mDatabase;

    //// BEGIN CUSTOMER LAYOUT
    private EditText edtMobile;

    private EditText edtFirstName, edtLastName, edtMiddleName, edtSocialNetwork, edtTemp;
    private EditText edtEmail, edtDOB, edtRemarks, edtCustomerPrefer;
    private TextView tvBookingType;
    private LinearLayout layoutYesNo;
    private LinearLayout layoutShowContent;
    private ArrayAdapter<String> adapterColor;
    private Button btnDrinks, btnServices, btnAppointment, btTechList, btnColors, btnChangePhone;

    private CustDrinkCatAdapter drinkCatAdapter;
    private CustColorCatAdapter colorCatAdapter;

    private Customer CUST_INFO;
    private Order ORDER_INFO;

    private List<Service> selectedServices;
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;

    /**
     * Busy flag shared by every click handler here and by the check-in dialog buttons. A handler
     * runs only when it reads false, sets it true, and sets it back to false at the end, so a
     * second tap during processing is dropped.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    private int KEEP_GROUP_INSTANCE = 0;
    /**
     * Each index marks the highlighted row in its selected list. -1 means none.
     */
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();

    private List<ColorCategory> currentCategoryColors = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    private List<Order> currentAppt = new ArrayList<>();

    private ListView lvColors;
    private EditText edtTime;

    private List<Color> currentColors = new ArrayList<>();
    private List<Color> selectedColors;
    private AlertDialog cancelDialog;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();


    private void registerItemShowKeyboard() {
        registerShowNumberSymbolKeyBoard(edtMobile, true, true);
        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtMiddleName);
        registerShowKeyBoard(edtTemp);

        registerShowKeyBoard(edtSocialNetwork);
        registerShowKeyBoard(edtEmail, 0, 100, 1920, 460);
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtCustomerPrefer);
        // Only the name fields capitalize the first letter. Email, remarks and the rest keep text
        // as typed.
        setCapitalizeFirst(edtFirstName);
        setCapitalizeFirst(edtLastName);
        setCapitalizeFirst(edtMiddleName);
        setCapitalizeFirst(edtTemp);
    }

    private void displayBasicCustomerInfos() {
        if (CUST_INFO != null) {
            this.edtMobile.setText(CUST_INFO.getPhone());
        }

        // A customer with an id is an existing record, so the phone is locked and the stored
        // fields are filled. Without an id, only the phone typed so far is shown, along with the
        // yes/no choice and no change-phone button.
        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            this.edtMobile.setEnabled(false);
            this.edtFirstName.setText(CUST_INFO.getFirstName());
            this.edtLastName.setText(CUST_INFO.getLastName());
            this.edtMiddleName.setText(CUST_INFO.getMiddleName());
            this.edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            this.edtEmail.setText(CUST_INFO.getEmail());
            String dob = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            this.edtDOB.setText(dob);

            // Once a birthday is stored, the DOB field is locked and greyed. It stays editable
            // only while empty.
            if (!TextUtils.isEmpty(dob)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_5));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_5));
            }

            // A null preference leaves whatever the field already holds.
            if (CUST_INFO.getPreference() != null) {
                this.edtCustomerPrefer.setText(CUST_INFO.getPreference());
            }

            if (ORDER_INFO != null) {
                if (ORDER_INFO.getId() != null) {
                    // An APPT-type order still in APPT status has not been checked in, so the
                    // customer is asked first. Any dialog already open is dismissed so only one is
                    // showing. An APPT order in another status shows as an appointment, and any
                    // other type shows as walk-in. Orders without an id show nothing here.
                    if (ORDER_INFO.getType() != null && ORDER_INFO.getType() == OrderType.APPT) {
                        if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                            if (cancelDialog != null && cancelDialog.isShowing()) {
                                cancelDialog.dismiss();
                            }
                            showConfirmApptCheckinDialog();
                        } else {
                            tvBookingType.setText(getContext().getString(R.string.appt_title));
                            renderOrderInfo();
                        }

                    } else {
                        tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                        renderOrderInfo();
                    }

                }
            }

        } else {
            layoutYesNo.setVisibility(View.VISIBLE);
            btnChangePhone.setVisibility(View.GONE);
        }

    }

    private void showConfirmApptCheckinDialog() {
        StringBuilder sb = new StringBuilder();
        // A missing date gives an empty string. A time stored as "HH:mm" is shown as "h:mm a",
        // e.g. "14:05" becomes "2:05 PM".
        sb.append(ORDER_INFO.getDate() != null ? DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy") : "");
        if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
            Date startTime = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
            sb.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", startTime));
        }
        cancelDialog = new AlertDialog.Builder(getContext()).create();
        // On PAXE800 stations, the dialog from the first builder is replaced by one using the
        // NoDimBackground style.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View viewConfirmDialogs = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);

        // layout confirm dialog
        Button btModalAddDrinkOK = (Button) viewConfirmDialogs.findViewById(R.id.btnOK);
        Button btModalAddDrinkCancel = (Button) viewConfirmDialogs.findViewById(R.id.btnCancel);
        TextView textMessage = (TextView) viewConfirmDialogs.findViewById(R.id.txtMessage);

        textMessage.setText("Check-in your appointment ?\n" + "Appt : " + sb.toString());


        cancelDialog.setView(viewConfirmDialogs);
        // Outside touches cannot close it, so the customer must choose one of the two buttons, and
        // each of them clears sync.
        cancelDialog.setCanceledOnTouchOutside(false);
        btModalAddDrinkCancel.setOnClickListener(v -> {
            // Declining treats the visit as a walk-in and replaces ORDER_INFO with an empty Order,
            // dropping the appointment's tech, services and drinks.
            tvBookingType.setText(getContext().getString(R.string.appt_walkin));
            ORDER_INFO = new Order();
            resetDelayTimeAsyncTask();
            cancelDialog.dismiss();
            sync.set(false);
        });

        btModalAddDrinkOK.setOnClickListener(v -> {
            tvBookingType.setText(getContext().getString(R.string.appt_title));
            renderOrderInfo();
            resetDelayTimeAsyncTask();
            cancelDialog.dismiss();
            sync.set(false);
        });
        // The window type is set before show() so the dialog opens in the window layer
        // WindowPresenter uses.
        cancelDialog.getWindow().setType(WindowPresenter.winType);
        cancelDialog.show();
        // Gravity and the fixed 800 px width are applied after show(), once the dialog window
        // exists.
        cancelDialog.getWindow().setGravity(Gravity.CENTER);
        cancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Copies the order's tech, services, service categories, drinks and remarks into the on-screen
     * selection. Each list is cleared first, so an order with none leaves it empty. Remarks
     * already shown are kept when the order has none.
     */
    private void renderOrderInfo() {
        // tech
        this.selectedTechs.clear();
        if (this.ORDER_INFO.getTech() != null) {
            this.selectedTechs.add(ORDER_INFO.getTech());
        }
        displaySelectedTech();

        // service
        this.selectedServices.clear();
        if (this.ORDER_INFO.getSelectedServices() != null && !this.ORDER_INFO.getSelectedServices().isEmpty()) {
            // The selection now refers to the order's own list rather than a copy, so later edits
            // to the selection also change ORDER_INFO. The same holds for the category and drink
            // lists below.
            this.selectedServices = this.ORDER_INFO.getSelectedServices();
        }
        renderSelectedService();

        // service category
        this.selectedServicesCat.clear();
        if (this.ORDER_INFO.getSelectedServicesCat() != null && !this.ORDER_INFO.getSelectedServicesCat().isEmpty()) {
            this.selectedServicesCat = this.ORDER_INFO.getSelectedServicesCat();
        }
        renderSelectedServiceCat();

        // drink
        this.selectedDrinks.clear();
        if (this.ORDER_INFO.getSelectedDrinks() != null && !this.ORDER_INFO.getSelectedDrinks().isEmpty()) {
            this.selectedDrinks = this.ORDER_INFO.getSelectedDrinks();
        }
        displaySelectedDrink();

        // remark
        if (this.ORDER_INFO.getRemarks() != null) {
            this.edtRemarks.setText(this.ORDER_INFO.getRemarks());
        }


    }

    private void processActionMenu(View view) {
        layoutShowContent = (LinearLayout) view.findViewById(R.id.layoutShowContent);
        btnServices = (Button) view.findViewById(R.id.btnServices);
        btTechList = (Button) view.findViewById(R.id.btTechList);
        btnDrinks = (Button) view.findViewById(R.id.btnDrinks);
        btnAppointment = (Button) view.findViewById(R.id.btnAppointment);
        btnColors = (Button) view.findViewById(R.id.btnColors);

        btnServices.setOnClickListener(v -> clickToBtnService());
        btTechList.setOnClickListener(v -> clickToBtTechlist());
        btnDrinks.setOnClickListener(v -> clickToBtnDrinks());
        btnAppointment.setOnClickListener(new BtnApptOnClickListener(this));
        // tab Colors
        btnColors.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                KEEP_GROUP_INSTANCE = 0;
                sync.set(false);
                clickToBtnSelectServiceAndTech();
                // A fresh color layout is inflated into the cleared content area on each tap, so
                // category highlight and grid start over.
                layoutShowContent.removeAllViewsInLayout();
                View viewAppointment = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_color, null);
                renderCategoryColors(viewAppointment);
                layoutShowContent.addView(viewAppointment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setEnableButton(true, true, true, true, false);
                hideProcessing();
                resetDelayTimeAsyncTask();
                LOGGER("btnColors");
                sync.set(false);
            }
        });
    }

    private void renderAppointment(View view) {
        ListView lvAppt = (ListView) view.findViewById(R.id.lvAppointment);
        // With no appointments, the list gets no adapter and stays empty.
        if (this.currentAppt != null && this.currentAppt.size() != 0) {
            lvAppt.setAdapter(new CustApptAdapter(getContext(), this.currentAppt));
        }
    }

    private void renderCategoryDrinks(View v) {
        RecyclerView rvCategoryList = (RecyclerView) v.findViewById(R.id.drinkCategory);
        rvCategoryList.removeAllViewsInLayout();
        this.currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();

        if (this.currentCategoryDrinks != null && this.currentCategoryDrinks.size() != 0) {
            rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            drinkCatAdapter = new CustDrinkCatAdapter(getContext(), this.currentCategoryDrinks);
            rvCategoryList.setAdapter(drinkCatAdapter);

            rvCategoryList.addOnItemTouchListener
                    (new RecyclerItemClickListener(getContext(),
                            rvCategoryList, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!sync.get()) {
                                sync.set(true);
                                DrinkCategory dc = currentCategoryDrinks.get(position);
                                drinkCatAdapter.setSelectedPosition(position);
                                drinkCatAdapter.notifyDataSetChanged();
                                renderDrinks(v, dc.getId());
                                resetDelayTimeAsyncTask();
                                LOGGER("choose drink category");
                                sync.set(false);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    }) {
                    });
            // The first active category is loaded by default so the grid is not blank when
            // categories exist. With no categories, the drink grid is left as it was.
            DrinkCategory defaultSelectedDrinkCategory = this.currentCategoryDrinks.get(0);
            renderDrinks(v, defaultSelectedDrinkCategory.getId());
        }
    }

    private void renderDrinks(View view, Long drinkCatID) {
        GridView gvDrinks = (GridView) view.findViewById(R.id.gridDrink);
        gvDrinks.removeAllViewsInLayout();
        this.currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(drinkCatID);

        // An empty or null result leaves the previous adapter and listener on the grid.
        if (this.currentDrinks != null && this.currentDrinks.size() != 0) {
            gvDrinks.setAdapter(new CustDrinkAdapter(getContext(), this.currentDrinks));
            gvDrinks.setOnItemClickListener((parent, view1, position, id) -> {
                if (!sync.get()) {
                    sync.set(true);
                    DRINK_SELECTED_CURRENT_INDEX = -1;
                    // Reads the field at click time. This same call replaced it together with the
                    // adapter, so position indexes the list the grid is showing.
                    processSelectedDrink(this.currentDrinks.get(position));
                    resetDelayTimeAsyncTask();
                    LOGGER("choose drink");
                    sync.set(false);
                }
            });
        }

    }

    private void renderCategoryColors(View v) {
        RecyclerView rvColorCatList = (RecyclerView) v.findViewById(R.id.colorCategory);
        rvColorCatList.removeAllViewsInLayout();
        this.currentCategoryColors = mDatabase.getColorCategoryModel().getColorCategoriesActive();

        if (this.currentCategoryColors != null && !this.currentCategoryColors.isEmpty()) {
            rvColorCatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            colorCatAdapter = new CustColorCatAdapter(getContext(), this.currentCategoryColors);
            rvColorCatList.setAdapter(colorCatAdapter);

            rvColorCatList.addOnItemTouchListener
                    (new RecyclerItemClickListener(getContext(),
                            rvColorCatList, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!sync.get()) {
                                sync.set(true);
                                ColorCategory colorCategory = currentCategoryColors.get(position);
                                colorCatAdapter.setSelectedPosition(position);
                                colorCatAdapter.notifyDataSetChanged();
                                renderColors(v, colorCategory.getId());
                                resetDelayTimeAsyncTask();
                                LOGGER("choose drink category");
                                sync.set(false);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    }) {
                    });
            // Same default as for drinks: the first active color category is loaded on open.
            ColorCategory defaultSelectedColorCategory = this.currentCategoryColors.get(0);
            renderColors(v, defaultSelectedColorCategory.getId());
        }
    }

    private void renderColors(View view, Long colorCatID) {
        GridView gvColors = (GridView) view.findViewById(R.id.gridColor);
        gvColors.removeAllViewsInLayout();
        this.currentColors = mDatabase.getColorModel().getColorsByCategoryId(colorCatID);
        if (this.currentColors != null && !this.currentColors.isEmpty()) {
            gvColors.setAdapter(new CustColorAdapter(getContext(), this.currentColors));
            gvColors.setOnItemClickListener((parent, view1, position, id) -> {
                if (!sync.get()) {
                    sync.set(true);
                    // With -1, no row matches position in displaySelectedColor, so none is drawn
                    // highlighted after the toggle.
                    COLOR_SELECTED_CURRENT_INDEX = -1;
                    processSelectedColor(this.currentColors.get(position));
                    resetDelayTimeAsyncTask();
                    LOGGER("choose drink");
                    sync.set(false);
                }
            });
        }

    }

    // process selected Color Service: toggles it in the selection
    private void processSelectedColor(Color color) {
        boolean isSelected = false;
        int index = 0;
        // Matches by id, not by object, so a Color loaded again from the database still toggles
        // off. If the id appears more than once, index ends at the last match and only that entry
        // is removed.
        for (int i = 0; i < selectedColors.size(); i++) {
            if (Objects.equals(selectedColors.get(i).getId(), color.getId())) {
                isSelected = true;
                index = i;
            }
        }
        if (isSelected) {
            selectedColors.remove(index);
        } else {
            selectedColors.add(color);
        }
        displaySelectedColor();
    }

    private void displaySelectedColor() {
        lvColors.removeAllViewsInLayout();
        if (selectedColors.size() > 0) {
            String[] selectedDrinkStrings = new String[selectedColors.size()];
            for (int i = 0; i < selectedColors.size(); i++) {
                selectedDrinkStrings[i] = selectedColors.get(i).getName();
            }

            adapterColor = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, selectedDrinkStrings) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setMaxLines(1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30 : 20);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(android.graphics.Color.BLACK);
                    // The row at COLOR_SELECTED_CURRENT_INDEX is drawn blue and all others grey.
                    // With -1, none is highlighted.
                    if (position == COLOR_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(android.graphics.Color.BLUE);
                    } else {
                        view.setBackgroundColor(android.graphics.Color.GRAY);
                    }
                    return view;
                }
            };
            lvColors.setAdapter(adapterColor);
        } else {
            // With no selected colors, the adapter is removed so no stale rows stay visible.
            lvColors.setAdapter(null);
        }
    }

    private void renderTech(View view) {
        View viewLine = (View) view.findViewById(R.id.viewLine);
        TextView textNotAvailable = (TextView) view.findViewById(R.id.textNotAvailable);
        NoScrollableGridView gvActiveTechs = (NoScrollableGridView) view.findViewById(R.id.gridActiveTech);
        gvActiveTechs.removeAllViewsInLayout();
        NoScrollableGridView gvInActiveTechs = (NoScrollableGridView) view.findViewById(R.id.gridInactiveTech);
        gvInActiveTechs.removeAllViewsInLayout();

        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        this.activeTechs.clear();
        this.inactiveTechs.clear();
        for (Tech tech : techs) {
            // A null active flag counts as inactive. Both lists are cleared and refilled in place
            // on each render.
            if (tech.getActive() != null && tech.getActive()) {
                this.activeTechs.add(tech);
            } else {
                this.inactiveTechs.add(tech);
            }
        }
        // Sort before setAdapter, because click positions index activeTechs and the adapter must
        // show the same order. Case is ignored, so "amy" sorts before "Bob".
        Collections.sort(this.activeTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gvActiveTechs.setAdapter(new CustTechAdapter(getContext(), this.activeTechs));
        // Only the active grid gets a click listener. Inactive techs are listed but cannot be
        // picked.
        gvActiveTechs.setOnItemClickListener((parent, view1, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                resetDelayTimeAsyncTask();
                LOGGER("choose tech");
                TECH_SELECTED_CURRENT_INDEX = -1;
                processSelectedTech(this.activeTechs.get(position));
                // Picking a tech clears any time already entered.
                edtTime.getText().clear();

                sync.set(false);
            }
        });


        Collections.sort(this.inactiveTechs, (o1, o2) -> o1.getNickName().compareToIgnoreCase(o2.getNickName()));
        gvInActiveTechs.setAdapter(new CustTechAdapter(getContext(), this.inactiveTechs));

        // The divider and the "not available" label show only when there is at least one inactive
        // tech.
        if (this.inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }

    }

}
