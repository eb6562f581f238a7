package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.FragmentGeneralSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings: each page family saves to the back-office server and shows the saved value when opened again. */
public class SettingsTest extends AppTestBase {

    private FragmentGeneralSetting settings() {
        return (FragmentGeneralSetting) current();
    }

    private boolean ready() {
        FragmentGeneralSetting f = settings();
        return !f.sync.get() && (f.progressDialog == null || !f.progressDialog.isShowing());
    }

    private void openSettings() {
        logIn();
        openMenu(R.id.general_setting);
        waitUntil(() -> current() instanceof FragmentGeneralSetting && ready(), 10000);
    }

    private void page(int button) {
        click(button);
        waitUntil(this::ready, 10000);
    }

    private static String message(Dialog d) {
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** Presses Save, confirms if asked, and returns the message the page answers with. */
    private String save() {
        click(R.id.btnSave);
        Dialog asked = ShadowDialog.getLatestDialog();
        if (message(asked).equals(activity.getString(R.string.gs_notify_setting_save_msg))) {
            asked.findViewById(R.id.btnOK).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != asked && !message(ShadowDialog.getLatestDialog()).isEmpty(), 10000);
        }
        Dialog answer = ShadowDialog.getLatestDialog();
        String text = message(answer);
        answer.dismiss();
        waitUntil(this::ready, 10000);
        return text;
    }

    private JsonObject stored(String kind) throws Exception {
        return JsonParser.parseString(rest("GET", "/api/generalsetting/" + kind + "/1", null)).getAsJsonObject();
    }

    private String field(int id) {
        return this.<EditText>view(id).getText().toString();
    }

    private void fillGiftCardMessages() {
        type(R.id.edtMsgCustSame, "Enjoy your gift");
        type(R.id.edtMsgCustDiff, "A gift for you");
        type(R.id.edtGCUsagesTemplateMsg, "Your card was used");
    }

    private void fillTurnOrder() {
        this.<android.widget.CheckBox>view(R.id.cbPreTurnDate).setChecked(true);
        this.<android.widget.CheckBox>view(R.id.cbOrderByLastServ).setChecked(true);
        type(R.id.edtTurnAmount, "1");
    }

    @Test
    public void eachSettingsPageSavesToTheServerAndShowsItWhenOpenedAgain() throws Exception {
        openSettings();

        page(R.id.btnGuestList);
        type(R.id.edtNoWaitingGuest, "7");
        assertEquals("Guest List Setting has been updated successfully.", save());
        assertEquals(7, stored("guestlist").get("numberGuest").getAsInt());

        page(R.id.btnCommission);
        type(R.id.edtPercentOfTotalIncome, "55");
        assertEquals("Tech Payouts Setting has been updated successfully.", save());
        assertEquals(55.0, stored("commission").get("percentage").getAsDouble(), 0.001);

        page(R.id.btnClockInTurnTracker);
        fillTurnOrder();
        type(R.id.edtTurnBlinkDuration, "9");
        assertEquals("Clock In & Turn Tracker have been updated successfully.", save());
        assertEquals(9, stored("clockinturntracker").get("turnBlinkDuration").getAsInt());

        page(R.id.btnGiftCard);
        fillGiftCardMessages();
        type(R.id.edtDigits, "12");
        assertEquals("Giftcard Setting has been updated successfully.", save());
        assertEquals(12, stored("giftcard").get("numberOfCardDigits").getAsInt());

        page(R.id.btnGuestList);
        assertEquals("7", field(R.id.edtNoWaitingGuest));
        page(R.id.btnCommission);
        assertEquals(55.0, Double.parseDouble(field(R.id.edtPercentOfTotalIncome)), 0.001);
        page(R.id.btnClockInTurnTracker);
        assertEquals("9", field(R.id.edtTurnBlinkDuration));
        page(R.id.btnGiftCard);
        assertEquals("12", field(R.id.edtDigits));
    }

    @Test
    public void aSettingThatBreaksItsRuleIsRefusedAndNotSaved() throws Exception {
        openSettings();

        page(R.id.btnGiftCard);
        fillGiftCardMessages();
        type(R.id.edtDigits, "2");
        assertEquals("Number of digits CANNOT be less than 3.", save());

        page(R.id.btnClockInTurnTracker);
        fillTurnOrder();
        type(R.id.edtTurnBlinkDuration, "3");
        assertEquals("Tech display timer must be EQUAL or GREATER than 5 seconds!", save());

        assertFalse(stored("giftcard").has("messageRecipient"));
        assertFalse(stored("clockinturntracker").has("turnBlinkDuration"));
    }

    @Test
    public void cancelBringsBackTheStoredValues() {
        openSettings();
        page(R.id.btnGuestList);
        String before = field(R.id.edtNoWaitingGuest);
        type(R.id.edtNoWaitingGuest, "9");
        click(R.id.btnCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        assertEquals(before, field(R.id.edtNoWaitingGuest));
    }
}
