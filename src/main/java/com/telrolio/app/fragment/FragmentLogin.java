/*
 * Runs the point-of-sale sign-in screen. It collects user name, password, client ID and secret,
 * then chains background tasks that probe the server, authenticate, load station data and set up
 * the payment terminal before moving to the next screen. A tap on login passes the shared sync
 * guard and field validation, then CheckNetworkStatusTask sets ConfigUtil.NETWORK_STATUS_ONLINE.
 * When online, GetStationInfoAndCheckUpgradeTask authenticates and may offer an upgrade, then
 * LoginTask pulls data and configures the PAX link. When offline, the typed credentials are
 * checked against the encrypted copy saved after the last successful online login, and cached
 * settings are restored from SharedPreferences. Either way, a successful login sets
 * ConfigUtil.LOGIN_STATUS, schedules the nightly 23:45 logout and power-off, and opens a pending
 * payment, a pending gift card payment or the main screen.
 */
package com.telrolio.app.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elo.device.DeviceManager;
import com.elo.device.enums.EloPlatform;
import com.elo.device.inventory.Inventory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.AuthTokenInfo;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.model.Station;
import com.telrolio.app.model.StationMetaDTO;
import com.telrolio.app.paxposlink.PAXProcessManage;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.apiadapter.ApiAdapter;
import com.telrolio.app.printer.apiadapter.ApiAdapterFactory;
import com.telrolio.app.upgrade.UpgradeService;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.NumberUtil;
import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;
import com.pax.poslink.WebService;
import com.pax.poslink.usb.UsbUtil;
import com.scottyab.aescrypt.AESCrypt;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The nested tasks reach this fragment's fields, preferences and timer directly. The tasks hold it
 * only through a WeakReference, and they call isSafe() before touching its views.
 */
public class FragmentLogin extends AbstractFragment {

    private static final String TAG = FragmentLogin.class.getSimpleName();

    private EditText username;
    private EditText password;
    private EditText clientId;
    private EditText securityId;
    private CheckBox rememberInfo;
    /**
     * Handle on the ConfigUtil.PREFS_LOGIN file, assigned in onCreateView. It holds the remembered
     * credentials, the client ID and secret, the encrypted account string, the key, and JSON
     * copies of settings for offline use. Every task reads it, so onCreateView must run before any
     * of them.
     */
    private SharedPreferences pref;

    /**
     * Written by the background tasks when a step fails and read in their onPostExecute to report
     * it. Several tasks share this field, so the last one to write it decides the message.
     */
    private String errorMessage;

    private Timer timer;

    /**
     * On builds whose ConfigUtil.APP_TYPE is not PAXE800, this picks a printer adapter from the
     * Elo device inventory and stores it in the static PrinterFactory.apiAdapter. If the Elo SDK
     * is unsupported the method returns early. If no adapter matches it only logs. In both cases
     * any adapter already in PrinterFactory stays in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            Inventory inventory = DeviceManager.getInventory(getContext());
            if (!inventory.isEloSdkSupported()) {
                return;
            }
            EloPlatform platform = DeviceManager.getPlatformInfo().eloPlatform;
            // You can use platform to make a decision on which SDK to use.
            ApiAdapterFactory factory = ApiAdapterFactory.getInstance(getContext());
            ApiAdapter apiAdapter = factory.getApiAdapter(inventory);
            if (apiAdapter != null) {
                PrinterFactory.apiAdapter = apiAdapter;
            } else {
                Log.d(TAG, "Cannot find support for this platform");
            }
        }

    }

    /**
     * Inflates the form, wires the login, remember-me and forgot-password controls, and fills the
     * fields from preferences. When both the client ID and the secret are saved and non-empty,
     * their fields and labels are hidden but still hold the saved text. If either is empty, all
     * four views are shown and cleared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Tapping anywhere on the form background closes the soft keyboard.
        view.setOnClickListener(v -> {
            hideSoftKeyboard(v);
        });

        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        clientId = (EditText) view.findViewById(R.id.clientId);
        securityId = (EditText) view.findViewById(R.id.secretId);

        TextView forgetPass = (TextView) view.findViewById(R.id.forgetPass);

        final TextView tvClientId = (TextView) view.findViewById(R.id.tvClientId);
        final TextView tvVerifyCode = (TextView) view.findViewById(R.id.tvVerifyCode);

        rememberInfo = (CheckBox) view.findViewById(R.id.rememberInfo);
        // Unchecking remember-me shows the client ID and verify-code fields again so a saved pair
        // can be edited. Checking it hides nothing, so the fields are hidden again only by a later
        // onCreateView.
        rememberInfo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                tvClientId.setVisibility(View.VISIBLE);
                tvVerifyCode.setVisibility(View.VISIBLE);
                clientId.setVisibility(View.VISIBLE);
                securityId.setVisibility(View.VISIBLE);
            }
        });


        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        // One ExecuteLogin instance serves every tap. It receives this fragment through a setter,
        // not a constructor.
        ExecuteLogin executeLogin = new ExecuteLogin();
        executeLogin.setFragmentLogin(this);
        btnLogin.setOnClickListener(executeLogin);
        setButtonEffect(btnLogin, R.color.color_green);

        ForgetPassListener forgetPassListener = new ForgetPassListener();
        forgetPassListener.setFragmentLogin(this);
        forgetPass.setOnClickListener(forgetPassListener);

        pref = getContext().getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);

        // The user name and password are filled only when remember-me was saved as true.
        // saveLoginInfo writes these keys after a successful authentication.
        if (pref.getBoolean(ConfigUtil.PREFS_REMEMBER_ME, false)) {
            rememberInfo.setChecked(true);

            String iUserName = pref.getString(ConfigUtil.PREFS_USERNAME, "");
            String iPassWord = pref.getString(ConfigUtil.PREFS_PASS, "");

            username.setText(iUserName);
            password.setText(iPassWord);
        } else {
            rememberInfo.setChecked(false);

            username.setText("");
            password.setText("");
        }

        // saveLoginInfo stores the client ID and secret after every successful authentication,
        // whatever the remember-me state, so they stay hidden on later visits.
        String iClientId = pref.getString(ConfigUtil.PREFS_CLIENTID, "");
        String iSecretId = pref.getString(ConfigUtil.PREFS_SECRETID, "");
        if (!iClientId.isEmpty() && !iSecretId.isEmpty()) {
            tvClientId.setVisibility(View.GONE);
            tvVerifyCode.setVisibility(View.GONE);
            clientId.setVisibility(View.GONE);
            securityId.setVisibility(View.GONE);

            clientId.setText(iClientId);
            securityId.setText(iSecretId);
        } else {
            tvClientId.setVisibility(View.VISIBLE);
            tvVerifyCode.setVisibility(View.VISIBLE);
            clientId.setVisibility(View.VISIBLE);
            securityId.setVisibility(View.VISIBLE);

            clientId.setText("");
            securityId.setText("");
        }
        return view;
    }

    /**
     * When more than one display is attached, the second screen goes back to its default image
     * each time the login screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1) {
            windowPresenter.setDefaultImageSecondScreen();
        }
    }

    /**
     * Handler for the login button. It is an inner class, so it can call hideSoftKeyboard and
     * validated directly on the enclosing fragment.
     */
    private class ExecuteLogin implements View.OnClickListener {

