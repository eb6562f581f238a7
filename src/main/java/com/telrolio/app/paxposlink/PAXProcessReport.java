/*
 * Runs report requests on a PAX terminal through the POSLink SDK and turns the replies into the
 * app's settlement and transaction DTOs. Both public entry points build a ReportRequest from the
 * instance fields in setReportRequest, hand it to the PosLink object with the saved CommSetting,
 * and call ProcessTrans. On an OK result they pass the ReportResponse through a Message to a
 * private handler that fills the DTO. process() sends the current report type, a local total
 * report by default, and fills a DataCapSettlementDTO; retrieveTransaction() switches the type to
 * a detail report and fills a DataCapTransactionDTO. retrieveTransaction leaves its type and
 * reference values in the fields, so later calls on the same instance send them too.
 */
package com.telrolio.app.paxposlink;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.paxposlink.util.POSLinkCreatorWrapper;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;

import java.util.Date;

/**
 * One instance wraps one PosLink object, and its fields carry the request parameters from the
 * setters to the next process or retrieve call.
 */
public class PAXProcessReport {
    private static final String TAG = "PAXProcessPayment";
    /**
     * Report type name passed to ReportRequest.ParseTransType; starts as LOCALTOTALREPORT and is
     * overwritten with LOCALDETAILREPORT by retrieveTransaction.
     */
    private String TransType;
    /**
     * Copied into the request only when non-null; null leaves the request's own value untouched.
     */
    private String ECRRefNum;
    private PosLink poslink;
    private Context context;
    private CommSetting commSetting;
    /**
     * Static, so it holds the most recent ProcessTrans result from whichever instance ran last,
     * shared across all instances.
     */
    private static ProcessTransResult ptr;
    private String RefNum;
    /**
     * Recreated at the start of each retrieveTransaction call and filled by setRetrieveResponse;
     * the same object is returned to the caller.
     */
    private DataCapTransactionDTO dataCapTransacationDTO;
    /**
     * Recreated at the start of each process call and filled by setReportResponse before being
     * returned.
     */
    private DataCapSettlementDTO dataCapSettlementDTO;


    public PAXProcessReport(Context context, CommSetting commSetting) {
        this.TransType = "LOCALTOTALREPORT";
        this.ECRRefNum = null;
        this.RefNum = null;
        this.context = context;
        // The PosLink object is obtained once here and reused for every request this instance
        // sends.
        poslink = POSLinkCreatorWrapper.create(context);
        this.commSetting = commSetting;
    }

    public String getTransType() {
        return this.TransType;
    }

    public void setTransType(String transType) {
        this.TransType = transType;
    }

    public String getECRRefNum() {
        return this.ECRRefNum;
    }

    public void setECRRefNum(String ECRRefNum) {
        this.ECRRefNum = ECRRefNum;
    }

    public void setCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    public String getRefNum() {
        return this.RefNum;
    }

    public void setRefNum(String refNum) {
        this.RefNum = refNum;
    }

    /**
     * Code 100 carries the OK response to setReportResponse; for 101 and 102 the calling method
     * sets the CmdStatus itself after this returns.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                this.setReportResponse((ReportResponse) msg.obj);
                break;
            case 101:
            case 102:
                String title = msg.getData().getString("Title");
                String message = msg.getData().getString("Message");
                break;
        }

    }

    /**
     * Same dispatch as handleMessage, but code 100 fills the transaction DTO through
     * setRetrieveResponse; retrieveTransaction still routes its timeout and error Messages through
     * handleMessage.
     */
    private void handleMessageForRetrieve(Message msg) {
        switch (msg.what) {
            case 100:
                this.setRetrieveResponse((ReportResponse) msg.obj);
                break;
            case 101:
            case 102:
                String title = msg.getData().getString("Title");
                String message = msg.getData().getString("Message");
                break;
        }

    }

