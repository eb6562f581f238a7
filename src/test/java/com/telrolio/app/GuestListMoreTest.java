/*
 * Exercises the guest-list screens end to end against the test server. Each test signs in through
 * the AppTestBase helpers, clicks real views and dialogs, and then polls with waitUntil until
 * server records such as tech-dailys, timelogs or orders reach the expected state, because the
 * app's server calls finish after the click returns. The helpers at the bottom open the quick
 * guest list, the turn tracker and the clock-in dialog, look fragments up in the activity's
 * fragment manager, and read a tech's daily record by tech id. Tests on the customer's display add
 * a shadow display before signing in and rely on the @After hook to remove the process-wide
 * presenter.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentGuestListDialog;
import com.telrolio.app.fragment.FragmentManualMonitorTurn;
import com.telrolio.app.fragment.TurnTrackerDialog;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * Guest list and check-in, more jobs: the quick guest list and turn tracker of full-guest-list
 * stations, manual turn changes, a customer's history, and a tech's clock-out and time-log history.
 */
public class GuestListMoreTest extends AppTestBase {

    // ---------------------------------------------------------------- quick guest list and turns

    @Test
    public void theQuickGuestListAddsAPreApplyTurn() throws Exception {
        // Returns the decor view of the quick guest list dialog, so the add-turn button is looked
        // up inside that dialog's window and not in the activity.
        View list = openQuickGuestList();
        list.findViewById(R.id.btnAddTurn).performClick();
        idle();
        // The add-turn dialog is taken as the newest AlertDialog, so no other alert may open
        // between the click and this line.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        pick(add.findViewById(R.id.spinnerTech), "BEN");
        ((EditText) add.findViewById(R.id.editTextDialogUserInput)).setText("1.5");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tech 12 has no daily record until the add is saved, so the null check is what waits for
        // the server to create it.
        waitUntil(() -> daily(12) != null && !busy(), 10000);
        JsonObject history = daily(12).getAsJsonArray("turnHistoryList").get(0).getAsJsonObject();
        // A turn of 1.5 is saved as added on top of 0, so oldTurn 0 shows the tech had no turns
        // that day before this add.
        assertEquals(1.5, history.get("turn").getAsDouble(), 0.001);
        assertEquals(0.0, history.get("oldTurn").getAsDouble(), 0.001);
    }

    @Test
    public void theTurnTrackerSavesANewTurnAndReordersTheTechs() throws Exception {
        // Opening the tracker first turns station 1 into a full-guest-list station and opens the
        // quick guest list.
        TurnTrackerDialog tracker = openTurnTracker();
        ListView techs = tracker.getDialog().findViewById(R.id.listTech);
        // Pins the starting order: ANNA must be first before her turn changes, or the reorder
        // check below would prove nothing.
        assertEquals("ANNA", nick(techs, 0));
        editTurn(techs, "ANNA", "2");
        // Tech 11 is the record these asserts read for ANNA, so both the daily turn and the new
        // history entry are checked on it.
        waitUntil(() -> daily(11) != null && !busy(), 10000);
        assertEquals(2.0, daily(11).get("turn").getAsDouble(), 0.001);
        JsonObject history = daily(11).getAsJsonArray("turnHistoryList").get(0).getAsJsonObject();
        assertEquals(2.0, history.get("turn").getAsDouble(), 0.001);
        // ANNA now has the most turns: she goes after the techs with none
        waitUntil(() -> !"ANNA".equals(nick(techs, 0)), 10000);
        assertEquals("ANNA", nick(techs, techs.getAdapter().getCount() - 1));
    }

    @Test
    public void aTurnWithoutAValueIsRefused() throws Exception {
        // Both refusals happen in the same tracker, so the first leaves the tracker open for the
        // add button below.
        TurnTrackerDialog tracker = openTurnTracker();
        editTurn(tracker.getDialog().findViewById(R.id.listTech), "ANNA", "");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog staying open with an error message shows that an empty turn is refused
        // without closing the dialog.
        assertTrue(edit.isShowing());
        assertEquals("Please enter number of TURN to update !", text(edit, R.id.textViewErrorMessage));

        tracker.getDialog().findViewById(R.id.btnAddTurn).performClick();
        idle();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is pressed without typing anything, so the add is tried with an
        // empty amount.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(add.isShowing());
        assertEquals("Please Enter Turn Amt to Add !", text(add, R.id.textViewErrorMessage));
        idle();
        // Either no daily record was made for tech 11 or it holds no history, which is how the
        // test confirms neither refused entry reached the server.
        assertTrue(daily(11) == null || daily(11).getAsJsonArray("turnHistoryList").size() == 0);
    }

