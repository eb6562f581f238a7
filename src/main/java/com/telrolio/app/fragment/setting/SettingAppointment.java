/*
 * Runs the appointment settings pane of a general-settings fragment. setParent looks up every view
 * in the parent's content pane and wires listeners that keep dependent checkboxes, lists and
 * spinners consistent with each other. It then calls cancelled, which fills the views and the
 * working lists from the AppointmentSetting stored in the parent's database. validated checks a
 * fixed set of fields. saved copies the views back into the setting and passes it to
 * HttpRequestCreate, which writes it to the database on a background thread. The listeners share
 * state through fields: one in-memory list per editable list view and a selected index per list,
 * which each adapter reads to highlight one row.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ServiceTypeAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Holds references to the views on the appointment settings pane plus the working lists behind
 * them. The views are null until setParent runs, and cancelled replaces the lists each time the
 * stored setting is reloaded.
 */
public class SettingAppointment implements SettingInterface {

    /**
     * Owns the content pane, the database handle mDatabase, the sync flag, and the dialog, date
     * picker and keyboard helpers. Every method here dereferences it, so setParent has to run
     * before anything else.
     */
    private FragmentGeneralSetting parent;
    /**
     * Feature switches that saved copies one-to-one into the setting and cancelled copies back.
     * Several of them have listeners in setParent that enable, disable or uncheck other switches,
     * so setting one of them can change others.
     */
    private CheckBox enableService, enableServiceCategory, applyServiceDuration, cbEnableFixedDuration,
            cbApplyTechColor, format24H, cbEnableBookingManagement, cbEnableMultiRandom, cbEnableRepeatBooking,
            cbEnableBookingOnline,
            cbEnableBookingRandomOnline,
            cbExistedCustomerOnly,
            cbEnableBookingOnlineToday,
            cbDisableBookingOnlineToday,
            cbEnableColorOnline,
            cbEnableOnlineConfirm,
            cbEnableOnlineMulti,
            cbEnableOnlineGroup,
            cbEnableOnlineSelectTech,
            cbEnableOnlineSelectService,
            cbRequireAdaptTypes,
            cbEnableTechOrderAppt, cbEnableServPrice;


    /**
     * Toggle buttons whose label text is the state itself. A label containing SHOWN saves false
     * for the matching full-customer-phone flag, and any other label saves true.
     */
    private Button btnDisplayPhoneNotify, btnDisplayPhoneReminder, btnDisplayPhoneChange, btnDisplayPhoneCancel;
    /**
     * edtmaxGroupOnline holds the online group size, which validated requires to be at least 2
     * while group booking is checked. edtnoofDaysCannotBookOnline shows the stored day count minus
     * one.
     */
    private EditText edtmaxGroupOnline, edtnoofDaysCannotBookOnline;
    /**
     * Spinner over MINUTES_LIST_AUTO_CANCEL. Position 0 is DISABLE, which saves as a cancel minute
     * of -1.
     */
    private Spinner edtAutoCancellation;
    /**
     * Message texts and the online booking fields. validated requires the eight appointment,
     * reminder, delay and cancellation messages to be non-empty.
     */
    private EditText edtNoOfMinutesCannotBook, edtDeplaymentMsgToCust, edtDeplaymentMsgToTech, edtReminderMsgToCust, edtReminderMsgToTech, edtCancelMsgToCust, edtCancelMsgToTech, edtMsgToCust, edtMsgToTech, txtBookSuccessMsg;
    private CheckBox cbEnableSmsOwner, cbEnableEmailOwner;
    private ListView lvEmailOwner;
    /**
     * Entry fields for new owner emails and phones. The add buttons read them and clear them after
     * a successful or duplicate add.
     */
    private EditText edtEmailOwner,
            edtMobilePhoneOwner;
    private ListView lvMobilePhonesOwner;
    /**
     * The setting being edited. cancelled replaces it with the database copy, and saved creates a
     * new one when it is null or has no id. After a successful write, the save task swaps in a
     * copy reloaded from the database.
     */
    private AppointmentSetting setting;
    /**
     * Each time field shows formatted text and keeps the raw 24-hour "H:MM" value in its tag.
     * saved reads only the tag, so the text and the tag have to be set together.
     */
    private EditText openTimeMon, openTimeTue, openTimeWed, openTimeThu, openTimeFri, openTimeSat, openTimeSun, closeTimeMon, closeTimeTue, closeTimeWed, closeTimeThu,
            closeTimeSat, closeTimeFri, closeTimeSun;
    /**
     * Filled by the parent's date picker; btnAddDay moves its text into lstDayOff.
     */
    private EditText edtDateOff;
    /**
     * Shows listTurnValue through ServiceTypeAdapter; renderListTurn gives it a new adapter each
     * time.
     */
    private NoScrollableListView listViewTurns;
    private ListView lvDayOff;
    /**
     * Enabled flags for the seven OpenHours entries, Monday at index 0 through Sunday at index 6.
     */
    private CheckBox cbMonday, cbTuesday, cbWednesday, cbThursday, cbSaturday, cbFriday, cbSunday;
    /**
     * Cancel-aware makes validated require a non-zero cancel count and day span. The other two
     * switches are only stored.
     */
    private CheckBox enableCancelAware, enableBlackListAware, enableUnlimitedBooking;
    private EditText edtMobilePhone;
    /**
     * lvMobilePhones shows the display copy of the blacklist, and lvTechList shows lstTechNick in
     * its saved order.
     */
    private ListView lvMobilePhones, lvTechList;
    private EditText edtCancelNumber, edtCancelDay;
    private final String[] MINUTES_LIST = new String[]{"15", "30", "45", "60"};
    /**
     * Entries of the auto-cancel spinner. Positions 1 to 4 match the switch in cancelled that maps
     * 15, 30, 45 and 60 minutes back to a position.
     */
    private final String[] MINUTES_LIST_AUTO_CANCEL = new String[]{"DISABLE", "15", "30", "45", "60"};

    private Spinner spinnerBookingBefore;
    private Spinner spinnerDuration;
    private Spinner spinnerMinimumDuration;
    /**
     * Kept as fields so cancelled can look up the position of a stored value when restoring a
     * selection.
     */
    private CustomArrayAdapter spinnerDurationAdapter;
    private CustomArrayAdapter spinnerBookingBeforeAdapter;
    private CustomArrayAdapter spinnerMinimumDurationAdapter;
    /**
     * SMS switches for each message kind and audience; a null stored value loads as unchecked.
     */
    private CheckBox cbCustomerScheduleSMSMode, cbTechScheduleSMSMode, cbCustomerReminderSMSMode, cbTechReminderSMSMode,
            cbCustomerDelaySMSMode, cbTechDelaySMSMode, cbCustomerCancelSMSMode, cbTechCancelSMSMode;

    /**
     * Email switches for schedule, reminder, change and cancel messages. Like the SMS switches, a
     * null stored value loads as unchecked.
     */
    private CheckBox cbTechScheduleEmail, cbCustScheduleEmail, cbCustReminderEmail, cbTechReminderEmail,
            cbCustChangeEmail, cbTechChangeEmail, cbCustCancelEmail, cbTechCancelEmail;

    /**
     * Each reminder checkbox unlocks its minutes field. validated requires at least 15 minutes for
     * an enabled reminder.
     */
    private CheckBox enableReminderFirst, enableReminderSecond;

    private EditText minutesReminderFirst, minutesReminderSecond;
    /**
     * Blacklisted numbers in stored form, with dashes removed. This list, not the display copy, is
     * what saved joins with commas.
     */
    private List<String> lstMobilePhones = new ArrayList<>();
    /**
     * Display copy of the blacklist, formatted with AbstractFragment.formatPhone and sorted, and
     * possibly narrowed by a search. phonePosition indexes this list, not lstMobilePhones.
     */
    private List<String> tmpListMobilePhones = new ArrayList<>();
    /**
     * adapterPhone is rebuilt whenever tmpListMobilePhones is reassigned, because an ArrayAdapter
     * keeps the list object it was created with.
     */
    private ArrayAdapter<String> adapterPhone, adapterPhoneOwner, adapterEmailOwner;
    /**
     * Selected blacklist row, or -1 for none. The blacklist adapter greys the row at this index.
     */
    int phonePosition = -1;
    /**
     * Selected owner phone row, or -1 for none.
     */
    private int phoneOwnerPosition = -1;
    /**
     * Numbers removed from the blacklist during editing. saved drops any that are back in
     * lstMobilePhones before joining the rest with commas.
     */
    private List<String> passedListPhones = new ArrayList<>();

    /**
     * Owner emails, joined with commas by saved. emailPosition is the selected row, or -1 when
     * none is selected.
     */
    private List<String> lstEmailOwner = new ArrayList<>();
    private int emailPosition = -1;
    /**
     * Owner phones are kept as typed, including any formatting; unlike blacklist numbers, their
     * dashes are not stripped.
     */
    private List<String> lstMobilePhonesOwner = new ArrayList<>();

    /**
     * Loaded and saved as a single flag.
     */
    private CheckBox cbDisplayTechOffBehind;
    /**
     * Eight colour checkboxes that act as one choice for the selected tech. Blue is the fallback
     * and is checked whenever another colour is unchecked.
     */
    private CheckBox alternateColorYellow, alternateColorGray, alternateColorBrown,
            alternateColorBlue, alternateColorPink, alternateColorOrange, alternateColorTeal, alternateColorViolet;

    /**
     * Rebuilt in cancelled over lstDayOff; its rows are highlighted by dayPosition.
     */
    private ArrayAdapter<String> adapterDayOff;
    /**
     * Day-off strings as produced by the date picker, in insertion order; btnAddDay refuses
     * duplicates.
     */
    private ArrayList<String> lstDayOff = new ArrayList<>();
    /**
     * techPosition starts at 0, not -1, so one tech row is always the target of the colour
     * checkboxes. dayPosition -1 means no day-off row is selected.
     */
    private int techPosition = 0, dayPosition = -1;
    private ArrayAdapter<String> adapterTech;
    /**
     * Tech nicknames in display and save order. Colours are keyed by nickname in the setting's
     * tech colour map, so swapping rows does not move colours between techs.
     */
    private ArrayList<String> lstTechNick = new ArrayList<>();
    /**
     * Service types edited through ServiceTypeAdapter and saved as JSON; addTurnValue caps the
     * list at five entries.
     */
    private List<ServiceType> listTurnValue;

    /**
     * Builds a new adapter over the current listTurnValue, so any caller that replaces or grows
     * the list calls this to refresh the view. The adapter gets this object through setSetting.
     */
    public void renderListTurn() {
        ServiceTypeAdapter adapter = new ServiceTypeAdapter(parent.getContext(), listTurnValue);
        adapter.setSetting(this);
        listViewTurns.setAdapter(adapter);
    }

    private void addTurnValue() {

        // Creates the list on first use, so an add works even before cancelled has loaded a list.
        if (listTurnValue == null) {
            listTurnValue = new ArrayList<>();
        }

        // prevent add more than 5 types
        if (listTurnValue.size() >= 5) {
            // The limit only blocks new entries; a stored list is loaded whatever its size.
            parent.showDialog(this.getParent().getContext().getString(R.string.information), "Maximum : 5 Service Types");
            return;
        }

        ServiceType serviceType = new ServiceType();
        // Ids count from 1 by list size, so with three types present the new one gets id 4. Its
        // other fields keep their defaults.
        serviceType.setId((long) (listTurnValue.size() + 1));

        listTurnValue.add(serviceType);

        // Redraws so the new row appears. cancelled relies on this when it seeds a default type.
        renderListTurn();

    }


    /**
     * Binds every view from the parent's content pane, registers all listeners, and ends with
     * cancelled so the views show the stored setting. The listeners are registered before
     * cancelled runs so that loading values fires them and sets the enabled state of dependent
     * views.
     */
    public @Override
    void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        lvDayOff = this.parent.getContentPane().findViewById(R.id.lvDayOff);
        edtDateOff = this.parent.getContentPane().findViewById(R.id.edtDateOff);
        // Tapping the field opens the parent's date picker, which writes the chosen date into
        // edtDateOff for the add button to read.
        edtDateOff.setOnClickListener(v -> parent.showBirthdayDatePickerDialog(edtDateOff));

        listViewTurns = this.parent.getContentPane().findViewById(R.id.listTurns);

        Button btnAddTurn = this.parent.getContentPane().findViewById(R.id.btnAddTurn);

        // Button effects and colours are applied through AbstractFragment's shared helper, as for
        // every button on this pane.
        AbstractFragment.setButtonEffect(btnAddTurn, R.color.color_green);

        btnAddTurn.setOnClickListener(v -> addTurnValue());

        Button btnAddDay = this.parent.getContentPane().findViewById(R.id.btnAddDay);
        Button btnRemoveDay = this.parent.getContentPane().findViewById(R.id.btnRemoveDay);
        AbstractFragment.setButtonEffect(btnAddDay, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemoveDay, R.color.color_red);
        // Adds the entered date once. A date already in lstDayOff only clears the field, and an
        // empty field does nothing.
        btnAddDay.setOnClickListener(view -> {
            if (edtDateOff.getText().length() > 0) {
                String dayOff = edtDateOff.getText().toString();

                if (lstDayOff.contains(dayOff)) {
                    edtDateOff.getText().clear();
                    return;
                }
                lstDayOff.add(dayOff);

                // The adapter wraps lstDayOff directly, so notifying it is enough to show the new
                // row.
                adapterDayOff.notifyDataSetChanged();
                edtDateOff.getText().clear();
            }
        });


        // Only remembers the selection. The adapter's getView reads dayPosition to highlight the
        // row, so notifyDataSetChanged is needed to repaint it.
        lvDayOff.setOnItemClickListener((parent1, view, position, id) -> {
            dayPosition = position;
            adapterDayOff.notifyDataSetChanged();
        });

