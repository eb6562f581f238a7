/*
 * Shows a membership detail dialog for one customer's gift card report. onCreateView builds it
 * from a JSON string under the "report" argument key, which Gson turns into a GiftcardReport.
 * renderContents then fills the detail list, the customer fields when a customer is present, and
 * two rows of amounts, some read directly from the report and some derived from its sums. When a
 * customer is present, the title is that customer's first name followed by "Membership".
 */
package com.telrolio.app.fragment.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportMembershipDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GiftcardReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

public class ReportMembershipDetail extends AbstractDialogFragment {
    private static final String TAG = ReportMembershipDetail.class.getSimpleName();

    /**
     * Public, so the deserialized report stays reachable after onCreateView; it is replaced each
     * time the view is created.
     */
    public GiftcardReport report;

    private TextView totalGCSalesLbl;
    private TextView totalGCBonusLbl;
    private TextView totalGCDiscountLbl;
    private TextView totalGCUsagesLbl;
    private TextView totalCurrentBalLbl;

    private TextView lastAmtPurchaseSumLbl;
    private TextView refillSumLbl;
    private TextView bonusSumLbl;
    private TextView discountSumLbl;
    private TextView currentBalanceSumLbl;
    private TextView lastUsageSumLbl;
    private TextView previousBalanceSumLbl;

    private TextView textMobile, textFirstName, textLastName, textDoB, textClass, textEmail, txtSocialNetwork;

    private static final String[] SORTS = new String[]{"LAST SERV. DATE"};
    private ListView reportDetails;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sets a fixed window size in pixels once the dialog exists, with the same null guards
            // as the compare dialog.
            getDialog().getWindow().setLayout(1610, 690);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_report_membership_detail, null);

        totalGCSalesLbl = (TextView) view.findViewById(R.id.totalGCSalesLbl);
        totalGCBonusLbl = (TextView) view.findViewById(R.id.totalGCBonusLbl);
        totalGCDiscountLbl = (TextView) view.findViewById(R.id.totalGCDiscountLbl);
        totalGCUsagesLbl = (TextView) view.findViewById(R.id.totalGCUsagesLbl);
        totalCurrentBalLbl = (TextView) view.findViewById(R.id.totalCurrentBalLbl);

        lastAmtPurchaseSumLbl = (TextView) view.findViewById(R.id.lastAmtPurchaseSumLbl);
        refillSumLbl = (TextView) view.findViewById(R.id.refillSumLbl);
        bonusSumLbl = (TextView) view.findViewById(R.id.bonusSumLbl);
        discountSumLbl = (TextView) view.findViewById(R.id.discountSumLbl);
        currentBalanceSumLbl = (TextView) view.findViewById(R.id.currentBalanceSumLbl);
        lastUsageSumLbl = (TextView) view.findViewById(R.id.lastUsageSumLbl);
        previousBalanceSumLbl = (TextView) view.findViewById(R.id.previousBalanceSumLbl);

        textMobile = (TextView) view.findViewById(R.id.textMobile);
        textFirstName = (TextView) view.findViewById(R.id.textFirstName);
        textLastName = (TextView) view.findViewById(R.id.textLastName);
        textDoB = (TextView) view.findViewById(R.id.textDoB);
        textClass = (TextView) view.findViewById(R.id.textClass);
        txtSocialNetwork = (TextView) view.findViewById(R.id.txtSocialNetwork);
        textEmail = (TextView) view.findViewById(R.id.textEmail);

        this.reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        TextView reportDetailTitle = (TextView) view.findViewById(R.id.reportDetailTitle);

        // The arguments must hold a "report" JSON string. As in renderContents, the title is left
        // unset when the report has no customer.
        report = new Gson().fromJson(getArguments().getString("report"), GiftcardReport.class);
        // Called only after every view above is bound, since renderContents writes to those
        // fields.
        this.renderContents(report);
        if (report.getCustomer() != null) {
            reportDetailTitle.setText(String.format("%s Membership", report.getCustomer().getFirstName()));
        }
        return view;
    }


    /**
     * Needs the views bound first; a later call replaces the adapter and overwrites the amounts,
     * but the customer fields keep their old text when the new report has no customer.
     */
    public void renderContents(final GiftcardReport report) {
        final ReportMembershipDetailAdapter adapter = new ReportMembershipDetailAdapter(this.getContext(), report.getGiftcardDetails());
        this.reportDetails.setAdapter(adapter);

        if (report.getCustomer() != null) {
            final Customer mCustomerData = report.getCustomer();
            this.textFirstName.setText(mCustomerData.getFirstName());
            this.textLastName.setText(mCustomerData.getLastName());
            this.textMobile.setText(FormatUtils.formatPhoneNumber(mCustomerData.getPhone()));
            // Only month and day of the birthday are shown; a null birthday shows as empty text.
            this.textDoB.setText(mCustomerData.getBirthday() == null ? "" : DateUtil.formatDate(mCustomerData.getBirthday(), "MM/dd"));
            this.textClass.setText(mCustomerData.getClassification().toString());
            this.txtSocialNetwork.setText(mCustomerData.getSocialNetwork());
            this.textEmail.setText(mCustomerData.getEmail());
        }

        // The total sales label shows the same last-purchase sum as the row label below.
        this.totalGCSalesLbl.setText(FormatUtils.dfReport.format(report.getLastAmtPurchaseSum()));
        // The usage sum is shown with its sign flipped, so a sum of 30 is formatted as -30.
        this.totalGCUsagesLbl.setText(FormatUtils.dfReport.format(report.getLastUsageSum().doubleValue() * -1.0));
        this.totalGCBonusLbl.setText(FormatUtils.dfReport.format(report.getTotalGCBonus()));
        this.totalGCDiscountLbl.setText(FormatUtils.dfReport.format(report.getTotalDiscount()));
        // The balance is derived rather than read: refill plus bonus minus usage, so a refill of
        // 100, a bonus of 10 and usage of 30 give 80.
        this.totalCurrentBalLbl.setText(FormatUtils.dfReport.format(report.getRefillSum().doubleValue() + report.getBonusSum().doubleValue() - report.getLastUsageSum().doubleValue()));

        this.lastAmtPurchaseSumLbl.setText(FormatUtils.dfReport.format(report.getLastAmtPurchaseSum()));
        this.refillSumLbl.setText(FormatUtils.dfReport.format(report.getRefillSum()));
        this.bonusSumLbl.setText(FormatUtils.dfReport.format(report.getBonusSum()));
        this.discountSumLbl.setText(FormatUtils.dfReport.format(report.getDiscountSum()));
        // The row label shows the report's own current balance sum, which may differ from the
        // derived total above.
        this.currentBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getCurrentBalanceSum()));
        this.lastUsageSumLbl.setText(FormatUtils.dfReport.format(report.getLastUsageSum()));
        this.previousBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getPreviousBalanceSum()));
    }

}
