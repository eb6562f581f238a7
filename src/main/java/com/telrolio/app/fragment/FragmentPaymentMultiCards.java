/*
 * Shows a dialog that lists the card transaction rows of one ticket and keeps the remaining amount
 * due and the tip balance current as rows change. Exactly one host fragment is expected to be set
 * before the view is built: the fix-ticket tip screen, the payment screen or the void/cancel
 * screen. Most branches check them in that order. onViewCreated derives the unpaid card total and
 * tip from the host's summary, subtracting rows whose existedDataCap() is true, and hands the rows
 * and this fragment to a MulticardAdapter. The public forwarding methods pass work to the host,
 * and close() writes tips back into the host's list, prunes rows and dismisses.
 */
package com.telrolio.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.MulticardAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import static com.telrolio.app.util.FormatUtils.df2;
import static com.telrolio.app.util.FormatUtils.round;

public class FragmentPaymentMultiCards extends AbstractDialogFragment {
    private static final String TAG = FragmentPaymentMultiCards.class.getSimpleName();

    /**
     * Payment-screen host; null unless setFragmentPayment was called, and it is the only host that
     * gets blank rows padded in and payCredit forwarded.
     */
    private FragmentPayment fragmentPayment;
    /**
     * Fix-ticket host; public, so callers may assign it directly instead of through the setter.
     */
    public FragmentFixTicketAdjTip fragmentFixTicketAdjTip;
    private TextView textTotalDue;
    private TextView textTipSum;
    private TextView textTipRemain;

    /**
     * When true, onViewCreated marks the fix-ticket rows editable and seeds gratuityFromBill,
     * shows the tip-remaining line, and the OK button asks for confirmation before closing.
     */
    private boolean isAdjustTip = false;
    public FragmentBankcardVoidCancel fragmentBankcardVoidCancel;
    /**
     * Created in onViewCreated; updateRemains dereferences it, so that method must not run before
     * the view exists.
     */
    MulticardAdapter multicardAdapter;

    public FragmentPayment getFragmentPayment() {
        return fragmentPayment;
    }

    public void setFragmentBankcardVoidCancel(FragmentBankcardVoidCancel fragmentBankcardVoidCancel) {
        this.fragmentBankcardVoidCancel = fragmentBankcardVoidCancel;
    }

    public void setAdjustTip(boolean adjustTip) {
        isAdjustTip = adjustTip;
    }

    public boolean isAdjustTip() {
        return isAdjustTip;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the processing indicator of only the first non-null host, in the same priority
        // order used everywhere else.
        if (fragmentFixTicketAdjTip != null) {
            fragmentFixTicketAdjTip.hideProcessing();
        } else if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
        } else if (fragmentBankcardVoidCancel != null) {
            fragmentBankcardVoidCancel.hideProcessing();
        }
        // Fixed 1000 by 600 pixel window; requireNonNull throws NullPointerException if the dialog
        // has no window.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(1000, 600);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Centers the dialog window; getDialog() must be non-null, so the fragment has to be shown
        // as a dialog.
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        Objects.requireNonNull(getDialog().getWindow()).setAttributes(layoutParams);
        return inflater.inflate(R.layout.fragment_multi_cards, container, false);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textTotalDue = view.findViewById(R.id.textTotalDue);
        textTipSum = view.findViewById(R.id.textTipSum);
        textTipRemain = view.findViewById(R.id.textTipRemain);
        TextView textAdjust = view.findViewById(R.id.textAdjust);
        TextView textHeader = view.findViewById(R.id.textHeader);

        double totalPrice = 0, totalTip = 0;

        double totalDue, tipTotal;
        if (fragmentFixTicketAdjTip != null) {
            // Card total = total due minus non-card payments minus card fee; e.g. 100.00 due,
            // 30.00 cash and a 2.00 fee leave 68.00 for cards.
            totalDue = fragmentFixTicketAdjTip.getSummary().getTotalDue() - fragmentFixTicketAdjTip.getSummary().getNonCardPayments()
                    - fragmentFixTicketAdjTip.getSummary().getCardPaymentFee();
            tipTotal = fragmentFixTicketAdjTip.getSummary().getTip();
        } else if (fragmentPayment != null) {
            totalDue = fragmentPayment.summaryReceiptInfo.getTotalDue() - fragmentPayment.summaryReceiptInfo.getNonCardPayments()
                    - fragmentPayment.summaryReceiptInfo.getCardPaymentFee();
            tipTotal = fragmentPayment.summaryReceiptInfo.getTip();
        } else if (fragmentBankcardVoidCancel != null) {
            totalDue = fragmentBankcardVoidCancel.getSummary().getTotalDue() - fragmentBankcardVoidCancel.getSummary().getNonCardPayments()
                    - fragmentBankcardVoidCancel.getSummary().getCardPaymentFee();
            tipTotal = fragmentBankcardVoidCancel.getSummary().getTip();
        } else {
            totalDue = 0;
            tipTotal = 0;
        }
        // Only the price is rounded to cents here; the tip stays unrounded until it is displayed.
        totalPrice = round(totalDue, 2);
        totalTip = tipTotal;

