/*
 * Checks the report screens against records made on the test server or through the app itself.
 * sell() posts a paid cash bill directly over REST, with tech, customer-bill and turn-tracker
 * parts. Other tests first ring sales up through the payment screen, the card terminal, a gift
 * card refund or the customer display. openReport waits for a new fragment in the report
 * container, and viewReport then presses View and waits on ready() before labels and list rows are
 * read. Printing tests compare bytes written to the default serial port or to a loopback socket,
 * and restore in a finally block the static printer settings they change.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;
import com.symevan.serialport.SerialPort;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentBankcardVoidCancel;
import com.telrolio.app.fragment.FragmentFixTicketAdjTip;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.fragment.FragmentSearchTicket;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterUtils;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * Reports beyond revenue, tickets and payment breakdown: the other kinds sum the salon's stored
 * records; the customer report finds a customer, opens her visits and prints a ticket of hers.
 */
public class ReportsMoreTest extends AppTestBase {

    /** The serial port PrinterFactory prints on when the station names no printer. */
    private static final String DEFAULT_PRINTER = "/dev/ttyS4";

    /**
     * The ISO-style pattern with milliseconds and zone offset stamps bills and orders with the
     * current moment in the device's zone.
     */
    private static String iso(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(d);
    }

    /** Records today's paid walk-in visit of Jane's with Anna, as another station of the salon would. */
    private void sell(String billNo, double services, double tip, double extraCharge) throws Exception {
        // The amount paid is services plus tip plus extra charge, all in cash: sell("1-0001", 40,
        // 5, 0) pays 45.
        double paid = services + tip + extraCharge;
        String now = iso(new Date());
        String customer = "{\"id\":101,\"firstName\":\"Jane\",\"phone\":\"5550100201\"}";
        String tech = "{\"id\":11,\"nickName\":\"ANNA\"}";
        // The tech earns 60% of services, so 40 of services gives 24. The techBills payment adds
        // the tip, and the turn tracker records a completed walk-in.
        rest("POST", "/api/bills/create", "{\"billNo\":\"" + billNo + "\",\"posId\":1,\"status\":\"PAID\",\"date\":\"" + now
                + "\",\"subTotal\":" + services + ",\"extraCharge\":" + extraCharge + ",\"grandTotal\":" + paid
                + ",\"totalPayment\":" + paid + ",\"cash\":" + paid + ",\"tip\":" + tip + ",\"customer\":" + customer
                + ",\"techBills\":[{\"tech\":" + tech + ",\"subTotal\":" + services + ",\"earning\":" + services * 0.6
                + ",\"tip\":" + tip + ",\"payment\":" + (services + tip) + ",\"total\":" + services + "}]"
                + ",\"customerBills\":[{\"customer\":" + customer + ",\"subTotal\":" + services + ",\"total\":" + services
                + ",\"tip\":" + tip + ",\"discount\":0,\"promotion\":0,\"techNickName\":\"ANNA\",\"details\":[{\"serviceId\":1,"
                + "\"serviceName\":\"Classic Manicure\",\"servicePrice\":" + services + ",\"serviceDiscount\":0,\"techNick\":\"ANNA\","
                + "\"mainTech\":true,\"deleted\":false}]}]"
                + ",\"turnTrackers\":[{\"posId\":1,\"orderDate\":\"" + now + "\",\"type\":\"WI\",\"status\":\"COMPLETED\",\"customer\":"
                + customer + ",\"tech\":" + tech + "}]}");
    }

