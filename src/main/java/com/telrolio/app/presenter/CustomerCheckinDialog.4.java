package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustApptAdapter;
import com.telrolio.app.adapter.CustColorAdapter;
import com.telrolio.app.adapter.CustColorCatAdapter;
import com.telrolio.app.adapter.CustDrinkCatCheckInAdapter;
import com.telrolio.app.adapter.CustDrinkCheckInAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.fragment.AbstractDialogFragment;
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
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Customer Check In Dialog.
 */
public class CustomerCheckinDialog extends AbstractDialogFragment {

    private Customer CUST_INFO;
    private Order ORDER_INFO;

    private CheckBox cbYes;
    private CheckBox cbNo;
    private String temp_mobile;

    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtDOB;
    private EditText edtMiddleName;
    private EditText edtSocialNetwork;
    private EditText edtCustomerPrefer;
    private EditText edtMobile;
    private EditText edtTemp;
    private EditText edtMobileLast4;
    private EditText edtRemarks;

    private LinearLayout layoutYesNo;
    private LinearLayout layoutNo;
    private LinearLayout layoutShowContent;

    private Button btnServices;
    private Button btnDrinks;
    private Button btnColors;
    private Button btTechList;
    private Button btnAppointment;
    private Button btnNoMobile;
    private TextView tvBookingType;
    private LinearLayout lnCbYes;

    private ListView lvColors;
    private List<Color> selectedColors;
    private ArrayAdapter<String> adapterColor;

    AlertDialog cancelDialog;

    public LocalDatabase mDatabase;
    public AtomicBoolean sync = new AtomicBoolean(false);
    private int KEEP_GROUP_INSTANCE = 0;

    private int DRINK_SELECTED_CURRENT_INDEX = -1;
    private int COLOR_SELECTED_CURRENT_INDEX = -1;

    private CustDrinkCatCheckInAdapter drinkCatAdapter;
    private CustColorCatAdapter colorCatAdapter;
    private List<DrinkCategory> currentCategoryDrinks = new ArrayList<>();
    private List<ColorCategory> currentCategoryColors = new ArrayList<>();
    private List<Drink> currentDrinks = new ArrayList<>();
    private List<Order> currentAppt = new ArrayList<>();
    private List<Color> currentColors = new ArrayList<>();

    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();

    private List<Drink> selectedDrinks;
    private List<Service> selectedServices;
    private List<Tech> selectedTechs;

    private boolean isWalkin = true;


    private void displayBasicCustomerInfos() {
        if (CUST_INFO.getPhone() != null) {
            // The listener is detached while the stored number is written and attached again
            // afterwards, so filling the field from the record does not fire phoneTextChange as if
            // the user had typed.
            edtMobile.removeTextChangedListener(phoneTextChange);
            temp_mobile = CUST_INFO.getPhone();
            // With the S_GUESTLIST permission the number is shown through formatSymbolPhoneNumber;
            // without it, through formatPhoneNumber. temp_mobile always keeps the raw stored
            // value.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST")) {
                edtMobile.setText(FormatUtils.formatSymbolPhoneNumber(temp_mobile));
            } else {
                edtMobile.setText(FormatUtils.formatPhoneNumber(temp_mobile));
            }
            edtMobile.addTextChangedListener(phoneTextChange);
        }

