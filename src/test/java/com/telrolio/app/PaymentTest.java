/*
 * Drives the payment screen against the test server: each test rings up a ticket with
 * ticketToPayment, then pays it in cash, on the card terminal, with another payment type or with a
 * customer attached, and finally reads what the server stored. Amounts are keyed as digit strings
 * in cents, so "2000" shows as 20.00. Money is compared as doubles within 0.001. For card tests a
 * card is presented to PaxTerminal before the credit button is pressed. The screen is then polled
 * for up to 15 seconds, because the charge finishes after the click returns.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Take payment: a ticket rung up on the main screen is paid on the payment screen and saved as a bill. */
public class PaymentTest extends AppTestBase {

    /**
     * Reads the stored bills, so a refused payment can be shown to have saved none.
     */
    private List<JsonObject> bills() {
        return server.records("bills");
    }

    @Test
    public void cashSaleSavesTheBill() {
        ticketToPayment();
        payCash("2000");
        // The keyed 2000 cents shows as 20.00, the full ticket total.
        assertEquals("20.00", this.<TextView>view(R.id.textTotalPayment).getText().toString());
        JsonObject bill = completeSale();
        assertEquals("DONE", bill.get("status").getAsString());
        assertEquals(20.0, bill.get("cash").getAsDouble(), 0.001);
        assertEquals(20.0, bill.get("totalPayment").getAsDouble(), 0.001);
    }

    @Test
    public void aTipMendedBeforeThePointKeepsItsCents() {
        ticketToPayment();
        click(R.id.btnAddTip);
        type(R.id.editTipTotal, "500");
        EditText tip = view(R.id.editTipTotal);
        // Inserting at index 0 acts like a digit keyed with the cursor at the start: 1 before 500
        // makes 1500 cents, so the field must read 15.00 and keep its cents.
        tip.getText().insert(0, "1"); // a 1 keyed with the cursor before the 5
        assertEquals("15.00", tip.getText().toString());
        click(R.id.btnApplyTip);
        // 3500 cents covers the 20.00 ticket plus the 15.00 tip, so the payment is not short.
        payCash("3500");
        assertEquals(15.0, completeSale().get("tip").getAsDouble(), 0.001);
    }

    @Test
    public void paymentShortOfTheTotalIsRefused() {
        ticketToPayment();
        // 10.00 against a 20.00 total leaves the ticket short.
        payCash("1000");
        click(R.id.btnComplete);
        assertEquals("Verify Payment", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The refusal dialog stops completion before any bill reaches the server.
        assertTrue(bills().isEmpty());
    }

    @Test
    public void creditSaleChargesTheTerminal() {
        ticketToPayment();
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        // The terminal answers after the click, so the test polls until the charged amount appears
        // in the credit field.
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        JsonObject sale = server.records("datacap-transactions").get(0);
        assertEquals("Approved", sale.get("cmdStatus").getAsString());
        // The transaction keeps only the last four digits of the presented card.
        assertEquals("1111", sale.get("acctNo").getAsString());
        assertEquals(20.0, completeSale().get("creditCard").getAsDouble(), 0.001);
    }

    @Test
    public void declinedCardPaysNothing() {
        ticketToPayment();
        PaxTerminal.Card card = new PaxTerminal.Card("4111111111111111", "JANE DOE");
        card.declined = true;
        PaxTerminal.presentCard(card);
        click(R.id.btnBankCardCredit);
        waitUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
            return message != null && message.getText().toString().startsWith("Card Payment");
        }, 15000);
        assertEquals("Declined", server.records("datacap-transactions").get(0).get("cmdStatus").getAsString());
        // The pattern accepts an empty field or 0.00, because a declined charge may leave the
        // credit field either blank or zeroed.
        assertTrue(this.<TextView>view(R.id.textCreditCard).getText().toString().matches("|0.00"));
        click(R.id.btnComplete);
        assertEquals("Verify Payment", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void otherPaymentTypePaysTheBill() {
        ticketToPayment();
        click(R.id.btnOtherPayment);
        DialogFragment others = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentPaymentOtherPayments");
        android.widget.Spinner types = others.getDialog().findViewById(R.id.spinnerOthers);
        // The assertions show that spinner position 2 fills the amount with the 20 due and books
        // it as otherPayment3.
        types.setSelection(2);
        idle();
        assertEquals("20", ((EditText) others.getDialog().findViewById(R.id.editAmount)).getText().toString());
        others.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        JsonObject bill = completeSale();
        assertEquals(20.0, bill.get("otherPayment3").getAsDouble(), 0.001);
        // otherPayment repeats the same 20.00 next to the per-type field.
        assertEquals(20.0, bill.get("otherPayment").getAsDouble(), 0.001);
    }

    @Test
    public void customerFoundByMobileGoesOnTheBill() {
        ticketToPayment();
        click(R.id.btnEnterCust);
        DialogFragment customers = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentPaymentCustomer");
        android.widget.AbsListView rows = customers.getDialog().findViewById(R.id.customerList);
        // Measuring and laying out the list by hand gives it a first row whose fields can be
        // reached.
        rows.measure(0, 0);
        rows.layout(0, 0, 1200, 600);
        EditText mobile = rows.getChildAt(0).findViewById(R.id.edtMobilePhone);
        mobile.setText("5550100201");
        rows.getChildAt(0).findViewById(R.id.btnSubmit).performClick();
        // The first name filling in shows that the server lookup by mobile has finished.
        waitUntil(() -> "Jane".contentEquals(((EditText) rows.getChildAt(0).findViewById(R.id.edtFirstName)).getText()), 10000);
        customers.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        payCash("2000");
        JsonObject bill = completeSale();
        JsonObject customer = bill.getAsJsonArray("customerBills").get(0).getAsJsonObject().getAsJsonObject("customer");
        // The matched customer sits under customerBills and carries the server's id for the seeded
        // mobile.
        assertEquals(101, customer.get("id").getAsLong());
    }
}