        // Asks for confirmation before removing the selected day. Afterwards dayPosition returns
        // to -1, so pressing again without a new selection does nothing.
        btnRemoveDay.setOnClickListener(view -> {
            if (dayPosition >= 0) {
                new AlertDialog.Builder(this.parent.getContext())
                        .setTitle(this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstDayOff.get(dayPosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // dayPosition is an int, so this call removes by index, not by value.
                            lstDayOff.remove(dayPosition);
                            adapterDayOff.notifyDataSetChanged();
                            dayPosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // Loaded and saved as a single flag; no listener.
        cbDisplayTechOffBehind = this.parent.getContentPane().findViewById(R.id.cbDisplayTechOffBehind);

        // colors

        alternateColorTeal = this.parent.getContentPane().findViewById(R.id.alternateColorTeal);
        alternateColorPink = this.parent.getContentPane().findViewById(R.id.alternateColorPink);
        alternateColorOrange = this.parent.getContentPane().findViewById(R.id.alternateColorOrange);
        alternateColorGray = this.parent.getContentPane().findViewById(R.id.alternateColorGray);
        alternateColorYellow = this.parent.getContentPane().findViewById(R.id.alternateColorYellow);
        alternateColorBrown = this.parent.getContentPane().findViewById(R.id.alternateColorBrown);
        alternateColorViolet = this.parent.getContentPane().findViewById(R.id.alternateColorViolet);
        alternateColorBlue = this.parent.getContentPane().findViewById(R.id.alternateColorBlue);


        // Blue is the fallback colour. Checking it clears the other seven and makes it
        // unclickable, so a tap cannot uncheck it; it becomes clickable again only when another
        // colour's listener unchecks it.
        alternateColorBlue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorPink.setChecked(false);
                alternateColorBlue.setClickable(false);
            } else {
                alternateColorBlue.setClickable(true);
            }
            // Each colour listener ends by writing the checked colour to the selected tech's map
            // entry. Nested listener calls during the cascade also write, but the last write comes
            // from the box left checked.
            updateColorMap();
        });

        // Pattern shared by the other six colours: checking one clears the rest, and unchecking it
        // rechecks blue.
        alternateColorPink.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                // Rechecks the tapped box after the cascade. Clearing a previously chosen colour,
                // such as teal, fires that colour's listener, which checks blue, and blue's
                // listener then unchecks every other box including this one. This call checks it
                // again, and the re-entered listener leaves pink in the map.
                buttonView.setChecked(true);
            } else {
                // Unchecking the only chosen colour falls back to blue, so one colour box stays
                // checked after a tap.
                alternateColorBlue.setChecked(true);
            }

            updateColorMap();
        });


        alternateColorTeal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                // Same re-check as for pink, needed for the same cascade through blue.
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();
        });

        alternateColorOrange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();
        });

        alternateColorGray.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();

        });

        alternateColorYellow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();
        });

        alternateColorBrown.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorViolet.setChecked(false);
                alternateColorBlue.setChecked(false);
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();
        });

        // Violet follows the same rule as the other non-blue colours.
        alternateColorViolet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alternateColorPink.setChecked(false);
                alternateColorTeal.setChecked(false);
                alternateColorOrange.setChecked(false);
                alternateColorGray.setChecked(false);
                alternateColorYellow.setChecked(false);
                alternateColorBrown.setChecked(false);
                alternateColorBlue.setChecked(false);
                buttonView.setChecked(true);
            } else {
                alternateColorBlue.setChecked(true);
            }
            updateColorMap();
        });

        //End colors
        cbEnableTechOrderAppt = this.parent.getContentPane().findViewById(R.id.cbEnableTechOrderAppt);
        // Tech rows are ordered with btnUp and btnDown and coloured with the colour checkboxes.
        lvTechList = this.parent.getContentPane().findViewById(R.id.lvTechList);

        // Selecting a tech moves the colour checkboxes to that tech's stored colour. Before a
        // setting is loaded, only the highlight changes.
        lvTechList.setOnItemClickListener((parent1, view, position, id) -> {
            techPosition = position;
            adapterTech.notifyDataSetChanged();

            if (setting == null) {
                return;
            }

            //update color for tech.
            updateColorCheckBoxs();
        });

        Button btnUp = this.parent.getContentPane().findViewById(R.id.btnUp);
        Button btnDown = this.parent.getContentPane().findViewById(R.id.btnDown);
        AbstractFragment.setButtonEffect(btnUp, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnDown, R.color.color_sky_bold);

        // Moves the selected name up by swapping it with the row above; at the top it swaps with
        // the last row instead. For example, with four names and position 0, previous becomes 4 -
        // 1 = 3, and rows 0 and 3 trade places.
        btnUp.setOnClickListener(view -> {
            int previous = techPosition;
            // Assumes lstTechNick is not empty; the selection index follows the moved name.
            if (previous == 0) {
                previous = lstTechNick.size();
            }
            previous -= 1;
            Collections.swap(lstTechNick, techPosition, previous);
            techPosition = previous;
            adapterTech.notifyDataSetChanged();
        });

        // Mirrors btnUp: the last row swaps with row 0, and any other row swaps with the next one.
        // For example, with four names and position 3, next is 0.
        btnDown.setOnClickListener(view -> {
            int next;
            if (techPosition == lstTechNick.size() - 1) {
                next = 0;
            } else {
                next = techPosition + 1;
            }
            Collections.swap(lstTechNick, techPosition, next);
            techPosition = next;
            adapterTech.notifyDataSetChanged();
        });


        // Plain booking switches loaded and saved one-to-one, with no listeners.
        cbEnableBookingManagement = this.parent.getContentPane().findViewById(R.id.cbEnableBookingManagement);

        cbEnableMultiRandom = this.parent.getContentPane().findViewById(R.id.cbEnableMultiRandom);

        cbEnableRepeatBooking = this.parent.getContentPane().findViewById(R.id.cbEnableRepeatBooking);

        // The online booking switches that follow are governed by cbEnableBookingOnline's
        // listener.
        cbEnableBookingOnline = this.parent.getContentPane().findViewById(R.id.cbEnableBookingOnline);
        cbEnableBookingRandomOnline = this.parent.getContentPane().findViewById(R.id.cbEnableBookingRandomOnline);
        cbExistedCustomerOnly = this.parent.getContentPane().findViewById(R.id.cbExistedCustomerOnly);

        cbEnableBookingOnlineToday = this.parent.getContentPane().findViewById(R.id.cbEnableBookingOnlineToday);
        cbDisableBookingOnlineToday = this.parent.getContentPane().findViewById(R.id.cbDisableBookingOnlineToday);


        cbEnableColorOnline = this.parent.getContentPane().findViewById(R.id.cbEnableColorOnline);


        cbEnableOnlineMulti = this.parent.getContentPane().findViewById(R.id.cbEnableOnlineMulti);
        cbEnableOnlineConfirm = this.parent.getContentPane().findViewById(R.id.cbEnableOnlineConfirm);
        cbRequireAdaptTypes = this.parent.getContentPane().findViewById(R.id.cbRequireAdaptTypes);
        cbEnableOnlineGroup = this.parent.getContentPane().findViewById(R.id.cbEnableOnlineGroup);
        cbEnableOnlineSelectTech = this.parent.getContentPane().findViewById(R.id.cbEnableOnlineSelectTech);
        cbEnableOnlineSelectService = this.parent.getContentPane().findViewById(R.id.cbEnableOnlineSelectService);

        // cbRequireAdaptTypes stays enabled and checkable only while both select-tech and
        // select-service are checked. Dropping either one disables and unchecks it, which in turn
        // runs its own listener.
        cbEnableOnlineSelectTech.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Reads both boxes, not isChecked, so the same test works whichever of the pair
            // changed.
            if (cbEnableOnlineSelectTech.isChecked() && cbEnableOnlineSelectService.isChecked()) {
                cbRequireAdaptTypes.setEnabled(true);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_border_edittext)
                );
            } else {
                cbRequireAdaptTypes.setEnabled(false);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbRequireAdaptTypes.setChecked(false);
            }

        });

        // Same rule as the select-tech listener, so toggling either box re-evaluates the pair.
        cbEnableOnlineSelectService.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (cbEnableOnlineSelectTech.isChecked() && cbEnableOnlineSelectService.isChecked()) {
                cbRequireAdaptTypes.setEnabled(true);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_border_edittext)
                );
            } else {
                cbRequireAdaptTypes.setEnabled(false);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbRequireAdaptTypes.setChecked(false);
            }

        });


        // Holds the number of extra days shown to the user; saved stores one more than this.
        edtnoofDaysCannotBookOnline = (EditText) this.parent.getContentPane().findViewById(R.id.edtnoofDaysCannotBookOnline);
        this.parent.registerShowNumberSymbolKeyBoard(edtnoofDaysCannotBookOnline, true, 320, 680, 1110, 360);

        // Enable-today and disable-today act as a pair: checking either unchecks the other, and
        // unchecking either checks the other.
        cbEnableBookingOnlineToday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cbDisableBookingOnlineToday.setChecked(!isChecked);

        });

        // Checking disable-today opens the day-count field at 0. Unchecking it clears and locks
        // the field; saved reads the field only while disable-today is checked.
        cbDisableBookingOnlineToday.setOnCheckedChangeListener((buttonView, isChecked) -> {


            if (isChecked) {
                cbEnableBookingOnlineToday.setChecked(false);

                // Starting at 0 means turning on disable-today without typing saves a count of 1.
                edtnoofDaysCannotBookOnline.setText("0");
                edtnoofDaysCannotBookOnline.setEnabled(true);

            } else {

                cbEnableBookingOnlineToday.setChecked(true);

                edtnoofDaysCannotBookOnline.setText("");
                edtnoofDaysCannotBookOnline.setEnabled(false);
            }

        });


        // Requiring matched types unlocks group booking and forbids online confirmation and random
        // online booking, which are unchecked and disabled. Clearing it locks and unchecks group
        // booking, disables the group size field, and re-enables confirmation and random booking.
        cbRequireAdaptTypes.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Tắt hoặc cho phép Booking Online group nếu đăng ký tick 2 box ở trên hay không.

            //UI
            cbEnableOnlineGroup.setEnabled(isChecked);
            ((View) cbEnableOnlineGroup.getParent()).setBackground(
                    ContextCompat.getDrawable(this.parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10)
            );

            //logical
            if (isChecked) {
                cbEnableOnlineConfirm.setChecked(false);//forbidden online confirmed
                cbEnableBookingRandomOnline.setChecked(false);//forbidden online random
            } else {
                // Unchecking group booking fires its listener, which also disables
                // edtmaxGroupOnline; the explicit call repeats that for the case where the box was
                // already unchecked.
                cbEnableOnlineGroup.setChecked(false);
                edtmaxGroupOnline.setEnabled(false);
            }

            // Confirmation and random booking are usable exactly when matched types are not
            // required.
            cbEnableOnlineConfirm.setEnabled(!isChecked);
            ((View) cbEnableOnlineConfirm.getParent()).setBackground(
                    ContextCompat.getDrawable(this.parent.getContext(), !isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10)
            );

            cbEnableBookingRandomOnline.setEnabled(!isChecked);
            ((View) cbEnableBookingRandomOnline.getParent()).setBackground(
                    ContextCompat.getDrawable(this.parent.getContext(), isChecked ? R.drawable.rounded_disable_10 : R.drawable.rounded_white_10)
            );
        });


        // The group size field is editable only while group booking is checked.
        cbEnableOnlineGroup.setOnCheckedChangeListener((buttonView, isChecked) -> {
            edtmaxGroupOnline.setEnabled(isChecked);

        });


        // Master switch for online booking. Turning it on enables the dependent online options.
        // Turning it off disables all of them and unchecks all but select-service and select-tech,
        // which keep their checked state while disabled.
        cbEnableBookingOnline.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                edtmaxGroupOnline.setEnabled(true);
                cbExistedCustomerOnly.setEnabled(true);
                ((View) cbExistedCustomerOnly.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbEnableBookingRandomOnline.setEnabled(true);
                ((View) cbEnableBookingRandomOnline.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );


                cbEnableBookingOnlineToday.setEnabled(true);
                ((View) cbEnableBookingOnlineToday.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbDisableBookingOnlineToday.setEnabled(true);
                ((View) cbDisableBookingOnlineToday.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbEnableColorOnline.setEnabled(true);
                ((View) cbEnableColorOnline.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );


                cbEnableOnlineConfirm.setEnabled(true);
                ((View) cbEnableOnlineConfirm.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );


                cbRequireAdaptTypes.setEnabled(true);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbEnableOnlineMulti.setEnabled(true);
                ((View) cbEnableOnlineMulti.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbEnableOnlineSelectService.setEnabled(true);
                ((View) cbEnableOnlineSelectService.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

                cbEnableOnlineSelectTech.setEnabled(true);
                ((View) cbEnableOnlineSelectTech.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10)
                );

            } else {
                edtmaxGroupOnline.setEnabled(false);

                cbEnableOnlineMulti.setEnabled(false);
                ((View) cbEnableOnlineMulti.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                // Each setChecked(false) here fires that box's own listener. For example, clearing
                // cbRequireAdaptTypes also unchecks group booking.
                cbEnableOnlineMulti.setChecked(false);

                cbRequireAdaptTypes.setEnabled(false);
                ((View) cbRequireAdaptTypes.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbRequireAdaptTypes.setChecked(false);


                cbEnableOnlineConfirm.setEnabled(false);
                ((View) cbEnableOnlineConfirm.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbEnableOnlineConfirm.setChecked(false);

                cbExistedCustomerOnly.setEnabled(false);
                ((View) cbExistedCustomerOnly.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbExistedCustomerOnly.setChecked(false);


                cbEnableBookingRandomOnline.setEnabled(false);
                ((View) cbEnableBookingRandomOnline.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbEnableBookingRandomOnline.setChecked(false);


                cbEnableBookingOnlineToday.setEnabled(false);
                ((View) cbEnableBookingOnlineToday.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                // Unchecking both today boxes in turn fires their paired listeners. Each briefly
                // rechecks the other, which ends with both unchecked and the day field cleared and
                // locked.
                cbEnableBookingOnlineToday.setChecked(false);


                cbDisableBookingOnlineToday.setEnabled(false);
                ((View) cbDisableBookingOnlineToday.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbDisableBookingOnlineToday.setChecked(false);


                cbEnableColorOnline.setEnabled(false);
                ((View) cbEnableColorOnline.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
                cbEnableColorOnline.setChecked(false);



                cbEnableOnlineSelectService.setEnabled(false);
                ((View) cbEnableOnlineSelectService.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );

                cbEnableOnlineSelectTech.setEnabled(false);
                ((View) cbEnableOnlineSelectTech.getParent()).setBackground(
                        ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10)
                );
            }
        });

        // Opening times pick hours from 8 to 16, and closing times from 12 to 22; the two numbers
        // set the hour picker's range.
        openTimeMon = this.parent.getContentPane().findViewById(R.id.openTimeMon);

        openTimeMon.setOnClickListener(v -> showTimeDialog(openTimeMon, 8, 16));

        openTimeTue = this.parent.getContentPane().findViewById(R.id.openTimeTue);

        openTimeTue.setOnClickListener(v -> showTimeDialog(openTimeTue, 8, 16));

        openTimeWed = this.parent.getContentPane().findViewById(R.id.openTimeWed);

        openTimeWed.setOnClickListener(v -> showTimeDialog(openTimeWed, 8, 16));


        openTimeThu = this.parent.getContentPane().findViewById(R.id.openTimeThu);

        openTimeThu.setOnClickListener(v -> showTimeDialog(openTimeThu, 8, 16));


        openTimeFri = this.parent.getContentPane().findViewById(R.id.openTimeFri);

        openTimeFri.setOnClickListener(v -> showTimeDialog(openTimeFri, 8, 16));


        openTimeSat = this.parent.getContentPane().findViewById(R.id.openTimeSat);

        openTimeSat.setOnClickListener(v -> showTimeDialog(openTimeSat, 8, 16));

        openTimeSun = this.parent.getContentPane().findViewById(R.id.openTimeSun);

        openTimeSun.setOnClickListener(v -> showTimeDialog(openTimeSun, 8, 16));

        // Closing hours use the wider 12 to 22 range.
        closeTimeMon = this.parent.getContentPane().findViewById(R.id.closeTimeMon);

        closeTimeMon.setOnClickListener(v -> showTimeDialog(closeTimeMon, 12, 22));


        closeTimeTue = this.parent.getContentPane().findViewById(R.id.closeTimeTue);

        closeTimeTue.setOnClickListener(v -> showTimeDialog(closeTimeTue, 12, 22));


        closeTimeWed = this.parent.getContentPane().findViewById(R.id.closeTimeWed);

        closeTimeWed.setOnClickListener(v -> showTimeDialog(closeTimeWed, 12, 22));


        closeTimeFri = this.parent.getContentPane().findViewById(R.id.closeTimeFri);

        closeTimeFri.setOnClickListener(v -> showTimeDialog(closeTimeFri, 12, 22));


        closeTimeThu = this.parent.getContentPane().findViewById(R.id.closeTimeThu);

        closeTimeThu.setOnClickListener(v -> showTimeDialog(closeTimeThu, 12, 22));


        closeTimeSat = this.parent.getContentPane().findViewById(R.id.closeTimeSat);

        closeTimeSat.setOnClickListener(v -> showTimeDialog(closeTimeSat, 12, 22));


        closeTimeSun = this.parent.getContentPane().findViewById(R.id.closeTimeSun);

        closeTimeSun.setOnClickListener(v -> showTimeDialog(closeTimeSun, 12, 22));


        // Day checkboxes have no listener; cancelled and saved copy them to and from
        // OpenHours.isEnable.
        cbMonday = this.parent.getContentPane().findViewById(R.id.cbMonday);

        cbTuesday = this.parent.getContentPane().findViewById(R.id.cbTuesday);

        cbWednesday = this.parent.getContentPane().findViewById(R.id.cbWednesday);

        cbThursday = this.parent.getContentPane().findViewById(R.id.cbThursday);

        cbFriday = this.parent.getContentPane().findViewById(R.id.cbFriday);

        cbSaturday = this.parent.getContentPane().findViewById(R.id.cbSaturday);

        cbSunday = this.parent.getContentPane().findViewById(R.id.cbSunday);

        // Switches loaded and saved one-to-one; only enableService and enableServiceCategory carry
        // listeners.
        cbEnableFixedDuration = this.parent.getContentPane().findViewById(R.id.cbEnableFixedDuration);
        cbApplyTechColor = this.parent.getContentPane().findViewById(R.id.cbApplyTechColor);
        applyServiceDuration = this.parent.getContentPane().findViewById(R.id.applyServiceDuration);
        enableUnlimitedBooking = this.parent.getContentPane().findViewById(R.id.enableUnlimitedBooking);
        enableService = this.parent.getContentPane().findViewById(R.id.enableService);
        enableServiceCategory = this.parent.getContentPane().findViewById(R.id.enableServiceCategory);

        // Service and service category cannot both be checked, but unchecking category leaves
        // service as it is.
        enableServiceCategory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableService.setChecked(false);
            }

        });

        // applyServiceDuration is usable only while service is checked; turning service off also
        // unchecks it.
        enableService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableServiceCategory.setChecked(false);
                applyServiceDuration.setEnabled(true);
                ((View) applyServiceDuration.getParent()).setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10));
            } else {
                applyServiceDuration.setChecked(false);
                applyServiceDuration.setEnabled(false);
                ((View) applyServiceDuration.getParent()).setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
            }

        });

        enableReminderFirst = this.parent.getContentPane().findViewById(R.id.enableReminderFirst);

        enableReminderSecond = this.parent.getContentPane().findViewById(R.id.enableReminderSecond);


        minutesReminderFirst = this.parent.getContentPane().findViewById(R.id.minutesReminderFirst);

        this.parent.registerShowNumberSymbolKeyBoard(minutesReminderFirst, true, 320, 680, 1110, 360);

        minutesReminderSecond = this.parent.getContentPane().findViewById(R.id.minutesReminderSecond);


        this.parent.registerShowNumberSymbolKeyBoard(minutesReminderSecond, true, 320, 680, 1110, 360);

        // Each reminder's minutes field is editable only while its checkbox is checked. The
        // disabled background signals the locked state.
        enableReminderFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    minutesReminderFirst.setEnabled(true);
                    minutesReminderFirst.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
                } else {
                    minutesReminderFirst.setEnabled(false);
                    minutesReminderFirst.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
                }
            }
        });

        enableReminderSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    minutesReminderSecond.setEnabled(true);
                    minutesReminderSecond.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
                } else {
                    minutesReminderSecond.setEnabled(false);
                    minutesReminderSecond.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
                }
            }
        });

        // Message fields read by validated and saved. Each one is given the parent's on-screen
        // keyboard below.
        edtMsgToCust = this.parent.getContentPane().findViewById(R.id.edtMsgToCust);

        edtMsgToTech = this.parent.getContentPane().findViewById(R.id.edtMsgToTech);

        edtReminderMsgToCust = this.parent.getContentPane().findViewById(R.id.edtReminderMsgToCust);

        edtReminderMsgToTech = this.parent.getContentPane().findViewById(R.id.edtReminderMsgToTech);

        edtDeplaymentMsgToTech = this.parent.getContentPane().findViewById(R.id.edtDeplaymentMsgToTech);

        edtDeplaymentMsgToCust = this.parent.getContentPane().findViewById(R.id.edtDeplaymentMsgToCust);

        edtAutoCancellation = this.parent.getContentPane().findViewById(R.id.edtAutoCancellation);
        // Fills the spinner with MINUTES_LIST_AUTO_CANCEL, so the position order matches the
        // mapping in cancelled.
        CustomArrayAdapter adapterServiceTypeId = new CustomArrayAdapter(this.parent.getContext(), MINUTES_LIST_AUTO_CANCEL);

        adapterServiceTypeId.setTextSize(22);

        edtAutoCancellation.setAdapter(adapterServiceTypeId);
        edtAutoCancellation.setPrompt("SELECT TIME:");

        edtCancelMsgToCust = this.parent.getContentPane().findViewById(R.id.edtCancelMsgToCust);

        edtCancelMsgToTech = this.parent.getContentPane().findViewById(R.id.edtCancelMsgToTech);


        // One SMS switch per message kind and audience; saved stores them one-to-one.
        cbCustomerScheduleSMSMode = this.parent.getContentPane().findViewById(R.id.cbCustomerScheduleSMSMode);
        cbTechScheduleSMSMode = this.parent.getContentPane().findViewById(R.id.cbTechScheduleSMSMode);

        cbCustomerReminderSMSMode = this.parent.getContentPane().findViewById(R.id.cbCustomerReminderSMSMode);
        cbTechReminderSMSMode = this.parent.getContentPane().findViewById(R.id.cbTechReminderSMSMode);

        cbCustomerDelaySMSMode = this.parent.getContentPane().findViewById(R.id.cbCustomerDelaySMSMode);
        cbTechDelaySMSMode = this.parent.getContentPane().findViewById(R.id.cbTechDelaySMSMode);

        cbCustomerCancelSMSMode = this.parent.getContentPane().findViewById(R.id.cbCustomerCancelSMSMode);
        cbTechCancelSMSMode = this.parent.getContentPane().findViewById(R.id.cbTechCancelSMSMode);

        // One email switch per message kind and audience; saved stores them one-to-one.
        cbTechScheduleEmail = this.parent.getContentPane().findViewById(R.id.cbTechScheduleEmail);
        cbCustScheduleEmail = this.parent.getContentPane().findViewById(R.id.cbCustScheduleEmail);

        cbCustReminderEmail = this.parent.getContentPane().findViewById(R.id.cbCustReminderEmail);
        cbTechReminderEmail = this.parent.getContentPane().findViewById(R.id.cbTechReminderEmail);

        cbCustChangeEmail = this.parent.getContentPane().findViewById(R.id.cbCustChangeEmail);
        cbTechChangeEmail = this.parent.getContentPane().findViewById(R.id.cbTechChangeEmail);

        cbCustCancelEmail = this.parent.getContentPane().findViewById(R.id.cbCustCancelEmail);
        cbTechCancelEmail = this.parent.getContentPane().findViewById(R.id.cbTechCancelEmail);

        // Only loaded and saved here; the time fields on this pane use TimeUtil for their display
        // text.
        format24H = this.parent.getContentPane().findViewById(R.id.format24H);

        this.parent.registerShowKeyBoard(edtMsgToCust, 320, 720, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtMsgToTech, 320, 720, 1120, 360, 40, 40);

        this.parent.registerShowKeyBoard(edtReminderMsgToCust, 320, 100, 1120, 360, 40, 40);


        this.parent.registerShowKeyBoard(edtReminderMsgToTech, 320, 100, 1120, 360, 40, 40);


        this.parent.registerShowKeyBoard(edtDeplaymentMsgToTech, 320, 100, 1120, 360, 40, 40);


        this.parent.registerShowKeyBoard(edtDeplaymentMsgToCust, 320, 100, 1120, 360, 40, 40);


        this.parent.registerShowKeyBoard(edtCancelMsgToCust, 320, 100, 1120, 360, 40, 40);


        this.parent.registerShowKeyBoard(edtCancelMsgToTech, 320, 100, 1120, 360, 40, 40);

        // Cancel-aware makes validated require edtCancelNumber and edtCancelDay to be non-empty
        // and non-zero.
        enableCancelAware = this.parent.getContentPane().findViewById(R.id.enableCancelAware);

        enableBlackListAware = this.parent.getContentPane().findViewById(R.id.enableBlackListAware);


        // Enabled by the group booking and master online listeners. cancelled fills it from the
        // stored group size.
        edtmaxGroupOnline = (EditText) this.parent.getContentPane().findViewById(R.id.edtmaxGroupOnline);
        this.parent.registerShowNumberSymbolKeyBoard(edtmaxGroupOnline, true, 320, 200, 1110, 360);


        edtCancelNumber = this.parent.getContentPane().findViewById(R.id.edtCancelNumber);
        this.parent.registerShowNumberSymbolKeyBoard(edtCancelNumber, true, 320, 200, 1110, 360);

        edtCancelDay = this.parent.getContentPane().findViewById(R.id.edtCancelDay);
        this.parent.registerShowNumberSymbolKeyBoard(edtCancelDay, true, 320, 200, 1110, 360);


        // Owner Section
        cbEnableSmsOwner = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEnableSmsOwner);
        // Owner notification switches, loaded and saved one-to-one.
        cbEnableEmailOwner = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEnableEmailOwner);

        Button btnAddEmailOwner = (Button) this.parent.getContentPane().findViewById(R.id.btnAddEmailOwner);

        Button btnRemoveEmailOwner = (Button) this.parent.getContentPane().findViewById(R.id.btnRemoveEmailOwner);

        lvEmailOwner = (ListView) this.parent.getContentPane().findViewById(R.id.lvEmailOwner);

        edtEmailOwner = (EditText) this.parent.getContentPane().findViewById(R.id.edtEmailOwner);
        this.parent.registerShowKeyBoard(edtEmailOwner, 320, 100, 1120, 360, 40, 40);

        // Adds an owner email only if it is non-empty and passes ConfigUtil.validateEmail. A
        // duplicate just clears the field, and anything else shows a warning.
        btnAddEmailOwner.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(edtEmailOwner.getText()) && ConfigUtil.validateEmail(edtEmailOwner.getText().toString())) {


                if (lstEmailOwner.contains(edtEmailOwner.getText().toString())) {
                    edtEmailOwner.getText().clear();
                    return;
                }

                lstEmailOwner.add(edtEmailOwner.getText().toString());


                adapterEmailOwner.notifyDataSetChanged();
                edtEmailOwner.getText().clear();

            } else {
                parent.showDialog("Warning", "Please enter email");
            }

        });

        // The email adapter reads emailPosition in getView to grey the selected row.
        lvEmailOwner.setOnItemClickListener((parent1, view, position, id) -> {
            emailPosition = position;
            adapterEmailOwner.notifyDataSetChanged();

        });

        // Confirms, then removes the selected email by index and clears the selection.
        btnRemoveEmailOwner.setOnClickListener(view -> {
            if (emailPosition >= 0) {
                new AlertDialog.Builder(this.parent.getContext())
                        .setTitle(this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstEmailOwner.get(emailPosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            lstEmailOwner.remove(emailPosition);
                            adapterEmailOwner.notifyDataSetChanged();
                            emailPosition = -1;

                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        edtMobilePhoneOwner = (EditText) this.parent.getContentPane().findViewById(R.id.edtMobilePhoneOwner);

        this.parent.registerShowNumberSymbolKeyBoard(edtMobilePhoneOwner, true, 320, 200, 1110, 360);

        // The watcher removes itself before calling reformatPhone and re-adds itself afterwards,
        // so edits that reformatPhone makes to the same field do not call the watcher again.
        edtMobilePhoneOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMobilePhoneOwner.removeTextChangedListener(this);

                // Emptying the owner field skips reformatting; unlike the blacklist field, it does
                // not rebuild any list.
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobilePhoneOwner, s);
                }

                edtMobilePhoneOwner.addTextChangedListener(this);
            }
        });
        Button btnAddPhoneOwner = (Button) this.parent.getContentPane().findViewById(R.id.btnAddPhoneOwner);
        Button btnRemovePhoneOwner = (Button) this.parent.getContentPane().findViewById(R.id.btnRemovePhoneOwner);

        AbstractFragment.setButtonEffect(btnAddPhoneOwner, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemovePhoneOwner, R.color.color_red);

        lvMobilePhonesOwner = (ListView) this.parent.getContentPane().findViewById(R.id.lvMobilePhonesOwner);

        // Owner numbers are checked with the parent's validatePhone and stored as typed. A number
        // already listed only clears the field.
        btnAddPhoneOwner.setOnClickListener(view -> {
            if (edtMobilePhoneOwner.getText().length() > 0) {

                String phone = edtMobilePhoneOwner.getText().toString();

                if (!parent.validatePhone(phone)) return;


                if (lstMobilePhonesOwner.contains(phone)) {
                    edtMobilePhoneOwner.getText().clear();
                    return;
                }
                lstMobilePhonesOwner.add(phone);

                adapterPhoneOwner.notifyDataSetChanged();
                edtMobilePhoneOwner.getText().clear();
            }
        });

        // The owner phone adapter reads phoneOwnerPosition in getView to grey the selected row.
        lvMobilePhonesOwner.setOnItemClickListener((parent1, view, position, id) -> {
            phoneOwnerPosition = position;
            adapterPhoneOwner.notifyDataSetChanged();

        });

        btnRemovePhoneOwner.setOnClickListener(view -> {
            if (phoneOwnerPosition >= 0) {
                new AlertDialog.Builder(this.parent.getContext())
                        .setTitle(this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstMobilePhonesOwner.get(phoneOwnerPosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // phoneOwnerPosition is an int, so this call removes by index.
                            lstMobilePhonesOwner.remove(phoneOwnerPosition);
                            adapterPhoneOwner.notifyDataSetChanged();
                            phoneOwnerPosition = -1;

                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        //END OF OWNER SECTION

        edtMobilePhone = (EditText) this.parent.getContentPane().findViewById(R.id.edtMobilePhone);

        this.parent.registerShowNumberSymbolKeyBoard(edtMobilePhone, true, 320, 200, 1110, 360);

        // Uses the same self-removal as the owner field. When the field is emptied, the display
        // list is rebuilt from the full blacklist, which undoes any search filter and clears the
        // selection.
        edtMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMobilePhone.removeTextChangedListener(this);

                if (s.length() > 0) {

                    AbstractFragment.reformatPhone(edtMobilePhone, s);
                } else {
                    tmpListMobilePhones.clear();

                    // Works on a separate list, so formatting entries in place below does not
                    // rewrite the stored numbers in lstMobilePhones.
                    tmpListMobilePhones = copyListPhonesWithoutReference(lstMobilePhones);

                    ListIterator<String> e2 = tmpListMobilePhones.listIterator();

                    while (e2.hasNext()) {
                        e2.set(AbstractFragment.formatPhone(e2.next().toString()));
                    }

                    // Lexicographic sort of the formatted strings; row positions in the list view
                    // refer to this sorted order.
                    Collections.sort(tmpListMobilePhones, (o1, o2) -> o1.compareTo(o2));

                    // A new adapter is needed because tmpListMobilePhones now refers to a new list
                    // object that the old adapter does not see.
                    adapterPhone = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, tmpListMobilePhones) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = view.findViewById(android.R.id.text1);
                            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextColor(Color.BLACK);
                            // Greys the row at phonePosition to show the selection.
                            if (position == phonePosition) {
                                view.setBackgroundColor(Color.GRAY);
                            } else {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return view;
                        }
                    };
                    lvMobilePhones.setAdapter(adapterPhone);
                    // Row positions changed, so the old selection no longer applies.
                    phonePosition = -1;
                }
                edtMobilePhone.addTextChangedListener(this);
            }
        });


        lvMobilePhones = (ListView) this.parent.getContentPane().findViewById(R.id.lvMobilePhones);

        // adapterPhone reads phonePosition in getView, so notifying it repaints the highlight.
        lvMobilePhones.setOnItemClickListener((parent1, view, position, id) -> {
            phonePosition = position;
            adapterPhone.notifyDataSetChanged();

        });

        Button btnAdd = (Button) this.parent.getContentPane().findViewById(R.id.btnAdd);

        AbstractFragment.setButtonEffect(btnAdd, R.color.color_sky_bold);

        // Adds a blacklist number after the parent validates it. The number is stored without
        // dashes, and an existing number only clears the field. The display list is then rebuilt
        // from the full blacklist, which drops any search filter.
        btnAdd.setOnClickListener(view -> {
            if (edtMobilePhone.getText().length() > 0) {

                String phone = edtMobilePhone.getText().toString();

                if (!parent.validatePhone(phone)) return;
                // Stripping dashes means a formatted number and the same digits typed plain count
                // as one entry.
                phone = phone.replaceAll("-", "");

                if (lstMobilePhones.contains(phone)) {
                    edtMobilePhone.getText().clear();
                    return;
                }
                lstMobilePhones.add(phone);

                if (!passedListPhones.contains(phone)) {
                    passedListPhones.remove(phone);
                }

                // Rebuilds the formatted, sorted display copy from the full blacklist, as the
                // clear-field path does.
                tmpListMobilePhones.clear();
                tmpListMobilePhones = copyListPhonesWithoutReference(lstMobilePhones);
                ListIterator<String> e2 = tmpListMobilePhones.listIterator();
                while (e2.hasNext()) {
                    e2.set(AbstractFragment.formatPhone(e2.next().toString()));
                }
                Collections.sort(tmpListMobilePhones, (o1, o2) -> o1.compareTo(o2));

                adapterPhone = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, tmpListMobilePhones) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = view.findViewById(android.R.id.text1);
                        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.BLACK);
                        if (position == phonePosition) {
                            view.setBackgroundColor(Color.GRAY);
                        } else {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return view;
                    }
                };
                // The new adapter replaces the old one, which still refers to the previous list
                // object.
                lvMobilePhones.setAdapter(adapterPhone);

                edtMobilePhone.getText().clear();
                phonePosition = -1;
            }
        });


        Button btnSearch = (Button) this.parent.getContentPane().findViewById(R.id.btnSearch);

        AbstractFragment.setButtonEffect(btnSearch, R.color.color_blue);
        // Filters by substring: the typed text, with dashes removed, is matched against each
        // stored number, and only matches are shown. An empty field leaves the list as it is.
        btnSearch.setOnClickListener(view -> {
            if (edtMobilePhone.getText().length() > 0) {

                String phone = edtMobilePhone.getText().toString();
                phone = phone.replaceAll("-", "");

                List<String> foundPhones = new ArrayList<>();
                for (String p : lstMobilePhones) {

                    // Example: typing 12 keeps every stored number that contains the digit pair 12
                    // anywhere.
                    if (p.contains(phone)) {
                        foundPhones.add(p);
                    }
                }

                tmpListMobilePhones.clear();
                // The filtered view is a new list, so later removals from it also go through
                // lstMobilePhones by value.
                tmpListMobilePhones = copyListPhonesWithoutReference(foundPhones);


                ListIterator<String> e2 = tmpListMobilePhones.listIterator();
                while (e2.hasNext()) {
                    e2.set(AbstractFragment.formatPhone(e2.next().toString()));
                }
                Collections.sort(tmpListMobilePhones, (o1, o2) -> o1.compareTo(o2));

                adapterPhone = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, tmpListMobilePhones) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = view.findViewById(android.R.id.text1);
                        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.BLACK);
                        if (position == phonePosition) {
                            view.setBackgroundColor(Color.GRAY);
                        } else {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return view;
                    }
                };
                lvMobilePhones.setAdapter(adapterPhone);

                phonePosition = -1;

            }
        });

        //Remove
        Button btnRemove = (Button) this.parent.getContentPane().findViewById(R.id.btnRemove);
        // Removal acts on the row selected in the current display list, filtered or not.
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Removes the selected display row after confirmation. The row text is formatted,
                // so dashes are stripped to find the stored number in lstMobilePhones; the removed
                // number is then recorded in passedListPhones.
                if (phonePosition >= 0) {
                    new AlertDialog.Builder(parent.getContext())
                            .setTitle(parent.getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to REMOVE " + tmpListMobilePhones.get(phonePosition))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                String tmpRemovePhone = tmpListMobilePhones.get(phonePosition);
                                tmpRemovePhone = tmpRemovePhone.replaceAll("-", "");

                                // A String argument selects remove(Object), which removes the
                                // first equal entry, not an index.
                                lstMobilePhones.remove(tmpRemovePhone);

                                if (!passedListPhones.contains(tmpRemovePhone)) {
                                    passedListPhones.add(tmpRemovePhone);
                                }

                                // phonePosition is an int here, so this removes by index from the
                                // display list. That keeps the shown rows in step without building
                                // a new adapter.
                                tmpListMobilePhones.remove(phonePosition);

                                Collections.sort(tmpListMobilePhones, (o1, o2) -> o1.compareTo(o2));


                                // The adapter still wraps tmpListMobilePhones, so notifying it is
                                // enough.
                                adapterPhone.notifyDataSetChanged();
                                phonePosition = -1;
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }

            }
        });


        btnDisplayPhoneNotify = (Button) this.parent.getContentPane().findViewById(R.id.btnDisplayPhoneNotify);

        AbstractFragment.setButtonEffect(btnDisplayPhoneNotify, R.color.color_green);

        // Flips the label between SHOWN and HIDDEN, with matching background and button effect.
        // The parent's sync flag is set around the change, and a click is ignored while the flag
        // is already set.
        btnDisplayPhoneNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!parent.sync.get()) {
                    parent.sync.set(true);
                    // A HIDDEN label corresponds to a true full-customer-phone flag in both
                    // cancelled and saved.
                    if (btnDisplayPhoneNotify.getText().toString().contains("SHOWN")) {
                        btnDisplayPhoneNotify.setText("HIDDEN\nCust Mobile");
                        btnDisplayPhoneNotify.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneNotify, R.color.color_red);

                    } else {
                        btnDisplayPhoneNotify.setText("SHOWN\nCust Mobile");
                        btnDisplayPhoneNotify.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneNotify, R.color.color_green);
                    }

                    parent.sync.set(false);
                }
            }
        });


        // Same toggle for the reminder message's customer phone flag.
        btnDisplayPhoneReminder = (Button) this.parent.getContentPane().findViewById(R.id.btnDisplayPhoneReminder);
        AbstractFragment.setButtonEffect(btnDisplayPhoneReminder, R.color.color_green);

        btnDisplayPhoneReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!parent.sync.get()) {
                    parent.sync.set(true);
                    if (btnDisplayPhoneReminder.getText().toString().contains("SHOWN")) {
                        btnDisplayPhoneReminder.setText("HIDDEN\nCust Mobile");
                        btnDisplayPhoneReminder.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneReminder, R.color.color_red);

                    } else {
                        btnDisplayPhoneReminder.setText("SHOWN\nCust Mobile");
                        btnDisplayPhoneReminder.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneReminder, R.color.color_green);
                    }

                    parent.sync.set(false);
                }
            }
        });


        // Same toggle for the change message's customer phone flag.
        btnDisplayPhoneChange = (Button) this.parent.getContentPane().findViewById(R.id.btnDisplayPhoneChange);
        AbstractFragment.setButtonEffect(btnDisplayPhoneChange, R.color.color_green);

        btnDisplayPhoneChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!parent.sync.get()) {
                    parent.sync.set(true);
                    if (btnDisplayPhoneChange.getText().toString().contains("SHOWN")) {
                        btnDisplayPhoneChange.setText("HIDDEN\nCust Mobile");
                        btnDisplayPhoneChange.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneChange, R.color.color_red);

                    } else {
                        btnDisplayPhoneChange.setText("SHOWN\nCust Mobile");
                        btnDisplayPhoneChange.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneChange, R.color.color_green);
                    }

                    parent.sync.set(false);
                }
            }
        });

        // Same toggle for the cancellation message's customer phone flag.
        btnDisplayPhoneCancel = (Button) this.parent.getContentPane().findViewById(R.id.btnDisplayPhoneCancel);
        AbstractFragment.setButtonEffect(btnDisplayPhoneCancel, R.color.color_green);

        btnDisplayPhoneCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!parent.sync.get()) {
                    parent.sync.set(true);
                    if (btnDisplayPhoneCancel.getText().toString().contains("SHOWN")) {
                        btnDisplayPhoneCancel.setText("HIDDEN\nCust Mobile");
                        btnDisplayPhoneCancel.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneCancel, R.color.color_red);

                    } else {
                        btnDisplayPhoneCancel.setText("SHOWN\nCust Mobile");
                        btnDisplayPhoneCancel.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                        AbstractFragment.setButtonEffect(btnDisplayPhoneCancel, R.color.color_green);
                    }

                    parent.sync.set(false);
                }
            }
        });

        spinnerBookingBefore = this.parent.getContentPane().findViewById(R.id.spinnerBookingBefore);
        // Entries come from a string array resource, and saved parses the selected entry as an
        // integer.
        spinnerBookingBeforeAdapter = new CustomArrayAdapter(this.parent.getContext(), this.parent.getResources().getStringArray(R.array.appt_booking_before_time));
        spinnerBookingBeforeAdapter.setTextSize(22);

        spinnerBookingBefore.setAdapter(spinnerBookingBeforeAdapter);
        spinnerBookingBefore.setPrompt("Select Booking Before");
        spinnerBookingBefore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Kept as local arrays so the two duration listeners can find an entry by its parsed
        // value.
        String[] arrMinDuration = this.parent.getContentPane().getResources().getStringArray(R.array.appt_array_min_duration_time);

        String[] arrDefaultDuration = this.parent.getContentPane().getResources().getStringArray(R.array.appt_array_duration_time);

        spinnerMinimumDuration = this.parent.getContentPane().findViewById(R.id.spinnerMinimumDuration);
        spinnerMinimumDurationAdapter = new CustomArrayAdapter(this.parent.getContext(), this.parent.getResources().getStringArray(R.array.appt_array_min_duration_time));
        spinnerMinimumDurationAdapter.setTextSize(22);

        spinnerMinimumDuration.setAdapter(spinnerMinimumDurationAdapter);
        spinnerMinimumDuration.setPrompt("Select Minimum Duration");

        spinnerDuration = this.parent.getContentPane().findViewById(R.id.spinnerDuration);
        spinnerDurationAdapter = new CustomArrayAdapter(this.parent.getContext(), this.parent.getResources().getStringArray(R.array.appt_array_duration_time));
        spinnerDurationAdapter.setTextSize(24);

        spinnerDuration.setAdapter(spinnerDurationAdapter);
        spinnerDuration.setPrompt(parent.getString(R.string.select_duration_msg));


        // Keeps the minimum no larger than the default duration. When the chosen minimum exceeds
        // it, the duration spinner moves to the entry whose parsed value equals the minimum;
        // without an exact match, nothing changes.
        spinnerMinimumDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (NumberUtil.parseInt(spinnerMinimumDuration.getSelectedItem().toString()) > NumberUtil.parseInt(spinnerDuration.getSelectedItem().toString())) {
                    int min = NumberUtil.parseInt(spinnerMinimumDuration.getSelectedItem().toString());
                    // The loop does not stop at the first match, so with repeated values the last
                    // matching entry is selected.
                    for (int i = 0; i < arrDefaultDuration.length; i++) {
                        if (min == NumberUtil.parseInt(arrDefaultDuration[i])) {
                            spinnerDuration.setSelection(i);
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Mirror rule: a duration below the minimum pulls the minimum spinner down to the entry
        // with the same parsed value, if one exists. Example: duration set to 30 while the minimum
        // shows 45 moves the minimum to its 30 entry.
        spinnerDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (NumberUtil.parseInt(spinnerDuration.getSelectedItem().toString()) < NumberUtil.parseInt(spinnerMinimumDuration.getSelectedItem().toString())) {
                    int duration = NumberUtil.parseInt(spinnerDuration.getSelectedItem().toString());
                    for (int i = 0; i < arrMinDuration.length; i++) {

                        if (duration == NumberUtil.parseInt(arrMinDuration[i])) {
                            spinnerMinimumDuration.setSelection(i);
                        }

                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Online cut-off minutes and booking success message, loaded and saved as plain values.
        edtNoOfMinutesCannotBook = this.parent.getContentPane().findViewById(R.id.edtNoOfMinutesCannotBook);
        txtBookSuccessMsg = this.parent.getContentPane().findViewById(R.id.txtBookSuccessMsg);
        cbEnableServPrice = this.parent.getContentPane().findViewById(R.id.cbEnableServPrice);

        // Loads last, after every listener is registered. Setting the loaded values then fires
        // those listeners, so dependent views end up enabled or disabled to match.
        cancelled();
    }

    /**
     * Writes the checked colour for the selected tech into the setting's tech colour map, keyed by
     * nickname. If no box is checked, as can happen midway through the colour cascade, the
     * existing entry is left unchanged. Needs setting and its colour map to exist, and
     * techPosition to index lstTechNick.
     */
    private void updateColorMap() {

        String techNick = lstTechNick.get(techPosition);
        //update color map
        if (alternateColorBlue.isChecked()) {
            // Each checked box overwrites the entry, so when one box is checked the map holds that
            // colour.
            setting.getTechColorMap().put(techNick, Tech.TechColor.BLUE);
        }

        if (alternateColorBrown.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.BROWN);
        }


        if (alternateColorPink.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.PINK);
        }


        if (alternateColorOrange.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.ORANGE);
        }

        if (alternateColorTeal.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.TEAL);
        }

        if (alternateColorYellow.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.YELLOW);
        }

        if (alternateColorViolet.isChecked()) {
            setting.getTechColorMap().put(techNick, Tech.TechColor.VIOLET);
        }
    }


    /**
     * Checks the box for the selected tech's stored colour; a missing entry, or a colour not
     * listed here, falls back to blue. The checked box's listener then clears the other boxes and
     * writes the same colour back into the map.
     */
    private void updateColorCheckBoxs() {
        //update colors
        String techNick = lstTechNick.get(techPosition);
        Tech.TechColor color = setting.getTechColorMap().get(techNick);

        // A nickname added without a colour entry is shown as blue, and blue is written to the map
        // by blue's listener when the box changes.
        if (color != null) {
            switch (color) {
                case PINK:
                    alternateColorPink.setChecked(true);
                    break;
                case ORANGE:
                    alternateColorOrange.setChecked(true);
                    break;
                case TEAL:
                    alternateColorTeal.setChecked(true);
                    break;
                case BROWN:
                    alternateColorBrown.setChecked(true);
                    break;
                case VIOLET:
                    alternateColorViolet.setChecked(true);
                    break;
                case YELLOW:
                    alternateColorYellow.setChecked(true);
                    break;
                default:
                    alternateColorBlue.setChecked(true);
                    break;
            }
        } else {
            alternateColorBlue.setChecked(true);
        }
    }

    /**
     * Shows an hour and quarter-hour picker for one time field and, on OK, writes both the display
     * text and the raw "H:MM" tag. The hour range runs from txt_start to txt_end, with labels from
     * TimeUtil.getDisplayTimes. CANCEL leaves the field unchanged, and touches outside the dialog
     * do not dismiss it.
     */
    private void showTimeDialog(EditText editText, int txt_start, int txt_end) {

        View timePickerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_picker_dialog, null);

        // Only these four minutes can be picked, so a time chosen here has 0, 15, 30 or 45
        // minutes.
        final String[] minutes = new String[]{"00", "15", "30", "45"};

        NumberPicker minuteNumberPicker = timePickerView.findViewById(R.id.picker_minute);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setMaxValue(minutes.length - 1);
        minuteNumberPicker.setDisplayedValues(minutes);

        NumberPicker hourNumberPicker = timePickerView.findViewById(R.id.picker_hour);
        hourNumberPicker.setMinValue(txt_start);
        hourNumberPicker.setMaxValue(txt_end);
        // Displayed labels replace the raw hour numbers, while getValue still returns the hour
        // between txt_start and txt_end.
        hourNumberPicker.setDisplayedValues(TimeUtil.getDisplayTimes(txt_start, txt_end));

        hourNumberPicker.setMinimumWidth(100);

        // Starts the pickers at the field's current tag. " AM" and " PM" are removed before
        // splitting, so a tag carrying either suffix still parses.
        if (editText.getTag() != null && !TextUtils.isEmpty(editText.getTag().toString())) {
            try {
                final String[] hourAndMinute = editText.getTag().toString().replace(" AM", "").replace(" PM", "").split(":");
                hourNumberPicker.setValue(NumberUtil.parseInt(hourAndMinute[0]));
                String minute = hourAndMinute[1];

                // Matching is by exact text, so any minute other than 00, 15 or 30 lands on 45; a
                // tag minute of 10, for example, shows as 45.
                if (minute.equals(minutes[0])) {
                    minuteNumberPicker.setValue(0);
                } else if (minute.equals(minutes[1])) {
                    minuteNumberPicker.setValue(1);
                } else if (minute.equals(minutes[2])) {
                    minuteNumberPicker.setValue(2);
                } else {
                    minuteNumberPicker.setValue(3);
                }

            } catch (NumberFormatException nfe) {
                // A parse failure of this kind is printed, and the pickers keep their starting
                // values.
                nfe.printStackTrace();
            }
        }

        TextView title = new TextView(parent.getContext());
        title.setText("Select Time");
        title.setPadding(20, 20, 20, 20);
        title.setTextColor(Color.WHITE);
        title.setCompoundDrawablePadding(30);
        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        title.setTextSize(20);

        // Uses a custom title view with an alert icon in place of a plain title.
        AlertDialog.Builder adb = new AlertDialog.Builder(parent.getContext(), AlertDialog.THEME_TRADITIONAL);
        adb.setCustomTitle(title);

        adb.setView(timePickerView);

        adb.setPositiveButton("OK", (dialog, which) -> {

            // Example: hour 13 with minute index 2 gives mins 30 and tag "13:30". Index 0 gives
            // mins 0, which is padded to "00" for tag "13:00".
            int mins = NumberUtil.parseInt(minutes[minuteNumberPicker.getValue()]);
            int hour = hourNumberPicker.getValue();

            editText.setText(TimeUtil.getDisplayTime(hour + ":" + (mins < 10 ? "0" : "") + mins));
            // The tag keeps the 24-hour form that saved splits on the colon; the text holds the
            // TimeUtil display form.
            editText.setTag(hour + ":" + (mins < 10 ? "0" : "") + mins);
        });

        adb.setNegativeButton("CANCEL ", (dialog, which) -> {

        });
        AlertDialog alertDialog = adb.create();
        // The dialog closes only through OK, CANCEL or the back key.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
        // Applied after show, when the dialog's window exists, so the dialog wraps the picker.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Checks fields in a fixed order and stops at the first failure, showing a warning and
     * focusing that field. An enabled reminder needs at least 15 minutes, all eight message texts
     * must be non-empty, cancel-aware needs a non-zero count and day span, and group booking needs
     * a size of at least 2.
     */
    @Override
    public boolean validated() {

        if (enableReminderFirst.isChecked()) {
            if (TextUtils.isEmpty(minutesReminderFirst.getText())) {
                parent.showDialog("Warning", "Please input the minutes for REMINDER 1.");
                minutesReminderFirst.requestFocus();
                return false;
            }

            if (enableReminderFirst.isChecked()) {
                // Example: 10 minutes fails, and 15 passes.
                if (NumberUtil.parseInt(minutesReminderFirst.getText().toString()) < 15) {
                    parent.showDialog("Warning", "CANNOT be less than 15 minutes for REMINDER 1.");
                    minutesReminderFirst.requestFocus();
                    return false;
                }
            }

        }

        // The second reminder follows the same rules as the first, independently of it.
        if (enableReminderSecond.isChecked()) {
            if (TextUtils.isEmpty(minutesReminderSecond.getText())) {
                parent.showDialog("Warning", "Please input the minutes for REMINDER 2.");
                minutesReminderSecond.requestFocus();
                return false;
            }

            if (enableReminderSecond.isChecked()) {
                if (NumberUtil.parseInt(minutesReminderSecond.getText().toString()) < 15) {
                    parent.showDialog("Warning", "CANNOT be less than 15 minutes for REMINDER 2.");
                    minutesReminderSecond.requestFocus();
                    return false;

                }
            }

        }

        // All eight message fields are required, whether or not their SMS or email switches are
        // on.
        if (edtMsgToCust.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the appointment message to customer.");
            edtMsgToCust.requestFocus();
            return false;

        }

        if (edtMsgToTech.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the appointment message to tech.");
            edtMsgToTech.requestFocus();
            return false;

        }

        if (edtReminderMsgToCust.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the reminder message to customer.");
            edtReminderMsgToCust.requestFocus();
            return false;

        }

        if (edtReminderMsgToTech.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the reminder message to tech.");
            edtReminderMsgToTech.requestFocus();
            return false;

        }

        if (edtDeplaymentMsgToCust.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the delay message to customer.");
            edtDeplaymentMsgToCust.requestFocus();
            return false;

        }

        if (edtDeplaymentMsgToTech.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the delay message to tech.");
            edtDeplaymentMsgToTech.requestFocus();
            return false;

        }

        if (edtCancelMsgToCust.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the cancellation message to customer.");
            edtCancelMsgToCust.requestFocus();
            return false;

        }

        if (edtCancelMsgToTech.getText().length() == 0) {
            parent.showDialog("Warning", "Please input the the cancellation message to tech.");
            edtCancelMsgToTech.requestFocus();
            return false;

        }

        // The cancel-aware numbers are checked only while the switch is on; otherwise they may be
        // left empty.
        if (enableCancelAware.isChecked()) {
            if (TextUtils.isEmpty(edtCancelNumber.getText())) {
                parent.showDialog("Warning", "Please input number of cancel aware.");
                edtCancelNumber.requestFocus();
                return false;

            }

            // Zero is rejected as well as empty, so the count must be non-zero.
            if (!TextUtils.isEmpty(edtCancelNumber.getText()) && NumberUtil.parseInt(edtCancelNumber.getText().toString()) == 0) {
                parent.showDialog("Warning", "Please input number of cancel aware.");
                edtCancelNumber.requestFocus();
                return false;

            }

            if (TextUtils.isEmpty(edtCancelDay.getText())) {
                parent.showDialog("Warning", "Please input days of cancel aware.");
                edtCancelDay.requestFocus();
                return false;

            }

            // The day span follows the same non-empty, non-zero rule as the count.
            if (!TextUtils.isEmpty(edtCancelDay.getText()) && NumberUtil.parseInt(edtCancelDay.getText().toString()) == 0) {
                parent.showDialog("Warning", "Please input days of cancel aware.");
                edtCancelDay.requestFocus();
                return false;

            }
        }
        //Check Group Booking
        if(cbEnableOnlineGroup.isChecked() && NumberUtil.parseInt(edtmaxGroupOnline.getText().toString())<2)
        {
            // Checked only while group booking is on: a size of 1 fails, and 2 passes.
            parent.showDialog("Warning", "Number of techs for online group booking CANNOT less than 2");
            edtmaxGroupOnline.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * Leaves every view and the stored setting unchanged.
     */
    @Override
    public void defaultSetting() {
    }


    /**
     * Returns a new list with equal strings by serialising to JSON and reading it back with Gson;
     * the date format has no effect on strings. Callers rely on getting a separate list object, so
     * in-place formatting and removals leave the source list alone.
     */
    private List<String> copyListPhonesWithoutReference(List<String> listPhones) {

        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();

        List<String> tmListPhones = gson.fromJson(gson.toJson(listPhones), new TypeToken<List<String>>() {
        }.getType());

        return tmListPhones;

    }

    /**
     * Sets all seven weekday checkboxes to the same value; it does not touch the opening and
     * closing times.
     */
    private void updateAllCheckboxs(boolean checked) {
        // All checkbox
        cbMonday.setChecked(checked);
        cbTuesday.setChecked(checked);
        cbWednesday.setChecked(checked);
        cbThursday.setChecked(checked);
        cbFriday.setChecked(checked);
        cbSaturday.setChecked(checked);
        cbSunday.setChecked(checked);
    }

    /**
     * Parses the stored service-type JSON in cancelled.
     */
    Gson gson = new Gson();

    /**
     * Reloads the stored appointment setting and rewrites the views and working lists from it,
     * dropping unsaved edits. With no stored setting, only the processing overlay and the sync
     * flag are touched, and the views keep what they showed. The method always ends by hiding the
     * overlay and clearing the sync flag.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        // Reads through the parent's database model on the calling thread, between showing and
        // hiding the processing overlay.
        setting = parent.mDatabase.getGeneralSettingModel().getAppointmentSetting();
        if (setting != null) {
            // Clears the list selections because the lists below are replaced; techPosition keeps
            // its index.
            phonePosition = phoneOwnerPosition = emailPosition = dayPosition = -1;

            // Only a non-null JSON string replaces listTurnValue. With nothing stored, the list
            // from before the reload stays.
            if (setting.getServiceTypeData() != null) {
                listTurnValue = gson.fromJson(setting.getServiceTypeData(),
                        new TypeToken<List<ServiceType>>() {
                        }.getType());
            }


            // A missing or empty list is seeded with one service type with id 1, so the editor
            // shows at least one row.
            if (listTurnValue == null || listTurnValue.isEmpty()) {
                //default data;
                listTurnValue = new ArrayList<>();
                addTurnValue();

            }

            // Redraws again after seeding, which also covers a list that was loaded without
            // seeding.
            renderListTurn();

            //Init Dayoff
            lstDayOff = setting.getDayOffs();

            // Missing day offs become an empty list, so the adapter and the add button have a list
            // to work on.
            if (lstDayOff == null || lstDayOff.isEmpty()) {
                lstDayOff = new ArrayList<>();
            }

            // Highlights the dayPosition row with a second background and white text. Row height
            // 50 is in pixels, while the phone rows convert 40 sp.
            adapterDayOff = new ArrayAdapter<String>(parent.getContext(), R.layout.layout_simple_item_service, lstDayOff) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);

                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(22);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);

                    if (position == dayPosition) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvDayOff.setAdapter(adapterDayOff);

            //END OF DAYOFF

            //Display Turn Offs
            cbDisplayTechOffBehind.setChecked(setting.getDisplayTechOffBehind());


            //INIT TechNick
            lstTechNick = setting.getOrderedTechNicks();

            // Loaded before the nickname list is checked, so this flag does not depend on whether
            // any techs exist.
            cbEnableTechOrderAppt.setChecked(setting.getEnableTechOrderAppt());


            // With no saved order, the list starts empty and is filled from the tech lists below.
            if (lstTechNick == null || lstTechNick.isEmpty()) {
                lstTechNick = new ArrayList<>();

            }

            // Ensures the colour map exists before techs are seeded into it, and before any colour
            // listener writes to it.
            if (setting.getTechColorMap() == null) {
                setting.setTechColorMap(new HashMap<>());
            }

            // Merges the random techs into the saved order. Names not yet listed are appended at
            // the end, and names without a colour entry get the tech's own colour, or blue when it
            // has none. Existing names keep their saved colour and position.
            List<Tech> lstTech = parent.mDatabase.getTechModel().getRandomTechs();


            for (Tech t : lstTech) {

                if (!setting.getTechColorMap().containsKey(t.getNickName())) {
                    //init with the tech's color, blue if none;
                    setting.getTechColorMap().put(t.getNickName(), t.getTechColor() == null ? Tech.TechColor.BLUE : t.getTechColor());
                }

                if (!lstTechNick.contains(t.getNickName())) {
                    lstTechNick.add(t.getNickName());
                }
            }


            // Repeats the merge for available techs and staff, so a name in both lists appears
            // once.
            lstTech = parent.mDatabase.getTechModel().getAvailableTechsAndStaffs();


            for (Tech t : lstTech) {

                if (!setting.getTechColorMap().containsKey(t.getNickName())) {
                    //init with the tech's color, blue if none;
                    setting.getTechColorMap().put(t.getNickName(), t.getTechColor() == null ? Tech.TechColor.BLUE : t.getTechColor());

                }

                if (!lstTechNick.contains(t.getNickName())) {
                    lstTechNick.add(t.getNickName());
                }
            }


            // Drops names whose tech record has an id above 2 and a status other than ACTIVATED.
            // Names with no record, a null id, or an id of 2 or less stay in the list.
            Iterator<String> iterator = lstTechNick.iterator();

            while (iterator.hasNext()) {
                String techNick = iterator.next();
                Tech tech = parent.mDatabase.getTechModel().findTechByNick(techNick);
                if (tech == null) {
                    continue;
                }

                if (tech.getId() != null && tech.getId() > 2L && !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
                    // Removes through the iterator, as required when deleting from the list during
                    // iteration.
                    iterator.remove();
                }
            }


            // Highlights the techPosition row the same way the day-off list highlights its
            // selection.
            adapterTech = new ArrayAdapter<String>(parent.getContext(), R.layout.layout_simple_item_service, lstTechNick) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setMaxLines(1);

                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    tv.setTextSize(22);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);

                    if (position == techPosition) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvTechList.setAdapter(adapterTech);


            // Shows the selected tech's colour, once the colour map holds every listed name.
            updateColorCheckBoxs();

            //End TechNick
            List<OpenHours> openHourses = setting.getOpenHoursList();

            // Without stored hours, seven days MON to SUN are created, each enabled from 8:00 to
            // 20:00. The list is put back on the setting, so saved can update it by index.
            if (openHourses == null) {
                openHourses = new ArrayList<>();
                //Default set up
                OpenHours openHours = new OpenHours("MON", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("TUE", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("WED", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("THU", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("FRI", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("SAT", true, 8, 0, 20, 0);
                openHourses.add(openHours);
                openHours = new OpenHours("SUN", true, 8, 0, 20, 0);

                openHourses.add(openHours);

                setting.setOpenHoursList(openHourses);
            }

            // Index 0 is Monday, through index 6 for Sunday, matching the order used by saved.
            // Example: hour 8 with minute 0 gives "8:00", and minute 5 would be padded to "8:05".
            openTimeMon.setText(TimeUtil.getDisplayTime(openHourses.get(0).getFromHour() + ":" + (openHourses.get(0).getFromMinute() < 10 ? "0" : "") + openHourses.get(0).getFromMinute()));

            closeTimeMon.setText(TimeUtil.getDisplayTime(openHourses.get(0).getToHour() + ":" + (openHourses.get(0).getToMinute() < 10 ? "0" : "") + openHourses.get(0).getToMinute()));

            cbMonday.setChecked(openHourses.get(0).isEnable());

            // The tag keeps the raw 24-hour value that showTimeDialog and saved parse; the text is
            // for display only.
            openTimeMon.setTag(openHourses.get(0).getFromHour() + ":" + (openHourses.get(0).getFromMinute() < 10 ? "0" : "") + openHourses.get(0).getFromMinute());


            closeTimeMon.setTag(openHourses.get(0).getToHour() + ":" + (openHourses.get(0).getToMinute() < 10 ? "0" : "") + openHourses.get(0).getToMinute());


            openTimeTue.setText(TimeUtil.getDisplayTime(openHourses.get(1).getFromHour() + ":" + (openHourses.get(1).getFromMinute() < 10 ? "0" : "") + openHourses.get(1).getFromMinute()));

            closeTimeTue.setText(TimeUtil.getDisplayTime(openHourses.get(1).getToHour() + ":" + (openHourses.get(1).getToMinute() < 10 ? "0" : "") + openHourses.get(1).getToMinute()));

            cbTuesday.setChecked(openHourses.get(1).isEnable());

            openTimeTue.setTag(openHourses.get(1).getFromHour() + ":" + (openHourses.get(1).getFromMinute() < 10 ? "0" : "") + openHourses.get(1).getFromMinute());

            closeTimeTue.setTag(openHourses.get(1).getToHour() + ":" + (openHourses.get(1).getToMinute() < 10 ? "0" : "") + openHourses.get(1).getToMinute());

            openTimeWed.setText(TimeUtil.getDisplayTime(openHourses.get(2).getFromHour() + ":" + (openHourses.get(2).getFromMinute() < 10 ? "0" : "") + openHourses.get(2).getFromMinute()));

            closeTimeWed.setText(TimeUtil.getDisplayTime(openHourses.get(2).getToHour() + ":" + (openHourses.get(2).getToMinute() < 10 ? "0" : "") + openHourses.get(2).getToMinute()));

            cbWednesday.setChecked(openHourses.get(2).isEnable());

            openTimeWed.setTag(openHourses.get(2).getFromHour() + ":" + (openHourses.get(2).getFromMinute() < 10 ? "0" : "") + openHourses.get(2).getFromMinute());

            closeTimeWed.setTag(openHourses.get(2).getToHour() + ":" + (openHourses.get(2).getToMinute() < 10 ? "0" : "") + openHourses.get(2).getToMinute());

            openTimeThu.setText(TimeUtil.getDisplayTime(openHourses.get(3).getFromHour() + ":" + (openHourses.get(3).getFromMinute() < 10 ? "0" : "") + openHourses.get(3).getFromMinute()));

            closeTimeThu.setText(TimeUtil.getDisplayTime(openHourses.get(3).getToHour() + ":" + (openHourses.get(3).getToMinute() < 10 ? "0" : "") + openHourses.get(3).getToMinute()));

            cbThursday.setChecked(openHourses.get(3).isEnable());

            openTimeThu.setTag(openHourses.get(3).getFromHour() + ":" + (openHourses.get(3).getFromMinute() < 10 ? "0" : "") + openHourses.get(3).getFromMinute());

            closeTimeThu.setTag(openHourses.get(3).getToHour() + ":" + (openHourses.get(3).getToMinute() < 10 ? "0" : "") + openHourses.get(3).getToMinute());

            openTimeFri.setText(TimeUtil.getDisplayTime(openHourses.get(4).getFromHour() + ":" + (openHourses.get(4).getFromMinute() < 10 ? "0" : "") + openHourses.get(4).getFromMinute()));

            closeTimeFri.setText(TimeUtil.getDisplayTime(openHourses.get(4).getToHour() + ":" + (openHourses.get(4).getToMinute() < 10 ? "0" : "") + openHourses.get(4).getToMinute()));

            cbFriday.setChecked(openHourses.get(4).isEnable());

            openTimeFri.setTag(openHourses.get(4).getFromHour() + ":" + (openHourses.get(4).getFromMinute() < 10 ? "0" : "") + openHourses.get(4).getFromMinute());

            closeTimeFri.setTag(openHourses.get(4).getToHour() + ":" + (openHourses.get(4).getToMinute() < 10 ? "0" : "") + openHourses.get(4).getToMinute());

            openTimeSat.setText(TimeUtil.getDisplayTime(openHourses.get(5).getFromHour() + ":" + (openHourses.get(5).getFromMinute() < 10 ? "0" : "") + openHourses.get(5).getFromMinute()));

            closeTimeSat.setText(TimeUtil.getDisplayTime(openHourses.get(5).getToHour() + ":" + (openHourses.get(5).getToMinute() < 10 ? "0" : "") + openHourses.get(5).getToMinute()));

            cbSaturday.setChecked(openHourses.get(5).isEnable());

            openTimeSat.setTag(openHourses.get(5).getFromHour() + ":" + (openHourses.get(5).getFromMinute() < 10 ? "0" : "") + openHourses.get(5).getFromMinute());

            closeTimeSat.setTag(openHourses.get(5).getToHour() + ":" + (openHourses.get(5).getToMinute() < 10 ? "0" : "") + openHourses.get(5).getToMinute());

            openTimeSun.setText(TimeUtil.getDisplayTime(openHourses.get(6).getFromHour() + ":" + (openHourses.get(6).getFromMinute() < 10 ? "0" : "") + openHourses.get(6).getFromMinute()));

            closeTimeSun.setText(TimeUtil.getDisplayTime(openHourses.get(6).getToHour() + ":" + (openHourses.get(6).getToMinute() < 10 ? "0" : "") + openHourses.get(6).getToMinute()));

            cbSunday.setChecked(openHourses.get(6).isEnable());

            openTimeSun.setTag(openHourses.get(6).getFromHour() + ":" + (openHourses.get(6).getFromMinute() < 10 ? "0" : "") + openHourses.get(6).getFromMinute());

            closeTimeSun.setTag(openHourses.get(6).getToHour() + ":" + (openHourses.get(6).getToMinute() < 10 ? "0" : "") + openHourses.get(6).getToMinute());
            //END OFF OPEN HOURS

            cbEnableFixedDuration.setChecked(setting.getFixedDuration());
            // The stored duration is applied only when present; minimum duration and
            // booking-before are looked up without that check.
            if (setting.getDuration() != null) {
                spinnerDuration.setSelection(spinnerDurationAdapter.getPosition(setting.getDuration()));
            }

            spinnerMinimumDuration.setSelection(spinnerMinimumDurationAdapter.getPosition(setting.getMinimumDuration()));

            spinnerBookingBefore.setSelection(spinnerBookingBeforeAdapter.getPosition(setting.getBookingBefore()));

            // A null message loads as an empty field, which validated then reports.
            if (setting.getCustApptMsg() != null) {
                edtMsgToCust.setText(setting.getCustApptMsg());
            } else {
                edtMsgToCust.setText("");
            }

            if (setting.getTechApptMsg() != null) {
                edtMsgToTech.setText(setting.getTechApptMsg());
            } else {
                edtMsgToTech.setText("");
            }

            if (setting.getCustReminderMsg() != null) {
                edtReminderMsgToCust.setText(setting.getCustReminderMsg());
            } else {
                edtReminderMsgToCust.setText("");
            }

            if (setting.getTechReminderMsg() != null) {
                edtReminderMsgToTech.setText(setting.getTechReminderMsg());
            } else {
                edtReminderMsgToTech.setText("");
            }

            if (setting.getTechDelayMsg() != null) {
                edtDeplaymentMsgToTech.setText(setting.getTechDelayMsg());
            } else {
                edtDeplaymentMsgToTech.setText("");
            }

            // The customer delay message also treats an empty stored string as missing; either way
            // the field ends up blank.
            if (setting.getCustDelayMsg() != null && !setting.getCustDelayMsg().isEmpty()) {
                edtDeplaymentMsgToCust.setText(setting.getCustDelayMsg());
            } else {
                edtDeplaymentMsgToCust.setText("");
            }

            // Maps stored minutes to a spinner position: null and -1 select DISABLE at position 0,
            // and 15, 30, 45 and 60 select positions 1 to 4. Any other value leaves the current
            // selection.
            if (setting.getCancelMinute() == null) {
                edtAutoCancellation.setSelection(0);
            } else {
                switch (setting.getCancelMinute()) {
                    case 15:
                        edtAutoCancellation.setSelection(1);
                        break;
                    case 30:
                        edtAutoCancellation.setSelection(2);

                        break;

                    case 45:
                        edtAutoCancellation.setSelection(3);

                        break;
                    case 60:
                        edtAutoCancellation.setSelection(4);

                        break;

                    case -1:
                        edtAutoCancellation.setSelection(0);

                        break;
                }
            }

            if (setting.getCustCancelMsg() != null) {
                edtCancelMsgToCust.setText(setting.getCustCancelMsg());
            } else {
                edtCancelMsgToCust.setText("");
            }

            if (setting.getTechCancelMsg() != null) {
                edtCancelMsgToTech.setText(setting.getTechCancelMsg());
            } else {
                edtCancelMsgToTech.setText("");
            }

            // A null flag counts as false for every SMS and email switch.
            cbCustomerScheduleSMSMode.setChecked(setting.getCustomerScheduleSMSMode() != null && setting.getCustomerScheduleSMSMode());

            cbTechScheduleSMSMode.setChecked(setting.getTechScheduleSMSMode() != null && setting.getTechScheduleSMSMode());

            cbCustomerReminderSMSMode.setChecked(setting.getCustomerReminderSMSMode() != null && setting.getCustomerReminderSMSMode());

            cbTechReminderSMSMode.setChecked(setting.getTechReminderSMSMode() != null && setting.getTechReminderSMSMode());

            cbCustomerDelaySMSMode.setChecked(setting.getCustomerDelaySMSMode() != null && setting.getCustomerDelaySMSMode());

            cbTechDelaySMSMode.setChecked(setting.getTechDelaySMSMode() != null && setting.getTechDelaySMSMode());

            cbCustomerCancelSMSMode.setChecked(setting.getCustomerCancelSMSMode() != null && setting.getCustomerCancelSMSMode());

            cbTechCancelSMSMode.setChecked(setting.getTechCancelSMSMode() != null && setting.getTechCancelSMSMode());

            cbTechScheduleEmail.setChecked(setting.getTechScheduleEmail() != null && setting.getTechScheduleEmail());

            cbCustScheduleEmail.setChecked(setting.getCustScheduleEmail() != null && setting.getCustScheduleEmail());

            cbCustReminderEmail.setChecked(setting.getCustReminderEmail() != null && setting.getCustReminderEmail());

            cbTechReminderEmail.setChecked(setting.getTechReminderEmail() != null && setting.getTechReminderEmail());

            cbCustChangeEmail.setChecked(setting.getCustChangeEmail() != null && setting.getCustChangeEmail());

            cbTechChangeEmail.setChecked(setting.getTechChangeEmail() != null && setting.getTechChangeEmail());

            cbCustCancelEmail.setChecked(setting.getCustCancelEmail() != null && setting.getCustCancelEmail());

            cbTechCancelEmail.setChecked(setting.getTechCancelEmail() != null && setting.getTechCancelEmail());

            // A null switch loads as unchecked, and a null minute count as an empty field.
            enableReminderFirst.setChecked(setting.getEnableReminderFirst() != null ? setting.getEnableReminderFirst() : false);
            minutesReminderFirst.setText(setting.getMinutesReminderFirst() != null ? setting.getMinutesReminderFirst().toString() : "");
            // Sets the field state directly because setChecked calls the listener only when the
            // value changes, so the listener may not have run during this reload.
            if (enableReminderFirst.isChecked()) {
                minutesReminderFirst.setEnabled(true);
                minutesReminderFirst.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                minutesReminderFirst.setEnabled(false);
                minutesReminderFirst.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }

            enableReminderSecond.setChecked(setting.getEnableReminderSecond() != null ? setting.getEnableReminderSecond() : false);
            minutesReminderSecond.setText(setting.getMinutesReminderSecond() != null ? setting.getMinutesReminderSecond().toString() : "");
            if (enableReminderSecond.isChecked()) {
                minutesReminderSecond.setEnabled(true);
                minutesReminderSecond.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                minutesReminderSecond.setEnabled(false);
                minutesReminderSecond.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }

            // Checking first and then applying the stored value makes the listener run for the
            // final state whenever it differs from the box's previous state. That keeps
            // applyServiceDuration's enabled state in step; it is loaded after this pair because
            // turning service off unchecks it.
            enableService.setChecked(true);
            enableService.setChecked(setting.getEnableService() != null ? setting.getEnableService() : false);

            // Loaded after service: a true value unchecks service through the category listener.
            enableServiceCategory.setChecked(setting.getEnableServiceCategory() != null ? setting.getEnableServiceCategory() : false);

            applyServiceDuration.setChecked(setting.getApplyServiceDuration() != null ? setting.getApplyServiceDuration() : false);

            format24H.setChecked(setting.getFormat24H() != null ? setting.getFormat24H() : false);

            enableCancelAware.setChecked(setting.getEnableCancelAware() != null ? setting.getEnableCancelAware() : false);

            // Numbers load as text, and a null value loads as an empty field.
            edtCancelNumber.setText(setting.getCancelNumber() != null ? setting.getCancelNumber().toString() : "");

            edtCancelDay.setText(setting.getCancelDay() != null ? setting.getCancelDay().toString() : "");


            enableBlackListAware.setChecked(setting.getEnableBlackListAware() != null ? setting.getEnableBlackListAware() : false);

            enableUnlimitedBooking.setChecked(setting.getEnableUnlimitedBooking() != null ? setting.getEnableUnlimitedBooking() : false);

            cbEnableBookingManagement.setChecked(setting.getEnableBookingManagement());
            cbEnableMultiRandom.setChecked(setting.getEnableMultiRandom());
            cbEnableRepeatBooking.setChecked(setting.getEnableRepeatBooking());
            cbApplyTechColor.setChecked(setting.getApplyTechColor());

            // Forces group booking on before the online switches load. The require-adapt and
            // master listeners may uncheck it, and the stored value is applied once they have run.
            cbEnableOnlineGroup.setChecked(true);


            // Uses the same check-then-apply pattern. When online booking is stored as off, the
            // change from checked runs the listener that disables and unchecks the dependent
            // boxes; the dependent values are loaded after this, so they are not cleared by it.
            cbEnableBookingOnline.setChecked(true);
            cbEnableBookingOnline.setChecked(setting.getEnableOnline());
            cbEnableBookingOnlineToday.setChecked(setting.getEnableOnlineToday());
            cbEnableBookingRandomOnline.setChecked(setting.getEnableRandomOnline());
            cbExistedCustomerOnly.setChecked(setting.getExistedCustomerOnly());
            cbEnableOnlineConfirm.setChecked(setting.isEnableOnlineConfirm());


            // Check-then-apply so the listener runs. When true, it unchecks and disables online
            // confirm and random online, overriding the values just loaded. When false, it
            // unchecks group booking, which is loaded again just after.
            cbRequireAdaptTypes.setChecked(true);
            cbRequireAdaptTypes.setChecked(setting.isRequireAdaptTypes());


            cbEnableOnlineMulti.setChecked(setting.isEnableOnlineMulti());


            // Applies the stored group value after the require-adapt listener has settled.
            cbEnableOnlineGroup.setChecked(setting.getEnableOnlineGroup());

            // Check-then-apply for select-service. Like select-tech's listener, it unchecks
            // cbRequireAdaptTypes unless both boxes are checked at that moment.
            cbEnableOnlineSelectService.setChecked(true);
            cbEnableOnlineSelectService.setChecked(setting.getEnableOnlineService());

            cbEnableOnlineSelectTech.setChecked(setting.getEnableOnlineTech());

            // Formats the stored group size with FormatUtils.df0.
            edtmaxGroupOnline.setText(FormatUtils.df0.format(setting.getMaxGroupOnline()));

            // Starts with disable-today checked. The stored day count then decides: 0 checks
            // enable-today, which unchecks disable-today and clears the field, while a positive
            // count shows count minus one. Example: a stored 3 shows 2, and saved turns 2 back
            // into 1 + 2 = 3.
            cbDisableBookingOnlineToday.setChecked(true);

            int noDays = setting.getNoofDaysCannotBookOnline();

            if (noDays == 0) {
                cbEnableBookingOnlineToday.setChecked(true);
            }

            if (noDays > 0) {
                cbDisableBookingOnlineToday.setChecked(true);
                edtnoofDaysCannotBookOnline.setText(FormatUtils.df0.format(noDays - 1));
            }

            cbEnableColorOnline.setChecked(setting.getEnableColorOnline());


            // Rebuilds the blacklist from the comma-joined string; an empty string leaves both
            // lists empty. The display copy is made before formatting, so lstMobilePhones keeps
            // the stored form.
            lstMobilePhones.clear();
            tmpListMobilePhones.clear();
            if (!TextUtils.isEmpty(setting.getBlackListPhones())) {
                lstMobilePhones = new ArrayList<>(Arrays.asList(setting.getBlackListPhones().split(",")));
                tmpListMobilePhones = copyListPhonesWithoutReference(lstMobilePhones);
            }

            passedListPhones.clear();
            if (!TextUtils.isEmpty(setting.getPassedListPhones())) {
                // Restores the numbers removed in earlier sessions, split from their comma-joined
                // form.
                passedListPhones = new ArrayList<>(Arrays.asList(setting.getPassedListPhones().split(",")));
            }


            // Formats the display copy in place; it is sorted further down, once the owner lists
            // are set up.
            if (!tmpListMobilePhones.isEmpty()) {
                ListIterator<String> e2 = tmpListMobilePhones.listIterator();

                while (e2.hasNext()) {
                    e2.set(AbstractFragment.formatPhone(e2.next().toString()));
                }
            }


            /* OWNER SETTING */

            cbEnableSmsOwner.setChecked(setting.getEnableSmsOwner());
            cbEnableEmailOwner.setChecked(setting.getEnableEmailOwner());


            lstMobilePhonesOwner.clear();
            if (!TextUtils.isEmpty(setting.getOwnerMobiles())) {
                // Owner lists are also split from comma-joined strings, so a value containing a
                // comma comes back as two entries.
                lstMobilePhonesOwner = new ArrayList<>(Arrays.asList(setting.getOwnerMobiles().split(",")));
            }


            // Rows are highlighted by phoneOwnerPosition.
            adapterPhoneOwner = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstMobilePhonesOwner) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);
                    if (position == phoneOwnerPosition) {
                        view.setBackgroundColor(Color.GRAY);
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return view;
                }
            };
            // A new adapter is needed because lstMobilePhonesOwner may now be a new list object.
            lvMobilePhonesOwner.setAdapter(adapterPhoneOwner);


            lstEmailOwner.clear();
            if (!TextUtils.isEmpty(setting.getOwnerEmails())) {
                // The owner email list is rebuilt the same way, and its adapter is created over
                // the new list.
                lstEmailOwner = new ArrayList<>(Arrays.asList(setting.getOwnerEmails().split(",")));
            }


            // Email rows use simple_spinner_item with text size 20, and the emailPosition row is
            // greyed.
            adapterEmailOwner = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_spinner_item, lstEmailOwner) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextSize(20);
                    view.setPadding(10, 5, 5, 5);


                    if (position == emailPosition) {
                        view.setBackgroundColor(Color.GRAY);
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }


                    return view;
                }
            };


            lvEmailOwner.setAdapter(adapterEmailOwner);


            /* END OF OWNER */

            Collections.sort(tmpListMobilePhones, (o1, o2) -> o1.compareTo(o2));


            // Wraps the sorted, formatted display copy, and greys the row at phonePosition.
            adapterPhone = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, tmpListMobilePhones) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);
                    if (position == phonePosition) {
                        view.setBackgroundColor(Color.GRAY);
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return view;
                }
            };
            lvMobilePhones.setAdapter(adapterPhone);


            // If the field held text, clearing it runs the watcher, which rebuilds the display
            // list from lstMobilePhones.
            edtMobilePhone.getText().clear();


            // Comparing with Objects.equals and TRUE treats null as false, so a missing flag shows
            // SHOWN.
            if (Objects.equals(setting.getEnableFullCustPhoneNotify(), Boolean.TRUE)) {
                btnDisplayPhoneNotify.setText("HIDDEN\nCust Mobile");
                btnDisplayPhoneNotify.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                AbstractFragment.setButtonEffect(btnDisplayPhoneNotify, R.color.color_red);
            } else {
                btnDisplayPhoneNotify.setText("SHOWN\nCust Mobile");
                btnDisplayPhoneNotify.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                AbstractFragment.setButtonEffect(btnDisplayPhoneNotify, R.color.color_green);
            }

            if (Objects.equals(setting.getEnableFullCustPhoneReminder(), Boolean.TRUE)) {
                btnDisplayPhoneReminder.setText("HIDDEN\nCust Mobile");
                btnDisplayPhoneReminder.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                AbstractFragment.setButtonEffect(btnDisplayPhoneReminder, R.color.color_red);
            } else {
                btnDisplayPhoneReminder.setText("SHOWN\nCust Mobile");
                btnDisplayPhoneReminder.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                AbstractFragment.setButtonEffect(btnDisplayPhoneReminder, R.color.color_green);
            }

            if (Objects.equals(setting.getEnableFullCustPhoneChange(), Boolean.TRUE)) {
                btnDisplayPhoneChange.setText("HIDDEN\nCust Mobile");
                btnDisplayPhoneChange.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                AbstractFragment.setButtonEffect(btnDisplayPhoneChange, R.color.color_red);
            } else {
                btnDisplayPhoneChange.setText("SHOWN\nCust Mobile");
                btnDisplayPhoneChange.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                AbstractFragment.setButtonEffect(btnDisplayPhoneChange, R.color.color_green);
            }

            if (Objects.equals(setting.getEnableFullCustPhoneCancel(), Boolean.TRUE)) {
                btnDisplayPhoneCancel.setText("HIDDEN\nCust Mobile");
                btnDisplayPhoneCancel.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_cancel));
                AbstractFragment.setButtonEffect(btnDisplayPhoneCancel, R.color.color_red);
            } else {
                btnDisplayPhoneCancel.setText("SHOWN\nCust Mobile");
                btnDisplayPhoneCancel.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.service_add));
                AbstractFragment.setButtonEffect(btnDisplayPhoneCancel, R.color.color_green);
            }

            cbEnableServPrice.setChecked(setting.getEnablePrice());
            // Prints the stored minute count with %d; saved parses it back.
            edtNoOfMinutesCannotBook.setText(String.format("%d", setting.getOffMinutesOnline()));
            txtBookSuccessMsg.setText(setting.getSuccessMesg());
        }
        // Runs whether or not a setting was found, so the overlay does not stay up.
        parent.hideProcessing();
        parent.sync.set(false);
    }

    public FragmentGeneralSetting getParent() {
        return this.parent;
    }

    /**
     * Copies the views into the setting and starts HttpRequestCreate to write it. No validation
     * happens here.
     */
    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }

        // A setting without an id is replaced by a new object, so any value the views do not cover
        // starts from AppointmentSetting's defaults.
        if (setting == null || setting.getId() == null) {
            setting = new AppointmentSetting();
        }

        setting.setDayOffs(lstDayOff);

        setting.setDisplayTechOffBehind(cbDisplayTechOffBehind.isChecked());

        setting.setEnableOnlineService(cbEnableOnlineSelectService.isChecked());
        setting.setEnableOnlineTech(cbEnableOnlineSelectTech.isChecked());

        setting.setEnableTechOrderAppt(cbEnableTechOrderAppt.isChecked());

        // Saves the current row order of the tech list, including any up and down swaps.
        setting.setOrderedTechNicks(lstTechNick);


        // Splits each day's tag into hour and minute; a missing or malformed tag leaves that day's
        // stored times as they were. Example: tag "13:30" sets hour 13 and minute 30. Relies on
        // the open-hours list having seven entries.
        String[] openTime = openTimeMon.getTag() == null ? new String[0] : openTimeMon.getTag().toString().split(":");

        if (openTime.length > 1) {
            setting.getOpenHoursList().get(0).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(0).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }


        String[] closeTime = closeTimeMon.getTag() == null ? new String[0] : closeTimeMon.getTag().toString().split(":");

        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(0).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(0).setToMinute(NumberUtil.parseInt(closeTime[1]));
        }


        // The enabled flag is saved whatever the tags contain.
        setting.getOpenHoursList().get(0).setEnable(cbMonday.isChecked());


        openTime = openTimeTue.getTag() == null ? new String[0] : openTimeTue.getTag().toString().split(":");

        if (openTime.length > 1) {
            setting.getOpenHoursList().get(1).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(1).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }

        closeTime = closeTimeTue.getTag() == null ? new String[0] : closeTimeTue.getTag().toString().split(":");

        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(1).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(1).setToMinute(NumberUtil.parseInt(closeTime[1]));
        }


        setting.getOpenHoursList().get(1).setEnable(cbTuesday.isChecked());


        openTime = openTimeWed.getTag() == null ? new String[0] : openTimeWed.getTag().toString().split(":");

        if (openTime.length > 1) {
            setting.getOpenHoursList().get(2).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(2).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }

        closeTime = closeTimeWed.getTag() == null ? new String[0] : closeTimeWed.getTag().toString().split(":");
        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(2).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(2).setToMinute(NumberUtil.parseInt(closeTime[1]));
        }


        setting.getOpenHoursList().get(2).setEnable(cbWednesday.isChecked());

        openTime = openTimeThu.getTag() == null ? new String[0] : openTimeThu.getTag().toString().split(":");
        if (openTime.length > 1) {
            setting.getOpenHoursList().get(3).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(3).setFromMinute(NumberUtil.parseInt(openTime[1]));
        }

        closeTime = closeTimeThu.getTag() == null ? new String[0] : closeTimeThu.getTag().toString().split(":");
        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(3).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(3).setToMinute(NumberUtil.parseInt(closeTime[1]));

        }


        setting.getOpenHoursList().get(3).setEnable(cbThursday.isChecked());

        openTime = openTimeFri.getTag() == null ? new String[0] : openTimeFri.getTag().toString().split(":");
        if (openTime.length > 1) {
            setting.getOpenHoursList().get(4).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(4).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }

        closeTime = closeTimeFri.getTag() == null ? new String[0] : closeTimeFri.getTag().toString().split(":");
        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(4).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(4).setToMinute(NumberUtil.parseInt(closeTime[1]));

        }

        setting.getOpenHoursList().get(4).setEnable(cbFriday.isChecked());


        openTime = openTimeSat.getTag() == null ? new String[0] : openTimeSat.getTag().toString().split(":");
        if (openTime.length > 1) {
            setting.getOpenHoursList().get(5).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(5).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }

        closeTime = closeTimeSat.getTag() == null ? new String[0] : closeTimeSat.getTag().toString().split(":");
        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(5).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(5).setToMinute(NumberUtil.parseInt(closeTime[1]));
        }


        setting.getOpenHoursList().get(5).setEnable(cbSaturday.isChecked());

        openTime = openTimeSun.getTag() == null ? new String[0] : openTimeSun.getTag().toString().split(":");
        if (openTime.length > 1) {
            setting.getOpenHoursList().get(6).setFromHour(NumberUtil.parseInt(openTime[0]));
            setting.getOpenHoursList().get(6).setFromMinute(NumberUtil.parseInt(openTime[1]));

        }

        closeTime = closeTimeSun.getTag() == null ? new String[0] : closeTimeSun.getTag().toString().split(":");
        if (closeTime.length > 1) {
            setting.getOpenHoursList().get(6).setToHour(NumberUtil.parseInt(closeTime[0]));
            setting.getOpenHoursList().get(6).setToMinute(NumberUtil.parseInt(closeTime[1]));
        }

        setting.getOpenHoursList().get(6).setEnable(cbSunday.isChecked());


        // The messages below are saved as typed; validated is what requires them to be non-empty.
        setting.setFixedDuration(cbEnableFixedDuration.isChecked());

        setting.setCustApptMsg(edtMsgToCust.getText().toString());
        setting.setTechApptMsg(edtMsgToTech.getText().toString());
        setting.setCustReminderMsg(edtReminderMsgToCust.getText().toString());
        setting.setTechReminderMsg(edtReminderMsgToTech.getText().toString());

        setting.setTechDelayMsg(edtDeplaymentMsgToTech.getText().toString());
        setting.setCustDelayMsg(edtDeplaymentMsgToCust.getText().toString());

        // DISABLE maps to -1, and any other entry is parsed as minutes.
        if (edtAutoCancellation.getSelectedItem().toString().equalsIgnoreCase("DISABLE")) {
            setting.setCancelMinute(-1);
        } else {
            setting.setCancelMinute(Integer.parseInt(edtAutoCancellation.getSelectedItem().toString()));
        }

        // The auto-cancel switch is derived from the cancel minute: true exactly when the minute
        // is not -1.
        setting.setEnableAutoCancel(setting.getCancelMinute() != -1);

        setting.setCustCancelMsg(edtCancelMsgToCust.getText().toString());
        setting.setTechCancelMsg(edtCancelMsgToTech.getText().toString());

        setting.setCustomerScheduleSMSMode(cbCustomerScheduleSMSMode.isChecked());

        setting.setTechScheduleSMSMode(cbTechScheduleSMSMode.isChecked());

        setting.setCustomerReminderSMSMode(cbCustomerReminderSMSMode.isChecked());

        setting.setTechReminderSMSMode(cbTechReminderSMSMode.isChecked());

        setting.setCustomerDelaySMSMode(cbCustomerDelaySMSMode.isChecked());

        setting.setTechDelaySMSMode(cbTechDelaySMSMode.isChecked());

        setting.setTechScheduleEmail(cbTechScheduleEmail.isChecked());
        setting.setCustScheduleEmail(cbCustScheduleEmail.isChecked());
        setting.setCustReminderEmail(cbCustReminderEmail.isChecked());
        setting.setTechReminderEmail(cbTechReminderEmail.isChecked());
        setting.setCustChangeEmail(cbCustChangeEmail.isChecked());
        setting.setTechChangeEmail(cbTechChangeEmail.isChecked());
        setting.setCustCancelEmail(cbCustCancelEmail.isChecked());
        setting.setTechCancelEmail(cbTechCancelEmail.isChecked());


        setting.setEnableService(enableService.isChecked());
        setting.setEnableServiceCategory(enableServiceCategory.isChecked());
        setting.setApplyServiceDuration(applyServiceDuration.isChecked());

        setting.setEnableBookingManagement(cbEnableBookingManagement.isChecked());
        setting.setEnableMultiRandom(cbEnableMultiRandom.isChecked());
        setting.setEnableRepeatBooking(cbEnableRepeatBooking.isChecked());

        setting.setEnableOnline(cbEnableBookingOnline.isChecked());
        setting.setEnableOnlineToday(cbEnableBookingOnlineToday.isChecked());
        setting.setEnableRandomOnline(cbEnableBookingRandomOnline.isChecked());
        setting.setExistedCustomerOnly(cbExistedCustomerOnly.isChecked());

        setting.setEnableOnlineConfirm(cbEnableOnlineConfirm.isChecked());
        setting.setRequireAdaptTypes(cbRequireAdaptTypes.isChecked());
        setting.setEnableOnlineMulti(cbEnableOnlineMulti.isChecked());


        setting.setEnableOnlineGroup(cbEnableOnlineGroup.isChecked());


        //Save List Turn
        String listTurnInfo = null;
        // An empty service-type list saves null rather than an empty JSON array.
        if (listTurnValue.size() > 0) {
            Gson gson = new Gson();
            listTurnInfo = gson.toJson(listTurnValue);
        }

        setting.setServiceTypeData(listTurnInfo);


        //enable Online Today
        if (cbEnableBookingOnlineToday.isChecked()) {
            // Enable-today saves 0 days.
            setting.setNoofDaysCannotBookOnline(0);
        }

        // Disable-today saves one more than the field, so a field of 2 saves 3. If online booking
        // is off and neither box is checked, the stored count is left as it was.
        if (cbDisableBookingOnlineToday.isChecked()) {
            setting.setNoofDaysCannotBookOnline(1);
            setting.setNoofDaysCannotBookOnline(1 + NumberUtil.parseInt(edtnoofDaysCannotBookOnline.getText().toString()));
        }

        // Saved whether or not group booking is on.
        setting.setMaxGroupOnline(NumberUtil.parseInt(edtmaxGroupOnline.getText().toString()));
        setting.setEnableColorOnline(cbEnableColorOnline.isChecked());


        setting.setCustomerCancelSMSMode(cbCustomerCancelSMSMode.isChecked());
        setting.setTechCancelSMSMode(cbTechCancelSMSMode.isChecked());

        setting.setFormat24H(format24H.isChecked());

        setting.setEnableCancelAware(enableCancelAware.isChecked());

        // An empty field saves null, not 0.
        setting.setCancelNumber(!TextUtils.isEmpty(edtCancelNumber.getText()) ? NumberUtil.parseInt(edtCancelNumber.getText().toString()) : null);

        setting.setCancelDay(!TextUtils.isEmpty(edtCancelDay.getText()) ? NumberUtil.parseInt(edtCancelDay.getText().toString()) : null);


        setting.setEnableBlackListAware(enableBlackListAware.isChecked());

        setting.setEnableUnlimitedBooking(enableUnlimitedBooking.isChecked());

        setting.setApplyTechColor(cbApplyTechColor.isChecked());

        // Joins the blacklist with dashes stripped again, and removes each blacklisted number from
        // passedListPhones, so a number that was removed and then added back is not kept in both
        // lists.
        List<String> listPhones = new ArrayList<>();

        for (String phone : lstMobilePhones) {
            listPhones.add(phone.replaceAll("-", ""));

            if (passedListPhones.contains(phone)) {
                passedListPhones.remove(phone);
            }
        }

        setting.setBlackListPhones(TextUtils.join(",", listPhones));

        // The remaining numbers are those removed from the blacklist and not added back.
        setting.setPassedListPhones(TextUtils.join(",", passedListPhones));


        /*OWNER*/

        setting.setEnableSmsOwner(cbEnableSmsOwner.isChecked());
        setting.setEnableEmailOwner(cbEnableEmailOwner.isChecked());


        // Owner phones and emails are saved comma-joined, as typed.
        setting.setOwnerMobiles(TextUtils.join(",", lstMobilePhonesOwner));

        setting.setOwnerEmails(TextUtils.join(",", lstEmailOwner));


        /* END OF OWNER*/

        setting.setEnableReminderFirst(enableReminderFirst.isChecked());
        // An empty minutes field saves null even when its reminder is enabled; validated is what
        // blocks that case.
        setting.setMinutesReminderFirst(!TextUtils.isEmpty(minutesReminderFirst.getText()) ? NumberUtil.parseInt(minutesReminderFirst.getText().toString()) : null);

        setting.setEnableReminderSecond(enableReminderSecond.isChecked());
        setting.setMinutesReminderSecond(!TextUtils.isEmpty(minutesReminderSecond.getText()) ? NumberUtil.parseInt(minutesReminderSecond.getText().toString()) : null);


        // Labels map to flags: HIDDEN saves true and SHOWN saves false, matching how cancelled
        // sets the labels.
        setting.setEnableFullCustPhoneNotify(!btnDisplayPhoneNotify.getText().toString().contains("SHOWN"));
        setting.setEnableFullCustPhoneChange(!btnDisplayPhoneChange.getText().toString().contains("SHOWN"));
        setting.setEnableFullCustPhoneReminder(!btnDisplayPhoneReminder.getText().toString().contains("SHOWN"));
        setting.setEnableFullCustPhoneCancel(!btnDisplayPhoneCancel.getText().toString().contains("SHOWN"));

        // Stamps the station's POS id from the parent's database.
        setting.setPosId(parent.mDatabase.getStation().getPosId());

        // Spinner entries are parsed as integers with NumberUtil.parseInt.
        setting.setDuration(NumberUtil.parseInt((String) spinnerDuration.getSelectedItem()));
        setting.setBookingBefore(NumberUtil.parseInt((String) spinnerBookingBefore.getSelectedItem()));
        setting.setMinimumDuration(NumberUtil.parseInt((String) spinnerMinimumDuration.getSelectedItem()));
        setting.setOffMinutesOnline(edtNoOfMinutesCannotBook.getText() != null ? NumberUtil.parseInt(edtNoOfMinutesCannotBook.getText().toString()) : 0);
        setting.setSuccessMesg(txtBookSuccessMsg.getText() != null ? txtBookSuccessMsg.getText().toString() : "");
        setting.setEnablePrice(cbEnableServPrice.isChecked());

        // Hands the setting to the background task, which holds the fragment and this editor only
        // through weak references.
        new HttpRequestCreate(parent, this).execute(setting);
    }

    /**
     * Writes an AppointmentSetting to the database off the main thread. It holds the fragment and
     * the editor through weak references and skips its work when the fragment is gone or reports
     * it is not safe.
     */
    private static class HttpRequestCreate extends AsyncTask<AppointmentSetting, Void, Boolean> {
        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final WeakReference<SettingAppointment> mSettingAppointmentReference;

        HttpRequestCreate(FragmentGeneralSetting setting, SettingAppointment settingAppointment) {
            mSettingReference = new WeakReference<>(setting);
            mSettingAppointmentReference = new WeakReference<>(settingAppointment);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = mSettingReference.get();
            // Shows the overlay only when the fragment is still usable.
            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(AppointmentSetting... params) {
            // Returns null when the fragment is gone or not safe, TRUE after
            // createAppointmentSetting returns, and FALSE when it throws. A null result tells
            // onPostExecute to skip all UI work.
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                try {
                    AppointmentSetting settingModel = params[0];
                    setting.mDatabase.getGeneralSettingModel().createAppointmentSetting(settingModel);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On null, the overlay and the sync flag are left as they are.
            if (success == null) return;
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();
                if (Objects.equals(success, Boolean.TRUE)) {
                    // Reports success through the parent's form message.
                    setting.requiredFieldInForm("Appointment setting has been updated successfully.");
                    SettingAppointment settingAppointment = mSettingAppointmentReference.get();
                    if (settingAppointment != null) {
                        // Reloads the stored copy so later saves start from it; the views are not
                        // refreshed.
                        settingAppointment.setting = setting.mDatabase.getGeneralSettingModel().getAppointmentSetting();
                    }
                } else {
                    // On failure the views keep the edits, so the user can try saving again.
                    setting.showDialog(setting.getContext().getString(R.string.warning), "Appointment setting could not be saved.");
                }
                this.cancel(true);
                // Clears the parent's sync flag once the result has been handled.
                setting.sync.set(false);
            }
        }
    }
}
