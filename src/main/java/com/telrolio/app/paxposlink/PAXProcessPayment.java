/*
 * Runs a card sale, void, tip adjust or return on a terminal through PosLink and writes the
 * outcome back into the given DataCapTransactionDTO, which is also returned. process applies the
 * tip-prompt setting and calls setPaymentRequest. That method builds the request, sets the
 * CommSetting timeout and reduces paymentType to CREDIT or DEBIT. process then starts a status
 * poller on mHandler every 500 ms and blocks in ProcessTrans. Afterwards it maps the result code
 * to a CmdStatus, and on OK it calls setPaymentResponse, which copies reply fields and parses the
 * ExtData XML to settle account type, fees, tip and the final status. The stored DTO and
 * paymentType are shared by all three methods, so setPaymentResponse depends on process having
 * stored the DTO first.
 */
package com.telrolio.app.paxposlink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtData;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.paxposlink.util.POSLinkCreatorWrapper;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PAXProcessPayment {
    private static final String TAG = "PAXProcessPayment";
    private DataCapTransactionDTO dataCapTransaction = null;
    private String paymentType = null;
    /**
     * Starts at -1 so the first status the poller reads differs from it and is posted.
     */
    private int lastReportedStatus = -1;

    private Context context;
    private PosLink posLink;
    private CommSetting commSetting;
    private MyHandler mHandler;

    public PAXProcessPayment(String paymentType, Context context, CommSetting commSetting) {
        this.paymentType = paymentType;
        // Handler is built without an explicit Looper, so it binds to the constructing thread's
        // Looper; Android throws if that thread has none.
        this.mHandler = new PAXProcessPayment.MyHandler(this);
        this.context = context;
        this.posLink = POSLinkCreatorWrapper.create(context);
        this.commSetting = commSetting;
    }

    public void setCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * process blocks its own thread inside ProcessTrans, so a cancel can only reach a running
     * transaction when called from another thread.
     */
    public void cancelTrans() {
        this.posLink.CancelTrans();
    }

    public DataCapTransactionDTO process(DataCapTransactionDTO dataCapTransaction) {
        // With the tip prompt disabled in the general settings, the DTO is flagged so that
        // setPaymentRequest sends TipRequest 0 for sales.
        if (!LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipPrompt()) {
            dataCapTransaction.setOffTipPromt(true);
        }
        this.dataCapTransaction = dataCapTransaction;
        PaymentRequest paymentRequest = new PaymentRequest();
        // Must run before SetCommSetting below, because it writes the timeout into commSetting and
        // rewrites paymentType.
        setPaymentRequest(paymentRequest, dataCapTransaction);
        posLink.appDataFolder = context.getFilesDir().getAbsolutePath();
        posLink.PaymentRequest = paymentRequest;
        posLink.SetCommSetting(commSetting);
        // The poller first runs 500 ms from now on mHandler's thread and reposts itself every 500
        // ms until removeCallbacks after the switch.
        mHandler.postDelayed(MyRunnable, 500);
        try {
            Thread.sleep(500);
            ProcessTransResult ptr = posLink.ProcessTrans();
            switch (ptr.Code) {
                case OK:
                    PaymentResponse response = posLink.PaymentResponse;
                    // Approved is only provisional: setPaymentResponse resets the status from
                    // ResultTxt, so a transport OK whose ResultTxt is DECLINE ends as Declined.
                    dataCapTransaction.setCmdStatus(CmdStatus.Approved.toString());
                    // Called directly instead of through message 100, so the DTO is complete when
                    // process returns.
                    setPaymentResponse(response);
                    dataCapTransaction.setRemarks(ptr.Code.toString());
                    // Appends rather than replaces, keeping any EDCTYPE, CVM and VOIDCREDIT or
                    // VOIDSALE markers that setPaymentResponse just added.
                    dataCapTransaction.setProcessData(dataCapTransaction.getProcessData()
                            + " Code =" + ptr.Code
                            + " Msg=" + ptr.Msg
                            + " ResultCode= " + response.ResultCode
                            + " ResultTxt= " + response.ResultTxt);
                    break;
                case TimeOut:
                    dataCapTransaction.setCmdStatus(CmdStatus.Timeout.toString());
                    dataCapTransaction.setRemarks("TimeOut " + ptr.Code + " " + ptr.Msg);
                    // Timeout and error branches replace processData instead of appending to it.
                    dataCapTransaction.setProcessData("TimeOut " + ptr.Code + " " + ptr.Msg);
                    Message msg = new Message();
                    msg.what = 102;
                    Bundle data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg);
                    msg.setData(data);
                    // MyHandler reads Title and Message from this bundle into locals only.
                    mHandler.sendMessage(msg);
                    break;
                case ERROR:
                    msg = new Message();
                    msg.what = 101;
                    data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    dataCapTransaction.setCmdStatus(CmdStatus.Error.toString());
                    dataCapTransaction.setRemarks(ptr.Code + " " + ptr.Msg);
                    dataCapTransaction.setProcessData(ptr.Code + " " + ptr.Msg);
                    break;
                // Any other result code is also recorded as Error, with an "UNK" prefix so it can
                // be told apart from ERROR.
                default:
                    msg = new Message();
                    msg.what = 101;
                    data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    dataCapTransaction.setCmdStatus(CmdStatus.Error.toString());
                    dataCapTransaction.setRemarks("UNK " + ptr.Code + " " + ptr.Msg);
                    dataCapTransaction.setProcessData("UNK " + ptr.Code + " " + ptr.Msg);
                    break;
            }
            // Stops the status poller once the terminal call has returned.
            mHandler.removeCallbacks(MyRunnable);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return dataCapTransaction;
    }

    /**
     * Amounts are dollar values multiplied by 100 and formatted with dfPax, so the terminal
     * receives cents.
     */
    private void setPaymentRequest(PaymentRequest paymentRequest, DataCapTransactionDTO dataCapTransactionDTO) {
        //Credit/Debit
        paymentRequest.TenderType = paymentRequest.ParseTenderType(paymentType.toUpperCase().contains("CREDIT") ? "CREDIT" : "DEBIT");
        // The field itself is overwritten, so later checks, setAcctType in setPaymentResponse and
        // later process calls all see only CREDIT or DEBIT.
        paymentType = paymentType.toUpperCase().contains("CREDIT") ? "CREDIT" : "DEBIT";
        if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
            paymentRequest.TransType = paymentRequest.ParseTransType("SALE");
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
            if (paymentType.equals("CREDIT")) {
                // Example: purchase 10.00, fee 0.35 and cd 0.50 not waived give 10.85 × 100 = 1085
                // for Amount; tip and tip fee go separately in TipAmt.
                paymentRequest.Amount = FormatUtils.dfPax.format((dataCapTransactionDTO.getPurchase()
                        + dataCapTransactionDTO.getFeePurchase() + (dataCapTransactionDTO.isWaive() ? 0 : dataCapTransactionDTO.getCd())) * 100);
                paymentRequest.TipAmt = FormatUtils.dfPax.format((dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getFeeTip()) * 100);
            } else {
                // For debit, cash back is taken out of Amount and sent on its own only when above
                // zero: purchase 20.00 with cash back 5.00 gives Amount 1500 and CashBackAmt 500.
                paymentRequest.Amount = FormatUtils.dfPax.format(
                        (dataCapTransactionDTO.getPurchase() + dataCapTransactionDTO.getFeePurchase() - dataCapTransactionDTO.getCashBack()
                                + (dataCapTransactionDTO.isWaive() ? 0 : dataCapTransactionDTO.getCd())) * 100);
                paymentRequest.TipAmt = FormatUtils.dfPax.format((dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getFeeTip()) * 100);
                if(dataCapTransactionDTO.getCashBack() > 0){
                    paymentRequest.CashBackAmt = FormatUtils.dfPax.format(dataCapTransactionDTO.getCashBack() * 100);
                }
            }
            // Sales and returns get a timeout value of 180000, while voids and adjusts get 20000.
            commSetting.setTimeOut("180000");
        } else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
            // Credit voids use VOID and debit voids use VOID SALE; both name the original by its
            // RefNo.
            if(paymentType.equals("CREDIT")){
                paymentRequest.TransType = paymentRequest.ParseTransType("VOID");
            }else{
                paymentRequest.TransType = paymentRequest.ParseTransType("VOID SALE");
            }
            paymentRequest.OrigRefNum = dataCapTransactionDTO.getRefNo();
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Void.name());
            commSetting.setTimeOut("20000");
        } else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {
            paymentRequest.TransType = paymentRequest.ParseTransType("ADJUST");
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Adjust.name());
            // An adjust sends only the new tip total (gratuity plus tip fee) as Amount, not the
            // sale total.
            paymentRequest.Amount = FormatUtils.dfPax.format((dataCapTransactionDTO.getGratuity()
                    + dataCapTransactionDTO.getFeeTip()) * 100);
            paymentRequest.OrigRefNum = dataCapTransactionDTO.getRefNo();
            commSetting.setTimeOut("20000");
        } else {//refund
            commSetting.setTimeOut("180000");
            paymentRequest.TransType = paymentRequest.ParseTransType("RETURN");
            paymentRequest.OrigRefNum = dataCapTransactionDTO.getRefNo();
            paymentRequest.Amount = FormatUtils.dfPax.format((dataCapTransactionDTO.getPurchase() * 100) + (dataCapTransactionDTO.getGratuity() * 100)
                    + (dataCapTransactionDTO.getFeePurchase() * 100) + (dataCapTransactionDTO.getFeeTip() * 100));
        }
        // The bill number wins over the gift card bill number; with neither present, both
        // reference fields are "".
        paymentRequest.ECRRefNum = dataCapTransactionDTO.getBillNo() != null && dataCapTransactionDTO.getBillNo().length() > 0
                ? dataCapTransactionDTO.getBillNo() : dataCapTransactionDTO.getGiftcardBillNo() != null && dataCapTransactionDTO.getGiftcardBillNo().length() > 0
                ? dataCapTransactionDTO.getGiftcardBillNo() : "";
        // Unlike ECRRefNum, the gift card fallback drops its first two characters, so "AB1234"
        // becomes "1234". A one-character value makes substring throw, and process does not catch
        // that exception.
        paymentRequest.ECRTransID = dataCapTransactionDTO.getBillNo() != null && dataCapTransactionDTO.getBillNo().length() > 0
                ? dataCapTransactionDTO.getBillNo() : dataCapTransactionDTO.getGiftcardBillNo() != null && dataCapTransactionDTO.getGiftcardBillNo().length() > 0
                ? dataCapTransactionDTO.getGiftcardBillNo().substring(2) : "";

        // ExtData is set only for sales. The tip prompt is turned off when ECRRefNum contains "GC"
        // or the tip prompt was disabled, and credit sales also add the signature tags.
        if(dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())){
            if(paymentType.toUpperCase().contains("CREDIT")){
                if(paymentRequest.ECRRefNum.contains("GC") || dataCapTransactionDTO.getOffTipPromt()){
                    paymentRequest.ExtData = "<TipRequest>0</TipRequest><SignatureCapture>1</SignatureCapture><GetSign>1</GetSign>";
                }else{
                    paymentRequest.ExtData = "<TipRequest>1</TipRequest><SignatureCapture>1</SignatureCapture><GetSign>1</GetSign>";
                }
            }else{
                if(paymentRequest.ECRRefNum.contains("GC") || dataCapTransactionDTO.getOffTipPromt()){
                    paymentRequest.ExtData = "<TipRequest>0</TipRequest>";
                }else{
                    paymentRequest.ExtData = "<TipRequest>1</TipRequest>";
                }
            }
        }
    }

    /**
     * Reads the reply into the DTO stored by process; each branch below may overwrite fields set
     * earlier in this method.
     */
    private void setPaymentResponse(PaymentResponse paymentResponse) {
        // ApprovedAmount is in cents, so "1085" is stored as 10.85; both branches compute the same
        // value.
        if (paymentResponse.ApprovedAmount.length() > 0) {
            if (dataCapTransaction.getTranCode().equals(EMVTransactionType.Adjust.name())) {
                dataCapTransaction.setAuthorize(NumberUtil.parseInt(paymentResponse.ApprovedAmount) / 100d);
            } else {
                dataCapTransaction.setAuthorize(NumberUtil.parseInt(paymentResponse.ApprovedAmount) / 100d);
            }
        }
        // A first account type from the normalized paymentType; for sales it may be replaced by
        // the CVM and then by the EDCTYPE from ExtData.
        dataCapTransaction.setAcctType(paymentType);
        if (dataCapTransaction.getTranCode().equals(EMVTransactionType.Sale.name())) {
            // Any exception in parsing, such as malformed or missing ExtData, skips the rest of
            // this block only; the field copies and status mapping after the catch still run.
            try {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(new StringReader(paymentResponse.ExtData));
                int eventType = parser.getEventType();
                ExtData extdata = new ExtData();
                // Only start tags are handled. nextText reads the element's text, and unknown tags
                // are passed over.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if ("PLNameOnCard"
                                    .equals(tag)) {
                                extdata.setPLNameOnCard(parser.nextText());
                            } else if ("TipAmount".equals(tag)) {
                                extdata.setTipAmount(parser.nextText());
                            } else if ("CARDBIN".equals(tag)) {
                                extdata.setCARDBIN(parser.nextText());
                            } else if ("ExpDate".equals(tag)) {
                                extdata.setExpDate(parser.nextText());
                            } else if ("PLCardPresent".equals(tag)) {
                                extdata.setPLCardPresent(parser.nextText());
                            } else if ("MerchantFee".equals(tag)) {
                                extdata.setMerchantFee(parser.nextText());
                            } else if ("EDCTYPE".equals(tag)) {
                                extdata.setEDCTYPE(parser.nextText());
                                dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " EDCTYPE= " + extdata.getEDCTYPE());
                            } else if ("CVM".equals(tag)) {
                                extdata.setCVM(parser.nextText());
                                dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " CMV= " + extdata.getCVM());
                                if (extdata.getCVM() != null) {
                                    // A PIN CVM makes the DTO PIN debit and DEBIT, and marks a
                                    // credit request with VOIDCREDIT. Any other CVM makes it
                                    // CREDIT and marks a debit request with VOIDSALE; a null CVM
                                    // changes nothing.
                                    switch (extdata.getCVM()) {
                                        // CVM codes 1-5 are treated as PIN debit
                                        case "1":
                                        case "2":
                                        case "3":
                                        case "4":
                                        case "5":
                                            dataCapTransaction.setPinDebit(true);
                                            if (paymentType.contains("CREDIT")) {
                                                dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " VOIDCREDIT");
                                            }
                                            dataCapTransaction.setAcctType("DEBIT");
                                            break;
                                        default:
                                            if (paymentType.contains("DEBIT")) {
                                                dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " VOIDSALE");
                                            }
                                            dataCapTransaction.setAcctType("CREDIT");
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    //Next
                    eventType = parser.next();
                }

                // Runs after the loop, so a present EDCTYPE overrides the CVM-based account type,
                // and a mismatch can then add a second VOIDCREDIT or VOIDSALE marker.
                if (extdata.getEDCTYPE() != null) {
                    if (paymentType.contains("CREDIT") && extdata.getEDCTYPE().contains("DEBIT")) {
                        dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " VOIDCREDIT");
                    }
                    if (paymentType.contains("DEBIT") && extdata.getEDCTYPE().contains("CREDIT")) {
                        dataCapTransaction.setProcessData(dataCapTransaction.getProcessData() + " VOIDSALE");
                    }
                    dataCapTransaction.setAcctType(extdata.getEDCTYPE().trim());
                }

                if (extdata.getMerchantFee() != null) {
                    // MerchantFee is in cents: "150" becomes a convenience fee of 1.50.
                    dataCapTransaction.setConvenientFee(NumberUtil.parseDouble(extdata.getMerchantFee()) / 100d);
                }

                // gratuitySet is the tip sent in the request, and gratuity is the tip the terminal
                // reports, converted from cents, or 0 when TipAmount is missing or blank.
                double gratuitySet = dataCapTransaction.getGratuity() + dataCapTransaction.getFeeTip();
                double gratuity = (extdata.getTipAmount() != null && extdata.getTipAmount().trim().length() > 0)
                        ? NumberUtil.parseInt(extdata.getTipAmount()) / 100d : 0d;
                dataCapTransaction.setNameOnCard(extdata.getPLNameOnCard());

                // The tip is only taken over when none was sent and the terminal reports a
                // different one. For example, request tip 0 and TipAmount "300" gives 3.00, which
                // the fee settings below may split.
                if ((gratuity != gratuitySet) && (gratuitySet == 0)) {
                    if (dataCapTransaction.getApplyCardPaymentFee()) {//Card fee
                        if (dataCapTransaction.getApplyTipFee()) {//Tip fee
                            if (!dataCapTransaction.getApplyCardRateFixed()) {//Variable rate
                                // With variable rates, the first range whose amount plus fee
                                // covers the authorized total sets feePurchase and the tip; if no
                                // range matches, the gratuity is left unchanged.
                                for (FeeRange feeRange : dataCapTransaction.getListFeeRanges()) {
                                    if (dataCapTransaction.getAuthorize() <= feeRange.getAmount() + feeRange.getFee()) {
                                        dataCapTransaction.setFeePurchase(feeRange.getFee());
                                        dataCapTransaction.setGratuity(gratuity);
                                        dataCapTransaction.setSetBackFeeTip(true);
                                        break;
                                    }
                                }
                            } else {
                                if (dataCapTransaction.getApplyTipFee()) {//Fixed rate
                                    dataCapTransaction.setSetBackFeeTip(true);
                                    // With a fixed rate, the fee part is computed from the entered
                                    // tip and moved into feeTip, and the gratuity keeps the
                                    // remainder, both rounded to 2 places.
                                    double oldFeeTip = dataCapTransaction.getFeeFromTotalAmt(gratuity);
                                    dataCapTransaction.setFeeTip(FormatUtils.round(oldFeeTip, 2));
                                    dataCapTransaction.setGratuity(FormatUtils.round(gratuity - oldFeeTip, 2));
                                }
                            }
                        } else {
                            dataCapTransaction.setGratuity(gratuity);
                        }
                    } else {
                        dataCapTransaction.setGratuity(gratuity);
                    }
                }
                // Copied even when the tip was not changed above, so it always matches the final
                // gratuity for sales that parsed.
                dataCapTransaction.setGratuityFromBill(dataCapTransaction.getGratuity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataCapTransaction.setSigData(paymentResponse.SignData);
        dataCapTransaction.setSigFileName(paymentResponse.SigFileName);
        dataCapTransaction.setAuthCode(paymentResponse.AuthCode);
        dataCapTransaction.setCardType(paymentResponse.CardType);
        // A blank RefNum keeps the RefNo from the request, which is the original reference for
        // voids, adjusts and returns.
        if (paymentResponse.RefNum != null && paymentResponse.RefNum.trim().length() > 0) {
            dataCapTransaction.setRefNo(paymentResponse.RefNum);
        }
        dataCapTransaction.setAcctNo(paymentResponse.BogusAccountNum);
        dataCapTransaction.setTextResponse(paymentResponse.ResultTxt);

        if (paymentResponse.AuthCode != null && paymentResponse.AuthCode.length() == 0) {
            if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.equals("OK")) {
                dataCapTransaction.setCmdStatus(CmdStatus.Approved.toString());
            } else {
                dataCapTransaction.setCmdStatus(CmdStatus.Error.toString());
            }
        }

        // This chain runs last and sets the final status. OK or any text containing APPROVED
        // OFFLINE means Approved, five other exact texts map to their own statuses, and anything
        // else, including a null ResultTxt, becomes Error.
        if (paymentResponse.ResultTxt != null && (paymentResponse.ResultTxt.trim().equals("OK") || paymentResponse.ResultTxt.trim().toUpperCase().contains("APPROVED OFFLINE"))) {
            dataCapTransaction.setCmdStatus(CmdStatus.Approved.toString());
        } else if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.trim().equals("DECLINE")) {
            dataCapTransaction.setCmdStatus(CmdStatus.Declined.toString());
        } else if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.trim().equals("ABORTED")) {
            dataCapTransaction.setCmdStatus(CmdStatus.Aborted.toString());
        } else if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.trim().equals("TIMEOUT")) {
            dataCapTransaction.setCmdStatus(CmdStatus.Timeout.toString());
        } else if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.trim().equals("CARD EXPIRED")) {
            dataCapTransaction.setCmdStatus(CmdStatus.CardExpired.toString());
        } else if (paymentResponse.ResultTxt != null && paymentResponse.ResultTxt.trim().equals("DUP TRANSACTION")) {
            dataCapTransaction.setCmdStatus(CmdStatus.DupTransaction.toString());
        } else {
            dataCapTransaction.setCmdStatus(CmdStatus.Error.toString());
        }

        if (paymentResponse.Timestamp != null && paymentResponse.Timestamp.trim().length() > 0) {
            // The terminal timestamp pattern yyyyMMddHHmmss is turned into the display form
            // MM/dd/yyyy hh:mm a; a blank timestamp leaves the date untouched.
            Date currDate = DateUtil.formatStringToDate(paymentResponse.Timestamp, "yyyyMMddHHmmss");
            dataCapTransaction.setDate(DateUtil.formatDate(currDate, "MM/dd/yyyy hh:mm a"));
        }

        // A card or account type not found in its enum is replaced with NA, while an empty one is
        // left as it is.
        if (!TextUtils.isEmpty(dataCapTransaction.getCardType())) {
            if (!CardType.contains(dataCapTransaction.getCardType())) {
                dataCapTransaction.setCardType(CardType.NA.name());
            }
        }

        if (!TextUtils.isEmpty(dataCapTransaction.getAcctType())) {
            if (!AcctType.contains(dataCapTransaction.getAcctType())) {
                dataCapTransaction.setAcctType(AcctType.NA.name());
            }
        }
    }

    /**
     * Reads the terminal status each pass and posts message 103 only when the status changes.
     * Codes 0 to 4 have texts, and other codes are stored without a message. The runnable always
     * reposts itself 500 ms later, so only removeCallbacks stops it.
     */
    private final Runnable MyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(0);
                final int status = posLink.GetReportedStatus();
                if (status != lastReportedStatus) {
                    switch (status) {
                        case 0:
                            Message msg = new Message();
                            msg.what = 103;
                            msg.obj = "Ready for CARD INPUT";
                            mHandler.sendMessage(msg);
                            break;
                        case 1:
                            msg = new Message();
                            msg.what = 103;
                            msg.obj = "Ready for PIN ENTRY";
                            mHandler.sendMessage(msg);
                            break;
                        case 2:
                            msg = new Message();
                            msg.what = 103;
                            msg.obj = "Ready for SIGNATURE";
                            mHandler.sendMessage(msg);
                            break;
                        case 3:
                            msg = new Message();
                            msg.what = 103;
                            msg.obj = "Ready for ONLINE PROCESSING";
                            mHandler.sendMessage(msg);
                            break;
                        case 4:
                            msg = new Message();
                            msg.what = 103;
                            msg.obj = "Ready for NEW CARD INPUT";
                            mHandler.sendMessage(msg);
                            break;
                    }
                    lastReportedStatus = status;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Static with a WeakReference so that queued messages do not keep PAXProcessPayment alive; a
     * message that arrives after it has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PAXProcessPayment> paxReference;

        MyHandler(PAXProcessPayment pax) {
            paxReference = new WeakReference<>(pax);
        }

        @Override
        public void handleMessage(Message msg) {
            PAXProcessPayment pax = paxReference.get();
            if (pax == null)
                return;
            // For codes 101, 102 and 103 the values are read into locals only and are not passed
            // on.
            switch (msg.what) {
                case 100:
                    pax.setPaymentResponse((PaymentResponse) msg.obj);
                    break;
                case 101:
                    String ErrorCode = msg.getData().getString("Title");
                    String ErrorMsg = msg.getData().getString("Message");
                    break;
                case 102://ProcessTransResultCode.TimeOut
                    String TOCode = msg.getData().getString("Title");
                    String TOMsg = msg.getData().getString("Message");
                    break;
                case 103:
                    String readyMsg = msg.obj.toString();
                    break;
            }
        }

    }
}
