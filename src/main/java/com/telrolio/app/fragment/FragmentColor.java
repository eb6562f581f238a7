/*
 * Android screen for managing colors grouped into categories: a filterable list of colors plus a
 * form (name, description, category) used both to create a new color and to edit an existing one.
 * The ITEM_EDIT_SERVICE field decides the mode: null means create, otherwise the form edits that
 * object. Submitting validates, asks for confirmation, then saved() fills a Color and hands it to
 * RequestCreateTask, which writes it through mDatabase off the UI thread and then clears the form
 * and reloads the list via renderServiceFilter. The public renderEditInfos and
 * confirmDeletedService take a Color and either load it into the form or start RequestDeleteTask
 * after confirmation. A shared sync flag keeps most confirmation dialogs from opening twice and
 * must be reset on every dialog exit.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ColorManagementAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.ColorCategory;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Members used here but not declared, such as mDatabase, sync, showDialog, showProcessing and the
 * keyboard helpers, come from AbstractFragment.
 */
public class FragmentColor extends AbstractFragment {

    private ColorManagementAdapter adapter;
    private EditText edtServiceName;
    private EditText edtDescription;
    private Button btnReset;
    /**
     * The color being edited, or null in create mode; confirmSubmitForm picks its message from it,
     * resetColor does nothing while it is null, and saved() writes the form values directly onto
     * this object when it is set.
     */
    private com.telrolio.app.model.Color ITEM_EDIT_SERVICE;
    /**
     * Filter entries are "All", "Group" and then the active category names, while categoriesForm
     * holds only the active names, so its positions match renderCategoriesInfos().
     */
    private Spinner categoriesFilter;
    private Spinner categoriesForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        //back main screen
        Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen);
        // The sync flag stops a double tap from stacking two dialogs; both dialog buttons clear it
        // again, otherwise every guarded button would stay unresponsive.
        btnMainScreen.setOnClickListener((View v) -> {
            if (!sync.get()) {
                sync.set(true);
                Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), (View s) -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, (View s) -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        edtServiceName = (EditText) view.findViewById(R.id.edtServiceName);
        // Focus alone does not open the system keyboard on these fields.
        edtServiceName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtServiceName);
        setCapitalizeFirst(edtServiceName);

        edtDescription = (EditText) view.findViewById(R.id.edtDescription);
        edtDescription.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDescription);

        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
        setButtonEffect(btnAdd, R.color.color_green);
        // Add switches to create mode by hiding Reset and dropping the edited item; the offline
        // warning is only informational, the form is still cleared.
        btnAdd.setOnClickListener((View view1) -> {
            btnReset.setVisibility(View.GONE);
            ITEM_EDIT_SERVICE = null;
            clearDataInForm();
            categoriesForm.setSelection(0);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            }
        });

        btnReset = (Button) view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_sky_bold);
        btnReset.setOnClickListener(resetColor);

        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        // Order is network check, then validation, then a confirmation dialog; nothing is saved
        // until the user confirms.
        btnSubmit.setOnClickListener((View view1) -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                return;
            }
            if (validateForm()) {
                confirmSubmitForm();
            }
        });


        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(cancelColor);

        Button btnCategoryFilter = (Button) view.findViewById(R.id.btnCategoryFilter);
        setButtonEffect(btnCategoryFilter, R.color.color_blue);
        // The filter is applied only when this button is tapped, not when the spinner selection
        // changes.
        btnCategoryFilter.setOnClickListener(v -> renderServiceFilter());

        categoriesForm = (Spinner) view.findViewById(R.id.spinnerCategories);
        CustomArrayAdapter categoryFormAdapter =
                new CustomArrayAdapter(getContext(), renderCategoriesInfos());
        categoryFormAdapter.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        categoriesForm.setAdapter(categoryFormAdapter);


        ListView listService = (ListView) view.findViewById(R.id.lvService);
        // The list starts with the same content the "All" filter shows: colors of active
        // categories sorted by name.
        List<Color> allColorEnable = getAllColorEnable();
        adapter = new ColorManagementAdapter(getContext(), allColorEnable);
        adapter.setFragmentColor(this);
        listService.setAdapter(adapter);

        categoriesFilter = (Spinner) view.findViewById(R.id.categoriesFilter);
        CustomArrayAdapter categoryFilterAdapter =
                new CustomArrayAdapter(getContext(), renderFilterCategoriesInfos());
        categoryFilterAdapter.setTextSize(20f);
        categoriesFilter.setAdapter(categoryFilterAdapter);
        return view;
    }

    private View.OnClickListener resetColor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset restores the form from the stored values of the color being edited, so there
            // is nothing to restore in create mode.
            if (ITEM_EDIT_SERVICE == null) {
                return;
            }

            if (!sync.get()) {
                sync.set(true);
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_reset_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                            sync.set(false);
                            // Checked again because the field can change while the dialog is open,
                            // for example when a finished delete task sets it to null.
                            if (ITEM_EDIT_SERVICE != null) {
                                renderEditInfos(ITEM_EDIT_SERVICE);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> sync.set(false))
                        .show();
            }
        }
    };

    private View.OnClickListener cancelColor = (View view) -> {
        if (!sync.get()) {
            sync.set(true);
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_cancel_category))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                        // Cancel clears the fields but keeps ITEM_EDIT_SERVICE and the Reset
                        // button, so Reset can still restore the values and a later submit still
                        // updates the same color.
                        clearDataInForm();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> sync.set(false))
                    .show();
        }
    };

    public void renderServiceFilter() {
        // "All" and "Group" both show every color of the active categories; any other name is
        // looked up among all categories, the first with that name wins, and with no match the
        // list is left unchanged.
        String s = categoriesFilter.getSelectedItem().toString();
        if (s.equals("All") || s.equals("Group")) {
            adapter.setData(getAllColorEnable());
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < mDatabase.getColorCategoryModel().getColorCategories().size(); i++) {
                ColorCategory colorCategory = mDatabase.getColorCategoryModel().getColorCategories().get(i);
                if (colorCategory.getName().equals(s)) {
                    adapter.setData(mDatabase.getColorModel().getColorsByCategoryId(colorCategory.getId()));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    private void clearDataInForm() {
        // Position 0 is the first active category name, the same default Add uses.
        categoriesForm.setSelection(0);
        edtServiceName.getText().clear();
        edtDescription.getText().clear();
    }

    private boolean validateForm() {
        // Only the name is required and only its length is checked, so an empty description is
        // accepted.
        if (edtServiceName.getText().toString().length() == 0) {
            showDialog("Warning", "Color Name is required!");
            edtServiceName.requestFocus();
            return false;
        }
        return true;
    }

    private void confirmSubmitForm() {
        // Unlike the other dialogs this one uses no sync guard, and its negative button simply
        // closes it.
        String message = ITEM_EDIT_SERVICE == null ?
                getContext().getString(R.string.msg_new_color) :
                getContext().getString(R.string.msg_update_color);
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> saved())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void saved() {
        // In edit mode this is the same object as ITEM_EDIT_SERVICE; in create mode a fresh Color
        // with deleted set to false is sent, while ITEM_EDIT_SERVICE gets a separate empty Color
        // that RequestCreateTask later resets to null.
        com.telrolio.app.model.Color color = ITEM_EDIT_SERVICE;
        if (ITEM_EDIT_SERVICE == null) {
            color = new com.telrolio.app.model.Color();
            color.setDeleted(false);
            ITEM_EDIT_SERVICE = new com.telrolio.app.model.Color();
        }

        color.setPosId(mDatabase.getStation().getPosId());
        color.setName(edtServiceName.getText().toString());
        color.setDescription(edtDescription.getText().toString());

        // The category is resolved by matching the selected name against all categories; if
        // nothing matches, categoryId and categoryName keep whatever the color already held.
        String s = categoriesForm.getSelectedItem().toString();
        for (ColorCategory category : mDatabase.getColorCategoryModel().getColorCategories()) {
            if (category.getName().equals(s)) {
                color.setCategoryId(category.getId());
                color.setCategoryName(category.getName());
                break;
            }
        }

        // Create versus update is decided inside the task by whether the color's id is null, not
        // by the form's mode.
        new RequestCreateTask(this).execute(color);
    }

    public void renderEditInfos(com.telrolio.app.model.Color color) {
        btnReset.setVisibility(View.VISIBLE);
        ITEM_EDIT_SERVICE = color;
        // Each renderCategoriesInfos() call rebuilds the names from the database; if the color's
        // category is not active, the spinner keeps its current selection.
        for (int i = 0; i < renderCategoriesInfos().length; i++) {
            if (renderCategoriesInfos()[i].equals(color.getCategoryName())) {
                categoriesForm.setSelection(i);
                break;
            }
        }

        // Null name or description is shown as an empty field.
        edtServiceName.setText(color.getName() == null ? "" : color.getName());
        edtDescription.setText(color.getDescription() == null ? "" : color.getDescription());
        btnReset.setVisibility(View.VISIBLE);
    }

    public void confirmDeletedService(com.telrolio.app.model.Color color) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        // The network check comes before the sync guard, and sync is cleared before the delete
        // task starts so the screen stays usable while it runs.
        if (!sync.get()) {
            sync.set(true);
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_remove_drink))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                        sync.set(false);
                        new RequestDeleteTask(this).execute(color);
                    })
                    .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> sync.set(false))
                    .show();
        }
    }

    private String[] renderCategoriesInfos() {
        List<ColorCategory> categories = mDatabase.getColorCategoryModel().getColorCategoriesActive();
        // Names keep the order returned by getColorCategoriesActive, which is what keeps spinner
        // positions aligned with categories.
        String[] names = new String[categories.size()];
        int index = 0;
        for (ColorCategory category : categories) {
            names[index++] = category.getName();
        }
        return names;
    }

    private String[] renderFilterCategoriesInfos() {
        String[] colors = renderCategoriesInfos();
        // Two fixed entries precede the names; active categories Red and Blue give All, Group,
        // Red, Blue.
        String[] CategoriesAll = new String[colors.length + 2];
        CategoriesAll[0] = "All";
        CategoriesAll[1] = "Group";
        int index = 2;
        for (String c : colors) {
            CategoriesAll[index++] = c;
        }
        return CategoriesAll;
    }

    private List<com.telrolio.app.model.Color> getAllColorEnable() {
        List<com.telrolio.app.model.Color> colors = new ArrayList<>();
        // Colors whose category is inactive are left out of this list.
        for (ColorCategory category : mDatabase.getColorCategoryModel().getColorCategoriesActive()) {
            colors.addAll(mDatabase.getColorModel().getColorsByCategoryId(category.getId()));
        }

        // Case-insensitive name order, so "blue" sorts before "Green".
        Collections.sort(colors, (com.telrolio.app.model.Color s1, com.telrolio.app.model.Color s2) -> s1.getName().compareToIgnoreCase(s2.getName()));

        return colors;
    }

    /**
     * Holds the fragment through a WeakReference so a pending task does not keep a destroyed
     * fragment alive; every callback rechecks it before touching the UI.
     */
    static class RequestDeleteTask extends AsyncTask<com.telrolio.app.model.Color, Void, Boolean> {

        private WeakReference<FragmentColor> colorWeakReference;
        /**
         * Kept from doInBackground so onPostExecute can name the color in its message.
         */
        Color color;

        RequestDeleteTask(FragmentColor context) {
            this.colorWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentColor activity = colorWeakReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected Boolean doInBackground(com.telrolio.app.model.Color... colors) {
            FragmentColor activity = colorWeakReference.get();
            // Returning null means the fragment was gone; onPostExecute then exits before hiding
            // the progress view.
            if (activity == null || !activity.isSafe()) return null;
            try {
                color = colors[0];
                // The deleted flag is set on the caller's object before deleteColor runs, so it
                // stays set even when deleteColor throws.
                color.setDeleted(Boolean.TRUE);
                activity.mDatabase.getColorModel().deleteColor(color);
                return Boolean.TRUE;
            } catch (Exception e) {
                // Any exception is turned into FALSE and reported as a failed delete.
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean == null) return;
            FragmentColor activity = colorWeakReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.hideProcessing();
            this.cancel(true);
            // Both outcomes leave edit mode and clear the form; only a successful delete reloads
            // the list with the current filter.
            activity.btnReset.setVisibility(View.GONE);
            activity.ITEM_EDIT_SERVICE = null;
            activity.clearDataInForm();
            if (Objects.equals(aBoolean, Boolean.TRUE)) {
                activity.requiredFieldInForm("The color '" + color.getName() + "' has been deleted successfully.");
                activity.renderServiceFilter();
            } else {
                activity.requiredFieldInForm("The color '" + color.getName() + "' has NOT been deleted successfully.");
            }
        }
    }

    static class RequestCreateTask extends AsyncTask<com.telrolio.app.model.Color, Void, Boolean> {

        private WeakReference<FragmentColor> colorWeakReference;
        Color color;
        /**
         * Set on the background thread when the create path runs and read in onPostExecute to
         * choose the result message.
         */
        private boolean isNew = false;

        RequestCreateTask(FragmentColor context) {
            this.colorWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentColor activity = colorWeakReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected Boolean doInBackground(com.telrolio.app.model.Color... colors) {
            FragmentColor activity = colorWeakReference.get();
            if (activity == null || !activity.isSafe()) return null;
            color = colors[0];
            try {
                // A null id means the color has never been stored, so it is created; any id means
                // an update.
                if (color.getId() != null) {
                    activity.mDatabase.getColorModel().updateColor(color);
                } else {
                    isNew = true;
                    activity.mDatabase.getColorModel().createColor(color);
                }
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean == null) return;
            FragmentColor activity = colorWeakReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.hideProcessing();
            // A failed save keeps the form and shows a message. A success clears the form, ends
            // edit mode, refreshes the list and shows a message.
            if (!Objects.equals(aBoolean, Boolean.TRUE)) {
                // A failed create puts the form back into create mode so the next submit creates
                // again; a failed update keeps edit mode and the typed values so the user can
                // retry.
                if (isNew) {
                    activity.ITEM_EDIT_SERVICE = null;
                }
                activity.showDialog(activity.getString(R.string.warning),
                        "The color '" + color.getName() + "' has NOT been saved successfully.");
                this.cancel(true);
                return;
            }
            activity.btnReset.setVisibility(View.GONE);
            activity.ITEM_EDIT_SERVICE = null;
            activity.clearDataInForm();
            if (Objects.equals(aBoolean, Boolean.TRUE)) {
                // The list is reloaded with the current filter before the result message is shown.
                activity.renderServiceFilter();
                if (isNew) {
                    activity.showDialog(activity.getString(R.string.information),
                            "The color '" + color.getName() + "' " + "has been created successfully.");
                } else {
                    activity.showDialog(activity.getString(R.string.information),
                            "The color '" + color.getName() + "' has been updated successfully.");
                }
            }
            this.cancel(true);
        }
    }
}
