/*
 * Shows a payment breakdown report for a chosen date range, with an optional payment-type filter
 * and sort order. onCreateView wires the spinners, date fields and buttons. The View, Filter and
 * Sort buttons check the dates and start LoadReport with four strings: start date, end date,
 * filter token and order token. LoadReport reads the report from the local database off the UI
 * thread and hands it to renderContent, which fills the summary labels and the detail list. The
 * inherited sync flag lets only one date picker or compare dialog open at a time; the spinner
 * listeners and buttons share the filterBy and orderBy fields.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportPaymentBreakdownDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.PaymentBreakdownDetail;
import com.telrolio.app.model.PaymentBreakdownReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportPaymentBreakdown extends AbstractFragment {
    private static final String TAG = ReportPaymentBreakdown.class.getSimpleName();
    private FragmentReport fragmentReport;
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    /**
     * Order token taken from sortMap; it starts empty. The Sort button refuses to load while it is
     * empty, and the View and Filter buttons always pass an empty order instead of this value.
     */
    private String orderBy = "";

    /**
     * Parent report screen; onStart clears its sync flag when this has been set.
     */
    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    /**
     * Filter token taken from filterMap, for example "cash" or "all". It starts empty and is set
     * by the category spinner listener, and set again on each Filter or Sort click.
     */
    private String filterBy = "";
    private EditText selectStartDate;
    private EditText selectEndDate;
    private TextView sumTotalTrans;
    private TextView sumTotalServices;
    private TextView sumTotalDiscount;
    private TextView sumTotalGifts;
    private TextView sumTotalTips;
    private TextView sumTotalOthers;
    private TextView sumTotalTaxesAndFees;
    private TextView sumGrandTotal;
    private TextView sumTotalRefund;
    private TextView sumCash;
    private TextView sumCashRebate;
    private TextView cashRebateName;
    private TextView sumCheck;
    private TextView sumDebit;
    private TextView sumCredit;
    private TextView sumGiftcard;
    private TextView sumOtherPayments;
    private TextView sumOtherPayments1;
    private TextView sumOtherPayments2;
    private TextView sumOtherPayments3;
    private TextView sumOtherPayments4;
    private TextView sumOtherPayments5;
    private ListView reportDetails;
    /**
     * Detail rows from the last loaded report; each renderContent replaces them, and renderDetails
     * wraps them in a new adapter.
     */
    private List<PaymentBreakdownDetail> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reportView = inflater.inflate(R.layout.fragment_report_payment_breakdown, null);
        // Only when general settings exist and the multi-other-payments flag is explicitly false,
        // the multi other-payment blocks and their two headers are hidden. A null setting or null
        // flag leaves them visible.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null
                && !LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
            View layoutMulti = reportView.findViewById(R.id.layoutMulti);
            View layoutMultiBot = reportView.findViewById(R.id.layoutMultiBot);
            View textView1 = reportView.findViewById(R.id.textView1);
            View textView2 = reportView.findViewById(R.id.textView2);
            ((TableRow) layoutMulti.getParent()).getLayoutParams().width = 1800;
            layoutMulti.setVisibility(View.GONE);
            layoutMultiBot.setVisibility(View.GONE);
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
        }
        spinnerCategory = (Spinner) reportView.findViewById(R.id.spinnerCategory);
        // A LinkedHashMap keeps insertion order, so the spinner lists the labels in the order
        // given. Keys are shown labels and values are query tokens, so choosing "OTHER PAYMENT"
        // sets filterBy to "others".
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("ALL", "all");
        filterMap.put("CASH", "cash");
        filterMap.put("CHECK", "check");
        filterMap.put("CREDIT", "credit");
        filterMap.put("GIFTCARD", "giftcard");
        filterMap.put("OTHER PAYMENT", "others");

        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks the token up by the selected label string, not by position; the labels
                // come from the map's own keys, so each lookup finds an entry.
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sort
        final Map<String, String> sortMap = new LinkedHashMap<>();
        // Unlike the filter, sorting has no ALL choice, and the other-payment token here is
        // "otherPayments" rather than "others".
        sortMap.put("CASH", "cash");
        sortMap.put("CHECK", "check");
        sortMap.put("CREDIT", "credit");
        sortMap.put("GIFTCARD", "giftcard");
        sortMap.put("OTHER PAYMENT", "otherPayments");

        spinnerSort = (Spinner) reportView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter dataSort = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));

        dataSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(dataSort);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnFilter = (Button) reportView.findViewById(R.id.btnFilter);
        // An empty start date opens the start picker and an empty end date opens the end picker
        // instead of loading. Otherwise both are parsed as MM/dd/yyyy, and the report loads with
        // the filter and an empty order.
        btnFilter.setOnClickListener(v -> {
            String sDate = selectStartDate.getText().toString();
            String eDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            Date startDate = null;
            Date endDate = null;
            if (sDate.isEmpty()) {
                clickToStartDate();
            } else if (eDate.isEmpty()) {
                clickToEndDate();
            } else {
                startDate = DateUtil.formatStringToDate(sDate, "MM/dd/yyyy");
                endDate = DateUtil.formatStringToDate(eDate, "MM/dd/yyyy");

                // after() is strict, so a start date equal to the end date passes and loads a
                // single-day report.
                if (startDate.after(endDate)) {
                    showMessage(getString(R.string.report_warning_date));
                } else if (filterBy.isEmpty()) {
                    showMessage("filterBy CANNOT BE BLANK");
                } else {
                    // Inside a lambda, this is the fragment itself, so LoadReport keeps a weak
                    // reference to the fragment and not to the listener.
                    new LoadReport().setmReference(this).execute(sDate, eDate, filterBy, "");
                }
            }
        });

        Button btnSort = (Button) reportView.findViewById(R.id.btnSort);
        // Checks the same way as Filter and also needs a non-empty orderBy; it is the only button
        // that passes both the filter and the order tokens.
        btnSort.setOnClickListener(v -> {
            String sDate = selectStartDate.getText().toString();
            String eDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            Date startDate = null;
            Date endDate = null;
            if (sDate.isEmpty()) {
                clickToStartDate();
            } else if (eDate.isEmpty()) {
                clickToEndDate();
            } else {
                startDate = DateUtil.formatStringToDate(sDate, "MM/dd/yyyy");
                endDate = DateUtil.formatStringToDate(eDate, "MM/dd/yyyy");

                if (startDate.after(endDate)) {
                    showMessage(getString(R.string.report_warning_date));
                } else if (filterBy.isEmpty()) {
                    showMessage("filterBy CANNOT BE BLANK");
                } else if (orderBy.isEmpty()) {
                    showMessage("filterBy CANNOT BE BLANK");
                } else {
                    new LoadReport().setmReference(this).execute(sDate, eDate, filterBy, orderBy);
                }
            }
        });

        // The button lambdas read these fields only when clicked, so assigning the date fields
        // after registering the listeners is fine.
        selectStartDate = (EditText) reportView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> {
            clickToStartDate();
        });

        selectEndDate = (EditText) reportView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        Button btnView = (Button) reportView.findViewById(R.id.btnView);
        // Ignores both spinners and passes empty filter and order tokens, whatever they are set
        // to.
        btnView.setOnClickListener(v -> {
            String sDate = selectStartDate.getText().toString();
            String eDate = selectEndDate.getText().toString();
            Date startDate = null;
            Date endDate = null;
            if (sDate.isEmpty()) {
                clickToStartDate();
            } else if (eDate.isEmpty()) {
                clickToEndDate();
            } else {
                startDate = DateUtil.formatStringToDate(sDate, "MM/dd/yyyy");
                endDate = DateUtil.formatStringToDate(eDate, "MM/dd/yyyy");

                if (startDate.after(endDate)) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    new LoadReport().setmReference(this).execute(sDate, eDate, "", "");
                }
            }
        });

        Button btnCompare = (Button) reportView.findViewById(R.id.btnCompare);
        // Opens the compare dialog with a back reference to this fragment. It does nothing while
        // sync is set; otherwise it sets sync and shows the processing indicator before showing
        // the dialog.
        btnCompare.setOnClickListener(v -> {
            ReportPaymentBreakdownCompare report = new ReportPaymentBreakdownCompare();
            report.setReportPaymentBreakdown(this);
            FragmentManager mgr = getActivity().getSupportFragmentManager();
            if (mgr == null) {
                return;
            }
            if (sync.get()) {
                return;
            }
            sync.set(true);
            showProcessing();
            report.show(mgr.beginTransaction(), report.getClass().getSimpleName());
        });

        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);


        sumTotalTrans = reportView.findViewById(R.id.totalTransSumLbl);
        sumTotalServices = reportView.findViewById(R.id.totalByServiceSumLbl);
        sumTotalDiscount = reportView.findViewById(R.id.totalDiscountSumLbl);
        sumTotalTips = reportView.findViewById(R.id.totalByTipSumLbl);
        sumTotalGifts = reportView.findViewById(R.id.totalGiftCardSumLbl);
        sumTotalOthers = reportView.findViewById(R.id.totalByOthersSumLbl);
        sumTotalTaxesAndFees = reportView.findViewById(R.id.totalTaxesAndFees);
        sumTotalRefund = reportView.findViewById(R.id.totalRefundLbl);
        sumGrandTotal = reportView.findViewById(R.id.grandTotalSumLbl);
        sumCash = reportView.findViewById(R.id.textCashSumLbl);
        sumCashRebate = reportView.findViewById(R.id.textCashRebateSumLbl);
        cashRebateName = reportView.findViewById(R.id.cashRebateName);
        sumCheck = reportView.findViewById(R.id.textCheckSumLbl);
        sumDebit = reportView.findViewById(R.id.textDebitSumLbl);
        sumCredit = reportView.findViewById(R.id.textCreditSumLbl);
        sumGiftcard = reportView.findViewById(R.id.textGiftCardSumLbl);
        sumOtherPayments = reportView.findViewById(R.id.textOtherSumLbl);
        sumOtherPayments1 = reportView.findViewById(R.id.textOtherSum1);
        sumOtherPayments2 = reportView.findViewById(R.id.textOtherSum2);
        sumOtherPayments3 = reportView.findViewById(R.id.textOtherSum3);
        sumOtherPayments4 = reportView.findViewById(R.id.textOtherSum4);
        sumOtherPayments5 = reportView.findViewById(R.id.textOtherSum5);
        // Both dates default to today, so View works right away and loads a single-day range.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        reportDetails = reportView.findViewById(R.id.reportDetails);

        // Clears the dialog gate each time the view is created, so a flag left over from before
        // does not block the date pickers or the compare dialog.
        sync.set(false);

        // The cash rebate row and its name are made visible only when enableCashRebate is
        // Boolean.TRUE; null or false leaves the layout's own visibility.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null
                && Boolean.TRUE.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCashRebate())) {
            ((View) sumCashRebate.getParent()).setVisibility(View.VISIBLE);
            ((View) cashRebateName.getParent()).setVisibility(View.VISIBLE);
            cashRebateName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCashRebateName());
        }

        return reportView;
    }

    /**
     * A static nested class holding only a weak reference, so a running task does not keep the
     * fragment alive. Each callback fetches the fragment again and stops if it is gone or isSafe()
     * is false.
     */
    private static class LoadReport extends AsyncTask<String, Void, PaymentBreakdownReport> {
        private WeakReference<ReportPaymentBreakdown> mReference;

        /**
         * Must be called before execute(), because onPreExecute and doInBackground read mReference
         * without a null check.
         */
        LoadReport setmReference(ReportPaymentBreakdown mainActivity) {
            this.mReference = new WeakReference<>(mainActivity);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportPaymentBreakdown mainActivity = mReference.get();
            if (mainActivity == null || !mainActivity.isSafe()) {
                return;
            }
            mainActivity.showProcessing();
        }

        @Override
        protected PaymentBreakdownReport doInBackground(String[] params) {
            ReportPaymentBreakdown mainActivity = mReference.get();
            if (mainActivity == null || !mainActivity.isSafe()) {
                return null;
            }

            // params are, in order, start date, end date, filter token and order token, as each
            // button passes them, plus the station's POS id. Returning null makes onPostExecute
            // skip rendering.
            return mainActivity.mDatabase.getReportModel().getPaymentBreakDownReport(mainActivity.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(PaymentBreakdownReport result) {
            super.onPostExecute(result);
            ReportPaymentBreakdown mainActivity = mReference.get();
            if (mainActivity == null || !mainActivity.isSafe()) {
                return;
            }
            // Hides the processing indicator before the null check, so a load that returns no
            // report still clears it.
            mainActivity.hideProcessing();
            if (result == null) {
                return;
            }
            mainActivity.renderContent(result);
        }
    }


    /**
     * Uses the same sync gate as the compare button, so only one dialog opens at a time. The
     * picker gets this fragment and the end-date field, so it can write the chosen date back into
     * it.
     */
    private void clickToEndDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment dFragment = new DatePickerFragment();
        dFragment.setFragment(this);
        dFragment.setActivity(getActivity());
        dFragment.setEditText(selectEndDate);
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        if (fManager == null) {
            return;
        }
        dFragment.show(fManager, "");
    }

    /**
     * Same as clickToEndDate, but the picker writes into the start-date field.
     */
    private void clickToStartDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment dFragment = new DatePickerFragment();
        dFragment.setFragment(this);
        dFragment.setActivity(getActivity());
        dFragment.setEditText(selectStartDate);
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        if (fManager == null) {
            return;
        }
        dFragment.show(fManager, "");
    }

    private void renderContent(PaymentBreakdownReport result) {
        details = result.getPaymentBreakdownDetails();
        renderDetails();
        // The transaction count uses df0, and the money amounts use dfReport.
        sumTotalTrans.setText(FormatUtils.df0.format(result.getSumTotalTrans()));
        sumTotalServices.setText(FormatUtils.dfReport.format(result.getSumTotalServices()));
        // The Discount label shows discount plus promotion; for example, a discount of 10 and a
        // promotion of 2.5 show as 12.5 in dfReport format.
        sumTotalDiscount.setText(FormatUtils.dfReport.format(result.getSumTotalDiscount() + result.getSumTotalPromotion()));
        sumTotalTips.setText(FormatUtils.dfReport.format(result.getSumTotalTips()));
        sumTotalGifts.setText(FormatUtils.dfReport.format(result.getSumTotalGifts()));
        sumTotalOthers.setText(FormatUtils.dfReport.format(result.getSumTotalOthers()));
        sumTotalTaxesAndFees.setText(FormatUtils.dfReport.format(result.getSumTotalTaxAndFee()));
        sumTotalRefund.setText(FormatUtils.dfReport.format(result.getSumTotalRefund()));
        sumGrandTotal.setText(FormatUtils.dfReport.format(result.getSumGrandTotal()));
        sumCash.setText(FormatUtils.dfReport.format(result.getSumCash()));
        sumCheck.setText(FormatUtils.dfReport.format(result.getSumCheck()));
        // The Debit label shows the redeem amount, and the Credit label on the next line shows
        // credit plus debit combined.
        sumDebit.setText(FormatUtils.dfReport.format(result.getSumRedeemAmt()));
        sumCredit.setText(FormatUtils.dfReport.format(result.getSumCredit() + result.getSumDebit()));
        sumGiftcard.setText(FormatUtils.dfReport.format(result.getSumGiftcard()));
        sumOtherPayments.setText(FormatUtils.dfReport.format(result.getSumOtherPayments()));
        sumCashRebate.setText(FormatUtils.dfReport.format(result.getSumCashRebate()));
        sumOtherPayments1.setText(FormatUtils.dfReport.format(result.getSumOtherPayments1()));
        sumOtherPayments2.setText(FormatUtils.dfReport.format(result.getSumOtherPayments2()));
        sumOtherPayments3.setText(FormatUtils.dfReport.format(result.getSumOtherPayments3()));
        sumOtherPayments4.setText(FormatUtils.dfReport.format(result.getSumOtherPayments4()));
        sumOtherPayments5.setText(FormatUtils.dfReport.format(result.getSumOtherPayments5()));
    }

    private void renderDetails() {
        // Builds a new adapter on each load, so the list always shows the latest details.
        ReportPaymentBreakdownDetailAdapter adapter = new ReportPaymentBreakdownDetailAdapter(getContext(), details);
        reportDetails.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        // Releases the parent report's sync gate when this fragment becomes visible, so the parent
        // can start its own actions again.
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }


}
