package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class FragmentPayment extends AbstractFragment {
    private View view;
    private TextView textEventLogs;
    private GiftCard currentGiftcard;
    private TextView textGiftcardBalance;
    private double tipAdjusted = 0;
    private Button btnAddTip;
    private LinearLayout btnEnableTipAdj;
    private EditText editCheckingNumber;

    public SumReceiptInfo summaryReceiptInfo;
    public List<Customer> customers = new ArrayList<>();
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public int customerIndex = -1;
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();

    private boolean verifyPayment() {
        // Amounts are compared as rounded cents so that floating-point sums such as 0.1 + 0.2
        // don't fail the check. The shortfall check is skipped whenever tipAdjusted is non-zero.
        if (tipAdjusted == 0 &&
                Math.round(summaryReceiptInfo.getTotalPayment() * 100) <
                        Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);

            TextView message = new TextView(getContext());
            message.setText("Please enter correct payment.");
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            message.setPadding(5, 5, 5, 5);
            layout.addView(message);

            TextView notes = new TextView(getContext());
            notes.setText("Notes: \"TOTAL PAYMENT\" must be equal or greater than \"TOTAL DUE\".");
            notes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            notes.setPadding(5, 5, 5, 5);
            layout.addView(notes);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Verify Payment");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(layout);
            builder.setNeutralButton("OK", null);
            // Dismissing the dialog resets sync so that another payment attempt can start.
            builder.setOnDismissListener(dialogInterface -> sync.set(false));
            builder.create().show();
            return false;
        }

        // Reached only when payment covers due plus tip; the tip split must then match the total
        // tip.
        if (notMatchTips()) {
            showDialog("Verify Payment", "Please correct Tech Tipping.");
            return false;
        }
        return true;
    }
    private boolean verifyPayment2Print() {
        boolean edit = false;
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO lastTransaction = getSaleOrAdjustFromForMulticards();

            // Printing is allowed despite a shortfall when one DataCap or PAX transaction exists
            // and the summary tip differs from its gratuity, or when there is no gratuity.
            if ((mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP) || mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX))
                    && summaryReceiptInfo.getTip() > 0 &&
                    multiTransactions.size() == 1 &&
                    !Objects.equals(summaryReceiptInfo.getTip(),
                            (lastTransaction != null ? lastTransaction.getGratuity() : null))) {
                edit = true;
            }
        }
        return edit || Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100);
    }

    private boolean verifyPayment2PrintMulti() {
        return Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100);
    }

    /**
     * True when tech tips don't sum to the summary tip at cent precision; for example, a tip of
     * 10.00 split 6.00 and 4.00 leaves 0 and gives false.
     */
    private boolean notMatchTips() {
        double tip = summaryReceiptInfo.getTip();
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            tip -= techReceiptInfo.getTip();
        }
        return Math.round(tip * 100) != 0;
    }

    private void clearPayments() {
        // Nothing to clear when no payment has been applied.
        if (summaryReceiptInfo.getTotalPayment() == 0) return;
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
        // With a DataCap transaction only non-bank payments are cleared, since card charges stay
        // on record.
        if (existedDataCap()) {
            summaryReceiptInfo.clearNonBankPayments();
        } else {
            summaryReceiptInfo.clearPayments();
        }
        Iterator<Payment> iterator = payments.iterator();
        while (iterator.hasNext()) {
            Payment payment = iterator.next();
            // Card payments are kept while a DataCap transaction exists
            if (payment.getType() != PaymentType.DISCOUNT &&
                    payment.getType() != PaymentType.USEPROMO &&
                    ((payment.getType() != PaymentType.CREDIT && payment.getType() != PaymentType.DEBIT) || !existedDataCap())) {

                // Removing a point payment reverses the redemption on the matching customer before
                // promotions are recalculated.
                if (payment.getType() == PaymentType.POINT) {
                    for (Customer customer : customers) {
                        if (customer.getId().equals(payment.getCustomerId())) {
                            customer.setTotalPointRedeemed(customer.getTotalPointRedeemed() - payment.getRedeemedPoint());
                            customer.setTotalMoneyRedeemed(customer.getTotalMoneyRedeemed() - payment.getTotal());
                            getPromotionForCust(customerIndex);
                        }
                    }
                }
                iterator.remove();
            }
        }
        giftcards.clear();
        currentGiftcard = null;
        textGiftcardBalance.setText("");
        Log.d("FragmentPayment", "payments: " + payments);
        // The separator check keeps repeated clears from stacking the same log line.
        if (!textEventLogs.getText().toString().endsWith("---\n")) {
            addEventLogs("--- CLEAR ALL PAYMENTS ---\n");
        }
        // With exactly one sale or adjust, the tip not yet on the bill becomes the pending
        // adjustment unless that transaction blocks adjustment.
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO transactionDTO = getSaleOrAdjustFromForMulticards();
            if (!transactionDTO.getAdjustPrevention())
                tipAdjusted = summaryReceiptInfo.getTip() - transactionDTO.getGratuityFromBill();
            else
                tipAdjusted = 0;
        } else {
            tipAdjusted = 0;
        }
        // Rewards are zeroed per customer and per service so that the receipts re-render without
        // redemptions.
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            customerReceiptInfo.setRedeemedAmt(0d);
            customerReceiptInfo.setRedeemedPoint(0);
            for (Service service : customerReceiptInfo.getServices()) {
                service.setRewardsExpense(0d);
            }
        }
        renderTechReceipts();
        renderSummaryReceipt();
        renderCustomerReceipts();
    }


    /**
     * When all techs but one have entered a tip, the remaining one gets the rest. For example, a
     * tip of 20.00 with entries of 8.00 and 5.00 gives the third tech 7.00.
     */
    public void setRemainingTip() {
        double tip = summaryReceiptInfo.getTip();
        TechReceiptInfo noTipTechReceiptInfo = null;
        int entered = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            if (techReceiptInfo.isEnterTip()) {
                tip = tip - techReceiptInfo.getTip();
                entered++;
            } else {
                noTipTechReceiptInfo = techReceiptInfo;
            }
        }
        if (noTipTechReceiptInfo != null && entered == techReceiptInfoList.size() - 1) {
            noTipTechReceiptInfo.setTip(tip);
            entered++;
        }
        // Once every tech has a tip, the entry flags are reset. An empty list also meets this and
        // changes nothing.
        if (entered == techReceiptInfoList.size()) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                techReceiptInfo.setEnterTip(false);
            }
        }
        // A zero summary tip wipes every tech tip, including values entered by hand.
        if (Math.round(summaryReceiptInfo.getTip() * 100) == 0) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                techReceiptInfo.setTip(0d);
                techReceiptInfo.setEnterTip(false);
            }
        }

        renderTechReceipts();
        btnAddTip.setVisibility(View.VISIBLE);
        btnEnableTipAdj.setVisibility(View.GONE);
        // Without techs there is nobody to tip, so the button is hidden.
        if (techReceiptInfoList.isEmpty()) {
            btnAddTip.setVisibility(View.INVISIBLE);
        }
    }

}
