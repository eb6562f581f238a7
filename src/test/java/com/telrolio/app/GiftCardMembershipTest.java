/*
 * Drives the gift card screens through the UI and checks what reaches the test server, which is
 * read back through server.records as Gson objects. Each sale follows the same order: addCard
 * fills one recipient, submit waits for the payment fragment, then pay and the confirm alert
 * finish it. submit only works after at least one Add, because the payment page is what the added
 * cards lead to. Amounts are keyed in cents, so "5000" is 50.00. The last test places the
 * membership sales screen directly and reads a private field of its payment dialog to know when
 * its packages have loaded.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentGiftCardPayment;
import com.telrolio.app.msr900.MSR900Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Gift cards: a card sold for cash from the Gift Card screen lands on the server with its balance. */
public class GiftCardMembershipTest extends AppTestBase {

    /**
     * Returns the text of the latest dialog's message view, or an empty string when that dialog
     * has none, so callers can run contains() on the result without a null check.
     */
    String lastMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** Gift Card in the menu, a new card's number, a refill of 50.00, Add, Submit: the payment page. */
    FragmentGiftCardPayment sellCard(String msr) {
        openMenu(R.id.giftcard);
        addCard(msr, "5000");
        return submit();
    }

    /** A card's number, Search, the refill keyed in cents, Add. */
    void addCard(String msr, String refill) {
        type(R.id.edtMSRRecipient, msr);
        click(R.id.btnSearch);
        // The lookup after Search runs asynchronously, so the refill is typed only after the
        // remaining balance field has been filled (limit 10000 ms).
        waitUntil(() -> !this.<TextView>view(R.id.edtRemainBal).getText().toString().isEmpty(), 10000);
        type(R.id.edtRefillBal, refill);
        click(R.id.btnAddRecipient);
    }

    FragmentGiftCardPayment submit() {
        click(R.id.btnSubmit);
        // The fragment must be resumed as well as current, so that its views are in place before a
        // caller pays on it.
        waitUntil(() -> current() instanceof FragmentGiftCardPayment && current().isResumed(), 10000);
        return (FragmentGiftCardPayment) current();
    }

    /** Cash, the amount keyed in cents as on the keypad (5000 is 50.00), Enter, Complete. */
    void pay(String amount) {
        payCash(amount);
        click(R.id.btnComplete);
    }

    @Test
    public void aGiftCardSoldForCashIsSavedWithItsBalance() {
        logIn();
        sellCard("12345678");
        pay("5000");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the alert that Complete leaves as the latest dialog; the server is checked only
        // after that.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Card numbers can come back with hyphens (the buyer field shows 3334-5678), so they are
        // compared with the hyphens removed.
        waitUntil(() -> server.records("giftcards").stream().anyMatch(g -> g.get("msrId").getAsString().replace("-", "").equals("12345678")), 10000);
        JsonObject card = server.records("giftcards").stream()
                .filter(g -> g.get("msrId").getAsString().replace("-", "").equals("12345678")).findFirst().get();
        assertEquals(50.0, card.get("remainingAmount").getAsDouble(), 0.001);
        JsonObject bill = server.records("giftcard-bills").get(0);
        assertEquals(50.0, bill.get("cash").getAsDouble(), 0.001);
    }

