/*
 * Shows a bankcard transaction report for a date range, with an optional filter column and sort
 * column picked from two spinners. Each of the three action buttons checks its inputs and starts a
 * LoadReport task. The task fetches a BankcardReport for this station off the main thread, and
 * renderContent then fills the detail list and the amount and count labels. When ConfigUtil
 * reports the app offline, the button row is hidden and LoadLocalBills reads locally stored
 * transactions instead; their counts are tallied here from the list itself. The inherited sync
 * flag stops the date pickers and the compare dialog from opening while it is set, and LoadReport
 * clears it when it finishes.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportBankcardDetailAdapter;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.BankcardReport;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportBankcard extends AbstractFragment {

    private static final String TAG = ReportBankcard.class.getSimpleName();
    private EditText selectStartDate;
    private EditText selectEndDate;
    private ListView reportDetails;
    /**
     * Last list handed to renderDetails; each renderContent call replaces it, whether from the
     * server report or the local transactions.
     */
    private List<DataCapTransactionDTO> details;
    /**
     * Container set through setFragmentReport; onStart clears its sync flag whenever this fragment
     * starts.
     */
    private FragmentReport fragmentReport;
    private TextView totalDeposit;
    private TextView totalSaleCredit;
    private TextView totalSaleDebit;
    private TextView totalSaleCreditTip;
    private TextView totalSaleDebitTip;
    private TextView totalVoid;
    private TextView totalVoidTip;
    private TextView totalError;
    private TextView totalErrorTip;
    private TextView totalFeePurchase;
    private TextView totalFeeTip;
    /**
     * Count labels are written by both renderContent overloads, while the amount TextViews above
     * are written only by the BankcardReport overload, so the offline path leaves them unchanged.
     */
    private TextView totalItemsLbl;
    private TextView totalAdjustedLbl;
    private TextView totalVoidLbl;
    private TextView totalCancelledLbl;
    private TextView totalSaleLbl;
    private TextView totalErrorLbl;
    private TextView totalApprovedLbl;

    private Spinner spinnerCategory;
    /**
     * Column name taken from filterMap's values and sent as the third report parameter; it stays
     * empty until a spinner selection or a filter or sort click sets it.
     */
    private String filterBy = "";
    private Spinner spinnerSort;
    /**
     * Column name taken from sortMap's values and sent as the fourth report parameter; btnView
     * always sends an empty one instead.
     */
    private String orderBy = "";


    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    /**
     * @return the current fragment report container
     */
    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_bankcard, null);

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // A LinkedHashMap keeps insertion order, so the spinner lists the labels in the order they
        // are put, and each label maps back to the column name that the report query receives.
        final Map<String, String> filterMap = new LinkedHashMap<String, String>();

        filterMap.put("All".toUpperCase(), "all");
        filterMap.put("Trans. Code".toUpperCase(), "tranCode");
        filterMap.put("Card Type".toUpperCase(), "cardType");
        filterMap.put("Acct. Type".toUpperCase(), "acctType");
        filterMap.put("Status".toUpperCase(), "cmdStatus");

        // The adapter's items are the map's keys, so the spinner's selected item is exactly the
        // upper-cased label used as the lookup key below.
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selecting "CARD TYPE", for example, sets filterBy to "cardType".
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Unlike the filter map, this map has no "ALL" entry, so every choice names a specific
        // column to sort by.
        final Map<String, String> sortMap = new LinkedHashMap<String, String>();

        sortMap.put("Trans. Code".toUpperCase(), "tranCode");
        sortMap.put("Ref No.".toUpperCase(), "refNo");
        sortMap.put("Card Type".toUpperCase(), "cardType");
        sortMap.put("Last 4 of Card".toUpperCase(), "acctNo");
        sortMap.put("Acct. Type".toUpperCase(), "acctType");
        sortMap.put("Status".toUpperCase(), "cmdStatus");
        sortMap.put("Ticket No.".toUpperCase(), "billNo");

        spinnerSort = view.findViewById(R.id.spinnerSort);

        CustomArrayAdapter sortAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        selectStartDate = view.findViewById(R.id.selectStartDate);
        // The sync check stops a second tap from stacking another picker; sync is set before the
        // picker is shown, and the picker is given this fragment and the EditText that will
        // receive the chosen date.
        selectStartDate.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setFragment(ReportBankcard.this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectStartDate);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            datePickerFragment.show(fragmentManager, "");
        });
        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setFragment(ReportBankcard.this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectEndDate);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            datePickerFragment.show(fragmentManager, "");
        });

        Button btnView = view.findViewById(R.id.btnView);
        // Loads the whole date range with no filter and no sort.
        btnView.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();

            // An empty date opens its picker instead of loading, so the user must fill both ends
            // before a request is made.
            if (startDateStr.isEmpty()) {
                selectStartDate.performClick();
                return;
            }
            if (endDateStr.isEmpty()) {
                selectEndDate.performClick();
                return;
            }

            Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
            Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");

            // A start of 03/10/2020 against an end of 03/01/2020 is after it, so a warning is
            // shown and no task starts; equal dates pass.
            if (startDate.after(endDate)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            // Parameters are positional: start, end, filter, sort; the two empty strings ask for
            // an unfiltered, unsorted report.
            new LoadReport().setmReference(this).execute(new String[]{startDateStr, endDateStr, "", ""});
        });

        Button btnFilter = view.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();

            // Reads both spinners again at click time, so the request uses the current selection
            // even if neither selection listener has run yet.
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());

            if (startDateStr.isEmpty()) {
                selectStartDate.performClick();
                return;
            }
            if (endDateStr.isEmpty()) {
                selectEndDate.performClick();
                return;
            }

            Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
            Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");

            if (startDate.after(endDate)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            // A filter column is required here; choosing "ALL" maps to "all", which passes this
            // check.
            if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }
            new LoadReport().setmReference(this).execute(new String[]{startDateStr, endDateStr, filterBy, ""});
        });

        Button btnSort = view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();

            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());

            if (startDateStr.isEmpty()) {
                selectStartDate.performClick();
                return;
            }
            if (endDateStr.isEmpty()) {
                selectEndDate.performClick();
                return;
            }

            Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
            Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");

            if (startDate.after(endDate)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }

            // Sorting needs both a filter column and a sort column, and both are passed on to the
            // report query.
            if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }


            new LoadReport().setmReference(this).execute(new String[]{startDateStr, endDateStr, filterBy, orderBy});
        });

        Button btnCompare = view.findViewById(R.id.btnCompare);
        // Opens the ReportBankcardCompare dialog, handing it this fragment.
        btnCompare.setOnClickListener(v -> {

            ReportBankcardCompare reportBankcardCompare = new ReportBankcardCompare();
            reportBankcardCompare.setReportBankcard(this);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            // Does nothing when sync is already set; otherwise it sets sync and shows the
            // processing indicator before the dialog appears, and nothing in this method clears
            // either of them.
            if (sync.get()) return;
            sync.set(true);
            showProcessing();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The dialog is tagged with its class's simple name.
            reportBankcardCompare.show(fragmentTransaction, reportBankcardCompare.getClass().getSimpleName());
        });

        //set click effect
        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);

        totalItemsLbl = view.findViewById(R.id.totalItemsLbl);
        totalAdjustedLbl = view.findViewById(R.id.totalAdjustedLbl);
        totalVoidLbl = view.findViewById(R.id.totalVoidLbl);
        totalCancelledLbl = view.findViewById(R.id.totalCancelledLbl);
        totalSaleLbl = view.findViewById(R.id.totalSaleLbl);
        totalErrorLbl = view.findViewById(R.id.totalErrorLbl);
        totalApprovedLbl = view.findViewById(R.id.totalApprovedLbl);

        totalDeposit = view.findViewById(R.id.totalDeposit);
        totalSaleCredit = view.findViewById(R.id.totalSaleCredit);
        totalSaleDebit = view.findViewById(R.id.totalSaleDebit);
        totalSaleCreditTip = view.findViewById(R.id.totalSaleCreditTip);
        totalSaleDebitTip = view.findViewById(R.id.totalSaleDebitTip);
        totalVoid = view.findViewById(R.id.totalVoid);
        totalVoidTip = view.findViewById(R.id.totalVoidTip);
        totalError = view.findViewById(R.id.totalError);
        totalErrorTip = view.findViewById(R.id.totalErrorTip);
        totalFeePurchase = view.findViewById(R.id.totalFeePurchase);
        totalFeeTip = view.findViewById(R.id.totalFeeTip);

        TextView feeCol = view.findViewById(R.id.feeCol);
        View feeColVertical = view.findViewById(R.id.feeColVertical);

        // The fee column, its divider and the fee totals row (the grandparent of totalFeePurchase)
        // are shown only when the general setting applies a card payment fee; renderDetails passes
        // the same flag to the detail adapter.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            feeCol.setVisibility(View.VISIBLE);
            feeColVertical.setVisibility(View.VISIBLE);

            ((View) totalFeePurchase.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            feeCol.setVisibility(View.GONE);
            feeColVertical.setVisibility(View.GONE);

            ((View) totalFeePurchase.getParent().getParent()).setVisibility(View.GONE);
        }

        reportDetails = view.findViewById(R.id.reportDetails);

        // Online, the grandparent of btnView, the row holding the report controls, is shown.
        // Offline it is hidden and the local transactions are loaded at once, without any date
        // range.
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            ((View) btnView.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) btnView.getParent().getParent()).setVisibility(View.GONE);
            new LoadLocalBills().setmReference(this).execute();
        }

        // Both dates default to today, so View works at once for the current day without opening a
        // picker.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

        // Clears sync once the view is built, so the pickers and the compare dialog can open after
        // the fragment is created or recreated.
        sync.set(false);

        return view;
    }

    /**
     * Offline renderer: it shows the list and derives the counts from it, because local
     * transactions arrive with no precomputed totals.
     */
    private void renderContent(List<DataCapTransactionDTO> details) {
        this.details = details;

        renderDetails(this.details);

        Integer totalItems = 0, totalAdjusted = 0, totalVoid = 0, totalCancelled = 0, totalSale = 0, totalError = 0, totalApproved = 0;
        // For example, three entries (Sale/Approved, Void/Approved, Return/Error) give items 3,
        // sale 1, void 1, cancelled 1, approved 2 and error 1.
        for (DataCapTransactionDTO dto : details) {
            totalItems++;
            // Statuses are matched without regard to case against the CmdStatus descriptions; any
            // status other than approved or error counts only toward totalItems.
            if (CmdStatus.Approved.getDescription().equalsIgnoreCase(dto.getCmdStatus())) {
                totalApproved++;
            } else if (CmdStatus.Error.getDescription().equalsIgnoreCase(dto.getCmdStatus())) {
                totalError++;
            }

            // Transaction codes are matched by enum name without regard to case, and Return is
            // counted as cancelled; a code outside these four counts only toward totalItems.
            if (EMVTransactionType.Sale.name().equalsIgnoreCase(dto.getTranCode())) {
                totalSale++;
            } else if (EMVTransactionType.Void.name().equalsIgnoreCase(dto.getTranCode())) {
                totalVoid++;
            } else if (EMVTransactionType.Return.name().equalsIgnoreCase(dto.getTranCode())) {
                totalCancelled++;
            } else if (EMVTransactionType.Adjust.name().equalsIgnoreCase(dto.getTranCode())) {
                totalAdjusted++;
            }
        }

        this.totalItemsLbl.setText(FormatUtils.df0.format(totalItems));
        this.totalAdjustedLbl.setText(FormatUtils.df0.format(totalAdjusted));
        this.totalVoidLbl.setText(FormatUtils.df0.format(totalVoid));
        this.totalCancelledLbl.setText(FormatUtils.df0.format(totalCancelled));
        this.totalSaleLbl.setText(FormatUtils.df0.format(totalSale));
        this.totalErrorLbl.setText(FormatUtils.df0.format(totalError));
        this.totalApprovedLbl.setText(FormatUtils.df0.format(totalApproved));
    }

    /**
     * Online renderer: the report arrives with its totals already computed, so it only formats
     * them and does no counting here.
     */
    private void renderContent(BankcardReport report) {

        this.details = report.getBankcardDetails();

        renderDetails(this.details);

        // Deposit is credit sale plus debit sale minus the waived amount, for example 100 + 50 − 5
        // = 145. Its row is shown with that value only when the result is positive; zero or below
        // hides the row.
        if (report.getTotalSaleCreditAmt() + report.getTotalSaleDebitAmt() - report.getTotalCdWaive() > 0) {
            ((View) totalDeposit.getParent().getParent()).setVisibility(View.VISIBLE);
            this.totalDeposit.setText(
                    FormatUtils.df2.format(
                            report.getTotalSaleCreditAmt() + report.getTotalSaleDebitAmt() - report.getTotalCdWaive()));
        } else {
            ((View) totalDeposit.getParent().getParent()).setVisibility(View.GONE);
        }

        // The credit field shows credit and debit sales combined, while the debit field shows
        // debit alone; the tip fields on the next two lines follow the same pattern.
        this.totalSaleCredit.setText(FormatUtils.df2.format(report.getTotalSaleCreditAmt() + report.getTotalSaleDebitAmt()));
        this.totalSaleDebit.setText(FormatUtils.df2.format(report.getTotalSaleDebitAmt()));
        this.totalSaleCreditTip.setText(FormatUtils.df2.format(report.getTotalSaleCreditTipAmt() + report.getTotalSaleDebitTipAmt()));
        this.totalSaleDebitTip.setText(FormatUtils.df2.format(report.getTotalSaleDebitTipAmt()));
        this.totalVoid.setText(FormatUtils.df2.format(report.getTotalVoidAmt()));
        this.totalVoidTip.setText(FormatUtils.df2.format(report.getTotalVoidTipAmt()));
        this.totalError.setText(FormatUtils.df2.format(report.getTotalErrorAmt()));
        this.totalErrorTip.setText(FormatUtils.df2.format(report.getTotalErrorTipAmt()));

        this.totalFeePurchase.setText(FormatUtils.df2.format(report.getTotalFeePurchase()));
        this.totalFeeTip.setText(FormatUtils.df2.format(report.getTotalFeeTip()));

        // Counts are taken from the report as given, formatted with the no-decimal formatter,
        // while amounts use df2.
        this.totalItemsLbl.setText(FormatUtils.df0.format(report.getTotalItems()));
        this.totalAdjustedLbl.setText(FormatUtils.df0.format(report.getTotalAdjusted()));
        this.totalVoidLbl.setText(FormatUtils.df0.format(report.getTotalVoid()));
        this.totalCancelledLbl.setText(FormatUtils.df0.format(report.getTotalCancelled()));
        this.totalSaleLbl.setText(FormatUtils.df0.format(report.getTotalSale()));
        this.totalErrorLbl.setText(FormatUtils.df0.format(report.getTotalError()));
        this.totalApprovedLbl.setText(FormatUtils.df0.format(report.getTotalApproved()));
    }

    /**
     * Builds a fresh adapter on every call, so the list shows exactly the rows passed in, with the
     * fee display flag read from the general setting.
     */
    private void renderDetails(List<DataCapTransactionDTO> details) {
        ReportBankcardDetailAdapter reportCurrentAdapter = new ReportBankcardDetailAdapter(getContext(), details, mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee());

        reportDetails.setAdapter(reportCurrentAdapter);

        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the container's sync flag each time this fragment starts, when a container has
        // been set.
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }

    /**
     * A static nested class holding only a weak reference, so the running task does not keep the
     * fragment alive; every step gives up when the fragment is gone or isSafe returns false.
     */
    private static class LoadReport extends AsyncTask<String, Void, BankcardReport> {

        private WeakReference<ReportBankcard> mReference;

        /**
         * Must be called before execute, because every callback reads mReference without a null
         * check.
         */
        LoadReport setmReference(ReportBankcard ref) {
            this.mReference = new WeakReference<>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.showProcessing();
        }

        @Override
        protected BankcardReport doInBackground(String... params) {

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return null;

            // params holds start date, end date, filter column and sort column, in that order, and
            // the request is scoped to this station's POS id.
            return fragment.mDatabase.getReportModel().getBankcardReport(fragment.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(BankcardReport report) {
            super.onPostExecute(report);

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();

            // A null report leaves the previous list and totals on screen, though the processing
            // indicator is still hidden.
            if (report != null) {
                fragment.renderContent(report);
            }

            // Cleared even when the report is null, so the pickers and the compare dialog become
            // usable again after any finished load.
            fragment.sync.set(false);
        }
    }

    /**
     * Loads locally stored transactions for the offline view; it takes no parameters and is
     * started with none.
     */
    private static class LoadLocalBills extends AsyncTask<String, Void, List<DataCapTransactionDTO>> {

        private WeakReference<ReportBankcard> mReference;

        LoadLocalBills setmReference(ReportBankcard ref) {
            this.mReference = new WeakReference<>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.showProcessing();
        }

        @Override
        protected List<DataCapTransactionDTO> doInBackground(String... params) {

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return null;

            return fragment.mDatabase.getDatacapModel().getLocalTrans(false);
        }

        @Override
        protected void onPostExecute(List<DataCapTransactionDTO> details) {
            super.onPostExecute(details);

            ReportBankcard fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();

            // A null result leaves the list as it was; unlike LoadReport, this task does not touch
            // sync.
            if (details != null) {
                fragment.renderContent(details);
            }
        }
    }
}
