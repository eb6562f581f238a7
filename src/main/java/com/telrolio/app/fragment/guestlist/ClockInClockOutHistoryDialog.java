/*
 * Runs a clock-in/clock-out dialog. A staff member is identified by a 4-character employee ID or a
 * 9-digit card (MSR) number. Their logs for the current day then load in the background, and the
 * main button either opens a new log or closes the newest open one. The text watchers find the
 * tech among the activated techs and staffs and start GetTimeLogHistoryTask, whose result decides
 * the button's mode. ClockInAndClockOutTask saves the log online or locally, tells the host
 * screens, and after an online clock-out of a non-staff tech offers print choices built from the
 * day's bill report. The sync flag from the base class keeps actions from overlapping, and each
 * background task reaches the dialog only through a weak reference.
 */
package com.telrolio.app.fragment.guestlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.TimeLogAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.FragmentMainScreenFull;
import com.telrolio.app.fragment.TurnTrackerDialog;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The host screen references set through the setters below decide which screens get told about a
 * clock-in and which get re-rendered. They also decide whose sync flags this dialog releases.
 */
public class ClockInClockOutHistoryDialog extends AbstractDialogFragment implements View.OnClickListener {
    /**
     * The MSR and employee ID fields are two ways to pick a tech. Each watcher clears the other
     * field, then refills it from the matched tech without starting a second lookup.
     */
    private EditText msrId;
    private EditText empId;
    private EditText techNick;
    private EditText techFirst;
    private EditText remarks;
    private Button btnCheckIn;

    /**
     * Any of these may be null. Each use is null-checked, so the dialog works with any mix of
     * hosts.
     */
    private FragmentGuestList fragmentGuestList;
    private FragmentMainScreen fragmentMainScreen;
    private FragmentMainScreenFull fragmentMainScreenFull;
    private TurnTrackerDialog turnTrackerDialog;
    private ListView listTimeLogs;

    /**
     * True means the button creates a new log (CLOCK IN). False means the newest log today has no
     * end time, and the button closes it (CLOCK OUT).
     */
    private boolean isAddNewTimeLog = true;
    /**
     * Kept in descending order of start time, so index 0 is the latest log and the one a clock-out
     * closes.
     */
    private List<TimeLog> timLogHistories = new ArrayList();
    /**
     * Null when the last lookup found no matching tech; the main button then does nothing but
     * release sync.
     */
    private Tech selectedTech;

    /**
     * The bill report and bills are filled by ClockInAndClockOutTask only when online, and are
     * read later by the print buttons and print tasks.
     */
    private AlertDialog printDialog;
    private List<TechBill> techBills;
    private TechBillReport report;
    /**
     * Time of the last button press. It is used as the new log's start or the open log's end, and
     * as the tech's clock-in time.
     */
    private Date clockinDate = null;

    /**
     * One handler carries all four delayed flag releases, so onDestroy can cancel any that are
     * still pending in a single call.
     */
    private Handler handlerDelaySyncFlag = new Handler();
    /**
     * Set from the history load, cleared after each saved press, and passed to the tech on
     * clock-in.
     */
    private boolean firstLoginInDay = false;

    public TurnTrackerDialog getTurnTrackerDialog() {
        return turnTrackerDialog;
    }

    public void setTurnTrackerDialog(TurnTrackerDialog turnTrackerDialog) {
        this.turnTrackerDialog = turnTrackerDialog;
    }

    /**
     * The hosts need to be set before onViewCreated, which reads them to decide whether the
     * clock-in-all button is shown.
     */
    public void setFragmentGuestList(FragmentGuestList fragmentGuestList) {
        this.fragmentGuestList = fragmentGuestList;
    }

    public void setFragmentMainScreen(FragmentMainScreen fragmentMainScreen) {
        this.fragmentMainScreen = fragmentMainScreen;
    }

    public void setFragmentMainScreenFull(FragmentMainScreenFull fragmentMainScreenFull) {
        this.fragmentMainScreenFull = fragmentMainScreenFull;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixed window size of 1500 by 800 pixels, applied here because the dialog window exists
        // by onStart.
        getDialog().getWindow().setLayout(1500, 800);
        empId.findFocus();
        // Uses the same position and size arguments that onViewCreated registers for the empId
        // keypad.
        actionSingleTapConfirmed(empId, true, 300, 600, 1320, 360);

        // Each host's sync flag is released 300 ms after the dialog starts. A callback only acts
        // if that host reference is set.
        handlerDelaySyncFlag.postDelayed(() -> {
            if (fragmentGuestList != null) {
                fragmentGuestList.sync.set(false);
            }
        }, 300);

        handlerDelaySyncFlag.postDelayed(() -> {
            if (fragmentMainScreen != null) {
                fragmentMainScreen.sync.set(false);
            }
        }, 300);

        handlerDelaySyncFlag.postDelayed(() -> {
            if (fragmentMainScreenFull != null) {
                fragmentMainScreenFull.sync.set(false);
            }
        }, 300);

        handlerDelaySyncFlag.postDelayed(() -> {
            if (turnTrackerDialog != null) {
                turnTrackerDialog.sync.set(false);
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent background lets the inflated layout draw its own frame. The dialog is
        // centred with no vertical offset.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.y = 0;
        getDialog().getWindow().setAttributes(wlp);
        return inflater.inflate(R.layout.clock_in_clock_out_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        msrId = (EditText) view.findViewById(R.id.msrId);
        //No show keyboard
        msrId.setShowSoftInputOnFocus(false);
        // The sync flag is set only around the MainActivity call, so it blocks a second tap only
        // while that call is running.
        msrId.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).read900(msrId, false);
                }
                sync.set(false);
            }
        });
        registerShowNumberSymbolKeyBoard(msrId, true, 300, 600, 1320, 360);
        // Every edit goes through textWatcherMSR, which reformats the text and starts a lookup
        // once 9 digits are present.
        msrId.addTextChangedListener(textWatcherMSR);


