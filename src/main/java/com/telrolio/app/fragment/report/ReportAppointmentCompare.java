/*
 * Shows a dialog where the user picks a date range, a filter column and a sort column, then loads
 * an appointment report and shows its totals and detail rows. Each of the three buttons checks the
 * dates first, then starts a LoadReport task with four strings: start, end, filter and order.
 * LoadReport fetches the report off the main thread and passes it back to renderContent, which
 * fills the list and the eight counter labels. The inherited sync flag stops a second date picker
 * from opening until LoadReport finishes, and onDismiss releases the flag and progress dialog of
 * the parent ReportAppointment.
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
import com.telrolio.app.adapter.ReportAppointmentDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.AppointmentReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReportAppointmentCompare extends AbstractDialogFragment {
	private static final String TAG = ReportAppointmentCompare.class.getSimpleName();

	private EditText selectStartDate;
	private EditText selectEndDate;
	private Spinner spinnerCategory;
	private TextView totalItemsLbl;
	private TextView vipItemsLbl;
	private TextView royalItemsLbl;
	private TextView newItemsLbl;
	private TextView firstTimeItemsLbl;
	private TextView activeItemsLbl;
	private TextView completedItemsLbl;
	private TextView cancelledItemsLbl;
	private ListView reportDetails;
	private Spinner spinnerSort;
	/**
	 * Both hold the backend column keys, not the spinner labels, and stay empty until a spinner
	 * selection or button click fills them in.
	 */
	private String orderBy = "";
	private String filterBy = "";
	Button btnSearch;
	/**
	 * The parent report screen, set through setReportAppointment; it stays null if the setter is
	 * never called, and onDismiss then leaves the parent alone.
	 */
	private ReportAppointment reportAppointment;

	
	public void setReportAppointment(ReportAppointment reportAppointment) {
		this.reportAppointment = reportAppointment;
	}
	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null && getDialog().getWindow() != null) {
			// The size is fixed, in pixels. It is set here rather than in onCreateView because the
			// dialog window only exists by this point.
			getDialog().getWindow().setLayout(1610, 660);
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_report_appointment_compare, null);
		super.onCreateView(inflater, container, savedInstanceState);

		// Spinner category
		spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
		// A LinkedHashMap keeps insertion order, so the spinner lists the labels in the order they
		// are put in. Labels are upper-cased before use as keys, e.g. "Cust. Mobile" becomes
		// "CUST. MOBILE", which maps to "mobileCust".
		final HashMap<String, String> filterMap = new LinkedHashMap<>();
		filterMap.put("ALL", "all");
		filterMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
		filterMap.put("Appt. Date".toUpperCase(), "apptDate");
		filterMap.put("Request Tech".toUpperCase(), "techNick");
		filterMap.put("Status".toUpperCase(), "status");
		filterMap.put("Class".toUpperCase(), "classCust");
		
		CustomArrayAdapter adapterCategory = new CustomArrayAdapter(
				getContext(), filterMap.keySet().toArray(new String[]{}));
		adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapterCategory);
		spinnerCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
				// getSelectedItem returns the label string shown by the adapter, so the map lookup
				// only works because the adapter was built from these exact keys.
				filterBy = filterMap.get(spinnerCategory.getSelectedItem());
				Log.d(TAG, "filterBy: " + filterBy);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Spinner sort
		final HashMap<String, String> sortMap = new LinkedHashMap<>();
		// Several labels map to the same keys as in the filter map, e.g. "APPT. DATE" to
		// "apptDate", so the two spinners can name the same column.
		sortMap.put("Called-in Date".toUpperCase(), "calledDate");
		sortMap.put("Cust. First".toUpperCase(), "firstCust");
		sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
		sortMap.put("Appt. Date".toUpperCase(), "apptDate");
		sortMap.put("Request Tech".toUpperCase(), "techNick");
		sortMap.put("Status".toUpperCase(), "status");
		sortMap.put("Ticket No.".toUpperCase(), "tktNumber");

		spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
		CustomArrayAdapter adapterSort = new CustomArrayAdapter(
				getContext(), sortMap.keySet().toArray(new String[]{}));

		adapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(adapterSort);
		spinnerSort.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
				orderBy = sortMap.get(spinnerSort.getSelectedItem());
				Log.d(TAG, "orderBy: " + orderBy);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Button btnSearch = (Button) view.findViewById(R.id.btnFilter);
		// Both spinners are read again at click time, so the click does not depend on the
		// selection listeners having fired. An empty date field opens its picker instead of
		// running the search.
		btnSearch.setOnClickListener(v -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();
			filterBy = filterMap.get(spinnerCategory.getSelectedItem());
			orderBy = sortMap.get(spinnerSort.getSelectedItem());
			if (startDate.isEmpty()) {
				selectStartDate.performClick();
			} else if (endDate.isEmpty()) {
				selectEndDate.performClick();
			} else {
				Date dateStart = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dateEnd = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				// A start date later than the end date is rejected here, before any task starts.
				if(dateStart.after(dateEnd)) {
					showMessage(getString(R.string.report_warning_date));
					return;
				}
				// Every label in filterMap maps to a non-empty key, e.g. "ALL" to "all", so a
				// listed choice always passes this check.
				if (filterBy.isEmpty()) {
					showMessage("filterBy CANNOT BE BLANK");
					return;
				}
				// The parameters go in the order LoadReport.doInBackground reads them. The empty
				// fourth value means the search runs with no sort column.
				new LoadReport().setmReference(ReportAppointmentCompare.this).execute(startDate, endDate, filterBy, "");
			}
		});
		
		Button btnSort= (Button) view.findViewById(R.id.btnSort);
		// Works like the search button, but it also needs a sort column and passes orderBy as the
		// fourth parameter.
		btnSort.setOnClickListener(v -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();
			filterBy = filterMap.get(spinnerCategory.getSelectedItem());
			orderBy = sortMap.get(spinnerSort.getSelectedItem());
			if (startDate.isEmpty()) {
				selectStartDate.performClick();
			} else if (endDate.isEmpty()) {
				selectEndDate.performClick();
			} else {
				Date dateStart = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dateEnd = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				if(dateStart.after(dateEnd)) {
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
				new LoadReport().setmReference(ReportAppointmentCompare.this).execute(startDate, endDate, filterBy, orderBy);
			}
		});


		selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
		selectStartDate.setOnClickListener(v -> {
			// The shared sync flag makes repeated taps open only one picker. It is set before the
			// picker is built and cleared in LoadReport.onPostExecute.
			if(sync.get()) return;
			sync.set(true);
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.setFragment(ReportAppointmentCompare.this);
			datePickerFragment.setActivity(getActivity());
			// The picker is given this EditText, which is what lets the button handlers above read
			// the chosen date back in MM/dd/yyyy form.
			datePickerFragment.setEditText(selectStartDate);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			if(fragmentManager == null) return;
			datePickerFragment.show(fragmentManager, "");
		});

		selectEndDate = (EditText) view.findViewById(R.id.selectEndDate);
		selectEndDate.setOnClickListener(v -> {
			if(sync.get()) return;
			sync.set(true);
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.setFragment(ReportAppointmentCompare.this);
			datePickerFragment.setActivity(getActivity());
			datePickerFragment.setEditText(selectEndDate);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			if(fragmentManager == null) return;
			datePickerFragment.show(fragmentManager, "");
		});

		Button btnCompare = (Button) view.findViewById(R.id.btnCompare);
		// Compare ignores both spinners and sends empty filter and order values, so the report
		// covers only the date range.
		btnCompare.setOnClickListener(v -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();
			if (startDate.isEmpty()) {
				selectStartDate.performClick();
			} else if (endDate.isEmpty()) {
				selectEndDate.performClick();
			} else {
				Date dateStart = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dateEnd = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				if(dateStart.after(dateEnd)) {
					showMessage(getString(R.string.report_warning_date));
					return;
				}

				new LoadReport().setmReference(ReportAppointmentCompare.this).execute(startDate, endDate, "", "");
			}
		});

		// Effect
		setButtonEffect(btnCompare, R.color.color_green);
		// This btnSearch is the local variable found above, not the btnSearch field.
		setButtonEffect(btnSearch, R.color.color_blue_light);
		setButtonEffect(btnSort, R.color.color_blue_light);

		totalItemsLbl = (TextView) view.findViewById(R.id.totalItemsLbl);
		vipItemsLbl = (TextView) view.findViewById(R.id.vipItemsLbl);
		royalItemsLbl = (TextView) view.findViewById(R.id.royalItemsLbl);
		newItemsLbl = (TextView) view.findViewById(R.id.newItemsLbl);
		firstTimeItemsLbl = (TextView) view.findViewById(R.id.firstTimeItemsLbl);
		activeItemsLbl = (TextView) view.findViewById(R.id.activeItemsLbl);
		completedItemsLbl = (TextView) view.findViewById(R.id.completedItemsLbl);
		cancelledItemsLbl = (TextView) view.findViewById(R.id.cancelledItemsLbl);
		reportDetails = (ListView) view.findViewById(R.id.reportDetails);

		return view;
	}

	/**
	 * Fills the detail list first, then writes each of the eight counters using FormatUtils.df0.
	 */
	private void renderContent(AppointmentReport appointmentReport) {
		appointmentReport.getAppointmentDetails();
		renderDetails(appointmentReport);

		totalItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getTotalItems()));
		vipItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getVipItems()));
		royalItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getRoyalItems()));
		newItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getNewItems()));
		firstTimeItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getFirstTimeItems()));
		activeItemsLbl.setText(FormatUtils.df0.format(appointmentReport .getActiveItems()));
		completedItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getCompletedItems()));
		cancelledItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getCancelledItems()));


	}

	private void renderDetails(AppointmentReport appointmentReport) {
		ReportAppointmentDetailAdapter reportAppointmentDetailAdapter = new ReportAppointmentDetailAdapter(getContext(), appointmentReport.getAppointmentDetails());
		// Compare mode is switched on here; the detail dialog uses the same adapter with
		// setType(1) instead.
		reportAppointmentDetailAdapter.setCompare(true);
		reportDetails.setAdapter(reportAppointmentDetailAdapter);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the parent screen's sync flag and hides its progress dialog if it is still
		// showing, so the parent is not left blocked once this dialog closes.
		if(reportAppointment != null) {
			if (reportAppointment.progressDialog != null && reportAppointment.progressDialog.isShowing()) {
				reportAppointment.progressDialog.dismiss();
			}
			reportAppointment.sync.set(false);

		}
		super.onDismiss(dialog);
	}

	/**
	 * Holds the fragment only through a WeakReference, so a pending task does not keep a closed
	 * dialog in memory. Each callback fetches the fragment again and checks isSafe before touching
	 * it.
	 */
	private static class LoadReport extends AsyncTask<String, Void, AppointmentReport> {

		private WeakReference<ReportAppointmentCompare> mReference;

		LoadReport setmReference(ReportAppointmentCompare fragment) {
			mReference = new WeakReference<>(fragment);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ReportAppointmentCompare fragment = mReference.get();
			// A task whose fragment is already gone skips the processing indicator.
			if(fragment != null && fragment.isSafe()) {
				fragment.showProcessing();
			}
		}

		@Override
		protected AppointmentReport doInBackground(String... params) {
			ReportAppointmentCompare fragment = mReference.get();
			if(fragment != null && fragment.isSafe()) {
				// Runs off the main thread. params[0] to params[3] are start date, end date,
				// filter key and order key, followed by the station's POS id.
				return fragment.mDatabase.getReportModel().getAppointmentReport(fragment.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3]);
			}
			// A null result makes onPostExecute skip rendering.
			return null;
		}

		@Override
		protected void onPostExecute(AppointmentReport appointmentReport) {
			super.onPostExecute(appointmentReport);
			ReportAppointmentCompare fragment = mReference.get();
			if(fragment != null && fragment.isSafe()) {
				fragment.hideProcessing();
				if(appointmentReport != null) {
					fragment.renderContent(appointmentReport);
				}
				// Cleared even when the result is null, so the date pickers can be opened again
				// after a failed or empty load.
				fragment.sync.set(false);
			}
		}
	}
}
