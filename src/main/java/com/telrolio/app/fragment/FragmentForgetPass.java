/*
 * Runs a two-step password reset. The first step posts the username and client ID to the
 * forget-password request endpoint, and any non-empty reply swaps the first layout for the second.
 * The second step posts the secret code and new password, together with the username and client ID
 * from step one, to the submit endpoint. The Credential object carries these values between steps:
 * each task fills it from the inputs in onPreExecute on the UI thread and reads it in
 * doInBackground. A reply of exactly "true" clears the saved login preferences and, once OK is
 * pressed, returns to the login fragment.
 */
package com.telrolio.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telrolio.app.R;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentForgetPass extends AbstractFragment {

    /**
     * Created in onCreateView and shared by both tasks. Step two sends the username and client ID
     * stored during step one, not the current text of those hidden fields.
     */
    private Credential credential;
    private EditText clientId, username, secretId, newPass, reNewPass;
    private LinearLayout layoutGenerateSecretCode, layoutChangePass;
    private Button btnLogin;
    private SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pass, container, false);
        btnLogin = view.findViewById(R.id.btnLogin);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        username = view.findViewById(R.id.username);
        clientId = view.findViewById(R.id.clientId);
        secretId = view.findViewById(R.id.secretId);
        newPass = view.findViewById(R.id.newPass);
        reNewPass = view.findViewById(R.id.reNewPass);
        Button btnSubmitChangePass = view.findViewById(R.id.btnSubmitChangePass);
        layoutGenerateSecretCode = view.findViewById(R.id.layoutGenerateSecretCode);
        layoutChangePass = view.findViewById(R.id.layoutChangePass);

        // Leaves this screen without sending anything.
        btnLogin.setOnClickListener(view12 -> clickToLogin());

        btnSubmit.setOnClickListener(view13 -> {
            // Validation shows its own warning and stops when it fails. The keyboard is hidden
            // before the request so the processing view is not covered.
            if (validatedGenerateSecretCode()) {
                hideSoftKeyboard(username);
                hideSoftKeyboard(clientId);
                new HttpPostCredential(FragmentForgetPass.this).execute();
            }
        });

        btnSubmitChangePass.setOnClickListener(view14 -> {
            if (validatedChangePass()) {
                hideSoftKeyboard(secretId);
                hideSoftKeyboard(newPass);
                hideSoftKeyboard(reNewPass);
                new HttpPostChangePass(FragmentForgetPass.this).execute();
            }
        });
        credential = new Credential();

        setButtonEffect(btnLogin, R.color.color_green);
        setButtonEffect(btnSubmit, R.color.color_blue);
        setButtonEffect(btnSubmitChangePass, R.color.color_blue);
        return view;
    }

    /**
     * Replaces whatever is in fragment_container with a new login fragment. It is used both by the
     * login button and after a successful password change.
     */
    private void clickToLogin() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, new FragmentLogin());
        transaction.commit();
    }

    /**
     * Checks run in order (username, client ID, then network) and stop at the first failure. An
     * empty field gets the focus, so field errors appear before the offline warning.
     */
    private boolean validatedGenerateSecretCode() {
        String title = "Warning";
        if (TextUtils.isEmpty(username.getText())) {
            showDialog(title, "Please enter user name");
            username.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(clientId.getText())) {
            showDialog(title, "Please enter client ID");
            clientId.requestFocus();
            return false;
        }
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getString(R.string.network_turn_off);
            showDialog(getString(R.string.warning), message);
            return false;
        }
        return true;
    }

    private boolean validatedChangePass() {
        String title = "Warning";
        if (TextUtils.isEmpty(secretId.getText())) {
            showDialog(title, "Please enter secret code");
            secretId.requestFocus();
            return false;
        }
        // The new password and its repeat each need at least 8 characters, so "abc12345" passes
        // and "abc1234" fails. Matching is checked next, exactly and case-sensitively.
        if (TextUtils.isEmpty(newPass.getText()) || newPass.length() < 8) {
            showDialog(title, "Please enter new password.\n *Note: Minimum length of password is 8 characters");
            newPass.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(reNewPass.getText()) || reNewPass.length() < 8) {
            showDialog(title, "Please enter re-new password.\n *Note: Minimum length of password is 8 characters");
            reNewPass.requestFocus();
            return false;
        }
        if (!reNewPass.getText().toString().equals(newPass.getText().toString())) {
            showDialog(title, "New password and re-new password doesn't match.");
            newPass.requestFocus();
            return false;
        }
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getString(R.string.network_turn_off);
            showDialog(getString(R.string.warning), message);
            return false;
        }
        return true;
    }

    /**
     * First step. It copies the inputs into credential on the UI thread, sends them in the
     * background and shows the second layout when the reply is non-empty. Like every task here it
     * holds the fragment weakly and acts only while it exists and isSafe() holds.
     */
    static class HttpPostCredential extends AsyncTask<Void, Void, String> {
        private WeakReference<FragmentForgetPass> forgetPassWeakReference;

        HttpPostCredential(FragmentForgetPass forgetPass) {
            forgetPassWeakReference = new WeakReference<>(forgetPass);
        }

        @Override
        protected void onPreExecute() {
            FragmentForgetPass forgetPass = forgetPassWeakReference.get();
            if (forgetPass != null && forgetPass.isSafe()) {
                forgetPass.credential.username = forgetPass.username.getText().toString();
                forgetPass.credential.clientId = forgetPass.clientId.getText().toString();
                forgetPass.showProcessing();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            FragmentForgetPass forgetPass = forgetPassWeakReference.get();
            if (forgetPass != null && forgetPass.isSafe()) {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("userName", forgetPass.credential.username));
                params.add(new BasicNameValuePair("clientId", forgetPass.credential.clientId));
                // The reply body is returned as a string and only its length is looked at in
                // onPostExecute.
                return ConfigUtil.makePOSTRequest(ConfigUtil.REST_SERVICE_URI + "/api/user/request/forgetpassword", params, HTTPMethod.POST);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            FragmentForgetPass forgetPass = forgetPassWeakReference.get();
            if (forgetPass != null && forgetPass.isSafe()) {
                forgetPass.hideProcessing();
                cancel(true);
                // Any non-empty reply counts as success; what the reply says is not checked.
                if (s.length() > 0) {
                    forgetPass.layoutGenerateSecretCode.setVisibility(View.GONE);
                    forgetPass.layoutChangePass.setVisibility(View.VISIBLE);
                } else {
                    forgetPass.showDialog(forgetPass.getString(R.string.warning), "Please check your information");
                }
            }
        }
    }

    /**
     * Holds the values passed between the two steps. password holds the new password. toString
     * joins all four fields.
     */
    private static class Credential {
        String username, password;
        String clientId, secretId;

        @Override
        public String toString() {
            return "Credential{" +
                    "username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", secretId='" + secretId + '\'' +
                    '}';
        }
    }

    /**
     * Second step. It sends the code and new password with the step-one identity. Only the literal
     * reply "true" counts as success; any other reply shows the same warning as step one.
     */
    static class HttpPostChangePass extends AsyncTask<Void, Void, String> {
        private WeakReference<FragmentForgetPass> forgetPassWeakReference;

        HttpPostChangePass(FragmentForgetPass forgetPass) {
            forgetPassWeakReference = new WeakReference<>(forgetPass);
        }

        @Override
        protected void onPreExecute() {
            FragmentForgetPass forgetPass = forgetPassWeakReference.get();
            if (forgetPass != null && forgetPass.isSafe()) {
                // The new password is read from newPass; reNewPass is used only in validation.
                forgetPass.credential.secretId = forgetPass.secretId.getText().toString();
                forgetPass.credential.password = forgetPass.newPass.getText().toString();
                forgetPass.showProcessing();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            FragmentForgetPass forgetPass = forgetPassWeakReference.get();
            if (forgetPass != null && forgetPass.isSafe()) {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("userName", forgetPass.credential.username));
                params.add(new BasicNameValuePair("clientId", forgetPass.credential.clientId));
                params.add(new BasicNameValuePair("verifyCode", forgetPass.credential.secretId));
                params.add(new BasicNameValuePair("newPass", forgetPass.credential.password));
                return ConfigUtil.makePOSTRequest(ConfigUtil.REST_SERVICE_URI + "/api/user/submit/forgetpassword", params, HTTPMethod.POST);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            FragmentForgetPass bufferingResult = forgetPassWeakReference.get();
            if (bufferingResult != null && bufferingResult.isSafe()) {
                bufferingResult.hideProcessing();
                cancel(true);
                if (s.length() > 0 && s.equals("true")) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(bufferingResult.getContext()).create();
                    alertDialog.setTitle(bufferingResult.getString(R.string.information));
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setMessage("Password has been changed successfully.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", (dialogInterface, i) -> {
                        // Pressing OK turns remember-me off and blanks the stored username and
                        // password in the login preferences before going back to login, so the old
                        // credentials are no longer kept.
                        bufferingResult.pref = bufferingResult.getContext().getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
                        bufferingResult.pref.edit().
                                putBoolean(ConfigUtil.PREFS_REMEMBER_ME, false).
                                putString(ConfigUtil.PREFS_USERNAME, "").
                                putString(ConfigUtil.PREFS_PASS, "").
                                apply();

                        bufferingResult.clickToLogin();
                    });
                    alertDialog.show();
                } else {
                    bufferingResult.showDialog(bufferingResult.getString(R.string.warning), "Please check your information");
                }
            }
        }
    }
}
