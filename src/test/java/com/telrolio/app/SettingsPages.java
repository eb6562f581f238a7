/*
 * Helpers that drive the general-settings screen the way a user would: open it, switch pages,
 * save, and read back both the message shown and the record the server holds. Every wait is on
 * ready(), which treats the screen as idle once its sync flag is cleared and no progress dialog is
 * showing. Call openSettings() before the other helpers, since settings() casts the current
 * fragment. save() handles an optional confirmation box before reading the answer.
 */
package com.telrolio.app;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.FragmentGeneralSetting;

import org.robolectric.shadows.ShadowDialog;

/** The settings screen as a user works it: open a page, save, read the answer and the stored value. */
public abstract class SettingsPages extends AppTestBase {

    protected FragmentGeneralSetting settings() {
        // Throws ClassCastException if another fragment is on screen, so call this only after
        // openSettings().
        return (FragmentGeneralSetting) current();
    }

    protected boolean ready() {
        FragmentGeneralSetting f = settings();
        // A progress dialog that was never created counts the same as a hidden one.
        return !f.sync.get() && (f.progressDialog == null || !f.progressDialog.isShowing());
    }

    protected void openSettings() {
        logIn();
        openMenu(R.id.general_setting);
        // The instanceof check comes first so that ready(), which casts, runs only once the
        // settings fragment is current.
        waitUntil(() -> current() instanceof FragmentGeneralSetting && ready(), 10000);
    }

    protected void page(int button) {
        click(button);
        waitUntil(this::ready, 10000);
    }

    protected static String message(Dialog d) {
        // A missing dialog or a dialog without a txtMessage view yields "", so callers can compare
        // strings without null checks.
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** Presses Save, confirms if asked, and returns the message the page answers with. */
    protected String save() {
        click(R.id.btnSave);
        Dialog asked = ShadowDialog.getLatestDialog();
        // OK is pressed only when the latest box is the save confirmation. Any other box, such as
        // a validation refusal, is taken as the answer as it stands.
        if (message(asked).equals(activity.getString(R.string.gs_notify_setting_save_msg))) {
            asked.findViewById(R.id.btnOK).performClick();
            // Waits for a box that is new and carries text, which is the page's reply to the
            // confirmed save.
            waitUntil(() -> ShadowDialog.getLatestDialog() != asked && !message(ShadowDialog.getLatestDialog()).isEmpty(), 10000);
        }
        Dialog answer = ShadowDialog.getLatestDialog();
        String text = message(answer);
        answer.dismiss();
        waitUntil(this::ready, 10000);
        return text;
    }

    protected JsonObject stored(String kind) throws Exception {
        // For example, kind "guestlist" requests GET /api/generalsetting/guestlist/1, and the body
        // is parsed as a JSON object.
        return JsonParser.parseString(rest("GET", "/api/generalsetting/" + kind + "/1", null)).getAsJsonObject();
    }

    protected String field(int id) {
        return this.<EditText>view(id).getText().toString();
    }
}
