package com.telrolio.app.presenter;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.FixTicketCustomerReceiptAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HibernationPresenter extends AbstractPresenter {

    private LocalDatabase mDatabase;
    private LinearLayout customerReceiptsLayout;

    /**
     * Builds the customer-facing receipt for a bill and an optional fixed ticket. The receipt
     * screen is prepared before the null check, so a null bill still gets the screen but none of
     * its fields are filled.
     */
    public void renderFixedSummary(Bill bill, FixTicket fixTicket) {
        this.makeCustomerReceiptScreen();
        if (bill == null) {
            return;
        }
        ListView listCustomerReceipts = ((ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts));
        FixTicketCustomerReceiptAdapter adapter = new FixTicketCustomerReceiptAdapter(getContext(), R.layout.adapter_fix_ticket_customer_receipt_opposite, bill.getCustomerBills());
        adapter.setServiceReceiptType(ServiceReceiptType.CUSTOMER_SCREEN);
        adapter.setSelected(-1);
        listCustomerReceipts.setAdapter(adapter);

        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        ((TextView) customerReceiptsLayout.findViewById(R.id.receiptName)).setText(String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())));
        ((TextView) customerReceiptsLayout.findViewById(R.id.receiptDate)).setText(DateUtil.formatDate(new Date(), "MM/dd | hh:mm a"));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textGrandTotal)).setText(FormatUtils.df2.format(bill.getGrandTotal()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textExtraCharge)).setText(FormatUtils.df2.format(bill.getExtraCharge()));
        TextView textViewGiftCardSales = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCardSales);
        ListView recipientPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listGiftcard);

        textViewGiftCardSales.setText(FormatUtils.df2.format(bill.getGcSales()));
        // The amount is written even when zero, but the row shows only for positive gift card
        // sales.
        if (bill.getGcSales() > 0) {
            ((View) textViewGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textViewGiftCardSales.getParent()).setVisibility(View.GONE);
        }

        // A bill without a gift card payment hides the recipient list entirely.
        if (bill.getGiftCardPayment() != null) {
            recipientPayment.setAdapter(new PaymentGiftcardSalesAdapter(getContext(), bill.getGiftCardPayment().getListRecipients()).setScreenType(ScreenType.OPPOSITE1));
            ((View) recipientPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) recipientPayment.getParent()).setVisibility(View.GONE);
        }

        TextView textTaxAndFeeAmount = (TextView) customerReceiptsLayout.findViewById(R.id.textTaxAndFeeAmount);
        TextView textTaxAndFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textTaxAndFeeName);

        TextView textExtraChargeTaxName = (TextView) customerReceiptsLayout.findViewById(R.id.textExtraChargeTaxName);
        TextView textExtraChargeTax = (TextView) customerReceiptsLayout.findViewById(R.id.textExtraChargeTax);

        TextView textCardFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textCardFeeName);
        TextView textCardFee = (TextView) customerReceiptsLayout.findViewById(R.id.textCardFee);

        TextView textConvenientFee = (TextView) customerReceiptsLayout.findViewById(R.id.textConvenientFee);
        TextView textConvenientFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textConvenientFeeName);

        TextView textCd = (TextView) customerReceiptsLayout.findViewById(R.id.textCd);
        TextView textCdName = (TextView) customerReceiptsLayout.findViewById(R.id.textCdName);
        TextView textFee = (TextView) customerReceiptsLayout.findViewById(R.id.textFee);
        TextView textFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textFeeName);

        // The convenient fee row shows only for a positive fee. Its name is read from the general
        // setting, not from the bill.
        if (bill.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(bill.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        ((View) textFeeName.getParent()).setVisibility(View.GONE);
        ((View) textCdName.getParent()).setVisibility(View.GONE);

        // Both rows were hidden just above, so each branch only has to show what it needs. When cd
        // is disabled, the fee row also stays hidden.
        if (bill.getCd() > 0.0) {
            if (bill.isWaive()) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // For a waived bill, the same computed amount is shown twice: as a negative
                // discount and as a positive fee, so the two lines offset each other on screen.
                double cardPayment = bill.getCardPayment();
                // the discount base is the card payment, capped by the total due and by the balance plus card payment
                double minCardPayment = Math.min(cardPayment, bill.getTotalDue());
                minCardPayment = Math.min(minCardPayment, bill.getBalanceDue() + cardPayment);
                // Example: card payment 50.00, total due 40.00, balance due -5.00 gives min(50,
                // 40) = 40, then min(40, 45) = 40. With a rate of 3, the result is 40 * 3 / 100 =
                // 1.20.
                String cd = FormatUtils.df2.format(FormatUtils.round(minCardPayment * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            } else {
                // For a bill that is not waived, the discount line reads 0.00 and the fee line
                // carries the bill's own cd amount instead of a computed one.
                String cd = FormatUtils.df2.format(0);
                textCd.setText(cd);
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(FormatUtils.df2.format(bill.getCd()));
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            // With no cd on the bill, the rows stay hidden unless the setting enables cd. If it
            // does, the amount is computed like the waived case, but its base is the non-card
            // payments rather than the card payment.
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // Example: non-card payments 30.00, total due 80.00, balance due 50.00 give
                // min(30, 80) = 30, then min(30, 80) = 30. A rate of 4 then shows 1.20.
                double nonCardPayment = bill.getNonCardPayments();
                double minNonCardPayment = Math.min(nonCardPayment, bill.getTotalDue());
                minNonCardPayment = Math.min(minNonCardPayment, bill.getBalanceDue() + nonCardPayment);
                String cd = FormatUtils.df2.format(FormatUtils.round(minNonCardPayment * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            }
        }


        // The text is filled only when this setting is on. The row's visibility below depends only
        // on the service fee amount.
        if (setting.getApplyTaxServiceOnly()) {
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(bill.getServiceFee()));
            // Here %% prints a literal percent sign after the formatted rate.
            textTaxAndFeeName.setText(String.format(setting.getServiceFeeName() + " (%s%%)", FormatUtils.df2max.format(bill.getServiceFeeRate())));
        }

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // The row is hidden first and shown again only for a positive fee, so a value left over
        // from an earlier bill cannot stay visible.
        if (bill.getServiceFee() > 0) {
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        if (setting.getApplyTaxExtraOnly()) {
            textExtraChargeTax.setText(FormatUtils.df2.format(bill.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(bill.getExtraChargeTaxRate())));
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        // Same hide-then-show order as the service fee row, keyed on the extra charge tax amount.
        if (bill.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        // The card fee text is set only when the fee applies. A fixed rate is shown as a
        // percentage, and otherwise the configured name is used.
        if (setting.getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(bill.getCardPaymentFee()));
            if (setting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(bill.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(setting.getCardPaymentFeeName());
            }
        }
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        // Row visibility follows the fee amount, whatever the setting flags are.
        if (bill.getCardPaymentFee() > 0) {
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        ((TextView) customerReceiptsLayout.findViewById(R.id.textDiscountSum)).setText(bill.getDiscount() > 0 ? "-" + FormatUtils.df2.format(bill.getDiscount()) : "0.00");
        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalDue)).setText(FormatUtils.df2.format(bill.getTotalDue()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalDueNew)).setText(FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));

        TextView textTipValue = (TextView) customerReceiptsLayout.findViewById(R.id.textTip);
        // The tip row is always visible, even when the tip is zero.
        textTipValue.setText(FormatUtils.df2.format(bill.getTip()));
        ((LinearLayout) textTipValue.getParent()).setVisibility(View.VISIBLE);

        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalPayment)).setText(FormatUtils.df2.format(bill.getTotalPaymentUI()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textChange)).setText(bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");

        LinearLayout layoutCash = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCash);
        // This counts the payment rows made visible below, and the count picks how many blank
        // filler rows appear at the end. A refunded (negative) card payment, the multi-card list
        // and the gift card list are shown without being counted.
        int count = 0;
        // Cash is tested with != 0, so a negative cash amount is also shown and counted. The other
        // payment rows need a positive amount.
        if (bill.getCash() != 0) {
            layoutCash.setVisibility(View.VISIBLE);
            TextView textCash = (TextView) customerReceiptsLayout.findViewById(R.id.textCash);
            textCash.setText(FormatUtils.df2.format(bill.getCash()));
            count++;
        } else {
            layoutCash.setVisibility(View.GONE);
        }

        LinearLayout layoutCashRebate = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
        if (bill.getCashRebate() != 0) {
            layoutCashRebate.setVisibility(View.VISIBLE);
            count++;
            TextView textCashRebate = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebate);
            TextView textCashRebateName = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebateName);
            // The cash rebate is shown in parentheses and counts as a payment row.
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));
            textCashRebateName.setText(setting.getCashRebateName());
        } else {
            layoutCashRebate.setVisibility(View.GONE);
        }

        LinearLayout layoutCreditCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
        TextView tvCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvCreditCard);
        TextView textCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.textCreditCard);
        if (bill.getCreditCard() > 0) {
            layoutCreditCard.setVisibility(View.VISIBLE);
            count++;
            tvCreditCard.setText(String.format("%s (%s)", "Card Payment", bill.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(bill.getCreditCard()));
        } else if (bill.getCreditCard() < 0) {
            tvCreditCard.setText(String.format("%s (%s)    REFUNDED", "Card Payment", bill.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(bill.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        //show multi card on card payment
        ListView listViewCardPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listCardPayment);
        // With more than one transaction, each card is listed separately. The single label drops
        // the card number set above, since one number would not cover them all.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter cardAdapterInvoice = new PaymentMulticardAdapter(getContext(), bill.getMultiTransactions());
            cardAdapterInvoice.setScreenType(ScreenType.OPPOSITE1);
            listViewCardPayment.setAdapter(cardAdapterInvoice);
            ((View) listViewCardPayment.getParent()).setVisibility(View.VISIBLE);
            tvCreditCard.setText("Card Payment");
        } else {
            ((View) listViewCardPayment.getParent()).setVisibility(View.GONE);
        }
        LinearLayout layoutGiftCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
        if (bill.getGiftCard() > 0) {
            layoutGiftCard.setVisibility(View.VISIBLE);
            count++;
            TextView textGiftCard = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCard);
            textGiftCard.setText(FormatUtils.df2.format(bill.getGiftCard()));
        } else {
            layoutGiftCard.setVisibility(View.GONE);
        }

        //show multi card on gift card payment
        ListView listViewGiftCardPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listGiftCardPayment);
        List<Payment> listTemp = new ArrayList<>();
        // This assumes the bill's payment list is never null. An empty list simply hides the gift
        // card list.
        for (Payment p : bill.getPayments()) {
            if (p.getType() == PaymentType.USEGIFTCARD)
                listTemp.add(p);
        }
        // The gift card list shows only if gift card payments exist and the gift card total is
        // positive. Either condition alone leaves it hidden.
        if (listTemp.size() > 0 && bill.getGiftCard() > 0) {
            PaymentAdapter giftcardAdapterInvoice = new PaymentAdapter(getContext(), listTemp);
            giftcardAdapterInvoice.setScreenType(ScreenType.OPPOSITE1);
            listViewGiftCardPayment.setAdapter(giftcardAdapterInvoice);
            ((View) listViewGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listViewGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutDebitCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
        if (bill.getDebitCard() > 0) {
            layoutDebitCard.setVisibility(View.VISIBLE);
            count++;
            TextView tvDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvDebitCard);
            tvDebitCard.setText("PIN Debit");
            TextView textDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.textDebitCard);
            textDebitCard.setText(FormatUtils.df2.format(bill.getDebitCard()));
        } else {
            layoutDebitCard.setVisibility(View.GONE);
        }

        LinearLayout layoutCheck = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCheck);
        if (bill.getCheckAmount() > 0) {
            layoutCheck.setVisibility(View.VISIBLE);
            count++;
            TextView tvCheck = (TextView) customerReceiptsLayout.findViewById(R.id.tvCheck);
            tvCheck.setText(String.format("%s (%s)", "Check", bill.getCardNumber(PaymentType.CHECK)));
            TextView textCheck = (TextView) customerReceiptsLayout.findViewById(R.id.textCheck);
            textCheck.setText(FormatUtils.df2.format(bill.getCheckAmount()));
        } else {
            layoutCheck.setVisibility(View.GONE);
        }

        LinearLayout layoutOther = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutOther);
        if (bill.getOtherPayment() > 0) {
            layoutOther.setVisibility(View.VISIBLE);
            count++;
            TextView textOther = (TextView) customerReceiptsLayout.findViewById(R.id.textOther);
            textOther.setText(FormatUtils.df2.format(bill.getOtherPayment()));
        } else {
            layoutOther.setVisibility(View.GONE);
        }

        TextView textOtherPayment1 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment1);
        TextView textOtherPayment2 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment2);
        TextView textOtherPayment3 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment3);
        TextView textOtherPayment4 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment4);
        TextView textOtherPayment5 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment5);

        // Each of the five other payment fields gets its own row, shown in parentheses and counted
        // only when positive.
        if (bill.getOtherPayment1() > 0) {
            count++;
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1())));
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment2() > 0) {
            count++;
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2())));
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment3() > 0) {
            count++;
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3())));
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment4() > 0) {
            count++;
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4())));
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment5() > 0) {
            count++;
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5())));
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        TextView pointText = (TextView) customerReceiptsLayout.findViewById(R.id.textPoint);
        TextView redeemedText = (TextView) customerReceiptsLayout.findViewById(R.id.textRedeemValue);
        // Redeemed points count as a payment row. The whole points row is hidden when nothing was
        // redeemed.
        if (bill.getRedeemedAmt() > 0) {
            count++;
            redeemedText.setText(FormatUtils.df2.format(bill.getRedeemedAmt()));
            ((View) pointText.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) pointText.getParent()).setVisibility(View.GONE);
        }

        // The payment rows counted above are padded with blank rows so that at least three rows
        // always show. A count of 0 shows all three blanks, 1 shows two, 2 shows one, and 3 or
        // more shows none.
        if (count == 0) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count == 1) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count == 2) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count >= 3) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
        }

        TextView textViewRefund = (TextView) customerReceiptsLayout.findViewById(R.id.textRefund);
        TextView textViewRefundName = (TextView) customerReceiptsLayout.findViewById(R.id.textRefundName);
        // With a null ticket, the refund row is left as it was. A zero amount uses INVISIBLE
        // rather than GONE, so the row keeps its space in the layout.
        if (fixTicket != null) {
            if (fixTicket.getRefundAmount() != 0) {
                textViewRefund.setText(FormatUtils.df2.format(fixTicket.getRefundAmount()));
                // A negative amount is money returned (red). A positive amount is still owed
                // (green).
                if (fixTicket.getRefundAmount() < 0) {
                    textViewRefundName.setText("REFUND");
                    textViewRefundName.setTextColor(Color.RED);
                    textViewRefund.setTextColor(Color.RED);
                } else {
                    textViewRefundName.setText("EXTRA DUE");
                    textViewRefundName.setTextColor(Color.GREEN);
                    textViewRefund.setTextColor(Color.GREEN);
                }
                ((ViewGroup) textViewRefund.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) textViewRefund.getParent()).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A key that matches an existing customer mobile is rejected with a message, and no search is
     * started. Otherwise the search runs with the last clicked button as its position.
     */
    public void searchCustomer(String key, int lastButtonClick) {
        if (existedCustMobile(key)) {
            requiredFieldInForm("Mobile CANNOT be Identical. \r\nPlease Re-enter a Different Mobile.");
            return;
        }
        new SearchCustomerInfoTask().setmReference(this).setPosition(lastButtonClick).execute(key);
    }

}
