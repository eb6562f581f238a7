/*
 * Closes the batch on a PAX terminal and turns the reply into a settlement summary. process builds
 * a BATCHCLOSE request for all EDC types, sends it over the stored comm settings, and routes the
 * outcome through handleMessage as an Android Message with code 100, 101 or 102. On success
 * setBatchResponse fills the DTO created at the start of process, so handleMessage relies on that
 * field being set first. Any exception yields result code "Error".
 */
package com.telrolio.app.paxposlink;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.paxposlink.util.POSLinkCreatorWrapper;
import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class PAXProcessBatch {
    private CommSetting commSetting;
    private PosLink poslink;
    private Context context;
    private static final String TAG = "PAXProcessPayment";
    private DataCapSettlementDTO dataCapSettlementDTO;

    /**
     * Creates the PosLink instance once per object via the wrapper; comm settings can be swapped
     * with setCommSetting before the next process call.
     */
    public PAXProcessBatch(Context context, CommSetting commSetting) {
        this.context = context;
        poslink = POSLinkCreatorWrapper.create(this.context);
        this.commSetting = commSetting;
    }

    public void setCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    // Message codes: 100 = transaction done, 101 = failed, 102 = timed out
    private void handleMessage(Message message) {
        switch (message.what) {
            case 100: {
                BatchResponse response = (BatchResponse) message.obj;
                setBatchResponse(response);
            }
            break;
            case 101: {
                String title = message.getData().getString("Title");
                String msg = message.getData().getString("Message");
            }
            break;
            case 102:
                String title = message.getData().getString("Title");
                String msg = message.getData().getString("Message");
                break;

            default:
                break;
        }
    }

    public DataCapSettlementDTO process( ) {
        // A fresh DTO per call keeps results from an earlier call out; it must exist before
        // handleMessage runs, since setBatchResponse writes into it.
        dataCapSettlementDTO = new DataCapSettlementDTO();
        BatchRequest batchRequest = new BatchRequest();
        setBatchRequest(batchRequest);

        // The PosLink object is given the app's private files directory and the request before
        // ProcessTrans reads them.
        poslink.appDataFolder = context.getFilesDir().getAbsolutePath();
        poslink.BatchRequest = batchRequest;
        /* Set communication settings */
        poslink.SetCommSetting(commSetting);
        try {
            /* Process transaction */
            ProcessTransResult ptr = poslink.ProcessTrans();
            /* Check poslink return code */
            switch (ptr.Code) {
                case
                        OK:
                    BatchResponse response = poslink.BatchResponse;
                    Message message = new Message();
                    message.what = 100;
                    message.obj = response;
                    handleMessage(message);
                    Log.i(TAG, "Transaction sucessed!");
                    break;
                // Timeouts and other failures differ only in the message code and in the result
                // code stored, TimeOut versus Error.
                case
                        TimeOut:
                    message = new Message();
                    message.what = 102;
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", String.valueOf(ptr.Code));
                    bundle.putString("Message", ptr.Msg);
                    message.setData(bundle);
                    handleMessage(message);
                    dataCapSettlementDTO.setResultCode("TimeOut");

                    break;
                default:
                    message = new Message();
                    message.what = 101;
                    bundle = new Bundle();
                    bundle.putString("Title", String.valueOf(ptr.Code));
                    bundle.putString("Message", ptr.Msg);
                    message.setData(bundle);
                    handleMessage(message);
                    dataCapSettlementDTO.setResultCode("Error");

                    break;
            }
        } catch (
                Exception e) {
            // Exceptions thrown by ProcessTrans or while parsing the response in setBatchResponse
            // end here, keeping any fields already set and storing result code Error.
            e.printStackTrace();
            dataCapSettlementDTO.setResultCode("Error");

        }
        return dataCapSettlementDTO;
    }

    /**
     * Set BatchRequest content
     *
     * @param batchRequest
     */
    private void setBatchRequest(BatchRequest batchRequest) {
        batchRequest.TransType = batchRequest.ParseTransType("BATCHCLOSE");
        batchRequest.EDCType = batchRequest.ParseEDCType("ALL");
        batchRequest.SAFIndicator = "2";
    }

    /**
     * Get BatchResponse content
     *
     * @param batchResponse
     */
    private void setBatchResponse(BatchResponse batchResponse) {
        // Amounts arrive as whole cents in strings: CreditAmount "12345" becomes 123.45 and an
        // empty string gives 0; non-numeric text throws NumberFormatException, which process
        // catches.
        dataCapSettlementDTO.setCreditReturnCount(batchResponse.CreditCount.length() > 0 ? Integer.parseInt(batchResponse.CreditCount) : 0);
        dataCapSettlementDTO.setDatacapCreditReturn(batchResponse.CreditAmount.length() > 0 ?
                (double) Integer.parseInt(batchResponse.CreditAmount) / 100 : 0);
        dataCapSettlementDTO.setDebitReturnCount(batchResponse.DebitCount.length() > 0 ? Integer.parseInt(batchResponse.DebitCount) : 0);
        dataCapSettlementDTO.setDatacapDebitReturn(batchResponse.DebitAmount.length() > 0 ? (double) Integer.parseInt(batchResponse.DebitAmount) / 100 : 0);
        // The summary is the sum of the credit and debit amounts just stored, e.g. 123.45 + 10.00
        // = 133.45.
        dataCapSettlementDTO.setDatacapPaymentSummary(dataCapSettlementDTO.getDatacapCreditReturn()
                + dataCapSettlementDTO.getDatacapDebitReturn());
        dataCapSettlementDTO.setResultCode(batchResponse.ResultCode);
    }
}
