/*
 * Checks that a PAX pinpad answers: a spinner shows, an INIT command runs in the background with
 * the given settings, and a dialog reports failure.
 */
package com.telrolio.app.paxposlink;

import android.os.AsyncTask;

import com.telrolio.app.fragment.AbstractFragment;
import com.pax.poslink.CommSetting;

class CheckConnectPAXAsyncTask extends AsyncTask<CommSetting, Void, String>{
    private AbstractFragment fragment;
    private CommSetting commset;

    public CheckConnectPAXAsyncTask(AbstractFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProcessing();
    }

    @Override
    protected String doInBackground(CommSetting... commSetting) {
        // Only the first setting is used; it is kept in a field because onPostExecute also checks
        // its destination IP.
        commset = commSetting[0];
        PAXProcessManage process = new PAXProcessManage(fragment.getContext(), commset);
        String result = process.process("INIT", "");
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        fragment.hideProcessing();
        // Nothing is shown on success; null or whitespace-only replies and IPs both count as
        // failure.
        if(result==null || result!=null && result.trim().length()==0 ||  commset.getDestIP() ==null || commset.getDestIP()!=null && commset.getDestIP().trim().length()==0){
            String failMsg = "PINPAD has NOT been connected!";
            fragment.showDialog("Information Dialog", failMsg);
        }
    }
}
