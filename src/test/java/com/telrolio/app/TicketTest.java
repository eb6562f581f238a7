/*
 * Drives the main ring-up screen from login on, through the same grids, dialogs, buttons and menu
 * a user touches. Each test first seeds data through rest() or the server's records, then logs in
 * and works the screen. It checks the ticket as drawn, group by group, together with the bill
 * total and any dialog messages. Helpers find a tech, service or category by the text shown for it
 * and click it, and they read the payment groups back from the views. They also fetch the newest
 * dialog so that assertions run against what is on screen. Each click that starts work is followed
 * by waitForProcessing, idle or waitUntil before anything is asserted.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.FragmentMainScreenFull;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Ringing up a ticket on the main screen: techs, services, combos, charges, split, payment groups,
 * the menu, the tech summary and auto tech rotation, from the login on.
 */
public class TicketTest extends AppTestBase {

    /** The techs are clocked in today (as on another station), then the user logs in. */
    private void logInWithTechsIn(long... techIds) throws Exception {
        // Builds a millisecond timestamp with a numeric zone offset such as +0000, so that each
        // clock-in falls on the current day.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        for (long id : techIds) {
            // Posts one timelog per id. A reply beginning with HTTP is taken as an error status,
            // so setup stops here rather than later with "no active tech".
            assertFalse(rest("POST", "/api/timelogs", "{\"userId\":" + id + ",\"posId\":1,\"startTime\":\"" + now + "\"}")
                    .startsWith("HTTP"));
        }
        // Logs in only after the timelogs exist, so the techs are already clocked in when the main
        // screen is reached.
        logIn();
    }

    /**
     * Walks the active-tech grid comparing nicknames, clicks the first match by position and id,
     * and waits for processing to finish. If no nickname matches, the test fails.
     */
    private void pickTech(String nick) {
        GridView grid = view(R.id.gridActiveTech);
        for (int i = 0; i < grid.getCount(); i++) {
            if (nick.equals(((Tech) grid.getItemAtPosition(i)).getNickName())) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                waitForProcessing();
                return;
            }
        }
        fail("no active tech " + nick);
    }

    /**
     * Searches only the services the grid holds now, which depend on the chosen category. This is
     * why the pedicure tests call pickCategory first.
     */
    private void pickService(String name) {
        GridView grid = view(R.id.gridService);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Service) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                waitForProcessing();
                return;
            }
        }
        fail("no service " + name);
    }

    /** Taps a category in the horizontal strip as a finger would. */
    private void pickCategory(String name) {
        RecyclerView strip = view(R.id.recyclerView);
        // Only children laid out on screen are searched, so a category scrolled out of the strip
        // is not found.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textServiceCategory)).getText().toString())) {
                // Touches at the row's centre in the strip's own coordinates. The up event comes
                // 50 ms after the down, which makes a tap, and idle lets the resulting click run.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        fail("category not on screen: " + name);
    }

    /** The ticket's lines as drawn, group by group. */
    private List<List<PaymentElement>> ticket() {
        // Each child of this layout is one payment group, one per client, with its own
        // gridPayment. An empty ticket gives an empty outer list.
        LinearLayout groups = view(R.id.mainScreen_payment);
        List<List<PaymentElement>> out = new ArrayList<>();
        for (int g = 0; g < groups.getChildCount(); g++) {
            GridView grid = groups.getChildAt(g).findViewById(R.id.gridPayment);
            List<PaymentElement> lines = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) {
                lines.add((PaymentElement) grid.getItemAtPosition(i));
            }
            out.add(lines);
        }
        return out;
    }

    private String amount() {
        // Returns the bill total as displayed, such as "$ 20.00". It reads "" once the ticket is
        // cleared.
        return this.<TextView>view(R.id.billAmount).getText().toString();
    }

    private String latestMessage() {
        // Returns "" when no dialog has been shown or the latest has no txtMessage view. This lets
        // waitUntil conditions poll before the message dialog exists.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.txtMessage);
        return message == null ? "" : message.getText().toString();
    }

    private AlertDialog alert() {
        // The newest AlertDialog must exist and still be showing, so a test never acts on one that
        // has already closed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private void press(AlertDialog d, int which) {
        // Waiting for processing after the click lets the button's work settle before the ticket
        // or total is read.
        d.getButton(which).performClick();
        waitForProcessing();
    }

    @Test
    public void techThenServiceRingsUpATicketThatGoesToPayment() throws Exception {
        // Picking the tech before the service makes one complete line in one group, priced $20.00
        // for service 31.
        logInWithTechsIn(11);
        pickTech("ANNA");
        pickService("Classic Manicure");

        List<List<PaymentElement>> ticket = ticket();
        assertEquals(1, ticket.size());
        assertEquals(1, ticket.get(0).size());
        PaymentElement line = ticket.get(0).get(0);
        assertEquals("ANNA", line.getTech().getNickName());
        assertEquals(Long.valueOf(31), line.getService().getId());
        assertEquals("$ 20.00", amount());
        assertTrue(this.<TextView>view(R.id.billNo).getText().toString().startsWith("#"));

        // Payment opens FragmentPayment with the groups passed as a JSON string argument. The
        // single group's first element carries service 31.
        click(R.id.btnPayment);
        waitUntil(() -> current() instanceof FragmentPayment, 10000);
        JsonArray groups = JsonParser.parseString(current().getArguments().getString("paymentGroups")).getAsJsonArray();
        assertEquals(1, groups.size());
        assertEquals(31, groups.get(0).getAsJsonObject().getAsJsonArray("paymentElements").get(0).getAsJsonObject()
                .getAsJsonObject("service").get("id").getAsLong());
    }

    @Test
    public void fullScreenStationOpensTheFullMainScreenAndAClockInMakesATechActive() throws Exception {
        // Setting station profile 1 to full screen makes login open FragmentMainScreenFull.
        assertEquals("true", rest("POST", "/api/pos-machines/profile/save", "{\"id\":1,\"fullScreen\":true}"));
        logIn();
        assertTrue(current() instanceof FragmentMainScreenFull);

        GridView inactive = view(R.id.gridInactiveTech);
        // The loop records the position of the tech nicknamed ANNA among the inactive techs.
        int anna = -1;
        for (int i = 0; i < inactive.getCount(); i++) {
            if ("ANNA".equals(((Tech) inactive.getItemAtPosition(i)).getNickName())) {
                anna = i;
            }
        }
        // Long-pressing an inactive tech opens the clock-in dialog, which is then looked up by its
        // fragment tag.
        inactive.getOnItemLongClickListener().onItemLongClick(inactive, null, anna, 11);
        idle();
        DialogFragment clock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClockInClockOutHistoryDialog");
        // Typing employee id 0011 brings up the tech. The wait holds until the nickname and the
        // CLOCK IN label both show, and only then is the button pressed.
        this.<EditText>find(clock.getDialog(), R.id.empId).setText("0011");
        waitUntil(() -> "ANNA".equals(this.<TextView>find(clock.getDialog(), R.id.techNick).getText().toString())
                && "CLOCK IN".equals(this.<TextView>find(clock.getDialog(), R.id.btnCheckIn).getText().toString()), 10000);
        find(clock.getDialog(), R.id.btnCheckIn).performClick();
        // The clock-in writes one timelog and moves the tech into the active grid, so its count
        // becomes 1.
        waitUntil(() -> this.<GridView>view(R.id.gridActiveTech).getCount() == 1, 10000);
        assertEquals(1, server.records("timelogs").size());
        clock.dismiss();
        idle();

        pickTech("ANNA");
        pickService("Gel Manicure");
        assertEquals("$ 35.00", amount());
    }

    private <T extends View> T find(Dialog d, int id) {
        T v = d.findViewById(id);
        assertNotNull(v);
        return v;
    }

    @Test
    public void aServiceWhosePriceIsConfirmedKeepsItsPrice() throws Exception {
        // Gel Manicure's stored record is saved back through the bulk endpoint with plusAmount
        // set, before login, so the screen starts with the changed flag.
        com.google.gson.JsonObject gel = server.records("services").stream().filter(o -> "Gel Manicure".equals(o.get("name").getAsString())).findFirst().get();
        gel.addProperty("plusAmount", true);
        JsonArray changed = new JsonArray();
        changed.add(gel);
        assertFalse(rest("PUT", "/api/services/bulk", changed.toString()).startsWith("HTTP"));
        logInWithTechsIn(11);
        pickTech("ANNA");
        pickService("Gel Manicure");

        // Picking the service now opens a price dialog prefilled with its sale price. Accepting it
        // unchanged keeps 35.00 on the line and in the total.
        AlertDialog price = alert();
        assertEquals("35.00", this.<EditText>find(price, R.id.editTextDialogUserInput).getText().toString());
        press(price, AlertDialog.BUTTON_POSITIVE);
        assertEquals(35.0, ticket().get(0).get(0).getService().getSalePrice(), 0.001);
        assertEquals("$ 35.00", amount());
    }

    @Test
    public void quickServiceAmountKeepsItsCentsWhenADigitIsTypedBeforeThePoint() throws Exception {
        // Turning on quickSelectService in general setting 1 makes picking a tech open the quick
        // amount dialog straight away.
        com.google.gson.JsonObject setting = JsonParser.parseString(rest("GET", "/api/generalsetting/1", null)).getAsJsonObject();
        setting.addProperty("quickSelectService", true);
        rest("POST", "/api/generalsetting/setting", setting.toString());
        logInWithTechsIn(11);
        pickTech("ANNA");

        AlertDialog quick = alert();
        this.<EditText>find(quick, R.id.editExtraSaleName).setText("Nail Art");
        EditText amount = find(quick, R.id.editAmount);
        // Digits typed in turn fill from the cents up, so 1, 2, 3, 4 reads 12.34.
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            amount.append(digit);
        }
        assertEquals("12.34", amount.getText().toString());
        // the cursor put before the point, a 5 typed there
        amount.getText().insert(0, "5");
        // Inserting 5 at the front must give 512.34 rather than shift the digits again, and the
        // line must be priced 512.34.
        assertEquals("512.34", amount.getText().toString());
        press(quick, AlertDialog.BUTTON_POSITIVE);
        assertEquals(512.34, ticket().get(0).get(0).getService().getSalePrice(), 0.001);
    }

    @Test
    public void serviceThenTechAndAComboOfferedAndApplied() throws Exception {
        logInWithTechsIn(11);
        // A service picked before any tech gives a line with no tech. The tech picked next fills
        // that line and is then held for the services that follow.
        pickService("Classic Manicure");
        assertEquals(null, ticket().get(0).get(0).getTech());
        pickTech("ANNA");
        // The pedicure services appear in the grid only once the PEDICURE category is chosen.
        pickCategory("PEDICURE");
        // the held tech (multi-service selection) takes the next service
        pickService("Classic Pedicure");
        assertEquals("ANNA", ticket().get(0).get(1).getTech().getNickName());

        // With a manicure and a pedicure on the ticket, a combo offer comes up while the bill
        // still reads 20 + 30 = $50.00. Accepting it reprices the lines to 18 and 27, which gives
        // $45.00.
        AlertDialog combo = alert();
        assertEquals("$ 50.00", amount());
        press(combo, AlertDialog.BUTTON_POSITIVE);
        List<PaymentElement> lines = ticket().get(0);
        assertEquals(18.0, lines.get(0).getService().getSalePrice(), 0.001);
        assertEquals(27.0, lines.get(1).getService().getSalePrice(), 0.001);
        assertEquals("$ 45.00", amount());
    }

    @Test
    public void aComboWithAServiceTakenOutIsStillOfferedForTheServicesLeft() throws Exception {
        // the back office took Gel Manicure out of the combo: a deleted line, then the pedicure line saved again
        assertFalse(rest("POST", "/api/combo-service-details", "{\"name\":\"Gel Manicure\",\"salePrice\":30.0,"
                + "\"originalSalePrice\":35.0,\"deleted\":true,\"comboServiceDTO\":{\"id\":41},\"serviceDTO\":{\"id\":32}}")
                .startsWith("HTTP"));
        // Saves the second entry of the first combo's detail list back unchanged, so combo 41
        // keeps a live pedicure line beside the deleted Gel Manicure line.
        String pedicure = server.records("combo-services").get(0).getAsJsonArray("comboServieDetails").get(1).toString();
        assertFalse(rest("PUT", "/api/combo-service-details", pedicure).startsWith("HTTP"));
        logInWithTechsIn(11);
        pickService("Classic Manicure");
        pickTech("ANNA");
        pickCategory("PEDICURE");
        pickService("Classic Pedicure");

        // The offer still comes up and gives the same 18 + 27 = $45.00 as the full combo.
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        List<PaymentElement> lines = ticket().get(0);
        assertEquals(18.0, lines.get(0).getService().getSalePrice(), 0.001);
        assertEquals(27.0, lines.get(1).getService().getSalePrice(), 0.001);
        assertEquals("$ 45.00", amount());
    }

    @Test
    public void withAutoTechRotationOnAndNoTechInAServiceGoesOnTheTicketWithoutATech() throws Exception {
        // Turns auto tech rotation on through the MISC tab of general settings: save, confirm with
        // OK, wait for the success text, then dismiss it.
        logIn();
        openMenu(R.id.general_setting);
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentGeneralSetting && !busy(), 10000);
        click(R.id.btnMISC);
        waitUntil(() -> activity.findViewById(R.id.cbAutoTechRotation) != null && !busy(), 10000);
        this.<android.widget.CheckBox>view(R.id.cbAutoTechRotation).setChecked(true);
        click(R.id.btnSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(() -> "MISC Setting has been updated successfully.".equals(latestMessage()), 10000);
        ShadowDialog.getLatestDialog().dismiss();
        // Leaving settings shows a confirmation that must be accepted with OK before the main
        // screen returns.
        click(R.id.btnMainScreen);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(() -> current() instanceof FragmentMainScreen && activity.findViewById(R.id.gridService) != null, 10000);

        // With rotation on and no tech clocked in, the service line is added with no tech.
        pickService("Classic Manicure");
        PaymentElement line = ticket().get(0).get(0);
        assertEquals(Long.valueOf(31), line.getService().getId());
        assertEquals(null, line.getTech());
    }

    @Test
    public void addClientStartsASecondPaymentGroupAndBothGoToPayment() throws Exception {
        logInWithTechsIn(11, 12);
        pickTech("ANNA");
        pickService("Classic Manicure");
        // Add Client starts a second group, and the next tech and service go into it under a
        // different customer. The bill sums both groups: 20 + 35 = $55.00.
        click(R.id.btnAddClient);
        pickTech("BEN");
        pickService("Gel Manicure");

        List<List<PaymentElement>> ticket = ticket();
        assertEquals(2, ticket.size());
        assertEquals("BEN", ticket.get(1).get(0).getTech().getNickName());
        assertFalse(ticket.get(0).get(0).getCustomer().getFirstName().equals(ticket.get(1).get(0).getCustomer().getFirstName()));
        assertEquals("$ 55.00", amount());

        click(R.id.btnPayment);
        waitUntil(() -> current() instanceof FragmentPayment, 10000);
        // Both groups are passed on to payment.
        assertEquals(2, JsonParser.parseString(current().getArguments().getString("paymentGroups")).getAsJsonArray().size());
    }

    @Test
    public void splitNeedsTwoToFivePartsThatAddUpToThePrice() throws Exception {
        logInWithTechsIn(11);
        pickTech("ANNA");
        pickService("Gel Manicure");

        // A part count of 1 is refused inside the dialog, which stays open. That is why
        // performClick and idle are used here instead of press.
        click(R.id.btnSplitService);
        AlertDialog parts = alert();
        this.<EditText>find(parts, R.id.editTextDialogUserInput).setText("1");
        parts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Minimum number of services to split is 2.", this.<TextView>find(parts, R.id.textViewErrorMessage).getText().toString());

        // three parts, only the first priced: the parts miss the price and the split is undone
        this.<EditText>find(parts, R.id.editTextDialogUserInput).setText("3");
        parts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The count opens a second dialog with one price row per part. Only part 0 is set, to 10,
        // which cannot make up 35, so the total message shows and the line stays whole.
        splitPrice(alert(), 0, "10");
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(latestMessage().startsWith("Total split services"));
        assertEquals(1, ticket().get(0).size());
        assertEquals("Gel Manicure", ticket().get(0).get(0).getService().getName());

        // two parts: the second takes the rest
        click(R.id.btnSplitService);
        parts = alert();
        this.<EditText>find(parts, R.id.editTextDialogUserInput).setText("2");
        parts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With 2 parts and 20 entered in the first, the second takes 35 - 20 = 15, and the total
        // stays $35.00.
        splitPrice(alert(), 0, "20");
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        List<PaymentElement> lines = ticket().get(0);
        assertEquals(2, lines.size());
        assertEquals(20.0, lines.get(0).getService().getSalePrice(), 0.001);
        assertEquals(15.0, lines.get(1).getService().getSalePrice(), 0.001);
        assertEquals("$ 35.00", amount());
    }

    private void splitPrice(AlertDialog split, int part, String price) {
        // Row views exist only once the grid is laid out, hence the null check. The price field is
        // focused first, as when a user taps into it.
        GridView rows = find(split, R.id.serviceList);
        View row = rows.getChildAt(part);
        assertNotNull(row);
        EditText field = row.findViewById(R.id.text_servicePrice);
        field.requestFocus();
        field.setText(price);
        idle();
    }

    @Test
    public void additionalChargeAndProductSaleAddToTheTicket() throws Exception {
        logInWithTechsIn(11);
        pickTech("ANNA");
        pickService("Classic Manicure");

        // addService0 adds an Additional Charge line of 5 under the same tech: 20 + 5 = $25.00.
        click(R.id.addService0);
        AlertDialog charge = alert();
        this.<EditText>find(charge, R.id.editTextDialogUserInput).setText("5");
        press(charge, AlertDialog.BUTTON_POSITIVE);
        List<PaymentElement> lines = ticket().get(0);
        assertEquals(2, lines.size());
        assertEquals("Additional Charge", lines.get(1).getService().getName());
        assertEquals("ANNA", lines.get(1).getTech().getNickName());
        assertEquals("$ 25.00", amount());

        // A custom service of 7 with a deduction of 1 adds 7 to the bill: 25 + 7 = $32.00. Its
        // name is checked only as a prefix.
        click(R.id.addService);
        AlertDialog custom = alert();
        this.<EditText>find(custom, R.id.edtServiceName).setText("Nail Art");
        this.<EditText>find(custom, R.id.editTextDialogUserInput).setText("7");
        this.<EditText>find(custom, R.id.editDeduction).setText("1");
        press(custom, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ticket().get(0).get(2).getService().getName().startsWith("Nail Art"));
        assertEquals("$ 32.00", amount());

        // A product sale with no amount is refused inside the dialog. The 12.50 then goes to the
        // extras list instead of a ticket line: 32 + 12.50 = $44.50.
        click(R.id.btnExtraCharge);
        AlertDialog product = alert();
        product.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter amount!", this.<TextView>find(product, R.id.textViewErrorMessage).getText().toString());
        this.<EditText>find(product, R.id.editTextDialogUserInput).setText("12.50");
        press(product, AlertDialog.BUTTON_POSITIVE);
        ListView extras = view(R.id.listExtras);
        assertEquals(1, extras.getCount());
        assertEquals("$ 44.50", amount());
    }

    @Test
    public void deleteTakesOffTheSelectedLineAndDeleteAllEmptiesTheTicket() throws Exception {
        // Both services go to the one picked tech, so the bill is 20 + 35 = $55.00.
        logInWithTechsIn(11);
        pickTech("ANNA");
        pickService("Classic Manicure");
        pickService("Gel Manicure");
        assertEquals("$ 55.00", amount());

        GridView lines = ((LinearLayout) view(R.id.mainScreen_payment)).getChildAt(0).findViewById(R.id.gridPayment);
        lines.performItemClick(null, 0, lines.getItemIdAtPosition(0));
        idle();
        click(R.id.btnDelete);
        assertEquals(1, ticket().get(0).size());
        assertEquals("Gel Manicure", ticket().get(0).get(0).getService().getName());
        assertEquals("$ 35.00", amount());

        // Delete All asks for confirmation. Once it is accepted, the groups, the bill number and
        // the amount are all cleared.
        click(R.id.btnDeleteAll);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ticket().size());
        assertEquals("", this.<TextView>view(R.id.billNo).getText().toString());
        assertEquals("", amount());
    }

    @Test
    public void paymentIsRefusedForAnEmptyOrUnfinishedTicket() throws Exception {
        logInWithTechsIn(11);
        // Payment is refused with a message, first with nothing on the ticket, then with a tech
        // but no service. The screen stays on FragmentMainScreen.
        click(R.id.btnPayment);
        assertEquals("CANNOT make payment.\nPlease choose at least one element!", latestMessage());

        pickTech("ANNA");
        click(R.id.btnPayment);
        assertEquals("CANNOT make payment.\nPlease complete choosing service and tech!", latestMessage());
        assertTrue(current() instanceof FragmentMainScreen);

        // the screen is not left busy: the service still completes the line
        pickService("Classic Manicure");
        assertEquals("$ 20.00", amount());
    }

    @Test
    public void menuItemUnderPermissionAsksForThePasscode() throws Exception {
        // Enabling the permission for screen code S_SERV_MNGT puts the Service menu item behind a
        // passcode.
        assertFalse(rest("POST", "/api/generalsetting/permission", "[{\"screenCode\":\"S_SERV_MNGT\",\"enable\":true}]").startsWith("HTTP"));
        logIn();
        click(R.id.btnMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.dataInputs).isVisible());
        // The item is clicked through the popup's own listener, as tapping it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.service));
        idle();

        AlertDialog passcode = alert();
        // 1234 is refused, with the dialog left open and the screen unchanged. 8642 then opens
        // FragmentService.
        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("1234");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Incorrect passcode", this.<TextView>find(passcode, R.id.textViewErrorMessage).getText().toString());
        assertTrue(current() instanceof FragmentMainScreen);

        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("8642");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> current() instanceof FragmentService, 10000);
    }

    @Test
    public void aPasscodeTwoGivenStaffShareOpensTheMenuScreenOnce() throws Exception {
        // The fixture gives the S_SERV_MNGT passcode to two staff. A single entry of 4444 must
        // open the screen and close the passcode dialog.
        shareDanasPasscodeWithCindy("S_SERV_MNGT");
        logIn();
        openMenu(R.id.service);

        AlertDialog passcode = alert();
        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("4444");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> current() instanceof FragmentService, 10000);
        assertFalse(passcode.isShowing());
    }

    @Test
    public void techSummaryOpensOnTheTechsPasscode() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        // A daily record for tech 11 on station 1 is posted before login. Long-pressing the first
        // active tech then asks for a passcode, and 12345 is refused.
        rest("POST", "/api/tech-dailys", "{\"techId\":11,\"posId\":1,\"date\":\"" + now + "\",\"busy\":false,\"totalTrans\":1}");
        logInWithTechsIn(11);
        GridView active = view(R.id.gridActiveTech);
        active.getOnItemLongClickListener().onItemLongClick(active, null, 0, 11);
        idle();

        AlertDialog passcode = alert();
        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("12345");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Incorrect Last 5 of Mobile Number or PASSCODE",
                this.<TextView>find(passcode, R.id.textViewErrorMessage).getText().toString());

        // the last five of the tech's mobile number
        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("00111");
        // Once the passcode is accepted, the summary opens as a DialogFragment, found by its tag.
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentMainScreenDetail") != null, 10000);
        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentMainScreenDetail");
        assertTrue(detail.getDialog().isShowing());
    }

    @Test
    public void aWrongPasscodeForATechWithoutMobileNumberIsRefused() throws Exception {
        // Tech 11's record is saved without mobilePhone, leaving no number to compare against.
        // 12345 must still be refused with the same message.
        com.google.gson.JsonObject anna = server.records("teches").stream().filter(o -> o.get("id").getAsLong() == 11).findFirst().get();
        anna.remove("mobilePhone");
        assertFalse(rest("PUT", "/api/teches", anna.toString()).startsWith("HTTP"));
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        rest("POST", "/api/tech-dailys", "{\"techId\":11,\"posId\":1,\"date\":\"" + now + "\",\"busy\":false,\"totalTrans\":1}");
        logInWithTechsIn(11);
        GridView active = view(R.id.gridActiveTech);
        active.getOnItemLongClickListener().onItemLongClick(active, null, 0, 11);
        idle();

        AlertDialog passcode = alert();
        this.<EditText>find(passcode, R.id.editTextDialogUserInput).setText("12345");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Incorrect Last 5 of Mobile Number or PASSCODE",
                this.<TextView>find(passcode, R.id.textViewErrorMessage).getText().toString());
    }
}
