package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class FragmentPayment extends AbstractFragment {
    private GiftCard currentGiftcard;
    private Promotion currentPromotion;
    private GeneralSetting generalSetting;
    private double tipAdjusted = 0;
    public boolean isWaitCustomer = false;
    public boolean isRetailerPrinted = false;
    private boolean isLoadedData = false;
    public int customerIndex = -1;
    private PAXProcessPayment paxProcessPayment;
    public SumReceiptInfo summaryReceiptInfo;
    private List<Tech> techs = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<PaymentElement> paymentElements = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();
    private Type typeJsonListPaymentGroup = new TypeToken<List<PaymentGroup>>() {}.getType();

    /**
     * Records the bill tip, stops waiting for the customer, works out how much tip remains to
     * adjust on the card, and redistributes tips to techs when required.
     */
    public void enterTipTotal(double tipTotal) {
        summaryReceiptInfo.setTip(tipTotal);
        summaryReceiptInfo.setEnterTip(true);
        isWaitCustomer = false;
        addEventLogs(String.format("TIP: $ %s %n", tipTotal));
        setRemainingTip();
        // An adjust amount is kept only when the bill has exactly one sale or adjust that allows
        // adjusting. In every other case it is 0.
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
            if (dataCapTransactionDTO == null || dataCapTransactionDTO.getAdjustPrevention()) {
                tipAdjusted = 0;
            } else {
                // Only the part of the tip beyond what the sale already carried needs adjusting.
                // Example: tip entered 25, gratuity on the sale 20, so tipAdjusted is 5.
                tipAdjusted = tipTotal - dataCapTransactionDTO.getGratuityFromBill();
            }
        } else {
            tipAdjusted = 0;
        }
        // Tips are split automatically only when tech tips are not shown. A null evenByAmount
        // counts as false and splits by tech.
        if (!LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayTechTip()) {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEvenByAmount() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEvenByAmount()) {
                evenTipByAmount();
            } else {
                evenTipByTech();
            }
        }
        renderSummaryReceipt();
    }

    /**
     * Only records the cash back and redraws. It goes to the card only with the next charge.
     */
    public void enterCashback(double cashback) {
        summaryReceiptInfo.setCashBack(cashback);
        addEventLogs(String.format("CASH BACK: $ %s %n", cashback));
        renderSummaryReceipt();
    }

    private TextView textCdName, textCd, textCardFeeName, textCardFee, textTotalDueNew, totalDue;

    private String paymentType = "CASH";
    private void payCredit(String acctType) {
        paymentType = acctType;
        // With auto-complete on, the tech tips must match the bill tip before charging.
        if (notMatchTips() && mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
            showDialog("Verify Payment", "Please correct Tech Tipping.");
            return;
        }

        // Only one card charge is allowed per bill through this path.
        if (existedDataCap()) {
            showDialog("Alert Payment", "Credit/Debit is already charged.");
            return;
        }

        // No charge while the customer is still entering the tip.
        if (isWaitCustomer) {
            showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
            return;
        }
        // Compared in whole cents so float noise cannot let a payment through. Example: payment
        // 50.00 against due plus tip 49.999999 gives 5000 >= 5000, which blocks it.
        if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
            return;
        }
        DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
        // Each new sale starts at sequence 1.
        sequenceNo = 1;
        dataCapTransactionDTO.setSequenceNo(String.valueOf(sequenceNo));
        dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
        dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
        dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
        dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
        // Credit already on the bill is added back because this charge covers it as well. Example:
        // due 80, payments 30 including 10 credit, so purchase is 80 - 30 + 10 = 60.
        double purchase = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
        double tip = summaryReceiptInfo.getTip();

        dataCapTransactionDTO.setPurchase(purchase);
        dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
        dataCapTransactionDTO.setGratuity(tip);
        // The tip on the sale is recorded here. enterTipTotal later subtracts it to get the extra
        // tip still to adjust.
        dataCapTransactionDTO.setGratuityFromBill(tip);
        if (dataCapTransactionDTO.getPurchase() <= 0) {
            // nothing left to purchase: charge the tip as purchase and skip the tip prompt
            dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
            dataCapTransactionDTO.setGratuity(0);
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
        dataCapTransactionDTO.setAcctType(acctType);
        // The tip prompt is turned off when the tip line is disabled or there are no techs to
        // receive tips.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        if (techReceiptInfoList.isEmpty()) {
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        // When the fee is waived or disabled, the DTO carries no card fee and the fee row is
        // hidden.
        if (summaryReceiptInfo.waiveCardProcessingFee || !mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        } else {
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            dataCapTransactionDTO.setApplyCardPaymentFee(true);
            dataCapTransactionDTO.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
            dataCapTransactionDTO.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
            dataCapTransactionDTO.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            dataCapTransactionDTO.setApplyTipFee(generalSetting.getApplyTipFee());
            if (generalSetting.getFeeRangesData() != null) {
                dataCapTransactionDTO.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            }

            summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            // Fees are computed from the purchase and gratuity set above, so those must be final
            // before this call.
            dataCapTransactionDTO.setFeeForTipAndPurchase();
            summaryReceiptInfo.setCardPaymentFee(dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getFeeTip());
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (generalSetting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
            totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
            textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            // Uses the purchase after any tip fold above, so a tip-only charge also bears the CD.
            // Example: rate 4 on purchase 50.00 gives 2.00.
            double cdFee = FormatUtils.round(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dataCapTransactionDTO.getPurchase() / 100, 2);
            dataCapTransactionDTO.setCd(cdFee);
            summaryReceiptInfo.setCd(cdFee);
            dataCapTransactionDTO.setWaive(summaryReceiptInfo.waiveCd);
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
        // handle close tip line
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // Tip dialogs on the second display are closed before charging, so no tip can be entered
        // while the card runs.
        if (windowPresenter.getCountDisplay() > 1
                && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeTipDialogs();
        }
        // run task
        DataCapTask dataCapTask = new DataCapTask(this);
        dataCapTask.execute(dataCapTransactionDTO);
    }


    /**
     * Debit goes through the same flow as credit with account type DEBIT.
     */
    private void payDebit() {
        paymentType = "DEBIT";
        payCredit(paymentType);
    }

    private int sequenceNo = 0;
    private Gson gson = new Gson();

    /**
     * Queuing needs the network online. Otherwise only a warning is shown.
     */
    private void addToQueue() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off_queue));
            return;
        }
        PaymentRequest paymentRequest = createPaymentRequest();
        MakePaymentRequestTask makePaymentRequestTask = new MakePaymentRequestTask(this);
        makePaymentRequestTask.execute(paymentRequest);
    }

    private PaymentRequest createPaymentRequest() {
        // An earlier request passed in arguments is reused. When that argument is absent, Gson
        // yields null and a new STATION request is built.
        PaymentRequest request = gson.fromJson(getArguments().getString("paymentRequest"), PaymentRequest.class);
        if (request == null) {
            request = new PaymentRequest();
            request.setCreateDateOnTable(DateUtil.formatDate(new Date(), "MM/dd/yyyy  HH:mm"));
            request.setPadId(mDatabase.getTabletID());
            request.setType(PaymentRequestType.STATION);
        }
        // A reused request goes back to PENDING, unless a queued request for the same tablet bill
        // restores its status below.
        request.setStatus(PaymentRequestStatus.PENDING);
        request.setAddClient(getArguments().getBoolean("isAddClient"));
        request.setPaymentGroups(gson.fromJson(getArguments().getString("paymentGroups"), typeJsonListPaymentGroup));
        request.setBillNumber(summaryReceiptInfo.getReceiptNo());
        request.setPaymentAmounts(getArguments().getDouble("paymentAmounts"));
        request.setAddClientCustomer(gson.fromJson(getArguments().getString("addClientCustomer"), Customer.class));
        request.setExtraChargeDetails(extraChargeDetails);
        request.setNaCustomerID(getArguments().getLong("naCustomerID"));
        request.setPaymentEleId(getArguments().getInt("paymentEleId"));
        request.setMainCustomer(gson.fromJson(getArguments().getString("mainCustomer"), Customer.class));
        // A blank tablet bill number falls back to the "billNumber" argument.
        if (!TextUtils.isEmpty(getArguments().getString("bilNumberOnTablet"))) {
            request.setBilNumberOnTablet(getArguments().getString("bilNumberOnTablet"));
            // keep status and pad of an already queued request for the same tablet bill
            for (PaymentRequest paymentRequest : mDatabase.getPaymentRequestModel().getPaymentRequests()) {
                if (paymentRequest.getBilNumberOnTablet().equals(getArguments().getString("bilNumberOnTablet"))) {
                    request.setStatus(paymentRequest.getStatus());
                    request.setPadId(paymentRequest.getPadId());
                    break;
                }
            }
        } else {
            request.setBilNumberOnTablet(getArguments().getString("billNumber"));
        }
        // Overrides the default set above; any value other than STATION becomes TABLET.
        if (Objects.equals(getArguments().getString("paymentRequestType"), PaymentRequestType.STATION.name())) {
            request.setType(PaymentRequestType.STATION);
        } else {
            request.setType(PaymentRequestType.TABLET);
        }

        Log.d("FragmentPayment", "addToQueue: size of customers =" + customers.size());
        request.setTechs(techs);
        request.setCustomers(customers);
        request.setPaymentElements(paymentElements);
        request.setTechReceiptInfoList(techReceiptInfoList);
        request.setCustomerReceiptInfos(customerReceiptInfos);
        request.setCustomerReceiptGiftcards(customerReceiptGiftcards);
        request.setSummaryReceiptInfo(summaryReceiptInfo);
        request.setGiftcards(giftcards);
        request.setPayments(payments);
        request.setPromotions(promotions);
        request.setCurrentPromotion(currentPromotion);
        request.setCurrentGiftcard(currentGiftcard);
        request.setWaitCustomer(isWaitCustomer);
        request.setRetailerPrinted(isRetailerPrinted);
        request.setLoadedData(isLoadedData);
        request.setCustomerIndex(customerIndex);
        request.setMultiTransactions(multiTransactions);
        // The first receipt's customer replaces the main customer taken from arguments.
        if (customerReceiptInfos != null && customerReceiptInfos.size() >= 1) {
            request.setMainCustomer(customerReceiptInfos.get(0).getCustomer());
        }
        return request;
    }

    /**
     * Builds an Adjust for the single sale or adjust on the bill, keeping its ref no, sequence
     * number, signature and fees. With no such transaction it returns an empty DTO and sends
     * nothing.
     */
    private DataCapTransactionDTO adjustDataCap(double tipTotal, String uuid) {

        DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
        if (dataCapTransactionDTO == null) {
            return new DataCapTransactionDTO();
        }
        DataCapTransactionDTO dto = new DataCapTransactionDTO();
        dto.setUuid(uuid);
        dto.setSequenceNo(dataCapTransactionDTO.getSequenceNo());
        dto.setConvenientFee(dataCapTransactionDTO.getConvenientFee());
        dto.setCd(dataCapTransactionDTO.getCd());

        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(dataCapTransactionDTO.getPurchase());
        dto.setCashBack(dataCapTransactionDTO.getCashBack());
        // The adjust carries the sale's gratuity plus the new tip, not the new tip alone.
        dto.setGratuity(dataCapTransactionDTO.getGratuity() + tipTotal);
        dto.setGratuityFromBill(dataCapTransactionDTO.getGratuityFromBill());
        dto.setTranCode(EMVTransactionType.Adjust.name());
        dto.setPinDebit(dataCapTransactionDTO.isPinDebit());
        if (dto.getPurchase() <= 0) {
            dto.setGratuity(dto.getGratuity() + dto.getPurchase() - dataCapTransactionDTO.getPurchase());
            dto.setPurchase(dataCapTransactionDTO.getPurchase());
        }

        dto.setRefNo(dataCapTransactionDTO.getRefNo());
        dto.setLocalPathSign(dataCapTransactionDTO.getLocalPathSign());
        dto.setUrlPathSign(dataCapTransactionDTO.getUrlPathSign());
        dto.setNameOnCard(dataCapTransactionDTO.getNameOnCard());

        dto.setFeePurchase(dataCapTransactionDTO.getFeePurchase());
        dto.setFeeTip(dataCapTransactionDTO.getFeeTip());
        dto.setCd(dataCapTransactionDTO.getCd());
        dto.setWaive(dataCapTransactionDTO.isWaive());
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // Adjust fees are recomputed only when the fee is not waived and both the card fee and the
        // adjust-tip fee settings are on. Otherwise the fees copied from the sale stand.
        if (!summaryReceiptInfo.waiveCardProcessingFee && generalSetting.getApplyCardPaymentFee() && generalSetting.getApplyAdjustTipFee()) {
            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(generalSetting.getApplyTipFee());
            summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            if (generalSetting.getFeeRangesData() != null) {
                dto.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            }

            dto.setFeeForTipAndPurchase();
            // When the recomputed purchase fee differs from the one charged on the sale, the
            // charged purchase fee is kept and the difference becomes the tip fee. Example:
            // charged 1.50, recomputed 1.80, so feeTip is 0.30 and feePurchase stays 1.50.
            if (dataCapTransactionDTO.getFeePurchase().doubleValue() != dto.getFeePurchase().doubleValue()) {
                dto.setFeeTip(FormatUtils.round(dto.getFeePurchase() - dataCapTransactionDTO.getFeePurchase(), 2));
                dto.setFeePurchase(dataCapTransactionDTO.getFeePurchase());
            }
            summaryReceiptInfo.setCardPaymentFee(dto.getFeePurchase() + dto.getFeeTip());
        }

        DataCapTransactionDTO dataCapTransactionDTOResult;
        // On the PAX path the result gets this station's terminal and merchant IDs and is saved
        // explicitly. The DATACAP path returns what sendDataCapRequest gives.
        if (mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP)) {
            dataCapTransactionDTOResult = mDatabase.getDatacapModel().sendDataCapRequest(dto, mDatabase.getStation().getPosId());
        } else {
            paxProcessPayment.setPaymentType(dataCapTransactionDTO.getAcctType().toUpperCase());
            dataCapTransactionDTOResult = paxProcessPayment.process(dto);
            dataCapTransactionDTOResult.setTerminalID(mDatabase.getStation().getTerminalId());
            dataCapTransactionDTOResult.setMerchantID(mDatabase.getStation().getMerchantID());
            mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTOResult, mDatabase.getStation().getPosId());
        }
        return dataCapTransactionDTOResult;
    }

    private void renderVoidPayment() {
        // The sync flag stops a second void dialog from opening. NO clears it, while YES leaves it
        // set here.
        if (!sync.get()) {
            sync.set(true);
            // With more than one card charged, each card is handled in the multi-card dialog
            // instead of one void.
            if (multiTransactions.size() > 1 && existedMultiSalesOrAdjusts()) {
                FragmentPaymentMultiCards fragmentPaymentMultiCards = new FragmentPaymentMultiCards();
                fragmentPaymentMultiCards.setAdjustTip(true);
                fragmentPaymentMultiCards.setCancelable(false);
                fragmentPaymentMultiCards.setFragmentPayment(this);
                fragmentPaymentMultiCards.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentMultiCards.getClass().getSimpleName());
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm Void")
                        .setMessage("Are you sure to VOID this Payment ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialogInterface, i) -> voidPayment())
                        .setNegativeButton("NO", (dialogInterface, i) -> sync.set(false))
                        .show();
            }
        }
    }

    private void voidPayment() {
        if (existedDataCap()) {
            DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
            if (dataCapTransactionDTO != null) {
                DataCapTransactionDTO dataCapTransaction = new DataCapTransactionDTO();
                dataCapTransaction.setUuid(UUID.randomUUID().toString());
                dataCapTransaction.setBillNo(summaryReceiptInfo.getReceiptNo());
                dataCapTransaction.setSalonId(mDatabase.getStation().getPosId());
                dataCapTransaction.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                dataCapTransaction.setClientId(mDatabase.getStation().getClientId());
                dataCapTransaction.setTranCode(EMVTransactionType.Void.name());
                dataCapTransaction.setPurchase(dataCapTransactionDTO.getPurchase());
                dataCapTransaction.setCashBack(dataCapTransactionDTO.getCashBack());
                // Authorize is rounded to 2 decimals before it is sent.
                dataCapTransaction.setAuthorize(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
                dataCapTransaction.setGratuity(dataCapTransactionDTO.getGratuity());
                dataCapTransaction.setGratuityFromBill(dataCapTransactionDTO.getGratuityFromBill());
                dataCapTransaction.setRefNo(dataCapTransactionDTO.getRefNo());

                // The account type for the void follows the markers in the original processData.
                // VOIDCREDIT gives CREDIT, VOIDSALE gives DEBIT, and anything else keeps the
                // original type.
                if (dataCapTransactionDTO.getProcessData() != null && dataCapTransactionDTO.getProcessData().contains("VOIDCREDIT")) {
                    dataCapTransaction.setAcctType("CREDIT");
                } else if (dataCapTransactionDTO.getProcessData() != null && dataCapTransactionDTO.getProcessData().contains("VOIDSALE")) {
                    dataCapTransaction.setAcctType("DEBIT");
                } else {
                    dataCapTransaction.setAcctType(dataCapTransactionDTO.getAcctType());
                }
                dataCapTransaction.setVoidBefore(true);
                // The void reuses the original sequence number and ref no so it targets that
                // transaction.
                dataCapTransaction.setSequenceNo(dataCapTransactionDTO.getSequenceNo());
                dataCapTransaction.setConvenientFee(dataCapTransactionDTO.getConvenientFee());
                dataCapTransaction.setCd(dataCapTransactionDTO.getCd());

                // run task
                DataCapTask dataCapTask = new DataCapTask(this);
                dataCapTask.execute(dataCapTransaction);
            } else {
                showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
            }
        } else {
            showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
        }
    }
}
