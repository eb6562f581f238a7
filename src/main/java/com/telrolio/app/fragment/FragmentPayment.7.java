package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    private GeneralSetting generalSetting;

    private View view;

    private TextView currentCustName;
    private TextView textPromoPercent;
    private TextView textDiscountSum;
    private TextView txtMaxRedeem;
    private TextView txtCurrentPoint;
    private TextView promotionCustText;

    //payment list
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;

    private EditText editPaymentAmount;
    private EditText editCheckingNumber;
    private EditText editPromotionCode;
    private EditText editDiscount;

    private String paymentType = "CASH";

    // customer data
    public List<Customer> customers = new ArrayList<>();
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public SumReceiptInfo summaryReceiptInfo;

    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();

    public boolean isWaitCustomer = false;

    private EditText editGiftCardCode;

    /**
     * -1 means no customer has been selected yet.
     */
    public int customerIndex = -1;
    private Promotion currentPromotion;

    private Button btnSwitchDiscount, btnApplyDiscount;
    private TextView textGiftcardBalance;

    private GiftCard currentGiftcard;
    private TextView textEventLogs;

    /**
     * Replaces this customer's discount: existing ones are cleared first, and a PENDING DISCOUNT
     * is added only for a positive amount, so zero just removes it. The discount entry controls
     * are hidden either way.
     */
    public void updateDiscountPayment(double discountAmount, double discountPercent, Long customerId) {
        clearPaymentForDiscount(customerId);
        if (discountAmount > 0.0) {
            Payment discountPayment = new Payment();
            discountPayment.setType(PaymentType.DISCOUNT);
            discountPayment.setPercent(discountPercent);
            discountPayment.setTotal(discountAmount);
            discountPayment.setStatus(PaymentStatus.PENDING);
            discountPayment.setCustomerId(customerId);
            payments.add(discountPayment);
        }

        renderCustomerReceipts();
        editDiscount.setVisibility(View.GONE);
        btnApplyDiscount.setVisibility(View.GONE);
        btnSwitchDiscount.setVisibility(View.GONE);
        textDiscountSum.setVisibility(View.VISIBLE);
    }


    private void addPayment() {
        if (paymentType.isEmpty())
            return;
        double amount = NumberUtil.parseDouble(editPaymentAmount.getText().toString());

        if (amount == 0) {
            showDialog("Invalid Amount", "Amount must be greater than 0");
            editPaymentAmount.requestFocus();
            return;
        }

        Payment payment = new Payment();

        payment.setStatus(PaymentStatus.PENDING);

        switch (paymentType) {
            case "CASH":
                payment.setType(PaymentType.CASH);
                payment.setTotal(amount);

                summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + amount);

                // The first cash payment made before any tip is entered fixes the tip at 0 and
                // stops waiting on the customer.
                if (!summaryReceiptInfo.isEnterTip()) {
                    summaryReceiptInfo.setEnterTip(true);
                    summaryReceiptInfo.setTip(0.0);
                    isWaitCustomer = false;
                }

                // Settings are re-read on every cash payment, so a change to the rebate setting
                // applies without reopening the screen.
                generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                if (generalSetting.getEnableCashRebate()) {
                    // The rebate base is the smallest of non-card payments, total due, and balance
                    // due plus non-card payments. E.g. non-card 60, due 100, balance due 40 gives
                    // min(60, 100, 100) = 60; at a rate of 3 the rebate is 1.80.
                    double amountCashRebate = Math.min(
                            Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue()),
                            (summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments()));

                    amountCashRebate = (amountCashRebate * generalSetting.getCashRebateRate()) / 100.0;
                    summaryReceiptInfo.setCashRebate(amountCashRebate);

                }

                break;
            case "CREDIT":
                // When existedDataCap() is true, no card payment is recorded and the entry fields
                // keep their text.
                if (existedDataCap()) {
                    return;
                }
                // Card payments need at least four characters in the checking number; checks need
                // only three.
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CREDIT);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + amount);
                break;
            case "DEBIT":
                if (existedDataCap()) {
                    return;
                }
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }

                payment.setType(PaymentType.DEBIT);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + amount);
                break;
            case "CHECK":
                if (editCheckingNumber.getText().toString().length() < 3) {
                    showDialog("Warning", "Please enter ck number!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CHECK);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textCheckName.setText(String.format("Check (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + amount);

                break;

            case "GIFTCARD":

                if (this.currentGiftcard == null) {
                    showDialog("Invalid Giftcard", "Please enter VALID giftcard code!");
                    editGiftCardCode.requestFocus();
                    return;
                }
                ///compare remaining in currentgiftcard
                if (Math.round(amount * 100) > Math.round(currentGiftcard.getRemainingAmount() * 100)) {
                    showDialog("Invalid Amount", "Amount must be EQUAL or LESS than Gift Card Balance.");
                    editPaymentAmount.requestFocus();
                    return;
                }
                //Compare pay amount and remaining balance (total due plus tip minus payments)
                double balanceAmount = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                if (Math.round(amount * 100) > Math.round(balanceAmount * 100)) {
                    editPaymentAmount.requestFocus();
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(10, 10, 10, 10);

                    TextView textView = new TextView(getContext());
                    textView.setText("GC Amount must be EQUAL or LESS than");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setPadding(5, 5, 5, 5);
                    textView.setTextColor(Color.WHITE);
                    layout.addView(textView);

                    textView = new TextView(getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setText(String.format("$%s",FormatUtils.df2.format(balanceAmount)));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    textView.setPadding(5, 5, 5, 5);
                    layout.addView(textView);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Invalid Amount");

                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setView(layout);
                    alertDialog.setNeutralButton("OK", null);

                    alertDialog.create().show();

                    return;
                }
                double remaining = currentGiftcard.getRemainingAmount() - amount;
                // Keeps the card remainder at cents, e.g. 20.10 - 5.03 may come out as 15.069999…
                // and is stored as 15.07.
                remaining = Math.round(remaining * 100) / 100.0;

                payment.setType(PaymentType.USEGIFTCARD);
                // For gift card payments the checking number field carries the card's remaining
                // balance as text.
                payment.setCheckingNumber(FormatUtils.df2.format(remaining));
                payment.setGiftCode(currentGiftcard.getCode());
                payment.setGiftcardId(currentGiftcard.getId());
                payment.setCustomerId(currentGiftcard.getRecipientId());
                currentGiftcard.setUsedAmount(currentGiftcard.getUsedAmount() + amount);
                currentGiftcard.setRemainingAmount(remaining);
                // The payment total is the card's cumulative used amount after this charge, e.g.
                // 10.00 used earlier on this card object plus 5.00 now records 15.00.
                payment.setTotal(currentGiftcard.getUsedAmount());

                // Once the card is fully spent it is cleared, so the next GIFTCARD attempt hits
                // the null check until a new code is entered.
                if (remaining > 0) {
                    currentGiftcard.setStatus(GiftCardStatus.PARTIALUSED);
                    textGiftcardBalance.setText(FormatUtils.df2max.format(remaining));
                } else {
                    currentGiftcard.setStatus(GiftCardStatus.USED);
                    textGiftcardBalance.setText("");
                    editGiftCardCode.setText("");
                    currentGiftcard = null;
                }

                summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() + amount);

                break;
            case "OTHER PAYMENT":
                payment.setType(PaymentType.OTHER);
                payment.setTotal(amount);

                summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + amount);
                break;
        }

        payments.add(payment);

        // The log uses the typed text rather than the parsed amount, so it must be written before
        // the field is cleared below.
        addEventLogs((paymentType.equalsIgnoreCase("CASH") ? "CASH" : paymentType) + ": $ " + editPaymentAmount.getText().toString() + "\n");
        renderCustomerReceipts();
        renderSummaryReceipt();

        // Fields are cleared only after a payment is recorded; every early return leaves the entry
        // in place for correction.
        editPaymentAmount.getText().clear();
        editPaymentAmount.clearFocus();
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
    }

    /**
     * Reverts one customer's promotion. The first matching promotion goes back to ACTIVATED, the
     * first USEPROMO payment for that customer is dropped, and all per-service promotion figures
     * are zeroed.
     */
    public void removeCustomerPromotion(CustomerReceiptInfo custReceipt) {
        Long customerId = custReceipt.getCustomer().getId();
        for (Promotion pro : this.promotions) {
            if (pro.getCustomerId() != null && pro.getCustomerId().longValue() == customerId.longValue()) {
                pro.setStatus(PromotionStatus.ACTIVATED);
                break;
            }
        }
        for (Payment payment : this.payments) {
            if (payment.getType() == PaymentType.USEPROMO && payment.getCustomerId() != null && payment.getCustomerId().longValue() == customerId.longValue()) {
                // The break right after remove ends the for-each before its iterator is used
                // again, which avoids ConcurrentModificationException.
                this.payments.remove(payment);
                break;
            }
        }

        // Tech promo expenses must be reversed before the receipt's promotion list is cleared
        // below, or there would be nothing left to iterate.
        for (Promotion pro : custReceipt.getPromotions()) {
            setPromoExpenseForTechs(custReceipt, pro, false);
        }

        for (Service ser : custReceipt.getServices()) {
            ser.setPromotionType("");
            ser.setPromotionExpensePercent(0.0);
            ser.setPromotion(0.0);
            ser.setPromoExpense(0.0);
        }
        custReceipt.setPromotion(0.0);
        custReceipt.getPromotions().clear();

        addEventLogs("REMOVE PROMOTION for customer " + custReceipt.getCustomer().getFirstName() + "\n");
        // A customer carrying a naId is switched back to the placeholder identity "NA<naId>".
        if (custReceipt.getCustomer().getNaId() != null) {
            custReceipt.getCustomer().setId(custReceipt.getCustomer().getNaId());
            custReceipt.getCustomer().setFirstName("NA" + custReceipt.getCustomer().getNaId());
            currentCustName.setText(custReceipt.getCustomer().getFirstName());
        }

        getPromotionForCust(customerIndex);
        renderCustomerReceipts();
        renderTechReceipts();
    }

    /**
     * An index past the end wraps to 0. With no customers the method returns and customerIndex is
     * left unchanged.
     */
    public void getPromotionForCust(int index) {

        if(customers.isEmpty()) {
            return;
        }
        customerIndex = index;
        if (customerIndex >= customers.size()) {
            customerIndex = 0;
        }

        // This relies on customerReceiptInfos being indexed in step with customers.
        renderStarRating(customerReceiptInfos.get(customerIndex));

        Customer cust = customers.get(customerIndex);
        this.currentPromotion = cust.getPromotion();
        this.currentCustName.setText(cust.getFirstName());
        if (this.currentPromotion != null && this.currentPromotion.getStatus() == PromotionStatus.ACTIVATED) {
            this.textPromoPercent.setText(this.currentPromotion.getPromoDisplay());
            this.editPromotionCode.setText(FormatUtils.formatCode(this.currentPromotion.getCode()));
            this.promotionCustText.setText(this.currentPromotion.getCustomerName());
        } else {
            this.textPromoPercent.setText("");
            this.editPromotionCode.setText("");
            this.promotionCustText.setText("");
        }

        // reward points are shown only for real customers with a known phone number
        if(cust.getId() > 20L && cust.getPhone() != null && !cust.getPhone().toUpperCase().contains("XXX")) {
            String rewardFrom = "Point: ";
            // Balances are lifetime earned minus redeemed, e.g. 150 points earned and 40 redeemed
            // shows 110.
            int point = cust.getTotalPointEarnedAll() - cust.getTotalPointRedeemed();
            double value = cust.getTotalMoneyEarnedAll() - cust.getTotalMoneyRedeemed();

            txtCurrentPoint.setText(rewardFrom + FormatUtils.df0.format(point));
            String rewardTo = "Value: ";
            txtMaxRedeem.setText(rewardTo + FormatUtils.dfCurrency.format(value));
        }
        else
        {
            txtCurrentPoint.setText("");
            txtMaxRedeem.setText("");
        }

    }

    public void renderStarRating(CustomerReceiptInfo custRep)
    {
        // The star container uses INVISIBLE rather than GONE, so it keeps its layout space when
        // there is no rating.
        if(custRep.getCustomerRating() != null) {
            lblNumberStar.setText(FormatUtils.df0.format(custRep.getCustomerRating().intValue()));
            ((View)lblNumberStar.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)lblNumberStar.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    private TextView lblNumberStar ;

    /**
     * textEventLogs must sit directly inside a ScrollView or the cast fails. It scrolls to the
     * bottom so the newest entry stays visible.
     */
    public void addEventLogs(String log)
    {
        TextView text = textEventLogs;
        text.append(log);
        final ScrollView scrollView = ((ScrollView)text.getParent());
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
