/*
 * Shows appointment time slots as tappable labels, one row per TimeUnit, and turns a tap into a
 * confirmed time that goes back to whichever booking screen or nested adapter the setters wired
 * in. getView inflates a row and formats the slot's 24-hour time for display. It then attaches a
 * click listener and greys out or blanks slots named in the exclusion lists, the duration list or
 * the vacation flag. On a tap the listener walks a fixed series of targets, and each target that
 * is set opens its own OK/Cancel dialog. Fragment targets share a sync flag with this adapter,
 * which is held while their dialog is open and released on OK, Cancel or any dismissal.
 */
package com.telrolio.app.adapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingByGroup;
import com.telrolio.app.fragment.appt.FragmentBookingByTech;
import com.telrolio.app.fragment.appt.FragmentBookingGroup;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.fragment.appt.FragmentBookingMultiTech;
import com.telrolio.app.fragment.appt.FragmentBookingSingle;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TimeUnit;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers build it with the slot list, then call the setters for the screen in use. A target field
 * left null just skips its branch in the click listener. The exclusion lists and the vacation flag
 * are read when each row is bound, so changing them affects only rows bound afterwards.
 */
public class TimeApptAdapter extends BaseAdapter {
    /**
     * Slots shown, in list order, one row each. The caller's list is kept as given, so later
     * changes to it show up on the next count or bind.
     */
    private List<TimeUnit> lstTime;
    private LayoutInflater inflater;
    private Context mContext;
    private ApptGroupAdapter apptGroupAdapter;
    private ApptMultiTechAdapter apptMultiTechAdapter;
    /**
     * Times, in the same string form TimeUnit.getTime() returns, that are drawn with the busy
     * background and disabled. Matching is exact string equality through contains.
     */
    private List<String> lstExcludedTime = new ArrayList<>();
    /**
     * Times whose label is blanked and disabled. Their background is left as the layout draws it.
     */
    private List<String> lstDurationsTime = new ArrayList<>();
    /**
     * A second busy list, handled exactly like lstExcludedTime. A time found in either list is
     * greyed out and disabled.
     */
    private List<String> lstExcludedTime2 = new ArrayList<>();

    /**
     * When true, every slot is disabled with the alternate busy background, whatever the lists
     * hold.
     */
    private boolean onVacation = false;

    /**
     * Handed, together with the chosen time, to the nested group and multi-tech adapters. It may
     * still be null there if it was never set.
     */
    Tech selectedTech;
    Boolean isDisplayTimeAppt;
    /**
     * Each booking fragment exposes a sync flag that the click listener reads and sets before
     * showing its dialog. While the flag is set, further taps skip that fragment's branch, so a
     * second dialog for the same fragment cannot open on top of the first.
     */
    FragmentBookingByTech fragmentAppointment;
    FragmentBookingSingle fragmentBookingSingle;
    private FragmentBookingMultiTech fragmentBookingMultiTech;
    FragmentBookingByGroup fragmentBookingByGroup;
    FragmentBookingGroup fragmentBookingGroup;
    FragmentBookingManagement fragmentBookingManagement;

    /**
     * Enclosing dialog, if any. It is closed after a time is confirmed, so the picker and the
     * confirmation close together.
     */
    private Dialog mDialog;

