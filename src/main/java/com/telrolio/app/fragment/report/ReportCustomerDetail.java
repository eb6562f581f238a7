/*
 * Shows one customer's profile and bill history in a fixed-size dialog. The report arrives as a
 * JSON string in the arguments under "report" and is parsed once in onCreateView. renderContents
 * then fills the bill list, the profile fields, the loyalty point figures and the payment totals.
 * The edit and fix-point popups get this dialog as their parent and can call renderContents again
 * with a detail, whose points and money are added onto the customer held in report. The bill
 * adapter calls back into showCustomerBill to open one bill.
 */
package com.telrolio.app.fragment.report;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportCustomerBillDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentReportCustomerEdit;
import com.telrolio.app.fragment.FragmentReportCustomerFixPoint;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

/**
 * Both popups and the bill adapter hold a reference to this dialog, which is how they reach
 * renderContents and showCustomerBill.
 */
public class ReportCustomerDetail extends AbstractDialogFragment {
	private static final String TAG = ReportCustomerDetail.class.getSimpleName();

	/**
	 * The sort spinner has this single entry, so its position is always 0.
	 */
	private static final String[] SORTS = new String[] {"LAST SERV. DATE"};

	private ListView reportDetails;
	private TextView totalByService;
	private TextView promoDisc;

	private TextView textPointEarned;
	private TextView textPointRedeemed;
	private TextView textPointBalance;
	private TextView textRedeemValue;
	private TextView textPointEarnedSum;
	private TextView textMoneyEarnedSum;

	private TextView sumCash;
	private TextView sumCheck;
	private TextView sumCredit;
	private TextView sumDebit;
	private TextView sumGiftcard;
	private TextView sumOtherPayments;

	private TextView textMobile;
	private TextView textFirstName;
	private TextView textLastName;
	private TextView textDoB;
	private TextView textClass;
	private TextView textEmail;
	private TextView txtSocialNetwork;

