/*
 * Shows one tech's bill breakdown for a single payout as a bottom-right dialog, built from two
 * Gson JSON strings in its arguments, "techPayoutDetail" and "techBillReport". onCreateView places
 * the window, binds the summary labels, fills them through renderContents and wires three buttons:
 * print time logs, print the payout receipt, and email the receipt. Printing runs directly in the
 * click handler, guarded by the inherited sync flag. Email goes through emailAllBills and the
 * static EmailTask, which holds this fragment weakly and clears sync when it finishes. When this
 * dialog closes, onDismiss resets the processing state and sync flag of the ReportTechPayoutDetail
 * that opened it.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportTechPayoutDailyAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TechPayoutRequestDTO;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ReportTechPayoutDaily extends AbstractDialogFragment {

    private ListView reportDetails;

    private TextView totalTransSumLbl;
    private TextView promoDiscSumLbl;
    private TextView paymentSumLbl;
    private TextView deductSumLbl;
    private TextView commCoverageSumLbl;
    private TextView commEarningSumLbl;
    private TextView salonOwedSumLbl;
    private TextView totalTechEarningsSumLbl;
    private TextView tarAtCounterSumLbl;
    private TextView tipSumLbl;
    private TextView commSumLbl;
    private TextView tipPOSumLbl;
    private TextView rewardExpenseSumLbl;
    /**
     * Column header for the reward expense, shown only when the promotion settings give a positive
     * point expense.
     */
    private TextView rewardExpenseLbl;

    private TextView commCoverage;
    private TextView commEarning;
    private TextView salonOwned;

    private LinearLayout layoutComm;
    private LinearLayout layoutCommSumm;

    /**
     * Shows the tip sum minus the tip reduction sum, not the raw tip sum.
     */
    private TextView tipAfterReductionSumLbl;

    /**
     * Fragment that opened this dialog; onDismiss hides its processing state and clears its sync
     * flag, and a null value leaves it untouched.
     */
    private ReportTechPayoutDetail reportTechPayoutDetail;
    /**
     * Prefills the email dialog; starts as the address stored for the tech's nick and is replaced
     * by the last valid address the user sends to.
     */
    private String techEmail;

    /**
     * LoadReport calls this before showing the dialog so that dismissing it can release the
     * parent.
     */
    public void setReportTechPayoutDetail(ReportTechPayoutDetail reportTechPayoutDetail) {
        this.reportTechPayoutDetail = reportTechPayoutDetail;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment gives no dialog when the fragment isn't shown as one, so there is no
        // window to size.
        if (getDialog() == null) return;
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Fixed pixel size of 1610 by 510, applied on every start.
        getDialog().getWindow()
                .setLayout(1610, 510);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflator, container, savedInstanceState);

        // A window feature must be requested before content is added, so this comes before the
        // view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // Anchors the dialog to the bottom-right corner, lifted 110 px above the bottom edge.
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.y = 110;
        getDialog().getWindow().setAttributes(params);
        final View view = inflator.inflate(R.layout.fragment_report_tech_payout_daily, container, false);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        commCoverage = (TextView) view.findViewById(R.id.commCoverage);
        commEarning = (TextView) view.findViewById(R.id.commEarning);
        salonOwned = (TextView) view.findViewById(R.id.salonOwned);

        layoutComm = (LinearLayout) view.findViewById(R.id.layoutComm);
        layoutCommSumm = (LinearLayout) view.findViewById(R.id.layoutCommSumm);

        final TextView reportDetailTitle = (TextView) view.findViewById(R.id.reportDetailTitle);

        commCoverageSumLbl = (TextView) view.findViewById(R.id.commCoverageSumLbl);
        commEarningSumLbl = (TextView) view.findViewById(R.id.commEarningSumLbl);
        salonOwedSumLbl = (TextView) view.findViewById(R.id.salonOwedSumLbl);

        totalTransSumLbl = (TextView) view.findViewById(R.id.totalTransSumLbl);
        promoDiscSumLbl = (TextView) view.findViewById(R.id.promoDiscSumLbl);
        paymentSumLbl = (TextView) view.findViewById(R.id.paymentSumLbl);
        deductSumLbl = (TextView) view.findViewById(R.id.deductSumLbl);
        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        tipSumLbl = (TextView) view.findViewById(R.id.tipSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        tipPOSumLbl = (TextView) view.findViewById(R.id.tipPOSumLbl);
        totalTechEarningsSumLbl = (TextView) view.findViewById(R.id.totalTechEarningsSumLbl);
        tarAtCounterSumLbl = (TextView) view.findViewById(R.id.tarAtCounterSumLbl);
        // A positive point expense turns on the reward expense column and widens the table row to
        // make room for it; zero or a negative value hides the column.
        double pointExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();
        rewardExpenseLbl = view.findViewById(R.id.rewardExpenseLbl);
        rewardExpenseSumLbl = view.findViewById(R.id.rewardExpenseSumLbl);
        rewardExpenseLbl = view.findViewById(R.id.rewardExpenseLbl);
        TableRow tableRow = view.findViewById(R.id.tableRow);
        // The row may be absent from the layout, so its width is adjusted only when it is found.
        if (tableRow != null) {
            ViewGroup.LayoutParams layoutParams = tableRow.getLayoutParams();
            if (pointExpense > 0) {
                // Adds 200 px to the row's current width, e.g. 1000 becomes 1200.
                layoutParams.width = layoutParams.width + 200;
            }
            tableRow.setLayoutParams(layoutParams);
        }
        rewardExpenseSumLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);
        rewardExpenseLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);

        // Both argument keys must be present; they are written by LoadReport in
        // ReportTechPayoutDetail.
        final TechPayoutDetail techPayoutDetail = new Gson()
                .fromJson(getArguments().getString("techPayoutDetail"), TechPayoutDetail.class);

        final TechBillReport techBillReport = new Gson()
                .fromJson(getArguments().getString("techBillReport"), TechBillReport.class);

        renderContents(techBillReport);

        Button btnPrintPayout = (Button) view.findViewById(R.id.btnPrintPayout);
        // The time-log print needs the report's time log data, so without it the button is hidden;
        // its listener is still attached.
        if (techBillReport.getTimeLogReport() == null) {
            btnPrintPayout.setVisibility(View.GONE);
        }
        setButtonEffect(btnPrintPayout, R.color.color_green);
        btnPrintPayout.setOnClickListener(v -> {
            // A click is ignored while sync is set. Otherwise sync stays set for the whole
            // synchronous print and is cleared afterwards, so overlapping prints and emails are
            // blocked.
            if (!sync.get()) {
                showProcessing();

                sync.set(true);

                // Reinitializes the printer only when it is disconnected, then checks again, so
                // one retry happens before the user is told it isn't connected.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }

                if (PrinterFactory.checkConnection()) {
                    try {
                        // Only IOException is caught here, while the receipt print below catches
                        // every Exception.
                        PrinterUtils.printTechTimeLogs(PrinterFactory.getPrinterConnection(), techPayoutDetail, techBillReport);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "PRINTING FAILED", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                }

                hideProcessing();
                sync.set(false);
            }
        });
        Button btnPrintAll = (Button) view.findViewById(R.id.btnPrintAll);
        setButtonEffect(btnPrintAll, R.color.color_green);
        btnPrintAll.setOnClickListener(v -> {
            if (!sync.get()) {
                showProcessing();

                sync.set(true);

                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }

                if (PrinterFactory.checkConnection()) {
                    try {
                        PrinterUtils.printTechPayoutReceipt(PrinterFactory.getPrinterConnection(), techPayoutDetail, techBillReport);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "PRINTING FAILED", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                }

                sync.set(false);
                hideProcessing();
            }
        });

        // The tech is looked up by the nick on the payout detail to get the default email address.
        techEmail = mDatabase.getTechModel().
                findTechByNick(techPayoutDetail.getTechNick()).getEmail();

        reportDetailTitle.setText(String.format("%s details", techPayoutDetail.getTechNick()));
        Button btnEmailAll = view.findViewById(R.id.btnEmailAll);
        setButtonEffect(btnEmailAll, R.color.color_green);
        btnEmailAll.setOnClickListener(v -> {
            // With no bill details in the report, the click does nothing.
            if (techBillReport.getTechBillDetails().size() > 0) {
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Email Tech Payout Receipt");
                alertDialogBuilder.setView(viewInflated);
                ((TextView) viewInflated.findViewById(R.id.textView1)).setText("Enter email address:");
                final EditText userInput = (EditText) viewInflated.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("name@yahoo.com");
                userInput.setText(techEmail);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                userInput.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                alertDialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_email)
                        .setCancelable(false)
                        .setPositiveButton("Send", (dialog, id) -> {
                            String email = userInput.getText().toString();
                            // A valid address is remembered for the next time the dialog opens and
                            // sent. An invalid one only shows a message, and the alert still
                            // closes.
                            if (isValidEmail(email)) {
                                techEmail = email;
                                emailAllBills(techEmail, techBillReport, techPayoutDetail);
                            } else
                                showMessage("Invalid email address ");
                        })
                        .setNegativeButton("Cancel", (dialog, i) -> dialog.cancel());
                alertDialogBuilder.create().show();
            }
        });

        return view;
    }

    private void renderContents(TechBillReport report) {
        // The adapter renders one row per bill detail; the by-cycle flag changes how it lays them
        // out.
        ReportTechPayoutDailyAdapter adapter = new ReportTechPayoutDailyAdapter(getContext(), report.getTechBillDetails());
        adapter.setByCycle(report.isByCycle());
        reportDetails.setAdapter(adapter);
        totalTransSumLbl.setText(String.valueOf(report.getTotalTransSum()));
        promoDiscSumLbl.setText(FormatUtils.dfReport.format(report.getPromoDiscSum()));
        // A non-zero promo discount expense replaces the plain sum with the expense in red and the
        // discount sum in blue, separated by a bar.
        if (report.getPromoDiscExpenseSum() != 0) {
            promoDiscSumLbl.setText(Html.fromHtml(String.format("<font color='red'>%s</font> | <font color='blue'>%s</font>", FormatUtils.dfCurrency.format(report.getPromoDiscExpenseSum()), FormatUtils.df2.format(report.getPromoDiscSum()))));
        }
        paymentSumLbl.setText(FormatUtils.dfReport.format(report.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfReport.format(report.getDeductionSum()));
        commSumLbl.setText(FormatUtils.dfReport.format(report.getCommSum()));
        commCoverageSumLbl.setText(FormatUtils.dfReport.format(report.getCommCoverageSum()));
        commEarningSumLbl.setText(FormatUtils.dfReport.format(report.getCommEarningSum()));
        salonOwedSumLbl.setText(FormatUtils.dfReport.format(report.getSalonOwedSum()));

        // In by-cycle mode, the single commission labels get the cycle totals and both commission
        // layouts are hidden. Otherwise the commission block's grandparent is made invisible, so
        // it keeps its space.
        if (report.isByCycle()) {
            commCoverage.setText(FormatUtils.dfReport.format(report.getCommCoverageSum()));
            commEarning.setText(FormatUtils.dfReport.format(report.getCommEarningSum()));
            salonOwned.setText(FormatUtils.dfReport.format(report.getSalonOwedSum()));
            layoutComm.setVisibility(View.GONE);
            layoutCommSumm.setVisibility(View.GONE);
        } else {
            ((View) commCoverage.getParent().getParent()).setVisibility(View.INVISIBLE);
        }

        tipSumLbl.setText(FormatUtils.dfReport.format(report.getTipSum()));
        // E.g. tips of 50 with a reduction of 5 show 45.
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.
                format(report.getTipSum() - report.getTipReductionSum()));
        totalTechEarningsSumLbl.setText(FormatUtils.dfReport.format(report.getEarningSum()));
        tarAtCounterSumLbl.setText(FormatUtils.dfReport.format(report.getTarAtCounterSum()));
        tipPOSumLbl.setText(report.toTipPOSum());
        // Shows the tech's share of the rewards expense, then in blue the remainder: a total of 12
        // with a tech share of 4 shows 4 | 8.
        rewardExpenseSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",
                FormatUtils.dfCurrency.format(report.getRewardsExpenseTechSum()), FormatUtils.df2
                        .format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // LoadReport does not clear the parent's sync flag when it opens this dialog, so it is
        // cleared here once the dialog closes.
        if (reportTechPayoutDetail != null) {
            reportTechPayoutDetail.hideProcessing();
            reportTechPayoutDetail.sync.set(false);
        }

        super.onDismiss(dialog);
    }

    /**
     * Does nothing while sync is set. Otherwise it sets sync and sends the address, both reports
     * and the station's POS id in one DTO. EmailTask clears sync only if this fragment is still
     * reachable and isSafe() holds.
     */
    private void emailAllBills(String email, TechBillReport techBillReport, final TechPayoutDetail techPayoutDetail) {
        if (!sync.get()) {
            sync.set(true);
            TechPayoutRequestDTO dto = new TechPayoutRequestDTO();
            dto.setEmail(email);
            dto.setTechBillReportDTO(techBillReport);
            dto.setTechPayoutDetail(techPayoutDetail);
            dto.setPosId(mDatabase.getStation().getPosId());
            new EmailTask().setmReference(this).execute(dto);
        }
    }

    /**
     * Keeps only a weak reference, so a running send doesn't hold a closed dialog in memory.
     * setmReference must run before execute, because every callback dereferences mReference, and
     * it returns the task so it can be chained.
     */
    private static class EmailTask extends AsyncTask<TechPayoutRequestDTO, Object, String> {

        private WeakReference<ReportTechPayoutDaily> mReference;

        EmailTask setmReference(ReportTechPayoutDaily reportTechPayoutDaily) {
            this.mReference = new WeakReference<>(reportTechPayoutDaily);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTechPayoutDaily reportTechPayoutDaily = mReference.get();
            if (reportTechPayoutDaily != null && reportTechPayoutDaily.isSafe()) {
                reportTechPayoutDaily.showProcessing();
            }
        }

        @Override
        protected String doInBackground(TechPayoutRequestDTO... params) {
            ReportTechPayoutDaily reportTechPayoutDaily = mReference.get();
            if (reportTechPayoutDaily != null && reportTechPayoutDaily.isSafe()) {
                // Each step skips its work if the fragment is gone. The returned string is the
                // address echoed in the success message.
                return reportTechPayoutDaily.mDatabase.getReportModel().sendEmailTechPayout(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String email) {
            super.onPostExecute(email);
            ReportTechPayoutDaily reportTechPayoutDaily = mReference.get();
            if (reportTechPayoutDaily != null && reportTechPayoutDaily.isSafe()) {
                reportTechPayoutDaily.hideProcessing();
                // A null or empty result shows no message, but processing is still hidden and sync
                // is cleared.
                if (!TextUtils.isEmpty(email))
                    reportTechPayoutDaily.showMessage("Sent Tech Payout Receipt to " + email);
                reportTechPayoutDaily.sync.set(false);
            }
        }
    }

}