    /**
     * The inflater is taken from the context once and reused for every row. The same context also
     * builds the confirmation dialogs, so it has to be one that can show a Dialog.
     */
    public TimeApptAdapter(Context pContext, List<TimeUnit> pTimes) {
        this.mContext = pContext;
        this.lstTime = pTimes;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setDisplayTimeAppt(Boolean displayTimeAppt) {
        isDisplayTimeAppt = displayTimeAppt;
    }

    /**
     * Read in getView, so it only affects rows bound after the call.
     */
    public void setOnVacation(boolean onVacation) {
        this.onVacation = onVacation;
    }

    public Tech getSelectedTech() {
        return selectedTech;
    }

    public void setSelectedTech(Tech selectedTech) {
        this.selectedTech = selectedTech;
    }

    public void setFragmentBookingByGroup(FragmentBookingByGroup fragmentBookingByGroup) {
        this.fragmentBookingByGroup = fragmentBookingByGroup;
    }

    public void setFragmentBookingGroup(FragmentBookingGroup fragmentBookingGroup) {
        this.fragmentBookingGroup = fragmentBookingGroup;
    }

    public void setFragmentAppointment(FragmentBookingByTech fragmentAppointment) {
        this.fragmentAppointment = fragmentAppointment;
    }

    public void setFragmentBookingSingle(FragmentBookingSingle fragmentBookingSingle) {
        this.fragmentBookingSingle = fragmentBookingSingle;
    }

    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    /**
     * The list is stored as given, and getView calls contains on it for every row, so it must not
     * be null.
     */
    public void setLstDurationsTime(List<String> lstDurationsTime) {
        this.lstDurationsTime = lstDurationsTime;
    }

    /**
     * Whichever dialog is given here is dismissed after OK in each branch, before the confirmation
     * dialog itself closes.
     */
    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    /**
     * Stored as given, not copied; getView calls contains on it for every row, so it must not be
     * null.
     */
    public void setLstExcludedTime(List<String> lstExcludedTime) {
        this.lstExcludedTime = lstExcludedTime;
    }

    public void setLstExcludedTime2(List<String> lstExcludedTime2) {
        this.lstExcludedTime2 = lstExcludedTime2;
    }

    public ApptGroupAdapter getApptGroupAdapter() {
        return apptGroupAdapter;
    }

    /**
     * Setting a nested group adapter adds a branch whose OK calls its setIndiTime with the slot
     * time and selectedTech.
     */
    public void setApptGroupAdapter(ApptGroupAdapter apptGroupAdapter) {
        this.apptGroupAdapter = apptGroupAdapter;
    }

    /**
     * Setting a nested multi-tech adapter adds a branch whose OK calls its setIndiTime with the
     * slot time and selectedTech.
     */
    public void setApptMultiTechAdapter(ApptMultiTechAdapter apptMultiTechAdapter) {
        this.apptMultiTechAdapter = apptMultiTechAdapter;
    }

    public void setFragmentBookingMultiTech(FragmentBookingMultiTech fragmentBookingMultiTech) {
        this.fragmentBookingMultiTech = fragmentBookingMultiTech;
    }

    @Override
    public int getCount() {
        // One row per slot; an empty list yields no rows.
        return lstTime.size();
    }

    @Override
    public TimeUnit getItem(int position) {
        // Positions outside the list throw, as List.get does.
        return lstTime.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is overwritten. No label
        // text, background or enabled state from an earlier slot carries over into this one.
        view = inflater.inflate(R.layout.adapter_time, null);
        TimeUnit timetemp = getItem(index);
        TextView tv = (TextView) view.findViewById(R.id.tvTime);
        AbstractFragment.setButtonEffect(tv);
        // The label is reformatted only when the time passes validate24Hours; otherwise it keeps
        // the layout's own text. The HH:mm input is rendered with the 12-hour pattern h:mm, so
        // 14:30 shows as 2:30 and 09:05 as 9:05.
        if (DateUtil.validate24Hours(timetemp.getTime()))
            tv.setText(DateUtil.convertDatetoStringByPattern("h:mm", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm")));

        // The branches below are separate ifs, not else-ifs, checked in a fixed order. Each target
        // that is set opens its own dialog, so with more than one target set, a single tap opens
        // several dialogs.
        tv.setOnClickListener(v -> {
            // The flag is tested and then set before any dialog work, so taps that land while this
            // fragment's dialog is open fall through this branch.
            if (fragmentBookingByGroup != null && !fragmentBookingByGroup.sync.get()) {
                fragmentBookingByGroup.sync.set(true);
                // Stays empty when the time fails validation. The bold span then covers zero
                // characters, from 24 to 24.
                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                // The fixed prefix up to and including the opening quote is exactly 24 characters,
                // so index 24 is the first character of the time. For a 7-character time such as
                // 2:30 PM, the bold span runs from 24 to 31. Rewording the prefix means changing
                // the 24 in every branch.
                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                // Inflated with no parent, because the dialog supplies the window that hosts it.
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                // The no-title feature has to be requested before setContentView, or the framework
                // throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                // Taps outside the dialog do not close it. It closes through the buttons or Back.
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel clears the flag directly, and the dismiss listener below clears
                        // it again.
                        dialog.dismiss();
                        if (fragmentBookingByGroup != null)
                            fragmentBookingByGroup.sync.set(false);
                    }
                });
                // OK hands over the raw stored time string, not the 12-hour text shown in the
                // dialog.
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    if (fragmentBookingByGroup != null) {
                        fragmentBookingByGroup.setDisplayTime(ti);
                        fragmentBookingByGroup.sync.set(false);
                    }

                    // The enclosing picker, when set, is closed first, then the confirmation
                    // dialog.
                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                // Every way the dialog can close, Back included, clears the flag, so the fragment
                // does not stay locked once the dialog is gone.
                dialog.setOnDismissListener(dialog1 -> {
                    if (fragmentBookingByGroup != null)
                        fragmentBookingByGroup.sync.set(false);
                });
                // Window gravity and size are set after show(): centred, a fixed width of 700
                // pixels, and a height that wraps the content.
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // Same steps as the branch above, guarded and released through fragmentBookingGroup's
            // own flag. Here OK calls its setDisplayTime with the raw time.
            if (fragmentBookingGroup != null && !fragmentBookingGroup.sync.get()) {
                fragmentBookingGroup.sync.set(true);
                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (fragmentBookingGroup != null)
                            fragmentBookingGroup.sync.set(false);
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    if (fragmentBookingGroup != null) {
                        fragmentBookingGroup.setDisplayTime(ti);
                        fragmentBookingGroup.sync.set(false);
                    }

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                dialog.setOnDismissListener(dialog1 -> {
                    if (fragmentBookingGroup != null)
                        fragmentBookingGroup.sync.set(false);
                });
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // This branch checks no sync flag, so each tap opens a new dialog, and Cancel only
            // dismisses it.
            if (apptGroupAdapter != null) {
                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    // The nested adapter gets both the raw time and the tech set through
                    // setSelectedTech.
                    if (apptGroupAdapter != null) apptGroupAdapter.setIndiTime(ti, selectedTech);

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // Same steps as the group adapter branch, with no flag check. OK reports the time and
            // selectedTech to the multi-tech adapter.
            if (apptMultiTechAdapter != null) {
                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    if (apptMultiTechAdapter != null) apptMultiTechAdapter.setIndiTime(ti, selectedTech);

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // Branch for the by-tech fragment, guarded by its own sync flag.
            if (fragmentAppointment != null && !fragmentAppointment.sync.get()) {

                fragmentAppointment.sync.set(true);

                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (fragmentAppointment != null)
                            fragmentAppointment.sync.set(false);
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    if (fragmentAppointment != null) {
                        // The fragment receives the raw HH:mm string before its flag is released.
                        fragmentAppointment.displayTimeAppt(ti);
                        fragmentAppointment.sync.set(false);
                    }

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                dialog.setOnDismissListener(dialog1 -> {
                    if (fragmentAppointment != null)
                        fragmentAppointment.sync.set(false);
                });
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // Branch for the management fragment: the flag is held while the dialog is open.
            if (fragmentBookingManagement != null && !fragmentBookingManagement.sync.get()) {

                fragmentBookingManagement.sync.set(true);

                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (fragmentBookingManagement != null)
                            fragmentBookingManagement.sync.set(false);
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    String[] timetemp1 = ti.split(":");
                    String t = NumberUtil.parseInt(timetemp1[0]) % 12 + ":" + timetemp1[1] + " " + (NumberUtil.parseInt(timetemp1[0]) >= 12 ? "PM" : "AM");

                    // OK releases the flag and then closes the enclosing and confirmation dialogs.
                    if (fragmentBookingManagement != null) {
                        fragmentBookingManagement.sync.set(false);
                    }

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                // Releases the flag however the dialog closes, matching the other fragment
                // branches.
                dialog.setOnDismissListener(dialog1 -> {
                    if (fragmentBookingManagement != null)
                        fragmentBookingManagement.sync.set(false);
                });
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            // Branch for the single-booking fragment, guarded by its own sync flag.
            if (fragmentBookingSingle != null && !fragmentBookingSingle.sync.get()) {
                fragmentBookingSingle.sync.set(true);
                String timetemp2 = "";
                if (DateUtil.validate24Hours(timetemp.getTime()))
                    timetemp2 = DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(timetemp.getTime(), "HH:mm"));

                String text = "Are you sure to select \"" + timetemp2 + "\" for appointment ?";
                SpannableStringBuilder quest = new SpannableStringBuilder(text);
                if (text.length() > 0)
                    quest.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + timetemp2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                final Dialog dialog = new Dialog(mContext);
                final View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.layout_confirm_cancel_dialog, null);
                final Button btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
                final Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
                final TextView txtQuest = (TextView) viewDialog.findViewById(R.id.txtMessage);
                final TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txtTitle);
                txtTitle.setText("  Confirmation");

                txtQuest.setText(quest);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);
                dialog.setCanceledOnTouchOutside(false);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (fragmentBookingSingle != null)
                            fragmentBookingSingle.sync.set(false);
                    }
                });
                btnOK.setOnClickListener(v1 -> {
                    String ti = timetemp.getTime();

                    if (fragmentBookingSingle != null) {
                        // Like the by-tech branch, OK passes the raw time to displayTimeAppt and
                        // then releases the flag.
                        fragmentBookingSingle.displayTimeAppt(ti);
                        fragmentBookingSingle.sync.set(false);
                    }

                    if (mDialog != null) mDialog.dismiss();

                    dialog.dismiss();
                });
                dialog.setOnDismissListener(dialog1 -> {
                    if (fragmentBookingSingle != null)
                        fragmentBookingSingle.sync.set(false);
                });
                // Placement matches the other branches: centred, 700 pixels wide, height wrapping
                // the content.
                dialog.show();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(700, ActionBar.LayoutParams.WRAP_CONTENT);

            }
        });

        // These checks run after the listener is attached. A disabled view does not deliver
        // clicks, so no dialog opens for slots caught here.
        if (lstExcludedTime.contains(timetemp.getTime())) {
            tv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
            tv.setEnabled(false);
        }

        // Handled the same as the first busy list. A time in both lists just gets the same
        // background twice.
        if (lstExcludedTime2.contains(timetemp.getTime())) {
            tv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
            tv.setEnabled(false);
        }

        // Slots in the duration list lose their label but keep the normal background, unlike busy
        // slots.
        if (lstDurationsTime.contains(timetemp.getTime())) {
            tv.setText("");
            tv.setEnabled(false);
        }

        // Checked last, so its background replaces any busy background set above. For example, a
        // slot in lstExcludedTime while on vacation ends up with busy_time_appt_button_2.
        if (onVacation) {
            tv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button_2));
            tv.setEnabled(false);
        }
        // The returned row carries its own listener, which captures this slot's TimeUnit.
        return view;
    }
}
