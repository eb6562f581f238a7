package com.telrolio.app.fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.gson.Gson;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.DateUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentSelectPayment extends AbstractFragment {
    private static final int TECH = 0;
    private String weekEndToDate;
    private String billNumber = "";
    private String weekEndDate = "";
    /**
     * Read once when the fragment is created, so the cycle tasks do not see a later change to the
     * commission cycle setting.
     */
    String reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();

    // uuids of tasks that have already run, so a repeated task is skipped
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    /**
     * Shared by WeekEndProcess and PrintCycleEnd, so a uuid already used by either one blocks the
     * other. dayendMap is shared the same way by PrintDayEnd and DayEndProcess.
     */
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();

    /**
     * Prints the cycle-end reports and then closes the cycle. params[0] is the from-date and
     * params[1] the title shown when done; the to-date comes from the weekEndToDate field.
     */
    private static class WeekEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";

        String cycleTitle = "";

        /**
         * A weak reference, so a running task does not keep the fragment alive. Every callback
         * fetches it again and skips its work once it is gone.
         */
        private WeakReference<FragmentSelectPayment> mainReference;

        WeekEndProcess(FragmentSelectPayment fragment) {
            mainReference = new WeakReference<>(fragment);
        }

        WeekEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                if (frag.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }

                // Recorded before any printing or processing, so a run that fails partway is not
                // repeated under the same uuid.
                frag.cycleEndMap.put(uuid, true);
                frag.weekEndDate = "";

                cycleTitle = params[1];
                // Printing happens only if the printer is already connected, but processWeekEnd
                // below runs either way. The cycle is closed even when nothing was printed.
                if (PrinterFactory.checkConnection()) {
                    String cycleType = frag.mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                    String cycleName = "MONTHLY";

                    // A selection containing "DATE" is used as the printed cycle name as it
                    // stands, ahead of the commission cycle mapping.
                    if (frag.reportTypeSelected.contains("DATE")) {
                        cycleName = frag.reportTypeSelected;
                    } else {
                        if (cycleType.equalsIgnoreCase("BI_MONTHLY")) {
                            cycleName = "SEMI_MONTHLY";
                        } else if (cycleType.equalsIgnoreCase("MONTHLY")) {
                            cycleName = "MONTHLY";
                        } else {
                            // For a bi-weekly cycle the stored to-date itself is moved seven days
                            // later and kept in MM/dd/yyyy form, for example day 7 becomes day 14.
                            // The report query, the printouts and processWeekEnd all use the moved
                            // date.
                            if(frag.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()){
                                frag.weekEndToDate = DateUtil.formatDate(DateUtil.getFutureDay(DateUtil.formatStringToDate(frag.weekEndToDate,
                                        "MM/dd/yyyy"), 7), "MM/dd/yyyy");
                            }
                            cycleName = "WEEKLY";
                        }
                    }

                    CycleEndReport report = frag.mDatabase.getReportModel().getCycleEndReport(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);
                    PrinterUtils.printCycleEndSummary(cycleName, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);

                    PrinterUtils.printCycleEndTechPayout(frag.mDatabase, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);
                    // Each payout line is matched to a tech by nickname. Lines with no matching
                    // tech, or with a tech that is not ACTIVATED, print nothing.
                    for (TechPayoutDetail detail : report.getTechPayoutDetails()) {
                        Tech tech = frag.mDatabase.getTechModel().findTechByNick(detail.getTechNick());
                        if (tech != null && tech.getUserStatus() == UserStatus.ACTIVATED) {
                            if (tech.isPrintCycleEndSummary()) {
                                if (tech.getTechType() == Tech.TechType.TECH || tech.getTechType() == Tech.TechType.BOTH) {
                                    TechBillReport report2 = frag.mDatabase.getReportModel().getTechBillReportDaily(frag.mDatabase.getStation().getPosId(), detail.getTechId(), params[0], frag.weekEndToDate);
                                    // A payout receipt is printed only for a non-zero payout, for
                                    // TECH or BOTH types that have cycle-end printing turned on.
                                    if (detail.getTotalPayouts() > 0) {
                                        // A print failure for one tech is caught here, so the loop
                                        // goes on to the remaining techs.
                                        try {
                                            PrinterUtils.printTechPayoutReceipt(PrinterFactory.getPrinterConnection(), detail, report2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            // Time logs do not depend on the cycle-end print flag. They print for
                            // any activated tech with a staff role and at least one time-log
                            // entry.
                            if (tech != null && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.getSalonStaff() || tech.getDisplayStaff() || tech.getTechType() == Tech.TechType.STAFF || tech.getTechType() == Tech.TechType.BOTH)) {
                                if (detail.getTimeLogReport() != null && detail.getTimeLogReport() != null) {
                                    if (detail.getTimeLogReport().getTimeLogDetails().size() > 0) {
                                        PrinterUtils.printTechTimeLogs(PrinterFactory.getPrinterConnection(), detail);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                boolean success = frag.mDatabase.getReportModel().processWeekEnd(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);
                // The printer is reinitialised after processing so later tasks can find it. This
                // does not change the result returned.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                return success;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();

                super.onPostExecute(aBoolean);

                frag.showMessage(cycleTitle + " run completed!");

                // Clears the sync flag so another task can be started.
                frag.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Reprints the cycle-end summary and tech payouts without closing the cycle. It takes the same
     * params as WeekEndProcess.
     */
    private static class PrintCycleEnd extends AsyncTask<String, Void, String> {

        private String uuid = "";

        String cycleTitle = "";
        private WeakReference<FragmentSelectPayment> mainReference;

        PrintCycleEnd(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        PrintCycleEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                if (frag.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }

                frag.cycleEndMap.put(uuid, true);
                frag.weekEndDate = "";

                cycleTitle = params[1];

                String cycleType = frag.mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                String cycleName = "MONTHLY";

                if (frag.reportTypeSelected.contains("DATE")) {
                    cycleName = frag.reportTypeSelected;
                } else {
                    if (cycleType.equalsIgnoreCase("BI_MONTHLY")) {
                        cycleName = "SEMI_MONTHLY";
                    } else if (cycleType.equalsIgnoreCase("MONTHLY")) {
                        cycleName = "MONTHLY";
                    } else {
                        if(frag.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()){
                            frag.weekEndToDate = DateUtil.formatDate(DateUtil.getFutureDay(DateUtil.formatStringToDate(frag.weekEndToDate,
                                    "MM/dd/yyyy"), 7), "MM/dd/yyyy");
                        }
                        cycleName = "WEEKLY";
                    }
                }

                CycleEndReport report = frag.mDatabase.getReportModel().getCycleEndReport(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);

                // The connection is retried once after reinitialising; if it is still down, the
                // task ends with a message and prints nothing.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                boolean success = PrinterUtils.printCycleEndSummary(cycleName, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);

                // The tech payout section prints only after the summary printed successfully.
                if (success) {
                    success = PrinterUtils.printCycleEndTechPayout(frag.mDatabase, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);
                }

                if (success) {
                    return cycleTitle + " summary print completed!";
                } else {
                    return "PRINT ERROR";
                }
            }
            // A null result means the fragment is gone or the uuid was a duplicate. onPostExecute
            // then shows no message.
            return null;
        }

        @Override
        protected void onPostExecute(String aBoolean) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();
                // Even when no message is shown, the sync flag is still cleared so the screen does
                // not stay locked.
                if (aBoolean == null) {
                    frag.sync.set(false);
                    return;
                }
                super.onPostExecute(aBoolean);
                frag.showMessage(aBoolean);
                frag.sync.set(false);
            }
        }
    }

    /**
     * Prints the day-end summary and tech daily details for one day without closing it. params[0]
     * is that day.
     */
    private static class PrintDayEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";

        private WeakReference<FragmentSelectPayment> mainReference;

        PrintDayEnd(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        PrintDayEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                if (frag.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR PrintDayEnd " + uuid);
                    return null;
                }
                frag.dayendMap.put(uuid, true);

                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                // Passing the same date as both from and to limits the report to that single day.
                DayEndReport report = frag.mDatabase.getReportModel().getDayEndReport(frag.mDatabase.getStation().getPosId(), params[0], params[0]);
                PrinterUtils.printDayEndSummary(report, params[0]);
                PrinterUtils.printTechDailyDetails(report, params[0], frag.mDatabase);
                return "DayEnd Summary Printing Completed!";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aBoolean) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                super.onPostExecute(aBoolean);
                frag.hideProcessing();
                if (aBoolean != null)
                    frag.showMessage(aBoolean);
                frag.sync.set(false);
            }
        }
    }

    /**
     * Prints the day-end reports and then closes the day given in params[0].
     */
    private static class DayEndProcess extends AsyncTask<String, Void, Boolean> {

        private String uuid = "";

        private WeakReference<FragmentSelectPayment> mainReference;

        DayEndProcess(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        DayEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                if (frag.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR DayEndProcess " + uuid);
                    return null;
                }
                frag.dayendMap.put(uuid, true);

                // The report is loaded before the printer check, so the day is still processed
                // when no printer is available.
                DayEndReport dayEndReport = frag.mDatabase.getReportModel().getDayEndReport(frag.mDatabase.getStation().getPosId(), params[0], params[0]);

                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                // The shop summary prints only when the day-end setting asks for it. The per-tech
                // slips below are controlled by each tech's own flags.
                if (frag.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isPrintSummary()) {
                    PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                    PrinterUtils.printTechDailyDetails(dayEndReport, params[0], frag.mDatabase);
                }

                for (RevenueDetail revenue : dayEndReport.getRevenueDetails()) {

                    Tech tech = frag.mDatabase.getTechModel().findTechByNick(revenue.getTechNick());
                    if (tech != null) {
                        if (tech.getUserStatus() == UserStatus.ACTIVATED) {
                            if (tech.isPrintSummary() || tech.isPrintDetail()) {
                                PrinterUtils.printDayEndSummaryDetail(revenue, tech, params[0]);
                            }
                        }
                    }
                }

                // processDayEnd runs whether or not any printing succeeded.
                return frag.mDatabase.getReportModel().processDayEnd(frag.mDatabase.getStation().getPosId(), params[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                super.onPostExecute(aBoolean);
                frag.hideProcessing();
                // Only a duplicate uuid gives null here. Any run that was processed clears the
                // pending payment requests, whatever processDayEnd returned.
                if (aBoolean != null) {
                    frag.clearAllPaymentRequest();
                    frag.showMessage("DayEnd Process run completed!");
                }
                frag.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Loads one tech's bill report and bills for a date range and opens them in
     * FragmentMainScreenDetail. setmReference and setTech must both be called before execute,
     * because every callback uses them.
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechBillReport> {

        private WeakReference<FragmentSelectPayment> mReference;

        private Tech tech;

        private List<TechBill> techBills = new ArrayList<>();

        public LoadDetailReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadDetailReport setmReference(FragmentSelectPayment reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... strings) {
            // strings[0] is the tech id as a decimal string, which Long.valueOf parses. strings[1]
            // and strings[2] are the from-date and to-date.
            String fromDate = strings[1];
            String toDate = strings[2];
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {

                TechBillReport report = frag.mDatabase.getReportModel().getTechBillReport(frag.mDatabase.getStation().getPosId(), Long.valueOf(strings[0]), fromDate, toDate);
                techBills = frag.mDatabase.getTechBillModel().getTechBills(tech.getId(), frag.mDatabase.getStation().getPosId(), fromDate, toDate);
                return report;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {

                frag.showProcessing();
            }

        }

        @Override
        protected void onPostExecute(TechBillReport techBillReport) {
            super.onPostExecute(techBillReport);
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {

                if (techBillReport != null) {
                    FragmentMainScreenDetail fragment = new FragmentMainScreenDetail();
                    // The fragment's own argument bundle is reused when it has one, so these JSON
                    // entries are added to it as well.
                    Bundle args = frag.getArguments();

                    if (args == null) {
                        args = new Bundle();
                    }
                    // Gson serialises the report, the tech and the bills to JSON so they can be
                    // passed through the Bundle as strings.
                    args.putString("report", new Gson().toJson(techBillReport));
                    args.putString("tech", new Gson().toJson(tech));
                    args.putString("techBills", new Gson().toJson(techBills));
                    fragment.setArguments(args);
                    FragmentManager fm = frag.getActivity().getSupportFragmentManager();

                    // Without a fragment manager the dialog cannot be shown, so the sync flag is
                    // cleared here instead.
                    if (fm == null) {
                        frag.sync.set(false);
                        return;
                    }
                    fragment.show(fm.beginTransaction(), fragment.getClass().getSimpleName());

                }
            }
        }
    }

    /**
     * Generates a bill number in the background and then displays the bill info.
     */
    private static class GenerateBillNoTask extends AsyncTask<String, Void, String> {
        private WeakReference<FragmentSelectPayment> mainReference;

        GenerateBillNoTask(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null) {
                String billNo = frag.generateBillNo();
                return billNo;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String billNo) {
            super.onPostExecute(billNo);
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();

                // A null bill number keeps the previous billNumber and redraws nothing.
                if (billNo == null) {
                    return;
                }

                frag.billNumber = billNo;
                frag.displayBillInfo();
            }
        }
    }

}
