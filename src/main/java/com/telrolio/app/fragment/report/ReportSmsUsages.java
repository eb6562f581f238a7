/*
 * Shows SMS usage and purchase totals for the station, in one of four report types. View and Sort
 * both start LoadReport with five strings. In date mode these are the start and end dates plus
 * empty fields; in the other modes they are a mode code and the keyword with hyphens removed, and
 * Sort also passes orderBy. LoadReport calls getSmsReport on a worker thread and passes a non-null
 * result to renderContent, which fills the list and six totals. The inherited sync flag guards
 * loads, the date pickers and the SMS purchase button; onPostExecute lowers it after a load while
 * the fragment is still safe.
 */
package com.telrolio.app.fragment.report;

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
import com.telrolio.app.adapter.ReportSmsDetailAdapter;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.fragment.smspayment.SMSPaymentDialog;
import com.telrolio.app.model.SMSReportDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportSmsUsages extends AbstractFragment {
    private static final String TAG = ReportSmsUsages.class.getSimpleName();
    /**
     * The order matters: index 0 selects date-to-date mode, 1 sends "BYCODE", 2 sends "BYPHONE",
     * and any other type, index 3 included, falls through to "BYBATCH".
     */
    private static final String[] REPORT_TYPES = new String[]{"DATE TO DATE", "BY PROMO CODE", "BY CUST MOBILE", "BY BATCH ID"};
    private FragmentReport fragmentReport;
    private TextView smsTotal;
    private TextView smsUsed;
    private TextView smsBalance;
    private TextView totalPurchaseAmount;
    private TextView lastPurchaseAmount;
    private TextView quantitySum;
    private ListView reportDetails;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    Button btnCompare;
    Spinner spinner;
    Spinner spinnerCategory;
    private Spinner spinnerSort;
    private String orderBy = "";
    private String filterBy = "";
    /**
     * Starts as REPORT_TYPES[0] in onCreateView and is compared ignoring case against the
     * REPORT_TYPES entries.
     */
    private String reportType;
    private EditText editKeyword;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_sms_usages, null);

        // Labels are upper-cased before use as keys, so "SMS Date" becomes "SMS DATE". The values
        // are the field names sent as the sort order, such as "createdDate".
        final Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("SMS Date".toUpperCase(), "createdDate");
        sortMap.put("SMS TO".toUpperCase(), "recipientPhone");
        sortMap.put("First Name".toUpperCase(), "firstName");


        CustomArrayAdapter spinnerAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter spinnerCategoryAdapter =
                new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        spinnerCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerCategoryAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking "SMS TO" sets orderBy to "recipientPhone"; the value is only sent by the
                // Sort button.
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        selectStartDate = view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());
        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        Button btnView = (Button) view.findViewById(R.id.btnView);
        // In date mode the dates are checked as in the settlement report: empty fields open their
        // pickers, and a start after the end shows a warning. A load starts only while sync is
        // lowered, and sync is raised first, so taps before onPostExecute are ignored. The type,
        // keyword and order arguments are all sent empty.
        btnView.setOnClickListener(v -> {
            if (reportType.equalsIgnoreCase(REPORT_TYPES[0])) {
                String startDateStr = selectStartDate.getText().toString();
                String endDateStr = selectEndDate.getText().toString();
                if (startDateStr.isEmpty()) {
                    clickToStartDate();
                } else if (endDateStr.isEmpty()) {
                    clickToEndDate();
                } else {
                    Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
                    Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");
                    if (startDate.after(endDate)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else if (!sync.get()) {
                        sync.set(true);
                        new LoadReport().setmReference(this).execute(startDateStr, endDateStr, "", "", "");
                    }
                }
            } else {
                // With an empty keyword, the tap is passed on to the keyword field instead.
                // Otherwise hyphens are removed, so "555-123-4567" is sent as "5551234567", along
                // with the mode code picked by index as listed for REPORT_TYPES.
                String keyword = editKeyword.getText().toString();
                if(keyword.isEmpty()){
                    editKeyword.performClick();
                }else if(!sync.get()){
                    sync.set(true);
                    new LoadReport().setmReference(this).execute("", "",
                            (reportType.equalsIgnoreCase(REPORT_TYPES[2])) ? "BYPHONE" : (reportType.equalsIgnoreCase(REPORT_TYPES[1])) ? "BYCODE" : "BYBATCH",
                            keyword.replaceAll("-", ""), "");
                }
            }
        });
        Button btnSort = (Button) view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort);
        // Same checks and sync handling as View; the only difference is that orderBy goes in the
        // fifth argument, in date mode and keyword mode alike.
        btnSort.setOnClickListener(v -> {
            if (reportType.equalsIgnoreCase(REPORT_TYPES[0])) {
                String startDateStr = selectStartDate.getText().toString();
                String endDateStr = selectEndDate.getText().toString();
                if (startDateStr.isEmpty()) {
                    clickToStartDate();
                } else if (endDateStr.isEmpty()) {
                    clickToEndDate();
                } else {
                    Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
                    Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");
                    if (startDate.after(endDate)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else if (!sync.get()) {
                        sync.set(true);
                        new LoadReport().setmReference(this).execute(startDateStr, endDateStr, "", "", orderBy);
                    }
                }
            } else {
                String keyword = editKeyword.getText().toString();
                if(keyword.isEmpty()){
                    editKeyword.performClick();
                }else if(!sync.get()){
                    sync.set(true);
                    new LoadReport().setmReference(this)
                            .execute("", "",
                                    (reportType.equalsIgnoreCase(REPORT_TYPES[2])) ? "BYPHONE" : (reportType.equalsIgnoreCase(REPORT_TYPES[1])) ? "BYCODE" : "BYBATCH",
                                    keyword.replaceAll("-", ""),
                                    orderBy);
                }
            }
        });


        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // Date mode is the starting type, so the first tap on View or Sort goes through the date
        // checks.
        this.reportType = REPORT_TYPES[0];
        smsTotal = view.findViewById(R.id.smsTotal);
        smsUsed = view.findViewById(R.id.smsUsed);
        smsBalance = view.findViewById(R.id.smsBalance);
        totalPurchaseAmount = view.findViewById(R.id.totalPurchaseAmount);
        lastPurchaseAmount = view.findViewById(R.id.lastPurchaseAmount);
        quantitySum = view.findViewById(R.id.quantitySum);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        Button btnSmsPurchase = (Button) view.findViewById(R.id.btnSMSPurchase);
        setButtonEffect(btnSmsPurchase, R.color.color_dark_grey);
        // Returns while sync is raised, then raises it. If the network is offline, or there is no
        // fragment manager, sync is lowered again before returning, so the button works on the
        // next tap. On the success path the dialog opens with the processing indicator showing and
        // sync still raised.
        btnSmsPurchase.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                sync.set(false);
                return;
            }
            SMSPaymentDialog smsPaymentDialog = new SMSPaymentDialog();
            smsPaymentDialog.setReportSms(this);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm == null) {
                sync.set(false);
                return;
            }
            showProcessing();
            smsPaymentDialog.show(fm.beginTransaction(), smsPaymentDialog.getClass().getSimpleName());
        });
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        sync.set(false);
        return view;
    }

    /**
     * Returns while sync is raised, so it is also blocked during a running load; it then raises
     * the flag and opens a picker with selectEndDate as its target field.
     */
    private void clickToEndDate() {
        if (sync.get())
            return;
        sync.set(true);
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.setFragment(this);
        dateFragment.setActivity(getActivity());
        dateFragment.setEditText(selectEndDate);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null)
            return;
        dateFragment.show(fm, "");
    }

    /**
     * Same as clickToEndDate, with selectStartDate as the target field.
     */
    private void clickToStartDate() {
        if (sync.get())
            return;
        sync.set(true);
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.setFragment(this);
        dateFragment.setActivity(getActivity());
        dateFragment.setEditText(selectStartDate);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null)
            return;
        dateFragment.show(fm, "");
    }


    /**
     * Same weak-reference pattern as the settlement task, except that onPostExecute also lowers
     * the fragment's sync flag.
     */
    private static class LoadReport extends AsyncTask<String, Void, SMSReportDTO> {
        private WeakReference<ReportSmsUsages> mReference;

        LoadReport setmReference(ReportSmsUsages mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSmsUsages reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    reportSettlement.showProcessing();
                }
            }
        }

        @Override
        protected SMSReportDTO doInBackground(String... strings) {
            ReportSmsUsages reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    return reportSettlement.mDatabase.getReportModel()
                            .getSmsReport(reportSettlement.mDatabase.getStation().getPosId(),
                                    strings[0], strings[1], strings[2], strings[3], strings[4]);
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SMSReportDTO settlementReport) {
            super.onPostExecute(settlementReport);
            ReportSmsUsages reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    reportSettlement.hideProcessing();
                    if (settlementReport != null) {
                        reportSettlement.renderContent(settlementReport);
                    }
                    // Lowered only inside the isSafe() branch, after rendering, so a load that
                    // finishes while the fragment is unsafe leaves the flag raised.
                    reportSettlement.sync.set(false);
                }
            }
        }
    }

    /**
     * The list adapter is rebuilt on every load. The two amounts use df2, and a null amount is
     * formatted as 0D rather than a literal string. The four counts use df0 and fall back to "0".
     */
    private void renderContent(SMSReportDTO settlementReport) {
        ReportSmsDetailAdapter itemAdapter = new ReportSmsDetailAdapter(getContext(), settlementReport.getDetails());
        this.reportDetails.setAdapter(itemAdapter); // set adapter for list

        totalPurchaseAmount.setText(FormatUtils.df2.format(settlementReport.getTotalAmount() != null ? settlementReport.getTotalAmount().doubleValue() : 0D));
        lastPurchaseAmount.setText(FormatUtils.df2.format(settlementReport.getPurchaseAmount() != null ? settlementReport.getPurchaseAmount().doubleValue() : 0D));
        smsTotal.setText(settlementReport.getTotalSms() != null ? FormatUtils.df0.format(settlementReport.getTotalSms()) : "0");
        smsBalance.setText(settlementReport.getCurrentSms() != null ? FormatUtils.df0.format(settlementReport.getCurrentSms()) : "0");
        smsUsed.setText(settlementReport.getTotalUsage() != null ? FormatUtils.df0.format(settlementReport.getTotalUsage()) : "0");

        quantitySum.setText(settlementReport.getQuantitySum() != null ? FormatUtils.df0.format(settlementReport.getQuantitySum()) : "0");

    }

    /**
     * Clears the parent screen's sync flag when this tab starts, in the same way as the settlement
     * report.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }

}
