/*
 * Checks that a swipe on the MSR900 reaches whichever screen is waiting for it. MSR900Device keeps
 * the card as static state that outlives a test, so each test swipes at the point in the flow
 * where the screen under test should or should not pick the card up. Gift card tests first seed a
 * card worth 50 over REST. The staff card test has the app write a card, reads its three tracks
 * back and replays them at the clock-in dialog.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.msr900.MSR900Device;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Cards swiped on the MSR900 reach the screen that asked for them: the Gift Card screen and the
 * payment screen load the card by themselves, Void/Refund takes a card swiped after it opened, and
 * a staff card written by the app clocks its tech in.
 */
public class MsrSwipeTest extends AppTestBase {

    private static final String MSR = "7000123456789012";

    @After
    public void noCardInTheReader() {
        // Without this, a card that one test left in the reader would be read by the next test's
        // screens.
        MSR900Device.erase();
    }

    /** Swipes a card laid out as the app writes one: the year on tracks 1 and 3, the code on track 2. */
    private static void swipe(String code) {
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        MSR900Device.swipe(year, code, year);
    }

    private void aGiftCardWithFifty() throws Exception {
        rest("POST", "/api/giftcard", "{msrId:'" + MSR + "',code:'GC12345678',type:'GIFTCARD',remainingAmount:50,usedAmount:0,status:'ACTIVE'}");
    }

    @Test
    public void aCardSwipedOnTheGiftCardScreenLoadsItsBalance() throws Exception {
        aGiftCardWithFifty();
        logIn();
        openMenu(R.id.giftcard);
        swipe(MSR);
        // Nothing is clicked after the swipe, so the Gift Card screen must read the reader on its
        // own, and it shows the balance as 50 with no decimals.
        waitUntil(() -> "50".contentEquals(this.<EditText>view(R.id.edtRemainBal).getText()), 10000);
    }

    @Test
    public void aGiftCardSwipedOnThePaymentScreenLoads() throws Exception {
        aGiftCardWithFifty();
        ticketToPayment();
        swipe(MSR);
        // Here the card is already in the reader when the MSR field is clicked, and the balance
        // comes back formatted to two places.
        click(R.id.edtMSR);
        waitUntil(() -> "50.00".contentEquals(this.<TextView>view(R.id.textGiftcardBalance).getText()), 10000);
    }

    @Test
    public void aScreenThatWaitsForTheNextSwipeLeavesTheCardInTheReaderIntact() {
        logIn();
        swipe(MSR);
        openMenu(R.id.giftcard);
        // A card swiped before the Gift Card screen opened must still be readable on track 2 and
        // must not have been taken as the recipient.
        assertEquals(MSR, MSR900Device.read(2));
        assertEquals("", this.<EditText>view(R.id.edtMSRRecipient).getText().toString());
    }

    @Test
    public void voidRefundTakesTheKeywordFromACardSwipedAfterItOpened() {
        logIn();
        openMenu(R.id.giftcard);
        click(R.id.btnGiftCardVoid);
        // Runs the main looper for 100 ms so that Void/Refund is open and waiting before the card
        // arrives.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        swipe(MSR);
        idle();
        assertEquals(MSR, this.<EditText>view(R.id.editGiftCardCode).getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void aStaffCardWrittenByTheAppClocksItsTechIn() {
        logIn();
        openMenu(R.id.tech);
        ListView list = view(R.id.lvTechList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonEdit).performClick();
        idle();
        String nick = ((com.telrolio.app.model.Tech) list.getAdapter().getItem(0)).getNickName();
        click(R.id.btnBlankCard);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CreateGiftHardCardDialog") != null, 10000);
        DialogFragment create = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateGiftHardCardDialog");
        create.getDialog().findViewById(R.id.btnCreate).performClick();
        waitUntil(() -> !create.isAdded(), 10000);
        // The tracks are copied once the create dialog has closed, so the same card can be swiped
        // again at the clock-in dialog.
        String[] card = {MSR900Device.read(1), MSR900Device.read(2), MSR900Device.read(3)};
        String code = this.<EditText>view(R.id.msrId).getText().toString().replace("-", "");
        // With its dashes removed, the code in the form has 9 characters, and the wait below needs
        // a saved tech whose msrId is exactly that code.
        assertEquals(9, code.length());
        click(R.id.btnSubmit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> com.telrolio.app.util.LocalDatabase.getInstance().getTechModel().getAllTechs().stream()
                .anyMatch(t -> code.equals(t.getMsrId())), 10000);
        waitForProcessing(); // the save's progress closes before the screen is left
        click(R.id.btnMainScreen);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(() -> current() instanceof FragmentMainScreen, 10000);

        GridView inactive = view(R.id.gridInactiveTech);
        // Calls the listener directly with position 0 and no row view, the first inactive tech,
        // which opens its clock-in history dialog.
        inactive.getOnItemLongClickListener().onItemLongClick(inactive, null, 0, 0);
        idle();
        Dialog clock = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClockInClockOutHistoryDialog")).getDialog();
        MSR900Device.swipe(card[0], card[1], card[2]);
        clock.findViewById(R.id.msrId).performClick();
        waitUntil(() -> nick.contentEquals(((TextView) clock.findViewById(R.id.techNick)).getText()) && !busy(), 10000);
        clock.findViewById(R.id.btnCheckIn).performClick();
        // Check-in must store a single timelog that has a start time and no end time.
        waitUntil(() -> server.records("timelogs").size() == 1, 10000);
        JsonObject log = server.records("timelogs").get(0);
        assertTrue(log.has("startTime") && !log.has("endTime"));
    }
}