        // Only a customer that already has an id gets a locked mobile field and prefilled details;
        // a customer without an id only gets the student question shown.
        if (CUST_INFO != null && CUST_INFO.getId() != null) {
            edtMobile.setEnabled(false);
            edtFirstName.setText(CUST_INFO.getFirstName());
            edtLastName.setText(CUST_INFO.getLastName());
            edtMiddleName.setText(CUST_INFO.getMiddleName());
            edtSocialNetwork.setText(CUST_INFO.getSocialNetwork());
            edtEmail.setText(CUST_INFO.getEmail());
            String birthday = DateUtil.formatDate(CUST_INFO.getBirthday(), "MM/dd");
            edtDOB.setText(birthday);
            // A birthday that is already on file is locked and shown with the disabled background;
            // an empty one stays editable so it can be captured at check-in.
            if (!TextUtils.isEmpty(birthday)) {
                edtDOB.setEnabled(false);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            } else {
                edtDOB.setEnabled(true);
                edtDOB.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            }
            if (CUST_INFO.getPreference() != null) {
                edtCustomerPrefer.setText(CUST_INFO.getPreference());
            }
            // A null classification shows the yes/no question with neither box ticked. STU ticks
            // Yes and hides lnCbYes. Any other value ticks No and shows layoutNo in place of the
            // question.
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
            // For an existing order the no-mobile button and the last-4 entry are hidden. The
            // last-4 field is hidden through its grandparent so its surrounding row goes too.
            if (ORDER_INFO != null && ORDER_INFO.getId() != null) {
                btnNoMobile.setVisibility(View.GONE);
                ((View) edtMobileLast4.getParent().getParent()).setVisibility(View.GONE);

                // Only an appointment whose status is still APPT asks for confirmation. An
                // appointment in any other status is shown as an appointment without saving, and
                // any other order type is shown as a walk-in.
                if (ORDER_INFO.getType() != null && ORDER_INFO.getType() == OrderType.APPT) {
                    if (ORDER_INFO.getStatus() != null && ORDER_INFO.getStatus() == OrderStatus.APPT) {
                        // Any earlier confirmation is closed first so a second call never stacks
                        // two dialogs.
                        if (cancelDialog != null && cancelDialog.isShowing()) {
                            cancelDialog.dismiss();
                        }

                        StringBuilder appt = new StringBuilder();
                        // The date prints as MM/dd/yyyy. The stored "HH:mm" time is re-printed as
                        // "h:mm a", so "14:30" on that date reads like "06/15/2024 2:30 PM". With
                        // no date and no time the text after "Appt :" is empty.
                        appt.append(ORDER_INFO.getDate() != null ? DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy") : "");
                        if (!TextUtils.isEmpty(ORDER_INFO.getTime())) {
                            Date apptTime = DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm");
                            appt.append(" ");
                            appt.append(DateUtil.convertDatetoStringByPattern("h:mm a", apptTime));
                        }
                        cancelDialog = new AlertDialog.Builder(getContext()).create();
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View dialogView = inflater.inflate(R.layout.layout_confirm_checkin_dialog, null);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

                        final TextView mMessage = dialogView.findViewById(R.id.txtMessage);
                        mMessage.setText("Check-in your appointment ?\nAppt : " + appt.toString());
                        cancelDialog.setView(dialogView);

                        // Touching outside cannot close the dialog, so it ends only through OK or
                        // Cancel. Those are the paths that set the booking type and clear sync.
                        cancelDialog.setCanceledOnTouchOutside(false);
                        btnCancel.setOnClickListener(v -> {
                            tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                            isWalkin = true;
                            // Declining replaces the order with an empty Order, so the visit
                            // continues as a walk-in and the appointment's selections are not
                            // loaded.
                            ORDER_INFO = new Order();
                            resetDelayTimeAsyncTask();
                            cancelDialog.dismiss();
                            sync.set(false);
                        });

                        btnOK.setOnClickListener(v -> {
                            tvBookingType.setText(getContext().getString(R.string.appt_title));
                            isWalkin = false;
                            // Confirming loads the appointment's selections and saves the order
                            // right away (renderOrderInfo with true).
                            renderOrderInfo(true);
                            resetDelayTimeAsyncTask();
                            cancelDialog.dismiss();
                            sync.set(false);
                        });

                        // Gravity and the fixed 800 px width are applied after show(); the height
                        // wraps the content.
                        cancelDialog.show();
                        cancelDialog.getWindow().setGravity(Gravity.CENTER);
                        cancelDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        tvBookingType.setText(getContext().getString(R.string.appt_title));
                        isWalkin = false;
                        renderOrderInfo(false);
                    }
                } else {
                    tvBookingType.setText(getContext().getString(R.string.appt_walkin));
                    isWalkin = true;
                    renderOrderInfo(false);
                }
            }
        } else {
            // New customer
            layoutYesNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each selection list is cleared first, so an order with no techs, services, categories or
     * drinks leaves that selection empty rather than carrying over earlier picks. A non-empty list
     * from the order replaces the field as a whole.
     */
    private void renderOrderInfo(boolean isValidForAppt) {
        // get techs
        selectedTechs.clear();
        if (ORDER_INFO.getTech() != null) {
            selectedTechs.add(ORDER_INFO.getTech());
        }
        displaySelectedTech();
        // get Services
        selectedServices.clear();
        if (ORDER_INFO.getSelectedServices() != null && !ORDER_INFO.getSelectedServices().isEmpty()) {
            selectedServices = ORDER_INFO.getSelectedServices();
        }
        renderSelectedService();
        // get Service cat
        selectedServicesCat.clear();
        if (ORDER_INFO.getSelectedServicesCat() != null && !ORDER_INFO.getSelectedServicesCat().isEmpty()) {
            selectedServicesCat = ORDER_INFO.getSelectedServicesCat();
        }
        renderSelectedServiceCat();
        // get drinks
        selectedDrinks.clear();
        if (ORDER_INFO.getSelectedDrinks() != null && !ORDER_INFO.getSelectedDrinks().isEmpty()) {
            selectedDrinks = ORDER_INFO.getSelectedDrinks();
        }
        displaySelectedDrink();
        //Get temp
        edtTemp.setText(ORDER_INFO.getTemp());
        //get remarks
        if (ORDER_INFO.getRemarks() != null) {
            edtRemarks.setText(ORDER_INFO.getRemarks());
        }
        // Only a confirmed appointment is saved here; the other callers just display the order.
        if (isValidForAppt) {
            saveOrder();
        }
    }

    private void processActionMenu(View view) {
        layoutShowContent = view.findViewById(R.id.layoutShowContent);

        btnServices = view.findViewById(R.id.btnServices);
        btTechList = view.findViewById(R.id.btTechList);
        btnDrinks = view.findViewById(R.id.btnDrinks);
        btnAppointment = view.findViewById(R.id.btnAppointment);
        btnColors = view.findViewById(R.id.btnColors);

        btnServices.setOnClickListener(v -> clickToBtnService());
        btTechList.setOnClickListener(v -> clickToBtTechlist());
        btnDrinks.setOnClickListener(v -> clickToBtnDrinks());
        btnAppointment.setOnClickListener(new BtnApptOnClickListener(this));
        btnColors.setOnClickListener(v -> {
            // sync guards against double taps: while one handler holds it, later taps return
            // without doing anything.
            if (sync.get()) {
                return;
            }
            sync.set(true);
            showProcessing();
            // Opening the colour panel resets KEEP_GROUP_INSTANCE to 0.
            KEEP_GROUP_INSTANCE = 0;
            sync.set(false);
            clickToBtnSelectServiceAndTech();
            layoutShowContent.removeAllViewsInLayout();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The colour view is inflated anew on each click, so its category list carries a
            // single touch listener even though renderCategoryColors adds one on every call.
            View colorView = inflater.inflate(R.layout.cust_presentation_layout_color, null);
            renderCategoryColors(colorView);
            layoutShowContent.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setEnableButton(true, true, true, true, false);
            hideProcessing();
            resetDelayTimeAsyncTask();
            LOGGER("btnColors");
            sync.set(false);
        });
    }

    private void renderAppointment(View view) {
        ListView lvAppt = view.findViewById(R.id.lvAppointment);
        // With no appointments the list is left without an adapter and shows nothing.
        if (currentAppt == null || currentAppt.size() == 0) {
            return;
        }
        lvAppt.setAdapter(new CustApptAdapter(this.getContext(), currentAppt));
    }

    private void renderCategoryDrinks(View v) {
        RecyclerView rvDrinkCats = v.findViewById(R.id.drinkCategory);
        rvDrinkCats.removeAllViewsInLayout();

        // Only active categories are offered. With none, the drink grid is not filled at all.
        currentCategoryDrinks = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();

        if (currentCategoryDrinks == null || currentCategoryDrinks.size() == 0) {
            return;
        }
        rvDrinkCats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        drinkCatAdapter = new CustDrinkCatCheckInAdapter(getContext(), currentCategoryDrinks);
        rvDrinkCats.setAdapter(drinkCatAdapter);

        rvDrinkCats.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvDrinkCats, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                // The position indexes the currentCategoryDrinks field as it is when tapped. The
                // listener reads the field rather than a copy, so the list and the adapter must
                // stay in step.
                DrinkCategory selectedObj = currentCategoryDrinks.get(position);
                drinkCatAdapter.setSelectedPosition(position);
                drinkCatAdapter.notifyDataSetChanged();
                renderDrinks(v, selectedObj.getId());
                resetDelayTimeAsyncTask();
                LOGGER("choose drink category");
                sync.set(false);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        // The first active category is loaded by default. The list is non-empty here because of
        // the check above.
        renderDrinks(v, currentCategoryDrinks.get(0).getId());
    }

    private void renderDrinks(View view, Long drinkCatId) {
        GridView gridDrinks = view.findViewById(R.id.gridDrink);
        gridDrinks.removeAllViewsInLayout();
        currentDrinks = mDatabase.getDrinkModel().getDrinksByCategoryId(drinkCatId);
        if (currentDrinks == null || currentDrinks.size() == 0) {
            return;
        }
        gridDrinks.setAdapter(new CustDrinkCheckInAdapter(this.getContext(), currentDrinks));

        gridDrinks.setOnItemClickListener((parent, view1, position, id) -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Any highlighted drink row is cleared before the selection changes, since positions
            // shift when items are added or removed.
            DRINK_SELECTED_CURRENT_INDEX = -1;
            Drink selectedObj = currentDrinks.get(position);
            processSelectedDrink(selectedObj);
            resetDelayTimeAsyncTask();
            LOGGER("choose drink");
            sync.set(false);
        });
    }

    private void renderCategoryColors(View v) {
        RecyclerView rvColorCats = v.findViewById(R.id.colorCategory);
        rvColorCats.removeAllViewsInLayout();
        // Only active colour categories are shown. With none, the colour grid stays empty.
        currentCategoryColors = mDatabase.getColorCategoryModel().getColorCategoriesActive();
        if (currentCategoryColors == null || currentCategoryColors.isEmpty()) {
            return;
        }
        rvColorCats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorCatAdapter = new CustColorCatAdapter(getContext(), currentCategoryColors);
        rvColorCats.setAdapter(colorCatAdapter);
        rvColorCats.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvColorCats, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                ColorCategory selectedObj = currentCategoryColors.get(position);
                colorCatAdapter.setSelectedPosition(position);
                colorCatAdapter.notifyDataSetChanged();
                renderColors(v, selectedObj.getId());
                resetDelayTimeAsyncTask();
                LOGGER("choose drink category");
                sync.set(false);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        // The first category's colours are shown when the panel opens. The empty case has already
        // returned.
        renderColors(v, currentCategoryColors.get(0).getId());
    }

    private void renderColors(View view, Long colorCatId) {
        GridView gridColors = view.findViewById(R.id.gridColor);
        gridColors.removeAllViewsInLayout();
        currentColors = mDatabase.getColorModel().getColorsByCategoryId(colorCatId);
        if (currentColors == null || currentColors.isEmpty()) {
            return;
        }
        gridColors.setAdapter(new CustColorAdapter(this.getContext(), currentColors));

        gridColors.setOnItemClickListener((parent, view1, position, id) -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // The highlight index is reset to -1, meaning no row is marked, because the toggle
            // below can move every later row up by one.
            COLOR_SELECTED_CURRENT_INDEX = -1;
            Color selectedObj = currentColors.get(position);
            processSelectedColor(selectedObj);
            resetDelayTimeAsyncTask();
            LOGGER("choose drink");
            sync.set(false);
        });
    }