    /**
     * Returns a new settlement DTO for each call. CmdStatus is set to Timeout or Error on those
     * results and Error on any exception, including a number-parse failure while mapping; on OK
     * this method sets no status and the DTO carries only the totals from setReportResponse.
     */
    public DataCapSettlementDTO process() {
        dataCapSettlementDTO = new DataCapSettlementDTO();
        try {
           ReportRequest request = new ReportRequest();
            this.setReportRequest(request);
            // The SDK gets the app's private files directory, then the request and the connection
            // settings, all before ProcessTrans sends anything.
            poslink.appDataFolder = context.getFilesDir().getAbsolutePath();
            poslink.ReportRequest = request;
            poslink.SetCommSetting(this.commSetting);
            ptr = poslink.ProcessTrans();
            switch (ptr.Code) {
                case OK:
                    ReportResponse response = poslink.ReportResponse;
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = response;
                    this.handleMessage(msg);
                    break;
                case TimeOut:
                    msg = new Message();
                    msg.what = 102;
                    Bundle data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg );
                    msg.setData(data);
                    this.handleMessage(msg);
                    dataCapSettlementDTO.setCmdStatus(CmdStatus.Timeout.name());
                    break;
                default:
                    msg = new Message();
                    msg.what = 101;
                    data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg) ;
                    msg.setData(data);
                    this.handleMessage(msg);
                    dataCapSettlementDTO.setCmdStatus(CmdStatus.Error.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataCapSettlementDTO.setCmdStatus(CmdStatus.Error.name());
        }
        return dataCapSettlementDTO;

    }

    /**
     * Fills the request from the instance fields, with EDC type fixed to ALL and card and payment
     * type fixed to UNKNOWN whatever the caller has set.
     */
    private void setReportRequest(ReportRequest request) {
        // SAF indicator selection is fixed to "2: All"
        String safIndicator = "2: All";
        byte safIndex = -1;
        request.TransType = request.ParseTransType(this.TransType);
        request.EDCType = request.ParseEDCType("ALL");
        request.CardType = request.ParseCardType("UNKNOWN");
        request.PaymentType = request.ParsePaymentType("UNKNOWN");
        if (this.ECRRefNum != null) {
            request.ECRRefNum = this.ECRRefNum;
        }

        if (this.RefNum != null) {
            request.RefNum  = this.RefNum;
        }
        // The cases have no break, so a matching label falls through the later equals checks into
        // default; the equals checks, not the hash labels, decide safIndex, and if no label
        // matches, only default runs with safIndex still -1.
        switch (safIndicator.hashCode()) {
            case 65032756:
                if (safIndicator.equals("0: No")) {
                    safIndex = 0;
                }
            case 1428794986:
                if (safIndicator.equals("1: Yes")) {
                    safIndex = 1;
                }
            case 1486041001:
                if (safIndicator.equals("2: All")) {
                    safIndex = 2;
                }
            default:
                // Maps safIndex 0, 1 or 2 to the SAFIndicator strings "0", "1" or "2"; with -1 no
                // case matches and SAFIndicator is left unset.
                switch (safIndex) {
                    case 0:
                        request.SAFIndicator = "0";
                        break;
                    case 1:
                        request.SAFIndicator = "1";
                        break;
                    case 2:
                        request.SAFIndicator = "2";
                }
        }
    }

