/*
 * Shows the available techs and staff in turn order and lets the operator clock them in, add
 * pre-apply turns and edit turn values. Settings read through mDatabase decide which list is
 * shown, the compact list or the full manual-monitor list, and which comparator renderTechList
 * sorts with. Each edit changes a Tech object on the UI thread. An AsyncTask then writes that
 * tech's state into today's TechDaily record, or into a bill detail, in the background, and calls
 * renderTechList when it finishes. The inherited sync flag blocks double taps while a dialog is
 * opening or open, and onDismiss clears the parent's flag as well.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.GuestListTechAdapter;
import com.telrolio.app.adapter.GuestListTechFullAdapter;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.model.ClockinTurn;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TurnHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses mDatabase, sync, isSafe, showDialog, showMessage, hideSoftKeyboard and the processing
 * indicator from its base class. Every background task below holds this fragment through a
 * WeakReference and checks isSafe before touching it.
 */
public class TurnTrackerDialog extends AbstractDialogFragment {

    /**
     * The first list is bound to the compact adapter and the second to the full adapter. Only one
     * of the two containers is visible at a time, depending on the manual monitor setting.
     */
    private ListView techListView, techListView2;
    /**
     * Holds the current, sorted tech list and is reassigned on every renderTechList call. The
     * add-turn spinner is built in this order, so a spinner position indexes this list directly.
     */
    private List<Tech> techs;
    TextView tvActions,  tvActions2;
    /**
     * Must be set before the dialog is dismissed, because onDismiss dereferences it to release the
     * parent's sync flag.
     */
    private FragmentGuestListDialog parent;

    public FragmentGuestListDialog getParent() {
        return parent;
    }

    public void setParent(FragmentGuestListDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the window to a fixed 1800 by 900 pixels once the dialog window exists. The list is
        // then re-sorted and rebound each time the dialog starts, so changes made while it was
        // hidden show up.
        getDialog().getWindow().setLayout(1800, 900);
        renderTechList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the parent guest-list dialog open another dialog once this one is gone.
        parent.sync.set(false);
    }


