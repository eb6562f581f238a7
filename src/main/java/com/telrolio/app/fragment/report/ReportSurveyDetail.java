/*
 * Dialog that shows one customer survey: it rebuilds the survey from the JSON in its "report"
 * argument and fills the customer name, phone, bill number, remarks, referral and average rating
 * fields. The question list goes to ReportSurveyDetailAdapter, told whether answers are ratings or
 * yes/no. When it starts, it sizes and places its window, then hides the parent report's progress
 * and clears its sync flag, which the detail load leaves set.
 */
package com.telrolio.app.fragment.report;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportSurveyDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.CustomerSurveyDTO;
import com.telrolio.app.util.FormatUtils;

public class ReportSurveyDetail extends AbstractDialogFragment {

    private CustomerSurveyDTO result;
    private ListView reportDetails;
    private TextView custFirst;
    private TextView mobile;
    private TextView billNo;
    private TextView remarks;
    private TextView avgRating;
    private ReportSurvey reportSurvey;

    public void setReportSurvey(ReportSurvey reportSurvey) {
        this.reportSurvey = reportSurvey;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Moves the window 200 and 50 pixels from where the window's gravity places it and sets a
        // fixed 1200 by 750 pixel size.
        params.x = 200;
        params.y = 50;
        window.setAttributes(params);
        window.setLayout(1200, 750);

        // Clearing the parent's flag here, not at load time, keeps other loads blocked until the
        // dialog is actually up.
        if (reportSurvey != null) {
            reportSurvey.hideProcessing();
            reportSurvey.sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_report_survey_detail, container, false);

        // Needs arguments holding a "report" JSON string; LoadDetailReport in ReportSurvey puts it
        // there before showing the dialog.
        result = new Gson().fromJson(getArguments().getString("report"), CustomerSurveyDTO.class);

        this.reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        this.custFirst = (TextView) view.findViewById(R.id.custFirst);
        this.custFirst.setText(result.getFirstName() != null ? result.getFirstName() : "");

        this.mobile = (TextView) view.findViewById(R.id.mobile);
        this.mobile.setText(result.getMobilePhone() != null ? FormatUtils.formatPhoneNumber(result.getMobilePhone()) : "");

        this.billNo = (TextView) view.findViewById(R.id.billNo);
        this.billNo.setText(result.getBillNo() != null ? "#" + FormatUtils.formatBillNo(result.getBillNo()) : "");

        this.avgRating = (TextView) view.findViewById(R.id.avgRating);
        // Shows a rate only for rating surveys with a rate above zero; a zero or missing rate
        // gives an empty label.
        this.avgRating.setText(!result.getAnswerYesNo() && result.getAverageRate() != null && result.getAverageRate() > 0 ? FormatUtils.df1.format(result.getAverageRate()) : "");
        // For yes/no surveys the whole rating row, two levels up the view tree, is removed from
        // the layout.
        if (result.getAnswerYesNo()) {
            ((View) this.avgRating.getParent().getParent()).setVisibility(View.GONE);
        }

        this.remarks = (TextView) view.findViewById(R.id.remarks);
        this.remarks.setText(result.getRemark() != null ? result.getRemark() : "");

        TextView referralOption = (TextView) view.findViewById(R.id.referralOption);
        // The referral row appears only when an option id exists; with id but empty option text it
        // shows blank, and "Friend" with extra "Sam" would read "Friend (Sam)".
        if (result.getReferralOptionId() != null) {

            String option = "";
            if (!TextUtils.isEmpty(result.getReferralOption())) {
                option = result.getReferralOption();
                option += TextUtils.isEmpty(result.getReferralAdditional()) ? "" : String.format(" (%s)", result.getReferralAdditional());
            }
            referralOption.setText(option);

        } else {
            ((View) referralOption.getParent()).setVisibility(View.GONE);
        }

        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> dismiss());

        final ReportSurveyDetailAdapter adapter = new ReportSurveyDetailAdapter(getContext(), this.result.getQuestions());
        // True for rating surveys, so the adapter shows answers as ratings rather than yes/no.
        adapter.setAnswerRating(!result.getAnswerYesNo());
        this.reportDetails.setAdapter(adapter);

        return view;
    }
}
