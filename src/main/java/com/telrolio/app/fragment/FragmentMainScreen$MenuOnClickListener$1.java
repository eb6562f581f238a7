/*
 * Forwards each spinner selection to the fragment: the position is looked up in reportTypes, and
 * the chosen entry goes to renderDefaultDate together with the two date fields and the label.
 */
package com.telrolio.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

class FragmentMainScreen$MenuOnClickListener$1 implements AdapterView.OnItemSelectedListener {
  final FragmentMainScreen.MenuOnClickListener listener;

  final String[] reportTypes;

  final EditText userInput;

  final EditText edtEndDate;

  final TextView textView;

  FragmentMainScreen$MenuOnClickListener$1(
      FragmentMainScreen.MenuOnClickListener listener,
      String[] reportTypes,
      EditText userInput,
      EditText edtEndDate,
      TextView textView) {
    this.listener = listener;
    this.reportTypes = reportTypes;
    this.userInput = userInput;
    this.edtEndDate = edtEndDate;
    this.textView = textView;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
    // pos indexes reportTypes directly, so the array must list its entries in the same order as
    // the spinner's adapter.
    String selectedItem = reportTypes[pos];
    listener.fragment.renderDefaultDate(
        selectedItem,
        userInput,
        edtEndDate,
        textView
    );
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapter) {
  }
}
