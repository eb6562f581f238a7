/*
 * Runs the remaining payment flows through the payment screen's own widgets and judges each one by
 * what the sale leaves behind: the bill that completeSale returns, the records the server kept,
 * the PAX terminal's totals or the bytes sent to the printer's serial port. Most tests begin with
 * ticketToPayment, whose ticket the asserted amounts show to be 20.00. List rows exist only once
 * the list is laid out, so row() forces a layout first, and dialogs are found by fragment tag or
 * by a view id they contain. Helpers wait for the current fragment's sync flag or for busy to
 * clear so that the next tap does not run into a save still in progress.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;
import com.telrolio.app.fragment.AbstractFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Take payment, the rest: discount passcode, several cards, gift cards sold and used, queued payments, settlement. */
public class PaymentMoreTest extends AppTestBase {

    /**
     * Returns null when no fragment with that tag is attached, and the cast requires the tagged
     * fragment to be a DialogFragment.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lays a list out so that its rows exist, and returns row i. */
    private View row(AbsListView list, int i) {
        // The width is fixed at 1000 px, and a height spec of 0 is UNSPECIFIED mode. The layout
        // then gives the list 1000 by 1200 so the adapter creates rows. getChildAt counts only the
        // children that were created, so i is valid only for rows that fit in those 1200 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 1200);
        return list.getChildAt(i);
    }

    /** A view of the payment screen's own discount rows (the customer rows hold views of the same ids). */
    private <T extends View> T discount(int id) {
        // The search starts at the grandparent of btnAddDiscount, so it depends on the discount
        // widgets sharing that container and on the nesting staying two levels deep.
        return ((View) view(R.id.btnAddDiscount).getParent().getParent()).findViewById(id);
    }

