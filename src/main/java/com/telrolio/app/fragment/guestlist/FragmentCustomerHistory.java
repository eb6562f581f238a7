package com.telrolio.app.fragment.guestlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportCustomerHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGiftCardMembership;
import com.telrolio.app.fragment.FragmentReportCustomerEdit;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.Utils;

/**
 * Read-only history dialog for one customer, built from a CustomerBillReport passed as JSON in the
 * "report" argument. It can open the profile editor and hand the customer back to a gift-card
 * membership parent on dismiss.
 */
public class FragmentCustomerHistory extends AbstractDialogFragment {

    private static final String TAG = FragmentCustomerHistory.class.getSimpleName();

    private static final String[] SORTS = new String[]{
            "LAST SERV. DATE"
    };

    private ListView reportDetails;
    private TextView textPointEarned;
    private TextView textPointRedeemed;
    private TextView textPointBalance;
    private TextView textRedeemValue;
    private TextView textPointEarnedSum;
    private TextView textMoneyEarnedSum;

    private TextView textFirstName;
    private TextView textLastName;
    private TextView textMobile;
    private TextView textDoB;
    private TextView textClass;
    private TextView txtSocialNetwork;
    private TextView textEmail;

    private TextView promoDisc;
    private TextView totalByService;
    private TextView sumCash;
    private TextView sumCheck;
    private TextView sumDebit;
    private TextView sumCredit;
    private TextView sumGiftcard;
    private TextView sumOtherPayments;

    private AbstractFragment parent;

    public Customer customer;
    public CustomerBillReport report;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Fixed size in pixels, applied in onStart because the dialog window exists by then.
        window.setLayout(1760, 800);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the dialog's content is set, since Window.requestFeature is rejected
        // after that. It stays at the top of onCreateView for this reason.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        View mView = inflater.inflate(R.layout.fragment_report_customer_detail, null);
        Button btnEditProfile = mView.findViewById(R.id.btnEditProfile);
        ((View) btnEditProfile.getParent()).setVisibility(View.VISIBLE);
        btnEditProfile.setVisibility(View.VISIBLE);
        setButtonEffect(btnEditProfile, R.color.color_blue_light);
        btnEditProfile.setOnClickListener(v -> {
            FragmentReportCustomerEdit mAddFragment = new FragmentReportCustomerEdit();
            mAddFragment.setCancelable(false);
            // The editor gets this fragment so it can refer back to this dialog.
            mAddFragment.setCustomerHistory(this);
            mAddFragment.show(getActivity().getSupportFragmentManager()
                    .beginTransaction(), mAddFragment.getClass().getSimpleName());
        });

        textPointEarned = mView.findViewById(R.id.textPointEarned);
        textPointRedeemed = mView.findViewById(R.id.textPointRedeemed);
        textPointBalance = mView.findViewById(R.id.textPointBalance);
        textRedeemValue = mView.findViewById(R.id.textRedeemValue);
        textPointEarnedSum = mView.findViewById(R.id.textPointEarnedSum);
        textMoneyEarnedSum = mView.findViewById(R.id.textMoneyEarnedSum);
        Spinner spinnerSorted = mView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter aa = new CustomArrayAdapter(this.getContext(), SORTS);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSorted.setAdapter(aa);
        spinnerSorted.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        promoDisc = mView.findViewById(R.id.promoDisc);
        totalByService = mView.findViewById(R.id.totalByService);
        sumCash = mView.findViewById(R.id.textCashSumLbl);
        sumCheck = mView.findViewById(R.id.textCheckSumLbl);
        sumDebit = mView.findViewById(R.id.textDebitSumLbl);
        sumCredit = mView.findViewById(R.id.textCreditSumLbl);
        sumGiftcard = mView.findViewById(R.id.textGiftCardSumLbl);
        sumOtherPayments = mView.findViewById(R.id.textOtherSumLbl);

        textMobile = mView.findViewById(R.id.textMobile);
        textFirstName = mView.findViewById(R.id.textFirstName);
        textLastName = mView.findViewById(R.id.textLastName);
        textDoB = mView.findViewById(R.id.textDoB);
        textClass = mView.findViewById(R.id.textClass);
        txtSocialNetwork = mView.findViewById(R.id.txtSocialNetwork);
        textEmail = mView.findViewById(R.id.textEmail);

        reportDetails = mView.findViewById(R.id.reportDetails);
        TextView reportDetailTitle = mView.findViewById(R.id.reportDetailTitle);


