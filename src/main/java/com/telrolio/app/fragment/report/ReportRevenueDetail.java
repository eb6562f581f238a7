/*
 * Shows one tech's transaction details from a revenue report as a dialog: it decodes the bill list
 * and report passed as JSON arguments, fills a list and summary labels, and wires buttons to
 * email, SMS and print that data. Before each action it checks and sets the shared sync flag from
 * the base class, so a tap while that flag is set is ignored. Synchronous actions clear the flag
 * when they finish; background tasks clear it in onPostExecute. Each task holds the fragment
 * through a WeakReference and rechecks it in every callback before using its fields.
 * setReportRevenue must be called before the dialog starts, because onStart and onDismiss reach
 * into that parent to clear its sync flag.
 */
package com.telrolio.app.fragment.report;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportTechBillDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Dialog fragment opened from a ReportRevenue screen; its list rows call back into
 * showTechBillDetail to open a single bill.
 */
public class ReportRevenueDetail extends AbstractDialogFragment {
    private ListView reportDetails;
    private TextView promoDiscSumLbl;
    private TextView paymentSumLbl;
    private TextView deductSumLbl;
    private TextView commSumLbl;
    private TextView tipSumLbl;
    private TextView totalTechEarningsSumLbl;
    private TextView totalByServiceSumLbl;
    private TextView tipAfterReductionSumLbl;

    /**
     * Prefilled in the email dialog from the tech record and replaced by any valid address the
     * user sends to, which EmailTask then reads.
     */
    private String techEmail = "";
    private String techNick = "";
    private TextView stTotal;

    /**
     * Parent screen whose sync flag and progress dialog this dialog releases; onStart uses it
     * without a null check, so it must be set first.
     */
    private ReportRevenue reportRevenue;

    /**
     * Bills decoded from the "techBills" argument; used to total cash and to print briefs, and may
     * be null if that argument is absent.
     */
    private List<TechBill> techBills;
    /**
     * Report decoded from the "report" argument; every button and task reads this one instance,
     * and its total cash is overwritten in onCreateView.
     */
    private TechBillReport report;

    private TextView rewardExpenseSumLbl, rewardExpenseLbl;

    public void setReportRevenue(ReportRevenue reportRevenue) {
        this.reportRevenue = reportRevenue;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null && getDialog().getWindow() != null){
            reportRevenue.sync.set(false);
            getDialog().getWindow().setLayout(1610, 645);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_report_revenue_detail, container, false);

        // Staff users get a different layout; the first inflation is discarded and every
        // findViewById below runs against the staff view, so both layouts need the same ids.
        if (LocalDatabase.getInstance().staffAccess) {
            rootView = inflater.inflate(R.layout.fragment_report_revenue_detail_staff, container, false);
        }

        this.reportDetails = (ListView) rootView.findViewById(R.id.reportDetails);

        final TextView titleLbl = (TextView) rootView.findViewById(R.id.reportDetailTitle);
        this.stTotal = (TextView) rootView.findViewById(R.id.stTotal);
        this.promoDiscSumLbl = (TextView) rootView.findViewById(R.id.promoDiscSumLbl);
        this.paymentSumLbl = (TextView) rootView.findViewById(R.id.paymentSumLbl);
        this.deductSumLbl = (TextView) rootView.findViewById(R.id.deductSumLbl);
        this.commSumLbl = (TextView) rootView.findViewById(R.id.commSumLbl);
        this.totalByServiceSumLbl = (TextView) rootView.findViewById(R.id.totalByServiceSumLbl);
        this.tipSumLbl = (TextView) rootView.findViewById(R.id.tipSumLbl);
        this.tipAfterReductionSumLbl = (TextView) rootView.findViewById(R.id.tipAfterReductionSumLbl);
        this.totalTechEarningsSumLbl = (TextView) rootView.findViewById(R.id.totalTechEarningsSumLbl);
        this.rewardExpenseSumLbl = (TextView) rootView.findViewById(R.id.rewardExpenseSumLbl);
        this.rewardExpenseLbl = (TextView) rootView.findViewById(R.id.rewardExpenseLbl);
        final TableRow row = (TableRow)rootView.findViewById(R.id.tableRow);

