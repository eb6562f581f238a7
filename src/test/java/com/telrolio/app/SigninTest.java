/*
 * Sign-in tests beyond the plain login, run on Robolectric against the AppTestBase server. They
 * cover an online refusal, an offline re-login after the server stops, a password reset using the
 * code found in the server's outbox, an update downloaded from a local HTTP server and handed to
 * the installer, and an uncaught error printed to standard output. The two private helpers read
 * the latest dialog, either a message box or an AlertDialog. Tests poll them through waitUntil.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telrolio.app.fragment.FragmentForgetPass;
import com.telrolio.app.fragment.FragmentLogin;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start and sign-in beyond the plain online login: refusals, offline re-login, password reset, upgrade, crash report. */
public class SigninTest extends AppTestBase {

    /** The message of the latest showDialog(...) box, or "" when none. */
    private String dialogMessage() {
        // Uses the same lookup as SettingsPages.message: no dialog or no txtMessage view gives "".
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** An AlertDialog other than the "Processing..." one is showing. */
    private boolean alertShown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded to keep the "Processing..." box
        // from counting as the reply.
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
    }

    private void typeLogin(String password) {
        // All four login fields are filled; only the password differs between calls.
        type(R.id.username, USER);
        type(R.id.password, password);
        type(R.id.clientId, CLIENT_ID);
        type(R.id.secretId, VERIFY_CODE);
    }

    @Test
    public void wrongPasswordOnlineIsRefused() {
        // Clears the static flag first, so the final assertion shows that this attempt did not set
        // it.
        ConfigUtil.LOGIN_STATUS = false;
        typeLogin("not-the-password");
        click(R.id.btnLogin);
        // Waits up to 20000 for a reply that begins with "CAN NOT LOGIN", and the login fragment
        // must still be current.
        waitUntil(() -> dialogMessage().startsWith("CAN NOT LOGIN"), 20000);
        assertTrue(current() instanceof FragmentLogin);
        assertFalse(ConfigUtil.LOGIN_STATUS);
    }

    @Test
    public void offlineReLoginUsesTheSavedEncryptedMessageAndLocalData() {
        // An online login first puts the services into local storage, which the offline login
        // below depends on.
        logIn();
        // the online login stored the salon's services in SQLite (storeDataSQLite)
        assertFalse(LocalDatabase.getInstance().getServiceModel().findServiceBySyncFlagInLocal(true).isEmpty());

        // the station restarts with the back office out of reach
        server.stop();
        // Simulates a restart: the local session is closed, the login flag is cleared and a fresh
        // MainActivity is built.
        LocalDatabase.getInstance().closeSessionLocal();
        ConfigUtil.LOGIN_STATUS = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Set again after the activity is built, so the logins below aim at the stopped server's
        // address.
        ConfigUtil.REST_SERVICE_URI = server.getRestUri();
        assertTrue(current() instanceof FragmentLogin);

        typeLogin("wrong-password");
        click(R.id.btnLogin);
        // With the server unreachable, a wrong password gets the no-connection message and does
        // not log in.
        waitUntil(() -> dialogMessage().contains("NO internet connection"), 20000);
        assertFalse(ConfigUtil.LOGIN_STATUS);

        typeLogin(PASSWORD);
        click(R.id.btnLogin);
        // The right password logs in offline. The app reaches the main screen with LOGIN_STATUS
        // true and NETWORK_STATUS_ONLINE false, and the station and services come from local
        // storage.
        waitUntil(() -> current() instanceof FragmentMainScreen, 20000);
        assertTrue(ConfigUtil.LOGIN_STATUS);
        assertFalse(ConfigUtil.NETWORK_STATUS_ONLINE);
        assertEquals("demo-salon-pos1", LocalDatabase.getInstance().getStation().getClientId());
        boolean found = false;
        // ORs a match over every stored service, so any row named "Gel Manicure" passes.
        for (Service s : LocalDatabase.getInstance().getServiceModel().getAllService()) {
            found |= "Gel Manicure".equals(s.getName());
        }
        assertTrue("services loaded from SQLite", found);
    }

