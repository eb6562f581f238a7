/*
 * Drives the Reports screens of a logged-in station against the test back office. Tests seed paid
 * tickets or permissions through REST calls, or sell on the register screens. They then open a
 * report, enter dates and press View, and read the totals, rows and dialogs that the fragments
 * fill in. Loading is asynchronous, as the sync flag and progress dialog show, so every step waits
 * for the fragment in the report pane to finish. Detail, compare and receipt dialogs are found by
 * their fragment tags, and mail is checked by polling the back office's outbox.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.fragment.report.ReportRevenue;
import com.telrolio.app.fragment.report.ReportTicket;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.GiftCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Reports: a report sums what was sold in the chosen range, opens a tech's detail, compares, and e-mails. */
public class ReportsTest extends AppTestBase {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; subtracting it from the current time
     * gives the same moment a day earlier for the date fields.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Records a paid ticket of Anna's for Jane on the given day, as another station of the salon would. */
    private void sell(String billNo, Date day, double services, double tip) throws Exception {
        // The ticket is paid in full in cash, so grand total, payment and cash all equal services
        // plus tip: sell(…, 40, 5) posts 45.0 for each.
        double paid = services + tip;
        // The date is sent with milliseconds and a numeric zone offset, and Anna's earning is 60%
        // of services, e.g. 40 × 0.6 = 24.0; the single tech bill repeats the ticket's services as
        // subtotal and total.
        rest("POST", "/api/bills/create", "{\"billNo\":\"" + billNo + "\",\"posId\":1,\"status\":\"PAID\",\"date\":\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(day) + "\",\"subTotal\":" + services
                + ",\"grandTotal\":" + paid + ",\"totalPayment\":" + paid + ",\"cash\":" + paid + ",\"tip\":" + tip
                + ",\"customer\":{\"id\":101,\"firstName\":\"Jane\",\"phone\":\"5550100201\"}"
                + ",\"techBills\":[{\"tech\":{\"id\":11,\"nickName\":\"ANNA\"},\"subTotal\":" + services + ",\"earning\":"
                + services * 0.6 + ",\"tip\":" + tip + ",\"payment\":" + paid + ",\"total\":" + services + "}]}");
    }

    /** The mails the back office has sent, or "" while it can't be read. */
    private String outbox() {
        try {
            return rest("GET", "/api/outbox", null);
        } catch (Exception e) {
            // Returning an empty string instead of throwing lets waitUntil keep polling while the
            // back office can't be read, because contains on it is false for any non-empty text.
            return "";
        }
    }

    private static String day(Date d) {
        // Month/day/four-digit-year, the form the report date fields are typed in.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(d);
    }

    private Fragment report() {
        // Null until a report button has put a fragment into the report pane.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentReport);
    }

    private boolean ready(AbstractFragment f) {
        // Loaded means the sync flag is clear and no progress dialog is on screen; a progress
        // dialog that was never created counts as none.
        return !f.sync.get() && (f.progressDialog == null || !f.progressDialog.isShowing());
    }

