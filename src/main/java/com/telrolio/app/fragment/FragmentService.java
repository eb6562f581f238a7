/*
 * Lets the user browse, create, edit and delete services through a form placed beside a filterable
 * service list, backed by the models on mDatabase. ITEM_EDIT_SERVICE sets the mode: when it is
 * null a submit creates a new Service, and otherwise the submit writes the form onto that object.
 * renderServiceInfo enters edit mode and clearDataInForm resets the fields. A submit runs
 * validateForm, a confirm dialog, saved() and then CreateServiceTask off the UI thread, whose
 * completion clears the form and refreshes the list through renderServiceFilter; deletion follows
 * the same shape through DeleteServiceTask. The inherited sync flag is set by each action and
 * cleared by its dialog or task, so taps are ignored while an action is pending, and settings read
 * in onCreateView decide which parts of the form show.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ServiceManagementAdapter;
import com.telrolio.app.adapter.ServiceTypeAssignAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds every form widget as a field so the click handlers, the form helpers and the two static
 * tasks can read and reset them; the tasks reach these fields through a weak reference to the
 * fragment.
 */
public class FragmentService extends AbstractFragment {
    private ServiceManagementAdapter adapter;
    private EditText edtServiceName;
    private EditText edtPrice;
    private CheckBox alternateColorTeal;
    private CheckBox alternateColorPink;
    private CheckBox alternateColorYellow;
    private CheckBox alternateColorBrown;
    private CheckBox alternateColorViolet;
    private CheckBox alternateColorOrange;
    private CheckBox alternateColorBlue;
    private CheckBox checkBoxIsPlusAmount;
    private CheckBox checkBoxGEL;
    private CheckBox checkBoxMani;
    private CheckBox checkBoxAcrylic;
    private CheckBox checkBoxDip;
    private EditText edtDeduction;
    private EditText edtDescription;
    private EditText edtEstimate;
    private EditText edtNoTurn;
    private EditText edtDisplayOrder;
    private Spinner categoriesFilter;
    private Spinner categoriesForm;
    /**
     * The service being edited, or null while creating; saved() writes the form into this same
     * object, and CreateServiceTask sets the field back to null when it finishes.
     */
    private Service ITEM_EDIT_SERVICE;
    private Button btnReset;
    /**
     * Turn-count spinner entries; their positions 0 to 6 are the indexes renderServiceInfo
     * selects, so "1/2" sits at 1 and "5" at 6.
     */
    private final String[] DIGIT_NUMBER_LIST = new String[]{"0", "1/2", "1", "2", "3", "4", "5"};
    private Spinner spinnerTurns;
    /**
     * Service types shown in the turn list, parsed from the appointment setting's JSON;
     * clearDataInForm replaces it with a fresh parse, and saved() hands this same list object to
     * the submitted service.
     */
    public List<ServiceType> serviceTypeList = new ArrayList<>();
    /**
     * Used both to parse the stored type JSON and to serialize the adapter rows passed to the
     * edit-types dialog.
     */
    public final Gson gson = new Gson();
    private NoScrollableListView listViewTurns;

