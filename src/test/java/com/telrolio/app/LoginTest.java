/*
 * Signs in through the test base and checks what sign-in leaves behind: the main screen, the
 * salon's techs in the local database, a turn kept for a tech still on staff, and an upgrade
 * prompt that can be read on its dialog. Back-office state a test needs is seeded over REST before
 * signing in, because sign-in reads it. The contrast test types the credentials itself so it can
 * catch the prompt raised during login, and only that test uses the luminance and find helpers.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in: the seeded user logs in against the back-office stand-in and the salon's data loads. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTheMainScreenWithTheSalonsData() {
        logIn();
        assertTrue(current() instanceof FragmentMainScreen);
        assertTrue(!LocalDatabase.getInstance().getTechModel().getAllTechs().isEmpty());
    }

    @Test
    public void aTurnOfTodayGivenToATechWhoHasSinceLeftStillLetsTheStationSignIn() throws Exception {
        // Z writes a numeric zone offset such as +0000, and the same timestamp fills both date and
        // orderDate so the turn falls on today.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        // this morning's turn went to EVA and ANNA; EVA has left the salon since, and the back office no longer lists her
        rest("POST", "/api/orders", "{\"posId\":1,\"type\":\"WI\",\"status\":\"TURN\",\"date\":\"" + now + "\",\"orderDate\":\"" + now
                + "\",\"customer\":{\"id\":101,\"firstName\":\"Jane\"},"
                + "\"selectingTechs\":[{\"id\":16,\"nickName\":\"EVA\"},{\"id\":11,\"nickName\":\"ANNA\"}]}");
        logIn();
        assertTrue(current() instanceof FragmentMainScreen);
        // Tech 11 (ANNA) must hold exactly one turn, so the order that names the unlisted tech 16
        // was still loaded and did not stop sign-in.
        assertEquals(1, LocalDatabase.getInstance().getTechModel().findTechByIdInCache(11L).getTurnTrackers().size());
    }

    /** WCAG relative luminance of an opaque color. */
    private static double luminance(int color) {
        // Each channel is scaled to 0..1 and made linear: at or below 0.03928 it is divided by
        // 12.92, otherwise it becomes ((c + 0.055) / 1.055)^2.4. White gives 0.2126 + 0.7152 +
        // 0.0722 = 1.0 and black gives 0, and alpha is never read.
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /**
     * Searches depth first, checking each view before its children, and returns the first TextView
     * whose text contains the string, or null when nothing in the tree matches.
     */
    private static TextView find(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theUpgradeConfirmationAtSignInReadsOnItsDialog() throws Exception {
        // the back office announces a newer version for this station
        JsonObject station = JsonParser.parseString(rest("GET", "/api/pos-machines/station/info?clientId="
                + CLIENT_ID + "&secretKey=" + VERIFY_CODE, null)).getAsJsonObject();
        station.addProperty("versionApp", "2.0");
        rest("POST", "/api/pos-machines/station/save", station.toString());
        type(R.id.username, USER);
        type(R.id.password, PASSWORD);
        type(R.id.clientId, CLIENT_ID);
        type(R.id.secretId, VERIFY_CODE);
        click(R.id.btnLogin);
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so without this exclusion the sign-in progress
            // dialog would end the wait before the upgrade prompt appears.
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        }, 20000);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();

        // the code writes the title and message in its own color; the dialog's background must set them off
        TextView title = find(upgrade.getWindow().getDecorView(), "UPGRADE CONFIRMATION");
        TypedValue background = new TypedValue();
        assertTrue(upgrade.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true));
        // The ratio is (lighter + 0.05) / (darker + 0.05): white on black gives 1.05 / 0.05 = 21
        // and two equal colors give 1, while 4.5 is the WCAG minimum for normal text.
        double ratio = (Math.max(luminance(title.getCurrentTextColor()), luminance(background.data)) + 0.05)
                / (Math.min(luminance(title.getCurrentTextColor()), luminance(background.data)) + 0.05);
        assertTrue("title on " + Integer.toHexString(background.data) + " has contrast " + ratio, ratio >= 4.5);
    }
}