    @Test
    public void aManualTurnChangeMovesATechUp() throws Exception {
        // The manual-monitor flag is read at sign-in, so it must be set on the server before
        // logIn.
        setting("manualMonitor", true);
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnGuestListTurnTracker);
        FragmentGuestList guestList = (FragmentGuestList) current();
        // At least three techs must be loaded so CINDY can sit below the others and have somewhere
        // to move up to.
        waitUntil(() -> guestList.techs.size() >= 3 && !busy(), 10000);
        // The nicknames are copied into a new list because the guest list reorders its techs once
        // the change is saved.
        List<String> before = new ArrayList<>();
        guestList.techs.forEach(t -> before.add(t.getNickName()));
        int cindy = before.indexOf("CINDY");
        guestList.editTurn(guestList.techs.get(cindy));
        FragmentManualMonitorTurn manual = fragment(FragmentManualMonitorTurn.class);
        waitUntil(() -> manual.getDialog() != null && manual.getDialog().isShowing(), 10000);
        Spinner order = manual.getDialog().findViewById(R.id.spinnerTech);
        // The order spinner opens on the tech's current position, so the selected index must equal
        // her index in the copied list.
        assertEquals(cindy, order.getSelectedItemPosition());
        order.setSelection(0); // to the top
        manual.getDialog().findViewById(R.id.btnSubmit).performClick();
        // Both tech 13 and tech 11 must have daily records, because moving one tech to the top
        // also shifts the techs that were above her.
        waitUntil(() -> daily(13) != null && daily(11) != null && !busy(), 10000);
        assertEquals(0, daily(13).get("turnOrder").getAsInt());
        // Every tech above the moved one drops by one place: if ANNA was at index 0 before, her
        // turnOrder is now 1.
        assertEquals(before.indexOf("ANNA") + 1, daily(11).get("turnOrder").getAsInt());
    }

    // ---------------------------------------------------------------- customer history

    @Test
    public void aGuestsHistoryOpensFromTheGuestList() throws Exception {
        // The timestamp uses the same pattern as the server's order dates, with milliseconds and a
        // numeric zone, so orderDate and wiTime parse as today.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        // A walk-in order for customer 101 with tech 11 gives the guest list at least one guest
        // whose history can be opened.
        rest("POST", "/api/orders", "{\"posId\":1,\"status\":\"WI\",\"type\":\"WI\",\"orderDate\":\"" + now
                + "\",\"wiTime\":\"" + now + "\",\"customer\":{\"id\":101},\"tech\":{\"id\":11,\"nickName\":\"ANNA\"}}");
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnGuestListTurnTracker);
        // The history button is clicked again on each poll until the fragment shows up, for up to
        // 15 seconds.
        waitUntil(() -> {
            if (!present(FragmentCustomerHistory.class)) {
                view(R.id.btnShowHistory).performClick(); // does nothing until the first guest's detail is loaded
            }
            idle();
            return present(FragmentCustomerHistory.class);
        }, 15000);
        FragmentCustomerHistory history = fragment(FragmentCustomerHistory.class);
        waitUntil(() -> history.getDialog() != null && history.getDialog().isShowing(), 10000);
        // The history dialog shows customer 101's first name, and the report title is built from
        // that same name.
        assertEquals("Jane", text(history.getDialog(), R.id.textFirstName));
        assertEquals("Jane usage History", text(history.getDialog(), R.id.reportDetailTitle));
    }

    // ---------------------------------------------------------------- clock-out and time logs

    @Test
    public void aTechClocksOutAndSeesTodaysLog() {
        // The clock-in dialog's decor view is returned so empId, techNick and the time-log list
        // are all found in its window.
        View dialog = openClockIn();
        ((EditText) dialog.findViewById(R.id.empId)).setText("0011");
        // Typing an employee id starts a look-up that fills techNick, so the test waits for the
        // nickname and not just for the text change.
        waitUntil(() -> "ANNA".contentEquals(((EditText) dialog.findViewById(R.id.techNick)).getText()) && !busy(), 10000);
        dialog.findViewById(R.id.btnCheckIn).performClick();
        // Exactly one time log exists after clock-in, and the button flips to CLOCK OUT for the
        // same tech.
        waitUntil(() -> server.records("timelogs").size() == 1 && !busy(), 10000);
        assertEquals("CLOCK OUT", text(dialog, R.id.btnCheckIn));

        ((EditText) dialog.findViewById(R.id.remarks)).setText("done early");
        dialog.findViewById(R.id.btnCheckIn).performClick();
        // Clock-out closes the open log by adding endTime to it, so the server's count stays at
        // one instead of growing to two.
        waitUntil(() -> server.records("timelogs").get(0).has("endTime") && !busy(), 10000);
        assertEquals(1, server.records("timelogs").size());
        assertEquals("done early", server.records("timelogs").get(0).get("remark").getAsString());
        assertEquals("CLOCK IN", text(dialog, R.id.btnCheckIn));

        // the next look-up of ANNA loads today's closed log from the server
        ((EditText) dialog.findViewById(R.id.empId)).setText("0012");
        waitUntil(() -> "BEN".contentEquals(((EditText) dialog.findViewById(R.id.techNick)).getText()) && !busy(), 10000);
        ((EditText) dialog.findViewById(R.id.empId)).setText("0011");
        ListView logs = dialog.findViewById(R.id.listTimeLogs);
        // The list holds one row: the single log that clock-in opened and clock-out closed.
        waitUntil(() -> !busy() && logs.getAdapter() != null && logs.getAdapter().getCount() == 1, 10000);
        // After a completed log the button offers CLOCK IN again, which shows the tech counts as
        // clocked out.
        assertEquals("CLOCK IN", text(dialog, R.id.btnCheckIn));
    }

    @Test
    public void anUnknownEmployeeIdIsRefused() {
        // Id 0099 matches no tech, so the look-up fails and shows its error dialog.
        View dialog = openClockIn();
        ((EditText) dialog.findViewById(R.id.empId)).setText("0099");
        idle();
        // The error shows in the newest dialog, which sits on top of the clock-in dialog.
        assertEquals("Please check the Emp ID.", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
        dialog.findViewById(R.id.btnCheckIn).performClick(); // no tech: nothing to clock in
        idle();
        // With no tech found, the clock-in click sends nothing, so the timelogs collection is
        // still empty.
        assertTrue(server.records("timelogs").isEmpty());
    }

    // ---------------------------------------------------------------- check-in on the customer's display

    @After
    public void dropPresenter() {
        // the presenter is a singleton of the process: the next run counts its displays anew
        WindowPresenter.getInstance(activity).removePresenterScreen();
    }

    @Test
    public void aNewGuestChecksInOnTheCustomersDisplay() {
        // The phone is typed with dashes the way a customer would enter it.
        Dialog checkIn = openDisplayCheckIn("555-010-0288");
        checkIn.findViewById(R.id.keySubmit).performClick();
        // Submitting a number the server does not know opens the registration form on the
        // customer's display.
        waitUntil(() -> !busy() && displayed(R.id.edtFirstName) != null, 10000);
        // The form's mobile field keeps the dashed text as typed.
        assertEquals("555-010-0288", ((EditText) displayed(R.id.edtMobile)).getText().toString());
        ((EditText) displayed(R.id.edtFirstName)).setText("Lily");
        displayed(R.id.btnSubmit).performClick();
        idle();
        Dialog sure = ShadowDialog.getLatestDialog(); // "Are you sure to SUBMIT this registration?"
        assertEquals("Are you sure to SUBMIT this registration?", text(sure, R.id.txtMessage));
        sure.findViewById(R.id.btnOK).performClick();
        waitUntil(() -> !server.records("orders").isEmpty(), 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("WI", order.get("status").getAsString());
        // The saved customer's phone holds digits only, so the dashes are removed before the order
        // is sent.
        assertEquals("5550100288", order.getAsJsonObject("customer").get("phone").getAsString());
        assertEquals("Lily", order.getAsJsonObject("customer").get("firstName").getAsString());
    }

    @Test
    public void aDirectCheckInWhereNoTechIsGivenIsSavedAndAnnounced() throws Exception {
        // The register settings are read from the server's own record, changed, and posted back
        // whole so no other setting is lost.
        JsonObject register = server.records("setting-register").get(0);
        register.addProperty("directCheckin", true); // as the settings page turns it on
        rest("POST", "/api/generalsetting/registersetting", register.toString());
        // this salon has no RANDOM tech to give a walk-in to
        JsonObject random = server.records("teches").stream().filter(t -> t.get("id").getAsLong() == 15).findFirst().get();
        // Moving tech 15 to station 2 takes it out of station 1's tech list.
        random.addProperty("posId", 2);
        server.save("teches", random.toString());
        Dialog checkIn = openDisplayCheckIn("555-010-0288");
        waitUntil(() -> server.subscribers("/topic/orders/1") > 0, 20000); // else the update goes out before the station listens
        checkIn.findViewById(R.id.keySubmit).performClick();
        // A dialog holding firstRow is how the test knows the check-in was announced on the
        // station.
        waitUntil(() -> !server.records("orders").isEmpty() && !busy() && dialogWith(R.id.firstRow) != null, 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("WI", order.get("status").getAsString());
        assertEquals("5550100288", order.getAsJsonObject("customer").get("phone").getAsString());
        // The order is saved with no tech, either with the field left out or set to JSON null.
        assertTrue(!order.has("tech") || order.get("tech").isJsonNull());
        // the saved order comes back over the live updates
        waitUntil(() -> LocalDatabase.getInstance().getMapOrder().containsKey(order.get("id").getAsLong()), 15000);
    }

    @Test
    public void aShortPhoneNumberOnTheCustomersDisplayIsRefused() {
        // The phone has two digits fewer than the ten a full number needs.
        Dialog checkIn = openDisplayCheckIn("555-010-02");
        checkIn.findViewById(R.id.keySubmit).performClick();
        idle();
        // The refusal shows inside the check-in dialog, which stays open, and no order is sent.
        assertEquals(activity.getString(R.string.msg_insufficient_digits), text(checkIn, R.id.txtErrorMsg));
        assertTrue(checkIn.isShowing());
        assertTrue(server.records("orders").isEmpty());
    }

    /** Plugs in the customer's display, signs in, taps the idle screen, agrees and types the phone. */
    private Dialog openDisplayCheckIn(String phone) {
        // The presenter is removed before the display is added, so it counts the displays again
        // when it next looks.
        WindowPresenter.getInstance(activity).removePresenterScreen();
        // The shadow display is added before logIn, because the app looks for a second display
        // when it signs in.
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp-land-mdpi");
        logIn();
        // The notice is the idle screen's tap target, and tapping it starts the check-in.
        waitUntil(() -> displayed(R.id.textNotice) != null, 10000);
        displayed(R.id.textNotice).performClick();
        idle();
        Dialog checkIn = null;
        // The loop keeps the last showing dialog that has a phone field, so an earlier dialog that
        // is closed or has no phone field is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            checkIn = d.isShowing() && d.findViewById(R.id.edtPhoneNumber) != null ? d : checkIn;
        }
        assertNotNull("no check-in dialog", checkIn);
        ((CheckBox) checkIn.findViewById(R.id.cbAgree)).setChecked(true);
        ((EditText) checkIn.findViewById(R.id.edtPhoneNumber)).setText(phone);
        return checkIn;
    }

    // ---------------------------------------------------------------- steps

    /** Turns the station into one with a full guest list, signs in and opens the quick guest list. */
    private View openQuickGuestList() throws Exception {
        // Station 1 is read, changed and written back whole with fullGuestList on, because that
        // flag makes the guest list button open the quick list dialog.
        JsonObject station = JsonParser.parseString(rest("GET", "/api/stations/1", null)).getAsJsonObject();
        station.addProperty("fullGuestList", true);
        rest("PUT", "/api/stations", station.toString());
        logIn();
        // Clicks wait until the first sync after sign-in is done, so the lists hold server data
        // when they open.
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnGuestListTurnTracker);
        FragmentGuestListDialog list = fragment(FragmentGuestListDialog.class);
        waitUntil(() -> list.getDialog() != null && list.getDialog().isShowing() && !busy(), 10000);
        return list.getDialog().getWindow().getDecorView();
    }

    private TurnTrackerDialog openTurnTracker() throws Exception {
        // The turn tracker opens from the quick guest list, so every tracker test also changes the
        // station's settings.
        openQuickGuestList().findViewById(R.id.btnTurn).performClick();
        idle();
        TurnTrackerDialog tracker = fragment(TurnTrackerDialog.class);
        waitUntil(() -> tracker.getDialog() != null && tracker.getDialog().isShowing(), 10000);
        return tracker;
    }

    private void editTurn(ListView techs, String nick, String turn) {
        for (int i = 0; i < techs.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter, so its edit button has the listener bound
            // for that position even if the ListView has not laid out the row.
            View row = techs.getAdapter().getView(i, null, techs);
            if (nick.contentEquals(((TextView) row.findViewById(R.id.textNickName)).getText())) {
                // The loop does not stop at the first match, so a nickname used twice would click
                // both rows.
                row.findViewById(R.id.btnEditTurn).performClick();
            }
        }
        idle();
        // The edit dialog is taken as the newest AlertDialog, so the match must have opened one or
        // this fills in an older dialog.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.editTextDialogUserInput)).setText(turn);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String nick(ListView techs, int position) {
        // Building the row through the adapter reads the data's current order without waiting for
        // the ListView to lay out.
        View row = techs.getAdapter().getView(position, null, techs);
        return ((TextView) row.findViewById(R.id.textNickName)).getText().toString();
    }

    private View openClockIn() {
        logIn();
        // The guest list button is clicked only once the sign-in sync is finished.
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnGuestListTurnTracker);
        // This opens the clock-in dialog from the screen's own button and not from any tech row.
        click(R.id.btnClockIn2); // (each tech row holds a hidden btnClockIn too)
        // fragment waits until the dialog fragment is added, and its decor view covers the whole
        // dialog window.
        return fragment(ClockInClockOutHistoryDialog.class).getDialog().getWindow().getDecorView();
    }

    /** Changes one general setting on the server before sign-in. */
    private void setting(String name, boolean value) throws Exception {
        // The whole general-setting record is fetched, one field is changed, and it is posted back
        // so the other settings keep their values.
        JsonObject s = JsonParser.parseString(rest("GET", "/api/generalsetting/1", null)).getAsJsonObject();
        s.addProperty(name, value);
        rest("POST", "/api/generalsetting/setting", s.toString());
    }

    /** Today's daily record of the tech on the server, or null. */
    private JsonObject daily(long techId) {
        // The first record whose techId matches is returned; a missing record gives null, and the
        // tests check for that before reading fields.
        for (JsonObject o : server.records("tech-dailys")) {
            if (o.get("techId").getAsLong() == techId) {
                return o;
            }
        }
        return null;
    }

    private static void pick(Spinner spinner, String item) {
        // Items are compared with equals, so this works when the adapter holds plain strings; with
        // no match the selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private boolean present(Class<? extends Fragment> type) {
        // The search covers only the activity's top-level fragment manager, not child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // The wait gives up after 10 seconds, and the loop then throws AssertionError if no
        // fragment of the type was added.
        waitUntil(() -> present(type), 10000);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Dialog d, int id) {
        // A null dialog fails here as an assertion with a clear message.
        assertNotNull(d);
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        // The view cast makes any id that is not a TextView fail here.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- the slideshow after a direct check-in

    @Test
    public void theAdvertisementsGoOnAfterADirectCheckIn() throws Exception {
        JsonObject register = server.records("setting-register").get(0);
        // Direct check-in is switched on through the same endpoint as the settings page, before
        // the display is opened.
        register.addProperty("directCheckin", true); // as the settings page turns it on
        rest("POST", "/api/generalsetting/registersetting", register.toString());
        Dialog checkIn = openDisplayCheckIn("555-010-0288");
        android.view.ViewGroup main = (android.view.ViewGroup) displayed(R.id.advPosition1);
        // Waits until the main slot holds exactly one image, the first advertisement.
        waitUntil(() -> main.getChildCount() == 1 && main.getChildAt(0) instanceof android.widget.ImageView, 10000);
        // The view is kept so the test can check later that a different view replaced it.
        View shown = main.getChildAt(0);
        checkIn.findViewById(R.id.keySubmit).performClick();
        waitUntil(() -> !server.records("orders").isEmpty() && !busy() && dialogWith(R.id.firstRow) != null, 15000);
        // the advertisement's five seconds end and the next one takes the slot
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The same check-in must not stop the rotation, so the slot must hold a new image view.
        waitUntil(() -> main.getChildCount() == 1 && main.getChildAt(0) != shown
                && main.getChildAt(0) instanceof android.widget.ImageView, 15000);
    }
}