	/**
	 * Parsed from the "report" argument and kept public so the popups can read it. renderContents
	 * changes its customer in place.
	 */
	public CustomerBillReport report;

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null) {
			return;
		}
		// The size is set here, not in onCreateView, because the dialog window only exists once
		// the dialog is started. The values are in pixels and are not scaled for screen density.
		final Window window = getDialog().getWindow();
		if (window != null) {
			int width = 1610;
			int height = 660;

			window.setLayout(width, height);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_report_customer_detail, null);

		final Button btnEdit = (Button) rootView.findViewById(R.id.btnEditProfile);
		// The edit button's container is shown as a whole, which also reveals anything else placed
		// in it.
		View parent = (View)btnEdit.getParent();
		parent.setVisibility(View.VISIBLE);
		setButtonEffect(btnEdit, R.color.color_blue_light);
		btnEdit.setOnClickListener(v -> {
			final FragmentReportCustomerEdit popup = new FragmentReportCustomerEdit();
			popup.setCancelable(false);
			// Passing this dialog lets the edit popup reach it again after an edit.
			popup.setParent(this);
			popup.show(getActivity().getSupportFragmentManager()
					.beginTransaction(), popup.getClass().getSimpleName());
		});

		final Button fixPt = (Button) rootView.findViewById(R.id.btnFixPoint);
		fixPt.setVisibility(View.VISIBLE);
		setButtonEffect(fixPt, R.color.color_green_bold);
		fixPt.setOnClickListener(v -> {
			final FragmentReportCustomerFixPoint popup = new FragmentReportCustomerFixPoint();
			popup.setCancelable(false);
			popup.setParent(this);
			popup.show(getActivity().getSupportFragmentManager()
					.beginTransaction(), popup.getClass().getSimpleName());
		});

		textPointEarned	     = (TextView) rootView.findViewById(R.id.textPointEarned);
		textPointRedeemed    = (TextView) rootView.findViewById(R.id.textPointRedeemed);
		textPointBalance     = (TextView) rootView.findViewById(R.id.textPointBalance);
		textRedeemValue      = (TextView) rootView.findViewById(R.id.textRedeemValue);
		textPointEarnedSum   = (TextView) rootView.findViewById(R.id.textPointEarnedSum);
		textMoneyEarnedSum   = (TextView) rootView.findViewById(R.id.textMoneyEarnedSum);

		CustomArrayAdapter sortAdp =
				new CustomArrayAdapter(getContext(), SORTS);
		sortAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinnerSort = (Spinner) rootView.findViewById(R.id.spinnerSort);
		spinnerSort.setAdapter(sortAdp);
		spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		promoDisc 	   	     = (TextView) rootView.findViewById(R.id.promoDisc);
		totalByService 	     = (TextView) rootView.findViewById(R.id.totalByService);

		sumCash      	 	 = (TextView) rootView.findViewById(R.id.textCashSumLbl);
		sumCheck      		 = (TextView) rootView.findViewById(R.id.textCheckSumLbl);
		sumDebit			 = (TextView) rootView.findViewById(R.id.textDebitSumLbl);
		sumCredit     	 = (TextView) rootView.findViewById(R.id.textCreditSumLbl);
		sumGiftcard  		 = (TextView) rootView.findViewById(R.id.textGiftCardSumLbl);
		sumOtherPayments 	 = (TextView) rootView.findViewById(R.id.textOtherSumLbl);

		textMobile       = (TextView) rootView.findViewById(R.id.textMobile);
		textFirstName    = (TextView) rootView.findViewById(R.id.textFirstName);
		textLastName     = (TextView) rootView.findViewById(R.id.textLastName);
		textDoB          = (TextView) rootView.findViewById(R.id.textDoB);
		textClass        = (TextView) rootView.findViewById(R.id.textClass);
		txtSocialNetwork = (TextView) rootView.findViewById(R.id.txtSocialNetwork);
		textEmail        = (TextView) rootView.findViewById(R.id.textEmail);

		reportDetails 	= (ListView) rootView.findViewById(R.id.reportDetails);

        final TextView title = (TextView) rootView.findViewById(R.id.reportDetailTitle);

        // Precondition: the arguments must exist and "report" must hold CustomerBillReport JSON.
        // If the string is missing, Gson gives null and renderContents fails on it.
        report = new Gson().fromJson(getArguments().getString("report"), CustomerBillReport.class);

		// All views must be looked up before this call, because renderContents writes to every one
		// of them. A null detail means no points are added.
		renderContents(report, null);

		// With no "name" argument the title reads "null Profile".
		title.setText(getArguments().getString("name") + " Profile");

		return rootView;
	}

	/**
	 * Rebuilds the bill list adapter on each call and rewrites every text field from the report.
	 * Profile and point fields are only touched when the report has a customer, so without one
	 * they keep whatever they showed before.
	 */
	public void renderContents(final CustomerBillReport report, final CustomerBillReportDetail detail){
		ReportCustomerBillDetailAdapter reportCustomerBillDetailAdapter =
				new ReportCustomerBillDetailAdapter(getContext(), report.getCustomerBillDetails());

		reportCustomerBillDetailAdapter.setFragment(this);

		reportDetails.setAdapter(reportCustomerBillDetailAdapter);

		if(report.getCustomer() != null) {
			final Customer customer = report.getCustomer();

			textFirstName.setText(customer.getFirstName());
			textLastName.setText(customer.getLastName());
			textMobile.setText(FormatUtils.formatPhoneNumber(customer.getPhone()));
			// Only month and day of the birthday are shown. A null birthday gives an empty field
			// instead of a failed format.
			textDoB.setText(customer.getBirthday() == null ? "" : DateUtil.formatDate(customer.getBirthday(), "MM/dd"));
			// The classification must not be null here, since toString is called on it directly.
			textClass.setText(customer.getClassification().toString());
			txtSocialNetwork.setText(customer.getSocialNetwork());
			textEmail.setText(customer.getEmail());

			// The detail's totals are added to the customer object stored in the report. The
			// change stays there, so calling again with the same detail adds it a second time.
			if(detail!=null) {
				customer.setTotalPointEarned(customer.getTotalPointEarned() + detail.getPointEarned().intValue());
				customer.setTotalMoneyEarned(customer.getTotalMoneyEarned() + detail.getMoneyEarned());
			}

			// Example: 120 points earned in all and 30 redeemed give a balance of 90. The redeem
			// value is worked out the same way from money earned and redeemed.
			int pointBalance = customer.getTotalPointEarnedAll() - customer.getTotalPointRedeemed();
			double redeemValue = customer.getTotalMoneyEarnedAll() - customer.getTotalMoneyRedeemed();

			// Total points, followed by the breakdown: purchase, check-in, survey, referral
			textPointEarned.setText(Html.fromHtml(String.format(
					"%s <font color=\"blue\">[ %s &ensp %s &ensp %s &ensp %s] </font>",
					FormatUtils.df0.format(customer.getTotalPointEarnedAll()),
					FormatUtils.df0.format(customer.getTotalPointEarned()),
					FormatUtils.df0.format(customer.getTotalCheckinPointEarned()),
					FormatUtils.df0.format(customer.getTotalSurveyPointEarned()),
					FormatUtils.df0.format(customer.getTotalReferralPointEarned()))));

			// Points use df0 and money uses dfCurrency, so point counts and amounts are formatted
			// differently.
			textPointRedeemed.setText(FormatUtils.df0.format(customer.getTotalPointRedeemed()));
			textPointBalance.setText(FormatUtils.df0.format(pointBalance));
			textRedeemValue.setText(FormatUtils.dfCurrency.format(redeemValue));
			textPointEarnedSum.setText(FormatUtils.df0.format(report.getPointEarnedSum()));
			textMoneyEarnedSum.setText(FormatUtils.dfCurrency.format(report.getMoneyEarnedSum()));
		}

		// Promotion and discount are shown as one number. For example, 5.00 plus 2.50 shows 7.50.
		promoDisc.setText(FormatUtils.dfReport.format(report.getPromotionSum().doubleValue()
				+ report.getDiscountSum().doubleValue()));

		totalByService.setText(FormatUtils.dfReport.format(report.getTotalSum()));

		sumCash.setText(FormatUtils.dfReport.format(report.getCashSum()));
		sumCheck.setText(FormatUtils.dfReport.format(report.getCheckSum()));
		sumDebit.setText(FormatUtils.dfReport.format(report.getRedeemAmtSum()));
		sumCredit.setText(FormatUtils.dfReport.format(report.getCreditSum().doubleValue()
				+ report.getDebitSum().doubleValue()));
		sumGiftcard.setText(FormatUtils.dfReport.format(report.getGiftcardSum()));
		sumOtherPayments.setText(FormatUtils.dfReport.format(report.getOthersSum()));
	}

	/**
	 * Opens the chosen bill as its own dialog, with the bill sent as JSON under "data". It returns
	 * without showing anything if the activity has no fragment manager.
	 */
	@Override
	public void showCustomerBill(final CustomerBill customerBill){
		final FragmentManager manager = getActivity().getSupportFragmentManager();
		if(manager == null){
			return;
		}
		final FragmentTransaction transaction = manager.beginTransaction();
		final ReportCustomerBill fragment = new ReportCustomerBill();

		// This dialog's own argument bundle is reused, so the bill dialog also gets "report" and
		// "name", and this bundle is left holding "data".
		Bundle bundle = getArguments();
		if(bundle == null){
			bundle = new Bundle();
		}

		bundle.putString("data", new Gson().toJson(customerBill));
		fragment.setArguments(bundle);
		fragment.show(transaction, fragment.getClass().getSimpleName());
	}
}
