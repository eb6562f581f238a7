/*
 * Binds and saves the payment-terminal communication section of the general settings screen. When
 * the station's gateway type is PAX, setParent looks up the widgets and loads the saved
 * CommSetting from setting.ini in the app files directory, writing defaults if the stored type is
 * unknown. It also wires the comm-type spinner and the Get IP button. saved() writes the form back
 * to the INI file, then IntPAXAsyncTask runs INIT on the terminal; when the network is online,
 * UpdateStationAsyncTask pushes the address, port, terminal ID and comm type to the station. Get
 * IP runs a WebService lookup by serial number in GetIPFromWebAsyncTask and passes the answer to
 * GetIPHandler, which fills the fields.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.Station;
import com.telrolio.app.paxposlink.PAXProcessManage;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.paxposlink.util.Util;
import com.telrolio.app.util.ConfigUtil;
import com.pax.poslink.CommSetting;
import com.pax.poslink.WebService;
import com.pax.poslink.usb.UsbUtil;

import java.lang.ref.WeakReference;

public class SettingPMTIntegration implements SettingInterface{

    private final String TAG = SettingPMTIntegration.class.getSimpleName();
    private FragmentGeneralSetting parent;
    /**
     * Result of the last INIT call. When it is non-empty it is copied to the station's terminal
     * ID; when empty or null it selects the not-connected wording in both completion messages.
     */
    private String paxSN = "";

    /**
     * Set on the background thread by IntPAXAsyncTask and read back in its onPostExecute for the
     * destination IP and port, so the two steps share this one object.
     */
    private CommSetting commset = null;
    private Spinner cbCommType = null;
    private EditText edtTimeOut = null;
    private EditText edtSerialPort = null;
    private EditText edtDestIP = null;
    private EditText edtDestPort = null;
    private Spinner cbBaudRate = null;
    private EditText edtMacAddress = null;

    /**
     * Replaced in the Get IP OK handler by a WebService built from the station's PAX URI, so this
     * initial endpoint only stands until the first lookup.
     */
    private WebService mGetIpFromWeb = new WebService("www.poslink.com/ws/process2.asmx/GetDeviceLocalIP");
    /**
     * Created together with this object, so it posts to the looper of the thread that constructs
     * it; GetIPFromWebAsyncTask sends to it from onPostExecute.
     */
    private GetIPHandler mHandler = new GetIPHandler(this);

    /**
     * Applies Get IP results to the form. A message with what 100 copies the IPaddress, Port and
     * MacAddress bundle entries into the fields and reports success, 101 shows a warning, and any
     * other code is ignored. It holds the settings object weakly so queued messages don't keep it
     * alive, and drops a message once that object has been collected.
     */
    private static class GetIPHandler extends Handler{

        private WeakReference<SettingPMTIntegration> pmtReference;

        GetIPHandler(SettingPMTIntegration pmtSetting){
            this.pmtReference = new WeakReference<>(pmtSetting);
        }

        @Override
        public void handleMessage(Message msg) {

            SettingPMTIntegration setting = pmtReference.get();
            if(setting == null) return;

            switch(msg.what)
            {
                case 100:
                    setting.edtDestIP.setText(msg.getData().getString("IPaddress"));
                    setting.edtDestPort.setText(msg.getData().getString("Port"));
                    setting.edtMacAddress.setText(msg.getData().getString("MacAddress"));
                    setting.parent.showDialog("Information", "get ip successfully!");
                    break;
                case 101:
                    setting.parent.showDialog("Warning","get ip error!");
                    break;
            }
        }
    }

    /**
     * Fallback text put in the error bundle when the server gives no result code, or gives a
     * failing code with no ResultMsg.
     */
    private static final String defErrMsg = "Cannot get result from server";

    /**
     * Stores the parent and, only for the PAX gateway, binds and initialises the terminal fields.
     * For a null or other gateway it returns right after storing the parent, so every view field
     * stays null; this is why cancelled checks edtDestIP before using it.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent){

        this.parent = parent;
        PaymentGatewayType gatewayType;
        if(this.parent.mDatabase.getStation().getGatewayType() != null)
            gatewayType = this.parent.mDatabase.getStation().getGatewayType();
        else
            return;
        if(!gatewayType.equals(PaymentGatewayType.PAX))
            return;

        cbCommType = this.parent.getContentPane().findViewById(R.id.cbCommType);
        final Button btnGetIP = this.parent.getContentPane().findViewById(R.id.btnGetIP);
        AbstractFragment.setButtonEffect(btnGetIP, R.color.color_sky_bold);
        final Button btnScan = this.parent.getContentPane().findViewById(R.id.btnScan);
        AbstractFragment.setButtonEffect(btnScan, R.color.color_sky_bold);
        edtTimeOut = this.parent.getContentPane().findViewById(R.id.edtTimeOut);
        edtSerialPort = this.parent.getContentPane().findViewById(R.id.edtSerialPort);
        edtDestIP = this.parent.getContentPane().findViewById(R.id.edtDestIP);
        edtDestPort = this.parent.getContentPane().findViewById(R.id.edtDestPort);
        cbBaudRate = this.parent.getContentPane().findViewById(R.id.cbBaudRate);
        edtMacAddress = this.parent.getContentPane().findViewById(R.id.edtMacAddress);

        // Port and MAC start empty and read-only; the saved values loaded at the end of this
        // method overwrite the text but leave both fields disabled.
        edtDestPort.setText("");
        edtDestPort.setEnabled(false);

        edtMacAddress.setText("");
        edtMacAddress.setEnabled(false);

        // Serial port, timeout and baud rate get the disabled look here, but their enabled state
        // is not changed.
        edtSerialPort.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
        edtTimeOut.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
        cbBaudRate.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
        edtDestPort.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
        edtMacAddress.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));

        // Destination IP starts editable; the comm-type listener below disables it again whenever
        // USB is selected.
        edtDestIP.setEnabled(true);
        edtDestIP.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_border_edittext));

        // Each text field is registered for the on-screen keyboard with identical arguments.
        this.parent.registerShowKeyBoard(edtSerialPort, 320, 500, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtDestIP, 320, 500, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtDestPort, 320, 500, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtMacAddress, 320, 500, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtTimeOut, 320, 500, 1120, 360, 40, 40);

        // Compares the selected item's text with "USB". USB makes the IP field read-only and
        // requests USB permission; any other type makes the field editable again with the normal
        // border.
        cbCommType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Spinner cbCommType = SettingPMTIntegration.this.cbCommType;
                Object objItem = cbCommType.getItemAtPosition(arg2);
                if(objItem.toString().equals("USB")) {
                    edtDestIP.setEnabled(false);
                    edtDestIP.setBackground(ContextCompat.getDrawable(arg0.getContext(), R.drawable.rounded_disable_10));
                    whenUSB(arg0);
                }
                else {
                    edtDestIP.setEnabled(true);
                    edtDestIP.setBackground(ContextCompat.getDrawable(arg0.getContext(), R.drawable.rounded_border_edittext));
                }
            }

            @SuppressWarnings("finally")
            private void whenUSB(AdapterView<?> arg0) {
                try {
                    UsbUtil.requestUSBPermissionIfNeed(arg0.getContext());
                }
                catch (Exception ignored) {}
            }

            // Applies the same USB rule, using the spinner's current selected item, when the
            // selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

                if(SettingPMTIntegration.this.cbCommType.getSelectedItem().toString().equals("USB")) {
                    edtDestIP.setEnabled(false);
                    edtDestIP.setBackground(ContextCompat.getDrawable(arg0.getContext(), R.drawable.rounded_disable_10));
                    whenUSB(arg0);
                }
                else {
                    edtDestIP.setEnabled(true);
                    edtDestIP.setBackground(ContextCompat.getDrawable(arg0.getContext(), R.drawable.rounded_border_edittext));
                }
            }
        });

        // Get IP opens a serial-number dialog. The dialog is prefilled with the station's terminal
        // ID only when a station exists and its stored comm type is exactly "TCP".
        btnGetIP.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingPMTIntegration.this.parent.getActivity());
            View customView = SettingPMTIntegration.this.parent.getActivity().getLayoutInflater().inflate(R.layout.ip_input_dialog, null);
            final EditText input_SN = customView.findViewById(R.id.input_SN);
            if(SettingPMTIntegration.this.parent.mDatabase.getStation() != null &&
                    SettingPMTIntegration.this.parent.mDatabase.getStation().getCommType() != null &&
                    SettingPMTIntegration.this.parent.mDatabase.getStation().getCommType().equals("TCP"))
                input_SN.setText(SettingPMTIntegration.this.parent.mDatabase.getStation().getTerminalId());
            builder.setTitle(SettingPMTIntegration.this.parent.getString(R.string.input_title));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(customView);
            // On OK the serial is saved as the last SN in setting.ini and the last terminal ID is
            // cleared. A fresh WebService aimed at the station's PAX URI is then sent with that
            // serial and with empty TerminalId and Token.
            builder.setPositiveButton(android.R.string.ok, (arg0, arg1) -> {
                String iniFilename = SettingPMTIntegration.this.parent.getContext().getFilesDir().getAbsolutePath() + "/" + "setting.ini";
                SettingINI.saveLastSN(iniFilename, input_SN.getText().toString());
                SettingINI.saveLastTermId(iniFilename, "");
                mGetIpFromWeb = new WebService(SettingPMTIntegration.this.parent.mDatabase.getStation().getUriPax());
                mGetIpFromWeb.setRequestVar("TerminalId", "");
                mGetIpFromWeb.setRequestVar("Token", "");
                mGetIpFromWeb.setRequestVar("SerialNo", input_SN.getText().toString());
                SettingPMTIntegration.this.parent.hideSoftKeyboard(input_SN);
                // The outcome is not handled here; the task delivers it later through mHandler.
                new GetIPFromWebAsyncTask(SettingPMTIntegration.this.parent, this).execute(mGetIpFromWeb);
            });
            builder.setNegativeButton(android.R.string.cancel, (DialogInterface arg0, int arg1) -> SettingPMTIntegration.this.parent.hideSoftKeyboard(input_SN));
            builder.show();
        });

        btnScan.setOnClickListener(v -> {
        });

        // Loads the persisted comm settings. Util.findStringId gives -1 when the stored type is
        // not in commSetting_types, and that branch writes defaults back to the file.
        final String iniFilename = this.parent.getContext().getFilesDir().getAbsolutePath() + "/" + "setting.ini";
        final CommSetting comm = SettingINI.getCommSettingFromFile(iniFilename);

        int selectedIndex;

        selectedIndex = Util.findStringId(this.parent.getActivity().getResources().getStringArray(R.array.commSetting_types), comm.getType());
        // Defaults are the first type and first baud rate in the arrays, timeout 60000, serial
        // port COM1, empty IP, port 10009 and empty MAC. The spinner values are read back after
        // setSelection, so the file holds the same strings the form shows.
        if(selectedIndex == -1)  {
            cbCommType.setSelection(0);
            edtTimeOut.setText("60000");
            edtSerialPort.setText("COM1");
            cbBaudRate.setSelection(0);
            edtDestIP.setText("");
            edtDestPort.setText("10009");
            comm.setType(cbCommType.getSelectedItem().toString());
            comm.setTimeOut(edtTimeOut.getText().toString());
            comm.setSerialPort(edtSerialPort.getText().toString());
            comm.setBaudRate(cbBaudRate.getSelectedItem().toString());
            comm.setDestIP(edtDestIP.getText().toString());
            comm.setDestPort(edtDestPort.getText().toString());
            comm.setMacAddr("");
            SettingINI.saveCommSettingToFile(iniFilename, comm);
        }
        else
        {
            // Restores the saved values into the form; the baud rate is matched by its text
            // against commSetting_baudRate.
            cbCommType.setSelection(selectedIndex);
            edtTimeOut.setText(comm.getTimeOut());
            edtSerialPort.setText(comm.getSerialPort());
            selectedIndex = Util.findStringId(this.parent.getActivity().getResources().getStringArray(R.array.commSetting_baudRate), comm.getBaudRate());
            cbBaudRate.setSelection(selectedIndex);
            edtDestIP.setText(comm.getDestIP());
            edtDestPort.setText(comm.getDestPort());
            edtMacAddress.setText(comm.getMacAddr());
        }
    }

    /**
     * Persists and applies the form only for the PAX gateway; any other or null gateway clears
     * parent.sync at once. For PAX, sync is cleared later by IntPAXAsyncTask.onPostExecute.
     */
    @Override
    public void saved(){
        PaymentGatewayType gatewayType;
        if(parent.mDatabase.getStation().getGatewayType() != null)
            gatewayType = parent.mDatabase.getStation().getGatewayType();
        else {
            parent.sync.set(false);
            return;
        }
        if(gatewayType.equals(PaymentGatewayType.PAX))
            setCommSetting();
        else
            parent.sync.set(false);
    }

    @Override
    public void cancelled(){
        // edtDestIP is null when setParent returned before binding views for a non-PAX gateway.
        if(edtDestIP != null)
            edtDestIP.setText("");
        parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {
    }

    @Override
    public boolean validated(){
        return true;
    }

    /*
     * Use INI file to store setting of Communication (communication type, serial
     * port, timeout,...)
     */
    private void setCommSetting() {

        // Starts from the file's CommSetting and overwrites every field from the form, so the
        // saved file matches the screen before IntPAXAsyncTask receives the same object.
        final String iniFilename = parent.getContext().getFilesDir().getAbsolutePath() + "/" + "setting.ini";
        CommSetting comm = SettingINI.getCommSettingFromFile(iniFilename);
        comm.setType(cbCommType.getSelectedItem().toString());
        comm.setTimeOut(edtTimeOut.getText().toString());
        comm.setSerialPort(edtSerialPort.getText().toString());
        comm.setBaudRate(cbBaudRate.getSelectedItem().toString());
        comm.setDestIP(edtDestIP.getText().toString());
        comm.setDestPort(edtDestPort.getText().toString());
        comm.setMacAddr(edtMacAddress.getText().toString());
        Log.i(TAG, "coms.CommType = " + comm.getType() + "; coms.TimeOut=" + comm.getTimeOut()
                + "; SerialPort=" + comm.getSerialPort() + "; coms.BaudRate="
                + comm.getBaudRate() + "; coms.DestIP=" + comm.getDestIP()
                + "; coms.DestPort=" + comm.getDestPort() + "; coms.MacAddr="
                + comm.getMacAddr());
        SettingINI.saveCommSettingToFile(iniFilename, comm);
        // The INI file already holds the timeout from the form; the task then lowers the timeout
        // on this same object to 3000 for INIT only.
        new IntPAXAsyncTask(parent, this).execute(comm);
    }

    /**
     * Runs INIT on the terminal in the background with the saved settings, then either syncs the
     * station online or reports a local-only save. Both references are weak, and each step returns
     * quietly if the fragment is gone or not safe, or if the settings object was collected.
     */
    private static class IntPAXAsyncTask extends AsyncTask<CommSetting, Void, String> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingPMTIntegration> mSettingPMTIntegrationReference;

        IntPAXAsyncTask(FragmentGeneralSetting parent, SettingPMTIntegration settingPMTIntegration){

            this.mSettingReference = new WeakReference<>(parent);
            this.mSettingPMTIntegrationReference = new WeakReference<>(settingPMTIntegration);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return;
            mSetting.showProcessing();
        }

        @Override
        protected String doInBackground(CommSetting... comm) {

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return null;

            SettingPMTIntegration settingPMTIntegration = mSettingPMTIntegrationReference.get();
            if(settingPMTIntegration == null) return null;

            // Storing the CommSetting in commset shares it with onPostExecute, which runs on the
            // main thread after this returns. The override comes after the INI was written, so the
            // file keeps the form value, e.g. 60000, while INIT waits 3000.
            settingPMTIntegration.commset = comm[0];
            settingPMTIntegration.commset.setTimeOut("3000");
            PAXProcessManage processCTL = new PAXProcessManage(mSetting.getContext(),settingPMTIntegration.commset);

            // The returned string becomes paxSN in onPostExecute; null is returned instead if the
            // fragment or the settings object is gone.
            return processCTL.process("INIT", "");
        }

        @Override
        protected void onPostExecute(String result) {

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return;

            SettingPMTIntegration settingPMTIntegration = mSettingPMTIntegrationReference.get();
            if(settingPMTIntegration == null) return;

            settingPMTIntegration.paxSN = result;
            // Online, the station gets the IP, the port (text "10009" becomes 10009, null or empty
            // becomes 0) and the comm type. It keeps its existing terminal ID unless paxSN is
            // non-empty, and is then sent to UpdateStationAsyncTask, which hides the progress
            // view. Offline, progress is hidden here and the save is reported as local only, with
            // a pinpad note when paxSN is empty.
            if(ConfigUtil.NETWORK_STATUS_ONLINE) {
                mSetting.mDatabase.getStation().setPinPadIpAddress(settingPMTIntegration.commset.getDestIP());
                mSetting.mDatabase.getStation().setPinPadPort(settingPMTIntegration.commset.getDestPort() != null && settingPMTIntegration.commset.getDestPort().length() > 0 ?
                        Integer.valueOf(settingPMTIntegration.commset.getDestPort()) : 0);
                if(settingPMTIntegration.paxSN != null && !settingPMTIntegration.paxSN.isEmpty())
                    mSetting.mDatabase.getStation().setTerminalId(settingPMTIntegration.paxSN);
                mSetting.mDatabase.getStation().setCommType(settingPMTIntegration.cbCommType.getSelectedItem().toString());
                new UpdateStationAsyncTask(mSetting, settingPMTIntegration).execute(mSetting.mDatabase.getStation());
            }
            else {
                mSetting.hideProcessing();
                if(settingPMTIntegration.paxSN != null && !settingPMTIntegration.paxSN.isEmpty())
                    mSetting.showDialog("Information Dialog", "Network is OFFLINE.\nPMT Integration Settings have been ONLY saved locally.");
                else
                    mSetting.showDialog("Information Dialog", "PINPAD has NOT been connected.\nNetwork is OFFLINE.\nPMT Integration Settings have been ONLY saved locally.");
            }

            // sync is cleared once the update task has been started, without waiting for that task
            // to finish.
            cancel(true);
            mSetting.sync.set(false);
        }
    }

    /**
     * Saves the station through the salon model on a background thread, then refreshes the cached
     * station list using the auth token's client ID and secret. The final message depends on
     * paxSN, so a successful server update still reports a pinpad connection error when INIT
     * returned nothing.
     */
    private static class UpdateStationAsyncTask extends AsyncTask<Station,Void,Station> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingPMTIntegration> mSettingPMTIntegrationReference;

        UpdateStationAsyncTask(FragmentGeneralSetting parent, SettingPMTIntegration settingPMTIntegration){

            this.mSettingReference = new WeakReference<>(parent);
            this.mSettingPMTIntegrationReference = new WeakReference<>(settingPMTIntegration);
        }

        @Override
        protected Station doInBackground(Station... stations){

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return null;

            Station station = stations[0];
            mSetting.mDatabase.getSalonModel().
                    updateStation(station);
            mSetting.mDatabase.
                    setStationList(mSetting.mDatabase.getSalonModel().
                            getStations(mSetting.mDatabase.getAuthTokenInfo().getClientId(),
                                    mSetting.mDatabase.getAuthTokenInfo().getSecret()));

            return station;
        }

        @Override
        protected void onPostExecute(Station station) {

            // A null station means doInBackground stopped because the fragment was gone or not
            // safe, so nothing is shown.
            if(station == null) return;

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return;

            SettingPMTIntegration settingPMTIntegration = mSettingPMTIntegrationReference.get();
            if(settingPMTIntegration == null) return;

            mSetting.hideProcessing();

            if(settingPMTIntegration.paxSN != null && !settingPMTIntegration.paxSN.isEmpty())
                mSetting.showDialog("Information Dialog", "PMT Integration Settings have been saved successfully.");
            else
                mSetting.showDialog("Information Dialog", "Pinpad connection ERROR.\nPlease check your INTERNET connection and try again.");
        }
    }

    /**
     * Performs the device IP lookup off the main thread and turns the response into a handler
     * message. An empty ResultCode, or any code other than "0", gives what 101; "0" gives what 100
     * with the address fields.
     */
    static class GetIPFromWebAsyncTask extends AsyncTask<WebService,Void,WebService> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingPMTIntegration> mSettingPMTIntegrationReference;

        GetIPFromWebAsyncTask(FragmentGeneralSetting parent, SettingPMTIntegration settingPMTIntegration){

            this.mSettingReference = new WeakReference<>(parent);
            this.mSettingPMTIntegrationReference = new WeakReference<>(settingPMTIntegration);
        }

        @Override
        protected void onPreExecute() {

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return;
            mSetting.showProcessing();
        }

        @Override
        protected WebService doInBackground(WebService... webServices) {

            final WebService result = webServices[0];

            try {
                // Any exception from the sleep or the request is only printed. The same WebService
                // is still returned and judged in onPostExecute by whatever ResultCode it holds.
                Thread.sleep(500);
                result.process();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebService result) {

            FragmentGeneralSetting mSetting = mSettingReference.get();
            if(mSetting == null || !mSetting.isSafe()) return;

            // Progress is hidden before the settings object is checked, so the processing view
            // goes away even when no message can be delivered.
            mSetting.hideProcessing();

            SettingPMTIntegration settingPMTIntegration = mSettingPMTIntegrationReference.get();
            if(settingPMTIntegration == null) return;

            // Error bundles carry a Title and a Message; defErrMsg is substituted when the result
            // code is missing, or when the server's ResultMsg is missing or empty.
            String resultCode = result.getResponseVar("ResultCode");
            if (resultCode == null || resultCode.length() == 0) {
                final Message msg = new Message();
                msg.what = 101;
                final Bundle bundle = new Bundle();
                bundle.putString("Title", "ERROR");
                bundle.putString("Message", defErrMsg);
                msg.setData(bundle);
                settingPMTIntegration.mHandler.sendMessage(msg);
                mSetting.hideProcessing();
                return;
            }

            if (!resultCode.equals("0")) {
                final Message msg = new Message();
                msg.what = 101;
                final Bundle bundle = new Bundle();
                bundle.putString("Title", "ERROR");
                String resultVar = result.getResponseVar("ResultMsg");
                bundle.putString("Message", resultVar == null || resultVar.length() == 0 ? defErrMsg : resultVar);
                msg.setData(bundle);
                settingPMTIntegration.mHandler.sendMessage(msg);
            }
            else {
                // On success the bundle carries the server's message and the IPaddress, Port and
                // MacAddress entries that GetIPHandler copies into the form.
                final Message msg = new Message();
                msg.what = 100;
                final Bundle bundle = new Bundle();
                bundle.putString("Title", "SUCCESS");
                bundle.putString("Message", result.getResponseVar("ResultMsg"));
                bundle.putString("IPaddress", result.getResponseVar("IPaddress"));
                bundle.putString("Port", result.getResponseVar("Port"));
                bundle.putString("MacAddress", result.getResponseVar("MacAddress"));
                msg.setData(bundle);
                settingPMTIntegration.mHandler.sendMessage(msg);
            }
            mSetting.hideProcessing();
        }
    }
}
