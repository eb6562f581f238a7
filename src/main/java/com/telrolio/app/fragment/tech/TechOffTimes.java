/*
 * Edits a Tech's off-time list in a dialog. The Tech arrives as JSON in the fragment arguments,
 * and its off-times are listed in a ListView. Rows are added from a single-day checkbox choice
 * plus two time pickers, or removed after a confirmation prompt. Times travel as "H:MM" strings in
 * each EditText's tag, while the visible text holds TimeUtil's display form. Saving puts the
 * edited list back on the Tech and writes it on an AsyncTask, which rerenders and dismisses on
 * success. The parent FragmentTech's sync flag is cleared both when the dialog starts and when it
 * is dismissed.
 */
package com.telrolio.app.fragment.tech;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TechOffTimes extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Parsed from the "tech" argument in onViewCreated, and later sent to the database by
     * prepareSaving with its off-times replaced.
     */
    private Tech TECH = null;
    /**
     * A weak reference, so this dialog does not keep the parent fragment reachable; every use
     * checks both the reference and its target for null.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;
    private EditText edtFromDate, edtToDate;
    private CheckBox cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday, cbSunday;
    private ArrayAdapter<OpenHours> adapterDayOff;
    private ListView lvDayOff;
    /**
     * The list the adapter shows and the one handed back to TECH on save; renderContents swaps in
     * the Tech's own list, so add and remove act on the adapter's data.
     */
    private List<OpenHours> lstDayOff = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 when none is selected; getView colours by it and the
     * remove button acts only when it is 0 or more.
     */
    private int dayPosition = -1;

    /**
     * Must be called before the dialog starts if the parent's sync flag should be cleared; without
     * it onStart and onDismiss skip that step.
     */
    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is in pixels and the height follows the content; it is set in onStart because
        // the dialog window exists by then.
        int dialogWidth = 1300;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null) {
            fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Raises the y offset of the dialog window by 200 pixels from its gravity position before
        // the layout is inflated.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.y = 200;
        getDialog().getWindow().setAttributes(wmlp);
        return inflater.inflate(R.layout.fragment_tech_time_off, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must supply arguments holding the Tech as JSON under "tech"; with no
        // arguments this line throws.
        String techJson = this.getArguments().getString("tech");
        TECH = new Gson().fromJson(techJson, Tech.class);
        edtFromDate = view.findViewById(R.id.edtFromDate);
        // Both fields open the same picker, limited to hours 8 through 20, and store the chosen
        // time in the field's tag.
        edtFromDate.setOnClickListener(v -> showTimeDialog(edtFromDate, 8, 20));
        edtToDate = view.findViewById(R.id.edtToDate);
        edtToDate.setOnClickListener(v -> showTimeDialog(edtToDate, 8, 20));
        lvDayOff = view.findViewById(R.id.lvDayOff);

        Button btnAddDay = view.findViewById(R.id.btnAddDay);
        Button btnRemoveDay = view.findViewById(R.id.btnRemoveDay);
        AbstractFragment.setButtonEffect(btnAddDay, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemoveDay, R.color.color_red);

        cbMonday = view.findViewById(R.id.cbMonday);
        cbTuesday = view.findViewById(R.id.cbTuesday);
        cbWednesday = view.findViewById(R.id.cbWednesday);
        cbThursday = view.findViewById(R.id.cbThursday);
        cbFriday = view.findViewById(R.id.cbFriday);
        cbSaturday = view.findViewById(R.id.cbSaturday);
        cbSunday = view.findViewById(R.id.cbSunday);
        // The seven listeners make the boxes a single choice: checking one clears all seven and
        // then re-checks the tapped one, while an uncheck does nothing.
        cbMonday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbTuesday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbWednesday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbThursday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbFriday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbSaturday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        cbSunday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbMonday.setChecked(false);
                cbTuesday.setChecked(false);
                cbWednesday.setChecked(false);
                cbThursday.setChecked(false);
                cbFriday.setChecked(false);
                cbSaturday.setChecked(false);
                cbSunday.setChecked(false);
                buttonView.setChecked(true);
            }
        });
        btnAddDay.setOnClickListener(v -> {
            if (TextUtils.isEmpty(edtFromDate.getText())) {
                showMessage(getString(R.string.warning), "Please input From");
                return;
            }
            if (TextUtils.isEmpty(edtToDate.getText())) {
                showMessage(getString(R.string.warning), "Please input To");
                return;
            }

            // Each checked day adds a "XXX, " piece. With only Monday checked this gives "MON, ",
            // and trimming at the last comma leaves "MON".
            String dayView = "";
            if (cbMonday.isChecked()) {
                dayView += "MON, ";
            }

            if (cbTuesday.isChecked()) {
                dayView += "TUE, ";
            }

            if (cbWednesday.isChecked()) {
                dayView += "WED, ";
            }

            if (cbThursday.isChecked()) {
                dayView += "THU, ";
            }

            if (cbFriday.isChecked()) {
                dayView += "FRI, ";
            }

            if (cbSaturday.isChecked()) {
                dayView += "SAT, ";
            }

            if (cbSunday.isChecked()) {
                dayView += "SUN, ";
            }
            if (!dayView.isEmpty()) {
                int pos = dayView.lastIndexOf(",");
                dayView = dayView.substring(0, pos);
            }

            // Catches the case where no day box is checked, since the string then stays empty
            // through the trim above.
            if (TextUtils.isEmpty(dayView)) {
                showMessage(getString(R.string.warning), "Please Select One Day of Week");
                return;
            }
            // The from and to fields below are overwritten from the tags when a tag splits into at
            // least two parts; otherwise the values given to the constructor remain.
            OpenHours Off = new OpenHours(dayView, true, 11, 0, 12, 0);
            // The tag, not the shown text, carries the machine form: a tag of "9:15" gives hour 9
            // and minute 15.
            String[] timeFrom = edtFromDate.getTag() == null ? new String[0] : edtFromDate.getTag().toString().split(":");
            if (timeFrom.length > 1) {
                Off.setFromHour(NumberUtil.parseInt(timeFrom[0]));
                Off.setFromMinute(NumberUtil.parseInt(timeFrom[1]));
            }

            String[] timeTo = edtToDate.getTag() == null ? new String[0] : edtToDate.getTag().toString().split(":");
            if (timeTo.length > 1) {
                Off.setToHour(NumberUtil.parseInt(timeTo[0]));
                Off.setToMinute(NumberUtil.parseInt(timeTo[1]));
            }

            lstDayOff.add(Off);
            adapterDayOff.notifyDataSetChanged();
            // Only the text is cleared; the tags keep the last times, so reopening a picker starts
            // at them, but the next Add still needs new picks because the empty-text checks come
            // first.
            edtFromDate.getText().clear();
            edtToDate.getText().clear();
        });

        // Selecting a row only records its index; notifyDataSetChanged redraws the rows so getView
        // can move the highlight.
        lvDayOff.setOnItemClickListener((parent, item, position, id) -> {
            dayPosition = position;
            adapterDayOff.notifyDataSetChanged();
        });

        btnRemoveDay.setOnClickListener(v -> {
            if (dayPosition >= 0) {
                OpenHours day = lstDayOff.get(dayPosition);
                // Rebuilds the same "H:MM" form as the tags, padding single-digit minutes: hour 9
                // with minute 5 becomes "9:05" before TimeUtil formats it.
                String _from = day.getFromHour() + ":" + (day.getFromMinute() < 10 ? "0" : "") + "" + day.getFromMinute();
                String _to = day.getToHour() + ":" + (day.getToMinute() < 10 ? "0" : "") + "" + day.getToMinute();
                String offTime = String.format("'%s, %s - %s'", day.getDayOfWeek(), TimeUtil.getDisplayTime(_from), TimeUtil.getDisplayTime(_to));
                new AlertDialog.Builder(view.getContext())
                        .setTitle(view.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE off-time: " + offTime)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // dayPosition is read when Yes is tapped, not when the prompt opens,
                            // and is reset to -1 afterwards so the removed index cannot be reused.
                            lstDayOff.remove(dayPosition);
                            adapterDayOff.notifyDataSetChanged();
                            dayPosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);
        // Called last, because it needs lvDayOff and builds the adapter that the add, select and
        // remove handlers above rely on.
        renderContents(TECH);
    }

    /**
     * Binds the Tech's off-times to the list. A null or empty list is replaced by a new ArrayList
     * so adds still have a target. It is also called after a successful save with the returned
     * Tech.
     */
    private void renderContents(Tech tech) {
        lstDayOff = tech.getOffTimes();
        if (lstDayOff == null || lstDayOff.isEmpty())
            lstDayOff = new ArrayList<>();
        // ArrayAdapter keeps the list it is given, so later add and remove calls on lstDayOff show
        // up after notifyDataSetChanged.
        adapterDayOff = new ArrayAdapter<OpenHours>(getContext(),
                R.layout.layout_simple_item_service, lstDayOff) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = row.findViewById(android.R.id.text1);
                OpenHours offTime = lstDayOff.get(position);
                // Same "H:MM" building as the remove prompt; hour 14 with minute 0 gives "14:00"
                // before display formatting.
                String _from = offTime.getFromHour() + ":" + (offTime.getFromMinute() < 10 ? "0" : "") + "" + offTime.getFromMinute();
                String _to = offTime.getToHour() + ":" + (offTime.getToMinute() < 10 ? "0" : "") + "" + offTime.getToMinute();
                text.setText(String.format("%s, %s - %s", offTime.getDayOfWeek(), TimeUtil.getDisplayTime(_from), TimeUtil.getDisplayTime(_to)));
                text.setMaxLines(1);
                // Every row is forced to a 50-pixel high, single-line, centred label whatever the
                // item layout declares.
                text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                text.setTextSize(22);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);

                // The selected row gets the second background with white text; all other rows get
                // the first with black text, so recycled views are always repainted.
                if (position == dayPosition) {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                    text.setTextColor(Color.WHITE);
                } else {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                    text.setTextColor(Color.BLACK);
                }
                return row;
            }
        };
        lvDayOff.setAdapter(adapterDayOff);
    }

    @Override
    public void onClick(View v) {
        // The global online flag is checked before the button id, so while offline no save path
        // runs at all.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        switch (v.getId()) {
            case R.id.btnSave:
                if (validateForm()) {
                    prepareSaving();//prepare Saving
                }
                break;
        }
    }

    private void prepareSaving() {
        String fromDate = edtFromDate.getText().toString();
        String toDate = edtToDate.getText().toString();
        // Puts the dialog's current list on TECH before the task starts; the task writes the whole
        // Tech, not just the off-times.
        TECH.setOffTimes(lstDayOff);
        new UpdateTech(TechOffTimes.this).execute(TECH);
    }

    //CLOSE Entry Form DIALOG
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Same guarded clear as in onStart, done before the superclass dismiss logic runs.
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null)
            fragmentTechWeakReference.get().sync.set(false);
        super.onDismiss(dialog);
    }

    /**
     * Static with a weak reference so the running task does not hold the dialog; each callback
     * fetches the dialog again and stops if it is gone or isSafe() is false.
     */
    static class UpdateTech extends AsyncTask<Tech, Void, Tech> {

        private WeakReference<TechOffTimes> techTipWeakReference;

        UpdateTech(TechOffTimes techDialog) {
            techTipWeakReference = new WeakReference<>(techDialog);
        }

        @Override
        protected void onPreExecute() {
            TechOffTimes offTime = techTipWeakReference.get();
            // The processing indicator appears only when the dialog is present and isSafe() holds,
            // and onPostExecute hides it under the same check.
            if (offTime != null && offTime.isSafe())
                offTime.showProcessing();
        }

        @Override
        protected Tech doInBackground(Tech... techs) {
            TechOffTimes offTime = techTipWeakReference.get();
            // Returns null when the dialog is gone or the update fails. A failing update is
            // logged, and onPostExecute then keeps the dialog open.
            if (offTime == null || !offTime.isSafe()) return null;
            Tech tech = techs[0];
            try {
                // Runs off the UI thread; mDatabase comes from the superclass, and any exception
                // is caught so the task returns null instead of crashing.
                offTime.mDatabase.getTechModel().updateTech(tech);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return tech;
        }

        @Override
        protected void onPostExecute(Tech tech) {
            TechOffTimes offTime = techTipWeakReference.get();
            // A null result that reaches the else branch means the update failed, because a gone
            // or unsafe dialog returns at this check first.
            if (offTime == null || !offTime.isSafe()) return;
            offTime.hideProcessing();
            if (tech != null) {
                // Rebinds the list to the saved Tech just before the dismiss below.
                offTime.renderContents(tech);
            } else {
                offTime.hideProcessing();
                offTime.showMessage(offTime.getString(R.string.warning), "Could not save off-times. Please try again.");
                return;
            }
            // The dialog closes after every successful save.
            offTime.dismiss();
        }
    }

    /**
     * Builds a two-wheel picker: the hour wheel uses real hour values from hourFrom to hourTo, and
     * the minute wheel uses indices 0 to 3 shown as quarter hours. OK writes both the display text
     * and the "H:MM" tag.
     */
    private void showTimeDialog(final EditText textEdit, int hourFrom, int hourTo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.time_picker_dialog, null);
        final String[] minuteStrings = {"00", "15", "30", "45"};
        NumberPicker minPicker = view.findViewById(R.id.picker_minute);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(minuteStrings.length - 1);
        // The picker's value is an index into minuteStrings, so index 2 means "30"; the OK handler
        // converts it back through the same array.
        minPicker.setDisplayedValues(minuteStrings);

        final NumberPicker timePicker = view.findViewById(R.id.picker_hour);
        timePicker.setMinValue(hourFrom);
        timePicker.setMaxValue(hourTo);
        // NumberPicker needs at least max - min + 1 displayed strings, which is 13 for the 8 to 20
        // range this class uses.
        final String[] hourStrings = TimeUtil.getDisplayTimes(hourFrom, hourTo);
        timePicker.setDisplayedValues(hourStrings);
        timePicker.setMinimumWidth(100);
        // Restores the wheels from an earlier pick. A tag of "14:30" sets the hour wheel to 14 and
        // the minute wheel to index 2, and any minute other than "00", "15" or "30" selects index
        // 3.
        if (textEdit.getTag() != null && !TextUtils.isEmpty(textEdit.getTag().toString())) {
            try {
                String[] dateParams = textEdit.getTag().toString()
                        .replace(" AM", "")
                        .replace(" PM", "")
                        .split(":");
                timePicker.setValue(NumberUtil.parseInt(dateParams[0]));
                String minStr = dateParams[1];
                if (minStr.equals(minuteStrings[0])) {
                    minPicker.setValue(0);
                } else if (minStr.equals(minuteStrings[1])) {
                    minPicker.setValue(1);
                } else if (minStr.equals(minuteStrings[2])) {
                    minPicker.setValue(2);
                } else {
                    minPicker.setValue(3);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        TextView tv = new TextView(getContext());
        tv.setText("Select Time");
        tv.setPadding(20, 20, 20, 20);
        tv.setTextColor(Color.WHITE);
        tv.setCompoundDrawablePadding(30);
        tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        tv.setTextSize(20f);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        builder.setCustomTitle(tv);
        builder.setView(view);
        builder.setPositiveButton("OK", (dialog, which) -> {
            int min = NumberUtil.parseInt(minuteStrings[minPicker.getValue()]);
            int hour = timePicker.getValue();
            // Minute "00" parses to 0 and is padded back, so hour 8 at index 0 gives the tag
            // "8:00"; the add button later splits it on ":".
            String tag = (hour) + ":" + ((min < 10) ? "0" : "") + "" + min;
            textEdit.setText(TimeUtil.getDisplayTime(tag));
            textEdit.setTag(tag);

        }).setNegativeButton("CANCEL ", (dialog, which) -> {

        });

        final AlertDialog dlg = builder.create();
        // A tap outside the picker does not close it; it closes through OK or CANCEL.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("all")
    private boolean validateForm() {
        return true;
    }
}
