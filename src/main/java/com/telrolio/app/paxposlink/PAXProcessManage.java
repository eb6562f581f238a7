/*
 * Sends one management command to a payment terminal through PosLink, waits for it, and returns
 * one string from the reply. process stores the command, builds the request with setManageRequest,
 * points poslink at the app's files folder and the current CommSetting, and calls ProcessTrans. It
 * wraps the result in a Message with code 100, 101 or 102 and hands it to handleMessage on the
 * same thread. Only code 100 changes anything: setManageResponse writes snReturn, choosing the
 * field by the commandType that process stored. commandType and snReturn are instance state that
 * each process call overwrites.
 */
package com.telrolio.app.paxposlink;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.telrolio.app.paxposlink.util.POSLinkCreatorWrapper;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class PAXProcessManage {
    private static final String TAG = "PAXProcessManage";
    private Context context;
    private PosLink poslink;
    private CommSetting commSetting;
    private String snReturn = "";
    private String commandType = "";
    public PAXProcessManage(Context context, CommSetting commSetting){
        this.context = context;
        // One PosLink is created here and reused for every process call, while the CommSetting
        // given here can be replaced later with setCommSetting.
        this.poslink =  POSLinkCreatorWrapper.create(context);
        this.commSetting = commSetting;
    }
    public void setCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    /**
     * Called directly, not through an android Handler, so it finishes before process returns.
     * Codes 101 and 102 read Title and Message into locals only, so snReturn keeps the "" set at
     * the start of process.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                setManageResponse((ManageResponse)msg.obj);
                break;
            case 101:
                String ErrorCode = msg.getData().getString("Title");
                String ErrorMsg = msg.getData().getString("Message");
                break;
            case 102://ProcessTransResultCode.TimeOut
                String TOCode = msg.getData().getString("Title");
                String TOMsg = msg.getData().getString("Message");
                break;
        }
    }

    /**
     * Blocks until ProcessTrans returns. Returns the serial number for INIT and the signature file
     * name for GETSIGNATURE. On failure, timeout or exception it returns "", because snReturn is
     * cleared at the start of each call.
     */
    public String process(String command, String sigFileSavePath){
        // Stored before the call because setManageResponse uses it to pick the response field. An
        // unknown command is sent as INIT but keeps its own name here, so neither branch there
        // matches and "" is returned.
        this.commandType = command;
        snReturn = "";
        final ManageRequest manageRequest = new ManageRequest();
        setManageRequest(manageRequest, command, sigFileSavePath);
        // Set on every call, along with the request and CommSetting below, so a setCommSetting
        // between calls takes effect on the next process call.
        poslink.appDataFolder = context.getFilesDir().getAbsolutePath();
        poslink.ManageRequest = manageRequest;
        poslink.SetCommSetting(commSetting);
        try {
            // Blocks the calling thread. Any exception is caught below and logged, and the method
            // then returns "".
            ProcessTransResult ptr = poslink.ProcessTrans();
            if(ptr.Code == ProcessTransResult.ProcessTransResultCode.OK){
                ManageResponse response = poslink.ManageResponse;
                Message msg = new Message();
                msg.what = 100;
                msg.obj = response;
                handleMessage(msg);
            }else if(ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut){
                Message msg = new Message();
                msg.what = 102;
                Bundle data = new Bundle();
                // Title carries the result code's name through String.valueOf and Message carries
                // the PosLink text.
                data.putString("Title", String.valueOf(ptr.Code));
                data.putString("Message", ptr.Msg);
                msg.setData(data);
                handleMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 101;
                Bundle data = new Bundle();
                data.putString("Title", String.valueOf(ptr.Code));
                data.putString("Message", ptr.Msg);
                msg.setData(data);
                handleMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snReturn;
    }
    private void setManageRequest(final ManageRequest manageRequest, final String command, String sigFileSavePath){
        if("INIT".equals(command)){
            manageRequest.TransType = manageRequest.ParseTransType("INIT");
        }else if("GETSIGNATURE".equals(command)){
            manageRequest.TransType = manageRequest.ParseTransType("GETSIGNATURE");
            // Only GETSIGNATURE uses sigFileSavePath; INIT and the fallback branch ignore it.
            manageRequest.SigSavePath = sigFileSavePath;
            manageRequest.ExtData = "<GetSign>1</GetSign>";
        }else{
            manageRequest.TransType = manageRequest.ParseTransType("INIT");
        }
    }

    private void setManageResponse(ManageResponse manageResponse) {
        if("INIT".equals(commandType)){
            snReturn = manageResponse.SN;
        }else if("GETSIGNATURE".equals(commandType)){
            snReturn = manageResponse.SigFileName;
        }
    }
}
