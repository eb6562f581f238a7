/*
 * Lets the user pick a date range, and optionally a filter and a sort order, then loads an
 * extra-charge report off the main thread and lists it with its sum. Three buttons (View, Filter,
 * Sort) check the inputs in the same order and start a LoadReport task; the date fields open a
 * DatePickerFragment. The inherited sync flag works as a busy lock: buttons and pickers do nothing
 * while it is set, the pickers and loads set it, and a finished load clears it. Spinner labels map
 * to query keys through insertion-ordered maps.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportExtraChargeDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.ExtraChargeReportDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportExtraChargeCompare extends AbstractDialogFragment {
    private static final String TAG = ReportExtraChargeCompare.class.getSimpleName();
    private EditText selectStartDate;
    private EditText selectEndDate;
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    private TextView extraChargeSum;
    private ListView reportDetails;
    /**
     * Query keys taken from the spinners; they start empty and are refreshed on every spinner
     * selection and again on each button press.
     */
    private String orderBy = "";
    private String filterBy = "";
    Button btnCompare;

    /**
     * Owning report screen; it is handed to each detail adapter and released on dismiss, and it
     * may be null.
     */
    private ReportExtraCharge reportExtraCharge;

    public void setReportExtraCharge(ReportExtraCharge reportExtraCharge) {
        this.reportExtraCharge = reportExtraCharge;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null || getDialog().getWindow() == null)
            return;
        // Fixed window size in pixels, applied in onStart once the dialog window exists.
        getDialog().getWindow().setLayout(1610, 710);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_report_extra_charge_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);
        // The title feature is removed before content is attached to the dialog window, as the
        // platform requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.END;
        wmlp.y = 0;
        getDialog().getWindow().setAttributes(wmlp);

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner lists ALL first, and each display
        // label maps back to its query key, e.g. ALL to "all".
        final Map<String, String> filterMap = new LinkedHashMap<String, String>();
        filterMap.put("ALL", "all");
        filterMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItem returns the display label, which is the map key; a label missing
                // from the map would give null.
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sort labels map to query keys in the order added, so CUST. FIRST (firstCust) is listed
        // first.
        final Map<String, String> orderMap = new LinkedHashMap<String, String>();
        orderMap.put("Cust. First".toUpperCase(), "firstCust");
        orderMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        orderMap.put("Ticket No.".toUpperCase(), "tktNumber");
        spinnerSort = view.findViewById(R.id.spinnerSort);
        adapter = new CustomArrayAdapter(getContext(), orderMap.keySet().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(adapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderBy = orderMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btnFilter = view.findViewById(R.id.btnFilter);
        // Checks run in order: an empty start or end date opens that picker instead of loading, a
        // start after the end shows a warning, and then an empty filter key is rejected. A filter
        // load sends an empty order key.
        btnFilter.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if (startDate.isEmpty())
                clickToStartDate();
            else if (endDate.isEmpty())
                clickToEndDate();
            else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy")))
                showMessage(getString(R.string.report_warning_date));
            else if (filterBy.isEmpty())
                showMessage("filterBy CANNOT BE BLANK");
            else if (!sync.get()) {
                // The flag is set before execute so a second tap cannot start a parallel load;
                // onPostExecute clears it.
                sync.set(true);
                new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, "");
            }
        });
        Button btnSort = view.findViewById(R.id.btnSort);
        // Same checks as the filter button, plus a non-empty order key, then loads with both keys.
        btnSort.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if (startDate.isEmpty())
                clickToStartDate();
            else if (endDate.isEmpty())
                clickToEndDate();
            else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy")))
                showMessage(getString(R.string.report_warning_date));
            else if (filterBy.isEmpty())
                showMessage("filterBy CANNOT BE BLANK");
            else if (orderBy.isEmpty())
                showMessage("filterBy CANNOT BE BLANK");
            else if (!sync.get()) {
                sync.set(true);
                new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, orderBy);
            }
        });
        selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());

        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        Button btnView = view.findViewById(R.id.btnView);
        // View ignores both spinners and loads the whole range with empty filter and order keys.
        btnView.setOnClickListener(v -> {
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
                new LoadReport().setmReference(this).execute(startDate, endDate, "", "");
            }
        });
        setButtonEffect(btnView, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // reference on the view
        extraChargeSum = view.findViewById(R.id.extraChargeSum);
        reportDetails = view.findViewById(R.id.reportDetails);
        // Starts unlocked so the first tap is accepted whatever state the inherited flag was in.
        sync.set(false);
        return view;
    }

    private void clickToEndDate() {

        // Does nothing while a load or another picker holds the flag; otherwise it takes the flag
        // and gives the picker this fragment and the end field to write the chosen date into.
        if (sync.get()) return;
        sync.set(true);

        DialogFragment datePickerDialog = new DatePickerFragment();
        ((DatePickerFragment) datePickerDialog).setFragment(this);
        ((DatePickerFragment) datePickerDialog).setActivity(getActivity());
        ((DatePickerFragment) datePickerDialog).setEditText(selectEndDate);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    private void clickToStartDate() {
        if (sync.get()) return;
        sync.set(true);

        DialogFragment datePickerDialog = new DatePickerFragment();
        ((DatePickerFragment) datePickerDialog).setFragment(this);
        ((DatePickerFragment) datePickerDialog).setActivity(getActivity());
        ((DatePickerFragment) datePickerDialog).setEditText(selectStartDate);

        // The picker is shown through the activity's support fragment manager, as with the end
        // date.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) return;
        datePickerDialog.show(manager, "");
    }

    private void renderContent(ExtraChargeReportDTO rpdto) {
        rpdto.getDetails();
        renderDetails(rpdto);
        // The detail list is rendered first, then the report sum is shown formatted with df2.
        extraChargeSum.setText(FormatUtils.df2.format(rpdto.getExtraChargeSum()));
    }

    private void renderDetails(ExtraChargeReportDTO rpdto) {

        // A new adapter is built for each load, replacing the previous rows, and it is given the
        // owning report screen.
        ReportExtraChargeDetailAdapter adapter = new ReportExtraChargeDetailAdapter(getContext(), rpdto.getDetails());
        adapter.setReportExtraCharge(reportExtraCharge);
        reportDetails.setAdapter(adapter);
    }

    /**
     * Static, with only a weak reference to the fragment, so a running query does not keep the
     * fragment alive; each step checks that the fragment still exists and isSafe before touching
     * it.
     */
    private static class LoadReport extends AsyncTask<String, Void, ExtraChargeReportDTO> {
        private WeakReference<ReportExtraChargeCompare> mReference;

        LoadReport setmReference(ReportExtraChargeCompare fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportExtraChargeCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected ExtraChargeReportDTO doInBackground(String... strings) {
            ReportExtraChargeCompare fragment = mReference.get();
            // Returning null when the fragment is gone leaves onPostExecute nothing to render.
            if (fragment == null || !fragment.isSafe()) return null;
            String startDate = strings[0];
            String endDate = strings[1];
            String filterBy = strings[2];
            String orderBy = strings[3];
            // Parameters arrive in execute order (start date, end date, filter key, order key),
            // and the query is scoped to this station's POS id.
            ExtraChargeReportDTO rpdto = fragment.mDatabase.getReportModel().getExtraChargeReport(fragment.mDatabase.getStation().getPosId(), startDate, endDate, filterBy, orderBy);
            return rpdto;
        }

        @Override
        protected void onPostExecute(ExtraChargeReportDTO rpdto) {
            super.onPostExecute(rpdto);
            ReportExtraChargeCompare fragment = mReference.get();
            // UI work happens only while the fragment is usable; a null result still hides the
            // progress and clears the flag but leaves the list unchanged.
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (rpdto != null)
                    fragment.renderContent(rpdto);
                fragment.sync.set(false);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Same release as the bill dialog: it closes the owner's progress dialog and clears its
        // flag so the owner accepts new taps.
        if (reportExtraCharge != null) {
            if (reportExtraCharge.progressDialog != null && reportExtraCharge.progressDialog.isShowing())
                reportExtraCharge.progressDialog.dismiss();
            reportExtraCharge.sync.set(false);
        }
        super.onDismiss(dialog);
    }

}
