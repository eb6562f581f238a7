/*
 * Screen for managing color categories: a list fed from the database model sits beside an edit
 * form that either creates a new category or updates the one picked for editing.
 * KEEP_EDITING_COLOR_CATEGORY_ITEM holds the category being edited. Null means the form is in
 * create mode, and submit, delete and the Add button reset it to null. Handlers that open a
 * confirmation share the inherited sync flag, so a second one cannot open while one is pending,
 * and each answer clears the flag. Saves and deletes run in static AsyncTasks that hold the
 * fragment weakly, call the database model in the background, then clear the form and reload the
 * list on success.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.telrolio.app.adapter.ColorCategoryAdapter;
import com.telrolio.app.model.ColorCategory;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class FragmentColorCategory extends AbstractFragment {
    private CheckBox cbEnableStatus;
    private Button btnReset;
    private EditText edtColorName;
    /**
     * Category currently loaded into the form. Null means submit creates a new category; non-null
     * means submit writes the form fields into this same object and updates it.
     */
    private ColorCategory KEEP_EDITING_COLOR_CATEGORY_ITEM = null;

    private ListView lvColorCategory;
    private EditText edtDescription;

    /**
     * Reset puts the stored values of the category being edited back into the form, discarding
     * unsaved changes. It does nothing when no category is being edited.
     */
    private View.OnClickListener resetCategory = view -> {
        if (!sync.get()) {
            sync.set(true);

            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_reset_category))
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The flag must be cleared before renderEditInfos, which returns without
                        // doing anything while the flag is set.
                        sync.set(false);
                        if (KEEP_EDITING_COLOR_CATEGORY_ITEM != null) {
                            renderEditInfos(KEEP_EDITING_COLOR_CATEGORY_ITEM);
                        }
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    };

    /**
     * Cancel only clears the input fields. It leaves KEEP_EDITING_COLOR_CATEGORY_ITEM and the
     * Reset button as they are, so a later submit still updates the edited category.
     */
    private View.OnClickListener cancelCategory = view -> {
        if (!sync.get()) {
            sync.set(true);

            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_cancel_category))
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        resetForm();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_category, container, false);

        // back main screen button
        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen);
        // Leaving the screen asks first. Both answers clear the flag and dismiss the dialog, and
        // only yes navigates back.
        btnMainScreen.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                final Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), view2 -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, view22 -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        edtColorName = view.findViewById(R.id.edtColorName);
        // Automatic soft input on focus is turned off, and keyboard display for both text fields
        // goes through registerShowKeyBoard.
        edtColorName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtColorName);
        setCapitalizeFirst(edtColorName);

        edtDescription = view.findViewById(R.id.edtDescription);
        edtDescription.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDescription);

        cbEnableStatus = view.findViewById(R.id.cbEnableStatus);

        //Add button
        Button btnAdd = view.findViewById(R.id.btnAdd);
        setButtonEffect(btnAdd, R.color.color_green);
        // Add switches the form to create mode before the network check runs: fields are cleared,
        // the edited category is dropped and Reset is hidden.
        btnAdd.setOnClickListener(view12 -> {
            resetForm();
            KEEP_EDITING_COLOR_CATEGORY_ITEM = null;
            btnReset.setVisibility(View.GONE);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                return;
            }
        });

        //Cancel button
        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(cancelCategory);

        //Submit button
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(view13 -> {
            // Submitting needs the network and a non-empty name before the confirmation dialog
            // appears.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                return;
            }
            if (validateForm()) {
                confirmSubmitForm();
            }
        });

        //btnReset button
        btnReset = view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_sky_bold);
        btnReset.setOnClickListener(resetCategory);

        lvColorCategory = view.findViewById(R.id.lvColorCategory);

        // The list is filled once here and reloaded only after a successful save or delete.
        renderCategories();

        return view;
    }


    /**
     * Clears only the input widgets. Edit-mode state and the Reset button are handled by the
     * callers.
     */
    private void resetForm() {
        edtColorName.getText().clear();
        edtDescription.getText().clear();
        cbEnableStatus.setChecked(false);
    }

    /**
     * TextUtils.isEmpty is true only for null or zero length, so a name made only of spaces
     * passes.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtColorName.getText())) {
            showDialog("Warning", "Color Category Name is required!");
            edtColorName.requestFocus();
            return false;
        }
        return true;
    }

    private void confirmSubmitForm() {
        if (!sync.get()) {
            sync.set(true);

            // The confirmation text depends on the mode: new category when nothing is being
            // edited, update otherwise.
            String msg = KEEP_EDITING_COLOR_CATEGORY_ITEM == null ? getContext().getString(R.string.msg_new_category) : getContext().getString(R.string.msg_update_category);
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(msg)
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        sync.set(false);
                        submitForm();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    }

    /**
     * In create mode a fresh object is built with no id, tagged with this station's POS id and
     * marked not deleted. In edit mode the fields are written into the kept object itself. The id
     * left unset on new objects is what makes RequestCreateTask call createCategory rather than
     * updateCategory.
     */
    private void submitForm() {
        ColorCategory colorCategory;
        if (KEEP_EDITING_COLOR_CATEGORY_ITEM == null) {
            colorCategory = new ColorCategory();
            colorCategory.setName(edtColorName.getText().toString());
            colorCategory.setDescription(edtDescription.getText().toString());
            colorCategory.setPosId(mDatabase.getStation().getPosId());
            colorCategory.setDeleted(false);
            colorCategory.setStatus(cbEnableStatus.isChecked());
        } else {
            colorCategory = KEEP_EDITING_COLOR_CATEGORY_ITEM;
            // Edit mode is left before the task starts, so the form is already back in create mode
            // while the save runs.
            KEEP_EDITING_COLOR_CATEGORY_ITEM = null;
            colorCategory.setName(edtColorName.getText().toString());
            colorCategory.setDescription(edtDescription.getText().toString());
            colorCategory.setStatus(cbEnableStatus.isChecked());
        }

        // The fields were already read into colorCategory, so clearing them right after execute
        // does not change what is saved.
        new RequestCreateTask(this).execute(colorCategory);
        resetForm();
    }

    /**
     * Loads a category into the form and enters edit mode. A null name or description shows as
     * empty text, and a null status leaves the box unchecked. It does nothing while another dialog
     * holds the sync flag.
     */
    public void renderEditInfos(ColorCategory row) {
        if (!sync.get()) {
            sync.set(true);
            KEEP_EDITING_COLOR_CATEGORY_ITEM = row;
            edtColorName.setText(row.getName() == null ? "" : row.getName());
            edtDescription.setText(row.getDescription() != null ? row.getDescription() : "");

            if (row.getStatus() != null && row.getStatus()) {
                cbEnableStatus.setChecked(true);
            } else {
                cbEnableStatus.setChecked(false);
            }
            btnReset.setVisibility(View.VISIBLE);
            sync.set(false);
        }
    }

    /**
     * Checks the network before asking. This dialog does not use the sync flag, and its no button
     * only closes it.
     */
    public void confirmDeletedService(ColorCategory colorCategory) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.msg_remove_category))
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    new RequestDeleteTask(this).execute(colorCategory);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void renderCategories() {
        // Old row views are removed and a new adapter is built over the model's current list and
        // given a reference to this fragment.
        lvColorCategory.removeAllViewsInLayout();

        ColorCategoryAdapter colorCategoryAdapter = new ColorCategoryAdapter(getContext(), mDatabase.getColorCategoryModel().getColorCategories());
        colorCategoryAdapter.setFragmentColor(this);
        lvColorCategory.setAdapter(colorCategoryAdapter);
    }

    /**
     * Marks the category deleted and removes it through the model on a background thread, then
     * reports the outcome. The result is TRUE on success, FALSE if the model call throws, and null
     * when the fragment was gone or not safe as the background work began.
     */
    static class RequestDeleteTask extends AsyncTask<ColorCategory, Void, Boolean> {
        private WeakReference<FragmentColorCategory> colorCategoryWeakReference;
        /**
         * Captured before the delete call, so the message can still name the category when that
         * call throws.
         */
        private String colorCateName = "";

        RequestDeleteTask(FragmentColorCategory fragmentColor) {
            colorCategoryWeakReference = new WeakReference<>(fragmentColor);
        }

        @Override
        protected void onPreExecute() {
            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            // The fragment may have been collected or be unsafe to touch by the time the task
            // runs, so the UI is only used after this check.
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(ColorCategory... args) {
            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    ColorCategory colorCategory = args[0];
                    colorCategory.setDeleted(true);
                    colorCateName = colorCategory.getName();
                    fragment.mDatabase.getColorCategoryModel().deleteCategory(colorCategory);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the background work was skipped. In that case nothing on screen is
            // touched, including the processing indicator.
            if (result == null) {
                return;
            }

            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // The form leaves edit mode whether or not the delete worked. Only success reloads
                // the list.
                fragment.btnReset.setVisibility(View.GONE);
                fragment.resetForm();
                fragment.KEEP_EDITING_COLOR_CATEGORY_ITEM = null;

                if (Objects.equals(result, Boolean.TRUE)) {
                    fragment.showDialog(fragment.getString(R.string.information), "The color category '" + colorCateName + "' has been deleted successfully.");
                    fragment.renderCategories();
                } else {
                    fragment.showDialog(fragment.getString(R.string.information), "The color category '" + colorCateName + "' has NOT been deleted successfully.");
                }
                cancel(true);
            }
        }
    }

    /**
     * Saves the category in the background: an object with an id is updated and one without is
     * created. The model's returned category is the result, and null stands for an exception or a
     * fragment that was gone.
     */
    static class RequestCreateTask extends AsyncTask<ColorCategory, Void, ColorCategory> {
        private WeakReference<FragmentColorCategory> colorCategoryWeakReference;
        /**
         * Records which path ran, for the message. It is written in doInBackground and read in
         * onPostExecute, and AsyncTask makes that write visible on the UI thread.
         */
        boolean isNew = false;

        RequestCreateTask(FragmentColorCategory fragmentColor) {
            colorCategoryWeakReference = new WeakReference<>(fragmentColor);
        }

        @Override
        protected void onPreExecute() {
            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected ColorCategory doInBackground(ColorCategory... args) {
            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                ColorCategory colorCategory = args[0];
                try {
                    if (colorCategory.getId() != null) {
                        isNew = false;
                        return fragment.mDatabase.getColorCategoryModel().updateCategory(colorCategory);
                    } else {
                        isNew = true;
                        return fragment.mDatabase.getColorCategoryModel().createCategory(colorCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ColorCategory result) {
            FragmentColorCategory fragment = colorCategoryWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // As with delete, the form is cleared and leaves edit mode before the outcome is
                // checked.
                fragment.btnReset.setVisibility(View.GONE);
                fragment.resetForm();
                fragment.KEEP_EDITING_COLOR_CATEGORY_ITEM = null;

                // A null result or one without an id counts as failure: the form is still cleared,
                // a failure message is shown and the list is not reloaded.
                if (result != null && result.getId() != null) {
                    if (isNew) {
                        fragment.showDialog(fragment.getString(R.string.information), "The color category '" + result.getName() + "' has been created successfully.");
                    } else {
                        fragment.showDialog(fragment.getString(R.string.information), "The color category '" + result.getName() + "' has been updated successfully.");
                    }
                    fragment.renderCategories();
                } else {
                    fragment.showDialog(fragment.getString(R.string.information), "The color category has NOT been " + (isNew ? "created" : "updated") + " successfully.");
                }

                cancel(true);
            }
        }
    }
}
