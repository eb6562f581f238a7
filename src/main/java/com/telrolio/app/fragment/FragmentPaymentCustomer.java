/*
 * Dialog that lists the customers attached to a payment and lets a mobile number be entered for
 * each row and looked up. It reads and edits the owning payment fragment's customerReceiptInfos,
 * customers and promotions lists directly, so setFragmentPayment must be called before the view is
 * created. A lookup either puts the found customer and its first promotion on that row, or builds
 * an "Unk" placeholder customer with a non-positive id. Each lookup then refreshes the receipts
 * and the estimated points. Closing clears the payment fragment's sync flag and has it recompute
 * discounts and promotions.
 */
package com.telrolio.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentCustomerAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Promotion;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class FragmentPaymentCustomer extends AbstractDialogFragment {
    private static final String TAG = FragmentPaymentCustomer.class.getSimpleName();
    /**
     * Owning payment screen; nearly every method dereferences it, so it must be set before the
     * dialog is shown.
     */
    private FragmentPayment fragmentPayment;
    PaymentCustomerAdapter adapter;
    LinearLayout btnOk;
    TextView  textEstimatePoint;
    NoScrollableGridView customerList;


    public FragmentPayment getFragmentPayment() {
        return fragmentPayment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
        }

        // setLayout takes pixels, so the width is fixed while the height wraps the content.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(1400, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Center gravity is written back into the window attributes so the dialog sits in the
        // middle of the screen.
        WindowManager.LayoutParams params = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
        params.gravity = Gravity.CENTER;

        Objects.requireNonNull(getDialog().getWindow()).setAttributes(params);

        return inflater.inflate(R.layout.fragment_payment_customer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //show CustomerList
        customerList = view.findViewById(R.id.customerList);
        // The adapter shares the payment's list rather than a copy, so the lookup task's edits to
        // it appear after notifyDataSetChanged.
        adapter = new PaymentCustomerAdapter(this.getContext(), fragmentPayment.customerReceiptInfos).setFragmentPaymentCustomer(this);
        customerList.setAdapter(adapter);
        TextView lblColorCode = view.findViewById(R.id.lblColorCode);
        View dashline1 = view.findViewById(R.id.dashline1);
        TextView spacingFooter = view.findViewById(R.id.spacingFooter);
        LinearLayout layoutParent = view.findViewById(R.id.layoutParent);
        // The color-code section is hidden and the layout narrowed when the setting is anything
        // other than TRUE, null included; when there are no general settings at all, the section
        // stays visible.
        if(mDatabase.getGeneralSettingModel().getGeneralSetting()!= null && !Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getColorCodeEntry(), Boolean.TRUE)){
            dashline1.setVisibility(View.GONE);
            lblColorCode.setVisibility(View.GONE);
            spacingFooter.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) 0.8));
            layoutParent.setLayoutParams(new LinearLayout.LayoutParams(1200, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        //Show Reward Estimate Points
        View dashline = view.findViewById(R.id.dashline);
        TextView rewardAllLabel = view.findViewById(R.id.lblRewardAll);

        textEstimatePoint = view.findViewById(R.id.textEstimatePoint);
        // Shows "unk" when the total payment is zero; otherwise the estimate with its fraction
        // dropped by intValue, so 37.9 shows as "37 pts".
        textEstimatePoint.setText(String.format("%s pts",
                fragmentPayment.summaryReceiptInfo.getTotalPayment().doubleValue() == 0 ? "unk" : fragmentPayment.getEstimateValue().intValue()));

        // The reward-for-all row and its separator only appear when there are two or more
        // customers.
        if(fragmentPayment.customerReceiptInfos.size()<2){
            dashline.setVisibility(View.GONE);
            rewardAllLabel.setVisibility(View.GONE);
            ((View) textEstimatePoint.getParent()).setVisibility(View.GONE);
        }


        //Close dialog
        btnOk = view.findViewById(R.id.btnOk);
        setButtonEffect(btnOk, R.color.color_blue_light);
        btnOk.setOnClickListener(view12 -> {
            close();
        });
    }

    /**
     * Hides the keyboard, releases the payment fragment's sync lock, then has it recompute the
     * auto discount and first-time promotion before re-rendering its receipts, so the rendering
     * uses the updated values.
     */
    public void close() {
        InputMethodManager imm = (InputMethodManager) fragmentPayment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
        Dialog dialog = getDialog();
        fragmentPayment.sync.set(false);
        fragmentPayment.updateAutoDiscount();
        fragmentPayment.updateFirstTimePromo();
        fragmentPayment.renderCustomerReceipts();
        super.onDismiss(dialog);
    }

    /**
     * Called after each lookup so the list and the points total match the changed customers.
     */
    public void updateEstimateValue() {
        //render customer info
        fragmentPayment.renderCustomerReceipts();
        adapter.notifyDataSetChanged();
        //Set estimate value
        textEstimatePoint.setText(String.format(" %s pts", fragmentPayment.summaryReceiptInfo.getTotalPayment().doubleValue() == 0 ? "unk" : fragmentPayment.getEstimateValue().intValue()));
    }


    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    /**
     * A mobile number already on another row is rejected with a message and no lookup starts.
     */
    public void searchCustomer(String mobilePhone, int position){
        if (fragmentPayment.existedCustMobile(mobilePhone)) {
            fragmentPayment.requiredFieldInForm("Mobile CANNOT be Identical. \r\nPlease Re-enter a Different Mobile.");
            return;
        }
        // The setters return the task, so the reference and row index are set before execute.
        new GetCustomerInfoTask().setmReference(this).setPosition(position).execute(mobilePhone);
    }

    private static class GetCustomerInfoTask extends AsyncTask<String, Void, Customer> {
        /**
         * Kept from doInBackground so onPostExecute can put the typed number on a placeholder
         * customer.
         */
        String mobilePhone;
        private WeakReference<FragmentPaymentCustomer> mReference;
        /**
         * Index into customerReceiptInfos and customers of the row this lookup fills.
         */
        private int position = 0;

        public GetCustomerInfoTask setPosition(int position) {
            this.position = position;
            return this;
        }

        GetCustomerInfoTask setmReference(FragmentPaymentCustomer paymentContact) {
            this.mReference = new WeakReference<>(paymentContact);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final FragmentPaymentCustomer paymentContact = mReference.get();
            if (paymentContact != null && paymentContact.isSafe()) {
                paymentContact.showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(String... params) {

            final FragmentPaymentCustomer paymentContact = mReference.get();
            if (paymentContact == null || !paymentContact.isSafe()) {
                return null;
            }
            Customer customer = new Customer();
            try {
                mobilePhone = params[0];
                customer = paymentContact.mDatabase.getCustomerModel().getCustomerByPhone(mobilePhone, paymentContact.mDatabase.getStation().getPosId());
                if (customer != null && customer.getId() != null) {
                    // Only the first promotion returned is attached; it is also added to the
                    // payment's promotions list.
                    List<Promotion> promotions = paymentContact.mDatabase.getPromotionModel().getPromotionForCustomer(customer.getId(), paymentContact.mDatabase.getStation().getPosId());
                    if (promotions != null && promotions.size() > 0) {
                        Promotion promotion = promotions.get(0);
                        promotion.setCustomerName(customer.getFirstName());
                        customer.setPromotion(promotion);
                        if(customer.getPromotion() != null){
                            paymentContact.fragmentPayment.promotions.add(customer.getPromotion());
                        }

                    }
                }
            } catch (Exception e) {
                // On failure the method returns whatever customer it had so far, which may be null
                // or may lack a promotion.
                e.printStackTrace();
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer customerInfo) {

            final FragmentPaymentCustomer fragmentPaymentContact = mReference.get();
            if (fragmentPaymentContact != null && fragmentPaymentContact.isSafe()) {
                fragmentPaymentContact.hideProcessing();
                if (customerInfo != null && customerInfo.getId() != null) {

                    // The row's previous customer id, read before the row is overwritten.
                    Long custId = fragmentPaymentContact.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
                    // Only when that previous id is above 20 is its promotion removed from the
                    // payment.
                    if(custId>20)
                    {
                    fragmentPaymentContact.fragmentPayment.removeCustomerPromotion(fragmentPaymentContact.fragmentPayment.customerReceiptInfos.get(position));

                    }
                    fragmentPaymentContact.fragmentPayment.customerReceiptInfos.get(position).setCustomer(customerInfo);
                    fragmentPaymentContact.fragmentPayment.customers.set(position, customerInfo);
                    // The previous id is passed as a non-negative value: -7 becomes 7, while 12
                    // and 0 stay as they are.
                    fragmentPaymentContact.fragmentPayment.updateCustomer(customerInfo,custId <= 0 ? custId *-1 :custId);
                    fragmentPaymentContact.adapter.notifyDataSetChanged();
                    fragmentPaymentContact.fragmentPayment.getPromotionForCust(position);
                    fragmentPaymentContact.fragmentPayment.renderCustomerReceipts();
                } else {
                    // Null only when the lookup returned null or the fragment was gone during the
                    // background step.
                    if (customerInfo == null) {
                        return;
                    }
                    Long custId = fragmentPaymentContact.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();

                    // The placeholder always gets a non-positive id taken from the row: 5 becomes
                    // -5, while -5 and 0 stay unchanged.
                    if(custId > 0){
                        customerInfo.setId(custId*-1);
                    }else{
                        customerInfo.setId(custId);

                    }

                    // The placeholder carries the typed mobile number, an empty email, the name
                    // "Unk" and new, activated status for this station.
                    customerInfo.setPhone(mobilePhone);
                    customerInfo.setEmail("");
                    customerInfo.setFirstName("Unk");
                    customerInfo.setStatus(UserStatus.ACTIVATED);
                    customerInfo.setClassification(Classification.NEW);
                    customerInfo.setPosId(fragmentPaymentContact.fragmentPayment.mDatabase.getStation().getPosId());

                    fragmentPaymentContact.fragmentPayment.customerReceiptInfos.get(position).setCustomer(customerInfo);
                    fragmentPaymentContact.fragmentPayment.customers.set(position, customerInfo);
                    fragmentPaymentContact.adapter.notifyDataSetChanged();
                }
                // Runs after either branch so the receipts and the points estimate include the
                // changed row.
                fragmentPaymentContact.updateEstimateValue();


            }

        }

    }
}
