/*
 * Renders one day's appointment board as a horizontal list of tech columns and handles booking,
 * moving, blocking and group actions from it. The constructor sorts the techs. Each bind rebuilds
 * a column: a header, then a 15-minute slot grid that initTimeSlots lays out and that
 * updateBusyForTimeSlot, updateBlock and updateMaxDurationForTimeSlot mark up, then order boxes
 * and slot cells placed at 2 px per minute below a 50 px header. A move in progress lives on the
 * fragment (TEMP_ORDER, refTimeRow, refBackGround), and later long-presses on slots read it.
 * Database work runs in AsyncTasks that hold the adapter weakly, and group actions use the
 * fragment's sync flag to ignore repeated taps.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.fragment.appt.FragmentBookingSingle;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.OffDay;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TimeSlot;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One item per tech in list, so getItemCount is its size. Nearly all work happens in
 * onBindViewHolder, which rebuilds the whole column on every bind. Any view state, such as the
 * selected border of a picked order, must therefore be reapplied from the fragment's fields each
 * time the column is bound.
 */
public class ApptBookingAdapter extends RecyclerView.Adapter<ApptBookingAdapter.TechViewHolder> {

    /**
     * Title of the group details dialog. It is set to MULTI TECH DETAILS or GROUP DETAILS just
     * before GetAllApptGroupDetailTask runs, and renderApptGroupDetailsDialog reads it when the
     * group arrives; only GROUP DETAILS keeps the check-in-all button visible.
     */
    String TYPE;
    /**
     * Sub-orders shown in the group details dialog, without the parent.
     * renderApptGroupDetailsDialog fills it and UpdateApptGroupTask replaces it; cancelAppt and
     * the status tasks change entries in place and push the list back into adapterGroupApptDetail.
     */
    private List<Order> listApptDetails;
    private FragmentBookingManagement bookingManagement;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Techs, one column each, in the order the constructor left them.
     */
    private List<Tech> list;
    /**
     * Action dialog opened by renderActionDialog, kept so its own buttons and cancelAppt can close
     * it.
     */
    private Dialog editApptDialog;
    /**
     * Group details dialog; the status tasks dismiss it when the group list is empty, and its
     * dismiss listener clears sync and reloads the board.
     */
    private Dialog groupDetailDialog;
    /**
     * All orders of the chosen day, as handed in by setOrderList. Each bind filters it by tech id,
     * while group titles count matching entries of any tech and any status. It starts empty, so a
     * bind before setOrderList draws no order boxes.
     */
    private List<Order> orderList = new ArrayList<>();
    private ReportApptGroupDetailAdapter adapterGroupApptDetail;
    /**
     * Ids of techs on vacation; such a tech is treated as off for the day even when the weekday is
     * one of its working days.
     */
    private List<Long> onVacationTechIds;
    /**
     * Appointment settings read once when the adapter is created and used for sorting, colors and
     * default durations; several methods read the settings again through the fragment's database
     * instead.
     */
    private AppointmentSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting();
    /**
     * First order of a loaded group, treated as its parent; cancel-all and check-in-all change its
     * status and send it to UpdateApptGroupTask.
     */
    Order parentOrder;
    /**
     * Temporary block being edited in the off-time dialog. As a single field it belongs to
     * whichever dialog was opened last; submit writes ranges, the all-day flag and the date into
     * it.
     */
    OffDay offDayTech;
    /**
     * Vertical offset in pixels of the time grid below the 50 px tech header; every order box and
     * slot cell margin adds it.
     */
    int oldMarginTop = 50;
    /**
     * Ranges of the off-time dialog: prefill points it at the tech's stored ranges, and submit
     * fills a new list before storing it.
     */
    List<OpenHours> lstDayOff = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Fill drawable of the tech column being bound. It is set before the order loop and read back
     * for each order, since fill_order is changed per order status; -1 only until the first bind.
     */
    int TECH_COLOR = -1;
    /**
     * Day opening and closing times. The constructor values feed the first grid shift; each bind
     * then resets both from todayOpenHours, and updateBlock compares every slot against them.
     */
    private Date openTime, closeTime;
    /**
     * Salon hours of the chosen day; each bind builds timeOpen, timeClose and the column height
     * from it.
     */
    OpenHours todayOpenHours;

