/*
 * Shows a settlement report for a chosen date range. The user picks start and end dates, which are
 * prefilled with today in MM/dd/yyyy, and can pick a payment category and a sort key from two
 * spinners. View checks the dates and starts LoadReport, which runs the database query off the UI
 * thread. LoadReport holds the fragment only through a weak reference and passes a non-null
 * SettlementReport to renderContent, which fills the detail list and nine summary fields. The
 * inherited sync flag stops the date-picker launchers from running twice; onCreateView clears it
 * here, and onStart clears it on the parent FragmentReport.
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
import com.telrolio.app.adapter.ReportSettlementDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.model.SettlementReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportSettlement extends AbstractFragment {

    private static final String TAG = ReportSettlement.class.getSimpleName();
    /**
     * Parent report screen, set from outside; it may be null, so onStart checks it before clearing
     * that screen's sync flag.
     */
    private FragmentReport fragmentReport;
    private TextView sumPayment;
    private TextView sumCardPayment;
    private TextView sumPosPayment;
    private TextView sumPosTrans;
    private TextView sumPosTip;
    private TextView sumBankCardPayment;
    private TextView sumBankCardTrans;
    private TextView sumVoid;
    private TextView sumRefund;
    private ListView reportDetails;
    private EditText selectStartDate;
    private EditText selectEndDate;
    Button btnCompare;
    private List<Bill> details;

    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    /**
     * Both start empty and hold the lower-case query codes from the spinner maps, never the shown
     * labels; for example, picking "OTHER PAYMENT" stores "other".
     */
    private String orderBy = "";
    private String filterBy = "";

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_report_settlement, null);

        spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);


        // A LinkedHashMap keeps insertion order, so the spinner lists the labels exactly as they
        // are put here. getSelectedItem returns a label, and the listener maps it back to the
        // query code.
        final Map<String, String> fieldMap = new LinkedHashMap<>();
        fieldMap.put("ALL","all");
        fieldMap.put("CASH","cash");
        fieldMap.put("CREDIT","credit");
        fieldMap.put("CHECK","check");
        fieldMap.put("GIFTCARD","giftcard");
        fieldMap.put("OTHER PAYMENT","other");

        CustomArrayAdapter spinnerAdapter = new CustomArrayAdapter(getContext(), fieldMap.keySet().toArray(new String[0]));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCategory.setAdapter(spinnerAdapter);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected label is looked up again rather than using position i, so the code
                // always comes from the map; "CREDIT" gives "credit".
                filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: "+filterBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Unlike the category map this one has no "ALL" entry, so the sort spinner's first choice
        // is CASH.
        final Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("CASH","cash");
        sortMap.put("CREDIT","credit");
        sortMap.put("CHECK","check");
        sortMap.put("GIFTCARD","giftcard");
        sortMap.put("OTHER PAYMENT","other");
        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);

        CustomArrayAdapter spinnerCategoryAdapter =
                new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        spinnerCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerCategoryAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: "+orderBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sumPayment = view.findViewById(R.id.sumPayment);
        sumCardPayment = view.findViewById(R.id.sumCardPayment);
        sumPosPayment = view.findViewById(R.id.sumPosPayment);
        sumPosTrans = view.findViewById(R.id.sumPosTrans);
        sumPosTip = view.findViewById(R.id.sumPosTip);
        sumBankCardPayment = view.findViewById(R.id.sumBankCardPayment);
        sumBankCardTrans = view.findViewById(R.id.sumBankCardTrans);
        sumVoid = view.findViewById(R.id.sumVoid);
        sumRefund = view.findViewById(R.id.sumRefund);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        selectStartDate = view.findViewById(R.id.selectStartDate);
        // Tapping a date field opens a picker instead of accepting typed text.
        selectStartDate.setOnClickListener(v -> clickToStartDate());
        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        Button btnView = (Button) view.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        // Steps are checked in order: an empty start opens the start picker, an empty end opens
        // the end picker, and only with both dates filled does a load start. The check uses a
        // strict after(), so 03/01/2024 to 03/01/2024 passes, while 03/05/2024 to 03/01/2024 shows
        // the date warning.
        btnView.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();
            if (startDateStr.isEmpty()) {
                clickToStartDate();
            } else if (endDateStr.isEmpty()) {
                clickToEndDate();
            } else {
                // Parsed with the same pattern used for the prefilled text below, so the prefilled
                // fields always parse.
                Date startDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
                Date endDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");
                if (startDate.after(endDate)) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    // The last two arguments carry filterBy and orderBy with this request.
                    new LoadReport().setmReference(this).execute(startDateStr, endDateStr, filterBy, orderBy);
                }
            }
        });

        Button btnFilter = (Button) view.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue);
        // Refreshes filterBy from the category spinner and opens the start picker when the start
        // field is empty; it never starts a load itself.
        btnFilter.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();
            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = fieldMap.get(spinnerSort.getSelectedItem());
            if (startDateStr.isEmpty()) {
                clickToStartDate();
            }
        });
        Button btnSort = (Button) view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue);
        // Works like the filter button: it re-reads the spinners and may open the start picker,
        // but it starts no load.
        btnSort.setOnClickListener(v -> {
            String startDateStr = selectStartDate.getText().toString();
            String endDateStr = selectEndDate.getText().toString();
            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = fieldMap.get(spinnerSort.getSelectedItem());
            if (startDateStr.isEmpty()) {
                clickToStartDate();
            }
        });
        // Prefilling both fields with today means a first tap on View loads a one-day range
        // without opening a picker.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        // Lowers the shared flag once the view is built, so the first tap on a date field can open
        // its picker.
        sync.set(false);
        return view;
    }

    /**
     * Returns at once while sync is raised, then raises it before building the picker, so repeated
     * taps cannot stack dialogs. The picker gets this fragment, the activity and selectEndDate as
     * its target field.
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
     * Mirror of clickToEndDate, with selectStartDate as the picker's target field; it shares the
     * same sync flag, so only one of the two pickers can be launched at a time.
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
     * A static nested task with a WeakReference does not keep the fragment alive while the query
     * runs. Each callback fetches the reference again and acts only if the fragment still exists
     * and isSafe() is true.
     */
    private static class LoadReport extends AsyncTask<String, Void, SettlementReport> {
        private WeakReference<ReportSettlement> mReference;

        /**
         * Must be called before execute(): every callback dereferences mReference, so a task built
         * without it fails in onPreExecute.
         */
        LoadReport setmReference(ReportSettlement mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSettlement reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    reportSettlement.showProcessing();
                }
            }
        }

        @Override
        protected SettlementReport doInBackground(String... strings) {
            // Runs on a worker thread; strings[0..3] are start date, end date, filterBy and
            // orderBy, and the station's POS id is read from mDatabase.
            ReportSettlement reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    return reportSettlement.mDatabase.getReportModel()
                            .getSettlementReport(reportSettlement.mDatabase.getStation().getPosId(),
                                    strings[0], strings[1], strings[2], strings[3]);
                }
                // A null result means the fragment was not safe or no longer exists; onPostExecute
                // then skips rendering.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SettlementReport settlementReport) {
            super.onPostExecute(settlementReport);
            ReportSettlement reportSettlement = mReference.get();
            if (reportSettlement != null) {
                if (reportSettlement.isSafe()) {
                    // The processing indicator is hidden even when the result is null, so a failed
                    // or skipped query does not leave it showing.
                    reportSettlement.hideProcessing();
                    if (settlementReport != null){
                        reportSettlement.renderContent(settlementReport);
                    }
                }
            }
        }
    }

    /**
     * Each summary field falls back when the report's value is null: amounts show "0.00", while
     * the two transaction counts use toString() and fall back to "0". Non-null amounts go through
     * FormatUtils.dfReport.
     */
    private void renderContent(SettlementReport settlementReport) {
        renderDetails(settlementReport.getDetails());
        this.sumPayment.setText(settlementReport.getPaymentSummarySum() != null ? FormatUtils.dfReport.format(settlementReport.getPaymentSummarySum()) : "0.00");
        this.sumCardPayment.setText(settlementReport.getCardSum() != null ? FormatUtils.dfReport.format(settlementReport.getCardSum()) : "0.00");
        this.sumPosPayment.setText(settlementReport.getCardPurchaseSum() != null ? FormatUtils.dfReport.format(settlementReport.getCardPurchaseSum()) : "0.00");
        this.sumPosTrans.setText(settlementReport.getCardPurchaseTransSum() != null ? settlementReport.getCardPurchaseTransSum().toString() : "0");
        this.sumPosTip.setText(settlementReport.getTipPurchaseTransSum() != null ? FormatUtils.dfReport.format(settlementReport.getTipPurchaseTransSum()) : "0.00");
        this.sumBankCardPayment.setText(settlementReport.getCardReturnSum() != null ? FormatUtils.dfReport.format(settlementReport.getCardReturnSum()) : "0.00");
        this.sumBankCardTrans.setText(settlementReport.getCardReturnTransSum() != null ? settlementReport.getCardReturnTransSum().toString() : "0");
        this.sumVoid.setText(settlementReport.getVoidPurchaseSum() != null ? FormatUtils.dfReport.format(settlementReport.getVoidPurchaseSum()) : "0.00");
        this.sumRefund.setText(settlementReport.getRefundPurchaseSum() != null ? FormatUtils.dfReport.format(settlementReport.getRefundPurchaseSum()) : "0.00");
    }

    private void renderDetails(List<DataCapSettlementDTO> detail) {
        // A new adapter is built on each load, so the previous rows are replaced rather than
        // appended.
        ReportSettlementDetailAdapter itemAdapter = new ReportSettlementDetailAdapter(getContext(), detail);
        this.reportDetails.setAdapter(itemAdapter); // set adapter for list
    }

    /**
     * Clears the parent screen's sync flag whenever this tab starts, so the parent's actions are
     * usable again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }
}
