/*
 * Shows a ticket report screen where the user picks a daily date or a date-to-date range,
 * optionally narrows it by payment type or orders it by one, and then lists the matching bills
 * with service, tip and grand totals. Range loads and bill detail loads run in background tasks
 * that hold the fragment through a weak reference and redraw the list or open a detail dialog when
 * they finish. The inherited sync flag acts as a busy guard. Each range load and each date picker
 * sets it, and every task below clears it in onPostExecute. When the device is offline, the search
 * controls are hidden, and local bills are loaded once and totalled on the device.
 */
package com.telrolio.app.fragment.report;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportTicketDetailAdapter;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.OfflineReport;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the report views and the user's current choices. Each search re-reads the
 * date fields, and the filter and sort buttons also re-read the spinners, so the fields below only
 * hold the most recent selection.
 */
public class ReportTicket extends AbstractFragment {
    private static final String TAG = ReportTicket.class.getSimpleName();
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    private ListView reportDetails;
    private String reportType;
    private EditText selectDate;
    private EditText selectToDate;
    private Button btnSearch;
    Button btnCompare;
    private TextView totalByServiceSumLbl;
    private TextView totalByTipSumLbl;
    private TextView grandTotalSumLbl;
    private LinearLayout lnTotal;

    /**
     * Bills currently shown in the list. Each renderContent overload replaces this list, and
     * renderDetails builds its adapter from it.
     */
    private List<Bill> details;
    /**
     * The date spinner's position indexes this array, so the order of entries must match the order
     * in which the spinner shows them.
     */
    private static final String[] REPORT_TYPES = new String[]{"DAILY", "DATE TO DATE"};
    /**
     * Lowercase payment keys that the spinners pick. The search button ignores them and sends
     * empty strings, so only the filter and sort buttons pass them to the report query.
     */
    private String orderBy = "";
    private String filterBy = "";

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    /**
     * Parent report fragment. onStart clears its sync flag when this screen starts.
     */
    private FragmentReport fragmentReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_ticket, null);
        lnTotal = view.findViewById(R.id.lnTotal);
        // A general setting decides whether the totals row is shown. The totals are still computed
        // and written to the labels when the row is hidden.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTicketReportTotal()) {
            lnTotal.setVisibility(View.VISIBLE);
        } else {
            lnTotal.setVisibility(View.GONE);
        }

        // Filter spinner
        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner shows the labels in the order they
        // are put. A selected label maps back to its query key, for example "OTHER PAYMENT" to
        // "other".
        final Map<String, String> fieldMap = new LinkedHashMap<>();
        fieldMap.put("ALL", "all");
        fieldMap.put("CASH", "cash");
        fieldMap.put("CREDIT", "credit");
        fieldMap.put("CHECK", "check");
        fieldMap.put("GIFTCARD", "giftcard");
        fieldMap.put("OTHER PAYMENT", "other");
        CustomArrayAdapter filterAdapter = new CustomArrayAdapter(getContext(), fieldMap.keySet().toArray(new String[0]));
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(filterAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner's selected item is the display label, and the map turns it into the
                // key used by the query.
                filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Sort spinner
        final Map<String, String> sortmap = new LinkedHashMap<>();
        sortmap.put("CASH", "cash");
        sortmap.put("CREDIT", "credit");
        sortmap.put("CHECK", "check");
        sortmap.put("GIFTCARD", "giftcard");
        sortmap.put("OTHER PAYMENT", "other");

        spinnerSort = view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter sortAdapter = new CustomArrayAdapter(getContext(), sortmap.keySet().toArray(new String[0]));
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                orderBy = sortmap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Report details
        reportDetails = view.findViewById(R.id.reportDetails);

        // spinner type
        Spinner spinnerDate = view.findViewById(R.id.spinnerDate);
        // setTextSize returns the adapter itself, which is what lets the creation and
        // configuration be chained here.
        CustomArrayAdapter dateAdapter = new CustomArrayAdapter(getContext(), REPORT_TYPES).setTextSize(16f);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dateAdapter);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Switching report type clears both date fields, so a range entered under the
                // other type is not reused by the next search.
                reportType = REPORT_TYPES[position];
                selectDate.setText("");
                selectToDate.setText("");
                selectDate.setHint(reportType.equalsIgnoreCase("DAILY") ? "Select Date"
                        : reportType.equalsIgnoreCase("MONTHLY") ? "Select Month"
                        : reportType.equalsIgnoreCase("ANNUALLY") ? "Select Year"
                        : "From Date");
                // Date-to-date mode shows the To field and stretches the search button to fill its
                // row. Daily mode hides the To field and gives the button a fixed size with a
                // different background.
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    selectToDate.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams sbuttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                    sbuttonParams.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(sbuttonParams);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                } else {
                    // Daily mode starts with today's date already filled in, in the same
                    // MM/dd/yyyy pattern that the search handler parses back.
                    selectDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectToDate.setVisibility(View.GONE);
                    LinearLayout.LayoutParams sbuttonParams = new LinearLayout.LayoutParams(120, 140, 1);
                    sbuttonParams.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(sbuttonParams);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    setButtonEffect(btnSearch, R.color.color_blue);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Select Date
        selectDate = view.findViewById(R.id.selectDate);
        // Tapping a date field opens a picker that writes into that field, rather than taking
        // typed input.
        selectDate.setOnClickListener(v -> clickToSelectDate());

        // Select To Date
        selectToDate = view.findViewById(R.id.selectToDate);
        selectToDate.setOnClickListener(v -> clickToToDate());

        // button search
        btnSearch = view.findViewById(R.id.btnView);
        // The search runs several checks in turn. An empty From field opens its picker. In
        // date-to-date mode, an empty To field opens the To picker. A reversed range, for example
        // From 03/10/2020 and To 03/05/2020, makes d1.after(d2) true, shows a warning and stops.
        // Otherwise the report loads with no filter and no sort.
        btnSearch.setOnClickListener(v -> {
            String from = selectDate.getText().toString();
            String to = selectToDate.getText().toString();
            if (from.isEmpty()) {
                clickToSelectDate();
            } else {
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    if (to.isEmpty()) {
                        clickToToDate();
                        return;
                    } else {
                        Date d1 = DateUtil.formatStringToDate(from, "MM/dd/yyyy");
                        Date d2 = DateUtil.formatStringToDate(to, "MM/dd/yyyy");
                        if (d1.after(d2)) {
                            showMessage(getString(R.string.report_warning_date));
                            return;
                        }
                    }

                }

                // The sync flag is the shared busy guard. A search starts only when it is clear,
                // and LoadReport clears it again in onPostExecute. The filter and sort buttons
                // below check it too.
                if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(from, to, "", "");
                }
            }
        });

        // button filter
        Button btnFilter = view.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue);
        // Filter re-reads both spinners when tapped, but it passes only the payment filter. The
        // sort argument stays empty.
        btnFilter.setOnClickListener(v -> {
            String from = selectDate.getText().toString();
            String to = selectToDate.getText().toString();
            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortmap.get(spinnerSort.getSelectedItem());
            if (from.isEmpty()) {
                clickToSelectDate();
            } else if (isRangeReady(from, to) && !sync.get()) {
                sync.set(true);
                new LoadReport().setmReference(this).execute(from, to, filterBy, "");
            }
        });
        // button sort
        Button btnSort = view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue);
        // Sort re-reads both spinners and passes both the payment filter and the sort key, so its
        // result is filtered as well as ordered.
        btnSort.setOnClickListener(v -> {
            String from = selectDate.getText().toString();
            String to = selectToDate.getText().toString();
            filterBy = fieldMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortmap.get(spinnerSort.getSelectedItem());
            if (from.isEmpty()) {
                clickToSelectDate();
            } else if (isRangeReady(from, to) && !sync.get()) {
                sync.set(true);
                new LoadReport().setmReference(this).execute(from, to, filterBy, orderBy);
            }
        });

        this.totalByServiceSumLbl = view.findViewById(R.id.totalByServiceSumLbl);
        this.totalByTipSumLbl = view.findViewById(R.id.totalByTipSumLbl);
        this.grandTotalSumLbl = view.findViewById(R.id.grandTotalSumLbl);

        // The search button's grandparent view is the block of search controls. Offline, that
        // block is hidden and local bills are loaded at once instead of a range query.
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            ((View) btnSearch.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) btnSearch.getParent().getParent()).setVisibility(View.GONE);
            new LoadLocalBills().setmReference(this).execute();
        }

        // Clears the busy guard when the view is created, so the first search or date tap on this
        // screen is not blocked by a flag that is still set.
        sync.set(false);

        return view;
    }

    /**
     * The busy guard is checked and then set before the picker opens, so a second tap cannot open
     * another dialog while the guard is set. The picker receives this fragment and the From field
     * it fills.
     */
    private void clickToSelectDate() {
        if (sync.get()) return;
        sync.set(true);
        DialogFragment newFragment = new DatePickerFragment();
        ((DatePickerFragment) newFragment).setFragment(this);
        ((DatePickerFragment) newFragment).setActivity(getActivity());
        ((DatePickerFragment) newFragment).setEditText(selectDate);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;

        newFragment.show(fragmentManager, "");
    }

    /**
     * Same flow as clickToSelectDate, but the picker fills the To field instead of the From field.
     */
    private void clickToToDate() {
        if (sync.get()) return;
        sync.set(true);
        DialogFragment newFragment = new DatePickerFragment();
        ((DatePickerFragment) newFragment).setFragment(this);
        ((DatePickerFragment) newFragment).setActivity(getActivity());
        ((DatePickerFragment) newFragment).setEditText(selectToDate);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;

        newFragment.show(fragmentManager, "");
    }

    /**
     * Returns true straight away in daily mode. In date-to-date mode it opens the To picker when
     * To is empty, or shows the date warning when From is after To, and returns false in both
     * cases. These are the same checks the search button makes inline.
     */
    private boolean isRangeReady(String from, String to) {
        if (!reportType.equalsIgnoreCase("DATE TO DATE")) return true;
        if (to.isEmpty()) {
            clickToToDate();
            return false;
        }
        Date d1 = DateUtil.formatStringToDate(from, "MM/dd/yyyy");
        Date d2 = DateUtil.formatStringToDate(to, "MM/dd/yyyy");
        if (d1.after(d2)) {
            showMessage(getString(R.string.report_warning_date));
            return false;
        }
        return true;
    }

    /**
     * Chooses the lookup by bill number. A number that contains "GC" or "RF" goes through the gift
     * card task, and any other number goes through the regular bill task. This method is public,
     * and the list adapter is given this fragment through setReportTicket.
     */
    public void loadDetail(Bill bill) {
        if (bill.getBillNo().contains("GC") || bill.getBillNo().contains("RF")) {
            new LoadGCDetailReport().setmReference(this).execute(bill.getBillNo());
        } else {
            new LoadDetailReport().setmReference(this).execute(bill.getBillNo());
        }
    }

    /**
     * The bill is serialized with Gson and stored under the "data" key. When this fragment has an
     * arguments Bundle, that same Bundle object is passed to the dialog with "data" added to it.
     */
    private void showBillDetail(Bill bill) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialog = new ReportTicketDetail();
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        args.putString("data", new Gson().toJson(bill));
        dialog.setArguments(args);

        // The dialog is tagged with its class's simple name.
        dialog.show(fragmentTransaction, dialog.getClass().getSimpleName());
    }

    /**
     * Same flow as showBillDetail, but it serializes a gift card bill and opens the gift card sale
     * dialog.
     */
    private void showBillGCDetail(GiftcardBillDTO bill) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialog = new ReportTicketGCDetail();
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        args.putString("data", new Gson().toJson(bill));
        dialog.setArguments(args);

        dialog.show(fragmentTransaction, dialog.getClass().getSimpleName());
    }

    /**
     * Same flow again, but it opens the gift card refund dialog for the bill given.
     */
    private void showBillGCRefundDetail(GiftcardBillDTO bill) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialog = new ReportTicketGCRefundDetail();
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        args.putString("data", new Gson().toJson(bill));
        dialog.setArguments(args);

        dialog.show(fragmentTransaction, dialog.getClass().getSimpleName());
    }

    /**
     * Offline path, where the totals are summed on the device. Deleted, cancelled and voided bills
     * stay in the list but are left out of the sums. Example: a bill with payment 50.00, change
     * 5.50, tip 3.00 and subtotal 40.00 adds 44.50 to the grand total, 3.00 to tips and 40.00 to
     * service.
     */
    private void renderContent(List<Bill> bills) {
        this.details = bills;

        renderDetails();
        double totalByServiceSum = 0;
        double totalByTipSum = 0;
        double grandTotalSum = 0;

        // Calculate total sum
        for (Bill bill : details) {
            if (bill.getStatus() == BillStatus.DELETED ||
                    bill.getStatus() == BillStatus.CANCELLED ||
                    bill.getStatus() == BillStatus.VOIDED) continue;

            grandTotalSum += (bill.getTotalPayment() - bill.getChange());
            totalByTipSum += bill.getTip();
            totalByServiceSum += bill.getSubTotal();
        }
        totalByServiceSumLbl.setText(FormatUtils.dfReport.format(totalByServiceSum));
        totalByTipSumLbl.setText(FormatUtils.dfReport.format(totalByTipSum));
        grandTotalSumLbl.setText(FormatUtils.dfReport.format(grandTotalSum));
    }

    /**
     * Online path, where both the rows and the three totals come from the report object and
     * nothing is recomputed here.
     */
    private void renderContent(OfflineReport report) {
        this.details = report.getDetails();
        renderDetails();
        totalByServiceSumLbl.setText(FormatUtils.dfReport.format(report.getSubTotalSum()));
        totalByTipSumLbl.setText(FormatUtils.dfReport.format(report.getTipSum()));
        grandTotalSumLbl.setText(FormatUtils.dfReport.format(report.getGrandTotalSum()));
    }

    /**
     * Builds a new adapter over details on each render, and gives it this fragment so that it can
     * reach this screen.
     */
    private void renderDetails() {
        ReportTicketDetailAdapter reportadapter = new ReportTicketDetailAdapter(getContext(), details);
        reportadapter.setReportTicket(this);
        reportDetails.setAdapter(reportadapter);
    }

    /**
     * Clears the parent report fragment's sync flag each time this screen starts, if a parent has
     * been set.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }

    /**
     *
     * LoadLocalBills
     */
    private static class LoadLocalBills extends AsyncTask<String, Void, List<Bill>> {
        private WeakReference<ReportTicket> mReference;

        /**
         * Holds the fragment only weakly, so a running task does not keep a closed screen alive.
         * Each stage fetches it again and stops early when it is gone or isSafe fails.
         */
        LoadLocalBills setmReference(ReportTicket activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected List<Bill> doInBackground(String... params) {
            ReportTicket activity = this.mReference.get();
            // Reads local bills through the fragment's database on the background thread, and
            // returns null when the fragment is gone.
            if (activity == null || !activity.isSafe()) return null;

            return activity.mDatabase.getBillModel().getLocalBills(false);
        }

        @Override
        protected void onPostExecute(List<Bill> bills) {
            super.onPostExecute(bills);
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;

            activity.hideProcessing();
            // Clears the busy guard once loading finishes, so searches and date pickers work
            // again.
            activity.sync.set(false);

            // A null result leaves the list and totals as they were.
            if (bills != null) {
                activity.renderContent(bills);
            }
        }
    }

    /**
     *
     * LoadGCDetailReport
     */
    private static class LoadGCDetailReport extends AsyncTask<String, Void, GiftcardBillDTO> {
        private WeakReference<ReportTicket> mReference;

        /**
         * Weak reference with the same role as in LoadLocalBills. The one parameter passed to
         * execute is the bill number.
         */
        LoadGCDetailReport setmReference(ReportTicket activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected GiftcardBillDTO doInBackground(String... params) {
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return null;

            // Looks up the gift card bill by this station's POS id and the bill number. When its
            // transaction has a signature URL and the image loads, the image is scaled down,
            // turned into bytes and stored on the transaction through setPrintCmd before the
            // dialog sees it.
            GiftcardBillDTO bill = activity.mDatabase.getBillModel().getGiftcardBillByBillNo(activity.mDatabase.getStation().getPosId(), params[0], true);
            if (bill != null && bill.getDataCapTransaction() != null) {
                DataCapTransactionDTO item = bill.getDataCapTransaction();
                if (!TextUtils.isEmpty(item.getUrlPathSign())) {
                    Bitmap mBitmap = PrinterUtils.getBitmapBackground(item.getUrlPathSign());
                    if (mBitmap != null) {
                        byte[] data = PrinterUtils.decodeBitmap(PrinterUtils.scaleDown(mBitmap));
                        item.setPrintCmd(data);
                    }
                }
            }
            return bill;
        }

        @Override
        protected void onPostExecute(GiftcardBillDTO bill) {
            super.onPostExecute(bill);
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;

            activity.hideProcessing();
            // Clears the busy guard before any dialog opens, so it is reset even when no bill is
            // found.
            activity.sync.set(false);

            if (bill != null) {
                // Chooses the dialog by the gift card bill number held on the loaded bill, not by
                // the number passed in. A number without "GC" opens the refund dialog.
                if (bill.getGiftcardBillNo().contains("GC")) {
                    activity.showBillGCDetail(bill);
                } else {
                    // Ticket refund gift card
                    activity.showBillGCRefundDetail(bill);
                }
            }
        }
    }

    /**
     *
     * LoadDetailReport
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, Bill> {
        private WeakReference<ReportTicket> mReference;

        /**
         * Weak reference with the same role as in LoadLocalBills. The one parameter passed to
         * execute is the bill number.
         */
        LoadDetailReport setmReference(ReportTicket activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected Bill doInBackground(String... params) {
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return null;

            // Looks up the regular bill by POS id and number. Each of its transactions that has a
            // signature URL gets its image turned into print bytes, in the same way as for gift
            // card bills.
            Bill bill = activity.mDatabase.getBillModel().getBillByBillNoForSearchTicket(activity.mDatabase.getStation().getPosId(), params[0]);

            if (bill != null && bill.getMultiTransactions() != null) {
                for (DataCapTransactionDTO item : bill.getMultiTransactions()) {
                    if (!TextUtils.isEmpty(item.getUrlPathSign())) {
                        Bitmap mBitmap = PrinterUtils.getBitmapBackground(item.getUrlPathSign());
                        if (mBitmap != null) {
                            byte[] data = PrinterUtils.decodeBitmap(PrinterUtils.scaleDown(mBitmap));
                            item.setPrintCmd(data);
                        }
                    }
                }
            }

            return bill;
        }


        @Override
        protected void onPostExecute(Bill bill) {
            super.onPostExecute(bill);
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;

            activity.hideProcessing();
            activity.sync.set(false);

            // A null bill opens no dialog, but the progress indicator and the busy guard are still
            // cleared first.
            if (bill != null) {
                activity.showBillDetail(bill);
            }
        }
    }

    /**
     *
     * LoadReport
     */
    private static class LoadReport extends AsyncTask<String, Void, OfflineReport> {
        private WeakReference<ReportTicket> mReference;

        /**
         * Weak reference with the same role as in LoadLocalBills. execute takes four parameters in
         * order: from date, to date, payment filter and sort key, with empty strings for unused
         * ones.
         */
        LoadReport setmReference(ReportTicket activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;
            activity.showProcessing();
        }

        @Override
        protected OfflineReport doInBackground(String... params) {
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return null;

            // Passes the four parameters straight to the report query, scoped to this station's
            // POS id.
            return activity.mDatabase.getReportModel().getTicketReport(activity.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(OfflineReport offlineReport) {
            super.onPostExecute(offlineReport);
            ReportTicket activity = this.mReference.get();
            if (activity == null || !activity.isSafe()) return;

            activity.hideProcessing();
            // Clearing the guard here is what releases the search, filter, sort and date pickers
            // after they have set it.
            activity.sync.set(false);

            // A null report renders an empty list through the list overload, so the old rows are
            // cleared and all three totals show zero.
            if (offlineReport != null) {
                activity.renderContent(offlineReport);
            } else {
                activity.renderContent(new ArrayList<Bill>());
            }
        }
    }
}