        NoScrollableGridView cardList = view.findViewById(R.id.cardList);
        List<DataCapTransactionDTO> cards = new ArrayList<>();

        if (fragmentFixTicketAdjTip != null) {
            for (DataCapTransactionDTO dataCapTransactionDTO : fragmentFixTicketAdjTip.getSummary().getMultiTransactions()) {
                // Mutates the host's own DTOs: every row, confirmed or not, gets its current
                // gratuity copied into gratuityFromBill and becomes editable.
                if (isAdjustTip) {
                    dataCapTransactionDTO.setGratuityFromBill(dataCapTransactionDTO.getGratuity());
                    dataCapTransactionDTO.setEditable(true);
                }
                // Only rows with existedDataCap() true are subtracted and listed. For example,
                // 68.00 due with a 12.00 tip, minus one card of 40.00 plus 5.00 tip, leaves 28.00
                // due and 7.00 tip.
                if (dataCapTransactionDTO.existedDataCap()) {
                    totalPrice -= dataCapTransactionDTO.getPurchase();
                    totalTip -= dataCapTransactionDTO.getGratuity();

                    cards.add(dataCapTransactionDTO);
                }
            }
        } else if (fragmentPayment != null) {
            for (DataCapTransactionDTO dataCapTransactionDTO : fragmentPayment.multiTransactions) {
                if (dataCapTransactionDTO.existedDataCap()) {
                    totalPrice -= dataCapTransactionDTO.getPurchase();
                    totalTip -= dataCapTransactionDTO.getGratuity();

                    cards.add(dataCapTransactionDTO);
                }
            }
        } else if (fragmentBankcardVoidCancel != null) {
            for (DataCapTransactionDTO dataCapTransactionDTO : fragmentBankcardVoidCancel.getSummary().getMultiTransactions()) {
                if (dataCapTransactionDTO.existedDataCap()) {
                    totalPrice -= dataCapTransactionDTO.getPurchase();
                    totalTip -= dataCapTransactionDTO.getGratuity();

                    cards.add(dataCapTransactionDTO);
                }
            }

        }


        // Overpayment is clamped to zero for the price, but a negative tip balance is passed on
        // unchanged.
        if (totalPrice < 0) {
            totalPrice = 0;
        }
        updateRemainDue(totalPrice, totalTip);


        // Void/cancel mode titles the dialog from isVoid and hides both tip lines, since only
        // whole transactions are reversed there.
        if (fragmentBankcardVoidCancel != null) {
            if (fragmentBankcardVoidCancel.isVoid) {
                textAdjust.setText("Void MultiCard");
                textHeader.setText("Void MultiCard");
            } else {
                textAdjust.setText("Cancel MultiCard");
                textHeader.setText("Cancel MultiCard");
            }

            ((View) textTipRemain.getParent()).setVisibility(View.GONE);
            ((View) textTipSum.getParent()).setVisibility(View.GONE);
        } else if (isAdjustTip) {
            textAdjust.setText("Tip Adjustment");
            textHeader.setText("Tip Adjustment");

            // The tip-remaining line is shown only in adjust mode; the normal payment view shows
            // the tip sum instead.
            updateTipBal(totalTip);
            ((View) textTipRemain.getParent()).setVisibility(View.VISIBLE);
            ((View) textTipSum.getParent()).setVisibility(View.GONE);
        } else {
            ((View) textTipRemain.getParent()).setVisibility(View.GONE);
            ((View) textTipSum.getParent()).setVisibility(View.VISIBLE);
        }

        // Pads the payment list to three rows of blank CREDIT transactions; the loop ends on list
        // size, not on i, so no rows are added when three or more exist.
        if (fragmentPayment != null) {
            for (int i = 0; cards.size() < 3; i++) {
                final DataCapTransactionDTO transactionDTO = new DataCapTransactionDTO();
                transactionDTO.setAcctType("CREDIT");
                // Only the first padding row is prefilled, and only if at least one cent is still
                // due. With 28.00 and 7.00 left, row two gets 28.00 plus 7.00 and row three stays
                // blank.
                if (i == 0 && Math.round(totalPrice * 100) > 0) {
                    transactionDTO.setPurchase(totalPrice);
                    transactionDTO.setEditable(true);
                    if (Math.round(totalTip * 100) > 0) {
                        transactionDTO.setGratuity(totalTip);
                    }
                    // Subtracts what the prefilled row now carries, so the tip balance given to
                    // the adapter excludes it.
                    totalTip -= transactionDTO.getGratuity();
                }
                cards.add(transactionDTO);
            }
        }


