/*
 * Screen for managing combo services: a horizontal list of stored combos, a read-only list of the
 * selected combo's details, and an editing form whose service rows live in SERVICE_DETAIL. Picking
 * a combo loads its details in the background and records its index in COMBO_CURRENT_POSITION,
 * which the edit, delete and reload paths all read back from the cached combo list in mDatabase.
 * Saving builds a ComboService from the form and hands it to CreateCombo, which creates or updates
 * it through the database models. Each background task then redraws the list and clears the form.
 * Most handlers share the inherited sync flag so that a second tap is ignored while the first is
 * still being handled.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ComboDetailAdapter;
import com.telrolio.app.adapter.ComboFormAdapter;
import com.telrolio.app.adapter.ComboRecyclerAdapter;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.model.ResultObject;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Fragment holding the combo form state; the nested AsyncTask classes reach back into its private
 * fields and methods once their work finishes.
 */
public class FragmentCombo extends AbstractFragment {
    private EditText edtComboName;
    private TextView txtTotalOriginalPrice;
    private TextView txtTotalPrice;
    private TextView txtTotalDiscount;
    private EditText edtComboDest;
    /**
     * Combo being edited, or null when the form describes a new combo; saved() and CreateCombo use
     * this null check to choose between create and update.
     */
    private ComboService comboService;
    private ListView comboServicesForm;
    private LinearLayout layoutSumTotalPrice;

    /**
     * Working list of service rows shown in the form; null means no rows have been added since the
     * last clear, and validation treats null the same as empty.
     */
    private List<ComboServiceDetail> SERVICE_DETAIL;

    private ComboDetailAdapter adapterComboDetail;

    private RecyclerView recyclerCombo;

    private ComboRecyclerAdapter adapterRecyclerCombo;

    /**
     * Index into mDatabase's cached combo list of the combo currently selected; reset to 0 after a
     * delete and moved to the last index after a create.
     */
    private int COMBO_CURRENT_POSITION = 0;

