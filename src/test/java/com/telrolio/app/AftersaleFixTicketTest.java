package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentFixTicket;
import com.telrolio.app.fragment.FragmentFixTicketSwapTech;
import com.telrolio.app.fragment.FragmentSearchTicket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tickets after the sale: a sold ticket's customer, services and techs fixed from the search screen. */
public class AftersaleFixTicketTest extends AppTestBase {

    /**
     * Set by searchScreenSale; until then storedBill fails on a null billNo.
     */
    String billNo;

    JsonObject storedBill() {
        // findFirst().get() throws when no stored bill has this number, so a lookup before the
        // sale is saved fails fast.
        return server.records("bills").stream().filter(b -> billNo.equals(b.get("billNo").getAsString()))
                .findFirst().get();
    }

    /** A ticket rung up and paid 20.00 in cash on the screens, then Fix Ticket in the menu, its number, Search. */
    FragmentSearchTicket searchScreenSale() {
        ticketToPayment();
        payCash("2000");
        billNo = completeSale().get("billNo").getAsString();
        return searchTicket();
    }

    FragmentSearchTicket searchTicket() {
        openMenu(R.id.fixTicket);
        typeTicketNo(billNo);
        click(R.id.btnSearch);
        FragmentSearchTicket search = (FragmentSearchTicket) current();
        // A non-null summary means the search returned the ticket; if it never arrives, waitUntil
        // fails on its own minimum timeout of 60 seconds.
        waitUntil(() -> search.summary != null, 10000);
        return search;
    }

    /** Taps the first service line of the first customer receipt in the list. */
    void tapServiceLine() {
        ListView receipts = view(R.id.customer_receipts);
        // getChildAt(0) needs the receipt list laid out, which is why callers first wait for a
        // child.
        GridView lines = receipts.getChildAt(0).findViewById(R.id.serviceList);
        // performClick returns true only when the line has a click listener, so this also checks
        // the line is tappable.
        assertTrue(lines.getChildAt(0).performClick());
        idle();
    }

    void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customerInputPutsAnotherCustomerOnTheTicket() {
        FragmentSearchTicket search = searchScreenSale();
        click(R.id.btnCustomerInput);
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentCustomerInputSearchTicket");
        Dialog d = input.getDialog();
        GridView list = d.findViewById(R.id.customerList);
        EditText phone = list.getChildAt(0).findViewById(R.id.edtMobilePhone);
        // Keyed in digit by digit: the tenth digit looks the customer up.
        for (char c : "5550100202".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        // Checked on the screen's summary before OK, so the lookup has finished before the change
        // is submitted.
        waitUntil(() -> search.summary.getCustomerBills().get(0).getCustomer().getId() == 102L, 10000);
        d.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> storedBill().getAsJsonArray("customerBills").get(0).getAsJsonObject()
                .getAsJsonObject("customer").get("id").getAsLong() == 102L, 10000);
        assertEquals("John", storedBill().getAsJsonArray("customerBills").get(0).getAsJsonObject()
                .getAsJsonObject("customer").get("firstName").getAsString());
    }

    @Test
    public void fixServiceReplacesTheServiceAndTakesTheExtraDueInCash() {
        searchScreenSale();
        click(R.id.btnFixTicket);
        assertTrue(current() instanceof FragmentFixTicket);
        click(R.id.btnSearch);
        waitUntil(() -> activity.<ListView>findViewById(R.id.customer_receipts).getChildCount() > 0, 10000);
        // Classic Manicure (20.00) out, Gel Manicure (35.00) in: 15.00 extra due.
        tapServiceLine();
        GridView services = view(R.id.gridService);
        // Position 1 is the second service; the null view and id 0 are passed to the item listener
        // as they are.
        services.performItemClick(null, 1, 0);
        idle();
        click(R.id.btnSubmit);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please select payment for EXTRA DUE", shadowOf(pay).getTitle().toString());
        ((ViewGroup) shadowOf(pay).getView()).getChildAt(0).performClick();
        idle();
        // 35.0 is the 20.00 paid at the sale plus the 15.00 extra due.
        waitUntil(() -> storedBill().get("fixedTicket").getAsBoolean() && storedBill().get("cash").getAsDouble() == 35.0, 10000);
        JsonObject bill = storedBill();
        assertEquals(35.0, bill.get("subTotal").getAsDouble(), 0.001);
        assertEquals(35.0, bill.get("cash").getAsDouble(), 0.001);
    }

    @Test
    public void swapTechMovesTheServiceToTheChosenTechButNotToItsOwnTech() {
        searchScreenSale();
        click(R.id.btnSwapTech);
        assertTrue(current() instanceof FragmentFixTicketSwapTech);
        click(R.id.btnSearch);
        waitUntil(() -> activity.<ListView>findViewById(R.id.customer_receipts).getChildCount() > 0, 10000);
        tapServiceLine();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        idle();
        Dialog techs = ShadowDialog.getLatestDialog();
        GridView grid = techs.findViewById(R.id.gridActiveTech);
        // The techs are listed by nickname: ANNA, BEN, ...
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals("Please select another TECH to be swapped !", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Dismissed so the tech grid can be used again.
        ShadowDialog.getLatestDialog().dismiss();
        grid.performItemClick(null, 1, 0);
        idle();
        click(R.id.btnAdjustPayment);
        yes();
        // Tech 12 on the only tech bill shows the service moved rather than being shared.
        waitUntil(() -> storedBill().getAsJsonArray("techBills").get(0).getAsJsonObject().getAsJsonObject("tech").get("id").getAsLong() == 12L, 10000);
        assertEquals(1, storedBill().getAsJsonArray("techBills").size());
    }
}