    @Test
    public void twoCardsSoldInOneSaleAreBothSaved() {
        logIn();
        openMenu(R.id.giftcard);
        addCard("22345678", "5000");
        addCard("22345679", "3000");
        submit();
        pay("8000");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("giftcards").stream().filter(g -> g.get("msrId").getAsString().replace("-", "").startsWith("2234567")).count() == 2, 10000);
        // Refills of 50.00 and 30.00 make 80.00, all paid in cash and recorded on a single bill.
        assertEquals(80.0, server.records("giftcard-bills").get(0).get("cash").getAsDouble(), 0.001);
    }

    @Test
    public void buyerMsrReadsTheSwipedCardIntoTheBuyerField() {
        logIn();
        openMenu(R.id.giftcard);
        // The card is swiped first. Clicking a field then reads the swipe into that field, here
        // the buyer field, where it is shown split into groups of four by a hyphen. The recipient
        // field stays empty.
        MSR900Device.swipe(null, "33345678", null);
        click(R.id.edtBuyerMSR);
        assertEquals("3334-5678", this.<TextView>view(R.id.edtBuyerMSR).getText().toString());
        assertEquals("", this.<TextView>view(R.id.edtMSRRecipient).getText().toString());
    }

    @Test
    public void aCardKeyedByHandTakesTheRestOfTheDue() {
        // The back office sets the station to record card payments by hand, with no terminal.
        JsonObject station = server.records("stations").get(0);
        station.addProperty("gatewayType", "STANDARD");
        station.addProperty("integratedPayment", false);
        server.save("stations", station.toString());
        logIn();
        openMenu(R.id.giftcard);
        // A refill of 2505 is 25.05. Paying 5.10 in cash below leaves 25.05 − 5.10 = 19.95 for the
        // card.
        addCard("12345680", "2505");
        submit();
        payCash("510");
        click(R.id.btnCreditCard);
        // Tapping Credit Card puts the amount still due into the payment amount field.
        assertEquals("19.95", this.<TextView>view(R.id.paymentAmount).getText().toString());
        type(R.id.editCheckingNumber, "4242");
        click(R.id.btnEnter);
        click(R.id.btnComplete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !server.records("giftcard-bills").isEmpty(), 10000);
        assertEquals(19.95, server.records("giftcard-bills").get(0).get("creditCard").getAsDouble(), 0.001);
    }

    @Test
    public void aPaymentShortOfTheTotalDoesNotComplete() {
        logIn();
        sellCard("12345679");
        // Paying 20.00 against a 50.00 total makes Complete show a message instead of finishing,
        // and no card is saved.
        pay("2000");
        assertTrue(lastMessage(), lastMessage().contains("payment amount should be equal the total amount"));
        assertTrue(server.records("giftcards").stream().noneMatch(g -> g.get("msrId").getAsString().replace("-", "").equals("12345679")));
    }

    @Test
    public void theMembershipSalesPaymentDialogPaysAnSmsPackageByCard() throws Exception {
        server.save("purchases", "{\"posId\":1,\"item\":\"SMS\",\"paid\":true}"); // the back office's billing takes it
        logIn();
        // No menu item opens membership sales: it is put in the screens' container as its sibling screen does.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new com.telrolio.app.fragment.FragmentMembershipSales()).commit();
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentMembershipSales && current().isResumed(), 10000);
        click(R.id.btnPayment);
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        waitUntil(() -> fm.findFragmentByTag("FragmentMembershipPayment") != null, 10000);
        android.support.v4.app.DialogFragment payment = (android.support.v4.app.DialogFragment) fm.findFragmentByTag("FragmentMembershipPayment");
        // Polls the dialog's private package field, which is set once the dialog's load has
        // finished; the card form is filled only after that. setAccessible lets get() read the
        // field whatever its access.
        java.lang.reflect.Field packages = payment.getClass().getDeclaredField("smsBalanceDTO");
        packages.setAccessible(true);
        waitUntil(() -> {
            try {
                return packages.get(payment) != null; // the packages the dialog loads as it opens
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        android.view.View pay = payment.getDialog().getWindow().getDecorView();
        ((TextView) pay.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((TextView) pay.findViewById(R.id.csv)).setText("123");
        ((TextView) pay.findViewById(R.id.nameOnCard)).setText("Linh Tran");
        ((TextView) pay.findViewById(R.id.billingAddress)).setText("100 Main Street");
        ((TextView) pay.findViewById(R.id.city)).setText("Springfield");
        ((TextView) pay.findViewById(R.id.state)).setText("IL");
        ((TextView) pay.findViewById(R.id.zipCode)).setText("62701");
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        // Success shows up as the message dialog. After that, the SMS balance and a CREDIT deposit
        // for the package must be on the server.
        waitUntil(() -> "SMS Payment is successfully.".equals(lastMessage()), 10000);
        assertEquals(1000, server.records("sms-balances").get(0).get("balanceNumber").getAsLong());
        JsonObject deposit = server.records("payment-deposits").get(0);
        assertEquals("CREDIT", deposit.get("paymentType").getAsString());
        assertEquals(82, deposit.get("smsPackageId").getAsLong());
    }
}
