/*
 * Provides the screen for creating, editing and deleting drink categories. It pairs a form (name,
 * description, enabled checkbox) with a list filled from the local database. The form is in create
 * mode while DRINK_CATEGORY_ITEM is null and in edit mode once renderDrinkCategoryInfo stores a
 * category there. The inherited sync flag is set before a confirmation dialog or save starts and
 * cleared by the dialog buttons or by the save task, so actions cannot overlap. Saves and deletes
 * run in AsyncTasks that hold the fragment weakly; on success they clear the form and reload the
 * list.
 */
package com.telrolio.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.app.AlertDialog;

import com.telrolio.app.R;
import com.telrolio.app.adapter.DrinkCategoryAdapter;
import com.telrolio.app.model.DrinkCategory;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class FragmentDrinkCategory extends AbstractFragment {

    /**
     * Null means the next submit creates a new category. Otherwise it is the category being
     * edited: saveFull writes the form values straight into this object, and validateForm leaves
     * its id out of the duplicate-name check.
     */
    private DrinkCategory DRINK_CATEGORY_ITEM = null;
    private EditText edtDrinkName,edtDescription;
    private CheckBox cbEnableStatus;
    private Button btnReset;
    private ListView lvDrink;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_drink_category, viewGroup, false);
        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(view1 -> {
            // Check-and-set on sync stops a second tap from opening another dialog; each dialog
            // button clears the flag again.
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
        setButtonEffect(btnAdd, R.color.color_green);
        // Switches the form to create mode. Clearing DRINK_CATEGORY_ITEM makes the next submit
        // create a category, and Reset is hidden because there is nothing to restore. Being
        // offline only shows a warning; it does not stop the switch.
        btnAdd.setOnClickListener(view1 -> {
            resetForm();
            DRINK_CATEGORY_ITEM = null;
            btnReset.setVisibility(View.GONE);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                String message = getString(R.string.network_turn_off);
                showDialog(getString(R.string.warning), message);
            }

        });

        edtDrinkName = view.findViewById(R.id.edtDrinkName);
        // The system soft keyboard is not shown on focus; the field is registered with
        // registerShowKeyBoard instead, and the same is done for the description.
        edtDrinkName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDrinkName, 640, 720, 1280, 360, 45, 45);

        setCapitalizeFirst(edtDrinkName);
        edtDescription = view.findViewById(R.id.edtDescription);

        edtDescription.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDescription, 640, 720, 1280, 360, 45, 45);

        cbEnableStatus = view.findViewById(R.id.cbEnableStatus);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        // Cancel only clears the inputs through resetForm and leaves DRINK_CATEGORY_ITEM alone, so
        // a submit after a cancel still updates the category being edited.
        btnCancel.setOnClickListener(view1 -> {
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
        setButtonEffect(btnSubmit, R.color.color_blue);
        // Choosing "yes" starts saveFull and leaves sync set until CreateTask.onPostExecute clears
        // it, so no other dialog can open during the save; choosing "no" clears it at once.
        btnSubmit.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    String message = getString(R.string.network_turn_off);
                    showDialog(getString(R.string.warning), message);
                    return;
                }
                if (validateForm()) {
                    // The prompt depends on the mode: with DRINK_CATEGORY_ITEM null the
                    // new-category message is shown, with a stored item the update message.
                    String message = DRINK_CATEGORY_ITEM == null ? getContext().getString(R.string.msg_new_category) : getContext().getString(R.string.msg_update_category);
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.confirm))
                            .setMessage(message)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                saveFull();
                            })
                            .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                            .show();
                }
            }
        });
        btnReset = view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_sky_bold);
        // Reset throws away unsaved edits by reloading the form from the stored category; with no
        // stored item the "yes" answer only clears sync.
        btnReset.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_reset_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // sync has to be cleared before the call, because
                            // renderDrinkCategoryInfo does nothing while sync is set.
                            sync.set(false);
                            if(DRINK_CATEGORY_ITEM!=null){
                                renderDrinkCategoryInfo(DRINK_CATEGORY_ITEM);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();

            }
        });
        lvDrink = view.findViewById(R.id.lvDrink);
        // Fills the list once every view it depends on has been found.
        loadCategories();
        return view;
    }

    /**
     * Clears the inputs, unchecks status and puts focus on the name field. It does not leave edit
     * mode; callers that want create mode set DRINK_CATEGORY_ITEM to null themselves.
     */
    private void resetForm() {
        edtDrinkName.getText().clear();
        edtDrinkName.requestFocus();
        edtDescription.getText().clear();
        cbEnableStatus.setChecked(false);
    }

    /**
     * An empty name fails first. The entered name is then compared exactly, case included, with
     * every stored category name. In edit mode the row with the same id is skipped. Example:
     * editing id 5 "Tea" while id 7 is "Coffee", entering "Tea" passes, "Coffee" fails on id 7,
     * and "tea" passes because the case differs.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtDrinkName.getText())) {
            requiredFieldInForm("Drink Category Name is required.");
            return false;
        }
        if (DRINK_CATEGORY_ITEM == null) {
            if (!TextUtils.isEmpty(edtDrinkName.getText())) {
                final List<DrinkCategory> drinkCategoryList = mDatabase.getDrinkCategoryModel().getDrinkCategorys();
                for (DrinkCategory item : drinkCategoryList) {
                    if (Objects.equals(item.getName(), edtDrinkName.getText().toString())) {
                        showDialog(getString(R.string.warning),
                                "Drink Category Name exists.\nPlease input a different Drink Category Name.");
                        edtDrinkName.requestFocus();
                        return false;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(edtDrinkName.getText())) {
                final List<DrinkCategory> drinkCategoryList = mDatabase.getDrinkCategoryModel().getDrinkCategorys();
                for (DrinkCategory item : drinkCategoryList) {
                    if (!Objects.equals(item.getId(), DRINK_CATEGORY_ITEM.getId()) ) {
                        if(Objects.equals(item.getName(), edtDrinkName.getText().toString())){
                            showDialog(getString(R.string.warning),
                                    "Drink Category Name exists.\nPlease input a different Drink Category Name.");
                            edtDrinkName.requestFocus();
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reusing the stored object keeps its id, and CreateTask uses that id to choose update over
     * create. The fields are overwritten before the task runs. The category is always saved as not
     * deleted and is tagged with the current station's POS id.
     */
    private void saveFull() {
        DrinkCategory category = new DrinkCategory();
        if (DRINK_CATEGORY_ITEM != null) {
            category = DRINK_CATEGORY_ITEM;
        }
        category.setName(edtDrinkName.getText().toString());
        category.setDescription(edtDescription.getText().toString());
        category.setPosId(mDatabase.getStation().getPosId());
        category.setDeleted(false);
        category.setStatus(cbEnableStatus.isChecked());

        new CreateTask(FragmentDrinkCategory.this).execute(category);
    }

    /**
     * Runs the save off the UI thread. The weak reference keeps the task from holding the fragment
     * alive, so each phase fetches the fragment again and acts only when it still exists and
     * isSafe() holds. isNewItem and drinkCatName are set in the background and read afterwards to
     * build the result message.
     */
    private static class CreateTask extends android.os.AsyncTask<DrinkCategory, Void, Boolean> {
        private WeakReference<FragmentDrinkCategory> fragmentDrinkCategoryWeakReference;
        private boolean isNewItem = false;
        private String drinkCatName = "";

        CreateTask(FragmentDrinkCategory fragmentDrinkCategory) {
            fragmentDrinkCategoryWeakReference = new WeakReference<>(fragmentDrinkCategory);
        }

        @Override
        protected void onPreExecute() {
            FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                fragmentDrinkCategory.showProcessing();
            }

        }

        @Override
        protected Boolean doInBackground(DrinkCategory... drinkCategories) {
            final FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                try {
                    // Only the first argument is used. A non-null id means an update, and a null
                    // id means a create.
                    final DrinkCategory item = drinkCategories[0];
                    drinkCatName = item.getName();
                    if (item.getId() != null) {
                        fragmentDrinkCategory.mDatabase.getDrinkCategoryModel().updateCategory(item);
                    } else {
                        fragmentDrinkCategory.mDatabase.getDrinkCategoryModel().createCategory(item);
                        isNewItem = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                return true;
            }
            // Null means the fragment was gone, which is kept apart from false (the save threw).
            // onPostExecute then skips all UI work.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean == null) {
                return;
            }
            FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                fragmentDrinkCategory.hideProcessing();
                // The form is reset and the list reloads only on success; on failure the entered
                // values stay so the save can be tried again.
                if (Objects.equals(aBoolean, true)) {
                    fragmentDrinkCategory.btnReset.setVisibility(View.GONE);
                    fragmentDrinkCategory.resetForm();
                    fragmentDrinkCategory.DRINK_CATEGORY_ITEM = null;
                    if (isNewItem) {
                        fragmentDrinkCategory.showDialog(fragmentDrinkCategory.getString(R.string.information), "The drink category '" + drinkCatName + "' has been created successfully.");
                    } else {
                        fragmentDrinkCategory.showDialog(fragmentDrinkCategory.getString(R.string.information), "The drink category '" + drinkCatName + "' has been updated successfully.");
                    }
                    fragmentDrinkCategory.loadCategories();

                } else {
                    fragmentDrinkCategory.showDialog(fragmentDrinkCategory.getString(R.string.warning), "The drink category '" + drinkCatName + "' has NOT been saved successfully.");
                }
                // Releases the sync flag that the submit button set before confirming.
                fragmentDrinkCategory.sync.set(false);
                cancel(true);
            }

        }
    }

    //reload drink category info
    public void renderDrinkCategoryInfo(DrinkCategory drinkCategory) {
        // Puts the given category into the form and enters edit mode, which shows Reset. The call
        // is ignored while sync is set, so the form cannot switch during a dialog or save. A null
        // name or description becomes an empty field, and a null status leaves the box unchecked.
        if (!sync.get()) {
            sync.set(true);
            DRINK_CATEGORY_ITEM = drinkCategory;
            edtDrinkName.setText(drinkCategory.getName() != null ? drinkCategory.getName() : "");
            edtDescription.setText(drinkCategory.getDescription() != null ? drinkCategory.getDescription() : "");
            cbEnableStatus.setChecked(drinkCategory.getStatus() != null ? drinkCategory.getStatus() : false);
            btnReset.setVisibility(View.VISIBLE);
            sync.set(false);
        }
    }

    /**
     * Deletion is refused while offline. Unlike the form buttons, this path does not use sync, and
     * choosing "no" just closes the dialog.
     */
    public void confirmDeletedService(DrinkCategory drinkCategory) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getString(R.string.network_turn_off);
            showDialog(getString(R.string.warning), message);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.msg_remove_category))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> new DeleteTask(FragmentDrinkCategory.this).execute(drinkCategory))
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Mirrors CreateTask: weak reference, the same isSafe() checks, and null returned when the
     * fragment has gone. The item is marked deleted before deleteCategory is called, so the flag
     * is already set on the object even when the call throws.
     */
    private static class DeleteTask extends android.os.AsyncTask<DrinkCategory, Void, Boolean> {
        private WeakReference<FragmentDrinkCategory> fragmentDrinkCategoryWeakReference;
        private String drinkCatName = "";

        DeleteTask(FragmentDrinkCategory fragmentDrinkCategory) {
            fragmentDrinkCategoryWeakReference = new WeakReference<>(fragmentDrinkCategory);
        }

        @Override
        protected void onPreExecute() {
            FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                fragmentDrinkCategory.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(DrinkCategory... drinkCategories) {
            final FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                try {
                    final DrinkCategory item = drinkCategories[0];
                    item.setDeleted(true);
                    drinkCatName = item.getName();
                    fragmentDrinkCategory.mDatabase.getDrinkCategoryModel().deleteCategory(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean == null) {
                return;
            }
            final FragmentDrinkCategory fragmentDrinkCategory = fragmentDrinkCategoryWeakReference.get();
            if (fragmentDrinkCategory != null && fragmentDrinkCategory.isSafe()) {
                // Whatever the result, the form is cleared and edit mode is left. Only a
                // successful delete reloads the list; both outcomes are reported through
                // requiredFieldInForm.
                fragmentDrinkCategory.hideProcessing();
                fragmentDrinkCategory.btnReset.setVisibility(View.GONE);
                fragmentDrinkCategory.resetForm();
                fragmentDrinkCategory.DRINK_CATEGORY_ITEM = null;
                if (Objects.equals(aBoolean, true)) {
                    fragmentDrinkCategory.requiredFieldInForm("The drink category '" + drinkCatName + "' has been deleted successfully.");
                    fragmentDrinkCategory.loadCategories();

                } else {
                    fragmentDrinkCategory.requiredFieldInForm("The drink category '" + drinkCatName + "' has NOT been deleted successfully.");
                }
                cancel(true);
            }
        }
    }

    //reload drink category
    public void loadCategories() {
        // Builds a new adapter from a fresh database read on every call rather than updating the
        // old one. It hands this fragment to the adapter through setFragmentService.
        lvDrink.removeAllViewsInLayout();
        DrinkCategoryAdapter customAdapter = new DrinkCategoryAdapter(getContext(), mDatabase.getDrinkCategoryModel().getDrinkCategorys());
        customAdapter.setFragmentService(this);
        lvDrink.setAdapter(customAdapter);
    }
}
