/*
 * Shows a dialog where the user picks a date range and, if wanted, a filter column and a sort
 * column, then loads a bankcard report for that range. It fills a detail list and a set of count
 * and amount totals from the result. The Compare, Filter and Sort buttons check their inputs and
 * start a LoadReport task with more parameters each time: none, then the filter, then the filter
 * and the sort. The task finds the fragment through a weak reference, reads the report through
 * mDatabase for the station's POS id, renders the result and clears the inherited sync flag. The
 * date pickers set that same flag, so only one picker or load runs at a time.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.BankcardReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog for a date-range bankcard report with filtering and sorting. Its owner should pass the
 * parent report through setReportBankcard so that onDismiss can reset that parent's state.
 */
public class ReportBankcardCompare extends AbstractDialogFragment {
    private static final String TAG = ReportBankcardCompare.class.getSimpleName();


    /**
     * Parent report screen. Its progress dialog and sync flag are reset here when this dialog
     * closes. It is null if the setter was never called.
     */
    private ReportBankcard reportBankcard;
    private EditText selectStartDate;
    private EditText selectEndDate;

    private Spinner spinnerCategory;
    private Spinner spinnerSort;

    /**
     * Column keys taken from sortMap and filterMap values, not the upper-case labels. They start
     * empty and are overwritten by the spinner listeners and again by the Filter and Sort buttons
     * just before a load.
     */
    private String orderBy = "";
    private String filterBy = "";

    private ListView reportDetails;


    private TextView totalItemsLbl;
    private TextView totalAdjustedLbl;
    private TextView totalVoidLbl;
    private TextView totalCancelledLbl;
    private TextView totalSaleLbl;
    private TextView totalErrorLbl;
    private TextView totalApprovedLbl;



    /**
     * Bottom totals row. The credit fields show credit plus debit, and the debit fields show debit
     * alone (see renderContent).
     */
    private TextView totalSaleCredit;
    private TextView totalSaleDebit;

    private TextView totalSaleCreditTip;
    private TextView totalSaleDebitTip;

    private TextView totalVoid;
    private TextView totalVoidTip;

    private TextView totalError;
    private TextView totalErrorTip;

