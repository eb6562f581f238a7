/*
 * Robolectric tests that drive the appointment screens through their views and then check what
 * reached the test server's "orders" and "teches" records or the local database. Each test reaches
 * a screen with openManagement, which first posts a setting that enables booking management, or
 * with openAppointments. It then fills forms and time grids through the shared helpers and polls
 * with waitUntil until the expected record appears. Orders booked elsewhere are posted beforehand
 * with seedAppt and seedGroup, whose bodies appt builds. The helpers share the base class's
 * activity, controller and server, and settle or idle must follow clicks so that dialogs and lists
 * exist before they are searched.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.fragment.appt.FragmentBookingMultiTech;
import com.telrolio.app.fragment.appt.FragmentBookingSingle;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** Appointments (fragment/appt): booking screens, booking management and the appointment reports. */
public class AppointmentTest extends AppTestBase {

    /**
     * Books ANNA tomorrow at 9:15 from the single booking dialog and checks the saved order: tech
     * id 11, the 12-hour slot "9:15 AM" sent as "09:15", and the typed mobile "555-010-0288"
     * stored without dashes as "5550100288".
     */
    @Test
    public void bookingSingleFromManagementSavesTheAppointment() throws Exception {
        openManagement();
        click(R.id.btnBookingSingle);
        View form = dialogOf(FragmentBookingSingle.class);
        String day = tomorrow();
        pickTech(form.findViewById(R.id.spinnerTech), "ANNA");
        ((EditText) form.findViewById(R.id.edtDate)).setText(day);
        form.findViewById(R.id.edtTime).performClick();
        pickSlot("9:15");
        assertEquals("9:15 AM", ((EditText) form.findViewById(R.id.edtTime)).getText().toString());
        ((EditText) form.findViewById(R.id.edtMobile)).setText("555-010-0288");
        // The booking dialog may be held by the activity's fragment manager or by the current
        // fragment's child manager, so both lists are joined before the first
        // FragmentBookingSingle is taken.
        Object booking = java.util.stream.Stream.concat(activity.getSupportFragmentManager().getFragments().stream(),
                current().getChildFragmentManager().getFragments().stream()).filter(FragmentBookingSingle.class::isInstance).findFirst().get();
        // Reads the fragment's CUSTOMER_INFO field by reflection. The first name is typed only
        // after that field is set and nothing is busy, so the name goes in after the work started
        // by the mobile has finished.
        waitUntil(() -> !busy() && org.robolectric.util.ReflectionHelpers.getField(booking, "CUSTOMER_INFO") != null, 10000);
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Lily");
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> !server.records("orders").isEmpty(), 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("APPT", order.get("status").getAsString());
        assertEquals(11, order.getAsJsonObject("tech").get("id").getAsLong());
        assertEquals("09:15", order.get("time").getAsString());
        assertEquals("5550100288", order.getAsJsonObject("customer").get("phone").getAsString());
    }

