/*
 * Builds a revenue report screen: a spinner picks the period type, date fields and picker dialogs
 * fill in the period, and the search button starts LoadReport to query the local database off the
 * main thread and render totals and a per-row list. Tapping a list row starts LoadDetailReport,
 * which fetches a per-id bill report plus tech bills and opens a ReportRevenueDetail dialog with
 * both passed as JSON arguments. An inherited sync flag is set before opening any dialog or
 * starting any task, so a second tap is ignored while one is in progress. Each task clears the
 * flag itself when it returns nothing, and LoadReport always clears it when it finishes.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportRevenueDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.RevenueReport;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportRevenue extends AbstractFragment {

    private final static String TAG = ReportRevenue.class.getSimpleName();
    /**
     * Array order is the spinner order, so the selected position indexes straight into this array
     * to give reportType.
     */
    private final static String[] REPORT_TYPES = new String[]{"DAILY", "DATE TO DATE", "MONTHLY", "ANNUALLY"};
    private ListView reportDetails;
    private TextView paymentSummaryLbl, cashRebate, cashRebateName, cashLbl, creditLbl, debitLbl, rewardLbl, checkLbl, giftcardLbl, othersLbl, totalDeposit, totalDepositLbl
            , totalCashBack, totalCashBackLbl, totalRefundLbl, totalSalesLbl, totalServicesLbl, totalExtraCharge, totalTaxesAndFees, taxAndFeeName, totalDiscount, totalTips, totalTransSumLbl, promoDiscSumLbl, rewardExpenseSumLbl, rewardExpenseLbl;
    private TextView paymentSumLbl, deductSumLbl, commSumLbl, tipSumLbl, totalByServiceSumLbl
            , tipAfterReductionSumLbl, totalTechEarningsSumLbl, salonEarningsSumLbl, voidSumLbl, cancelSumLbl;
    /**
     * Set only by the spinner listener, and read case-insensitively by every click handler and by
     * both background tasks to decide how the date text is read and expanded.
     */
    private String reportType;
    private EditText selectDate, selectToDate;
    private FragmentReport fragmentReport;
    /**
     * Rows currently bound to the list adapter; a row tap indexes this list by position to find
     * the tech for the detail report.
     */
    private List<RevenueDetail> details;
    private Button btnSearch;
    /**
     * Filled from the tapped row just before LoadDetailReport starts; the task reads techId for
     * the bill query and techNick for the dialog arguments.
     */
    private String techNick = "";
    private long techId = 0L;

    public String getReportType() {
        return reportType;
    }

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {

        return fragmentReport;
    }

    /**
     * Inflates the normal layout, or the staff layout when staff access is on, then wires the
     * spinner, the date fields and the two buttons, and caches every summary TextView that
     * renderContents fills later.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report_revenue, container, false);
        // The staff layout replaces the first inflation, so every later findViewById reads from
        // the staff variant whenever staffAccess is set.
        if (LocalDatabase.getInstance().staffAccess) {
            view = inflater.inflate(R.layout.fragment_report_revenue_staff, container, false);
        }

        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), REPORT_TYPES).setTextSize(16);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The listener reads selectDate, selectToDate and btnSearch, which are only assigned
        // further down this method, so it depends on being invoked after onCreateView has run to
        // the end.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                reportType = REPORT_TYPES[position];
                // Both fields are cleared on every type change, because each type stores a
                // different text format, such as MM/dd/yyyy, MM/yyyy or a bare year, and a stale
                // value would be parsed with the wrong pattern.
                selectDate.setText("");
                selectToDate.setText("");
                selectDate.setHint(reportType.equalsIgnoreCase("DAILY") ? "Select Date"
                        : (reportType.equalsIgnoreCase("MONTHLY") ? "Select Month" : (reportType.equalsIgnoreCase("ANNUALLY") ? "Select Year" : "From Date")));
                // Date to date shows the second field and gives the button zero height with weight
                // 1 and full width; the other types hide the field and give the button a fixed 120
                // by 140 size. The effect is applied again after each background change.
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    selectToDate.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 1.0f);
                    params.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                } else {
                    if (reportType.equalsIgnoreCase("DAILY")) {
                        // Daily is the only type pre-filled, with today's date, so a daily search
                        // works without opening a picker.
                        selectDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    }
                    selectToDate.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120,
                            140, 1.0f);
                    params.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    setButtonEffect(btnSearch, R.color.color_blue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        selectDate = (EditText) view.findViewById(R.id.selectDate);
        // The text format written here must match what LoadReport parses: a bare year for annual,
        // MM/yyyy for monthly, and whatever DatePickerFragment writes for daily and date to date.
        selectDate.setOnClickListener(v -> {
            if (reportType.equalsIgnoreCase("ANNUALLY")) {
                // Setting sync before the dialog opens blocks a second picker; the dismiss
                // listener clears it whether OK or cancel was pressed.
                if (sync.get()) return;
                sync.set(true);
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = ((DatePicker) dialogView.findViewById(R.id.datePicker));
                // Looks up the platform's internal day and month ids and hides those views, so
                // only the year can be chosen.
                picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"))
                        .setVisibility(View.GONE);
                picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"))
                        .setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Set Year");
                builder.setView(dialogView);
                builder.setPositiveButton("OK", (dialog, which) -> selectDate.setText(picker.getYear() + ""));

                builder.setOnDismissListener(dialog -> sync.set(false));
                builder.create().show();
            } else if (reportType.equalsIgnoreCase("MONTHLY")) {
                if (sync.get()) return;
                sync.set(true);
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = ((DatePicker) dialogView.findViewById(R.id.datePicker));
                picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"))
                        .setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Set Month");
                builder.setView(dialogView);
                // DatePicker months run from 0, so 1 is added and the month is zero-padded when
                // the raw value is below 9. A raw 8 gives "09/" plus the year, and a raw 9 gives
                // "10/".
                builder.setPositiveButton("OK", (dialog, which) -> selectDate.setText((picker.getMonth() < 9 ? "0" : "") + (picker.getMonth() + 1) + "/" + picker.getYear() + ""));
                builder.setOnDismissListener(dialog -> sync.set(false));
                builder.create().show();
            } else {
                if (sync.get()) return;
                sync.set(true);
                // This branch covers daily and date to date. Unlike the dialogs above, nothing in
                // this handler clears sync again.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setFragment(ReportRevenue.this);
                newFragment.setActivity(getActivity());
                newFragment.setEditText(selectDate);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) return;
                newFragment.show(fragmentManager, "");
            }
        });

        selectToDate = (EditText) view.findViewById(R.id.selectToDate);
        selectToDate.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setFragment(ReportRevenue.this);
            newFragment.setActivity(getActivity());
            newFragment.setEditText(selectToDate);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            newFragment.show(fragmentManager, "");
        });

        btnSearch = (Button) view.findViewById(R.id.btnView);
        // Chooses what to do from the field contents: an empty from-date reopens its picker, and a
        // date to date search with no end date opens the end picker instead of searching.
        btnSearch.setOnClickListener(v -> {
            String strFromDate = selectDate.getText().toString();
            String strToDate = selectToDate.getText().toString();

            if (!strFromDate.isEmpty()) {
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    if (strToDate.isEmpty()) {
                        selectToDate.performClick();
                        return;
                    }
                    Date fromDate = DateUtil.formatStringToDate(strFromDate, "MM/dd/yyyy");
                    Date toDate = DateUtil.formatStringToDate(strToDate, "MM/dd/yyyy");

                    // The check uses after, so equal from and to dates pass and form a one-day
                    // range. Only a start later than the end shows the warning.
                    if (fromDate.after(toDate)) {
                        showMessage(getString(R.string.report_warning_date));
                        return;
                    }
                }
                // The report only starts if no other dialog or task holds sync.
                // LoadReport.onPostExecute clears it again.
                if (!sync.get()) {
                    sync.set(true);
                    // Both texts are always passed. LoadReport decides from reportType whether the
                    // second one is used.
                    new LoadReport().setmReference(this).execute(strFromDate, strToDate);
                }

            } else {
                selectDate.performClick();
            }
        });

        Button button = (Button) view.findViewById(R.id.btnCompare);
        // Passes the current type and this fragment to the compare dialog. sync and the processing
        // indicator are set here, and nothing in this handler clears them.
        button.setOnClickListener(v -> {
            ReportRevenueCompare compare = new ReportRevenueCompare();
            compare.setReportType(reportType);
            compare.setReportRevenue(ReportRevenue.this);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            if (fragmentManager == null) return;
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                compare.show(fragmentManager.beginTransaction(), compare.getClass().getSimpleName());
            }
        });

        setButtonEffect(btnSearch, R.color.color_blue);
        setButtonEffect(button, R.color.color_green);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        paymentSummaryLbl = (TextView) view.findViewById(R.id.paymentSummaryLbl);
        cashRebate = (TextView) view.findViewById(R.id.cashRebate);
        cashRebateName = (TextView) view.findViewById(R.id.cashRebateName);
        cashLbl = (TextView) view.findViewById(R.id.cashLbl);
        creditLbl = (TextView) view.findViewById(R.id.creditLbl);

        debitLbl = (TextView) view.findViewById(R.id.debitLbl);
        rewardLbl = (TextView) view.findViewById(R.id.rewardLbl);
        checkLbl = (TextView) view.findViewById(R.id.checkLbl);
        giftcardLbl = (TextView) view.findViewById(R.id.giftcardLbl);
        othersLbl = (TextView) view.findViewById(R.id.othersLbl);

        totalDeposit = (TextView) view.findViewById(R.id.totalDeposit);
        totalDepositLbl = (TextView) view.findViewById(R.id.totalDepositLbl);
        totalCashBack = (TextView) view.findViewById(R.id.totalCashBack);
        totalCashBackLbl = (TextView) view.findViewById(R.id.totalCashBackLbl);
        totalRefundLbl = (TextView) view.findViewById(R.id.totalRefundLbl);
        totalSalesLbl = (TextView) view.findViewById(R.id.totalSalesLbl);

        totalServicesLbl = (TextView) view.findViewById(R.id.totalServicesLbl);
        totalExtraCharge = (TextView) view.findViewById(R.id.totalExtraCharge);
        totalTaxesAndFees = (TextView) view.findViewById(R.id.totalTaxesAndFees);
        taxAndFeeName = (TextView) view.findViewById(R.id.taxAndFeeName);
        totalDiscount = (TextView) view.findViewById(R.id.totalDiscount);
        totalTips = (TextView) view.findViewById(R.id.totalTips);
        totalTransSumLbl = (TextView) view.findViewById(R.id.totalTransSumLbl);
        promoDiscSumLbl = (TextView) view.findViewById(R.id.promoDiscSumLbl);
        rewardExpenseSumLbl = (TextView) view.findViewById(R.id.rewardExpenseSumLbl);
        rewardExpenseLbl = (TextView) view.findViewById(R.id.rewardExpenseLbl);
        // Reward-expense rows appear only when the promotion setting gives a point expense above
        // zero. The same check runs again in renderContents.
        double pointExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();
        rewardExpenseSumLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);
        rewardExpenseLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);

        paymentSumLbl = (TextView) view.findViewById(R.id.paymentSumLbl);
        deductSumLbl = (TextView) view.findViewById(R.id.deductSumLbl);
        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        tipSumLbl = (TextView) view.findViewById(R.id.tipSumLbl);
        totalByServiceSumLbl = (TextView) view.findViewById(R.id.totalByServiceSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        totalTechEarningsSumLbl = (TextView) view.findViewById(R.id.totalTechEarningsSumLbl);
        salonEarningsSumLbl = (TextView) view.findViewById(R.id.salonEarningsSumLbl);
        voidSumLbl = (TextView) view.findViewById(R.id.voidSumLbl);
        cancelSumLbl = (TextView) view.findViewById(R.id.cancelSumLbl);

        // Boolean.TRUE.equals treats a null flag as off. When the setting is on, the cash rebate
        // rows are shown and their shared grandparent gets a weight sum of 2.
        if(mDatabase.getGeneralSettingModel().getGeneralSetting() != null
                && Boolean.TRUE.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCashRebate())) {
            ((View) cashRebate.getParent()).setVisibility(View.VISIBLE);
            ((View) cashRebateName.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) cashRebate.getParent().getParent()).setWeightSum(2);
        }

        // A newly created view starts with sync cleared, so its first taps are accepted.
        sync.set(false);
        return view;
    }

    /**
     * Binds a loaded RevenueReport to the list and every summary label. It is called only from
     * LoadReport.onPostExecute on the main thread, after a non-null result.
     */
    private void renderContents(final RevenueReport report) {
        details = report.getRevenueDetails();
        ReportRevenueDetailAdapter adapter = new ReportRevenueDetailAdapter(getContext(), details);
        reportDetails.setAdapter(adapter);
        // The id passed to the task is the adapter's item id for the row, which LoadDetailReport
        // parses as a Long. Position is used only to pick techNick and techId from details.
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            if (sync.get()) return;
            sync.set(true);
            // Annual reports have no drill-down, so the flag taken just above is given back at
            // once in the else branch.
            if (reportType.equalsIgnoreCase("daily") || reportType.equalsIgnoreCase("monthly") || reportType.equalsIgnoreCase("date to date")) {
                techNick = details.get(position).getTechNick();
                techId = details.get(position).getTechId();
                String strFromDate = selectDate.getText().toString();
                String strToDate = selectToDate.getText().toString();
                // Daily and monthly leave the end field empty, so the start text is reused. For
                // monthly both values are the MM/yyyy text, which LoadDetailReport expands to the
                // whole month.
                if(strToDate.isEmpty()) {
                    strToDate = strFromDate;
                }
                new LoadDetailReport().setmReference(this).execute(id + "", strFromDate, strToDate);
            } else {
                sync.set(false);
            }
        });
        cashRebate.setText(FormatUtils.df2.format(report.getCashRebate()));
        paymentSummaryLbl.setText(FormatUtils.df2.format(report.getPaymentSummary()));
        cashLbl.setText(FormatUtils.df2.format(report.getCash()));
        // The credit label shows credit plus debit, while debitLbl shows debit alone. With credit
        // 100 and debit 40, it reads 140.00 and the debit label reads 40.00.
        creditLbl.setText(FormatUtils.df2.format(report.getCredit() + report.getDebit()));

        debitLbl.setText(FormatUtils.df2.format(report.getDebit()));
        rewardLbl.setText(FormatUtils.df2.format(report.getRedeemedAmt()));
        checkLbl.setText(FormatUtils.df2.format(report.getCheck()));
        giftcardLbl.setText(FormatUtils.df2.format(report.getGiftcard()));
        othersLbl.setText(FormatUtils.df2.format(report.getOthers()));

        totalServicesLbl.setText(FormatUtils.df2.format(report.getTotalServices()));
        totalSalesLbl.setText(FormatUtils.df2.format(report.getTotalSales()));
        totalExtraCharge.setText(FormatUtils.df2.format(report.getExtraCharge()));
        totalTaxesAndFees.setText(FormatUtils.df2.format(report.getTaxAndFee()));
        // The label keeps its layout text unless the settings give a non-empty tax and fee name,
        // in which case it becomes that name followed by ": $ ".
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName() != null
                && mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName().length() > 0)
            taxAndFeeName.setText(String.format("%s: $ ", mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName()));
        totalDiscount.setText(FormatUtils.df2.format(report.getPromoDiscSum()));

        totalTips.setText(FormatUtils.df2.format(report.getTipSum()));
        totalRefundLbl.setText(FormatUtils.df2.format(report.getTotalRefund()));
        // Cash back and deposit rows are shown only for positive amounts; zero or negative totals
        // hide the whole row.
        if (report.getCashBack() > 0) {
            ((View) totalCashBack.getParent()).setVisibility(View.VISIBLE);
            ((View) totalCashBackLbl.getParent()).setVisibility(View.VISIBLE);
            totalCashBack.setText(FormatUtils.df2.format(report.getCashBack()));
        } else {
            ((View) totalCashBack.getParent()).setVisibility(View.GONE);
            ((View) totalCashBackLbl.getParent()).setVisibility(View.GONE);
        }
        if (report.getDeposit() > 0) {
            ((View) totalDeposit.getParent()).setVisibility(View.VISIBLE);
            ((View) totalDepositLbl.getParent()).setVisibility(View.VISIBLE);
            totalDeposit.setText(FormatUtils.df2.format(report.getDeposit()));
        } else {
            ((View) totalDeposit.getParent()).setVisibility(View.GONE);
            ((View) totalDepositLbl.getParent()).setVisibility(View.GONE);
        }

        // The transaction total is cut to a whole number by longValue before it is shown.
        totalTransSumLbl.setText(String.valueOf(report.getTotalTransSum().longValue()));
        // Shows two values in one label: the promo discount expense as currency, then the promo
        // discount sum in blue.
        promoDiscSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",
                FormatUtils.dfCurrency.format(report.getPromoDiscExpenseSum()),
                FormatUtils.df2.format(report.getPromoDiscSum()))));
        paymentSumLbl.setText(FormatUtils.dfCurrency.format(report.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfCurrency.format(report.getDeductSum()));
        commSumLbl.setText(FormatUtils.dfCurrency.format(report.getCommSum()));
        tipSumLbl.setText(FormatUtils.dfCurrency.format(report.getTipSum()));
        totalByServiceSumLbl.setText(FormatUtils.dfCurrency.format(report.getTotalServices()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfCurrency.format(report.getTipAfterReductionSum()));
        totalTechEarningsSumLbl.setText(FormatUtils.dfCurrency.format(report.getTotalTechEarningsSum()));
        salonEarningsSumLbl.setText(FormatUtils.dfCurrency.format(report.getSalonEarningsSum()));
        // The left value is the tech share of reward expense and the blue value is the rest. With
        // a total of 50 and a tech share of 20, it shows 20 then 30.
        rewardExpenseSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",
                FormatUtils.dfCurrency.format(report.getRewardsExpenseTechSum()),
                FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
        double pointExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();
        rewardExpenseSumLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);
        rewardExpenseLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);

        voidSumLbl.setText(FormatUtils.df2.format(report.getTotalVoid()));
        // abs shows the cancel total as a positive amount even when the stored value is negative.
        cancelSumLbl.setText(FormatUtils.df2.format(Math.abs(report.getTotalCancel())));
    }

    /**
     * Releases the parent report screen's sync flag once this fragment starts, so that screen
     * accepts taps again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null)
            getFragmentReport().sync.set(false);
    }

    /**
     * Loads the drill-down for one tapped row. It holds the fragment only weakly and stops when
     * the fragment is gone or isSafe is false. techBills is written in the background and read in
     * onPostExecute.
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechBillReport> {
        private WeakReference<ReportRevenue> mReference;
        private List<TechBill> techBills;

        LoadDetailReport setmReference(ReportRevenue reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            // params holds the row id, the start text and the end text, in that order.
            String strFromDate = params[1];
            String strToDate = params[2];
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe())
                return null;

            // In a monthly report the start text is MM/yyyy. Setting the day to 1 gives the first
            // day; adding a month, setting day 1 and stepping back one day gives the last. 02/yyyy
            // becomes 02/01/yyyy to 02/28/yyyy, or 02/29 in a leap year.
            if (reference.reportType.equalsIgnoreCase("MONTHLY")) {
                Date newDate = DateUtil.formatStringToDate(params[1], "MM/yyyy");
                Calendar calendar = Calendar.getInstance(); // creates calendar
                calendar.setTime(newDate); // sets calendar time/date
                calendar.set(Calendar.DATE, 1);
                strFromDate = DateUtil.formatDate(calendar.getTime(), "MM/dd/yyyy");
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                strToDate = DateUtil.formatDate(calendar.getTime(), "MM/dd/yyyy");
            }
            // The bill report is keyed by the row id from params, while the tech bill list below
            // uses the techId field set on the tap. Both are limited to this station's POS id and
            // the same range.
            TechBillReport techBillReport = reference.mDatabase.getReportModel().getTechBillReport(reference.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), strFromDate, strToDate);
            techBills = reference.mDatabase.getTechBillModel().getTechBills(reference.techId, reference.mDatabase.getStation().getPosId(), strFromDate, strToDate);
            return techBillReport;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe())
                return;
            reference.showProcessing();
        }

        @Override
        protected void onPostExecute(TechBillReport techBillReports) {
            super.onPostExecute(techBillReports);
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe())
                return;
            // A null result means the fragment was unusable or nothing was returned, so the
            // spinner is hidden and sync is released here. On success sync remains set while the
            // detail dialog opens.
            if (techBillReports == null) {
                reference.hideProcessing();
                reference.sync.set(false);
                return;
            }
            ReportRevenueDetail detail = new ReportRevenueDetail();
            detail.setReportRevenue(reference);
            // Reuses the fragment's own arguments bundle when there is one, so the three entries
            // are written into it as well as handed to the dialog.
            Bundle arguments = reference.getArguments();
            if (arguments == null)
                arguments = new Bundle();
            arguments.putString("report", new Gson().toJson(techBillReports));
            arguments.putString("techNick", reference.techNick);
            arguments.putString("techBills", new Gson().toJson(techBills));
            detail.setArguments(arguments);
            FragmentManager fm = reference.getActivity().getSupportFragmentManager();
            if (fm == null) {
                reference.sync.set(false);
                return;
            }
            // The dialog reaches this fragment through setReportRevenue and gets its data only
            // from the JSON strings in its arguments.
            detail.show(fm.beginTransaction(), detail.getClass().getSimpleName());
        }

    }

    /**
     * Loads the summary report. The date range is chosen from reportType as the task runs, and the
     * fragment is held weakly like the detail task.
     */
    private static class LoadReport extends AsyncTask<String, Void, RevenueReport> {
        private WeakReference<ReportRevenue> mReference;

        LoadReport setmReference(ReportRevenue reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected RevenueReport doInBackground(String... params) {
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe())
                return null;
            String strFromDate = "";
            String strToDate = "";
            // Daily uses one date as both ends. Monthly expands MM/yyyy to the first and last day.
            // Annual wraps the year in 01/01 and 12/31. Date to date uses both texts as given.
            if (reference.reportType.equalsIgnoreCase("DAILY")) {
                strFromDate = params[0];
                strToDate = params[0];
            } else if (reference.reportType.equalsIgnoreCase("MONTHLY")) {
                Date newDate = DateUtil.formatStringToDate(params[0], "MM/yyyy");
                Calendar calendar = Calendar.getInstance(); // creates calendar
                calendar.setTime(newDate); // sets calendar time/date
                calendar.set(Calendar.DATE, 1);
                strFromDate = DateUtil.formatDate(calendar.getTime(), "MM/dd/yyyy");
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                strToDate = DateUtil.formatDate(calendar.getTime(), "MM/dd/yyyy");
            } else if (reference.reportType.equalsIgnoreCase("ANNUALLY")) {
                strFromDate = "01/01/" + params[0];
                strToDate = "12/31/" + params[0];
            } else {
                strFromDate = params[0];
                strToDate = params[1];
            }

            RevenueReport revenueReports = reference.mDatabase.getReportModel().getRevenueReports(reference.mDatabase.getStation().getPosId(), strFromDate, strToDate);
            return revenueReports;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe()) return;
            reference.showProcessing();
        }

        /**
         * The processing indicator is hidden and sync released whether or not a report came back.
         * A null result leaves the earlier figures on screen.
         */
        @Override
        protected void onPostExecute(RevenueReport revenueReports) {
            super.onPostExecute(revenueReports);
            ReportRevenue reference = mReference.get();
            if (reference == null || !reference.isSafe()) return;
            reference.hideProcessing();
            if (revenueReports != null) {
                reference.renderContents(revenueReports);
            }
            reference.sync.set(false);
        }

    }

}
