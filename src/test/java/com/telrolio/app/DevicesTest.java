/*
 * Drives the receipt, cash drawer and card reader through the app's screens, then checks what each
 * device library recorded: bytes written to the serial port, bytes a local TCP socket receives,
 * lines and drawer opens on the PAX classes, and printed bytes and drawer opens on the Elo
 * classes. Printer choice lives in static fields of PrinterFactory, PrinterUtils and ConfigUtil,
 * so @Before clears the cached port fields by reflection and @After puts back the types, widths
 * and devices. Each check reads only what a recorder gained after a length taken before the
 * action, so output from earlier tests does not count.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elo.device.DeviceManager;
import com.elo.device.enums.EloPlatform;
import com.elo.device.peripherals.CashDrawer;
import com.elo.device.peripherals.Printer;
import com.google.gson.JsonObject;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PaxTerminal;
import com.pax.poslink.peripheries.POSLinkCashDrawer;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.symevan.serialport.SerialPort;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.msr900.MSR900Device;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Devices driven from the screens: the receipt and cash drawer after a cash sale on each kind of
 * printer the station's setting picks (default serial, TCP, PAX E800, Elo), the main screen's Open
 * Cash Drawer, and the MSR900 card reader on the clock-in dialog.
 */
public class DevicesTest extends AppTestBase {

    /** The serial port PrinterFactory falls back on when the station names no printer. */
    private static final String DEFAULT_PRINTER = "/dev/ttyS4";
    /**
     * The bytes the tests look for in printed output as a drawer opening; kicksDrawer searches for
     * them as ISO-8859-1 text.
     */
    private static final byte[] DRAWER_KICK = {0x1B, 0x70, 0x00};

    private int maxLength;
    private double boldSize;

    /** Each test is a new run of the app: no printer port opened by an earlier one. */
    @Before
    public void newRunOfPrinters() throws Exception {
        // Both PrinterFactory statics are set to null, so the next print opens its port anew
        // instead of reusing one from an earlier test.
        for (String name : new String[]{"outputStream", "serialPort"}) {
            java.lang.reflect.Field f = PrinterFactory.class.getDeclaredField(name);
            f.setAccessible(true);
            // The receiver is null because both fields are static.
            f.set(null, null);
        }
        maxLength = PrinterUtils.MAXLENGTH;
        boldSize = PrinterUtils.BOLD_CHAR_SIZE;
    }

    @After
    public void leaveNoDevices() {
        // Each line undoes a setting that some test changes: the Elo platform, the printer adapter
        // and comm type, the station type, the unplugged serial port, the two widths and the card
        // reader's state.
        DeviceManager.runOn(null, false);
        PrinterFactory.apiAdapter = null;
        PrinterFactory.commType = "SERIAL";
        ConfigUtil.APP_TYPE = StationType.STATION_156.name();
        SerialPort.unplug(DEFAULT_PRINTER, false);
        PrinterUtils.MAXLENGTH = maxLength;
        PrinterUtils.BOLD_CHAR_SIZE = boldSize;
        MSR900Device.erase();
    }

    /** Opens the clock-in dialog from the inactive techs, as a long press does. */
    private DialogFragment clockInDialog() {
        GridView inactive = view(R.id.gridInactiveTech);
        // A null view at position 0 with id 0 stands for the first inactive tech.
        inactive.getOnItemLongClickListener().onItemLongClick(inactive, null, 0, 0);
        // idle lets the dialog fragment be committed before it is looked up by tag.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClockInClockOutHistoryDialog");
    }

    /** Clocks ANNA in, rings up her first service, pays it in cash, confirms and prints the customer copy. */
    private void cashSale() {
        logIn();
        clockInAnna();
        // The first active tech, then the first service, fill the ticket that btnPayment opens.
        this.<GridView>view(R.id.gridActiveTech).performItemClick(null, 0, 0);
        idle();
        this.<GridView>view(R.id.gridService).performItemClick(null, 0, 0);
        idle();
        click(R.id.btnPayment);
        // Waits for both the payment fragment and its Complete button, because the fragment can
        // become current before its views exist.
        waitUntil(() -> current() instanceof FragmentPayment && activity.findViewById(R.id.btnComplete) != null, 10000);
        payCash("2000");
        completeAndPrintCustomerCopy();
    }