    /**
     * Fills the same form and then runs the activity through pause, stop, start and resume. The
     * date and time fields must keep their values, and the submitted order must still carry 09:15.
     */
    @Test
    public void aSingleBookingKeepsItsFormWhenTheScreenGoesOffAndOn() throws Exception {
        openManagement();
        click(R.id.btnBookingSingle);
        View form = dialogOf(FragmentBookingSingle.class);
        pickTech(form.findViewById(R.id.spinnerTech), "ANNA");
        ((EditText) form.findViewById(R.id.edtDate)).setText(tomorrow());
        form.findViewById(R.id.edtTime).performClick();
        pickSlot("9:15");
        ((EditText) form.findViewById(R.id.edtMobile)).setText("555-010-0288");
        waitUntil(() -> !busy(), 10000);
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Lily");
        controller.pause().stop().start().resume(); // the screen goes off and on
        settle();
        assertEquals(tomorrow(), ((EditText) form.findViewById(R.id.edtDate)).getText().toString());
        assertEquals("9:15 AM", ((EditText) form.findViewById(R.id.edtTime)).getText().toString());
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> !server.records("orders").isEmpty(), 15000);
        assertEquals("09:15", server.records("orders").get(0).get("time").getAsString());
    }

    /**
     * ANNA is selected first so the test can see the Random button replace her: the spinner must
     * end on "RANDOM" and the time grid dialog must open.
     */
    @Test
    public void techRandomOnBookingByTechPicksTheRandomTechAndOpensTheTimes() {
        openAppointments();
        click(R.id.btnBookingByTech);
        settle();
        Spinner techs = view(R.id.spinnerTech);
        pickTech(techs, "ANNA");
        type(R.id.edtDate, tomorrow());
        click(R.id.btnTechRandom);
        waitUntil(() -> dialogWith(R.id.gridTimesAbove) != null, 15000);
        assertEquals("RANDOM", techs.getSelectedItem());
    }

    /** On Booking By Tech: tomorrow, for a new customer whose first name is asked for and given as Quinn. */
    private void bookTomorrowForNewCustomerQuinn() {
        // The date is typed before the mobile. The message dialog raised for the unknown number
        // must be dismissed with OK before edtFirstName is filled.
        type(R.id.edtDate, tomorrow());
        type(R.id.edtMobile, "555-010-0599");
        waitUntil(() -> dialogWith(R.id.txtMessage) != null, 10000); // a new customer: her name is asked for
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick();
        settle();
        type(R.id.edtFirstName, "Quinn");
    }

    /**
     * No tech is chosen here: Random picks the tech and opens the grid. The 1:30 slot must reach
     * the server as "13:30", under the nickname RANDOM and with the first name Quinn.
     */
    @Test
    public void aRandomTechBookingIsSaved() {
        openAppointments();
        click(R.id.btnBookingByTech);
        settle();
        bookTomorrowForNewCustomerQuinn();
        click(R.id.btnTechRandom);
        settle();
        pickSlot("1:30");
        click(R.id.btnSubmit);
        waitUntil(() -> !server.records("orders").isEmpty(), 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("RANDOM", order.getAsJsonObject("tech").get("nickName").getAsString());
        assertEquals("13:30", order.get("time").getAsString());
        assertEquals("Quinn", order.getAsJsonObject("customer").get("firstName").getAsString());
    }

    /**
     * With the default zone at America/New_York, a 1:30 booking is submitted and the link is then
     * marked offline, so the order stays unsynced in the local database. Formatting its Date in
     * that same default zone must give tomorrow at 13:30, which shows the saved instant keeps the
     * salon's wall-clock time instead of moving by the UTC offset.
     */
    @Test
    public void aBookingByTechSavedAsTheLinkDropsKeepsItsTimeOutsideUtc() {
        // The previous zone is kept so the outer finally can restore it, because
        // TimeZone.setDefault changes the whole process and every later test.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // a salon five hours behind UTC
        try {
            openAppointments();
            click(R.id.btnBookingByTech);
            settle();
            pickTech(view(R.id.spinnerTech), "ANNA");
            bookTomorrowForNewCustomerQuinn();
            click(R.id.edtTime);
            pickSlot("1:30");
            assertTrue(view(R.id.btnSubmit).performClick());
            ConfigUtil.NETWORK_STATUS_ONLINE = false; // the link drops while the booking is checked
            try {
                // findOrderBySyncFlagInLocal(false) lists the orders not yet synced. The inner
                // finally turns the static flag back on even if this wait times out.
                waitUntil(() -> !LocalDatabase.getInstance().getOrderModel().findOrderBySyncFlagInLocal(false).isEmpty(), 15000);
            } finally {
                ConfigUtil.NETWORK_STATUS_ONLINE = true;
            }
            Date saved = LocalDatabase.getInstance().getOrderModel().findOrderBySyncFlagInLocal(false).get(0).getOrderDate();
            assertEquals(tomorrow() + " 13:30", new SimpleDateFormat("MM/dd/yyyy HH:mm").format(saved));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * One customer with two rows: ANNA at 10:00, and BEN, whose time the form fills in. They must
     * be saved as two orders with tech ids 11 and 12 and times 10:00 and 10:15, both flagged
     * multiTech and sharing one groupId.
     */
    @Test
    public void aMultiTechBookingSavesOneAppointmentPerTechInOneGroup() throws Exception {
        openManagement();
        click(R.id.btnBookingMultiTech);
        View form = dialogOf(FragmentBookingMultiTech.class);
        ((EditText) form.findViewById(R.id.edtMobile)).setText("555-010-0377");
        waitUntil(() -> !busy(), 10000);
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Nora");
        form.findViewById(R.id.edtDate).performClick(); // the date picker: tomorrow, OK
        idle();
        Dialog picker = dialogWith(R.id.datePicker);
        // Calendar months are zero-based, as DatePicker.updateDate expects, so the fields of a
        // Calendar moved one day ahead pass straight through. Pressing the positive button then
        // confirms the date as a user would.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((android.app.AlertDialog) picker).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) form.findViewById(R.id.edtQuantity)).setText("2");
        idle();
        android.widget.ListView rows = form.findViewById(R.id.lvApptGroup);
        pickTech(rows.getChildAt(0).findViewById(R.id.spinnerTech), "ANNA");
        rows.getChildAt(0).findViewById(R.id.edtIndiTime).performClick();
        pickSlot("10:00");
        pickTech(rows.getChildAt(1).findViewById(R.id.spinnerTech), "BEN"); // starts when ANNA's ends
        settle();
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> server.records("orders").size() == 2, 15000);
        JsonObject anna = server.records("orders").get(0);
        JsonObject ben = server.records("orders").get(1);
        assertEquals(11, anna.getAsJsonObject("tech").get("id").getAsLong());
        assertEquals("10:00", anna.get("time").getAsString());
        assertEquals(12, ben.getAsJsonObject("tech").get("id").getAsLong());
        assertEquals("10:15", ben.get("time").getAsString());
        assertTrue(anna.get("multiTech").getAsBoolean() && ben.get("multiTech").getAsBoolean());
        assertEquals(anna.get("groupId"), ben.get("groupId"));
        assertEquals("5550100377", ben.getAsJsonObject("customer").get("phone").getAsString());
    }

    /**
     * Sends a real touch to the mobile field. The pad that opens must be anchored top-left, fit
     * inside the screen and show each checked key uncut. Then 5, 5, 5 give "555", delete leaves
     * "55", and 1 gives "551".
     */
    @Test
    public void aTouchOnBookingByTechsMobileOpensAPadOnTheScreenThatTypesIntoIt() {
        openAppointments();
        click(R.id.btnBookingByTech);
        settle();
        EditText mobile = view(R.id.edtMobile);
        tap((View) mobile.getParent(), mobile); // touch down and up, as a finger does
        settle();
        Dialog pad = dialogWith(R.id.btnKeyDelRight);
        assertNotNull(pad);
        android.view.WindowManager.LayoutParams at = pad.getWindow().getAttributes();
        View screen = activity.getWindow().getDecorView();
        assertEquals(android.view.Gravity.START | android.view.Gravity.TOP, at.gravity);
        assertTrue(at.x >= 0 && at.y >= 0 && at.width > 0 && at.height > 0);
        assertTrue(at.x + at.width <= screen.getWidth() && at.y + at.height <= screen.getHeight());
        // For each key, its top in window coordinates plus its height must not exceed the pad
        // window's height, so no key is clipped at the bottom.
        for (int key : new int[] {R.id.btnKey1, R.id.btnKey0, R.id.btnKeyDelRight, R.id.btnEnter}) {
            int[] in = new int[2];
            pad.findViewById(key).getLocationInWindow(in);
            assertTrue(pad.findViewById(key).isShown() && in[1] + pad.findViewById(key).getHeight() <= at.height);
        }
        for (int key : new int[] {R.id.btnKey5, R.id.btnKey5, R.id.btnKey5, R.id.btnKeyDelRight, R.id.btnKey1}) {
            pad.findViewById(key).performClick();
        }
        idle();
        assertEquals("551", mobile.getText().toString());
    }

    @Test
    public void managementEditsCancelsAndChecksInAnAppointment() throws Exception {
        // Three orders of today with tech 11 at 18:00, 18:30 and 19:15, each 30 minutes long,
        // exist before the screen opens.
        seedAppt("Zoe", "5550100301", 18, 0);
        seedAppt("Ivy", "5550100302", 18, 30);
        seedAppt("Amy", "5550100303", 19, 15);
        openManagement();

        // Edit: the duration can't reach past the next appointment of the tech (18:30), then 25 min is saved.
        View edit = openAppt("Zoe");
        ((EditText) edit.findViewById(R.id.editDuration)).setText("45");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        // 45 minutes from 18:00 would end at 18:45, fifteen minutes past Ivy's 18:30 start, so the
        // cap shown is the 30-minute gap; 25 minutes ends at 18:25 and is accepted.
        assertEquals("Duration CANNOT Exceed 30 mins", ((TextView) edit.findViewById(R.id.textViewErrorMessage)).getText().toString());
        ((EditText) edit.findViewById(R.id.editDuration)).setText("25");
        edit.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> record("Zoe").get("duration").getAsInt() == 25, 10000);

        // Cancel.
        openAppt("Ivy").findViewById(R.id.btnCancel).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to CANCEL ...?"
        waitUntil(() -> "CANCELLED".equals(record("Ivy").get("status").getAsString()), 10000);

        // Check-in: the appointment becomes a walk-in of today.
        settle();
        openAppt("Amy").findViewById(R.id.btnCheckIn).performClick();
        waitUntil(() -> "WI".equals(record("Amy").get("status").getAsString()), 10000);
        assertTrue(record("Amy").has("wiTime"));
        // Zoe's status is checked last to show that the cancel and the check-in changed only their
        // own orders.
        assertEquals("APPT", record("Zoe").get("status").getAsString());
    }

    /**
     * Books by group from the appointments screen, with a date, the 9:15 slot and twelve guests.
     * Only the first row gets a mobile and a first name, yet the server must receive twelve
     * orders, the first carrying that mobile.
     */
    @Test
    public void aGroupOfTwelveGuestsIsBookedByGroup() {
        openAppointments();
        click(R.id.btnBookingByGroup);
        settle();
        click(R.id.edtDate); // the date picker: tomorrow, OK; then the times
        Dialog picker = dialogWith(R.id.datePicker);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((android.app.AlertDialog) picker).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        pickSlot("9:15");
        type(R.id.edtQuantity, "12"); // more guests than the list shows at once
        settle();
        android.widget.ListView guests = view(R.id.lvApptGroup);
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtMobile)).setText("5550100288");
        // settle between the mobile and the first name lets any work started by the mobile finish
        // before the name is typed.
        settle();
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtFirstName)).setText("Lily");
        click(R.id.btnSubmit);
        waitUntil(() -> server.records("orders").size() == 12, 15000);
        assertEquals("5550100288", server.records("orders").get(0).getAsJsonObject("customer").get("phone").getAsString());
    }

    @Test
    public void cancelAllInManagementCancelsTheWholeGroup() throws Exception {
        // Tech 15 is made a RANDOM tech on the server. Gia and Kim are then seeded as one group
        // with that tech at 18:00 and 18:30, and Cancel All from one member's edit dialog must
        // cancel both and leave Kim without a wiTime.
        JsonObject random = server.records("teches").stream().filter(t -> t.get("id").getAsLong() == 15).findFirst().get();
        random.addProperty("techType", "RANDOM"); // the back office's random tech
        server.save("teches", random.toString());
        seedGroup(15, 18);
        openManagement();
        View[] box = new View[1];
        // box is a one-element array because a lambda can only capture effectively final locals.
        // The condition stores the found "GROUP:" label in it so the click after the wait can use
        // it.
        waitUntil(() -> (box[0] = scrollTo(activity.findViewById(R.id.lvTechTime), "GROUP:")) != null, 10000);
        assertTrue(((View) box[0].getParent()).performClick()); // the random tech's appointments
        idle();
        android.widget.ListView appts = dialogWith(R.id.lvAppointment2).findViewById(R.id.lvAppointment2);
        appts.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        idle();
        dialogWith(R.id.btnCancelAll).findViewById(R.id.btnCancelAll).performClick();
        idle();
        pressPositive(); // "Are you sure to Cancel All this Group?"
        waitUntil(() -> dialogWith(R.id.txtMessage) != null, 10000); // "The appointment has been updated successfully."
        assertEquals("CANCELLED", record("Gia").get("status").getAsString());
        assertEquals("CANCELLED", record("Kim").get("status").getAsString());
        assertFalse(record("Kim").has("wiTime"));
    }

    /**
     * ANNA gets a block from 10:00 to 11:00 AM, stored on her tech record as fromHour 10; BEN then
     * gets 2:00 to 3:00 PM, stored in 24-hour form as fromHour 14. Reopening ANNA must still show
     * her own 10:00 AM, an end of 9:00 AM before that start must be refused, and cancelling must
     * leave 10:00 to 11:00 AM in place.
     */
    @Test
    public void aTechsTemporaryBlockOutlastsAnotherTechsBlockAndAWrongRange() throws Exception {
        openManagement();
        View block = openBlock("ANNA");
        ((EditText) block.findViewById(R.id.edtFrom1)).setText("10:00 AM");
        ((EditText) block.findViewById(R.id.edtTo1)).setText("11:00 AM");
        block.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> blockOf(11).contains("\"fromHour\":10"), 10000);
        settle();
        openBlock("ANNA").findViewById(R.id.btnCancel).performClick();
        block = openBlock("BEN");
        ((EditText) block.findViewById(R.id.edtFrom1)).setText("2:00 PM");
        ((EditText) block.findViewById(R.id.edtTo1)).setText("3:00 PM");
        block.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> blockOf(12).contains("\"fromHour\":14"), 10000);
        settle();
        block = openBlock("ANNA");
        assertEquals("10:00 AM", ((EditText) block.findViewById(R.id.edtFrom1)).getText().toString());
        ((EditText) block.findViewById(R.id.edtTo1)).setText("9:00 AM"); // an end before the start is refused
        block.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please input a valid time range!", ((TextView) dialogWith(R.id.txtMessage).findViewById(R.id.txtMessage)).getText().toString());
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick();
        block.findViewById(R.id.btnCancel).performClick();
        block = openBlock("ANNA");
        assertEquals("10:00 AM", ((EditText) block.findViewById(R.id.edtFrom1)).getText().toString());
        assertEquals("11:00 AM", ((EditText) block.findViewById(R.id.edtTo1)).getText().toString());
    }

    /**
     * An order for tech 11 tomorrow at 10:00, lasting 30 minutes, is posted first. In the single
     * booking grid the 10:00 slot must then be disabled, while 9:45 and 10:30, just before and
     * just after it, stay enabled.
     */
    @Test
    public void aBusyTimeOfTheTechCannotBeBooked() throws Exception {
        // Every rest call in this class is asserted not to return text starting with "HTTP".
        assertFalse(rest("POST", "/api/orders", appt("Zoe", "5550100301", 1, 11, 10, 0).toString()).startsWith("HTTP"));
        openManagement();
        click(R.id.btnBookingSingle);
        View form = dialogOf(FragmentBookingSingle.class);
        pickTech(form.findViewById(R.id.spinnerTech), "ANNA");
        ((EditText) form.findViewById(R.id.edtDate)).setText(tomorrow());
        form.findViewById(R.id.edtTime).performClick();
        waitUntil(() -> dialogWith(R.id.gridTimesAbove) != null, 15000);
        assertFalse(slot("10:00").isEnabled()); // Zoe's 30 minutes
        assertTrue(slot("10:30").isEnabled());
        assertTrue(slot("9:45").isEnabled());
    }

    @Test
    public void appointmentReportsListTheAppointments() throws Exception {
        // Seeds Zoe at 18:00 with tech 11, and Gia and Kim at 17:00 and 17:30 with tech 12. Each
        // report button is then tried while the test waits for a name to appear in contentReport.
        seedAppt("Zoe", "5550100301", 18, 0);
        seedGroup(12, 17);
        openAppointments();

        report(R.id.btnToday);
        waitUntil(() -> shows("Zoe"), 10000);
        report(R.id.btnAllByList);
        waitUntil(() -> shows("Zoe"), 10000);
        report(R.id.btnReportByGroup);
        waitUntil(() -> shows("Gia"), 10000);
        report(R.id.btnAllByBar); // a column of bookable hours for each tech
        assertNotNull(scrollTo(activity.findViewById(R.id.lvTechTime), "ANNA"));
        report(R.id.btnSelectedDate);
        // A range from today to today holds all three seeded orders, so the list's adapter must
        // count 3.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        type(R.id.selectStartDate, today);
        type(R.id.selectEndDate, today);
        click(R.id.btnView);
        settle();
        assertEquals(3, this.<android.widget.ListView>view(R.id.lvAppointment).getAdapter().getCount()); // by time: Gia, Kim, Zoe
        assertTrue(shows("Gia"));
        report(R.id.btnSelectedTech);
        RecyclerView techs = view(R.id.lstTech);
        // The loop stops as soon as Zoe shows, or after every tech in lstTech has been tapped.
        // Each item is scrolled to and the looper is advanced 50 ms, so its view holder exists
        // before tap reads its position.
        for (int i = 0; !shows("Zoe") && i < techs.getAdapter().getItemCount(); i++) { // taps each tech in turn
            techs.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View item = techs.findViewHolderForAdapterPosition(i).itemView;
            tap(techs, item);
            settle();
        }
        assertTrue(shows("Zoe"));
    }

    @Test
    public void aGroupOfTwelveGuestsIsBookedFromManagement() throws Exception {
        openManagement();
        click(R.id.btnBookingGroup);
        // Only the first of the twelve guest rows is filled; the server must still hold twelve
        // orders.
        View form = dialogOf(com.telrolio.app.fragment.appt.FragmentBookingGroup.class);
        ((EditText) form.findViewById(R.id.edtQuantity)).setText("12"); // more guests than the list shows at once
        ((EditText) form.findViewById(R.id.edtDate)).setText(tomorrow());
        form.findViewById(R.id.edtTime).performClick();
        pickSlot("9:15");
        android.widget.ListView guests = form.findViewById(R.id.lvApptGroup);
        // The width spec is exactly 1600 pixels. A height spec of 0 means UNSPECIFIED with size 0.
        // The layout call then places the list in 1600 by 800, so the first row exists for
        // getChildAt(0).
        guests.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        guests.layout(0, 0, 1600, 800);
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtMobile)).setText("5550100288");
        waitUntil(() -> !busy(), 10000);
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtFirstName)).setText("Lily");
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> server.records("orders").size() == 12, 15000);
        // record looks up Lily's order among the twelve by first name.
        assertEquals("5550100288", record("Lily").getAsJsonObject("customer").get("phone").getAsString());
    }

    @Test
    public void aGroupEditedFromTodayThenBookingByTechSurvivesTheScreenGoingOffAndOn() throws Exception {
        // Gia and Kim are opened from the Today report into Booking By Group. The screen then
        // switches to Booking By Tech and the activity goes through pause, stop, start and resume,
        // after which the current fragment must still be FragmentAppointment.
        seedGroup(12, 17);
        openAppointments();
        report(R.id.btnToday);
        android.widget.ListView list = view(R.id.lvAppointment);
        // Waits until both group members are listed before the first row's edit button is used.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        idle();
        dialogWith(R.id.btnSwitchToGroup).findViewById(R.id.btnEdit).performClick(); // opens the group in Booking By Group
        settle();
        click(R.id.btnBookingByTech);
        settle();
        controller.pause().stop().start().resume(); // the screen goes off and on
        settle();
        assertTrue(current() instanceof com.telrolio.app.fragment.FragmentAppointment);
    }

    // ---- steps shared by the tests above

    private void report(int button) {
        // The click is followed by settle, so the report's content is built before shows searches
        // it.
        click(button);
        settle();
    }

    private boolean shows(String text) {
        // Searches only the report area, using find's substring match.
        return find(activity.findViewById(R.id.contentReport), text) != null;
    }

    /**
     * Sends a down event and then an up event at the item's centre, in the parent's coordinates.
     * For example, with the item at window (300, 120) and 100 by 40 in size, and the parent at (0,
     * 100), x = 300 - 0 + 50 = 350 and y = 120 - 100 + 20 = 40.
     */
    private void tap(View parent, View item) {
        int[] at = new int[2];
        item.getLocationInWindow(at);
        int[] p = new int[2];
        parent.getLocationInWindow(p);
        float x = at[0] - p[0] + item.getWidth() / 2f;
        float y = at[1] - p[1] + item.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down event, which makes a short tap; idle then
        // runs the resulting work.
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }


    /** Turns on booking management as the salon's settings page would, then opens Appointments. */
    private void openManagement() throws Exception {
        // Takes the first appointment setting record, sets enableBookingManagement and posts it
        // back before logging in. The test then asserts that the Appointment button leads to
        // FragmentBookingManagement.
        JsonObject setting = server.records("setting-appointment").get(0);
        setting.addProperty("enableBookingManagement", true);
        assertFalse(rest("POST", "/api/generalsetting/appointment", setting.toString()).startsWith("HTTP"));
        logIn();
        // Waits up to 10 s for the current fragment's sync flag to read false before the
        // Appointment button is clicked.
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnAppointment);
        assertTrue(current() instanceof FragmentBookingManagement);
        settle();
    }

    /** Waits out the loading dialog and the screens' delayed releases (500 ms after each render). */
    /** Signs in, waits for the first sync and opens the appointments screen. */
    private void openAppointments() {
        // Unlike openManagement, this leaves the appointment setting as the server holds it.
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnAppointment);
        settle();
    }

    /**
     * Each round advances the main looper by 600 ms, longer than the 500 ms delayed releases, and
     * then checks busy. Rounds repeat for up to 15 s, so a render that schedules a release 500 ms
     * ahead is run within its first round.
     */
    private void settle() {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return !busy();
        }, 15000);
    }

    private FragmentBookingManagement management() {
        return (FragmentBookingManagement) current();
    }

    /** An appointment of today with ANNA, booked by another station. */
    private void seedAppt(String name, String phone, int hour, int minute) throws Exception {
        // Day 0 and tech id 11 are passed to appt, which fixes the duration at 30 minutes.
        assertFalse(rest("POST", "/api/orders", appt(name, phone, 0, 11, hour, minute).toString()).startsWith("HTTP"));
    }

    /** Gia at hour:00 and Kim at hour:30 today with the tech, booked as one group by the back office. */
    private void seedGroup(long techId, int hour) throws Exception {
        // Both members go into one "orders" array posted to /api/orders/group with multiTech
        // false. They share the tech and start 30 minutes apart.
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        members.add(appt("Gia", "5550100305", 0, techId, hour, 0));
        members.add(appt("Kim", "5550100306", 0, techId, hour, 30));
        JsonObject group = new JsonObject();
        group.add("orders", members);
        group.addProperty("multiTech", false);
        assertFalse(rest("POST", "/api/orders/group", group.toString()).startsWith("HTTP"));
    }

    /** An appointment of the day (0 today, 1 tomorrow) with the tech, as the back office keeps it. */
    private JsonObject appt(String name, String phone, int day, long techId, int hour, int minute) {
        // The calendar is first cut to midnight of the chosen day for "date", then moved to the
        // hour and minute for "orderDate". For example, day 1 at 10:00 gives tomorrow 00:00,
        // tomorrow 10:00 and the time "10:00", each with its zone offset.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date date = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // The loop keeps the last tech record whose id equals techId, and that whole record is
        // embedded as the order's tech.
        JsonObject anna = null;
        for (JsonObject t : server.records("teches")) {
            anna = t.get("id").getAsLong() == techId ? t : anna;
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("firstName", name);
        customer.addProperty("phone", phone);
        JsonObject o = new JsonObject();
        o.addProperty("status", "APPT");
        o.addProperty("type", "APPT");
        o.addProperty("posId", 1);
        o.addProperty("duration", 30);
        o.addProperty("time", String.format(Locale.US, "%02d:%02d", hour, minute));
        o.addProperty("date", f.format(date));
        o.addProperty("orderDate", f.format(c.getTime()));
        o.addProperty("createdDate", f.format(new Date()));
        o.add("tech", anna);
        o.add("customer", customer);
        o.add("selectedServices", new com.google.gson.JsonArray());
        o.add("selectedServicesCat", new com.google.gson.JsonArray());
        return o;
    }

    private JsonObject record(String name) {
        // Returns the first server order whose customer's first name equals name exactly. It
        // throws AssertionError when no order matches.
        for (JsonObject o : server.records("orders")) {
            if (name.equals(o.getAsJsonObject("customer").get("firstName").getAsString())) {
                return o;
            }
        }
        throw new AssertionError("no order of " + name);
    }

    /** Scrolls the management grid to the tech column that shows the appointment and taps its box; returns the edit dialog. */
    private View openAppt(String name) {
        View[] label = new View[1]; // the grid may still be reloading after the last change
        waitUntil(() -> (label[0] = scrollTo(activity.findViewById(R.id.lvTechTime), name)) != null, 10000);
        // The click goes to the label's parent, the box drawn around the name.
        assertTrue(((View) label[0].getParent()).performClick());
        idle();
        // The edit dialog is recognised by its check-in button.
        Dialog d = dialogWith(R.id.btnCheckIn);
        assertNotNull(d);
        return d.getWindow().getDecorView();
    }

    /** Long-presses the tech's name over its column of the management grid; returns the temporary block dialog. */
    private View openBlock(String nick) {
        // idle runs pending main-thread work before the grid is searched. performLongClick on the
        // name label opens the block dialog, which is found by its cbBlockAllDay view.
        idle();
        View[] label = new View[1];
        waitUntil(() -> (label[0] = scrollTo(activity.findViewById(R.id.lvTechTime), nick)) != null, 10000);
        assertTrue(label[0].performLongClick());
        idle();
        return dialogWith(R.id.cbBlockAllDay).getWindow().getDecorView();
    }

    /** The tech's temporary blocks as the server keeps them. */
    private String blockOf(long techId) {
        // offDays is returned as its JSON text, so tests can search for substrings such as
        // "fromHour":10. A tech without offDays gives "null".
        for (JsonObject t : server.records("teches")) {
            if (t.get("id").getAsLong() == techId) {
                return String.valueOf(t.get("offDays"));
            }
        }
        throw new AssertionError("no tech " + techId);
    }

    /** Scrolls the grid of tech columns until one shows the text; returns the label, or null. */
    private View scrollTo(RecyclerView grid, String text) {
        // The grid is scrolled one position at a time and the looper advanced 50 ms so the
        // RecyclerView binds that column. The search covers only the views attached at that moment
        // and stops at the first match; a null grid returns null at once.
        View label = null;
        for (int i = 0; grid != null && label == null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            label = find(grid, text);
        }
        return label;
    }

    private static String tomorrow() {
        // Adds 86,400,000 ms, which is 24 hours, to now and formats the result as MM/dd/yyyy in
        // the default zone, as in "06/15/2025" for a run on the 14th.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
    }

    private void pickTech(Spinner techs, String nick) {
        // Items are compared to nick with equals, so they must be the nickname strings. If several
        // match, the last one stays selected, and with no match the selection is unchanged.
        for (int i = 0; i < techs.getCount(); i++) {
            if (nick.equals(techs.getItemAtPosition(i))) {
                techs.setSelection(i);
            }
        }
        idle();
    }

    /** Taps the time in the open time grid and confirms it. */
    private void pickSlot(String time) {
        waitUntil(() -> dialogWith(R.id.gridTimesAbove) != null, 15000);
        // The assertion fails the test on a disabled slot before any click happens.
        TextView slot = slot(time);
        assertTrue(slot.isEnabled());
        slot.performClick();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to select ...?"
        idle();
    }

    private View dialogOf(Class<? extends DialogFragment> type) {
        // The activity's fragment manager is searched before the current fragment's child manager.
        // The first match of the type supplies its dialog's decor view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first TextView under v whose text holds the given text. */
    private static View find(View v, String text) {
        // The search is depth-first in pre-order, so a parent TextView wins over its children. The
        // match is a substring test, and EditText counts because it is a TextView.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
