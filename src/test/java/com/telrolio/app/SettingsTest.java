/*
 * Robolectric tests of the general-settings pages. They fill a page, save it, and assert both the
 * reply text and the field in the record fetched from the back-office server. Pages are then
 * reopened to check that the saved values are shown again. Other tests cover refused values,
 * cancel, phone lists and a spinner choice. The two fill helpers are called before every gift-card
 * and clock-in save, so those pages are filled the same way in both tests that save them.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;



import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings: each page family saves to the back-office server and shows the saved value when opened again. */
public class SettingsTest extends SettingsPages {

    /**
     * Fills the three gift-card message fields with fixed texts.
     */
    private void fillGiftCardMessages() {
        type(R.id.edtMsgCustSame, "Enjoy your gift");
        type(R.id.edtMsgCustDiff, "A gift for you");
        type(R.id.edtGCUsagesTemplateMsg, "Your card was used");
    }

    /**
     * Ticks both turn-order boxes and sets the turn amount to 1.
     */
    private void fillTurnOrder() {
        this.<android.widget.CheckBox>view(R.id.cbPreTurnDate).setChecked(true);
        this.<android.widget.CheckBox>view(R.id.cbOrderByLastServ).setChecked(true);
        type(R.id.edtTurnAmount, "1");
    }

    @Test
    public void eachSettingsPageSavesToTheServerAndShowsItWhenOpenedAgain() throws Exception {
        openSettings();

        // Each block opens a page, types one value, saves, and checks the reply and the stored
        // field for that page family.
        page(R.id.btnGuestList);
        type(R.id.edtNoWaitingGuest, "7");
        assertEquals("Guest List Setting has been updated successfully.", save());
        assertEquals(7, stored("guestlist").get("numberGuest").getAsInt());

        page(R.id.btnCommission);
        type(R.id.edtPercentOfTotalIncome, "55");
        assertEquals("Tech Payouts Setting has been updated successfully.", save());
        // The percentage is compared as a double with a tolerance of 0.001.
        assertEquals(55.0, stored("commission").get("percentage").getAsDouble(), 0.001);

        page(R.id.btnClockInTurnTracker);
        fillTurnOrder();
        type(R.id.edtTurnBlinkDuration, "9");
        assertEquals("Clock In & Turn Tracker have been updated successfully.", save());
        assertEquals(9, stored("clockinturntracker").get("turnBlinkDuration").getAsInt());

        page(R.id.btnGiftCard);
        fillGiftCardMessages();
        type(R.id.edtDigits, "12");
        assertEquals("Giftcard Setting has been updated successfully.", save());
        assertEquals(12, stored("giftcard").get("numberOfCardDigits").getAsInt());

        // Second pass: reopening each page must show the values saved above.
        page(R.id.btnGuestList);
        assertEquals("7", field(R.id.edtNoWaitingGuest));
        page(R.id.btnCommission);
        // Parsing the field as a double lets either "55" or "55.0" pass.
        assertEquals(55.0, Double.parseDouble(field(R.id.edtPercentOfTotalIncome)), 0.001);
        page(R.id.btnClockInTurnTracker);
        assertEquals("9", field(R.id.edtTurnBlinkDuration));
        page(R.id.btnGiftCard);
        assertEquals("12", field(R.id.edtDigits));
    }

    @Test
    public void aSettingThatBreaksItsRuleIsRefusedAndNotSaved() throws Exception {
        openSettings();

        page(R.id.btnGiftCard);
        fillGiftCardMessages();
        type(R.id.edtDigits, "2");
        // 2 digits is below the minimum of 3, so save() returns the refusal text instead of a
        // success message.
        assertEquals("Number of digits CANNOT be less than 3.", save());

        page(R.id.btnClockInTurnTracker);
        fillTurnOrder();
        type(R.id.edtTurnBlinkDuration, "3");
        // 3 seconds is under the 5-second floor named in the message.
        assertEquals("Tech display timer must be EQUAL or GREATER than 5 seconds!", save());

        // Both refused saves must leave no trace: the gift-card record has no messageRecipient and
        // the clock-in record has no turnBlinkDuration.
        assertFalse(stored("giftcard").has("messageRecipient"));
        assertFalse(stored("clockinturntracker").has("turnBlinkDuration"));
    }

