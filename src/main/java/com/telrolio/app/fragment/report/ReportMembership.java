/*
 * Shows a membership (gift card) report screen: a type spinner picks a date range, client ID, MSR
 * ID or customer mobile search, the search and sort buttons check the inputs and start LoadReport,
 * and renderContent fills the list and the summary labels from the result. When the fragment
 * starts, GetDefaultData loads the client ID list and the overall totals. Tapping a row starts
 * LoadDetailReport, which opens a ReportMembershipDetail dialog with the result passed as JSON.
 * The inherited sync flag is set before each task or date picker and cleared by the tasks'
 * onPostExecute, so only one of them runs at a time.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.telrolio.app.adapter.ReportMembershipDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.GiftcardDetail;
import com.telrolio.app.model.GiftcardReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Fragment that builds its whole UI in onCreateView and keeps the report mode in reportType, which
 * every button handler and the row click handler read when they run.
 */
public class ReportMembership extends AbstractFragment {

    private static final String TAG = ReportMembership.class.getSimpleName();
    private Button btnSearch;
    private TextView clientIdDateRange, totalGCSalesDateRangeLbl, totalGCBonusDateRangeLbl,
            totalGCDiscountDateRangeLbl, totalGCUsagesDateRangeLbl;
    private TextView clientIdDateRangeOthers, totalGCSalesDateRangeOthersLbl, totalGCBonusDateRangeOthersLbl,
            totalGCDiscountDateRangeOthersLbl, totalGCUsagesDateRangeOthersLbl;
    private TextView clientId, totalGCSalesLbl, totalGCUsagesLbl, totalGCBonusLbl, totalGCDiscountLbl, totalCurrentBalLbl;
    private TextView clientIdOthers, totalGCSalesOthersLbl, totalGCUsagesOthersLbl, totalGCBonusOthersLbl,
            totalGCDiscountOthersLbl, totalCurrentBalOthersLbl;
    private TextView lastAmtPurchaseSumLbl, refillSumLbl, bonusSumLbl, discountSumLbl, currentBalanceSumLbl,
            lastUsageSumLbl, previousBalanceSumLbl;

    private ListView reportDetails;
    private EditText selectStartDate, selectEndDate, editKeyword;
    private Spinner spinnerClientID, spinnerSort;
    /**
     * Client IDs shown in spinnerClientID; GetDefaultData replaces this list on a background
     * thread and binds it to the spinner in onPostExecute.
     */
    List<String> clientIdGroup = new ArrayList<>();

    /**
     * Labels for the report type spinner; each handler compares reportType against these exact
     * strings, ignoring case. The array is static and onCreateView may reassign it without "BY
     * CLIENT ID", so that trimmed array then stays in place for every later instance in the same
     * process.
     */
    private static String[] REPORT_TYPES = {"DATE TO DATE", "BY MSR ID", "BY CUST MOBILE", "BY CLIENT ID"};
    /**
     * Starts as "DATE TO DATE", which stays at index 0 whether or not the array is trimmed, so it
     * matches the spinner's first item.
     */
    private String reportType = REPORT_TYPES[0];
    /**
     * Maximum keyword length for MSR ID search, counting separator characters; set in onCreateView
     * and applied when the MSR ID type is picked.
     */
    private int maxLengthMSR;

    /**
     * Server sort key from sortMap; only the sort button and the client ID search pass it, and the
     * other searches send an empty string.
     */
    private String orderBy = "";
    private String filterBy = "";

    private FragmentReport fragmentReport;

