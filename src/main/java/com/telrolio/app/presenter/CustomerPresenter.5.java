package com.telrolio.app.presenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.CustServiceAdapter;
import com.telrolio.app.adapter.CustServiceCatAdapter;
import com.telrolio.app.adapter.CustTechAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerPresenter {
    private TextView btnPersonalInfo;
    private TextView btnOtherInfo;
    private TextView btnSelectServiceAndTech;
    private LinearLayout layoutPersonalInfo;
    private LinearLayout layoutOtherInfo;
    private LinearLayout layoutServiceAndTech;
    private LinearLayout layoutShowContent;
    private Button btnSubmit;
    private Button btnNext;
    private Button btnBack;

    /**
     * Re-entrancy guard shared by every click handler here. A handler returns at once while it is
     * true, so every path that sets it must clear it again, including early returns.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    private Handler mainHandler;
    /**
     * Which group is shown: 0 none, 1 personal info, 2 service and tech, 3 other info. The group
     * methods return early when asked for the group already shown.
     */
    private int KEEP_GROUP_INSTANCE = 0;
    private CountDownTimer countDownTimer;
    private KeyBoardDialog keyBoardDialog;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    private CustScreenTimeApptAdapter timeApptAdapter;
    private CustScreenTimeApptAdapter timeApptAdapterBelow;
    private AlertDialog customDialogDatePicker;
    private AlertDialog confirmDialog;
    private AlertDialog confirmCancelDialog;
    private AlertDialog dialogPicker;
    private AlertDialog dialogTime;
    private AlertDialog cancelDialog;
    private Handler completeOrderHandler;
    private AlertDialog customerBillDialog;
    private AlertDialog alertDialog;
    private List<Tech> selectedTechs;
    private List<Service> selectedServices;
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    /**
     * Set to true in several places and never cleared here, so Submit stays enabled once any tab
     * has allowed it.
     */
    private boolean canSubmit = false;
    private int tabIndex = 1;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();

    public LocalDatabase mDatabase;
    private CustServiceCatAdapter serviceCatAdapter;

    private void renderCategoryServices(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.serviceCategory);
        // When there are no categories, the method returns without setting an adapter, and the
        // category bar stays empty.
        recyclerView.removeAllViewsInLayout();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // get data service category
        this.currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.isEmpty()) {
            this.sync.set(false);
            return;
        }
        serviceCatAdapter = new CustServiceCatAdapter(getContext(), this.currentCategoryServices);
        recyclerView.setAdapter(serviceCatAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (sync.get()) return;
                sync.set(true);
                ServiceCategory serviceCategoryDto = currentCategoryServices.get(position);
                serviceCatAdapter.setSelectedPosition(position);
                serviceCatAdapter.notifyDataSetChanged();
                // render services
                renderServices(v, serviceCategoryDto.getId());
                resetDelayTimeAsyncTask();
                LOGGER("choose service category");
                // The guard is released before processSelectedServiceCat runs, so that call is not
                // covered by the guard.
                sync.set(false);
                SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                processSelectedServiceCat(currentCategoryServices.get(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }) {
        });
        // The first category's services are shown by default, but the adapter's selected position
        // is not set for it.
        renderServices(v, currentCategoryServices.get(0).getId());
    }

    private void renderServices(View v, Long categoryId) {
        GridView grid = (GridView) v.findViewById(R.id.gridService);
        grid.removeAllViewsInLayout();
        RegisterSettingDto cfg = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // A null setting is treated like a disabled service category. When it is enabled, the grid
        // is cleared and left empty.
        if (cfg != null) {
            if (cfg.getEnableServiceCategory()) {
                return;
            }
        }

        // get services by category id
        this.currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        if (currentServices == null || currentServices.isEmpty()) {
            this.sync.set(false);
            return;
        }
        // Re-marks each service from selectedServices on every render. Ids are compared with
        // longValue() because == on boxed Long values is only reliable within -128..127.
        // selectedServices must be non-null here.
        for (Service service : currentServices) {
            service.setSelect(false);
            for (Service s : selectedServices) {
                if (s.getId().longValue() == service.getId().longValue()) {
                    service.setSelect(true);
                    break;
                }
            }
        }

        grid.setAdapter(new CustServiceAdapter(getContext(), currentServices));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (sync.get()) return;
            sync.set(true);
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(position));
            resetDelayTimeAsyncTask();
            LOGGER("choose service");
            sync.set(false);
            // Re-renders with a fresh adapter so the selection marks reflect
            // processSelectedService. It runs after the guard is released.
            renderServices(v, categoryId);
        });
    }

    private void clickToBtnDrinks() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        // Resetting to 0 makes clickToBtnSelectServiceAndTech redo the group switch even when
        // group 2 is already shown.
        KEEP_GROUP_INSTANCE = 0;
        // Cleared before the call because clickToBtnSelectServiceAndTech returns immediately while
        // the guard is set.
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_drink, null);
        renderCategoryDrinks(v);
        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setEnableButton(true, true, false, true, true);
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btnDrinks");
        sync.set(false);
    }

    private void clickToBtnOtherInfo() {
        // The PAXE800 station type has no other-info tab.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) return;
        if (sync.get()) return;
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

    private void clickToBtnSelectServiceAndTech() {
        if (sync.get()) return;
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
        if (!canSubmit) {
            btnSubmit.setAlpha(0.3f);
            btnSubmit.setEnabled(false);
        }

        // With preference, status and remarks all disabled, the other-info tab has nothing to
        // show. Next is disabled, and this becomes the submit step. The settings object must be
        // non-null here.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus()
                && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            canSubmit = true;
        }
        // PAXE800 always submits from this tab. canSubmit is not set here, so this does not carry
        // over to other tabs.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
        }
        resetDelayTimeAsyncTask();
        LOGGER("choose select service and tech group");
        sync.set(false);
    }

    private void clickToBtnPersonalInfo() {
        if (sync.get()) return;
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
        btnBack.setEnabled(false);
        btnBack.setAlpha(0.3f);
        btnNext.setEnabled(true);
        btnNext.setAlpha(1f);
        if (!canSubmit) {
            btnSubmit.setAlpha(0.3f);
            btnSubmit.setEnabled(false);
        }
        // With service, category and tech all disabled, personal info is the only step, so Submit
        // is enabled from here.
        if (!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()
                && !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()) {
            btnPersonalInfo.setTextColor(Color.WHITE);
            btnPersonalInfo.setBackground(null);
            btnSubmit.setAlpha(1f);
            btnSubmit.setEnabled(true);
            canSubmit = true;
        }
        resetDelayTimeAsyncTask();
        LOGGER("show personal infor V");
        sync.set(false);
    }

    private void clickToBtnService() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        // Same reset as in clickToBtnDrinks, so the service-and-tech group is always re-applied.
        KEEP_GROUP_INSTANCE = 0;
        // Must be cleared before the call, or clickToBtnSelectServiceAndTech returns without
        // switching groups.
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        setEnableButton(false, true, true, true, true);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_service, null);
        renderCategoryServices(v);
        layoutShowContent.setBackgroundResource(R.color.color_bg);
        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btnServices");
        sync.set(false);
    }

    private void clickToBtTechlist() {
        if (sync.get()) return;
        sync.set(true);
        showProcessing();
        KEEP_GROUP_INSTANCE = 0;
        sync.set(false);
        clickToBtnSelectServiceAndTech();
        layoutShowContent.removeAllViewsInLayout();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cust_presentation_layout_tech, null);
        v.findViewById(R.id.tvLineCategory).setVisibility(View.GONE);
        renderTech(v);

        layoutShowContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setEnableButton(true, false, true, true, true);
        hideProcessing();
        resetDelayTimeAsyncTask();
        LOGGER("btTechList");
        sync.set(false);
    }

    /**
     * Splits available techs into an active grid and an inactive grid. Only active techs can be
     * selected.
     */
    private void showTechDialog() {
        View viewTech = LayoutInflater.from(getContext()).inflate(R.layout.cust_select_tech_dialog, null);

        final Dialog builder = new Dialog(getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(viewTech);
        builder.getWindow().setType(WindowPresenter.winType);
        builder.show();
        // The dialog is a fixed 1600 px wide and fills the height.
        builder.getWindow().setLayout(1600, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button btnCancel = (Button) viewTech.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view -> {
            builder.dismiss();
        });

        TextView title = viewTech.findViewById(R.id.title);
        title.setText("SELECT TECHNICIAN");
        View viewLine = viewTech.findViewById(R.id.viewLine);

        TextView textNotAvailable = viewTech.findViewById(R.id.textNotAvailable);

        NoScrollableGridView gridActiveTech = viewTech.findViewById(R.id.gridActiveTech);
        gridActiveTech.removeAllViewsInLayout();
        NoScrollableGridView gridInactiveTech = viewTech.findViewById(R.id.gridInactiveTech);
        gridInactiveTech.removeAllViewsInLayout();
        List<Tech> techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        // These fields are reused on every opening, so they are cleared before being refilled.
        activeTechs.clear();
        inactiveTechs.clear();
        for (Tech tech : techs) {
            // A null active flag counts as inactive.
            if (tech.getActive() != null && tech.getActive()) {
                activeTechs.add(tech);
            } else {
                inactiveTechs.add(tech);
            }
        }

        // Only active techs get selection marks, matched by id value as with services.
        for (Tech tech : activeTechs) {
            tech.setSelect(false);
            for (Tech t : selectedTechs) {
                if (t.getId().longValue() == tech.getId().longValue()) {
                    tech.setSelect(true);
                    break;
                }
            }
        }
        gridActiveTech.setAdapter(new CustTechAdapter(getContext(), activeTechs));
        // Choosing a tech closes the dialog. The inactive grid gets no click listener.
        gridActiveTech.setOnItemClickListener((parent, view, position, id) -> {
            if (sync.get()) return;
            sync.set(true);
            resetDelayTimeAsyncTask();
            LOGGER("choose tech");
            TECH_SELECTED_CURRENT_INDEX = -1;
            processSelectedTech(activeTechs.get(position));
            builder.dismiss();
            sync.set(false);
        });

        // Inactive techs are sorted by nick name, ignoring case. Active techs keep the order
        // returned by the model.
        Collections.sort(inactiveTechs, (d1, d2) -> {
            return d1.getNickName().compareToIgnoreCase(d2.getNickName());
        });
        gridInactiveTech.setAdapter(new CustTechAdapter(getContext(), inactiveTechs));
        // The separator line and the "not available" label show only when there are inactive
        // techs.
        if (inactiveTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
            textNotAvailable.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            textNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    private void displayHibernationScreen() {
        // Stops timers and dialogs first, so nothing fires or stays open over the hibernation
        // screen.
        closeAllDialogAndTimer();
        WindowPresenter.getInstance(getContext()).displayHibernationScreen(false);
    }

    /**
     * Can be called repeatedly: handlers and the timer are nulled after use, and dialogs are
     * dismissed only if showing.
     */
    synchronized void closeAllDialogAndTimer() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (completeOrderHandler != null) {
            completeOrderHandler.removeCallbacksAndMessages(null);
            completeOrderHandler = null;
        }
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
        if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
            keyBoardDialog.dismiss();
        }
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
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

    @SuppressLint("ClickableViewAccessibility")
    private void registerShowKeyBoard(EditText editTextClient) {
        // Default keyboard box is x 0, width 1920, height 460.
        registerShowKeyBoard(editTextClient, 0, 620, 1920, 460);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerShowKeyBoard(EditText editTextClient, int x, int y, int w, int h) {
        // Suppresses the system keyboard so that only the custom KeyBoardDialog appears.
        editTextClient.setShowSoftInputOnFocus(false);

        GestureDetector mDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }
        });
        // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap never
        // opens the keyboard.
        mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Any open keyboard is dismissed first, so keyboards never stack.
                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    keyBoardDialog.dismiss();
                }

                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                int[] locations = new int[2];
                editTextClient.getLocationInWindow(locations);
                // Each tap clears the field, so tapping a filled field erases its text.
                editTextClient.getText().clear();
                // The y argument is not used. The keyboard goes to y 80 when the field's top is
                // below h + 70, and to y 720 otherwise. With h = 460, a field at y 600 gets the
                // keyboard at 80, and a field at y 400 gets it at 720.
                keyBoardDialog = new KeyBoardDialog(getContext(), x, locations[1] > h + 70 ? 80 : 720, w, h, true);
                keyBoardDialog.setCustomerPresenter(CustomerPresenter.this);
                keyBoardDialog.registerView(editTextClient);
                keyBoardDialog.showKeyBoard();
                // Left padding of 60 px on the delete key.
                keyBoardDialog.getBtnKeyDel().setPadding(60, 0, 0, 0);
                resetDelayTimeAsyncTask();
                LOGGER("choose keyboard");
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        editTextClient.setOnTouchListener((v, event) -> {
            mDetector.onTouchEvent(event);
            // Returns false so the EditText still handles the touch itself, such as focus and
            // cursor placement.
            return false;
        });
    }
}
