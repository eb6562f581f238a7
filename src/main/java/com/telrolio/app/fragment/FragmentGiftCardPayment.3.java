package com.telrolio.app.fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerGiftCardReceiptAdapter;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.CommSetting;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gift card sale receipt screen. Holds the running payment summary and the payments list, and
 * mirrors both to the hibernation presenter when it is showing.
 */
public class FragmentGiftCardPayment extends AbstractFragment {
    private Customer custBuyer;
    private List<GiftCard> custRecipients;
    private DataCapTransactionDTO dataCapTransaction = null;
    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    private List<Payment> payments = new ArrayList<>();
    public boolean isMsgInputFinish = true;
    private View view;

    private ListView customer_receipts;
    private EditText edtGiftCardMsg;
    private LinearLayout btnVoidPayment;

    private TextView receiptName;
    private TextView receiptDate;

    private TextView textTotalDue;
    private TextView textTotalPayment;
    private TextView textChange;

    private TextView textCdName;
    private TextView textCd;

    private TextView textConvenientFeeName;
    private TextView textConvenientFee;

    private TextView textCardFeeName;
    private TextView textCardFee;

    private TextView textCash;
    private TextView textCashRebateName;
    private TextView textCashRebate;
    private TextView textCreditCard;
    private TextView textDebitCard;
    private TextView textCheck;

    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;

    /**
     * Does nothing when the fragment has no context. Otherwise it marks the message input as not
     * finished.
     */
    public void setGiftCardMsg(String msg){
        if(getContext() == null)return;
        edtGiftCardMsg.setText(msg);
        isMsgInputFinish = false;
    }

    public SumGiftCardReceiptInfo summaryReceiptInfo;

