package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentGiftCardPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Gift cards: a card sold for cash from the Gift Card screen lands on the server with its balance. */
public class GiftCardMembershipTest extends AppTestBase {

    String lastMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** Gift Card in the menu, a new card's number, a refill of 50.00, Add, Submit: the payment page. */
    FragmentGiftCardPayment sellCard(String msr) {
        openMenu(R.id.giftcard);
        type(R.id.edtMSRRecipient, msr);
        click(R.id.btnSearch);
        waitUntil(() -> !this.<TextView>view(R.id.edtRemainBal).getText().toString().isEmpty(), 10000);
        type(R.id.edtRefillBal, "5000");
        click(R.id.btnAddRecipient);
        click(R.id.btnSubmit);
        waitUntil(() -> current() instanceof FragmentGiftCardPayment && current().isResumed(), 10000);
        return (FragmentGiftCardPayment) current();
    }

    /** Cash, the amount keyed in cents as on the keypad (5000 is 50.00), Enter, Complete. */
    void pay(String amount) {
        click(R.id.btnCash);
        type(R.id.paymentAmount, amount);
        click(R.id.btnEnter);
        click(R.id.btnComplete);
    }

    @Test
    public void aGiftCardSoldForCashIsSavedWithItsBalance() {
        logIn();
        sellCard("12345678");
        pay("5000");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("giftcards").stream().anyMatch(g -> g.get("msrId").getAsString().replace("-", "").equals("12345678")), 10000);
        JsonObject card = server.records("giftcards").stream()
                .filter(g -> g.get("msrId").getAsString().replace("-", "").equals("12345678")).findFirst().get();
        assertEquals(50.0, card.get("remainingAmount").getAsDouble(), 0.001);
        JsonObject bill = server.records("giftcard-bills").get(0);
        assertEquals(50.0, bill.get("cash").getAsDouble(), 0.001);
    }

    @Test
    public void aPaymentShortOfTheTotalDoesNotComplete() {
        logIn();
        sellCard("12345679");
        pay("2000");
        assertTrue(lastMessage(), lastMessage().contains("payment amount should be equal the total amount"));
        assertTrue(server.records("giftcards").stream().noneMatch(g -> g.get("msrId").getAsString().replace("-", "").equals("12345679")));
    }
}