    /**
     * Wires every button to its handler, sets up the detail list and the horizontal combo picker,
     * then renders the cached combos with the first one selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combox, container, false);



        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(v -> {
            // Shared guard against double taps: a handler runs only when sync is false, sets it
            // while busy, and every exit path, including both dialog buttons, sets it back to
            // false.
            if(!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.msg_back_main_screen))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            sync.set(false);
                            backMainScreen();
                        })
                        .setNegativeButton("NO", (dialog, which) -> {
                            sync.set(false);
                        })
                        .show();
            }
        });

        // START FORM
        edtComboName = view.findViewById(R.id.edtComboName);
        // The system soft keyboard is suppressed on focus; text entry for this field goes through
        // registerShowKeyBoard with the fixed numbers passed there.
        edtComboName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtComboName, 864, 720, 1056, 360, 35, 35);
        setCapitalizeFirst(edtComboName);

        txtTotalOriginalPrice = view.findViewById(R.id.txtTotalOriginalPrice);

        txtTotalPrice = view.findViewById(R.id.txtTotalPrice);

        txtTotalDiscount = view.findViewById(R.id.txtTotalDiscount);

        edtComboDest = view.findViewById(R.id.edtComboDest);
        edtComboDest.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtComboDest, 864, 720, 1056, 360, 35, 35);

        Button btnAddCombo = view.findViewById(R.id.btnAddCombo);
        setButtonEffect(btnAddCombo, R.color.color_green);
        btnAddCombo.setOnClickListener(v -> {
            if(!sync.get()) {
                sync.set(true);
                // Clearing first resets comboService to null, so the next save creates a new combo
                // instead of updating the last one shown.
                clearDataInForm();
                if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }
                sync.set(false);
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(v -> {
            if(!sync.get()) {
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }
                // sync is released right after the confirmation dialog is shown, not when the save
                // finishes, so the guard does not cover the background CreateCombo work.
                if (validateForm()) {
                    confirmSubmitForm();
                }
                sync.set(false);
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            if(!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_cancel_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Answering yes discards the form contents and the edited combo
                            // reference; nothing stored in the database is touched.
                            clearDataInForm();
                            sync.set(false);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            sync.set(false);
                        })
                        .show();
            }
        });

        //add combo
        Button btnAddService = view.findViewById(R.id.btnAddService);
        setButtonEffect(btnAddService, R.color.color_green);
        btnAddService.setOnClickListener(v -> {
            // A sixth row is refused: with five rows already present (size 5 > 4) the limit
            // message is shown instead of the add dialog; with a null list or fewer rows a blank
            // row is offered.
            if(SERVICE_DETAIL != null && SERVICE_DETAIL.size() > 4) {
                requiredFieldInForm("Minimum : 2+ services\nMaximum : 5 services");
            }else{
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_generate_combo))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // The row is appended first and the form adapter is then rebuilt, so
                            // the new blank row appears immediately.
                            addNewComboService();
                            renderComboGrid();
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        //delete combo
        Button btnDeleteCombo = view.findViewById(R.id.btnDeleteCombo);
        setButtonEffect(btnDeleteCombo, R.color.color_red);
        btnDeleteCombo.setOnClickListener(v -> {
            if(!sync.get()) {
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }
                // Deletion reads the combo at COMBO_CURRENT_POSITION from the cached list; with an
                // empty list nothing happens and only sync is released.
                if (this.mDatabase.getComboServiceModel().getComboServices().size() > 0) {
                    confirmDeletedService(this.mDatabase.getComboServiceModel().getComboServices().get(COMBO_CURRENT_POSITION));
                }
                sync.set(false);
            }
        });

        //edit combo
        Button btnEditCombo = view.findViewById(R.id.btnEditCombo);
        setButtonEffect(btnEditCombo, R.color.color_sky_bold);
        btnEditCombo.setOnClickListener(v -> {
            if(!sync.get()) {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }
                if (this.mDatabase.getComboServiceModel().getComboServices().size() > 0) {
                    // Copies the selected cached combo into the form; its detail list is the one
                    // stored by GetComboServiceDetail when the combo was last selected.
                    renderCombo(this.mDatabase.getComboServiceModel().getComboServices().get(COMBO_CURRENT_POSITION));
                }
                sync.set(false);
            }
        });

        comboServicesForm = view.findViewById(R.id.comboServicesForm);
        layoutSumTotalPrice = view.findViewById(R.id.layoutSumTotalPrice);


        ListView lvComboServiceDetail = view.findViewById(R.id.lvComboServiceDetail);
        adapterComboDetail = new ComboDetailAdapter(getContext(),
                new ArrayList<>());
        adapterComboDetail.setFragmentService(this);
        lvComboServiceDetail.setAdapter(adapterComboDetail);

        recyclerCombo = view.findViewById(R.id.recyclerCombo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerCombo.setLayoutManager(layoutManager);
        // Tapping a combo in the horizontal list selects it; long presses do nothing.
        recyclerCombo.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), recyclerCombo, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if(!sync.get()) {
                            sync.set(true);
                            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                                sync.set(false);
                                return;
                            }
                            // The position is stored before the detail task starts because
                            // GetComboServiceDetail writes its result back into the combo found at
                            // COMBO_CURRENT_POSITION when it finishes.
                            COMBO_CURRENT_POSITION = position;
                            ComboService service = mDatabase.getComboServiceModel().getComboServices().get(position);
                            new GetComboServiceDetail(FragmentCombo.this).execute(service);

                            // The highlight moves at once, while the detail list refreshes only
                            // after the background load completes.
                            adapterRecyclerCombo.setSelectedPosition(COMBO_CURRENT_POSITION);
                            adapterRecyclerCombo.notifyDataSetChanged();

                            // Selecting another combo drops any unsaved edits in the form.
                            clearDataInForm();
                            sync.set(false);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        //render
        renderListComboService(0);
        return view;

    }

    /**
     * Rebuilds the combo picker from the cached combo list with position highlighted and starts
     * loading that combo's details; position must be a valid index whenever the list is non-empty.
     */
    private void renderListComboService(int position) {
        if (this.mDatabase.getComboServiceModel().getComboServices().size() > 0) {
            adapterRecyclerCombo = new ComboRecyclerAdapter(getContext(),
                    this.mDatabase.getComboServiceModel().getComboServices());
            adapterRecyclerCombo.setSelectedPosition(position);
            recyclerCombo.setAdapter(adapterRecyclerCombo);
            new GetComboServiceDetail(FragmentCombo.this).execute(this.mDatabase.getComboServiceModel().getComboServices().get(position));
        }else{
            // With no combos, both the picker and the detail list are given empty data so stale
            // rows from an earlier render disappear.
            adapterRecyclerCombo = new ComboRecyclerAdapter(getContext(),
                    new ArrayList<>());
            recyclerCombo.setAdapter(adapterRecyclerCombo);
            adapterComboDetail.setData(new ArrayList<>());
            adapterComboDetail.notifyDataSetChanged();
        }
    }