    /**
     * Fee totals. The row holding them is shown only when the card payment fee setting is on.
     */
    private TextView totalFeePurchase;
    private TextView totalFeeTip;



    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // Fixed dialog size in pixels, set on every start. It is skipped when the fragment has no
        // dialog or window, for example when it is not shown as a dialog.
        getDialog().getWindow().setLayout(1610, 650);
    }

    public ReportBankcardCompare() {
    }

    public void setReportBankcard(ReportBankcard reportBankcard) {
        this.reportBankcard = reportBankcard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout_ attributes are not applied against
        // the container. The dialog size comes from onStart instead.
        View view = inflater.inflate(R.layout.fragment_report_bankcard_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner positions follow the order of the
        // put calls. Keys are the displayed labels and values are the column names sent to the
        // report query. ALL maps to "all".
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("All".toUpperCase(), "all");
        filterMap.put("Trans. Code".toUpperCase(), "tranCode");
        filterMap.put("Card Type".toUpperCase(), "cardType");
        filterMap.put("Acct. Type".toUpperCase(), "acctType");
        filterMap.put("Status".toUpperCase(), "cmdStatus");

        CustomArrayAdapter filterAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(filterAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getSelectedItem returns the label string, which is used directly as the map key.
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Map<String, String> sortMap = new LinkedHashMap<>();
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        selectStartDate = view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(view1 -> clickToStartDate());

        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(view1 -> clickToEndDate());

        // Compare loads the whole range, with empty strings for both the filter and the order.
        Button btnCompare = view.findViewById(R.id.btnCompare);
        setButtonEffect(btnCompare);
        btnCompare.setOnClickListener(view12 -> {
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();

            // A missing date opens that date's picker instead of loading. If the sync flag is
            // already set, nothing happens.
            if (fromDate.isEmpty()) {
                clickToStartDate();
                return;
            }
            if (toDate.isEmpty()) {
                clickToEndDate();
                return;
            }

            Date start = DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy");
            Date end = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");
            
            // after is strict, so a one-day range passes: 03/05/2024 to 03/05/2024 loads, while
            // 03/06/2024 to 03/05/2024 shows the warning.
            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            // The four execute arguments must stay in this order (from, to, filter, order),
            // because doInBackground reads them by index 0 to 3.
            new LoadReport()
                    .setmReference(this)
                    .execute(fromDate, toDate, "", "");
        });

        Button btnFilter = view.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(view13 -> {
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();

            // The values are read again from the spinners here rather than relying only on the
            // listeners.
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());

            if (fromDate.isEmpty()) {
                clickToStartDate();
                return;
            }
            if (toDate.isEmpty()) {
                clickToEndDate();
                return;
            }

            Date start = DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy");
            Date end = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");

            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }

            new LoadReport()
                    .setmReference(this)
                    .execute(fromDate, toDate, filterBy, "");
        });

        Button btnSort = view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(view14 -> {
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();

            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());

            if (fromDate.isEmpty()) {
                clickToStartDate();
                return;
            }
            if (toDate.isEmpty()) {
                clickToEndDate();
                return;
            }

            Date start = DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy");
            Date end = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");

            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
                return;
            }

            if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }

            if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
                return;
            }

            // Only this path sends a non-empty orderBy to the query.
            new LoadReport()
                    .setmReference(this)
                    .execute(fromDate, toDate, filterBy, orderBy);
        });

        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);

        // Body Report labels

        totalItemsLbl = view.findViewById(R.id.totalItemsLbl);
        totalAdjustedLbl = view.findViewById(R.id.totalAdjustedLbl);
        totalVoidLbl = view.findViewById(R.id.totalVoidLbl);
        totalCancelledLbl = view.findViewById(R.id.totalCancelledLbl);
        totalSaleLbl = view.findViewById(R.id.totalSaleLbl);
        totalErrorLbl = view.findViewById(R.id.totalErrorLbl);
        totalApprovedLbl = view.findViewById(R.id.totalApprovedLbl);

        // Bottom Report labels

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
        // The fee column header, its divider and the fee totals row are all switched by the same
        // setting. renderDetails passes that setting to the adapter so the rows match the header.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            feeCol.setVisibility(View.VISIBLE);
            feeColVertical.setVisibility(View.VISIBLE);

            ((View) totalFeePurchase.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            feeCol.setVisibility(View.GONE);
            feeColVertical.setVisibility(View.GONE);

            ((View) totalFeePurchase.getParent().getParent()).setVisibility(View.GONE);
        }

        // report Details
        reportDetails = view.findViewById(R.id.reportDetails);

        return view;
    }


    /**
     * The inherited sync flag is set before the picker opens. This keeps a second tap, or a
     * button's empty-date branch, from stacking another picker on top. This method does not clear
     * the flag again.
     */
    private void clickToEndDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);

        // create date picker
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        // The picker writes the chosen date into this EditText, which the buttons later parse as
        // MM/dd/yyyy.
        newFragment.setEditText(selectEndDate);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        newFragment.show(fragmentManager, "");
    }

    /**
     * Same as clickToEndDate, but the picker targets the start date field.
     */
    private void clickToStartDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);

        // create date picker
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        newFragment.setEditText(selectStartDate);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        newFragment.show(fragmentManager, "");
    }

    /**
     * Called on the UI thread from LoadReport.onPostExecute with a non-null report. It replaces
     * the list adapter and all totals on each load.
     */
    private void renderContent(final BankcardReport mReport) {

        mReport.getBankcardDetails();

        // render Details
        renderDetails(mReport);

        // total sale credit Amt
        double totalSaleCredit = mReport.getTotalSaleCreditAmt() + mReport.getTotalSaleDebitAmt();
        this.totalSaleCredit.setText(FormatUtils.df2.format(totalSaleCredit));

        // total sale debit Amt
        double totalSaleDebit = mReport.getTotalSaleDebitAmt();
        this.totalSaleDebit.setText(FormatUtils.df2.format(totalSaleDebit));

        // total sale credit tip Amt
        double totalSaleCreditTip = mReport.getTotalSaleCreditTipAmt() + mReport.getTotalSaleDebitTipAmt();
        this.totalSaleCreditTip.setText(FormatUtils.df2.format(totalSaleCreditTip));

        // total sale debit tip Amt
        double totalSaleDebitTip = mReport.getTotalSaleDebitTipAmt();
        this.totalSaleDebitTip.setText(FormatUtils.df2.format(totalSaleDebitTip));

        // total void amt
        double totalVoid = mReport.getTotalVoidAmt();
        this.totalVoid.setText(FormatUtils.df2.format(totalVoid));

        // total void tip amt
        double totalVoidTip = mReport.getTotalVoidTipAmt();
        this.totalVoidTip.setText(FormatUtils.df2.format(totalVoidTip));

        // total error amt
        double totalError = mReport.getTotalErrorAmt();
        this.totalError.setText(FormatUtils.df2.format(totalError));

        // total error tip amt
        double totalErrorTip = mReport.getTotalErrorTipAmt();
        this.totalErrorTip.setText(FormatUtils.df2.format(totalErrorTip));

        // total items

        this.totalItemsLbl.setText(FormatUtils.df0.format(mReport.getTotalItems()));
        this.totalAdjustedLbl.setText(FormatUtils.df0.format(mReport.getTotalAdjusted()));
        this.totalVoidLbl.setText(FormatUtils.df0.format(mReport.getTotalVoid()));
        this.totalCancelledLbl.setText(FormatUtils.df0.format(mReport.getTotalCancelled()));
        this.totalSaleLbl.setText(FormatUtils.df0.format(mReport.getTotalSale()));
        this.totalErrorLbl.setText(FormatUtils.df0.format(mReport.getTotalError()));
        this.totalApprovedLbl.setText(FormatUtils.df0.format(mReport.getTotalApproved()));

        // purchase fee
        this.totalFeePurchase.setText(FormatUtils.df2.format(mReport.getTotalFeePurchase()));

        // tip fee
        this.totalFeeTip.setText(FormatUtils.df2.format(mReport.getTotalFeeTip()));
    }

    private void renderDetails(final BankcardReport mReport) {
        // A new adapter is built on each load rather than updating the old one. The fee flag tells
        // it whether to include fee values, matching the header visibility set in onCreateView.
        ReportBankcardDetailAdapter reportBankcardDetailAdapter = new ReportBankcardDetailAdapter(getContext(), mReport.getBankcardDetails(), mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee());
        // Compare mode is set on the adapter before it is attached to the list.
        reportBankcardDetailAdapter.setCompare(true);

        reportDetails.setAdapter(reportBankcardDetailAdapter);
        reportDetails.setOnItemClickListener((adapterView, view, position, id) -> {
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        // release the parent report's progress dialog and lock
        if (reportBankcard != null) {
            // The progress dialog is closed only if it exists and is showing, so a dismiss without
            // a running load does nothing to it.
            if (reportBankcard.progressDialog != null && reportBankcard.progressDialog.isShowing()) {
                reportBankcard.progressDialog.dismiss();
            }

            // Clearing the parent's flag lets the parent screen start new actions after this
            // dialog closes.
            reportBankcard.sync.set(false);
        }

        super.onDismiss(dialog);
    }

    /**
     * Static, and holding the fragment only weakly, so a pending load does not keep a closed
     * dialog alive. Each stage re-reads the reference and gives up if the fragment is gone or
     * isSafe is false.
     */
    private static class LoadReport extends AsyncTask<String, Void, BankcardReport> {

        private WeakReference<ReportBankcardCompare> mReference;

        /**
         * Must be called before execute. Otherwise mReference is null and onPreExecute fails when
         * it dereferences it.
         */
        ReportBankcardCompare.LoadReport setmReference(ReportBankcardCompare fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ReportBankcardCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            fragment.showProcessing();
        }

        /**
         * Runs off the UI thread and does the database query here. It returns null when the
         * fragment is gone, and onPostExecute then skips rendering.
         */
        @Override
        protected BankcardReport doInBackground(String... params) {
            ReportBankcardCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }

            String startDate = params[0];
            String endDate = params[1];
            String filterBy = params[2]; // filterBy
            String orderBy = params[3]; // orderBy

            // The report is scoped to the current station's POS id. Empty filter and order strings
            // come from the Compare button.
            return fragment.mDatabase.getReportModel().getBankcardReport(fragment.mDatabase.getStation().getPosId(),
                    startDate,
                    endDate,
                    filterBy,
                    orderBy);
        }

        /**
         * Back on the UI thread, the progress indicator is hidden and the list is filled only for
         * a non-null report. The sync flag is cleared whether or not a report came back. It is
         * left untouched when the fragment is gone or not safe, because of the early return.
         */
        @Override
        protected void onPostExecute(BankcardReport report) {
            super.onPostExecute(report);

            ReportBankcardCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            fragment.hideProcessing();

            if (report != null) {
                fragment.renderContent(report);
            }
            fragment.sync.set(false);
        }
    }
}
