package com.telrolio.app;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The staff and catalogue screens' confirmations and messages, as a user answers and reads them. */
public abstract class StaffCatalogueScreens extends AppTestBase {

    /** Presses the positive button of the newest alert dialog (a "Yes" on a confirmation). */
    protected void yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no confirmation; last message: " + message(), d != null && d.isShowing()
                && d.getButton(DialogInterface.BUTTON_POSITIVE) != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the newest message dialog (AbstractFragment.showDialog / requiredFieldInForm), or null. */
    protected String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? null : t.getText().toString();
    }

    /** Presses Edit on the tech list's row of the tech with that nick name. */
    protected void editTech(String nick) {
        android.widget.ListView list = view(R.id.lvTechList);
        int row = 0;
        while (!nick.equals(((com.telrolio.app.model.Tech) list.getAdapter().getItem(row)).getNickName())) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.buttonEdit).performClick();
        idle();
    }
}
