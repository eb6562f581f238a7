package com.telrolio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;
import com.telrolio.app.fragment.FragmentBankcardVoidCancel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tickets after the sale: a card payment voided on the PAX terminal from the Bank Card screen. */
public class AftersaleBankcardTest extends AppTestBase {

    /** The station reaches its terminal over USB, so sign-in asks the terminal for its id. */
    void usbStation() throws Exception {
        JsonObject station = server.records("stations").get(0);
        station.addProperty("commType", "USB");
        assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).contains("USB"));
    }

    @Test
    public void voidPaymentVoidsTheSaleOnTheTerminal() throws Exception {
        usbStation();
        long[] before = PaxTerminal.totals();
        // A ticket rung up and paid 20.00 by a card on the terminal, on the payment screen.
        ticketToPayment();
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        click(R.id.btnBankCardCredit);
        waitUntil(() -> "20.00".contentEquals(this.<TextView>view(R.id.textCreditCard).getText()), 15000);
        String billNo = completeSale().get("billNo").getAsString();
        assertEquals(before[1] + 2000, PaxTerminal.totals()[1]);

        openMenu(R.id.bankCard);
        FragmentBankcardVoidCancel screen = (FragmentBankcardVoidCancel) current();
        typeTicketNo(billNo);
        click(R.id.btnSearch);
        waitUntil(() -> screen.getSummary() != null, 10000);
        click(R.id.btnVoidPayment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "The ticket has been voided successfully!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()), 15000);
        assertArrayEquals(before, PaxTerminal.totals());
        JsonObject voided = server.records("datacap-transactions").stream()
                .filter(t -> "Void".equals(t.get("tranCode").getAsString())).findFirst().get();
        assertEquals("Approved", voided.get("cmdStatus").getAsString());
        assertEquals(billNo, voided.get("billNo").getAsString());
    }
}
