/*
 * Renders one vertical column per technician: a header, then one row per hour from 8 to 21, with
 * each row split into the minute units of TimeUtil.ARRAY_UNIT_MINUTES and shaded as free, booked,
 * warning-booked or past. Callers pass state in through the setters (timesExist, pastTimes,
 * orderList, onVacation and one host fragment) before the list binds, and onBindViewHolder reads
 * all of it at bind time. When a booking fragment is set, tapping an hour row opens a dialog of
 * that hour's slots, and picking a free slot hands the tech and the "HH:mm" time back to the
 * fragment. When the report fragment is set, tapping a row passes the orders found in that hour to
 * it instead.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingByDate;
import com.telrolio.app.fragment.appt.FragmentBookingByGroup;
import com.telrolio.app.fragment.appt.FragmentBookingGroup;
import com.telrolio.app.fragment.appt.FragmentBookingMultiTech;
import com.telrolio.app.fragment.appt.FragmentReportAllByBar;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TechTimeAvailAdapter extends RecyclerView.Adapter<TechTimeAvailAdapter.TechViewHolder>{

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Technicians in display order; a tech's position in this list picks its column and whether
     * that column gets light or dark styling.
     */
    private List<Tech> list;
    /**
     * Ids of technicians whose column shows only a red header and no hour rows.
     */
    private List<Long> onVacation = new ArrayList<>();
    /**
     * Booked slot strings in "HH:mm" form, keyed by tech id. It has no default, so setTimesExist
     * must run before the first bind.
     */
    private Map<Long, List<String>> timesExist;
    /**
     * "HH:mm" slots that have already passed; they are drawn as busy and never offered for
     * booking.
     */
    private List<String> pastTimes = new ArrayList<>();
    /**
     * Orders searched for each booked slot, to find which orders cover it and whether any of them
     * carries a warning.
     */
    private List<Order> orderList = new ArrayList<>();
    private FragmentBookingByDate fragmentBookingByDate;
    private FragmentReportAllByBar fragmentReportAllByBar;
    private FragmentBookingByGroup fragmentBookingByGroup;
    private FragmentBookingGroup fragmentBookingGroup;
    private FragmentBookingMultiTech fragmentBookingMultiTech;
    /**
     * The latest time-picking dialog, kept so that a slot button can dismiss the dialog it sits
     * in.
     */
    private AlertDialog selectTimeDialog;

    public TechTimeAvailAdapter(Context context, List<Tech> techList) {
        this.mContext = context;
        this.list = techList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnVacation(List<Long> onVacation) {
        this.onVacation = onVacation;
    }

    public void setFragmentBookingByDate(FragmentBookingByDate fragmentBookingByDate) {
        this.fragmentBookingByDate = fragmentBookingByDate;
    }

    @Override
    public TechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.adapter_tech_time_avail, parent, false);
        TechViewHolder holder = new TechViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TechViewHolder holder, int position) {
        // Even positions get the light button background and the sky-light header, and odd
        // positions get the dark background, so neighbouring columns alternate.
        boolean techIndex = position % 2 == 0;
        final Tech tech = list.get(position);
        // Null when the tech has no entry in the map; every later use checks for that.
        final List<String> times = timesExist.get(tech.getId());
        // Despite its name, this collects slots that cannot start a booking because the selected
        // duration would run into an existing one. Only the dialogs read it.
        final List<String> availablesTimes = new ArrayList<>();
        int duration = 0;
        int distance = 0;
        // When more than one fragment is set, each later check overwrites duration, so
        // FragmentBookingGroup wins over FragmentBookingByGroup, which wins over
        // FragmentBookingByDate.
        if ((fragmentBookingByDate != null || fragmentBookingByGroup != null || fragmentBookingGroup != null)) {
            if (fragmentBookingByDate != null) {
                duration = fragmentBookingByDate.getDuration();
            }
            if (fragmentBookingByGroup != null) {
                duration = NumberUtil.parseInt(fragmentBookingByGroup.getSpinnerDuration().getSelectedItem().toString());
            }
            if (fragmentBookingGroup != null) {
                duration = NumberUtil.parseInt(fragmentBookingGroup.getSpinnerDuration().getSelectedItem().toString());
            }
            if (times != null) {
                // slots right before each booked time that are too short for the selected duration
                for (String time: times) {
                    // Counts how many 15-minute steps before a booked time are blocked. A duration
                    // of 45 gives 2, blocking 9:45 and 9:30 before a 10:00 booking. A duration of
                    // 50 skips the subtraction and gives 3, reaching back to 9:15. A duration of 0
                    // gives -1 and a duration of 10 gives 0, so in both cases nothing is blocked.
                    if ((duration % 15 != 0)) {
                        distance = (duration / 15);
                    } else {
                        distance = (duration / 15) - 1;
                    }
                    // Each booked time gets its own Calendar, so the backward steps taken for one
                    // booking never carry over to the next.
                    Date dateTime = DateUtil.formatStringToDate(time, "HH:mm");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTime);
                    while (distance > 0) {
                        cal.add(Calendar.MINUTE, -15);
                        availablesTimes.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
                        distance --;
                    }
                }
            }
        }
        // Holders are recycled, so the views left from a previous bind are cleared first. Without
        // this, a reused column would stack a second header and a second set of rows.
        holder.techColumn.removeAllViewsInLayout();
        TextView headerTech = new TextView(mContext);
        headerTech.setTextSize(20F);
        // Weight 0.6 against 1.0 for each of the 14 hour rows, so the header takes about four
        // percent of the column height.
        headerTech.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                0.6f
        ));
        headerTech.setPadding(0,0,0,0);
        headerTech.setGravity(Gravity.CENTER);
        headerTech.setTextColor(Color.WHITE);
        headerTech.setText(tech.getNickName().toUpperCase());
        headerTech.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (techIndex) {
            headerTech.setTextColor(ContextCompat.getColor(mContext, R.color.color_sky_light));
        }
        holder.techColumn.addView(headerTech);
        // A tech on vacation gets only the header, shown in red, so no slot in that column can be
        // tapped.
        if (onVacation.contains(tech.getId())) {
            headerTech.setGravity(Gravity.CENTER_HORIZONTAL);
            headerTech.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
        } else {
            // Covers hours 8 to 21 inclusive, so the last row holds the 21 o'clock units.
            for (int hour = 8; hour <= 21; hour++) {
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1.0f
                );
                timeParams.setMargins(0, 0, 0, 8);
                LinearLayout timeButton = new LinearLayout(mContext);
                timeButton.setLayoutParams(timeParams);
                timeButton.setPadding(0,0,0,0);
                // Distinct orders that touch this hour. The list is filled while the units are
                // drawn and read later by the report click listener.
                List<Order> ordersLocal = new ArrayList<>();
                // Copied to a final local because the click lambdas run later and need this row's
                // hour.
                final int finalHour = hour;
                for (String minuteUnit: TimeUtil.ARRAY_UNIT_MINUTES) {
                    TextView unitMinute = new TextView(mContext);
                    unitMinute.setLayoutParams(new LinearLayout.LayoutParams(
                            5,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    ));
                    unitMinute.setText("|");
                    unitMinute.setTextSize(20F);
                    unitMinute.setPadding(0,0,0,0);
                    unitMinute.setGravity(Gravity.CENTER_VERTICAL);
                    unitMinute.setTextColor(ContextCompat.getColor(mContext, R.color.color_blue));
                    TextView timeUnit = new TextView(mContext);
                    timeUnit.setTextSize(20F);
                    timeUnit.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1.0f
                    ));
                    timeUnit.setPadding(0,0,0,0);
                    timeUnit.setGravity(Gravity.CENTER);
                    timeUnit.setText(minuteUnit);
                    // Puts a "|" separator before every unit except "00", so separators fall
                    // between units and never at the start of the row.
                    if (!minuteUnit.equalsIgnoreCase("00")) {
                        timeButton.addView(unitMinute);
                    }
                    timeButton.addView(timeUnit);
                    // This sits inside the unit loop, so the row background is reapplied once per
                    // unit.
                    if (techIndex) {
                        timeButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.time_appt_button));
                        timeUnit.setTextColor(Color.BLACK);
                    } else {
                        timeButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.time_appt_button_dark));
                        timeUnit.setTextColor(Color.WHITE);
                    }
                    // Builds the key used by times and pastTimes: hour 9 with unit "30" gives
                    // "09:30". The zero pad is needed to match the "HH:mm" strings in those lists.
                    String timeOfDate = "";
                    if (hour < 10) {
                        timeOfDate += "0";
                    }
                    timeOfDate += hour + ":" + minuteUnit;
                    if (times != null) {
                        if (!times.isEmpty()) {
                            if (times.contains(timeOfDate)) {
                                timeUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                // Orders are matched to this column by nickname, ignoring case,
                                // not by tech id.
                                for (Order order : orderList) {
                                    if (order.getTech().getNickName().equalsIgnoreCase(tech.getNickName())) {
                                        if (isCheckTimeBelongOrder(order, timeOfDate)) {
                                            // Objects.equals stops a null warning from throwing
                                            // and treats it as no warning.
                                            if (Objects.equals(order.getWarning(), true)) {
                                                timeUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button_2));
                                            }
                                            // Deduplicates by order id, because an order spanning
                                            // several units of the hour is reached once for each
                                            // unit.
                                            boolean isOrderPresent = false;
                                            for (Order ord : ordersLocal) {
                                                if (Objects.equals(ord.getId(), order.getId())) {
                                                    isOrderPresent = true;
                                                    break;
                                                }
                                            }
                                            if (!isOrderPresent) ordersLocal.add(order);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Checked last, so a past slot is always drawn with the plain busy background,
                    // even over the warning background.
                    if (pastTimes.contains(timeOfDate)) {
                        timeUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                    }
                }
                // Only the booking fragments get the picking dialog; the report fragment gets its
                // own listener further down.
                if (fragmentBookingByDate != null || fragmentBookingByGroup != null || fragmentBookingGroup != null) {
                    timeButton.setOnClickListener(view -> {
                        // Here FragmentBookingByGroup overrides FragmentBookingByDate.
                        // FragmentBookingGroup is a dialog fragment and takes the separate branch
                        // further down.
                        AbstractFragment fragmentNow = null;
                        if (fragmentBookingByDate != null) {
                            fragmentNow = fragmentBookingByDate;
                        }
                        if (fragmentBookingByGroup != null) {
                            fragmentNow = fragmentBookingByGroup;
                        }
                        AbstractDialogFragment fragmentDialogNow = null;
                        if (fragmentBookingGroup != null) {
                            fragmentDialogNow = fragmentBookingGroup;
                        }
                        if (fragmentNow != null) {
                            // The sync flag stops a second dialog from opening while one is
                            // already up. It is set here and cleared when a slot is picked or when
                            // the dialog is dismissed.
                            if (!fragmentNow.sync.get()) {
                                fragmentNow.sync.set(true);
                                LinearLayout timeLayoutBtnDialog = new LinearLayout(mContext);
                                timeLayoutBtnDialog.setOrientation(LinearLayout.HORIZONTAL);
                                timeLayoutBtnDialog.setPadding(0, 20, 20, 20);
                                for (String minuteUnit : TimeUtil.ARRAY_UNIT_MINUTES) {
                                    String hourOfDate = (finalHour < 10 ? "0" : "") + finalHour + ":" + minuteUnit;
                                    final Button timeButtonUnit = new Button(mContext);
                                    timeButtonUnit.setTextSize(20F);
                                    timeButtonUnit.setPadding(0, 0, 0, 0);
                                    timeButtonUnit.setGravity(Gravity.CENTER);
                                    timeButtonUnit.setTextColor(Color.WHITE);
                                    timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_checkin));
                                    // Shows the slot in 12-hour form, so "14:30" is labelled "2:30
                                    // PM".
                                    String timeParsed = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(hourOfDate, "HH:mm"));
                                    timeButtonUnit.setText(timeParsed);
                                    // A slot is blocked if it is booked, if starting there would
                                    // overlap a later booking (availablesTimes), or if it has
                                    // passed. Only the final branch attaches a click listener.
                                    if (times != null && !times.isEmpty() && times.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else if (availablesTimes.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else if (pastTimes.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_checkin));
                                        AbstractFragment.setButtonEffect(timeButtonUnit, R.color.color_dark_grey);
                                        // Hands the chosen tech and slot to the host fragment,
                                        // clears its sync flag and closes the dialog.
                                        timeButtonUnit.setOnClickListener(v -> {
                                            if (fragmentBookingByDate != null) {
                                                fragmentBookingByDate.renderTech(tech);
                                                fragmentBookingByDate.renderTime(hourOfDate);
                                                fragmentBookingByDate.sync.set(false);
                                            }
                                            if (fragmentBookingByGroup != null) {
                                                fragmentBookingByGroup.renderTechAndTime(tech, hourOfDate);
                                                fragmentBookingByGroup.onChangedFirstDate();
                                                fragmentBookingByGroup.sync.set(false);
                                            }
                                            if (selectTimeDialog != null) {
                                                selectTimeDialog.dismiss();
                                            }
                                        });
                                    }
                                    timeLayoutBtnDialog.addView(timeButtonUnit);
                                    // The size is set after addView because the Button has no
                                    // layout params until the LinearLayout assigns its default
                                    // ones, and the margin cast relies on those same params. Sizes
                                    // are in pixels.
                                    timeButtonUnit.getLayoutParams().width = 160;
                                    timeButtonUnit.getLayoutParams().height = 70;
                                    ((ViewGroup.MarginLayoutParams) timeButtonUnit.getLayoutParams()).setMargins(20, 0, 0, 0);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Please schedule an appointment with " + tech.getNickName().toUpperCase() + "!");
                                // The dialog is not cancelable, so it closes only through CANCEL
                                // or a picked slot, and both paths lead to the dismiss listener.
                                builder.setCancelable(false);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setView(timeLayoutBtnDialog);
                                builder.setNegativeButton("CANCEL", null);
                                selectTimeDialog = builder.create();
                                // Clearing sync on dismiss lets the next row tap open a new
                                // dialog, even when the user cancels without picking a slot.
                                selectTimeDialog.setOnDismissListener(dialogInterface -> {
                                    if (fragmentBookingByDate != null) {
                                        fragmentBookingByDate.sync.set(false);
                                    }
                                    if (fragmentBookingByGroup != null) {
                                        fragmentBookingByGroup.sync.set(false);
                                    }
                                });
                                selectTimeDialog.show();
                            }
                        }
                        // The same dialog is built for FragmentBookingGroup. Here the pick and
                        // dismiss listeners also render into fragmentBookingGroup and clear its
                        // sync flag.
                        if (fragmentDialogNow != null) {
                            if (!fragmentDialogNow.sync.get()) {
                                fragmentDialogNow.sync.set(true);
                                LinearLayout timeLayoutBtnDialog = new LinearLayout(mContext);
                                timeLayoutBtnDialog.setOrientation(LinearLayout.HORIZONTAL);
                                timeLayoutBtnDialog.setPadding(0, 20, 20, 20);
                                for (String minuteUnit : TimeUtil.ARRAY_UNIT_MINUTES) {
                                    String hourOfDate = (finalHour < 10 ? "0" : "") + finalHour + ":" + minuteUnit;
                                    final Button timeButtonUnit = new Button(mContext);
                                    timeButtonUnit.setTextSize(20F);
                                    timeButtonUnit.setPadding(0, 0, 0, 0);
                                    timeButtonUnit.setGravity(Gravity.CENTER);
                                    timeButtonUnit.setTextColor(Color.WHITE);
                                    timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_checkin));
                                    String timeParsed = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(hourOfDate, "HH:mm"));
                                    timeButtonUnit.setText(timeParsed);
                                    if (times != null && !times.isEmpty() && times.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else if (availablesTimes.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else if (pastTimes.contains(hourOfDate)) {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                                    } else {
                                        timeButtonUnit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_checkin));
                                        AbstractFragment.setButtonEffect(timeButtonUnit, R.color.color_dark_grey);
                                        timeButtonUnit.setOnClickListener(v -> {
                                            if (fragmentBookingByDate != null) {
                                                fragmentBookingByDate.renderTech(tech);
                                                fragmentBookingByDate.renderTime(hourOfDate);
                                                fragmentBookingByDate.sync.set(false);
                                            }
                                            if (fragmentBookingByGroup != null) {
                                                fragmentBookingByGroup.renderTechAndTime(tech, hourOfDate);
                                                fragmentBookingByGroup.onChangedFirstDate();
                                                fragmentBookingByGroup.sync.set(false);
                                            }
                                            if (fragmentBookingGroup != null) {
                                                fragmentBookingGroup.renderTechAndTime(tech, hourOfDate);
                                                fragmentBookingGroup.onChangedFirstDate();
                                                fragmentBookingGroup.sync.set(false);
                                            }
                                            if (selectTimeDialog != null) {
                                                selectTimeDialog.dismiss();
                                            }
                                        });
                                    }
                                    timeLayoutBtnDialog.addView(timeButtonUnit);
                                    timeButtonUnit.getLayoutParams().width = 160;
                                    timeButtonUnit.getLayoutParams().height = 70;
                                    ((ViewGroup.MarginLayoutParams) timeButtonUnit.getLayoutParams()).setMargins(20, 0, 0, 0);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Please schedule an appointment with " + tech.getNickName().toUpperCase() + "!");
                                builder.setCancelable(false);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setView(timeLayoutBtnDialog);
                                builder.setNegativeButton("CANCEL", null);
                                selectTimeDialog = builder.create();
                                selectTimeDialog.setOnDismissListener(dialogInterface -> {
                                    if (fragmentBookingByDate != null) {
                                        fragmentBookingByDate.sync.set(false);
                                    }
                                    if (fragmentBookingByGroup != null) {
                                        fragmentBookingByGroup.sync.set(false);
                                    }
                                    if (fragmentBookingGroup != null) {
                                        fragmentBookingGroup.sync.set(false);
                                    }
                                });
                                selectTimeDialog.show();
                            }
                        }
                    });
                }
                // This is set after the booking listener, and a view holds only one click
                // listener, so if both kinds of fragment are present the report listener replaces
                // the booking one.
                if (fragmentReportAllByBar != null) {
                    timeButton.setOnClickListener(view -> {
                        // Rows with no collected orders do nothing when tapped.
                        if (ordersLocal.size() > 0) {
                            fragmentReportAllByBar.renderSelectDialog(ordersLocal, finalHour);
                        }
                    });
                }
                // Rows are added in hour order beneath the header.
                holder.techColumn.addView(timeButton);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the column container that onBindViewHolder empties and refills on each bind.
     */
    class TechViewHolder extends RecyclerView.ViewHolder {
        LinearLayout techColumn;

        TechViewHolder(View itemView) {
            super(itemView);
            techColumn = itemView.findViewById(R.id.techLayout);
        }
    }

    /**
     * Replaces the whole map rather than merging into it, and only columns bound afterwards read
     * the new map.
     */
    public void setTimesExist(Map<Long, List<String>> timesExist) {
        this.timesExist = timesExist;
    }

    public void setPastTimes(List<String> pastTimes) {
        this.pastTimes = pastTimes;
    }

    public void setFragmentReportAllByBar(FragmentReportAllByBar fragmentReportAllByBar) {
        this.fragmentReportAllByBar = fragmentReportAllByBar;
    }

    public void setFragmentBookingByGroup(FragmentBookingByGroup fragmentBookingByGroup) {
        this.fragmentBookingByGroup = fragmentBookingByGroup;
    }

    public void setFragmentBookingGroup(FragmentBookingGroup fragmentBookingGroup) {
        this.fragmentBookingGroup = fragmentBookingGroup;
    }

    public void setFragmentBookingMultiTech(FragmentBookingMultiTech fragmentBookingMultiTech) {
        this.fragmentBookingMultiTech = fragmentBookingMultiTech;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }

    /**
     * Lists the slots an order occupies by stepping 15 minutes from its start, then reports
     * whether time is one of them. A 10:00 order of 60 minutes gives distance 3 and slots 10:00,
     * 10:15, 10:30 and 10:45. A 50-minute order truncates to distance 2, giving 10:00 to 10:30. A
     * null duration leaves only the start slot.
     */
    private boolean isCheckTimeBelongOrder(Order order, String time) {
        List<String> listTimeOfOrder = new ArrayList<>();
        listTimeOfOrder.add(order.getTime());
        int distance = 0;
        if (order.getDuration() != null) {
            distance = (order.getDuration() / 15) - 1;
        }
        Date dateTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        while (distance > 0) {
            cal.add(Calendar.MINUTE, 15);
            listTimeOfOrder.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
            distance --;
        }
        return listTimeOfOrder.contains(time);
    }
}
