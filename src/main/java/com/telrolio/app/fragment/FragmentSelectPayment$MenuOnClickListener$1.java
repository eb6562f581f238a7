/*
 * Refreshes the date inputs when a report type is chosen from a dropdown. The selected position is
 * mapped to a report-type string, and the enclosing fragment's renderDefaultDate fills the fields.
 */
package com.telrolio.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

class FragmentSelectPayment$MenuOnClickListener$1 implements AdapterView.OnItemSelectedListener {
    final FragmentSelectPayment.MenuOnClickListener this$1;
    final String[] val$REPORT_TYPES;
    final EditText val$userInput;
    final EditText val$edtEndDate;
    final TextView val$text;

    FragmentSelectPayment$MenuOnClickListener$1(FragmentSelectPayment.MenuOnClickListener menuListener, String[] reportTypes, EditText userInput, EditText edtEndDate, TextView text) {
        this.this$1 = menuListener;
        this.val$REPORT_TYPES = reportTypes;
        this.val$userInput = userInput;
        this.val$edtEndDate = edtEndDate;
        this.val$text = text;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes REPORT_TYPES directly, so the array must list types in the same
        // order as the dropdown's items.
        this.this$1.this$0.renderDefaultDate(this.val$REPORT_TYPES[position], this.val$userInput, this.val$edtEndDate, this.val$text);
    }

    /**
     * Left empty: when nothing is selected the fields keep whatever dates they last showed.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
