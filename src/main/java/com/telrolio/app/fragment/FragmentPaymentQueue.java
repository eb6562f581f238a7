/*
 * Shows queued payment bills received as JSON and can open a detail popup for a single bill.
 * onViewCreated parses the "paymentqueues" argument into PaymentBillDTO objects and hands them,
 * together with this fragment, to a PaymentQueueAdapter. renderPaymentList forwards a bill to the
 * host payment screen's updatePaymentList. renderPaymentDetail builds a separate Dialog showing
 * the bill's amounts and one row per payment method. The host is set through setFragmentPayment;
 * when it is present, onStart calls its hideProcessing and onDestroy sets its sync to false.
 */
package com.telrolio.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentQueueAdapter;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentBillDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.telrolio.app.util.FormatUtils.df2;

public class FragmentPaymentQueue extends AbstractDialogFragment {

    private static final String TAG = FragmentPaymentQueue.class.getSimpleName();

    /**
     * Host payment screen. It may be null, and every use checks it first.
     */
    private FragmentPayment fragmentPayment;

    /**
     * The TypeToken keeps the generic element type that Gson needs. With List.class alone, erasure
     * would lose PaymentBillDTO and Gson would produce untyped maps.
     */
    private Type typeListDataCapTransaction = new TypeToken<List<PaymentBillDTO>>() {
    }.getType();

    private List<PaymentBillDTO> paymentBillList;

    /**
     * Starts with an empty list, so the field is non-null before onViewCreated replaces it with
     * the parsed queue.
     */
    public FragmentPaymentQueue() {
        this.paymentBillList = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
        }
        // Width is fixed at 1400 pixels, while height follows the list content.
        getDialog().getWindow().setLayout(1400, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(wmlp);
        return inflater.inflate(R.layout.fragment_payment_queue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments holding a "paymentqueues" string. Gson returns null for a null or
        // empty string, and the next check turns that into an empty list so the adapter always
        // receives a list.
        paymentBillList = new Gson().fromJson(getArguments().getString("paymentqueues"), typeListDataCapTransaction);
        if (paymentBillList == null) {
            paymentBillList = new ArrayList<>();
        }
        ListView listView = (ListView) view.findViewById(R.id.listPayments);

        PaymentQueueAdapter paymentQueueAdapter = new PaymentQueueAdapter(this.getContext(), paymentBillList);
        // Gives the adapter a reference back to this fragment alongside the parsed bills.
        paymentQueueAdapter.setFragmentPaymentQueue(this);
        listView.setAdapter(paymentQueueAdapter);

    }

    /**
     * Passes the bill to the host's updatePaymentList and does nothing when no host is set.
     */
    public void renderPaymentList(PaymentBillDTO payment) {
        if (getFragmentPayment() != null) {
            getFragmentPayment().updatePaymentList(payment);
        }
    }

    /**
     * Builds and shows a standalone detail dialog for one bill. Every money field that is null
     * prints as "$ 0.00" instead of being formatted.
     */
    public void renderPaymentDetail(PaymentBillDTO paymentBillDTO) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.payment_queue_detail_dialog, null);
        TextView tip = (TextView) view.findViewById(R.id.tip);
        tip.setText(paymentBillDTO.getTip() != null ? "$ " + df2.format(paymentBillDTO.getTip()) : "$ 0.00");

        TextView subTotal = (TextView) view.findViewById(R.id.subTotal);
        subTotal.setText(paymentBillDTO.getSubTotal() != null ? "$ " + df2.format(paymentBillDTO.getSubTotal()) : "$ 0.00");

        TextView extraCharge = (TextView) view.findViewById(R.id.extraChargeSum);
        extraCharge.setText(paymentBillDTO.getExtraCharge() != null ? "$ " + df2.format(paymentBillDTO.getExtraCharge()) : "$ 0.00");