        // The reward expense column is shown only when the promotion setting has a point expense
        // above zero.
        double pointExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();

        rewardExpenseSumLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);
        rewardExpenseLbl.setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);

        // The table row widens by 100 to make room for that extra column, e.g. a width of 900
        // becomes 1000; with no point expense the params are set back unchanged.
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if(pointExpense > 0){
            params.width = params.width + 100;
        }
        row.setLayoutParams(params);

        // Gson needs a TypeToken to keep the List<TechBill> element type, which erasure would
        // otherwise drop, so each entry is read as a TechBill.
        Type listType = new TypeToken<List<TechBill>>() {
        }.getType();
        this.techBills = (List<TechBill>) new Gson().fromJson(getArguments().getString("techBills"), listType);
        this.report = new Gson().fromJson(getArguments().getString("report"), TechBillReport.class);
        // Labels are filled before the cash total below is added, so the cash value set on the
        // report does not appear in any label here.
        this.renderContents(this.report);

        techNick = getArguments().getString("techNick");
        titleLbl.setText(techNick + " transaction details");
        final Tech tech = mDatabase.getTechModel().findTechByNick(techNick);
        // The tech's stored email becomes the default address for the email dialog.
        this.techEmail = tech.getEmail();

        final Button btnEmailAll = (Button) rootView.findViewById(R.id.btnEmailAll);
        setButtonEffect(btnEmailAll, R.color.color_green);
        // Asks for an address, prefilled with the tech's email, and starts sending the report only
        // when the address passes isValidEmail.
        btnEmailAll.setOnClickListener(v -> {

            // Every action button returns early when there are no detail rows, so nothing is sent
            // or printed for an empty report.
            if (report == null || report.getTechBillDetails().size() <= 0) return;

            LayoutInflater inflater1 = LayoutInflater.from(getContext());
            @SuppressLint("InflateParams")
            final View view = inflater1.inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Email All Tickets");
            builder.setView(view);
            TextView textViewEMail = (TextView) view.findViewById(R.id.textView1);
            textViewEMail.setText("Enter email address:");
            final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
            userInput.setHint("name@yahoo.com");
            userInput.setText(this.techEmail);
            userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            userInput.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            builder.setIcon(android.R.drawable.ic_dialog_email)
                    .setCancelable(false)
                    .setPositiveButton("Send",
                            (dialog, id) -> {
                                String email = userInput.getText().toString();
                                if (isValidEmail(email)) {
                                    // The address is stored on the fragment because EmailTask
                                    // reads techEmail, not the dialog text.
                                    this.techEmail = email;
                                    emailAllBills(report);
                                } else {
                                    showMessage("Invalid email address ");
                                }
                            })
                    .setNegativeButton("Cancel",
                            (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        });

        final Button btnSmsSummary = (Button) rootView.findViewById(R.id.btnSmsSummary);
        setButtonEffect(btnSmsSummary, R.color.color_green);
        // Opens the SMS dialog with the tech's mobile number prefilled, unless the sync flag is
        // already set.
        btnSmsSummary.setOnClickListener(v -> {
            if (report == null || report.getTechBillDetails().size() <= 0) return;

            if (sync.get()) return;
            smsSummary(tech.getMobilePhone());
            sync.set(false);
        });

        // Cash
        double cashTotal = 0.0;
        // Cash is summed from the bills, e.g. bills of 10.00 and 25.50 give 35.50; with no bills
        // the total stays 0.0.
        if (techBills != null) {
            for (TechBill bill : techBills) {
                cashTotal += bill.getCashAmount();
            }
        }

        // The total is written into the report object that the print summary and other actions
        // later read.
        report.setTotalCash(cashTotal);

        final Button btnPrintSummary = (Button) rootView.findViewById(R.id.btnPrintSummary);
        setButtonEffect(btnPrintSummary, R.color.color_green);
        // Prints the daily summary on the UI thread, holding the sync flag only for the duration
        // of this call.
        btnPrintSummary.setOnClickListener(v -> {
            if (report == null || report.getTechBillDetails().size() <= 0) return;

            if (sync.get()) {
                return;
            }

            sync.set(true);
            // Initializing only when not connected avoids resetting a working printer; the second
            // check decides whether initializing succeeded.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                try {
                    PrinterUtils.printTechDailySummary(mDatabase.getGeneralSettingModel().getGeneralSetting(), report, techNick);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
            }
            sync.set(false);
        });

        final Button btnPrintBrief = (Button) rootView.findViewById(R.id.btnPrintBrief);
        setButtonEffect(btnPrintBrief, R.color.color_green);
        btnPrintBrief.setOnClickListener(v -> {
            if (report == null || report.getTechBillDetails().size() <= 0) return;

            if (sync.get()) {
                return;
            }

            // The flag is held while the task runs. PrintBriefsTask clears it in onPostExecute.
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            if (PrinterFactory.checkConnection()) {
                printBrief();
            } else {
                Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                // With no printer the task never starts, so the flag is released here instead.
                sync.set(false);
            }
        });

        final Button btnPrintAll = (Button) rootView.findViewById(R.id.btnPrintAll);
        setButtonEffect(btnPrintAll, R.color.color_green);
        // Prints every eligible ticket in the background; as with briefs, PrintAllTask clears the
        // flag when it finishes.
        btnPrintAll.setOnClickListener(v -> {
            if (report == null || report.getTechBillDetails().size() <= 0) return;

            if (sync.get()) {
                return;
            }

            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            if (PrinterFactory.checkConnection()) {
                printAll();
            } else {
                Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                sync.set(false);
            }
        });
        return rootView;
    }


    /**
     * Print tasks run on the thread pool executor rather than the default serial one, so they do
     * not wait behind other AsyncTasks.
     */
    private void printAll() {
        new PrintAllTask().setmReference(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void printBrief() {
        new PrintBriefsTask().setmReference(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Prints each ticket of the report in turn, looking up each bill in the local database.
     */
    private static class PrintAllTask extends AsyncTask<String, Object, Boolean> {

        private WeakReference<ReportRevenueDetail> mReference;

        /**
         * Keeping only a weak reference lets the fragment be collected while printing runs; each
         * callback must handle a null get().
         */
        PrintAllTask setmReference(ReportRevenueDetail activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenueDetail activity = mReference.get();
            // If the fragment is gone or fails isSafe(), no progress indicator is shown.
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return null;
            }
            // Details with a bill type above 1 are skipped and are never printed here.
            for (TechBillDetail  detail : activity.report.getTechBillDetails()) {
                if(detail.getBillType()>1)
                    continue;
                // Bills are loaded by id; a detail whose bill is not found is skipped.
                TechBill bill = activity.mDatabase.getTechBillModel().getTechBillById(detail.getTechBillId());
                if (bill != null) {
                    // Errors are caught per ticket, so one failed print does not stop the rest.
                    try {
                        PrinterUtils.printTechBill(bill, detail.getStatus() , false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.hideProcessing();
            activity.sync.set(false);

        }
    }

    /**
     * Prints the tech's brief listing from the bill list and report in one call.
     */
    private static class PrintBriefsTask extends AsyncTask<String, Object, Boolean> {

        private WeakReference<ReportRevenueDetail> mReference;

        PrintBriefsTask setmReference(ReportRevenueDetail activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return null;
            }

            try {
                // The connection is checked again on the background thread because the printer may
                // have dropped since the button was tapped.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(activity.getContext());
                }
                TechBillReport report = activity.report;
                List<TechBill> techBills = activity.techBills;
                if( report.getTechBillDetails().isEmpty()) return true; // do not print if there are no bill details
                PrinterUtils.printTechBriefs(activity.techNick, techBills, report);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.hideProcessing();
            activity.sync.set(false);
        }
    }


    /**
     * Shows a phone-number dialog and sends the summary by SMS. It shows a warning and stops when
     * the network status is offline.
     */
    private void smsSummary(final String mobilePhone) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off_sms));

            return;
        }

        // The flag guards building the dialog; it is cleared at the end of this method rather than
        // when the SMS is sent.
        if (sync.get()) return;
        sync.set(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Sms Dayend Summary");
        builder.setView(view);
        TextView textViewPopupPhone = (TextView) view.findViewById(R.id.textView1);
        textViewPopupPhone.setText("Enter phone number:");
        final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("777-888-9999");
        // Any stored number is shown formatted; an empty string leaves the hint visible.
        if (!mobilePhone.isEmpty()) {
            userInput.setText(AbstractFragment.formatMobilePhone(mobilePhone));
        }
        userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Twelve characters fit a formatted number such as 777-888-9999, that is ten digits and
        // two dashes.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher removes itself while reformatPhone2 edits the text, so those edits
                // don't call afterTextChanged again, then adds itself back.
                userInput.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    reformatPhone2(userInput, editable);
                }
                userInput.addTextChangedListener(this);
            }
        });
        final TextView textViewErrorMessage = (TextView) view.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        builder.setIcon(android.R.drawable.ic_menu_call)
                .setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard( userInput);
                    dialog.cancel();
                });
        final AlertDialog alert = builder.create();
        // When a number is already filled in, the soft keyboard stays hidden at first.
        if (userInput.getText().length() > 0) {
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        alert.getWindow().getAttributes();
        alert.show();
        // Replacing the button's listener keeps the dialog open on an invalid number so the error
        // text can be read; a valid one sends and closes it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Boolean wantToCloseDialog = true;
            String phone = userInput.getText().toString();
            if (AbstractFragment.isValidPhone(phone)) {
                hideSoftKeyboard( userInput);
                sendSMSTechBillReport(phone);
            } else {
                textViewErrorMessage.setText("Invalid Phone Number");
                wantToCloseDialog = false;
            }
            if (wantToCloseDialog)
                alert.dismiss();
        });
        sync.set(false);
    }

    private void sendSMSTechBillReport(String phone) {
        // This task uses execute(), so it runs on AsyncTask's serial executor, unlike the print
        // tasks.
        new SMSTechBillReportTask().setmReference(this).setMobile(phone).execute(this.report);
    }

    /**
     * Sends the report summary by SMS through the report model, passing the station's POS id, the
     * phone number and the tech nick.
     */
    private static class SMSTechBillReportTask extends AsyncTask<TechBillReport, Object, String> {

        private WeakReference<ReportRevenueDetail> mReference;
        /**
         * Set through setMobile before execute; used both for the request and for the success
         * message.
         */
        private String mobile;

        SMSTechBillReportTask setmReference(ReportRevenueDetail activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.showProcessing();
        }

        @Override
        protected String doInBackground(TechBillReport... reports) {
            ReportRevenueDetail activity = mReference.get();

            if (activity == null || !activity.isSafe()) {
                return null;
            }
            return activity.mDatabase.getReportModel().smsTechBillReport(activity.mDatabase.getStation().getPosId(), mobile, activity.techNick, reports[0]);
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.hideProcessing();
            // A null result, including one caused by a lost fragment reference, shows no message.
            if (message != null) {
                activity.showMessage("DayEnd Summary sent to " + mobile);
            }
        }

        SMSTechBillReportTask setMobile(String phone) {
            this.mobile = phone;
            return this;
        }
    }

    /**
     * Sets the sync flag before starting EmailTask; the task's onPostExecute clears it.
     */
    private void emailAllBills(TechBillReport report) {
        if (sync.get()) return;
        sync.set(true);
        new EmailTask().setmReference(this).execute(report);
    }

    /**
     * Sends all of the report's tickets to techEmail and shows the address the model returns.
     */
    private static class EmailTask extends AsyncTask<TechBillReport, Object, String> {
        private WeakReference<ReportRevenueDetail> mReference;

        EmailTask setmReference(ReportRevenueDetail activity) {
            this.mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.showProcessing();
        }

        @Override
        protected String doInBackground(TechBillReport... reports) {
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return null;
            }
            return activity.mDatabase.getReportModel().sendEmailTechBills(activity.techEmail, reports[0]);
        }

        @Override
        protected void onPostExecute(String email) {
            super.onPostExecute(email);
            ReportRevenueDetail activity = mReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }
            activity.hideProcessing();
            // No message is shown when the model returns null or an empty string.
            if (!TextUtils.isEmpty(email)) {
                activity.showMessage("Sent All Tickets to " + email);
            }
            activity.sync.set(false);
        }
    }

    /**
     * Binds the detail rows to the list and writes each summary label from the report's sums.
     */
    private void renderContents(TechBillReport report) {
        final ReportTechBillDetailAdapter adapter = new ReportTechBillDetailAdapter(getContext(), report.getTechBillDetails());
        adapter.setFragment(this);
        reportDetails.setAdapter(adapter);

        // Promotion and the three discount sums are added, e.g. 5 + 3 + 2 + 0 shows 10 in the
        // default format.
        double promoDisc = report.getPromotionSum() + report.getDiscountSum() + report.getDiscountCustSum()  + report.getDiscountByServiceSum();
        promoDiscSumLbl.setText(FormatUtils.dfReport.format(promoDisc));

        // When a promo or discount expense exists, the label becomes "expense | promo-discount
        // sum", with the second value in blue, e.g. expense 4 and sum 10 show "4 | 10".
        if(report.getPromoDiscExpenseSum() != 0) {
            double vPromo_Disc = report.getPromoDiscSum();
            double vPromo_Disc_Expense = report.getPromoDiscExpenseSum();
            promoDiscSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", FormatUtils.dfCurrency.format(vPromo_Disc_Expense), FormatUtils.df2.format(vPromo_Disc))));
        }

        paymentSumLbl.setText(FormatUtils.dfReport.format(report.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfReport.format(report.getDeductionSum()));
        commSumLbl.setText(FormatUtils.dfReport.format(report.getCommSum()));
        totalByServiceSumLbl.setText(FormatUtils.dfReport.format(report.getSubTotalSum()));
        tipSumLbl.setText(FormatUtils.dfReport.format(report.getTipSum()));
        // Tip after reduction is tip minus reduction, e.g. 20 - 5 gives 15.
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(report.getTipSum() - report.getTipReductionSum()));
        totalTechEarningsSumLbl.setText(FormatUtils.dfReport.format(report.getEarningSum()));
        stTotal.setText(FormatUtils.dfReport.format(report.getStTotalSum()));

        double vRewardExpense = report.getRewardsExpenseSum();
        double vRewardExpenseTech = report.getRewardsExpenseTechSum();
        // The blue amount is the total reward expense minus the tech's share, e.g. 12 - 4 gives "4
        // | 8" as currency, then a two-decimal value.
        double ptsAmount = vRewardExpense - vRewardExpenseTech;
        rewardExpenseSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", FormatUtils.dfCurrency.format(vRewardExpenseTech), FormatUtils.df2.format(ptsAmount))));
    }

    /**
     * Called from the list adapter to open one bill in a ReportTechBill popup that can reach back
     * to this dialog.
     */
    public void showTechBillDetail(final TechBill techBill, final TechBillDetail techBillDetail) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // With no fragment manager, the sync flag is cleared so later actions are not blocked.
        if (fm == null) {
            this.sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ReportTechBill popupFragment = new ReportTechBill();
        popupFragment.setReportRevenueDetail(this);
        // The bundle returned by getArguments() is reused, so the popup also gets this dialog's
        // own keys as well as "data" and "detail".
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        final String jsonData = new Gson().toJson(techBill);
        final String detailJSON = new Gson().toJson(techBillDetail);

        bundle.putString("data", jsonData);
        bundle.putString("detail", detailJSON);
        popupFragment.setArguments(bundle);
        popupFragment.show(ft, popupFragment.getClass().getSimpleName());
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Closes the parent's progress dialog if it is showing and clears its sync flag, so the
        // parent screen can react to taps again.
        if (reportRevenue != null) {
            if(reportRevenue.progressDialog != null && reportRevenue.progressDialog.isShowing()) {
                reportRevenue.progressDialog.dismiss();
            }
            reportRevenue.sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
