/*
 * Drives the staff and catalogue screens the way a user would and then checks what the in-process
 * server recorded and what the local database holds. The screens covered are combos, service
 * types, the tech history dialogs, SMS package purchases and promotions. Each test signs in with
 * logIn and opens a menu. It finds dialog fragments through the support fragment manager with
 * dialogFragment and pane, fills fields with set or by turning pickers, and answers confirmations
 * and reads feedback with the inherited yes and message. Saves finish asynchronously, so the tests
 * poll with waitUntil for up to ten seconds. frame advances the main looper so spinner listeners
 * and list layout passes run. Some tests seed settings over rest or server.save before logIn so
 * the screens load them.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentCombo;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.fragment.FragmentServiceType;
import com.telrolio.app.fragment.smspayment.SMSPaymentDialog;
import com.telrolio.app.fragment.tech.StaffPayRates;
import com.telrolio.app.fragment.tech.StaffPayRatesFormEdit;
import com.telrolio.app.fragment.tech.TechCommCoverage;
import com.telrolio.app.fragment.tech.TechCommRate;
import com.telrolio.app.fragment.tech.TechHRC;
import com.telrolio.app.fragment.tech.TechHRCFormEdit;
import com.telrolio.app.fragment.tech.TechOffTimes;
import com.telrolio.app.fragment.tech.TechOtherDeduction;
import com.telrolio.app.fragment.tech.TechTip;
import com.telrolio.app.util.LocalDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Staff and catalogue, continued: combos, service types, the tech sub-screens, promotions, SMS packages. */
public class StaffCatalogueMoreTest extends StaffCatalogueScreens {

