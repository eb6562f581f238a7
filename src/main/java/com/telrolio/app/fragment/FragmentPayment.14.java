package com.telrolio.app.fragment;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.adapter.MulticardAdapter;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentBillDTO;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FragmentPayment extends AbstractFragment {
    public SumReceiptInfo summaryReceiptInfo;
    private GeneralSetting generalSetting;
    private TextView textEventLogs, textCreditCardName;
    private TextView totalDue, textCardFeeName, textCardFee, textDebitCardName;
    private TextView textCdName, textCd;
    private TextView textTotalDueNew;
    private String paymentType = "CASH";
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();

    public List<Payment> payments = new ArrayList<>();
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();
    private Gson gson = new Gson();

    private int sequenceNo = 0;
    String paymentBillNoWeb = "";

    /**
     * Holds the fragment weakly so a pending upload does not keep it alive. If the fragment is
     * gone or not safe, the upload is skipped and false is returned. The result is ignored.
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentPayment> fFragmentPaymentRef;
        String fullPathSignFileName = "";
        private Long tranId;

        UploadSignatureAsyncTask(FragmentPayment fragment, Long tranId) {
            fFragmentPaymentRef = new WeakReference<>(fragment);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            fullPathSignFileName = args[0];

            FragmentPayment fragment = fFragmentPaymentRef.get();

            if (fragment == null || !fragment.isSafe()) {
                return false;
            }

            ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragment.mDatabase.getAuthTokenInfo().getAccess_token());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

    public void payCredit(DataCapTransactionDTO dto, Double purchase, Double tip, final MulticardAdapter adapter) {

        //set sequenceNo data cap
        sequenceNo++;
        // The sequence number rises on every sale request and never resets in this class. Adjust
        // and void requests reuse the number the dto already has.
        dto.setSequenceNo(String.valueOf(sequenceNo));
        // Every request, including adjusts and voids, gets a fresh UUID.
        dto.setUuid(UUID.randomUUID().toString());
        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(purchase);
        dto.setGratuity(tip);
        dto.setGratuityFromBill(tip);

        // A zero or negative purchase takes the tip as its amount and sends no separate gratuity,
        // with the tip prompt turned off. For example, purchase 0 and tip 5 are sent as purchase 5
        // and gratuity 0.
        if (dto.getPurchase() <= 0) {
            dto.setPurchase(dto.getGratuity() + dto.getPurchase());
            dto.setGratuity(0.0);
            dto.setOffTipPromt(true);
        }

        dto.setTranCode(EMVTransactionType.Sale.name());

        dto.setAcctType(dto.getAcctType());
        // The tip prompt is skipped when the tip line is disabled or no technician receipt info is
        // present.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            dto.setOffTipPromt(true);
        }

        if (techReceiptInfoList.isEmpty()) {
            dto.setOffTipPromt(true);
        }

        paymentType = dto.getAcctType();

        if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            GeneralSetting fSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(fSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(fSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(fSetting.getApplyTipFee());
            if (fSetting.getFeeRangesData() != null) {
                // Fee ranges are parsed from JSON only when data is present; otherwise the dto
                // keeps whatever list it already had.
                List<FeeRange> listFeeRanges = gson.fromJson(fSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType());
                dto.setListFeeRanges(listFeeRanges);
            }

            summaryReceiptInfo.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            // Fees must be computed here, before getFeePurchase and getFeeTip are read for the
            // running card fee below.
            dto.setFeeForTipAndPurchase();

            //update view
            summaryReceiptInfo.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee() + dto.getFeePurchase() + dto.getFeeTip());
            // The card fee adds up across cards, because each sale adds its own purchase and tip
            // fee to the receipt total.
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (fSetting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(fSetting.getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
            totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
            textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));

        } else {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            // The rate is a percentage of the purchase, rounded to cents. For example, rate 3.5 on
            // a 40.00 purchase gives 1.40. The amount is added to the receipt total even when
            // waived; waiving only hides the row.
            double cd = FormatUtils.round(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dto.getPurchase() / 100.0, 2);
            dto.setCd(cd);
            summaryReceiptInfo.setCd(summaryReceiptInfo.getCd() + cd);
            dto.setWaive(summaryReceiptInfo.waiveCd);
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            if (!summaryReceiptInfo.waiveCd && summaryReceiptInfo.getCd() > 0) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // Tip dialogs on the second display are closed before the terminal task starts.
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeTipDialogs();
        }

        new PaxMultiCardTask(this, adapter).execute(dto);
    }

    public void adjustTip(DataCapTransactionDTO dto, double purchase, double tip, final MulticardAdapter adapter) {
        // The current fees must be read before setFeeForTipAndPurchase overwrites them, because
        // both the delta below and the running total depend on them.
        double curFeePurchase = dto.getFeePurchase(), curFeeTip = dto.getFeeTip();

        dto.setUuid(UUID.randomUUID().toString());
        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(purchase);
        dto.setGratuity(tip);
        dto.setGratuityFromBill(tip);
        dto.setTranCode(EMVTransactionType.Adjust.name());
        dto.setAcctType(dto.getAcctType());
        paymentType = dto.getAcctType();

        GeneralSetting fSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // An adjust adds a fee only when the adjust-tip fee setting is on, in addition to the
        // usual card fee conditions.
        if (!summaryReceiptInfo.waiveCardProcessingFee && fSetting.getApplyCardPaymentFee() && fSetting.getApplyAdjustTipFee()) {
            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(fSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(fSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(fSetting.getApplyTipFee());

            summaryReceiptInfo.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            if (fSetting.getFeeRangesData() != null) {
                List<FeeRange> listFeeRanges = gson.fromJson(fSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType());
                dto.setListFeeRanges(listFeeRanges);
            }

            dto.setFeeForTipAndPurchase();
            // When the recomputed purchase fee differs from the one already charged, the
            // difference is booked as tip fee and the purchase fee stays at its old value. For
            // example, old 1.00 and new 1.30 give feeTip 0.30 and feePurchase 1.00. This replaces
            // the tip fee that setFeeForTipAndPurchase just computed.
            if (curFeePurchase != dto.getFeePurchase()) {
                dto.setFeeTip(FormatUtils.round(dto.getFeePurchase() - curFeePurchase, 2));
                dto.setFeePurchase(curFeePurchase);
            }

            // Only the net change is added to the running card fee: new purchase fee plus new tip
            // fee, minus the two fees captured before the adjust.
            summaryReceiptInfo.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee()
                    + dto.getFeePurchase() + dto.getFeeTip() - curFeePurchase - curFeeTip);
        }

        new PaxMultiCardTask(this, adapter).execute(dto);
    }

    /**
     * This handles an approved sale. The convenient fee is added to the receipt, the card is added
     * to the multicard list, and a PENDING payment is recorded for the authorized amount. It then
     * logs the charge, stores the signature image when present, and saves the payment request to a
     * file.
     */
    private static void executeSaleApprovedPaxMultiCardTask(DataCapTransactionDTO dto, final FragmentPayment paxFragment) {
        paxFragment.summaryReceiptInfo.setConvenientFee(paxFragment.summaryReceiptInfo.getConvenientFee() + dto.getConvenientFee());
        paxFragment.addElementForMulticards(dto);
        PaymentStatus paymentStatus = PaymentStatus.PENDING;
        final Payment payment = new Payment();
        payment.setStatus(paymentStatus);
        payment.setTotal(FormatUtils.round(dto.getAuthorize(), 2));
        payment.setCheckingNumber(dto.getAcctNo());
        // Any account type that is null or does not contain CREDIT is recorded as DEBIT.
        if (dto.getAcctType() != null && dto.getAcctType().toUpperCase().contains("CREDIT")) {
            dto.setAcctType("CREDIT");
            payment.setType(PaymentType.CREDIT);
        }
        else {
            dto.setAcctType("DEBIT");
            payment.setType(PaymentType.DEBIT);
        }
        paxFragment.payments.add(payment);

        // A set-back tip fee is added to the running card fee. The payment is then marked
        // adjustPrevention when purchase, tip and both fees, rounded to cents, exceed the
        // authorized amount less the convenient fee. For example, 50 + 10 + 1.80 = 61.80 against
        // 62.00 authorized with no convenient fee gives false.
        if (dto.getSetBackFeeTip())
            paxFragment.summaryReceiptInfo.setCardPaymentFee(paxFragment.summaryReceiptInfo.getCardPaymentFee() + dto.getFeeTip());
        //set adjustPrevention if total exceeds authorize
        if (FormatUtils.round((dto.getGratuity() + dto.getPurchase() + dto.getFeeTip() + dto.getFeePurchase()), 2)
                > FormatUtils.round((dto.getAuthorize() - dto.getConvenientFee()), 2))
            dto.setAdjustPrevention(true);
        else
            dto.setAdjustPrevention(false);
        paxFragment.addEventLogs(String.format("%s (%s)", paxFragment.paymentType, dto.getAcctNo()) + ": $ " + FormatUtils.df2max.format(dto.getAuthorize()) + "\n");
        // This branches on the fragment's paymentType, the account type stored when the request
        // was sent, not on the CREDIT/DEBIT value just written to the dto. A type matching neither
        // leaves both card totals unchanged.
        if (paxFragment.paymentType.equalsIgnoreCase("CREDIT")) {
            payment.setType(PaymentType.CREDIT);
            paxFragment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            paxFragment.summaryReceiptInfo.setCreditCard(paxFragment.getSummaryReceiptInfo().getCreditCard() + dto.getAuthorize());
        } else if (paxFragment.paymentType.equalsIgnoreCase("DEBIT")) {
            payment.setType(PaymentType.DEBIT);
            paxFragment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            paxFragment.summaryReceiptInfo.setDebitCard(paxFragment.getSummaryReceiptInfo().getDebitCard() + dto.getAuthorize());
        }
        //upload signature file to server
        final boolean useSignature = (paxFragment.mDatabase.isS300()
                && !TextUtils.isEmpty(dto.getSigFileName())
                && !TextUtils.isEmpty(dto.getSigData()));

        // A signature is stored only on S300 devices, and only when both a file name and signature
        // data came back.
        if(useSignature){
            String path = paxFragment.getContext().getExternalCacheDir() + File.separator + "Signatures";

            File file = new File(path.substring(1));
            if (!file.exists())
                file.mkdir();

            try {
                String fullPathSignFileName = path.substring(1) + File.separatorChar + dto.getSigFileName();
                fullPathSignFileName = SettingINI.ConvertDataSigToPic(fullPathSignFileName, "png", dto.getSigData());
                paxFragment.updateSignPath(dto, fullPathSignFileName);

                // An upload starts only for a non-blank image path while the network flag is
                // online, and it is keyed by the transaction id. When offline, only the local path
                // is kept through updateSignPath.
                if (fullPathSignFileName != null && fullPathSignFileName.trim().length() > 0) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        new UploadSignatureAsyncTask(paxFragment, dto.getId()).execute(fullPathSignFileName);
                    }
                }
            }catch (IOException io){
                io.printStackTrace();
            }
        }

        // The payment request file is rewritten after every approved sale, whether or not a
        // signature was stored.
        SettingINI.savePaymentRequestToFile(paxFragment.createPaymentRequest(), paxFragment.getContext());

    }

    /**
     * Rebuilds the card, fee, convenient-fee and cd totals from zero out of multiTransactions, so
     * earlier running sums are discarded. Entries without a DataCap record are skipped. An
     * existing entry must have a non-null account type, and any type without CREDIT counts as
     * debit.
     */
    private static void recalculateFeeForCardPayment(FragmentPayment paxFragment) {
        paxFragment.summaryReceiptInfo.setCreditCard(0.0);
        paxFragment.summaryReceiptInfo.setDebitCard(0.0);
        paxFragment.summaryReceiptInfo.setCardPaymentFee(0.0);
        paxFragment.summaryReceiptInfo.setConvenientFee(0.0);
        paxFragment.summaryReceiptInfo.setCd(0.0);

        for (DataCapTransactionDTO dto : paxFragment.multiTransactions) {
            if (!dto.existedDataCap()) continue;
            if (dto.getAcctType().contains("CREDIT")) {
                paxFragment.summaryReceiptInfo.setCreditCard(paxFragment.getSummaryReceiptInfo().getCreditCard() + dto.getAuthorize());
            } else {
                paxFragment.summaryReceiptInfo.setDebitCard(paxFragment.getSummaryReceiptInfo().getDebitCard() + dto.getAuthorize());
            }

            paxFragment.summaryReceiptInfo.setCardPaymentFee(paxFragment.getSummaryReceiptInfo().getCardPaymentFee() + dto.getFeePurchase() + dto.getFeeTip());
            paxFragment.summaryReceiptInfo.setConvenientFee(paxFragment.summaryReceiptInfo.getConvenientFee() + dto.getConvenientFee());
            paxFragment.summaryReceiptInfo.setCd(paxFragment.summaryReceiptInfo.getCd() + dto.getCd());

        }
    }

    /**
     * update cac lich su thanh toan trong 1 hoa don
     *
     * @param paymentBillDTO
     */
    public void updatePaymentList(PaymentBillDTO paymentBillDTO) {
        // A bill with null or empty details changes nothing, not even paymentBillNoWeb.
        if (paymentBillDTO.getDetails() == null || paymentBillDTO.getDetails().isEmpty())
            return;
        paymentBillNoWeb = paymentBillDTO.getPaymentBillNo();
        // Trường hợp thêm lịch sử thanh toán
        for (Iterator<Payment> i = payments.listIterator(); i.hasNext(); ) {
            // Only payments that carry a bill id are removed, and their totals are first taken off
            // the matching bucket. Local payments without a bill id are kept.
            Payment pay = i.next();
            // Xoá các payment cũ
            if (pay.getPaymentBillId() != null) {
                switch (pay.getType()) {
                    case CASH:
                        summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() - pay.getTotal());
                        break;
                    case CREDIT:
                        summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() - pay.getTotal());
                        break;
                    case DEBIT:
                        summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() - pay.getTotal());
                        break;
                    case CHECK:
                        summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() - pay.getTotal());
                        break;
                    case OTHER:
                        summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() - pay.getTotal());
                        break;
                    case USEGIFTCARD:
                        summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() - pay.getTotal());
                        break;
                }
                i.remove();
            }
        }
        payments.addAll(paymentBillDTO.getDetails());
        // The event log is rebuilt only from the bill details, so log lines for kept local
        // payments are lost.
        textEventLogs.setText("");
        // The card fee is reset and hidden here. Only a CREDIT detail brings it back, and then it
        // is set to the bill's fee rather than summed per payment.
        summaryReceiptInfo.setCardPaymentFeeRate(0.0);
        summaryReceiptInfo.setCardPaymentFee(0.0);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        for (Payment payment : paymentBillDTO.getDetails()) {
            switch (payment.getType()) {
                case USEGIFTCARD:
                    summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() + payment.getTotal());
                    break;
                case CASH:
                    summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + payment.getTotal());
                    break;
                case CREDIT:
                    summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + payment.getTotal());
                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                        summaryReceiptInfo.setCardPaymentFeeRate(paymentBillDTO.getCardPaymentFeeRate() != null ? paymentBillDTO.getCardPaymentFeeRate() : 0.0);
                        summaryReceiptInfo.setCardPaymentFee(paymentBillDTO.getCardPaymentFee() != null ? paymentBillDTO.getCardPaymentFee() : 0.0);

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
                    break;
                case DEBIT:
                    summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + payment.getTotal());
                    break;
                case CHECK:
                    summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + payment.getTotal());
                    break;
                case OTHER:
                    summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + payment.getTotal());
                    break;
            }

            //update Payment Logs
            addEventLogs((payment.getType().name().equalsIgnoreCase("CASH") ? "CASH" : payment.getType().name()) + ": $ " + payment.getTotal().toString() + "\n");
        }
        // A null tip on the bill is treated as 0.
        enterTipTotal(paymentBillDTO.getTip() != null ? paymentBillDTO.getTip() : 0.0);
        renderCustomerReceipts();
        renderSummaryReceipt();
    }

    /**
     * A void sends only a new UUID, the Void code and the voidBefore flag. It leaves the sequence
     * number, fees and receipt totals untouched.
     */
    public void voidPayment(DataCapTransactionDTO dto, MulticardAdapter adapter) {
        dto.setUuid(UUID.randomUUID().toString());
        dto.setTranCode(EMVTransactionType.Void.name());
        dto.setAcctType(dto.getAcctType());
        dto.setVoidBefore(true);
        paymentType = dto.getAcctType();
        new PaxMultiCardTask(this, adapter).execute(dto);
    }

}
