/*
 * Edits a list of clock-in turn entries in a ListView, each row with a time field, a spinner of
 * turns 1 to 20 and a remove button. Edits are written straight into the ClockinTurn objects of
 * the shared list. setSetting must be called before any row is tapped, because both the time
 * picker and removal go through that setting screen.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.setting.SettingClockInTurnTracker;
import com.telrolio.app.model.ClockinTurn;
import com.telrolio.app.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockinTurnAdapter extends BaseAdapter {
    private List<ClockinTurn> list;
    private LayoutInflater inflater;
    private Context mContext;
    private SettingClockInTurnTracker setting;

    public ClockinTurnAdapter(Context c, List<ClockinTurn> list) {
        mContext = c;
        this.list = list;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClockinTurn getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.clockin_turn_setting, null);
        final ClockinTurn item = getItem(i);
        final EditText edtTime = (EditText)rowView.findViewById(R.id.edtTime);
        edtTime.setText(item.getTime());
        // Tapping shows Time12PickerFragment with this field as its input, through the fragment
        // manager of the setting screen's parent.
        edtTime.setOnClickListener(v -> {
            DialogFactory.Time12PickerFragment mTimePicker = new DialogFactory.Time12PickerFragment();
            mTimePicker.setContext(mContext);
            mTimePicker.setInput(edtTime);
            mTimePicker.show(setting.getParent().getFragmentManager(), "");
        });

        // Every text change to edtTime, however it is made, is copied into the item, so the list
        // holds the value without a save step. Empty text stores an empty string.
        edtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    item.setTime(s.toString());
                else
                    item.setTime("");
            }
        });

        final Spinner spinnerTurn = (Spinner)rowView.findViewById(R.id.spinnerTurn);
        List<String> turnList = new ArrayList<>();
        // Builds the choices "1" to "20", since j stops before 21.
        for (int j = 1; j < 21; j ++) {
            turnList.add(j+ "");
        }
        CustomArrayAdapter adapter = new CustomArrayAdapter(mContext, turnList.toArray(new String[0]));
        adapter.setColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
        spinnerTurn.setAdapter(adapter);
        spinnerTurn.setPrompt("SELECT TURN:");
        spinnerTurn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = turnList.get(position);
                // The chosen label is parsed back to an int, so choosing "5" stores turn 5.
                item.setTurn(NumberUtil.parseInt(name));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // indexOf on the text form finds the entry for the stored turn, so turn 7 maps to index 6;
        // a turn outside 1 to 20 gives -1.
        spinnerTurn.setSelection(turnList.indexOf(String.valueOf(item.getTurn())));

        Button btnRemove = (Button)rowView.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        btnRemove.setOnClickListener(v -> {
            // Removes by the position captured when the row was built, then calls
            // renderListClockIn on the setting screen. The removal shifts later entries down, so
            // the positions other rows captured match again only after those rows are rebuilt.
            list.remove(i);
            setting.renderListClockIn();
        });



        return rowView;
    }

    public void setSetting(SettingClockInTurnTracker setting) {
        this.setting = setting;
    }
}
