package com.telrolio.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.telrolio.app.R;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentGiftCardPayment extends AbstractFragment {
    private View view;
    private AlertDialog printDialog;

    private boolean isCompleteTransaction = false;

    private List<Payment> payments = new ArrayList<>();

    public SumGiftCardReceiptInfo summaryReceiptInfo;

    public boolean isMsgInputFinish = true;

    private void renderPaymentFromCache() {
        // Adds onto the summary's current totals, so running this again counts the same payments
        // twice. Payment types not listed here are left out of the summary.
        for (Payment payment : payments) {
            switch (payment.getType().name()) {
                case "CASH_GIFTCARD":
                    summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + payment.getTotal());
                    break;
                case "CHECK_GIFTCARD":
                    summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + payment.getTotal());
                    break;
                case "CREDIT_GIFTCARD":
                    summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + payment.getTotal());
                    break;
                case "DEBIT_GIFTCARD":
                    summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + payment.getTotal());
                    break;
                case "OTHER_GIFTCARD":
                    summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + payment.getTotal());
                    break;
            }
        }
    }

    private boolean verifyPayment2Print() {
        // Compares whole cents, because adding double amounts can fall just short. For example,
        // 20.00 + 3.10 may come out as 23.0999…, and rounding both sides to 2310 lets an exact
        // payment pass. A shortfall also resets sync.
        if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) < Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            sync.set(false);
            return false;
        }
        return true;
    }

    private boolean verifyPayment() {
        // A transaction cannot complete while the customer is still typing the recipient message.
        if (!isMsgInputFinish) {
            showDialog(getContext().getString(R.string.warning), "Please wait for customer to\nfinish with the message to recipient(s).");
            return false;
        }
        // Payment must cover the total due plus tip
        if (summaryReceiptInfo.getTotalPayment() < summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) {
            showDialog("Verify Payment", "Can not complete transaction, the payment amount should be equal the total amount");
            return false;
        }
        return true;
    }

    /**
     * R prints the merchant copy, C the customer copy, RC both. An empty value means none was
     * chosen.
     */
    String printType = "";

    private static void showPrintDialog(FragmentGiftCardPayment payment) {
        LinearLayout linearLayout = new LinearLayout(payment.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(20, 20, 20, 20);

        Button button = new Button(payment.getContext());
        button.setText("MERCHANT");
        button.setTextColor(Color.WHITE);
        button.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setPadding(10, 10, 10, 10);
        setButtonEffect(button, R.color.color_blue);
        button.setOnClickListener(v -> {
            payment.printType = "R";
            payment.printDialog.dismiss();
        });

        Button button2 = new Button(payment.getContext());
        button2.setText("CUSTOMER");
        button2.setTextColor(Color.WHITE);
        button2.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button2.setPadding(10, 10, 10, 10);
        setButtonEffect(button2, R.color.color_blue);
        button2.setOnClickListener(v -> {
            payment.printType = "C";
            payment.printDialog.dismiss();
        });
        linearLayout.addView(button);
        linearLayout.addView(button2);
        // Layout params exist only once the button has been added to the LinearLayout, so sizes
        // are set after addView.
        button.getLayoutParams().width = 150;
        button.getLayoutParams().height = 60;
        button2.getLayoutParams().width = 150;
        button2.getLayoutParams().height = 60;
        ((ViewGroup.MarginLayoutParams) button2.getLayoutParams()).setMargins(20, 0, 0, 0);
        Button button3 = new Button(payment.getContext());
        button3.setText("BOTH");
        button3.setTextColor(Color.WHITE);
        button3.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button3.setPadding(10, 10, 10, 10);
        setButtonEffect(button3, R.color.color_blue);
        button3.setOnClickListener(v -> {
            payment.printType = "RC";
            payment.printDialog.dismiss();
        });
        linearLayout.addView(button3);
        button3.getLayoutParams().width = 150;
        button3.getLayoutParams().height = 60;
        ((ViewGroup.MarginLayoutParams) button3.getLayoutParams()).setMargins(20, 0, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(payment.getContext());
        builder.setTitle("Please select to PRINT Receipt:");
        // Not cancelable, so the user must pick a copy or press CANCEL.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(linearLayout);
        // CANCEL skips printing but still completes and clears the transaction.
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            payment.sync.set(false);
            payment.completeAndCleanTransaction();
        });
        payment.printDialog = builder.create();
        // Every exit from the dialog ends here, including the copy buttons and CANCEL. An empty
        // printType means no copy was picked, so nothing prints. The printer gets one reinitialize
        // attempt; if it is still not connected, the transaction completes without a receipt.
        payment.printDialog.setOnDismissListener(dialog -> {
            payment.sync.set(false);
            if (!payment.printType.isEmpty()) {
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(payment.getContext());
                    if (!PrinterFactory.checkConnection()) {
                        payment.showMessage("PRINTER IS NOT CONNECTED");
                        payment.completeAndCleanTransaction();
                        return;
                    }
                }
                (new PrintTask(payment)).execute();
            }
        });
        payment.printDialog.show();
    }

    private void returnGiftCardScreen() {
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        // Dialogs are closed only on a multi-display setup while the hibernation screen is
        // showing.
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing()) {
            if (wp.getHibernationPresenter() != null) {
                wp.getHibernationPresenter().closeAllDialog();
            }
        }

        displayHibernationScreen();

        Intent intent = new Intent();
        if (isCompleteTransaction) {
            intent.putExtra("COMPLETE_GK_TRAN", "TRUE");
        } else {
            intent.putExtra("COMPLETE_GK_TRAN", "FALSE");
        }
        // The result reaches the target fragment before this fragment is popped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // With an empty back stack there is nothing to pop, so the main screen is shown instead.
        if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            backMainScreen();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void printCustomer() {
        printReceipt(true, getContext().getString(R.string.customer_copy));
    }

    private void printRetailer() {
        printReceipt(true, getContext().getString(R.string.retailer_copy));
    }

    private void completeAndCleanTransaction() {
        summaryReceiptInfo.clearPayments();
        payments.clear();
        if (getArguments() != null) {
            getArguments().clear();
        }
        // Must be set before returnGiftCardScreen, which reports it to the target fragment as
        // COMPLETE_GK_TRAN.
        isCompleteTransaction = true;
        returnGiftCardScreen();
    }

    private void printReceipt(boolean isCustomerCopy, String strCustomerCopy) {
        printReceipt("", isCustomerCopy, strCustomerCopy);
    }
}