    /**
     * Techs are sorted in place and their dayOff flag is set only when off techs go behind or tech
     * ordering is enabled; otherwise the list keeps the caller's order and dayOff is not touched.
     * The fragment and the other arguments are then stored for binding.
     */
    public ApptBookingAdapter(FragmentBookingManagement bookingManagement, Context mContext, List<Tech> list, List<Long> onVacationTechIds, Date openTime, Date closeTime, OpenHours todayOpenHours) {
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.todayOpenHours = todayOpenHours;
        // This local list shadows the orderList field. Nicknames missing from the setting's
        // ordered list are appended to it, so every tech gets an index: listed techs first,
        // unlisted ones after them in the order they appear in list.
        List<String> orderList = setting.getOrderedTechNicks();
        if (setting.getDisplayTechOffBehind() || setting.getEnableTechOrderAppt()) {
            for (Tech tech : list) {
                if (!orderList.contains(tech.getNickName())) {
                    orderList.add(tech.getNickName());
                }
                // Weekday of the chosen date as a three-letter US abbreviation, e.g. Mon,
                // upper-cased below to MON to match the getDayOfWeek values of the open hours.
                String choosingDate = new SimpleDateFormat("EEE", Locale.US).format(bookingManagement.choosingDate);
                List<String> listDays = new ArrayList<>();
                // A tech's own working times win; a tech without them follows the salon open hours
                // from the settings.
                List<OpenHours> openHours = tech.getWorkingTimes() != null ? tech.getWorkingTimes() : setting.getOpenHoursList();
                for (int i = 0; i < openHours.size(); i++) {
                    if (openHours.get(i).isEnable()) {
                        listDays.add(openHours.get(i).getDayOfWeek());
                    }
                }
                // The flag is reset first and then set only when the weekday is not an enabled day
                // or the tech is on vacation, so no earlier value survives the loop.
                tech.setDayOff(false);
                if (listDays.contains(choosingDate.toUpperCase()) && !onVacationTechIds.contains(tech.getId())) {
                    continue;
                }
                tech.setDayOff(true);
            }
            // With DisplayTechOffBehind a working tech always sorts before an off one. Otherwise,
            // and between techs of equal status, the index in the ordered nick list decides, and
            // only the same index falls back to a case-insensitive name compare. Example: ordered
            // list [ANNA, BEN], techs BEN, ZED, ANNA: ZED is appended at index 2, so the result is
            // ANNA, BEN, ZED.
            Collections.sort(list, (user1, user2) -> {
                if (setting.getDisplayTechOffBehind()) {
                    if (user1.getDayOff() && !user2.getDayOff()) {
                        return 1;
                    } else if (!user1.getDayOff() && user2.getDayOff()) {
                        return -1;
                    }
                }
                return orderList.indexOf(user1.getNickName()) == orderList.indexOf(user2.getNickName()) ?
                        user1.getNickName().compareToIgnoreCase(user2.getNickName()) :
                        orderList.indexOf(user1.getNickName()) - orderList.indexOf(user2.getNickName());

            });
        }
        this.bookingManagement = bookingManagement;
        this.onVacationTechIds = onVacationTechIds;
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public TechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the item whose techLayout RelativeLayout holds the column; all its children are
        // added during binding.
        View v = inflater.inflate(R.layout.adapter_tech_booking_appt, parent, false);
        return new TechViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TechViewHolder holder, int position) {
        // A fresh slot list per bind, so busy, blocked and display flags never carry over from an
        // earlier bind.
        List<TimeSlot> timeSlotList = new ArrayList<>();
        Calendar baseCalendarOpen = Calendar.getInstance();
        String baseTimeOpen = "08:00"; //Custom time base 8:00
        baseCalendarOpen.setTime(DateUtil.formatStringToDate(baseTimeOpen, "HH:mm"));
        // The grid has a fixed 08:00 base, and timeDiff counts 15-minute steps from 08:00 to
        // openTime. Example: openTime 09:30 gives 90 / 15 = 6, so every slot moves up by 6 × 30 =
        // 180 px and the 08:00 to 09:15 slots get negative heights, which later steps skip. The
        // int cast below drops a partial step: 09:40 gives 6.67 and then 6.
        double timeDiff = (openTime.getTime() - baseCalendarOpen.getTime().getTime()) / (15 * 60 * 1000.0);
        Tech tech = list.get(position);

        // A temporary block stored for the chosen date; when its block flag is set the whole day
        // is off for this tech, which greys the slot cells and the column background.
        OffDay offDay = tech.getTempororyBlock(bookingManagement.choosingDate);
        boolean isOffByDate = false;
        if (offDay != null) {
            isOffByDate = offDay.isBlock();
        }

        initTimeSlots((int) timeDiff, tech, timeSlotList);
        // Views from the previous bind of this holder are removed, since the column is rebuilt
        // from scratch each time.
        holder.techColumn.removeAllViewsInLayout();
        // The default palette rotates by position: 0 green, 1 blue, 2 pink, then green again at 3.
        // The header drawable and the order fill always go as a pair.
        int color_light = position % 3 == 0 ? R.drawable.rounded_header_green :
                (position % 3 == 1 ? R.drawable.rounded_header_blue : R.drawable.rounded_header_pink);

        int fill_order = position % 3 == 0 ? R.drawable.rounded_green_10 :
                (position % 3 == 1 ? R.drawable.rounded_blue_10 : R.drawable.rounded_pink_10);

        Tech.TechColor techColor = null;

        // With ApplyTechColor the tech's own color is used; otherwise the per-nickname color map
        // may supply one. With no color found, the rotating default stays.
        if (setting.getApplyTechColor()) {
            techColor = tech.getTechColor();
        } else if (setting.getTechColorMap() != null) {
            techColor = setting.getTechColorMap().get(tech.getNickName());
        }
        // Each color family maps to one header and fill pair; any color value not listed falls to
        // blue.
        if (techColor != null)
            switch (techColor) {
                case RED:
                case DARKPINK:
                    color_light = R.drawable.rounded_header_red;
                    fill_order = R.drawable.rounded_10_red;
                    break;
                case PINK:
                case PINK2:
                    color_light = R.drawable.rounded_header_pink;
                    fill_order = R.drawable.rounded_10_pink;
                    break;
                case ORANGE:
                case ORANGE2:
                    color_light = R.drawable.rounded_header_orange;
                    fill_order = R.drawable.rounded_10_orange;
                    break;
                case TEAL:
                case TEAL2:
                    color_light = R.drawable.rounded_header_teal;
                    fill_order = R.drawable.rounded_10_teal;
                    break;
                case BROWN:
                case BROWN2:
                    color_light = R.drawable.rounded_header_brown;
                    fill_order = R.drawable.rounded_10_brown;
                    break;
                case VIOLET:
                case VIOLET2:
                    color_light = R.drawable.rounded_header_violet;
                    fill_order = R.drawable.rounded_10_violet;
                    break;
                case YELLOW:
                case YELLOW2:
                    color_light = R.drawable.rounded_header_yellow;
                    fill_order = R.drawable.rounded_10_yellow;
                    break;
                case DARKGREEN:
                case LIGHTGREEN:
                case GREEN:
                    color_light = R.drawable.rounded_header_green;
                    fill_order = R.drawable.rounded_10_green;
                    break;
                default:
                    color_light = R.drawable.rounded_header_blue;
                    fill_order = R.drawable.rounded_blue_10;
                    break;
            }

        TECH_COLOR = fill_order;

        // Header label, 50 px tall, which is the height oldMarginTop leaves above the grid.
        TextView lblTechNameHeader = new TextView(mContext);
        lblTechNameHeader.setTextSize(20);
        lblTechNameHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50));
        lblTechNameHeader.setGravity(Gravity.CENTER);
        lblTechNameHeader.setTextColor(Color.BLACK);
        lblTechNameHeader.setText(tech.getNickName().toUpperCase());
        lblTechNameHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        lblTechNameHeader.setBackground(ContextCompat.getDrawable(mContext, color_light));
        holder.techColumn.addView(lblTechNameHeader);


        // Hours and minutes are joined as plain numbers, e.g. 9 and 0 give 9:0. These strings are
        // the reference for order positions, for the off-day block height and for updateBlock.
        String timeOpen = todayOpenHours.getFromHour() + ":" + todayOpenHours.getFromMinute();
        String timeClose = todayOpenHours.getToHour() + ":" + todayOpenHours.getToMinute();
        Calendar calOpen = Calendar.getInstance();
        Calendar calClose = Calendar.getInstance();

        // Convert String to Date
        calOpen.setTime(DateUtil.formatStringToDate(todayOpenHours.getFromHour() + ":" + todayOpenHours.getFromMinute(), "HH:mm"));
        calClose.setTime(DateUtil.formatStringToDate(todayOpenHours.getToHour() + ":" + todayOpenHours.getToMinute(), "HH:mm"));


        // Overwrites the constructor's values, so the rest of this bind and updateBlock use
        // today's salon hours, while the grid shift above already used the value held before.
        this.openTime = calOpen.getTime();
        this.closeTime = calClose.getTime();
        // Same working-day test as in the constructor, repeated here because the constructor runs
        // it only when one of its two sort settings is on.
        String choosingDate = new SimpleDateFormat("EEE", Locale.US).format(bookingManagement.choosingDate);

        List<String> listDays = new ArrayList<>();
        // Salon open hours are read fresh from LocalDatabase here rather than from the setting
        // field.
        List<OpenHours> openHours = tech.getWorkingTimes() != null ? tech.getWorkingTimes() : LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
        for (int i = 0; i < openHours.size(); i++) {
            if (openHours.get(i).isEnable()) {
                listDays.add(openHours.get(i).getDayOfWeek());
            }
        }

        // Only a working tech not on vacation gets the off-time dialog, order boxes and slot
        // cells. Otherwise the header is greyed in the else branch and a grey block covers the day
        // below it.
        if (listDays.contains(choosingDate.toUpperCase()) && !onVacationTechIds.contains(tech.getId())) {

            // A long-press on the header opens the temporary off-time dialog for the chosen date:
            // two optional ranges and an all-day flag, saved through UpdateTech.
            lblTechNameHeader.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View dialogView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.fragment_offtime_temporary, null);
                    final Dialog dialogOfftime = new Dialog(bookingManagement.getContext());
                    TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                    EditText edtFrom1 = (EditText) dialogView.findViewById(R.id.edtFrom1);
                    EditText edtFrom2 = (EditText) dialogView.findViewById(R.id.edtFrom2);

                    EditText edtTo1 = (EditText) dialogView.findViewById(R.id.edtTo1);
                    EditText edtTo2 = (EditText) dialogView.findViewById(R.id.edtTo2);
                    CheckBox cbBlockAllDay = dialogView.findViewById(R.id.cbBlockAllDay);
                    Button btnReset1 = dialogView.findViewById(R.id.btnReset1);
                    Button btnReset2 = dialogView.findViewById(R.id.btnReset2);


                    Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                    Button btnSubmit = (Button) dialogView.findViewById(R.id.btnSubmit);

                    txtTitle.setText(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", bookingManagement.choosingDate) + "-" + tech.getNickName().toUpperCase());


                    // Each field opens a picker for hours 8 to 20 in 15-minute steps; the pick is
                    // written to the field as display text and to its tag as H:mm.
                    edtFrom1.setOnClickListener(v1 -> showTimeDialog(edtFrom1, 8, 20));
                    edtFrom2.setOnClickListener(v1 -> showTimeDialog(edtFrom2, 8, 20));
                    edtTo1.setOnClickListener(v1 -> showTimeDialog(edtTo1, 8, 20));
                    edtTo2.setOnClickListener(v1 -> showTimeDialog(edtTo2, 8, 20));

                    // Reset clears one range; an emptied range is left out on submit, which is how
                    // a stored range is removed.
                    btnReset1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtFrom1.getText().clear();
                            edtTo1.getText().clear();
                        }
                    });

                    btnReset2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtFrom2.getText().clear();
                            edtTo2.getText().clear();
                        }
                    });


                    // Prefills from the tech's block for this date; without one a new OffDay is
                    // used, so submit always has an object to fill.
                    offDayTech = tech.getTempororyBlock(bookingManagement.choosingDate);
                    if (offDayTech == null)
                        offDayTech = new OffDay();

                    if (offDayTech.getRanges() != null && offDayTech.getRanges().size() > 0) {
                        lstDayOff = offDayTech.getRanges();

                        if (lstDayOff.size() > 0) {
                            // Minutes are zero-padded before convertTo12Hour, e.g. 13 and 5 give
                            // 13:05 and then 1:05 PM. Only the first two stored ranges are shown.
                            edtFrom1.setText(convertTo12Hour(lstDayOff.get(0).getFromHour() + ":" + (lstDayOff.get(0).getFromMinute() < 10 ? "0" : "") + lstDayOff.get(0).getFromMinute()));
                            edtTo1.setText(convertTo12Hour(lstDayOff.get(0).getToHour() + ":" + (lstDayOff.get(0).getToMinute() < 10 ? "0" : "") + lstDayOff.get(0).getToMinute()));
                        }
                        if (lstDayOff.size() > 1) {
                            edtFrom2.setText(convertTo12Hour(lstDayOff.get(1).getFromHour() + ":" + (lstDayOff.get(1).getFromMinute() < 10 ? "0" : "") + lstDayOff.get(1).getFromMinute()));
                            edtTo2.setText(convertTo12Hour(lstDayOff.get(1).getToHour() + ":" + (lstDayOff.get(1).getToMinute() < 10 ? "0" : "") + lstDayOff.get(1).getToMinute()));
                        }

                    }

                    cbBlockAllDay.setChecked(offDayTech.isBlock());

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new list is filled, so the tech's existing range list is left
                            // untouched until the ranges are set below.
                            lstDayOff = new ArrayList<>();
                            // A range counts only when both of its fields are filled; a
                            // half-filled pair is dropped without a message.
                            if (!TextUtils.isEmpty(edtFrom1.getText()) && !TextUtils.isEmpty(edtTo1.getText())) {
                                Calendar from = Calendar.getInstance();
                                from.setTime(DateUtil.formatStringToDate(edtFrom1.getText().toString(), "h:mm a"));

                                Calendar to = Calendar.getInstance();
                                to.setTime(DateUtil.formatStringToDate(edtTo1.getText().toString(), "h:mm a"));

                                // The end must be strictly after the start, so 10:00 AM to 10:00
                                // AM is rejected. The return leaves before anything is saved, even
                                // a valid first range.
                                if (!to.after(from)) {
                                    showDialog("Please input a valid time range!");
                                    return;
                                }

                                OpenHours hours = new OpenHours();
                                // Stored as 24-hour numbers: 1:30 PM becomes 13:30, then hour 13
                                // and minute 30.
                                String _from24 = convertTo24Hour(edtFrom1.getText().toString());
                                String _to24 = convertTo24Hour(edtTo1.getText().toString());
                                String[] fromParts = _from24.split(":");
                                String[] toParts = _to24.split(":");

                                hours.setFromHour(Integer.parseInt(fromParts[0]));
                                hours.setFromMinute(Integer.parseInt(fromParts[1]));

                                hours.setToHour(Integer.parseInt(toParts[0]));
                                hours.setToMinute(Integer.parseInt(toParts[1]));

                                lstDayOff.add(hours);
                            }

                            // The second range follows the same rules as the first and is appended
                            // after it.
                            if (!TextUtils.isEmpty(edtFrom2.getText()) && !TextUtils.isEmpty(edtTo2.getText())) {
                                Calendar from = Calendar.getInstance();
                                from.setTime(DateUtil.formatStringToDate(edtFrom2.getText().toString(), "h:mm a"));

                                Calendar to = Calendar.getInstance();
                                to.setTime(DateUtil.formatStringToDate(edtTo2.getText().toString(), "h:mm a"));

                                if (!to.after(from)) {
                                    showDialog("Please input a valid time range!");
                                    return;
                                }

                                OpenHours hours = new OpenHours();
                                String _from24 = convertTo24Hour(edtFrom2.getText().toString());
                                String _to24 = convertTo24Hour(edtTo2.getText().toString());
                                String[] fromParts = _from24.split(":");
                                String[] toParts = _to24.split(":");

                                hours.setFromHour(Integer.parseInt(fromParts[0]));
                                hours.setFromMinute(Integer.parseInt(fromParts[1]));

                                hours.setToHour(Integer.parseInt(toParts[0]));
                                hours.setToMinute(Integer.parseInt(toParts[1]));

                                lstDayOff.add(hours);
                            }

                            // The ranges, the all-day flag and the date as MM/dd/yyyy go into the
                            // OffDay, which the tech then stores through updateTempororyBlock
                            // before the background save.
                            offDayTech.setRanges(lstDayOff);
                            offDayTech.setBlock(cbBlockAllDay.isChecked());
                            offDayTech.setDayBlock(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", bookingManagement.choosingDate));
                            tech.updateTempororyBlock(offDayTech);
                            // The save is asynchronous: the dialog closes at once, and UpdateTech
                            // later reports the outcome and reloads the board.
                            new UpdateTech(ApptBookingAdapter.this).execute(tech);
                            dialogOfftime.dismiss();
                        }
                    });
                    dialogOfftime.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogOfftime.setContentView(dialogView);
                    btnCancel.setOnClickListener(v1 -> {
                        dialogOfftime.dismiss();
                    });
                    // Fixed 1000 × 600 px window.
                    dialogOfftime.getWindow().setLayout(1000, 600);
                    dialogOfftime.show();
                    return true;
                }
            });

            // One box per order of this tech. Outside stats mode cancelled and completed orders
            // are skipped, so their time is free for booking; in stats mode they are drawn and
            // also mark slots busy.
            for (Order order : orderList) {
                if (!bookingManagement.isStatsMode && (order.getStatus() == OrderStatus.CANCELLED || order.getStatus() == OrderStatus.COMPLETED))
                    continue;
                if (order.getTech().getId().equals(tech.getId())) {
                    // Two pixels per minute: the box height is duration × 2, and the offset is the
                    // compareTime difference divided by 60000 and doubled. Example with minutes:
                    // open 9:00, an order at 10:30 for 45 minutes gives startHeight 180, height 90
                    // and a top margin of 50 + 180 = 230.
                    double top = order.getDuration() * 20 / 10.0;
                    double startHeight = DateUtil.compareTime(order.getTime(), timeOpen) * 2.0 / 60000;
                    double marginTop = oldMarginTop + startHeight;

                    // Marks the slots this order covers busy before the box is drawn, so the
                    // blocking, run-length and cell steps below treat them as taken.
                    updateBusyForTimeSlot(top, startHeight, order.getDate(), timeSlotList, order.getDuration(), order);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) top);
                    // A margin of exactly zero becomes 1; other margins are truncated to whole
                    // pixels.
                    layoutParams.setMargins(0, marginTop == 0 ? 1 : (int) marginTop, 0, 0);

                    LinearLayout timeSheetBox = new LinearLayout(mContext);
                    timeSheetBox.setOrientation(LinearLayout.VERTICAL);
                    timeSheetBox.setLayoutParams(layoutParams);
                    timeSheetBox.setPadding(0, 0, 0, 0);

                    TextView lblGroupApptTitle = new TextView(mContext);
                    lblGroupApptTitle.setTextSize(13);
                    lblGroupApptTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    lblGroupApptTitle.setPadding(0, 0, 0, 0);
                    lblGroupApptTitle.setGravity(Gravity.CENTER);
                    lblGroupApptTitle.setTextColor(Color.WHITE);

                    final Order finalOrder = order;
                    finalOrder.getCustomer().getFirstName();
                    // A single order shows first name and phone; the S_APPT permission picks which
                    // of the two phone formatters is used.
                    if (finalOrder.getGroupId() == null) {
                        if (Utils.checkEnablePermission(this.bookingManagement.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
                            lblGroupApptTitle.setText(Html.fromHtml(String.format("<b>%s</b> &ensp; %s", finalOrder.getCustomer().getFirstName(), FormatUtils.formatSymbolPhoneNumber(finalOrder.getCustomer().getPhone()))));
                        } else
                            lblGroupApptTitle.setText(Html.fromHtml(String.format("<b>%s</b> &ensp; %s", finalOrder.getCustomer().getFirstName(), FormatUtils.formatPhoneNumber(finalOrder.getCustomer().getPhone()))));
                    } else {
                        // A group or multi-tech order shows the count of all orders in orderList
                        // with its group id, of any tech or status, and the first name of the
                        // first such customer whose id is above 20 and whose phone is non-empty
                        // and does not contain XXX. Example: three orders share a group, the first
                        // phone contains XXX, the second is valid: the title reads GROUP: plus the
                        // second name and (3).
                        int total = 0;
                        String custName = "";
                        for (Order temp : orderList) {
                            if (temp.getGroupId() == null || temp.getGroupId().longValue() != finalOrder.getGroupId().longValue()) continue;
                            total++;
                            if ("".equals(custName) && temp.getCustomer().getId() > 20 && temp.getCustomer().getPhone() != null && temp.getCustomer().getPhone().length() > 0 && !temp.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                                custName = temp.getCustomer().getFirstName();
                            }
                        }
                        if (finalOrder.getMultiTech()) {
                            lblGroupApptTitle.setText(TextUtils.concat(Html.fromHtml(String.format("<b>MULTI-TECH: %s</b> &ensp;", custName)), "(" + total + ")"));
                        } else {
                            lblGroupApptTitle.setText(TextUtils.concat(Html.fromHtml(String.format("<b>GROUP: %s</b> &ensp;", custName)), "(" + total + ")"));
                        }
                        lblGroupApptTitle.setTextColor(Color.parseColor("#E7FF0D"));
                    }
                    timeSheetBox.addView(lblGroupApptTitle);

                    // The fill starts from the tech color. APPT keeps it unless the order is
                    // random-selected (random fill, dark text) or online with EnableColorOnline
                    // (online fill, or the confirmed variant when a confirmation exists); WI and
                    // TURN, CANCELLED and COMPLETED each get a fixed fill.
                    int fontColor = Color.WHITE;
                    fill_order = TECH_COLOR;
                    if (finalOrder.getStatus() == OrderStatus.APPT) {
                        if (finalOrder.getRandomSelected()) {
                            fill_order = R.drawable.rounded_10_random;
                            fontColor = Color.parseColor("#712C2C");
                            lblGroupApptTitle.setTextColor(Color.parseColor("#712C2C"));
                        } else {
                            if (finalOrder.getOnline() && setting.getEnableColorOnline()) {
                                fill_order = R.drawable.rounded_10_online;
                                if (finalOrder.getConfirmation() != null)
                                    fill_order = R.drawable.rounded_10_online_confirm;
                            } else {
                                fontColor = Color.WHITE;
                            }
                        }
                    } else if (finalOrder.getStatus() == OrderStatus.WI || finalOrder.getStatus() == OrderStatus.TURN) {
                        fill_order = R.drawable.appt_servicing_color_round;
                    } else if (finalOrder.getStatus() == OrderStatus.CANCELLED) {
                        fill_order = R.drawable.appt_cancel_color_round;

                        // Only cancellations whose interest contains the reminder phrase get the
                        // auto-cancel fill; CancelApptTask writes cancel order from APPT, so
                        // cancels made from this board keep the plain cancel fill.
                        if (finalOrder.getInterest() != null && finalOrder.getInterest().toLowerCase().contains("cancel order from appt reminder"))
                            fill_order = R.drawable.appt_cancel_auto_color_round;
                    } else if (finalOrder.getStatus() == OrderStatus.COMPLETED) {
                        fill_order = R.drawable.appt_complete_color_round;
                    }

                    TextView lblApptTimeFrame = new TextView(mContext);
                    lblApptTimeFrame.setTextSize(13);
                    lblApptTimeFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    lblApptTimeFrame.setPadding(10, 0, 0, 0);
                    lblApptTimeFrame.setGravity(Gravity.CENTER_VERTICAL);

                    Date DATA = DateUtil.formatStringToDate(finalOrder.getTime(), "HH:mm");

                    // The time is formatted as h:mm a with every M removed, then the duration is
                    // added: 10:30 AM for 45 minutes shows as 10:30 A [45m].
                    lblApptTimeFrame.setText(String.format("%s [%sm]", DateUtil.formatDate(DATA, "h:mm a").replace("M", ""), finalOrder.getDuration()));
                    lblApptTimeFrame.setTextColor(fontColor);
                    timeSheetBox.addView(lblApptTimeFrame);

                    // Service names, or, when no service is selected, the distinct category names;
                    // the list may stay empty.
                    List<String> listServices = new ArrayList<>();
                    for (Service service : finalOrder.getSelectedServices()) {
                        listServices.add(service.getName());

                    }
                    if (listServices.isEmpty()) {
                        for (ServiceCategory serviceCategory : finalOrder.getSelectedServicesCat()) {
                            if (!listServices.contains(serviceCategory.getName())) {
                                listServices.add(serviceCategory.getName());
                            }
                        }
                    }

                    TextView lblApptTimeServices = new TextView(mContext);
                    lblApptTimeServices.setTextSize(13);
                    lblApptTimeServices.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    lblApptTimeServices.setPadding(10, 0, 0, 0);
                    lblApptTimeServices.setText(TextUtils.join(", ", listServices));
                    lblApptTimeServices.setTextColor(fontColor);
                    // Boxes under 30 minutes are under 60 px tall, so the services join the time
                    // line instead of taking a third line; an empty list adds nothing.
                    if (!listServices.isEmpty()) {
                        if (finalOrder.getDuration() < 30) {
                            lblApptTimeFrame.setText(String.format("%s [%sm] %s", DateUtil.formatDate(DATA, "h:mm a").replace("M", ""), finalOrder.getDuration(), TextUtils.join(", ", listServices)));
                        } else {
                            timeSheetBox.addView(lblApptTimeServices);
                        }
                    }

                    timeSheetBox.setBackground(ContextCompat.getDrawable(mContext, fill_order));

                    holder.techColumn.addView(timeSheetBox);
                    // Tap on a box: tapping the order picked for a move drops the pick. Otherwise
                    // a single or random-tech order opens its actions, with a passcode first when
                    // S_APPT_EDIT is enabled, and a group order loads its group details.
                    timeSheetBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bookingManagement.TEMP_ORDER != null && bookingManagement.TEMP_ORDER.getId().longValue() == finalOrder.getId().longValue()) {
                                bookingManagement.TEMP_ORDER = null;
                                // The background is restored only when a row was remembered, which
                                // happens when an order is picked.
                                if (bookingManagement.refBackGround != null && bookingManagement.refTimeRow != null) {
                                    timeSheetBox.setBackground(bookingManagement.refBackGround);
                                }
                                return;
                            }

                            if (finalOrder.getGroupId() == null || finalOrder.getTech().getTechType() == Tech.TechType.RANDOM) {
                                if (Utils.checkEnablePermission(bookingManagement.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT_EDIT")) {
                                    final View passcodeView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_input_dialog, null);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingManagement.getContext());
                                    alertDialog.setTitle("Passcode Requirement");
                                    alertDialog.setView(passcodeView);
                                    TextView txtTitle = passcodeView.findViewById(R.id.textView1);
                                    txtTitle.setText("Enter Passcode:");
                                    EditText editText = passcodeView.findViewById(R.id.editTextDialogUserInput);
                                    // Accepted codes are the master pass, the promotion discount
                                    // passcode compared without case, or the passcode of an
                                    // activated staff member assigned to S_APPT_EDIT.
                                    String discountPasscode = bookingManagement.mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                                    editText.setHint("");
                                    editText.setTextSize(30);
                                    editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    // Numeric, masked input of at most 5 characters.
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                                    TextView txtError = passcodeView.findViewById(R.id.textViewErrorMessage);
                                    txtError.setPadding(0, 10, 0, 0);
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setPositiveButton(bookingManagement.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                                            })
                                            .setNegativeButton(bookingManagement.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                                bookingManagement.hideSoftKeyboard(editText);
                                                dialog.cancel();
                                            });

                                    AlertDialog dialog = alertDialog.create();

                                    if (editText.getText().length() > 0) {
                                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    }
                                    dialog.show();
                                    // The positive button's listener is replaced after show, so a
                                    // wrong code leaves the dialog open and shows an error instead
                                    // of closing it.
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                                        String passcode = editText.getText().toString();
                                        if (ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(discountPasscode)) {
                                            bookingManagement.hideSoftKeyboard(editText);
                                            bookingManagement.renderActionDialog(finalOrder);
                                            dialog.dismiss();
                                        } else {
                                            boolean isValid = false;
                                            for (PermissionAccess access : Utils.getListAccessForScreenCode(bookingManagement.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT_EDIT")) {
                                                // Each access entry's tech is looked up among
                                                // activated staff; an unassigned entry or a staff
                                                // member without a passcode never matches.
                                                if (access.getAssign() && bookingManagement.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null && bookingManagement.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null && bookingManagement.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
                                                    isValid = true;
                                                    bookingManagement.hideSoftKeyboard(editText);
                                                    bookingManagement.renderActionDialog(finalOrder);
                                                    dialog.dismiss();
                                                    break;
                                                }
                                            }
                                            if (!isValid) {
                                                txtError.setText("Incorrect passcode");
                                            }
                                        }

                                    });
                                } else {
                                    // Without the permission rule the actions open directly.
                                    bookingManagement.renderActionDialog(finalOrder);
                                }
                            } else {
                                // TYPE must be set before the task starts, because
                                // renderApptGroupDetailsDialog reads it when the group arrives.
                                if (finalOrder.getMultiTech()) {
                                    TYPE = "MULTI TECH DETAILS";
                                } else
                                    TYPE = "GROUP DETAILS";
                                new GetAllApptGroupDetailTask(ApptBookingAdapter.this).execute(finalOrder.getGroupId());
                            }
                        }
                    });
                    // A long-press picks this order for a move: an earlier pick gets its
                    // background back, this box's background is remembered and replaced by a
                    // selected border, and TEMP_ORDER is set. A later long-press on a slot then
                    // offers the move.
                    timeSheetBox.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (bookingManagement.refBackGround != null && bookingManagement.refTimeRow != null) {
                                bookingManagement.refTimeRow.setBackground(bookingManagement.refBackGround);
                            }
                            bookingManagement.refBackGround = timeSheetBox.getBackground();
                            bookingManagement.refTimeRow = timeSheetBox;
                            bookingManagement.refTimeRow.setBackground(ContextCompat.getDrawable(bookingManagement.getContext(), R.drawable.border_selected));
                            bookingManagement.TEMP_ORDER = finalOrder;
                            return true;
                        }
                    });

                    // Views are rebuilt on every bind, so the pick is reapplied to the new box and
                    // refTimeRow is pointed at it; otherwise a reload would lose the border.
                    if(bookingManagement.TEMP_ORDER != null && bookingManagement.TEMP_ORDER.getId().longValue() == finalOrder.getId().longValue()){
                        bookingManagement.refBackGround = timeSheetBox.getBackground();
                        timeSheetBox.setBackground(ContextCompat.getDrawable(bookingManagement.getContext(), R.drawable.border_selected));
                        bookingManagement.refTimeRow = timeSheetBox;
                    }
                }
            }
            // Order matters: slots are marked busy first, then updateBlock sets cannot-book on
            // free but blocked slots, then updateMaxDurationForTimeSlot measures free runs that
            // stop at either kind.
            updateBlock(timeSlotList, timeOpen, isOffByDate, offDay);
            updateMaxDurationForTimeSlot(tech, timeSlotList);

            // Slots above opening time (negative height) and busy slots get no cell; the order box
            // already covers busy ones.
            for (TimeSlot timeSlot : timeSlotList) {
                if (timeSlot.getStartHeight() < 0 || timeSlot.isBusy()) {
                    continue;
                }
                // A blocked slot becomes a 30 px cell in the style chosen by updateBlock or
                // updateMaxDurationForTimeSlot, or in the all-day block style.
                if (timeSlot.isCanNotBook()) {
                    RelativeLayout.LayoutParams layoutParamsTimeSlot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 30);
                    layoutParamsTimeSlot.setMargins(0, oldMarginTop + timeSlot.getStartHeight(), 0, 0);
                    LinearLayout timeSlotBox = new LinearLayout(mContext);
                    timeSlotBox.setOrientation(LinearLayout.VERTICAL);
                    timeSlotBox.setLayoutParams(layoutParamsTimeSlot);
                    timeSlotBox.setPadding(0, 0, 0, 0);
                    timeSlotBox.setBackgroundResource(R.drawable.bg_teal_3d);
                    timeSlotBox.setBackground(ContextCompat.getDrawable(mContext, timeSlot.getStyle()));
                    holder.techColumn.addView(timeSlotBox);

                    if (isOffByDate)
                        timeSlotBox.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cell_temp_block_all_day));

                    final TimeSlot finalTimeSlots = timeSlot;
                    timeSlotBox.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A blocked slot can carry the order right after it, handed over by
                            // updateMaxDurationForTimeSlot. Long-pressing it while that order is
                            // the picked one offers to move the pick here; otherwise the press is
                            // consumed and nothing happens.
                            if (finalTimeSlots.getBusyOrder() != null && bookingManagement.TEMP_ORDER != null && finalTimeSlots.getBusyOrder().getId().longValue() == bookingManagement.TEMP_ORDER.getId().longValue()) {
                                View confirmCancelDialog = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_confirm_dialog, null);
                                Dialog cancelDialog = new Dialog(bookingManagement.getContext());
                                TextView txtMessage = (TextView) confirmCancelDialog.findViewById(R.id.txtMessage);
                                TextView lblUnselectTech = confirmCancelDialog.findViewById(R.id.lblUnselectTech);
                                TextView lblEditCust = confirmCancelDialog.findViewById(R.id.lblEditCust);
                                TextView txtMessage3 = confirmCancelDialog.findViewById(R.id.txtMessage3);

                                Button btnNo = (Button) confirmCancelDialog.findViewById(R.id.btnNo);
                                Button btnYes = (Button) confirmCancelDialog.findViewById(R.id.btnYes);
                                txtMessage.setText("Are you sure to UPDATE this Appointment?");
                                // The three lines show the old and new tech, time and date, each
                                // as old -> new.
                                lblUnselectTech.setText(bookingManagement.TEMP_ORDER.getTech().getNickName() + " -> " + finalTimeSlots.getTech().getNickName());
                                lblEditCust.setText(convertTo12Hour(bookingManagement.TEMP_ORDER.getTime()) + " -> " + convertTo12Hour(finalTimeSlots.getStartTimeStr()));
                                txtMessage3.setText(DateUtil.convertDateToString(bookingManagement.TEMP_ORDER.getDate()) + " -> " + DateUtil.convertDateToString(bookingManagement.choosingDate));
                                btnNo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        cancelDialog.dismiss();
                                        // Declining also drops the pick and restores the picked
                                        // box's background.
                                        bookingManagement.TEMP_ORDER = null;
                                        bookingManagement.refTimeRow.setBackground(bookingManagement.refBackGround);
                                    }
                                });

                                btnYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        cancelDialog.dismiss();
                                        // TEMP_ORDER is changed in place before saving;
                                        // UpdateApptTask clears it and reloads the board once the
                                        // save returns.
                                        bookingManagement.TEMP_ORDER.setTech(finalTimeSlots.getTech());
                                        bookingManagement.TEMP_ORDER.setTime(finalTimeSlots.getStartTimeStr());
                                        bookingManagement.TEMP_ORDER.setDate(bookingManagement.choosingDate);
                                        new UpdateApptTask(ApptBookingAdapter.this).execute(bookingManagement.TEMP_ORDER);
                                    }
                                });

                                cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                cancelDialog.setContentView(confirmCancelDialog);
                                cancelDialog.getWindow().setLayout(1000, 460);
                                cancelDialog.show();
                            }
                            return true;

                        }
                    });
                }

                // Blocked and busy slots are finished here; only free slots get the bookable cell
                // below.
                if (timeSlot.isBusy() || timeSlot.isCanNotBook()) {
                    continue;
                }
                RelativeLayout.LayoutParams layoutParamsTimeSlot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 30);
                layoutParamsTimeSlot.setMargins(0, oldMarginTop + timeSlot.getStartHeight(), 0, 0);
                LinearLayout timeSlotBox = new LinearLayout(mContext);
                timeSlotBox.setOrientation(LinearLayout.VERTICAL);
                timeSlotBox.setLayoutParams(layoutParamsTimeSlot);
                timeSlotBox.setPadding(0, 0, 0, 0);
                timeSlotBox.setBackgroundResource(R.drawable.bg_customer_receipt);
                // A free cell. Under an all-day block it is greyed and gets no listeners, so
                // nothing can be booked there.
                timeSlotBox.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cell_book));
                holder.techColumn.addView(timeSlotBox);

                if (isOffByDate)
                    timeSlotBox.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cell_temp_block_all_day));
                else {
                    final TimeSlot finalTimeSlot = timeSlot;
                    // A tap toggles a label with the tech name and 12-hour start time inside the
                    // cell; the toggle flag lives on the slot, which the next bind recreates.
                    timeSlotBox.setOnClickListener(v -> {
                        finalTimeSlot.setDisplay(!finalTimeSlot.isDisplay());
                        if (finalTimeSlot.isDisplay()) {
                            TextView lblTechName = new TextView(mContext);
                            lblTechName.setTextSize(12);
                            lblTechName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            lblTechName.setGravity(Gravity.CENTER);
                            lblTechName.setText(tech.getNickName().toUpperCase());
                            lblTechName.setTextColor(Color.BLACK);
                            lblTechName.setPadding(0, 0, 0, -2);

                            TextView lblTime = new TextView(mContext);
                            lblTime.setTextSize(12);
                            lblTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            lblTime.setGravity(Gravity.CENTER_HORIZONTAL);
                            lblTime.setText(convertTo12Hour(finalTimeSlot.getStartTimeStr()));
                            lblTime.setTextColor(Color.BLACK);
                            lblTime.setPadding(0, -2, 0, 0);
                            timeSlotBox.addView(lblTechName);
                            timeSlotBox.addView(lblTime);
                        } else {
                            timeSlotBox.removeAllViews();
                        }
                    });

                    final TimeSlot finalTimeSlots = timeSlot;
                    timeSlotBox.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // With no pick, a long-press starts a new booking at this slot. The
                            // duration is the default when the free run fits it, else the minimum.
                            // Example: default 60, minimum 30, maxDuration 45 gives 30.
                            if (bookingManagement.TEMP_ORDER == null) {
                                Order order = new Order();
                                order.setTech(finalTimeSlots.getTech());

                                if (finalTimeSlots.getMaxDuration() >= setting.getDuration()) {
                                    order.setDuration(setting.getDuration());
                                } else {
                                    order.setDuration(setting.getMinimumDuration());
                                }

                                order.setDate(bookingManagement.choosingDate);
                                order.setTime(finalTimeSlots.getStartTimeStr());

                                // Opens only when booking management is enabled. The fragment's
                                // own argument bundle is reused or created, and the draft order
                                // travels as Gson JSON with BackTo set to Edit.
                                if (bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                                    Bundle bundle = bookingManagement.getArguments();
                                    if (bundle == null) {
                                        bundle = new Bundle();
                                    }
                                    bundle.putString("order", gson.toJson(order));
                                    bundle.putString("BackTo", "Edit");

                                    FragmentBookingSingle singleBooking = new FragmentBookingSingle();
                                    singleBooking.setArguments(bundle);
                                    singleBooking.setFragmentBookingManagement(bookingManagement);
                                    singleBooking.show(bookingManagement.getFragmentManager(), "booking single");
                                }
                            } else {
                                // With a pick, the move is allowed when the tech is random, when
                                // the free run is long enough, or when the run ends at the picked
                                // order itself, since that order's own slots free up when it
                                // moves. Example: a picked 45-minute order and a slot with
                                // maxDuration 30 before another order is rejected and the pick
                                // dropped; the same slot right before the picked order is allowed.
                                boolean isCurrent = finalTimeSlots.getBusyOrder() != null && bookingManagement.TEMP_ORDER.getId().longValue() == finalTimeSlots.getBusyOrder().getId().longValue();
                                if (!isCurrent && finalTimeSlots.getMaxDuration() < bookingManagement.TEMP_ORDER.getDuration() && finalTimeSlots.getTech().getTechType() != Tech.TechType.RANDOM) {
                                    bookingManagement.showDialog("WARNING", "Appointment change is invalid!");
                                    bookingManagement.refTimeRow.setBackground(bookingManagement.refBackGround);
                                    bookingManagement.TEMP_ORDER = null;
                                } else {
                                    View confirmCancelDialog = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_confirm_dialog, null);
                                    Dialog cancelDialog = new Dialog(bookingManagement.getContext());
                                    TextView txtMessage = (TextView) confirmCancelDialog.findViewById(R.id.txtMessage);
                                    TextView lblUnselectTech = confirmCancelDialog.findViewById(R.id.lblUnselectTech);
                                    TextView lblEditCust = confirmCancelDialog.findViewById(R.id.lblEditCust);
                                    TextView txtMessage3 = confirmCancelDialog.findViewById(R.id.txtMessage3);

                                    Button btnNo = (Button) confirmCancelDialog.findViewById(R.id.btnNo);
                                    Button btnYes = (Button) confirmCancelDialog.findViewById(R.id.btnYes);
                                    txtMessage.setText("Are you sure to UPDATE this Appointment?");
                                    lblUnselectTech.setText(bookingManagement.TEMP_ORDER.getTech().getNickName() + " -> " + finalTimeSlots.getTech().getNickName());
                                    lblEditCust.setText(convertTo12Hour(bookingManagement.TEMP_ORDER.getTime()) + " -> " + convertTo12Hour(finalTimeSlots.getStartTimeStr()));
                                    txtMessage3.setText(DateUtil.convertDateToString(bookingManagement.TEMP_ORDER.getDate()) + " -> " + DateUtil.convertDateToString(bookingManagement.choosingDate));
                                    btnNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelDialog.dismiss();
                                            bookingManagement.TEMP_ORDER = null;
                                            bookingManagement.refTimeRow.setBackground(bookingManagement.refBackGround);
                                        }
                                    });

                                    btnYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelDialog.dismiss();
                                            bookingManagement.TEMP_ORDER.setTech(finalTimeSlots.getTech());
                                            bookingManagement.TEMP_ORDER.setTime(finalTimeSlots.getStartTimeStr());
                                            bookingManagement.TEMP_ORDER.setDate(bookingManagement.choosingDate);
                                            new UpdateApptTask(ApptBookingAdapter.this).execute(bookingManagement.TEMP_ORDER);
                                        }
                                    });

                                    cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    cancelDialog.setContentView(confirmCancelDialog);
                                    cancelDialog.getWindow().setLayout(1000, 460);
                                    cancelDialog.show();
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        } else {
            // An off or on-vacation tech gets a red header on light grey and no off-time dialog.
            lblTechNameHeader.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            lblTechNameHeader.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_border_light_gray_5));
        }

        // Footer label repeating the tech name below the grid.
        TextView lblTechName = new TextView(mContext);
        lblTechName.setTextSize(20);
        lblTechName.setGravity(Gravity.CENTER);
        lblTechName.setTextColor(Color.BLACK);
        lblTechName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        lblTechName.setText(tech.getNickName().toUpperCase());
        lblTechName.setBackground(ContextCompat.getDrawable(mContext, color_light));

        if (!listDays.contains(choosingDate.toUpperCase()) || onVacationTechIds.contains(tech.getId())) {
            // Grey block from open to close: 30 px plus 2 px per minute. Example: 9:00 to 19:00 is
            // 600 minutes, giving 1230 px, placed under the 50 px header.
            int height = 30 + (DateUtil.compareTime(timeClose, timeOpen) * 20 / 10 / 60000);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(0, 50, 0, 0);
            LinearLayout offDayLayout = new LinearLayout(mContext);
            offDayLayout.setBackground(ContextCompat.getDrawable(mContext, R.color.color_light_gray));
            offDayLayout.setOrientation(LinearLayout.VERTICAL);
            offDayLayout.setLayoutParams(layoutParams);
            offDayLayout.setPadding(0, 0, 0, 0);
            holder.techColumn.addView(offDayLayout);
            lblTechName.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            lblTechName.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_border_light_gray_5));
        }

        // The footer sits below the grid at 50 + 30 + 2 px per minute; the 9:00 to 19:00 example
        // puts it at 1280.
        double height = DateUtil.compareTime(timeClose, timeOpen) * 20 / 10 / 60000 + 30;
        height = oldMarginTop + height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
        layoutParams.setMargins(0, (int) height, 0, 0);
        lblTechName.setLayoutParams(layoutParams);
        holder.techColumn.addView(lblTechName);

        // A whole-day temporary block also colors the whole column background.
        if (isOffByDate)
            holder.techColumn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cell_temp_block_all_day));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for one tech column; techColumn is the RelativeLayout each bind clears and refills.
     */
    class TechViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout techColumn;

        TechViewHolder(View itemView) {
            super(itemView);
            techColumn = (RelativeLayout) itemView.findViewById(R.id.techLayout);
        }
    }

    /**
     * Replaces the fragment reference that binds, dialogs and tasks call into.
     */
    public void setFragmentReportManagement(FragmentBookingManagement bookingManagement) {
        this.bookingManagement = bookingManagement;
    }

    /**
     * Replaces the day's orders by reference. Nothing is redrawn here, so the columns show the new
     * orders only after they are bound again.
     */
    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }

    /**
     * Builds 56 slots, 14 hours × 4 quarters from the 08:00 base, 30 px per quarter: hour i,
     * quarter j starts at i × 120 + j × 30, so 10:15 is i 2, j 1, height 270. Every slot then
     * moves up by timeDiff × 30 so that opening time lands at 0, and earlier slots go negative.
     * The list stays in ascending height, which the busy and run-length walks rely on.
     */
    private void initTimeSlots(int timeDiff, Tech tech, List<TimeSlot> timeSlotList) {
        for (int i = 0; i < 14; i++) {
            for (int j = 0; j < 4; j++) {
                TimeSlot timeSlot = new TimeSlot();
                timeSlot.setTech(tech);
                timeSlot.setStartHeight((i * 60 * 2) + (j * 30));
                timeSlot.setStartTimeStr();
                timeSlotList.add(timeSlot);
            }
        }

        for (TimeSlot timeSlot : timeSlotList) {
            timeSlot.setStartHeight(timeSlot.getStartHeight() - (timeDiff * 30));
        }
    }

    private void updateBusyForTimeSlot(double height, double startHeightByMinute, Date bookingDate, List<TimeSlot> timeSlotList, int duration, Order finalOrder) {
        // busyHeightLeft counts the further slots to mark after the first hit. A whole number of
        // quarters needs one fewer than its count: 45 minutes gives 2 and 50 minutes gives 3.
        int busyHeightLeft = duration % 15 == 0 ? (duration / 15) - 1 : duration / 15;
        boolean temp = false;
        // Steps through the order's span in 30 px (15-minute) steps, scanning all slots in height
        // order on each pass. Trace for a 45-minute order at height 180 with height 90: pass 180
        // hits slot 180, then marks 210 and 240 as the scan goes on, using up the 2; passes 210
        // and 240 only hit slots that are already busy.
        for (double i = startHeightByMinute; i < startHeightByMinute + height; i += 30) {
            for (TimeSlot timeSlot : timeSlotList) {
                // Every slot's booking date is set to this order's date on each pass, not only the
                // slots it covers.
                timeSlot.setBookingDate(bookingDate);
                if (temp && busyHeightLeft > 0) {
                    busyHeightLeft--;
                    timeSlot.setBusy(true);
                    timeSlot.setBusyOrder(finalOrder);
                }
                if (timeSlot.getStartHeight() <= i && i < (timeSlot.getStartHeight() + 30)) {
                    // An order starting inside a slot, e.g. 5 minutes past the quarter, spills
                    // into one more slot, so the count grows by one.
                    if (timeSlot.getStartHeight() < i) {
                        busyHeightLeft++;
                    }
                    timeSlot.setBusy(true);
                    timeSlot.setBusyOrder(finalOrder);
                    temp = true;
                }
            }
        }
    }

    /**
     * Random techs: every slot may take the default duration. Others: each free slot counts 15
     * minutes for itself and every following free slot up to the first busy or cannot-book one.
     * Example: 10:00 and 10:15 free and 10:30 busy give 10:00 a run of 30 and 10:15 a run of 15;
     * with no blocker the run reaches the end of the grid.
     */
    private void updateMaxDurationForTimeSlot(Tech tech, List<TimeSlot> timeSlotList) {
        if (tech.getTechType() == Tech.TechType.RANDOM) {
            int maxDuration = bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration();
            for (TimeSlot timeSlot : timeSlotList) {
                timeSlot.setMaxDuration(maxDuration);
            }
        } else {
            for (TimeSlot timeSlot : timeSlotList) {
                if (timeSlot.isBusy() || timeSlot.isCanNotBook()) {
                    continue;
                }
                int max = 0;
                for (TimeSlot subTimeSlot : timeSlotList) {
                    if (subTimeSlot.getStartHeight() < timeSlot.getStartHeight()) {
                        continue;
                    }

                    if (subTimeSlot.isBusy() || subTimeSlot.isCanNotBook()) {
                        // The blocker also hands its busy order to this slot, which lets a move of
                        // that order start here.
                        timeSlot.setMaxDuration(max);
                        if (subTimeSlot.isBusy()) {
                            timeSlot.setBusyOrder(subTimeSlot.getBusyOrder());
                        }

                        // A run shorter than the minimum duration before an order that is neither
                        // completed nor cancelled makes the slot unbookable. Example: minimum 30
                        // and a run of 15 before an APPT order gives cell_cannot_book; before a
                        // blocked slot without an order the slot stays free.
                        if (max < bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                            if (subTimeSlot.getBusyOrder() != null) {
                                if (subTimeSlot.getBusyOrder().getStatus() != OrderStatus.COMPLETED && subTimeSlot.getBusyOrder().getStatus() != OrderStatus.CANCELLED) {
                                    timeSlot.setCanNotBook(true);
                                    timeSlot.setStyle(R.drawable.cell_cannot_book);
                                    timeSlot.setStyleOpacity("cell-cannot-book-opacity");
                                }
                            }
                        }
                        break;
                    } else {
                        max = max + 15;
                    }
                }
                if (max > 0) {
                    timeSlot.setMaxDuration(max);
                }
            }
        }
    }

    /**
     * Decides for each slot on the grid whether it is blocked, sets a style for some of the
     * reasons, and at the end marks free, non-busy slots cannot-book when any reason applies.
     * Checks in turn: salon open and close, tech working hours for the weekday, past times today,
     * past dates, today's excluded times, weekly off times, temporary ranges, salon day-offs and
     * salon closed weekdays.
     */
    public void updateBlock(List<TimeSlot> timeSlotList, String timeOpen, boolean isOffByDate, OffDay offDay) {

        for (TimeSlot timeSlot : timeSlotList) {
            // Slots above opening time are skipped and keep their flags.
            if (timeSlot.getStartHeight() < 0)
                continue;

            //Check Choose Date
            Calendar cal = Calendar.getInstance();
            cal.setTime(bookingManagement.choosingDate);
            // Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7; both the working-time
            // index and the day code below are derived from it.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            Calendar calTime = Calendar.getInstance();
            // Slot time is timeOpen plus getStartTime() × 15 minutes.
            calTime.setTime(DateUtil.formatStringToDate(timeOpen, "HH:mm"));
            calTime.add(Calendar.MINUTE, timeSlot.getStartTime() * 15);
            boolean isBlock = false;
            // A slot is blocked before opening or strictly after closing; one starting exactly at
            // closing time passes this check.
            if (calTime.getTime().before(openTime)) {
                isBlock = true;
            }
            if (calTime.getTime().after(closeTime)) {
                isBlock = true;
            }

            // Working times are read Monday first: Monday (2) maps to index 0, Saturday (7) to 5
            // and Sunday (1) to 6. Random techs and techs without working times skip this check.
            if (timeSlot.getTech().getTechType() != Tech.TechType.RANDOM && timeSlot.getTech().getWorkingTimes() != null && timeSlot.getTech().getWorkingTimes().size() > 0) {
                Calendar calOpen = Calendar.getInstance();
                Calendar calClose = Calendar.getInstance();

                if (dayOfWeek == 1) {
                    // Convert String to Date
                    calOpen.setTime(DateUtil.formatStringToDate(timeSlot.getTech().getWorkingTimes().get(6).getFromHour() + ":" + timeSlot.getTech().getWorkingTimes().get(6).getFromMinute(), "HH:mm"));
                    calClose.setTime(DateUtil.formatStringToDate(timeSlot.getTech().getWorkingTimes().get(6).getToHour() + ":" + timeSlot.getTech().getWorkingTimes().get(6).getToMinute(), "HH:mm"));
                } else {
                    calOpen.setTime(DateUtil.formatStringToDate(timeSlot.getTech().getWorkingTimes().get(dayOfWeek - 2).getFromHour() + ":" + timeSlot.getTech().getWorkingTimes().get(dayOfWeek - 2).getFromMinute(), "HH:mm"));
                    calClose.setTime(DateUtil.formatStringToDate(timeSlot.getTech().getWorkingTimes().get(dayOfWeek - 2).getToHour() + ":" + timeSlot.getTech().getWorkingTimes().get(dayOfWeek - 2).getToMinute(), "HH:mm"));
                }

                if (calTime.getTime().before(calOpen.getTime()))
                    isBlock = true;

                if (calTime.getTime().after(calClose.getTime()))
                    isBlock = true;
            }

            // Today, slots before the current HH:mm are blocked; both sides are compared as parsed
            // HH:mm times.
            if (DateUtil.getStartDate(bookingManagement.choosingDate).equals(DateUtil.getStartDate(new Date()))) {
                Calendar timeCurrent = Calendar.getInstance();
                timeCurrent.setTime(DateUtil.formatStringToDate(DateUtil.formatDate(new Date(), "HH:mm"), "HH:mm"));
                if (calTime.getTime().before(timeCurrent.getTime()))
                    isBlock = true;
            }

            // Any earlier date blocks every slot.
            if (DateUtil.getStartDate(bookingManagement.choosingDate).before(DateUtil.getStartDate(new Date()))) {
                isBlock = true;
            }

            if (DateUtil.getStartDate(bookingManagement.choosingDate).equals(DateUtil.getStartDate(new Date()))) {
                TimeUtil timeUtil = new TimeUtil();
                // Today's excluded times from TimeUtil are matched against the slot's HH:mm text.
                List<String> listTime = timeUtil.getExcludeTimeIfDateIsToday(DateUtil.formatDate(bookingManagement.choosingDate, "MM/dd/yyyy"));

                for (String time : listTime) {
                    String timeSlotTime = DateUtil.convertDatetoStringByPattern("HH:mm", calTime.getTime());
                    if (timeSlotTime.equals(time)) {
                        isBlock = true;
                    }
                }
            }
            // Weekday code for matching off times and open days, the same SUN to SAT codes the
            // working-day tests use.
            String day = "";
            switch (dayOfWeek) {
                case 1:
                    day = "SUN";
                    break;
                case 2:
                    day = "MON";
                    break;
                case 3:
                    day = "TUE";
                    break;
                case 4:
                    day = "WED";
                    break;
                case 5:
                    day = "THU";
                    break;
                case 6:
                    day = "FRI";
                    break;
                case 7:
                    day = "SAT";
                    break;
            }
            List<OpenHours> offTimes = timeSlot.getTech().getOffTimes();
            if (offTimes != null) {
                for (OpenHours offTime : offTimes) {
                    if (offTime.getDayOfWeek().equalsIgnoreCase(day)) {
                        // The window runs from 15 minutes before the off start to the off end,
                        // both exclusive, so it covers exactly the quarters inside. Example: off
                        // 12:00 to 13:00 opens at 11:45, so 12:00, 12:15, 12:30 and 12:45 block
                        // while 11:45 and 13:00 do not.
                        String timeOpenOff = offTime.getFromHour() + ":" + offTime.getFromMinute();
                        String timeCloseOff = offTime.getToHour() + ":" + offTime.getToMinute();
                        Calendar calOffOpen = Calendar.getInstance();
                        Calendar calOffClose = Calendar.getInstance();

                        // Convert String to Date
                        calOffOpen.setTime(DateUtil.formatStringToDate(timeOpenOff, "HH:mm"));
                        calOffOpen.add(Calendar.MINUTE, -15);
                        calOffClose.setTime(DateUtil.formatStringToDate(timeCloseOff, "HH:mm"));

                        if (calTime.getTime().before(calOffClose.getTime()) && calTime.getTime().after(calOffOpen.getTime())) {
                            isBlock = true;
                        }
                    }
                }
            }
            // The reasons so far share the cell_book_blocked style; the checks below set their own
            // style or none.
            if (isBlock) {
                timeSlot.setStyle(R.drawable.cell_book_blocked);
                timeSlot.setStyleOpacity("cell-block-book-opacity");
            }
            // Temporary ranges apply only when the day is not blocked whole; they use the same
            // window rule with their own temp-block style.
            if (!isOffByDate && offDay != null && offDay.getRanges() != null) {
                if (offDay.getRanges() != null && offDay.getRanges().size() > 0) {
                    List<OpenHours> offTimesTomporary = offDay.getRanges();
                    for (OpenHours hours : offTimesTomporary) {
                        String timeOpenOff = hours.getFromHour() + ":" + hours.getFromMinute();
                        String timeCloseOff = hours.getToHour() + ":" + hours.getToMinute();
                        Calendar calOffOpen = Calendar.getInstance();
                        Calendar calOffClose = Calendar.getInstance();

                        // Convert String to Date
                        calOffOpen.setTime(DateUtil.formatStringToDate(timeOpenOff, "HH:mm"));
                        calOffOpen.add(Calendar.MINUTE, -15);

                        calOffClose.setTime(DateUtil.formatStringToDate(timeCloseOff, "HH:mm"));

                        if (calTime.getTime().before(calOffClose.getTime()) && calTime.getTime().after(calOffOpen.getTime())) {
                            isBlock = true;
                            timeSlot.setStyle(R.drawable.cell_book_temp_block);
                            timeSlot.setStyleOpacity("cell-block-temp-book-opacity");
                        }
                    }
                }

            }
            // Salon day-offs are matched as MM/dd, so each entry applies to that date in every
            // year.
            ArrayList<String> listDaysOff = bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getDayOffs();
            String currentDate = new SimpleDateFormat("MM/dd", Locale.US).format(bookingManagement.choosingDate).toUpperCase();

            for (String day_off : listDaysOff) {
                if (day_off.equalsIgnoreCase(currentDate)) {
                    timeSlot.setStyle(R.drawable.cell_cannot_book);
                    timeSlot.setStyleOpacity("cell-block-temp-book-opacity");
                    isBlock = true;
                }
            }

            // A weekday disabled in the salon open hours blocks every slot; this check only sets
            // the flag, so the style from earlier checks stays.
            List<OpenHours> for_open_hours = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
            List<String> listDaysOpen = new ArrayList<>();
            for (OpenHours open : for_open_hours) {
                if (open.isEnable())
                    listDaysOpen.add(open.getDayOfWeek());
            }
            if (!listDaysOpen.contains(day)) {
                isBlock = true;
            }

            // Busy and already cannot-book slots keep their state, so in effect this step can only
            // add a block.
            if (!timeSlot.isCanNotBook() && !timeSlot.isBusy()) {
                timeSlot.setCanNotBook(isBlock);
            }
        }
    }

    /**
     * Picker for the off-time fields with 4 minute choices and hours from..to, shown through
     * TimeUtil.getDisplayTimes. It starts at the value an earlier pick stored in the field's tag;
     * text set elsewhere without a tag leaves the picker at its defaults.
     */
    private void showTimeDialog(final EditText edt, int from, int to) {
        final View pickerView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.time_picker_dialog, null);
        String minuteDisplays[] = {"00", "15", "30", "45"};
        NumberPicker pickerMinute = pickerView.findViewById(R.id.picker_minute);
        pickerMinute.setMinValue(0);
        pickerMinute.setMaxValue(minuteDisplays.length - 1);
        pickerMinute.setDisplayedValues(minuteDisplays);

        NumberPicker pickerHour = pickerView.findViewById(R.id.picker_hour);
        pickerHour.setMinValue(from);
        pickerHour.setMaxValue(to);
        pickerHour.setDisplayedValues(TimeUtil.getDisplayTimes(from, to));
        pickerHour.setMinimumWidth(100);

        if (edt.getTag() != null && !TextUtils.isEmpty(edt.getTag().toString())) {
            try {
                String time = edt.getTag().toString();
                // The tag holds 24-hour H:mm text from an earlier pick; any AM or PM suffix is
                // stripped before splitting.
                time = time.replace(" AM", "").replace(" PM", "");
                String defaults[] = time.split(":");
                pickerHour.setValue(NumberUtil.parseInt(defaults[0]));
                // Minute text other than 00, 15 or 30 selects 45.
                if (defaults[1].equals(minuteDisplays[0])) {
                    pickerMinute.setValue(0);
                } else if (defaults[1].equals(minuteDisplays[1])) {
                    pickerMinute.setValue(1);
                } else if (defaults[1].equals(minuteDisplays[2])) {
                    pickerMinute.setValue(2);
                } else {
                    pickerMinute.setValue(3);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        TextView txtTitle = new TextView(bookingManagement.getContext());
        txtTitle.setText("Select Time");
        txtTitle.setPadding(20, 20, 20, 20);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setCompoundDrawablePadding(30);
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        txtTitle.setTextSize(20);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingManagement.getContext(), AlertDialog.THEME_TRADITIONAL);
        alertDialog.setCustomTitle(txtTitle);
        alertDialog.setView(pickerView);
        alertDialog.setPositiveButton("OK", (dialog, id) -> {

            // Builds 24-hour text, e.g. hour 14 and minute index 1 give 14:15; the field shows
            // TimeUtil.getDisplayTime of it and its tag keeps the raw text.
            int minuteIndexSelected = pickerMinute.getValue();
            int minute = NumberUtil.parseInt(minuteDisplays[minuteIndexSelected]);
            String minuteResult = minute < 10 ? "0" + minute : minute + "";
            int hourdisplay = pickerHour.getValue();
            String result = hourdisplay + ":" + minuteResult;
            edt.setText(TimeUtil.getDisplayTime(result));
            edt.setTag(result);
        }).setNegativeButton("CANCEL ", (dialog, id) -> {
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts H:mm text to 12-hour text by the hour alone, keeping the minute text: 9:05 gives
     * 9:05 AM, 12:00 gives 12:00 PM and 13:30 gives 1:30 PM. Hours under 12 keep their digits as
     * given, so 09:05 stays 09:05 AM.
     */
    public static String convertTo12Hour(String time) {
        String[] split = time.split(":");
        if (Integer.parseInt(split[0]) < 12) {
            return split[0] + ":" + split[1] + " AM";
        } else if (Integer.parseInt(split[0]) > 12) {
            return Integer.parseInt(split[0]) - 12 + ":" + split[1] + " PM";
        } else {
            return split[0] + ":" + split[1] + " PM";
        }
    }

    /**
     * Message dialog with a CONFIRMATION title, 700 px wide, closed only by its OK button; used
     * for off-time validation and the UpdateTech success message.
     */
    public void showDialog(String message) {
        final Dialog dialog = new Dialog(bookingManagement.getContext());
        View errorView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_validate_dialog, null);
        Button btnOK = (Button) errorView.findViewById(R.id.btnOK);
        TextView lblErrorTitle = (TextView) errorView.findViewById(R.id.txtTitle);
        lblErrorTitle.setText("CONFIRMATION");
        TextView txtMessage = (TextView) errorView.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(errorView);
        dialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Parses 12-hour text such as 1:30 PM with hh:mm a in the default locale and formats it as
     * HH:mm, here 13:30.
     */
    public static String convertTo24Hour(String time) {
        DateFormat df = new SimpleDateFormat("hh:mm a");
        Date d = null;
        try {
            d = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        String output = outputFormat.format(d);
        return output;
    }

    /**
     * Asks before cancelling. On OK the cancel is sent in the background, the order is marked
     * cancelled in listApptDetails at once and the group list is refreshed. It relies on
     * renderApptGroupDetailsDialog having set listApptDetails and adapterGroupApptDetail.
     */
    private void cancelAppt(Order order) {
        final Dialog dialog = new Dialog(bookingManagement.getContext());
        View errorView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) errorView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) errorView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) errorView.findViewById(R.id.txtMessage);
        TextView lblErrorTitle = (TextView) errorView.findViewById(R.id.txtTitle);
        lblErrorTitle.setText("  " + "Confirmation");
        txtMessage.setText("Are you sure to CANCEL this appointment?");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(errorView);
        dialog.setCanceledOnTouchOutside(false);
        btnCancel.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
        btnOK.setOnClickListener(v1 -> {
            // The task is started before the local list is edited; both changes happen without
            // waiting for the database result.
            new ApptBookingAdapter.CancelApptTask(this).execute(order);
            for (Order subOrder : listApptDetails) {
                if (Objects.equals(subOrder.getId(), order.getId())) {
                    subOrder.setStatus(OrderStatus.CANCELLED);
                }
            }

            adapterGroupApptDetail.setOrders(listApptDetails);
            adapterGroupApptDetail.notifyDataSetChanged();
            if (editApptDialog != null && editApptDialog.isShowing()) {
                editApptDialog.dismiss();
            }
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Action dialog for one order with cancel, reminder, edit and check-in. Offline it shows a
     * warning and opens nothing, and each button checks the network again on tap because the state
     * can change while the dialog is open.
     */
    public void renderActionDialog(Order order) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            bookingManagement.showDialog(bookingManagement.getString(R.string.warning), bookingManagement.getContext().getString(R.string.network_turn_off));
            return;
        }
        final View dialogView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.layout_edit_appt_dialog_in_report, null);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        bookingManagement.setButtonEffect(btnCancel, R.color.color_blue);
        btnCancel.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                bookingManagement.showDialog(bookingManagement.getString(R.string.warning), bookingManagement.getContext().getString(R.string.network_turn_off));
            } else
                cancelAppt(order);
        });
        Button btnReminder = dialogView.findViewById(R.id.btnReminder);
        bookingManagement.setButtonEffect(btnReminder, R.color.color_blue);
        btnReminder.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                bookingManagement.showDialog(bookingManagement.getString(R.string.warning), bookingManagement.getContext().getString(R.string.network_turn_off));
            } else {
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                reminderAppointment(order);
            }
        });
        Button btnEdit = (Button) dialogView.findViewById(R.id.btnEdit);
        bookingManagement.setButtonEffect(btnEdit, R.color.color_blue);
        btnEdit.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                bookingManagement.showDialog(bookingManagement.getString(R.string.warning), bookingManagement.getContext().getString(R.string.network_turn_off));
            } else {
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                if (groupDetailDialog != null && groupDetailDialog.isShowing())
                    groupDetailDialog.dismiss();

                // Edit opens the multi-tech or the group editor by the order's flag, only for an
                // order with a customer and with booking management enabled; otherwise the open
                // dialogs just close.
                if (order.getMultiTech()) {
                    if (order.getCustomer() != null) {
                        if (bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                            bookingManagement.displayMultiTech(order);
                        }
                    }
                } else {
                    if (order.getCustomer() != null) {
                        if (bookingManagement.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                            bookingManagement.displayBookingGroup(order);
                        }
                    }
                }
            }
        });

        Button btnCheckIn = (Button) dialogView.findViewById(R.id.btnCheckIn);
        bookingManagement.setButtonEffect(btnCheckIn, R.color.color_blue);
        btnCheckIn.setOnClickListener(v -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                bookingManagement.showDialog(bookingManagement.getString(R.string.warning), bookingManagement.getContext().getString(R.string.network_turn_off));
            } else {
                if (editApptDialog != null && editApptDialog.isShowing())
                    editApptDialog.dismiss();
                if (groupDetailDialog != null && groupDetailDialog.isShowing())
                    groupDetailDialog.dismiss();

                toGuestListAppointment(order);
            }
        });

        // Check-in is offered only on the order's own day, compared as MM/dd/yyyy text.
        if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", order.getDate()).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
            btnCheckIn.setEnabled(false);
            btnCheckIn.setAlpha(0.5f);
        }

        // Both switch buttons are disabled and dimmed here.
        Button btnSwitchToGroup = (Button) dialogView.findViewById(R.id.btnSwitchToGroup);
        btnSwitchToGroup.setEnabled(false);
        btnSwitchToGroup.setAlpha(0.3f);
        Button btnSwitchToMulti = (Button) dialogView.findViewById(R.id.btnSwitchToMulti);
        btnSwitchToMulti.setEnabled(false);
        btnSwitchToMulti.setAlpha(0.3f);

        // Stored in the field so the action buttons and cancelAppt can close it.
        editApptDialog = new Dialog(bookingManagement.getContext());
        editApptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editApptDialog.setContentView(dialogView);
        editApptDialog.show();
        editApptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = editApptDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = -150;
        editApptDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a group's sub-orders with cancel-all and check-in-all, both of which act on
     * parentOrder through UpdateApptGroupTask. The fragment's sync flag keeps a second
     * check-in-all from starting while one is pending; showing or dismissing the dialog and
     * answering NO clear it.
     */
    private void renderApptGroupDetailsDialog(List<Order> lisApptDetails) {
        View dialogView = LayoutInflater.from(bookingManagement.getContext()).inflate(R.layout.appt_group_detail_dialog, null);
        TextView txtDate = (TextView) dialogView.findViewById(R.id.txtDate);
        Button btnCancelAll = (Button) dialogView.findViewById(R.id.btnCancelAll);
        Button btnCheckInAll = (Button) dialogView.findViewById(R.id.btnCheckInAll);

        if (!TYPE.equalsIgnoreCase("GROUP DETAILS")) {
            btnCheckInAll.setVisibility(View.GONE);
        }
        txtDate.setText(TYPE);

        // Cancel-all does not check the sync flag; YES closes the dialog and cancels the parent
        // through the group update.
        btnCancelAll.setOnClickListener(v -> new AlertDialog.Builder(bookingManagement.getContext())
                .setTitle("Confirmation")
                .setMessage("Are you sure to Cancel All this Group?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton("YES", (dialog, id) -> {
                    groupDetailDialog.dismiss();
                    parentOrder.setStatus(OrderStatus.CANCELLED);
                    new ApptBookingAdapter.UpdateApptGroupTask(this).execute(parentOrder);

                })
                .setNegativeButton("NO", (dialog, id) -> {
                    bookingManagement.sync.set(false);
                })
                .show());

        btnCheckInAll.setOnClickListener(v -> {
            if (bookingManagement.sync.get())
                return;
            bookingManagement.sync.set(true);
            new AlertDialog.Builder(bookingManagement.getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to Checkin All this Group?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (dialog, id) -> {
                        groupDetailDialog.dismiss();
                        // Check-in-all puts the parent into WI with the current time as its
                        // walk-in time.
                        parentOrder.setStatus(OrderStatus.WI);
                        parentOrder.setWiTime(new Date());
                        new ApptBookingAdapter.UpdateApptGroupTask(this).execute(parentOrder);

                    })
                    .setNegativeButton("NO", (dialog, id) -> {
                        bookingManagement.sync.set(false);
                    })
                    .show();
        });

        ListView lvDetails = (ListView) dialogView.findViewById(R.id.lvDetails);
        // A single sub-order dated other than today is enough to disable check-in-all.
        for (Order subAppt : lisApptDetails) {
            if (!DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", subAppt.getDate()).equals(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()))) {
                btnCheckInAll.setEnabled(false);
                btnCheckInAll.setAlpha(0.5f);
            }
        }
        // Stored for cancelAppt and the status tasks, which edit and refresh this list through
        // adapterGroupApptDetail.
        listApptDetails = lisApptDetails;
        adapterGroupApptDetail = new ReportApptGroupDetailAdapter(bookingManagement.getContext(), listApptDetails);
        adapterGroupApptDetail.setApptBookingAdapter(this);
        lvDetails.setAdapter(adapterGroupApptDetail);
        groupDetailDialog = new Dialog(bookingManagement.getContext());
        groupDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDetailDialog.setContentView(dialogView);
        groupDetailDialog.setOnShowListener(arg0 -> {
            bookingManagement.sync.set(false);
        });
        // Closing the dialog always clears sync and reloads the board, whatever was done inside
        // it.
        groupDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bookingManagement.sync.set(false);
                bookingManagement.reloadData();
            }
        });
        groupDetailDialog.show();
        groupDetailDialog.getWindow().setLayout(1300, 600);
    }

    private void reminderAppointment(Order order) {
        // Sends only the order id; the reminder itself is handled by the order model.
        new ApptBookingAdapter.ReminderApptTask(this).execute(order.getId());
    }

    /**
     * Check-in sets WI with walk-in, order and modified times of now. The sync flag makes a second
     * tap do nothing until the task's onPostExecute clears it.
     */
    private void toGuestListAppointment(Order order) {
        if (bookingManagement.sync.get())
            return;
        bookingManagement.sync.set(true);
        order.setStatus(OrderStatus.WI);
        order.setWiTime(new Date());
        order.setOrderDate(new Date());
        order.setLastModifiedDate(new Date());
        new ApptBookingAdapter.UpdateStatusOrderTask(this).execute(order);
    }

    /**
     * Saves a status change made by check-in. The adapter is held through a WeakReference so the
     * task does not keep it alive, and each step returns quietly when it is gone.
     */
    static class UpdateStatusOrderTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<ApptBookingAdapter> reportApptByGroupWeakReference;

        UpdateStatusOrderTask(ApptBookingAdapter fragment) {
            reportApptByGroupWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return null;
            }
            try {
                Order order = params[0];
                // The group list is updated only after the save returns without an exception, so
                // it shows WI only for an order the database accepted.
                fragment.bookingManagement.mDatabase.getOrderModel().updateOrder(order);
                // Mark the matching entry of the group detail list as checked in
                for (Order subOrder : fragment.listApptDetails) {
                    if (Objects.equals(subOrder.getId(), order.getId())) {
                        subOrder.setStatus(OrderStatus.WI);
                        subOrder.setWiTime(new Date());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.hideProcessing();
            // Success refreshes the group list, or closes the group dialog when that list is
            // empty; failure shows a warning and reloads the board. sync is cleared in both cases.
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.bookingManagement.requiredFieldInForm("The appointment has been updated successfully.");
                if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                    fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                    fragment.adapterGroupApptDetail.notifyDataSetChanged();
                } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty() && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                    fragment.groupDetailDialog.dismiss();
                }
            } else if (Objects.equals(result, Boolean.FALSE)) {
                fragment.bookingManagement.showDialog(fragment.bookingManagement.getString(R.string.warning), "The appointment could not be updated.");
                fragment.bookingManagement.reloadData();
            }
            cancel(true);
            fragment.bookingManagement.sync.set(false);
        }
    }

    /**
     * Sends a reminder for an order id; only success shows a message, while a failure just hides
     * the progress indicator.
     */
    static class ReminderApptTask extends AsyncTask<Long, Void, Boolean> {
        private WeakReference<ApptBookingAdapter> reportApptByGroupWeakReference;

        ReminderApptTask(ApptBookingAdapter fragment) {
            reportApptByGroupWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return null;
            }
            try {
                Long orderID = params[0];
                fragment.bookingManagement.mDatabase.getOrderModel().reminderAppointment(orderID);
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.bookingManagement.showDialog(fragment.bookingManagement.getString(R.string.information), "The reminder has been sent successfully.");
            }
            cancel(true);
            fragment.bookingManagement.sync.set(false);
        }
    }

    /**
     * Cancels an order, setting its interest to cancel order from APPT and its status to CANCELLED
     * before the update.
     */
    static class CancelApptTask extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<ApptBookingAdapter> reportApptByGroupWeakReference;

        CancelApptTask(ApptBookingAdapter fragment) {
            reportApptByGroupWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... params) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return null;
            }
            try {
                Order order = params[0];
                order.setInterest("cancel order from APPT");
                order.setStatus(OrderStatus.CANCELLED);
                fragment.bookingManagement.mDatabase.getOrderModel().updateOrder(order);
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means the adapter was gone before the background step ran, so nothing
            // more is done.
            if (result == null) {
                return;
            }
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                fragment.bookingManagement.requiredFieldInForm("The appointment has been updated successfully.");
                if (fragment.listApptDetails != null && !fragment.listApptDetails.isEmpty()) {
                    fragment.adapterGroupApptDetail.setOrders(fragment.listApptDetails);
                    fragment.adapterGroupApptDetail.notifyDataSetChanged();
                } else if (fragment.listApptDetails != null && fragment.listApptDetails.isEmpty() && fragment.groupDetailDialog != null && fragment.groupDetailDialog.isShowing()) {
                    fragment.groupDetailDialog.dismiss();
                }
            }
            cancel(true);
            fragment.bookingManagement.sync.set(false);
        }
    }


    /**
     * Applies the parent's status to the whole group through the order model and receives the
     * group's orders back.
     */
    static class UpdateApptGroupTask extends AsyncTask<Order, Void, List<Order>> {
        private WeakReference<ApptBookingAdapter> reportApptByGroupWeakReference;

        UpdateApptGroupTask(ApptBookingAdapter fragment) {
            reportApptByGroupWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        public List<Order> doInBackground(Order... params) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return null;
            }
            List<Order> listOrders = new ArrayList<>();
            try {
                Order order = params[0];
                // On an exception null is returned, so listApptDetails is kept.
                listOrders = fragment.bookingManagement.mDatabase.getOrderModel().updateGroupAppointmentByGroup(order);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return listOrders;
        }

        @Override
        public void onPostExecute(List<Order> result) {
            ApptBookingAdapter fragment = reportApptByGroupWeakReference.get();
            if (fragment == null) {
                return;
            }
            // sync is cleared first. On success the returned list and a fresh group adapter
            // replace the old ones; otherwise a warning is shown. The board reloads in both cases.
            fragment.bookingManagement.sync.set(false);
            if (result != null) {
                fragment.listApptDetails = result;
                fragment.adapterGroupApptDetail = new ReportApptGroupDetailAdapter(fragment.bookingManagement.getContext(), fragment.listApptDetails);
            } else {
                fragment.bookingManagement.showDialog(fragment.bookingManagement.getString(R.string.warning), "The group could not be updated.");
            }
            fragment.bookingManagement.hideProcessing();
            fragment.bookingManagement.reloadData();
        }
    }

    /**
     * Loads a group by its group id. The first returned order is taken as the parent and removed,
     * and the rest feed the dialog. An exception leaves an empty list, which is handled like an
     * empty group: sync is cleared and no dialog opens.
     */
    static class GetAllApptGroupDetailTask extends AsyncTask<Long, Void, List<Order>> {
        private WeakReference<ApptBookingAdapter> reportAllByListWeakReference;

        GetAllApptGroupDetailTask(ApptBookingAdapter fragment) {
            reportAllByListWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            ApptBookingAdapter fragment = reportAllByListWeakReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Long... params) {
            ApptBookingAdapter fragment = reportAllByListWeakReference.get();
            if (fragment == null) {
                return null;
            }
            List<Order> listOrders = new ArrayList<>();
            try {
                Long orderID = params[0];
                listOrders = fragment.bookingManagement.mDatabase.getOrderModel().getGroupAppointmentByGroup(orderID, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return listOrders;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            ApptBookingAdapter fragment = reportAllByListWeakReference.get();
            if (fragment == null) {
                return;
            }
            if (result != null && !result.isEmpty()) {
                fragment.parentOrder = result.get(0);
                result.remove(0);
                fragment.renderApptGroupDetailsDialog(result);

            } else
                fragment.bookingManagement.sync.set(false);

            fragment.bookingManagement.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Saves a moved appointment. The database is called only when online and when the order has an
     * id; otherwise the changed order comes back unsaved, and the board still reloads and the pick
     * is cleared.
     */
    private static class UpdateApptTask extends AsyncTask<Order, Void, Order> {
        private WeakReference<ApptBookingAdapter> mReference;

        public UpdateApptTask(ApptBookingAdapter activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            ApptBookingAdapter fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            fragment.bookingManagement.showProcessing();
        }

        @Override
        public Order doInBackground(Order... params) {
            ApptBookingAdapter fragment = mReference.get();
            Order order = params[0];
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                if (order.getId() != null) {
                    order = fragment.bookingManagement.mDatabase.getOrderModel().updateOrder(order);

                }
            }
            return order;
        }

        @Override
        public void onPostExecute(Order result) {
            ApptBookingAdapter fragment = mReference.get();
            // A null result from updateOrder ends here, before the progress is hidden and before
            // TEMP_ORDER is cleared.
            if (result == null) {
                return;
            }
            fragment.bookingManagement.hideProcessing();
            fragment.bookingManagement.reloadData();
            fragment.bookingManagement.TEMP_ORDER = null;
        }
    }

    /**
     * Saves the tech with its temporary blocks. On an error a failure message is shown, and the
     * reload still runs.
     */
    static class UpdateTech extends AsyncTask<Tech, Void, Tech> {
        private WeakReference<ApptBookingAdapter> techTipWeakReference;

        UpdateTech(ApptBookingAdapter fragment) {
            techTipWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            ApptBookingAdapter fragment = techTipWeakReference.get();
            if (fragment == null) {

            }
        }

        @Override
        public Tech doInBackground(Tech... techs) {
            ApptBookingAdapter fragment = techTipWeakReference.get();
            if (fragment == null) {
                return null;
            }
            Tech tech = techs[0];
            try {
                // The tech is saved together with the temporary block just stored on it; any
                // exception turns into a null result.
                fragment.bookingManagement.mDatabase.getTechModel().updateTech(tech);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return tech;
        }

        @Override
        public void onPostExecute(Tech success) {
            ApptBookingAdapter fragment = techTipWeakReference.get();
            if (fragment == null) {
                return;
            }
            if (success == null) {
                fragment.bookingManagement.showDialog(fragment.bookingManagement.getString(R.string.warning), "The temporary block could not be updated.");
            } else
                fragment.showDialog("Tech " + "'" + success.getNickName() + "'" + " has been updated temporarily block SUCCESSFULLY.");
            // The board reloads whether or not the save succeeded, so the column redraws from the
            // stored data.
            fragment.bookingManagement.reloadData();
        }
    }
}
