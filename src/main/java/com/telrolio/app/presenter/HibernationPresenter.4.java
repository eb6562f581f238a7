package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.adapter.HibernationCustomerEnterAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.List;

public class HibernationPresenter extends AbstractPresenter {

    private LocalDatabase mDatabase;

    private LinearLayout customerReceiptsLayout;
    private Button button1;
    private AlertDialog confirmEnterTipDialog;
    private HibernationCustomerEnterAdapter adapter;

    /**
     * Fills the customer receipt screen with the summary figures and payment rows,
     * and asks the customer for a tip when the tip line is enabled and no tip was entered yet.
     */
    public void renderSummary(final SumReceiptInfo info, final List<Payment> lstPayment, final FragmentPayment fragmentPayment) {
        // Every view below is looked up in customerReceiptsLayout, so this call must come first.
        makeCustomerReceiptScreen();
        TextView rcpReceiptName = customerReceiptsLayout.findViewById(R.id.receiptName);
        rcpReceiptName.setText(String.format("#%s", FormatUtils.formatBillNo(info.getReceiptNo())));
        TextView rcpReceiptDate = customerReceiptsLayout.findViewById(R.id.receiptDate);
        rcpReceiptDate.setText(DateUtil.formatDate(info.getDate(), "MM/dd | hh:mm a"));

        TextView textGrandTotal = customerReceiptsLayout.findViewById(R.id.textGrandTotal);
        textGrandTotal.setText(FormatUtils.df2.format(info.getGrandTotal()));

        TextView textExtraCharge = customerReceiptsLayout.findViewById(R.id.textExtraCharge);
        textExtraCharge.setText(FormatUtils.df2.format(info.getExtraCharge()));

        //gift card sales
        TextView textGiftcardSales = customerReceiptsLayout.findViewById(R.id.textGiftCardSales);
        ListView listGiftcard = customerReceiptsLayout.findViewById(R.id.listGiftcard);
        if (info.getGiftcardSales() > 0) {
            // This expects a gift card payment transaction to be present whenever gift card sales
            // are positive.
            listGiftcard.setAdapter(new PaymentGiftcardSalesAdapter(this.getContext(), info.getGiftCardPaymentTransaction().getListRecipients()).setScreenType(ScreenType.OPPOSITE1));
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
            ((View) textGiftcardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
            ((View) textGiftcardSales.getParent()).setVisibility(View.GONE);
        }
        TextView textServiceAmount = customerReceiptsLayout.findViewById(R.id.textTaxAndFeeAmount);
        TextView textServiceName = customerReceiptsLayout.findViewById(R.id.textTaxAndFeeName);

        TextView textExtraChargeTaxName = customerReceiptsLayout.findViewById(R.id.textExtraChargeTaxName);
        TextView textExtraChargeTax = customerReceiptsLayout.findViewById(R.id.textExtraChargeTax);

        TextView textCardFeeName = customerReceiptsLayout.findViewById(R.id.textCardFeeName);
        TextView textCardFee = customerReceiptsLayout.findViewById(R.id.textCardFee);

        TextView textConvenientFee = customerReceiptsLayout.findViewById(R.id.textConvenientFee);
        TextView textConvenientFeeName = customerReceiptsLayout.findViewById(R.id.textConvenientFeeName);

        TextView textCd = customerReceiptsLayout.findViewById(R.id.textCd);
        TextView textCdName = customerReceiptsLayout.findViewById(R.id.textCdName);

        TextView textFee = customerReceiptsLayout.findViewById(R.id.textFee);
        TextView textFeeName = customerReceiptsLayout.findViewById(R.id.textFeeName);

        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

        // The text is refreshed only when the setting is on. Whether the row is visible depends
        // only on the fee amount below.
        if (generalSetting.getApplyTaxServiceOnly()) {
            textServiceAmount.setText(FormatUtils.df2.format(info.getServiceFee()));
            textServiceName.setText(String.format(generalSetting.getServiceFeeName() + " (%s%%)", FormatUtils.df2max.format(info.getServiceFeeRate())));
        }

        ((View) textServiceName.getParent()).setVisibility(View.GONE);
        if (info.getServiceFee() > 0) {
            ((View) textServiceName.getParent()).setVisibility(View.VISIBLE);
        }

        if (info.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(info.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        ((View) textFeeName.getParent()).setVisibility(View.GONE);
        ((View) textCdName.getParent()).setVisibility(View.GONE);
        if (info.getCd() > 0) {
            if (info.waiveCd) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // The waived amount is the smallest of card payment, total due and balance due
                // plus card payment. With card 80, total due 100, balance due 20 and a CD rate of
                // 3, this gives min(80, 100, 100) = 80 and 80 * 3 / 100 = 2.40.
                double minOf = Math.min(info.getCardPayment(), info.getTotalDue());
                minOf = Math.min(minOf, info.getBalanceDue() +info.getCardPayment());
                String cd = FormatUtils.df2.format(FormatUtils.round(minOf * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                // The same amount is shown negated on the CD row and positive on the fee row, so
                // the two rows offset each other.
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            } else {
                // When the CD is not waived, the CD row stays hidden and the fee row carries the
                // full info.getCd() amount.
                textCd.setText(FormatUtils.df2.format(0.0));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(FormatUtils.df2.format(info.getCd()));
                ((View) textCdName.getParent()).setVisibility(View.GONE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()){
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // With no CD on the receipt but CD enabled, the same min-and-rate rule is applied
                // to non-card payments instead of card payments.
                double minOf = Math.min(info.getNonCardPayments(), info.getTotalDue());
                minOf = Math.min(minOf, info.getBalanceDue() + info.getNonCardPayments());
                String cd = FormatUtils.df2.format(FormatUtils.round(minOf * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            }else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        }

        if (generalSetting.getApplyTaxExtraOnly()) {
            textExtraChargeTax.setText(FormatUtils.df2.format(info.getExtraChargeTax()));
            String tmp = String
                    .format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(info.getExtraChargeTaxRate()));
            textExtraChargeTaxName.setText(tmp);
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (info.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }
        if (generalSetting.getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(info.getCardPaymentFee()));
            // A fixed rate shows the rate through the CARD_FEE pattern. Otherwise the configured
            // fee name is shown as is.
            if (generalSetting.getApplyCardRateFixed()) {
                String tmp = String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(info.getCardPaymentFeeRate()));
                textCardFeeName.setText(tmp);
            } else {
                textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
            }
        }

        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (info.getCardPaymentFee() > 0) {
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        TextView textDiscountSum = customerReceiptsLayout.findViewById(R.id.textDiscountSum);
        // Discount is shown negated, and a zero or negative discount shows "0.00".
        textDiscountSum.setText(info.getDiscount() > 0 ? "-" + FormatUtils.df2.format(info.getDiscount()) : "0.00");
        TextView textTotalDue = customerReceiptsLayout.findViewById(R.id.textTotalDue);
        textTotalDue.setText(FormatUtils.df2.format(info.getTotalDue()));

        TextView textTotalDueNew = customerReceiptsLayout.findViewById(R.id.textTotalDueNew);
        // This row shows tip plus total due, for example 7.50 + 50.00 = 57.50.
        textTotalDueNew.setText(FormatUtils.df2.format(info.getTip() + info.getTotalDue()));
        TextView textTip = customerReceiptsLayout.findViewById(R.id.textTip);

        // With the tip line off, the tip and total due rows are hidden, and no tip prompt or
        // review dialog is started from here.
        if (!generalSetting.getEnableTipLine()) {
            ((View) textTip.getParent()).setVisibility(View.GONE);
            ((View) textTotalDue.getParent()).setVisibility(View.GONE);
        } else {
            // The tip prompt is skipped when a tip was already entered, when there is exactly one
            // multi transaction, or when any payment is recorded. Those cases go straight to the
            // review dialog.
            if (info.isEnterTip() || (fragmentPayment.multiTransactions != null && fragmentPayment.multiTransactions.size() == 1) || info.getTotalPayment() > 0) {
                textTip.setText(FormatUtils.df2.format(info.getTip()));
                displayCustomerReviewDialog(fragmentPayment);
            } else {
                CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
                if (custDisplaySetting.getEnableTip() != null && custDisplaySetting.getEnableTip()) {
                    closeAllDialog();
                    // Dismiss any prompt still showing before the field is reassigned below.
                    // Otherwise the old dialog would stay on screen with no reference left to
                    // close it.
                    if (confirmEnterTipDialog != null && confirmEnterTipDialog.isShowing()) {
                        confirmEnterTipDialog.dismiss();
                    }
                    LayoutInflater inflater = LayoutInflater.from(this.getContext());
                    View dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog, null);
                    // The large tip layout takes precedence over the E800 layout. Only these two
                    // use the NoDimBackground style.
                    if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()) {
                        dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog_e800_large, null);
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext(), R.style.NoDimBackground).create();
                    } else if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog_e800, null);
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext(), R.style.NoDimBackground).create();
                    } else {
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext()).create();
                    }

                    confirmEnterTipDialog.setView(dialogView);
                    // The customer must answer Yes or No, because tapping outside does not close
                    // the prompt.
                    confirmEnterTipDialog.setCanceledOnTouchOutside(false);
                    confirmEnterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                    TextView message = dialogView.findViewById(R.id.message);
                    message.setText("Would you like to\nENTER TIP ?");

                    Button btnYes = dialogView.findViewById(R.id.btnYes);
                    // Yes marks the payment as waiting for the customer and opens tip entry for
                    // this receipt.
                    btnYes.setOnClickListener(v -> {
                        reserveAllTimer();
                        confirmEnterTipDialog.dismiss();
                        fragmentPayment.setWaitCustomer(true);
                        displayEnterTipDialog(fragmentPayment, info);
                    });

                    Button btnNo = dialogView.findViewById(R.id.btnNo);
                    // No records a zero tip total before leaving, then goes to mobile self-entry
                    // when that setting is on and isAllNA() holds, otherwise to the review dialog.
                    btnNo.setOnClickListener(v -> {
                        reserveAllTimer();
                        fragmentPayment.enterTipTotal(0.0);
                        fragmentPayment.setWaitCustomer(false);
                        confirmEnterTipDialog.dismiss();
                        if(custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()){
                            displayCustMobileSeftEntry(fragmentPayment);
                        } else {
                            displayCustomerReviewDialog(fragmentPayment);
                        }
                    });

                    AbstractFragment.setButtonEffect(btnNo, R.color.color_red);
                    AbstractFragment.setButtonEffect(btnYes, R.color.color_blue);

                    try {
                        // The window type comes from WindowPresenter.winType. If show fails, a
                        // toast reports the type and the method returns, which skips window
                        // positioning, reserveAllTimer and all receipt rows from the change line
                        // onward.
                        confirmEnterTipDialog.getWindow().setType(WindowPresenter.winType);
                        confirmEnterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        confirmEnterTipDialog.show();
                    } catch (Exception ex) {
                        Toast.makeText(this.getContext(), String.format("confirmEnterTipDialog with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Attributes are read after show() and written back at the end. The default
                    // placement is bottom-end at y 300, 800 wide on E800 and 600 wide with x 60
                    // elsewhere.
                    final WindowManager.LayoutParams layoutParams = confirmEnterTipDialog.getWindow().getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                    if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        layoutParams.x = 0;
                        layoutParams.y = 300;
                        confirmEnterTipDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams.x = 60;
                        layoutParams.y = 300;
                        confirmEnterTipDialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // The large tip display overrides the placement chosen above and centers a
                    // 1400-wide window on every station type.
                    if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()){
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        confirmEnterTipDialog.getWindow().setLayout(1400, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    confirmEnterTipDialog.getWindow().setAttributes(layoutParams);
                    this.reserveAllTimer();
                } else {
                    // When the tip prompt is disabled, the flow takes the same self-entry or
                    // review branch that No takes.
                    if(custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()){
                        displayCustMobileSeftEntry(fragmentPayment);
                    }else {
                        displayCustomerReviewDialog(fragmentPayment);
                    }
                }
            }
        }

        TextView textChange = customerReceiptsLayout.findViewById(R.id.textChange);
        textChange.setText(info.getChange() > 0 ? FormatUtils.df2.format(info.getChange() * -1) : "0.00");
        // Only whole cents count here: a change of 0.004 rounds to 0 cents and shows "0.00". Any
        // other value is shown negated, so a change of 3.5 shows as -3.50 and a change of -12
        // shows as 12.00.
        textChange.setText(Math.round(info.getChange() * 100) != 0 ? FormatUtils.df2.format(info.getChange() * -1) : "0.00");

        TextView textChangeName = customerReceiptsLayout.findViewById(R.id.textChangeName);
        // The label follows the sign: a positive change reads CHANGE, while zero or negative reads
        // BALANCE DUE.
        textChangeName.setText(info.getChange() > 0 ? "CHANGE" : "BALANCE DUE");

        TextView textTotalPayment = customerReceiptsLayout.findViewById(R.id.textTotalPayment);
        textTotalPayment.setText(FormatUtils.df2.format(info.getTotalPayment()));

        LinearLayout layoutCash = customerReceiptsLayout.findViewById(R.id.layoutCash);
        // This counts the visible payment rows, and the count decides how many blank filler rows
        // appear at the end. The card and gift card detail lists are not counted.
        int numOfPayments = 0;
        // Cash uses != 0, so a negative cash amount still shows and counts. The other payment rows
        // need a positive amount.
        if (info.getCash() != 0) {
            layoutCash.setVisibility(View.VISIBLE);
            TextView textCash = customerReceiptsLayout.findViewById(R.id.textCash);
            textCash.setText(FormatUtils.df2.format(info.getCash()));
            numOfPayments++;
        } else {
            layoutCash.setVisibility(View.GONE);
        }

        LinearLayout layoutCashRebate = customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
        if (info.getCashRebate() != 0) {
            layoutCashRebate.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textCashRebate = customerReceiptsLayout.findViewById(R.id.textCashRebate);
            TextView textCashRebateName = customerReceiptsLayout.findViewById(R.id.textCashRebateName);
            // Cash rebate and the five other payment amounts are wrapped in parentheses, each row
            // appearing only when its amount is nonzero or positive as tested.
            textCashRebate.setText("(" + FormatUtils.df2.format(info.getCashRebate()) + ")");
            textCashRebateName.setText(generalSetting.getCashRebateName());
        } else {
            layoutCashRebate.setVisibility(View.GONE);
        }

        LinearLayout layoutCreditCard = customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
        if (info.getCreditCard() > 0) {
            layoutCreditCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstCreditCardPayments = filterPaymentType(lstPayment, PaymentType.CREDIT);
            TextView tvCreditCard = customerReceiptsLayout.findViewById(R.id.tvCreditCard);
            TextView textCreditCard = customerReceiptsLayout.findViewById(R.id.textCreditCard);
            textCreditCard.setText(FormatUtils.df2.format(info.getCreditCard()));
        } else {
            layoutCreditCard.setVisibility(View.GONE);
        }

        ListView listCardPayment = customerReceiptsLayout.findViewById(R.id.listCardPayment);
        // Per-card lines appear only when there is a credit amount and at least one multi
        // transaction.
        if (info.getCreditCard() > 0 && fragmentPayment.multiTransactions != null && fragmentPayment.multiTransactions.size() > 0) {
            PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(this.getContext(), fragmentPayment.multiTransactions);
            adapter.setScreenType(ScreenType.OPPOSITE1);
            listCardPayment.setAdapter(adapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutGiftCard = customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
        if (info.getGiftCard() > 0) {
            layoutGiftCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textGiftCard = customerReceiptsLayout.findViewById(R.id.textGiftCard);
            textGiftCard.setText(FormatUtils.df2.format(info.getGiftCard()));
        } else {
            layoutGiftCard.setVisibility(View.GONE);
        }

        ListView listGiftCardPayment = customerReceiptsLayout.findViewById(R.id.listGiftCardPayment);
        List<Payment> lstUseGiftPayment = new ArrayList<>();

        for (Payment payment : lstPayment) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                lstUseGiftPayment.add(payment);
            }
        }

        // Gift card lines need both a USEGIFTCARD payment in lstPayment and a positive gift card
        // total.
        if (lstUseGiftPayment.size() > 0 && info.getGiftCard() > 0) {
            PaymentAdapter adapter = new PaymentAdapter(this.getContext(), lstUseGiftPayment);
            adapter.setScreenType(ScreenType.OPPOSITE1);
            listGiftCardPayment.setAdapter(adapter);
            ((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutDebitCard = customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
        if (info.getDebitCard() > 0) {
            layoutDebitCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstDebitCardPayments = filterPaymentType(lstPayment, PaymentType.DEBIT);
            TextView tvDebitCard = customerReceiptsLayout.findViewById(R.id.tvDebitCard);
            // The label uses the checking number of the last DEBIT payment in lstPayment. This
            // expects at least one such payment whenever getDebitCard() is positive.
            tvDebitCard.setText(String.format("PIN Debit (%s)", lstDebitCardPayments.get(lstDebitCardPayments.size() - 1).getCheckingNumber()));
            TextView textDebitCard = customerReceiptsLayout.findViewById(R.id.textDebitCard);
            textDebitCard.setText(FormatUtils.df2.format(info.getDebitCard()));
        } else {
            layoutDebitCard.setVisibility(View.GONE);
        }


        LinearLayout layoutCheck = customerReceiptsLayout.findViewById(R.id.layoutCheck);
        if (info.getCheck() > 0) {
            layoutCheck.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstCheckPayments = filterPaymentType(lstPayment, PaymentType.CHECK);
            TextView tvCheck = customerReceiptsLayout.findViewById(R.id.tvCheck);
            // The label uses the checking number of the last CHECK payment. This expects at least
            // one such payment whenever getCheck() is positive.
            tvCheck.setText(String.format("Check (%s)", lstCheckPayments.get(lstCheckPayments.size() - 1).getCheckingNumber()));
            TextView textCheck = customerReceiptsLayout.findViewById(R.id.textCheck);
            textCheck.setText(FormatUtils.df2.format(info.getCheck()));
        } else {
            layoutCheck.setVisibility(View.GONE);
        }

        TextView textPoint = customerReceiptsLayout.findViewById(R.id.textPoint);
        TextView textRedeemValue = customerReceiptsLayout.findViewById(R.id.textRedeemValue);


        if (info.getRedeemedAmt() > 0) {
            numOfPayments++;
            textRedeemValue.setText(FormatUtils.df2.format(info.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutOther = customerReceiptsLayout.findViewById(R.id.layoutOther);
        if (info.getOtherPayment() > 0) {
            layoutOther.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textOther = customerReceiptsLayout.findViewById(R.id.textOther);
            textOther.setText(FormatUtils.df2.format(info.getOtherPayment()));
        } else {
            layoutOther.setVisibility(View.GONE);
        }


        TextView textOtherPayment1 = customerReceiptsLayout.findViewById(R.id.textOtherPayment1);
        TextView textOtherPayment2 = customerReceiptsLayout.findViewById(R.id.textOtherPayment2);
        TextView textOtherPayment3 = customerReceiptsLayout.findViewById(R.id.textOtherPayment3);
        TextView textOtherPayment4 = customerReceiptsLayout.findViewById(R.id.textOtherPayment4);
        TextView textOtherPayment5 = customerReceiptsLayout.findViewById(R.id.textOtherPayment5);

        if (info.getOtherPayment1() > 0) {
            numOfPayments++;
            textOtherPayment1.setText("(" + FormatUtils.df2.format(info.getOtherPayment1()) + ")");
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment2() > 0) {
            numOfPayments++;
            textOtherPayment2.setText("(" + FormatUtils.df2.format(info.getOtherPayment2()) + ")");
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment3() > 0) {
            numOfPayments++;
            textOtherPayment3.setText("(" + FormatUtils.df2.format(info.getOtherPayment3()) + ")");
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment4() > 0) {
            numOfPayments++;
            textOtherPayment4.setText("(" + FormatUtils.df2.format(info.getOtherPayment4()) + ")");
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment5() > 0) {
            numOfPayments++;
            textOtherPayment5.setText("(" + FormatUtils.df2.format(info.getOtherPayment5()) + ")");
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }


        // fewer payment rows leave more blank filler rows visible
        if (numOfPayments == 0) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments == 1) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments == 2) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments >= 3) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
        }
    }
}
