/*
 * Runs guest-list check-ins, tech clock-ins and appointment bookings from the main screen, and
 * checks the orders and time logs saved on the test server. Where a test needs earlier orders or
 * settings, it seeds them with rest(). It then acts through the check-in dialog, the clock-in
 * dialog, the booking forms or the appointment calendars. Many steps start asynchronous lookups,
 * so the tests wait on busy(), on screen sync flags or on server record counts. settle() also
 * idles past the screens' delayed releases. find() and shows() search a view tree for text, which
 * is how rows in lists and calendar columns are located.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.appt.FragmentBookingGroup;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.model.Order;
import com.telrolio.app.msr900.MSR900Device;
import com.telrolio.app.presenter.CustomerCheckinDialogNew;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Guest list and check-in (tech clock-in too) and appointments, run from the main screen. */
public class GuestListAppointmentTest extends AppTestBase {

    @Test
    public void walkInCheckInIsSavedAndListed() {
        View dialog = openCheckIn();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("5550100299");
        ((EditText) dialog.findViewById(R.id.edtFirstName)).setText("Mia");
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to SUBMIT ...?"
        // The order must reach the server, and the guest list must show the new name, before the
        // order's fields are read.
        waitUntil(() -> !server.records("orders").isEmpty() && shows(current().getView(), "Mia"), 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("WI", order.get("status").getAsString());
        // The phone is saved as the digits typed, with no separators added.
        assertEquals("5550100299", order.getAsJsonObject("customer").get("phone").getAsString());
    }

    @Test
    public void aReturningGuestIsKnownByHerMobile() throws Exception {
        // 86400000 ms is 24 hours, so the seeded walk-in is dated one day back. The format
        // includes milliseconds and the zone offset.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(System.currentTimeMillis() - 86400000L));
        // Jane's walk-in of yesterday, as the station saved it then
        rest("POST", "/api/orders", "{\"posId\":1,\"type\":\"WI\",\"status\":\"COMPLETED\",\"date\":\"" + yesterday
                + "\",\"orderDate\":\"" + yesterday + "\",\"customer\":{\"id\":101,\"firstName\":\"Jane\",\"phone\":\"5550100201\"},"
                + "\"tech\":{\"id\":11,\"nickName\":\"ANNA\"}}");
        View dialog = openCheckIn();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("555-010-0201"); // as the number pad leaves it; the lookup starts
        // The hyphenated number is matched to the seeded customer. The lookup has finished once
        // busy() is false and the first name field holds her name.
        waitUntil(() -> !busy() && "Jane".contentEquals(((EditText) dialog.findViewById(R.id.edtFirstName)).getText()), 10000);
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to SUBMIT ...?"
        waitUntil(() -> server.records("orders").size() == 2, 15000);
        JsonObject order = server.records("orders").get(1);
        assertEquals("WI", order.get("status").getAsString());
        // The new walk-in, the second order after the seeded one, is linked to the existing
        // customer 101 rather than to a new customer record.
        assertEquals(101, order.getAsJsonObject("customer").get("id").getAsLong());

        // the next new guest is not taken for Jane
        waitUntil(() -> !busy(), 15000);
        click(R.id.btnCustomerCheckin);
        View mia = fragment(CustomerCheckinDialogNew.class).getDialog().getWindow().getDecorView();
        ((EditText) mia.findViewById(R.id.edtMobile)).setText("555-010-0299"); // no one has it: the lookup finds nobody
        // The first name is typed only once the lookup for this number is over.
        waitUntil(() -> !busy(), 10000);
        ((EditText) mia.findViewById(R.id.edtFirstName)).setText("Mia");
        mia.findViewById(R.id.btnSubmit).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick();
        waitUntil(() -> server.records("orders").size() == 3, 15000);
        // The third order carries the newly typed phone without hyphens and the newly typed name,
        // not the earlier guest's.
        JsonObject customer = server.records("orders").get(2).getAsJsonObject("customer");
        assertEquals("5550100299", customer.get("phone").getAsString());
        assertEquals("Mia", customer.get("firstName").getAsString());
    }

    @Test
    public void aGuestsWalkInOfTodayKeepsItsServiceWhenHerMobileIsTypedAgain() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        // Jane checked in this morning for a Classic Manicure
        rest("POST", "/api/orders", "{\"posId\":1,\"type\":\"WI\",\"status\":\"WI\",\"date\":\"" + now
                + "\",\"orderDate\":\"" + now + "\",\"customer\":{\"id\":101,\"firstName\":\"Jane\",\"phone\":\"5550100201\"},"
                + "\"tech\":{\"id\":11,\"nickName\":\"ANNA\"},\"selectedServices\":[{\"id\":31,\"categoryId\":21,\"name\":\"Classic Manicure\",\"salePrice\":20.0}]}");
        View dialog = openCheckIn();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("555-010-0201");
        waitUntil(() -> !busy() && "Jane".contentEquals(((EditText) dialog.findViewById(R.id.edtFirstName)).getText()), 10000);
        // Takes the id of the seeded walk-in and its current entry in the local order map, so that
        // a later replacement of that entry can be detected.
        long id = server.records("orders").get(0).get("id").getAsLong();
        Object pushed = LocalDatabase.getInstance().getMapOrder().get(id);
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to SUBMIT ...?"
        CustomerCheckinDialogNew checkIn = fragment(CustomerCheckinDialogNew.class);
        // Waits until nothing is loading and the check-in dialog is either gone or no longer
        // showing.
        waitUntil(() -> !busy() && (checkIn.getDialog() == null || !checkIn.getDialog().isShowing()), 15000);
        // the saved order comes back over the live updates
        waitUntil(() -> LocalDatabase.getInstance().getMapOrder().get(id) != pushed, 15000);
        // There is still one order: the mobile typed again resolved to today's walk-in, which was
        // saved over rather than added to. Its single service, id 31, is kept.
        assertEquals(1, server.records("orders").size());
        JsonObject order = server.records("orders").get(0);
        assertEquals(1, order.getAsJsonArray("selectedServices").size());
        assertEquals(31, order.getAsJsonArray("selectedServices").get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void checkInWithoutMobileIsRefused() {
        View dialog = openCheckIn();
        ((EditText) dialog.findViewById(R.id.edtFirstName)).setText("Mia");
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        // Without a mobile, the dialog stops at a validation message and nothing is sent.
        assertEquals("Please enter Mobile Phone", message());
        assertTrue(server.records("orders").isEmpty());
    }

    @Test
    public void techClocksInByEmployeeIdAndByCardSwipe() {
        openGuestList();
        click(R.id.btnClockIn2); // (each tech row holds a hidden btnClockIn too)
        View dialog = fragment(ClockInClockOutHistoryDialog.class).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.empId)).setText("0011");
        // Typing employee id 0011 looks up the tech; her nickname appearing in the field means she
        // was found.
        waitUntil(() -> "ANNA".contentEquals(((EditText) dialog.findViewById(R.id.techNick)).getText()), 10000);
        dialog.findViewById(R.id.btnCheckIn).performClick();
        // One time log, and nothing loading, before the swipe is tried.
        waitUntil(() -> server.records("timelogs").size() == 1 && !busy(), 10000);

        // The second tech is identified by the card swipe alone, with no employee id typed.
        MSR900Device.swipe(null, "200000012", null);
        dialog.findViewById(R.id.msrId).performClick(); // MainActivity.read900 reads the swiped card
        waitUntil(() -> "BEN".contentEquals(((EditText) dialog.findViewById(R.id.techNick)).getText()) && !busy(), 10000);
        dialog.findViewById(R.id.btnCheckIn).performClick();
        waitUntil(() -> server.records("timelogs").size() == 2, 10000);
        List<JsonObject> logs = server.records("timelogs");
        assertEquals(11, logs.get(0).get("userId").getAsLong());
        assertEquals(12, logs.get(1).get("userId").getAsLong());
        // The second log has a start time and no end time, so it is an open clock-in.
        assertTrue(logs.get(1).has("startTime") && !logs.get(1).has("endTime"));
    }