    private Fragment report() {
        // Reports live in their own container, separate from the fragment returned by current().
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentReport);
    }

    private boolean ready(AbstractFragment f) {
        // A report is ready when its sync flag is clear and no progress dialog is showing; a
        // fragment without a dialog counts as idle.
        return !f.sync.get() && (f.progressDialog == null || !f.progressDialog.isShowing());
    }

    private void openReports() {
        logIn();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);
    }

    /** Picks the report on the left and presses View over the range it proposes (today, or this cycle). */
    private AbstractFragment openReport(int reportButton) {
        // The previous fragment is kept so the wait can tell a newly opened report from the one
        // already shown.
        Fragment before = report();
        click(reportButton);
        waitUntil(() -> report() != null && report() != before && report().getView() != null, 10000);
        AbstractFragment f = (AbstractFragment) report();
        idle();
        return f;
    }

    private View viewReport(int reportButton) {
        AbstractFragment f = openReport(reportButton);
        click(R.id.btnView);
        waitUntil(() -> ready(f), 10000);
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static int rows(View root) {
        ListView list = root.findViewById(R.id.reportDetails);
        // A list whose adapter is not set yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private Dialog dialog(String tag) {
        // There are two waits, because the dialog fragment is added before its dialog exists and
        // is shown.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitUntil(() -> d.getDialog() != null && d.getDialog().isShowing(), 10000);
        return d.getDialog();
    }

    @Test
    public void otherReportKindsShowTheStoredRecordsTotals() throws Exception {
        // There are two bills: 40 with a 5 tip, and 20 with a 10 extra charge, paying 45 and 30
        // for 75 in all.
        sell("1-0001", 40, 5, 0);
        sell("1-0002", 20, 0, 10);
        // An appointment order for a second customer, which only the appointment report should
        // count.
        rest("POST", "/api/orders", "{\"posId\":1,\"orderDate\":\"" + iso(new Date()) + "\",\"type\":\"APPT\",\"status\":\"APPT\","
                + "\"customer\":{\"id\":102,\"firstName\":\"John\",\"phone\":\"5550100202\"},\"tech\":{\"id\":12,\"nickName\":\"BEN\"}}");
        openReports();

        View earnings = viewReport(R.id.btnSalonEarning);
        // 75.00 is paid in all. Payouts of 41.00 are the earnings 24 + 12 plus the 5.00 tip, and
        // the salon keeps 75 − 41 = 34.00.
        assertEquals("75.00", text(earnings, R.id.paymentSummaryLbl));
        assertEquals("41.00", text(earnings, R.id.techPayoutsLbl));
        assertEquals("34.00", text(earnings, R.id.salonEarningsLbl));
        assertEquals("2", text(earnings, R.id.totalTransSumLbl));

        View payouts = viewReport(R.id.btnTechPayouts);
        assertEquals("41.00", text(payouts, R.id.totalPayoutsLbl));
        // There is one row because both bills share the same tech.
        assertEquals(1, rows(payouts));

        View extras = viewReport(R.id.btnExtraCharge);
        assertEquals("10.00", text(extras, R.id.extraChargeSum));
        // Only the second bill carries an extra charge.
        assertEquals(1, rows(extras));

        View checkIns = viewReport(R.id.btnCheckIn);
        // The two rows are the two walk-in turn trackers.
        assertEquals(2, rows(checkIns));

        View appointments = viewReport(R.id.btnAppointment);
        // The single APPT order is both the total and the active count.
        assertEquals("1", text(appointments, R.id.totalItemsLbl));
        assertEquals("1", text(appointments, R.id.activeItemsLbl));
        assertEquals(1, rows(appointments));
    }

    @Test
    public void customerReportFindsACustomerByMobileAndPrintsHerTicket() throws Exception {
        sell("1-0001", 40, 5, 0);
        openReports();
        AbstractFragment customers = openReport(R.id.btnCustomer);
        // The mobile is keyed with hyphens while the stored phone has none, so the search must
        // match across the two forms.
        type(R.id.editKeyword, "555-010-0201");
        click(R.id.btnView);
        waitUntil(() -> ready(customers), 10000);
        assertEquals("1", text(customers.getView(), R.id.totalItemsLbl));
        ListView found = customers.getView().findViewById(R.id.reportDetails);
        assertEquals(1, found.getAdapter().getCount());

        // Clicking the row with its view, position and id opens the customer's profile dialog.
        found.performItemClick(found.getChildAt(0), 0, found.getAdapter().getItemId(0));
        Dialog profile = dialog("ReportCustomerDetail");
        assertEquals("Jane", ((TextView) profile.findViewById(R.id.textFirstName)).getText().toString());
        ListView visits = profile.findViewById(R.id.reportDetails);
        waitUntil(() -> visits.getChildCount() > 0, 10000);
        assertEquals(1, visits.getAdapter().getCount());

        visits.getChildAt(0).findViewById(R.id.btnViewReceipt).performClick();
        Dialog ticket = dialog("ReportCustomerBill");
        // 45.00 is the 40.00 service plus the 5.00 tip.
        assertEquals("45.00", ((TextView) ticket.findViewById(R.id.textTotalPayment)).getText().toString());
        // Only bytes written after this count belong to this print.
        int before = SerialPort.written(DEFAULT_PRINTER).length;
        ticket.findViewById(R.id.btnPrint).performClick();
        idle();
        byte[] all = SerialPort.written(DEFAULT_PRINTER);
        // ISO-8859-1 maps each byte to one character, so printer control bytes cannot break the
        // decoding.
        String printed = new String(all, before, all.length - before, StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("#1-0001"));
        // The price follows the service name after padding spaces, and (?s) lets the dot cross the
        // receipt's line breaks.
        assertTrue(printed, printed.matches("(?s).*1\\. Classic Manicure +40\\.00.*"));
        assertTrue(printed, printed.contains("Cash: $ 45.00"));
        assertTrue(printed, printed.contains("ANNA (1)"));
    }

    @Test
    public void customerReportFindsACustomerByAHyphenatedFirstName() throws Exception {
        // Renaming stored customer 101 gives a hyphenated first name to search for.
        JsonObject jane = server.records("customers").stream().filter(c -> c.get("id").getAsLong() == 101).findFirst().get();
        jane.addProperty("firstName", "Mary-Jane");
        server.save("customers", jane.toString());
        sell("1-0001", 40, 5, 0);
        openReports();
        AbstractFragment customers = openReport(R.id.btnCustomer);
        ((Spinner) customers.getView().findViewById(R.id.spinnerDate)).setSelection(2); // BY CUST FIRST
        // idle lets the spinner's selection take effect before the keyword is typed.
        idle();
        type(R.id.editKeyword, "Mary-Jane");
        click(R.id.btnView);
        waitUntil(() -> ready(customers), 10000);
        assertEquals(1, rows(customers.getView()));
    }

    @Test
    public void promotionReportListsTheCampaignCreatedToday() throws Exception {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}"); // the back office was paid for it
        logIn();
        openMenu(R.id.promotion);
        View pane = ((FragmentPromotion) current()).getContentPane();
        click(R.id.btnGenerateCode);
        // As in the promotion tests, the left button opens the form and the pane's button asks for
        // a code.
        pane.findViewById(R.id.btnGenerateCode).performClick();
        waitUntil(() -> ((TextView) pane.findViewById(R.id.edtPromoCode)).length() > 0, 10000);
        EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1000".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in as on the pad: 10.00
        }
        ((TextView) pane.findViewById(R.id.edtEffDate)).setText("01/01/2030");
        ((TextView) pane.findViewById(R.id.edtExpDate)).setText("12/31/2030");
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the stored promotion and for the screen to stop working before it
        // leaves.
        waitUntil(() -> !server.records("promotions").isEmpty() && !busy(), 10000);
        click(R.id.btnMainScreen);
        dialogWith(R.id.btnOK).findViewById(R.id.btnOK).performClick(); // "... back to the main screen?"
        waitUntil(() -> current() instanceof FragmentMainScreen, 10000);
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        View promotions = viewReport(R.id.btnPromotion);
        // The campaign saved today is the report's only item.
        assertEquals("1", text(promotions, R.id.totalItemLbl));
        assertEquals(1, rows(promotions));
    }

    @Test
    public void bankCardReportTotalsTheCardSale() throws Exception {
        JsonObject station = server.records("stations").get(0); // the station reaches its terminal over USB
        station.addProperty("commType", "USB");
        rest("POST", "/api/pos-machines/station/save", station.toString());
        // The second entry of the terminal's totals is read first, so the final check measures
        // only this test's change.
        long before = PaxTerminal.totals()[1];
        // 20.00 on a Mastercard, then a Gel Manicure (35.00) on a Visa with a 3.00 tip keyed on the terminal.
        ticketToPayment();
        PaxTerminal.presentCard(new PaxTerminal.Card("5454545454545454", "MIA ROSS"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        String first = completeSale().get("billNo").getAsString();
        // Tech grid position 0 and service grid position 1 build the second ticket, with a busy
        // wait after each tap.
        this.<GridView>view(R.id.gridActiveTech).performItemClick(null, 0, 0);
        waitUntil(() -> !busy(), 10000);
        this.<GridView>view(R.id.gridService).performItemClick(null, 1, 0);
        waitUntil(() -> !busy() && !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnPayment);
        waitUntil(() -> current() instanceof FragmentPayment && activity.findViewById(R.id.btnComplete) != null, 10000);
        PaxTerminal.Card visa = new PaxTerminal.Card("4111111111111111", "JANE DOE");
        visa.tipCents = 300;
        PaxTerminal.presentCard(visa);
        click(R.id.btnBankCardCredit);
        // 38.00 is the 35.00 ticket plus the 3.00 tip keyed on the terminal.
        waitUntil(() -> "38.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        confirmSale();
        // The second stored bill is this sale, kept for the void below.
        String second = server.records("bills").get(1).get("billNo").getAsString();
        // A 5.00 tip adjusted on the first: Fix Ticket > Adjust Tip, YES.
        openMenu(R.id.fixTicket);
        typeTicketNo(first);
        click(R.id.btnSearch);
        // A summary on the search fragment shows that the ticket was found.
        waitUntil(() -> ((FragmentSearchTicket) current()).summary != null, 10000);
        click(R.id.btnFixTicket);
        click(R.id.btnAdjustTip);
        FragmentFixTicketAdjTip adjust = (FragmentFixTicketAdjTip) current();
        click(R.id.btnSearch);
        waitUntil(() -> adjust.getSummary() != null, 10000);
        click(R.id.btnAddTip);
        type(R.id.editTipTotal, "500");
        click(R.id.btnApplyTip);
        click(R.id.btnAdjustPayment);
        pressPositive(); // "Are you sure to ADJUST this payment ?"
        // The adjusted tip must reach the first bill on the server before the test goes on.
        waitUntil(() -> server.records("bills").get(0).get("tip").getAsDouble() == 5.0, 15000);
        // Leaving for the main screen needs its confirmation answered; this is done twice below.
        Runnable mainScreen = () -> {
            click(R.id.btnMainScreen);
            dialogWith(R.id.btnOK).findViewById(R.id.btnOK).performClick(); // "... back to the main screen?"
            waitUntil(() -> current() instanceof FragmentMainScreen, 10000);
        };
        mainScreen.run();
        // The second voided: Bank Card, its number, Void.
        openMenu(R.id.bankCard);
        FragmentBankcardVoidCancel voids = (FragmentBankcardVoidCancel) current();
        typeTicketNo(second);
        click(R.id.btnSearch);
        waitUntil(() -> voids.getSummary() != null, 10000);
        click(R.id.btnVoidPayment);
        pressPositive();
        // A Void transaction record confirms that the terminal voided the second sale.
        waitUntil(() -> server.records("datacap-transactions").stream().anyMatch(t -> "Void".equals(t.get("tranCode").getAsString())), 15000);
        mainScreen.run();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        View cards = viewReport(R.id.btnBankCard);
        assertEquals(4, rows(cards)); // Sale, Sale, Adjust, Void
        // The counts are two sales, one adjust, one void and no cancel.
        assertEquals("2 1 1 0", text(cards, R.id.totalSaleLbl) + " " + text(cards, R.id.totalAdjustedLbl) + " "
                + text(cards, R.id.totalVoidLbl) + " " + text(cards, R.id.totalCancelledLbl));
        assertEquals("20.00", text(cards, R.id.totalSaleCredit)); // the terminal's batch: the void left it
        assertEquals("5.00", text(cards, R.id.totalSaleCreditTip)); // the adjusted tip, once
        assertEquals("20.00", text(cards, R.id.totalDeposit));
        // These are the voided second sale's 35.00 and its 3.00 tip.
        assertEquals("35.00", text(cards, R.id.totalVoid));
        assertEquals("3.00", text(cards, R.id.totalVoidTip));
        // 2500 cents is the first sale's 20.00 plus its 5.00 adjusted tip; the voided sale adds
        // nothing.
        assertEquals(before + 2500, PaxTerminal.totals()[1]); // the terminal's batch: 20.00 and its 5.00 tip
        ListView list = cards.findViewById(R.id.reportDetails);
        assertEquals("1", text(list.getChildAt(0), R.id.tbRowIndex)); // the row's number, not the station's 0
    }

    @Test
    public void techPayoutsSplitTheCommissionOfASaleIntoCheckAndCash() {
        ticketToPayment();
        payCash("2000");
        completeSale();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        View payouts = viewReport(R.id.btnTechPayouts);
        assertEquals(1, rows(payouts));
        // Runs of spaces are collapsed because the label pads its two parts.
        assertEquals("12.00 | 0.00", text(payouts, R.id.commPOSum).replaceAll(" +", " ")); // ANNA's 60 % of 20.00, by check
    }

    @Test
    public void giftCardReportShowsTheAllTimeTotalsBesideTheRange() {
        sellGiftCardWithTicket("87654321");
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        View cards = viewReport(R.id.btnGiftCard);
        assertEquals(1, rows(cards));
        assertEquals("50.00", text(cards, R.id.totalGCSalesDateRangeLbl));
        assertEquals("50.00", text(cards, R.id.totalGCSalesLbl)); // all the salon's cards, not only the range's
        assertEquals("50.00", text(cards, R.id.totalCurrentBalLbl));
    }

    @Test
    public void ticketReportShowsARefundOfPartOfACardAsWhatWasPaidOut() {
        sellGiftCardWithTicket("87654321"); // 50.00 on the card
        openMenu(R.id.giftcard);
        click(R.id.btnGiftCardVoid);
        AbstractFragment refund = (AbstractFragment) current();
        type(R.id.editGiftCardCode, "87654321");
        click(R.id.btnSearch);
        // The card field filling in shows that the gift card lookup finished.
        waitUntil(() -> this.<TextView>view(R.id.tvMSR).getText().length() > 0, 10000);
        payCash("2000"); // 20.00 of it refunded in cash, 30.00 stays on the card
        click(R.id.btnSubmit);
        pressPositive();
        waitUntil(() -> !refund.sync.get() && !busy(), 10000);
        ShadowDialog.getLatestDialog().dismiss(); // "Refund Giftcard Successfully!"
        click(R.id.btnMainScreen);
        // Here the return dialog is found by its message view.
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick();
        waitUntil(() -> current() instanceof FragmentMainScreen, 10000);
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        ListView rows = viewReport(R.id.btnTickets).findViewById(R.id.reportDetails);
        // Three rows are expected. The loop then finds the refund bill by its RF prefix instead of
        // assuming a position.
        waitUntil(() -> rows.getChildCount() == 3, 10000);
        int rf = 0;
        while (!((com.telrolio.app.model.Bill) rows.getAdapter().getItem(rf)).getBillNo().startsWith("RF")) {
            rf++;
        }
        rows.getChildAt(rf).findViewById(R.id.btnViewReceipt).performClick();
        Dialog receipt = dialog("ReportTicketGCRefundDetail");
        // 50.00 loaded minus 20.00 refunded leaves 30.00 on the card.
        assertEquals("$ 30.00", ((TextView) receipt.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("$ 20.00", ((TextView) receipt.findViewById(R.id.tvRefundAmount)).getText().toString());
    }

    @Test
    public void checkInReportShowsWhenAGuestCheckedInOnTheCustomersDisplay() {
        WindowPresenter.getInstance(activity).removePresenterScreen();
        // A landscape second display is added after any earlier presentation screen has been
        // removed, so the customer's display opens on it.
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp-land-mdpi");
        try {
            logIn();
            // displayed() reads views on the customer display, where textNotice starts a check-in.
            waitUntil(() -> displayed(R.id.textNotice) != null, 10000);
            displayed(R.id.textNotice).performClick();
            idle();
            Dialog checkIn = dialogWith(R.id.edtPhoneNumber);
            ((CheckBox) checkIn.findViewById(R.id.cbAgree)).setChecked(true);
            ((EditText) checkIn.findViewById(R.id.edtPhoneNumber)).setText("555-010-0288");
            checkIn.findViewById(R.id.keySubmit).performClick();
            waitUntil(() -> !busy() && displayed(R.id.edtFirstName) != null, 10000);
            ((EditText) displayed(R.id.edtFirstName)).setText("Lily");
            displayed(R.id.btnSubmit).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // "Are you sure to SUBMIT ...?"
            waitUntil(() -> !server.records("orders").isEmpty() && !busy(), 15000);
            openMenu(R.id.report);
            waitUntil(() -> current() instanceof FragmentReport, 10000);

            View checkIns = viewReport(R.id.btnCheckIn);
            assertEquals(1, rows(checkIns));
            ListView list = checkIns.findViewById(R.id.reportDetails);
            // The row shows today's date in MM/dd/yyyy, formatted with the US locale.
            assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), text(list.getChildAt(0), R.id.dateCheckIn));
        } finally {
            WindowPresenter.getInstance(activity).removePresenterScreen(); // a singleton of the process
        }
    }

    @Test
    public void customerReportShowsTheCustomerOfABillAndHowItWasPaid() throws Exception {
        // Student check-ins are enabled so the later check-in can mark a student.
        rest("POST", "/api/generalsetting/registersetting", "{\"posId\":1,\"requireFirstName\":true,\"enableStudent\":true}");
        ticketToPayment();
        click(R.id.btnEnterCust);
        Dialog customer = dialog("FragmentPaymentCustomer");
        AbsListView rows = customer.findViewById(R.id.customerList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1200, 600);
        View row = rows.getChildAt(0);
        ((EditText) row.findViewById(R.id.edtMobilePhone)).setText("5550100201");
        row.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "Jane".contentEquals(((EditText) row.findViewById(R.id.edtFirstName)).getText()), 10000);
        customer.findViewById(R.id.btnOk).performClick();
        idle();
        // 800 cents is 8.00 cash, which leaves 12.00 of the 20.00 ticket for the card.
        payCash("800");
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "12.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        completeSale();
        click(R.id.btnGuestListTurnTracker); // then Mia, a student, checks in for the first time
        click(R.id.btnCustomerCheckin);
        Dialog mia = dialogWith(R.id.edtMobile);
        ((EditText) mia.findViewById(R.id.edtMobile)).setText("555-010-0299");
        waitUntil(() -> !busy(), 10000);
        ((EditText) mia.findViewById(R.id.edtFirstName)).setText("Mia");
        ((CheckBox) mia.findViewById(R.id.cbYes)).setChecked(true); // "Student?"
        mia.findViewById(R.id.btnSubmit).performClick();
        idle();
        dialogWith(R.id.txtMessage).findViewById(R.id.btnOK).performClick(); // "Are you sure to SUBMIT ...?"
        waitUntil(() -> !server.records("orders").isEmpty() && !busy(), 15000);
        click(R.id.btnMainScreen);
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        AbstractFragment report = openReport(R.id.btnCustomer);
        this.<Spinner>view(R.id.spinnerDate).setSelection(0); // DATE TO DATE, today
        idle();
        click(R.id.btnView);
        waitUntil(() -> ready(report), 10000);
        View customers = report.getView();
        assertEquals("2", text(customers, R.id.totalItemsLbl)); // Jane, who paid, and Mia
        assertEquals("2", text(customers, R.id.firstTimeItemsLbl)); // the first visit of each
        assertEquals("1", text(customers, R.id.totalSTDs)); // Mia
        this.<Spinner>view(R.id.spinnerDate).setSelection(1); // BY CUST MOBILE
        idle();
        type(R.id.editKeyword, "555-010-0201");
        click(R.id.btnView);
        waitUntil(() -> ready(report), 10000);
        assertEquals("1", text(customers, R.id.totalItemsLbl));
        View students = (View) customers.findViewById(R.id.totalSTDs).getParent(); // the count of STU (student) customers
        assertEquals("Student Customers:", ((TextView) ((android.view.ViewGroup) students).getChildAt(0)).getText().toString());
        ListView found = customers.findViewById(R.id.reportDetails);
        found.performItemClick(found.getChildAt(0), 0, found.getAdapter().getItemId(0));
        Dialog profile = dialog("ReportCustomerDetail");
        // The wait is on the credit sum because the profile's totals fill in after the dialog
        // opens.
        waitUntil(() -> text(profile.getWindow().getDecorView(), R.id.textCreditSumLbl).equals("$ 12.00"), 10000);
        assertEquals("Jane", ((TextView) profile.findViewById(R.id.textFirstName)).getText().toString());
        assertEquals("$ 8.00", text(profile.getWindow().getDecorView(), R.id.textCashSumLbl));
        ListView visits = profile.findViewById(R.id.reportDetails);
        waitUntil(() -> visits.getChildCount() > 0, 10000);
        assertEquals("$ 8.00", text(visits.getChildAt(0), R.id.textCash)); // the ticket's row adds up to the totals
        assertEquals("$ 12.00", text(visits.getChildAt(0), R.id.textCreditCard));
    }

    @Test
    public void revenueDetailRowNamesTheNewCustomerPutOnTheTicket() {
        ticketToPayment();
        click(R.id.btnEnterCust);
        AbsListView rows = dialog("FragmentPaymentCustomer").findViewById(R.id.customerList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1200, 600);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edtMobilePhone)).setText("5550100277");
        rows.getChildAt(0).findViewById(R.id.btnSubmit).performClick();
        // An unknown mobile fills the first name with Unk, and its appearance shows the lookup has
        // ended.
        waitUntil(() -> "Unk".contentEquals(((EditText) rows.getChildAt(0).findViewById(R.id.edtFirstName)).getText()), 10000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edtFirstName)).setText("Rosa"); // a new customer
        dialog("FragmentPaymentCustomer").findViewById(R.id.btnOk).performClick();
        idle();
        payCash("2000");
        completeSale();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        ListView techs = viewReport(R.id.btnRevenue).findViewById(R.id.reportDetails);
        techs.performItemClick(techs.getChildAt(0), 0, techs.getAdapter().getItemId(0));
        ListView lines = dialog("ReportRevenueDetail").findViewById(R.id.reportDetails);
        waitUntil(() -> lines.getChildCount() > 0, 10000);
        assertEquals("Rosa", text(lines.getChildAt(0), R.id.custFirst));
        // The stored bare mobile is shown with hyphens in the detail row.
        assertEquals("555-010-0277", text(lines.getChildAt(0), R.id.custMobile));
    }

    @Test
    public void techsDaySummaryPrintsOnThePrinterTheStationNames() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The static width and bold size are saved so the finally block can restore them whatever
        // the test leaves behind.
        int maxLength = PrinterUtils.MAXLENGTH;
        double boldSize = PrinterUtils.BOLD_CHAR_SIZE;
        // Port 0 takes a free port on the loopback address, with a backlog of 10.
        try (ServerSocket printer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            startTcpPrinter(printer, received);
            printOnTcp("Payment", printer, maxLength);
            sell("1-0001", 40, 5, 0);
            sell("1-0002", 20, 0, 0);
            int serialBefore = SerialPort.written(DEFAULT_PRINTER).length;
            openReports();

            ListView techs = viewReport(R.id.btnRevenue).findViewById(R.id.reportDetails);
            techs.performItemClick(techs.getChildAt(0), 0, techs.getAdapter().getItemId(0));
            Dialog detail = dialog("ReportRevenueDetail");
            detail.findViewById(R.id.btnPrintSummary).performClick();
            waitUntil(() -> printed(received).contains("Total Services"), 10000);
            String printed = printed(received);
            assertTrue(printed, printed.contains("ANNA"));
            // Total Services of 60.00 is the tech's 40.00 and 20.00 across both bills.
            assertTrue(printed, printed.matches("(?s).*Total Services.*60\\.00.*"));
            // An unchanged serial count shows the print went to the TCP printer the station names.
            assertEquals("nothing on the serial port", serialBefore, SerialPort.written(DEFAULT_PRINTER).length);
        } finally {
            // Static settings outlive the test, so serial printing is put back for the tests that
            // follow.
            PrinterFactory.commType = "SERIAL";
            PrinterUtils.MAXLENGTH = maxLength;
            PrinterUtils.BOLD_CHAR_SIZE = boldSize;
        }
    }

    @Test
    public void techDailyDetailsPrintTheTarSlipOnTheTcpPrinter() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int maxLength = PrinterUtils.MAXLENGTH;
        double boldSize = PrinterUtils.BOLD_CHAR_SIZE;
        try (ServerSocket printer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            startTcpPrinter(printer, received);
            // A fixed width of 42 is passed here, not the saved width.
            printOnTcp("Payment", printer, 42);
            logIn();
            // the day's report: ANNA has 5.00 of TAR at counter
            com.telrolio.app.model.DayEndReport report = new com.telrolio.app.model.DayEndReport();
            // Only TAR at counter is set, so the slip shows 0.00 for TAR and 5.00 at counter.
            com.telrolio.app.model.RevenueDetail anna = new com.telrolio.app.model.RevenueDetail().setTarAtCounter(5.0);
            anna.setTechNick("ANNA");
            report.getRevenueDetails().add(anna);
            // The slip is printed straight from the model, without going through the report
            // screens.
            PrinterUtils.printTechDailyDetails(report, "DAY", com.telrolio.app.util.LocalDatabase.getInstance());
            waitUntil(() -> printed(received).contains("TAR / TAR COUNTER"), 10000);
            String printed = printed(received);
            assertTrue(printed, printed.matches("(?s).*TECH DAILY DETAILS.*TAR / TAR COUNTER.*ANNA.*0\\.00/5\\.00.*"));
        } finally {
            PrinterFactory.commType = "SERIAL";
            PrinterUtils.MAXLENGTH = maxLength;
            PrinterUtils.BOLD_CHAR_SIZE = boldSize;
        }
    }
}