    /**
     * Resets the form to its empty state; SERVICE_DETAIL and comboService both become null, so the
     * next submit is treated as a new combo and validation reports that services are missing.
     */
    private void clearDataInForm() {
        edtComboName.getText().clear();
        txtTotalOriginalPrice.setText("");
        txtTotalPrice.setText("");
        edtComboDest.getText().clear();
        comboServicesForm.setAdapter(null);

        SERVICE_DETAIL = null;
        comboService = null;

        // The totals block stays hidden until renderComboGrid shows it again.
        layoutSumTotalPrice.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the name is filled, there are at least two rows, and no service id
     * repeats; each failure shows a message and stops at the first problem found.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtComboName.getText())) {
            requiredFieldInForm(getString(R.string.warning), "Combo Name is required.");
            edtComboName.requestFocus();
            return false;
        }

        if (SERVICE_DETAIL == null || SERVICE_DETAIL.isEmpty()) {
            requiredFieldInForm(getString(R.string.warning), "Please add service");
            return false;
        }

        // Exactly one row fails; the upper limit of five is enforced when rows are added, not
        // here.
        if (SERVICE_DETAIL.size() == 1) {
            requiredFieldInForm(getString(R.string.warning), "Minimum : 2+ services\nMaximum : 5 services");
            edtComboName.requestFocus();
            return false;
        }

        // Duplicate check by service id: for rows with ids 3, 5, 3 the set holds {3, 5} when the
        // third row is reached, so the dialog names that third row and validation fails.
        Set<Object> existIds = new HashSet<>();
        for (ComboServiceDetail comboServiceDetail : SERVICE_DETAIL) {
            Service serviceDTO = comboServiceDetail.getServiceDTO();
            if (existIds.contains(serviceDTO.getId())) {
                showDialog(getContext().getString(R.string.warning), "Can not select identical service\n -" + comboServiceDetail.getName());
                return false;
            } else {
                existIds.add(serviceDTO.getId());
            }
        }
        return true;
    }

    //save form
    private void confirmSubmitForm() {
        // The message depends on whether an existing combo is loaded in the form, matching the
        // create or update branch CreateCombo will take.
        String msg = comboService == null ? getContext().getString(R.string.msg_add_combo) : getContext().getString(R.string.msg_update_combo);
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(msg)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> saved())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Copies the form into comboService, creating a fresh object for a new combo, and sends it to
     * CreateCombo; the same object stays in the field so CreateCombo's completion can tell create
     * from update by its id.
     */
    private void saved() {
        if (comboService == null) {
            comboService = new ComboService();
        }
        comboService.setName(edtComboName.getText().toString());
        comboService.setDescription(edtComboDest.getText().toString());
        // The sale price is read back from the total shown on screen, which updateTotalPrice
        // writes with FormatUtils.df2max, so the saved price is the displayed text parsed by
        // NumberUtil.parseDouble.
        comboService.setSalePrice(NumberUtil.parseDouble(txtTotalPrice.getText().toString()));
        comboService.setPosId(mDatabase.getStation().getPosId());
        // The working row list itself is attached; rows with an id are later updated and rows
        // without one are created.
        comboService.setComboServieDetails(SERVICE_DETAIL);
        comboService.setDeleted(Boolean.FALSE);

        new CreateCombo(FragmentCombo.this).execute(comboService);
    }

    //delete service
    private void confirmDeletedService(final ComboService service) {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.msg_remove_combo))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    new DeleteCombo(FragmentCombo.this).execute(service);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Called from ComboDetailAdapter for a single row; after confirmation the row is marked
     * deleted in the background, and sync is released on either answer.
     */
    public void confirmDeletedServiceDetail(ComboServiceDetail detail) {
        if(!sync.get()) {
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_remove_combo_detail))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        new DeleteComboServiceDetail(FragmentCombo.this).execute(detail);
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        sync.set(false);
                    })
                    .show();
        }
    }

    /**
     * Appends a blank row whose category defaults to the first category in the cached category
     * list, so at least one category must be loaded before rows can be added.
     */
    private void addNewComboService() {
        if (this.SERVICE_DETAIL == null) {
            this.SERVICE_DETAIL = new ArrayList<>();
        }

        ComboServiceDetail comboService = new ComboServiceDetail();
        comboService.setCategory(this.mDatabase.getServiceCategoryModel().getServiceCategories().get(0));
        this.SERVICE_DETAIL.add(comboService);
    }

    /**
     * Loads a stored combo into the form: name, price, description and totals are filled, each row
     * gets its discount and category, and the rows are copied into SERVICE_DETAIL before the form
     * grid is drawn.
     */
    private void renderCombo(ComboService comboService) {
        edtComboName.setText(!TextUtils.isEmpty(comboService.getName()) ? comboService.getName() : "");
        txtTotalPrice.setText(comboService.getSalePrice() != null ? comboService.getSalePrice().toString() : "");

        // The original total is the sum of each row's originalSalePrice, and each row's discount
        // is original minus sale; a row at 100 sold for 80 adds 100 to the total and gets a
        // discount of 20.
        Double totalOriginalPrice = 0.0D;

        for(ComboServiceDetail detail : comboService.getComboServieDetails()) {
            totalOriginalPrice += detail.getOriginalSalePrice();
            detail.setDiscount(detail.getOriginalSalePrice() - detail.getSalePrice());
        }

        txtTotalOriginalPrice.setText(totalOriginalPrice.toString());
        edtComboDest.setText(comboService.getDescription());

        this.comboService = comboService;

        // set category
        for (ComboServiceDetail comboServiceDetail : comboService.getComboServieDetails()) {
            for (ServiceCategory serviceCategory : mDatabase.getServiceCategoryModel().getServiceCategories()) {
                if (Objects.equals(serviceCategory.getId(), comboServiceDetail.getServiceDTO().getCategoryId())) {
                    comboServiceDetail.setCategory(serviceCategory);
                    break;
                }
            }
        }

        // A JSON round trip gives SERVICE_DETAIL new objects, so edits in the form do not change
        // the cached combo's rows until they are saved; the discount and category set above are
        // carried into the copies.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        this.SERVICE_DETAIL = gson.fromJson(gson.toJson(comboService.getComboServieDetails()), new TypeToken<List<ComboServiceDetail>>() {}.getType());

        renderComboGrid();
    }

    /**
     * Rebuilds the form list over SERVICE_DETAIL, passing both the category objects and their
     * names in the same order, so a name's index matches the category at that index.
     */
    private void renderComboGrid() {
        layoutSumTotalPrice.setVisibility(View.VISIBLE);
        List<ServiceCategory> serviceCategories = mDatabase.getServiceCategoryModel().getServiceCategories();
        List<String> serviceCategoryNames = new ArrayList<>();

        for (ServiceCategory serviceCategory : serviceCategories) {
            serviceCategoryNames.add(serviceCategory.getName());
        }
        ComboFormAdapter adapter = new ComboFormAdapter(getContext(), SERVICE_DETAIL);
        adapter.setLstServiceCategories(serviceCategories);
        adapter.setCategoriesNames(serviceCategoryNames.toArray(new String[0]));
        adapter.setFragmentCombo(this);
        comboServicesForm.setAdapter(adapter);
    }

    /**
     * Called back from the form adapter with the recalculated totals; all three values are shown
     * formatted with FormatUtils.df2max.
     */
    public void updateTotalPrice(double originalTotalPrice, double totalPrice, double totalDisc) {
        txtTotalOriginalPrice.setText(FormatUtils.df2max.format(originalTotalPrice));
        txtTotalPrice.setText(FormatUtils.df2max.format(totalPrice));
        txtTotalDiscount.setText(FormatUtils.df2max.format(totalDisc));
    }

    /**
     * Loads the rows of one combo in the background; like the other tasks it keeps only a weak
     * reference to the fragment and re-checks that reference and isSafe() in every step, stopping
     * quietly once the fragment is gone.
     */
    static class GetComboServiceDetail extends AsyncTask<ComboService, Void, List<ComboServiceDetail>> {
        private WeakReference<FragmentCombo> fragmentComboWeakReference;

        GetComboServiceDetail(FragmentCombo fragment) {
            this.fragmentComboWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected List<ComboServiceDetail> doInBackground(ComboService... params) {
            FragmentCombo fragmentCombo = fragmentComboWeakReference.get();
            if (fragmentCombo == null || !fragmentCombo.isSafe()) {
                return null;
            }

            List<ComboServiceDetail> lstDetail = new ArrayList<>();
            try {
                ComboService comboService = params[0];
                // A failed lookup is logged and leaves the empty list, which the completion step
                // reports as "Failed".
                lstDetail = fragmentCombo.mDatabase.getComboServiceDetailModel().getComboDetailByComboId(comboService.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lstDetail;
        }

        @Override
        protected void onPostExecute(List<ComboServiceDetail> lstDetail) {
            FragmentCombo fragmentCombo = fragmentComboWeakReference.get();
            if (fragmentCombo == null || !fragmentCombo.isSafe()) {
                return;
            }
            fragmentCombo.hideProcessing();

            if (lstDetail != null && lstDetail.size() > 0) {
                // The fetched rows are stored on the cached combo at the current position, which
                // is what the edit button later loads into the form.
                fragmentCombo.mDatabase.getComboServiceModel().getComboServices().get(fragmentCombo.COMBO_CURRENT_POSITION).setComboServieDetails(lstDetail);
                Gson gson = new GsonBuilder().create();
                // The detail list receives its own JSON copy of the rows, so later changes to
                // those shown rows do not alter the list stored on the cached combo.
                List<ComboServiceDetail> copiedList = gson.fromJson(gson.toJson(lstDetail), new TypeToken<List<ComboServiceDetail>>() {}.getType());
                fragmentCombo.adapterComboDetail.setData(copiedList);
                fragmentCombo.adapterComboDetail.notifyDataSetChanged();
            } else {
                fragmentCombo.requiredFieldInForm("Failed");
            }
            //Note: cancel a request
            cancel(true);
        }
    }

    /**
     * Soft-deletes one combo row: the row is marked deleted and written through
     * updateComboServiceDetail instead of being removed.
     */
    static class DeleteComboServiceDetail extends AsyncTask<ComboServiceDetail, Void, ResultObject> {
        private WeakReference<FragmentCombo> fragmentComboWeakReference;

        DeleteComboServiceDetail(FragmentCombo fragment) {
            this.fragmentComboWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected ResultObject doInBackground(ComboServiceDetail... params) {
            FragmentCombo fragmentComboService = fragmentComboWeakReference.get();
            if (fragmentComboService == null || !fragmentComboService.isSafe()) {
                return null;
            }
            ResultObject resultObject = new ResultObject();

            try {
                ComboServiceDetail detail = params[0];
                // The deleted flag is set on the row object passed in from the adapter before it
                // is written.
                detail.setDeleted(true);
                fragmentComboService.mDatabase.getComboServiceDetailModel().updateComboServiceDetail(detail);
                resultObject.setStatus(true);
                resultObject.setMessage("The combo services have been deleted successfully.");
            } catch (Exception e) {
                e.printStackTrace();
                resultObject.setStatus(false);
                resultObject.setMessage("Fail");
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(ResultObject result) {
            FragmentCombo fragmentCombo = fragmentComboWeakReference.get();
            if (fragmentCombo == null || !fragmentCombo.isSafe()) {
                return;
            }
            fragmentCombo.hideProcessing();

            if (result.isStatus()) {
                // The current combo is reloaded so its rows are fetched again, and any open form
                // is cleared.
                fragmentCombo.renderListComboService(fragmentCombo.COMBO_CURRENT_POSITION);
                fragmentCombo.clearDataInForm();
            }
            //Note: cancel a request
            cancel(true);
        }
    }

    /**
     * Deletes a whole combo in the background and, on success, returns the selection to the first
     * combo.
     */
    static class DeleteCombo extends AsyncTask<ComboService, Void, ResultObject> {
        private WeakReference<FragmentCombo> fragmentComboWeakReference;

        DeleteCombo(FragmentCombo fragment) {
            this.fragmentComboWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected ResultObject doInBackground(ComboService... params) {
            FragmentCombo fragmentComboService = fragmentComboWeakReference.get();
            if (fragmentComboService == null || !fragmentComboService.isSafe()) {
                return null;
            }
            ResultObject resultObject = new ResultObject();

            try {
                ComboService comboService = params[0];
                // The combo is flagged deleted before the model's delete call, so the object
                // passed there already carries the flag.
                comboService.setDeleted(true);
                fragmentComboService.mDatabase.getComboServiceModel().deleteComboService(comboService);
                resultObject.setStatus(true);
                resultObject.setMessage("The combo service has been deleted successfully.");
            } catch (Exception e) {
                e.printStackTrace();
                resultObject.setStatus(false);
                resultObject.setMessage("Fail");
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(ResultObject result) {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();

            if (result.isStatus()) {
                // The position is reset to 0 before redrawing, because the old index may now be
                // past the end of the shortened list.
                fragment.COMBO_CURRENT_POSITION = 0;
                fragment.renderListComboService(fragment.COMBO_CURRENT_POSITION);
            }
            //Note: cancel a request
            cancel(true);
        }
    }

    /**
     * Saves the form's combo in the background: an update when it already has an id, otherwise a
     * create, followed in both cases by writing each row linked to the saved combo.
     */
    static class CreateCombo extends AsyncTask<ComboService, Void, ResultObject> {
        private WeakReference<FragmentCombo> fragmentComboWeakReference;

        CreateCombo(FragmentCombo fragment) {
            this.fragmentComboWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.showProcessing();
        }

        @Override
        protected ResultObject doInBackground(ComboService... params) {
            FragmentCombo fragmentComboService = fragmentComboWeakReference.get();
            if (fragmentComboService == null || !fragmentComboService.isSafe()) {
                return null;
            }
            ResultObject resultObject = new ResultObject();

            try {
                ComboService comboService = params[0];
                List<ComboServiceDetail> comboDetails = comboService.getComboServieDetails();
                // Both models receive the current auth token info before any create or update call
                // is made.
                fragmentComboService.mDatabase.getComboServiceModel().setTokenInfo(fragmentComboService.mDatabase.getAuthTokenInfo());
                fragmentComboService.mDatabase.getComboServiceDetailModel().setTokenInfo(fragmentComboService.mDatabase.getAuthTokenInfo());

                // Update path: the combo is updated first, then rows with an id are updated and
                // rows without one are created against the combo returned by the update.
                if (comboService.getId() != null) {
                    comboService = fragmentComboService.mDatabase.getComboServiceModel().updateComboService(comboService);

                    for (ComboServiceDetail comboDetail : comboDetails) {
                        if(comboDetail.getId() != null) {
                            //update
                            fragmentComboService.mDatabase.getComboServiceDetailModel().updateComboServiceDetail(comboDetail);
                        } else {
                            // The parent's own row list is cleared before it is linked to a new
                            // row, so the parent object attached to that row carries no row list.
                            comboService.setComboServieDetails(null);
                            comboDetail.setComboServiceDTO(comboService);
                            //insert to detail
                            fragmentComboService.mDatabase.getComboServiceDetailModel().createComboServiceDetail(comboDetail);
                        }
                    }
                } else {
                    // Create path: the combo is created first so each row can be linked to the
                    // returned combo.
                    comboService = fragmentComboService.mDatabase.getComboServiceModel().createComboService(comboService);
                    for (ComboServiceDetail comboDetail : comboDetails) {
                        comboDetail.setComboServiceDTO(comboService);
                        fragmentComboService.mDatabase.getComboServiceDetailModel().createComboServiceDetail(comboDetail);
                    }
                }

                resultObject.setStatus(true);
                resultObject.setMessage("The combo services have been saved successfully.");
            } catch (Exception e) {
                e.printStackTrace();
                resultObject.setStatus(false);
                resultObject.setMessage("Fail");
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(ResultObject result) {
            FragmentCombo fragment = fragmentComboWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();

            if (result.isStatus()) {
                // fragment.comboService is the object sent to this task; it has an id only when an
                // existing combo was edited, and then the same position is reloaded.
                if (fragment.comboService.getId() != null) {
                    fragment.renderListComboService(fragment.COMBO_CURRENT_POSITION);
                } else if (fragment.mDatabase.getComboServiceModel().getComboServices() != null && !fragment.mDatabase.getComboServiceModel().getComboServices().isEmpty()) {
                    // After a create, the selection jumps to the last entry of the cached combo
                    // list.
                    fragment.COMBO_CURRENT_POSITION =fragment.mDatabase.getComboServiceModel().getComboServices().size() - 1;
                    fragment.renderListComboService(fragment.COMBO_CURRENT_POSITION);
                }
                // The form is cleared only on success, so a failed save keeps the user's input in
                // place.
                fragment.clearDataInForm();
            }
            //Note: cancel a request
            cancel(true);
        }
    }
}
