/*
 * Covers the customer's display and the customer report. On the display, a Robolectric
 * Presentation on an added shadow display is checked in its idle and ticket states, reading which
 * advertisement id each slot shows as the main looper's clock moves forward. In the report, a
 * customer's profile edit, birthday picker and manual point fix are checked against the server's
 * records. shownAd reads an advertisement's id from the tag of the slot's only ImageView, and
 * later advances the looper so an advertisement's duration ends. Each display test removes the
 * process-wide presenter and adds a display before logIn, and the @After hook removes it again.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Presentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.fragment.report.ReportCustomer;
import com.telrolio.app.model.Service;
import com.telrolio.app.presenter.WindowPresenter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The idle screen with the back office's advertisements on the customer's display, and the
 * customer report's profile edit and manual point fix.
 */
public class IdleTest extends AppTestBase {

    /**
     * JUnit runs this after every test, including failed ones, so a presenter left by one test
     * never reaches the next.
     */
    @After
    public void dropPresenter() {
        // the presenter is a singleton of the process: the next run counts its displays anew
        WindowPresenter.getInstance(activity).removePresenterScreen();
    }

    /** Plugs in the customer's display before the app first looks for one, then signs in. */
    /** Signs in with the customer's display plugged in, rings up a Classic Manicure and waits for the display to show the ticket. */
    private void ringUpAManicureWithTheSecondDisplay() {
        // The display is plugged in before sign-in, so the presenter finds it when the app first
        // looks.
        logInWithSecondDisplay();
        GridView services = view(R.id.gridService);
        for (int i = 0; i < services.getCount(); i++) {
            // The service is found by name, so a menu in a different order still rings up the same
            // item.
            if ("Classic Manicure".equals(((Service) services.getItemAtPosition(i)).getName())) {
                services.performItemClick(null, i, services.getItemIdAtPosition(i));
            }
        }
        idle();
        // The notice going away shows that the display has left its idle screen for the ticket.
        waitUntil(() -> presentation() != null
                && presentation().findViewById(R.id.textNotice).getVisibility() == View.GONE, 10000);
    }

    private void logInWithSecondDisplay() {
        // The singleton presenter is removed first so it counts displays again after the shadow
        // display is added.
        WindowPresenter.getInstance(activity).removePresenterScreen();
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp-land-mdpi");
        logIn();
    }

