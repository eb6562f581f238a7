package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentFixTicketAdjTip;
import com.telrolio.app.fragment.FragmentSearchTicket;
import com.telrolio.app.model.Bill;
import com.telrolio.app.util.LocalDatabase;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tickets after the sale: a sold ticket is searched, deleted, its tip adjusted, on the server's store. */
public class AftersaleTicketTest extends AppTestBase {

    static final String BILL_NO = "26911000042";
    static final String LINE = "{techId:11,serviceId:31,servicePrice:20,originalPrice:20,mainTech:true,techNick:'ANNA',"
            + "serviceName:'Classic Manicure',customerId:101,numberOfTurn:1}";

    /** Saves a ticket sold for cash (20.00 paid with 25.00, 5.00 change) through the app's own bill model. */
    static void soldTicket() {
        Bill bill = new Gson().fromJson("{billNo:'" + BILL_NO + "',posId:1,status:'DONE',subTotal:20,grandTotal:20,totalDue:20,"
                + "totalPayment:25,cash:25,change:5,suffixIndex:'1',billDetails:[" + LINE + "],"
                + "techBills:[{mainTech:true,subTotal:20,total:20,payment:20,noOfTurn:1,details:[" + LINE + "]}],"
                + "customerBills:[{customer:{id:101,firstName:'Jane',lastName:'Doe',phone:'5550100201'},subTotal:20,total:20,"
                + "tip:0,discount:0,promotion:0,discountPercent:0,promotionPercent:0,details:[" + LINE + "]}],"
                + "payments:[{type:'CASH',status:'PAID',total:25,payAmount:25}]}", Bill.class);
        bill.getTechBills().get(0).setTech(LocalDatabase.getInstance().getTechModel().getAllTechs().stream()
                .filter(t -> t.getId() == 11L).findFirst().get());
        assertTrue(LocalDatabase.getInstance().getBillModel().createFullBill(bill) > 0);
    }

    JsonObject storedBill() {
        return server.records("bills").stream().filter(b -> BILL_NO.equals(b.get("billNo").getAsString())).findFirst().get();
    }

    /** The text of the message dialog the screen showed last (AbstractFragment.showDialog). */
    String lastMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        return message.getText().toString();
    }

    void typeTicketNo(String no) {
        type(R.id.textTicketNo, no.substring(0, 4));
        type(R.id.textTicketNo2, no.substring(4, 7));
        type(R.id.textTicketNo3, no.substring(7));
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
        logIn();
        soldTicket();
        searchTicket(BILL_NO);
        FragmentSearchTicket search = (FragmentSearchTicket) current();
        assertEquals(BILL_NO, search.summary.getBillNo());
        assertEquals("20.00", this.<TextView>view(R.id.textGrandTotal).getText().toString());

        click(R.id.btnDeleteTicket);
        waitUntil(() -> search.summary == null, 10000);
        assertEquals("DELETED", storedBill().get("status").getAsString());
    }

    @Test
    public void anUnknownTicketNumberIsNotFound() {
        logIn();
        soldTicket();
        searchTicket("26911000043");
        assertTrue(lastMessage(), lastMessage().contains("has not been found"));
        assertEquals(null, ((FragmentSearchTicket) current()).summary);
    }

    @Test
    public void adjustTipSavesTheNewTipOnTheTicket() {
        logIn();
        soldTicket();
        searchTicket(BILL_NO);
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
        ticketToPayment();
        click(R.id.btnCash);
        type(R.id.paymentAmount, "2000");
        click(R.id.btnEnter);
        completeSale();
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
