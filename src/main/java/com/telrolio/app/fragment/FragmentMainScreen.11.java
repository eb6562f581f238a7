package com.telrolio.app.fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.gson.Gson;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main screen fragment. Reports, day-end and cycle-end runs, bill numbers and payment requests are
 * handled by the AsyncTasks below. Each task holds the fragment only weakly and checks isSafe()
 * before touching it, so a task that outlives the fragment does nothing. Finished tasks clear the
 * shared sync flag.
 */
public class FragmentMainScreen extends AbstractFragment {
    private static final int TECH = 0;
	public PaymentRequestAdapter paymentRequestAdapter;
    String reportTypeSelected;
    private PaymentRequest selectingPaymentRequest;
    /**
     * End date of the current cycle in MM/dd/yyyy. Cycle-end tasks read it, and on a bi-weekly
     * setup they overwrite it.
     */
    private String weekEndToDate;
	private PaymentGroup paymentGroup = new PaymentGroup();

    private String billNumber = "";
	private String weekEndDate = "";
    /**
     * Each map records every uuid that has already run, and entries are never removed. A uuid is
     * served at most once for the life of this fragment. dayendMap is shared by PrintDayEnd and
     * DayEndProcess, and cycleEndMap by PrintCycleEnd and WeekEndProcess. So a uuid used by one of
     * a pair is refused by the other.
     */
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();

    /**
     * Loads one tech's bill report and bills for a date range, then opens FragmentMainScreenDetail
     * with them serialized as JSON. setTech() and setmReference() must be called before execute().
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechBillReport> {
        private WeakReference<FragmentMainScreen> mReference;
        private Tech tech;
        private List<TechBill> techBills = new ArrayList<>();

        public LoadDetailReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadDetailReport setmReference(FragmentMainScreen reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            // params are {techId, from, to}. params[0] must parse as a long.
            String from = params[1];
            String to = params[2];
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                Long techId = Long.valueOf(params[0]);
                TechBillReport report = mMainScreen.mDatabase.getReportModel().getTechBillReport(mMainScreen.mDatabase.getStation().getPosId(),
                        techId, from, to);
                // The bills are looked up by tech.getId(), but the report uses params[0]. Both
                // must name the same tech, or the detail screen mixes two techs.
                techBills = mMainScreen.mDatabase.getTechBillModel().getTechBills(tech.getId(),mMainScreen.mDatabase.getStation().getPosId(),
                        from, to);
                return report;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.showProcessing();
            }
        }

        @Override
        protected void onPostExecute(TechBillReport report) {
            super.onPostExecute(report);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (report != null) {
                    FragmentMainScreenDetail fragmentTechDetail = new FragmentMainScreenDetail();
                    fragmentTechDetail.setParentFragment(mMainScreen);
                    // This is the fragment's own arguments Bundle, not a copy. The "report",
                    // "tech" and "techBills" keys therefore also land in this fragment's
                    // arguments.
                    Bundle bundle = mMainScreen.getArguments();
                    if (bundle == null) bundle = new Bundle();
                    Gson gson = new Gson();
                    String strReport = gson.toJson(report);
                    bundle.putString("report", strReport);
                    String strTech = gson.toJson(tech);
                    bundle.putString("tech", strTech);
                    String strTechBills = gson.toJson(techBills);
                    bundle.putString("techBills", strTechBills);
                    fragmentTechDetail.setArguments(bundle);
                    FragmentManager fm = mMainScreen.getActivity().getSupportFragmentManager();
                    if (fm == null) {
                        mMainScreen.sync.set(false);
                        return;
                    }
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTechDetail.show(fragmentTransaction, FragmentMainScreenDetail.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Reprints the day-end summary and per-tech daily details for the date in params[0]. Nothing
     * is processed. The day-end report covers the single day params[0] to params[0].
     */
    private static class PrintDayEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";
        private WeakReference<FragmentMainScreen> mReference;