        Gson gson = new Gson();
        // The "report" argument must hold CustomerBillReport JSON; the title below also needs a
        // "name" argument.
        report = gson.fromJson(getArguments().getString("report"), CustomerBillReport.class);
        renderContents(report);

        reportDetailTitle.setText(getArguments().getString("name") + " usage History");

        return mView;
    }

    /**
     * Public so the list and totals can be redrawn from another report. When the report has no
     * customer, the profile and point fields keep their previous text, but the payment totals are
     * still updated.
     */
    public void renderContents(CustomerBillReport report) {
        ReportCustomerHistoryAdapter adapter = new ReportCustomerHistoryAdapter(getContext(), report.getCustomerBillDetails());
        adapter.setFragment(this);
        reportDetails.setAdapter(adapter);
        if (report.getCustomer() != null) {
            customer = report.getCustomer();
            textFirstName.setText(customer.getFirstName());
            textLastName.setText(customer.getLastName());
            // The phone formatter depends on whether the S_GUESTLIST permission is enabled.
            if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_GUESTLIST")) {
                textMobile.setText(FormatUtils.formatPhoneNumber(customer.getPhone()));
            } else {
                textMobile.setText(FormatUtils.formatSymbolPhoneNumber(customer.getPhone()));
            }
            // Only month and day of the birthday are shown; a missing birthday shows as empty.
            textDoB.setText(customer.getBirthday() == null ? "" : DateUtil.formatDate(customer.getBirthday(), "MM/dd"));
            // Classification is dereferenced without a check, so it must be present whenever a
            // customer is.
            textClass.setText(customer.getClassification().toString());
            txtSocialNetwork.setText(customer.getSocialNetwork());

            textEmail.setText(customer.getEmail());
            // Example: 250 points earned in total minus 100 redeemed gives a balance of 150.
            int pointBalance = customer.getTotalPointEarnedAll() - customer.getTotalPointRedeemed();
            double moneyBalance = customer.getTotalMoneyEarnedAll() - customer.getTotalMoneyRedeemed();
            // Shows the overall total, then earned, check-in and survey points in blue brackets.
            textPointEarned.setText(Html.fromHtml(String.format("%s <font color=\"blue\">[ %s &ensp %s &ensp %s ] </font>", FormatUtils.df0.format(customer.getTotalPointEarnedAll()),
                    FormatUtils.df0.format(customer.getTotalPointEarned()),
                    FormatUtils.df0.format(customer.getTotalCheckinPointEarned()),
                    FormatUtils.df0.format(customer.getTotalSurveyPointEarned())
            )));
            textPointRedeemed.setText(FormatUtils.df0.format(customer.getTotalPointRedeemed()));
            textPointBalance.setText(FormatUtils.df0.format(pointBalance));

            textRedeemValue.setText(FormatUtils.dfCurrency.format(moneyBalance));

            textPointEarnedSum.setText(FormatUtils.df0.format(report.getPointEarnedSum()));

            textMoneyEarnedSum.setText(FormatUtils.dfCurrency.format(report.getMoneyEarnedSum()));
        }
        // Promotion and discount are shown as one figure, e.g. 5.00 + 3.50 = 8.50. Both sums must
        // be non-null.
        promoDisc.setText(FormatUtils.dfReport.format(report.getPromotionSum().doubleValue() + report.getDiscountSum().doubleValue()));
        totalByService.setText(FormatUtils.dfReport.format(report.getTotalSum()));
        sumCash.setText(FormatUtils.dfReport.format(report.getCashSum()));
        sumCheck.setText(FormatUtils.dfReport.format(report.getCheckSum()));
        // This label shows the redeemed-amount sum.
        sumDebit.setText(FormatUtils.dfReport.format(report.getRedeemAmtSum()));
        // This label shows credit and debit combined.
        sumCredit.setText(FormatUtils.dfReport.format(report.getCreditSum().doubleValue() + report.getDebitSum().doubleValue()));
        sumGiftcard.setText(FormatUtils.dfReport.format(report.getGiftcardSum()));
        sumOtherPayments.setText(FormatUtils.dfReport.format(report.getOthersSum()));

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a gift-card membership parent receives the customer. It may be null if the report
        // carried none.
        if (parent instanceof FragmentGiftCardMembership) {
            ((FragmentGiftCardMembership) parent).updateCustomer(customer);
        }
    }

    public void setParent(AbstractFragment fr) {
        this.parent = fr;
    }
}