    /** Completes the paid sale, confirms, prints the customer copy and waits for the main screen. */
    private void completeAndPrintCustomerCopy() {
        click(R.id.btnComplete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Asked as "PRINT Customer Receipt?" (OK), or on an S300 / PAX E800 with a choice of copies.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && (ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null
                || button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CUSTOMER") != null), 20000);
        Dialog ask = ShadowDialog.getLatestDialog();
        View ok = ask.findViewById(R.id.btnOK);
        (ok != null ? ok : button(ask.getWindow().getDecorView(), "CUSTOMER")).performClick();
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentMainScreen, 15000);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals label exactly;
     * returns null when none matches.
     */
    private static View button(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
            return v;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = button(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(byte[] all, int from) {
        // ISO-8859-1 maps each byte to one char, so offsets taken from byte lengths match the text
        // and control bytes survive for kicksDrawer.
        return new String(all, from, all.length - from, StandardCharsets.ISO_8859_1);
    }

    private static boolean kicksDrawer(String printed) {
        return printed.contains(new String(DRAWER_KICK, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void cashSalePrintsOnTheDefaultPrinterAndOpensItsDrawer() {
        // Offset into the port's recorded bytes, so only this sale's output is checked.
        int before = SerialPort.written(DEFAULT_PRINTER).length;
        cashSale();
        String printed = text(SerialPort.written(DEFAULT_PRINTER), before);
        assertTrue(printed, printed.contains("CUSTOMER COPY"));
        assertTrue(printed, printed.contains("Classic Manicure"));
        // (?s) lets the dot match line breaks, so Cash and 20.00 may sit on different lines.
        assertTrue(printed, printed.matches("(?s).*Cash.*20\\.00.*"));
        assertTrue("drawer kick sent", kicksDrawer(printed));
        assertEquals(1, server.records("bills").size());
    }

    @Test
    public void stationTcpPrinterTakesTheReceiptAtItsWidth() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (ServerSocket printer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            startTcpPrinter(printer, received);
            printOnTcp("Payment", printer, 32);
            int serialBefore = SerialPort.written(DEFAULT_PRINTER).length;
            cashSale();
            // The socket is filled on another thread, so the test polls until the customer copy
            // and the Cash line have both arrived.
            waitUntil(() -> printed(received).contains("CUSTOMER COPY") && printed(received).contains("Cash"), 10000);
            String printed = printed(received);
            assertTrue(kicksDrawer(printed));
            String line = printed.lines().filter(l -> l.contains("Classic Manicure")).findFirst().orElse("");
            // Bytes 0x00 to 0x1f are removed before measuring, so the printable width of the
            // service line must equal the 32 given to printOnTcp.
            assertEquals(line, 32, line.replaceAll("[\\x00-\\x1f]", "").length());
            // An unchanged serial length shows that the whole receipt went only to the TCP
            // printer.
            assertEquals("nothing on the serial port", serialBefore, SerialPort.written(DEFAULT_PRINTER).length);
        }
    }

    @Test
    public void aTemporaryCopyOnATcpPrinterLeavesTheDefaultPrinterWorking() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (ServerSocket printer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            startTcpPrinter(printer, received);
            printOnTcp("Temporary", printer, 42);
            logIn();
            int before = SerialPort.written(DEFAULT_PRINTER).length;
            // Before any TCP print, the drawer button still sends the kick bytes to the serial
            // printer.
            click(R.id.btnOpenCashier);
            assertTrue("drawer kick sent", kicksDrawer(text(SerialPort.written(DEFAULT_PRINTER), before)));
            clockInAnna();
            this.<GridView>view(R.id.gridActiveTech).performItemClick(null, 0, 0);
            idle();
            this.<GridView>view(R.id.gridService).performItemClick(null, 0, 0);
            idle();
            click(R.id.btnPayment);
            waitUntil(() -> current() instanceof FragmentPayment && activity.findViewById(R.id.btnComplete) != null, 10000);
            click(R.id.btnPrintCR);   // before payment: the temporary copy
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Print Receipt").performClick();
            idle();
            AlertDialog queue = (AlertDialog) ShadowDialog.getLatestDialog();
            // The queue question may not appear; it is dismissed only when it is showing and has a
            // negative button.
            if (queue.isShowing() && queue.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                queue.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // not added to the queue
                idle();
            }
            waitUntil(() -> printed(received).contains("TEMPORARY COPY"), 10000);
            int serialBefore = SerialPort.written(DEFAULT_PRINTER).length;
            payCash("2000");
            completeAndPrintCustomerCopy();
            // After the temporary copy went to TCP, the customer copy and the kick go to the
            // serial port again, so the TCP choice did not stay in place.
            String printed = text(SerialPort.written(DEFAULT_PRINTER), serialBefore);
            assertTrue(printed, printed.contains("CUSTOMER COPY"));
            assertTrue("drawer kick sent", kicksDrawer(printed));
        }
    }

    @Test
    public void paxE800PrintsOnItsTerminalAndOpensItsDrawer() {
        ConfigUtil.APP_TYPE = StationType.PAXE800.name();
        // Offsets into the PAX printer's line list and drawer count, so only this sale is
        // measured.
        int lines = POSLinkPrinter.printedLines.size();
        int opens = POSLinkCashDrawer.openCount();
        int serialBefore = SerialPort.written(DEFAULT_PRINTER).length;
        cashSale();
        // Lines are joined with no separator for the wait and with newlines for the assertion
        // message.
        waitUntil(() -> String.join("", POSLinkPrinter.printedLines.subList(lines, POSLinkPrinter.printedLines.size())).contains("CUSTOMER COPY"), 10000);
        String printed = String.join("\n", POSLinkPrinter.printedLines.subList(lines, POSLinkPrinter.printedLines.size()));
        assertTrue(printed, printed.contains("CUSTOMER COPY"));
        assertTrue(printed, printed.contains("Classic Manicure"));
        // Exactly one drawer open on the terminal and no kick bytes on the serial port.
        assertEquals(opens + 1, POSLinkCashDrawer.openCount());
        assertFalse(kicksDrawer(text(SerialPort.written(DEFAULT_PRINTER), serialBefore)));
    }

    @Test
    public void paxE800CardReceiptLabelsTheTransactionId() {
        ConfigUtil.APP_TYPE = StationType.PAXE800.name();
        int lines = POSLinkPrinter.printedLines.size();
        ticketToPayment();
        // Presents the card that the terminal reads when the credit button starts the payment.
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        // The credit field reads 20.00 once the card payment covers the whole ticket.
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        // The refNo of the first transaction the server recorded; the receipt must label it Trans
        // ID, never TID.
        String refNo = server.records("datacap-transactions").get(0).get("refNo").getAsString();
        completeAndPrintCustomerCopy();
        waitUntil(() -> String.join("", POSLinkPrinter.printedLines.subList(lines, POSLinkPrinter.printedLines.size())).contains("CUSTOMER COPY"), 10000);
        String printed = String.join("\n", POSLinkPrinter.printedLines.subList(lines, POSLinkPrinter.printedLines.size()));
        assertTrue(printed, printed.contains("-Trans ID: " + refNo));
        assertFalse(printed, printed.contains("-TID: " + refNo));
    }

    @Test
    public void eloRegisterPrintsOnItsPrinterAndOpensItsDrawer() {
        // An Elo PayPoint 2 with no serial printer port: the login screen picks the Elo peripherals.
        DeviceManager.runOn(EloPlatform.PAYPOINT_2, false);
        SerialPort.unplug(DEFAULT_PRINTER, true);
        // Recreating the activity runs the login screen again with the Elo platform set, and the
        // activity field is refreshed to the new instance.
        controller.recreate();
        activity = controller.get();
        // The addresses are pointed at the test server again after the recreate.
        ConfigUtil.REST_SERVICE_URI = server.getRestUri();
        ConfigUtil.AUTH_SERVER_URI = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
        ConfigUtil.WS_END_POINT = server.getWsEndPoint();
        int before = Printer.printed().length;
        int opens = CashDrawer.openCount();
        cashSale();
        String printed = text(Printer.printed(), before);
        assertTrue(printed, printed.contains("CUSTOMER COPY"));
        assertTrue(printed, printed.contains("Classic Manicure"));
        assertEquals(opens + 1, CashDrawer.openCount());
    }

    @Test
    public void openCashDrawerAsksForAStaffPasscode() throws Exception {
        // Gives tech 14 access to the S_CASHIER_DRAW screen, so the drawer button asks for a
        // passcode.
        assertFalse(rest("POST", "/api/generalsetting/permission", "[{\"moduleCode\":\"MAIN\",\"screenCode\":\"S_CASHIER_DRAW\","
                + "\"screenName\":\"Cash Drawer\",\"enable\":true,\"access\":[{\"moduleCode\":\"MAIN\",\"screenCode\":\"S_CASHIER_DRAW\","
                + "\"techId\":14,\"assign\":true}]}]").startsWith("HTTP"));
        logIn();
        int before = SerialPort.written(DEFAULT_PRINTER).length;
        click(R.id.btnOpenCashier);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passcode = ask.findViewById(R.id.editTextDialogUserInput);
        passcode.setText("9999");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong passcode keeps the dialog open with an error message and sends no kick bytes.
        assertTrue(ask.isShowing());
        assertEquals("Incorrect passcode", ((TextView) ask.findViewById(R.id.textViewErrorMessage)).getText().toString());
        assertFalse(kicksDrawer(text(SerialPort.written(DEFAULT_PRINTER), before)));
        // The same offset covers both tries, so kick bytes found now must come from this second,
        // accepted passcode.
        passcode.setText("4444");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertTrue(kicksDrawer(text(SerialPort.written(DEFAULT_PRINTER), before)));
    }

    @Test
    public void swipedCardClocksItsTechInAndAStrangeCardIsRefused() {
        logIn();
        DialogFragment clock = clockInDialog();
        Dialog dialog = clock.getDialog();
        EditText msr = dialog.findViewById(R.id.msrId);
        // The swipe is queued before the click that reads it.
        MSR900Device.swipe("999999999", "999999999", null);
        msr.performClick();
        idle();
        // The unknown card leaves the nickname blank and brings up a message dialog.
        assertEquals("", ((TextView) dialog.findViewById(R.id.techNick)).getText().toString());
        assertEquals("Please check the MSR ID.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        MSR900Device.swipe("200000012", "200000012", null);
        msr.performClick();
        waitUntil(() -> "BEN".contentEquals(((TextView) dialog.findViewById(R.id.techNick)).getText()), 10000);
        // The nine digits are shown in 3-2-4 groups: 200000012 becomes 200-00-0012.
        assertEquals("200-00-0012", msr.getText().toString());
        dialog.findViewById(R.id.btnCheckIn).performClick();
        // After check-in the active grid holds exactly one tech.
        waitUntil(() -> this.<GridView>view(R.id.gridActiveTech).getCount() == 1, 10000);
    }

    // The PAX terminal's own files and reports.

    @Test
    public void cardPaymentKeepsItsRecoveryFileInTheAppsOwnCache() {
        ConfigUtil.APP_TYPE = StationType.PAXE800.name();
        ticketToPayment();
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        // The file is polled for after the approval, then checked to be absent from the external
        // cache.
        waitUntil(() -> new File(activity.getCacheDir(), "Payments/data").exists(), 10000);
        assertFalse(new File(activity.getExternalCacheDir(), "Payments/data").exists());
    }

    @Test
    public void batchSummaryOfAnUnreachableTerminalIsMarkedAsAnError() throws Exception {
        JsonObject station = server.records("stations").get(0);
        station.addProperty("commType", "USB");
        // The server's reply echoing USB confirms the station was saved with the new commType.
        assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).contains("USB"));
        logIn();
        // The link to the terminal as the Payment Integration page saves it: TCP, with no address yet.
        String ini = activity.getFilesDir().getAbsolutePath() + "/" + SettingINI.FILENAME;
        CommSetting comm = SettingINI.getCommSettingFromFile(ini);
        comm.setType("TCP");
        // An empty destination IP leaves the terminal unreachable, so the batch summary must
        // report Error.
        comm.setDestIP("");
        SettingINI.saveCommSettingToFile(ini, comm);
        openMenu(R.id.bankCard);
        click(R.id.btnSettlement);
        waitUntil(() -> server.records("datacap-settlements").stream()
                .anyMatch(s -> "notifyBatchSummary".equals(s.get("kind").getAsString())), 15000);
        JsonObject summary = server.records("datacap-settlements").stream()
                .filter(s -> "notifyBatchSummary".equals(s.get("kind").getAsString())).findFirst().get();
        // cmdStatus is read only when it is present, so a missing field fails the assertion with
        // the summary as its message instead of throwing.
        assertEquals(summary.toString(), "Error", summary.has("cmdStatus") ? summary.get("cmdStatus").getAsString() : null);
    }
}
