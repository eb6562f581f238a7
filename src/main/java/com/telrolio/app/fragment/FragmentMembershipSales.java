/*
 * Collects a membership sale: the buyer's details, typed in or found by a customer lookup, a
 * package chosen from a spinner, and then a payment dialog. Each edit to the card field is
 * reformatted, and once it holds 16 or more digits a background lookup by card runs. A mobile
 * number reaching 12 characters starts a lookup by phone. Both lookups store their result in buyer
 * and copy it into the form through renderBuyer. The inherited sync flag keeps button presses and
 * the phone lookup from overlapping; each path that sets it clears it when its dialog closes or
 * its lookup finishes.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.MembershipPackage;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FragmentMembershipSales extends AbstractFragment {

    private EditText edtAddress,edtSocialNetwork,edtCity,edtState,edtZipCode;

    /**
     * Null until the first lookup finishes; after that it is either the customer found or a blank
     * Customer when nothing matched.
     */
    private Customer buyer;
    private EditText edtMSR, edtMobile,edtFirstName,edtLastName,edtEmail,edtDOB;
    /**
     * Set from the spinner selection and again in renderEdit, so it always matches the package
     * shown in the text views.
     */
    private MembershipPackage membershipPackage = null;
    private Spinner spinnerPackages;
    private TextView tvName,tvCode,tvPricingAmount,tvPromo;
    /**
     * Keyed by trimmed package name and filled by renderPackages; if two packages share a name,
     * the later one overwrites the earlier, so both spinner rows map to the same package.
     */
    private HashMap<String, MembershipPackage> packageMap = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_membership_sale, container, false);

        edtAddress = view.findViewById(R.id.edtAddress);
        edtSocialNetwork = view.findViewById(R.id.edtSocialNetwork);
        edtCity = view.findViewById(R.id.edtCity);

        edtState = view.findViewById(R.id.edtState);
        edtZipCode = view.findViewById(R.id.edtZipCode);

        registerShowKeyBoard(edtAddress, 60, 80, 1120, 360);
        registerShowKeyBoard(edtCity, 60, 80, 1120, 360);

        registerShowKeyBoard(edtState, 60, 80, 1120, 360);
        registerShowNumberSymbolKeyBoard(edtZipCode, true,60, 80,1110, 360);

        registerShowKeyBoard(edtSocialNetwork, 60, 80, 1120, 360);

        Button btnPayment = view.findViewById(R.id.btnPayment);
        setButtonEffect(btnPayment, R.color.color_dark_grey);
        // sync is set before opening the payment dialog so a second tap cannot open another; it is
        // cleared here only when no fragment manager is available.
        btnPayment.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                FragmentMembershipPayment fragmentPayment = new FragmentMembershipPayment();
                fragmentPayment.setFragmentParent(FragmentMembershipSales.this);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }
                fragmentPayment.show(fm.beginTransaction(), fragmentPayment.getClass().getSimpleName());
            }
        });

        //enable Scan Customer MSR
        edtMSR = view.findViewById(R.id.edtMSR);
        // read900 gets the card field to fill; sync is cleared as soon as that call returns, so it
        // only guards the call itself.
        edtMSR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).read900(edtMSR, true);
                }
                sync.set(false);

            }
        });
        registerShowNumberSymbolKeyBoard(edtMSR, true);
        edtMSR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached while reformatMSR edits the text, so that edit does not
                // re-enter afterTextChanged; it is attached again at the end.
                edtMSR.removeTextChangedListener(this);

                if (editable.length() > 0) {
                    reformatMSR(edtMSR, editable);
                }

                // Dashes are stripped before counting, so "1234-5678-9012-3456" counts as 16
                // digits. The check runs on every edit, so each keystroke past 16 digits starts
                // another card lookup.
                if (!TextUtils.isEmpty(edtMSR.getText())  && edtMSR.getText().toString().replaceAll("-", "").length() >= 16) {
                    String cardNumber = edtMSR.getText().toString().replaceAll("-", "");
                    new SearchCustomerByMSRTask(FragmentMembershipSales.this).execute(cardNumber);
                }
                edtMSR.addTextChangedListener(this);
            }

        });

        //Customer Mobile Phone
        edtMobile = view.findViewById(R.id.edtMobile);
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached for the same reason as the card watcher: reformatPhone's own edit would
                // otherwise call back into this method.
                edtMobile.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(edtMobile, s);
                }
                // The length includes dashes, so a value like "555-123-4567" (12 characters)
                // becomes the 10 digits "5551234567". The sync check stops a second phone lookup
                // while one is still running; the task clears sync when it finishes.
                if (edtMobile.getText().length() == 12 && !sync.get()) {
                    sync.set(true);
                    String mobilePhone = edtMobile.getText().toString().replaceAll("-", "");
                    new SearchCustomerByPhoneTask(FragmentMembershipSales.this).execute(mobilePhone);
                }
                edtMobile.addTextChangedListener(this);
            }
        });

        edtFirstName = view.findViewById(R.id.edtFirstName);
        edtLastName = view.findViewById(R.id.edtLastName);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtDOB = view.findViewById(R.id.edtDOB);

        // The birthday is picked from a dialog rather than typed.
        edtDOB.setOnClickListener(v -> {
            showBirthdayDatePickerDialog(edtDOB);
        });

        registerShowNumberSymbolKeyBoard(edtMSR, true,60, 680, 1110, 360);
        registerShowNumberSymbolKeyBoard(edtMobile,true, 60, 680, 1110, 360);


        registerShowKeyBoard(edtFirstName, 60, 720, 1120, 360);
        setCapitalizeFirst(edtFirstName);

        registerShowKeyBoard(edtLastName, 60, 720, 1120, 360);
        setCapitalizeFirst(edtLastName);

        registerShowKeyBoard(edtEmail, 60, 720, 1120, 360);


        spinnerPackages = view.findViewById(R.id.spinnerPackages);
        // renderPackages also fills packageMap, which the selection listener below depends on, so
        // it must run before any selection is made.
        CustomArrayAdapter customArrayAdapter = new CustomArrayAdapter(getContext(), renderPackages());
        customArrayAdapter.setColor(Color.WHITE);
        customArrayAdapter.setBold(true).setTextSize(20f);
        customArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPackages.setAdapter(customArrayAdapter);
        spinnerPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The selected spinner item is the trimmed name string, which is the key used in
                // packageMap.
                membershipPackage = packageMap.get(spinnerPackages.getSelectedItem());
                renderEdit(membershipPackage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvName = view.findViewById(R.id.tvName);
        tvCode = view.findViewById(R.id.tvCode);
        tvPricingAmount = view.findViewById(R.id.tvPricingAmount);
        tvPromo = view.findViewById(R.id.tvPromo);


        Button btnMembershipPackage = view.findViewById(R.id.btnMembershipPackage);
        setButtonEffect(btnMembershipPackage, R.color.color_green);
        // Replaces this fragment in the container with the package screen and passes it the same
        // arguments bundle.
        btnMembershipPackage.setOnClickListener( v ->{
            if (!sync.get()) {
                sync.set(true);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = new FragmentMembershipPackage();
                transaction.replace(R.id.fragment_container, fragment);
                fragment.setArguments(getArguments());
                transaction.commit();
            }
        });


        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);

                // The dialog cannot be cancelled, so sync is cleared only by its Yes or No button.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.msg_back_main_screen))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.yes_uppercase_msg), (dialog, which) -> {
                            sync.set(false);
                            backMainScreen();
                        })
                        .setNegativeButton(getString(R.string.no_uppercase_msg), (dialog, which) -> {
                            sync.set(false);
                        }).show();
            }
        });

        return view;
    }

    /**
     * Returns the package names in model order and records each name-to-package pair in
     * packageMap. An empty package list gives an empty array.
     */
    private String[] renderPackages(){
        String packs[] = new String[mDatabase.getMembershipPackageModel().getMembershipPackages().size()];
        for (int i = 0; i < mDatabase.getMembershipPackageModel().getMembershipPackages().size(); i++) {
            packs[i] = mDatabase.getMembershipPackageModel().getMembershipPackages().get(i).getName().trim();
            packageMap.put(packs[i], mDatabase.getMembershipPackageModel().getMembershipPackages().get(i));
        }

        return packs;
    }

    /**
     * Empty names or codes show as "". Promo points are shown with a " points" suffix when above
     * zero; otherwise the promo money is shown in currency format, including a zero amount.
     */
    public void renderEdit(MembershipPackage membershipPackage) {
        this.membershipPackage = membershipPackage;
        tvName.setText(!TextUtils.isEmpty(membershipPackage.getName()) ? membershipPackage.getName() : "");
        tvCode.setText(!TextUtils.isEmpty(membershipPackage.getCode()) ? membershipPackage.getCode() : "");
        tvPricingAmount.setText(FormatUtils.df2max.format(membershipPackage.getPricingAmount()));
        if (membershipPackage.getPromoPoint() > 0) {
            tvPromo.setText(FormatUtils.df2max.format(membershipPackage.getPromoPoint()) + " points");
        }else{
            tvPromo.setText(FormatUtils.dfCurrency.format(membershipPackage.getPromoMoney()));
        }

    }

    /**
     * A birthday is shown as month/day only, and a missing one shows as "". The mobile field is
     * written only when it is empty, as after a card lookup, so a number the user typed to start a
     * phone lookup is left unchanged.
     */
    private void renderBuyer(){
        edtFirstName.setText(buyer.getFirstName());
        edtLastName.setText(buyer.getLastName());
        edtDOB.setText(buyer.getBirthday() == null ? "" : DateUtil.formatDate(buyer.getBirthday(), "MM/dd"));
        edtEmail.setText(buyer.getEmail());
        if(edtMobile.getText().toString().isEmpty()){
            edtMobile.setText(FormatUtils.formatPhoneNumber(buyer.getPhone()));
        }

        edtAddress.setText(buyer.getPersonalAddress());
        edtSocialNetwork.setText(buyer.getSocialNetwork());
    }



    /**
     * Looks up a customer by card number off the UI thread. It holds the fragment only weakly, so
     * a pending lookup does not keep a closed fragment alive.
     */
    private static class SearchCustomerByMSRTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<FragmentMembershipSales> reference;

        SearchCustomerByMSRTask(FragmentMembershipSales reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(String... params) {

            final FragmentMembershipSales fragmentMembershipSales = reference.get();
            // Returns null when the fragment is gone or unsafe; onPostExecute then does nothing
            // either.
            if (fragmentMembershipSales == null || !fragmentMembershipSales.isSafe()) {
                return null;
            }
            // Starts from an empty Customer, so a failed lookup returns that empty object instead
            // of null.
            Customer customer = new Customer();
            try {
                String cardNumber = params[0];
                customer = fragmentMembershipSales.mDatabase.getCustomerModel().getCustomerByMSR(cardNumber, fragmentMembershipSales.mDatabase.getStation().getPosId());

            } catch (Exception e) {
                // lookup failed: fall back to an empty customer
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer result) {
            final FragmentMembershipSales fragmentMembershipSales = reference.get();
            // Clearing sync here ends the lock taken by the phone path. A result with no id counts
            // as not found and is replaced by a blank Customer, so renderBuyer copies a blank
            // customer's fields over the form.
            if (fragmentMembershipSales != null && fragmentMembershipSales.isSafe()) {
                fragmentMembershipSales.hideProcessing();
                fragmentMembershipSales.sync.set(false);
                if (result != null && result.getId() != null) {
                    fragmentMembershipSales.buyer = result;
                } else {
                    fragmentMembershipSales.buyer = new Customer();
                }

                fragmentMembershipSales.renderBuyer();
            }
        }
    }


    /**
     * Same flow as the card lookup but searches by the dash-free mobile digits.
     */
    private static class SearchCustomerByPhoneTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<FragmentMembershipSales> reference;

        SearchCustomerByPhoneTask(FragmentMembershipSales reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(String... params) {

            final FragmentMembershipSales fragmentMembershipSales = reference.get();
            if (fragmentMembershipSales == null || !fragmentMembershipSales.isSafe()) {
                return null;
            }
            // A failed lookup returns this empty Customer, which onPostExecute treats as not found
            // because it has no id.
            Customer customer = new Customer();
            try {
                String phone = params[0];
                customer = fragmentMembershipSales.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragmentMembershipSales.mDatabase.getStation().getPosId());
            } catch (Exception e) {
                // lookup failed: fall back to an empty customer
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer result) {

            final FragmentMembershipSales fragmentMembershipSales = reference.get();
            if (fragmentMembershipSales != null && fragmentMembershipSales.isSafe()) {
                fragmentMembershipSales.hideProcessing();
                // Releases the sync lock that the mobile watcher took before starting this task.
                fragmentMembershipSales.sync.set(false);

                if (result != null && result.getId() != null) {
                    fragmentMembershipSales.buyer = result;
                } else {
                    fragmentMembershipSales.buyer = new Customer();
                }

                fragmentMembershipSales.renderBuyer();
            }

        }

    }

}
