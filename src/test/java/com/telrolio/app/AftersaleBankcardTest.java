package com.telrolio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pax.poslink.PaxTerminal;
import com.telrolio.app.fragment.FragmentBankcardVoidCancel;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.LocalDatabase;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tickets after the sale: a card payment voided on the PAX terminal from the Bank Card screen. */
public class AftersaleBankcardTest extends AppTestBase {

    static final String BILL_NO = "26911000077";

    /** The station reaches its terminal over USB, so sign-in asks the terminal for its id. */
    void usbStation() throws Exception {
        JsonObject station = server.records("stations").get(0);
        station.addProperty("commType", "USB");
        assertTrue(rest("POST", "/api/pos-machines/station/save", station.toString()).contains("USB"));
    }

    /** Charges 20.00 on a presented card through the app's PAX path and saves the ticket it paid. */
    DataCapTransactionDTO cardSale() {
        PaxTerminal.presentCard(new PaxTerminal.Card("4111111111111111", "JANE DOE"));
        DataCapTransactionDTO sale = new DataCapTransactionDTO();
        sale.setUuid(UUID.randomUUID().toString());
        sale.setBillNo(BILL_NO);
        sale.setTranCode("Sale");
        sale.setAcctType("CREDIT");
        sale.setPurchase(20.0);
        sale.setGratuity(0.0);
        sale.setAuthorize(20.0);
        sale.setSequenceNo("1");
        PAXProcessPayment pax = new PAXProcessPayment("", activity, SettingINI.getCommSetting(activity));
        pax.setPaymentType("CREDIT");
        sale = pax.process(sale);
        assertEquals("Approved", sale.getCmdStatus());
        String line = "{techId:11,serviceId:31,servicePrice:20,originalPrice:20,mainTech:true,techNick:'ANNA',"
                + "serviceName:'Classic Manicure',customerId:101,numberOfTurn:1}";
        Bill bill = new Gson().fromJson("{billNo:'" + BILL_NO + "',posId:1,status:'DONE',subTotal:20,grandTotal:20,totalDue:20,"
                + "totalPayment:20,creditCard:20,suffixIndex:'1',billDetails:[" + line + "],"
                + "techBills:[{mainTech:true,subTotal:20,total:20,payment:20,noOfTurn:1,details:[" + line + "]}],"
                + "customerBills:[{customer:{id:101,firstName:'Jane',lastName:'Doe',phone:'5550100201'},subTotal:20,total:20,"
                + "tip:0,discount:0,promotion:0,discountPercent:0,promotionPercent:0,details:[" + line + "]}],payments:[{type:'CREDIT',status:'PAID',total:20,payAmount:20}]}", Bill.class);
        bill.setDataCapTransaction(sale);
        bill.getTechBills().get(0).setTech(LocalDatabase.getInstance().getTechModel().getAllTechs().stream()
                .filter(t -> t.getId() == 11L).findFirst().get());
        assertTrue(LocalDatabase.getInstance().getBillModel().createFullBill(bill) > 0);
        return sale;
    }

    @Test
    public void voidPaymentVoidsTheSaleOnTheTerminal() throws Exception {
        usbStation();
        logIn();
        long[] before = PaxTerminal.totals();
        cardSale();
        assertEquals(before[1] + 2000, PaxTerminal.totals()[1]);
        openMenu(R.id.bankCard);
        FragmentBankcardVoidCancel screen = (FragmentBankcardVoidCancel) current();
        type(R.id.textTicketNo, BILL_NO.substring(0, 4));
        type(R.id.textTicketNo2, BILL_NO.substring(4, 7));
        type(R.id.textTicketNo3, BILL_NO.substring(7));
        click(R.id.btnSearch);
        waitUntil(() -> screen.getSummary() != null, 10000);
        click(R.id.btnVoidPayment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "The ticket has been voided successfully!".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()), 15000);
        assertArrayEquals(before, PaxTerminal.totals());
        JsonObject voided = server.records("datacap-transactions").stream()
                .filter(t -> "Void".equals(t.get("tranCode").getAsString())).findFirst().get();
        assertEquals("Approved", voided.get("cmdStatus").getAsString());
        assertEquals(BILL_NO, voided.get("billNo").getAsString());
    }
}