        // The service fee, extra charge tax and card fee each keep their own row hidden whether or
        // not they are positive. Their amounts appear only combined in the taxes-and-fees total
        // below.
        TextView taxAndFees = (TextView) view.findViewById(R.id.textTaxAndFeeAmount);
        if (paymentBillDTO.getServiceFee() != null && paymentBillDTO.getServiceFee() > 0) {
            taxAndFees.setText("$ " + df2.format(paymentBillDTO.getServiceFee()));
            ((LinearLayout) taxAndFees.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) taxAndFees.getParent()).setVisibility(View.GONE);
        }

        TextView textExtraChargeTax = (TextView) view.findViewById(R.id.textExtraChargeTax);
        if (paymentBillDTO.getExtraChargeTax() != null && paymentBillDTO.getExtraChargeTax() > 0) {
            textExtraChargeTax.setText("$ " + df2.format(paymentBillDTO.getExtraChargeTax()));
            ((LinearLayout) textExtraChargeTax.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) textExtraChargeTax.getParent()).setVisibility(View.GONE);
        }

        TextView textCardFee = (TextView) view.findViewById(R.id.textCardFee);
        if (paymentBillDTO.getCardPaymentFee() != null && paymentBillDTO.getCardPaymentFee() > 0) {
            textCardFee.setText("$ " + df2.format(paymentBillDTO.getCardPaymentFee()));
            ((LinearLayout) textCardFee.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) textCardFee.getParent()).setVisibility(View.GONE);
        }

        // Taxes and fees sum the three optional charges, counting nulls as zero: a service fee of
        // 2.00, an extra charge tax of 1.00 and no card fee show "$ 3.00".
        double allTax = 0;

        if (paymentBillDTO.getServiceFee() != null) {
            allTax += paymentBillDTO.getServiceFee();
        }
        if (paymentBillDTO.getExtraChargeTax() != null) {
            allTax += paymentBillDTO.getExtraChargeTax();
        }
        if (paymentBillDTO.getCardPaymentFee() != null) {
            allTax += paymentBillDTO.getCardPaymentFee();
        }
        // Reuses the variable for the text view that shows the combined total.
        taxAndFees = (TextView) view.findViewById(R.id.taxesAndFees);
        taxAndFees.setText("$ " + df2.format(allTax));

        // The amount due is the sub total, extra charge and taxes and fees, without the tip, as the
        // payment screen counts its total due. Nulls count as zero.
        double due = allTax;
        // With the 3.00 above, a 20.00 sub total and a 5.00 extra charge, the due line reads "$
        // 28.00".
        if (paymentBillDTO.getSubTotal() != null) {
            due += paymentBillDTO.getSubTotal();
        }
        if (paymentBillDTO.getExtraCharge() != null) {
            due += paymentBillDTO.getExtraCharge();
        }
        TextView totalDue = (TextView) view.findViewById(R.id.totalDue);
        totalDue.setText("$ " + df2.format(due));

        TextView totalPayment = (TextView) view.findViewById(R.id.totalPayment);
        totalPayment.setText(paymentBillDTO.getTotalPayment() != null ? "$ " + df2.format(paymentBillDTO.getTotalPayment()) : "$ 0.00");

        TextView textChange = (TextView) view.findViewById(R.id.textChange);
        textChange.setText(paymentBillDTO.getChange() != null ? "$ " + df2.format(paymentBillDTO.getChange()) : "$ 0.00");

        final TextView textCash = (TextView) view.findViewById(R.id.textCash);
        final TextView textGiftCardName = (TextView) view.findViewById(R.id.textGiftcardName);
        final TextView textGiftCard = (TextView) view.findViewById(R.id.textGiftCard);
        final TextView textCreditCardName = view.findViewById(R.id.textCreditCardName);
        final TextView textCreditCard = view.findViewById(R.id.textCreditCard);
        final TextView textDebitCardName = view.findViewById(R.id.textDebitCardName);
        final TextView textDebitCard = view.findViewById(R.id.textDebitCard);
        final TextView textCheckName = view.findViewById(R.id.textCheckName);
        final TextView textCheck = view.findViewById(R.id.textCheck);
        final TextView textOther = view.findViewById(R.id.textOther);

        // Each payment method has one fixed row, made visible only when a detail of that type is
        // present. Two details of the same type write to the same row, so the later one replaces
        // the earlier.
        if (paymentBillDTO.getDetails() != null && !paymentBillDTO.getDetails().isEmpty()) {
            for (Payment payment : paymentBillDTO.getDetails()) {

                // Payment types without a case here leave every row unchanged.
                switch (payment.getType()) {
                    case CHECK:
                        ((LinearLayout) textCheckName.getParent()).setVisibility(View.VISIBLE);
                        // Check, credit and debit rows all show the payment's checking number in
                        // parentheses after their label.
                        textCheckName.setText("Check (" + payment.getCheckingNumber() + ")");
                        textCheck.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                    case CASH:
                        ((LinearLayout) textCash.getParent()).setVisibility(View.VISIBLE);
                        textCash.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                    case CREDIT:
                        ((LinearLayout) textCreditCardName.getParent()).setVisibility(View.VISIBLE);
                        textCreditCardName.setText("Card Payment (" + payment.getCheckingNumber() + ")");
                        textCreditCard.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                    case DEBIT:
                        ((LinearLayout) textDebitCardName.getParent()).setVisibility(View.VISIBLE);
                        textDebitCardName.setText("PIN Debit (" + payment.getCheckingNumber() + ")");
                        textDebitCard.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                    case USEGIFTCARD:
                        ((LinearLayout) textGiftCardName.getParent()).setVisibility(View.VISIBLE);
                        // Shows only the last five characters of the gift code, so this line needs
                        // a non-null code at least five characters long.
                        textGiftCardName.setText("Giftcard (" + payment.getGiftCode().substring(payment.getGiftCode().length() - 5) + ")");
                        textGiftCard.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                    case OTHER:
                        ((LinearLayout) textOther.getParent()).setVisibility(View.VISIBLE);
                        textOther.setText(payment.getTotal() != null ? "$ " + df2.format(payment.getTotal()) : "$ 0.00");
                        break;
                }
            }
        }

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Closing the detail popup sets this fragment's own sync to false, not the host's.
        dialog.setOnDismissListener((onDismiss) -> {
            sync.set(false);
        });
        dialog.show();
        // Sized after show() to 600 pixels wide, with height wrapping the content.
        dialog.getWindow().setLayout(600, LinearLayout.LayoutParams.WRAP_CONTENT);


    }


    /**
     * Sets the host's sync to false when this fragment is destroyed, before the parent's teardown
     * runs.
     */
    @Override
    public void onDestroy() {
        if (fragmentPayment != null) {
            fragmentPayment.sync.set(false);
        }
        super.onDestroy();
    }

    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;

    }

    public FragmentPayment getFragmentPayment() {
        return fragmentPayment;
    }
}
