/*
 * Covers three gift card flows through the UI: writing a blank card with a fresh code on the swipe
 * device, refunding part of a sold card's balance in cash, and selling a membership. card() finds
 * a saved card on the test server by its digits, ignoring hyphens, and returns null when none
 * matches, so waits can poll for a card to appear. sellMembership runs a whole sale and ends on
 * the membership screen. The two membership tests continue from there: one looks the member up
 * again, the other finds her in the membership report.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.report.ReportMembershipDetail;
import com.telrolio.app.fragment.report.ReportMembership;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGiftCardMembership;
import com.telrolio.app.fragment.FragmentGiftCardPayment;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.msr900.MSR900Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Gift cards: a blank card written on the MSR900, a card's balance refunded, a membership sold. */
public class GiftCardRefundMembershipTest extends AppTestBase {

    JsonObject card(String msr) {
        return server.records("giftcards").stream().filter(g -> msr.equals(g.get("msrId").getAsString().replace("-", "")))
                .findFirst().orElse(null);
    }

    /**
     * Returns an empty string when the latest dialog has no message view, so startsWith checks
     * fail instead of throwing.
     */
    String message() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** Keys digits in one at a time, as the on-screen keypad does. */
    void key(int id, String digits) {
        // Appends each digit separately, so any listener on the field sees one keystroke at a
        // time, as with the keypad. The queued UI work is then run.
        EditText field = view(id);
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
        idle();
    }

    @Test
    public void aBlankCardIsWrittenWithANewCodeThatASwipeReadsBack() throws Exception {
        // The back office turns blank cards on; the settings page itself is another area's test.
        rest("POST", "/api/generalsetting/giftcard", "{id:202,posId:1,expiredMonths:12,numberOfCardDigits:16,enableMSRBlankCard:true}");
        // Clears the device, so the track read back after Create can only come from this write.
        MSR900Device.erase();
        logIn();
        openMenu(R.id.giftcard);
        click(R.id.btnBlankCard);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CreateGiftHardCardDialog") != null, 10000);
        DialogFragment create = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateGiftHardCardDialog");
        // The dialog proposes the code. With numberOfCardDigits set to 16, its digits without
        // hyphens must number 16.
        String code = ((EditText) create.getDialog().findViewById(R.id.msrId)).getText().toString().replace("-", "");
        assertEquals(16, code.length());
        create.getDialog().findViewById(R.id.btnCreate).performClick();
        // The dialog goes away once the write is done; only then is track 2 read and compared with
        // the proposed code.
        waitUntil(() -> !create.isAdded(), 10000);
        assertEquals(code, MSR900Device.read(2));
        // The card is swiped into the recipient field.
        click(R.id.edtMSRRecipient);
        assertEquals(code, this.<EditText>view(R.id.edtMSRRecipient).getText().toString().replace("-", ""));
    }

