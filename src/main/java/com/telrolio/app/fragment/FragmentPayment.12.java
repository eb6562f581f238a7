package com.telrolio.app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    public List<Payment> payments = new ArrayList<>();
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();
    private TextView receiptName;
    public SumReceiptInfo summaryReceiptInfo;
    private TextView receiptDate;
    private TextView totalDue;
    private GeneralSetting generalSetting;
    private TextView textGrandTotal;
    private TextView textDiscountSum;
    private TextView textCashBackPmt;
    private TextView textTipTotal;

    private TextView textTotalDueNew;

    private TextView textTotalPayment;

    private TextView textChange;
    private TextView textChangeName;
    private TextView textCash;
    private TextView textCheck;

    private TextView textGiftCard;
    private TextView textRedeemValue;
    private TextView textPoint;
    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;
    private TextView textCreditCard;
    private TextView textDebitCard;
    private TextView textExtraCharge;
    private TextView textExtraChargeTax;
    private TextView textExtraChargeTaxName;
    private TextView textGiftCardSales;
    private TextView textCd;

    private TextView textCashRebate;
    private TextView textCashRebateName;

    private TextView textCdName;
    private TextView textCashBack;

    private TextView textTaxAndFeeAmount;
    private TextView textTaxAndFeeName;

    private TextView textConvenientFee;
    private TextView textConvenientFeeName;

    private TextView textCardFeeName;
    private TextView textCardFee;

    private View view;
    private LinearLayout btnVoidPayment;
    private Button btnCreditCard;
    private Button btnBankCardCredit;
    private Button btnMulticards;
    private Button btnRemovePayment;
    private Button btnAddTip;
    private TextView lblTipName;

    /**
     * Redraws the whole payment panel from summaryReceiptInfo, payments and multiTransactions. It
     * also writes the service fee and extra charge tax back into summaryReceiptInfo.
     * summaryReceiptInfo and the bound views must be set; it returns early once the fragment has
     * no context, since the adapters below need one.
     */
    public void renderSummaryReceipt() {
        if (getContext() == null) {
            return;
        }
        // Any cash back disables every card payment button. The else branch re-enables them,
        // because this method runs again on the same views.
        if (summaryReceiptInfo.getCashBack() > 0) {
            btnCreditCard.setEnabled(false);
            btnCreditCard.setAlpha(0.3f);
            btnBankCardCredit.setEnabled(false);
            btnBankCardCredit.setAlpha(0.3f);
            btnMulticards.setEnabled(false);
            btnMulticards.setAlpha(0.3f);
        } else {
            btnCreditCard.setEnabled(true);
            btnCreditCard.setAlpha(1f);
            btnBankCardCredit.setEnabled(true);
            btnBankCardCredit.setAlpha(1f);
            btnMulticards.setEnabled(true);
            btnMulticards.setAlpha(1f);
        }
        if (summaryReceiptInfo.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }
        ((View) textCdName.getParent()).setVisibility(View.GONE);
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            if (summaryReceiptInfo.getCd() > 0) {
                textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        // The service fee is a percentage of grand total minus discount, rounded to 2 places. For
        // example, rate 5, total 40.00 and discount 10.00 give 0.05 * 30 = 1.50. When waived or
        // not configured, the fee is forced to 0 so a value left from an earlier render does not
        // carry over.
        if (!summaryReceiptInfo.waiveServiceFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTaxServiceOnly()) {
            summaryReceiptInfo.setServiceFeeRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeRate());
            double serviceFee = FormatUtils.round(summaryReceiptInfo.getServiceFeeRate() / 100 * (summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount()), 2);
            summaryReceiptInfo.setServiceFee(serviceFee);
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summaryReceiptInfo.getServiceFee()));
            textTaxAndFeeName.setText(String.format(mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName() + " (%s%%)", FormatUtils.df2max.format(summaryReceiptInfo.getServiceFeeRate())));
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            summaryReceiptInfo.setServiceFee(0);
        }

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // Row visibility follows only the stored fee, so a fee that rounds to 0.00 hides the row
        // even when the branch above showed it.
        if (summaryReceiptInfo.getServiceFee() > 0) {
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }


        // Tax applies to the extra charge alone. For example, rate 8.25 on 20.00 gives 1.65. When
        // waived or not configured, it is reset to 0, like the service fee.
        if (!summaryReceiptInfo.waiveProductSaleTax && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTaxExtraOnly()) {
            summaryReceiptInfo.setExtraChargeTaxRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getExtraChargeTaxRate());
            double extraChargeTax = FormatUtils.round(summaryReceiptInfo.getExtraChargeTaxRate() / 100 * summaryReceiptInfo.getExtraCharge(), 2);
            summaryReceiptInfo.setExtraChargeTax(extraChargeTax);
            textExtraChargeTax.setText(FormatUtils.df2.format(summaryReceiptInfo.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summaryReceiptInfo.getExtraChargeTaxRate())));
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        } else {
            summaryReceiptInfo.setExtraChargeTax(0);
        }
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (summaryReceiptInfo.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        // The fee and tax above are stored on summaryReceiptInfo before this call, and the change,
        // tip and totals below are read after it, so keep this order.
        calculateTipAdjustAndChange();

        Log.d("FragmentPayment", "renderSummaryReceipt: " + summaryReceiptInfo.toString());
        // render summaryReceiptInfo

        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summaryReceiptInfo.getReceiptNo())));
        receiptDate.setText(DateUtil.formatDate(summaryReceiptInfo.getDate(), "MM/dd | hh:mm a"));

        textGrandTotal.setText(FormatUtils.df2.format(summaryReceiptInfo.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summaryReceiptInfo.getExtraCharge()));
        textGiftCardSales.setText(FormatUtils.df2.format(summaryReceiptInfo.getGiftcardSales()));
        // When gift card sales are positive, getGiftCardPaymentTransaction() must be non-null.
        ListView listGiftcard = view.findViewById(R.id.listGiftcard);
        if (summaryReceiptInfo.getGiftcardSales() > 0.0) {
            PaymentGiftcardSalesAdapter adapterGiftcardSales = new PaymentGiftcardSalesAdapter(getContext(), summaryReceiptInfo.getGiftCardPaymentTransaction().getListRecipients());
            adapterGiftcardSales.setScreenType(ScreenType.PAYMENT);
            listGiftcard.setAdapter(adapterGiftcardSales);
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }
        // The cash back row shows whenever the setting is on, even at 0.00.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCashBack()) {
            textCashBack.setText(FormatUtils.df2.format(summaryReceiptInfo.getCashBack()));
            ((View) textCashBack.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashBack.getParent()).setVisibility(View.GONE);
        }
        totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
        // This total includes the tip, while totalDue above does not.
        textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
        textDiscountSum.setText(summaryReceiptInfo.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summaryReceiptInfo.getDiscount()) : "0.00");

        if (summaryReceiptInfo.getCashBack() > 0) {
            textCashBackPmt.setText(FormatUtils.df2.format(summaryReceiptInfo.getCashBack()));
            ((View) textCashBackPmt.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashBackPmt.getParent()).setVisibility(View.GONE);
        }
        // Change is shown negated: change 5.00 displays "-5.00" under CHANGE, and -3.00 displays
        // "3.00" under BALANCE DUE. Anything within half a cent of zero shows "0.00", which avoids
        // "-0.00". An exact 0 is labelled BALANCE DUE.
        textChange.setText(Math.round(summaryReceiptInfo.getChange() * 100) == 0 ? "0.00" : FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1));
        textChangeName.setText(summaryReceiptInfo.getChange() > 0 ? "CHANGE" : "BALANCE DUE");
        // Tip text is only rewritten when tip entry is on; otherwise the previous text stays.
        if (summaryReceiptInfo.isEnterTip()) {
            textTipTotal.setText(summaryReceiptInfo.getTip() > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getTip()) : "0.00");
        }
        textTotalPayment.setText(summaryReceiptInfo.getTotalPaymentUI() > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()) : "0.00");

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (summaryReceiptInfo.getTotalPayment() <= 0) {
            btnRemovePayment.setVisibility(View.INVISIBLE);
        } else {
            btnRemovePayment.setVisibility(View.VISIBLE);
        }

        // number of visible payment rows, used to size the blank filler below them
        int count = 0;

        // Cash and cash rebate rows show for any non-zero amount, negatives included; the other
        // rows need a positive amount.
        if (summaryReceiptInfo.getCash() != 0f) {
            count++;
            textCash.setText(FormatUtils.df2.format(summaryReceiptInfo.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCashRebate() != 0f) {
            count++;
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate())));
            // This reads the generalSetting field rather than mDatabase, so that field must be set
            // before rendering.
            textCashRebateName.setText(generalSetting.getCashRebateName());
            ((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCheck() > 0) {
            count++;
            textCheck.setText(FormatUtils.df2.format(summaryReceiptInfo.getCheck()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getRedeemedAmt() > 0) {
            count++;
            textPoint.setText(String.format("Rewards", summaryReceiptInfo.getRedeemedPoint()));
            textRedeemValue.setText(FormatUtils.df2.format(summaryReceiptInfo.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getGiftCard() > 0) {
            count++;
            textGiftCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }
        ListView listView = view.findViewById(R.id.listGiftCardPayment);
        List<Payment> listGCPayment = new ArrayList<>();
        for (Payment item : payments) {
            if (item.getType() == PaymentType.USEGIFTCARD) {
                listGCPayment.add(item);
            }
        }
        // The gift card list needs both a USEGIFTCARD payment and a positive gift card total;
        // either alone hides it.
        if (listGCPayment.size() > 0 && summaryReceiptInfo.getGiftCard() > 0) {
            listView.setAdapter(new PaymentAdapter(getContext(), listGCPayment));
            ((View) listView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listView.getParent()).setVisibility(View.GONE);
        }

        // The five sub-rows are only checked when the combined other payment is positive.
        // Otherwise all of them are hidden, whatever their own amounts.
        if (summaryReceiptInfo.getOtherPayment() > 0) {
            count++;
            textOther.setText(FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
            if (summaryReceiptInfo.getOtherPayment1() > 0) {
                count++;
                textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1())));
                ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment2() > 0) {
                count++;
                textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2())));
                ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment3() > 0) {
                count++;
                textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3())));
                ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment4() > 0) {
                count++;
                textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4())));
                ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment5() > 0) {
                count++;
                textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5())));
                ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }
        // Credit, then debit, then the void check below each set the tip button in turn, so the
        // last one that applies wins. Debit hides it even when credit showed it. With neither card
        // amount, the button keeps its previous state.
        if (summaryReceiptInfo.getCreditCard() > 0) {
            count++;
            textCreditCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
            btnAddTip.setText("Adjust Tip");
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                btnAddTip.setVisibility(View.VISIBLE);
            } else {
                btnAddTip.setVisibility(View.INVISIBLE);
            }
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getDebitCard() > 0) {
            count++;
            textDebitCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
            btnAddTip.setVisibility(View.INVISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }


        DataCapTransactionDTO multicardsSaleOrAdjustFrom = getSaleOrAdjustFromForMulticards();
        // A multicard sale or adjust whose process data contains "VOIDSALE" locks tip adjustment.
        boolean isVoidAdjustTip = multicardsSaleOrAdjustFrom != null && multicardsSaleOrAdjustFrom.getProcessData() != null && multicardsSaleOrAdjustFrom.getProcessData().contains("VOIDSALE");
        if (isVoidAdjustTip) {
            lblTipName.setText("Tip (CANNOT ADJUST)");
            btnAddTip.setVisibility(View.INVISIBLE);
        }


        // The card fee row needs three things: not waived, a positive fee, and the setting on. A
        // fixed-rate setting puts the rate in the label; otherwise the configured name is used.
        if (!summaryReceiptInfo.waiveCardProcessingFee && summaryReceiptInfo.getCardPaymentFee() > 0 && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        }
        // This sets the fee row again after the card rows, so its final text and visibility come
        // from this block.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());

            if (summaryReceiptInfo.getCd() > 0) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);

        }
        NoScrollableListView listViewMC = view.findViewById(R.id.listCardPayment);
        List<DataCapTransactionDTO> dataCapTransactionDTOs = new ArrayList<>();
        // Only entries with DataCap data are listed, and only while the credit card total is
        // positive.
        for (DataCapTransactionDTO item : multiTransactions) {
            if (item.existedDataCap()) {
                dataCapTransactionDTOs.add(item);
            }
        }
        if (dataCapTransactionDTOs.size() > 0 && summaryReceiptInfo.getCreditCard() > 0) {
            listViewMC.setAdapter(new PaymentMulticardAdapter(getContext(), dataCapTransactionDTOs));
            ((View) listViewMC.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listViewMC.getParent()).setVisibility(View.GONE);
        }
        // The info list and the void button's enclosing container are hidden first, then shown
        // together only when any transaction has DataCap data. This list takes the unfiltered
        // multiTransactions. After this, each payment row shown takes 24 from the 72 blank filler:
        // one row leaves 48, three leave 0.
        ListView lv = view.findViewById(R.id.listCardPaymentInfo);
        ((View) lv.getParent()).setVisibility(View.GONE);
        ((View) btnVoidPayment.getParent().getParent().getParent()).setVisibility(View.GONE);
        if (multiTransactions.size() > 0 && existedDataCap()) {
            lv.setAdapter(new PaymentMulticardInfoAdapter(getContext(), multiTransactions));
            ((View) lv.getParent()).setVisibility(View.VISIBLE);
            ((View) btnVoidPayment.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
        }
        (view.findViewById(R.id.layoutBlank)).getLayoutParams().height = 72 - 24 * count;

        // The summary is mirrored to the second screen only with more than one display,
        // hibernation showing, a presenter present and isAdvPos set.
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().renderSummary(summaryReceiptInfo, payments, FragmentPayment.this);
        }
    }

    /**
     * The arguments bundle must be non-null; it is emptied before leaving so a later open does not
     * reuse it.
     */
    private void cleanupAndBackToMain() {
        getArguments().clear();
        backToMainScreen();
    }

    /**
     * Clears the sync flag first. It closes the second screen's dialogs when that screen is up;
     * otherwise it only logs the display state. The MSR is reset only when hosted by MainActivity,
     * and navigation back happens last.
     */
    private void backToMainScreen() {
        sync.set(false);
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeAllDialog();
        } else {
            Log.i("KAIRO", String.format("backToMainScreen: %d %s %s", windowPresenter.getCountDisplay(),windowPresenter.isHibernationShowing(),windowPresenter.getHibernationPresenter()));
        }
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }

        backMainScreen();
    }
}