    @Test
    public void discountOpensOnlyForAStaffPasscode() throws Exception {
        // Grants screen S_PAY_DISC to tech 14 alone, and a JSON array in the reply shows the
        // permission was stored.
        assertTrue(rest("POST", "/api/generalsetting/permission", "[{\"screenCode\":\"S_PAY_DISC\",\"enable\":true,"
                + "\"access\":[{\"techId\":14,\"screenCode\":\"S_PAY_DISC\",\"assign\":true}]}]").startsWith("["));
        ticketToPayment();
        click(R.id.btnAddDiscount);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passcode = ask.findViewById(R.id.editTextDialogUserInput);
        // 1111 must be refused: the dialog stays open with an error and the discount row stays
        // hidden. The same dialog and field are used again for the second try.
        passcode.setText("1111");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Incorrect passcode", ((TextView) ask.findViewById(R.id.textViewErrorMessage)).getText().toString());
        assertEquals(View.GONE, discount(R.id.editDiscount).getVisibility());

        passcode.setText("4444");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, discount(R.id.editDiscount).getVisibility());
        this.<EditText>discount(R.id.editDiscount).setText("10");
        discount(R.id.btnApplyDiscount).performClick();
        idle();
        // A discount of 10 on the 20.00 ticket shows as -2.00, which is ten percent, and leaves
        // 18.00 due, keyed to payCash as 1800.
        assertEquals("-2.00", this.<TextView>discount(R.id.textDiscountSum).getText().toString());
        payCash("1800");
        JsonObject bill = completeSale();
        assertEquals(2.0, bill.get("discount").getAsDouble(), 0.001);
        assertEquals(18.0, bill.get("cash").getAsDouble(), 0.001);
    }

    @Test
    public void aServiceDiscountTakesOffTheCentsKeyed() {
        ticketToPayment();
        View customer = row(view(R.id.customer_receipts), 0);
        customer.findViewById(R.id.btnDiscount).performClick();
        idle();
        customer.findViewById(R.id.btnServDisc).performClick();
        idle();
        EditText discount = dialogWith(R.id.edtDiscount).findViewById(R.id.edtDiscount);
        // The field reads keyed digits as cents, so appending 1, 0, 0 and 5 one by one ends at
        // 10.05.
        discount.performClick(); // clears the field
        for (char c : "1005".toCharArray()) {
            discount.append(String.valueOf(c));
        }
        assertEquals("10.05", discount.getText().toString());
        dialogWith(R.id.edtDiscount).findViewById(R.id.btnSubmit).performClick();
        idle();
        // 20.00 less the 10.05 discount leaves 9.95 due, keyed as 995.
        payCash("995");
        JsonObject bill = completeSale().getAsJsonArray("customerBills").get(0).getAsJsonObject();
        assertEquals(10.05, bill.get("discount").getAsDouble(), 0.001);
    }

    @Test
    public void twoCardsPayOneBill() {
        ticketToPayment();
        click(R.id.btnMulticards);
        DialogFragment multi = dialog("FragmentPaymentMultiCards");
        AbsListView cards = multi.getDialog().findViewById(R.id.cardList);
        ((EditText) row(cards, 0).findViewById(R.id.editAmount)).setText("1200");
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        row(cards, 0).findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> server.records("datacap-transactions").size() == 1 && "8.00".equals(
                ((EditText) row(cards, 1).findViewById(R.id.editAmount)).getText().toString()), 15000);
        PaxTerminal.presentCard(new PaxTerminal.Card("5500000000000004", "JOHN DOE"));
        row(cards, 1).findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> server.records("datacap-transactions").size() == 2
                && "0.00".equals(((TextView) multi.getDialog().findViewById(R.id.textTotalDue)).getText().toString()), 15000);
        multi.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        List<Double> charged = server.records("datacap-transactions").stream()
                .map(t -> t.get("purchase").getAsDouble()).collect(Collectors.toList());
        // Charges are compared in the order they were recorded, so the 12.00 card must reach the
        // server before the 8.00 one.
        assertEquals(List.of(12.0, 8.0), charged);
        assertEquals(20.0, completeSale().get("creditCard").getAsDouble(), 0.001);
    }

    @Test
    public void giftCardSoldWithTheTicket() {
        JsonObject bill = sellGiftCardWithTicket("12345678");
        // The 70.00 in cash covers the 20.00 ticket plus the 50.00 loaded on the card sold with
        // it, and exactly one gift card bill is recorded.
        assertEquals(70.0, bill.get("cash").getAsDouble(), 0.001);
        JsonObject card = server.records("giftcards").stream()
                .filter(g -> "12345678".equals(g.get("msrId").getAsString())).findFirst().get();
        assertEquals(50.0, card.get("remainingAmount").getAsDouble(), 0.001);
        assertEquals(1, server.records("giftcard-bills").size());
    }

    @Test
    public void giftCardPaysTheTicket() throws Exception {
        rest("POST", "/api/giftcard", "{\"code\":\"5551234567\",\"msrId\":\"99887766\",\"remainingAmount\":50,\"usedAmount\":0,"
                + "\"status\":\"ACTIVE\",\"type\":\"GIFTCARD\"}");
        ticketToPayment();
        // The card is looked up by its typed code, not by its msrId. Enter then applies the 20.00
        // due, which is less than the balance, so 30.00 stays on the card.
        type(R.id.editGiftCardCode, "5551234567");
        click(R.id.btnValidateGiftCard);
        waitUntil(() -> "50.00".contentEquals(this.<TextView>view(R.id.textGiftcardBalance).getText()), 10000);
        click(R.id.btnEnter);
        assertEquals("20.00", this.<TextView>view(R.id.textGiftCard).getText().toString());
        JsonObject bill = completeSale();
        assertEquals(20.0, bill.get("giftCard").getAsDouble(), 0.001);
        JsonObject card = server.records("giftcards").get(0);
        assertEquals(30.0, card.get("remainingAmount").getAsDouble(), 0.001);
    }

    @Test
    public void paymentQueuedElsewherePaysTheTicket() throws Exception {
        // A PENDING queued payment of 20.00 in cash from another device, and a JSON object in
        // reply shows it was stored.
        assertTrue(rest("POST", "/api/datacap/bankcard/paymentqueue/1", "{\"paymentBillNo\":\"2691100001\",\"status\":\"PENDING\","
                + "\"subTotal\":20,\"tip\":0,\"totalPayment\":20,\"cash\":20,"
                + "\"details\":[{\"type\":\"CASH\",\"status\":\"PAID\",\"total\":20,\"paymentBillId\":77}]}").startsWith("{"));
        ticketToPayment();
        AbsListView rows = paymentQueue();
        assertEquals(1, rows.getCount());
        row(rows, 0).findViewById(R.id.btnSelect).performClick();
        idle();
        // Selecting the queue row carries its 20.00 of cash onto this ticket.
        assertEquals("20.00", this.<TextView>view(R.id.textCash).getText().toString());
        JsonObject bill = completeSale();
        assertEquals(20.0, bill.get("cash").getAsDouble(), 0.001);
    }

    /** Rings ANNA (clocked in) up for a service on the main screen, presses PMT QUEUE and confirms. */
    private void queueTicket(int service) {
        // performItemClick with no row view selects position 0 of the active techs, which is ANNA
        // after clockInAnna, and then the service at the given position.
        this.<GridView>view(R.id.gridActiveTech).performItemClick(null, 0, 0);
        waitForProcessing();
        this.<GridView>view(R.id.gridService).performItemClick(null, service, 0);
        waitForProcessing();
        // Waiting for sync to clear before PMT QUEUE, and again after confirming, keeps the next
        // ticket from starting while this one is still being saved.
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnPMTQueue);
        pressPositive();
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
    }

    @Test
    public void ticketsQueuedOnTheMainScreenArePaidFromTheQueue() {
        logIn();
        clockInAnna();
        queueTicket(0);
        queueTicket(1);
        // Services 0 and 1 queue as 20.00 and 35.00, and the counter reads (2) once both are
        // stored.
        waitUntil(() -> "(2)".contentEquals(this.<TextView>view(R.id.queueSize).getText()), 10000);
        click(R.id.btnPaymentQueue);
        AbsListView rows = dialogWith(R.id.listPayments).findViewById(R.id.listPayments);
        assertEquals(2, rows.getCount());
        List<String> amounts = List.of(0, 1).stream()
                .map(i -> ((TextView) row(rows, i).findViewById(R.id.totalAmt)).getText().toString().replace("$ ", "")).collect(Collectors.toList());
        // The list order is not relied on: the amounts are sorted for the check, and the 20.00 row
        // is picked by its index in the unsorted list.
        assertEquals(List.of("20.00", "35.00"), amounts.stream().sorted().collect(Collectors.toList()));
        row(rows, amounts.indexOf("20.00")).findViewById(R.id.btnSelect).performClick();
        pressPositive();
        // Selecting and confirming the 20.00 ticket must finish, with both busy and sync clear,
        // before PAYMENT is pressed.
        waitUntil(() -> !busy() && !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnPayment);
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentPayment && activity.findViewById(R.id.btnComplete) != null, 10000);
        payCash("2000");
        JsonObject bill = completeSale();
        assertEquals(20.0, bill.get("cash").getAsDouble(), 0.001);
        JsonObject queued = server.records("payment-requests").stream().filter(p -> p.get("paymentAmounts").getAsDouble() == 20).findFirst().get();
        // The sale is tied to its queue entry by the tablet bill number: the request's
        // bilNumberOnTablet must equal the first of the bill's bilNumberOnTablets.
        assertEquals(queued.get("bilNumberOnTablet"), bill.getAsJsonArray("bilNumberOnTablets").get(0));
        // Paying removes only that entry, so the counter drops to (1) and the 35.00 ticket
        // remains.
        waitUntil(() -> "(1)".contentEquals(this.<TextView>view(R.id.queueSize).getText()), 10000);
        click(R.id.btnPaymentQueue);
        AbsListView left = dialogWith(R.id.listPayments).findViewById(R.id.listPayments);
        assertEquals(1, left.getCount());
        assertEquals("$ 35.00", ((TextView) row(left, 0).findViewById(R.id.totalAmt)).getText().toString());
    }

    @Test
    public void settlementClosesTheTerminalsBatch() throws Exception {
        JsonObject station = server.records("stations").get(0);
        station.addProperty("commType", "USB");
        // A reply that echoes USB shows the station was saved with the new comm type.
        assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).contains("USB"));
        ticketToPayment();
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        completeSale();
        // totals()[1] is held in cents, as the division by 100.0 below shows, so the 20.00 sale
        // makes it at least 2000.
        long[] open = PaxTerminal.totals();
        assertTrue(open[1] >= 2000);

        openMenu(R.id.bankCard);
        click(R.id.btnSettlement);
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentBankcardSettlement
                && com.telrolio.app.util.LocalDatabase.getInstance().getLocalDataCapSettlementDTOList().size() == 1, 15000);
        // a PAX station shows its terminal's figures, not the DataCap and offline rows
        assertTrue(view(R.id.bankcardRecyclerView).isShown() && !view(R.id.datacapPurchaseCredit).isShown() && !view(R.id.offlineTotal).isShown());
        click(R.id.btnSubmitSettlement);
        pressPositive();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null
                && "Settlement successfully".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText()), 20000);
        // A successful settlement brings that total to zero, and the notifyBatchSettlement record
        // carries the closed amount in dollars.
        assertEquals(0, PaxTerminal.totals()[1]);
        JsonObject closed = server.records("datacap-settlements").stream()
                .filter(s -> "notifyBatchSettlement".equals(s.get("kind").getAsString())).findFirst().get();
        assertEquals(open[1] / 100.0, closed.get("datacapCreditReturn").getAsDouble(), 0.001);

        // today's history shows the closed batch in the DataCap rows (the terminal's card holds views of the same ids)
        waitUntil(() -> !((AbstractFragment) current()).sync.get(), 10000);
        click(R.id.btnSettlementHistory);
        click(R.id.editDate);
        // Accepts the date picker without changing the date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "20.00".contentEquals(((TextView) view(R.id.layoutDataCap2).findViewById(R.id.datacapReturnCredit)).getText()), 15000);
        // The closed 20.00 is read inside layoutDataCap2, and the terminal's list must stay hidden
        // in the history.
        assertTrue(view(R.id.layoutDataCap2).isShown() && !view(R.id.bankcardRecyclerView).isShown());
    }

    private String latestTitle() {
        // Reads txtTitle from the most recent dialog of any kind, so it suits dialogs laid out
        // with that view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void discountRefusedOnceAPaymentIsTaken() {
        ticketToPayment();
        // A partial cash payment of 10.00 comes first. After it, ADD DISCOUNT must raise Verify
        // Payment instead of the passcode prompt, and the discount row stays hidden.
        payCash("1000");
        click(R.id.btnAddDiscount);
        assertEquals("Verify Payment", latestTitle());
        assertEquals(View.GONE, discount(R.id.editDiscount).getVisibility());
    }

    @Test
    public void giftCardPaysNoMoreThanItsBalance() throws Exception {
        rest("POST", "/api/giftcard", "{\"code\":\"5551234567\",\"msrId\":\"99887766\",\"remainingAmount\":10,\"usedAmount\":0,"
                + "\"status\":\"ACTIVE\",\"type\":\"GIFTCARD\"}");
        ticketToPayment();
        type(R.id.editGiftCardCode, "5551234567");
        click(R.id.btnValidateGiftCard);
        waitUntil(() -> "10.00".contentEquals(this.<TextView>view(R.id.textGiftcardBalance).getText()), 10000);
        // Keying 15.00 against a 10.00 balance must be refused with Invalid Amount. The pattern
        // |0.00 accepts either an empty field or 0.00, so nothing was applied.
        type(R.id.paymentAmount, "1500");
        click(R.id.btnEnter);
        assertEquals("Invalid Amount", latestTitle());
        assertTrue(this.<TextView>view(R.id.textGiftCard).getText().toString().matches("|0.00"));
    }

    /** Stores the general setting with these receipt fields, sells a ticket and returns its customer copy as printed. */
    private String customerCopyWith(String... fieldsAndValues) throws Exception {
        // Arguments come in key and value pairs that are written into the stored general setting,
        // so an odd count runs i + 1 past the end and throws.
        JsonObject general = server.records("setting-general").get(0);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            general.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        assertTrue(rest("POST", "/api/generalsetting/setting", general.toString()).startsWith("{"));
        // The bytes already written to /dev/ttyS4 are counted first, so only this sale's output is
        // decoded.
        int before = com.symevan.serialport.SerialPort.written("/dev/ttyS4").length;
        ticketToPayment();
        payCash("2000");
        confirmSale(R.id.btnOK); // prints the customer copy
        byte[] all = com.symevan.serialport.SerialPort.written("/dev/ttyS4");
        // ISO-8859-1 maps each byte to exactly one char, so every byte decodes and the offset and
        // length stay counts of bytes.
        return new String(all, before, all.length - before, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aReceiptHeaderOfTwoPartsPrintsOnTheCustomerCopy() throws Exception {
        String printed = customerCopyWith("receiptHeader", "DEMO NAIL SPA|100 Main Street"); // a header kept with name and address only
        // (?s) lets . match line breaks, so the name, the address and CUSTOMER COPY only have to
        // appear in that order somewhere in the print.
        assertTrue(printed, printed.matches("(?s).*DEMO NAIL SPA.*100 Main Street.*CUSTOMER COPY.*"));
    }

    @Test
    public void aFooterWithoutAPipeAndAOneLineRemarkPrintOnTheCustomerCopy() throws Exception {
        // one footer line with no second part, and one remark of the four
        String printed = customerCopyWith("receiptFooter", "Thank you!", "receiptRemarks", "See you soon");
        // The footer must print before the remark, and both must come before the CUSTOMER COPY
        // marker.
        assertTrue(printed, printed.matches("(?s).*Thank you!.*See you soon.*CUSTOMER COPY.*"));
    }

    @Test
    public void aSignatureBitmapBecomesARasterImageCommand() {
        android.graphics.Bitmap sign = android.graphics.Bitmap.createBitmap(16, 2, android.graphics.Bitmap.Config.ARGB_8888);
        sign.eraseColor(android.graphics.Color.WHITE);
        // Pixels 0 to 7 of row 0 turn black. Sixteen pixels pack into 16 / 8 = 2 bytes a row, most
        // significant bit first, so row one is 0xFF 0x00 and the white row two is 0x00 0x00, while
        // width and height are sent low byte first, as 2, 0.
        for (int x = 0; x < 8; x++) {
            sign.setPixel(x, 0, android.graphics.Color.BLACK);
        }
        // GS v 0, normal size, 2 bytes wide, 2 dots high, then the rows: the first half of row one is dark
        org.junit.Assert.assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0xFF, 0, 0, 0},
                com.telrolio.app.printer.PrinterUtils.decodeBitmap(sign));
    }

    @Test
    public void aQueuedBillsDetailShowsTheAmountDueApartFromWhatWasPaid() throws Exception {
        // 20.00 of service and a 5.00 tip, paid 30.00 in cash with 5.00 change, on another device
        assertTrue(rest("POST", "/api/datacap/bankcard/paymentqueue/1", "{\"paymentBillNo\":\"2691100002\",\"status\":\"PENDING\","
                + "\"subTotal\":20,\"tip\":5,\"totalPayment\":30,\"cash\":30,\"change\":5,"
                + "\"details\":[{\"type\":\"CASH\",\"status\":\"PAID\",\"total\":30,\"paymentBillId\":78}]}").startsWith("{"));
        ticketToPayment();
        AbsListView rows = paymentQueue();
        row(rows, 0).findViewById(R.id.btnViewDetail).performClick();
        idle();
        android.app.Dialog detail = dialogWith(R.id.totalDue);
        // The detail shows the 20.00 subTotal as due, not 25.00 with the tip, and shows the 30.00
        // handed over as paid, apart from the 5.00 change.
        assertEquals("$ 20.00", ((TextView) detail.findViewById(R.id.totalDue)).getText().toString());
        assertEquals("$ 30.00", ((TextView) detail.findViewById(R.id.totalPayment)).getText().toString());
    }

    /** Opens the payment queue from the payment screen and gives its list. */
    private AbsListView paymentQueue() {
        click(R.id.btnPaymentQueue);
        // getDialog returns null until the fragment has created its dialog, so the wait checks
        // both before the list is read.
        waitUntil(() -> dialog("FragmentPaymentQueue") != null && dialog("FragmentPaymentQueue").getDialog() != null, 10000);
        return dialog("FragmentPaymentQueue").getDialog().findViewById(R.id.listPayments);
    }
}
