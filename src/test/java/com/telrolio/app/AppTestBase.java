package com.telrolio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.telrolio.app.util.ConfigUtil;
import com.telrolio.stub.server.Server;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the back-office stand-in on 127.0.0.1 and the app's MainActivity under Robolectric on the
 * station's 1920x1200 screen, pointed at that server, and signs in as the program's user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp-land-mdpi")
public abstract class AppTestBase {

    public static final String CLIENT_ID = "demo-salon-pos1";
    public static final String VERIFY_CODE = "verify-2468";
    public static final String USER = "owner";
    public static final String PASSWORD = "owner123";

    static {
        // Spinners tell their listener of a selection after layout, as on a device, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    protected Server server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private Thread.UncaughtExceptionHandler handlerBeforeApp;

    @Before
    public void startApp() {
        handlerBeforeApp = Thread.getDefaultUncaughtExceptionHandler();
        server = Server.start(0, 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pointAtServer();
    }

    private void pointAtServer() {
        ConfigUtil.REST_SERVICE_URI = server.getRestUri();
        ConfigUtil.AUTH_SERVER_URI = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
        ConfigUtil.WS_END_POINT = server.getWsEndPoint();
    }

    /** Starts the back office again from the seed data without the collection, as a salon that has none of it yet. */
    protected void restartServerWithout(String collection) throws java.io.IOException {
        server.stop();
        com.google.gson.JsonObject seed;
        try (java.io.Reader r = new java.io.InputStreamReader(Server.class.getResourceAsStream("/seed.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            seed = com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
        }
        seed.getAsJsonObject("collections").remove(collection);
        server = Server.start(new java.io.ByteArrayInputStream(seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)), 0, 0);
        pointAtServer();
    }

    @After
    public void stopApp() {
        // Each test is a new run of the app: no session, models bound to this test's files or socket carry over.
        controller.pause().stop().destroy();
        com.telrolio.app.util.LocalDatabase.getInstance().closeSessionLocal();
        ConfigUtil.LOGIN_STATUS = false;
        server.stop();
        // A new process has no handler of an earlier run: a late STOMP event of this run, handled while
        // the next test sets up, is printed and doesn't end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(handlerBeforeApp);
    }

    /** Types the seeded credentials into the login screen, presses Login and waits for the main screen. */
    protected void logIn() {
        type(R.id.username, USER);
        type(R.id.password, PASSWORD);
        type(R.id.clientId, CLIENT_ID);
        type(R.id.secretId, VERIFY_CODE);
        click(R.id.btnLogin);
        waitUntil(() -> ConfigUtil.LOGIN_STATUS && current() != null
                && !(current() instanceof com.telrolio.app.fragment.FragmentLogin), 30000);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        T v = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    protected void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /** A ticket's number in the three boxes of a search screen. */
    protected void typeTicketNo(String no) {
        type(R.id.textTicketNo, no.substring(0, 4));
        type(R.id.textTicketNo2, no.substring(4, 7));
        type(R.id.textTicketNo3, no.substring(7));
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 60000); // a loaded or small machine is slow
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Calls the stand-in server as another station would, signed in as the seeded user (no token
     * for /oauth/token itself, which takes a form body); returns the body, or "HTTP n" on an error.
     */
    protected String rest(String method, String path, String body) throws java.io.IOException {
        String url = server.getRestUri() + path;
        if (!path.startsWith("/oauth/token")) {
            String token = com.google.gson.JsonParser.parseString(rest("POST", "/oauth/token", "grant_type=password&username="
                    + USER + "&password=" + PASSWORD + "&client_id=" + CLIENT_ID + "&client_secret=" + VERIFY_CODE))
                    .getAsJsonObject().get("access_token").getAsString();
            url += (path.contains("?") ? "&" : "?") + "access_token=" + token;
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 400) {
            return "HTTP " + c.getResponseCode();
        }
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * As the back office would: Cindy (13) works the front desk too and shares Dana's (14)
     * passcode 4444, and both are given the screen.
     */
    protected void shareDanasPasscodeWithCindy(String screenCode) throws java.io.IOException {
        com.google.gson.JsonObject cindy = server.records("teches").stream().filter(t -> t.get("id").getAsLong() == 13).findFirst().get();
        cindy.addProperty("techType", "BOTH");
        cindy.addProperty("passcode", "4444");
        server.save("teches", cindy.toString());
        rest("POST", "/api/generalsetting/permission", "[{\"screenCode\":\"" + screenCode + "\",\"enable\":true,\"access\":["
                + "{\"techId\":13,\"screenCode\":\"" + screenCode + "\",\"assign\":true},"
                + "{\"techId\":14,\"screenCode\":\"" + screenCode + "\",\"assign\":true}]}]");
    }

    /** Presses the main screen's Menu button and picks the item, as the user would. */
    protected void openMenu(int itemId) {
        click(R.id.btnMenu);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Clocks ANNA in, rings up her first service (20.00) and presses PAYMENT. */
    protected void ticketToPayment() {
        logIn();
        clockInAnna();
        this.<android.widget.GridView>view(R.id.gridActiveTech).performItemClick(null, 0, 0);
        waitForProcessing();
        this.<android.widget.GridView>view(R.id.gridService).performItemClick(null, 0, 0);
        waitForProcessing();
        waitUntil(() -> !((com.telrolio.app.fragment.AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnPayment);
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentPayment && activity.findViewById(R.id.btnComplete) != null, 10000);
    }

    /** Clocks ANNA in by her employee id from the main screen's inactive techs. */
    protected void clockInAnna() {
        android.widget.GridView inactive = view(R.id.gridInactiveTech);
        inactive.getOnItemLongClickListener().onItemLongClick(inactive, null, 0, 0);
        idle();
        android.support.v4.app.DialogFragment clock = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ClockInClockOutHistoryDialog");
        ((EditText) clock.getDialog().findViewById(R.id.empId)).setText("0011");
        waitUntil(() -> "ANNA".contentEquals(((android.widget.TextView) clock.getDialog().findViewById(R.id.techNick)).getText()), 10000);
        clock.getDialog().findViewById(R.id.btnCheckIn).performClick();
        waitUntil(() -> this.<android.widget.GridView>view(R.id.gridActiveTech).getCount() == 1, 10000);
        clock.dismiss();
        idle();
    }

    /** Completes the sale on the payment screen, declines the customer copy, waits for the main screen; returns the bill. */
    protected com.google.gson.JsonObject completeSale() {
        confirmSale();
        org.junit.Assert.assertEquals(1, server.records("bills").size());
        return server.records("bills").get(0);
    }

    /** Presses Complete on the payment screen, confirms, declines the customer copy and waits for the main screen. */
    protected void confirmSale() {
        confirmSale(R.id.btnCancel);
    }

    /** Presses Complete on the payment screen, confirms, answers the customer copy with this button (btnOK prints it) and waits for the main screen. */
    protected void confirmSale(int answer) {
        click(R.id.btnComplete);
        pressPositive();
        waitUntil(() -> {
            android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
            return message != null && message.getText().toString().contains("Customer Receipt");
        }, 15000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentMainScreen, 10000);
    }

    /** Sells a 50.00 gift card to the card with this MSR id with ANNA's ticket, paid 70.00 in cash; returns the bill. */
    protected com.google.gson.JsonObject sellGiftCardWithTicket(String msrId) {
        ticketToPayment();
        click(R.id.btnGiftCardSales);
        android.view.View form = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FragmentPaymentGCSales")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edtMSRRecipient)).setText(msrId);
        form.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> !((android.widget.TextView) form.findViewById(R.id.edtRemainBal)).getText().toString().isEmpty(), 10000);
        ((EditText) form.findViewById(R.id.edtRefillBal)).setText("5000");
        form.findViewById(R.id.btnAddRecipient).performClick();
        idle();
        form.findViewById(R.id.btnSubmit).performClick();
        idle();
        payCash("7000");
        return completeSale();
    }

    /** The time in the open time grid of a booking screen. */
    protected static android.widget.TextView slot(String time) {
        android.widget.GridView grid = dialogWith(R.id.gridTimesAbove).findViewById(R.id.gridTimesAbove);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.widget.TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTime);
            if (time.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no slot " + time);
    }

    /** Pays the amount (in cents, as typed on the pad) in cash. */
    protected void payCash(String cents) {
        click(R.id.btnCash);
        type(R.id.paymentAmount, cents);
        click(R.id.btnEnter);
    }

    /** Lets the main screen's background tasks (customer detection, bill number) finish. */
    protected void waitForProcessing() {
        waitUntil(() -> !busy(), 10000);
    }

    /** Whether a progress dialog is showing. */
    protected static boolean busy() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A view on the customer's display, or null. */
    protected static View displayed(int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.Presentation && d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** The last showing dialog that holds the view. */
    protected static android.app.Dialog dialogWith(int id) {
        android.app.Dialog found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    protected void pressPositive() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Listens on the socket as a TCP receipt printer: every connection's bytes go into received. */
    /** Has the back office set the station's printer for this function to the TCP printer on this socket, at this width. */
    protected void printOnTcp(String function, java.net.ServerSocket printer, int maxLen) throws java.io.IOException {
        com.google.gson.JsonObject station = server.records("stations").get(0);
        station.addProperty("printerSettings", "[{\"id\":1,\"functionName\":\"" + function + "\",\"printerInfo\":{\"id\":1,"
                + "\"name\":\"Office\",\"commType\":\"TCP\",\"destIP\":\"127.0.0.1\",\"destPort\":" + printer.getLocalPort()
                + ",\"maxLen\":" + maxLen + "}}]");
        assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).startsWith("{"));
    }

    /** What the TCP printer of startTcpPrinter has received so far. */
    protected static String printed(java.io.ByteArrayOutputStream received) {
        synchronized (received) {
            return received.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    protected static void startTcpPrinter(java.net.ServerSocket printer, java.io.ByteArrayOutputStream received) {
        new Thread(() -> {
            while (!printer.isClosed()) {
                try (java.net.Socket s = printer.accept(); java.io.InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        synchronized (received) {
                            received.write(buf, 0, n);
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }
}