    private Presentation presentation() {
        // Returns the first showing Presentation, or null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing()) {
                return (Presentation) d;
            }
        }
        return null;
    }

    private ViewGroup slot(int id) {
        // The view is looked up in the presentation, so this fails on a null presentation before
        // the assert.
        ViewGroup v = presentation().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** The id of the advertisement the slot shows, or null while it shows none. */
    private Object shownAd(ViewGroup slot) {
        // Only a slot holding exactly one ImageView yields a tag; any other content gives null.
        return slot.getChildCount() == 1 && slot.getChildAt(0) instanceof ImageView ? slot.getChildAt(0).getTag() : null;
    }

    private void later(int seconds) {
        // Running the main looper forward by this many seconds fires any timers due in that time,
        // such as an advertisement's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theIdleScreenOnTheCustomersDisplayShowsTheBackOfficesAdvertisement() {
        logInWithSecondDisplay();

        Presentation shown = presentation();
        assertNotNull("no presentation on the customer's display", shown);
        // The presentation must be on the added display and not on the device's own screen.
        assertTrue(shown.getDisplay().getDisplayId() != Display.DEFAULT_DISPLAY);
        // On the idle screen the notice is visible, unlike the ticket screen, where it is gone.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.textNotice).getVisibility());
        ViewGroup main = slot(R.id.advPosition1);
        // Waits for advertisement 901 to be downloaded and shown in the main slot.
        waitUntil(() -> Long.valueOf(901).equals(shownAd(main)), 10000);
        ImageView ad = (ImageView) main.getChildAt(0);
        assertEquals(160, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        // the advertisement takes the display, not just the image's own height
        assertTrue(main.getHeight() > shown.getWindow().getDecorView().getHeight() * 3 / 4);
    }

    @Test
    public void anAdvertisementTheServerCannotServeIsDroppedFromTheRotation() {
        logInWithSecondDisplay();
        ViewGroup main = slot(R.id.advPosition1);
        waitUntil(() -> Long.valueOf(901).equals(shownAd(main)), 10000);
        // The view is kept so the test can tell a new load of 901 from the old view still on
        // screen.
        View first = main.getChildAt(0);

        // 901's five seconds end; 902's file is missing, so it is dropped and the rotation starts over
        later(5);
        // A new view must replace the old one, even though it shows the same id again.
        waitUntil(() -> main.getChildCount() == 1 && main.getChildAt(0) != first, 10000);
        // The second load is 901, not 902, so 902 was dropped and the rotation went back to its
        // start.
        assertEquals(901L, shownAd(main));
        later(5);
        // After the next five seconds 903 follows, so with 902 gone the rotation is 901 then 903.
        waitUntil(() -> Long.valueOf(903).equals(shownAd(main)), 10000);
        later(5);
        // After 903 the rotation comes back to 901, so dropping 902 did not stop it.
        waitUntil(() -> Long.valueOf(901).equals(shownAd(main)), 10000);
    }

    @Test
    public void aTicketOnTheMainScreenPutsTheSideAdvertisementsBesideIt() {
        ringUpAManicureWithTheSecondDisplay();
        ViewGroup side = slot(R.id.advPosition2);
        // Ringing up the ticket makes the side group visible next to it.
        assertEquals(View.VISIBLE, presentation().findViewById(R.id.advImageGroupLayout).getVisibility());
        waitUntil(() -> Long.valueOf(911).equals(shownAd(side)), 10000);
        // no advertisement for the third slot: it keeps the bundled picture
        ViewGroup third = slot(R.id.advPosition3);
        // The third slot still holds one child, but shownAd gives null for it, so no downloaded
        // advertisement is in it.
        assertEquals(1, third.getChildCount());
        assertEquals(null, shownAd(third));

        // Eight seconds end advertisement 911's time in the side slot.
        later(8);
        // The side slot then moves on to 912, so its rotation runs on its own timer.
        waitUntil(() -> Long.valueOf(912).equals(shownAd(side)), 10000);
    }

    @Test
    public void aSideVideoTheServerCannotServeIsDroppedAndTheSideRotationGoesOn() {
        // the back office lists a video after 912 whose file it no longer has
        server.save("advertisements", "{\"id\":913,\"level\":\"COMPANY\",\"position\":2,\"advertisementType\":\"VIDEO\","
                + "\"url\":\"/media/ad-913.mp4\",\"fileName\":\"ad-913.mp4\",\"duration\":8}");
        ringUpAManicureWithTheSecondDisplay();
        ViewGroup side = slot(R.id.advPosition2);
        waitUntil(() -> Long.valueOf(911).equals(shownAd(side)), 10000);
        // Eight seconds end 911, and the next side advertisement takes the slot.
        later(8);
        waitUntil(() -> Long.valueOf(912).equals(shownAd(side)), 10000);
        // The view showing 912 is kept so the test can tell when the slot changes.
        View shown = side.getChildAt(0);
        later(8);
        // 913 cannot be played: the slot goes back to 911 instead of staying on the bundled picture
        waitUntil(() -> side.getChildCount() == 1 && side.getChildAt(0) != shown && Long.valueOf(911).equals(shownAd(side)), 10000);
    }

    // ---------------------------------------------------------------- customer report

    private Fragment report() {
        // The report's sub-screens are placed in the contentReport container, so whichever is
        // shown now is returned.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentReport);
    }

    private DialogFragment dialog(String tag) {
        // Waits up to 10 seconds for the fragment with this tag to be added.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog fragment is added before its dialog shows, so this second wait is for the
        // dialog itself.
        waitUntil(() -> d.getDialog() != null && d.getDialog().isShowing(), 10000);
        return d;
    }

    private String text(View root, int id) {
        // Reads a TextView inside a fragment's view, such as the profile's name or point balance.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject record(String collection, long id) {
        // Scans the whole collection and returns the first record with this id, or null.
        for (JsonObject o : server.records(collection)) {
            if (o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** Jane has visited; the user opens Report, Customer, finds her by mobile and opens her profile. */
    private DialogFragment openJanesProfile() throws Exception {
        // A completed order for customer 101 makes her a past visitor, so the customer report can
        // find her.
        rest("POST", "/api/orders", "{\"posId\":1,\"status\":\"COMPLETED\",\"type\":\"WI\",\"orderDate\":\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date())
                + "\",\"customer\":{\"id\":101},\"tech\":{\"id\":11,\"nickName\":\"ANNA\"}}");
        logIn();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);
        click(R.id.btnCustomer);
        waitUntil(() -> report() instanceof ReportCustomer && report().getView() != null, 10000);
        AbstractFragment customers = (AbstractFragment) report();
        // The search is by the customer's mobile number, digits only.
        type(R.id.editKeyword, "5550100201");
        click(R.id.btnView);
        ListView rows = customers.getView().findViewById(R.id.reportDetails);
        // Exactly one row must match the number before the row is opened.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
        // The first laid-out child is clicked as row 0, so the list must have drawn its rows by
        // this point.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        // The profile is a dialog fragment under the tag ReportCustomerDetail.
        return dialog("ReportCustomerDetail");
    }

    @Test
    public void aCustomersProfileIsEditedFromTheCustomerReport() throws Exception {
        DialogFragment profile = openJanesProfile();
        profile.getDialog().findViewById(R.id.btnEditProfile).performClick();
        Dialog edit = dialog("FragmentReportCustomerEdit").getDialog();
        assertEquals("Jane", ((EditText) edit.findViewById(R.id.edtFirstName)).getText().toString());

        ((EditText) edit.findViewById(R.id.edtFirstName)).setText("Janet");
        ((EditText) edit.findViewById(R.id.edtEmail)).setText("janet-at-example");
        // An email without an at sign makes the edit stop and show an error dialog.
        edit.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("Invalid email address ", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        // The server still has the old name, so nothing was sent while the email was invalid.
        assertEquals("Jane", record("customers", 101).get("firstName").getAsString());

        ((EditText) edit.findViewById(R.id.edtEmail)).setText("janet@example.test");
        // Clicking blockSms turns SMS off for the customer, which shows up below as enableSms
        // false.
        edit.findViewById(R.id.blockSms).performClick();
        edit.findViewById(R.id.btnOk).performClick();
        // The wait is on the server's copy of the record, since the save finishes after the click
        // returns.
        waitUntil(() -> "Janet".equals(record("customers", 101).get("firstName").getAsString()), 10000);
        JsonObject saved = record("customers", 101);
        assertEquals("janet@example.test", saved.get("email").getAsString());
        assertFalse(saved.get("enableSms").getAsBoolean());
        waitUntil(() -> !edit.isShowing(), 10000);
        // The open profile shows the new name once the edit closes, without opening it again.
        assertEquals("Janet", text(profile.getView(), R.id.textFirstName));
    }

    @Test
    public void aFebruary29BirthdayStaysFebruary29WhenThePickerOpensAgain() throws Exception {
        DialogFragment profile = openJanesProfile();
        profile.getDialog().findViewById(R.id.btnEditProfile).performClick();
        Dialog edit = dialog("FragmentReportCustomerEdit").getDialog();
        EditText birthday = edit.findViewById(R.id.edtBirthday);
        birthday.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.picker_day)).setValue(29);
        // Accepting the picker writes the day into the field as month/day.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02/29", birthday.getText().toString());

        // Opening the picker again and accepting without changes must keep February 29 and not
        // move it to another day.
        birthday.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02/29", birthday.getText().toString());
        edit.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> record("customers", 101).has("birthday"), 10000);
        // The saved birthday starts with 1996-02-29, a leap year in which that day exists.
        assertTrue(record("customers", 101).get("birthday").getAsString().startsWith("1996-02-29"));
    }

    @Test
    public void pointsAreAddedByHandAndADeductionIsCappedAtTheBalance() throws Exception {
        DialogFragment profile = openJanesProfile();
        profile.getDialog().findViewById(R.id.btnFixPoint).performClick();
        Dialog fix = dialog("FragmentReportCustomerFixPoint").getDialog();
        EditText points = fix.findViewById(R.id.editPoint);

        // in Deduct mode nothing can be taken from a balance of 0
        fix.findViewById(R.id.btnAdd).performClick();
        points.setText("30");
        // With a balance of 0 in Deduct mode, the 30 is refused and the field is left empty.
        assertEquals("", points.getText().toString());
        // The second click switches back to Add.
        fix.findViewById(R.id.btnAdd).performClick();

        points.setText("50");
        ((EditText) fix.findViewById(R.id.remarks)).setText("Birthday Gift");
        // The final balance is the current balance of 0 plus the 50 added.
        assertEquals("50", ((TextView) fix.findViewById(R.id.finalBal)).getText().toString());
        fix.findViewById(R.id.btnOk).performClick();
        // OK asks for confirmation, and the newest AlertDialog is that prompt.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil(() -> !server.records("customer-bills").isEmpty(), 10000);
        JsonObject cb = server.records("customer-bills").get(0);
        // The points are saved as a customer-bill with pointEarned 50, linked to customer 101 with
        // the remark.
        assertEquals(50, cb.get("pointEarned").getAsInt());
        assertEquals(101, cb.getAsJsonObject("customer").get("id").getAsLong());
        assertEquals("Birthday Gift", cb.get("remarks").getAsString());
        waitUntil(() -> !fix.isShowing(), 10000);
        // Once the dialog closes, the profile shows the new balance of 50.
        assertEquals("50", text(profile.getView(), R.id.textPointBalance));
    }

    @Test
    public void aBalanceBelowZeroCanBeOpenedInDeductMode() throws Exception {
        JsonObject jane = record("customers", 101);
        jane.addProperty("totalPointRedeemed", 20); // more than she has earned
        // The change is saved on the server before sign-in, so the profile loads the negative
        // balance.
        server.save("customers", jane.toString());
        DialogFragment profile = openJanesProfile();
        profile.getDialog().findViewById(R.id.btnFixPoint).performClick();
        Dialog fix = dialog("FragmentReportCustomerFixPoint").getDialog();
        // With nothing earned and 20 redeemed, the current balance reads -20.
        assertEquals("-20", ((TextView) fix.findViewById(R.id.currentBal)).getText().toString());
        fix.findViewById(R.id.btnAdd).performClick(); // to Deduct
        // Deduct mode opens on the negative balance without refusing it, and with nothing entered
        // the final balance stays -20.
        assertEquals("-20", ((TextView) fix.findViewById(R.id.finalBal)).getText().toString());
    }
}
