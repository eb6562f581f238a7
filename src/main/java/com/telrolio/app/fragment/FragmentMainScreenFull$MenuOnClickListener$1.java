/*
 * Responds to a choice in an adapter view of report types by asking the enclosing fragment,
 * reached through this$1.this$0, to fill in default dates for that type. The two edit fields and
 * the text view it was built with receive those dates.
 */
package com.telrolio.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

class FragmentMainScreenFull$MenuOnClickListener$1 implements AdapterView.OnItemSelectedListener
{
    final FragmentMainScreenFull.MenuOnClickListener this$1;
    final String[] val$REPORT_TYPES;
    final EditText val$userInput;
    final EditText val$edtEndDate;
    final TextView val$text;
    
    FragmentMainScreenFull$MenuOnClickListener$1(final FragmentMainScreenFull.MenuOnClickListener listener, final String[] reportTypes,
            final EditText userInput, final EditText edtEndDate, final TextView text) {
        this.this$1 = listener;
        this.val$REPORT_TYPES = reportTypes;
        this.val$userInput = userInput;
        this.val$edtEndDate = edtEndDate;
        this.val$text = text;
    }
    
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        // The selected position indexes REPORT_TYPES directly, so the view's items must match that
        // array in order and count.
        final String key = this.val$REPORT_TYPES[n];
        this.this$1.this$0.renderDefaultDate(key, this.val$userInput, this.val$edtEndDate, this.val$text);
    }
    
    /**
     * When nothing is selected, nothing is redrawn, and the fields keep their contents.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