        private FragmentLogin fragmentLogin;

        FragmentLogin getFragmentLogin() {
            return fragmentLogin;
        }

        void setFragmentLogin(FragmentLogin fragmentLogin) {
            this.fragmentLogin = fragmentLogin;
        }


        @Override
        public void onClick(View view) {
            // sync is the shared guard against running two logins at once. It is set here and
            // cleared at the ends of the chain in GetStationInfoAndCheckUpgradeTask, LoginTask and
            // the offline path. While it is true, further taps do nothing.
            if (!sync.get()) {
                sync.set(true);
                hideSoftKeyboard(view);
                Log.d(TAG, "ConfigUtil=>checkNetWorkStatus > status " + ConfigUtil.NETWORK_STATUS_ONLINE);
                // The connectivity check starts only when all four fields are non-empty. Otherwise
                // validated() shows a warning and focuses the first empty field.
                if (validated()) {
                    new CheckNetworkStatusTask(getFragmentLogin()).execute();
                }
            }
        }
    }

    /**
     * Static handler for the forgot-password link. It keeps a strong reference to the fragment
     * passed to setFragmentLogin, while the task it starts keeps only a weak one.
     */
    static class ForgetPassListener implements View.OnClickListener {

        private FragmentLogin fragmentLogin;

        public FragmentLogin getFragmentLogin() {
            return fragmentLogin;
        }

        void setFragmentLogin(FragmentLogin fragmentLogin) {
            this.fragmentLogin = fragmentLogin;
        }

        @Override
        public void onClick(View view) {
            new CheckForgetPassTask(fragmentLogin).execute();
        }
    }

    /**
     * Opens the forgot-password screen only when the server probe succeeds; otherwise it shows a
     * warning dialog. It shows the processing indicator while the probe runs.
     */
    private static class CheckForgetPassTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentLogin> fLoginReference;