    private void openReports() {
        logIn();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);
    }

    /** Picks the report on the left, types the day into its date field and presses View. */
    private AbstractFragment view(int reportButton, String date) {
        click(reportButton);
        // The new fragment and its view exist only once the fragment transaction has run, so the
        // date can't be typed before this wait.
        waitUntil(() -> report() != null && report().getView() != null, 10000);
        // Captured before View is pressed so the readiness wait polls this same instance.
        AbstractFragment f = (AbstractFragment) report();
        type(R.id.selectDate, date);
        click(R.id.btnView);
        waitUntil(() -> ready(f), 10000);
        return f;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        // A DialogFragment is found under its tag before its Dialog exists and shows, so the wait
        // has two steps; reading getDialog() after the first step alone could give null.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitUntil(() -> d.getDialog() != null && d.getDialog().isShowing(), 10000);
        return d;
    }

    @Test
    public void revenueReportSumsTheDaysTicketsAndEmailsATechsDetail() throws Exception {
        // Two of Anna's tickets today: 45.00 with a 5.00 tip, and 20.00 with none.
        sell("1-0001", new Date(), 40, 5);
        sell("1-0002", new Date(), 20, 0);
        openReports();

        AbstractFragment revenue = view(R.id.btnRevenue, day(new Date()));
        // The summary adds both tickets' payments, 45 + 20 = 65.00, and the tips 5 + 0 = 5.00.
        assertEquals("65.00", text(revenue.getView(), R.id.paymentSummaryLbl));
        assertEquals("5.00", text(revenue.getView(), R.id.totalTips));

        ListView rows = revenue.getView().findViewById(R.id.reportDetails);
        // One row per tech: both tickets are Anna's, so they share a single row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        DialogFragment detail = dialog("ReportRevenueDetail");
        Dialog detailDialog = detail.getDialog();
        // The detail dialog lists each of Anna's tickets on its own row, hence 2.
        assertEquals(2, ((ListView) detailDialog.findViewById(R.id.reportDetails)).getAdapter().getCount());

        detailDialog.findViewById(R.id.btnEmailAll).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The e-mail prompt comes prefilled with Anna's address from the back office, and
        // accepting it unchanged sends the mail there.
        assertEquals("anna@demo-nailspa.test", ((EditText) ask.findViewById(R.id.editTextDialogUserInput)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The mail arrives asynchronously, so the recipient is polled for first; only then is the
        // body checked for the second ticket's number.
        waitUntil(() -> outbox().contains("\"to\":\"anna@demo-nailspa.test\""), 10000);
        assertTrue(outbox().contains("1-0002"));
    }

    @Test
    public void aTechsDetailEmailedToAnAddressWithAPlusReachesThatAddress() throws Exception {
        sell("1-0001", new Date(), 40, 5);
        openReports();

        AbstractFragment revenue = view(R.id.btnRevenue, day(new Date()));
        ListView rows = revenue.getView().findViewById(R.id.reportDetails);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        Dialog detailDialog = dialog("ReportRevenueDetail").getDialog();
        detailDialog.findViewById(R.id.btnEmailAll).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.editTextDialogUserInput)).setText("anna+payroll@demo-nailspa.test");
        // The typed address replaces the prefilled one; the assertion below checks that the plus
        // sign reaches the recipient field unchanged.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> outbox().contains("1-0001"), 10000);
        assertTrue(outbox().contains("\"to\":\"anna+payroll@demo-nailspa.test\""));
    }

    @Test
    public void compareShowsAnotherDayBesideTheReport() throws Exception {
        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        sell("1-0001", new Date(), 40, 5);
        // Yesterday's ticket, 25 + 5 = 30.00, must not count toward today's 45.00.
        sell("0-0009", yesterday, 25, 5);
        openReports();

        AbstractFragment revenue = view(R.id.btnRevenue, day(new Date()));
        assertEquals("45.00", text(revenue.getView(), R.id.paymentSummaryLbl));
        click(R.id.btnCompare);
        DialogFragment compare = dialog("ReportRevenueCompare");
        View pane = compare.getView();
        ((EditText) pane.findViewById(R.id.selectDate)).setText(day(yesterday));
        // The compare dialog has its own date field and button, and pressing that button loads the
        // other day into the dialog's pane only.
        pane.findViewById(R.id.btnCompare).performClick();
        // The pane shows yesterday's 30.00 while the report behind it keeps today's 45.00.
        waitUntil(() -> text(pane, R.id.paymentSummaryLbl).equals("30.00"), 10000);
        assertEquals("45.00", text(revenue.getView(), R.id.paymentSummaryLbl));
    }

    @Test
    public void ticketReportListsTheDaysTickets() throws Exception {
        sell("1-0001", new Date(), 40, 5);
        sell("0-0009", new Date(System.currentTimeMillis() - DAY), 25, 5);
        openReports();

        AbstractFragment tickets = view(R.id.btnTickets, day(new Date()));
        ListView rows = tickets.getView().findViewById(R.id.reportDetails);
        // The adapter is set after the load, so the count is polled; only today's ticket may
        // appear, not the one from a day earlier.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
        assertEquals("1-0001", ((Bill) rows.getAdapter().getItem(0)).getBillNo());
    }

    @Test
    public void ticketReportListsTheTicketsOfADateRange() throws Exception {
        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        sell("1-0001", new Date(), 40, 5);
        sell("0-0009", yesterday, 25, 5);
        sell("0-0005", new Date(System.currentTimeMillis() - 3 * DAY), 10, 0);
        openReports();
        click(R.id.btnTickets);
        waitUntil(() -> report() != null && report().getView() != null, 10000);
        AbstractFragment tickets = (AbstractFragment) report();
        // Idle lets the spinner's selection be handled, so the to-date field is in place before
        // the dates are typed.
        this.<android.widget.Spinner>view(R.id.spinnerDate).setSelection(1); // DATE TO DATE
        idle();
        type(R.id.selectDate, day(yesterday));
        type(R.id.selectToDate, day(new Date()));
        // Before it is clicked, the View button must still be visible and laid out once the range
        // fields are shown.
        View search = view(R.id.btnView);
        assertTrue("View can't be seen", search.isShown() && search.getHeight() > 0);
        click(R.id.btnView);
        waitUntil(() -> ready(tickets), 10000);
        ListView rows = tickets.getView().findViewById(R.id.reportDetails);
        // Yesterday through today covers 1-0001 and 0-0009 but not 0-0005, sold three days back,
        // so the list holds 2 rows.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000);
    }

    @Test
    public void ticketReportOpensTheReceiptOfATicketSoldOnTheScreens() {
        ticketToPayment();
        payCash("2000");
        // The ticket is sold on the register screens, not posted, so its bill number is taken from
        // completeSale's response.
        String billNo = completeSale().get("billNo").getAsString();
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        AbstractFragment tickets = view(R.id.btnTickets, day(new Date()));
        ListView rows = tickets.getView().findViewById(R.id.reportDetails);
        // getChildCount counts laid-out row views, and the receipt button below is taken from the
        // first of them.
        waitUntil(() -> rows.getChildCount() == 1, 10000);
        assertEquals("Cash", text(rows.getChildAt(0), R.id.paymentMethods)); // Paid By
        rows.getChildAt(0).findViewById(R.id.btnViewReceipt).performClick();
        Dialog receipt = dialog("ReportTicketDetail").getDialog();
        assertEquals("20.00", ((TextView) receipt.findViewById(R.id.textTotalPayment)).getText().toString());
        // Hyphens are stripped on both sides, so the match holds wherever the receipt places them.
        assertTrue(((TextView) receipt.findViewById(R.id.receiptName)).getText().toString().replace("-", "").contains(billNo.replace("-", "")));
    }

    @Test
    public void ticketReportShowsTheCardPaymentMadeOnTheTerminal() {
        ticketToPayment();
        // Cash covers part of the total and the card presented on the terminal pays the rest,
        // which the wait below expects to be 13.00.
        payCash("700");
        PaxTerminal.presentCard(new PaxTerminal.Card("5454545454545454", "MIA ROSS"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "13.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        completeSale();
        // The first recorded card transaction supplies the reference number, authorization code
        // and date that the receipt's card row must repeat.
        JsonObject sale = server.records("datacap-transactions").get(0);
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        ListView rows = view(R.id.btnTickets, day(new Date())).getView().findViewById(R.id.reportDetails);
        waitUntil(() -> rows.getChildCount() == 1, 10000);
        rows.getChildAt(0).findViewById(R.id.btnViewReceipt).performClick();
        View card = ((ListView) dialog("ReportTicketDetail").getDialog().findViewById(R.id.listCardPaymentInfo)).getChildAt(0);
        assertEquals("-Cmd: Sale", text(card, R.id.textCmd));
        assertEquals("-Trans ID: " + sale.get("refNo").getAsString(), text(card, R.id.textTransId));
        assertEquals("-App Code: " + sale.get("authCode").getAsString(), text(card, R.id.textAppCode));
        assertEquals("-MC | 5454 | CC | $13", text(card, R.id.textPaymentInfo));
        assertEquals(sale.get("date").getAsString(), text(card, R.id.textPaymentDate).trim());
        assertEquals("MIA ROSS", text(card, R.id.textCardholder));
    }

    @Test
    public void ticketReportOpensAGiftCardSoldOnTheScreens() {
        sellGiftCardWithTicket("87654321");
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);

        AbstractFragment tickets = view(R.id.btnTickets, day(new Date()));
        ListView rows = tickets.getView().findViewById(R.id.reportDetails);
        waitUntil(() -> rows.getChildCount() == 2, 10000);
        // The gift card sale and the ticket may be listed in either order, so the row whose bill
        // number starts with GC is the one picked.
        int gc = ((Bill) rows.getAdapter().getItem(0)).getBillNo().startsWith("GC") ? 0 : 1;
        rows.getChildAt(gc).findViewById(R.id.btnViewReceipt).performClick();
        Dialog receipt = dialog("ReportTicketGCDetail").getDialog();
        assertEquals("$ 50.00", ((TextView) receipt.findViewById(R.id.textTotalPayment)).getText().toString());
        // Row 1 of the receipt list is expected to hold the gift card that was sold, refilled with
        // 50.
        GiftCard card = (GiftCard) ((ListView) receipt.findViewById(R.id.customer_receipts)).getAdapter().getItem(1);
        assertEquals("87654321", card.getMsrId());
        assertEquals(50.0, card.getRefill(), 0.001);
    }

    @Test
    public void aRangeThatEndsBeforeItStartsIsRefused() throws Exception {
        sell("1-0001", new Date(), 40, 5);
        openReports();
        click(R.id.btnPaymentBreakDown);
        waitUntil(() -> report() != null && report().getView() != null, 10000);
        AbstractFragment f = (AbstractFragment) report();
        type(R.id.selectStartDate, day(new Date()));
        // The end date is set one day before the start date.
        type(R.id.selectEndDate, day(new Date(System.currentTimeMillis() - DAY)));
        click(R.id.btnView);
        // The refusal shows up as the latest dialog; no load starts, so sync stays false and the
        // list never gets an adapter.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.report_warning_date), ((TextView) warning.findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(f.sync.get());
        assertTrue(((ListView) f.getView().findViewById(R.id.reportDetails)).getAdapter() == null);
    }

    @Test
    public void aGuardedReportOpensOnlyForAStaffPasscodeGivenAccess() throws Exception {
        // Guards the revenue report and grants access to tech 14 only.
        rest("POST", "/api/generalsetting/permission", "[{\"screenCode\":\"S_REPORT_REVENUE\",\"enable\":true,"
                + "\"access\":[{\"techId\":14,\"screenCode\":\"S_REPORT_REVENUE\",\"assign\":true}]}]");
        openReports();

        click(R.id.btnRevenue);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText passcode = ask.findViewById(R.id.editTextDialogUserInput);
        passcode.setText("1111");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong passcode keeps the prompt open with its error, and no report enters the pane.
        assertEquals("Incorrect passcode", ((TextView) ask.findViewById(R.id.textViewErrorMessage)).getText().toString());
        assertNull(report());

        // The same prompt takes a second try; this passcode opens the revenue report and closes
        // the prompt.
        passcode.setText("4444");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> report() instanceof ReportRevenue, 10000);
        assertFalse(ask.isShowing());
    }

    @Test
    public void aPasscodeTwoGivenStaffShareOpensTheReportOnce() throws Exception {
        shareDanasPasscodeWithCindy("S_REPORT_GIFTCARD");
        openReports();

        click(R.id.btnTickets);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.editTextDialogUserInput)).setText("4444");
        // The shared passcode must open the ticket report at the first answer and close the
        // prompt.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> report() instanceof ReportTicket, 10000);
        assertFalse(ask.isShowing());
    }

    @Test
    public void aMembershipCardWithNoMemberOnRecordOpensItsDetail() throws Exception {
        // The back office issued a 100.00 membership card to a name only: no phone, no customer record.
        rest("POST", "/api/giftcard", "{\"code\":\"M55554444\",\"msrId\":\"55554444\",\"refill\":100,\"remainingAmount\":100,"
                + "\"usedAmount\":0,\"status\":\"ACTIVE\",\"type\":\"MEMBERSHIP\",\"recipientName\":\"Mary\"}");
        openReports();
        click(R.id.btnMembership);
        // The membership report opens with no passcode prompt and loads on its own, so readiness
        // is awaited both before and after View is pressed.
        waitUntil(() -> report() instanceof com.telrolio.app.fragment.report.ReportMembership, 10000);
        AbstractFragment membership = (AbstractFragment) report();
        waitUntil(() -> ready(membership), 10000);
        click(R.id.btnView);
        waitUntil(() -> ready(membership) && this.<ListView>view(R.id.reportDetails).getCount() == 1, 10000);
        ListView rows = view(R.id.reportDetails);
        // The row view is built from the adapter, not taken from the ListView's children, which
        // may not be laid out yet.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        DialogFragment detail = dialog("ReportMembershipDetail");
        // The refill total is read through the dialog's decor view and trimmed of its padding
        // spaces.
        assertEquals("$ 100.00", text(detail.getDialog().getWindow().getDecorView(), R.id.refillSumLbl).trim());
    }
}
