/*
 * Screen for creating, editing and listing membership packages. submitForm fills either a new
 * MembershipPackage or the one loaded by renderEdit from the form fields and hands it to
 * CreateTask. That task creates or updates the package through mDatabase off the main thread, then
 * clears the form and reloads the list. The inherited sync flag is set by each guarded action and
 * released by its dialog buttons or when its task completes, so a second tap is ignored while the
 * first is in progress. The membershipPackage field marks the mode: null means the next submit
 * creates, non-null means it updates.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.MembershipPackageAdapter;
import com.telrolio.app.model.MembershipPackage;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class FragmentMembershipPackage extends AbstractFragment {

    private EditText edtName, edtCode, edtPricingAmount, edtPoint, edtMoney;
    private ListView lvMembership;
    /**
     * Package being edited. renderEdit sets it; Add, Cancel and each finished task clear it, so
     * null means add mode.
     */
    private MembershipPackage membershipPackage = null;

    public FragmentMembershipPackage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_package, container, false);

        //Find all views
        edtName = view.findViewById(R.id.edtName);
        edtCode = view.findViewById(R.id.edtCode);
        edtPricingAmount = view.findViewById(R.id.edtPricingAmount);
        edtPoint = view.findViewById(R.id.edtPoint);
        edtMoney = view.findViewById(R.id.edtMoney);

        registerShowKeyBoard(edtName, 0, 720, 1150, 360);
        setCapitalizeFirst(edtName);

        registerShowKeyBoard(edtCode, 0, 720, 1150, 360);
        setCapitalizeFirst(edtCode);

        registerShowNumberSymbolKeyBoard(edtPricingAmount, false, 0, 680, 1150, 360);
        registerShowNumberSymbolKeyBoard(edtMoney, false, 0, 680, 1150, 360);
        registerShowNumberSymbolKeyBoard(edtPoint, true, 0, 680, 1150, 360);

        // Points and money are exclusive: a non-empty, non-zero value in one field sets the other
        // to "0". Typing 5 in points writes "0" to money, and the money watcher skips "0", so the
        // two watchers never trigger each other in a loop.
        edtPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
                    edtMoney.setText("0");
                }
            }
        });

        // Mirror of the points watcher: a non-zero money value zeroes the points field.
        edtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
                    edtPoint.setText("0");
                }
            }
        });

        Button btnMembershipSales = view.findViewById(R.id.btnMembershipSales);
        setButtonEffect(btnMembershipSales, R.color.color_green);
        btnMembershipSales.setOnClickListener(view1 -> {

            // Ignored while another guarded action holds sync; the flag is released here only when
            // no fragment manager is available.
            if (!sync.get()) {
                sync.set(true);
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                if (mFragmentManager == null) {
                    sync.set(false);
                    return;
                }
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                FragmentMembershipSales fragmentMembershipSales = new FragmentMembershipSales();
                fragmentTransaction.replace(R.id.fragment_container, fragmentMembershipSales);
                // The sales screen receives this fragment's own arguments unchanged.
                fragmentMembershipSales.setArguments(getArguments());
                fragmentTransaction.commit();
            }

        });

        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(view2 -> {
            // Both dialog buttons release sync; Yes then leaves through backMainScreen.
            if (!sync.get()) {
                sync.set(true);
                //Back to main screen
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
        // Clears the form and drops any edited package, so the next submit creates a new one.
        btnAdd.setOnClickListener(view13 -> {
            //Clear form
            resetForm();
            membershipPackage = null;
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        // Same effect as Add: the form is cleared and edit mode is left.
        btnCancel.setOnClickListener(view14 -> {
            resetForm();
            membershipPackage = null;
        });

        Button btnSubmit= view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(view15 -> {
            if (!sync.get()) {
                sync.set(true);
                // The offline check comes before validation, so nothing is validated or saved
                // without network.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }

                // When validation passes, the confirm dialog takes over releasing sync.
                boolean ok = validateForm();
                if (ok) {
                    confirmSubmitForm();
                }
            }
        });

        lvMembership = view.findViewById(R.id.lvMembership);

        //load membership packages into the list
        loadCategories();

        return view;
    }

    private void resetForm() {
        edtName.getText().clear();
        edtCode.getText().clear();
        edtPricingAmount.getText().clear();
        edtPoint.getText().clear();
        edtMoney.getText().clear();
    }

    /**
     * Only name, code and pricing amount are required; points and money may stay blank. The first
     * empty required field gets focus and a warning.
     */
    private boolean validateForm(){
        if (TextUtils.isEmpty(edtName.getText())) {
            showDialog(getString(R.string.warning), "Name is required.");
            edtName.requestFocus();
            return false;

        }

        if (TextUtils.isEmpty(edtCode.getText())) {
            showDialog(getString(R.string.warning), "Code is required.");
            edtCode.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(edtPricingAmount.getText())) {
            showDialog(getString(R.string.warning), "Pricing Amount is required.");
            edtPricingAmount.requestFocus();
            return false;
        }

        return true;
    }

    private void confirmSubmitForm(){
        String dialogMsg = "Are you sure to ADD new membership?";
        // In edit mode the prompt asks to UPDATE instead of ADD.
        if (membershipPackage != null){
            dialogMsg = dialogMsg.replace("ADD", "UPDATE");
        }

        // Yes saves through submitForm, and its task later releases sync; No releases sync at
        // once.
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(dialogMsg)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> submitForm())
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                    sync.set(false);
                })
                .show();
    }

    private void submitForm(){
        // Reusing the edited object keeps its id, which makes CreateTask update instead of create.
        if (membershipPackage == null)
            membershipPackage = new MembershipPackage();

        membershipPackage.setName(edtName.getText().toString());
        membershipPackage.setCode(edtCode.getText().toString());
        // The package is tagged with this station's POS id.
        membershipPackage.setPosId(mDatabase.getStation().getPosId());
        membershipPackage.setPricingAmount(NumberUtil.parseDouble(edtPricingAmount.getText().toString()));
        // Points are parsed as an integer and money as a double.
        membershipPackage.setPromoPoint(NumberUtil.parseInt(edtPoint.getText().toString()));
        membershipPackage.setPromoMoney(NumberUtil.parseDouble(edtMoney.getText().toString()));

        // Saving runs off the main thread; the task's result handling clears the form and leaves
        // edit mode.
        new CreateTask(FragmentMembershipPackage.this).execute(membershipPackage);
    }

    public void renderEdit(MembershipPackage mp) {
        // Switches to edit mode; the next submit updates this same object.
        membershipPackage = mp;

        // A null name or code shows as an empty field; the amounts are formatted with df2max.
        edtName.setText(mp.getName() != null ? mp.getName() : "");
        edtCode.setText(mp.getCode() != null ? mp.getCode() : "");
        edtPricingAmount.setText(FormatUtils.df2max.format(mp.getPricingAmount()));
        edtMoney.setText(FormatUtils.df2max.format(mp.getPromoMoney()));
        edtPoint.setText(FormatUtils.df2max.format(mp.getPromoPoint()));
    }

    public void confirmDeletedService(final MembershipPackage mp) {
        if (!sync.get()) {
            sync.set(true);
            // When offline, warns and releases sync so later actions still work.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }
            //Confirm
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_remove_category))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // sync stays set until DeleteTask finishes.
                        new DeleteTask(this).execute(mp);
                    })
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                        sync.set(false);
                    })
                    .show();
        }
    }

    public void loadCategories() {
        // Clears the current rows, then builds a fresh adapter from the model's packages, so each
        // call shows the latest saved data.
        lvMembership.removeAllViewsInLayout();

        MembershipPackageAdapter membershipPackageAdapter = new MembershipPackageAdapter(getContext(),
                mDatabase.getMembershipPackageModel().getMembershipPackages());
        membershipPackageAdapter.setFragmentParent(this);

        lvMembership.setAdapter(membershipPackageAdapter);
    }

    /**
     * Saves one package: a non-null id selects update, otherwise create. Each phase first resolves
     * the fragment through the weak reference and checks isSafe, and does nothing if it is gone.
     */
    private static class CreateTask extends AsyncTask<MembershipPackage, Void, MembershipPackage> {
        private String serviceCatName = "";
        /**
         * Set only on the create path, to choose between the created and updated messages.
         */
        private boolean isNewItem = false;
        /**
         * Set when the model call throws. The package is still returned, so the failure message
         * can name it.
         */
        private boolean isFailed = false;
        /**
         * Weak, so a pending task does not keep a closed fragment alive.
         */
        private WeakReference<FragmentMembershipPackage> fragmentMembershipPackageWeakReference;

        CreateTask(FragmentMembershipPackage context) {
            fragmentMembershipPackageWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                fragmentMembershipPackage.showProcessing();
            }
        }

        @Override
        protected MembershipPackage doInBackground(MembershipPackage... params) {
            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                MembershipPackage membershipPackage = params[0];
                try {
                    if (membershipPackage.getId() != null) {
                        fragmentMembershipPackage.mDatabase.getMembershipPackageModel().update(membershipPackage);
                    } else {
                        fragmentMembershipPackage.mDatabase.getMembershipPackageModel().create(membershipPackage);
                        isNewItem = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isFailed = true;
                }

                return membershipPackage;
            }

            // Null means the fragment was gone, and onPostExecute then returns without touching
            // the UI.
            return null;
        }

        @Override
        protected void onPostExecute(MembershipPackage result) {
            if (result == null) {
                return;
            }

            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                fragmentMembershipPackage.hideProcessing();
                fragmentMembershipPackage.resetForm();
                fragmentMembershipPackage.membershipPackage = null;

                // On success, the message and the list reload depend on the saved package having a
                // name. The form is reset and the flag released either way.
                if (isFailed) {
                    fragmentMembershipPackage.showDialog(fragmentMembershipPackage.getString(R.string.warning), "The membership package '" +
                            result.getName() + "' has NOT been saved successfully.");
                } else if (result.getName() != null) {
                    if (isNewItem) {
                        fragmentMembershipPackage.showDialog(fragmentMembershipPackage.getString(R.string.information), "The membership package '" +
                                result.getName() + "' has been created successfully.");
                    } else {
                        fragmentMembershipPackage.showDialog(fragmentMembershipPackage.getString(R.string.information), "The membership package '" +
                                result.getName() + "' has been updated successfully.");
                    }

                    //load categories
                    fragmentMembershipPackage.loadCategories();
                }
                // The task has already finished; sync is released so the form can be used again.
                cancel(true);
                fragmentMembershipPackage.sync.set(false);
            }

        }
    }

    /**
     * Follows the same weak-reference and isSafe pattern as CreateTask. Its Boolean result picks
     * the message, and null means the fragment was gone.
     */
    private static class DeleteTask extends AsyncTask<MembershipPackage, Void, Boolean> {
        private String serviceCatName = "";
        private WeakReference<FragmentMembershipPackage> fragmentMembershipPackageWeakReference;

        DeleteTask(FragmentMembershipPackage context) {
            fragmentMembershipPackageWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                fragmentMembershipPackage.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(MembershipPackage... params) {
            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                try {
                    MembershipPackage membershipPackage = params[0];
                    // Keeps the name for the result message, since the form is cleared before it
                    // is shown.
                    serviceCatName = membershipPackage.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns false, so onPostExecute takes the not-deleted branch.
                return false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }

            FragmentMembershipPackage fragmentMembershipPackage = fragmentMembershipPackageWeakReference.get();
            if (fragmentMembershipPackage != null && fragmentMembershipPackage.isSafe()) {
                fragmentMembershipPackage.hideProcessing();
                fragmentMembershipPackage.resetForm();
                fragmentMembershipPackage.membershipPackage = null;
                // Objects.equals compares the boxed result with true; only true shows success and
                // reloads the list.
                if (Objects.equals(result, true)) {
                    fragmentMembershipPackage.requiredFieldInForm("The membership package '" + serviceCatName + "' has been deleted successfully.");

                    //load categories
                    fragmentMembershipPackage.loadCategories();
                } else {
                    fragmentMembershipPackage.requiredFieldInForm("The membership package '" + serviceCatName + "' has NOT been deleted successfully.");
                }
                // sync is released after either message.
                fragmentMembershipPackage.sync.set(false);
                cancel(true);
            }

        }
    }
}