    @Test
    public void bookingByTechSavesTheAppointment() {
        String day = openBookingByTech();
        click(R.id.edtTime);
        // The time picker is a dialog holding the time grid, and the test waits for it before
        // picking a slot.
        waitUntil(() -> dialogWith(R.id.gridTimesAbove) != null, 15000);
        slot("9:15").performClick();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to select ...?"
        idle();
        // After confirmation the field shows the time in 12-hour form, while the saved order
        // stores it as 09:15.
        assertEquals("9:15 AM", this.<EditText>view(R.id.edtTime).getText().toString());
        enterNewCustomer();
        click(R.id.btnSubmit);
        waitUntil(() -> !server.records("orders").isEmpty(), 15000);
        JsonObject order = server.records("orders").get(0);
        assertEquals("APPT", order.get("status").getAsString());
        assertEquals(11, order.getAsJsonObject("tech").get("id").getAsLong());
        assertEquals("09:15", order.get("time").getAsString());
        assertEquals("5550100288", order.getAsJsonObject("customer").get("phone").getAsString());
        // day is MM/dd/yyyy. substring(6) is the year, (0, 2) the month and (3, 5) the day,
        // rebuilt into the yyyy-MM-dd start of the saved date.
        assertTrue(order.get("date").getAsString().startsWith(day.substring(6) + "-" + day.substring(0, 2) + "-" + day.substring(3, 5)));
    }