        CheckForgetPassTask(FragmentLogin fragment) {
            fLoginReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.showProcessing();
            }
        }

        /**
         * Sends a GET to the check endpoint with a 5000 ms connect timeout. Only response codes
         * 200 and 401 count as reachable. Any other code, such as 500, or any exception, such as a
         * timeout, sets the flag to false. The static ConfigUtil.NETWORK_STATUS_ONLINE is written
         * as well as returned, so later code can read it.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(ConfigUtil.REST_SERVICE_URI + "/api/serer/check");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod(HTTPMethod.GET);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                Log.i(CheckForgetPassTask.class.getSimpleName(), "responseCode = " + responseCode);
                ConfigUtil.NETWORK_STATUS_ONLINE = responseCode == 200 || responseCode == 401;
            } catch (Exception e) {
                Log.i(CheckForgetPassTask.class.getSimpleName(), "exception = " + e.getMessage());
                ConfigUtil.NETWORK_STATUS_ONLINE = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return ConfigUtil.NETWORK_STATUS_ONLINE;
        }

        /**
         * A null status ends without any UI work. The branch reads the static flag rather than
         * status, but both hold the value set in doInBackground.
         */
        @Override
        protected void onPostExecute(final Boolean status) {
            if (status == null) {
                return;
            }
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.hideProcessing();
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    fragmentLogin.showDialog("Warning", fragmentLogin.getContext().getString(R.string.network_turn_off));
                } else {
                    // Replaces the login fragment in R.id.fragment_container with
                    // FragmentForgetPass. No back-stack entry is added.
                    FragmentTransaction fragmentTransaction = fragmentLogin.getActivity().getSupportFragmentManager().beginTransaction();
                    AbstractFragment fAbstractFragment = new FragmentForgetPass();
                    fragmentTransaction.replace(R.id.fragment_container, fAbstractFragment);
                    fragmentTransaction.commit();

                    cancel(true);
                }
            }
        }
    }

    /**
     * Checks user name, password, client ID and security ID in that order and stops at the first
     * empty one, so each tap shows at most one warning. Hidden client fields still count as filled
     * when they hold saved text.
     */
    private boolean validated() {
        if (TextUtils.isEmpty(username.getText())) {
            showDialog(getString(R.string.warning), "Please enter user name");
            username.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(password.getText())) {
            showDialog(getString(R.string.warning), "Please enter password");
            password.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(clientId.getText())) {
            showDialog(getString(R.string.warning), "Please enter client ID");
            clientId.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(securityId.getText())) {
            showDialog(getString(R.string.warning), "Please enter security ID");
            securityId.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Joins the four trimmed fields with '|', for example "u1|p1|c1|s1". encryptAccount encrypts
     * this string, and the offline path rebuilds it to compare, so both sides depend on the same
     * order and separator.
     */
    private String getMessage() {
        return username.getText().toString().trim() + "|"
                + password.getText().toString().trim() + "|"
                + clientId.getText().toString().trim() + "|"
                + securityId.getText().toString().trim();
    }

    /**
     * Saves the encrypted account string together with the key taken from R.string.key_encrypt, so
     * the offline path can encrypt the typed values the same way. If encryption throws, both
     * entries are overwritten with empty strings, discarding the earlier copy.
     */
    private void encryptAccount() {
        String msg = getMessage();

        try {
            String message = AESCrypt.encrypt(getString(R.string.key_encrypt), msg);
            pref.edit().putString(ConfigUtil.PREFS_ENCRYPT_MSG, message)
                    .putString(ConfigUtil.PREFS_SECRET_MSG, getString(R.string.key_encrypt)).apply();
        } catch (Exception ex) {
            pref.edit().putString(ConfigUtil.PREFS_ENCRYPT_MSG, "")
                    .putString(ConfigUtil.PREFS_SECRET_MSG, "").apply();
        }
    }

    /**
     * First task of a login. It probes the server, then either starts
     * GetStationInfoAndCheckUpgradeTask with the typed credentials or tries the offline login
     * against the cached encrypted account.
     */
    private static class CheckNetworkStatusTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentLogin> fLoginReference;

        CheckNetworkStatusTask(FragmentLogin fragment) {
            fLoginReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.showProcessing();
            }
        }

        /**
         * Same probe as CheckForgetPassTask: only 200 or 401 count as online, and the static flag
         * it sets is read by the tasks that follow.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(ConfigUtil.REST_SERVICE_URI + "/api/serer/check");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod(HTTPMethod.GET);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                Log.i(CheckNetworkStatusTask.class.getSimpleName(), "responseCode = " + responseCode);
                ConfigUtil.NETWORK_STATUS_ONLINE = responseCode == 200 || responseCode == 401;
            } catch (Exception e) {
                Log.i(CheckNetworkStatusTask.class.getSimpleName(), "exception = " + e.getMessage());
                ConfigUtil.NETWORK_STATUS_ONLINE = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return ConfigUtil.NETWORK_STATUS_ONLINE;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            final FragmentLogin fLogin = fLoginReference.get();
            if (fLogin != null && fLogin.isSafe()) {

                // The credentials are read from the views here on the main thread and passed to
                // the next task as its execute() parameter.
                AuthTokenInfo authTokenInfo = new AuthTokenInfo();
                authTokenInfo.setUsername(fLogin.username.getText().toString().trim());
                authTokenInfo.setPassword(fLogin.password.getText().toString().trim());
                authTokenInfo.setClientId(fLogin.clientId.getText().toString().trim());
                authTokenInfo.setSecret(fLogin.securityId.getText().toString().trim());

                // Online, the flow goes on to authentication. Offline, it checks the cached
                // account and does not contact the server.
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    new GetStationInfoAndCheckUpgradeTask(fLogin).execute(authTokenInfo);
                } else {
                    String message = fLogin.getMessage();

                    String compareMsg = fLogin.pref.getString(ConfigUtil.PREFS_ENCRYPT_MSG, "");
                    String secretKey = fLogin.pref.getString(ConfigUtil.PREFS_SECRET_MSG, "");

                    // Offline login: the typed values are encrypted with the key saved by
                    // encryptAccount and compared with the saved ciphertext. A match requires that
                    // the same key and text give the same string. Any exception in this block,
                    // including a JSON parse failure below, goes to the catch, which releases sync
                    // and shows the no-connection warning.
                    try {
                        String encryptMsg = AESCrypt.encrypt(secretKey, message);

                        if (encryptMsg.equals(compareMsg)) {
                            // Login offline
                            Gson gson = new Gson();

                            String iStation = fLogin.pref.getString(ConfigUtil.PREFS_STATION_INFO, "");
                            Station station = gson.fromJson(iStation, Station.class);

                            String iGeneralSetting = fLogin.pref.getString(ConfigUtil.PREFS_GENERAL_SETTING_INFO, "");
                            GeneralSetting generalSetting = gson.fromJson(iGeneralSetting, GeneralSetting.class);

                            String iCommissionSetting = fLogin.pref.getString(ConfigUtil.PREFS_COMMISSION_SETTING_INFO, "");
                            CommissionSetting commissionSetting = gson.fromJson(iCommissionSetting, CommissionSetting.class);

                            String iCustDisplaySetting = fLogin.pref.getString(ConfigUtil.PREFS_CUST_DISPLAY_SETTING_INFO, "");
                            CustDisplaySetting custDisplaySetting = gson.fromJson(iCustDisplaySetting, CustDisplaySetting.class);

                            String iPromotionSetting = fLogin.pref.getString(ConfigUtil.PREFS_PROMOTION_SETTING_INFO, "");
                            PromotionSetting promotionSetting = gson.fromJson(iPromotionSetting, PromotionSetting.class);

                            String iPromotionSpecial = fLogin.pref.getString(ConfigUtil.PREFS_PROMOTION_SPECIAL_INFO, "");
                            PromotionSpecial promotionSpecial = gson.fromJson(iPromotionSpecial, PromotionSpecial.class);

                            String iRolesInfo = fLogin.pref.getString(ConfigUtil.PREFS_ROLES_INFO, "");
                            // The anonymous TypeToken keeps the List<String> element type for
                            // Gson.
                            List<String> roles = gson.fromJson(iRolesInfo, new TypeToken<List<String>>() {
                            }.getType());

                            // Sets up the shared data holder as the online path does, but from the
                            // cached station and the typed credentials, and then loads local
                            // rather than server data.
                            fLogin.mDatabase.setContext(fLogin.getContext());
                            fLogin.mDatabase.setFragmentActivity(fLogin.getActivity());
                            fLogin.mDatabase.initConstructor();
                            fLogin.mDatabase.setStation(station);
                            // Cached roles are applied only when the list is non-empty.
                            // storeNecessaryDataUsingOfflineMode writes an empty string when there
                            // are no roles.
                            if (roles != null && !roles.isEmpty()) {
                                fLogin.mDatabase.setRoles(roles);
                            }
                            fLogin.mDatabase.setAuthTokenInfo(authTokenInfo);

                            fLogin.mDatabase.getDataFromLocal();
                            // The general setting is applied only when it is non-null. Commission,
                            // display, promotion and promotion-special values are set as read,
                            // even when null.
                            if (generalSetting != null) {
                                fLogin.mDatabase.getGeneralSettingModel().setGeneralSetting(generalSetting);
                            }
                            fLogin.mDatabase.getGeneralSettingModel().setCommissionSetting(commissionSetting);
                            fLogin.mDatabase.getGeneralSettingModel().setCustDisplaySetting(custDisplaySetting);
                            fLogin.mDatabase.getGeneralSettingModel().setPromotionSetting(promotionSetting);
                            fLogin.mDatabase.getPromotionModel().setPromotionSpecial(promotionSpecial);

                            // The offline path gets a new empty SMSBalanceDTO. The online path
                            // takes the balance from the station metadata.
                            fLogin.mDatabase.setSmsBalanceDTO(new SMSBalanceDTO());
                            fLogin.mDatabase.setupConnectionOffline();

                            // Marks the app logged in, as LoginTask does after an online login.
                            ConfigUtil.LOGIN_STATUS = true;
                            Log.d(TAG, "FragmentLogin=>onCreateView=>login OFFLINE successful");

                            fLogin.hideProcessing();
                            fLogin.sync.set(false);

                            // Schedules the nightly logout and power-off, the same as after an
                            // online login.
                            fLogin.shutdownAppAt23H();

                            // A payment request saved to file comes first, then a gift card
                            // payment request, then the main screen. The online path uses the same
                            // order.
                            PaymentRequest paymentRequest = SettingINI.getPaymentRequestFromFile(fLogin.getContext());
                            if (paymentRequest != null) {

                                fLogin.toPaymentScreen(fLogin.getArguments(), paymentRequest);

                            } else {
                                GiftCardPaymentTransaction giftCardPaymentRequest = SettingINI.getGiftCardPaymentRequestFromFile(fLogin.getContext());
                                if (giftCardPaymentRequest != null) {

                                    fLogin.toGiftcardPaymentPage(fLogin.getArguments(), giftCardPaymentRequest);

                                } else {
                                    fLogin.backMainScreen();
                                }
                            }
                        } else {
                            // This warning appears when any of the four fields differs from the
                            // last successful online login.
                            fLogin.hideProcessing();
                            fLogin.showDialog("Warning", "Can NOT login because there is NO internet connection");
                        }
                    } catch (Exception e) {
                        fLogin.sync.set(false);
                        fLogin.hideProcessing();
                        fLogin.showDialog("Warning", "Can NOT login because there is NO internet connection");
                        Log.e(TAG, "FragmentLogin=>onCreateView=>btnLogin ERROR=" + e.getMessage());
                    }
                }
                // Runs after this onPostExecute has done its work in both branches. In the online
                // branch the next task has already been started.
                cancel(true);
            } else {
                Log.e(TAG, "CheckNetworkStatusTask has fLogin is NULL");
            }
        }
    }


    /**
     * Writes JSON copies of the general, commission, display and promotion settings, the promotion
     * special and the roles from mDatabase into preferences for the offline path. In the shown
     * code it is called only after LoginTask succeeds. Any error is printed, and because the edit
     * comes last, the earlier copies are then left unchanged. Station info is not written here.
     */
    private void storeNecessaryDataUsingOfflineMode() {
        try {
            Gson gson = new Gson();

            String iGeneralSetting = gson.toJson(mDatabase.getGeneralSettingModel().getGeneralSetting());
            String iCommissionSetting = gson.toJson(mDatabase.getGeneralSettingModel().getCommissionSetting());
            String iCustDisplaySetting = gson.toJson(mDatabase.getGeneralSettingModel().getCustDisplaySetting());
            String iPromotionSetting = gson.toJson(mDatabase.getGeneralSettingModel().getPromotionSetting());
            String iPromotionSpecial = gson.toJson(mDatabase.getPromotionModel().getPromotionSpecial());
            String iRolesInfo = "";
            if (mDatabase.getRoles() != null && !mDatabase.getRoles().isEmpty()) {
                iRolesInfo = gson.toJson(mDatabase.getRoles());
            }

            pref.edit().putString(ConfigUtil.PREFS_ROLES_INFO, iRolesInfo)
                    .putString(ConfigUtil.PREFS_GENERAL_SETTING_INFO, iGeneralSetting)
                    .putString(ConfigUtil.PREFS_COMMISSION_SETTING_INFO, iCommissionSetting)
                    .putString(ConfigUtil.PREFS_CUST_DISPLAY_SETTING_INFO, iCustDisplaySetting)
                    .putString(ConfigUtil.PREFS_PROMOTION_SETTING_INFO, iPromotionSetting)
                    .putString(ConfigUtil.PREFS_PROMOTION_SPECIAL_INFO, iPromotionSpecial).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a saved station exists and both it and stationLoginNow have a client
     * ID that matches ignoring case, for example "ABC" and "abc". An empty saved value returns
     * false without any parsing.
     */
    private boolean checkSamePosLoginBefore(Station stationLoginNow) {
        String iStation = pref.getString(ConfigUtil.PREFS_STATION_INFO, "");
        if (!iStation.isEmpty()) {
            Gson gson = new Gson();
            Station station = gson.fromJson(iStation, Station.class);

            if (station.getClientId() != null && stationLoginNow.getClientId() != null
                    && station.getClientId().equalsIgnoreCase(stationLoginNow.getClientId())) {

                return true;
            }
        }

        return false;
    }

    /**
     * The client ID and secret are saved on every successful authentication. The user name and
     * password are saved only when remember-me is checked, and are cleared otherwise.
     */
    private void saveLoginInfo() {
        // save client and verify code
        pref.edit().putString(ConfigUtil.PREFS_CLIENTID, clientId.getText().toString().trim())
                .putString(ConfigUtil.PREFS_SECRETID, securityId.getText().toString().trim()).apply();

        if (rememberInfo.isChecked()) {
            // save value remember info if check button remember
            pref.edit().putBoolean(ConfigUtil.PREFS_REMEMBER_ME, rememberInfo.isChecked())
                    .putString(ConfigUtil.PREFS_USERNAME, username.getText().toString().trim())
                    .putString(ConfigUtil.PREFS_PASS, password.getText().toString().trim()).apply();
        } else {
            // clear value remember info if un-check button remember
            pref.edit().putBoolean(ConfigUtil.PREFS_REMEMBER_ME, false)
                    .putString(ConfigUtil.PREFS_USERNAME, "")
                    .putString(ConfigUtil.PREFS_PASS, "").apply();
        }
    }

    /**
     * Opens FragmentPayment with the pending payment request flattened into its arguments. The
     * existing arguments Bundle is reused when present, so its earlier keys stay next to the new
     * ones. Lists and objects are stored as Gson JSON, and plain values are stored directly. A
     * null request passes the Bundle unchanged.
     */
    private void toPaymentScreen(Bundle bundleGet, PaymentRequest paymentRequest) {

        Gson gson = new Gson();

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        AbstractFragment fragment = new FragmentPayment();

        Bundle bundle = null;
        if (bundleGet != null) {
            bundle = bundleGet;
        } else {
            bundle = new Bundle();
        }

        if (paymentRequest != null) {
            bundle.putString("paymentRequest", gson.toJson(paymentRequest));
            bundle.putString("paymentGroups", gson.toJson(paymentRequest.getPaymentGroups()));
            bundle.putString("billNumber", paymentRequest.getBillNumber());
            // The request type is stored as its enum constant name.
            bundle.putString("paymentRequestType", paymentRequest.getType().name());
            bundle.putDouble("paymentAmounts", paymentRequest.getPaymentAmounts());
            bundle.putString("extraChargeDetails", gson.toJson(paymentRequest.getExtraChargeDetails()));
            bundle.putInt("paymentEleId", paymentRequest.getPaymentEleId());
            bundle.putLong("naCustomerID", paymentRequest.getNaCustomerID());
            bundle.putBoolean("isAddClient", paymentRequest.getAddClient());
            bundle.putString("mainCustomer", gson.toJson(paymentRequest.getMainCustomer()));
            bundle.putString("addClientCustomer", gson.toJson(paymentRequest.getAddClientCustomer()));
            bundle.putString("bilNumberOnTablet", paymentRequest.getBilNumberOnTablet());
            bundle.putString("techs", gson.toJson(paymentRequest.getTechs()));
            bundle.putString("paymentElements", gson.toJson(paymentRequest.getPaymentElements()));

            bundle.putString("customers", gson.toJson(paymentRequest.getCustomers()));
            bundle.putString("techReceiptInfoList", gson.toJson(paymentRequest.getTechReceiptInfoList()));
            bundle.putString("customerReceiptInfos", gson.toJson(paymentRequest.getCustomerReceiptInfos()));
            bundle.putString("customerReceiptGiftcards", gson.toJson(paymentRequest.getCustomerReceiptGiftcards()));
            bundle.putString("summaryReceiptInfo", gson.toJson(paymentRequest.getSummaryReceiptInfo()));
            bundle.putString("giftcards", gson.toJson(paymentRequest.getGiftcards()));
            bundle.putString("payments", gson.toJson(paymentRequest.getPayments()));
            bundle.putString("promotions", gson.toJson(paymentRequest.getPromotions()));
            bundle.putString("currentGiftcard", gson.toJson(paymentRequest.getCurrentGiftcard()));
            bundle.putBoolean("isWaitCustomer", paymentRequest.isWaitCustomer());
            bundle.putBoolean("isRetailerPrinted", paymentRequest.isRetailerPrinted());
            bundle.putBoolean("isLoadedData", paymentRequest.isLoadedData());
            // Stored one lower than the request's value, for example a customerIndex of 1 becomes
            // 0.
            bundle.putInt("customerIndex", paymentRequest.getCustomerIndex() - 1);
            bundle.putString("multiTransactions", gson.toJson(paymentRequest.getMultiTransactions()));

        }
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

    }

    /**
     * Opens FragmentGiftCardPayment with the gift card transaction stored as JSON under
     * "payment_gc_transaction". It reuses the existing arguments Bundle when present and sets this
     * fragment as the target with request code 9.
     */
    private void toGiftcardPaymentPage(Bundle bundleGet, GiftCardPaymentTransaction gcPaymentRequest) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        AbstractFragment fragment = null;
        fragment = new FragmentGiftCardPayment();
        fragment.setTargetFragment(FragmentLogin.this, 9);
        Bundle bundle = null;
        if (bundleGet != null) {
            bundle = bundleGet;
        } else {
            bundle = new Bundle();
        }
        bundle.putString("payment_gc_transaction", new Gson().toJson(gcPaymentRequest));
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

    }

    /**
     * Handler for the upgrade dialog's OK button. It builds the APK name as the app name, '-', the
     * station version and ".apk", for example "App-2.1.apk". It appends that name to the station's
     * current URI and starts UpgradeService. Any exception here, such as a missing station, falls
     * back to running LoginTask.
     */
    static class UpgradeListener implements DialogInterface.OnClickListener {

        private FragmentLogin fragmentLogin;

        public FragmentLogin getFragmentLogin() {
            return fragmentLogin;
        }

        void setFragmentLogin(FragmentLogin fragmentLogin) {
            this.fragmentLogin = fragmentLogin;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                String fileName = fragmentLogin.getString(R.string.app_name) + "-" + fragmentLogin.mDatabase.getStation().getVersionApp() + ".apk";
                String linkPath = fragmentLogin.mDatabase.getStation().getUriCurrent() + fileName;

                UpgradeService upgradeService = new UpgradeService(fragmentLogin.getContext(),
                        linkPath, fileName);
                upgradeService.setFragmentLogin(fragmentLogin);
                upgradeService.start();
            } catch (Exception e) {
                e.printStackTrace();
                // login task
                new LoginTask(fragmentLogin).execute();
            }
        }
    }

    /**
     * Final online step. It checks that the device belongs to the station, rebuilds local data
     * from the server and, for PAX gateways, prepares the terminal link and setting.ini. It
     * returns true on success, false with errorMessage set on any failure, and null when this
     * instance has already run.
     */
    static class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentLogin> fLoginReference;

        /**
         * Per-instance flag. A second doInBackground call on the same task returns null, which
         * onPostExecute ignores.
         */
        private AtomicBoolean isRun = new AtomicBoolean(false);

        LoginTask(FragmentLogin fragment) {
            fLoginReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                if (!isRun.get()) {
                    isRun.set(true);
                    try {
                        // Below Android O, the device time zone is set from the station's value
                        // through AlarmManager. From O onward it is left unchanged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && fLoginReference.get().mDatabase.getStation().getTimeZone() != null) {
                            AlarmManager alarm = (AlarmManager) fragmentLogin.getContext().getSystemService(Context.ALARM_SERVICE);
                            alarm.setTimeZone(fragmentLogin.mDatabase.getStation().getTimeZone());
                        }

                        // The device serial must appear somewhere inside the station's serial
                        // string. An empty station value or no match aborts the login. For
                        // example, a station value of "S1,S2" accepts a device serial of "S2".
                        String serialNumber = Build.SERIAL; //Get serial number
                        if (fragmentLogin.mDatabase.getStation().getSerialNumber().length() == 0
                                || !fragmentLogin.mDatabase.getStation().getSerialNumber().contains(serialNumber)) {
                            throw new Exception("Serial Number doesn't belong to this POS");
                        }

                        // truncate lai data local
                        fragmentLogin.mDatabase.truncateDataLocal();

                        // tao du lieu phuc vu cho phan pull data
                        fragmentLogin.mDatabase.recreateDataLocal();

                        // pull data from Server
                        fragmentLogin.mDatabase.getDataFromServer();
                        // The sequence is: local data is truncated and recreated, the server copy
                        // is pulled, the WS connection is set up, and then the pulled data is
                        // stored.
                        fragmentLogin.mDatabase.setupWSConnection();

                        // insert pull data from server
                        fragmentLogin.mDatabase.storeDataSQLite();

                        // PAX gateway only. A CommSetting is built by SettingINI from the
                        // commSetting_types array, then the station's pin pad IP and port are
                        // applied. An empty IP is used when the station has none.
                        if (fragmentLogin.mDatabase.getStation().getGatewayType() != null &&
                                fragmentLogin.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {

                            CommSetting commSetting = SettingINI.setupSetting(
                                    fragmentLogin.getContext(),
                                    fragmentLogin.getContext().getResources().getStringArray(R.array.commSetting_types)
                            );

                            // input available IP address of PinPad
                            commSetting.setDestIP(fragmentLogin.mDatabase.getStation().getPinPadIpAddress() != null
                                    ? fragmentLogin.mDatabase.getStation().getPinPadIpAddress() : "");
                            if (fragmentLogin.mDatabase.getStation().getPinPadPort() != null) {
                                commSetting.setDestPort(String.valueOf(fragmentLogin.mDatabase.getStation().getPinPadPort()));
                            }

                            // On PAXE800 builds, an unset type defaults to "USB" and the proxy is
                            // enabled.
                            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                                if (commSetting.getType() == null) {
                                    commSetting.setType("USB");
                                }

                                commSetting.setEnableProxy(true);
                            }

                            // the terminal is initialised only for a USB connection without a known terminal ID
                            boolean needInit = true;
                            if (fragmentLogin.mDatabase.getStation().getCommType() != null && fragmentLogin.mDatabase.getStation().getCommType().trim().length() > 0) {
                                commSetting.setType(fragmentLogin.mDatabase.getStation().getCommType());
                                // This condition reduces to: the type is not "USB", or the
                                // terminal ID is non-null and non-blank. So needInit stays true
                                // only for "USB" with a null or blank terminal ID, for example
                                // "USB" with "  ".
                                if (!(fragmentLogin.mDatabase.getStation().getCommType().equals("USB")) || (fragmentLogin.mDatabase.getStation().getTerminalId() != null && (fragmentLogin.mDatabase.getStation().getTerminalId() == null || fragmentLogin.mDatabase.getStation().getTerminalId().trim().length() != 0))) {
                                    // For "TCP" with a terminal ID, this waits 5000 ms and then
                                    // asks the PAX web service at the station's uriPax for the
                                    // terminal's address. Only a ResultCode of "0" applies the
                                    // returned IP, port and MAC. Failures are printed, and the
                                    // station's address is kept.
                                    if (fragmentLogin.mDatabase.getStation().getCommType().equals("TCP") && fragmentLogin.mDatabase.getStation().getTerminalId() != null && fragmentLogin.mDatabase.getStation().getTerminalId().trim().length() > 0) {
                                        WebService webService = new WebService(fragmentLogin.mDatabase.getStation().getUriPax());
                                        webService.setRequestVar("SerialNo", fragmentLogin.mDatabase.getStation().getTerminalId());
                                        webService.setRequestVar("TerminalId", "");
                                        webService.setRequestVar("Token", "");
                                        try {
                                            Thread.sleep(5000);
                                            webService.process();
                                            String resultCode = webService.getResponseVar("ResultCode");
                                            if (resultCode != null && resultCode.length() != 0 && resultCode.equals("0")) {
                                                String wsIp = webService.getResponseVar("IPaddress");
                                                String wsPort = webService.getResponseVar("Port");
                                                String macAddr = webService.getResponseVar("MacAddress");

                                                fragmentLogin.mDatabase.getStation().setPinPadIpAddress(wsIp);
                                                fragmentLogin.mDatabase.getStation().setPinPadPort(NumberUtil.parseInt(wsPort));

                                                // The new address is stored through the salon model.
                                                // Then the first station list entry with the same
                                                // serial number takes the station's commType and
                                                // terminalId.
                                                fragmentLogin.mDatabase.getSalonModel().updateStation(fragmentLogin.mDatabase.getStation());
                                                Station station = fragmentLogin.mDatabase.getStation();
                                                List<Station> stationList = fragmentLogin.mDatabase.getStationList();
                                                for (Station stationTmp : stationList) {
                                                    if (stationTmp.getSerialNumber().equals(station.getSerialNumber())) {
                                                        stationTmp.setCommType(station.getCommType());
                                                        stationTmp.setTerminalId(station.getTerminalId());
                                                        break;
                                                    }
                                                }
                                                commSetting.setDestIP(wsIp);
                                                commSetting.setDestPort(wsPort);
                                                commSetting.setMacAddr(macAddr);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    needInit = false;
                                }
                            } else {
                                // With no comm type on the station, it becomes "TCP" and no
                                // terminal INIT is run.
                                fragmentLogin.mDatabase.getStation().setCommType("TCP");
                                needInit = false;
                            }

                            // For "USB", USB permission is requested first. If that throws, the
                            // error is printed and INIT is still attempted.
                            if (needInit) {
                                if (commSetting.getType().equals("USB")) {
                                    try {
                                        UsbUtil.requestUSBPermissionIfNeed(fragmentLogin.getContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // INIT runs with a 5000 timeout. The setting is then raised to
                                // 60000, and that value is the one written to setting.ini below.
                                commSetting.setTimeOut("5000");
                                String param = "";
                                PAXProcessManage paxProcessManage = new PAXProcessManage(fragmentLogin.getContext(), commSetting);
                                String terminalID = paxProcessManage.process("INIT", param);
                                commSetting.setTimeOut("60000");

                                // The returned terminal ID is saved to the station, and to the
                                // matching station list entry, only when a non-blank value came
                                // back and the network flag still reads online.
                                if (terminalID != null && terminalID.trim().length() > 0 && ConfigUtil.NETWORK_STATUS_ONLINE) {
                                    // Save terminal ID
                                    fragmentLogin.mDatabase.getStation().setTerminalId(terminalID);

                                    Station station = fragmentLogin.mDatabase.getStation();
                                    fragmentLogin.mDatabase.getSalonModel().updateStation(station);
                                    List<Station> stationList = fragmentLogin.mDatabase.getStationList();
                                    for (Station stationTmp : stationList) {
                                        if (stationTmp.getSerialNumber().equals(station.getSerialNumber())) {
                                            stationTmp.setCommType(station.getCommType());
                                            stationTmp.setTerminalId(station.getTerminalId());
                                            break;
                                        }
                                    }
                                }
                            }

                            // The final CommSetting is written to setting.ini in the app files
                            // directory. If SettingINI cannot load that file back, default logging
                            // is written to it: log mode off, ERROR level, output to external
                            // storage.
                            String filesDir = fragmentLogin.getContext().getFilesDir().getAbsolutePath();
                            String settingfile = filesDir + "/setting.ini";
                            SettingINI.saveCommSettingToFile(settingfile, commSetting);
                            // setup logging
                            if (!SettingINI.loadSettingFromFile(settingfile)) {
                                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                LogSetting.setLogMode(false);
                                LogSetting.setLevel(LogSetting.LOGLEVEL.ERROR);
                                LogSetting.setOutputPath(extStorageDirectory);
                                SettingINI.saveLogSettingToFile(settingfile);
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Every failure in this block, including the serial check, gets this same
                        // message.
                        fragmentLogin.errorMessage = "Problem with LoginTask";
                        return false;
                    }
                    return true;
                }
            } else {
                return false;
            }

            return null;
        }

        /**
         * On success, this marks the login done, saves the encrypted account and the offline
         * settings, schedules the nightly shutdown, releases sync, and routes as the offline path
         * does. On failure, it releases sync and shows errorMessage. A null result returns before
         * any of this.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }

            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.hideProcessing();
                if (success != null && Objects.equals(success, true)) {

                    ConfigUtil.LOGIN_STATUS = true;
                    fragmentLogin.encryptAccount();
                    fragmentLogin.storeNecessaryDataUsingOfflineMode();

                    fragmentLogin.shutdownAppAt23H();
                    fragmentLogin.sync.set(false);

                    PaymentRequest paymentRequest = SettingINI.getPaymentRequestFromFile(fragmentLogin.getContext());
                    if (paymentRequest != null) {

                        fragmentLogin.toPaymentScreen(fragmentLogin.getArguments(), paymentRequest);

                    } else {
                        GiftCardPaymentTransaction giftCardPaymentRequest = SettingINI.getGiftCardPaymentRequestFromFile(fragmentLogin.getContext());
                        if (giftCardPaymentRequest != null) {

                            fragmentLogin.toGiftcardPaymentPage(fragmentLogin.getArguments(), giftCardPaymentRequest);

                        } else {
                            fragmentLogin.backMainScreen();
                        }
                    }
                } else {
                    Log.d(FragmentLogin.TAG, "Login ERROR: " + fragmentLogin.errorMessage);
                    fragmentLogin.sync.set(false);
                    fragmentLogin.showMessage(fragmentLogin.errorMessage);
                }

                // System.gc() only asks the VM to collect. cancel(true) comes after the work is
                // already done.
                System.gc();
                cancel(true);
            } else {
                Log.e(TAG, "LoginTask has fLoginReference IS NULL");
            }
        }
    }

    /**
     * Authenticates against /oauth/token, loads station metadata and pushes local data to the
     * server. Its onPostExecute then chooses between LoginTask and the upgrade dialog. It is
     * started only after CheckNetworkStatusTask finds the server reachable.
     */
    private static class GetStationInfoAndCheckUpgradeTask extends AsyncTask<AuthTokenInfo, Void, Boolean> {

        private WeakReference<FragmentLogin> fLoginReference;

        private AtomicBoolean isRun = new AtomicBoolean(false);

        GetStationInfoAndCheckUpgradeTask(FragmentLogin fragment) {
            fLoginReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(AuthTokenInfo... voids) {
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                if (!isRun.get()) {
                    isRun.set(true);
                    try {
                        // The single AuthTokenInfo passed to execute() by CheckNetworkStatusTask.
                        AuthTokenInfo authTokenInfo = voids[0];

                        String uriBase = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
                        AuthTokenInfo authTokenInfoResponse = fragmentLogin.mDatabase.login(uriBase, authTokenInfo);
                        // A null response or an empty access token aborts with "Invalid Login
                        // Params". That is the only exception message the catch below keeps.
                        if (authTokenInfoResponse == null || TextUtils.isEmpty(authTokenInfoResponse.getAccess_token())) {
                            throw new Exception("Invalid Login Params");
                        }

                        // The typed credentials are copied onto the token response because that
                        // object becomes the data holder's AuthTokenInfo.
                        authTokenInfoResponse.setUsername(authTokenInfo.getUsername());
                        authTokenInfoResponse.setPassword(authTokenInfo.getPassword());
                        authTokenInfoResponse.setClientId(authTokenInfo.getClientId());
                        authTokenInfoResponse.setSecret(authTokenInfo.getSecret());

                        if (!TextUtils.isEmpty(authTokenInfoResponse.getAccess_token())) {

                            fragmentLogin.mDatabase.setContext(fragmentLogin.getContext());
                            fragmentLogin.mDatabase.setFragmentActivity(fragmentLogin.getActivity());
                            fragmentLogin.mDatabase.initConstructor();
                            // The station is reset to null before the metadata call, so if the
                            // call fails, no station from an earlier login remains.
                            fragmentLogin.mDatabase.setStation(null);
                            fragmentLogin.mDatabase.setAuthTokenInfo(authTokenInfoResponse);

                            fragmentLogin.mDatabase.getSalonModel().setContext(fragmentLogin.getContext());
                            // Metadata is requested with the typed client ID and secret, not with
                            // the token response.
                            StationMetaDTO stationMetaDTO = fragmentLogin.mDatabase.getSalonModel().getStationMeta(authTokenInfo.getClientId(), authTokenInfo.getSecret());
                            // Metadata without a station aborts with "Invalid ClientId". Stations
                            // of type TERMINAL_215 go to the terminal switch list and all others
                            // to the station list. For example, three stations with one
                            // TERMINAL_215 give lists of one and two.
                            if (stationMetaDTO.getStation() != null) {
                                fragmentLogin.mDatabase.setStation(stationMetaDTO.getStation());
                                ConfigUtil.TOLL_FREE = stationMetaDTO.getTollFree();
                                List<Station> terminal215s = new ArrayList<>();
                                List<Station> stations = new ArrayList<>();
                                for (Station s : stationMetaDTO.getStations()) {
                                    if (s.getType() == StationType.TERMINAL_215) {
                                        terminal215s.add(s);
                                    } else {
                                        stations.add(s);
                                    }
                                }
                                fragmentLogin.mDatabase.setTerminalsSwitch(terminal215s);
                                fragmentLogin.mDatabase.setStationList(stations);
                                fragmentLogin.mDatabase.setSmsBalanceDTO(stationMetaDTO.getSmsBalance());
                                // Local data is pushed to the server only after the station, lists
                                // and SMS balance are set.
                                fragmentLogin.mDatabase.pushDataLocalToServer();
                            } else {
                                throw new Exception("Invalid ClientId");
                            }

                        } else {
                            fragmentLogin.errorMessage = "Network is slow.\nPlease click LOGIN again!";
                            return false;
                        }

                    } catch (Exception e) {
                        // A message containing "Invalid Login Params" is kept. Every other
                        // failure, including "Invalid ClientId" or a null message, becomes
                        // "Problem with PUSH data to server".
                        Log.d(FragmentLogin.TAG, "Login ERROR: " + e.getMessage());
                        fragmentLogin.errorMessage = e.getMessage();
                        if (fragmentLogin.errorMessage == null || !fragmentLogin.errorMessage.contains("Invalid Login Params")) {
                            fragmentLogin.errorMessage = "Problem with PUSH data to server";
                        }
                        return false;
                    }
                    return true;
                }
            } else {
                return false;
            }

            return null;
        }

        /**
         * On success, the login details are saved. LoginTask runs directly when the station's app
         * version is empty or equals ConfigUtil.APP_VERSION, or on PAXE800 builds; otherwise an
         * upgrade dialog is shown. For example, a station version of "2.1" against an app version
         * of "2.0" shows the dialog on other builds.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }
            FragmentLogin fragmentLogin = fLoginReference.get();
            if (fragmentLogin != null && fragmentLogin.isSafe()) {

                if (Objects.equals(success, true)) {

                    fragmentLogin.saveLoginInfo();

                    if (TextUtils.isEmpty(fragmentLogin.mDatabase.getStation().getVersionApp())
                            || fragmentLogin.mDatabase.getStation().getVersionApp().equals(ConfigUtil.APP_VERSION)) {

                        new LoginTask(fragmentLogin).execute();

                    } else {
                        // PAXE800 builds never show the upgrade dialog and log in on the current
                        // version.
                        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                            new LoginTask(fragmentLogin).execute();
                        } else {
                            fragmentLogin.hideProcessing();
                            TextView titleView = new TextView(fragmentLogin.getContext());
                            titleView.setText("  UPGRADE CONFIRMATION");
                            titleView.setPadding(10, 10, 10, 10);
                            titleView.setTextColor(Color.WHITE);
                            titleView.setTextSize(26);
                            titleView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);

                            TextView msgView = new TextView(fragmentLogin.getContext());
                            msgView.setText(fragmentLogin.getString(R.string.upgrade_msg));
                            msgView.setPadding(10, 20, 10, 20);
                            msgView.setTextColor(Color.WHITE);
                            msgView.setTextSize(24);

                            UpgradeListener fragmentLoginAsyncTask = new UpgradeListener();
                            fragmentLoginAsyncTask.setFragmentLogin(fragmentLogin);

                            // setCancelable(false) leaves the OK button as the only way to close
                            // the dialog, and that button runs UpgradeListener.
                            AlertDialog dialog = new AlertDialog.Builder(fragmentLogin.getContext())
                                    .setCustomTitle(titleView)
                                    .setCancelable(false)
                                    .setView(msgView)
                                    .setPositiveButton(android.R.string.ok, fragmentLoginAsyncTask)
                                    .create();
                            dialog.show();
                            // The 700 px width and the centering are applied after show(), once
                            // the dialog window exists.
                            dialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // set gravity for center dialog
                            dialog.getWindow().setGravity(Gravity.CENTER);
                            // sync is released while the dialog is open. The OK button carries the
                            // flow on through UpgradeListener.
                            fragmentLogin.sync.set(false);
                        }
                    }
                } else {
                    fragmentLogin.hideProcessing();
                    fragmentLogin.sync.set(false);

                    Log.d(FragmentLogin.TAG, "Login ERROR: " + fragmentLogin.errorMessage);
                    if (fragmentLogin.errorMessage.indexOf("Network is slow") > 0) {
                        fragmentLogin.showMessage(fragmentLogin.errorMessage);
                    } else {
                        fragmentLogin.showMessage("CAN NOT LOGIN.\nPlease check your account info.");
                    }

                }
            } else {
                Log.e(TAG, "GetStationInfoAndCheckUpgradeTask has fLoginReference is NULL");
            }
        }
    }

    /**
     * Schedules logOut and a "reboot -p" power-off for 23:45 local time. At 10:50 the hour 10 is
     * under 23, so the target is 23:45 today. At 23:50 neither test holds, so a day is added. At
     * exactly 23:45 the minute test fails too, giving tomorrow. Seconds and milliseconds keep
     * their current values, so a call at 10:50:30 targets 23:45:30.
     */
    private void shutdownAppAt23H() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 23 || calendar.get(Calendar.MINUTE) < 45) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 45);
        } else {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 45);
        }

        // Any earlier timer is cancelled, so repeated logins leave only one pending shutdown.
        if (timer != null) {
            timer.cancel();
        }

        Log.i(TAG, "Schedule shutdownAppAt23H at " + calendar.getTime());
        timer = new Timer();
        // The task runs on the Timer's own background thread, not the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Execute shutdownAppAt23H at hour");
                    logOut();
                    // Any exception from logOut or from starting the command is printed and
                    // otherwise ignored.
                    Runtime.getRuntime().exec("reboot -p");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, calendar.getTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