    /**
     * Returns the first fragment of the given type whose dialog exists and is showing, or null.
     * Because it requires isShowing, a fragment whose dialog has closed counts as gone, which lets
     * tests wait for a dialog to close by waiting for null.
     */
    private android.support.v4.app.DialogFragment dialogFragment(Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The casts are reached only after isInstance matches, so the class passed must be a
            // DialogFragment subclass or the cast throws ClassCastException.
            if (type.isInstance(f) && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                    && ((android.support.v4.app.DialogFragment) f).getDialog().isShowing()) {
                return (android.support.v4.app.DialogFragment) f;
            }
        }
        return null;
    }

    /** Waits for a dialog fragment of the type to show and returns the root of its content. */
    private View pane(Class<?> type) {
        // The lookup runs again on the next line instead of being cached because the wait
        // condition yields only a boolean.
        waitUntil(() -> dialogFragment(type) != null, 10000);
        // The decor view is the root of the dialog's window, so findViewById on it reaches every
        // view the dialog shows.
        return dialogFragment(type).getDialog().getWindow().getDecorView();
    }

    /** Picks a position of a spinner the user sees, letting its listener run after layout. */
    private void pick(Spinner s, int position) {
        // Without frame, a listener that updates dependent fields such as the combo total would
        // not have run when the next assertion reads them.
        s.setSelection(position);
        frame();
    }

    /** Scrolls a list to a row and returns the row's view as drawn (the form's rows are made anew on each layout). */
    private View row(ListView list, int position) {
        // getChildAt takes an index among the visible children, so the position is offset by the
        // first visible one; with first visible 3 and position 4, child 1 is returned. The row is
        // fetched only after frame because layout makes the rows anew.
        list.setSelection(position);
        frame();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Lets the screen draw a frame: layout passes run and spinners tell their listeners. */
    private void frame() {
        // idleFor advances the paused main looper's clock by 100 ms and runs every task falling
        // due in that window, including posted layout and selection callbacks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Builds a two-row combo. The expected sale price is 35 + 45 − 5 = 75, and the saved details
     * must name the two services picked.
     */
    @Test
    public void aComboOfTwoServicesPickedWithSpinnersIsSavedAndOffered() {
        logIn();
        openMenu(R.id.combo);
        assertTrue(current() instanceof FragmentCombo);
        type(R.id.edtComboName, "Gel And Spa");
        // Each Add Service asks for confirmation, so every click is followed by yes; two rounds
        // give the two rows counted below.
        click(R.id.btnAddService);
        yes();
        click(R.id.btnAddService);
        yes();
        ListView rows = view(R.id.comboServicesForm);
        assertEquals(2, rows.getAdapter().getCount());
        // row 1: MANICURE / Gel Manicure (35), row 2: PEDICURE / Spa Pedicure (45) with 5 off
        pick(row(rows, 0).findViewById(R.id.services), 1);
        // The second row's category is picked before its service, so the service position indexes
        // the list of the newly picked category.
        pick(row(rows, 1).findViewById(R.id.categories), 1);
        pick(row(rows, 1).findViewById(R.id.services), 1);
        ((TextView) row(rows, 1).findViewById(R.id.editDiscount)).setText("5");
        assertEquals("75", this.<TextView>view(R.id.txtTotalPrice).getText().toString());
        click(R.id.btnSubmit);
        yes();
        // The wait also requires comboServiceDTO on a detail, so the assertions below only read a
        // record that the server has filled in completely.
        waitUntil(() -> server.records("combo-services").stream().anyMatch(c -> "Gel And Spa".equals(c.get("name").getAsString())
                && c.getAsJsonArray("comboServieDetails").size() == 2
                && c.getAsJsonArray("comboServieDetails").get(0).getAsJsonObject().has("comboServiceDTO")), 10000);
        JsonObject saved = server.records("combo-services").stream().filter(c -> "Gel And Spa".equals(c.get("name").getAsString()))
                .findFirst().get();
        assertEquals(75, saved.get("salePrice").getAsDouble(), 0.001);
        // The service ids are compared as sets, so the order in which the details are saved does
        // not matter.
        java.util.Set<Long> ids = new java.util.HashSet<>();
        for (JsonElement e : saved.getAsJsonArray("comboServieDetails")) {
            ids.add(e.getAsJsonObject().getAsJsonObject("serviceDTO").get("id").getAsLong());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(32L, 34L)), ids);
        // the station's own list, read back from the server, now holds it with both services to offer on a ticket
        waitUntil(() -> LocalDatabase.getInstance().getComboServiceModel().getComboServices().stream()
                .anyMatch(c -> "Gel And Spa".equals(c.getName()) && c.getComboServieDetails() != null
                        && c.getComboServieDetails().size() == 2), 10000);
    }

    /**
     * The appointment setting carries serviceTypeData as a JSON array encoded inside a JSON
     * string, hence the doubled escaping; it seeds two service types, which become the two
     * checkboxes counted below.
     */
    @Test
    public void serviceTypesTickedOnTheTypesScreenAreSavedAndReachTheStationsStore() throws Exception {
        assertTrue(rest("POST", "/api/generalsetting/appointment", "{\"posId\":1,\"duration\":15,\"requireAdaptTypes\":true,"
                + "\"serviceTypeData\":\"[{\\\"id\\\":7,\\\"name\\\":\\\"Kids\\\"},{\\\"id\\\":8,\\\"name\\\":\\\"Men\\\"}]\"}").startsWith("{"));
        logIn();
        openMenu(R.id.service);
        assertTrue(current() instanceof FragmentService);
        click(R.id.btnEditType);
        View pane = pane(FragmentServiceType.class);
        ListView list = pane.findViewById(R.id.lvService);
        // The row is built straight from the adapter rather than taken from the list's drawn
        // children, so no layout pass is needed before its checkboxes are read.
        View row = list.getAdapter().getView(0, null, list);
        long serviceId = ((com.telrolio.app.model.Service) list.getAdapter().getItem(0)).getId();
        ViewGroup boxes = row.findViewById(R.id.layoutEditBtn);
        assertEquals(2, boxes.getChildCount());
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        pane.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> "The service types has been updated successfully.".equals(message()), 10000);
        JsonObject s = server.records("services").stream().filter(o -> o.get("id").getAsLong() == serviceId).findFirst().get();
        // The test expects the ticked type, seeded with id 8, to be stored on the service with id
        // -8.
        assertEquals(-8, s.getAsJsonArray("serviceTypes").get(1).getAsJsonObject().get("id").getAsLong());
        // the server hands the saved service to the stations' lists: this one keeps it in SQLite too
        waitUntil(() -> {
            // Polls the SQLite copy until it shows the same two types with the same stored id as
            // the server record.
            com.telrolio.app.model.Service local = LocalDatabase.getInstance().getServiceModel().findServiceByIdInLocal(serviceId);
            return local.getServiceTypes() != null && local.getServiceTypes().size() == 2
                    && local.getServiceTypes().get(1).getId() == -8;
        }, 10000);
    }

    /** Opens the tech screen and the first tech's form, as the user taps its Edit button; returns the tech's id. */
    private long editFirstTech() {
        // The Edit button is clicked on a view made by getView. This works because the button's
        // click listener is attached when the adapter builds the row.
        openMenu(R.id.tech);
        ListView list = view(R.id.lvTechList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonEdit).performClick();
        idle();
        return ((com.telrolio.app.model.Tech) list.getAdapter().getItem(0)).getId();
    }

    /**
     * setText runs any TextWatcher on the field at once. The coverage test relies on this: its end
     * date is read right after set with no idle.
     */
    private void set(View pane, int id, String text) {
        ((TextView) pane.findViewById(id)).setText(text);
    }

    /** Waits until the dialog's history list, read again from the server after the save, holds a row. */
    private void listedAgain(View pane, int listId) {
        // Waits for exactly one row, so each test that uses this expects a single saved entry for
        // the tech in that history.
        ListView list = pane.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
    }

    private boolean savedFor(String coll, long techId) {
        // True once any record in the collection carries this tech's id.
        return server.records(coll).stream().anyMatch(o -> o.get("techId").getAsLong() == techId);
    }

    /**
     * Opens three history dialogs in turn. Each one is dismissed and idled before the next button
     * is clicked, so pane finds the new dialog rather than the old one.
     */
    @Test
    public void commissionTipAndHrcHistoriesAreSavedAndReadBackForTheTech() {
        logIn();
        long techId = editFirstTech();

        click(R.id.btnComHistory);
        View comm = pane(TechCommRate.class);
        // The commission and tip forms need Edit pressed before their fields are filled; the HRC
        // form below is filled directly.
        comm.findViewById(R.id.btnEdit).performClick();
        set(comm, R.id.commRates, "65");
        set(comm, R.id.ckRates, "40");
        set(comm, R.id.applyDate, "01/01/2031");
        comm.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-commrates", techId), 10000);
        listedAgain(comm, R.id.commDetails);
        // Reads the reloaded list's first item to check that the rate entered, 65, is what the
        // list now holds.
        assertEquals(65, ((com.telrolio.app.model.CommRateHistory) ((ListView) comm.findViewById(R.id.commDetails))
                .getAdapter().getItem(0)).getCommissionRate(), 0.001);
        dialogFragment(TechCommRate.class).dismiss();
        idle();

        click(R.id.btnTipHistory);
        View tip = pane(TechTip.class);
        tip.findViewById(R.id.btnEdit).performClick();
        set(tip, R.id.tarRates, "3");
        set(tip, R.id.ckRates, "30");
        set(tip, R.id.applyDate, "01/01/2031");
        tip.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-tips", techId), 10000);
        listedAgain(tip, R.id.tipDetails);
        dialogFragment(TechTip.class).dismiss();
        idle();

        click(R.id.btnHRCHistory);
        View hrc = pane(TechHRC.class);
        set(hrc, R.id.amountPerMonth, "400");
        set(hrc, R.id.applyDate, "01/01/2031");
        hrc.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-hrcs", techId), 10000);
        listedAgain(hrc, R.id.hrcDetails);
        // a start in the future leaves the charge pending
        assertEquals("PENDING", server.records("tech-hrcs").get(0).get("status").getAsString());
    }

    /**
     * Picks a date on the platform date picker and expects the field to show the Monday of the
     * picked week, then saves it.
     */
    @Test
    public void aTipApplyDatePickedOnTheDatePickerIsSaved() {
        logIn();
        long techId = editFirstTech();
        click(R.id.btnTipHistory);
        View tip = pane(TechTip.class);
        tip.findViewById(R.id.btnEdit).performClick();
        set(tip, R.id.tarRates, "3");
        set(tip, R.id.ckRates, "30");
        tip.findViewById(R.id.applyDate).performClick();
        idle();
        // The tip's date field opens a DatePickerDialog, so the cast holds. The coverage field in
        // a later test opens a dialog with its own R.id.datePicker instead.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month argument of updateDate is zero-based, so 0 is the first month.
        picker.getDatePicker().updateDate(2031, 0, 8); // a Wednesday
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the salon's weekly payout cycle starts the tip on that week's Monday
        assertEquals("01/06/2031", ((TextView) tip.findViewById(R.id.applyDate)).getText().toString());
        tip.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-tips", techId), 10000);
    }

    /**
     * Saves an hourly rate with a fractional count of contracted hours, then opens it and saves it
     * again unchanged, and expects the fraction to survive.
     */
    @Test
    public void aStaffPayRateOfHalfHoursKeepsThemWhenSavedAgainFromItsEditForm() {
        logIn();
        openMenu(R.id.tech);
        editTech("DANA");
        click(R.id.btnStaffPayout);
        View pay = pane(StaffPayRates.class);
        ((CheckBox) pay.findViewById(R.id.hourly)).setChecked(true);
        set(pay, R.id.payRates, "18");
        set(pay, R.id.daysPerCycle, "5");
        set(pay, R.id.contractedHours, "37.5");
        set(pay, R.id.effectiveDate, "01/06/2031");
        pay.findViewById(R.id.btnSave).performClick();
        ListView rates = pay.findViewById(R.id.payRateDetails);
        waitUntil(() -> rates.getAdapter() != null && rates.getAdapter().getCount() == 1, 10000);
        // the pending rate is opened and saved again as it is; the list is then read again
        Object listed = rates.getAdapter();
        rates.getAdapter().getView(0, null, rates).findViewById(R.id.btnEdit).performClick();
        pane(StaffPayRatesFormEdit.class).findViewById(R.id.btnSave).performClick();
        yes();
        // Waits for both the edit dialog to close and the adapter to change, so the server record
        // is read only after the second save.
        waitUntil(() -> dialogFragment(StaffPayRatesFormEdit.class) == null && rates.getAdapter() != listed, 10000);
        // The test expects 37.5, not 37, after the round trip through the edit form.
        assertEquals(37.5, server.records("tech-payrates").get(0).get("contractedHours").getAsDouble(), 0.001);
        // once the pay rates are closed, the tech screen opens the next history
        dialogFragment(StaffPayRates.class).dismiss();
        idle();
        click(R.id.btnComHistory);
        pane(TechCommRate.class);
    }

    /**
     * With a monthly cycle, one period entered in numOfWeeks counts as one month: a start on a
     * month's first day ends on that month's last day.
     */
    @Test
    public void aMonthlyCoverageOfOneCycleEndsWithItsOwnMonth() throws Exception {
        rest("POST", "/api/generalsetting/commission", "{\"posId\":1,\"cycle\":\"MONTHLY\",\"startTime\":\"\",\"totalIncome\":true}");
        logIn();
        long techId = editFirstTech();
        click(R.id.btnCommCoverageHistory);
        View cov = pane(TechCommCoverage.class);
        set(cov, R.id.amount, "20");
        set(cov, R.id.applyDate, "03/01/2031");
        set(cov, R.id.numOfWeeks, "1");
        // The end date is computed as the fields are set, with no save or idle in between.
        assertEquals("03/31/2031", ((TextView) cov.findViewById(R.id.endDate)).getText().toString());
        cov.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-coverages", techId), 10000);
        // Only the prefix is compared, so any time part after the date is ignored.
        assertTrue(server.records("tech-coverages").get(0).get("endedDate").getAsString().startsWith("2031-03-31"));
    }

    /**
     * With no payout cycle set and By Day ticked, the start date is expected to be shown exactly
     * as picked, with no shift to a cycle start.
     */
    @Test
    public void aByDayCoverageStartIsPickedWhileNoPayoutCycleIsSet() throws Exception {
        rest("POST", "/api/generalsetting/commission", "{\"posId\":1,\"cycle\":\"\",\"startTime\":\"\",\"totalIncome\":true}");
        logIn();
        editFirstTech();
        click(R.id.btnCommCoverageHistory);
        View cov = pane(TechCommCoverage.class);
        ((CheckBox) cov.findViewById(R.id.cbByDay)).setChecked(true);
        cov.findViewById(R.id.applyDate).performClick();
        idle();
        // This picker is a custom alert dialog with its own DatePicker view, not a
        // DatePickerDialog, so it is reached through findViewById.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2031, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/03/2031", ((TextView) cov.findViewById(R.id.applyDate)).getText().toString());
    }

    /**
     * Saves a charge, opens it in the edit form, empties the monthly amount and expects a prompt
     * for it.
     */
    @Test
    public void clearingTheMonthlyAmountOfAnHrcChargeAsksForItBeforeSaving() {
        logIn();
        long techId = editFirstTech();
        click(R.id.btnHRCHistory);
        View hrc = pane(TechHRC.class);
        set(hrc, R.id.amountPerMonth, "400");
        set(hrc, R.id.applyDate, "01/06/2031");
        hrc.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-hrcs", techId), 10000);
        listedAgain(hrc, R.id.hrcDetails);
        ListView rows = hrc.findViewById(R.id.hrcDetails);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        View edit = pane(TechHRCFormEdit.class);
        set(edit, R.id.amountPerMonth, "");
        edit.findViewById(R.id.btnSave).performClick();
        // The message is read straight after the click with no idle, so the prompt is expected to
        // appear during the click itself.
        assertEquals("Please input monthly", message());
    }

    /** Taps a time field, turns the picker's wheels and presses OK, as the user picks a time. */
    private void pickTime(View pane, int field, int hour, int quarter) {
        pane.findViewById(field).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_hour)).setValue(hour);
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_minute)).setValue(quarter);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Seeds a per-tech supply fee for the first tech, then checks that off times and that fee are
     * saved and shown again when their dialogs reopen.
     */
    @Test
    public void anOffTimeAndAnOtherDeductionAreSavedAndShownWhenReopened() throws Exception {
        // the back office sets the salon's supply fee per tech (for the first tech, Anna)
        rest("POST", "/api/generalsetting/techsetting/create", "[{\"id\":216,\"salonId\":1,\"techId\":11,\"name\":\"Supply fee\","
                + "\"ckRate\":0,\"dailyFee\":2,\"applyAllTech\":false,\"applyEveryDay\":true,\"isDeleted\":false}]");
        logIn();
        long techId = editFirstTech();

        click(R.id.btnOffDay);
        View off = pane(TechOffTimes.class);
        pickTime(off, R.id.edtFromDate, 13, 2);
        pickTime(off, R.id.edtToDate, 15, 0);
        ((CheckBox) off.findViewById(R.id.cbMonday)).setChecked(true);
        // Add Day puts the picked range for the ticked weekday into the dialog's list; Save then
        // sends that list.
        off.findViewById(R.id.btnAddDay).performClick();
        off.findViewById(R.id.btnSave).performClick();
        // Closing the dialog is the sign that the save finished; the off time is then read from
        // the tech record itself, where the test expects it nested under offTimes.
        waitUntil(() -> dialogFragment(TechOffTimes.class) == null, 10000);
        JsonObject offTime = server.records("teches").stream().filter(t -> t.get("id").getAsLong() == techId).findFirst().get()
                .getAsJsonArray("offTimes").get(0).getAsJsonObject();
        assertEquals("MON", offTime.get("dayOfWeek").getAsString());
        assertEquals(13, offTime.get("fromHour").getAsInt());
        assertEquals(30, offTime.get("fromMinute").getAsInt());
        assertEquals(15, offTime.get("toHour").getAsInt());
        click(R.id.btnOffDay);
        // Reopening the dialog must list the one saved range.
        assertEquals(1, ((ListView) pane(TechOffTimes.class).findViewById(R.id.lvDayOff)).getAdapter().getCount());
        dialogFragment(TechOffTimes.class).dismiss();
        idle();

        // the tech's supply fee is listed, changed and saved
        assertEquals(View.VISIBLE, view(R.id.btnOtherDeduction).getVisibility());
        click(R.id.btnOtherDeduction);
        ListView fees = pane(TechOtherDeduction.class).findViewById(R.id.lvOtherDeductions);
        assertEquals(1, fees.getAdapter().getCount());
        ((TextView) fees.getAdapter().getView(0, null, fees).findViewById(R.id.edtFee)).setText("3.5");
        // getRootView from the list climbs to the dialog's root, where the Save button lives.
        fees.getRootView().findViewById(R.id.btnSave).performClick();
        // The only tech setting is the seeded one, so record 0 is where the new fee must appear.
        waitUntil(() -> server.records("tech-settings").get(0).get("dailyFee").getAsDouble() == 3.5, 10000);
        dialogFragment(TechOtherDeduction.class).dismiss();
        idle();
        click(R.id.btnOtherDeduction);
        ListView again = pane(TechOtherDeduction.class).findViewById(R.id.lvOtherDeductions);
        // After reopening, the list's item must hold 3.5, showing the fee was read back from the
        // server.
        assertEquals(3.5, ((com.telrolio.app.model.TechSetting) again.getAdapter().getItem(0)).getDailyFee(), 0.001);
    }

    /**
     * A paid SMS purchase is recorded first, so the back office billing accepts the checking
     * payment.
     */
    @Test
    public void anSmsPackageBoughtByCheckingFromTheSmsUsagesReportRaisesTheBalance() {
        server.save("purchases", "{\"posId\":1,\"item\":\"SMS\",\"paid\":true}"); // the back office's billing takes it
        View pay = smsPurchase();
        Spinner packages = pay.findViewById(R.id.spinnerSMSPackage);
        waitUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 2, 10000);
        // Position 1 selects the second of the two packages; the test expects its price, SMS count
        // and id 83.
        pick(packages, 1);
        // Payment type position 1 is the checking option, as the deposit's paymentType confirms at
        // the end.
        pick(pay.findViewById(R.id.spinnerPaymentType), 1);
        assertEquals("$ 35.00", ((TextView) pay.findViewById(R.id.amtDue)).getText().toString());
        assertEquals("2500", ((TextView) pay.findViewById(R.id.totalSMS)).getText().toString());
        set(pay, R.id.nameOnAccount, "Demo Nail Spa");
        set(pay, R.id.accountNo, "123456789");
        set(pay, R.id.confirmAccountNo, "123456789");
        set(pay, R.id.bankName, "First Bank");
        set(pay, R.id.routingNo, "021000021");
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        waitUntil(() -> "SMS Payment is successfully.".equals(message()), 10000);
        // After the purchase, the balance record must hold the package's 2500 messages.
        assertEquals(2500, server.records("sms-balances").get(0).get("balanceNumber").getAsLong());
        JsonObject deposit = server.records("payment-deposits").get(0);
        assertEquals("CHECKING", deposit.get("paymentType").getAsString());
        assertEquals(83, deposit.get("smsPackageId").getAsLong());
    }

    /** Signs in and opens Reports › SMS › SMS Purchase; returns the purchase dialog. */
    private View smsPurchase() {
        logIn();
        openMenu(R.id.report);
        // The report fragment and its SMS buttons come up asynchronously, so each step waits
        // before the next click.
        waitUntil(() -> current() instanceof com.telrolio.app.fragment.FragmentReport, 10000);
        click(R.id.btnSms);
        waitUntil(() -> activity.findViewById(R.id.btnSMSPurchase) != null, 10000);
        click(R.id.btnSMSPurchase);
        return pane(SMSPaymentDialog.class);
    }

    /**
     * No paid purchase is seeded here, and the default payment type and package are left as they
     * are. The card payment must be refused, the balance must stay at 500 and no deposit must be
     * written.
     */
    @Test
    public void anSmsPackagePurchaseByCardIsRefusedByTheUnpaidBillingAndTheBalanceStays() {
        View pay = smsPurchase();
        Spinner packages = pay.findViewById(R.id.spinnerSMSPackage);
        waitUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 2, 10000);
        fillCard(pay);
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        waitUntil(() -> "SMS Payment is fail.".equals(message()), 10000);
        assertEquals(500, server.records("sms-balances").get(0).get("balanceNumber").getAsLong());
        assertTrue(server.records("payment-deposits").isEmpty());
    }

    private void fillCard(View pay) {
        set(pay, R.id.cardNumber, "4111111111111111");
        set(pay, R.id.csv, "123");
        set(pay, R.id.nameOnCard, "Linh Tran");
        set(pay, R.id.billingAddress, "100 Main Street");
        set(pay, R.id.city, "Springfield");
        set(pay, R.id.state, "IL");
        set(pay, R.id.zipCode, "62701");
    }

    /**
     * The server runs without the package collection. After the balance shows, submitting a card
     * must be refused locally with a message and no deposit.
     */
    @Test
    public void anSmsPurchaseSubmittedWithNoPackagesLoadedIsRefused() throws Exception {
        restartServerWithout("sms-packages");
        View pay = smsPurchase();
        // Waiting for the current balance to show means the dialog has finished its loading before
        // the submit.
        waitUntil(() -> "500".equals(((TextView) pay.findViewById(R.id.currentSMS)).getText().toString()), 10000);
        fillCard(pay);
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        // One idle is enough: the refusal comes before any request is sent.
        idle();
        assertEquals("SMS packages are not loaded.", message());
        assertTrue(server.records("payment-deposits").isEmpty());
    }

    /**
     * Both the premium purchase and the accepted SMS terms are seeded before logIn, so the
     * promotion screen allows saving.
     */
    @Test
    public void aNewCustomerGroupPromotionIsSavedWithItsMessageKeptForNextTime() throws Exception {
        premiumPaid();
        acceptSmsTerms();
        logIn();
        openMenu(R.id.promotion);
        com.telrolio.app.fragment.FragmentPromotion promo = (com.telrolio.app.fragment.FragmentPromotion) current();
        click(R.id.btnNewCust);
        View pane = promo.getContentPane();
        waitUntil(() -> ready(promo), 10000);
        TextView percent = pane.findViewById(R.id.edtDisPercent);
        // Digits are appended one at a time like keypad presses; four digits "1000" read as 10.00,
        // and the test expects a percentage of 10.
        for (char c : "1000".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in on the pad: 10.00
        }
        set(pane, R.id.edtExpDate, "12/31/2030");
        set(pane, R.id.msg2Customer, "Welcome back: 10% off");
        click(R.id.btnSave);
        yes();
        // Waits for both the saved group and the fragment to be idle again, because the form is
        // reset after the save.
        waitUntil(() -> !server.records("promotion-groups").isEmpty() && ready(promo), 10000);
        JsonObject group = server.records("promotion-groups").get(0);
        assertEquals("NEW", group.get("promotionType").getAsString());
        assertEquals(10, group.get("percentage").getAsDouble(), 0.001);
        assertEquals("Welcome back: 10% off", group.get("templateMsg").getAsString());
        // the form is reset and offers the saved message again
        assertEquals("", ((TextView) pane.findViewById(R.id.edtDisPercent)).getText().toString());
        assertEquals("Welcome back: 10% off", ((TextView) pane.findViewById(R.id.msg2Customer)).getText().toString());
    }

    /** Promotions go out by SMS: the salon has accepted the SMS terms in the back office. */
    private void acceptSmsTerms() throws Exception {
        rest("POST", "/api/generalsetting/registersetting", "{\"posId\":1,\"requireFirstName\":true,\"enableSmsTerms\":true}");
    }

    /** Promotions need the premium package: the back office was paid for it. */
    private void premiumPaid() {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}");
    }

    /**
     * A fragment counts as ready when it is not syncing and shows no progress dialog; a null
     * progressDialog counts as not showing.
     */
    private boolean ready(com.telrolio.app.fragment.AbstractFragment f) {
        return !f.sync.get() && (f.progressDialog == null || !f.progressDialog.isShowing());
    }

    @Test
    public void anIndividualPromotionForAFoundCustomerIsSavedAndListedForHer() throws Exception {
        premiumPaid();
        acceptSmsTerms();
        logIn();
        openMenu(R.id.promotion);
        com.telrolio.app.fragment.FragmentPromotion promo = (com.telrolio.app.fragment.FragmentPromotion) current();
        View pane = promo.getContentPane();
        // The search field may be added only after the screen finishes loading, so the wait checks
        // for it too.
        waitUntil(() -> ready(promo) && pane.findViewById(R.id.edtSearchPhone) != null, 10000);
        set(pane, R.id.edtSearchPhone, "555-010-0201");
        pane.findViewById(R.id.btnSearch).performClick();
        TextView code = pane.findViewById(R.id.edtPromoCode);
        // A promo code appearing marks the customer lookup as finished; the first name check below
        // then reads the found customer.
        waitUntil(() -> ready(promo) && code.getText().length() > 0, 10000);
        assertEquals("Jane", ((TextView) pane.findViewById(R.id.edtFirstName)).getText().toString());
        TextView percent = pane.findViewById(R.id.edtPercentage);
        for (char c : "2000".toCharArray()) {
            percent.append(String.valueOf(c));
        }
        set(pane, R.id.edtExpirationDate, "06/30/2031");
        set(pane, R.id.msgTemplate2Customer, "A gift for you");
        // The generated code is captured before saving, so it can be compared with the code the
        // server stores.
        String generated = code.getText().toString();
        click(R.id.btnSave);
        yes();
        waitUntil(() -> "Promotion has been created successfully.".equals(message()), 10000);
        // Reads the found customer's promotions back over REST and expects exactly one, with the
        // type, code and percentage entered.
        com.google.gson.JsonArray hers = com.google.gson.JsonParser.parseString(rest("GET", "/api/promotion/customer/101/1", null))
                .getAsJsonArray();
        assertEquals(1, hers.size());
        JsonObject p = hers.get(0).getAsJsonObject();
        assertEquals("INDIVIDUAL", p.get("type").getAsString());
        assertEquals(generated, p.get("code").getAsString());
        assertEquals(20, p.get("percentage").getAsDouble(), 0.001);
    }

    /**
     * A combo with one row must be refused with the minimum and maximum rule. A combo whose two
     * rows keep the same default service must be refused as identical. Neither attempt may save a
     * record.
     */
    @Test
    public void aComboOfOneServiceOrOfOneServiceTwiceIsRefused() {
        logIn();
        openMenu(R.id.combo);
        int before = server.records("combo-services").size();
        type(R.id.edtComboName, "Solo");
        click(R.id.btnAddService);
        yes();
        // frame lets the new row lay out before Submit, so its spinners hold their default picks.
        frame();
        click(R.id.btnSubmit);
        assertEquals("Minimum : 2+ services\nMaximum : 5 services", message());
        // a second row starts on the same first service of the first category
        click(R.id.btnAddService);
        yes();
        // Lays out the second row only; its spinners are left on their defaults, so both rows name
        // the same service.
        row(view(R.id.comboServicesForm), 1);
        click(R.id.btnSubmit);
        assertEquals("Can not select identical service\n -Classic Manicure", message());
        assertEquals(before, server.records("combo-services").size());
    }

    /**
     * Seeds a fee with cents and expects the row, the item and the total to keep both decimals:
     * 2.25 shows as "2.25" and "$ 2.25", not rounded.
     */
    @Test
    public void aSupplyFeeWithCentsIsListedAndTotalledUnrounded() throws Exception {
        rest("POST", "/api/generalsetting/techsetting/create", "[{\"id\":216,\"salonId\":1,\"techId\":11,\"name\":\"Supply fee\","
                + "\"ckRate\":0,\"dailyFee\":2.25,\"applyAllTech\":false,\"applyEveryDay\":true,\"isDeleted\":false}]");
        logIn();
        editFirstTech();
        click(R.id.btnOtherDeduction);
        View pane = pane(TechOtherDeduction.class);
        // frame gives the list a layout pass, so getChildAt(0) returns a drawn row instead of
        // null.
        frame();
        ListView fees = pane.findViewById(R.id.lvOtherDeductions);
        assertEquals("2.25", ((TextView) fees.getChildAt(0).findViewById(R.id.edtFee)).getText().toString());
        assertEquals(2.25, ((com.telrolio.app.model.TechSetting) fees.getAdapter().getItem(0)).getDailyFee(), 0.0001);
        assertEquals("$ 2.25", ((TextView) pane.findViewById(R.id.totalDeductions)).getText().toString());
    }

    /**
     * A start in the past with an end ahead makes the charge ACTIVATED. Its edit form then locks
     * the amount and the deduction checkbox and hides Delete, but keeps the end date editable.
     */
    @Test
    public void anActiveHrcChargeWithItsEndAheadOpensLockedButForItsEndDate() {
        logIn();
        long techId = editFirstTech();
        click(R.id.btnHRCHistory);
        View hrc = pane(TechHRC.class);
        set(hrc, R.id.amountPerMonth, "400");
        set(hrc, R.id.applyDate, "01/06/2025"); // started: the charge is active
        set(hrc, R.id.endDate, "01/04/2037");
        hrc.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> savedFor("tech-hrcs", techId), 10000);
        listedAgain(hrc, R.id.hrcDetails);
        assertEquals("ACTIVATED", server.records("tech-hrcs").get(0).get("status").getAsString());
        ListView rows = hrc.findViewById(R.id.hrcDetails);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        View edit = pane(TechHRCFormEdit.class);
        assertEquals(false, edit.findViewById(R.id.amountPerMonth).isEnabled());
        assertEquals(false, edit.findViewById(R.id.cbDeduction).isEnabled());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.btnDelete).getVisibility());
        assertTrue(edit.findViewById(R.id.endDate).isEnabled());
    }
}
