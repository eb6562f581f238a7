/*
 * Adds a tech, a service, a service category and a drink through their forms and then checks each
 * one in the server's records and in the local database. Also checks a tech's first commission and
 * tip, a vacation, and the refusal of a nick name already taken. The tests use the inherited yes
 * and message for confirmations and feedback. record finds a saved object by one field, and
 * dialogFragment finds history dialogs whether or not they are showing.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telrolio.app.fragment.FragmentDrink;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.fragment.FragmentServiceCategory;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.fragment.tech.TechCommRate;
import com.telrolio.app.fragment.tech.TechVacation;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

import org.junit.Test;

/** Staff and catalogue: techs and their pay histories, services, categories, combos, drinks. */
public class StaffCatalogueTest extends StaffCatalogueScreens {

    /**
     * Returns the first record whose field, read as a string, equals value, or null. Records
     * without the field are skipped by the has check.
     */
    private JsonObject record(String coll, String field, String value) {
        return server.records(coll).stream().filter(o -> o.has(field) && value.equals(o.get(field).getAsString()))
                .findFirst().orElse(null);
    }

    /** Fills Add Tech for Cara (commission 60, ck 70, from today) and submits it. */
    private void addCara() {
        logIn();
        openMenu(R.id.tech);
        assertTrue(current() instanceof FragmentTech);
        type(R.id.edtFirstName, "Cara");
        type(R.id.edtLastName, "Nguyen");
        type(R.id.edtNickName, "cara");
        type(R.id.edtMobile, "555-010-0199");
        type(R.id.commRates, "60");
        type(R.id.ckRates, "70");
        type(R.id.tarRates, "5");
        type(R.id.tarCheck, "100");
        // The apply date is today in MM/dd/yyyy, so the first commission and tip rates start now.
        type(R.id.applyDate, new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date()));
        type(R.id.empId, "7788");
        click(R.id.btnSubmit);
        yes();
        // The nick name is typed in lower case but looked up capitalised with a case-sensitive
        // equals, so the test expects it stored with a capital first letter. The wait also needs a
        // tip record, so callers see the first rates saved.
        waitUntil(() -> record("teches", "nickName", "Cara") != null
                && !server.records("tech-tips").isEmpty(), 10000);
    }

    @Test
    public void addTechSavesTheTechWithItsFirstCommissionAndTip() {
        addCara();
        JsonObject tech = record("teches", "nickName", "Cara");
        long id = tech.get("id").getAsLong();
        // The first commission record must carry the new tech's id and the rate of 60 typed in the
        // form.
        assertTrue(server.records("tech-commrates").stream().anyMatch(o -> o.get("techId").getAsLong() == id
                && o.get("commissionRate").getAsDouble() == 60));
        // The station's local list must come to hold the new tech under the same id the server
        // gave it.
        waitUntil(() -> LocalDatabase.getInstance().getTechModel().getAllTechs().stream()
                .anyMatch(t -> "Cara".equals(t.getNickName()) && Long.valueOf(id).equals(t.getId())), 5000);
    }

    @Test
    public void aNewTechsCommissionHistoryShowsItsFirstRates() {
        addCara();
        // The success message is awaited before editTech searches the tech list, so the new tech
        // is there to find.
        waitUntil(() -> "Tech 'Cara' has been created successfully.".equals(message()), 10000);
        editTech("Cara");
        click(R.id.btnComHistory);
        waitUntil(() -> dialogFragment(TechCommRate.class) != null, 10000);
        ListView rates = dialogFragment(TechCommRate.class).getDialog().findViewById(R.id.commDetails);
        View first = rates.getAdapter().getView(0, null, rates);
        // The history list shows each rate with a " %" suffix.
        assertEquals("60 %", ((TextView) first.findViewById(R.id.commRates)).getText().toString());
        assertEquals("70 %", ((TextView) first.findViewById(R.id.ckRates)).getText().toString());
    }

    @Test
    public void addServiceSavesItUnderTheChosenCategory() {
        logIn();
        openMenu(R.id.service);
        assertTrue(current() instanceof FragmentService);
        type(R.id.edtServiceName, "Paraffin Wax");
        type(R.id.edtPrice, "12.5");
        click(R.id.btnSubmit);
        yes();
        waitUntil(() -> record("services", "name", "Paraffin Wax") != null, 10000);
        JsonObject s = record("services", "name", "Paraffin Wax");
        assertEquals(12.5, s.get("salePrice").getAsDouble(), 0.001);
        // No category is chosen in the form, yet the saved service must carry a categoryId; the
        // local check below then looks the service up under that category.
        assertTrue(s.has("categoryId"));
        waitUntil(() -> LocalDatabase.getInstance().getServiceModel().getServicesByCategoryId(s.get("categoryId").getAsLong())
                .stream().anyMatch(x -> "Paraffin Wax".equals(x.getName())), 5000);
    }

    @Test
    public void aTakenNickNameIsRefusedAndNothingIsSaved() {
        logIn();
        openMenu(R.id.tech);
        int before = server.records("teches").size();
        type(R.id.edtFirstName, "Ann");
        type(R.id.edtLastName, "Tran");
        type(R.id.edtNickName, "anna");
        type(R.id.edtMobile, "555-010-0198");
        click(R.id.btnSubmit);
        // The nick name typed is one an existing tech already uses, so the form must refuse it
        // with this message and leave the tech count unchanged.
        assertEquals("Nick name exists. Please input a different nick name!", message());
        assertEquals(before, server.records("teches").size());
    }

    @Test
    public void aVacationSavedForATechComesBackInItsHistory() {
        logIn();
        openMenu(R.id.tech);
        ListView list = view(R.id.lvTechList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonEdit).performClick();
        idle();
        long techId = ((com.telrolio.app.model.Tech) list.getAdapter().getItem(0)).getId();
        click(R.id.btnVacation);
        waitUntil(() -> dialogFragment(TechVacation.class) != null, 10000);
        // The root view is reached through the Save button, so both date fields and the button can
        // be found from one view.
        View pane = dialogFragment(TechVacation.class).getDialog().findViewById(R.id.btnSave).getRootView();
        ((TextView) pane.findViewById(R.id.startDate)).setText("07/01/2030");
        ((TextView) pane.findViewById(R.id.endDate)).setText("07/10/2030");
        pane.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> server.records("tech-vacations").stream().anyMatch(o -> o.get("techId").getAsLong() == techId), 10000);
        // Reads the local vacation history right after the server record appears and expects one
        // entry starting on the day entered.
        List<VacationHistory> back = LocalDatabase.getInstance().getTechModel().getVacationHistorys(techId);
        assertEquals(1, back.size());
        assertEquals("07/01/2030", new java.text.SimpleDateFormat("MM/dd/yyyy").format(back.get(0).getStartedDate()));
    }

    @Test
    public void addServiceCategoryAndDrinkSaveAndComeBackInTheLists() {
        logIn();
        openMenu(R.id.service_category);
        assertTrue(current() instanceof FragmentServiceCategory);
        type(R.id.edtServiceName, "NAIL ART");
        click(R.id.btnSubmit);
        yes();
        waitUntil(() -> record("service-categories", "name", "NAIL ART") != null, 10000);
        waitUntil(() -> LocalDatabase.getInstance().getServiceCategoryModel().getServiceCategories().stream()
                .anyMatch(c -> "NAIL ART".equals(c.getName())), 5000);

        // Leaving the category screen asks for confirmation, so yes follows before the drink menu
        // opens.
        click(R.id.btnMainScreen);
        yes();
        openMenu(R.id.drink);
        assertTrue(current() instanceof FragmentDrink);
        type(R.id.edtServiceName, "Jasmine Tea");
        type(R.id.edtPrice, "3");
        click(R.id.btnSubmit);
        yes();
        waitUntil(() -> record("drinks", "name", "Jasmine Tea") != null, 10000);
        waitUntil(() -> LocalDatabase.getInstance().getDrinkModel().getAllDrinks().stream()
                .anyMatch(d -> "Jasmine Tea".equals(d.getName())), 5000);
        // every row of the drink list, the new one and the seeded ones, names its category
        ListView drinks = view(R.id.lvService);
        // Four rows are expected: the new drink and the seeded ones. Each row must name the DRINKS
        // category.
        waitUntil(() -> drinks.getAdapter().getCount() == 4, 5000);
        for (int i = 0; i < drinks.getAdapter().getCount(); i++) {
            assertEquals("DRINKS", ((TextView) drinks.getAdapter().getView(i, null, drinks).findViewById(R.id.txtCategory)).getText().toString());
        }
    }

    /**
     * Returns the first fragment of the type that has a dialog, whether or not it is showing, or
     * null.
     */
    private android.support.v4.app.DialogFragment dialogFragment(Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                return (android.support.v4.app.DialogFragment) f;
            }
        }
        return null;
    }
}
