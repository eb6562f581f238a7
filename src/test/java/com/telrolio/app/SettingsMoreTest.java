/*
 * Walks the general settings pages of a logged-in station against the test back office. Each test
 * opens a page, fills or changes fields and presses Save, then compares the message that save
 * returns. It then reads what the server stored, or reopens the page to check what it shows. Some
 * tests seed the back office first, with a paid premium package or stored survey values. Others
 * answer confirm or passcode prompts, or press Cancel and then OK to reload the stored values.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telrolio.app.util.ConfigUtil;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings pages that save only once their required fields are filled (appointment, announcement,
 * promotion, membership, other deductions), their rules, the guest list's phones, boxes that lock fields or
 * need a passcode, the security page's passcode boxes, the survey's promo modes, and the switch of a terminal's
 * display mode.
 */
public class SettingsMoreTest extends SettingsPages {

    /**
     * The eight appointment messages must all be filled before the page saves; the first test
     * types each field's own resource entry name into it, so every stored value can be traced back
     * to its box.
     */
    private static final int[] APPT_MESSAGES = {R.id.edtMsgToCust, R.id.edtMsgToTech, R.id.edtReminderMsgToCust,
            R.id.edtReminderMsgToTech, R.id.edtDeplaymentMsgToCust, R.id.edtDeplaymentMsgToTech, R.id.edtCancelMsgToCust,
            R.id.edtCancelMsgToTech};

    /** The back office was paid for the premium package, which the Promotion page needs. */
    private static final String PREMIUM_PAID = "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}";

