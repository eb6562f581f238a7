/*
 * Shows a dialog that loads payment breakdown reports for a chosen date range so the results can
 * be compared, filtered or sorted. onCreateView wires two spinners, two date fields and three
 * buttons. Each button checks the dates and then starts a LoadReport task with four strings: start
 * date, end date, filter value and sort value. The task queries the report model off the main
 * thread and hands the result back to renderContent, which fills the list and the summary labels.
 * On dismiss, the owning ReportPaymentBreakdown screen has its progress dialog closed and its sync
 * flag cleared.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportPaymentBreakdownDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.PaymentBreakdownDetail;
import com.telrolio.app.model.PaymentBreakdownReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportPaymentBreakdownCompare extends AbstractDialogFragment {
	private static final String TAG = ReportPaymentBreakdownCompare.class.getSimpleName();

	/**
	 * Owning report screen, set through the setter. It may stay null, so onDismiss checks it
	 * before touching the owner's progress dialog and sync flag.
	 */
	private ReportPaymentBreakdown reportPaymentBreakdown;

	public void setReportPaymentBreakdown(ReportPaymentBreakdown reportPaymentBreakdown) {
		this.reportPaymentBreakdown = reportPaymentBreakdown;
	}

	private Spinner spinnerCategory;
	private Spinner spinnerSort;
	/**
	 * Both start empty and are refreshed from the spinner maps on every selection and again on
	 * each button click. The values are query keys, not the labels shown to the user.
	 */
	private String orderBy = "";
	private String filterBy = "";

	Button btnSearch;

	/**
	 * Replaced by each completed load and handed to a new list adapter in renderDetails.
	 */
	private List<PaymentBreakdownDetail> details;

	private EditText selectStartDate;
	private EditText selectEndDate;

	private TextView sumTotalTrans;
	private TextView sumTotalServices;
	private TextView sumTotalDiscount;
	private TextView sumTotalTips;
	private TextView sumTotalGifts;
	private TextView sumTotalOthers;
	private TextView sumTotalTaxesAndFees;
	private TextView sumTotalRefund;
	private TextView sumGrandTotal;
	private TextView sumCash;
	private TextView sumCheck;
	private TextView sumCredit;
	private TextView sumGiftcard;
	private TextView sumDebit;
	private TextView sumOtherPayments;
	private TextView sumOtherPayments1;
	private TextView sumOtherPayments2;
	private TextView sumOtherPayments3;
	private TextView sumOtherPayments4;
	private TextView sumOtherPayments5;

	private ListView reportDetails;

	@Override
	public void onStart() {
		super.onStart();

		// Sets the window to a fixed size in pixels, and only once a dialog and its window exist;
		// an embedded fragment has no dialog, so this is skipped.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(1610, 660);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout params come from the XML alone and the view is
		// not attached here.
		View v = inflater.inflate(R.layout.fragment_report_payment_breakdown_compare, null);

		super.onCreateView(inflater, container, savedInstanceState);

		// The extra other-payment columns are hidden only when the setting exists and its flag is
		// explicitly false; a missing setting or a null flag leaves them visible.
		if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null
				&& LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null
				&& !LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
			View layoutMulti = v.findViewById(R.id.layoutMulti);
			View layoutMultiBot = v.findViewById(R.id.layoutMultiBot);
			View textView1 = v.findViewById(R.id.textView1);
			View textView2 = v.findViewById(R.id.textView2);


			((TableRow) layoutMulti.getParent()).getLayoutParams().width = 1800;

			layoutMulti.setVisibility(View.GONE);
			layoutMultiBot.setVisibility(View.GONE);
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
		}

		// Category Spinner
		spinnerCategory = (Spinner) v.findViewById(R.id.spinnerCategory);
		// A LinkedHashMap keeps insertion order, so the spinner shows labels in the order they are
		// put here. Picking a label maps to its query value, e.g. "OTHER PAYMENT" gives "others".
		final LinkedHashMap<String, String> filterMap = new LinkedHashMap<>();
		filterMap.put("ALL", "all");
		filterMap.put("CASH", "cash");
		filterMap.put("CHECK", "check");
		filterMap.put("CREDIT", "credit");
		filterMap.put("GIFTCARD", "giftcard");
		filterMap.put("OTHER PAYMENT", "others");

		String[] categories = filterMap.keySet().toArray(new String[]{});
		CustomArrayAdapter spinnerTypeAdapter = new CustomArrayAdapter(getContext(), categories);
		spinnerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(spinnerTypeAdapter);
		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the selected label rather than using position, then looks it up in the
				// map; a label missing from the map would give null.
				filterBy = filterMap.get(spinnerCategory.getSelectedItem());
				Log.d(TAG, "filterBy: " + filterBy);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Sort Spinner
		final LinkedHashMap<String, String> sortMap = new LinkedHashMap<>();
		// There is no "ALL" entry, and the other-payment sort value is "otherPayments", not the
		// "others" used by the filter map.
		sortMap.put("CASH", "cash");
		sortMap.put("CHECK", "check");
		sortMap.put("CREDIT", "credit");
		sortMap.put("GIFTCARD", "giftcard");
		sortMap.put("OTHER PAYMENT", "otherPayments");

		spinnerSort = (Spinner) v.findViewById(R.id.spinnerSort);

		String[] sorts = sortMap.keySet().toArray(new String[]{});
		CustomArrayAdapter spinnerSortAdapter = new CustomArrayAdapter(getContext(), sorts);
		spinnerSortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(spinnerSortAdapter);
		spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				orderBy = sortMap.get(spinnerSort.getSelectedItem());
				Log.d(TAG, "orderBy: " + orderBy);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// date
		selectStartDate = (EditText) v.findViewById(R.id.selectStartDate);
		selectStartDate.setOnClickListener(v1 -> clickToSelectStartDate());

		selectEndDate = (EditText) v.findViewById(R.id.selectEndDate);
		selectEndDate.setOnClickListener(v12 -> clickToEndDate());

		// Filter Button
		Button btnFilter = (Button) v.findViewById(R.id.btnFilter);
		// Filter run: an empty date opens the matching picker instead of loading. Dates are parsed
		// as MM/dd/yyyy, and a start after the end shows a warning; equal dates pass, so a single
		// day works. The sort slot is sent as "".
		btnFilter.setOnClickListener(v13 -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();
			filterBy = filterMap.get(spinnerCategory.getSelectedItem());
			orderBy = sortMap.get(spinnerSort.getSelectedItem());

			if (startDate.isEmpty()) {
				clickToSelectStartDate();
			} else if (endDate.isEmpty()) {
				clickToEndDate();
			} else {
				Date dStartDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dEndDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				// Uses a strict after(), so for example 03/05/2024 to 03/05/2024 loads, while
				// 03/06/2024 to 03/05/2024 shows the warning.
				if (dStartDate.after(dEndDate)) {
					showMessage(getString(R.string.report_warning_date));
				} else if (filterBy.isEmpty()) {
					showMessage("filterBy CANNOT BE BLANK");
				} else {
					new LoadReport()
							.setmReference(ReportPaymentBreakdownCompare.this)
							.execute(startDate, endDate, filterBy, "");
				}
			}
		});

		// Sort Button
		Button btnSort = (Button) v.findViewById(R.id.btnSort);
		// Sort run: same checks as the filter button, plus a non-empty sort value. Both the filter
		// and sort values go to the task.
		btnSort.setOnClickListener(v14 -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();
			filterBy = filterMap.get(spinnerCategory.getSelectedItem());
			orderBy = sortMap.get(spinnerSort.getSelectedItem());

			if (startDate.isEmpty()) {
				clickToSelectStartDate();
			} else if (endDate.isEmpty()) {
				clickToEndDate();
			} else {
				Date dStartDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dEndDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				if (dStartDate.after(dEndDate)) {
					showMessage(getString(R.string.report_warning_date));
				} else if (filterBy.isEmpty()) {
					showMessage("filterBy CANNOT BE BLANK");
				} else if (orderBy.isEmpty()) {
					showMessage("filterBy CANNOT BE BLANK");
				} else {
					new LoadReport()
							.setmReference(ReportPaymentBreakdownCompare.this)
							.execute(startDate, endDate, filterBy, orderBy);
				}
			}
		});

		// Compare Button
		Button btnCompare = (Button) v.findViewById(R.id.btnCompare);
		// Compare run: checks only the dates and sends empty filter and sort values, so the
		// spinner selections are ignored for this load.
		btnCompare.setOnClickListener(v15 -> {
			String startDate = selectStartDate.getText().toString();
			String endDate = selectEndDate.getText().toString();

			if (startDate.isEmpty()) {
				clickToSelectStartDate();
			} else if (endDate.isEmpty()) {
				clickToEndDate();
			} else {
				Date dStartDate = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
				Date dEndDate = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
				if (dStartDate.after(dEndDate)) {
					showMessage(getString(R.string.report_warning_date));
				} else {
					new LoadReport()
							.setmReference(ReportPaymentBreakdownCompare.this)
							.execute(startDate, endDate, "", "");
				}
			}
		});
		// Green marks compare as the main action; filter and sort share the light blue color.
		setButtonEffect(btnCompare, R.color.color_green);
		setButtonEffect(btnFilter, R.color.color_blue_light);
		setButtonEffect(btnSort, R.color.color_blue_light);

		// sum
		sumTotalTrans = (TextView) v.findViewById(R.id.totalTransSumLbl);
		sumTotalServices = (TextView) v.findViewById(R.id.totalByServiceSumLbl);
		sumTotalDiscount = (TextView) v.findViewById(R.id.totalDiscountSumLbl);
		sumTotalTips = (TextView) v.findViewById(R.id.totalByTipSumLbl);
		sumTotalGifts = (TextView) v.findViewById(R.id.totalGiftCardSumLbl);
		sumTotalOthers = (TextView) v.findViewById(R.id.totalByOthersSumLbl);
		sumTotalTaxesAndFees = (TextView) v.findViewById(R.id.totalTaxesAndFees);
		sumTotalRefund = (TextView) v.findViewById(R.id.totalRefundLbl);
		sumGrandTotal = (TextView) v.findViewById(R.id.grandTotalSumLbl);

		sumCash = (TextView) v.findViewById(R.id.textCashSumLbl);
		sumCheck = (TextView) v.findViewById(R.id.textCheckSumLbl);
		sumDebit = (TextView) v.findViewById(R.id.textDebitSumLbl);
		sumCredit = (TextView) v.findViewById(R.id.textCreditSumLbl);
		sumGiftcard = (TextView) v.findViewById(R.id.textGiftCardSumLbl);
		sumOtherPayments = (TextView) v.findViewById(R.id.textOtherSumLbl);
		sumOtherPayments1 = (TextView) v.findViewById(R.id.textOtherSum1);
		sumOtherPayments2 = (TextView) v.findViewById(R.id.textOtherSum2);
		sumOtherPayments3 = (TextView) v.findViewById(R.id.textOtherSum3);
		sumOtherPayments4 = (TextView) v.findViewById(R.id.textOtherSum4);
		sumOtherPayments5 = (TextView) v.findViewById(R.id.textOtherSum5);
		
		reportDetails = (ListView) v.findViewById(R.id.reportDetails);

		return v;
	}

	/**
	 * Opens a date picker bound to the end-date field. The inherited sync flag blocks a second
	 * picker while it is set. This method sets the flag and never clears it.
	 */
	private void clickToEndDate() {
		if (sync.get()) {
			return;
		}
		sync.set(true);
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setFragment(ReportPaymentBreakdownCompare.this);
		newFragment.setActivity(getActivity());
		newFragment.setEditText(selectEndDate);
		// If there is no fragment manager, the method returns without showing a picker.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		if (manager == null) {
			return;
		}
		newFragment.show(manager, "");
	}

	/**
	 * Same as clickToEndDate, but the picker writes into the start-date field.
	 */
	private void clickToSelectStartDate() {
		if (sync.get()) {
			return;
		}
		sync.set(true);
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setFragment(ReportPaymentBreakdownCompare.this);
		newFragment.setActivity(getActivity());
		newFragment.setEditText(selectStartDate);
		FragmentManager manager = getActivity().getSupportFragmentManager();
		if (manager == null) {
			return;
		}
		newFragment.show(manager, "");
	}

	/**
	 * Static with a weak reference, so a running task does not keep a closed fragment alive. Every
	 * step first checks that the fragment still exists and isSafe() holds.
	 */
	private static class LoadReport extends AsyncTask<String, Void, PaymentBreakdownReport> {
		private WeakReference<ReportPaymentBreakdownCompare> mReference;

		/**
		 * Must be called before execute(); the callbacks dereference mReference without a null
		 * check.
		 */
		LoadReport setmReference(ReportPaymentBreakdownCompare r) {
			this.mReference = new WeakReference<>(r);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ReportPaymentBreakdownCompare ref = mReference.get();
			if (ref != null && ref.isSafe()) {
				ref.showProcessing();
			}
		}

		@Override
		protected PaymentBreakdownReport doInBackground(String... strings) {
			ReportPaymentBreakdownCompare ref = mReference.get();
			if (ref != null && ref.isSafe()) {
				// Strings are read by position: 0 start date, 1 end date, 2 filter, 3 sort. The
				// station's POS id scopes the query.
				return ref.mDatabase.getReportModel().getPaymentBreakDownReport(ref.mDatabase.getStation().getPosId(),
						strings[0], strings[1], strings[2], strings[3]);
			}
			// Returned when the fragment was collected or is no longer safe; onPostExecute then
			// renders nothing.
			return null;
		}

		@Override
		protected void onPostExecute(PaymentBreakdownReport result) {
			super.onPostExecute(result);
			ReportPaymentBreakdownCompare ref = mReference.get();
			if (ref != null && ref.isSafe()) {
				// The processing indicator is hidden before the null check, so a load that returns
				// nothing still clears it.
				ref.hideProcessing();
				if (result != null) {
					ref.renderContent(result);
				}
			}
		}
	}


	/**
	 * Replaces the detail list first, then writes each summary label. Several labels combine two
	 * values. The discount label shows discount plus promotion, e.g. 5.00 + 2.50 shows 7.50. The
	 * credit label shows credit plus debit. The debit label shows the redeem amount.
	 */
	private void renderContent(PaymentBreakdownReport result) {
		details = result.getPaymentBreakdownDetails();
		renderDetails();
		// The transaction total uses df0, while every money value below uses dfReport.
		sumTotalTrans.setText(FormatUtils.df0.format(result.getSumTotalTrans()));
		sumTotalServices.setText(FormatUtils.dfReport.format(result.getSumTotalServices()));
		sumTotalDiscount.setText(FormatUtils.dfReport.format(result.getSumTotalDiscount().doubleValue() + result.getSumTotalPromotion().doubleValue()));
		sumTotalTips.setText(FormatUtils.dfReport.format(result.getSumTotalTips()));
		sumTotalGifts.setText(FormatUtils.dfReport.format(result.getSumTotalGifts()));
		sumTotalOthers.setText(FormatUtils.dfReport.format(result.getSumTotalOthers()));
		sumTotalTaxesAndFees.setText(FormatUtils.dfReport.format(result.getSumTotalTaxAndFee()));
		sumTotalRefund.setText(FormatUtils.dfReport.format(result.getSumTotalRefund()));
		sumGrandTotal.setText(FormatUtils.dfReport.format(result.getSumGrandTotal()));
		sumCash.setText(FormatUtils.dfReport.format(result.getSumCash()));
		sumCheck.setText(FormatUtils.dfReport.format(result.getSumCheck()));
		sumDebit.setText(FormatUtils.dfReport.format(result.getSumRedeemAmt()));
		sumCredit.setText(FormatUtils.dfReport.format(result.getSumCredit().doubleValue() + result.getSumDebit().doubleValue()));
		sumGiftcard.setText(FormatUtils.dfReport.format(result.getSumGiftcard()));
		sumOtherPayments.setText(FormatUtils.dfReport.format(result.getSumOtherPayments()));
		sumOtherPayments1.setText(FormatUtils.dfReport.format(result.getSumOtherPayments1()));
		sumOtherPayments2.setText(FormatUtils.dfReport.format(result.getSumOtherPayments2()));
		sumOtherPayments3.setText(FormatUtils.dfReport.format(result.getSumOtherPayments3()));
		sumOtherPayments4.setText(FormatUtils.dfReport.format(result.getSumOtherPayments4()));
		sumOtherPayments5.setText(FormatUtils.dfReport.format(result.getSumOtherPayments5()));
	}

	private void renderDetails() {
		// Builds a new adapter on each render instead of updating the old one; the compare flag
		// sets it up for this screen.
		ReportPaymentBreakdownDetailAdapter adapter = new ReportPaymentBreakdownDetailAdapter(getContext(), details);
		adapter.setCompare(true);
		reportDetails.setAdapter(adapter);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closes the owner's progress dialog if it is still showing and clears the owner's sync
		// flag, so the owner screen is not left blocked after this dialog closes.
		if (reportPaymentBreakdown != null) {
			if (reportPaymentBreakdown.progressDialog != null
					&& reportPaymentBreakdown.progressDialog.isShowing()) {
				reportPaymentBreakdown.progressDialog.dismiss();
			}
			reportPaymentBreakdown.sync.set(false);
		}
		super.onDismiss(dialog);
	}

}