    /**
     * Tapping a colour toggles it by id: a match is removed, otherwise it is appended. If the id
     * occurs twice, only the last match is removed. Objects.equals also treats two null ids as
     * equal.
     */
    private void processSelectedColor(Color selectedObj) {
        boolean isRemove = false;
        int index = 0;
        for (int i = 0; i < selectedColors.size(); i++) {
            if (Objects.equals(selectedColors.get(i).getId(), selectedObj.getId())) {
                isRemove = true;
                index = i;
            }
        }
        if (isRemove) {
            selectedColors.remove(index);
        } else {
            selectedColors.add(selectedObj);
        }
        displaySelectedColor();
    }

    private void displaySelectedColor() {
        lvColors.removeAllViewsInLayout();
        if (selectedColors.size() > 0) {
            String[] values = new String[selectedColors.size()];
            for (int i = 0; i < selectedColors.size(); i++) {
                values[i] = selectedColors.get(i).getName();
            }
            // The adapter is rebuilt from a fresh array of names on every change, so it always
            // matches selectedColors.
            adapterColor = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);
                    // Row height is a fixed 38 pixels, not density-independent units.
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 38));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(android.graphics.Color.BLACK);

                    // Only the row at COLOR_SELECTED_CURRENT_INDEX is blue. The value -1 leaves
                    // every row grey.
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
            // With nothing selected the adapter is removed so no stale rows remain.
            lvColors.setAdapter(null);
        }
    }
}
