package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PaymentGiftcardRequestDTO;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * Payment screen for a gift card sale: card buttons either start an integrated card charge or, on
 * non-integrated stations, prefill a manual entry, and the receipt tasks send the receipt by SMS
 * or email.
 */
public class FragmentGiftCardPayment extends AbstractFragment {
    private Gson gson = new Gson();
    private TextView textCardFeeName;
    private TextView textCdName;
    private TextView textCardFee;
    private TextView textCd;
    private TextView textTotalDue;

    private EditText editPaymentAmount;
    private EditText editCheckingNumber;

    private GeneralSetting generalSetting;

    public SumGiftCardReceiptInfo summaryReceiptInfo;
    /**
     * Each card button overwrites this before doing anything else, so it reflects the last button
     * tapped.
     */
    private String paymentType = PaymentType.CASH_GIFTCARD.name();


    private class BtnCompleteOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnCompleteOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }
        @Override
        public void onClick(View view) {
            // Check-then-set on the shared sync flag drops repeated taps while a dialog or task
            // from an earlier tap is still pending.
            if (!sync.get()) {
                sync.set(true);
                if (verifyPayment()) {
                    // The task starts only from the positive button; choosing no clears sync so
                    // the button works again.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirm transaction")
                            .setMessage("Do you want to COMPLETE this transaction ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) ->
                                    new CompletePaymentTask(gcPayment).execute("")
                            )
                            .setNegativeButton(android.R.string.no, (dialogInterface, i) ->
                                    sync.set(false)
                            ).show();

                }
            }
        }
    }

    private class BtnBankcardOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnBankcardOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = "CREDIT";
                // A second integrated card charge is refused when existedDataCap reports one on
                // this receipt.
                if (existedDataCap()) {
                    showDialog("Alert Payment", "Credit/Debit is already charged.");
                } else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                    showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                }else {
                    DataCapTransactionDTO dto = new DataCapTransactionDTO();
                    dto.setUuid(UUID.randomUUID().toString());
                    dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                    dto.setSalonId(mDatabase.getStation().getPosId());
                    dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                    dto.setClientId(mDatabase.getStation().getClientId());
                    // The tip goes separately as gratuity: due 50, paid 20, tip 5 gives purchase
                    // 30 and gratuity 5.
                    dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment());
                    dto.setGratuity(summaryReceiptInfo.getTip());
                    dto.setTranCode(EMVTransactionType.Sale.name());

                    // The card fee applies only when this receipt has not waived it and the
                    // setting enables it.
                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                        dto.setApplyCardPaymentFee(true);
                        dto.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
                        dto.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
                        dto.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                        dto.setApplyTipFee(generalSetting.getApplyTipFee());
                        // Fee ranges are stored as JSON text; the list is set only when that text
                        // is present.
                        if (generalSetting.getFeeRangesData() != null) {
                            List<FeeRange> feeRanges = gson.fromJson(generalSetting.getFeeRangesData(),
                                    new TypeToken<List<FeeRange>>() {
                                    }.getType());
                            dto.setListFeeRanges(feeRanges);
                        }
                        summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                        // Called only after the rate, ranges and tip flag are copied onto the dto;
                        // the fee shown below is the purchase and tip fees read back from it.
                        dto.setFeeForTipAndPurchase();
                        summaryReceiptInfo.setCardPaymentFee(dto.getFeePurchase()+dto.getFeeTip());
                        textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
                        // A fixed rate is shown in the label; otherwise the configured fee name is
                        // used.
                        if(generalSetting.getApplyCardRateFixed()){
                            textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
                        } else {
                            textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
                        }
                        ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
                        textTotalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                    }else{
                        ((View)textCardFeeName.getParent()).setVisibility(View.GONE);
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                        // Computed on the purchase only, never the tip: rate 3 on purchase 30
                        // gives 0.90.
                        double cd = FormatUtils.round((mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dto.getPurchase()) / 100, 2);
                        dto.setCd(cd);
                        // The waive flag travels with the dto, while the amount is still computed
                        // and shown.
                        dto.setWaive(summaryReceiptInfo.waiveCd);
                        summaryReceiptInfo.setCd(cd);
                        textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
                        textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                        // The row is shown only for a positive amount, so a zero rate hides it.
                        if (summaryReceiptInfo.getCd() > 0)
                            ((View)textCdName.getParent()).setVisibility(View.VISIBLE);
                        else
                            ((View)textCdName.getParent()).setVisibility(View.GONE);
                    }else{
                        ((View)textCdName.getParent()).setVisibility(View.GONE);
                    }
                    // sync stays set here; this path does not clear it.
                    new DataCapTask(gcPayment).execute(dto);
                }
            }

        }
    }

    private class BtnDebitOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnDebitOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = PaymentType.DEBIT_GIFTCARD.name();
                // Without integrated payment no charge is made: the amount is prefilled, a check
                // number of up to 4 characters is expected, and sync is cleared at once since no
                // task runs.
                if (!mDatabase.getStation().isIntegratedPayment()) {
                    // Tip is included and a negative remainder shows as zero: due 50, tip 5, paid
                    // 60 gives 0.00.
                    double totalLeft = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    editPaymentAmount.setText(FormatUtils.df2.format(totalLeft > 0 ? totalLeft : 0.0));
                    editCheckingNumber.getText().clear();
                    editCheckingNumber.requestFocus();
                    editCheckingNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                    sync.set(false);
                } else {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    } else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                    } else {
                        DataCapTransactionDTO dto = new DataCapTransactionDTO();
                        dto.setUuid(UUID.randomUUID().toString());
                        dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                        dto.setSalonId(mDatabase.getStation().getPosId());
                        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dto.setClientId(mDatabase.getStation().getClientId());
                        // Unlike the bank card path, the card amount already on the receipt is
                        // added back and no gratuity is set: due 50, paid 30, card 10 gives
                        // purchase 30.
                        dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard());
                        dto.setTranCode(EMVTransactionType.Sale.name());
                        new DataCapTask(gcPayment).execute(dto);
                    }
                }
            }
        }
    }

    private class BtnCreditOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnCreditOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = PaymentType.CREDIT_GIFTCARD.name();
                if (!mDatabase.getStation().isIntegratedPayment()) {
                    double totalLeft = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    editPaymentAmount.setText(FormatUtils.df2.format(totalLeft > 0 ? totalLeft : 0.0));
                    editCheckingNumber.getText().clear();
                    editCheckingNumber.requestFocus();
                    editCheckingNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                    sync.set(false);
                } else {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    }  else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                    } else {
                        DataCapTransactionDTO dto = new DataCapTransactionDTO();
                        dto.setUuid(UUID.randomUUID().toString());
                        dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                        dto.setSalonId(mDatabase.getStation().getPosId());
                        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dto.setClientId(mDatabase.getStation().getClientId());
                        // Same amount rule as the debit button: due minus payments plus the card
                        // amount already on the receipt.
                        dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment()+summaryReceiptInfo.getCreditCard());
                        dto.setTranCode(EMVTransactionType.Sale.name());
                        new DataCapTask(gcPayment).execute(dto);
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment only weakly so the task does not keep it alive; every step checks the
     * reference first.
     */
    private static class SMSReceiptTask extends AsyncTask<PaymentGiftcardRequestDTO, Object, PaymentGiftcardRequestDTO> {
        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        SMSReceiptTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentGiftcardRequestDTO doInBackground(PaymentGiftcardRequestDTO... paymentCardDTOs) {
            if(giftCardReference.get() != null) {
                // Runs off the main thread; with the fragment gone, nothing is sent and the result
                // is null.
                return giftCardReference.get().mDatabase.getReportModel().smsCustomerReceipt(paymentCardDTOs[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentGiftcardRequestDTO dto) {
            if(dto == null) { return; }
            FragmentGiftCardPayment frm = giftCardReference.get();
            // Stops when the fragment has been collected or isSafe is false.
            if(frm == null || !frm.isSafe()) {
                return;
            }
            frm.hideProcessing();
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(frm.getContext());
            // With more than one display, the verify dialog of an isAdvPos hibernation presenter
            // is closed once the receipt is sent.
            if (windowPresenter.getCountDisplay() > 1){
                if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos){
                    windowPresenter.getHibernationPresenter().hideVerifyDialog();
                }
            }
            frm.showMessage("Receipt sent to " + dto.getPhone());
            cancel(true);
            // sync is cleared only after a successful send, so the receipt buttons stay blocked
            // until then.
            frm.sync.set(false);
        }
    }

    private static class EmailReceiptTask extends AsyncTask<PaymentGiftcardRequestDTO, Object, PaymentGiftcardRequestDTO> {
        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        EmailReceiptTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentGiftcardRequestDTO doInBackground(PaymentGiftcardRequestDTO... abstractPaymentDTOs) {
            if(giftCardReference.get() != null) {
                return giftCardReference.get().mDatabase.getReportModel().sendEmailCustomerReceipt(abstractPaymentDTOs[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentGiftcardRequestDTO dto) {
            FragmentGiftCardPayment frm = giftCardReference.get();
            if(frm == null || !frm.isSafe()) {
                return;
            }
            frm.hideProcessing();
            // Processing is hidden before the null check, so a failed send still clears the
            // indicator.
            if(dto == null) { return; }
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(frm.getContext());
            if (windowPresenter.getCountDisplay() > 1){
                if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos){
                    windowPresenter.getHibernationPresenter().hideVerifyDialog();
                }
            }
            frm.showMessage("Receipt sent to " + dto.getEmails());
            cancel(true);
            frm.sync.set(false);
        }
    }

}