    /**
     * Overall totals loaded by GetDefaultData and drawn by renderOverallSummary before any search
     * has been run.
     */
    GiftcardReport totalSumGCReport;

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_membership, null);
        // A LinkedHashMap keeps insertion order, so the spinner lists the labels in this order,
        // and each upper-cased label maps back to its sort key.
        HashMap<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("MSR ID".toUpperCase(), "msrId");
        sortMap.put("Status".toUpperCase(), "status");
        sortMap.put("Ticket No.".toUpperCase(), "ticketNo");

        new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0])).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter mSortAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        mSortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(mSortAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Looks up the selected label in sortMap; choosing a sort only stores the key, and
                // nothing is reloaded until a button is pressed.
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerClientID = (Spinner) view.findViewById(R.id.spinnerClientID);

        editKeyword = (EditText) view.findViewById(R.id.editKeyword);
        // With the second argument true, the inherited helper presumably shows the number and
        // symbol keyboard for this field.
        registerShowNumberSymbolKeyBoard(editKeyword, true);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable newEdit) {
                // The listener is removed while the reformat helpers rewrite the text, because
                // editing the Editable here would fire afterTextChanged again and loop; it is
                // added back once the rewrite is done.
                editKeyword.removeTextChangedListener(this);
                // An empty field is left alone, so clearing the text when the report type changes
                // doesn't trigger any formatting.
                if (newEdit.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE"))
                        reformatPhone(editKeyword, newEdit);
                    else if (reportType.equalsIgnoreCase("BY GC CODE"))
                        reformatCode(editKeyword, newEdit);
                    else
                        reformatMSR(editKeyword, newEdit);

                }
                editKeyword.addTextChangedListener(this);
            }
        });

        selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(view1 -> clickToStartDate());

        selectEndDate = (EditText) view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(view12 -> clickToEndDate());

        btnSearch = (Button) view.findViewById(R.id.btnView);
        setButtonEffect(btnSearch, R.color.color_blue);
        btnSearch.setOnClickListener(view13 -> {
            // Date range search: it first asks for the missing dates, then rejects a start date
            // later than the end date, and only then loads. The five task arguments are start,
            // end, type, keyword and order.
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();

                if (startDate.isEmpty())
                    clickToStartDate();
                else if (endDate.isEmpty())
                    clickToEndDate();
                else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy")))
                    showMessage(getString(R.string.report_warning_date));
                else if (!sync.get()) {
                    sync.set(true);
                    // An empty type and keyword select the plain date range query, and the empty
                    // order string sends no sort.
                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "", "");
                }
            } else if (reportType.equalsIgnoreCase("BY CLIENT ID")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                // Nothing is searched until GetDefaultData has filled the client spinner.
                if (spinnerClientID.getSelectedItem() == null) return;
                String clientId = spinnerClientID.getSelectedItem().toString();
                // The "ALL" spinner entry is sent as lowercase "all"; every other ID is sent as
                // shown.
                if (clientId.equals("ALL")) {
                    clientId = "all";
                }

                if (startDate.isEmpty())
                    clickToStartDate();
                else if (endDate.isEmpty())
                    clickToEndDate();
                else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy")))
                    showMessage(getString(R.string.report_warning_date));
                else if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, endDate, "BYCLIENTID", clientId, orderBy);
                }
            } else {
                // MSR ID and customer mobile search use only the keyword, with empty dates. The
                // type code is BYPHONE for mobile, BYMSR for MSR ID and BYCODE otherwise.
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty())
                    editKeyword.performClick();
                else if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute("", "",
                            reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE" :
                                    reportType.equalsIgnoreCase("BY MSR ID") ? "BYMSR" : "BYCODE",
                            keyword.replaceAll("-", ""), "");
                }
            }
        });

        Button btnSort = (Button) view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // Re-runs the current query with orderBy as the fifth argument; this is the only path that
        // sorts the date range and keyword reports.
        btnSort.setOnClickListener(view14 -> {

            // Only the date range type takes the date branch; every other type, client ID
            // included, goes to the keyword branch.
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();

                if (startDate.isEmpty())
                    clickToStartDate();
                else if (endDate.isEmpty())
                    clickToEndDate();
                else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy")))
                    showMessage(getString(R.string.report_warning_date));
                else if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "", orderBy);
                }

            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty())
                    editKeyword.performClick();
                else if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute("", "",
                            reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE" :
                                    reportType.equalsIgnoreCase("BY MSR ID") ? "BYMSR" : "BYCODE",
                            keyword.replaceAll("-", ""), orderBy);
                }
            }

        });

        clientIdDateRange = (TextView) view.findViewById(R.id.clientIdDateRange);
        totalGCSalesDateRangeLbl = (TextView) view.findViewById(R.id.totalGCSalesDateRangeLbl);
        totalGCBonusDateRangeLbl = (TextView) view.findViewById(R.id.totalGCBonusDateRangeLbl);
        totalGCDiscountDateRangeLbl = (TextView) view.findViewById(R.id.totalGCDiscountDateRangeLbl);
        totalGCUsagesDateRangeLbl = (TextView) view.findViewById(R.id.totalGCUsagesDateRangeLbl);

        clientIdDateRangeOthers = (TextView) view.findViewById(R.id.clientIdDateRangeOthers);
        totalGCSalesDateRangeOthersLbl = (TextView) view.findViewById(R.id.totalGCSalesDateRangeOthersLbl);
        totalGCBonusDateRangeOthersLbl = (TextView) view.findViewById(R.id.totalGCBonusDateRangeOthersLbl);
        totalGCDiscountDateRangeOthersLbl = (TextView) view.findViewById(R.id.totalGCDiscountDateRangeOthersLbl);
        totalGCUsagesDateRangeOthersLbl = (TextView) view.findViewById(R.id.totalGCUsagesDateRangeOthersLbl);

        clientId = (TextView) view.findViewById(R.id.clientId);
        totalGCSalesLbl = (TextView) view.findViewById(R.id.totalGCSalesLbl);
        totalGCUsagesLbl = (TextView) view.findViewById(R.id.totalGCUsagesLbl);
        totalGCBonusLbl = (TextView) view.findViewById(R.id.totalGCBonusLbl);
        totalGCDiscountLbl = (TextView) view.findViewById(R.id.totalGCDiscountLbl);
        totalCurrentBalLbl = (TextView) view.findViewById(R.id.totalCurrentBalLbl);

        clientIdOthers = (TextView) view.findViewById(R.id.clientIdOthers);
        totalGCSalesOthersLbl = (TextView) view.findViewById(R.id.totalGCSalesOthersLbl);
        totalGCUsagesOthersLbl = (TextView) view.findViewById(R.id.totalGCUsagesOthersLbl);
        totalGCBonusOthersLbl = (TextView) view.findViewById(R.id.totalGCBonusOthersLbl);
        totalGCDiscountOthersLbl = (TextView) view.findViewById(R.id.totalGCDiscountOthersLbl);
        totalCurrentBalOthersLbl = (TextView) view.findViewById(R.id.totalCurrentBalOthersLbl);

        lastAmtPurchaseSumLbl = (TextView) view.findViewById(R.id.lastAmtPurchaseSumLbl);
        refillSumLbl = (TextView) view.findViewById(R.id.refillSumLbl);
        bonusSumLbl = (TextView) view.findViewById(R.id.bonusSumLbl);
        discountSumLbl = (TextView) view.findViewById(R.id.discountSumLbl);
        currentBalanceSumLbl = (TextView) view.findViewById(R.id.currentBalanceSumLbl);
        lastUsageSumLbl = (TextView) view.findViewById(R.id.lastUsageSumLbl);
        previousBalanceSumLbl = (TextView) view.findViewById(R.id.previousBalanceSumLbl);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        // With a station set, the "others" summary rows (two layouts up from their labels) and the
        // dashed separators are hidden, and the client ID type is dropped from the static list.
        // This runs before the type adapter is built below, so spinner positions stay matched to
        // REPORT_TYPES. Repeating the removal is harmless, because remove returns false when the
        // label is already gone.
        if (mDatabase.getStation() != null) {
            LinearLayout parentG = (LinearLayout) clientIdDateRangeOthers.getParent().getParent();
            parentG.setVisibility(View.GONE);
            parentG = (LinearLayout) clientIdOthers.getParent().getParent();
            parentG.setVisibility(View.GONE);

            view.findViewById(R.id.daslineSummary1).setVisibility(View.GONE);
            view.findViewById(R.id.daslineSummary2).setVisibility(View.GONE);
            view.findViewById(R.id.spaceSummary1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spaceSummary2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spaceSummary3).setVisibility(View.GONE);

            // Height 0 with weight 1 makes the current balance row share the remaining height of
            // its parent with its siblings instead of keeping a fixed height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1.0f);
            params.setMargins(0, 0, 0, 0);
            ((LinearLayout) totalCurrentBalLbl.getParent()).setLayoutParams(params);
            List<String> REPORT_TYPES_TMP = new ArrayList<>(Arrays.asList(REPORT_TYPES));
            REPORT_TYPES_TMP.remove("BY CLIENT ID");
            REPORT_TYPES = REPORT_TYPES_TMP.toArray(new String[0]);
        }

        LinearLayout layoutBlank = (LinearLayout) view.findViewById(R.id.layoutBlank);

        final Spinner spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), REPORT_TYPES)
                .setTextSize(16);

        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        // Default length of 19 is used unchanged when the settings give no digit count.
        maxLengthMSR = 19;
        if (giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            maxLengthMSR = giftCardSetting.getNumberOfCardDigits();
            // room for a separator after every group of four digits
            maxLengthMSR = maxLengthMSR + (maxLengthMSR - 1) / 4;
            if (maxLengthMSR > 20) {
                editKeyword.setTextSize(16);
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(adapter);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Indexes the same array the adapter was built from, so the position always maps
                // to the label on screen.
                reportType = REPORT_TYPES[position];
                // Clearing all three fields resets any previous input. The keyword watcher sees
                // length 0 and does nothing.
                editKeyword.setText("");
                selectStartDate.setText("");
                selectEndDate.setText("");

                editKeyword.setHint(reportType.equalsIgnoreCase("BY GC CODE") ? "GC Code" :
                        reportType.equalsIgnoreCase("BY MSR ID") ? "MSR ID" :
                                reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile" : "From Date");

                // Replaces any earlier filter, so the limit is maxLengthMSR for MSR ID and 12
                // characters for every other type.
                editKeyword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        reportType.equalsIgnoreCase("BY MSR ID") ? maxLengthMSR : 12)});

                // Date range mode fills both dates with today in MM/dd/yyyy, hides the keyword
                // field and the client spinner, and gives the search button a weighted full-width
                // layout.
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

                    selectStartDate.setVisibility(View.VISIBLE);
                    selectEndDate.setVisibility(View.VISIBLE);
                    editKeyword.setVisibility(View.GONE);

                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.VISIBLE);
                    layoutBlank.setVisibility(View.GONE);

                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.GONE);
                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 25, 5, 15);
                    ((LinearLayout) selectStartDate.getParent()).setPadding(10, 10, 5, 25);
                    ((LinearLayout) selectEndDate.getParent()).setPadding(10, 10, 10, 25);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f);
                    params.setMargins(5, 5, 5, 5);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(10, 25, 10, 15);
                } else if (reportType.equalsIgnoreCase("BY CLIENT ID")) {
                    // Client ID mode shows the blank spacer, both date fields and the client
                    // spinner together, and hides the keyword field. The dates are not prefilled,
                    // so the search first opens the start date picker.
                    layoutBlank.setVisibility(View.VISIBLE);
                    selectStartDate.setVisibility(View.VISIBLE);
                    ((LinearLayout) selectStartDate.getParent()).setPadding(10, 5, 5, 5);
                    editKeyword.setVisibility(View.GONE);

                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 5, 5, 5);
                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.VISIBLE);

                    ((LinearLayout) spinnerClientID.getParent()).setPadding(5, 5, 10, 5);
                    selectEndDate.setVisibility(View.VISIBLE);
                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) selectEndDate.getParent()).setPadding(5, 5, 10, 5);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f);
                    params.setMargins(5, 5, 5, 5);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(5, 5, 10, 0);

                } else {
                    // Keyword modes hide both date fields and show the keyword field. The search
                    // button gets a fixed 120 by 160 pixel size and a different background.
                    selectStartDate.setVisibility(View.GONE);
                    selectEndDate.setVisibility(View.GONE);
                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.GONE);
                    editKeyword.setVisibility(View.VISIBLE);
                    layoutBlank.setVisibility(View.GONE);

                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.GONE);
                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 25, 5, 15);
                    ((LinearLayout) editKeyword.getParent()).setPadding(10, 10, 5, 25);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 160);
                    params.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(40, 5, 0, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Clears the shared flag when the view is built, so a new view never starts blocked by a
        // flag left set earlier.
        sync.set(false);

        return view;
    }

    /**
     * Opens the end date picker bound to selectEndDate and sets sync to block other actions; this
     * method never clears the flag. It returns at once while sync is set.
     */
    private void clickToEndDate() {
        if (sync.get()) return;
        sync.set(true);
        DatePickerFragment pd = new DatePickerFragment();
        pd.setFragment(this);
        pd.setActivity(getActivity());
        pd.setEditText(selectEndDate);
        pd.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same as clickToEndDate for selectStartDate, but only in the two date modes; in keyword modes
     * a call does nothing.
     */
    private void clickToStartDate() {
        if (reportType.equalsIgnoreCase("DATE TO DATE") ||
                reportType.equalsIgnoreCase("BY CLIENT ID")) {
            if (sync.get()) return;
            sync.set(true);
            DatePickerFragment pd = new DatePickerFragment();
            pd.setFragment(this);
            pd.setActivity(getActivity());
            pd.setEditText(selectStartDate);
            pd.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the client list and the totals are reloaded
        // whenever the fragment becomes visible again.
        new GetDefaultData().setmReference(this).execute();
    }

    /**
     * Binds the detail rows, wires the row taps to the per-customer detail load, and writes the
     * overall, date range and column total labels from one report.
     */
    private void renderContent(GiftcardReport report) {
        List<GiftcardDetail> giftcardDetails = report.getGiftcardDetails();
        ReportMembershipDetailAdapter adapter = new ReportMembershipDetailAdapter(getContext(), report.getGiftcardDetails());
        reportDetails.setAdapter(adapter);
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            String startDate = null, endDate = null;
            // Dates are passed only in date range mode and are null otherwise. LoadDetailReport
            // uses only the first argument in its query.
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                startDate = selectStartDate.getText().toString();
                endDate = selectEndDate.getText().toString();
            }

            // The customer mobile of the tapped row selects the detail report. String.valueOf
            // turns a null mobile into the text "null".
            String mobileCust = giftcardDetails.get(position).getMobileCust();
            if (!sync.get()) {
                sync.set(true);
                new LoadDetailReport().setmReference(this).execute(String.valueOf(mobileCust), startDate, endDate);
            }
        });

        // The overall totals are redrawn from the search result, replacing the values
        // GetDefaultData set at start.
        renderOverallSummary(report);

        clientIdDateRange.setText(report.getClientId());
        // Date range totals use df2, while the column sums below use dfReport; both formatters
        // belong to FormatUtils.
        totalGCSalesDateRangeLbl.setText(FormatUtils.df2.format(report.getTotalGCSalesDateRange()));
        totalGCBonusDateRangeLbl.setText(FormatUtils.df2.format(report.getTotalGCBonusDateRange()));
        totalGCDiscountDateRangeLbl.setText(FormatUtils.df2.format(report.getTotalDiscountDateRange()));
        totalGCUsagesDateRangeLbl.setText(FormatUtils.df2.format(report.getTotalGCUsagesDateRange()));

        clientIdDateRangeOthers.setText(report.getClientIdOthers());
        totalGCSalesDateRangeOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCSalesDateRangeOthers()));
        totalGCBonusDateRangeOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCBonusDateRangeOthers()));
        totalGCDiscountDateRangeOthersLbl.setText(FormatUtils.df2.format(report.getTotalDiscountDateRangeOthers()));
        totalGCUsagesDateRangeOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCUsagesDateRangeOthers()));

        lastAmtPurchaseSumLbl.setText(FormatUtils.dfReport.format(report.getLastAmtPurchaseSum()));
        refillSumLbl.setText(FormatUtils.dfReport.format(report.getRefillSum()));
        bonusSumLbl.setText(FormatUtils.dfReport.format(report.getBonusSum()));
        discountSumLbl.setText(FormatUtils.dfReport.format(report.getDiscountSum()));
        currentBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getCurrentBalanceSum()));
        lastUsageSumLbl.setText(FormatUtils.dfReport.format(report.getLastUsageSum()));
        previousBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getPreviousBalanceSum()));
    }

    /**
     * Loads a report off the UI thread and holds the fragment only through a WeakReference, so a
     * running task doesn't keep a destroyed fragment in memory.
     */
    private static class LoadReport extends AsyncTask<String, Void, GiftcardReport> {
        private WeakReference<ReportMembership> mReference;

        LoadReport setmReference(ReportMembership mActivity) {
            mReference = new WeakReference<>(mActivity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportMembership mActivity = mReference.get();
            // Each phase checks that the fragment still exists and that isSafe holds before it
            // touches it; if not, it skips its work.
            if (mActivity == null || !mActivity.isSafe()) return;
            mActivity.showProcessing();
        }

        @Override
        protected GiftcardReport doInBackground(String... params) {
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return null;
            // The five execute arguments are passed in order: start date, end date, type code,
            // keyword or client ID, and order. The station's POS ID and link flag come from the
            // database.
            return mActivity.mDatabase.getReportModel().getMembershipReport(
                    mActivity.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3], params[4], mActivity.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftcardReport result) {
            super.onPostExecute(result);
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;

            mActivity.hideProcessing();

            // A null result keeps the previous list and labels on screen, but the flag is still
            // cleared so the user can try again.
            if (result != null)
                mActivity.renderContent(result);
            mActivity.sync.set(false);
        }
    }

    /**
     * Loads the client ID list and the overall totals once the fragment starts. It returns false
     * if either call throws, and null if the fragment is gone.
     */
    private static class GetDefaultData extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ReportMembership> mReference;

        GetDefaultData setmReference(ReportMembership mActivity) {
            mReference = new WeakReference<>(mActivity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;
            mActivity.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean hasProfile = true;
            try {
                final ReportMembership mActivity = mReference.get();
                if (mActivity == null || !mActivity.isSafe()) return null;
                // Both fields are assigned on the background thread; AsyncTask makes them visible
                // to onPostExecute, which reads them on the UI thread.
                mActivity.clientIdGroup = mActivity.mDatabase.getReportModel().getClientIdList(
                        mActivity.mDatabase.getStation().getPosId());

                mActivity.totalSumGCReport = mActivity.mDatabase.getReportModel().getMembershipSumReport(
                        mActivity.mDatabase.getStation().getPosId(), mActivity.mDatabase.getStation().isLinkSalon());

            } catch (Exception e) {
                hasProfile = false;
                e.printStackTrace();
            }
            return hasProfile;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;

            mActivity.hideProcessing();

            // On failure it returns early, so the spinner isn't rebound and neither this
            // fragment's sync nor the parent report's sync is cleared here.
            if (Objects.equals(result, Boolean.FALSE)) return;

            CustomArrayAdapter adapter = new CustomArrayAdapter(mActivity.getContext(), mActivity.clientIdGroup.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mActivity.spinnerClientID.setAdapter(adapter);

            if (mActivity.totalSumGCReport != null)
                mActivity.renderOverallSummary(mActivity.totalSumGCReport);

            mActivity.sync.set(false);

            // Also clears the sync flag of the parent FragmentReport, if one was set through
            // setFragmentReport.
            if (mActivity.getFragmentReport() != null)
                mActivity.getFragmentReport().sync.set(false);

        }
    }

    /**
     * Loads the detail for a single customer and opens it in a dialog; only the first string
     * argument, the mobile, is used.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, GiftcardReport> {
        private WeakReference<ReportMembership> mReference;

        LoadDetailReport setmReference(ReportMembership fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;
            mActivity.showProcessing();
        }

        @Override
        protected GiftcardReport doInBackground(String... params) {
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return null;
            return mActivity.mDatabase.getReportModel().getMembershipReportDetail(
                    mActivity.mDatabase.getStation().getPosId(), params[0]
            );
        }

        @Override
        protected void onPostExecute(GiftcardReport result) {
            super.onPostExecute(result);
            final ReportMembership mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;

            mActivity.hideProcessing();

            if (result != null) {
                ReportMembershipDetail dialog = new ReportMembershipDetail();
                // Reuses the fragment's own arguments Bundle when there is one, so the dialog gets
                // those extras plus the "report" JSON, and the same Bundle object now holds the
                // JSON too.
                Bundle bundle = mActivity.getArguments();
                if (bundle == null) bundle = new Bundle();
                bundle.putString("report", new Gson().toJson(result));
                dialog.setArguments(bundle);
                FragmentManager manager = mActivity.getActivity().getSupportFragmentManager();
                // A null manager returns before sync is cleared.
                if (manager == null) return;
                FragmentTransaction transaction = manager.beginTransaction();
                dialog.show(transaction, dialog.getClass().getSimpleName());
            }
            mActivity.sync.set(false);
        }
    }

    /**
     * Writes the overall totals for this client and for the others. The shown current balance is
     * the sum of both, for example 120.50 plus 30.00 shows 150.50.
     */
    private void renderOverallSummary(GiftcardReport report) {
        clientId.setText(report.getClientId());
        totalGCSalesLbl.setText(FormatUtils.df2.format(report.getTotalGCSales()));
        totalGCUsagesLbl.setText(FormatUtils.df2.format(report.getTotalGCUsages()));
        totalGCBonusLbl.setText(FormatUtils.df2.format(report.getTotalGCBonus()));
        totalGCDiscountLbl.setText(FormatUtils.df2.format(report.getTotalDiscount()));
        totalCurrentBalLbl.setText(FormatUtils.df2.format(report.getTotalCurrentBal().doubleValue() + report.getTotalCurrentBalOthers().doubleValue()));

        clientIdOthers.setText(report.getClientIdOthers());
        totalGCSalesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCSalesOthers()));
        totalGCUsagesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCUsagesOthers()));
        totalGCBonusOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCBonusOthers()));
        totalGCDiscountOthersLbl.setText(FormatUtils.df2.format(report.getTotalDiscountOthers()));
    }
}
