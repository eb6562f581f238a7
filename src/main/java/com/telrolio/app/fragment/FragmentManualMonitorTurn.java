/*
 * Dialog that moves one technician to a new slot in the turn list held by the parent
 * FragmentGuestList and can also change the turn count of one ticket line. onCreateView reads a
 * TechBillReport and the current Tech as JSON from the arguments. It sorts parent.techs in place
 * using rules taken from the general settings, then fills a spinner with one entry per technician
 * plus a trailing BOTTOM entry. onStart preselects the current technician's slot. On submit the
 * technician is moved within parent.techs, every turn order is renumbered from 0, and
 * parent.updateTurnOrder gets the edited line and whether the position changed.
 */
package com.telrolio.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportTechBillSimpleEditAdapter;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManualMonitorTurn extends AbstractDialogFragment {
    /**
     * Owner of the techs list, which is sorted and reordered in place here, so
     * setParent(FragmentGuestList) must be called before the view is created.
     */
    FragmentGuestList parent;
    Spinner spinnerTech;
    /**
     * Deserialized from the "tech" argument; its turn order is taken as its index in parent.techs,
     * both to preselect the spinner and to remove it on submit.
     */
    Tech currentTech;
    EditText txtNoOfTurn;
    TextView textTicketNo;
    /**
     * Ticket line chosen through editTurn; while it is null, submit only reorders technicians.
     */
    TechBillDetail techBillDetail;
    private Gson gson = new Gson();
    public FragmentManualMonitorTurn() {
    }


    public void setParent(FragmentGuestList parent) {
        this.parent = parent;
    }

    TurnTrackerDialog turnTrackerParent;

    public void setParent(TurnTrackerDialog turnTrackerParent) {
        this.turnTrackerParent = turnTrackerParent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so spinnerTech and currentTech are already set here.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Width is a fixed pixel value; height follows the content.
            getDialog().getWindow().setLayout(1610, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spinner entry i matches parent.techs index i, so turn order 2 selects the third
            // technician.
            spinnerTech.setSelection(currentTech.getTurnOrder());
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Window features must be requested before any content is added, so this has to come
        // before inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);


        View root = inflater.inflate(R.layout.fragment_manual_monitor_turn, container, false);
        TextView textTechNick = root.findViewById(R.id.techNick);
        TextView textTitle = root.findViewById(R.id.title);
        ListView reportDetails = root.findViewById(R.id.reportDetails);
        Gson gson = new Gson();
        // Gson returns null when the argument is missing, and the detail list is then left without
        // an adapter.
        TechBillReport report = gson.fromJson(getArguments().getString("report"), TechBillReport.class);
        if (report != null) {
            ReportTechBillSimpleEditAdapter adapter = new ReportTechBillSimpleEditAdapter(getContext(), report.getTechBillDetails());
            adapter.setParentFragment(this);
            reportDetails.setAdapter(adapter);
        }
        currentTech = gson.fromJson(getArguments().getString("tech"), Tech.class);
        txtNoOfTurn = root.findViewById(R.id.txtNoOfTurn);
        registerShowNumberSymbolKeyBoard(txtNoOfTurn, false);
        textTicketNo = root.findViewById(R.id.textTicketNo);

        spinnerTech = root.findViewById(R.id.spinnerTech);

        // Priority by appointments applies only when both the turn-by-price-range and the
        // priority-appointments settings are on.
        boolean usePriorAppt = mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByPriceRange() && mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnPriorityAppts();
        // A null clock-in setting, or a null order-by-last-service setting, counts as off.
        boolean clockInEnabled = mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        boolean orderByLastServ = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() : false;
        boolean manualMonitor = mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor();
        // Sort keys, in order: with manual monitor on, turn order alone. Otherwise active before
        // inactive (null counts as inactive), then idle before busy, then turn or
        // prior-appointment turn, then availability times if enabled, then clock-in, yesterday's
        // turn or nickname.
        Collections.sort(parent.techs, (t1, t2) -> {
            if (manualMonitor) {
                return t1.getTurnOrder() - t2.getTurnOrder();
            }
            //active techs first
            if (t1.getActive() != null && t1.getActive() == true && (t2.getActive() == null || t2.getActive() == false)) {
                return -1;
            } else if ((t1.getActive() == null || t1.getActive() == false) && (t2.getActive() != null && t2.getActive() == true)) {
                return 1;
            }
            //idle techs before busy ones
            if (t1.getBusy() && !t2.getBusy()) {
                return 1;
            } else if (!t1.getBusy() && t2.getBusy()) {
                return -1;
            }
            //sort by turn or prior appt
            if (usePriorAppt) {
                // Values are compared in hundredths: 1.25 and 1.5 become 125 and 150, which gives
                // -25, so t1 sorts first. Values that round to the same hundredth tie and fall
                // through to the next key.
                if (Math.round(t1.getTurnPriorAppt() * 100) - Math.round(t2.getTurnPriorAppt() * 100) != 0) {
                    return (int) (Math.round(t1.getTurnPriorAppt() * 100) - Math.round(t2.getTurnPriorAppt() * 100));
                }
            } else {
                if (Math.round(t1.getTurn() * 100) - Math.round(t2.getTurn() * 100) != 0) {
                    return (int) (Math.round(t1.getTurn() * 100) - Math.round(t2.getTurn() * 100));
                }
            }

            if (orderByLastServ) {
                // A technician without an available time sorts ahead of one that has it; the
                // previous available time breaks any remaining tie the same way.
                if (t1.getTimeAvailable() == null && t2.getTimeAvailable() != null) {
                    return -1;
                } else if (t1.getTimeAvailable() != null && t2.getTimeAvailable() == null) {
                    return 1;
                }
                //both not null
                if (t1.getTimeAvailable() != null && t2.getTimeAvailable() != null) {
                    if (t1.getTimeAvailable().compareTo(t2.getTimeAvailable()) != 0) {
                        return t1.getTimeAvailable().compareTo(t2.getTimeAvailable());
                    }

                }

                if (t1.getPrevTimeAvailable() == null && t2.getPrevTimeAvailable() != null) {
                    return -1;
                } else if (t1.getPrevTimeAvailable() != null && t2.getPrevTimeAvailable() == null) {
                    return 1;
                }
                //both not null
                if (t1.getPrevTimeAvailable() != null && t2.getPrevTimeAvailable() != null) {
                    if (t1.getPrevTimeAvailable().compareTo(t2.getPrevTimeAvailable()) != 0) {
                        return t1.getPrevTimeAvailable().compareTo(t2.getPrevTimeAvailable());
                    }

                }


            }

            //other wise sort by clock in time
            if (t1.getClockin() != null && t2.getClockin() != null && !t1.getClockin().equals(t2.getClockin())) {
                return t1.getClockin().compareTo(t2.getClockin());
            } else if (!clockInEnabled && Math.round(t1.getYesterdayTurn() * 100) - Math.round(t2.getYesterdayTurn() * 100) != 0
                    && (t1.getClockin() == null && t2.getClockin() == null)) {
                return (int) (Math.round(t1.getYesterdayTurn() * 100) - Math.round(t2.getYesterdayTurn() * 100));
            } else {
                return t1.getNickName().compareToIgnoreCase(t2.getNickName());
            }

        });

        List<String> techs = new ArrayList<>();
        for (int i = 0; i < parent.techs.size(); i++) {
            Tech tech = parent.techs.get(i);
            // The label shows the one-based turn order: turn order 0 gives "1. " followed by the
            // nickname.
            techs.add(tech.getTurnOrder() + 1 + ". " + tech.getNickName());
        }
        // Extra last entry at index parent.techs.size(); choosing it moves the technician to the
        // end of the list.
        techs.add("BOTTOM");
        spinnerTech = root.findViewById(R.id.spinnerTech);
        CustomArrayAdapter spinnerArrayAdapter = new CustomArrayAdapter(getContext(), techs.toArray(new String[0]));
        spinnerArrayAdapter.setBold(true);
        spinnerArrayAdapter.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        spinnerArrayAdapter.setPaddingLeft(20);
        spinnerArrayAdapter.setTextSize(22);
        spinnerTech.setAdapter(spinnerArrayAdapter);


        textTechNick.setText(currentTech.getNickName());


        Button btnCancel = root.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener((view) -> FragmentManualMonitorTurn.this.dismiss());

        Button btnSubmit = root.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(view -> {
            int position = spinnerTech.getSelectedItemPosition();
            int oldPos = currentTech.getTurnOrder();
            if (position != oldPos) {
                // Removes whatever sits at index oldPos and reinserts the deserialized currentTech
                // object in that slot's place.
                parent.techs.remove(oldPos);
                // Removing first shifts later entries down by one, so a forward target is inserted
                // at position - 1. With oldPos 2 and position 5 the technician ends at index 4.
                // With oldPos 4 and position 1 it goes straight to index 1. BOTTOM with n
                // technicians inserts at n - 1, the end.
                if (position < oldPos) {
                    parent.techs.add(position, currentTech);
                } else {
                    parent.techs.add(position - 1, currentTech);
                }
            }
            // Renumbers all turn orders 0..n-1 so they match list indexes again, which the spinner
            // and the next move rely on.
            for (int i = 0; i < parent.techs.size(); i++) {
                parent.techs.get(i).setTurnOrder(i);
            }


            if (techBillDetail != null) {
                // The typed count replaces the line's turn count only when a line was picked
                // through editTurn.
                techBillDetail.setNoOfTurn(NumberUtil.parseDouble(txtNoOfTurn.getText().toString()));
            }
            // The boolean tells the parent whether the order actually changed; the line passed may
            // be null.
            parent.updateTurnOrder(techBillDetail, position != oldPos);

            FragmentManualMonitorTurn.this.dismiss();
        });


        return root;

    }


    /**
     * Selects the ticket line that submit will update, and shows its turn count and formatted bill
     * number. It writes to txtNoOfTurn and textTicketNo, so the view must already be created.
     */
    public void editTurn(TechBillDetail detail) {
        techBillDetail = detail;
        txtNoOfTurn.setText(FormatUtils.df2max.format(detail.getNoOfTurn()));
        textTicketNo.setText(FormatUtils.formatBillNo(detail.getBillNo()));
    }


}