    /**
     * Adds the amount to the bucket for its type: PayPal to 1, Venmo to 2, Zelle to 3, CashApp to
     * 4 and Others to 5. The bucket is updated for any amount, including zero or negative, but
     * only a positive amount records a payment and raises the totals.
     */
    public void addOtherPayment(OtherPaymentType type, double pmtPayAmountVal) {
        switch (type) {
            case PayPal: {
                summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + pmtPayAmountVal);
                break;
            }
            case Venmo: {
                summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + pmtPayAmountVal);
                break;
            }
            case Zelle: {
                summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + pmtPayAmountVal);
                break;
            }
            case CashApp: {
                summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + pmtPayAmountVal);
                break;
            }
            case Others: {
                summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + pmtPayAmountVal);
                break;
            }
        }

        // A pending OTHER payment keeps the type name in its checking number field, so a type can
        // be told apart from the payment alone.
        if (pmtPayAmountVal > 0) {
            Payment p = new Payment();
            p.setStatus(PaymentStatus.PENDING);
            p.setType(PaymentType.OTHER);
            p.setCheckingNumber(type.name());
            p.setTotal(pmtPayAmountVal);
            payments.add(p);
            summaryReceiptInfo.setTotalPayment( summaryReceiptInfo.getTotalPayment() + pmtPayAmountVal);
            summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + pmtPayAmountVal);
        }
        renderSummaryReceipt();
    }

    /**
     * Needs an argument "payment_gc_transaction" holding the transaction as JSON with a buyer.
     * Without arguments, only an empty summary is created. It always returns true.
     */
    private boolean loadDataBackground() {
        summaryReceiptInfo = new SumGiftCardReceiptInfo();
        if (getArguments() != null) {
            String payment_gc_transaction = getArguments().getString("payment_gc_transaction");
            giftCardPaymentTransaction = new Gson().fromJson(payment_gc_transaction, GiftCardPaymentTransaction.class);
            custBuyer = giftCardPaymentTransaction.getBuyer();
            custRecipients = giftCardPaymentTransaction.getListRecipients();
            summaryReceiptInfo.setDate(new Date());
            summaryReceiptInfo.setReceiptNo(generateBillNo());
            summaryReceiptInfo.setTotalDue(custBuyer.getGiftCardPmtDue());

            dataCapTransaction = giftCardPaymentTransaction.getDataCapTransaction();
            // A cached transaction without a status is looked up again on the terminal
            if (dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals("")) {
                CommSetting commSetting = SettingINI.getCommSetting(getContext());
                // The terminal lookup gets its own timeout, passed as a string.
                commSetting.setTimeOut("20000");
                PAXProcessReport ppr = new PAXProcessReport(getContext(), commSetting);
                // The lookup uses the gift card bill number of the cached entry, and its result
                // replaces the cached transaction, including with null.
                dataCapTransaction = ppr.retrieveTransaction(dataCapTransaction.getGiftcardBillNo(), null);

                // Only a retrieved transaction that is not Approved clears the saved request file.
                // If the lookup returns null, the file stays and the receipt block below is
                // hidden.
                if (dataCapTransaction != null && !dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    SettingINI.deleteGiftCardPaymentRequestFromFile(getContext());
                }
            }
            // A cached payment list replaces the current list rather than merging with it.
            if(giftCardPaymentTransaction.getListPayments() != null) {
                payments = giftCardPaymentTransaction.getListPayments();
                renderPaymentFromCache();
            }
        }
        return true;
    }

    /**
     * Lists the buyer first, but only for GIFTCARD sales, followed by every recipient.
     */
    private void renderCustomerRecipients() {
        List<GiftCard> listGiftCards = new ArrayList<>();
        GiftCard buyer4Show = new GiftCard();
        buyer4Show.setBuyer(true);
        buyer4Show.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
        buyer4Show.setRecipientName(custBuyer.getFirstName());
        buyer4Show.setRefill(custBuyer.getGiftCardPurchase());
        buyer4Show.setBonus(custBuyer.getGiftCardBonus());
        buyer4Show.setDiscount(custBuyer.getGiftCardDiscount());

        // Total balance is set only when a bonus exists. For example, refill 100 and bonus 10 give
        // 110.
        if(buyer4Show.getBonus() != null)
            buyer4Show.setTotalBalance(buyer4Show.getRefill() + buyer4Show.getBonus());

        if(giftCardPaymentTransaction.getType() == GiftCard.Type.GIFTCARD) {
            listGiftCards.add(buyer4Show);
        }
        listGiftCards.addAll(custRecipients);
        CustomerGiftCardReceiptAdapter customerGiftCardReceiptAdapter = new CustomerGiftCardReceiptAdapter(getContext(), listGiftCards);
        customer_receipts.setAdapter(customerGiftCardReceiptAdapter);

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // Recipients are mirrored only when the hibernation screen is showing and in advanced
        // mode.
        if (windowPresenter.getHibernationPresenter() != null && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter()!=null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().renderCustomerGiftCardReceipts(listGiftCards, this);
        }
    }
    private void renderSummaryReceipt() {
        // Change is what was paid beyond the amount due plus tip, and never goes below zero. For
        // example, paid 120, due 100 and tip 5 give 15; paid 90 gives 0.
        double change = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTip();
        change = change > 0 ? change : 0;
        summaryReceiptInfo.setChange(change);

        GeneralSetting gs = mDatabase.getGeneralSettingModel().getGeneralSetting();
        String mReceiptHeader = "";
        String[] mListHeader = null;
        if (gs.getReceiptHeader() != null && gs.getReceiptHeader().length() > 0) {
            mListHeader = gs.getReceiptHeader().split("[|]");
            mReceiptHeader = mListHeader[0];
        }
        receiptName.setText(String.format("#%s", summaryReceiptInfo.getReceiptNo()));
        receiptDate.setText(DateUtil.formatDate(summaryReceiptInfo.getDate(), "MM/dd | hh:mm a"));
        textTotalDue.setText(String.format("$ %s", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue())));
        // The total paid uses the UI value, which may differ from the total used for change.
        textTotalPayment.setText(String.format("$ %s", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI())));

        if(summaryReceiptInfo.getConvenientFee()>0){
            textConvenientFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View)textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        // The CD row needs CD enabled, no waiver and a positive amount. The text is still set when
        // the amount is zero.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            if (summaryReceiptInfo.getCd() > 0) {
                ((View)textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View)textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View)textCdName.getParent()).setVisibility(View.GONE);
        }

        // The card fee row appears only if the fee is not waived, is positive and is enabled in
        // settings.
        if (!summaryReceiptInfo.waiveCardProcessingFee && summaryReceiptInfo.getCardPaymentFee() > 0 && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if(mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()){
                // With a fixed rate, the label shows the rate instead of the configured fee name.
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            }else{
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCardFeeName.getParent()).setVisibility(View.GONE);
        }

        change = summaryReceiptInfo.getChange();
        // Change is shown as a negative number, and as "0.00" when there is none.
        textChange.setText(change > 0 ? FormatUtils.df2.format(change * -1) : "0.00");
        // rowInfo counts only the cash, rebate and payment rows. The fee and CD rows do not change
        // the blank row height.
        int rowInfo = 0;
        // Cash and rebate rows show any non-zero value, including negative ones. The other rows
        // need a positive value.
        if (summaryReceiptInfo.getCash() != 0) {
            textCash.setText(FormatUtils.df2.format(summaryReceiptInfo.getCash()));
            ((View)textCash.getParent()).setVisibility(View.VISIBLE);
            rowInfo++;
        } else {
            ((View)textCash.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getCashRebate() != 0) {
            rowInfo++;
            // The rebate is shown in parentheses, marking it as a deduction.
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate())));
            textCashRebateName.setText(gs.getCashRebateName());
            ((View)textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCashRebate.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getOtherPayment() > 0) {
            rowInfo++;
            textOther.setText(FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment()));
            ((View)textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOther.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getOtherPayment1() > 0) {
            rowInfo++;
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1())));
            ((View)textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment1.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment2() > 0) {
            rowInfo++;
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2())));
            ((View)textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment2.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment3() > 0) {
            rowInfo++;
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3())));
            ((View)textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment3.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment4() > 0) {
            rowInfo++;
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4())));
            ((View)textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment4.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment5() > 0) {
            rowInfo++;
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5())));
            ((View)textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCreditCard() > 0) {
            rowInfo++;
            textCreditCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getCreditCard()));
            ((View)textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCreditCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getDebitCard() > 0) {
            rowInfo++;
            textDebitCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getDebitCard()));
            ((View)textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textDebitCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCheck() > 0) {
            rowInfo++;
            textCheck.setText(FormatUtils.df2.format(summaryReceiptInfo.getCheck()));
            ((View)textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCheck.getParent()).setVisibility(View.GONE);
        }

        TextView textMerchantId = view.findViewById(R.id.textMerchantId);
        TextView textTerminalID = view.findViewById(R.id.textTerminalID);
        TextView textStatus = view.findViewById(R.id.textStatus);
        TextView textTransID = view.findViewById(R.id.textTransId);
        TextView textAppCode = view.findViewById(R.id.textAppCode);
        TextView textPaymentInfo = view.findViewById(R.id.textPaymentInfo);
        TextView textPaymentDate = view.findViewById(R.id.textPaymentDate);
        TextView textCardholder = view.findViewById(R.id.textCardholder);
        TextView textPin = view.findViewById(R.id.textPIN);
        // The PIN line starts hidden each render and is shown only for PIN debit.
        textPin.setVisibility(View.GONE);

        if (dataCapTransaction != null) {
            ((View)textMerchantId.getParent()).setVisibility(View.VISIBLE);
            ((View)textTransID.getParent()).setVisibility(View.VISIBLE);
            ((View)textPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            ((View)textStatus.getParent()).setVisibility(View.VISIBLE);
            ((View)textCardholder.getParent()).setVisibility(View.VISIBLE);
            textCardholder.setText(String.format("%s", (dataCapTransaction.getNameOnCard() != null ? dataCapTransaction.getNameOnCard().trim().toUpperCase() : "")));
            if(dataCapTransaction.isPinDebit()){
                textPin.setVisibility(View.VISIBLE);
            }

            String merchantId = dataCapTransaction.getMerchantID() == null ? "" : dataCapTransaction.getMerchantID();
            String terminalId = dataCapTransaction.getTerminalID() == null ? "" : dataCapTransaction.getTerminalID();
            String refNum = dataCapTransaction.getRefNo() == null ? "" : dataCapTransaction.getRefNo();
            String authCode = dataCapTransaction.getAuthCode() == null ? "" : dataCapTransaction.getAuthCode();
            String accountNo = dataCapTransaction.getAcctNo() == null ? "" : dataCapTransaction.getAcctNo();
            String date = dataCapTransaction.getDate() == null ? "" : dataCapTransaction.getDate();
            String time = dataCapTransaction.getTime() == null ? "" : dataCapTransaction.getTime();
            // A non-empty card or account type must exactly match an enum constant name, or
            // valueOf throws.
            String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" : CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" : AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
            // The amount is left blank when nothing was authorized.
            String amount = (dataCapTransaction.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransaction.getAuthorize()));
            textMerchantId.setText(String.format("%s%s", getContext().getString(R.string.merchantId), merchantId));
            textTerminalID.setText(String.format("%s%s", getContext().getString(R.string.termId), terminalId));
            textTransID.setText(String.format("-Trans ID: %s", refNum));
            textAppCode.setText(String.format("-App Code: %s", authCode));
            textPaymentInfo.setText(String.format("-%s | %s | %s | %s", cardType, accountNo, acctType, amount));
            textPaymentDate.setText(String.format("%s %s", date, time));
            textStatus.setText(String.format("-Status: %s", dataCapTransaction.getCmdStatus()));
            // INVISIBLE keeps the void button's space in the layout. GONE is used only when there
            // is no terminal transaction.
            if(existedDataCap()) {
                ((View) btnVoidPayment.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((View) btnVoidPayment.getParent()).setVisibility(View.INVISIBLE);
            }
         } else {
            ((View)textMerchantId.getParent()).setVisibility(View.GONE);
            ((View)textTransID.getParent()).setVisibility(View.GONE);
            ((View)textPaymentInfo.getParent()).setVisibility(View.GONE);
            ((View)textStatus.getParent()).setVisibility(View.GONE);
            ((View)textCardholder.getParent()).setVisibility(View.GONE);
            ((View) btnVoidPayment.getParent()).setVisibility(View.GONE);
         }

        // The blank row shrinks by one row height for each visible payment row
        int h = 72;
        LinearLayout layoutRowBlank = view.findViewById(R.id.layoutRowBlank);
        // For example, 2 visible rows give 72 - 48 = 24. 3 rows give 0, and each row past 3 makes
        // the value negative. LayoutParams height is in pixels.
        layoutRowBlank.getLayoutParams().height = h - rowInfo * 24;
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // The summary is mirrored under the same hibernation conditions as the recipient list.
        if (windowPresenter.getHibernationPresenter() != null && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter()!=null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().renderGiftCardSummary(gs, summaryReceiptInfo, payments);
        }
    }


}
