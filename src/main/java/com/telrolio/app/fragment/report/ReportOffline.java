/*
 * Shows a payment report for a date range, with summary totals in labels and a list of bills. The
 * View, Filter and Sort buttons read the two date fields and the spinner choices. They then start
 * LoadReport, which asks the database for an OfflineReport and hands it to
 * renderContent(OfflineReport). When ConfigUtil.NETWORK_STATUS_ONLINE is false, the button row is
 * hidden and LoadLocalBills gathers local bills and gift card bills, which renderContent(List)
 * sums itself. Both background tasks reach the fragment through a weak reference and touch it only
 * while it still exists and isSafe() holds, and the inherited sync flag stops a date picker from
 * opening while it is set.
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
import com.telrolio.app.adapter.ReportOfflineDetailAdapter;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.OfflineReport;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportOffline extends AbstractFragment {
    private static final String TAG = ReportOffline.class.getSimpleName();

    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    private TextView sumTotalServices;
    private TextView sumTotalDiscount;
    private TextView sumTotalTips;
    private TextView sumTotalOthers;
    private TextView sumTotalTaxesAndFees;
    private TextView sumGrandTotal;
    private TextView sumCash;
    private TextView sumCheck;
    private TextView sumDebit;
    private TextView sumCredit;
    private TextView sumGiftcard;
    private TextView sumOtherPayments;

    private TextView sumTotalGifts;
    private TextView sumTotalTrans;
    Button btnCompare;

    private ListView reportDetails;
    private EditText selectStartDate;
    private EditText selectEndDate;
    /**
     * Bills shown in the list at the moment, replaced on every render by either the local bill
     * list or the report's details.
     */
    private List<Bill> details;
    /**
     * Parent report screen, set from outside; onStart clears its sync flag when one has been set.
     */
    private FragmentReport fragmentReport;

    /**
     * Query codes taken from the spinners; an empty string means no filter or no order, and the
     * View button always sends empty strings instead of these.
     */
    private String orderBy = "";
    private String filterBy = "";

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_report_offline, null);
        spinnerCategory = v.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner shows the labels exactly as put
        // here, ALL first. The label is what the user sees, and the mapped lowercase code is what
        // goes to the query, e.g. OTHER PAYMENT becomes other.
        final HashMap<String, String> fieldMap = new LinkedHashMap<>();
        fieldMap.put("ALL", "all");
        fieldMap.put("CASH", "cash");
        fieldMap.put("CREDIT", "credit");
        fieldMap.put("CHECK", "check");
        fieldMap.put("GIFTCARD", "giftcard");
        fieldMap.put("OTHER PAYMENT", "other");
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(),
                fieldMap.keySet().toArray(new String[0]));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing reloads until a button is pressed.
                filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same labels and codes as the category map minus ALL, so a sort always names a concrete
        // payment type.
        final HashMap<String, String> fieldMap2 = new LinkedHashMap<>();
        fieldMap2.put("CASH", "cash");
        fieldMap2.put("CREDIT", "credit");
        fieldMap2.put("CHECK", "check");
        fieldMap2.put("GIFTCARD", "giftcard");
        fieldMap2.put("OTHER PAYMENT", "other");
        spinnerSort = v.findViewById(R.id.spinnerSort);
        CustomArrayAdapter dataAdapter2 = new CustomArrayAdapter(getContext(),
                fieldMap2.keySet().toArray(new String[0]));
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(dataAdapter2);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderBy = fieldMap2.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sumTotalServices = v.findViewById(R.id.totalByServiceSumLbl);
        sumTotalDiscount = v.findViewById(R.id.totalDiscountSumLbl);
        sumTotalTips = v.findViewById(R.id.totalByTipSumLbl);
        sumTotalOthers = v.findViewById(R.id.totalByOthersSumLbl);
        sumTotalTaxesAndFees = v.findViewById(R.id.totalTaxesAndFees);
        sumGrandTotal = v.findViewById(R.id.grandTotalSumLbl);
        sumCash = v.findViewById(R.id.textCashSumLbl);
        sumCheck = v.findViewById(R.id.textCheckSumLbl);
        sumDebit = v.findViewById(R.id.textDebitSumLbl);
        sumCredit = v.findViewById(R.id.textCreditSumLbl);
        sumGiftcard = v.findViewById(R.id.textGiftCardSumLbl);
        sumOtherPayments = v.findViewById(R.id.textOtherSumLbl);

        reportDetails = v.findViewById(R.id.reportDetails);

        selectStartDate = v.findViewById(R.id.selectStartDate);
        // Tapping either date field opens a date picker bound to that field.
        selectStartDate.setOnClickListener(v1 -> clickToStartDate());
        selectEndDate = v.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v12 -> clickToEndDate());

        // View
        Button btnView = v.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        // View ignores both spinners. With no start date nothing happens, and with a start date
        // but no end date the end picker opens. A start later than the end, e.g. 05/02/2024
        // against 05/01/2024, shows a warning, while equal dates go through to the query.
        btnView.setOnClickListener(view -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();

            if (!startDate.isEmpty()) {
                if (endDate.isEmpty()) {
                    clickToEndDate();
                } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "");
                }
            }
        });

        // Filter
        Button btnFilter = v.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue);
        btnFilter.setOnClickListener(view -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();

            // The sort spinner's label is looked up in fieldMap rather than fieldMap2; every label
            // it offers maps to the same code in both maps, so the result is the same.
            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = fieldMap.get(spinnerSort.getSelectedItem());

            // Unlike View, Filter does not check the end date, so an empty end date is passed on
            // as is; the filter code is sent with an empty order.
            if (startDate.isEmpty()) {
                clickToStartDate();
            } else {
                new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, "");
            }

        });

        // Sort
        Button btnSort = v.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue);
        btnSort.setOnClickListener(view -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();

            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = fieldMap.get(spinnerSort.getSelectedItem());

            if (startDate.isEmpty()) {
                clickToStartDate();
            } else {
                // Sort is the only button that sends both the filter code and the order code.
                new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, orderBy);
            }
        });

        // The container two levels above the View button is shown only when online. Offline, local
        // bills load at once instead, and none of the three buttons can be reached.
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            ((View) btnView.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) btnView.getParent().getParent()).setVisibility(View.GONE);
            new LoadLocalBills().setmReference(this).execute();
        }

        // Both fields default to today in the MM/dd/yyyy pattern that the View button parses back
        // when comparing dates.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

        // Clears the picker guard so the first tap on a date field can open a picker.
        sync.set(false);
        return v;
    }

    /**
     * Runs the report query off the main thread. execute takes start date, end date, filter code
     * and order code in that order, which arrive as cardNo[0] to cardNo[3].
     */
    private static class LoadReport extends AsyncTask<String, Void, OfflineReport> {

        /**
         * Weak, so a pending task does not keep a closed fragment alive; each phase re-reads it
         * and skips its work if it is gone or not isSafe().
         */
        private WeakReference<ReportOffline> mReference;

        ReportOffline.LoadReport setmReference(ReportOffline mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportOffline fragment = mReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected OfflineReport doInBackground(String... cardNo) {
            ReportOffline fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // The query is scoped to the current station's POS id and reaches the database
                // through the fragment from the background thread.
                OfflineReport report = fragment.mDatabase.getReportModel().getOfflineReport(fragment.mDatabase.getStation().getPosId(), cardNo[0], cardNo[1], cardNo[2], cardNo[3]);
                return report;
            } else {
                // A null result leaves the previously rendered content on screen; onPostExecute
                // then only hides the progress indicator.
                return null;
            }
        }

        @Override
        protected void onPostExecute(OfflineReport report) {
            super.onPostExecute(report);
            ReportOffline fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Progress is hidden before rendering so it clears even when the report is null.
                fragment.hideProcessing();
                if (report != null) {
                    fragment.renderContent(report);
                }
            }
        }
    }

    /**
     * Offline counterpart of LoadReport. It takes no arguments and applies no date range, filter
     * or order. It reads bills from the bill model and gift card bills from the promotion model.
     */
    private static class LoadLocalBills extends AsyncTask<String, Void, List<Bill>> {

        private WeakReference<ReportOffline> mReference;

        ReportOffline.LoadLocalBills setmReference(ReportOffline mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportOffline fragment = mReference.get();

            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected List<Bill> doInBackground(String... cardNo) {
            ReportOffline fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                List<Bill> report = fragment.mDatabase.getBillModel().getLocalBills(false);
                List<GiftcardBillDTO> giftCardBills = fragment.mDatabase.getPromotionModel().getLocalGiftCardBill(Boolean.FALSE);
                if (giftCardBills != null && giftCardBills.size() > 0) {
                    // Each gift card sale becomes a new Bill so the same list adapter and summing
                    // code can show it. Subtotal and total due both take the gift card total, and
                    // the payment amounts, dates, bill number, payment and change are copied
                    // across.
                    for (GiftcardBillDTO giftCardDTO : giftCardBills) {
                        Bill bill = new Bill();
                        bill.setSubTotal(giftCardDTO.getTotalDue());
                        bill.setTotalDue(giftCardDTO.getTotalDue());
                        bill.setCreditCard(giftCardDTO.getCreditCard());
                        bill.setDebitCard(giftCardDTO.getDebitCard());
                        bill.setCash(giftCardDTO.getCash());
                        bill.setCheckAmount(giftCardDTO.getCheckAmount());
                        bill.setOtherPayment(giftCardDTO.getOtherPayment());
                        bill.setDate(giftCardDTO.getCreatedDate());
                        bill.setCreatedDate(giftCardDTO.getCreatedDate());
                        bill.setBillNo(giftCardDTO.getGiftcardBillNo());
                        // A new Bill gets DONE only when its status is still null, so the report's
                        // totals and list treat it like a finished bill.
                        if (bill.getStatus() == null) {
                            bill.setStatus(BillStatus.DONE);
                        }
                        bill.setTotalPayment(giftCardDTO.getPayment());
                        bill.setChange(giftCardDTO.getChange());
                        // Appended to the list returned by getLocalBills, so that list receives
                        // the added gift card entries.
                        report.add(bill);

                        if (giftCardDTO.getBankStatus().equals(GiftCardStatus.DELETED.name())) {
                        } else if (giftCardDTO.getBankStatus().equals(GiftCardStatus.VOIDED.name())) {
                        }
                    }
                }
                return report;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Bill> report) {
            super.onPostExecute(report);
            ReportOffline fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (report != null) {
                    fragment.renderContent(report);
                }
            }
        }
    }

    /**
     * Opens a date picker that writes into the end date field. sync is set before the picker is
     * shown, so further taps on either date field do nothing while it stays true.
     */
    private void clickToEndDate() {
        if (sync.get()) return;
        sync.set(true);

        AbstractFragment.DatePickerFragment newFragment = new AbstractFragment.DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        newFragment.setEditText(selectEndDate);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) return;

        newFragment.show(manager, "");
    }

    /**
     * Same as clickToEndDate but bound to the start date field; both methods share the one sync
     * flag.
     */
    private void clickToStartDate() {
        if (sync.get()) return;
        sync.set(true);

        AbstractFragment.DatePickerFragment newFragment = new AbstractFragment.DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        newFragment.setEditText(selectStartDate);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) return;

        newFragment.show(manager, "");
    }

    /**
     * Builds the summary itself by adding up every bill. Change is taken off both the payment
     * total and the cash total. For one bill with total payment 50, cash 50 and change 5, the
     * grand total and cash labels both show 45.00-style values of 45. An empty list shows zero in
     * every label.
     */
    private void renderContent(List<Bill> rp) {
        this.details = rp;
        renderDetails();

        // get summary info from details
        double subTotal = 0.0, discount = 0, promotion = 0, tip = 0, extraCharge = 0, fee = 0, payment = 0, cash = 0, debit = 0, credit = 0, check = 0, giftCardSum = 0, otherSum = 0;
        Double redeemedAmt = 0.0;
        for (Bill r : details) {
            subTotal += r.getSubTotal();
            promotion += r.getPromotion();
            discount += (r.getDiscount() + r.getDiscountCust());
            tip += r.getTip();
            extraCharge += r.getExtraCharge();
            fee += r.getTaxAndFee();
            payment += (r.getTotalPayment() - r.getChange());
            cash += (r.getCash() - r.getChange());
            check += r.getCheckAmount();
            debit += r.getDebitCard();
            credit += r.getCreditCard();
            giftCardSum += r.getGiftCard();
            otherSum += r.getOtherPayment();
            redeemedAmt = redeemedAmt + r.getRedeemedAmt();
        }

        sumTotalServices.setText(FormatUtils.dfReport.format(subTotal));
        // The discount label adds promotion to the summed discount and discountCust values.
        sumTotalDiscount.setText(FormatUtils.dfReport.format(discount + promotion));
        sumTotalTips.setText(FormatUtils.dfReport.format(tip));
        sumTotalOthers.setText(FormatUtils.dfReport.format(extraCharge));
        sumTotalTaxesAndFees.setText(FormatUtils.dfReport.format(fee));
        sumGrandTotal.setText(FormatUtils.dfReport.format(payment));
        sumCash.setText(FormatUtils.dfReport.format(cash));
        sumCheck.setText(FormatUtils.dfReport.format(check));
        // The label held in sumDebit shows the redeemed amount, while debit card totals are folded
        // into the credit label below; renderContent(OfflineReport) uses the same mapping.
        sumDebit.setText(FormatUtils.dfReport.format(redeemedAmt));
        sumCredit.setText(FormatUtils.dfReport.format(credit + debit));
        sumGiftcard.setText(FormatUtils.dfReport.format(giftCardSum));
        sumOtherPayments.setText(FormatUtils.dfReport.format(otherSum));
    }

    /**
     * Uses the sums the report already carries instead of adding up its details. Each label gets
     * the same combination as in renderContent(List), so online and offline data display alike.
     */
    private void renderContent(OfflineReport rp) {
        details = rp.getDetails();
        renderDetails();

        sumTotalServices.setText(FormatUtils.dfReport.format(rp.getSubTotalSum()));
        sumTotalDiscount.setText(FormatUtils.dfReport.format(rp.getDiscountCustSum() + rp.getDiscountSum() + rp.getPromotionSum()));
        sumTotalTips.setText(FormatUtils.dfReport.format(rp.getTipSum()));
        sumTotalOthers.setText(FormatUtils.dfReport.format(rp.getExtraChargeSum()));
        sumTotalTaxesAndFees.setText(FormatUtils.dfReport.format(rp.getTaxAndFeeSum()));
        sumGrandTotal.setText(FormatUtils.dfReport.format(rp.getGrandTotalSum()));
        sumCash.setText(FormatUtils.dfReport.format(rp.getCashSum()));
        sumCheck.setText(FormatUtils.dfReport.format(rp.getCheckAmountSum()));
        sumDebit.setText(FormatUtils.dfReport.format(rp.getRedeemAmtSum()));
        sumCredit.setText(FormatUtils.dfReport.format(rp.getCreditCardSum() + rp.getDebitCardSum()));
        sumGiftcard.setText(FormatUtils.dfReport.format(rp.getGiftCardSum()));
        sumOtherPayments.setText(FormatUtils.dfReport.format(rp.getOtherPaymentSum()));
    }

    private void renderDetails() {
        // A new adapter is created on every render rather than updating the previous one, so the
        // list always reflects the current details.
        ReportOfflineDetailAdapter adapter = new ReportOfflineDetailAdapter(getContext(), details);

        reportDetails.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }
}