    /**
     * Becomes true after one correct passcode and stays true for the life of this fragment
     * instance, so later turn edits skip the passcode prompt.
     */
    private boolean enableEditTurn = false;
    /**
     * Makes the turn-order seeding in renderTechList run only on the first render in manual
     * monitor mode.
     */
    boolean initTurnOrder = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_turn_tracker_dialog, container,
                false);
        // The title feature has to be requested before the dialog's content is installed, which is
        // why it is done here and not in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = this.getDialog().getWindow()
                .getAttributes();
        // Moves the dialog window 40 pixels down from its default position.
        params.y = 40;
        getDialog().getWindow().setAttributes(params);


        tvActions =  view.findViewById(R.id.tvActions);
        tvActions.setVisibility(View.GONE);
        tvActions2 =  view.findViewById(R.id.tvActions2);
        tvActions2.setVisibility(View.GONE);

        techListView = view.findViewById(R.id.listTech);
        techListView2 = view.findViewById(R.id.listTech2);

        // This first list is unsorted. renderTechList, called from onStart, replaces it with a
        // freshly loaded and sorted list.
        techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        GuestListTechAdapter adapter = new GuestListTechAdapter(getContext(), techs, this);
        techListView.setAdapter(adapter);

        GeneralSetting generalSetting =   mDatabase.getGeneralSettingModel().getGeneralSetting();

        View viewSpaceRemain = view.findViewById(R.id.viewSpaceRemain);
        TextView tvRemainAmount = view.findViewById(R.id.tvRemainAmount);
        // When carry-over is disabled, the remaining-amount column and its spacer are hidden.
        if(!generalSetting.getEnableCarryOver()) {
            viewSpaceRemain.setVisibility(View.GONE);
            tvRemainAmount.setVisibility(View.GONE);
        }



        // In manual monitor mode the full list's grandparent container is shown and the compact
        // list's parent is hidden. renderTechList repeats the same toggle on each render.
        if(generalSetting.getManualMonitor()){

            GuestListTechFullAdapter adapter2 = new GuestListTechFullAdapter(getContext(), techs, this);
            techListView2.setAdapter(adapter2);


                        ((View)techListView2.getParent().getParent()).setVisibility(View.VISIBLE);

            ((View)techListView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)techListView2.getParent().getParent()).setVisibility(View.GONE);

            ((View)techListView.getParent()).setVisibility(View.VISIBLE);
        }

        LinearLayout btnClockIn =  view.findViewById(R.id.btnClockIn);
        setButtonEffect(btnClockIn, R.color.color_green);
        // Both clock-in buttons share this logic. sync is set before the history dialog opens, so
        // a second tap is ignored until something clears the flag.
        btnClockIn.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });
        LinearLayout btnClockIn2 = (LinearLayout) view.findViewById(R.id.btnClockIn2);
        setButtonEffect(btnClockIn2, R.color.color_green);
        btnClockIn2.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });
        LinearLayout btnAddTurn = (LinearLayout) view.findViewById(R.id.btnAddTurn);
        setButtonEffect(btnAddTurn, R.color.color_blue);
        // Unlike the clock-in buttons, this button does not check sync before opening its dialog.
        btnAddTurn.setOnClickListener(v -> {
            showAddTurnDialog();
        });



        return view;
    }

    private void showAddTurnDialog() {



        // Adding a pre-apply turn is refused while the static network flag reports offline.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }

        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getContext());
        mbuilder.setTitle("ADD PRE-APPLY TURN FOR TECH");
        mbuilder.setIcon(android.R.drawable.ic_input_add);

        View mview = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_turn_dialog, null);
        mbuilder.setView(mview);

        // Builds the spinner entries from nicknames in the same order as techs, so the selected
        // position maps to the same tech.
        List<String> arr = new ArrayList<>();
        for(int i=0; i< techs.size(); i++) {
            arr.add(techs.get(i).getNickName());
        }

        Spinner spinnerTech = (Spinner) mview.findViewById(R.id.spinnerTech);
        CustomArrayAdapter adapterSpinner  = new CustomArrayAdapter(getContext(), arr.toArray(new String[0]));
        adapterSpinner.setBold(true);
        adapterSpinner.setPaddingLeft(10);
        adapterSpinner.setTextSize(22);

        spinnerTech.setAdapter(adapterSpinner);

        final EditText input = (EditText) mview.findViewById(R.id.editTextDialogUserInput);
        // Restricts what can be typed through DecimalDigitsInputFilter with arguments 5 and 2.
        // Tapping the field clears it so a fresh value can be typed.
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        input.setOnClickListener(v -> {
            input.setText("");
        });

        final TextView txtEmsg = (TextView) mview.findViewById(R.id.textViewErrorMessage);

        // These builder listeners only release sync or cancel. The real OK handler is attached
        // after show(), which replaces the default auto-dismiss, so an invalid entry keeps the
        // dialog open.
        mbuilder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
            sync.set(false);
        }).setNegativeButton("CANCEL", (dialog, which) -> {
            hideSoftKeyboard(input);
            dialog.cancel();
            sync.set(false);
        });
        Dialog dialog = mbuilder.create();
        // The soft keyboard stays hidden when the dialog first appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = 5;
        // sync is cleared both when the dialog shows and when it is dismissed, however it is
        // closed.
        dialog.setOnShowListener(dialog1 ->  {
            sync.set(false);
        });
        dialog.setOnDismissListener(dialog1 -> {
            sync.set(false);
        });
        dialog.show();

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    boolean correctTurn = true;
                    double newTurn = 0;

                    // Reads the tech at the spinner's selected position from techs.
                    Tech tech = techs.get(spinnerTech.getSelectedItemPosition());
                    // amount counts the tech's existing turn-history entries. With 0 or 1 entries
                    // a new one is allowed. With 2 entries, 2 > 1, so the "Only 2" message is
                    // shown and nothing is added.
                    int amount = tech.getTurnHistoryList().size();


                    if (amount > 1) {
                        correctTurn = false;
                        showMessage("Only 2 PRE-APPLY TURN Allowed");
                    } else
                    if (NumberUtil.checkTextParseDouble(input.getText().toString())) {
                        newTurn = NumberUtil.parseDouble(input.getText().toString());
                    } else {
                        correctTurn = false;
                        input.requestFocus();
                        txtEmsg.setText("Please Enter Turn Amt to Add !");
                    }


                    if (correctTurn) {
                        // A pre-apply entry records an old turn of 0 and the typed amount as its
                        // turn. It is appended to the in-memory tech, and UpdateTechDailyTask then
                        // stores the tech's whole history list.
                        TurnHistory turnHistory = new TurnHistory();
                        turnHistory.setDate(new Date());
                        turnHistory.setTurn(newTurn);
                        turnHistory.setOldTurn(0d);
                        tech.addTurnHistory(turnHistory);
                        new UpdateTechDailyTask().setmReference(this).execute(tech);
                        hideSoftKeyboard(input);
                        // The dialog is dismissed only after a valid entry has been queued for
                        // saving.
                        dialog.dismiss();
                    }
                });
    }

    private void showClockInClockOutHistory() {

        FragmentTransaction ft;
        ClockInClockOutHistoryDialog fragment = new ClockInClockOutHistoryDialog();
        // If no fragment manager is available, sync is released so the buttons work again.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            sync.set(false);
            return;
        }
        ft = fm.beginTransaction();
        fragment.show(ft, fragment.getClass().getSimpleName());
        // After the dialog is shown, it is given a back reference to this fragment.
        fragment.setTurnTrackerDialog(this);
    }


    /**
     * In manual monitor mode this loads the tech's bill report and opens the manual monitor turn
     * screen. Otherwise it opens the turn edit dialog, behind the passcode prompt when passcodes
     * are enabled and edit mode is not yet unlocked.
     */
    public void editTurn(Tech tech) {
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
            Date weeklyStartDate = new Date();
            // Both ends of the report range are today's date, formatted as MM/dd/yyyy, so the
            // report covers a single day.
            String weeklyStartDateStr = DateUtil.formatDate(weeklyStartDate, "MM/dd/yyyy");
            new LoadTechBillReport()
                    .setTech(tech)
                    .setmReference(this)
                    .execute(String.valueOf(tech.getId()), weeklyStartDateStr, weeklyStartDateStr);

        } else {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnablePasscode() && !enableEditTurn) {
                View mview = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder mbuilder = new AlertDialog.Builder(getContext());
                mbuilder.setTitle("Enable Edit TURN");
                mbuilder.setView(mview);


                TextView tv2 = mview.findViewById(R.id.textView1);
                tv2.setText("Enter Passcode:");

                // The configured passcode is read once, when the prompt is built.
                final String editTurnPasscode = mDatabase.getGeneralSettingModel().getGeneralSetting().getEditTurnPasscode() ;

                final EditText input = (EditText) mview.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // The field takes numeric password-style input, limited to at most 5 characters.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD );
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView txtEmsg = (TextView) mview.findViewById(R.id.textViewErrorMessage);
                txtEmsg.setPadding(0, 10, 0, 0);


                // This empty OK listener is replaced after show() so that a wrong passcode does
                // not close the prompt.
                mbuilder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> {

                        })
                        .setNegativeButton("CANCEL", (dialog, which) -> {
                            hideSoftKeyboard(input);
                            sync.set(false);
                            dialog.cancel();
                        });

                android.app.AlertDialog dialog = mbuilder.create();

                if (input.getText().length() > 0) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                dialog.show();

                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(view -> {
                            boolean correctPassword = true;
                            String enterPassword = input.getText().toString();
                            // Either the master pass or the configured passcode is accepted, the
                            // latter compared ignoring case. When the configured passcode is null,
                            // equalsIgnoreCase returns false, so only the master pass matches.
                            if (!ConfigUtil.MASTER_PASS.equals(enterPassword) && !enterPassword.equalsIgnoreCase(editTurnPasscode)) {
                                correctPassword = false;
                                txtEmsg.setText("Incorrect passcode");
                            } else {
                                hideSoftKeyboard(input);
                            }
                            if (correctPassword) {
                                dialog.dismiss();
                                // Edit mode is unlocked before the turn dialog opens, so later
                                // calls skip straight to showTurnDialog.
                                enableEditTurn = true;
                                showTurnDialog(tech);
                            }
                            // sync is released after every OK tap, whether the passcode was right
                            // or wrong.
                            sync.set(false);
                        });

            } else {
                showTurnDialog(tech);
            }
        }
    }

    /**
     * Asks for an absolute new turn value for the tech. EditTurnTask then records it through
     * addTurnHistory.
     */
    private void showTurnDialog(Tech tech) {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getContext());
        mbuilder.setTitle("Edit " + tech.getNickName() + "'s NEW Turn");
        mbuilder.setIcon(android.R.drawable.ic_menu_edit);

        View mview = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        mbuilder.setView(mview);

        TextView tv2 = mview.findViewById(R.id.textView1);
        tv2.setText("");

        final EditText input = (EditText) mview.findViewById(R.id.editTextDialogUserInput);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // This field is limited by DecimalDigitsInputFilter with arguments 3 and 2. It differs
        // from the add-turn field, which uses 5 and 2.
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});

        final TextView txtEmsg = (TextView) mview.findViewById(R.id.textViewErrorMessage);

        mbuilder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> { sync.set(false);
        }).setNegativeButton("CANCEL", (dialog, which) -> {
            hideSoftKeyboard(input);
            dialog.cancel();
            sync.set(false);
        });
        Dialog dialog = mbuilder.create();
        // Unlike the other turn dialogs, this one opens with the keyboard shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = 5;
        dialog.setOnShowListener(dialog1 ->  {
            sync.set(false);
        });
        dialog.setOnDismissListener(dialog1 -> {
            sync.set(false);
        });

        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    boolean correctTurn = true;
                    double newTurn = 0;
                    if (NumberUtil.checkTextParseDouble(input.getText().toString())) {
                        newTurn = NumberUtil.parseDouble(input.getText().toString());
                    } else {
                        correctTurn = false;
                        input.requestFocus();
                        txtEmsg.setText("Please enter number of TURN to update !");
                    }
                    if (correctTurn) {
                        // The new turn is set on the in-memory tech before the background save.
                        // addTurnHistory reads it from there as the new value.
                        tech.setTurn(newTurn);
                        new EditTurnTask().setmReference(this).execute(tech);
                        hideSoftKeyboard(input);
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Runs on a background thread from EditTurnTask and ClockInTask. It loads today's TechDaily
     * for the tech, or builds a new one, appends a history entry and copies the tech's current
     * state into the record. Example: a stored daily turn of 2.5 with the tech now at 3 appends an
     * entry with old turn 2.5 and turn 3.
     */
    private void addTurnHistory(Tech tech) {
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
        boolean createNew = false;
        // A null record, a null id or an id of 0 all count as "no record yet", and a new one is
        // built for today and this station's POS id.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0L) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(tech.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
            createNew = true;
        }
        TurnHistory newTurnHistory = new TurnHistory();
        newTurnHistory.setDate(new Date());
        newTurnHistory.setTurn(tech.getTurn());
        // The old turn is read from the stored record here, before setTurn below overwrites it
        // with the tech's turn. Reversing the two steps would make both values equal.
        newTurnHistory.setOldTurn(techDaily.getTurn());
        techDaily.getTurnHistoryList().add(newTurnHistory);

        techDaily.setAppointments(tech.getAppointments());
        techDaily.setTurnTrackers(tech.getTurnTrackers());

        techDaily.setQueued(tech.getQueued());
        techDaily.setClockin(tech.getClockin());


        // For a busy tech the estimated availability is copied and the record's date is replaced
        // by the tech's start time. Otherwise only the time available is copied.
        if (tech.getBusy()) {
            techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
            techDaily.setDate(tech.getStartTime());
        } else {
            techDaily.setTimeAvailable(tech.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());

        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setActive(tech.getActive());
        // The record is inserted when it was built above and updated otherwise.
        if (createNew) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }

    /**
     * Saves a directly edited turn by appending a history entry, then re-renders the list. The
     * WeakReference keeps the task from holding a dismissed fragment in memory.
     */
    private static class EditTurnTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<TurnTrackerDialog> mReference;

        EditTurnTask setmReference(TurnTrackerDialog reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.showProcessing();
            }
        }

        protected Boolean doInBackground(Tech... params) {
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            // When the fragment is gone or not safe, nothing is written. onPostExecute does not
            // look at the returned flag.
            if (turnTrackerDialog == null || !turnTrackerDialog.isSafe()) {
                return false;
            }
            Tech tech = params[0];
            turnTrackerDialog.addTurnHistory(tech);
            return true;
        }


        //Do what you need to do with the data here. It runs on the UI thread
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.hideProcessing();
                // Re-rendering re-sorts the list, so the edited tech moves to its new position.
                turnTrackerDialog.renderTechList();
            }
        }
    }

    /**
     * Same lifecycle as EditTurnTask, but it calls updateTechDaily. That stores the tech's whole
     * turn-history list instead of appending a single entry.
     */
    private static class UpdateTechDailyTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<TurnTrackerDialog> mReference;

        UpdateTechDailyTask setmReference(TurnTrackerDialog reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.showProcessing();
            }
        }

        protected Boolean doInBackground(Tech... params) {
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog == null || !turnTrackerDialog.isSafe()) {
                return false;
            }
            Tech tech = params[0];
            turnTrackerDialog.updateTechDaily(tech);
            return true;
        }


        //Do what you need to do with the data here. It runs on the UI thread
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.hideProcessing();
                turnTrackerDialog.renderTechList();
            }
        }
    }

    /**
     * Reloads the techs from the database and sorts them with one of three comparators chosen by
     * the settings. It then seeds turn orders once in manual monitor mode and rebinds fresh
     * adapters.
     */
    public void renderTechList() {

        // Ordering by prior-appointment turn applies only when both turn-by-price-range and
        // turn-priority-appointments are enabled.
        boolean orderByPrior = mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByPriceRange()
                && mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnPriorityAppts();
        // A null clock-in setting or last-service setting is treated as false.
        boolean orderByClockIn = mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        boolean orderByLastServ = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() : false;
        techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        boolean manualMonitor = mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor();
        boolean orderByTurn = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByTurn();
        boolean busyRemain = mDatabase.getGeneralSettingModel().getGeneralSetting().getBusyRemain();

        // Name ordering puts active techs first, then orders by clock-in time when both are set
        // and differ, and finally by nickname ignoring case.
        if(mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByName()){
            Collections.sort(techs, (o1, o2) -> {
                if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                    return -1;
                }
                if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                    return 1;
                }
                if(o1.getClockin() != null && o2.getClockin() != null && !o1.getClockin().equals(o2.getClockin())) {
                    return  o1.getClockin().compareTo(o2.getClockin());
                }

                return o1.getNickName().compareToIgnoreCase(o2.getNickName());
            });
        } else if (manualMonitor){
            // Manual monitor ordering puts active techs first. When ordering by turn, the lower
            // turn comes first. Otherwise, and on equal turns, it orders by clock-in, with
            // clocked-in techs ahead of the rest, then by nickname or yesterday's turn.
            Collections.sort(techs, (o1, o2) -> {
                if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                    return -1;
                }
                if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                    return 1;
                }
                // Turns are compared in hundredths after rounding. Example: 1.25 against 1.5 gives
                // 125 - 150 = -25, so o1 sorts first. 1.004 and 1.0 both round to 100, count as
                // equal and fall through to the clock-in comparison.
                if(orderByTurn && Math.round(o1.getTurn() * 100) - Math.round(o2.getTurn() * 100) != 0 ){
                        return (int)(Math.round(o1.getTurn() * 100) - Math.round(o2.getTurn() * 100));
                } else {
                    if(o1.getClockin() != null && o2.getClockin() != null && !o1.getClockin().equals(o2.getClockin())) {
                        return  o1.getClockin().compareTo(o2.getClockin());
                    } else if (o1.getClockin() != null && o2.getClockin() == null) {
                        return -1;
                    } else if (o1.getClockin() == null && o2.getClockin() != null) {
                        return 1;
                    }


                    // When clock-in ordering is on, or yesterday's turns round to the same
                    // hundredths, the nickname decides. Otherwise the lower yesterday turn comes
                    // first.
                    if(orderByClockIn || Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100) == 0) {
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    }
                    return (int)(Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100));
                }
            });
        } else {
            // The default ordering is: active first; unless busy techs keep their place, free
            // before busy; lower turn, or lower prior-appointment turn; the optional last-service
            // keys; clock-in; then nickname or yesterday's turn.
            Collections.sort(techs, (o1, o2) -> {
                if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                    return -1;
                }
                if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                    return 1;
                }
                // With busyRemain off, a busy tech sorts after any free tech, whatever their
                // turns.
                if(!busyRemain) {
                    if(o1.getBusy() && !o2.getBusy()) {
                        return 1;
                    } else if(!o1.getBusy() && o2.getBusy()) {
                        return -1;
                    }
                }
                // Only one turn value is compared, chosen by orderByPrior. Equal values in
                // hundredths fall through to the next keys.
                if(orderByPrior){
                    if(Math.round(o1.getTurnPriorAppt() * 100) - Math.round(o2.getTurnPriorAppt() * 100) != 0) {
                        return (int)(Math.round(o1.getTurnPriorAppt() * 100) - Math.round(o2.getTurnPriorAppt() * 100));
                    }
                } else
                {
                    if(Math.round(o1.getTurn() * 100) - Math.round(o2.getTurn() * 100) != 0 ){
                        return (int)(Math.round(o1.getTurn() * 100) - Math.round(o2.getTurn() * 100));
                    }
                }
                // Last-service keys apply only when busy techs do not keep their place. A tech
                // with transactions sorts before one with none. A null time available sorts before
                // a set one, then the earlier time wins, and the previous time available is
                // compared the same way.
                if(orderByLastServ && !busyRemain){
                    if(o2.getTotalTrans() == 0 && o1.getTotalTrans() > 0){
                        return -1;
                    }
                    if(o1.getTotalTrans() == 0 && o2.getTotalTrans() > 0){
                        return 1;
                    }

                    if(o1.getTimeAvailable() == null && o2.getTimeAvailable() != null){
                        return -1;
                    }
                    if(o1.getTimeAvailable() != null && o2.getTimeAvailable() == null){
                        return 1;
                    }
                    if(o1.getTimeAvailable()!= null && o2.getTimeAvailable() != null && o1.getTimeAvailable().compareTo(o2.getTimeAvailable()) != 0){
                        return o1.getTimeAvailable().compareTo(o2.getTimeAvailable());
                    }

                    if(o1.getPrevTimeAvailable() == null && o2.getPrevTimeAvailable() != null){
                        return -1;
                    }
                    if(o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() == null){
                        return 1;
                    }

                    if(o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() != null && o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable()) != 0){
                        return o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable());
                    }
                }

                // Clock-in order: the earlier clock-in first, and a clocked-in tech before one
                // without a clock-in. Two nulls, or equal times, fall through.
                if(o1.getClockin() != null && o2.getClockin() != null && !o1.getClockin().equals(o2.getClockin())) {
                    return  o1.getClockin().compareTo(o2.getClockin());
                } else
                    if (o1.getClockin() != null && o2.getClockin() == null) {
                        return -1;
                    } else if (o1.getClockin() == null && o2.getClockin() != null) {
                        return 1;
                    }

                // With clock-in ordering enabled, ties go straight to the nickname, skipping
                // yesterday's turn.
                if(orderByClockIn){
                    return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                }

                if((Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100)) == 0) {
                    return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                }
                // The lower yesterday turn, in rounded hundredths, sorts first.
                return (int)(Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100));
            });
        }


        // On first render in manual monitor mode, seed missing turn orders from the sorted position
        if(manualMonitor && initTurnOrder ) {
            // The flag is cleared before the loop, so seeding happens once per fragment instance.
            // Only techs with turn order 0 get their sorted index. Example: orders [0, 0, 3]
            // become [0, 1, 3].
            initTurnOrder = false;
            for (int i = 0; i < techs.size(); i++) {
                Tech tech = techs.get(i);
                if(tech.getTurnOrder() == 0) {
                    tech.setTurnOrder( i);
                }
            }
        }

        // A null context means the fragment is not attached, for example when a task finishes
        // late. The list is still reloaded and sorted, but no views are touched.
        if(getContext() == null){
            return;
        }


        // New adapters are created on every render instead of notifying the old ones, so the rows
        // always reflect the reloaded list.
        GuestListTechAdapter adapter = new GuestListTechAdapter(getContext(), techs, this);
        techListView.setAdapter(adapter);

        if(manualMonitor){

             GuestListTechFullAdapter adapter2 = new GuestListTechFullAdapter(getContext(), techs, this);
            techListView2.setAdapter(adapter2);


            ((View)techListView2.getParent().getParent()).setVisibility(View.VISIBLE);

            ((View)techListView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)techListView2.getParent().getParent()).setVisibility(View.GONE);

            ((View)techListView.getParent()).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Edits the turn count of one bill detail. ticketIndex is zero-based and is shown as index
     * plus one. Offline, only a warning is shown.
     */
    public void editTurnDetail(Tech tech, TechBillDetail detail, int ticketIndex) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }
        showTurnDialog(tech, detail, ticketIndex);
    }

    /**
     * Shows the detail's subtotal, nickname, ticket number and time. Up to two earlier unbilled
     * tickets can be picked so that one of the tech's pre-apply turns fills the amount and is
     * consumed on OK.
     */
    private void showTurnDialog(Tech tech, TechBillDetail detail, int ticketIndex) {

        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getContext());
        mbuilder.setTitle("EDIT TURN");
        mbuilder.setIcon(android.R.drawable.ic_menu_edit);
        View mview = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_turn_dialog, null);
        mbuilder.setView(mview);

        TextView tvSubTotal = mview.findViewById(R.id.textView);
        TextView tvNickName = mview.findViewById(R.id.textView1);
        TextView tvTicket = mview.findViewById(R.id.textView21);
        TextView tvTime = mview.findViewById(R.id.textView22);
        tvSubTotal.setText("$" + FormatUtils.df2max.format(detail.getSubTotal()));
        tvNickName.setText(detail.getNickName());
        tvTicket.setText(String.format("Ticket %s", (ticketIndex +1)));
        tvTime.setText(String.format("%s", DateUtil.formatDate(detail.getTransDate(), "h:mm a")));


        final EditText input = (EditText) mview.findViewById(R.id.editTextDialogUserInput);
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        input.setOnClickListener(v -> {
            input.setText("");
        });

        final TextView txtEmsg = (TextView) mview.findViewById(R.id.textViewErrorMessage);


        CheckBox cbTicket1 = mview.findViewById(R.id.cbTicket1);
        CheckBox cbTicket2 = mview.findViewById(R.id.cbTicket2);

        // The two checkboxes exclude each other. Checking one copies the turn of history entry 0
        // or 1 into the input, which expects the tech's turn-history list to hold that many
        // entries.
        cbTicket1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbTicket2.setChecked(false);
                TurnHistory turnHistory =  tech.getTurnHistoryList().get(0);
                input.setText(FormatUtils.df2max.format(turnHistory.getTurn()));
            }
        });
        cbTicket2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {

                TurnHistory turnHistory =  tech.getTurnHistoryList().get(1);
                input.setText(FormatUtils.df2max.format(turnHistory.getTurn()));

                cbTicket1.setChecked(false);
            }
        });

        TextView tvTicket1 = mview.findViewById(R.id.textTicket);

        TextView tvTicket2 = mview.findViewById(R.id.textTicket11);
        TextView tvTicket12 = mview.findViewById(R.id.textTicket12);
        TextView tvTicket3 = mview.findViewById(R.id.textTicket21);
        TextView tvTicket22 = mview.findViewById(R.id.textTicket22);

        ((View)tvTicket1.getParent()).setVisibility(View.GONE);
        ((View)tvTicket12.getParent().getParent().getParent()).setVisibility(View.GONE);
        ((View)tvTicket22.getParent().getParent().getParent()).setVisibility(View.GONE);

        // Show up to two earlier pre-apply tickets that can be assigned to this bill detail
        for(int i=0; i < tech.getTechBillDetails().size(); i++) {
            TechBillDetail t = tech.getTechBillDetails().get(i);
            // A candidate is a bill detail with no bill id yet, while the edited detail has one,
            // and with an earlier transaction time. The first candidate fills slot one and the
            // second fills slot two. Later ones are skipped because both labels are already
            // filled.
            if(t.getTechBillId() == null && detail.getTechBillId() != null) {
               if(t.getTransDate().before(detail.getTransDate())) {
                   if(tvTicket12.getText().toString().isEmpty()) {
                       tvTicket2.setText(String.format("Ticket %s", (i + 1)));
                       tvTicket12.setText(String.format("%s", DateUtil.formatDate(t.getTransDate(), "h:mm a")));
                       ((View) tvTicket12.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                       ((View)tvTicket1.getParent()).setVisibility(View.VISIBLE);

                   } else if(tvTicket22.getText().toString().isEmpty()) {
                       tvTicket3.setText(String.format("Ticket %s", (i + 1)));
                       tvTicket22.setText(String.format("%s", DateUtil.formatDate(t.getTransDate(), "h:mm a")));
                       ((View)tvTicket22.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                       ((View)tvTicket1.getParent()).setVisibility(View.VISIBLE);
                   }
               }
            }
        }

        mbuilder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> { sync.set(false);
        }).setNegativeButton("CANCEL", (dialog, which) -> {
            hideSoftKeyboard(input);
            dialog.cancel();
            sync.set(false);
        });
        Dialog dialog = mbuilder.create();


        // The keyboard stays hidden when this dialog first appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = 5;
        dialog.setOnShowListener(dialog1 ->  {
            sync.set(false);
        });
        dialog.setOnDismissListener(dialog1 -> {
            sync.set(false);
        });

        dialog.show();



        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(vieww -> {
                    boolean correctTurn = true;
                    double newTurn = 0;

                    // removedIndex stays -1 when neither box is checked. If both were checked,
                    // index 1 would win, though the listeners normally keep only one checked.
                    int removedIndex = -1;
                    if(cbTicket1.isChecked()){
                        removedIndex = 0;
                    }
                    if(cbTicket2.isChecked()){
                        removedIndex = 1;
                    }

                    if (NumberUtil.checkTextParseDouble(input.getText().toString())) {
                        newTurn = NumberUtil.parseDouble(input.getText().toString());
                    } else {
                        correctTurn = false;
                        // performClick runs the field's click listener, which clears the invalid
                        // text before the error message is shown.
                        input.performClick();
                        txtEmsg.setText("Please ENTER Turn Amt to Update !");
                    }

                    if (correctTurn) {
                        // The chosen pre-apply entry's date becomes the detail's reserved date,
                        // and the entry is removed from the tech's history, so it cannot be used
                        // again.
                        if(removedIndex > -1) {
                            TurnHistory turnHistory = tech.getTurnHistoryList().get(removedIndex);
                            detail.setReservedDate(turnHistory.getDate());
                            tech.getTurnHistoryList().remove(turnHistory);
                        }
                        detail.setNoOfTurn(newTurn);
                        // setUpdateTurnOrder is not called, so only this tech's daily record and
                        // the detail are saved.
                        new UpdateTurnOrderTask().setTech(tech).setmReference(this).execute(detail);
                        hideSoftKeyboard(input);
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Like addTurnHistory, but it stores the tech's whole turn-history list in place of the
     * record's list instead of appending an entry. Removals and pre-apply additions made in memory
     * are therefore persisted. It is called from background tasks.
     */
    private void updateTechDaily(Tech tech) {
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
        boolean createNew = false;
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0L) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(tech.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
            createNew = true;
        }

        techDaily.setTurnHistoryList(tech.getTurnHistoryList());

        techDaily.setAppointments(tech.getAppointments());
        techDaily.setTurnTrackers(tech.getTurnTrackers());

        techDaily.setQueued(tech.getQueued());
        techDaily.setClockin(tech.getClockin());


        if (tech.getBusy()) {
            techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
            techDaily.setDate(tech.getStartTime());
        } else {
            techDaily.setTimeAvailable(tech.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());

        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setActive(tech.getActive());
        if (createNew) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }


    /**
     * Saves a bill detail's new turn count, along with the tech's daily record, then re-renders.
     * The result is the detail as returned by the database update, or null when the fragment was
     * gone.
     */
    private static class UpdateTurnOrderTask extends AsyncTask<TechBillDetail, Void, TechBillDetail> {

        private WeakReference<TurnTrackerDialog> mReference;
        private Tech tech;
        /**
         * When true, every tech in the current list has its daily record rewritten before the
         * detail is processed. It is false unless the setter is called.
         */
        private boolean updateTurnOrder = false;

        public UpdateTurnOrderTask setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        UpdateTurnOrderTask setUpdateTurnOrder(boolean updateTurnOrder) {
            this.updateTurnOrder = updateTurnOrder;
            return this;
        }

        UpdateTurnOrderTask setmReference(TurnTrackerDialog reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.showProcessing();
            }
        }

        protected TechBillDetail doInBackground(TechBillDetail... params) {
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog == null || !turnTrackerDialog.isSafe()) {
                return null;
            }
            if(updateTurnOrder) {
                for(Tech t : turnTrackerDialog.techs){
                    turnTrackerDialog.updateTechDaily(t);
                }
            }
            TechBillDetail techBillDetail = params[0];
            // Only a detail not yet linked to a bill updates the tech's turn history with the new
            // number of turns.
            if(techBillDetail != null && techBillDetail.getTechBillId() == null) {
                tech.updateTurnHistory(techBillDetail, techBillDetail.getNoOfTurn());
            }
            if(tech != null) {
                turnTrackerDialog.updateTechDaily(tech);
            }
            if(techBillDetail != null) {
                // The database update's return value replaces the local detail. onPostExecute does
                // not use it.
                techBillDetail = turnTrackerDialog.mDatabase.getTechBillModel().updateTechBillDetail(techBillDetail);
            }
            return techBillDetail;
        }


        //Do what you need to do with the data here. It runs on the UI thread
        @Override
        protected void onPostExecute(TechBillDetail data) {
            super.onPostExecute(data);
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.hideProcessing();
                turnTrackerDialog.renderTechList();
            }
        }
    }

    /**
     * Returns the largest turn in the current list, starting from 0. Example: turns 1.5, 3 and 2
     * give 3. An empty list, or one with only negative turns, gives 0.
     */
    private double getHighestTurn() {
        double highestTurn = 0;
        for(Tech tech: techs){
            if(tech.getTurn() > highestTurn) {
                highestTurn = tech.getTurn();
            }
        }
        return highestTurn;
    }

    /**
     * Picks the tech's starting turn before saving a clock-in. The highest current turn is used
     * when that setting is on. Otherwise, for eligible techs, the predefined turn schedule
     * applies. ClockInTask then records the change through addTurnHistory.
     */
    public void clockIn(Tech tech) {
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if(generalSetting.getApplyHighestTurn()) {
            tech.setTurn(getHighestTurn());
        } else if (generalSetting.getApplyPredefinedTurn() && tech.isApplayPreDefineTurn()) {
            if(generalSetting.getPredefinedTurnData() != null) {
                Gson gson = new Gson();
                // The predefined schedule is stored as a JSON list of ClockinTurn and is parsed
                // again on every clock-in.
                List<ClockinTurn> turnList = gson.fromJson(generalSetting.getPredefinedTurnData(), new TypeToken<List<ClockinTurn>>(){}.getType());
                if(turnList != null) {
                    // Apply the turn of every predefined time that lies before the clock-in time
                    for(ClockinTurn clockinTurn : turnList) {
                        SimpleDateFormat stf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // Each entry's time is combined with the date part of the tech's clock-in
                        // and parsed as "yyyy-MM-dd hh:mm a" with the US locale. Example: an entry
                        // at "09:00 AM" against a clock-in at 10:15 the same day is earlier, so
                        // its turn applies.
                        String currentDate = sdf.format(tech.getClockin());
                        try {
                            Date preDefineTime = stf.parse(currentDate + " " + clockinTurn.getTime());
                            // Every entry earlier than the clock-in overwrites the turn. The last
                            // such entry in list order wins, which is the latest time only if the
                            // list is in time order.
                            if(preDefineTime.getTime() < tech.getClockin().getTime()) {
                                tech.setTurn(clockinTurn.getTurn());
                            }
                        } catch (ParseException e) {
                            // An entry whose time does not parse is skipped, and the loop
                            // continues with the next one.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        boolean applayClockInTime =   (mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false);
        // When clock-in ordering is on, a missing time available is set to now. An existing value
        // is kept.
        if(applayClockInTime && tech.getTimeAvailable() == null){
            tech.setTimeAvailable(new Date());
        }
        new ClockInTask().setmReference(this).execute(tech);
    }

    /**
     * Same lifecycle as EditTurnTask. It persists the clocked-in tech through addTurnHistory and
     * then re-renders the list.
     */
    private static class ClockInTask extends AsyncTask<Tech, Void, Boolean> {

        private WeakReference<TurnTrackerDialog> mReference;

        ClockInTask setmReference(TurnTrackerDialog reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.showProcessing();
            }
        }

        protected Boolean doInBackground(Tech... params) {
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog == null || !turnTrackerDialog.isSafe()) {
                return false;
            }
            Tech tech = params[0];
            turnTrackerDialog.addTurnHistory(tech);
            return true;
        }


        //Do what you need to do with the data here. It runs on the UI thread
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.hideProcessing();
                turnTrackerDialog.renderTechList();
            }
        }
    }

    /**
     * Loads a tech's bill report in the background and opens the manual monitor turn screen with
     * the report and the tech. Parameters are the tech id, the from date and the to date, in that
     * order.
     */
    private static class LoadTechBillReport extends AsyncTask<String, Void, TechBillReport> {

        private WeakReference<TurnTrackerDialog> mReference;
        private Tech tech;


        public LoadTechBillReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadTechBillReport setmReference(TurnTrackerDialog reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            String fromDate = params[1];
            String toDate = params[2];
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog == null || !turnTrackerDialog.isSafe()) {
                return null;
            }
            TechBillReport techBillReport = turnTrackerDialog.mDatabase.getReportModel()
                    .getTechBillReport(turnTrackerDialog.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), fromDate, toDate);

            return techBillReport;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.showProcessing();
            }
        }

        @Override
        protected void onPostExecute(TechBillReport data) {
            super.onPostExecute(data);

            TurnTrackerDialog turnTrackerDialog = mReference.get();
            if (turnTrackerDialog != null && turnTrackerDialog.isSafe()) {
                turnTrackerDialog.hideProcessing();
                FragmentTransaction ft;
                FragmentManager fm = turnTrackerDialog.getActivity().getSupportFragmentManager();
                FragmentManualMonitorTurn fragment;
                // If no fragment manager is available, sync is released and nothing is opened.
                if (fm == null) {
                    turnTrackerDialog.sync.set(false);
                    return;
                }
                ft = fm.beginTransaction();
                fragment = new FragmentManualMonitorTurn();
                fragment.setParent(turnTrackerDialog);
                // This fragment's own arguments bundle, when present, is reused and receives the
                // extra keys.
                Bundle bundle = turnTrackerDialog.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The report and the tech are passed as JSON strings under "report" and "tech". A
                // null report serializes to the text null.
                bundle.putString("report", new Gson().toJson(data));
                bundle.putString("tech", new Gson().toJson(tech));
                fragment.setArguments(bundle);
                fragment.show(ft, fragment.getClass().getSimpleName());
            }
        }

    }


}
