/*
 * Turns a list of Tech records into table rows for one of two hosts: a guest-list fragment or a
 * turn-tracker dialog. Which host it serves depends on the constructor, and the other host field
 * stays null. getView reuses each row's TechVH holder and reads the general settings to show or
 * hide columns. It then fills in status, clock-in, busy timing, turn, amounts, counts and remarks,
 * and paints the row background last. Select and release taps go back to the guest-list fragment.
 * Its shared sync flag lets only one such flow start at a time.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.TurnTrackerDialog;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.Calendar;
import java.util.List;

public class GuestListTechAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Set only by the guest-list constructor; getView tests it against null to pick which host
     * supplies settings and editTurn.
     */
    private FragmentGuestList fragmentGuestList;
    /**
     * Set only by the dialog constructor; when non-null, the select column is hidden and the
     * dialog's database and editTurn are used.
     */
    TurnTrackerDialog turnTrackerDialog;

    /**
     * Holds the caller's list reference as passed in; getCount and getItem read it directly.
     */
    private List<Tech> lstTech;

    public GuestListTechAdapter(Context context, List<Tech> list,FragmentGuestList fragmentGuestList) {
        mContext = context;
        lstTech = list;
        this.fragmentGuestList = fragmentGuestList;
        inflater = LayoutInflater.from(context);
    }

    public GuestListTechAdapter(Context context,List<Tech> list, TurnTrackerDialog turnTrackerDialog) {
        mContext = context;
        lstTech = list;
        this.turnTrackerDialog = turnTrackerDialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstTech.size();
    }

    @Override
    public Tech getItem(int i) {
        return lstTech.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the tech's own id, so an id follows the tech rather than its position.
        return getItem(position).getId();
    }

    /**
     * Binds one tech to a row. Rows are recycled, so every visibility or text that a branch relies
     * on is set again on each call instead of being left from the previous tech.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TechVH holder;
        // A new row gets its TechVH stored in the tag, so findViewById runs once per inflated row;
        // a recycled row just takes the holder back from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_guest_list_tech_item, parent, false);
            holder = new TechVH(view);
            view.setTag(holder);
        } else {
            holder = (TechVH) view.getTag();
        }
        final Tech item = getItem(position);

        // Settings are read from the LocalDatabase singleton on every bind, so a toggled setting
        // shows on the next redraw of each row.
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        if(generalSetting.getShowTotalAmountInTurn()){
            holder.totalAmt.setVisibility(View.VISIBLE);
        }else{
            holder.totalAmt.setVisibility(View.GONE);
        }
        if(generalSetting.getEnableCarryOver()){
            holder.remainAmt.setVisibility(View.VISIBLE);
        }else{
            holder.remainAmt.setVisibility(View.GONE);
        }
        // Select listener: it works only when the fragment's sync flag is clear, and it sets the
        // flag first so a second tap cannot open a parallel flow.
        holder.btnSelect.setOnClickListener(view1 -> {
            if (!fragmentGuestList.sync.get()) {
                fragmentGuestList.sync.set(true);
                // With no current order, the tech is added with the NA customer after a
                // confirmation that also shows the tech's next appointment, if any; with an order,
                // the choice goes straight to renderSelectDialog2.
                if(fragmentGuestList.getCurrentOrder()==null){
                    // setCancelable(false) means the dialog closes only through one of its two
                    // buttons, and both of them clear the sync flag.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure to ADD \"" + item.getNickName() + "\"" + " to Turn Tracker w/ cust:     NA ?" + (item.hasNextAppointment() ? ("\n\n" + item.getNextAppointmentWithCust()):""))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                                fragmentGuestList.addNACustomerToTurnTracker(item);
                                fragmentGuestList.sync.set(false);
                            })
                            .setNegativeButton(android.R.string.no, (dialogInterface, i) -> fragmentGuestList.sync.set(false))
                            .show();
                }else{
                    fragmentGuestList.renderSelectDialog2(fragmentGuestList.getCurrentOrder(), item);
                }
            }
        });
        // Hidden by default here and shown again further down only for an active, busy tech.
        holder.buttonRelease.setVisibility(View.GONE);
        // Release listener: it is guarded by the same sync flag as select.
        holder.buttonRelease.setOnClickListener(view12 -> {
            if (!fragmentGuestList.sync.get()) {
                fragmentGuestList.sync.set(true);
                // With a current order, there are three cases: the tech already has that order's
                // customer, which gives a message; the tech holds the NA customer from
                // getNACustomer(0L), which opens renderSelectDialog; anything else opens
                // renderSelectDialog2.
                if(fragmentGuestList.getCurrentOrder()!=null){
                    if(item.contains(fragmentGuestList.getCurrentOrder().getCustomer())){
                        fragmentGuestList.showMessage(item.getNickName() + " has already w/ cust: " + fragmentGuestList.getCurrentOrder().getCustomer().getFirstName());
                    }else if(item.contains(fragmentGuestList.mDatabase.getCustomerModel().getNACustomer(0L))){
                        fragmentGuestList.renderSelectDialog(fragmentGuestList.getCurrentOrder(), item);
                    }else{
                        fragmentGuestList.renderSelectDialog2(fragmentGuestList.getCurrentOrder(), item);
                    }
                }else{
                    // With no current order, only a tech holding the NA customer can be released,
                    // after a confirmation; any other tech only gets a message.
                    if(item.contains(fragmentGuestList.mDatabase.getCustomerModel().getNACustomer(0L))){
                        // The dialog width is set to 600 pixels after show(), because the window
                        // is only available once the dialog has been shown.
                        new AlertDialog.Builder(mContext)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure to RELEASE \"" + item.getNickName() + "\"" + " from Turn Tracker w/ cust:     NA ?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                                    fragmentGuestList.removeNAFromTurnTracker(item);
                                    fragmentGuestList.sync.set(false);
                                })
                                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> fragmentGuestList.sync.set(false))
                                .show().getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else{
                        fragmentGuestList.showMessage("Please UN-SELECT on GuestList !");
                    }
                }

            }
        });

        // The host never changes for this adapter, so a select column hidden here never needs to
        // be shown again on a recycled row.
        if (turnTrackerDialog != null) {
            holder.select.setVisibility(View.GONE);
        }

        // The default is IN-ACTIVE, and it is replaced only when getActive is non-null and true; a
        // null active flag counts as inactive.
        holder.status.setText("IN-ACTIVE");

        if (item.getActive()!=null && item.getActive() ) {
            holder.status.setText("ACTIVE");

            // For an active tech, the clock-in time is shown in blue; for an inactive tech, the
            // lower branch shows it in red.
            holder.textClockIn.setText(DateUtil.formatDate(item.getClockin(), "h:mm a"));
            holder.textClockIn.setVisibility(View.VISIBLE);
            holder.textClockIn.setTextColor(ContextCompat.getColor(mContext, R.color.color_blue));

            // A busy tech shows release instead of select, plus its start time and the minutes
            // elapsed since then.
            if (item.getBusy()){
                holder.buttonRelease.setVisibility(View.VISIBLE);
                holder.btnSelect.setVisibility(View.GONE);
                holder.startTime.setText(DateUtil.formatDate(item.getStartTime(),"h:mm a"));
                holder.durationTime.setText("-");
                if (item.getStartTime() != null){
                    // This subtracts whole-minute counts since the epoch, not exact milliseconds.
                    // For example, a start at 10:00:50 and a current time of 10:02:10 differ by 2
                    // minute counts, so it shows 2, although only 1 minute 20 seconds has passed.
                    final long minutes = Calendar.getInstance().getTime().getTime() / 60000 - item.getStartTime().getTime() / 60000;
                    holder.durationTime.setText(String.valueOf((int) minutes));
                }

            }
            else{
                // An idle active tech can be selected, and its start and duration columns show a
                // dash.
                holder.buttonRelease.setVisibility(View.GONE);
                holder.btnSelect.setVisibility(View.VISIBLE);
                holder.startTime.setText("-");
                holder.durationTime.setText("-");
            }

            // The plain turn label is shown only when both edit-turn and manual-monitor are off;
            // if either is on, the editable turn button takes its place. The settings are read
            // through whichever host is set.
            if (fragmentGuestList != null){
                if ( !fragmentGuestList.mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurn() && !fragmentGuestList.mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()){
                    holder.turn.setVisibility(View.VISIBLE);
                    holder.btnEditTurn.setVisibility(View.GONE);
                }else{
                    holder.turn.setVisibility(View.GONE);
                    holder.btnEditTurn.setVisibility(View.VISIBLE);
                }
            }else{
                if ( !turnTrackerDialog.mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurn() && !turnTrackerDialog.mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()){
                    holder.turn.setVisibility(View.VISIBLE);
                    holder.btnEditTurn.setVisibility(View.GONE);
                }else{
                    holder.turn.setVisibility(View.GONE);
                    holder.btnEditTurn.setVisibility(View.VISIBLE);
                }
            }

        }else{
            // An inactive tech has no select or release button and always shows the plain turn
            // label, whatever the settings say.
            holder.btnSelect.setVisibility(View.GONE);
            holder.buttonRelease.setVisibility(View.GONE);
            holder.turn.setVisibility(View.VISIBLE);
            holder.btnEditTurn.setVisibility(View.GONE);
            holder.startTime.setText("-");
            holder.durationTime.setText("-");

            // An inactive tech that has a clock-in time shows it in red; with no clock-in time the
            // field is hidden.
            if (item.getClockin() != null) {
                holder.textClockIn.setText(DateUtil.formatDate(item.getClockin(), "h:mm a"));
                holder.textClockIn.setVisibility(View.VISIBLE);
                holder.textClockIn.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));

            }
            else{
                holder.textClockIn.setVisibility(View.GONE);
            }

        }

        // With no estimated available time, a busy tech shows Unk and any other tech shows a dash;
        // otherwise the time is shown in 12-hour form.
        holder.textTimeAvailable.setText( item.getEstTimeAvailable()==null?(item.getBusy()?"Unk":"-"):DateUtil.formatDate(item.getEstTimeAvailable(), "hh:mm a"));
        holder.nickName.setText(item.getNickName() );
        // The turn value goes to both the label and the button; the visibility set above decides
        // which one the user sees.
        holder.turn.setText(FormatUtils.df2max.format(item.getTurn()));
        holder.btnEditTurn.setText(FormatUtils.df2max.format(item.getTurn()));
        // The edit-turn tap goes to whichever host this adapter was built for.
        if (fragmentGuestList != null){
            holder.btnEditTurn.setOnClickListener(v -> fragmentGuestList.editTurn(item));
        }else{
            holder.btnEditTurn.setOnClickListener(v -> turnTrackerDialog.editTurn(item));
        }

        // A zero amount is shown as a dash instead of a formatted 0.
        holder.amtLastTurn.setText(item.getAmountForLastTurn().doubleValue() == 0D ? "-" : FormatUtils.df2.format(item.getAmountForLastTurn()));
        holder.remainAmt.setText(item.getAmountForCurrentTurn().doubleValue() == 0D ? "-" : FormatUtils.df2.format(item.getAmountForCurrentTurn()));
        holder.totalAmt.setText(item.getTotalPerDay().doubleValue() == 0D ? "-" : FormatUtils.df2.format(item.getTotalPerDay()));
        holder.licenseType.setText(TextUtils.isEmpty(item.getLicenseType()) ? "-" : item.getLicenseType());
        if(item.hasNextAppointment()){
            holder.preDateTurn.setText(item.getNextAppointment());
        }else{
            holder.preDateTurn.setText("-");
        }
        holder.remark.setText(item.toRemarks());
        // Each count whose int value is 0 is shown as a dash, and any other value is formatted
        // with df0.
        holder.totalTrans.setText(item.getTotalTrans().intValue() == 0 ? "-" : FormatUtils.df0.format(item.getTotalTrans())); //Total Tran
        holder.totalAppt.setText(item.getTotalAppt().intValue() == 0 ? "-" : FormatUtils.df0.format(item.getTotalAppt())); //Total Appt
        holder.totalServices.setText(item.getTotalServices().intValue() == 0 ? "-" : FormatUtils.df0.format(item.getTotalServices())); //Total Service
        holder.totalGel.setText(item.getTotalGel().intValue() == 0 ? "-" : FormatUtils.df0.format(item.getTotalGel())); //Total Gel
        holder.totalMani.setText(item.getTotalMani().intValue() == 0 ? "-" : FormatUtils.df0.format(item.getTotalMani())); //Total Mani

        // Even and odd positions get different row drawables and select-button styles, which gives
        // striped rows.
        if (position % 2 == 0) {
            ((View) holder.nickName.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
            holder.btnSelect.setBackgroundResource(R.drawable.btn_select);
            AbstractFragment.setButtonEffect(holder.btnSelect, R.color.color_blue_light);
        } else {
            ((View) holder.nickName.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
            holder.btnSelect.setBackgroundResource(R.drawable.service_submit);
            AbstractFragment.setButtonEffect(holder.btnSelect, R.color.color_blue_light_2);
        }

        // This cycles through eight colors. For example, position 9 gives 9 % 8 + 1 = 2, so
        // color_2; position 7 gives 8, which falls to the default case, color_8.
        int colorIndex = (position % 8) + 1;
        // When multi-color is on, setBackgroundColor replaces the striped drawable set just above,
        // so the eight-color cycle wins over the stripes.
        if(fragmentGuestList!=null && fragmentGuestList.mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiColor()){
            switch (colorIndex) {
                case 1:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_1));
                    break;
                case 2:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_2));
                    break;
                case 3:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_3));
                    break;
                case 4:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_4));
                    break;
                case 5:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_5));
                    break;
                case 6:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_6));
                    break;
                case 7:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_7));
                    break;
                default:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_8));
                    break;
            }
        }
        // Same multi-color rule for the dialog host; only one of the two host checks can match,
        // since only one host field is set.
        if(turnTrackerDialog!=null && turnTrackerDialog.mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiColor()){
            switch (colorIndex) {
                case 1:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_1));
                    break;
                case 2:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_2));
                    break;
                case 3:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_3));
                    break;
                case 4:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_4));
                    break;
                case 5:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_5));
                    break;
                case 6:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_6));
                    break;
                case 7:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_7));
                    break;
                default:
                    ((View) holder.nickName.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_8));
                    break;
            }
        }
        return view;
    }

    /**
     * Caches each row's child views, looked up once when the row is inflated; the button press
     * effects are also applied here, once per row.
     */
    static class TechVH {
        TextView totalGel, totalMani, remark;
        Button btnSelect, btnEditTurn, buttonRelease, btnClockIn;
        LinearLayout select;
        TextView nickName, turn, remainAmt, amtLastTurn;
        TextView status,  preDateTurn, textTimeAvailable, textClockIn;
        TextView totalTrans, totalAppt, totalServices, totalAmt, licenseType, startTime, durationTime;

        private TechVH(View view) {
            totalTrans = view.findViewById(R.id.totalTrans); //Total Tran
            totalAppt = view.findViewById(R.id.totalAppt); //Total Appt
            totalServices = view.findViewById(R.id.totalServices); //Total Service
            totalGel = view.findViewById(R.id.totalGel); //Total Gel
            totalMani = view.findViewById(R.id.totalMani); //Total Mani
            nickName = view.findViewById(R.id.textNickName);
            amtLastTurn = view.findViewById(R.id.textAmtLastTurn);
            remainAmt = view.findViewById(R.id.remainAmt);
            turn = view.findViewById(R.id.textNoTurn);
            btnEditTurn = view.findViewById(R.id.btnEditTurn);
            AbstractFragment.setButtonEffect(btnEditTurn, R.color.color_teal);
            textTimeAvailable = view.findViewById(R.id.estTimeAvail);
            totalAmt = view.findViewById(R.id.totalAmt);
            licenseType = view.findViewById(R.id.licenseType);
            status = view.findViewById(R.id.status);
            preDateTurn = view.findViewById(R.id.preDateTurn);
            remark = view.findViewById(R.id.remark);
            startTime = view.findViewById(R.id.startTime);
            durationTime = view.findViewById(R.id.durationTime);
            textClockIn = view.findViewById(R.id.textClockIn);
            btnClockIn = view.findViewById(R.id.btnClockIn);
            // The clock-in button is hidden once when the row is created, and nothing later in
            // this adapter shows it again.
            btnClockIn.setVisibility(View.GONE);
            btnSelect = view.findViewById(R.id.btnSelect);
            AbstractFragment.setButtonEffect(btnSelect, R.color.color_blue_light);
            select = view.findViewById(R.id.select);
            buttonRelease = view.findViewById(R.id.btnRelease);
            AbstractFragment.setButtonEffect(buttonRelease, R.color.color_red);
        }
    }

    /**
     * Gives the color lookups in getView the context passed to the constructor.
     */
    private Context getContext() {
        return mContext;
    }
}