    /**
     * Inflates the layout, wires every button and checkbox, and applies the settings-driven
     * visibility. The btnAdd handler uses btnReset and categoriesForm, which are assigned further
     * down; this works because handlers run only on a later click, after onCreateView has
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ini layout
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        // render right content
        // button edit types
        Button btnEditType = view.findViewById(R.id.btnEditType);
        setButtonEffect(btnEditType, R.color.color_blue);
        btnEditType.setOnClickListener((v) -> {
            // Every handler starts with this check: while sync is set another action is pending
            // and the tap is ignored.
            if (sync.get()) return;
            sync.set(true);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The flag is cleared before returning, so later taps are not blocked when no dialog
            // can be opened.
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FragmentServiceType fragmentServiceType = new FragmentServiceType();
            fragmentServiceType.setFragmentService(this);
            // This fragment's own argument Bundle is reused when it exists, so the serviceList
            // entry is also written into this fragment's arguments.
            Bundle mArgs = getArguments();
            if (mArgs == null) {
                mArgs = new Bundle();
            }
            // The adapter's current rows, which follow the active filter, are passed as JSON under
            // the key serviceList.
            mArgs.putString("serviceList", gson.toJson(this.adapter.getData()));
            fragmentServiceType.setArguments(mArgs);
            fragmentServiceType.show(transaction, fragmentServiceType.getClass().getSimpleName());
        });
        // render List turn
        listViewTurns = view.findViewById(R.id.listTurns);
        spinnerTurns = view.findViewById(R.id.spinnerTurn);
        // Shows DIGIT_NUMBER_LIST at text size 22; renderServiceInfo sets its selection, while
        // saved() takes the turn count from edtNoTurn instead of this spinner.
        CustomArrayAdapter spinnerTurnAdapter = new CustomArrayAdapter(getContext(), DIGIT_NUMBER_LIST);
        spinnerTurnAdapter.setTextSize(22f);
        spinnerTurns.setAdapter(spinnerTurnAdapter);
        spinnerTurns.setPrompt("SELECT TURN:");

        // no of turn
        View layoutNoOfTurn = view.findViewById(R.id.layoutNoOfTurn);
        View tvNoofTurn = view.findViewById(R.id.tvNoofTurn);
        View viewLineTurn = view.findViewById(R.id.viewLineTurn);
        // The turn-count row is hidden only when a general setting exists and its turn-by-service
        // flag is not TRUE; with no general setting at all the row stays visible.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && !Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), Boolean.TRUE)) {
            layoutNoOfTurn.setVisibility(View.GONE);
            tvNoofTurn.setVisibility(View.GONE);
            viewLineTurn.setVisibility(View.GONE);
        }
        // button back to main screen
        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener((v) -> {
            if (sync.get()) return;

            sync.set(true);
            // Both buttons clear the flag; YES clears it before backMainScreen runs.
            AlertDialog.Builder adBack = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.confirm))
                    .setMessage(getString(R.string.msg_back_main_screen))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("YES", (dialog, which) -> {
                        sync.set(false);
                        backMainScreen();
                    })
                    .setNegativeButton("NO", (dialog, which) -> sync.set(false));
            adBack.show();
        });

        edtServiceName = view.findViewById(R.id.edtServiceName);
        // Suppresses the system soft keyboard on focus, leaving input to the helper registered on
        // the next line; the same pair of calls is repeated for each text field below.
        edtServiceName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtServiceName, 640, 720, 1280, 360);
        setCapitalizeFirst(edtServiceName);

        edtPrice = view.findViewById(R.id.edtPrice);
        edtPrice.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtPrice, false, 640, 680, 1280, 360);

        edtDeduction = view.findViewById(R.id.edtDeduction);
        edtDeduction.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtDeduction, false, 640, 680, 1280, 360);

        edtDescription = view.findViewById(R.id.edtDescription);
        edtDescription.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDescription, 640, 720, 1280, 360);

        edtEstimate = view.findViewById(R.id.edtEstimate);
        // Estimate defaults to 15, clearDataInForm restores that same value, and saved() reads an
        // empty estimate as 0.
        edtEstimate.setText("15");
        edtEstimate.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtEstimate, true, 640, 680, 1280, 360);

        edtNoTurn = view.findViewById(R.id.edtNoTurn);
        edtNoTurn.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtNoTurn, false, 640, 680, 1280, 360);

        edtDisplayOrder = view.findViewById(R.id.edtDisplayOrder);
        edtDisplayOrder.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtDisplayOrder, true, 640, 680, 1280, 360);

        checkBoxIsPlusAmount = view.findViewById(R.id.checkBoxIsPlusAmount);
        checkBoxGEL = view.findViewById(R.id.checkBoxGEL);
        checkBoxMani = view.findViewById(R.id.checkBoxMani);
        checkBoxAcrylic = view.findViewById(R.id.checkBoxAcrylic);
        checkBoxDip = view.findViewById(R.id.checkBoxDip);
        // Without required adapt types, the row holding the dip box is hidden three parents up;
        // this getParent chain follows the layout nesting, so changing the XML nesting changes
        // which view is hidden.
        if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes()) {
            ((View) checkBoxDip.getParent().getParent().getParent()).setVisibility(View.GONE);
        }

        // remove list turn
        ((View) listViewTurns.getParent()).setVisibility(View.GONE);
        btnEditType.setVisibility(View.GONE);
        // When adapt types are required and type JSON is stored, the turn list and edit-types
        // button are shown, the mani and dip rows are hidden, and the types are parsed into
        // serviceTypeList.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes() && mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData() != null) {
            ((View) listViewTurns.getParent()).setVisibility(View.VISIBLE);
            ((View) checkBoxMani.getParent().getParent().getParent()).setVisibility(View.GONE);
            ((View) checkBoxDip.getParent().getParent().getParent()).setVisibility(View.GONE);
            btnEditType.setVisibility(View.VISIBLE);
            serviceTypeList = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {
            }.getType());
            // JSON that parses to null or to an empty array leaves an empty, non-null list.
            if (serviceTypeList == null || serviceTypeList.isEmpty()) {
                serviceTypeList = new ArrayList<>();
            }
            renderListTurn();
        }

        alternateColorTeal = view.findViewById(R.id.alternateColorTeal);
        alternateColorPink = view.findViewById(R.id.alternateColorPink);
        alternateColorYellow = view.findViewById(R.id.alternateColorYellow);
        alternateColorBrown = view.findViewById(R.id.alternateColorBrown);
        alternateColorViolet = view.findViewById(R.id.alternateColorViolet);
        alternateColorOrange = view.findViewById(R.id.alternateColorOrange);
        alternateColorBlue = view.findViewById(R.id.alternateColorBlue);

        // Blue acts as the default color: when checked it clears every other color box and stops
        // being clickable, so the user cannot untick it directly; it becomes clickable again when
        // another color's listener unchecks it.
        alternateColorBlue.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorPink.setChecked(false);
                alternateColorBlue.setClickable(false);
                return;
            }

            alternateColorBlue.setClickable(true);
        });

        // Each non-blue box clears the others when checked and checks blue when unchecked, so a
        // tap leaves one color selected. Because setChecked fires listeners only on a real change,
        // clearing can cascade: tapping pink while teal is checked unchecks teal, whose listener
        // checks blue, whose listener unchecks pink again; the v.setChecked(true) at the end
        // re-checks pink after that cascade.
        alternateColorPink.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        // Teal, orange, yellow, brown and violet repeat the pink listener, each leaving its own
        // box out of the list it clears.
        alternateColorTeal.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorPink.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        alternateColorOrange.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        alternateColorYellow.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        alternateColorBrown.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        alternateColorViolet.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorBlue.setChecked(false);
                v.setChecked(true);
                return;
            }

            alternateColorBlue.setChecked(true);
        });

        // button add new
        Button btnAdd = view.findViewById(R.id.btnAdd);
        setButtonEffect(btnAdd, R.color.color_green);
        // Leaves edit mode and blanks the form for a new entry. When offline, a warning is shown
        // but the form stays usable; confirmSubmitForm repeats the offline check and refuses the
        // create there.
        btnAdd.setOnClickListener((v) -> {
            if (sync.get()) return;

            sync.set(true);
            btnReset.setVisibility(View.GONE);
            ITEM_EDIT_SERVICE = null;
            clearDataInForm();
            categoriesForm.setSelection(0);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning),
                        "Network is offline.\nCan not create a new service.");
            }
            sync.set(false);
        });

        // button cancel
        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener((v) -> {
            if (sync.get()) return;

            sync.set(true);
            AlertDialog.Builder adSubmitForm = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_cancel_category))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Blanks the fields only: ITEM_EDIT_SERVICE and the reset button stay as
                        // they are, so a submit after cancelling still targets the service being
                        // edited.
                        clearDataInForm();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
            adSubmitForm.show();
        });

        // button submit
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener((v) -> {
            if (sync.get()) return;

            // The flag is set before validating; the confirm dialog's NO button and the save
            // task's onPostExecute are what clear it on the submit path.
            sync.set(true);
            if (validateForm()) confirmSubmitForm();
        });
        // button reset category
        btnReset = view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_sky_bold);
        btnReset.setOnClickListener((v) -> {
            if (sync.get()) return;

            sync.set(true);
            AlertDialog.Builder adResetForm = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_reset_category))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The flag must be cleared before renderServiceInfo, because that method
                        // clears the form and then returns early while sync is set, which would
                        // leave the form blank instead of reloaded.
                        sync.set(false);
                        if (ITEM_EDIT_SERVICE != null)
                            renderServiceInfo(ITEM_EDIT_SERVICE);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
            adResetForm.show();
        });

        // button filter category
        Button btnCategoryFilter = view.findViewById(R.id.btnCategoryFilter);
        setButtonEffect(btnCategoryFilter, R.color.color_blue);
        // Re-applies the currently selected filter, which reloads the list from the database.
        btnCategoryFilter.setOnClickListener((v) -> renderServiceFilter());


        categoriesForm = view.findViewById(R.id.spinnerCategories);
        // The form spinner lists category names in model order; renderServiceInfo searches these
        // positions, and saved() matches the selected text by name.
        CustomArrayAdapter spinnerAdapter = new CustomArrayAdapter(getContext(), renderCategoriesInfos());
        spinnerAdapter.setBold(true).setTextSize(20f);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoriesForm.setAdapter(spinnerAdapter);


        ListView lvService = view.findViewById(R.id.lvService);
        // The initial list holds all services grouped by category name, the same list the All and
        // Group filter entries load.
        adapter = new ServiceManagementAdapter(getContext(), mDatabase.getServiceModel().getAllServiceByGroupCategoryName());
        adapter.setFragmentService(this);
        lvService.setAdapter(adapter);

        categoriesFilter = view.findViewById(R.id.categoriesFilter);
        CustomArrayAdapter spinnerAdapterFilter = new CustomArrayAdapter(getContext(), renderFilterCategoriesInfos());
        spinnerAdapterFilter.setTextSize(20f);
        spinnerAdapterFilter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoriesFilter.setAdapter(spinnerAdapterFilter);
        categoriesFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing any filter entry reloads the list through renderServiceFilter.
                renderServiceFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When services are displayed by price, the display-order label, divider and input row are
        // hidden; an empty display order is then saved as null.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice(), Boolean.TRUE)) {
            view.findViewById(R.id.tvDisplayOrder).setVisibility(View.GONE);
            view.findViewById(R.id.viewLineDisplayOrder).setVisibility(View.GONE);
            ((LinearLayout) this.edtDisplayOrder.getParent()).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds a new ServiceTypeAssignAdapter over the current serviceTypeList on each call, so
     * assigning a new list to the field and then calling this refreshes the turn list; a null or
     * empty list is first replaced with a fresh empty one.
     */
    public void renderListTurn() {
        if (serviceTypeList == null || serviceTypeList.isEmpty()) {
            serviceTypeList = new ArrayList<>();
        }
        ServiceTypeAssignAdapter adapterTurns = new ServiceTypeAssignAdapter(getContext(), serviceTypeList);
        listViewTurns.setAdapter(adapterTurns);
    }

