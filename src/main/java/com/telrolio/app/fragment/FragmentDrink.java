/*
 * Drives a screen for managing drinks: a form that creates a drink or edits one, a category
 * filter, and a list of drinks whose adapter is handed this fragment. The inherited sync flag
 * makes the guarded actions exclusive. Each guarded dialog, edit load or submit sets it, and
 * either a dialog answer or a finished background task clears it. A tap on a guarded control while
 * the flag is set does nothing. Saves and deletes run in two AsyncTask subclasses that write
 * through the inherited database, then reset the form, drop the edit target and refresh the list
 * through renderServiceFilter.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.DrinkManagementAdapter;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.DrinkCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FragmentDrink extends AbstractFragment {
    private EditText edtServiceName, edtPrice, edtDescription;
    private Button btnReset;
    private ListView lvService;
    private DrinkManagementAdapter adapter;
    private Spinner categoriesForm, categoriesFilter;
    /**
     * The drink being edited, or null when the form creates a new drink. saved() writes the form
     * values into this same object before the task runs, so they land on it in place. Each task's
     * onPostExecute and the Add button set it back to null.
     */
    private Drink ITEM_EDIT_SERVICE;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Wires every control, then fills both spinners from the active categories and the list
        // from all drinks of those categories. Neither spinner adapter is rebuilt anywhere in this
        // class.
        View view = inflater.inflate(R.layout.fragment_drink, container, false);
        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(v -> {
            // Only one confirmation dialog may be open at a time: the flag is set before showing
            // it and cleared by either answer. The dialogs are not cancelable, so the flag is
            // released only through one of the two buttons.
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.msg_back_main_screen))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            sync.set(false);
                            backMainScreen();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            sync.set(false);
                        }).show();

            }

        });
        edtServiceName = view.findViewById(R.id.edtServiceName);
        // setShowSoftInputOnFocus(false) keeps the system soft keyboard from opening when this
        // field gets focus; the same is done for price and description.
        edtServiceName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtServiceName, 640, 720, 1280, 360);
        setCapitalizeFirst(edtServiceName);
        edtPrice = view.findViewById(R.id.edtPrice);
        edtPrice.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtPrice, false, 640, 680, 1280, 360);
        edtDescription = view.findViewById(R.id.edtDescription);
        edtDescription.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(edtDescription, 640, 720, 1280, 360);
        // bind event
        Button btnAdd = view.findViewById(R.id.btnAdd);
        setButtonEffect(btnAdd, R.color.color_green);
        btnAdd.setOnClickListener(v -> {
            // Being offline only warns here. The handler still goes on to switch the form to
            // create mode: it hides Reset, drops the edit target and clears every field.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            btnReset.setVisibility(View.GONE);
            ITEM_EDIT_SERVICE = null;
            clearDataInForm();
            categoriesForm.setSelection(0);
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_cancel_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Cancel empties the fields but keeps the edit target and the Reset
                            // button. Reset can then still refill them, and a submit in this state
                            // still updates the edited drink.
                            clearDataInForm();
                            sync.set(false);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            sync.set(false);
                        }).show();
            }
        });
        btnReset = view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_sky_bold);
        btnReset.setOnClickListener(v -> {
            // Reset does nothing unless there is an edit target to reload.
            if (ITEM_EDIT_SERVICE == null) return;
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage(getContext().getString(R.string.msg_reset_category))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // The flag must be cleared before renderEditInfos, which returns at
                            // once while the flag is set. In the other order the fields would not
                            // be refilled.
                            sync.set(false);
                            renderEditInfos(ITEM_EDIT_SERVICE);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            sync.set(false);
                        }).show();
            }
        });
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(v -> {
            // Submit takes the flag up front. On the confirmed path it stays held through the save
            // until the create task's onPostExecute clears it.
            if (!sync.get()) {
                sync.set(true);
            } else {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                return;
            }
            // validate form
            if (validateForm()) confirmSubmitForm();
        });
        Button btnCategoryFilter = view.findViewById(R.id.btnCategoryFilter);
        setButtonEffect(btnCategoryFilter, R.color.color_blue);
        btnCategoryFilter.setOnClickListener(v -> renderServiceFilter());
        categoriesForm = view.findViewById(R.id.spinnerCategories);
        // The form spinner lists only active category names, in the order the database returns
        // them. renderEditInfos relies on that same order when it looks up a spinner position.
        CustomArrayAdapter customSpinnerAdapter = new CustomArrayAdapter(getContext(), renderCategoriesInfos());
        customSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        customSpinnerAdapter.setBold(true).setTextSize(20);
        categoriesForm.setAdapter(customSpinnerAdapter);

        categoriesFilter = view.findViewById(R.id.categoriesFilter);

        // The filter spinner has two extra leading entries, so its positions are two higher than
        // the form spinner's for the same category.
        CustomArrayAdapter categoriesFilterAdapter = new CustomArrayAdapter(getContext(), renderFilterCategoriesInfos());
        categoriesFilterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoriesFilterAdapter.setTextSize(20);
        categoriesFilter.setAdapter(categoriesFilterAdapter);
        categoriesFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection change rebuilds the list for the chosen entry. The filter button
                // above runs the same refresh without changing the selection.
                renderServiceFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lvService = view.findViewById(R.id.lvService);
        // The list starts with every drink from the active categories, sorted by name
        // case-insensitively, with a null name treated as empty.
        List<Drink> drinks = getAllDrinkEnable();
        Collections.sort(drinks, (o1, o2) -> (o1.getName() == null ? "" : o1.getName()).compareToIgnoreCase(o2.getName() == null ? "" : o2.getName()));
        adapter = new DrinkManagementAdapter(getContext(), drinks);
        // The adapter is handed this fragment. Any adapter built later gets the same call, as
        // renderServiceFilter does.
        adapter.setFragmentDrink(FragmentDrink.this);
        lvService.setAdapter(adapter);
        return view;
    }

    /**
     * Refreshes the list from the filter spinner's current text. "All" and "Group" both show every
     * drink by swapping data into the existing adapter. A category name builds a new adapter from
     * that category's drinks, and this code does not sort them. A text that matches no active
     * category, such as a category deactivated since the spinner was filled, leaves the list as it
     * was. A category actually named All or Group gets the full list.
     */
    public void renderServiceFilter() {
        String itemFilter = categoriesFilter.getSelectedItem().toString();
        if (itemFilter.equals("All") || itemFilter.equals("Group")) {
            adapter.setData(getAllDrinkEnable());
            adapter.notifyDataSetChanged();
            return;
        }
        List<DrinkCategory> productGroups = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        for (int i = 0; i < productGroups.size(); i++) {
            DrinkCategory group = productGroups.get(i);
            if (group.getName().equals(itemFilter)) {
                // Old row views are dropped before the adapter is replaced. The field is
                // reassigned so that later setData calls reach the adapter now on screen.
                lvService.removeAllViewsInLayout();
                adapter = new DrinkManagementAdapter(getContext(), mDatabase.getDrinkModel().getDrinksByCategoryId(group.getId()));
                adapter.setFragmentDrink(FragmentDrink.this);
                lvService.setAdapter(adapter);
                return;
            }
        }
    }

    /**
     * Resets only the widgets and moves focus back to the name field. Callers that leave edit mode
     * also null ITEM_EDIT_SERVICE and hide Reset themselves.
     */
    private void clearDataInForm() {
        categoriesForm.setSelection(0);
        edtServiceName.getText().clear();
        edtServiceName.requestFocus();
        edtPrice.getText().clear();
        edtDescription.getText().clear();
    }

    /**
     * Only name and price are required, checked in that order. With both empty, only the name
     * message is shown and focused. Description may be blank. Price is tested here only for
     * emptiness; it is turned into a number in saved().
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(edtServiceName.getText())) {
            requiredFieldInForm("Drink Name is required.");
            edtServiceName.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(edtPrice.getText())) {
            requiredFieldInForm("Price is required.");
            edtPrice.requestFocus();
            return false;
        }
        return true;
    }

    private void confirmSubmitForm() {
        // Yes hands off to saved() without clearing the flag, leaving that to the task. No
        // releases the flag.
        String msg = (ITEM_EDIT_SERVICE == null) ? getContext().getString(R.string.msg_new_drink) : getContext().getString(R.string.msg_update_drink);

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(msg)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> saved())
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    sync.set(false);
                })
                .show();
    }

    /**
     * Builds the drink to send: a fresh Drink in create mode, or the edit target itself in edit
     * mode. Fields are filled only inside the loop, from the active category whose name equals the
     * form spinner text. If no category matches, the model is sent with whatever fields it already
     * had. The task then picks create or update by whether the model has an id.
     */
    private void saved() {
        Drink model = new Drink();
        if (ITEM_EDIT_SERVICE != null) {
            model = ITEM_EDIT_SERVICE;
        }
        String itemSelected = categoriesForm.getSelectedItem().toString();
        List<DrinkCategory> productGroups = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        for (DrinkCategory group : productGroups) {
            if (!group.getName().equals(itemSelected)) continue;
            model.setCategoryId(group.getId());
            model.setCategoryName(group.getName());
            // The station's POS id is stamped on every saved drink, new or edited.
            model.setPosId(mDatabase.getStation().getPosId());
            model.setName(edtServiceName.getText().toString());
            model.setSalePrice(NumberUtil.parseDouble(edtPrice.getText().toString()));
            model.setDescription(edtDescription.getText().toString());
            // A save always marks the drink as not deleted.
            model.setDeleted(false);
            break;
        }
        new HttpRequestCreate(this).execute(model);
    }

    /**
     * Loads a drink into the form and enters edit mode. It returns silently while the flag is
     * held, for example during a dialog or a running save, and it releases the flag itself when
     * done. Example: with active categories [Coffee, Tea, Juice] and a drink in Tea, names[1]
     * matches and the form spinner moves to position 1. A category name not in the list leaves the
     * previous selection.
     */
    public void renderEditInfos(Drink model) {
        if (!sync.get()) {
            sync.set(true);
        } else return;
        btnReset.setVisibility(View.VISIBLE);
        this.ITEM_EDIT_SERVICE = model;
        String[] names = renderCategoriesInfos();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(model.getCategoryName())) {
                categoriesForm.setSelection(i);
                break;
            }
        }
        edtServiceName.setText(model.getName() == null ? "" : model.getName());
        // A null price gives an empty field; otherwise the price is shown through FormatUtils.df2.
        edtPrice.setText(model.getSalePrice() == null ? "" : FormatUtils.df2.format(model.getSalePrice()));
        edtDescription.setText(model.getDescription() != null ? model.getDescription() : "");
        btnReset.setVisibility(View.VISIBLE);
        sync.set(false);
    }

    /**
     * The network is checked before the flag, so the offline warning shows even while another
     * action holds the flag. On Yes the flag is released right after the task starts, not when it
     * ends, so other guarded actions are no longer blocked while the delete runs; onPostExecute
     * clears it again.
     */
    public void confirmDeletedItem(Drink model) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        if (!sync.get()) {
            sync.set(true);
        } else return;
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.msg_remove_drink))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    new HttpRequestDelete(this).execute(model);
                    sync.set(false);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    sync.set(false);
                }).show();

    }

    /**
     * Names of active categories, in database order. An empty category list gives an empty array.
     */
    private String[] renderCategoriesInfos() {
        List<DrinkCategory> productGroups = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        String[] names = new String[productGroups.size()];
        for (int i = 0; i < productGroups.size(); i++) {
            names[i] = productGroups.get(i).getName();
        }
        return names;
    }

    /**
     * Example: active categories [Coffee, Tea] give [All, Group, Coffee, Tea], each category
     * copied to its own index plus two.
     */
    private String[] renderFilterCategoriesInfos() {
        String[] originalArray = renderCategoriesInfos();
        String[] newArray = new String[originalArray.length + 2];
        newArray[0] = "All";
        newArray[1] = "Group";
        // Copy the elements from original array into the
        // new array starting at offset
        int index = 2;
        for (String s : originalArray) {
            newArray[index] = s;
            index++;
        }
        return newArray;
    }

    /**
     * Gathers drinks category by category, so only drinks in active categories appear. Null or
     * empty names compare as empty strings and sort first; the comparison ignores case.
     */
    private List<Drink> getAllDrinkEnable() {
        List<Drink> model = new ArrayList<>();
        List<DrinkCategory> productGroups = mDatabase.getDrinkCategoryModel().getDrinkCategoriesActive();
        for (DrinkCategory productGroup : productGroups) {
            model.addAll(mDatabase.getDrinkModel().getDrinksByCategoryId(productGroup.getId()));
        }
        Collections.sort(model, (o1, o2) -> {
            String a = !TextUtils.isEmpty(o1.getName()) ? o1.getName() : "";
            String b = !TextUtils.isEmpty(o2.getName()) ? o2.getName() : "";
            return a.compareToIgnoreCase(b);
        });
        return model;
    }

    /**
     * Deletes one drink off the UI thread. The fragment is held only through a weak reference, so
     * the task does not keep it from being collected; each step re-checks it and isSafe(). A null
     * result means the background step skipped the work, and onPostExecute then does nothing,
     * leaving the form and processing state as they were.
     */
    static class HttpRequestDelete extends AsyncTask<Drink, Void, Boolean> {
        private WeakReference<FragmentDrink> fragmentDrinkWeakReference;
        /**
         * Kept from doInBackground so that onPostExecute can name the drink in its message.
         */
        Drink model;

        HttpRequestDelete(FragmentDrink fragmentDrink) {
            this.fragmentDrinkWeakReference = new WeakReference<>(fragmentDrink);
        }

        @Override
        protected void onPreExecute() {
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Drink... models) {
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            try {
                model = models[0];
                // The drink is flagged deleted before the database call. If the call throws, the
                // passed object stays flagged and the result is false.
                model.setDeleted(true);
                fragment.mDatabase.getDrinkModel().deleteDrink(model);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // The form leaves edit mode and is cleared whatever the result. Only on success is
                // the list refreshed.
                fragment.btnReset.setVisibility(View.GONE);
                fragment.ITEM_EDIT_SERVICE = null;
                fragment.clearDataInForm();
                if (Objects.equals(result, true)) {
                    fragment.requiredFieldInForm("The drink '" + model.getName() + "' has been deleted successfully.");
                    fragment.renderServiceFilter();
                } else {
                    fragment.requiredFieldInForm("The drink '" + model.getName() + "' has NOT been deleted successfully.");
                }
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Saves one drink off the UI thread: a model with an id is updated, one without is created,
     * and any exception becomes false. It follows the same weak-reference and null-result rules as
     * the delete task.
     */
    static class HttpRequestCreate extends AsyncTask<Drink, Void, Boolean> {
        private WeakReference<FragmentDrink> fragmentDrinkWeakReference;
        private Drink model;

        HttpRequestCreate(FragmentDrink fragmentDrink) {
            this.fragmentDrinkWeakReference = new WeakReference<>(fragmentDrink);
        }

        @Override
        protected void onPreExecute() {
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Drink... models) {
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            // Stored in the task so that onPostExecute can pick and word its message.
            model = models[0];
            try {
                if (model.getId() != null) {
                    fragment.mDatabase.getDrinkModel().updateDrink(model);
                } else {
                    fragment.mDatabase.getDrinkModel().createDrink(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            FragmentDrink fragment = fragmentDrinkWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                fragment.btnReset.setVisibility(View.GONE);
                fragment.ITEM_EDIT_SERVICE = null;
                fragment.clearDataInForm();
                if (Objects.equals(result, true) && model != null) {
                    // The same id test picks the message; on a false result the form is still
                    // cleared and a failure message is shown.
                    if (model.getId() != null) {
                        fragment.showDialog(fragment.getString(R.string.information), "The drink '" + model.getName() + "' has been updated successfully.");

                    } else {
                        fragment.showDialog(fragment.getString(R.string.information), "The drink '" + model.getName() + "' has been created successfully.");

                    }
                    fragment.renderServiceFilter();
                } else {
                    fragment.requiredFieldInForm("The drink '" + model.getName() + "' has NOT been saved successfully.");
                }
                // The flag is released last, after the form and list are reset, ending the hold
                // the Submit button took.
                cancel(true);
                fragment.sync.set(false);
            }
        }
    }
}
