/*
 * Shows one customer's appointment history in a dialog, from a report passed in as JSON under the
 * "report" argument. onCreateView decodes it with Gson and fills the detail list and four counter
 * labels, and it labels the title with the "name" argument. The sort spinner has one option and
 * only logs what is picked. On dismiss it hides its own progress dialog and clears the sync flag
 * of the parent ReportAppointment.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportAppointmentDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.AppointmentReport;
import com.telrolio.app.util.FormatUtils;

public class ReportAppointmentDetail extends AbstractDialogFragment {
	private static final String TAG = ReportAppointmentDetail.class.getSimpleName();
	/**
	 * The only sort label. The selection listener below just logs it, so choosing it does not
	 * change the list order.
	 */
	private static final String[] SORTS = {"CALLED-IN DATE"};

	private TextView totalItemsLbl;
	private TextView activeItemsLbl;
	private TextView completedItemsLbl;
	private TextView cancelledItemsLbl;
	private ListView reportDetails;
	private ReportAppointment reportAppointment;

	
	public void setReportAppointment(ReportAppointment reportAppointment) {
		this.reportAppointment = reportAppointment;
	}
	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null && getDialog().getWindow() != null) {
			// The size is fixed, in pixels, and set once the dialog window exists.
			getDialog().getWindow().setLayout(1610, 660);
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_report_appointment_detail, null);
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Spinner sort
		Spinner spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
		CustomArrayAdapter adapterSort = new CustomArrayAdapter(
				getContext(), SORTS);

		adapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(adapterSort);
		spinnerSort.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
				Log.d(TAG, "onItemSelected: " +SORTS[position] );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		totalItemsLbl = (TextView) view.findViewById(R.id.totalItemsLbl);
		activeItemsLbl = (TextView) view.findViewById(R.id.activeItemsLbl);
		completedItemsLbl = (TextView) view.findViewById(R.id.completedItemsLbl);
		cancelledItemsLbl = (TextView) view.findViewById(R.id.cancelledItemsLbl);
		reportDetails = (ListView) view.findViewById(R.id.reportDetails);
		TextView reportDetailTitle = (TextView) view.findViewById(R.id.reportDetailTitle);
		Gson gson = new Gson();
		// getArguments must hold a "report" string with a JSON AppointmentReport. Missing
		// arguments or an unreadable report leave nothing to render.
		String appointmentReportString = getArguments().getString("report");
		AppointmentReport appointmentReport = gson.fromJson(appointmentReportString, AppointmentReport.class);
		renderContent(appointmentReport);
		String title = getArguments().getString("name");
		// A name value of X gives the title "X appointment History".
		reportDetailTitle.setText(title + " appointment History");

		return view;
	}

	private void renderContent(AppointmentReport appointmentReport) {
		renderDetails(appointmentReport);

		totalItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getTotalItems()));
		activeItemsLbl.setText(FormatUtils.df0.format(appointmentReport .getActiveItems()));
		completedItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getCompletedItems()));
		cancelledItemsLbl.setText(FormatUtils.df0.format(appointmentReport.getCancelledItems()));


	}

	private void renderDetails(AppointmentReport appointmentReport) {
		ReportAppointmentDetailAdapter reportAppointmentDetailAdapter = new ReportAppointmentDetailAdapter(getContext(), appointmentReport.getAppointmentDetails());
		// Type 1 sets the adapter's row layout for a single history view, unlike the compare
		// dialog, which calls setCompare(true).
		reportAppointmentDetailAdapter.setType(1);
		reportDetails.setAdapter(reportAppointmentDetailAdapter);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This dialog's own progress dialog is closed here, while the compare dialog closes the
		// parent's. In both, the parent's sync flag is cleared so the parent is not left blocked.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(reportAppointment != null) {
			reportAppointment.sync.set(false);
		}
		super.onDismiss(dialog);
	}
}
