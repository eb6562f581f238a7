package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.PromotionTechExpense;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    public SumReceiptInfo summaryReceiptInfo;

    //list display receipt
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public int customerIndex = -1;

    private EditText editRedeemValue;
    private EditText editPromotionCode;
    private Promotion currentPromotion;
    AutoDiscountSetting activedDiscountSetting;
    /**
     * This is read once when the fragment is built. Later changes to the setting are not seen by
     * this instance.
     */
    public final double pointExpense = mDatabase.getGeneralSettingModel().getPromotionSetting().getPointExpense();

    private void updateServiceDiscount(PaymentElement paymentElement) {

        if (activedDiscountSetting == null) {
            return;
        }
        // With apply-all, the discount is a percent of the sale price, for example 10% of 50 is 5.
        // Discount and auto-discount are always set to the same value.
        if (activedDiscountSetting.getApplyAllService()) {
            double discount = activedDiscountSetting.getDiscountPercent();
            paymentElement.getService().setDiscount(paymentElement.getService().getSalePrice() * discount / 100);
            paymentElement.getService().setAutoDiscount(paymentElement.getService().getSalePrice() * discount / 100);
        } else {
            // Otherwise the fixed amount of the matching detail is used. If several details match
            // the service, the last one wins. With no match the service is left unchanged.
            for (DiscountServiceDetail discountServiceDetail : activedDiscountSetting.getDetailList()) {
                if (discountServiceDetail.getServiceDTO().getId().equals(paymentElement.getService().getId())) {
                    paymentElement.getService().setDiscount(discountServiceDetail.getDiscount());
                    paymentElement.getService().setAutoDiscount(discountServiceDetail.getDiscount());
                }
            }
        }
    }

    private void emailCustomerReceipt() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getContext().getString(R.string.network_turn_off_email);
            showDialog("Warning", message);
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Email Customer Receipt");
        builder.setView(v);

        TextView textView = (TextView) v.findViewById(R.id.textView1);
        textView.setText("Enter email address:");

        final EditText userInput = (EditText) v.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("email@domain.com");

        // The first customer's email is filled in and mirrored to the verify view.
        if (!customerReceiptInfos.isEmpty()) {
            userInput.setText(customerReceiptInfos.get(0).getCustomer().getEmail());
            showVerifyEmail(customerReceiptInfos.get(0).getCustomer().getEmail());
        }
        userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showVerifyEmail(s.toString());
            }
        });
        final TextView textViewErrorMessage = (TextView) v.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        builder.setIcon(android.R.drawable.ic_dialog_email).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {

                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);

                    WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                    if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                            && windowPresenter.getHibernationPresenter() != null
                            && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                    dialog.cancel();
                });
        AlertDialog dialog = builder.create();

        // When the field is already filled, the keyboard is kept hidden at first.
        if (userInput.getText().length() > 0) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Any way of closing the dialog clears the sync flag.
        dialog.setOnDismissListener(dialog1 -> sync.set(false));

        dialog.show();

        EmailClickListener emailClickListener = new EmailClickListener(userInput, textViewErrorMessage, dialog);
        emailClickListener.setFragmentPayment(this);
        // the positive button validates before closing, so its listener is replaced after show()
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(emailClickListener);
    }

    /**
     * The text is mirrored only when a second display shows the hibernation view with isAdvPos
     * set.
     */
    private void showVerifyEmail(String s) {
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                && windowPresenter.getHibernationPresenter() != null
                && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().updateVerifyEmail(s);
        }
    }

    private void showVerifyPhone(String s) {
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                && windowPresenter.getHibernationPresenter() != null
                && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().updateVerifyPhone(s);
        }
    }

    private void smsCustomerReceipt() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getContext().getString(R.string.network_turn_off_sms);
            showDialog("Warning", message);
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Sms Customer Receipt");
        builder.setView(v);

        final TextView textView = (TextView) v.findViewById(R.id.textView1);
        textView.setText("Enter phone number:");

        final EditText userInput = (EditText) v.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("777-888-9999");

        if (!customerReceiptInfos.isEmpty()) {
            userInput.setText(formatMobilePhone(customerReceiptInfos.get(0).getCustomer().getPhone()));
            showVerifyPhone(formatMobilePhone(customerReceiptInfos.get(0).getCustomer().getPhone()));
        }

        userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Twelve characters fit ten digits and two dashes, as in the hint.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while the phone is reformatted, so edits made by
                // reformatting don't run this callback again.
                userInput.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(userInput, s);
                }
                userInput.addTextChangedListener(this);
                showVerifyPhone(s.toString());
            }
        });
        final TextView textViewErrorMessage = (TextView) v.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        builder.setIcon(android.R.drawable.ic_menu_call).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {

                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                    WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                    if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                            && windowPresenter.getHibernationPresenter() != null
                            && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                });

        AlertDialog dialog = builder.create();

        if (userInput.getText().length() > 0) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        dialog.setOnDismissListener(dialog1 -> sync.set(false));
        dialog.show();

        SMSClickListener listener = new SMSClickListener(userInput, textViewErrorMessage, dialog);
        listener.setFragmentPayment(this);
        // The positive button is replaced after show() for the same reason as in the email dialog,
        // so a failed check keeps the dialog open.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(listener);

    }

    /**
     * Add new promotion
     */
    private void addPromotion(CustomerReceiptInfo customerReceiptInfo, Promotion promotion) {
        Double promotionAmount = customerReceiptInfo.getSubTotal() * promotion.getPercentage() / 100;
        // A percentage below 0.0001 counts as a fixed-amount promotion, capped at the promotable
        // amount. Example: promo 15, promotable 10 gives 10. Otherwise 25% of a subtotal of 80
        // gives 20.
        if (promotion.getPercentage() < 0.0001) {
            if (promotion.getPromoAmount() < customerReceiptInfo.getPromotable()) {
                promotionAmount = promotion.getPromoAmount();
            } else {
                promotionAmount = customerReceiptInfo.getPromotable();
            }
        }

        Payment payment = new Payment();
        payment.setType(PaymentType.USEPROMO);
        payment.setPercent(promotion.getPercentage());
        payment.setTotal(promotionAmount);
        payment.setCustomerId(customerReceiptInfo.getCustomer().getId());
        payment.setPromotionCode(promotion.getCode());
        payment.setPromotionId(promotion.getId());
        payment.setStatus(PaymentStatus.PENDING);
        payments.add(payment);
        customerReceiptInfo.setPromotion(customerReceiptInfo.getPromotion() + promotionAmount);
        customerReceiptInfo.getPromotions().add(promotion);
        for (Service service : customerReceiptInfo.getServices()) {
            service.setPromotionType(promotion.getType().toString());
            service.setPromotionExpensePercent(promotion.getTechExpense());
            // The promotion is split across services by sale price. A zero subtotal gives 0 and so
            // avoids division by zero. Example: sale 30 of subtotal 80 with promo 20 gives 7.5.
            Double servicePromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : service.getSalePrice() * promotionAmount / customerReceiptInfo.getSubTotal();
            service.setPromotion(servicePromotion);
            // Promo expense is that share times the tech expense percent. 7.5 at 10% gives 0.75.
            Double promoExpense = service.getPromotion() * service.getPromotionExpensePercent() / 100;
            service.setPromoExpense(promoExpense);
        }
        // calculate tech promotion
        setPromoExpenseForTechs(customerReceiptInfo, promotion, true);
        renderCustomerReceipts();
        renderTechReceipts();
    }

    private void setPromoExpenseForTechs(CustomerReceiptInfo customerReceiptInfo, Promotion promotion, boolean isAdd) {
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            Double techAmount = customerReceiptInfo.getTechAmountMap().get(techReceiptInfo.getTech().getId());
            // Techs with no amount for this customer keep their totals unchanged.
            if (techAmount == null) {
                continue;
            }
            // This uses the customer's total promotion, which addPromotion has already raised, not
            // just this promotion's amount. Example: total promo 20, subtotal 100, tech amount 40
            // gives techPromotion 8. At 10% tech expense that is 0.8.
            Double promoAmount = customerReceiptInfo.getPromotion();
            Double techPromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : techAmount * promoAmount / customerReceiptInfo.getSubTotal();

            double techPromoExpense = promotion.getTechExpense() / 100 * techPromotion;
            PromotionTechExpense promotionTechExpense = new PromotionTechExpense();
            promotionTechExpense.setPromotion(promotion);
            promotionTechExpense.setTechPromo(techPromotion);
            promotionTechExpense.setTechPromoExpense(techPromoExpense);

            if (isAdd) {
                Log.d("FragmentPayment", String.format("add PromoExpense: %s ( %s )", techPromotion, techPromoExpense));
                techReceiptInfo.setPromotion(techReceiptInfo.getPromotion() + techPromotion);
                techReceiptInfo.setPromoExpense(techReceiptInfo.getPromoExpense() + techPromoExpense);
                techReceiptInfo.getPromotionTechExpenses().add(promotionTechExpense);
            } else {
                Log.d("FragmentPayment", String.format("remove PromoExpense: %s ( %s )", techPromotion, techPromoExpense));
                techReceiptInfo.setPromotion(techReceiptInfo.getPromotion() - techPromotion);
                techReceiptInfo.setPromoExpense(techReceiptInfo.getPromoExpense() - techPromoExpense);
                // Removal builds a new PromotionTechExpense with the same values and passes it to
                // removePromotions.
                techReceiptInfo.removePromotions(promotionTechExpense);
            }
        }
    }

    private void clearPaymentWithType(PaymentType paymentType) {
        for (Payment payment : payments) {
            if (payment.getType() == paymentType) {
                // The loop must break right after remove(). Going on with the for-each after
                // changing the list would throw ConcurrentModificationException. Only the first
                // matching payment is removed.
                payments.remove(payment);
                break;
            }
        }
    }

    private void clearPaymentWithTypeAndChecking(PaymentType paymentType, String checkingNumber) {
        for (Payment payment : payments) {
            // The checking number of every payment of this type is read. A payment of the type
            // with a null checking number would throw here.
            if (payment.getType() == paymentType && payment.getCheckingNumber().equalsIgnoreCase(checkingNumber)) {
                payments.remove(payment);
                break;
            }
        }
    }

    public void clearPaymentForPromotion(Long customerId) {
        for (Payment payment : payments) {
            // A null customerId matches only promotion payments whose customer id is also null.
            // Only the first match is removed.
            if (customerId == null) {
                if (payment.getCustomerId() == null
                        && payment.getType() == PaymentType.USEPROMO) {
                    payments.remove(payment);
                    break;
                }
            } else {
                if (payment.getCustomerId() != null
                        && payment.getCustomerId().longValue() == customerId.longValue()
                        && payment.getType() == PaymentType.USEPROMO) {
                    payments.remove(payment);
                    break;
                }
            }
        }
    }

    private void clearPaymentForDiscount(Long customerId) {
        for (Payment payment : payments) {
            if (customerId == null) {
                if (payment.getCustomerId() == null
                        && payment.getType() == PaymentType.DISCOUNT) {
                    payments.remove(payment);
                    break;
                }
            } else {
                if (payment.getCustomerId() != null
                        && payment.getCustomerId().longValue() == customerId.longValue()
                        && payment.getType() == PaymentType.DISCOUNT) {
                    payments.remove(payment);
                    break;
                }
            }
        }

    }

    private void redeemPoint() {
        // getAndSet claims the flag in one step, so a second tap returns at once. Every return
        // below must clear it again.
        if (sync.getAndSet(true)) {
            return;
        }

        Customer customer = customerReceiptInfos.get(customerIndex).getCustomer();
        CustomerReceiptInfo customerReceiptInfo = customerReceiptInfos.get(customerIndex);

        double enterValue = NumberUtil.parseDouble(editRedeemValue.getText().toString());
        // An empty or zero entry does nothing.
        if (enterValue == 0) {
            sync.set(false);
            return;
        }
        int totalPoint = customer.getTotalPointEarnedAll() - customer.getTotalPointRedeemed();
        double totalMoney = customer.getTotalMoneyEarnedAll() - customer.getTotalMoneyRedeemed();
        // A redemption above the customer's unredeemed money is refused. A customer with zero
        // money left can therefore redeem nothing, and the divisions below are never by zero.
        if (enterValue > totalMoney) {
            showMessage("Invalid redeem Value!");
            sync.set(false);
            return;
        }
        summaryReceiptInfo.setRedeemedAmt(summaryReceiptInfo.getRedeemedAmt() + enterValue);
        // Points follow the money share, truncated by the int cast. Example: 500 points worth 50,
        // redeeming 10 gives 100 points. The same figure goes to the summary, the customer, the
        // receipt, the payment and the log.
        summaryReceiptInfo.setRedeemedPoint(summaryReceiptInfo.getRedeemedPoint() + (int) (totalPoint * enterValue / totalMoney));

        customer.setTotalPointRedeemed(customer.getTotalPointRedeemed() + (int) (totalPoint * enterValue / totalMoney));
        customer.setTotalMoneyRedeemed(customer.getTotalMoneyRedeemed() + enterValue);

        customerReceiptInfo.setRedeemedAmt(customerReceiptInfo.getRedeemedAmt() + enterValue);
        customerReceiptInfo.setRedeemedPoint(customerReceiptInfo.getRedeemedPoint() + (int) (totalPoint * enterValue / totalMoney));

        renderCustomerReceipts();
        // Rewards expense is only spread when the setting taken at construction is positive.
        if (pointExpense > 0.0d) {
            updatePointExpense(customerReceiptInfo, enterValue);
        }

        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        payment.setType(PaymentType.POINT);
        payment.setTotal(1d * enterValue);
        payment.setRedeemedPoint((int) (totalPoint * enterValue / totalMoney));
        payment.setCustomerId(customer.getId());
        payments.add(payment);
        editRedeemValue.getText().clear();
        addEventLogs(String.format("REDEEM POINT(%s): $%s\n", (int) (totalPoint * enterValue / totalMoney),
                enterValue));
        renderSummaryReceipt();
        getPromotionForCust(customerIndex);
        sync.set(false);
    }

    private void updatePointExpense(CustomerReceiptInfo customerReceiptInfo, double point) {
        for (Service service : customerReceiptInfo.getServices()) {
            // The redeemed value is spread over the services by sale price. A zero subtotal adds
            // 0.
            Double servicePromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : service.getSalePrice() * point / customerReceiptInfo.getSubTotal();
            service.setRewardsExpense(service.getRewardsExpense() + servicePromotion);
        }
        // apply the point expense to every tech
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // Every tech gets the same setting value, not a share of the redemption.
            techReceiptInfo.setPointExpenseTech(pointExpense);
        }
        renderTechReceipts();
    }

    private void applyPromotion() {
        if (currentPromotion != null) {
            if (editPromotionCode.getText().toString().trim().length() > 0) {
                // The sync flag guards against a double apply.
                if (!sync.get()) {
                    sync.set(true);
                    // A promotion can't be added once any payment has been taken.
                    if (summaryReceiptInfo.getTotalPayment() > 0.0) {
                        String message = "Please remove payment by pressing:\n- Remove Payment\n- Void Card Payment.";
                        showDialog("Verify Payment", message);
                        sync.set(false);
                        return;
                    }
                    Customer customer = customerReceiptInfos.get(customerIndex).getCustomer();
                    // A customer with an id above 20 can't use a promotion that is bound to a
                    // different customer.
                    if (customer.getId() != null && customer.getId() > 20 && !customer.getId().equals(currentPromotion.getCustomerId()) && currentPromotion.getCustomerId() != null) {
                        showMessage("Promotion CAN NOT apply for other customer!");
                        sync.set(false);
                        return;
                    }

                    // A customer-bound promotion moves the receipt onto the promotion's customer.
                    // An id below 20 is kept as naId before it is replaced, and the promotion is
                    // marked used.
                    if (currentPromotion.getCustomerId() != null) {
                        long customerIdOld = customer.getId();
                        if (customer.getId() != null && customer.getId() < 20) {
                            customer.setNaId(customer.getId());
                        }
                        customer.setId(currentPromotion.getCustomerId());
                        customer.setFirstName(currentPromotion.getCustomerName());
                        customer.setPosId(mDatabase.getStation().getPosId());
                        updateCustomer(customer, customerIdOld);
                        currentPromotion.setStatus(PromotionStatus.USED);
                    }
                    addPromotion(customerReceiptInfos.get(customerIndex), currentPromotion);
                    addEventLogs(String.format("PROMOTION: %s for customer %s\n", currentPromotion.getPromoDisplay(),
                            customer.getFirstName()));
                    getPromotionForCust(customerIndex);
                    // Gift cards are loaded in the background only for a customer not already in
                    // customerReceiptGiftcards. In that case sync stays set here and is not
                    // cleared in this method.
                    if (isExistCustomer(customer) == false) {
                        loadGiftCardBG(customer);
                    } else {
                        sync.set(false);
                    }

                }
            }
        } else {
            editPromotionCode.requestFocus();
        }

    }

    /**
     * This checks only customers whose gift cards were already loaded.
     */
    private boolean isExistCustomer(Customer customer) {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptGiftcards) {
            if (customer.getId().equals(customerReceiptInfo.getCustomer().getId())) {
                return true;
            }
        }
        return false;
    }

    private void loadGiftCardBG(Customer customer) {
        new LoadGiftCardForCustomer(this).execute(customer);
    }

    // update summary receipt
    private void updateSummaryReceipt() {
        // Totals are zeroed before they are summed again, so repeated calls don't count anything
        // twice.
        summaryReceiptInfo.setGrandTotal(0.0);
        summaryReceiptInfo.setPromotion(0.0);
        summaryReceiptInfo.setDiscountCust(0.0);
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setDiscountCust(Double.valueOf(0.0));
            techReceiptInfo.setDiscount(Double.valueOf(0.0));
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            summaryReceiptInfo.setGrandTotal(summaryReceiptInfo.getGrandTotal()
                    + customerReceiptInfo.getTotal());
            summaryReceiptInfo.setDiscountCust(summaryReceiptInfo.getDiscountCust() + customerReceiptInfo.getDiscount());
            summaryReceiptInfo.setPromotion(summaryReceiptInfo.getPromotion() + customerReceiptInfo.getPromotion());

            updateDiscountForTechsFromCust(customerReceiptInfo);

        }

        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // The receipt-level discount is shared by each tech's net amount after promotion and
            // customer discount. Example: net 40, discount 10, grand total 100 gives 4. A zero
            // grand total leaves the discount at the 0 set above.
            if (summaryReceiptInfo.getGrandTotal() > 0) {
                techReceiptInfo.setDiscount((techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscountCust())
                        * summaryReceiptInfo.getDiscount()
                        / summaryReceiptInfo.getGrandTotal());
            }
            double discountExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
            // The general setting is only a default. A per-tech expense percent already set is
            // kept.
            if (techReceiptInfo.getDiscountExpenseTech() == null) {
                techReceiptInfo.setDiscountExpenseTech(discountExpense);
            }

            // Example: discount 4 plus customer discount 6 at 10% gives an expense of 1.
            techReceiptInfo.setDiscountExpense((techReceiptInfo.getDiscount() + techReceiptInfo.getDiscountCust()) * techReceiptInfo.getDiscountExpenseTech() / 100);
        }
        setRemainingTip();
        renderSummaryReceipt();
    }

    private void updateDiscountForTechsFromCust(CustomerReceiptInfo customerReceiptInfo) {
        double totalDiscountForTech = customerReceiptInfo.getDiscount();
        int index = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            Double techAmount = customerReceiptInfo.getTechAmountMap().get(techReceiptInfo.getTech().getId());
            if (techAmount == null) {
                continue;
            }
            // Every tech but the one at list position size - 1 gets a share in proportion to its
            // amount. That last one takes whatever discount is left, so the shares add up to the
            // customer discount exactly. Example: discount 10, subtotal 30, tech amounts 10 and 20
            // give 3.33 and 10 - 3.33 = 6.67. The index counts only techs that have an amount in
            // this customer's map.
            if (index < techReceiptInfoList.size() - 1) {
                double discountCustomerTech = customerReceiptInfo.getSubTotal() == 0 ? 0 : techAmount / customerReceiptInfo.getSubTotal()
                        * customerReceiptInfo.getDiscount();
                techReceiptInfo.setDiscountCust(techReceiptInfo.getDiscountCust() + discountCustomerTech);
                totalDiscountForTech -= discountCustomerTech;
            } else {
                techReceiptInfo.setDiscountCust(techReceiptInfo.getDiscountCust() + totalDiscountForTech);
            }
            index++;
        }
    }

}
