/*
 * Exercises the promotion screen against the test server. A paid PREMIUM purchase is saved before
 * login, so the premium forms are offered. Each test fills a form through the fragment's content
 * pane, keys the percent digit by digit as the on-screen pad does, and confirms the save dialog.
 * It then polls the server's records, because saving finishes after the click. ready() joins the
 * fragment's sync flag with the shared busy check, so a test proceeds only after the screen has
 * ended its background work.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.fragment.FragmentPromotion;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Promotions: a campaign code generated, saved, and found again by its code; a weekday discount typed into its form and saved;
 * a first-time discount beside it; a group form's test SMS and testing phones; the special settings' referral points. */
public class PromotionSupplyTest extends AppTestBase {

    @Test
    public void aCampaignPromotionIsSavedAndFoundByItsCode() throws Exception {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}"); // the back office was paid for it
        logIn();
        click(R.id.btnMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly to choose the promotion item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.promotion));
        idle();
        FragmentPromotion promo = (FragmentPromotion) current();
        // The same id names both the left-hand choice and the generate button inside the form:
        // this click opens the campaign form, and the click on the pane's own button asks for a
        // code.
        click(R.id.btnGenerateCode);
        View pane = promo.getContentPane();
        pane.findViewById(R.id.btnGenerateCode).performClick();
        TextView code = pane.findViewById(R.id.edtPromoCode);
        // The generated code arrives later, so the test waits until the field is filled.
        waitUntil(() -> code.getText().length() > 0, 10000);
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1500".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in as on the pad: 0.01, 0.15, 1.50, 15.00
        }
        ((TextView) pane.findViewById(R.id.edtEffDate)).setText("01/01/2030");
        ((TextView) pane.findViewById(R.id.edtExpDate)).setText("12/31/2030");
        // The code is captured before saving so the stored record can be matched by it.
        String generated = code.getText().toString();
        click(R.id.btnSave);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Saving asks for confirmation, and only the positive button sends the promotion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("promotions").stream().anyMatch(p -> p.has("code")
                && generated.equals(p.get("code").getAsString())), 10000);
        // Reading the promotion back through the REST lookup by code and station 1 proves it can
        // be found again.
        JsonObject back = JsonParser.parseString(rest("GET", "/api/promotion/code/" + generated + "/1", null)).getAsJsonObject();
        assertEquals("CAMPAIGN", back.get("type").getAsString());
        // The digits 1500 are stored as 15, so the percent is keyed in hundredths.
        assertEquals(15, back.get("percentage").getAsDouble(), 0.001);
        assertTrue(back.get("applyAll").getAsBoolean());
    }

    @Test
    public void aWeekdayDiscountIsTypedIntoTheVisibleFormAndSaved() {
        View pane = openPaidDiscounts().getContentPane();
        pane.findViewById(R.id.btnHappyWeekDays).performClick();
        android.widget.CheckBox monday = pane.findViewById(R.id.cbMonday);
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        // Visibility is checked first so the typing goes into fields the user can actually see.
        assertTrue("the days are not shown", monday.isShown());
        assertTrue("the discount field is not shown", percent.isShown());
        monday.performClick();
        for (char c : "1500".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in as on the pad: 15.00
        }
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test polls for the DAY record, since the server stores it after the save call
        // returns.
        waitUntil(() -> server.records("auto-discounts").stream().anyMatch(d -> "DAY".equals(d.get("type").getAsString())), 10000);
        JsonObject saved = server.records("auto-discounts").stream().filter(d -> "DAY".equals(d.get("type").getAsString())).findFirst().get();
        // Only the clicked Monday box appears in the weekday list.
        assertEquals("MON", saved.get("weekdays").getAsString());
        assertEquals(15, saved.get("discountPercent").getAsDouble(), 0.001);
        assertTrue(saved.get("applyAllService").getAsBoolean());
    }

    /** Signs in on a station whose premium promotions are paid and opens the promotion screen's discounts. */
    private FragmentPromotion openPaidDiscounts() {
        // The paid purchase is saved before logIn, as in the other premium tests.
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}");
        logIn();
        openMenu(R.id.promotion);
        FragmentPromotion promo = (FragmentPromotion) current();
        click(R.id.btnDiscount);
        return promo;
    }

    @Test
    public void aFirstTimeDiscountKeepsTheHappyDiscountsAndANewOneRetiresTheOld() {
        FragmentPromotion promo = openPaidDiscounts();
        View pane = promo.getContentPane();
        // A weekday discount is stored first, so the first-time save can be checked for leaving it
        // intact.
        saveWeekdayDiscount(promo, pane, 1);
        pane.findViewById(R.id.btnFirstTime).performClick();
        pane.findViewById(R.id.cbApplyFirstTime).performClick();
        ((TextView) pane.findViewById(R.id.edtEffDate)).setText("01/01/2030");
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // enableFirstTime on the specials record confirms the save, and ready() waits out the
        // screen's reload.
        waitUntil(() -> server.records("promotion-specials").get(0).get("enableFirstTime").getAsBoolean() && ready(promo), 10000);
        // There is still one record, because the first-time setting is stored in
        // promotion-specials and not in auto-discounts.
        assertEquals(1, server.records("auto-discounts").size()); // no discount without a type
        assertEquals("ACTIVATED", server.records("auto-discounts").get(0).get("status").getAsString());
        // a second weekday discount retires the first on the server
        saveWeekdayDiscount(promo, pane, 2);
        // After the second save the first record reads INACTIVATED, so only the newer weekday
        // discount stays active.
        assertEquals("INACTIVATED", server.records("auto-discounts").get(0).get("status").getAsString());
    }

    @Test
    public void aHappyHourDiscountKeepsItsCheckInChoiceAndShowsItOnEdit() {
        FragmentPromotion promo = openPaidDiscounts();
        View pane = promo.getContentPane(); // it opens on Happy Hour
        pane.findViewById(R.id.cbMonday).performClick();
        pane.findViewById(R.id.btnAddHour).performClick();
        android.widget.CheckBox checkIn = pane.findViewById(R.id.cbApplyToCheckIn);
        checkIn.performClick();
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1000".toCharArray()) {
            percent.append(String.valueOf(c));
        }
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("auto-discounts").size() == 1 && ready(promo), 10000);
        JsonObject saved = server.records("auto-discounts").get(0);
        assertEquals("HOUR", saved.get("type").getAsString());
        assertTrue(saved.get("applyToCheckIn").getAsBoolean());
        checkIn.performClick(); // cleared, then the saved discount is opened from its history row
        android.widget.ListView history = pane.findViewById(R.id.lvHistory);
        // The history row's edit button loads the saved discount back into the form, which must
        // recheck the box that was just cleared.
        history.getAdapter().getView(0, null, history).findViewById(R.id.btnEdit).performClick();
        assertTrue(checkIn.isChecked());
    }

    /**
     * Saves a 10% Monday discount and waits until the server holds count auto-discount records;
     * count is the expected total after this save, not the number to add.
     */
    private void saveWeekdayDiscount(FragmentPromotion promo, View pane, int count) {
        pane.findViewById(R.id.btnHappyWeekDays).performClick();
        pane.findViewById(R.id.cbMonday).performClick();
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1000".toCharArray()) {
            percent.append(String.valueOf(c));
        }
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("auto-discounts").size() == count && ready(promo), 10000);
    }

    @Test
    public void aNewCustomerTestSmsAnsweredNoCanBeSentAgainAndAReloadDropsThePickedPhone() throws Exception {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}");
        // Two testing mobiles are stored for station 1 before login, so the form loads them.
        server.save("setting-promotion", "{\"id\":205,\"posMachineId\":1,\"testingMobiles\":\"5550100301,5550100302\"}");
        rest("POST", "/api/generalsetting/registersetting", "{\"posId\":1,\"requireFirstName\":true,\"enableSmsTerms\":true}");
        logIn();
        openMenu(R.id.promotion);
        FragmentPromotion promo = (FragmentPromotion) current();
        click(R.id.btnNewCust);
        View pane = promo.getContentPane();
        waitUntil(() -> ready(promo), 10000);
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1000".toCharArray()) {
            percent.append(String.valueOf(c));
        }
        ((TextView) pane.findViewById(R.id.edtExpDate)).setText("12/31/2030");
        ((TextView) pane.findViewById(R.id.msg2Customer)).setText("10% off");
        pane.findViewById(R.id.btnSendSMS).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Answering No to the SMS confirmation must leave the send button usable.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        pane.findViewById(R.id.btnSendSMS).performClick();
        // A different dialog object shows the second press was handled and not swallowed.
        assertTrue("a second try was ignored", ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // a third phone is added and picked, then the form reloads the two stored ones
        ((TextView) pane.findViewById(R.id.mobilePhone)).setText("555-010-0303");
        pane.findViewById(R.id.btnAddPhone).performClick();
        android.widget.ListView phones = pane.findViewById(R.id.lvTestingPhones);
        // Position 2 is the third phone, the one just added.
        phones.performItemClick(null, 2, 2);
        click(R.id.btnCancel);
        // Confirming the cancel reloads the form from the store, which holds only the two saved
        // phones.
        pressPositive();
        // Two rows mean the unsaved third phone was dropped.
        assertEquals(2, phones.getAdapter().getCount());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        pane.findViewById(R.id.btnRemovePhone).performClick();
        // Remove raises no new dialog, so the earlier pick did not survive the reload.
        assertTrue("nothing is picked any more", ShadowAlertDialog.getLatestAlertDialog() == before);
    }

    @Test
    public void referrerPointsLoadedWithNoMoneyRewardAreSavedUnchanged() {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}");
        // This is the case under test: pointReferrer is 10 while moneyReferrer is 0, and the
        // points must be saved as loaded even with no money reward.
        server.save("promotion-specials", "{\"id\":214,\"posId\":1,\"rewardPoint\":true,\"fromPoint\":100,\"toMoney\":5.0,"
                + "\"pointReferrer\":10,\"moneyReferrer\":0}");
        logIn();
        openMenu(R.id.promotion); // without SMS terms it opens on the rewards of the special settings
        FragmentPromotion promo = (FragmentPromotion) current();
        // The test waits until the rewards section has built its referrer field, not only until
        // syncing stops.
        waitUntil(() -> ready(promo) && promo.getContentPane().findViewById(R.id.edtPointReferrer) != null, 10000);
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pointReferee appearing on the record shows that the form's save reached the server.
        waitUntil(() -> server.records("promotion-specials").get(0).has("pointReferee") && ready(promo), 10000);
        assertEquals(10, server.records("promotion-specials").get(0).get("pointReferrer").getAsInt());
    }

    /**
     * True once the fragment's sync flag is clear and the shared busy check reports idle.
     */
    private boolean ready(FragmentPromotion promo) {
        return !promo.sync.get() && !busy();
    }
}
