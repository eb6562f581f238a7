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

/** Promotions: a campaign code generated, saved, and found again by its code; a weekday discount typed into its form and saved. */
public class PromotionSupplyTest extends AppTestBase {

    @Test
    public void aCampaignPromotionIsSavedAndFoundByItsCode() throws Exception {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}"); // the back office was paid for it
        logIn();
        click(R.id.btnMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.promotion));
        idle();
        FragmentPromotion promo = (FragmentPromotion) current();
        click(R.id.btnGenerateCode);
        View pane = promo.getContentPane();
        pane.findViewById(R.id.btnGenerateCode).performClick();
        TextView code = pane.findViewById(R.id.edtPromoCode);
        waitUntil(() -> code.getText().length() > 0, 10000);
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        for (char c : "1500".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in as on the pad: 0.01, 0.15, 1.50, 15.00
        }
        ((TextView) pane.findViewById(R.id.edtEffDate)).setText("01/01/2030");
        ((TextView) pane.findViewById(R.id.edtExpDate)).setText("12/31/2030");
        String generated = code.getText().toString();
        click(R.id.btnSave);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("promotions").stream().anyMatch(p -> p.has("code")
                && generated.equals(p.get("code").getAsString())), 10000);
        JsonObject back = JsonParser.parseString(rest("GET", "/api/promotion/code/" + generated + "/1", null)).getAsJsonObject();
        assertEquals("CAMPAIGN", back.get("type").getAsString());
        assertEquals(15, back.get("percentage").getAsDouble(), 0.001);
        assertTrue(back.get("applyAll").getAsBoolean());
    }

    @Test
    public void aWeekdayDiscountIsTypedIntoTheVisibleFormAndSaved() {
        server.save("purchases", "{\"posId\":1,\"item\":\"PREMIUM\",\"paid\":true}");
        logIn();
        openMenu(R.id.promotion);
        click(R.id.btnDiscount);
        View pane = ((FragmentPromotion) current()).getContentPane();
        pane.findViewById(R.id.btnHappyWeekDays).performClick();
        android.widget.CheckBox monday = pane.findViewById(R.id.cbMonday);
        android.widget.EditText percent = pane.findViewById(R.id.edtDisPercent);
        assertTrue("the days are not shown", monday.isShown());
        assertTrue("the discount field is not shown", percent.isShown());
        monday.performClick();
        for (char c : "1500".toCharArray()) {
            percent.append(String.valueOf(c)); // keyed in as on the pad: 15.00
        }
        click(R.id.btnSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.records("auto-discounts").stream().anyMatch(d -> "DAY".equals(d.get("type").getAsString())), 10000);
        JsonObject saved = server.records("auto-discounts").stream().filter(d -> "DAY".equals(d.get("type").getAsString())).findFirst().get();
        assertEquals("MON", saved.get("weekdays").getAsString());
        assertEquals(15, saved.get("discountPercent").getAsDouble(), 0.001);
        assertTrue(saved.get("applyAllService").getAsBoolean());
    }
}
