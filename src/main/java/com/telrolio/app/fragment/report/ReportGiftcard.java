/*
 * Builds the gift card report screen: a report-type spinner, a sort spinner, a client-ID spinner,
 * keyword and date fields, and labels for summary and detail totals. onStart runs GetDefaultData
 * to fill the client-ID list and the overall summary. The Search and Sort buttons check their
 * inputs and start LoadReport with five string conditions, and the result is drawn by
 * renderContent. The fragment's sync flag lets only one report load or date picker run at a time:
 * a handler sets it before starting work and returns early if it is already set, and the tasks
 * clear it when they finish.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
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

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportGiftcardDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.GiftcardReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportGiftcard extends AbstractFragment {
    private static final String TAG = ReportGiftcard.class.getSimpleName();
    /**
     * Parent report screen; GetDefaultData clears its sync flag once the default data has loaded,
     * so the two fragments share the busy state.
     */
    private FragmentReport fragmentReport;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return this.fragmentReport;
    }

    private Spinner spinnerSort;
    private Spinner spinnerClientID;
    private EditText editKeyword;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private Button btnSearch;
    /**
     * Database sort column taken from sortMap. It stays empty until the sort spinner reports a
     * selection, and an empty value is passed on as is.
     */
    private String orderBy = "";
    private String filterBy = "";
    // INFO: filter
    private String reportType = REPORT_TYPES[0];

    // Build UI
    private TextView clientIdDateRange;
    private TextView totalGCSalesDateRangeLbl;
    private TextView totalGCBonusDateRangeLbl;
    private TextView totalGCDiscountDateRangeLbl;
    private TextView totalGCUsagesDateRangeLbl;
    private TextView clientIdDateRangeOthers;
    private TextView totalGCSalesDateRangeOthersLbl;
    private TextView totalGCBonusDateRangeOthersLbl;
    private TextView totalGCDiscountDateRangeOthersLbl;
    private TextView totalGCUsagesDateRangeOthersLbl;
    private TextView clientId;
    private TextView totalGCSalesLbl;
    private TextView totalGCUsagesLbl;
    private TextView totalGCBonusLbl;
    private TextView totalGCDiscountLbl;
    private TextView totalCurrentBalLbl;
    private TextView clientIdOthers;
    private TextView totalGCSalesOthersLbl;
    private TextView totalGCUsagesOthersLbl;
    private TextView totalGCBonusOthersLbl;
    private TextView totalGCDiscountOthersLbl;
    private TextView totalCurrentBalOthersLbl;
    private TextView lastAmtPurchaseSumLbl;
    private TextView refillSumLbl;
    private TextView bonusSumLbl;
    private TextView discountSumLbl;
    private TextView currentBalanceSumLbl;
    private TextView lastUsageSumLbl;
    private TextView previousBalanceSumLbl;
    private ListView reportDetails;

    /**
     * Overall summary filled by GetDefaultData on the background thread and drawn in onPostExecute
     * on the UI thread.
     */
    GiftcardReport totalSumGCReport;

    /**
     * Report types shown in the type spinner; their order matches the spinner positions read in
     * onItemSelected. Because the field is static and reassigned in onCreateView, any shortened
     * array stays in use for later instances of this class.
     */
    private static String[] REPORT_TYPES =
            {"DATE TO DATE"
                    , "BY GC CODE"
                    , "BY MSR ID"
                    , "BY CUST MOBILE"
                    , "BY CLIENT ID"
            };

    /**
     * Client IDs for the client-ID spinner, replaced by GetDefaultData before its adapter is
     * built.
     */
    List<String> clientIdGroup = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_report_giftcard, null);

        // Order by Spinner //////////////////////////////////////////////////////////////////
        final Map<String, String> sortMap = new LinkedHashMap<>();
        // Spinner labels map to sort column names; LinkedHashMap keeps insertion order, so the
        // spinner lists them in this order and a label looks up its own column.
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("GC Code".toUpperCase(), "code");
        sortMap.put("MSR ID".toUpperCase(), "msrId");
        sortMap.put("Status".toUpperCase(), "status");
        sortMap.put("Ticket No.".toUpperCase(), "ticketNo");

        new CustomArrayAdapter(this.getContext(), sortMap.keySet().toArray(new String[0])).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter spinnerAdapter = new CustomArrayAdapter(this.getContext(), sortMap.keySet().toArray(new String[0]));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerAdapter);

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // The selected item is one of sortMap's keys, so the lookup gives the matching
                // column, e.g. "GC CODE" gives "code".
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // end Order by Spinner //////////////////////////////////////////////////////////////////

        // client id Spinner report date to date //////////////////////////////////////////////////////////////////
        spinnerClientID = (Spinner) view.findViewById(R.id.spinnerClientID);

        editKeyword = (EditText) view.findViewById(R.id.editKeyword);
        // The keyword field can hold phone numbers, gift card codes or MSR IDs, so it gets the
        // number and symbol keyboard.
        registerShowNumberSymbolKeyBoard(editKeyword, true);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detaching the watcher first keeps any edit made by the reformat call from
                // triggering this method again; it is reattached at the end.
                editKeyword.removeTextChangedListener(this);

                // An empty field is left as is, so clearing the text never triggers a reformat.
                if (editable.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, editable);
                    } else if (reportType.equalsIgnoreCase("BY GC CODE")) {
                        reformatCode(editKeyword, editable);
                    } else {
                        // Every other type, including MSR ID, uses MSR formatting. The keyword
                        // field is hidden for the date-based types, so in practice this branch
                        // serves BY MSR ID.
                        reformatMSR(editKeyword, editable);
                    }
                }

                editKeyword.addTextChangedListener(this);
            }
        });

        selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());

        selectEndDate = (EditText) view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        btnSearch = (Button) view.findViewById(R.id.btnView);
        setButtonEffect(btnSearch, R.color.color_blue);
        // Inside these lambdas `this` is the fragment, not the listener, which is why
        // setmReference(this) hands the fragment to the task.
        btnSearch.setOnClickListener(v -> {

            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String from = selectStartDate.getText().toString();
                String to = selectEndDate.getText().toString();

                // A missing date opens the matching picker instead of searching, with the start
                // date checked before the end date.
                if (from.isEmpty()) {
                    clickToStartDate();
                } else if (to.isEmpty()) {
                    clickToEndDate();
                } else {
                    Date startDate = DateUtil.formatStringToDate(from, "MM/dd/yyyy");
                    Date endDate = DateUtil.formatStringToDate(to, "MM/dd/yyyy");

                    // Equal dates pass, so a single-day report is allowed; only a start after the
                    // end shows the warning.
                    if (startDate.after(endDate)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        // Claims the sync flag; if a load or date picker already holds it, the
                        // click is dropped. LoadReport.onPostExecute releases it.
                        if (!sync.get()) {
                            sync.set(true);
                        } else {
                            return;
                        }
                        // Conditions are from, to, type code, keyword, order. Date-to-date uses an
                        // empty type code, and the Search button sends an empty order.
                        new LoadReport().setmReference(this).execute(from, to, "", "", "");
                    }
                }
            } else if (reportType.equalsIgnoreCase("BY CLIENT ID")) {
                String from = selectStartDate.getText().toString();
                String to = selectEndDate.getText().toString();
                Object selectedClient = spinnerClientID.getSelectedItem();
                // No client ID is selectable until GetDefaultData has filled the spinner, so the
                // click does nothing before then.
                if (selectedClient == null) {
                    return;
                }
                String clientId = selectedClient.toString();
                // The spinner label "ALL" is sent in lower case as the type's keyword.
                if (clientId.equals("ALL"))
                    clientId = "all";

                if (from.isEmpty()) {
                    clickToStartDate();
                } else if (to.isEmpty()) {
                    clickToEndDate();
                } else {
                    Date startDate = DateUtil.formatStringToDate(from, "MM/dd/yyyy");
                    Date endDate = DateUtil.formatStringToDate(to, "MM/dd/yyyy");

                    if (startDate.after(endDate)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        if (!sync.get()) {
                            sync.set(true);
                        } else {
                            return;
                        }
                        new LoadReport().setmReference(this).execute(from, to, "BYCLIENTID", clientId, orderBy);
                    }

                }
            } else {
                 String dp = editKeyword.getText().toString();
                if (dp.isEmpty()) {
                    // An empty keyword only triggers the field's click action instead of loading a
                    // report.
                    editKeyword.performClick();
                } else {
                    if (!sync.get()) {
                        sync.set(true);
                    } else {
                        return;
                    }
                    // Maps the type to its code: BY CUST MOBILE gives BYPHONE, BY MSR ID gives
                    // BYMSR, and any other type gives BYCODE. Dashes added by the formatter are
                    // stripped, e.g. "1234-5678-9012" is sent as "123456789012".
                    new LoadReport().setmReference(this)
                            .execute("", "", reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE" : reportType.equalsIgnoreCase("BY MSR ID") ? "BYMSR" : "BYCODE", dp.replaceAll("-", ""), "");
                }
            }
        });

        // end  client id Spinner report date to date //////////////////////////////////////////////////////////////////


        Button button = (Button) view.findViewById(R.id.btnSort);
        setButtonEffect(button, R.color.color_blue_light);
        // Does the same as Search but always sends the chosen orderBy. It has only two branches:
        // DATE TO DATE uses the dates, and every other type goes through the keyword path.
        button.setOnClickListener(v -> {
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String from = selectStartDate.getText().toString();
                String to = selectEndDate.getText().toString();

                if (from.isEmpty()) {
                    clickToStartDate();
                } else if (to.isEmpty()) {
                    clickToEndDate();
                } else {
                    Date startDate = DateUtil.formatStringToDate(from, "MM/dd/yyyy");
                    Date endDate = DateUtil.formatStringToDate(to, "MM/dd/yyyy");

                    if (startDate.after(endDate)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        if (!sync.get()) {
                            sync.set(true);
                        } else {
                            return;
                        }

                        new LoadReport().setmReference(this).execute(from, to, "", "", orderBy);
                    }

                }
            } else {
                String dp = editKeyword.getText().toString();
                if (dp.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    if (!sync.get()) {
                        sync.set(true);
                    } else {
                        return;
                    }
                    new LoadReport().setmReference(this)
                            .execute("", "",
                                    reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE"
                                            : reportType.equalsIgnoreCase("BY MSR ID") ? "BYMSR" : "BYCODE", dp.replaceAll("-", ""),
                                    orderBy);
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

        // When a station exists and is not linked to a salon, the "others" summary rows are hidden
        // and BY CLIENT ID is dropped from the report types.
        if (mDatabase.getStation() != null && !mDatabase.getStation().isLinkSalon()) {
            ((LinearLayout) clientIdDateRangeOthers.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) clientIdOthers.getParent().getParent()).setVisibility(View.GONE);
            // border view
            view.findViewById(R.id.daslineSummary1).setVisibility(View.GONE);
            // Swaps the dashed separators for spacers so the layout still reads well without the
            // hidden rows.
            view.findViewById(R.id.daslineSummary2).setVisibility(View.GONE);
            view.findViewById(R.id.spaceSummary1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spaceSummary2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spaceSummary3).setVisibility(View.GONE);
            // The current-balance row gets zero size on one axis and weight 1, so it takes a share
            // of the leftover space instead of a fixed size.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            param.weight = 1.0f;
            param.setMargins(0, 0, 0, 0); // left/top/right/bottom

            ((LinearLayout) totalCurrentBalLbl.getParent()).setLayoutParams(param);

            List<String> rpTypes = new ArrayList<>(Arrays.asList(REPORT_TYPES));
            // Removal is by value; if an earlier instance already removed the entry, this does
            // nothing.
            rpTypes.remove("BY CLIENT ID");
            REPORT_TYPES = rpTypes.toArray(new String[0]);
        }

        LinearLayout layoutBlank = (LinearLayout) view.findViewById(R.id.layoutBlank);

        Spinner spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapterDate = new CustomArrayAdapter(this.getContext(), REPORT_TYPES);
        adapterDate.setTextSize(16);
        // Default MSR keyword length is 19 characters, used when no card-digit setting exists.
        maxLengthMSR = 19;
        GiftCardSetting giftcardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if(giftcardSetting != null && giftcardSetting.getNumberOfCardDigits() != null){
            int cardLength = giftcardSetting.getNumberOfCardDigits();
            // room for a separator after every 4 digits
            maxLengthMSR = cardLength +  ((cardLength - 1) / 4);
            // Keywords over 20 characters get smaller text so a long formatted ID fits the field.
            if(maxLengthMSR > 20){
                editKeyword.setTextSize(16);
            }
        }
        adapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(adapterDate);

        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes REPORT_TYPES, the same array given to this spinner's adapter,
                // so the label and the type stay in step.
                reportType = REPORT_TYPES[position];
                // Clearing all inputs first means no keyword or date from the previous type is
                // carried over. The filter set below applies to later typing only.
                editKeyword.setText("");
                selectStartDate.setText("");
                selectEndDate.setText("");
                editKeyword.setHint(reportType.equalsIgnoreCase("BY GC CODE") ? "GC Code"
                        : reportType.equalsIgnoreCase("BY MSR ID") ? "MSR ID"
                        : reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile"
                        : "From Date");
                // Only MSR IDs use the computed length; every other keyword is capped at 12
                // characters.
                editKeyword.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(reportType.equalsIgnoreCase("BY MSR ID") ? maxLengthMSR : 12)});

                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    // Date-to-date starts with today as both start and end date, so an immediate
                    // search covers a single day.
                    selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectStartDate.setVisibility(View.VISIBLE);
                    selectEndDate.setVisibility(View.VISIBLE);
                    editKeyword.setVisibility(View.GONE);
                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.VISIBLE);
                    layoutBlank.setVisibility(View.GONE);

                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.GONE);

                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 25, 5, 15); // SPINNER DATE RANGE
                    ((LinearLayout) selectStartDate.getParent()).setPadding(10, 10, 5, 25);
                    ((LinearLayout) selectEndDate.getParent()).setPadding(10, 10, 10, 25);

                    // The search button is stretched by weight with a drawable meant for the wide
                    // layout; the keyword types further below use a fixed-size button.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    param.weight = 1.0f;
                    param.setMargins(5, 5, 5, 5); // left/top/right/bottom
                    btnSearch.setLayoutParams(param);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(10, 25, 10, 15);

                } else if (reportType.equalsIgnoreCase("BY CLIENT ID")) {

                    // Client-ID mode shows both dates, the client spinner and the blank filler,
                    // and hides the keyword field.
                    layoutBlank.setVisibility(View.VISIBLE);
                    selectStartDate.setVisibility(View.VISIBLE);
                    ((LinearLayout) selectStartDate.getParent()).setPadding(10, 5, 5, 5);

                    editKeyword.setVisibility(View.GONE);
                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 5, 5, 5); // SPINNER DATE RANGE
                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) spinnerClientID.getParent()).setPadding(5, 5, 10, 5); // SPINNER CLIENT ID

                    selectEndDate.setVisibility(View.VISIBLE);
                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) selectEndDate.getParent()).setPadding(5, 5, 10, 5);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    param.weight = 1.0f;
                    param.setMargins(5, 5, 5, 5); // left/top/right/bottom
                    btnSearch.setLayoutParams(param);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(5, 5, 10, 0);

                } else {

                    // Keyword modes hide both dates and the client spinner and show only the
                    // keyword field.
                    selectStartDate.setVisibility(View.GONE);
                    selectEndDate.setVisibility(View.GONE);
                    ((LinearLayout) selectEndDate.getParent()).setVisibility(View.GONE);
                    editKeyword.setVisibility(View.VISIBLE);
                    layoutBlank.setVisibility(View.GONE);
                    ((LinearLayout) spinnerClientID.getParent()).setVisibility(View.GONE);

                    ((LinearLayout) spinnerDate.getParent()).setPadding(10, 25, 5, 15); // SPINNER DATE RANGE
                    ((LinearLayout) editKeyword.getParent()).setPadding(10, 10, 5, 25);

                    // Fixed size in pixels, 120 wide and 160 high, for the compact view button
                    // placed beside the keyword.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(120, 160);
                    param.setMargins(0, 10, 0, 10); // left/top/right/bottom
                    btnSearch.setLayoutParams(param);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    ((LinearLayout) btnSearch.getParent()).setPadding(40, 5, 0, 0);


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Clears the busy flag so the new view starts able to accept clicks.
        sync.set(false);

        return view;
    }


    /**
     * Opens a date picker for the end date. It refuses while sync is set and claims the flag
     * before showing the dialog, so repeated taps can't stack pickers.
     */
    private void clickToEndDate() {
        // do if sync = false
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment mDatePickerFragment = new DatePickerFragment();
        mDatePickerFragment.setFragment(this);
        mDatePickerFragment.setActivity(getActivity());
        mDatePickerFragment.setEditText(selectEndDate);
        mDatePickerFragment.show(getActivity().getSupportFragmentManager(), "");

    }

    /**
     * Opens the start-date picker only for the two date-based types; for keyword types the call
     * does nothing. It uses the same sync guard as clickToEndDate.
     */
    private void clickToStartDate() {
        if (reportType.equalsIgnoreCase("DATE TO DATE") || reportType.equalsIgnoreCase("BY CLIENT ID")) {

            // do if sync = false
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DatePickerFragment mDatePickerFragment = new DatePickerFragment();
            mDatePickerFragment.setFragment(this);
            mDatePickerFragment.setActivity(getActivity());
            mDatePickerFragment.setEditText(selectStartDate);
            mDatePickerFragment.show(getActivity().getSupportFragmentManager(), "");

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the client list and overall summary are reloaded each time the
        // fragment becomes visible.
        new GetDefaultData().setmReference(this).execute();
    }

    /**
     * Maximum MSR keyword length with separators, set in onCreateView and used by the type
     * spinner's length filter.
     */
    private int maxLengthMSR;
    /**
     * Loads the client-ID list and the overall summary off the UI thread. It holds the fragment
     * through a weak reference, so it does not keep a destroyed fragment alive, and each step
     * checks that the fragment is still usable.
     */
    private static class GetDefaultData extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ReportGiftcard> mReference;

        GetDefaultData setmReference(ReportGiftcard reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportGiftcard mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean success;
            try {
                ReportGiftcard mFragment = mReference.get();
                if (mFragment != null && mFragment.isSafe()) {
                    mFragment.clientIdGroup = mFragment.mDatabase.getReportModel().getClientIdList(mFragment.mDatabase.getStation().getPosId());
                    mFragment.totalSumGCReport = mFragment.mDatabase.getReportModel().getGiftcardSumReport(mFragment.mDatabase.getStation().getPosId(), mFragment.mDatabase.getStation().isLinkSalon());
                } else {
                    // Returns null when the fragment is gone or not usable. This differs from
                    // FALSE, so onPostExecute only stops early on a real failure.
                    return null;
                }
                success = true;
            } catch (Exception exx) {
                success = false;
                exx.printStackTrace();
            }
            return success;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            ReportGiftcard mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.hideProcessing();
                // On failure it returns after hiding the progress view, leaving the spinner,
                // summary and both sync flags untouched.
                if (Objects.equals(success, Boolean.FALSE)) {
                    return;
                }
                CustomArrayAdapter client_id_adapter = new CustomArrayAdapter(mFragment.getContext(), mFragment.clientIdGroup.toArray(new String[0]));
                client_id_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mFragment.spinnerClientID.setAdapter(client_id_adapter);

                // The summary may be null, in which case the labels keep their layout text.
                if (mFragment.totalSumGCReport != null) {
                    mFragment.renderOverallSummary(mFragment.totalSumGCReport);
                }

                mFragment.sync.set(false);
                if (mFragment.getFragmentReport() != null) {
                    mFragment.getFragmentReport().sync.set(false);
                }
            }

        }

    }

    /**
     * Runs one report query off the UI thread. The five strings are from date, to date, type code,
     * keyword and sort column, in the order the button handlers pass them.
     */
    private static class LoadReport extends AsyncTask<String, Void, GiftcardReport> {
        private WeakReference<ReportGiftcard> mReference;

        LoadReport setmReference(ReportGiftcard reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportGiftcard mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.showProcessing();
            }
        }

        @Override
        protected GiftcardReport doInBackground(String... conds) {
            GiftcardReport report = null;
            ReportGiftcard mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {

                // Link-salon state is read at query time and passed with the conditions.
                report = mFragment.mDatabase.getReportModel().getGiftcardReport(
                        mFragment.mDatabase.getStation().getPosId(),
                        conds[0],
                        conds[1],
                        conds[2],
                        conds[3],
                        conds[4],
						mFragment.mDatabase.getStation().isLinkSalon());
            }
            // Null when the fragment was gone before the query.
            return report;
        }


        @Override
        protected void onPostExecute(GiftcardReport report) {
            super.onPostExecute(report);
            ReportGiftcard mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.hideProcessing();
                // A null report leaves the screen as it was, but the sync flag below is still
                // cleared so the buttons work again.
                if (report != null) {
                    mFragment.renderContent(report);
                }
                mFragment.sync.set(false);
            }
        }

    }


    /**
     * Fills the detail list, then the overall summary, then the date-range totals for this client
     * and for others. Range and overall figures use df2 and column sums use dfReport.
     */
    private void renderContent(GiftcardReport report) {
        ReportGiftcardDetailAdapter reportGiftcardDetailAdapter = new ReportGiftcardDetailAdapter(this.getContext(), report.getGiftcardDetails());
        reportDetails.setAdapter(reportGiftcardDetailAdapter);

        renderOverallSummary(report);

        clientIdDateRange.setText(report.getClientId());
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
     * Shows the all-time totals for this client and for others. GetDefaultData and renderContent
     * both call it, so it is filled before any search.
     */
    private void renderOverallSummary(GiftcardReport report){
        clientId.setText(report.getClientId());
        totalGCSalesLbl.setText(FormatUtils.df2.format(report.getTotalGCSales()));
        totalGCUsagesLbl.setText(FormatUtils.df2.format(report.getTotalGCUsages()));
        totalGCBonusLbl.setText(FormatUtils.df2.format(report.getTotalGCBonus()));
        totalGCDiscountLbl.setText(FormatUtils.df2.format(report.getTotalDiscount()));
        // Shows one combined balance for both groups, e.g. 100.00 for this client plus 25.50 for
        // others shows 125.50, which is why the others block has no balance label set here.
        totalCurrentBalLbl.setText(FormatUtils.df2.format(report.getTotalCurrentBal().doubleValue() + report.getTotalCurrentBalOthers().doubleValue()));

        clientIdOthers.setText(report.getClientIdOthers());
        totalGCSalesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCSalesOthers()));
        totalGCUsagesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCUsagesOthers()));
        totalGCBonusOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCBonusOthers()));
        totalGCDiscountOthersLbl.setText(FormatUtils.df2.format(report.getTotalDiscountOthers()));


    }
}