    @Test
    public void aDrinkDeductionWithCentsIsShownAndSavedAgainAsIs() throws Exception {
        openSettings();
        page(R.id.btnRegister);
        this.<android.widget.CheckBox>view(R.id.enableDrink).setChecked(true);
        this.<android.widget.CheckBox>view(R.id.applyDrinkDeduction).setChecked(true);
        type(R.id.amtDrinkDeduction, "1.75");
        // The reply is ignored here; only the value's round trip is checked.
        save();
        // Visiting another page and coming back reloads the register page, so the 1.75 checked
        // below is what the page shows rather than what was typed.
        page(R.id.btnGuestList);
        page(R.id.btnRegister);
        assertEquals("1.75", field(R.id.amtDrinkDeduction));
        // Saving the shown text again must store 1.75 unchanged.
        save();
        assertEquals(1.75, stored("registersetting").get("amtDrinkDeduct").getAsDouble(), 0.001);
    }

    private int rows(int list) {
        // Counts the rows held by the list's adapter.
        return this.<ListView>view(list).getAdapter().getCount();
    }

    private void addPhone(int field, int add, String phone) {
        type(field, phone);
        click(add);
    }

    private void cancel() {
        click(R.id.btnCancel);
        // Confirms the cancel box, then waits for the page to settle.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
    }

    @Test
    public void aPhoneListHoldsEachPhoneOnceAndRemovesOnlyTheRowSelectedInIt() {
        openSettings();
        page(R.id.btnDayEndProcess);
        addPhone(R.id.edtMobilePhoneDayEndProcess, R.id.btnAddDayEndProcess, "5551230001");
        assertEquals("Day-End Process has been updated successfully.", save());
        // Adding the same number a second time must leave a single row.
        addPhone(R.id.edtMobilePhoneDayEndProcess, R.id.btnAddDayEndProcess, "5551230001");
        assertEquals(1, rows(R.id.lvMobilePhonesDayEndProcess));
        // Cancel reloads the list, which still holds the one saved phone.
        cancel();
        assertEquals(1, rows(R.id.lvMobilePhonesDayEndProcess));

        page(R.id.btnGiftCard);
        addPhone(R.id.edtMobilePhone, R.id.btnAdd, "5551230002");
        // Selects row 0 and then cancels. The phone was never saved, so the list comes back empty,
        // and the Remove click that follows must not throw on an empty list.
        this.<ListView>view(R.id.lvMobilePhones).performItemClick(null, 0, 0);
        cancel();
        assertEquals(0, rows(R.id.lvMobilePhones));
        click(R.id.btnRemove);

        page(R.id.btnAppt);
        addPhone(R.id.edtMobilePhone, R.id.btnAdd, "5551230003");
        addPhone(R.id.edtMobilePhoneOwner, R.id.btnAddPhoneOwner, "5551230004");
        // The selection is made in the staff phone list only, so pressing Remove on the owner list
        // must open no new alert, which assertSame checks.
        this.<ListView>view(R.id.lvMobilePhones).performItemClick(null, 0, 0);
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.btnRemovePhoneOwner);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theReceiptLineWidthChosenIsSaved() throws Exception {
        openSettings();
        page(R.id.btnCustReceipt);
        // Picking index 1 on the spinner must store 42 characters per line.
        this.<android.widget.Spinner>view(R.id.spinnerMaxCharPerline).setSelection(1);
        assertEquals("Customer Receipt has been updated successfully.", save());
        assertEquals(42, stored("receipts").get("maxCharacterPerline").getAsInt());
    }

    @Test
    public void cancelBringsBackTheStoredValues() {
        openSettings();
        page(R.id.btnGuestList);
        // Keeps the shown value so the test can check that cancel restores it after it is edited
        // to 9.
        String before = field(R.id.edtNoWaitingGuest);
        type(R.id.edtNoWaitingGuest, "9");
        click(R.id.btnCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        assertEquals(before, field(R.id.edtNoWaitingGuest));
    }
}