    /**
     * Reads the filter spinner's text: All and Group both load every service grouped by category,
     * and any other entry is matched by exact name against the categories and loads that category
     * ordered by display order. The first matching name wins, and with no match the list is left
     * unchanged.
     */
    public void renderServiceFilter() {
        String categoryName = categoriesFilter.getSelectedItem().toString();
        if (categoryName.equals("All") || categoryName.equals("Group")) {
            adapter.setData(mDatabase.getServiceModel().getAllServiceByGroupCategoryName());
            adapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < mDatabase.getServiceCategoryModel().getServiceCategories().size(); i++) {
            ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(i);
            if (serviceCategory.getName().equals(categoryName)) {
                adapter.setData(mDatabase.getServiceModel().getServicesByCategoryIdOrderByDisplayOrder(serviceCategory.getId()));
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Re-parses serviceTypeList from the stored JSON, so ids copied in by an earlier
     * renderServiceInfo do not carry over; with no JSON stored, Gson yields null and
     * renderListTurn swaps in an empty list. Unchecking the non-blue color boxes fires their
     * listeners, which leaves blue checked whenever one of them had been checked.
     */
    private void clearDataInForm() {
        serviceTypeList = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {
        }.getType());
        renderListTurn();
        categoriesForm.setSelection(0);
        edtServiceName.getText().clear();
        edtServiceName.requestFocus();
        edtPrice.getText().clear();
        edtDisplayOrder.getText().clear();
        edtDeduction.getText().clear();
        edtEstimate.getText().clear();
        // Clearing and then setting the text restores the estimate default of 15.
        edtEstimate.setText("15");
        edtNoTurn.getText().clear();
        edtDescription.getText().clear();
        checkBoxIsPlusAmount.setChecked(false);
        checkBoxGEL.setChecked(false);
        checkBoxMani.setChecked(false);
        checkBoxAcrylic.setChecked(false);
        checkBoxDip.setChecked(false);
        alternateColorPink.setChecked(false);
        alternateColorTeal.setChecked(false);
        alternateColorYellow.setChecked(false);
        alternateColorBrown.setChecked(false);
        alternateColorViolet.setChecked(false);
        alternateColorOrange.setChecked(false);
    }

    /**
     * Checks run in the order name, price, display order; the first failure shows a warning,
     * focuses the field and returns false. Display order is optional, and when given it is checked
     * only against services in the category chosen in the form.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtServiceName.getText())) {
            showDialog(getString(R.string.warning), "Service Name is required.");
            edtServiceName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(edtPrice.getText())) {
            showDialog(getString(R.string.warning), "Price is required.");
            edtPrice.requestFocus();
            return false;
        }

        // A display order of 0 is rejected here, so the checks below never see 0 from the input.
        if (!TextUtils.isEmpty(edtDisplayOrder.getText()) && Integer.valueOf(edtDisplayOrder.getText().toString()) == 0) {
            showDialog(getString(R.string.warning), "Min Display Order is 1.");
            edtDisplayOrder.requestFocus();
            return false;
        }

        if (!TextUtils.isEmpty(edtDisplayOrder.getText())) {
            String categoryName = categoriesForm.getSelectedItem().toString();
            for (int i = 0; i < mDatabase.getServiceCategoryModel().getServiceCategories().size(); i++) {
                ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(i);
                if (serviceCategory.getName().equals(categoryName)) {
                    List<Service> serviceList = mDatabase.getServiceModel().getServicesByCategoryId(serviceCategory.getId());
                    // The upper bound is the category's service count, plus one for a new service:
                    // with 4 services a new one may take 1 to 5, and an edited one 1 to 4.
                    int maxDisplayOrder = serviceList.size();
                    if (ITEM_EDIT_SERVICE == null) {
                        maxDisplayOrder += 1;
                        if (NumberUtil.parseInt(edtDisplayOrder.getText().toString()) > maxDisplayOrder) {
                            showDialog(getString(R.string.warning), "Max Display Order is " + maxDisplayOrder + ".\nPlease input a different Display Order.");
                            edtDisplayOrder.requestFocus();
                            return false;
                        }
                        for (Service service : serviceList) {
                            // Services with no order or order 0 never collide. The comparison is
                            // on the number, so "03" matches 3.
                            if (service.getDisplayOrder() != null && service.getDisplayOrder() > 0 && Objects.equals(service.getDisplayOrder(), NumberUtil.parseInt(edtDisplayOrder.getText().toString()))) {
                                showDialog(getString(R.string.warning), "Display Order exists.\nPlease input a different Display Order.");
                                edtDisplayOrder.requestFocus();
                                return false;
                            }
                        }
                    } else {
                        if (Integer.valueOf(edtDisplayOrder.getText().toString()) > maxDisplayOrder) {
                            showDialog(getString(R.string.warning), "Max Display Order is " + maxDisplayOrder + ".\nPlease input a different Display Order.");
                            edtDisplayOrder.requestFocus();
                            return false;
                        }
                        // When editing, the service's own row is skipped by id, so keeping its
                        // current display order passes.
                        for (Service service : serviceList) {
                            if (service.getDisplayOrder() != null && service.getDisplayOrder() > 0 &&
                                    !Objects.equals(service.getId(), ITEM_EDIT_SERVICE.getId()) &&
                                    Objects.equals(service.getDisplayOrder(), NumberUtil.parseInt(edtDisplayOrder.getText().toString()))) {
                                showDialog(getString(R.string.warning), "Display Order exists.\nPlease input a different Display Order.");
                                edtDisplayOrder.requestFocus();
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Creating requires the network, because CreateServiceTask saves new services only to the
     * server, while updates can proceed offline. The dialog wording differs for create and update;
     * YES calls saved() and NO clears the flag.
     */
    private void confirmSubmitForm() {
        if (ITEM_EDIT_SERVICE == null && !ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), "Network is offline.\nCan not create a new service.");
            return;
        }
        String message = ITEM_EDIT_SERVICE == null ? getContext().getString(R.string.msg_new_service) : getContext().getString(R.string.msg_update_service);
        AlertDialog.Builder adSubmitForm = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> saved())
                .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
        adSubmitForm.show();
    }

    private void saved() {
        // When editing, the form is written onto the edited object itself; when creating, it goes
        // onto a new Service.
        Service serviceSubmit = ITEM_EDIT_SERVICE == null ? new Service() : ITEM_EDIT_SERVICE;
        ITEM_EDIT_SERVICE = ITEM_EDIT_SERVICE == null ? new Service() : ITEM_EDIT_SERVICE;
        String categoryName = categoriesForm.getSelectedItem().toString();
        // The form's category is found by exact name, and the fields are filled and the task
        // started only inside a match.
        for (ServiceCategory serviceCategory : mDatabase.getServiceCategoryModel().getServiceCategories()) {
            if (serviceCategory.getName().equals(categoryName)) {
                serviceSubmit.setCategoryId(serviceCategory.getId());
                serviceSubmit.setCategoryName(serviceCategory.getName());
                serviceSubmit.setPosId(mDatabase.getStation().getPosId());
                serviceSubmit.setName(edtServiceName.getText().toString());
                serviceSubmit.setSalePrice(NumberUtil.parseDouble(edtPrice.getText().toString()));
                // Colors are checked in the order blue, brown, pink, orange, teal, yellow, violet,
                // and the last checked one wins; the listeners keep one box checked, and with none
                // checked the service keeps its earlier color.
                if (alternateColorBlue.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.BLUE);
                if (alternateColorBrown.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.BROWN);
                if (alternateColorPink.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.PINK);
                if (alternateColorOrange.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.ORANGE);
                if (alternateColorTeal.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.TEAL);
                if (alternateColorYellow.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.YELLOW);
                if (alternateColorViolet.isChecked()) serviceSubmit.setServiceColor(Service.ServiceColor.VIOLET);
                serviceSubmit.setPlusAmount(checkBoxIsPlusAmount.isChecked());
                serviceSubmit.setGel(checkBoxGEL.isChecked());
                serviceSubmit.setMani(checkBoxMani.isChecked());
                // Adapt types are rebuilt from scratch, so an unticked box drops its type; the GEL
                // and Mani boxes feed both the booleans above and this list.
                serviceSubmit.getAdaptTypes().clear();
                if (checkBoxAcrylic.isChecked()) serviceSubmit.getAdaptTypes().add(Service.ServiceType.acrylic);
                if (checkBoxDip.isChecked()) serviceSubmit.getAdaptTypes().add(Service.ServiceType.dip);
                if (checkBoxGEL.isChecked()) serviceSubmit.getAdaptTypes().add(Service.ServiceType.gel);
                if (checkBoxMani.isChecked()) serviceSubmit.getAdaptTypes().add(Service.ServiceType.mani_pedi);
                // The list object itself is handed to the service; clearDataInForm later assigns a
                // new list to the field instead of changing this one.
                serviceSubmit.setServiceTypes(serviceTypeList);
                // Empty inputs get defaults before parsing: deduction 0, estimate 0, turn count 1,
                // and display order null.
                serviceSubmit.setDeduction(NumberUtil.parseDouble(edtDeduction.getText().toString().length() > 0 ? edtDeduction.getText().toString() : "0"));
                serviceSubmit.setDescription(edtDescription.getText().toString());
                serviceSubmit.setTime(Long.parseLong(edtEstimate.getText().toString().length() > 0 ? edtEstimate.getText().toString() : "0"));
                serviceSubmit.setNumberOfTurn(NumberUtil.parseDouble(edtNoTurn.getText().toString().length() > 0 ? edtNoTurn.getText().toString() : "1"));
                serviceSubmit.setDisplayOrder(!TextUtils.isEmpty(edtDisplayOrder.getText().toString()) ? NumberUtil.parseInt(edtDisplayOrder.getText().toString()) : null);
                serviceSubmit.setDeleted(Boolean.FALSE);
                // The save runs on a background thread, and the flag stays set until the task's
                // onPostExecute clears it.
                new CreateServiceTask(this).execute(serviceSubmit);
                break;
            }
        }
    }


    /**
     * Loads a service into the form and enters edit mode. It clears the form first, returns
     * without loading while sync is set, and holds the flag while it fills the fields.
     */
    public void renderServiceInfo(Service serviceItem) {
        clearDataInForm();
        if (sync.get()) return;
        sync.set(true);
        btnReset.setVisibility(View.VISIBLE);
        ITEM_EDIT_SERVICE = serviceItem;
        if(serviceTypeList != null) {
            // Copies ids onto the freshly parsed types by matching names against the service's own
            // types; types the service lacks keep the id that came from the stored JSON.
            for(ServiceType serviceTp : serviceTypeList) {
                for (ServiceType turn : serviceItem.getServiceTypes()) {
                    if(Objects.equals(serviceTp.getName(), turn.getName())) {
                        serviceTp.setId(turn.getId());
                    }
                }
            }
        }
        renderListTurn();
        // render category
        for (int i = 0; i < renderCategoriesInfos().length; i++) {
            if (renderCategoriesInfos()[i].equals(serviceItem.getCategoryName())) {
                categoriesForm.setSelection(i);
                break;
            }
        }

        if (ITEM_EDIT_SERVICE.getNumberOfTurn() != null) {
            // set number for spinner
            switch (FormatUtils.df2max.format(ITEM_EDIT_SERVICE.getNumberOfTurn())) {
                case "0.5":
                    spinnerTurns.setSelection(1);
                    break;
                case "1":
                    spinnerTurns.setSelection(2);
                    break;
                case "2":
                    spinnerTurns.setSelection(3);
                    break;
                case "3":
                    spinnerTurns.setSelection(4);
                    break;
                case "4":
                    spinnerTurns.setSelection(5);
                    break;
                case "5":
                    spinnerTurns.setSelection(6);
                    break;
                default:
                    spinnerTurns.setSelection(0);
                    break;
            }
        }

        // render input information
        edtServiceName.setText(serviceItem.getName() != null ? serviceItem.getName() : "");
        edtPrice.setText(serviceItem.getSalePrice() != null ? FormatUtils.df2.format(serviceItem.getSalePrice()) : "");
        // Only the non-blue colors are ticked here; BLUE falls to default, and the blue box shows
        // what clearDataInForm left, since unchecking any other color box checks blue.
        switch (serviceItem.getServiceColor()) {
            case PINK:
                alternateColorPink.setChecked(true);
                break;
            case TEAL:
                alternateColorTeal.setChecked(true);
                break;
            case YELLOW:
                alternateColorYellow.setChecked(true);
                break;
            case ORANGE:
                alternateColorOrange.setChecked(true);
                break;
            case BROWN:
                alternateColorBrown.setChecked(true);
                break;
            case VIOLET:
                alternateColorViolet.setChecked(true);
                break;
            default:
                break;
        }

        checkBoxIsPlusAmount.setChecked(serviceItem.isPlusAmount());
        checkBoxGEL.setChecked(serviceItem.isGel());
        checkBoxMani.setChecked(serviceItem.isMani());
        // Adapt types can also tick GEL and Mani on top of the booleans set just above; boxes are
        // only ever ticked here, and unticking relies on clearDataInForm.
        for (Service.ServiceType type : serviceItem.getAdaptTypes()) {
            if (type == Service.ServiceType.acrylic) {
                checkBoxAcrylic.setChecked(true);
            }
            if (type == Service.ServiceType.dip) {
                checkBoxDip.setChecked(true);
            }
            if (type == Service.ServiceType.gel) {
                checkBoxGEL.setChecked(true);
            }
            if (type == Service.ServiceType.mani_pedi) {
                checkBoxMani.setChecked(true);
            }
        }
        edtDeduction.setText(serviceItem.getDeduction() != null ? FormatUtils.df2.format(serviceItem.getDeduction()) : "");
        edtEstimate.setText(serviceItem.getTime() != null ? serviceItem.getTime().toString() : "");
        edtNoTurn.setText(serviceItem.getNumberOfTurn() != null ? String.valueOf(serviceItem.getNumberOfTurn()) : "");
        edtDisplayOrder.setText(serviceItem.getDisplayOrder() != null ? String.valueOf(serviceItem.getDisplayOrder()) : "");
        edtDescription.setText(serviceItem.getDescription() != null ? serviceItem.getDescription() : "");
        btnReset.setVisibility(View.VISIBLE);
        sync.set(false);
    }

    /**
     * The offline check comes before the flag check, so the warning shows even while another
     * action holds the flag. YES starts DeleteServiceTask, which clears the flag when done, and NO
     * clears it directly.
     */
    public void confirmDeletedService(Service service) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        if (sync.get()) return;
        sync.set(true);
        AlertDialog.Builder adDeleteService = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.msg_remove_service))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    new DeleteServiceTask(this).execute(service);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
        adDeleteService.show();
    }

    /**
     * Category names in model order, so index i matches getServiceCategories().get(i).
     */
    private String[] renderCategoriesInfos() {
        String[] categories = new String[mDatabase.getServiceCategoryModel().getServiceCategories().size()];
        for (int i = 0; i < mDatabase.getServiceCategoryModel().getServiceCategories().size(); i++) {
            ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(i);
            categories[i] = serviceCategory.getName();
        }

        return categories;
    }

    /**
     * Filter entries put All and Group at positions 0 and 1, then the category names shifted by
     * two; with categories A and B the result is All, Group, A, B.
     */
    private String[] renderFilterCategoriesInfos() {
        String[] categories = new String[renderCategoriesInfos().length + 2];
        categories[0] = "All";
        categories[1] = "Group";
        int i = 2;
        for (String category : renderCategoriesInfos()) {
            categories[i] = category;
            i++;
        }


        return categories;
    }

    /**
     * Marks a service deleted off the UI thread and reports back to the fragment, which it holds
     * only weakly so a destroyed fragment is not kept alive. doInBackground returns null when the
     * fragment is gone or isSafe() reports false, and onPostExecute then does nothing.
     */
    static class DeleteServiceTask extends AsyncTask<Service, Void, Boolean> {
        private WeakReference<FragmentService> fragmentServiceWeakReference;
        /**
         * Set in doInBackground and read in onPostExecute for the result message; AsyncTask makes
         * fields set in doInBackground visible in onPostExecute.
         */
        Service service;

        DeleteServiceTask(FragmentService context) {
            fragmentServiceWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentService f = fragmentServiceWeakReference.get();
            if (f != null && f.isSafe()) {
                f.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Service... servicesDelete) {
            FragmentService f = fragmentServiceWeakReference.get();
            if (f != null && f.isSafe()) {
                try {
                    service = servicesDelete[0];
                    // The deleted flag and sync=false are set on the object itself, which is then
                    // written locally and dropped from the cache; the server is called only if
                    // still online, since the connection may have dropped after the confirm.
                    service.setDeleted(Boolean.TRUE);
                    service.setSync(Boolean.FALSE);
                    // update local
                    f.mDatabase.getServiceModel().updateServiceToLocal(service);
                    f.mDatabase.getServiceModel().deleteServiceInCaching(service);
                    if (ConfigUtil.NETWORK_STATUS_ONLINE)
                        f.mDatabase.getServiceModel().deleteServiceToServer(service);
                } catch (Exception e) {
                    // Any exception yields FALSE, which is reported as a failed delete.
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the fragment was unavailable during the background step, so nothing is
            // shown.
            if (result == null) return;

            FragmentService f = fragmentServiceWeakReference.get();
            if (f != null && f.isSafe()) {
                f.hideProcessing();
                // The form is cleared and the reset button hidden on both outcomes, and only
                // success refreshes the list; ITEM_EDIT_SERVICE is left unchanged here, unlike in
                // CreateServiceTask.
                f.clearDataInForm();
                f.btnReset.setVisibility(View.GONE);
                if (Objects.equals(result, Boolean.TRUE)) {
                    f.requiredFieldInForm("The service '" + service.getName() + "' has been deleted successfully.");
                    f.renderServiceFilter();
                } else {
                    f.requiredFieldInForm("The service '" + service.getName() + "' has NOT been deleted successfully.");
                }
                f.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Saves a service off the UI thread. A service with an id is updated on the server when online
     * or in local storage when offline, and one without an id is saved as new to the server; isNew
     * records which path ran, for the result message.
     */
    static class CreateServiceTask extends AsyncTask<Service, Void, Boolean> {
        private WeakReference<FragmentService> taskWeakReference;
        private boolean isNew = false;
        Service service;

        CreateServiceTask(FragmentService context) {
            taskWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentService f = taskWeakReference.get();
            if (f != null && f.isSafe()) {
                f.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Service... services) {
            FragmentService f = taskWeakReference.get();
            if (f != null && f.isSafe()) {
                try {
                    service = services[0];
                    service.setSync(Boolean.FALSE);
                    // The id decides between create and update here, not ITEM_EDIT_SERVICE.
                    if (service.getId() != null) {
                        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                            // already have id on server
                            f.mDatabase.getServiceModel().updateServiceToServer(service);
                        } else {
                            // Offline updates keep the object returned by the local update and use
                            // it for the result message.
                            service = f.mDatabase.getServiceModel().updateServiceToLocal(service);
                        }
                    } else {
                        isNew = true;
                        // save new
                        f.mDatabase.getServiceModel().saveNewServiceToServer(service);
                    }
                } catch (Exception e) {
                    // Any exception returns FALSE; isNew is already set by then for a failed
                    // create, so the message still says created.
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the fragment was unavailable during the background step, so nothing is
            // shown.
            if (result == null) return;

            FragmentService f = taskWeakReference.get();
            if (f != null && f.isSafe()) {
                f.hideProcessing();
                // Edit mode ends on every non-null result.
                f.ITEM_EDIT_SERVICE = null;
                f.clearDataInForm();
                f.btnReset.setVisibility(View.GONE);
                // On failure the form is still cleared and edit mode left, and a warning is
                // shown.
                if (Objects.equals(result, Boolean.TRUE)) {
                    if (isNew) {
                        f.showDialog(f.getString(R.string.information), "The service '" + service.getName()
                                + "' has been created successfully.");
                    } else {
                        f.showDialog(f.getString(R.string.information), "The service '" + service.getName()
                                + "' has been updated successfully.");
                    }

                    f.renderServiceFilter();
                } else {
                    f.showDialog(f.getString(R.string.warning), "The service '" + service.getName()
                            + "' has NOT been " + (isNew ? "created" : "updated") + " successfully.");
                }
                // Clearing the flag here completes the submit whose handler set it.
                f.sync.set(false);
            }
        }
    }
}