        empId = (EditText) view.findViewById(R.id.empId);
        //No show keyboard
        empId.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(empId, true, 300, 600, 1320, 360);
        // Every edit goes through textWatcherEMP, which starts a lookup once the field holds
        // exactly 4 characters.
        empId.addTextChangedListener(textWatcherEMP);

        TextView currentDate = (TextView) view.findViewById(R.id.currentDate);
        currentDate.setShowSoftInputOnFocus(false);
        // Today's date as an abbreviated weekday followed by month/day/year.
        currentDate.setText(DateUtil.formatDate(new Date(), "EEE, MM/dd/yyyy"));

        techNick = (EditText) view.findViewById(R.id.techNick);
        techNick.setShowSoftInputOnFocus(false);

        techFirst = (EditText) view.findViewById(R.id.techFirst);
        techFirst.setShowSoftInputOnFocus(false);

        remarks = (EditText) view.findViewById(R.id.remarks);
        remarks.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(remarks, 300, 100, 1350, 360);

        btnCheckIn = (Button) view.findViewById(R.id.btnCheckIn);
        AbstractDialogFragment.setButtonEffect(btnCheckIn, R.color.color_blue);
        btnCheckIn.setOnClickListener(this);

        LinearLayout btnClockInAll = (LinearLayout) view.findViewById(R.id.btnClockInAll);
        AbstractDialogFragment.setButtonEffect(btnClockInAll, R.color.color_green);
        // Ignored while another action holds sync. ClockInAllTechTask releases the flag in
        // onPostExecute.
        btnClockInAll.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            new ClockInAllTechTask(this).execute();
        });

        // Each host that is set applies its own general setting in turn, so when several are set
        // the last one checked decides. If none is set, the layout's default visibility stays.
        // INVISIBLE keeps the button's space in the layout.
        if (this.fragmentGuestList != null) {
            if (fragmentGuestList.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayClockinAll()) {
                btnClockInAll.setVisibility(View.VISIBLE);
            } else {
                btnClockInAll.setVisibility(View.INVISIBLE);
            }
        }

        if (this.turnTrackerDialog != null) {
            if (turnTrackerDialog.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayClockinAll()) {
                btnClockInAll.setVisibility(View.VISIBLE);
            } else {
                btnClockInAll.setVisibility(View.INVISIBLE);
            }
        }

        if (this.fragmentMainScreen != null) {
            if (fragmentMainScreen.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayClockinAll()) {
                btnClockInAll.setVisibility(View.VISIBLE);
            } else {
                btnClockInAll.setVisibility(View.INVISIBLE);
            }
        }

        if (this.fragmentMainScreenFull != null) {
            if (fragmentMainScreenFull.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayClockinAll()) {
                btnClockInAll.setVisibility(View.VISIBLE);
            } else {
                btnClockInAll.setVisibility(View.INVISIBLE);
            }
        }

        // The list starts empty with an adapter bound to it. Whenever the list instance is
        // replaced, a new adapter is created, because the old one still points at the old list.
        timLogHistories.clear();
        listTimeLogs = (ListView) view.findViewById(R.id.listTimeLogs);
        TimeLogAdapter adapter = new TimeLogAdapter(getContext(), timLogHistories);
        listTimeLogs.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCheckIn:
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                // With no matched tech the press only releases sync; nothing is saved.
                if (selectedTech != null && selectedTech.getId() != null) {
                    TimeLog timeLog = new TimeLog();
                    // Captured once per press, so the log's time and the tech's clock-in time set
                    // afterwards are the same instant.
                    clockinDate = new Date();
                    //Add new
                    if (isAddNewTimeLog) {
                        timeLog.setStartTime(clockinDate);
                    } else {//Update
                        // Clock-out edits the newest history entry in place, so the list already
                        // holds the end time before the save. The entry's id makes the task update
                        // it rather than create a new one.
                        timeLog = timLogHistories.get(0);
                        timeLog.setEndTime(clockinDate);
                    }

                    // The same "10" prefix the employee watcher uses when matching, so an entry of
                    // 1234 is stored as 101234. Dashes added by MSR formatting are stripped.
                    timeLog.setEmpId("10" + empId.getText().toString().replaceAll("-", ""));
                    timeLog.setMsrId(msrId.getText().toString().replaceAll("-", ""));
                    timeLog.setUserId(selectedTech.getId());
                    timeLog.setRemark(remarks.getText().toString());
                    timeLog.setTechNick(selectedTech.getNickName());
                    timeLog.setPosId(mDatabase.getStation().getPosId());

                    // sync stays set until the task's onPostExecute releases it.
                    new ClockInAndClockOutTask(this).execute(timeLog);
                } else {
                    sync.set(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending delayed releases are cancelled and the handler dropped. The four host flags are
        // then released at once, whether or not the delayed posts had run.
        if (handlerDelaySyncFlag != null) {
            handlerDelaySyncFlag.removeCallbacksAndMessages(null);
            handlerDelaySyncFlag = null;
        }

        if (fragmentGuestList != null) {
            fragmentGuestList.sync.set(false);
        }

        if (turnTrackerDialog != null) {
            turnTrackerDialog.sync.set(false);
        }

        if (fragmentMainScreen != null) {
            fragmentMainScreen.sync.set(false);
        }

        if (fragmentMainScreenFull != null) {
            fragmentMainScreenFull.sync.set(false);
        }

        super.onDestroy();
    }

    /**
     * Saves one time log off the UI thread, then updates the tech, the hosts and the history list,
     * and may offer printing.
     */
    static class ClockInAndClockOutTask extends AsyncTask<TimeLog, Void, TimeLog> {
        /**
         * A weak reference, so a running task does not hold a dismissed dialog. Each step re-reads
         * it and stops when it is cleared or isSafe() is false.
         */
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;
        /**
         * Nickname captured during the background save and later printed on the summary by the
         * print buttons.
         */
        private String techNick = "";

        ClockInAndClockOutTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected TimeLog doInBackground(TimeLog... params) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return null;
            TimeLog timeLog = params[0];
            TimeLog savedTimeLog = null;
            try {
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    // A log that already has an id is an open log being closed, so it is updated;
                    // a log without one is created.
                    if (timeLog.getId() != null) {
                        timeLog = dialog.mDatabase.getTimeLogModel().updateTimeLog(timeLog);
                    } else {
                        timeLog = dialog.mDatabase.getTimeLogModel().createTimeLog(timeLog);
                    }
                    savedTimeLog = timeLog;

                    //Get Data for print the tech day report register
                    this.techNick = dialog.selectedTech.getNickName();
                    // The same formatted day is used as both range bounds, so the report and bills
                    // cover only today.
                    String currentDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
                    dialog.report = dialog.mDatabase.getReportModel().getTechBillReport(dialog.mDatabase.getStation().getPosId(), timeLog.getUserId(), currentDate, currentDate);
                    dialog.techBills = dialog.mDatabase.getTechBillModel().getTechBills(timeLog.getUserId(), dialog.mDatabase.getStation().getPosId(), currentDate, currentDate);
                } else {
                    // Offline saves are marked unsynced and go to local storage. The report and
                    // bills are not reloaded here, so they keep whatever an earlier online save
                    // left.
                    timeLog.setSync(Boolean.FALSE);
                    if (timeLog.getId() != null) {
                        timeLog = dialog.mDatabase.getTimeLogModel().update2Local(timeLog);
                    } else {
                        timeLog = dialog.mDatabase.getTimeLogModel().save2Local(timeLog);
                    }
                    savedTimeLog = timeLog;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exceptions are only printed. null comes back when the dialog is gone or the log was
            // not saved, and onPostExecute then skips the UI update.
            return savedTimeLog;
        }

        @Override
        protected void onPostExecute(TimeLog timeLog) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            dialog.hideProcessing();
            if (timeLog == null) {
                // Shown when the save failed or threw, since only then is a null log passed on
                // while the dialog is still there.
                dialog.showMessage(dialog.getString(R.string.warning), "The time log was not saved.");
                return;
            }

            // Read before reloadHistories, so it still reflects this save: true after a clock-in,
            // false after a clock-out.
            dialog.selectedTech.setActive(dialog.isAddNewTimeLog);
            dialog.selectedTech.setClockin(dialog.clockinDate != null ? dialog.clockinDate : new Date());
            // Passes whether the tech had no logs today when the history was loaded.
            dialog.selectedTech.setApplayPreDefineTurn(dialog.firstLoginInDay);
            if (dialog.fragmentGuestList != null) {
                dialog.fragmentGuestList.clockIn(dialog.selectedTech);
            }

            if (dialog.turnTrackerDialog != null) {
                dialog.turnTrackerDialog.clockIn(dialog.selectedTech);
            }

            // reloadHistories switches isAddNewTimeLog to the next action's mode. The check
            // further down is therefore true only after a clock-out.
            dialog.reloadHistories(timeLog);
            dialog.firstLoginInDay = false;

            // Sums the cash amount of today's bills onto the report. For example, bills of 20.0
            // and 15.5 give 35.5; a null bill list gives 0.
            double totalCash = 0d;
            if (dialog.techBills != null) {
                for (TechBill techBill : dialog.techBills) {
                    totalCash = totalCash + techBill.getCashAmount();
                }
            }
            // The report is only loaded when online
            if (dialog.report != null) {
                dialog.report.setTotalCash(totalCash);
            }

            // Reached after an online clock-out, because isAddNewTimeLog was already switched, and
            // only for techs whose type is not STAFF.
            if (ConfigUtil.NETWORK_STATUS_ONLINE && dialog.isAddNewTimeLog && dialog.selectedTech.getTechType() != Tech.TechType.STAFF) {
                LinearLayout layout = new LinearLayout(dialog.getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(20, 20, 20, 20);

                Button btnPrintSummary = new Button(dialog.getContext());
                btnPrintSummary.setText("PRINT\nSummary");
                btnPrintSummary.setTextColor(Color.WHITE);
                btnPrintSummary.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_submit));
                btnPrintSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnPrintSummary.setPadding(10, 10, 10, 10);
                AbstractDialogFragment.setButtonEffect(btnPrintSummary, R.color.color_blue);
                // Closes the choice dialog first. It acts only when the report has at least one
                // detail and no other action holds sync.
                btnPrintSummary.setOnClickListener(view -> {
                    dialog.printDialog.dismiss();
                    if (dialog.report != null && dialog.report.getTechBillDetails().size() > 0) {
                        if (dialog.sync.get()) {
                            return;
                        }
                        dialog.sync.set(true);
                        // Starts the printer if it is not connected, then checks again before
                        // printing.
                        if (!PrinterFactory.checkConnection()) {
                            PrinterFactory.initialize(dialog.getContext());
                        }
                        if (PrinterFactory.checkConnection()) {
                            try {
                                // Prints the day summary on the UI thread with the nickname
                                // captured during the save. A printing exception is only logged.
                                PrinterUtils.printTechDailySummary(dialog.mDatabase.getGeneralSettingModel().getGeneralSetting(), dialog.report, techNick);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(dialog.getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                        }
                        // The SMS is sent only when the tech opted in and has a mobile number.
                        // sync is released right after the task starts, not when it ends.
                        if (dialog.selectedTech.isSmsDayendSummary() && !TextUtils.isEmpty(dialog.selectedTech.getMobilePhone())) {
                            new SMSTechDayendSummaryTask(dialog)
                                    .setMobile(dialog.selectedTech.getMobilePhone())
                                    .setTechNick(dialog.selectedTech.getNickName())
                                    .execute(dialog.report);
                        }
                        dialog.sync.set(false);
                    }
                });

                Button btnPrintDetails = new Button(dialog.getContext());
                btnPrintDetails.setText("PRINT\nDetails");
                btnPrintDetails.setTextColor(Color.WHITE);
                btnPrintDetails.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_submit));
                btnPrintDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnPrintDetails.setPadding(10, 10, 10, 10);
                AbstractDialogFragment.setButtonEffect(btnPrintDetails, R.color.color_blue);
                // Prints each bill in the background. This button has no report or sync checks of
                // its own; PrintAllTask returns early when there is no report.
                btnPrintDetails.setOnClickListener(view -> {
                    dialog.printDialog.dismiss();
                    new PrintAllTask(dialog).execute();
                });

                Button btnSumPlusDetails = new Button(dialog.getContext());
                btnSumPlusDetails.setText("PRINT\nSum + Details");
                btnSumPlusDetails.setTextColor(Color.WHITE);
                btnSumPlusDetails.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_submit));
                btnSumPlusDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnSumPlusDetails.setPadding(10, 10, 10, 10);
                AbstractDialogFragment.setButtonEffect(btnSumPlusDetails, R.color.color_blue);
                // Same steps as the summary button, then queues PrintAllTask to print the bills as
                // well.
                btnSumPlusDetails.setOnClickListener(view -> {
                    dialog.printDialog.dismiss();
                    if (dialog.report != null && dialog.report.getTechBillDetails().size() > 0) {
                        if (dialog.sync.get()) {
                            return;
                        }
                        dialog.sync.set(true);

                        if (!PrinterFactory.checkConnection()) {
                            PrinterFactory.initialize(dialog.getContext());
                        }
                        if (PrinterFactory.checkConnection()) {
                            try {
                                PrinterUtils.printTechDailySummary(dialog.mDatabase.getGeneralSettingModel().getGeneralSetting(), dialog.report, techNick);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(dialog.getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                        }
                        if (dialog.selectedTech.isSmsDayendSummary() && !TextUtils.isEmpty(dialog.selectedTech.getMobilePhone())) {
                            new SMSTechDayendSummaryTask(dialog)
                                    .setMobile(dialog.selectedTech.getMobilePhone())
                                    .setTechNick(dialog.selectedTech.getNickName())
                                    .execute(dialog.report);
                        }
                        new PrintAllTask(dialog).execute();
                        dialog.sync.set(false);
                    }
                });
                Button btnSumPlusBriefs = new Button(dialog.getContext());
                btnSumPlusBriefs.setText("PRINT\nSum + Briefs");
                btnSumPlusBriefs.setTextColor(Color.WHITE);
                btnSumPlusBriefs.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_submit));
                btnSumPlusBriefs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnSumPlusBriefs.setPadding(10, 10, 10, 10);
                AbstractDialogFragment.setButtonEffect(btnSumPlusBriefs, R.color.color_blue);
                // Here the summary is printed only by PrintBriefsTask, together with the briefs;
                // the SMS goes out first when enabled.
                btnSumPlusBriefs.setOnClickListener(view -> {
                    dialog.printDialog.dismiss();
                    if (dialog.report != null && dialog.report.getTechBillDetails().size() > 0) {
                        if (dialog.sync.get()) {
                            return;
                        }
                        dialog.sync.set(true);
                        if (dialog.selectedTech.isSmsDayendSummary() && !TextUtils.isEmpty(dialog.selectedTech.getMobilePhone())) {
                            new SMSTechDayendSummaryTask(dialog)
                                    .setMobile(dialog.selectedTech.getMobilePhone())
                                    .setTechNick(dialog.selectedTech.getNickName())
                                    .execute(dialog.report);
                        }
                        new PrintBriefsTask(dialog).execute();
                        dialog.sync.set(false);
                    }
                });

                layout.addView(btnPrintSummary);
                layout.addView(btnPrintDetails);
                layout.addView(btnSumPlusDetails);
                layout.addView(btnSumPlusBriefs);

                // Sizes and margins are set after addView, because the LinearLayout assigns each
                // button its layout params on add. Those params extend MarginLayoutParams, which
                // makes the casts valid. Values are in pixels.
                btnPrintSummary.getLayoutParams().width = 170;
                btnPrintSummary.getLayoutParams().height = 70;

                btnPrintDetails.getLayoutParams().width = 170;
                btnPrintDetails.getLayoutParams().height = 70;
                ViewGroup.MarginLayoutParams btnPrintDetailsParams = ((ViewGroup.MarginLayoutParams) btnPrintDetails.getLayoutParams());
                btnPrintDetailsParams.setMargins(20, 0, 0, 0);

                btnSumPlusDetails.getLayoutParams().width = 170;
                btnSumPlusDetails.getLayoutParams().height = 70;
                ViewGroup.MarginLayoutParams btnSumNDetailsParams = ((ViewGroup.MarginLayoutParams) btnSumPlusDetails.getLayoutParams());
                btnSumNDetailsParams.setMargins(20, 0, 0, 0);

                btnSumPlusBriefs.getLayoutParams().width = 170;
                btnSumPlusBriefs.getLayoutParams().height = 70;
                ViewGroup.MarginLayoutParams btnSumlusBriefsParams = ((ViewGroup.MarginLayoutParams) btnSumPlusBriefs.getLayoutParams());
                btnSumlusBriefsParams.setMargins(20, 0, 0, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                builder.setTitle("Please make selection");
                // Not cancelable, so only one of the four buttons or CANCEL closes it. CANCEL has
                // no listener and just dismisses.
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(layout);
                builder.setNegativeButton("CANCEL", null);
                dialog.printDialog = builder.create();
                // Releases sync once the choice dialog appears, so the buttons' own sync checks
                // can pass.
                dialog.printDialog.setOnShowListener(dialogInterface -> dialog.sync.set(false));

                // With the auto-print setting on, the choice dialog is built but never shown. Only
                // the briefs print, and no SMS is sent on this path.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isEnableAutoPrintTechReceipt()) {
                    //Print Briefs when enable auto print tech receipt.
                    new PrintBriefsTask(dialog).execute();
                } else {
                    dialog.printDialog.show();
                }
            }

            // Reached after every successful save, whatever the print outcome, so the next press
            // is accepted. The main screens then re-render their tech lists.
            dialog.sync.set(false);
            if (dialog.fragmentMainScreenFull != null) {
                dialog.fragmentMainScreenFull.renderTechs();
                dialog.fragmentMainScreenFull.renderTechsFull();
            }
            if (dialog.fragmentMainScreen != null) {
                dialog.fragmentMainScreen.renderTechs();
            }
        }
    }

    /**
     * Loads one tech's logs for the current day, by tech id, and sets the dialog's mode, button
     * and list from them.
     */
    static class GetTimeLogHistoryTask extends AsyncTask<Long, Void, List<TimeLog>> {
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;

        GetTimeLogHistoryTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected List<TimeLog> doInBackground(Long... params) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return null;
            List<TimeLog> timeLogs = new ArrayList();
            try {
                Long techId = params[0];
                TimeLog timeLogInput = new TimeLog();
                timeLogInput.setUserId(techId);
                // The query window is the start and end of today as DateUtil computes them from
                // the current time.
                timeLogInput.setStartTime(DateUtil.getStartDate(new Date()));
                timeLogInput.setEndTime(DateUtil.getEndDate(new Date()));
                timeLogInput.setPosId(dialog.mDatabase.getStation().getPosId());
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    // The server is queried when online and the local store otherwise; both use
                    // the same input log.
                    timeLogs = dialog.mDatabase.getTimeLogModel().getTimeLogHistoriesByTech(dialog.mDatabase.getStation().getPosId(), timeLogInput);
                } else {
                    timeLogs = dialog.mDatabase.getTimeLogModel().findOnCurrentDay2Local(timeLogInput);
                }
                // Sorted by start time, latest first, so index 0 is the log a clock-out would
                // close.
                Collections.sort(timeLogs, (timeLog, t1) -> t1.getStartTime().compareTo(timeLog.getStartTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the load throws, the empty list from above is returned and the dialog treats
            // the day as having no logs.
            return timeLogs;
        }

        @Override
        protected void onPostExecute(List<TimeLog> timeLogs) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            dialog.hideProcessing();
            if (timeLogs == null) {
                return;
            }
            // Replaces the list instance, which is why a new adapter is bound at the end.
            dialog.timLogHistories = timeLogs;
            dialog.firstLoginInDay = timeLogs.isEmpty();

            dialog.isAddNewTimeLog = true;
            if (!dialog.timLogHistories.isEmpty()) {
                TimeLog timeLog = dialog.timLogHistories.get(0);
                // An open newest log puts the button in CLOCK OUT mode, and its remark is shown so
                // the clock-out keeps it unless it is edited.
                if (timeLog.getEndTime() == null) {
                    dialog.isAddNewTimeLog = false;
                    //save the remark for clock out
                    dialog.remarks.setText(timeLog.getRemark());
                }
            }
            if (dialog.isAddNewTimeLog) {
                dialog.btnCheckIn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_submit));
                dialog.btnCheckIn.setText("CLOCK IN");
            } else {
                dialog.btnCheckIn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.service_cancel_2));
                dialog.btnCheckIn.setText("CLOCK OUT");
            }
            TimeLogAdapter adapter = new TimeLogAdapter(dialog.getContext(), dialog.timLogHistories);
            dialog.listTimeLogs.setAdapter(adapter);
        }
    }

    /**
     * Clocks in every tech at this station. Online, the time log model does it; offline, each
     * activated tech or staff without an open log gets a new local log.
     */
    static class ClockInAllTechTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;

        ClockInAllTechTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            // A null result tells onPostExecute the dialog was gone, and it then skips all UI
            // work.
            if (dialog == null || !dialog.isSafe()) return null;
            try {
                // The model's Boolean is returned as is; onPostExecute treats true and false
                // alike.
                Long posId = dialog.mDatabase.getStation().getPosId();
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    return dialog.mDatabase.getTimeLogModel().clockInAllTechs(posId);
                } else {
                    List<Tech> impactedTechs = dialog.mDatabase.getTechModel().getActivatedTechsAndStaffs();
                    for (Tech tech : impactedTechs) {
                        TimeLog timeLogInput = new TimeLog();
                        timeLogInput.setUserId(tech.getId());
                        timeLogInput.setStartTime(DateUtil.getStartDate(new Date()));
                        timeLogInput.setEndTime(DateUtil.getEndDate(new Date()));
                        timeLogInput.setPosId(LocalDatabase.getInstance().getStation().getPosId());
                        // Today's local logs for this tech. The first entry is taken as the local
                        // query returns it, since this list is not sorted.
                        List<TimeLog> stockInHistories = LocalDatabase.getInstance().getTimeLogModel().findOnCurrentDay2Local(timeLogInput);
                        // The mode is kept per tech here, so the dialog's own fields and views
                        // are left untouched.
                        boolean isAddNewTimeLog = true;
                        if (stockInHistories != null) {
                            if (stockInHistories.size() > 0) {
                                TimeLog timeLog = stockInHistories.get(0);
                                if (timeLog.getEndTime() == null) {
                                    isAddNewTimeLog = false;
                                }
                            }
                        }
                        if (isAddNewTimeLog) {
                            // The new log stays open, so it is saved without an end time.
                            timeLogInput.setEndTime(null);
                            timeLogInput.setSync(Boolean.FALSE);
                            if (timeLogInput.getId() != null) {
                                dialog.mDatabase.getTimeLogModel().update2Local(timeLogInput);
                            } else {
                                dialog.mDatabase.getTimeLogModel().save2Local(timeLogInput);
                            }
                        }
                    }
                }
                // True after the offline loop; an exception anywhere in the loop ends it and
                // returns false instead.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            // Only a null result stops here. A false result still releases sync and re-renders the
            // screens.
            if (success == null) {
                return;
            }
            dialog.hideProcessing();
            dialog.sync.set(false);
            if (dialog.fragmentMainScreenFull != null) {
                dialog.fragmentMainScreenFull.renderTechs();
                dialog.fragmentMainScreenFull.renderTechsFull();
            }
            if (dialog.fragmentMainScreen != null) {
                dialog.fragmentMainScreen.renderTechs();
            }
        }
    }

    /**
     * Matches an employee ID to a tech once exactly 4 characters are typed, then loads that tech's
     * history.
     */
    private TextWatcher textWatcherEMP = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while handling and re-attached at the end, so any change to empId made
            // during handling does not re-enter this watcher.
            empId.removeTextChangedListener(this);
            if (s.length() == 4) {
                // Clearing the MSR field fires textWatcherMSR with an empty value, which stops
                // short of its lookup because the length is not 9.
                msrId.getText().clear();
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }

                showProcessing();

                // Prefixes "10" to the typed digits, so 1234 becomes 101234, and compares that
                // with each tech's empId ignoring case.
                String employeeId = "10" + s.toString().replaceAll("-", "");
                selectedTech = null;
                List<Tech> techList = mDatabase.getTechModel().getActivatedTechsAndStaffs();
                // The loop does not stop at the first hit, so if two techs share an empId the
                // later one in the list is chosen.
                for (Tech tech : techList) {
                    if (!TextUtils.isEmpty(tech.getEmpId()) && tech.getEmpId().equalsIgnoreCase(employeeId)) {
                        selectedTech = tech;
                    }
                }

                // Clears the previous tech's names, remarks and history before the new history
                // loads.
                resetForm();

                if (selectedTech != null && selectedTech.getId() != null) {
                    // The history loads asynchronously; its task hides the processing indicator
                    // shown above when it finishes.
                    new GetTimeLogHistoryTask(ClockInClockOutHistoryDialog.this).execute(selectedTech.getId());
                    techNick.setText(selectedTech.getNickName());
                    techFirst.setText(selectedTech.getFirstName());

                    // The MSR watcher is detached while msrId is filled from the tech, so the fill
                    // does not start a second lookup.
                    msrId.removeTextChangedListener(textWatcherMSR);
                    msrId.setText(!TextUtils.isEmpty(selectedTech.getMsrId()) ? FormatUtils.formatMSR2TechOrStaff(selectedTech.getMsrId()) : "");
                    msrId.setSelection(msrId.getText().toString().length());
                    msrId.addTextChangedListener(textWatcherMSR);
                } else {
                    hideProcessing();
                    showMessage(getString(R.string.warning), "Please check the Emp ID.");
                }
            }
            empId.addTextChangedListener(this);
        }
    };

    /**
     * Reformats the card number on every edit and looks up the tech once it has 9 digits.
     */
    private TextWatcher textWatcherMSR = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while the text is replaced, otherwise setText would call this watcher again
            // on every edit. The caret is then put at the end.
            msrId.removeTextChangedListener(this);
            msrId.setText(FormatUtils.formatMSR2TechOrStaff(s.toString()));
            msrId.setSelection(msrId.getText().toString().length());
            String msrIdValue = s.toString();
            // Dashes are ignored, so the lookup starts when 9 digits remain after removing them.
            if (msrIdValue.replaceAll("-", "").length() == 9) {
                // Clearing empId fires textWatcherEMP with an empty value, which does no lookup
                // because the length is not 4.
                empId.getText().clear();
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }

                showProcessing();

                msrIdValue = s.toString().replaceAll("-", "");
                selectedTech = null;
                List<Tech> techList = mDatabase.getTechModel().getActivatedTechsAndStaffs();
                for (Tech tech : techList) {
                    // Compared with each tech's stored MSR ID ignoring case. As with empId, the
                    // last match in the list wins.
                    if (!TextUtils.isEmpty(tech.getMsrId()) && tech.getMsrId().equalsIgnoreCase(msrIdValue)) {
                        selectedTech = tech;
                    }
                }

                resetForm();

                if (selectedTech != null && selectedTech.getId() != null) {
                    new GetTimeLogHistoryTask(ClockInClockOutHistoryDialog.this).execute(selectedTech.getId());
                    techNick.setText(selectedTech.getNickName());
                    techFirst.setText(selectedTech.getFirstName());

                    empId.removeTextChangedListener(textWatcherEMP);
                    // Drops the first two characters of the tech's empId, reversing the "10"
                    // prefix, so 101234 shows as 1234. The watcher is detached during the fill.
                    empId.setText(!TextUtils.isEmpty(selectedTech.getEmpId()) ? selectedTech.getEmpId().substring(2) : "");
                    empId.setSelection(empId.getText().toString().length());
                    empId.addTextChangedListener(textWatcherEMP);
                } else {
                    hideProcessing();
                    showMessage(getString(R.string.warning), "Please check the MSR ID.");
                }
            }
            msrId.addTextChangedListener(this);
        }
    };

    /**
     * Merges the just-saved log into the list and recomputes the mode. Clock-in example: the new
     * open log is added, sorts to index 0, and the button turns to CLOCK OUT.
     */
    private void reloadHistories(TimeLog clockInClockOutTimeLog) {
        Collections.sort(timLogHistories, (timeLog, t1) -> t1.getStartTime().compareTo(timeLog.getStartTime()));
        if (isAddNewTimeLog) {
            timLogHistories.add(clockInClockOutTimeLog);
        } else {
            // On clock-out only the end time is copied onto the newest entry. That entry then has
            // an end time, and the button turns back to CLOCK IN.
            timLogHistories.get(0).setEndTime(clockInClockOutTimeLog.getEndTime());

        }
        // Sorted again after adding, so the new log, with the latest start, moves to index 0.
        Collections.sort(timLogHistories, (timeLog, t1) -> t1.getStartTime().compareTo(timeLog.getStartTime()));
        isAddNewTimeLog = true;
        if (timLogHistories != null && !timLogHistories.isEmpty()) {
            TimeLog lastTimeLog = timLogHistories.get(0);
            // An open newest log keeps the saved log's remark for the coming clock-out; a closed
            // one clears the remarks field.
            if (lastTimeLog.getEndTime() == null) {
                isAddNewTimeLog = false;
                remarks.setText(clockInClockOutTimeLog.getRemark());
            } else {
                remarks.getText().clear();
            }
        }
        if (isAddNewTimeLog) {
            btnCheckIn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
            btnCheckIn.setText("CLOCK IN");
        } else {
            btnCheckIn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_cancel_2));
            btnCheckIn.setText("CLOCK OUT");
        }
        // Rebinds a new adapter so the list view shows the updated entries.
        listTimeLogs.removeAllViewsInLayout();
        TimeLogAdapter adapter = new TimeLogAdapter(getContext(), timLogHistories);
        listTimeLogs.setAdapter(adapter);
    }

    /**
     * Clears the tech fields, remarks and history but leaves empId, msrId, selectedTech and the
     * mode as they are. The history task sets the mode afterwards.
     */
    private void resetForm() {
        techFirst.getText().clear();
        techNick.getText().clear();
        remarks.getText().clear();
        timLogHistories.clear();
        TimeLogAdapter adapter = new TimeLogAdapter(getContext(), timLogHistories);
        listTimeLogs.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Asks MainActivity to reset its MSR state whenever this dialog is dismissed.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }
    }

    /**
     * Sends the day summary report by SMS through the report model. The mobile number and nickname
     * are set with the chained setters before execute.
     */
    private static class SMSTechDayendSummaryTask extends AsyncTask<TechBillReport, Object, String> {
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;
        private String mobile;
        private String techNick;

        SMSTechDayendSummaryTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected String doInBackground(TechBillReport... reports) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return null;
            // Returns the string from smsTechBillReport for this station, mobile, nickname and the
            // first report passed in.
            return dialog.mDatabase.getReportModel().smsTechBillReport(dialog.mDatabase.getStation().getPosId(), this.mobile, this.techNick, reports[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, whether because the dialog was gone or because the model returned
            // null, shows no message.
            if (result == null) {
                return;
            }
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            dialog.hideProcessing();
            // The message names the mobile number set before the task started.
            dialog.showMessage("DayEnd Summary sent to " + this.mobile);
        }

        SMSTechDayendSummaryTask setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        SMSTechDayendSummaryTask setTechNick(String techNick) {
            this.techNick = techNick;
            return this;
        }
    }

    /**
     * Prints the summary and the bill briefs from the report and bills stored on the dialog.
     */
    private static class PrintBriefsTask extends AsyncTask<String, Object, Boolean> {
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;

        PrintBriefsTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return null;
            try {
                // Starts the printer only if it is not already connected.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(dialog.getContext());
                }
                TechBillReport techBillReport = dialog.report;
                List<TechBill> techBills = dialog.techBills;
                // A missing report or one with no details prints nothing.
                if (techBillReport == null || techBillReport.getTechBillDetails().isEmpty()) {
                    return true;
                }
                // Only an IOException is caught here. Either way the task returns true, which lets
                // onPostExecute hide the indicator.
                PrinterUtils.printSumAndBriefs(dialog.selectedTech.getNickName(), techBills, techBillReport);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success == null) {
                return;
            }
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            dialog.hideProcessing();
        }
    }

    /**
     * Prints each bill listed in the report, looking every bill up by its id.
     */
    private static class PrintAllTask extends AsyncTask<String, Object, Boolean> {
        private WeakReference<ClockInClockOutHistoryDialog> dialogReference;

        PrintAllTask(ClockInClockOutHistoryDialog dialog) {
            dialogReference = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) return null;
            // With no report there is nothing to print, but true is still returned so the
            // indicator is hidden.
            if (dialog.report == null) {
                return true;
            }
            for (TechBillDetail techBillDetail : dialog.report.getTechBillDetails()) {
                // Details with a bill type above 1 are skipped.
                if (techBillDetail.getBillType() > 1) {
                    continue;
                }
                TechBill techBill = dialog.mDatabase.getTechBillModel().getTechBillById(techBillDetail.getTechBillId());
                if (techBill != null) {
                    // Each bill's printing exception is caught separately, so one failure does not
                    // stop the remaining bills.
                    try {
                        PrinterUtils.printTechBill(techBill, techBillDetail.getStatus(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null result means the dialog was gone when the background step began.
            if (success == null) {
                return;
            }
            ClockInClockOutHistoryDialog dialog = dialogReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return;
            }
            dialog.hideProcessing();
        }
    }

}