    @Test
    public void bookingWithoutTimeIsRefused() {
        openBookingByTech();
        enterNewCustomer();
        click(R.id.btnSubmit);
        // With no time picked, Submit shows a message and nothing is saved.
        assertEquals("Time is required.", message());
        assertTrue(server.records("orders").isEmpty());
    }

    @Test
    public void aGroupBookingShowsOnTheManagementCalendar() throws Exception {
        // Takes the seeded appointment setting, turns booking management on and posts it back
        // before logging in.
        JsonObject setting = server.records("setting-appointment").get(0);
        setting.addProperty("enableBookingManagement", true); // as the settings page turns it on
        rest("POST", "/api/generalsetting/appointment", setting.toString());
        logIn();
        // The main screen's sync flag clearing means it is ready for taps.
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnAppointment);
        settle();
        click(R.id.btnBookingGroup);
        View form = fragment(FragmentBookingGroup.class).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edtQuantity)).setText("2");
        ((EditText) form.findViewById(R.id.edtDate)).setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 86400000L)));
        // Quantity 2 and tomorrow's date are set before the time picker is opened.
        form.findViewById(R.id.edtTime).performClick();
        waitUntil(() -> dialogWith(R.id.gridTimesAbove) != null, 15000);
        slot("9:15").performClick();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to select ...?"
        idle();
        ListView guests = form.findViewById(R.id.lvApptGroup);
        // A ListView creates its row views only during layout. So the list is measured 1600 wide
        // (a spec of 0 is UNSPECIFIED for the height) and laid out 1600 by 800; otherwise
        // getChildAt(0) would be null.
        guests.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        guests.layout(0, 0, 1600, 800);
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtMobile)).setText("5550100288");
        // The lookup on the first guest's mobile must finish before any names are typed.
        waitUntil(() -> !busy(), 10000);
        ((EditText) guests.getChildAt(0).findViewById(R.id.edtFirstName)).setText("Lily");
        ((EditText) guests.getChildAt(1).findViewById(R.id.edtFirstName)).setText("Rose");
        form.findViewById(R.id.btnSubmit).performClick();
        // Two orders are expected, one for each guest in the group.
        waitUntil(() -> server.records("orders").size() == 2, 15000);
        settle();

        // The booking was made for tomorrow, so the calendar moves forward one day.
        click(R.id.btnNextDay); // the calendar of the booked day
        settle();
        RecyclerView columns = view(R.id.lvTechTime);
        boolean shown = false;
        // Columns are recycled, so each position is scrolled into view and the looper idled 50 ms
        // to bind it. The loop stops at the first column showing the group label.
        for (int i = 0; !shown && i < columns.getAdapter().getItemCount(); i++) {
            columns.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown = shows(columns, "GROUP: Lily");
        }
        assertTrue(shown);
    }

    @Test
    public void anAppointmentIsCheckedInFromAllByBar() throws Exception {
        seedAppt("Zoe", "5550100301", 18);
        openAppointments();
        click(R.id.btnAllByBar);
        settle();
        RecyclerView columns = view(R.id.lvTechTime);
        View anna = null;
        for (int i = 0; anna == null && i < columns.getAdapter().getItemCount(); i++) {
            columns.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            anna = find(columns, "ANNA");
        }
        ((ViewGroup) anna.getParent()).getChildAt(18 - 8 + 1).performClick(); // her 18:00 row (rows from 8:00, after the name)
        idle();
        // The dialog opened from the cell offers CHECK-IN as a text view. Clicking it must turn
        // the seeded appointment into a walk-in, status WI.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CHECK-IN").performClick();
        waitUntil(() -> "WI".equals(server.records("orders").get(0).get("status").getAsString()), 10000);
    }

    @Test
    public void todaysAppointmentsSortByMobileWithAGuestBookedWithoutOne() throws Exception {
        seedAppt("Zoe", "5550100301", 18);
        // A null phone makes seedAppt leave the phone field out of the customer.
        seedAppt("Noa", null, 19);
        openAppointments();
        click(R.id.btnToday);
        settle();
        ListView list = view(R.id.lvAppointment);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        ((ViewGroup) list.getParent()).getChildAt(1).findViewById(R.id.btnCustMobile).performClick(); // the column header
        idle();
        // After sorting by mobile, the guest booked without one comes first.
        assertEquals("Noa", ((Order) list.getAdapter().getItem(0)).getCustomer().getFirstName());
    }

    // ---- steps shared by the tests above

    /** Waits out the loading dialog and the screens' delayed releases (500 ms after each render). */
    private void settle() {
        // Each poll idles the main looper 600 ms, past the screens' 500 ms delay, and then checks
        // busy(); the limit is 15000 ms.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return !busy();
        }, 15000);
    }

    /** Leaves the app before the base class ends the session, so that no screen of it draws after. */
    private void openGuestList() {
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000); // the main screen is ready for taps
        click(R.id.btnGuestListTurnTracker);
    }

    private View openCheckIn() {
        openGuestList();
        // The check-in button is tapped only once the guest list is current.
        assertTrue(current() instanceof FragmentGuestList);
        click(R.id.btnCustomerCheckin);
        // Returns the check-in dialog's decor view, through which the tests find its fields.
        return fragment(CustomerCheckinDialogNew.class).getDialog().getWindow().getDecorView();
    }

    /** An appointment of today at the hour with ANNA, booked by another station (phone null: booked without one). */
    private void seedAppt(String name, String phone, int hour) throws Exception {
        // The date part keeps the T separator. date is set to midnight today and orderDate to the
        // given hour, both with the local zone offset; for example, hour 18 gives time "18:00" and
        // an orderDate ending in T18:00:00.000 followed by the zone.
        String day = new SimpleDateFormat("yyyy-MM-dd'T'", Locale.US).format(new Date());
        String zone = new SimpleDateFormat("Z", Locale.US).format(new Date());
        rest("POST", "/api/orders", "{\"posId\":1,\"type\":\"APPT\",\"status\":\"APPT\",\"duration\":30,\"time\":\"" + hour
                + ":00\",\"date\":\"" + day + "00:00:00.000" + zone + "\",\"orderDate\":\"" + day + hour + ":00:00.000" + zone
                + "\",\"customer\":{\"firstName\":\"" + name + "\"" + (phone == null ? "" : ",\"phone\":\"" + phone + "\"")
                + "},\"tech\":{\"id\":11,\"nickName\":\"ANNA\"}}");
    }

    private void openAppointments() {
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnAppointment);
        settle();
    }

    /** Opens Appointments (Booking By Tech), picks ANNA and tomorrow; returns the date typed. */
    private String openBookingByTech() {
        logIn();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnAppointment);
        // Scans the tech spinner for ANNA's entry and selects its position when present.
        Spinner techs = view(R.id.spinnerTech);
        for (int i = 0; i < techs.getCount(); i++) {
            if ("ANNA".equals(techs.getItemAtPosition(i))) {
                techs.setSelection(i);
            }
        }
        idle();
        // Tomorrow, in MM/dd/yyyy, is typed into the date field and returned so the saved date can
        // be checked.
        String day = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        type(R.id.edtDate, day);
        return day;
    }

    private void enterNewCustomer() {
        type(R.id.edtMobile, "555-010-0288"); // as the number pad leaves it; the customer lookup starts
        // the lookup finds no one and asks for a new account (another task may hide the shared progress first)
        String newAccount = activity.getString(R.string.msg_appt_new_account);
        // Waits until the latest dialog with a message view holds the new-account text; a
        // different dialog can be the latest in the meantime.
        waitUntil(() -> dialogWith(R.id.txtMessage) != null
                && newAccount.contentEquals(((TextView) dialogWith(R.id.txtMessage).findViewById(R.id.txtMessage)).getText()), 10000);
        type(R.id.edtFirstName, "Lily");
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the given class among those the activity's fragment
        // manager holds. If there is none, it throws an AssertionError naming the class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the latest message dialog (layout_validate_dialog). */
    private static String message() {
        // assertNotNull makes the test fail plainly when no dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    /** The first TextView under v whose text holds the given text, or null. */
    private static View find(View v, String text) {
        // Searches depth-first in child order. Any TextView, including buttons and edit fields,
        // whose text contains the string is returned; otherwise each child subtree is searched and
        // the first hit wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view under v holds the text.
        return null;
    }
}