    @Test
    public void forgetPasswordSetsANewPassword() throws Exception {
        click(R.id.forgetPass);
        waitUntil(() -> current() instanceof FragmentForgetPass, 10000);
        // The change-password section stays hidden until a code has been requested.
        assertEquals(View.GONE, view(R.id.layoutChangePass).getVisibility());

        type(R.id.username, USER);
        type(R.id.clientId, CLIENT_ID);
        click(R.id.btnSubmit);
        // After the request, the change section shows and the request section hides.
        waitUntil(() -> view(R.id.layoutChangePass).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, view(R.id.layoutGenerateSecretCode).getVisibility());
        // the verify code went to the user's phone, in the back office's outgoing SMS
        Matcher m = Pattern.compile("Verify code: (\\d+)").matcher(server.records("outbox").get(0).get("text").getAsString());
        assertTrue(m.find());

        // a short password is refused before anything is sent
        type(R.id.secretId, m.group(1));
        type(R.id.newPass, "short");
        type(R.id.reNewPass, "short");
        click(R.id.btnSubmitChangePass);
        // Checked right after the click without waiting, because the length rule is applied before
        // any request.
        assertTrue(dialogMessage().contains("Minimum length"));

        // a wrong code is refused by the server
        type(R.id.secretId, "000000".equals(m.group(1)) ? "111111" : "000000");
        type(R.id.newPass, "brand-new-pass");
        type(R.id.reNewPass, "brand-new-pass");
        click(R.id.btnSubmitChangePass);
        waitUntil(() -> dialogMessage().contains("Please check your information"), 10000);

        type(R.id.secretId, m.group(1));
        click(R.id.btnSubmitChangePass);
        // The success reply is an AlertDialog, and its negative button returns the app to the
        // login screen.
        waitUntil(() -> alertShown(), 10000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password has been changed successfully.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(current() instanceof FragmentLogin);

        // Builds an OAuth password-grant form. The new password must return an access token, while
        // the old one must come back as "HTTP 401".
        String form = "grant_type=password&username=" + USER + "&client_id=" + CLIENT_ID + "&client_secret=" + VERIFY_CODE;
        assertTrue(rest("POST", "/oauth/token", form + "&password=brand-new-pass").contains("access_token"));
        assertEquals("HTTP 401", rest("POST", "/oauth/token", form + "&password=" + PASSWORD));
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "new version of the app".getBytes();
        // Port 0 takes any free port. Only the exact APK path gets 200 with the bytes; any other
        // path gets 404, and -1 sends no body.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/apk/", ex -> {
            boolean ok = ex.getRequestURI().getPath().equals("/apk/Telrolio POS-2.0.apk");
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? apk.length : -1);
            if (ok) {
                ex.getResponseBody().write(apk);
            }
            ex.close();
        });
        files.start();
        try {
            // the back office announces version 2.0 for this station
            JsonObject station = JsonParser.parseString(rest("GET", "/api/pos-machines/station/info?clientId="
                    + CLIENT_ID + "&secretKey=" + VERIFY_CODE, null)).getAsJsonObject();
            station.addProperty("versionApp", "2.0");
            station.addProperty("uriCurrent", "http://127.0.0.1:" + files.getAddress().getPort() + "/apk/");
            assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).contains("2.0"));

            typeLogin(PASSWORD);
            click(R.id.btnLogin);
            // Logging in now raises the update alert, and its positive button starts the download.
            waitUntil(() -> alertShown(), 20000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // still returns it.
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        } finally {
            // Stopping inside finally frees the port even when a wait times out.
            files.stop(0);
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file must land in the app's external Downloads folder under the served name, with
        // exactly the served bytes.
        File downloaded = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "Telrolio POS-2.0.apk");
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(downloaded.toPath())));
        assertTrue(current() instanceof FragmentLogin);
    }

    @Test
    public void anUncaughtErrorIsReportedWithItsCause() throws Exception {
        // Standard output is captured so the error report can be read, and it is restored in
        // finally.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("printer thread failed");
            });
            t.start();
            // join returns only after the thread has ended, which happens after its
            // uncaught-exception handler has run, so the log is complete here.
            t.join();
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("CAUSE OF ERROR"));
        assertTrue(log.toString().contains("IllegalStateException: printer thread failed"));
        // The report must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