    @Test
    public void partOfASoldCardIsRefundedInCashAndAnUnknownCardIsNotFound() {
        // A 50.00 gift card sold with a ticket on the payment screen, all paid in cash.
        sellGiftCardWithTicket("87654321");

        openMenu(R.id.giftcard);
        click(R.id.btnGiftCardVoid);
        AbstractFragment refund = (AbstractFragment) current();
        type(R.id.editGiftCardCode, "87654320");
        click(R.id.btnSearch);
        // 87654320 differs from the sold card only in its last digit, so the search finds nothing.
        // The message dialog is dismissed before the next search.
        waitUntil(() -> message().startsWith("NOT FOUND Giftcard"), 10000);
        ShadowDialog.getLatestDialog().dismiss();

        type(R.id.editGiftCardCode, "87654321");
        click(R.id.btnSearch);
        // Once the card number is shown, the lookup is done, and the whole 50.00 is offered for
        // refund.
        waitUntil(() -> this.<TextView>view(R.id.tvMSR).getText().length() > 0, 10000);
        assertEquals("$ 50.00", this.<TextView>view(R.id.tvRefundAmount).getText().toString());
        // 2000 cents refunds 20.00 in cash, leaving 50.00 − 20.00 = 30.00 on the card, which stays
        // ACTIVE.
        payCash("2000");
        click(R.id.btnSubmit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refund screen's sync flag clears when its server call ends; the results are checked
        // only after that.
        waitUntil(() -> !refund.sync.get(), 10000);
        assertEquals("Refund Giftcard Successfully! ", message());
        JsonObject card = card("87654321");
        assertEquals(30.0, card.get("remainingAmount").getAsDouble(), 0.001);
        assertEquals("ACTIVE", card.get("status").getAsString());

        // Submit tapped again: the refund just made is not sent a second time.
        click(R.id.btnSubmit);
        // A second Submit with no refund entered is refused with a message, and the balance stays
        // at 30.00.
        assertEquals("Please Enter Refund!", message());
        assertEquals(30.0, card("87654321").get("remainingAmount").getAsDouble(), 0.001);
    }

    @Test
    public void aMembershipIsSoldForCash() throws Exception {
        sellMembership();
        JsonObject card = card("55554444");
        assertEquals("MEMBERSHIP", card.get("type").getAsString());
        assertEquals(100.0, card.get("remainingAmount").getAsDouble(), 0.001);
        assertEquals("5550100299", card.get("recipientPhone").getAsString());

        // the member, looked up again by her card, has a history to show
        AbstractFragment again = (AbstractFragment) current();
        type(R.id.edtMSR, "55554444");
        click(R.id.btnSearch);
        // The history button shows only once the member is found. The sync flag must also be
        // clear, so the tap does not land during a running load.
        waitUntil(() -> view(R.id.btnShowHistory).isShown() && !again.sync.get(), 10000);
        click(R.id.btnShowHistory);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentCustomerHistory), 10000);
    }

    /** Turns membership on, sells a 100.00 membership to a new member, Mary, for cash, declines the receipt; back on the membership screen. */
    private void sellMembership() throws Exception {
        // The back office turns membership on; the settings page itself is another area's test.
        rest("POST", "/api/generalsetting/membership", "{id:209,posMachineId:1,enableMembership:true}");
        logIn();
        openMenu(R.id.giftcard);
        click(R.id.btnMembershipSales);
        AbstractFragment membership = (AbstractFragment) current();
        type(R.id.edtMSR, "55554444");
        click(R.id.btnSearch);
        // An unknown card brings up the NO RECORD! dialog. Its OK lets the member be created on
        // the same screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null, 10000);
        assertTrue(message(), message().startsWith("NO RECORD!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        type(R.id.edtMobile, "5550100299");
        // Typing the mobile number starts a lookup; the first name is typed only after the lookup
        // ends.
        waitUntil(() -> !membership.sync.get(), 10000);
        type(R.id.edtFirstName, "Mary");
        // 10000 cents is the 100.00 that the membership test later checks as the remaining amount.
        key(R.id.edtRefillBal, "10000");
        click(R.id.btnSubmit);
        waitUntil(() -> current() instanceof FragmentGiftCardPayment && current().isResumed(), 10000);
        FragmentGiftCardPayment payment = (FragmentGiftCardPayment) current();
        payCash("10000");
        click(R.id.btnComplete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The card must be saved and the payment screen idle before the next alert is looked for.
        waitUntil(() -> card("55554444") != null && !payment.sync.get(), 10000);
        // The receipt prompt is a new alert. It is told apart from the confirm alert by identity,
        // and it must be showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no receipt
        waitUntil(() -> current() instanceof FragmentGiftCardMembership, 10000); // back on the membership screen
    }

    @Test
    public void aMemberSoldOnTheScreensOpensHerDetailFromTheMembershipReport() throws Exception {
        sellMembership();
        click(R.id.btnMainScreen);
        // Leaving the membership screen asks for confirmation, and OK returns to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // back to the main screen
        waitUntil(() -> current() instanceof FragmentMainScreen, 10000);
        openMenu(R.id.report);
        waitUntil(() -> current() instanceof FragmentReport, 10000);
        click(R.id.btnMembership);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentReport) instanceof ReportMembership, 10000);
        ReportMembership report = (ReportMembership) activity.getSupportFragmentManager().findFragmentById(R.id.contentReport);
        idle();
        waitUntil(() -> !report.sync.get(), 10000);
        click(R.id.btnView);
        // Pressing View loads the report. Exactly one row is expected: the member just sold.
        waitUntil(() -> !report.sync.get() && this.<ListView>view(R.id.reportDetails).getCount() == 1, 10000);
        ListView rows = view(R.id.reportDetails);
        // The row view for position 0 comes from the adapter and is passed to performItemClick, so
        // the list's item-click listener opens that member's detail.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReportMembershipDetail), 10000);
    }
}