        PrintDayEnd(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        PrintDayEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                // Mark the uuid before doing any work, so a repeated request with the same uuid
                // returns null and prints nothing.
                if (mMainScreen.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR PrintDayEnd " + uuid);
                    return null;
                }
                mMainScreen.dayendMap.put(uuid, true);
                // Try one reconnect. If the printer is still down, stop before the report is even
                // fetched.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                DayEndReport dayEndReport = mMainScreen.mDatabase.getReportModel().getDayEndReport(
                        mMainScreen.mDatabase.getStation().getPosId(), params[0], params[0]);
                PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                PrinterUtils.printTechDailyDetails(dayEndReport, params[0], mMainScreen.mDatabase);
                return "DayEnd Summary Printing Completed!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (s != null) {
                    mMainScreen.showMessage(s);
                }
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Reprints the cycle-end summary and tech payouts. params are {fromDate, cycleTitle}, and the
     * end date comes from weekEndToDate. The run is reported as "PRINT ERROR" unless both prints
     * return true.
     */
    private static class PrintCycleEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";
        String cycleTitle = "";
        private WeakReference<FragmentMainScreen> mReference;

        PrintCycleEnd(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        PrintCycleEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (mMainScreen.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }
                mMainScreen.cycleEndMap.put(uuid, true);
                mMainScreen.weekEndDate = "";
                String fromDate = params[0];
                cycleTitle = params[1];
                String commissionCycle = mMainScreen.mDatabase
                        .getGeneralSettingModel()
                        .getCommissionSetting().getCycle();
                // Cycle label passed to the printer. If reportTypeSelected contains "DATE", it is
                // passed through as is. BI_MONTHLY maps to SEMI_MONTHLY, and any other value
                // except MONTHLY maps to WEEKLY. reportTypeSelected must be non-null, and so must
                // the commission cycle whenever the report type lacks "DATE".
                String cycle = "MONTHLY";
                if (mMainScreen.reportTypeSelected.contains("DATE")) {
                    cycle = mMainScreen.reportTypeSelected;
                } else if (commissionCycle.equalsIgnoreCase("BI_MONTHLY")) {
                    cycle = "SEMI_MONTHLY";
                } else if (!commissionCycle.equalsIgnoreCase("MONTHLY")) {
                    cycle = "WEEKLY";
                    // Bi-weekly adds 7 days to the stored end date and saves it back into the
                    // field. With a to-date on the 7th, the report runs through the 14th. Each run
                    // moves the field another week.
                    if (mMainScreen.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()) {
                        Date toDate = DateUtil.formatStringToDate(mMainScreen.weekEndToDate, "MM/dd/yyyy");
                        toDate = DateUtil.getFutureDay(toDate, 7);
                        mMainScreen.weekEndToDate = DateUtil.formatDate(toDate, "MM/dd/yyyy");
                    }
                }

                // The report is fetched before the printer check, so the query runs even when
                // printing is then refused.
                CycleEndReport cycleEndReport = mMainScreen.mDatabase.getReportModel().getCycleEndReport(
                        mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                );
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                boolean isPrintSummary = PrinterUtils.printCycleEndSummary(cycle, mMainScreen.mDatabase.getStation().getName(),
                        fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                // The payout part is printed only after the summary prints successfully.
                if (isPrintSummary) {
                    boolean isPrintTechPayout = PrinterUtils.printCycleEndTechPayout(mMainScreen.mDatabase,
                            mMainScreen.mDatabase.getStation().getName(), fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    if (isPrintTechPayout) {
                        return cycleTitle + " summary print completed!";
                    }
                }
                return "PRINT ERROR";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (s == null) {
                    mMainScreen.sync.set(false);
                    return;
                }
                mMainScreen.showMessage(s);
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Runs the day end for the date in params[0]. It prints the summary when the setting asks for
     * it, then a slip for each qualifying tech, then processes the day in the database. A
     * duplicate uuid returns null.
     */
    private static class DayEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";
        private WeakReference<FragmentMainScreen> mReference;

        DayEndProcess(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        DayEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                // A null result lets onPostExecute skip clearing requests and the message, while
                // still releasing sync.
                if (mMainScreen.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR DayEndProcess " + uuid);
                    return null;
                }
                mMainScreen.dayendMap.put(uuid, true);
                DayEndReport dayEndReport = mMainScreen.mDatabase.getReportModel().
                        getDayEndReport(mMainScreen.mDatabase.getStation().getPosId(), params[0], params[0]);
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                // The reconnect result is not checked. Printing is attempted anyway, and the day
                // end is processed below whatever the printer state.
                if (mMainScreen.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isPrintSummary()) {
                    PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                    PrinterUtils.printTechDailyDetails(dayEndReport, params[0], mMainScreen.mDatabase);
                }
                // Only techs found by nick that are ACTIVATED and want a summary or a detail slip
                // get a printout.
                for (RevenueDetail revenueDetail: dayEndReport.getRevenueDetails()) {
                    Tech tech = mMainScreen.mDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
                    if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.isPrintSummary() || tech.isPrintDetail())) {
                        PrinterUtils.printDayEndSummaryDetail(revenueDetail, tech, params[0]);
                    }
                }
                return mMainScreen.mDatabase.getReportModel().processDayEnd(mMainScreen.mDatabase.getStation().getPosId(), params[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                // Any non-null result, false included, clears all payment requests and reports
                // completion.
                if (aBoolean != null) {
                    mMainScreen.clearAllPaymentRequest();
                    mMainScreen.showMessage("DayEnd Process run completed!");
                }
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Runs the cycle end from params[0] to weekEndToDate, with params[1] as the title used in the
     * message. Printing is skipped entirely if the printer is not already connected.
     * processWeekEnd runs either way.
     */
    private static class WeekEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";
        String cycleTitle = "";
        private WeakReference<FragmentMainScreen> mReference;

        WeekEndProcess(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }
        WeekEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (mMainScreen.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }
                mMainScreen.cycleEndMap.put(uuid, true);
                mMainScreen.weekEndDate = "";
                String fromDate = params[0];
                cycleTitle = params[1];

                // There is no reconnect before this check. A disconnected printer skips every
                // print for this run, but not the processing.
                if (PrinterFactory.checkConnection()) {
                    String commissionCycle = mMainScreen.mDatabase
                            .getGeneralSettingModel()
                            .getCommissionSetting().getCycle();
                    String cycle = "MONTHLY";
                    if (mMainScreen.reportTypeSelected.contains("DATE")) {
                        cycle = mMainScreen.reportTypeSelected;
                    } else if (commissionCycle.equalsIgnoreCase("BI_MONTHLY")) {
                        cycle = "SEMI_MONTHLY";
                    } else if (!commissionCycle.equalsIgnoreCase("MONTHLY")) {
                        cycle = "WEEKLY";
                        if (mMainScreen.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()) {
                            Date toDate = DateUtil.formatStringToDate(mMainScreen.weekEndToDate, "MM/dd/yyyy");
                            toDate = DateUtil.getFutureDay(toDate, 7);
                            mMainScreen.weekEndToDate = DateUtil.formatDate(toDate, "MM/dd/yyyy");
                        }
                    }

                    CycleEndReport cycleEndReport = mMainScreen.mDatabase.getReportModel().getCycleEndReport(
                            mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                    );
                    PrinterUtils.printCycleEndSummary(cycle, mMainScreen.mDatabase.getStation().getName(),
                            fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    PrinterUtils.printCycleEndTechPayout(mMainScreen.mDatabase,
                            mMainScreen.mDatabase.getStation().getName(), fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    for (TechPayoutDetail detail : cycleEndReport.getTechPayoutDetails()) {
                        Tech tech = mMainScreen.mDatabase.getTechModel().findTechByNick(detail.getTechNick());
                        // A payout receipt goes only to ACTIVATED TECH or BOTH techs that opted
                        // for a cycle-end summary. It is printed only when they have a positive
                        // payout total.
                        if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && tech.isPrintCycleEndSummary() &&
                                (tech.getTechType() == Tech.TechType.TECH || tech.getTechType() == Tech.TechType.BOTH)) {

                            TechBillReport techBillReport = mMainScreen.mDatabase.getReportModel().getTechBillReportDaily(mMainScreen.mDatabase.getStation().getPosId(),
                                    detail.getTechId(), fromDate, mMainScreen.weekEndToDate);
                            // Print failures are caught per tech, so one failed receipt does not
                            // stop the loop or the processing that follows.
                            if (detail.getTotalPayouts() > 0) {
                                try {
                                    PrinterUtils.printTechPayoutReceipt(PrinterFactory.getPrinterConnection(), detail, techBillReport);
                                } catch (Exception xe) {
                                    xe.printStackTrace();
                                }
                            }
                        }
                        // Time logs print for ACTIVATED staff-type techs that have at least one
                        // time-log entry. Errors are caught separately from the payout receipt.
                        try {
                            if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.getSalonStaff() || tech.getDisplayStaff() ||
                                    tech.getTechType() == Tech.TechType.STAFF || tech.getTechType() == Tech.TechType.BOTH) &&
                                    detail.getTimeLogReport() != null && detail
                                    .getTimeLogReport() != null && detail.getTimeLogReport()
                                    .getTimeLogDetails().size() > 0) {
                                PrinterUtils.printTechTimeLogs(PrinterFactory.getPrinterConnection(), detail);
                            }
                        } catch (Exception xe) {
                            xe.printStackTrace();
                        }
                    }
                }

                // The cycle is processed in the database after printing. The reconnect below
                // happens only afterwards.
                boolean status = mMainScreen.mDatabase.getReportModel().processWeekEnd(
                        mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                );
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                return status;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                mMainScreen.showMessage(cycleTitle + " run completed!");
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Saves a payment request in the background. isAdded decides which lock is released
     * afterwards: the fragment's sync, or the adapter's.
     */
    private static class MakePaymentRequest extends AsyncTask<PaymentRequest, Void, PaymentRequest> {

        boolean isAdded = false;
        private WeakReference<FragmentMainScreen> mReference;

        MakePaymentRequest(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        public boolean isAdded() {
            return isAdded;
        }

        void setAdded(boolean added) {
            isAdded = added;
        }

        @Override
        protected void onPreExecute() {
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                PaymentRequest paymentRequest = paymentRequests[0];
                // A PROCESSING station request with loaded data is stored as CANCELLED. The
                // in-memory object is then set back to PROCESSING, so the returned request still
                // reads PROCESSING.
                if (paymentRequest.getStatus().name().equals(PaymentRequestStatus.PROCESSING.name()) &&
                        paymentRequest.getType() == PaymentRequestType.STATION && paymentRequest.isLoadedData()) {
                    paymentRequest.setStatus(PaymentRequestStatus.CANCELLED);
                    mMainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequest, mMainScreen.mDatabase.getStation().getPosId());
                    paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
                } else {
                    mMainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequest, mMainScreen.mDatabase.getStation().getPosId());
                }

                // A new PROCESSING request with no loaded data takes a fresh bill number.
                if (!paymentRequest.isLoadedData() && paymentRequest.getStatus() != null &&
                        paymentRequest.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                    mMainScreen.billNumber = mMainScreen.generateBillNo();
                }

                // If the request carries the bill number currently held by the bill model, both
                // that number and the local one are cleared. getBilNumberOnTablet() must be
                // non-null.
                if (paymentRequest.getBilNumberOnTablet().equalsIgnoreCase(mMainScreen.mDatabase.getBillModel().billNo)) {
                    mMainScreen.billNumber = "";
                    mMainScreen.mDatabase.getBillModel().billNo = null;
                }
                return paymentRequest;
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentRequest paymentRequest) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (paymentRequest == null) {
                    mMainScreen.sync.set(false);
                    return;
                }
                mMainScreen.hideProcessing();
                mMainScreen.clearBill();
                mMainScreen.selectingPaymentRequest = null;
                mMainScreen.renderPaymentElements();
                cancel(true);
                if (isAdded) {
                    mMainScreen.sync.set(false);
                } else if (mMainScreen.paymentRequestAdapter != null) {
                        mMainScreen.paymentRequestAdapter.sync.set(false);
                }
            }
        }
    }

    /**
     * Generates a bill number off the main thread and displays it. A null result leaves the
     * current billNumber unchanged.
     */
    private static class GenerateBillNoTask extends AsyncTask<String, Void, String> {

        private WeakReference<FragmentMainScreen> mReference;

        GenerateBillNoTask(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        @Override
        protected void onPreExecute() {
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            if (mReference.get() != null) {
                return mReference.get().generateBillNo();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (s == null) return;
                mMainScreen.billNumber = s;
                mMainScreen.displayBillInfo();
            }
        }
    }

	private static class DetectCustomer extends AsyncTask<PaymentElement, Void, PaymentElement> {
        private WeakReference<FragmentMainScreen> reference;

        DetectCustomer(FragmentMainScreen mainScreen) {
            this.reference = new WeakReference<>(mainScreen);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected PaymentElement doInBackground(PaymentElement... paymentElements) {
            FragmentMainScreen mMainScreen = reference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                return mMainScreen.detectCustomer(paymentElements[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentElement paymentElement) {
            FragmentMainScreen mMainScreen = reference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (paymentElement == null) return;
                    super.onPostExecute(paymentElement);
                    // A single payment element whose tech is a known customer opens the select
                    // dialog. Otherwise the list is redrawn and the combo dialog may be offered.
                    if (mMainScreen.paymentGroup.getPaymentElements().size() == 1 &&
                            mMainScreen.containCust(paymentElement.getTech())) {
                        mMainScreen.renderSelectDialog(paymentElement);
                    } else {
                        mMainScreen.renderPaymentElements();
                        mMainScreen.check2showComboDialog();
                    }
                }
            }
        }
}
