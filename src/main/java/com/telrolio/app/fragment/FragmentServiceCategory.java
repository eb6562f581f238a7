/*
 * Maintains service categories through a form and a list: the list is filled from the database
 * model, a category loaded into the form can be edited, and submitting saves it through a
 * background task that creates or updates it. The field SERVICE_CATEGORY_ITEM sets the mode: null
 * means a new category, otherwise it is the edited object, and validation, the confirm message,
 * the save and Reset all branch on it. The inherited sync flag is a busy guard: each action runs
 * only while it is clear and sets it, and dialog buttons and task callbacks clear it again. Seven
 * color checkboxes act as one choice with defaultColor as the fallback, and the checked one is
 * stored as a color name. Create and delete run in AsyncTasks that hold the fragment weakly, then
 * clear the form and reload the list on success.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceCatAdapter;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class FragmentServiceCategory extends AbstractFragment {

	private Button btnReset;
	private EditText edtServiceName;
	private CheckBox cbEnableOnline;
	private EditText edtDisplayOrder;
	private EditText edtDescription;

	private ListView lvService;
	/**
	 * Null puts the form in create mode; otherwise it holds the category being edited.
	 * renderCategoryServiceInfos sets it, and Add and both tasks set it back to null. submitForm
	 * writes the form values into this same object before saving it.
	 */
	private ServiceCategory SERVICE_CATEGORY_ITEM = null;
	/**
	 * The six alternate color boxes and defaultColor are kept mutually exclusive by the listeners
	 * in onCreateView. submitForm maps the checked one to a color name, and defaultColor stands
	 * for GREEN.
	 */
	private CheckBox alternateColorTeal;
	private CheckBox alternateColorPink;
	private CheckBox alternateColorYellow;
	private CheckBox alternateColorBrown;
	private CheckBox alternateColorViolet;
	private CheckBox alternateColorOrange;
	private CheckBox defaultColor;

	@Override
    public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_category, container, false);

        cbEnableOnline = view.findViewById(R.id.cbEnableOnline);

		alternateColorTeal = view.findViewById(R.id.alternateColorTeal);
		alternateColorPink = view.findViewById(R.id.alternateColorPink);
		alternateColorYellow = view.findViewById(R.id.alternateColorYellow);
		alternateColorBrown = view.findViewById(R.id.alternateColorBrown);
		alternateColorViolet = view.findViewById(R.id.alternateColorViolet);
		alternateColorOrange = view.findViewById(R.id.alternateColorOrange);
		defaultColor = view.findViewById(R.id.defaultColor);

		// Checking the default clears every alternate and makes the default unclickable, so the
		// user cannot uncheck it directly. It is only unchecked when an alternate is checked, and
		// that also makes it clickable again.
		defaultColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				alternateColorTeal.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorBrown.setChecked(false);
				alternateColorViolet.setChecked(false);
				alternateColorPink.setChecked(false);

				defaultColor.setClickable(false);
			} else{
				defaultColor.setClickable(true);
			}

		});

		// Checking an alternate unchecks the other five and the default. Unchecking a previously
		// checked alternate fires that box's listener, which checks the default, and the default's
		// listener then unchecks this box as well; the final setChecked(true) restores it.
		// Example: with Teal checked, tapping Pink ends with only Pink checked and the default
		// clickable. Unchecking an alternate falls back to the default.
		alternateColorPink.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorTeal.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorBrown.setChecked(false);
				alternateColorViolet.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		// Same pattern as the Pink listener. Each remaining alternate has its own copy that names
		// the other five boxes.
		alternateColorTeal.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorPink.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorBrown.setChecked(false);
				alternateColorViolet.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		alternateColorOrange.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorPink.setChecked(false);
				alternateColorTeal.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorBrown.setChecked(false);
				alternateColorViolet.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		alternateColorYellow.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorPink.setChecked(false);
				alternateColorTeal.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorBrown.setChecked(false);
				alternateColorViolet.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		alternateColorBrown.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorPink.setChecked(false);
				alternateColorTeal.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorViolet.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		alternateColorViolet.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				alternateColorPink.setChecked(false);
				alternateColorTeal.setChecked(false);
				alternateColorOrange.setChecked(false);
				alternateColorYellow.setChecked(false);
				alternateColorBrown.setChecked(false);

				defaultColor.setChecked(false);
				buttonView.setChecked(true);
			}else{
				defaultColor.setChecked(true);
			}
		});
		Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
		setButtonEffect(btnMainScreen,R.color.color_green);
        // The sync check keeps a second tap from stacking another dialog. Both buttons release the
        // flag, and Yes then leaves through backMainScreen.
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.msg_back_main_screen))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.yes_uppercase_msg), (dialog, which) -> {
                            sync.set(false);
                            backMainScreen();
                        })
                        .setNegativeButton(getString(R.string.no_uppercase_msg), (dialog, which) -> sync.set(false))
                        .show();
            }
        });
		Button btnAdd = view.findViewById(R.id.btnAdd);
		setButtonEffect(btnAdd,R.color.color_green);
		// Add puts the form into create mode: it clears the fields, drops the edited item and
		// hides Reset. The network check only warns, so the form is cleared either way and the
		// flag is released at the end.
		btnAdd.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                resetForm();
                SERVICE_CATEGORY_ITEM = null;
                btnReset.setVisibility(View.GONE);
                // Check Network is ON or OFF
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    // Show popup alert notice: network is disabled.
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                }
                sync.set(false);
            }
        });

		edtServiceName = view.findViewById(R.id.edtServiceName);
		// The system soft keyboard is suppressed on focus, and input is wired through
		// registerShowKeyBoard instead.
		edtServiceName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtServiceName, 640, 720, 1280, 360, 45, 45);
		setCapitalizeFirst(edtServiceName);

		edtDescription = view.findViewById(R.id.edtDescription);
		edtDescription.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtDescription, 640, 720, 1280, 360, 45, 45);

		edtDisplayOrder = view.findViewById(R.id.edtDisplayOrder);
		edtDisplayOrder.setShowSoftInputOnFocus(false);
		// Display order uses the number and symbol keyboard rather than the text one.
		registerShowNumberSymbolKeyBoard(edtDisplayOrder,true,640, 680, 1280, 360);

		Button btnCancel = view.findViewById(R.id.btnCancel);
		setButtonEffect(btnCancel,R.color.color_red);
		// Cancel clears the fields only. SERVICE_CATEGORY_ITEM and the Reset button stay as they
		// were, so a submit after cancelling an edit still updates that category.
		btnCancel.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_cancel_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            resetForm();
                            sync.set(false);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        });

		Button btnSubmit = view.findViewById(R.id.btnSubmit);
		setButtonEffect(btnSubmit,R.color.color_blue);
		// When the form goes on to confirmSubmitForm, the flag stays set. That dialog's No button
		// releases it, or CreateTask does when the save finishes.
		btnSubmit.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                // Check Network is ON or OFF
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    // Show popup alert notice: network is disabled.
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                } else {
                    if (validateForm()) {
                        confirmSubmitForm();
                    }
                }
            }
        });

		btnReset = view.findViewById(R.id.btnReset);
		setButtonEffect(btnReset,R.color.color_sky_bold);
		// Reset reloads the form from the category being edited, which discards unsaved changes.
		// renderCategoryServiceInfos shows this button, and Add and the tasks hide it.
		btnReset.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_reset_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // The flag must be cleared before this call, because
                            // renderCategoryServiceInfos does nothing while sync is set.
                            sync.set(false);
                            if (SERVICE_CATEGORY_ITEM != null) {
                                renderCategoryServiceInfos(SERVICE_CATEGORY_ITEM);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        });

		// Table
		lvService = view.findViewById(R.id.lvService);

		// Fills the list once when the view is built; the tasks call this again after a successful
		// save or delete.
		loadCategories();

		return view;
    }

	/**
	 * Clears the text fields and enable-online and unchecks the alternates, but never sets
	 * defaultColor itself. Unchecking a checked alternate fires its listener, which checks the
	 * default. If no alternate was checked, the default keeps its current state.
	 */
	private void resetForm(){
		edtServiceName.getText().clear();
		edtDescription.getText().clear();
		edtDisplayOrder.getText().clear();

		cbEnableOnline.setChecked(false);

		alternateColorPink.setChecked(false);
		alternateColorTeal.setChecked(false);
		alternateColorYellow.setChecked(false);
		alternateColorBrown.setChecked(false);
		alternateColorViolet.setChecked(false);
		alternateColorOrange.setChecked(false);
	}

    /**
     * Validate form before submit
     *
     * @return boolean : TRUE = PASS or FALSE = FAIL
     */
    private boolean validateForm() {

        // The name is required and is checked first. The duplicate checks below scan every
        // category from the model and compare names with exact, case-sensitive equality.
        if (TextUtils.isEmpty(edtServiceName.getText())) {
            showDialog(getString(R.string.warning), "Service Category Name is required.");
            edtServiceName.requestFocus();
            return false;
        } else {
            // In create mode any category with the same name is a conflict. In edit mode the
            // edited category is skipped by id, so keeping its own name passes.
            if (SERVICE_CATEGORY_ITEM == null) {
                if (!TextUtils.isEmpty(edtServiceName.getText())) {
                    List<ServiceCategory> categories = mDatabase.getServiceCategoryModel().getServiceCategories();
                    for (ServiceCategory cate : categories) {
                        if (Objects.equals(cate.getName(), edtServiceName.getText().toString())) {
                            showDialog(getString(R.string.warning), "Service Category Name exists.\nPlease input a different Service Category Name.");
                            edtServiceName.requestFocus();
                            return false;
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(edtServiceName.getText())) {
                    List<ServiceCategory> categories = mDatabase.getServiceCategoryModel().getServiceCategories();
                    for (ServiceCategory cate : categories) {
                        if (!Objects.equals(cate.getId(), SERVICE_CATEGORY_ITEM.getId())
                                && Objects.equals(cate.getName(), edtServiceName.getText().toString())) {
                            showDialog(getString(R.string.warning), "Service Category Name exists.\nPlease input a different Service Category Name.");
                            edtServiceName.requestFocus();
                            return false;
                        }
                    }
                }
            }
        }
        // Display order is optional. Only existing orders greater than zero are compared, so null
        // or zero orders never conflict. Entering 3 fails if another category already has 3, and
        // entering 0 never fails.
        if (SERVICE_CATEGORY_ITEM == null) {
            if (!TextUtils.isEmpty(edtDisplayOrder.getText())) {
                List<ServiceCategory> categories = mDatabase.getServiceCategoryModel().getServiceCategories();
                for (ServiceCategory cate : categories) {
                    if (cate.getDisplayOrder() != null && cate.getDisplayOrder() > 0 && Objects.equals(cate.getDisplayOrder(), NumberUtil.parseInt(edtDisplayOrder.getText().toString()))) {
                        showDialog(getString(R.string.warning), "Display Order exists.\nPlease input a different Display Order.");
                        edtDisplayOrder.requestFocus();
                        return false;
                    }
                }
            }
        } else {
            // In edit mode the category's own row is skipped by id, so saving it with its current
            // order passes.
            if (!TextUtils.isEmpty(edtDisplayOrder.getText())) {
                List<ServiceCategory> categories = mDatabase.getServiceCategoryModel().getServiceCategories();
                for (ServiceCategory cate : categories) {
                    if (cate.getDisplayOrder() != null && cate.getDisplayOrder() > 0 && !Objects.equals(cate.getId(), SERVICE_CATEGORY_ITEM.getId()) && Objects.equals(cate.getDisplayOrder(), Integer.parseInt(edtDisplayOrder.getText().toString()))) {
                        showDialog(getString(R.string.warning), "Display Order exists.\nPlease input a different Display Order.");
                        edtDisplayOrder.requestFocus();
                        return false;
                    }
                }
            }
        }

        // Reached only when the name is present and unique and any display order given is unused.
        return true;
    }

    /**
     * Confirm Submit Service Category
     */
    private void confirmSubmitForm() {
        // The confirm text depends on the mode: new category or update.
        String message = SERVICE_CATEGORY_ITEM == null ? getContext().getString(R.string.msg_new_category) : getContext().getString(R.string.msg_update_category);
        // Yes starts the save and leaves sync set for CreateTask to release; No releases it here.
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> submitForm())
                .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                .show();
    }

    /**
     * Submit form
     */
    private void submitForm() {
        // In create mode a fresh ServiceCategory is built; in edit mode the edited object is
        // overwritten in place.
        if (SERVICE_CATEGORY_ITEM == null) {
            SERVICE_CATEGORY_ITEM = new ServiceCategory();
        }
        SERVICE_CATEGORY_ITEM.setName(edtServiceName.getText().toString());
        SERVICE_CATEGORY_ITEM.setDescription(edtDescription.getText().toString());
        // The POS id comes from the station record. Every save, updates included, also marks the
        // category not deleted and sets its status to true.
        SERVICE_CATEGORY_ITEM.setPosId(mDatabase.getStation().getPosId());
        SERVICE_CATEGORY_ITEM.setDeleted(false);

        SERVICE_CATEGORY_ITEM.setStatus(true);

        SERVICE_CATEGORY_ITEM.setEnableOnline(cbEnableOnline.isChecked());

        // An empty field stores a null display order rather than a number.
        if (TextUtils.isEmpty(edtDisplayOrder.getText())) {
            SERVICE_CATEGORY_ITEM.setDisplayOrder(null);
        } else {
            SERVICE_CATEGORY_ITEM.setDisplayOrder(NumberUtil.parseInt(edtDisplayOrder.getText().toString()));
        }

		// These checks run in order, and each checked box overwrites the color set before it, so
		// the last checked box in this list wins. For example, if both the default and Violet were
		// checked, VIOLET is stored. If no box is checked, setCategoryColor is not called.
		if(defaultColor.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("GREEN");
		}
		if(alternateColorBrown.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("BROWN");
		}
		if(alternateColorPink.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("PINK");
		}
		if(alternateColorOrange.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("ORANGE");
		}
		if(alternateColorTeal.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("TEAL");
		}
		if(alternateColorYellow.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("YELLOW");
		}
		if(alternateColorViolet.isChecked()){
			SERVICE_CATEGORY_ITEM.setCategoryColor("VIOLET");
		}

        // CreateTask decides between create and update by whether this object has an id.
        new CreateTask(FragmentServiceCategory.this).execute(SERVICE_CATEGORY_ITEM);
    }

	/**
	 * Loads a category into the form and enters edit mode, and does nothing at all while sync is
	 * set. A null name, description or order shows as an empty field, and a null enableOnline
	 * shows as unchecked.
	 */
	public void renderCategoryServiceInfos(ServiceCategory category) {
		if (!sync.get()) {
			sync.set(true);
			SERVICE_CATEGORY_ITEM = category;
			edtServiceName.setText(category.getName() != null ? category.getName() : "");
			edtDescription.setText(category.getDescription() != null ? category.getDescription() : "");
			edtDisplayOrder.setText(category.getDisplayOrder() != null ? category.getDisplayOrder().toString() : "");
			cbEnableOnline.setChecked(category.getEnableOnline() != null ? category.getEnableOnline() : false);
			// Checking a color box fires its listener, which unchecks the other boxes. A null
			// color leaves the boxes as they were. GREEN and any unrecognised name select the
			// default.
			if(category.getCategoryColor()!=null){
				switch (category.getCategoryColor()){
					case "PINK":{
						alternateColorPink.setChecked(true);
						break;
					}

					case "ORANGE":{
						alternateColorOrange.setChecked(true);
						break;
					}

					case "TEAL":{
						alternateColorTeal.setChecked(true);
						break;
					}

					case "BROWN":{
						alternateColorBrown.setChecked(true);
						break;
					}

					case "VIOLET":{
						alternateColorViolet.setChecked(true);
						break;
					}

					case "YELLOW":{
						alternateColorYellow.setChecked(true);
						break;
					}

					case "GREEN":{
						defaultColor.setChecked(true);
						break;
					}

					default:{
						defaultColor.setChecked(true);
						break;
					}
				}
			}
			btnReset.setVisibility(View.VISIBLE);
			sync.set(false);
		}
	}

	/**
	 * Deleting needs the network. When offline, the warning is shown and the flag is released
	 * here. Otherwise the flag stays set until No is pressed or DeleteTask finishes.
	 */
	public void confirmDeletedService(final ServiceCategory category) {
		if (!sync.get()) {
			sync.set(true);
			// Check Network is ON or OFF
			if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
				// Show popup alert notice: network is disabled.
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
				sync.set(false);
			} else {
				new AlertDialog.Builder(getContext())
						.setTitle(getContext().getString(R.string.confirm))
						.setMessage(getContext().getString(R.string.msg_remove_category))
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, (dialog, which) ->
								new DeleteTask(FragmentServiceCategory.this).execute(category))
						.setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
						.show();
			}
		}
	}

	/**
	 * Rebuilds the list from a fresh query each time. A new adapter is created and given this
	 * fragment through setFragmentService.
	 */
	public void loadCategories(){
		lvService.removeAllViewsInLayout();
		ServiceCatAdapter serviceAdapter = new ServiceCatAdapter(getContext(), mDatabase.getServiceCategoryModel().getServiceCategories());
		serviceAdapter.setFragmentService(this);
		lvService.setAdapter(serviceAdapter);
	}

	/**
	 * Holds the fragment through a WeakReference, so the task does not keep it alive. Each
	 * callback fetches it again and skips its work when the fragment is gone or isSafe is false.
	 */
	private static class DeleteTask extends AsyncTask<ServiceCategory, Void, Boolean> {

		private WeakReference<FragmentServiceCategory> fragmentServiceCategoryWeakReference;
		/**
		 * Captured in the background step for the result message shown in onPostExecute.
		 */
		private String serviceCatName = "";

		DeleteTask(FragmentServiceCategory fragmentServiceCategory) {
			this.fragmentServiceCategoryWeakReference = new WeakReference<>(fragmentServiceCategory);
		}

		@Override
		protected void onPreExecute() {
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				fragmentServiceCategory.showProcessing();
			}
		}

		@Override
		protected Boolean doInBackground(ServiceCategory... serviceCategories) {
			// The category is flagged deleted before the model call. The result is the model's
			// return value, false if it throws, and null when the fragment is unavailable.
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				try {
					ServiceCategory category = serviceCategories[0];
					category.setDeleted(true);
					serviceCatName = category.getName();
					// Delete Service Category
					return fragmentServiceCategory.mDatabase.getServiceCategoryModel().deleteCategory(category);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean isDeleted) {
			// A null result means the background step did nothing, so the UI is not touched.
			if (isDeleted == null) {
				return;
			}
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				// The form is cleared and edit mode is left whether or not the deletion succeeded,
				// and the list is reloaded only on success.
				fragmentServiceCategory.hideProcessing();
				fragmentServiceCategory.btnReset.setVisibility(View.GONE);
				fragmentServiceCategory.resetForm();
				fragmentServiceCategory.SERVICE_CATEGORY_ITEM = null;
				if (Objects.equals(isDeleted, true)) {
					fragmentServiceCategory.requiredFieldInForm("The service category '" + serviceCatName + "' has been deleted successfully.");
					fragmentServiceCategory.loadCategories();
				} else {
					fragmentServiceCategory.requiredFieldInForm("The service category '" + serviceCatName + "' has NOT been deleted successfully.");
				}
				fragmentServiceCategory.sync.set(false);
				cancel(true);
			}
		}
	}

	/**
	 * Saves either a new or an edited category, following the same weak-reference and isSafe
	 * pattern as DeleteTask.
	 */
	private static class CreateTask extends AsyncTask<ServiceCategory, Void, Boolean> {

		private WeakReference<FragmentServiceCategory> fragmentServiceCategoryWeakReference;
		private String serviceCatName = "";
		/**
		 * Records which branch ran, so onPostExecute can say created or updated.
		 */
		private boolean isNewItem = false;

		CreateTask(FragmentServiceCategory fragmentServiceCategory) {
			this.fragmentServiceCategoryWeakReference = new WeakReference<>(fragmentServiceCategory);
		}

		@Override
		protected void onPreExecute() {
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				fragmentServiceCategory.showProcessing();
			}
		}

		@Override
		protected Boolean doInBackground(ServiceCategory... serviceCategory) {
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				try {
					ServiceCategory category = serviceCategory[0];
					serviceCatName = category.getName();
					// A category with an id is updated, and one without an id is created.
					if (category.getId() != null) {
						// Update Service Category
						fragmentServiceCategory.mDatabase.getServiceCategoryModel().updateCategory(category);
					} else {
						// Create New Service Category
						fragmentServiceCategory.mDatabase.getServiceCategoryModel().createCategory(category);
						isNewItem = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the model is reported as a failed save.
					return false;
				}
				// True whenever the model call returned without throwing; the model's return
				// values are not inspected.
				return true;
			}
			// Null when the fragment is gone or isSafe is false; onPostExecute then returns at
			// once.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean isCreated) {
			if (isCreated == null) {
				return;
			}
			FragmentServiceCategory fragmentServiceCategory = fragmentServiceCategoryWeakReference.get();
			if (fragmentServiceCategory != null && fragmentServiceCategory.isSafe()) {
				fragmentServiceCategory.hideProcessing();
				fragmentServiceCategory.btnReset.setVisibility(View.GONE);
				fragmentServiceCategory.resetForm();
				fragmentServiceCategory.SERVICE_CATEGORY_ITEM = null;
				// On failure the form is still cleared, a message is shown and the list is not
				// reloaded.
				if (Objects.equals(isCreated, true)) {
					// isNewItem picks the created or updated wording; both paths reload the list.
					if (isNewItem) {
						fragmentServiceCategory.showDialog(fragmentServiceCategory.getString(R.string.information), "The service category '" + serviceCatName + "' has been created successfully.");
					} else {
						fragmentServiceCategory.showDialog(fragmentServiceCategory.getString(R.string.information), "The service category '" + serviceCatName + "' has been updated successfully.");
					}
					fragmentServiceCategory.loadCategories();
				} else {
					fragmentServiceCategory.requiredFieldInForm("The service category '" + serviceCatName + "' has NOT been saved successfully.");
				}
				cancel(true);
				// Releasing the flag here ends the busy state that began when Submit was tapped.
				fragmentServiceCategory.sync.set(false);
			}
		}
	}
}
