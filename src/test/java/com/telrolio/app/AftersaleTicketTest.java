package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentFixTicketAdjTip;
import com.telrolio.app.fragment.FragmentSearchTicket;
import com.telrolio.app.util.LocalDatabase;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tickets after the sale: a ticket sold on the screens is searched, deleted, its tip adjusted, on the server's store. */
public class AftersaleTicketTest extends AppTestBase {

    String billNo;

    /** A 20.00 ticket rung up and paid with 25.00 in cash on the screens; keeps the stored bill's number. */
    void screenSale() {
        ticketToPayment();
        payCash("2500");
        billNo = completeSale().get("billNo").getAsString();
    }

    JsonObject storedBill() {
        return server.records("bills").stream().filter(b -> billNo.equals(b.get("billNo").getAsString())).findFirst().get();
    }

    /** The text of the message dialog the screen showed last (AbstractFragment.showDialog). */
    String lastMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        return message.getText().toString();
    }

    /** Fix Ticket in the menu, the ticket's number, Search. */
    void searchTicket(String no) {
        openMenu(R.id.fixTicket);
        assertTrue(current() instanceof FragmentSearchTicket);
        typeTicketNo(no);
        click(R.id.btnSearch);
        waitUntil(() -> !((FragmentSearchTicket) current()).sync.get(), 10000);
    }

    @Test
    public void searchShowsTheSoldTicketAndDeleteMarksItDeleted() {
        screenSale();
        searchTicket(billNo);
        FragmentSearchTicket search = (FragmentSearchTicket) current();
        assertEquals(billNo, search.summary.getBillNo());
        assertEquals("20.00", this.<TextView>view(R.id.textGrandTotal).getText().toString());

        click(R.id.btnDeleteTicket);
        waitUntil(() -> search.summary == null, 10000);
        assertEquals("DELETED", storedBill().get("status").getAsString());
    }

    @Test
    public void anUnknownTicketNumberIsNotFound() {
        screenSale();
        searchTicket(String.valueOf(Long.parseLong(billNo) + 1));
        assertTrue(lastMessage(), lastMessage().contains("has not been found"));
        assertEquals(null, ((FragmentSearchTicket) current()).summary);
    }

    @Test
    public void adjustTipSavesTheNewTipOnTheTicket() {
        screenSale();
        searchTicket(billNo);
        click(R.id.btnFixTicket);
        click(R.id.btnAdjustTip);
        assertTrue(current() instanceof FragmentFixTicketAdjTip);
        FragmentFixTicketAdjTip adj = (FragmentFixTicketAdjTip) current();
        click(R.id.btnSearch);
        waitUntil(() -> adj.getSummary() != null, 10000);
        click(R.id.btnAddTip);
        type(R.id.editTipTotal, "500");
        click(R.id.btnApplyTip);
        click(R.id.btnAdjustPayment);
        waitUntil(() -> storedBill().get("tip").getAsDouble() == 5.0, 10000);
        assertEquals(5.0, storedBill().getAsJsonArray("techBills").get(0).getAsJsonObject().get("tip").getAsDouble(), 0.001);
    }

    @Test
    public void theTechStaysClockedInAfterASale() {
        screenSale();
        // The back office pushes ANNA's day as the sale saved it; the station keeps it, then sets her
        // from it and draws the tech grids again.
        waitUntil(() -> {
            com.telrolio.app.model.TechDaily day = LocalDatabase.getInstance().getTechDailyModel().getLocalTechDaily(11L, new Date());
            return day != null && day.getTotalTrans() == 1;
        }, 10000);
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled, 0);
        assertEquals(1, this.<GridView>view(R.id.gridActiveTech).getCount());
        assertTrue(LocalDatabase.getInstance().getTechModel().findTechByIdInCache(11L).getActive());
    }
}