        // The adapter gets the leftover tip balance, but the full rounded card total and the
        // host's original tip as its totals.
        multicardAdapter = new MulticardAdapter(getContext(), cards).setFragmentPaymentMultiCards(this).setTipBalance(totalTip)
                .setTotalPrice(round(totalDue, 2)).setTotalTip(tipTotal);
        cardList.setAdapter(multicardAdapter);

        LinearLayout linearLayout = view.findViewById(R.id.btnOk);
        setButtonEffect(linearLayout, R.color.color_blue_light);
        linearLayout.setOnClickListener(view1 -> {
            // In adjust mode, OK lists each confirmed card's gratuityFromBill as HTML and asks for
            // confirmation. Confirming closes the dialog; declining only dismisses the prompt.
            if (isAdjustTip) {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                for (DataCapTransactionDTO dto : cards) {
                    if (dto.existedDataCap()) {
                        // Cards are numbered from 1 in list order; unconfirmed rows are skipped
                        // and not counted.
                        sb.append(String.format("<br>Card #%s (%s)\t\t\t\t\t<big><b>$ %s</b></big><br>",
                                ++count, dto.getAcctNo(), df2.format(dto.getGratuityFromBill())));
                    }
                }

                final Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.warning), sb.toString(),
                        view2 -> {
                            // Both buttons reset the inherited sync flag before acting, so the
                            // prompt does not leave it set.
                            sync.set(false);
                            dialog.dismiss();
                            close();
                        }, view3 -> {
                            sync.set(false);
                            dialog.dismiss();
                        });
            } else {
                close();
            }
        });
    }

    /**
     * Recomputes remaining due and tip after a row changes, then refreshes the adapter and labels.
     * The fix-ticket branch uses the passed totalTip as its tip base, the payment branch ignores
     * it and uses the summary tip, and a void/cancel host leaves both values at zero.
     */
    public void updateRemains(double totalTip) {

        double totalDue = 0, tipTotal = 0;

        if (fragmentFixTicketAdjTip != null) {
            totalDue = fragmentFixTicketAdjTip.getSummary().getTotalDue() - fragmentFixTicketAdjTip.getSummary().getNonCardPayments()
                    - fragmentFixTicketAdjTip.getSummary().getCardPaymentFee();
            tipTotal = totalTip;
            // Confirmed rows reduce the balances; unconfirmed rows whose purchase rounds to zero
            // cents are locked so they cannot be edited.
            for (DataCapTransactionDTO transactionDTO : fragmentFixTicketAdjTip.getSummary().getMultiTransactions()) {
                if (transactionDTO.existedDataCap()) {
                    totalDue -= transactionDTO.getPurchase();
                    tipTotal -= transactionDTO.getGratuity();

                    double gratuityFromBill = transactionDTO.getGratuityFromBill();
                } else { // not confirm.
                    // lock rows without an amount
                    if (Math.round(transactionDTO.getPurchase() * 100) == 0)
                        transactionDTO.setEditable(false);
                }
            }
        } else if (fragmentPayment != null) {
            totalDue = fragmentPayment.summaryReceiptInfo.getTotalDue() - fragmentPayment.summaryReceiptInfo.getNonCardPayments()
                    - fragmentPayment.summaryReceiptInfo.getCardPaymentFee();
            tipTotal = fragmentPayment.summaryReceiptInfo.getTip();

            for (DataCapTransactionDTO transactionDTO : fragmentPayment.multiTransactions) {
                if (transactionDTO.existedDataCap()) {
                    totalDue -= transactionDTO.getPurchase();
                    tipTotal -= transactionDTO.getGratuity();

                    double gratuityFromBill = transactionDTO.getGratuityFromBill();
                } else { // not confirm.
                    // lock rows without an amount
                    if (Math.round(transactionDTO.getPurchase() * 100) == 0)
                        transactionDTO.setEditable(false);
                }
            }

            MulticardAdapter adapter = multicardAdapter;
            // If the current row was voided, it is refilled with the remaining due and tip
            // (clamped at zero), so the balance can be charged again from that row.
            if (adapter.getItem(adapter.currentPosition).isVoided()) {
                adapter.getItem(adapter.currentPosition).setPurchase(totalDue >= 0 ? totalDue : 0);
                adapter.getItem(adapter.currentPosition).setGratuity(tipTotal >= 0 ? tipTotal : 0);
                // Bounds checks keep currentPosition + 1 and + 2 inside getCount(). Only the first
                // unconfirmed row after the current one is cleared and locked, looking at most two
                // rows ahead.
                if (multicardAdapter.currentPosition + 1 < multicardAdapter.getCount()) {
                    final DataCapTransactionDTO next = adapter.getItem(adapter.currentPosition + 1);
                    if (!next.existedDataCap()) {
                        next.setPurchase(0.0);
                        next.setGratuity(0.0);
                        next.setEditable(false);
                        next.setCmdStatus("");
                    } else if (multicardAdapter.currentPosition + 2 < multicardAdapter.getCount()) {
                        final DataCapTransactionDTO sec = adapter.getItem(adapter.currentPosition + 2);
                        if (!sec.existedDataCap()) {
                            sec.setPurchase(0.0);
                            sec.setGratuity(0.0);
                            sec.setEditable(false);
                            sec.setCmdStatus("");
                        }
                    }
                }
            } else {
                // Otherwise, a confirmed current row lets the adapter prepare the row after it.
                if (adapter.getItem(adapter.currentPosition).existedDataCap())
                    adapter.updateNextRow(adapter.currentPosition + 1);
            }
        }

        // Required after mutating the DTOs in place, or the grid keeps showing old amounts.
        multicardAdapter.notifyDataSetChanged();

        updateRemainDue(totalDue, tipTotal);
        updateTipBal(tipTotal);
    }

    /**
     * Rounds to cents. A positive amount is still owed and shown in red; zero or negative shows
     * the absolute value in white, e.g. -3.50 becomes round(350) / 100.0 = 3.5, formatted by df2.
     */
    private void updateRemainDue(double totalDue, double totalTip) {
        totalDue = round(totalDue, 2);
        totalTip = round(totalTip, 2);

        if (totalDue > 0) {
            textTotalDue.setTextColor(Color.RED);
            textTotalDue.setText(df2.format(Math.round(totalDue * 100) / 100.0));
        } else {
            textTotalDue.setText(df2.format(Math.round(totalDue * (-100)) / 100.0));
            textTotalDue.setTextColor(Color.WHITE);
        }


        if (totalTip > 0) {
            textTipSum.setText(df2.format(Math.round(totalTip * 100) / 100.0));
            textTipSum.setTextColor(Color.RED);
        } else {
            textTipSum.setText(df2.format(Math.round(totalTip * (-100)) / 100.0));
            textTipSum.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same sign rule as updateRemainDue, applied to the tip-remaining label that is visible in
     * adjust mode.
     */
    public void updateTipBal(double totalTip) {
        totalTip = round(totalTip, 2);

        if (totalTip > 0) {
            textTipRemain.setText(df2.format(Math.round(totalTip * 100) / 100.0));
            textTipRemain.setTextColor(Color.RED);
        } else {
            textTipRemain.setText(df2.format(Math.round(totalTip * (-100)) / 100.0));
            textTipRemain.setTextColor(Color.WHITE);
        }
    }

    /**
     * Finalizes the first matching host. Confirmed rows get gratuity set from gratuityFromBill and
     * summed, rows with an empty account number are removed, then the host finishes multicard
     * mode, clears sync and hides the keyboard.
     */
    @SuppressLint("DefaultLocale")
    public void close() {
        Dialog dialog = getDialog();
        double gratuity = 0.0;
        if (fragmentFixTicketAdjTip != null) {
            fragmentFixTicketAdjTip.hideProcessing();
            // ListIterator.remove deletes rows during the walk without a
            // ConcurrentModificationException; unfilled padding rows are dropped this way.
            for (ListIterator<DataCapTransactionDTO> iterator = fragmentFixTicketAdjTip.getSummary().getMultiTransactions().listIterator(); iterator.hasNext(); ) {
                final DataCapTransactionDTO index = iterator.next();
                if (index.existedDataCap()) {
                    index.setGratuity(index.getGratuityFromBill());
                    gratuity += index.getGratuityFromBill();
                }

                if (TextUtils.isEmpty(index.getAcctNo())) { // drop rows without a card
                    iterator.remove();
                }
            }
            // The fix-ticket host always takes the new tip in adjust mode, otherwise only when it
            // grew; e.g. card tips 5.00 and 4.00 sum to 9.00, which exceeds a summary tip of 7.00.
            if (isAdjustTip || gratuity > fragmentFixTicketAdjTip.getSummary().getTip()) {
                fragmentFixTicketAdjTip.enterTipTotal(gratuity);
            }
            fragmentFixTicketAdjTip.finishMulticard();
            fragmentFixTicketAdjTip.sync.set(false);
            ((InputMethodManager) Objects.requireNonNull(fragmentFixTicketAdjTip.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(textTipSum.getWindowToken(), 0);
        } else if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
            for (ListIterator<DataCapTransactionDTO> iterator = fragmentPayment.multiTransactions.listIterator(); iterator.hasNext(); ) {
                final DataCapTransactionDTO index = iterator.next();
                if (index.existedDataCap()) {
                    index.setGratuity(index.getGratuityFromBill());
                    gratuity += index.getGratuityFromBill();
                }

                if (TextUtils.isEmpty(index.getAcctNo())) { // drop rows without a card
                    iterator.remove();
                }
            }
            // The payment host only takes the summed tip when it exceeds the summary tip, never a
            // lower one.
            if (gratuity > fragmentPayment.getSummaryReceiptInfo().getTip()) {
                fragmentPayment.enterTipTotal(gratuity);
            }
            fragmentPayment.finishMulticard();
            fragmentPayment.sync.set(false);
            ((InputMethodManager) Objects.requireNonNull(fragmentPayment.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(textTipSum.getWindowToken(), 0);
        }
        // A separate if, not an else-if, so it runs after either branch above. It compares the
        // number of processed entries with the number of transactions.
        if (fragmentBankcardVoidCancel != null) {
            // With nothing processed the dialog just closes; with some but not all processed a
            // warning is shown and the dialog stays open.
            if (fragmentBankcardVoidCancel.processMap.size() == 0) {
                super.onDismiss(dialog);
            } else if (fragmentBankcardVoidCancel.processMap.size() < fragmentBankcardVoidCancel.getSummary().getMultiTransactions().size()) {
                if (fragmentBankcardVoidCancel.isVoid) {
                    showDialog(getString(R.string.warning), "All Transaction Must be VOIDED.");
                } else {
                    showDialog(getString(R.string.warning), "All Transaction Must be CANCELLED.");
                }
            } else if (fragmentBankcardVoidCancel.alert) {
                showDialog(getString(R.string.warning), "Please Contact Customer Support:\n<big><b>1.800.555.0199</b></big>", dialogInterface -> {
                    // The alert flag is cleared before dismissing, so a later close does not show
                    // the message again.
                    fragmentBankcardVoidCancel.alert = false;
                    onDismiss(getDialog());
                    dismiss();
                });
            } else {
                // Once every transaction is processed, the host redraws before this dialog is
                // dismissed.
                fragmentBankcardVoidCancel.renderNewView();
                super.onDismiss(dialog);
            }
        } else {
            super.onDismiss(dialog);
        }
    }

    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    public void setFragmentFixTicketAdjTip(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
        this.fragmentFixTicketAdjTip = fragmentFixTicketAdjTip;
    }

    /**
     * Goes to the payment host if set, otherwise to the fix-ticket host, so one of the two must be
     * set or this throws NullPointerException.
     */
    public void adjustTip(final DataCapTransactionDTO dataCapTransactionDTO, double adjustTip, final double totalDue, MulticardAdapter adapter) {
        if (fragmentPayment != null) {
            fragmentPayment.adjustTip(dataCapTransactionDTO, adjustTip, totalDue, adapter);
        } else {
            fragmentFixTicketAdjTip.adjustTip(dataCapTransactionDTO, adjustTip, totalDue, adapter);
        }
    }

    /**
     * Forwards to each of the payment and void/cancel hosts that is set, possibly both; a
     * fix-ticket host receives nothing.
     */
    public void voidPayment(final DataCapTransactionDTO dataCapTransactionDTO, MulticardAdapter adapter) {
        if (fragmentPayment != null) {
            fragmentPayment.voidPayment(dataCapTransactionDTO, adapter);
        }
        if (fragmentBankcardVoidCancel != null) {
            fragmentBankcardVoidCancel.voidPayment(dataCapTransactionDTO, adapter);
        }
    }

    /**
     * Only the payment host can charge a card; with any other host this does nothing.
     */
    public void payCredit(final DataCapTransactionDTO dataCapTransactionDTO, double price, double totalDue, MulticardAdapter adapter) {
        if (fragmentPayment != null) {
            fragmentPayment.payCredit(dataCapTransactionDTO, price, totalDue, adapter);
        }
    }
}