    /**
     * Copies the detail report reply into dataCapTransacationDTO, which retrieveTransaction
     * creates just before the request.
     */
    private void setRetrieveResponse(ReportResponse response) {
        // ApprovedAmount is a whole number of cents: "1250" becomes 12.5. A non-numeric value
        // throws NumberFormatException, which retrieveTransaction catches and reports as Error.
        if (response.ApprovedAmount.length() > 0) {
            if( dataCapTransacationDTO.getTranCode().equals(EMVTransactionType.Adjust.name())){
                dataCapTransacationDTO.setAuthorize((double)Integer.valueOf(response.ApprovedAmount).intValue() / 100.0f);
            }else{
                dataCapTransacationDTO.setAuthorize((double)Integer.valueOf(response.ApprovedAmount).intValue() / 100.0f);
            }

        }

        dataCapTransacationDTO.setAuthCode(response.AuthCode);
        dataCapTransacationDTO.setCardType(response.CardType);
        dataCapTransacationDTO.setRefNo(response.RefNum);
        dataCapTransacationDTO.setAcctNo(response.BogusAccountNum);
        dataCapTransacationDTO.setAcctType(response.EDCType);
        dataCapTransacationDTO.setTextResponse(response.ResultTxt);

        if (response.AuthCode!=null && response.AuthCode.length() == 0) {
            if (response.ResultTxt == null || !response.ResultTxt.equals("OK")) {
                dataCapTransacationDTO.setCmdStatus(CmdStatus.Error.toString());
            } else {
                dataCapTransacationDTO.setCmdStatus(CmdStatus.Approved.toString());
            }
        }
        // This check always runs and decides the status the caller sees: a trimmed ResultTxt equal
        // to OK gives Approved, anything else, null included, gives Failed, replacing whatever the
        // block above set.
        if( response.ResultTxt != null && response.ResultTxt.trim().equals("OK") ){
            dataCapTransacationDTO.setCmdStatus(CmdStatus.Approved.toString());
        }else{
            dataCapTransacationDTO.setCmdStatus(CmdStatus.Failed.toString());
        }


        // The 14-digit terminal timestamp in yyyyMMddHHmmss is rewritten as month/day/year with a
        // 12-hour time and AM/PM; a null or blank timestamp leaves the date unset.
        if (response.Timestamp != null && response.Timestamp.trim().length() > 0) {
            Date date = DateUtil.formatStringToDate(response.Timestamp, "yyyyMMddHHmmss");
            dataCapTransacationDTO.setDate(DateUtil.formatDate(date, "MM/dd/yyyy hh:mm a"));
        }
        // Card and account type values that the enums do not contain are replaced with NA; an
        // empty value is kept as it is.
        if(!StringUtils.isEmptyString(dataCapTransacationDTO.getCardType()) && !CardType.contains(dataCapTransacationDTO.getCardType()) ){
            dataCapTransacationDTO.setCardType(CardType.NA.name());
        }
        if(!StringUtils.isEmptyString(dataCapTransacationDTO.getAcctType()) && !AcctType.contains(dataCapTransacationDTO.getAcctType()) ){
            dataCapTransacationDTO.setAcctType(AcctType.NA.name());
        }
    }
    /**
     * Counts are plain integers and amounts are cents divided by 100.0, with an empty field read
     * as zero: CreditAmount "1500" and DebitAmount "250" give 15.0 and 2.5, so the payment summary
     * is 17.5. A null field throws on length() and process() reports Error.
     */
    private void setReportResponse(ReportResponse response){
        dataCapSettlementDTO.setCreditReturnCount(response.CreditCount.length()>0?Integer.valueOf(response.CreditCount).intValue():0);
        dataCapSettlementDTO.setDatacapCreditReturn(response.CreditAmount.length()>0?Integer.valueOf(response.CreditAmount).intValue()/100.0:0.0);
        dataCapSettlementDTO.setDebitReturnCount(response.DebitCount.length()>0?Integer.valueOf(response.DebitCount).intValue():0);
        dataCapSettlementDTO.setDatacapDebitReturn(response.DebitAmount.length()>0?Integer.valueOf(response.DebitAmount).intValue()/100.0:0.0);
        dataCapSettlementDTO.setDatacapPaymentSummary(dataCapSettlementDTO.getDatacapCreditReturn()+ dataCapSettlementDTO.getDatacapDebitReturn());
    }

    /**
     * Looks up one transaction with a local detail report, refNum going into ECRRefNum and
     * batchNumber into RefNum before both are copied into the request. The status is set on every
     * path: from the response text on OK, Timeout or Error otherwise, and Error on any exception.
     */
    public DataCapTransactionDTO retrieveTransaction(String refNum, String batchNumber) {
        this.ECRRefNum = refNum;
        this.RefNum = batchNumber;
        dataCapTransacationDTO = new DataCapTransactionDTO();
        try {
            // Must be set before setReportRequest reads it; it stays set on this instance
            // afterwards.
            this.TransType = "LOCALDETAILREPORT";

            ReportRequest request = new ReportRequest();
            this.setReportRequest(request);
            poslink.appDataFolder = context.getFilesDir().getAbsolutePath();
            poslink.ReportRequest = request;
            poslink.SetCommSetting(this.commSetting);
            ptr = poslink.ProcessTrans();

            switch (ptr.Code) {
                case OK:
                    ReportResponse response = poslink.ReportResponse;
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = response;
                    this.handleMessageForRetrieve(msg);
                    Log.i(TAG,"Retrive Transaction sucessed aaa !" + msg.what + " aaaa " + response.toString());
                    break;
                case TimeOut:
                    msg = new Message();
                    msg.what = 102;
                    Bundle data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code));
                    data.putString("Message", ptr.Msg );
                    msg.setData(data);
                    this.handleMessage(msg);
                    dataCapTransacationDTO.setCmdStatus(CmdStatus.Timeout.name());
                    break;
                default:
                    msg = new Message();
                    msg.what = 101;
                    data = new Bundle();
                    data.putString("Title", String.valueOf(ptr.Code) );
                    data.putString("Message", ptr.Msg );
                    msg.setData(data);
                    this.handleMessage(msg);
                    dataCapTransacationDTO.setCmdStatus(CmdStatus.Error.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataCapTransacationDTO.setCmdStatus(CmdStatus.Error.name());
        }
        return dataCapTransacationDTO;

    }
}
