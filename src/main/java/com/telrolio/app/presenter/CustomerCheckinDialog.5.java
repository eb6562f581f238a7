package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.CustServiceCatCheckinAdapter;
import com.telrolio.app.adapter.CustServiceCheckInAdapter;
import com.telrolio.app.adapter.CustTechCheckInAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerCheckinDialog extends AbstractDialogFragment {

    /**
     * Reentrancy flag for the click handlers. Each handler sets it while working and clears it at
     * the end, and a click arriving while it is set is dropped. Every early return must clear it
     * too, or all later clicks are ignored.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);

    private Button btnNext, btnBack, btnSubmit;

    private TextView btnPersonalInfo, btnOtherInfo, btnSelectServiceAndTech;

    private EditText edtTime;

    private LinearLayout layoutShowContent, layoutPersonalInfo, layoutOtherInfo, layoutServiceAndTech;
    private AlertDialog dialogPicker, confirmDialog, customerBillDialog, confirmCancelDialog, dialogTime, customDialogDatePicker, messageDialog;
    private Dialog alertDialog;
    public LocalDatabase mDatabase;
    private ListView lvDrinks;
    private CountDownTimer countDownTimer;
    private CustScreenTimeApptAdapter timeApptAdapter, timeApptAdapterBelow;
    /**
     * Which tab group is shown: 0 none, 1 personal info, 2 service and tech, 3 other info. Each
     * tab method returns early when its own group is already shown, so 0 forces the next one to
     * redraw.
     */
    private int KEEP_GROUP_INSTANCE = 0;

    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>(), inactiveTechs = new ArrayList<>();

    private List<Service> selectedServices;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Tech> selectedTechs;
    private List<Drink> selectedDrinks;

    private ArrayAdapter<String> adapterDrink;

    private int SERVICE_SELECTED_CURRENT_INDEX = -1, SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1, DRINK_SELECTED_CURRENT_INDEX = -1;

    private boolean canSubmit = false;
    private int tabIndex = 1;

    private void renderTech(View v) {

        View viewLine = v.findViewById(R.id.viewLine);

        TextView textNotAvailable = v.findViewById(R.id.textNotAvailable);

        NoScrollableGridView gridActive = (NoScrollableGridView) v.findViewById(R.id.gridActiveTech);
        gridActive.removeAllViewsInLayout();

        NoScrollableGridView gridInactive = (NoScrollableGridView) v.findViewById(R.id.gridInactiveTech);
        gridInactive.removeAllViewsInLayout();

        List<Tech> loadDatas = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        activeTechs.clear();
        inactiveTechs.clear();
        for (Tech data : loadDatas) {
            // A null active flag counts as inactive; only an explicit TRUE puts the tech in the
            // active grid.
            if (data.getActive() != null && data.getActive())
                activeTechs.add(data);
            else
                inactiveTechs.add(data);
        }

        // The adapter gets this same sorted list, so a grid position indexes activeTechs directly.
        Collections.sort(activeTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
        gridActive.setAdapter(new CustTechCheckInAdapter(getContext(), activeTechs));

        // Only active techs are selectable; the inactive grid gets no click listener and is shown
        // for display only.
        gridActive.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                resetDelayTimeAsyncTask();
                LOGGER("choose tech");
                TECH_SELECTED_CURRENT_INDEX = -1;
                processSelectedTech(activeTechs.get(position));
                // Choosing a tech clears the entered time.
                edtTime.getText().clear();
                sync.set(false);
            }

        });

        Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));

        gridInactive.setAdapter(new CustTechCheckInAdapter(getContext(), inactiveTechs));


        // The divider and the "not available" label only appear when at least one inactive tech
        // exists.
        if (inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    private CustServiceCatCheckinAdapter serviceCatAdapter;

    private void renderCategoryServices(View v) {

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.serviceCategory);
        recyclerView.removeAllViewsInLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();

        // Clears the flag a calling handler may still hold, so an empty category list does not
        // lock later clicks.
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }

        serviceCatAdapter = new CustServiceCatCheckinAdapter(getContext(), currentCategoryServices);
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View viewT, int position) {

                if (!sync.get()) {

                    sync.set(true);

                    ServiceCategory data = currentCategoryServices.get(position);

                    serviceCatAdapter.setSelectedPosition(position);
                    serviceCatAdapter.notifyDataSetChanged();

                    renderServices(v, data.getId());

                    resetDelayTimeAsyncTask();
                    LOGGER("choose service category");

                    // The flag is cleared before the selected category is toggled below, so the
                    // toggle runs with clicks accepted again.
                    sync.set(false);

                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    processSelectedServiceCat(currentCategoryServices.get(position));
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {

        });

        // Non-empty is guaranteed by the early return above, so index 0 is always valid here.
        renderServices(v, currentCategoryServices.get(0).getId());
    }

    private void renderServices(View view, Long sCatId) {
        GridView gridServices = (GridView) view.findViewById(R.id.gridService);
        gridServices.removeAllViewsInLayout();

        RegisterSettingDto setting = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // When service categories are enabled in the register settings, the service grid is left
        // empty, already cleared above.
        if (setting != null && setting.getEnableServiceCategory()) {
            return;
        }

        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(sCatId);

        // Releases a flag still held by the caller, as in renderCategoryServices.
        if (currentServices == null || currentServices.size() == 0) {
            sync.set(false);
            return;
        }

        gridServices.setAdapter(new CustServiceCheckInAdapter(getContext(), currentServices));
        gridServices.setOnItemClickListener((parent, view1, position, id) -> {

            if (!sync.get()) {

                sync.set(true);

                SERVICE_SELECTED_CURRENT_INDEX = -1;
                processSelectedService(currentServices.get(position));

                resetDelayTimeAsyncTask();
                LOGGER("choose service");

                sync.set(false);
            }

        });
    }

    private void clickToBtnDrinks() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            // Resets the group and clears the flag so clickToBtnSelectServiceAndTech passes both
            // of its early returns. With the flag set it would return at once; with group 2 it
            // would skip the redraw.
            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            // The group switch must run first; the drinks view then replaces whatever that switch
            // left in the content area.
            layoutShowContent.removeAllViewsInLayout();

            View viewDrinks = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink_checkin, null);

            renderCategoryDrinks(viewDrinks);

            layoutShowContent.addView(viewDrinks, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setEnableButton(true, true, false, true, true);

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btnDrinks");
            sync.set(false);
        }
    }

    private void clickToBtnOtherInfo() {

        if (!sync.get()) {

            sync.set(true);

            if (KEEP_GROUP_INSTANCE == 3) {
                sync.set(false);
                return;
            }

            KEEP_GROUP_INSTANCE = 3;

            layoutShowContent.removeAllViewsInLayout();

            layoutOtherInfo.setVisibility(View.VISIBLE);

            layoutServiceAndTech.setVisibility(View.GONE);
            layoutPersonalInfo.setVisibility(View.GONE);

            btnOtherInfo.setTextColor(Color.WHITE);
            btnSelectServiceAndTech.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
            btnPersonalInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));

            tabIndex = 3;

            // Other info is the last tab: Next is disabled and Submit enabled. Disabled buttons
            // are dimmed to 0.3 alpha and enabled ones shown at full alpha.
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);

            btnBack.setEnabled(true);
            btnBack.setAlpha(1f);

            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            canSubmit = true;

            resetDelayTimeAsyncTask();
            LOGGER("choose other group");

            sync.set(false);
        }
    }

    private void clickToBtnSelectServiceAndTech() {

        if (!sync.get()) {

            sync.set(true);

            if (KEEP_GROUP_INSTANCE == 2) {
                sync.set(false);
                return;
            }

            KEEP_GROUP_INSTANCE = 2;

            layoutServiceAndTech.setVisibility(View.VISIBLE);

            layoutPersonalInfo.setVisibility(View.GONE);
            layoutOtherInfo.setVisibility(View.GONE);

            btnSelectServiceAndTech.setTextColor(Color.WHITE);
            btnPersonalInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
            btnOtherInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));

            tabIndex = 2;

            btnBack.setEnabled(true);
            btnBack.setAlpha(1f);

            btnNext.setEnabled(true);
            btnNext.setAlpha(1f);
            boolean canNextStep = canSubmit;
            // If preference, status and remarks are all disabled and the full form is not forced,
            // this group is the last step. Next is then disabled and Submit enabled here.
            if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks() || isShowFull) {

            } else {
                btnNext.setEnabled(false);
                btnNext.setAlpha(0.3f);
                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
                canSubmit = true;
            }

            resetDelayTimeAsyncTask();
            LOGGER("choose select service and tech group");

            sync.set(false);
        }
    }

    private void clickToBtnPersonalInfo() {

        if (!sync.get()) {

            sync.set(true);

            if (KEEP_GROUP_INSTANCE == 1) {
                sync.set(false);
                return;
            }

            KEEP_GROUP_INSTANCE = 1;

            layoutPersonalInfo.setVisibility(View.VISIBLE);
            layoutServiceAndTech.setVisibility(View.GONE);
            layoutOtherInfo.setVisibility(View.GONE);
            btnPersonalInfo.setTextColor(Color.WHITE);
            layoutShowContent.removeAllViewsInLayout();

            btnSelectServiceAndTech.setTextColor(getContext().getResources().getColor(R.color.color_inactive));
            btnOtherInfo.setTextColor(getContext().getResources().getColor(R.color.color_inactive));

            tabIndex = 1;

            // Personal info is the first tab, so Back is disabled.
            btnBack.setEnabled(false);
            btnBack.setAlpha(0.3f);

            btnNext.setEnabled(true);
            btnNext.setAlpha(1f);
            boolean canNextStep = canSubmit;
            // With service, service category and tech all disabled, there is no further step, so
            // Submit is enabled on this tab.
            if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService()
                    || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()
                    || mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()) {

            } else {
                btnPersonalInfo.setTextColor(Color.WHITE);

                btnPersonalInfo.setBackground(null);

                btnSubmit.setAlpha(1f);
                btnSubmit.setEnabled(true);
            }

            resetDelayTimeAsyncTask();
            LOGGER("show personal infor V");
            sync.set(false);
        }
    }

    private void clickToBtnService() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            // Same handoff as clickToBtnDrinks: group reset and flag cleared so the group switch
            // redraws, then the service view replaces the content.
            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            layoutShowContent.removeAllViewsInLayout();

            setEnableButton(false, true, true, true, true);

            View viewService = LayoutInflater.from(getContext())
                    .inflate(R.layout.cust_presentation_layout_service_checkin, null);
            renderCategoryServices(viewService);

            layoutShowContent.setBackgroundResource(R.color.color_bg);
            layoutShowContent.addView(viewService, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btnServices");
            sync.set(false);
        }
    }

    private void clickToBtTechlist() {

        if (!sync.get()) {

            sync.set(true);

            showProcessing();

            // Same handoff as clickToBtnDrinks, followed by the tech view.
            KEEP_GROUP_INSTANCE = 0;

            sync.set(false);

            clickToBtnSelectServiceAndTech();

            layoutShowContent.removeAllViewsInLayout();

            View viewTechlist = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech_checkin, null);
            viewTechlist.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);

            renderTech(viewTechlist);

            layoutShowContent.addView(viewTechlist, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setEnableButton(true, false, true, true, true);

            hideProcessing();

            resetDelayTimeAsyncTask();
            LOGGER("btTechList");
            sync.set(false);

        }
    }

    Boolean isShowFull = false;

    AlertDialog cancelDialog;

    /**
     * Dismisses every dialog that exists and is showing, and cancels the timer. Nulling the timer
     * lets a second call skip it.
     */
    synchronized void closeAllDialogAndTimer() {

        if (customerBillDialog != null && customerBillDialog.isShowing()) {
            customerBillDialog.dismiss();
        }
        if (customDialogDatePicker != null && customDialogDatePicker.isShowing()) {
            customDialogDatePicker.dismiss();
        }
        if (confirmCancelDialog != null && confirmCancelDialog.isShowing()) {
            confirmCancelDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (dialogTime != null && dialogTime.isShowing()) {
            dialogTime.dismiss();
        }
        if (timeApptAdapter != null) {
            timeApptAdapter.dissmissDialog();
        }
        if (timeApptAdapterBelow != null) {
            timeApptAdapterBelow.dissmissDialog();
        }
        if (dialogPicker != null && dialogPicker.isShowing()) {
            dialogPicker.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Toggles a drink by id: an already selected drink is removed and an unselected one appended.
     * Objects.equals lets two null ids match. For ids [3, 7], choosing 7 gives [3] and choosing 9
     * gives [3, 7, 9].
     */
    private void processSelectedDrink(Drink data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedDrinks.remove(position);
        } else {
            selectedDrinks.add(data);
        }
        displaySelectedDrink();
    }

    private void displaySelectedDrink() {
        // The list is rebuilt from selectedDrinks on every change, so it always mirrors the
        // current selection.
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0) {

            String[] data = new String[selectedDrinks.size()];
            for (int i = 0; i < selectedDrinks.size(); i++) {
                data[i] = selectedDrinks.get(i).getName();
            }

            adapterDrink = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, data) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);

                    TextView text = (TextView) view.findViewById(android.R.id.text1);

                    text.setMaxLines(1);
                    // Each row is 50 px high and a single line, so long names are cut rather than
                    // wrapped.
                    text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20f);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(Color.BLACK);

                    // Only the row at DRINK_SELECTED_CURRENT_INDEX is highlighted. The initial -1
                    // matches no position, so no row is highlighted.
                    if (position == DRINK_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(Color.BLACK);
                    }

                    return view;
                }
            };

            lvDrinks.setAdapter(adapterDrink);

        } else {

            // An empty selection detaches the adapter so no stale rows remain.
            lvDrinks.setAdapter(null);
        }
    }

    /**
     * Only one tech can be selected; a new choice replaces the previous one.
     */
    private void processSelectedTech(Tech data) {
        selectedTechs.clear();
        selectedTechs.add(data);

        displaySelectedTech();

    }

    /**
     * Toggles a category by id, with the same add or remove rule as processSelectedDrink.
     */
    private void processSelectedServiceCat(ServiceCategory data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedServicesCat.remove(position);
        } else {
            selectedServicesCat.add(data);
        }
        renderSelectedServiceCat();
    }

    /**
     * Toggles a service by id, with the same add or remove rule as processSelectedDrink.
     */
    private void processSelectedService(Service data) {
        boolean flag = false;
        int position = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), data.getId())) {
                flag = true;
                position = i;
            }
        }
        if (flag) {
            selectedServices.remove(position);
        } else {
            selectedServices.add(data);
        }
        renderSelectedService();
    }

}
