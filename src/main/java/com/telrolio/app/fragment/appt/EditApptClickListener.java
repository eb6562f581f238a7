/*
 * Holds the edit fields, spinner, text view and Order for one appointment row, and when clicked
 * forwards them with the clicked view to FragmentBookingManagement.saveEditAppt.
 */
package com.telrolio.app.fragment.appt;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.model.Order;

public final class EditApptClickListener implements View.OnClickListener {
    private final FragmentBookingManagement fragmentBookingManagement;

    private final EditText editText;
    private final Spinner spinner;
    private final Order order;
    private final EditText editText1;
    private final EditText editText2;
    private final TextView textView;

    /**
     * Everything is captured once at construction. The click always saves whatever these views
     * contain when it happens.
     */
    public EditApptClickListener(FragmentBookingManagement fragmentBookingManagement,
                                 final EditText editText,
                                 final Spinner spinner,
                                 Order order, EditText editText1,
                                 EditText editText2,
                                 final TextView textView) {
        this.fragmentBookingManagement = fragmentBookingManagement;
        this.editText = editText;
        this.spinner = spinner;
        this.order = order;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        this.fragmentBookingManagement.saveEditAppt(editText, spinner, order, editText1,
                editText2, textView, view);
    }
}