    /** Keys digits into a money field one at a time, as the on-screen keypad does (they shift in as cents). */
    private static void key(EditText field, String digits) {
        // Each digit is appended on its own, so the field reacts as to a key press; 5000 ends as
        // 50.00 and 150 as 1.50, the values later found stored.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Fills the deduction range row i of the Other Deductions page. */
    private void range(int i, String amountCents, String feeCents) {
        // Row i must already be laid out, because getChildAt sees laid-out rows only; a second row
        // exists only after btnAddTurn is pressed.
        ListView fees = view(R.id.listViewFees);
        key(fees.getChildAt(i).findViewById(R.id.edtAmount), amountCents);
        key(fees.getChildAt(i).findViewById(R.id.edtFee), feeCents);
    }

    @Test
    public void pagesWithRequiredFieldsSaveOnceFilledAndShowItWhenOpenedAgain() throws Exception {
        // Without this purchase record the Promotion page refuses to open, as the standard-package
        // test shows.
        server.save("purchases", PREMIUM_PAID);
        openSettings();

        page(R.id.btnAppt);
        // An empty page is refused with the message for the first missing field, and nothing is
        // stored.
        assertEquals("Please input the the appointment message to customer.", save());
        for (int id : APPT_MESSAGES) {
            type(id, "Msg " + activity.getResources().getResourceEntryName(id));
        }
        assertEquals("Appointment setting has been updated successfully.", save());

        page(R.id.btnAnnoucement);
        assertEquals("Please input the message for Available Tech", save());
        type(R.id.edtAvailTech1, "Anna is free");
        type(R.id.edtBusyUnknown1, "All busy");
        type(R.id.edtBusyEWT1, "Wait 10 min");
        type(R.id.edtApptSalon1, "Booked today");
        type(R.id.editAnnounceDuration, "12");
        assertEquals("Announcement setting has been updated successfully.", save());

        page(R.id.btnPromotion);
        type(R.id.edtNew, "1");
        type(R.id.edtRoyal, "5");
        type(R.id.edtVip, "10");
        type(R.id.edtMonths, "6");
        type(R.id.vipExpenseTech, "30");
        assertEquals("Promotion Setting has been updated successfully.", save());

        page(R.id.btnMembership);
        assertEquals("Please input the amount NEW", save());
        type(R.id.edtAmount, "200");
        type(R.id.edtMonthsAmount, "12");
        assertEquals("Membership Setting has been updated successfully.", save());

        page(R.id.btnOtherDeductions);
        assertEquals("Please set Amount for Deduction range.", save());
        range(0, "5000", "150");
        assertEquals("Other Deductions Setting has been updated successfully.", save());

        // Stored values are read back from the back office: custApptMsg holds the text typed into
        // edtMsgToCust, and techCancelMsg the text of edtCancelMsgToTech.
        JsonObject appt = stored("appointment");
        assertEquals("Msg edtMsgToCust", appt.get("custApptMsg").getAsString());
        assertEquals("Msg edtCancelMsgToTech", appt.get("techCancelMsg").getAsString());
        JsonObject announce = stored("announcement");
        assertEquals(12, announce.get("announceDuration").getAsInt());
        // Only the first available-tech line was typed, so the other slots stay blank between the
        // separators.
        assertEquals("Anna is free| | ", announce.get("availableTech").getAsString());
        JsonObject promo = stored("promotion");
        assertEquals(10, promo.get("visitedNumberVip").getAsInt());
        assertEquals(30.0, promo.get("vipExpense").getAsDouble(), 0.001);
        assertEquals(200.0, stored("membership").get("amountNew").getAsDouble(), 0.001);
        // The range keyed as 5000 and 150 is stored as amount 50.0 and fee 1.5, and the first row
        // gets id 1.
        assertEquals("[{\"id\":1,\"amount\":50.0,\"fee\":1.5}]", stored("setting").get("deductRangesData").getAsString());

        page(R.id.btnAppt);
        assertEquals("Msg edtReminderMsgToTech", field(R.id.edtReminderMsgToTech));
        page(R.id.btnAnnoucement);
        assertEquals("Booked today", field(R.id.edtApptSalon1));
        assertEquals("12", field(R.id.editAnnounceDuration));
        page(R.id.btnPromotion);
        assertEquals("5", field(R.id.edtRoyal));
        // Beside the tech's 30, the owner's share is shown as 70, so the two add up to 100.
        assertEquals("70", field(R.id.vipExpenseOwner));
        page(R.id.btnMembership);
        // The amount is parsed rather than compared as text, so any decimal formatting the field
        // adds does not matter.
        assertEquals(200.0, Double.parseDouble(field(R.id.edtAmount)), 0.001);
        page(R.id.btnOtherDeductions);
        ListView fees = view(R.id.listViewFees);
        assertEquals(50.0, Double.parseDouble(((EditText) fees.getChildAt(0).findViewById(R.id.edtAmount)).getText().toString()), 0.001);
    }

    @Test
    public void valuesThatBreakAPagesRuleAreRefusedAndNotSaved() throws Exception {
        server.save("purchases", PREMIUM_PAID);
        openSettings();

        page(R.id.btnAppt);
        for (int id : APPT_MESSAGES) {
            type(id, "Msg");
        }
        this.<CheckBox>view(R.id.enableReminderFirst).setChecked(true);
        type(R.id.minutesReminderFirst, "10");
        // A first reminder of 10 minutes falls under the 15-minute minimum.
        assertEquals("CANNOT be less than 15 minutes for REMINDER 1.", save());

        page(R.id.btnPromotion);
        type(R.id.edtNew, "5");
        type(R.id.edtRoyal, "5");
        type(R.id.edtVip, "10");
        type(R.id.edtMonths, "6");
        // NEW must be strictly below LOYAL, so the equal values 5 and 5 are refused.
        assertEquals("The number of NEW visits must be lower then the number of LOYAL visits", save());

        page(R.id.btnOtherDeductions);
        range(0, "5000", "150");
        click(R.id.btnAddTurn);
        range(1, "3000", "100");
        // A second range of 30.00 after one of 50.00 breaks the ascending order.
        assertEquals("Please define a sequence Deduction Ranges.", save());

        // Every refusal left its page unsaved, so none of these keys reach the stored records.
        assertFalse(stored("appointment").has("custApptMsg"));
        assertFalse(stored("promotion").has("visitedNumberNew"));
        assertFalse(stored("setting").has("deductRangesData"));
    }

    @Test
    public void decimalRatesAndFeesKeepTheirValueWhenThePageIsOpenedAndSavedAgain() throws Exception {
        openSettings();
        page(R.id.btnOtherDeductions);
        range(0, "5000", "150");
        ListView deductions = view(R.id.lvDeductions); // the salon's supply fee
        ((EditText) deductions.getChildAt(0).findViewById(R.id.edtCkPO)).setText("12.5");
        // The first save stores the 12.5 rate; the second save on the same page must send that
        // rate again unchanged, and the tech-settings record then shows it.
        assertEquals("Other Deductions Setting has been updated successfully.", save());
        this.<CheckBox>view(R.id.cbSrvDeductByAmt).setChecked(true); // a second change, saved on the same page
        assertEquals("Other Deductions Setting has been updated successfully.", save());
        assertEquals(12.5, server.records("tech-settings").get(0).get("ckRate").getAsDouble(), 0.001);

        page(R.id.btnOtherDeductions);
        key(this.<ListView>view(R.id.listViewFees).getChildAt(0).findViewById(R.id.edtFee), "3"); // 1.5 becomes 1.53
        assertEquals("Other Deductions Setting has been updated successfully.", save());
        // Only the fee changed on reopening; the amount saved before is kept at 50.0.
        assertEquals("[{\"id\":1,\"amount\":50.0,\"fee\":1.53}]", stored("setting").get("deductRangesData").getAsString());
    }

    @Test
    public void guestListPhonesKeepTheirFormAndCancelBringsBackTheSavedOnes() throws Exception {
        openSettings();
        page(R.id.btnGuestList);
        type(R.id.edtMobilePhone, "5551234567");
        click(R.id.btnAdd);
        assertEquals("Guest List Setting has been updated successfully.", save());
        // The phone is stored as the plain ten digits that were typed, with no formatting added.
        assertEquals("5551234567", stored("guestlist").get("receivePhones").getAsString());
        type(R.id.edtMobilePhone, "5551234567"); // the saved number again is not added twice
        click(R.id.btnAdd);
        type(R.id.edtMobilePhone, "5559876543");
        click(R.id.btnAdd);
        ListView phones = view(R.id.lvMobilePhones);
        // The duplicate was skipped, so only the saved number and the new one are listed.
        assertEquals(2, phones.getAdapter().getCount());
        // Selects the second, unsaved phone before cancelling.
        phones.performItemClick(null, 1, 1);
        click(R.id.btnCancel);
        // OK confirms the cancel, which reloads the saved values; ready is polled until that
        // reload ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        // The unsaved second phone is gone after the reload.
        assertEquals(1, this.<ListView>view(R.id.lvMobilePhones).getAdapter().getCount());
        click(R.id.btnRemove); // the row picked before the cancel is gone: nothing to remove
        assertEquals(1, this.<ListView>view(R.id.lvMobilePhones).getAdapter().getCount());
    }

    @Test
    public void boxesLockAndUnlockTheirFieldsAsTheyShould() throws Exception {
        openSettings();
        page(R.id.btnMISC);
        CheckBox cd = view(R.id.cbEnableCd);
        cd.setChecked(true);
        idle();
        // Declining the prompt that checking the box raises leaves the box unchecked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(cd.isChecked());
        this.<CheckBox>view(R.id.cbEnableCashRebate).setChecked(true);
        // Checking cash rebate unlocks its name field.
        assertTrue(view(R.id.cashRebateName).isEnabled());

        page(R.id.btnProfile);
        click(R.id.btnEdit);
        AlertDialog passcode = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) passcode.findViewById(R.id.editTextDialogUserInput)).setText(com.telrolio.app.util.ConfigUtil.MASTER_PASS);
        // The profile can be edited only after the prompt accepts the station's passcode.
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        this.<CheckBox>view(R.id.cbFullSize).setChecked(true);
        assertEquals("Profile Information has been updated successfully.", save());
        // Once full size is saved, the tech size spinner is locked.
        assertFalse(view(R.id.spinnerTechSize).isEnabled());
    }

    @Test
    public void withTheStandardPackageBothPromotionEntriesRefuse() {
        logIn();
        // No purchase record is seeded here, so opening Promotion from the menu shows the
        // no-premium message and leaves the current screen in place.
        openMenu(R.id.promotion);
        String refused = activity.getString(R.string.no_premium_package_message);
        assertEquals(refused, message(ShadowDialog.getLatestDialog()));
        assertFalse(current() instanceof com.telrolio.app.fragment.FragmentPromotion);
        // Dismissed so that the later check reads the dialog raised by the settings page, not this
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        openMenu(R.id.general_setting);
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentGeneralSetting && ready(), 10000);
        page(R.id.btnPromotion);
        assertEquals(refused, message(ShadowDialog.getLatestDialog()));
        // The Promotion page's fields were never added to the activity.
        assertTrue(activity.findViewById(R.id.vipExpenseTech) == null);
    }

    @Test
    public void switchingATerminalsModeTellsTheServerAndRelabelsIt() throws Exception {
        openSettings();
        page(R.id.btnCustDisplay);
        ListView terminals = view(R.id.lvTerminalOne);
        assertEquals(1, terminals.getAdapter().getCount());
        // The only terminal is labelled by its mode and number.
        assertEquals("TurnTracker_1", terminals.getAdapter().getItem(0));

        terminals.performItemClick(null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> message(ShadowDialog.getLatestDialog()).equals("Switch Mode has been updated successfully."), 10000);
        // On the server, the station with serial T215-0001 now has Register as its mode.
        assertEquals("Register", server.records("stations").stream()
                .filter(s -> "T215-0001".equals(s.get("serialNumber").getAsString())).findFirst().get().get("mode").getAsString());
        ListView relabelled = view(R.id.lvTerminalOne);
        // The list relabels the same terminal under its new mode.
        assertEquals("Register_1", relabelled.getAdapter().getItem(0));
        assertTrue(server.records("stations").stream().anyMatch(s -> "STATION_156".equals(s.get("type").getAsString())));
    }

    /** Checks a box of the Security page and answers its passcode prompt with the station's passcode; returns the prompt's label. */
    private String checkWithPasscode(int box) {
        this.<CheckBox>view(box).setChecked(true);
        idle();
        AlertDialog passcode = ShadowAlertDialog.getLatestAlertDialog();
        // The label is read before answering, because the prompt closes once the passcode is
        // accepted.
        String label = ((android.widget.TextView) passcode.findViewById(R.id.textView1)).getText().toString();
        ((EditText) passcode.findViewById(R.id.editTextDialogUserInput)).setText(ConfigUtil.MASTER_PASS);
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return label;
    }

    @Test
    public void aNewSalonWithNoSecuritySettingYetTurnsOnAPasscodeBox() throws Exception {
        restartServerWithout("setting-promotion"); // the back office of a new salon, with no security setting stored for it yet
        openSettings();
        page(R.id.btnSecurity);
        // Even with no stored security setting, checking the box raises the passcode prompt.
        assertEquals("Enter Vericode:", checkWithPasscode(R.id.cbPasscodeVoidPayment));
        type(R.id.edtPassCode, "13579"); // its first passcode
        assertEquals("Security Setting has been updated successfully.", save());
        // The box and the first passcode are both stored under the promotion record.
        assertTrue(stored("promotion").get("enablePasscodeVoidPayment").getAsBoolean());
        assertEquals("13579", stored("promotion").get("discountPasscode").getAsString());
    }

    @Test
    public void cancelOnTheSecurityPageUnchecksTheDiscountPasscodeBoxThatWasNotSaved() throws Exception {
        openSettings();
        page(R.id.btnSecurity);
        // The discount passcode box is checked and confirmed but not saved before Cancel is
        // pressed.
        checkWithPasscode(R.id.cbDiscountPasscode);
        click(R.id.btnCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        assertFalse(this.<CheckBox>view(R.id.cbDiscountPasscode).isChecked());
        assertEquals("Security Setting has been updated successfully.", save());
        // After the reload the box is unchecked, and the save that follows stores enablePasscode
        // as false.
        assertFalse(stored("promotion").get("enablePasscode").getAsBoolean());
    }

    @Test
    public void aSurveyPromoInPercentIsSavedInPercentAgainAfterCancel() throws Exception {
        // Seeds a survey promo given only as a 15 percent value.
        rest("POST", "/api/generalsetting/surveysetting", "{\"posId\":1,\"promoPercentage1\":15}");
        openSettings();
        page(R.id.btnSurvey);
        assertEquals("Survey Setting has been updated successfully.", save());
        assertEquals(15.0, stored("surveysetting").get("promoPercentage1").getAsDouble(), 0.001);
        click(R.id.btnCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        assertEquals("Survey Setting has been updated successfully.", save());
        JsonObject survey = stored("surveysetting");
        assertEquals(15.0, survey.get("promoPercentage1").getAsDouble(), 0.001);
        // After the cancel and a second save, the promo is still 15 percent and its fixed value
        // stays 0.
        assertEquals(0.0, survey.get("promoValue1").getAsDouble(), 0.001);
    }

    @Test
    public void aStoredSurveyTransactionModeIsShownAndSavedAgain() throws Exception {
        rest("POST", "/api/generalsetting/surveysetting", "{\"posId\":1,\"transManual\":true}");
        openSettings();
        page(R.id.btnSurvey);
        // The stored manual mode is shown checked when the page opens.
        assertTrue(this.<CheckBox>view(R.id.transManual).isChecked());
        assertEquals("Survey Setting has been updated successfully.", save());
        assertTrue(stored("surveysetting").get("transManual").getAsBoolean());
    }

    @Test
    public void pickingManualWhileBothIsTickedLeavesManualTheSurveyMode() throws Exception {
        openSettings();
        page(R.id.btnSurvey);
        view(R.id.transBoth).performClick();
        // Clicking Both and then Manual must leave Manual as the only mode, stored as transManual
        // true and transAutomatic false.
        view(R.id.transManual).performClick();
        assertEquals("Survey Setting has been updated successfully.", save());
        JsonObject survey = stored("surveysetting");
        assertTrue(survey.get("transManual").getAsBoolean());
        assertFalse(survey.get("transAutomatic").getAsBoolean());
    }

    @Test
    public void aTabletSaveMetByANetworkDropKeepsTheStoredValuesForCancel() {
        openSettings();
        page(R.id.btnTablet);
        assertFalse(this.<CheckBox>view(R.id.editPaymentQueue).isChecked());
        this.<CheckBox>view(R.id.editPaymentQueue).setChecked(true);
        click(R.id.btnSave);
        ConfigUtil.NETWORK_STATUS_ONLINE = false; // the link drops while the save is being confirmed
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
            idle();
            // The confirmed save stops at the offline check and shows the network-off message.
            assertEquals(activity.getString(R.string.network_turn_off), message(ShadowDialog.getLatestDialog()));
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            // The flag is static and shared, so it is restored even if an assertion fails;
            // otherwise later tests would start offline.
            ConfigUtil.NETWORK_STATUS_ONLINE = true;
        }
        // The save never reached the server, so Cancel reloads the stored unchecked value.
        click(R.id.btnCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(this::ready, 10000);
        assertFalse(this.<CheckBox>view(R.id.editPaymentQueue).isChecked());
    }

    @Test
    public void aGuestListColourDialogOpenWhenTheScreenIsRecreatedIsClosed() {
        openSettings();
        page(R.id.btnGuestList);
        click(R.id.btnChooseColorWalkinRandom);
        controller.recreate(); // the station is turned: the activity and its fragments are made anew
        // The recreated activity replaces the old one, and all later lookups use its fragment
        // manager.
        activity = controller.get();
        idle();
        // No colour dialog fragment may come back showing after the activity is recreated.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof com.telrolio.app.fragment.setting.GuestListColorDialogController
                    && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                    && ((android.support.v4.app.DialogFragment) f).getDialog().isShowing());
        }
    }

    @Test
    public void aConvenientFeeRateIsSavedAndShownAgainWhenThePageIsOpenedAgain() throws Exception {
        openSettings();
        page(R.id.btnMISC);
        this.<CheckBox>view(R.id.cbEnableConvenientFee).setChecked(true);
        type(R.id.convenientFeeRate, "3.5");
        assertEquals("MISC Setting has been updated successfully.", save());
        assertEquals(3.5, stored("setting").get("convenientFeeRate").getAsDouble(), 0.001);
        page(R.id.btnTablet);
        // Leaving for another page and coming back reloads MISC, so the rate shown comes from the
        // saved value.
        page(R.id.btnMISC);
        assertEquals(3.5, Double.parseDouble(field(R.id.convenientFeeRate)), 0.001);
    }
}
