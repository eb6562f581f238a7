/*
 * Shows one technician's bills and totals in a centred dialog and lets the user print them. The
 * report, bill list and technician arrive as JSON strings in the fragment arguments under
 * "report", "techBills" and "tech". onCreateView fills a list and a set of total rows from them,
 * and general settings decide which rows show. Three print buttons share the inherited sync flag
 * so that only one print runs at a time: the summary prints inline, while brief and both-prints
 * run as background tasks whose onPostExecute clears the flag. Dismissing the dialog clears the
 * parent screen's own flag and progress dialog.
 */
package com.telrolio.app.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportTechBillFullAdapter;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentMainScreenDetail extends AbstractDialogFragment {

    /**
     * List that renderDetails fills with one row per bill; it must be found before renderDetails
     * is called.
     */
    private ListView reportDetails;

    /**
     * Set from the "tech" argument in onCreateView; the title and all three print paths read it.
     */
    private String techNick = "";
    private String techEmail = "";
    /**
     * Deserialized in onCreateView and read later by the click handlers and both background tasks,
     * which also rely on the totalCash value set in onCreateView.
     */
    private TechBillReport report;
    private List<TechBill> techBills;
    /**
     * Set from outside through setParentFragment; onDismiss uses it to release the parent's
     * progress dialog and sync flag.
     */
    private FragmentMainScreen parentFragment;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the dialog window at 1200 by 800 pixels each time it starts, overriding the
            // layout's own size.
            getDialog().getWindow().setLayout(1200, 800);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The title bar is dropped here, before the returned view becomes the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = 0;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.fragment_main_screen_tech_detail, container, false);
        reportDetails = view.findViewById(R.id.reportDetails);
        TextView titleView = view.findViewById(R.id.reportDetailTitle);

        TextView textTotalServices = view.findViewById(R.id.textTotalServices);
        TextView totalServices = view.findViewById(R.id.totalServices);
        TextView serviceDeduction = view.findViewById(R.id.serviceDeduction);
        TextView totalTips = view.findViewById(R.id.totalTips);
        TextView commission = view.findViewById(R.id.commission);
        TextView cashAmount = view.findViewById(R.id.cashAmount);
        TextView commRates = view.findViewById(R.id.commRates);
        TextView tarAtCounter = view.findViewById(R.id.tarAtCounter);
        TextView techEarning = view.findViewById(R.id.techEarning);
        TextView textDiscount = view.findViewById(R.id.textDiscount);
        TextView textDiscountExpense = view.findViewById(R.id.textDiscountExpense);
        TextView rewardExpenseTech = view.findViewById(R.id.rewardExpenseTech);

        // get arguments
        report = new Gson().fromJson(getArguments().getString("report"), TechBillReport.class);
        // A TypeToken keeps the List<TechBill> element type, so Gson builds TechBill objects
        // instead of generic maps.
        techBills = new Gson().fromJson(getArguments().getString("techBills"), new TypeToken<List<TechBill>>() {
        }.getType());
        renderDetails(techBills);
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // When deductions are shown, services and deduction are separate rows, with the deduction
        // negated (20 shows as -20). Otherwise one net row replaces both, for example 200 - 20 =
        // 180, and the deduction row is hidden.
        if (generalSetting.getDisplayServiceDeductionTech()) {
            totalServices.setText(FormatUtils.dfCurrency.format(report.getSubTotalSum()));
            serviceDeduction.setText(FormatUtils.dfCurrency.format(report.getDeductionSum() * -1));
        } else {
            totalServices.setText(FormatUtils.dfCurrency.format(report.getSubTotalSum() - report.getDeductionSum()));
            textTotalServices.setText("Total Services A/D");
            ((View) serviceDeduction.getParent()).setVisibility(View.GONE);
        }
        // Shows the technician's share of rewards expense, then the remainder. With a sum of 10
        // and a tech part of 4, this gives "[4 | 6]" in df2 format.
        rewardExpenseTech.setText(String.format("[%s | %s]", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum())));
        // A zero promo discount shows "--" and any other value shows negated.
        textDiscount.setText(report.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.dfCurrency.format(report.getPromoDiscExpenseSum() * -1));
        totalTips.setText(FormatUtils.dfCurrency.format(report.getTipSum()));
        commission.setText(FormatUtils.dfCurrency.format(report.getCommSum()));
        // The commission rate is a percentage of net services. Subtotal 200, deduction 20 and
        // commission 54 give 54 * 100 / 180 = 30. A zero net short-cuts to 0 so the division never
        // runs on zero.
        commRates.setText(String.format("Commission (%s)", ReportTechBill.getEarningDisplay((report.getSubTotalSum() - report.getDeductionSum()) == 0 ? 0 : report.getCommSum() * 100 / (report.getSubTotalSum() - report.getDeductionSum()))));
        // The first value is tips after tip reductions, for example 30 - 3 = 27; the second is the
        // TAR-at-counter sum.
        tarAtCounter.setText(String.format("%s | %s", FormatUtils.dfCurrency.format(report.getTipSum() - report.getTipReductionSum()), FormatUtils.df2.format(report.getTarAtCounterSum())));
        techEarning.setText(FormatUtils.dfCurrency.format(report.getEarningSum()));

        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // A null setting counts as "show"; only an explicit false hides the row. The same rule
        // applies to TAR and tech earning below.
        if (setting.getShowCommission() != null && !setting.getShowCommission()) {
            ((View) commission.getParent()).setVisibility(View.GONE);
        } else {
            ((View) commission.getParent()).setVisibility(View.VISIBLE);
        }

        if (setting.getShowTAR() != null && !setting.getShowTAR()) {
            ((View) tarAtCounter.getParent()).setVisibility(View.GONE);
        } else {
            ((View) tarAtCounter.getParent()).setVisibility(View.VISIBLE);
        }

        if (setting.getShowTechEarning() != null && !setting.getShowTechEarning()) {
            ((View) techEarning.getParent()).setVisibility(View.GONE);
        } else {
            ((View) techEarning.getParent()).setVisibility(View.VISIBLE);

        }

        Tech tech = new Gson().fromJson(getArguments().getString("tech"), Tech.class);
        techNick = tech.getNickName();
        techEmail = tech.getEmail();
        titleView.setText(String.format("%s transaction details", techNick));
        // Cash is re-summed from the bills rather than taken from the report; a null list leaves
        // it at 0. The result is stored on the report, so the cash row and the printers use it.
        double cash = 0;
        if (techBills != null)
            for (TechBill bill : techBills) {
                cash += bill.getCashAmount();
            }
        report.setTotalCash(cash);
        Button btnPrintSummary = (Button) view.findViewById(R.id.btnPrintSummary);
        setButtonEffect(btnPrintSummary, R.color.color_green);
        btnPrintSummary.setOnClickListener(v -> {
            // Nothing is printed when there are no detail lines; a null report also stops here.
            if (report == null || report.getTechBillDetails().size() <= 0) {
                return;
            }
            // The flag is checked and set in two steps on the UI thread, which is where click
            // handlers run.
            if (!sync.get()) {
                sync.set(true);
                // Initialization is attempted once, and the connection is then checked again
                // before printing.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }
                if (PrinterFactory.checkConnection()) {
                    try {
                        // Unlike the other two buttons, this print runs on the UI thread, so the
                        // flag can be cleared straight after it returns.
                        PrinterUtils.printTechDailySummary(mDatabase.getGeneralSettingModel().getGeneralSetting(), report, techNick);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                }
                sync.set(false);
            }
        });

        Button btnPrintBrief = (Button) view.findViewById(R.id.btnPrintBrief);
        setButtonEffect(btnPrintBrief, R.color.color_green);
        btnPrintBrief.setOnClickListener(v -> {
            if (report != null && report.getTechBillDetails().size() > 0) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }
                if (PrinterFactory.checkConnection()) {
                    // The print runs as a background task; the task's onPostExecute clears sync
                    // once it finishes.
                    printBrief();
                } else {
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                    // No task was started on this path, so the flag has to be released here or the
                    // buttons would stay locked.
                    sync.set(false);
                }
            }
        });

        Button btnPrintBoth = (Button) view.findViewById(R.id.btnPrintBoth);
        setButtonEffect(btnPrintBoth, R.color.color_green);
        btnPrintBoth.setOnClickListener(v -> {
            if (report != null && report.getTechBillDetails().size() > 0) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }
                if (PrinterFactory.checkConnection()) {
                    // The task's onPostExecute clears sync when it finishes, in the same way as
                    // the brief print.
                    printBriefSum();
                } else {
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                    sync.set(false);
                }
            }
        });

        // A disabled tip line hides the tips and TAR rows even if showTAR allowed TAR earlier,
        // because this check runs later.
        if (!generalSetting.getEnableTipLine()) {
            ((View) totalTips.getParent()).setVisibility(View.GONE);
            ((View) tarAtCounter.getParent()).setVisibility(View.GONE);
            totalTips.setVisibility(View.GONE);
        }
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ((View) cashAmount.getParent()).setVisibility(View.VISIBLE);
            // Uses the totalCash that was summed from the bills above.
            cashAmount.setText(FormatUtils.df2.format(report.getTotalCash()));
        } else {
            ((View) cashAmount.getParent()).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Starts the brief print on the thread pool; the weak reference must be set before execute
     * because onPreExecute reads it.
     */
    private void printBrief() {
        PrintBriefsTask printBriefsTask = new PrintBriefsTask();
        printBriefsTask.setmReference(this);
        printBriefsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void printBriefSum() {
        PrintBriefsSumTask printBriefsSumTask = new PrintBriefsSumTask();
        printBriefsSumTask.setmReference(this);
        printBriefsSumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setParentFragment(FragmentMainScreen parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Binds the deserialized bills to the list; it runs before the totals are filled in.
     */
    private void renderDetails(List<TechBill> listDetails) {
        ReportTechBillFullAdapter adapter = new ReportTechBillFullAdapter(getContext(), listDetails);
        reportDetails.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null parent skips the release step, and the dialog still closes through super.
        if (parentFragment != null) {
            if (parentFragment.progressDialog != null && parentFragment.progressDialog.isShowing()) {
                parentFragment.progressDialog.dismiss();
            }
            // This is the parent screen's own flag, which is separate from the sync flag this
            // dialog uses for printing.
            parentFragment.sync.set(false);
        }
        super.onDismiss(dialog);
    }

    /**
     * Prints both the summary and the briefs in the background. It holds only a weak reference, so
     * a pending print does not keep a closed fragment alive.
     */
    private static class PrintBriefsSumTask extends AsyncTask<String, Object, Boolean> {

        private WeakReference<FragmentMainScreenDetail> mReference;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentMainScreenDetail reference = mReference.get();
            // When the fragment is gone or unusable, no processing view is shown.
            if (reference == null || !reference.isSafe()) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            FragmentMainScreenDetail reference = mReference.get();
            if (reference == null || !reference.isSafe()) {
                // Returning null is not treated as a failure: onPostExecute only toasts on
                // Boolean.FALSE.
                return null;
            }

            try {
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(reference.getContext());
                }
                TechBillReport report = reference.report;
                List<TechBill> techBills = reference.techBills;
                // An empty report counts as success and prints nothing.
                if (report.getTechBillDetails().isEmpty()) {
                    return true;
                }
                PrinterUtils.printSumAndBriefs(reference.techNick, techBills, report);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreenDetail reference = mReference.get();
            if (reference == null) {
                return;
            }
            // The flag is released before the isSafe check, so an unusable fragment does not leave
            // the print buttons locked.
            reference.sync.set(false);
            if (!reference.isSafe()) {
                return;
            }
            // The processing view is hidden only while the fragment is still usable.
            reference.hideProcessing();
            if (Boolean.FALSE.equals(aBoolean)) {
                Toast.makeText(reference.getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Returns the task itself so the call can be chained; it must run before execute.
         */
        PrintBriefsSumTask setmReference(FragmentMainScreenDetail reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }
    }

    /**
     * Same flow as PrintBriefsSumTask, but it prints only the technician briefs.
     */
    private static class PrintBriefsTask extends AsyncTask<String, Object, Boolean> {

        private WeakReference<FragmentMainScreenDetail> mReference;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentMainScreenDetail reference = mReference.get();
            if (reference == null || !reference.isSafe()) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            FragmentMainScreenDetail reference = mReference.get();
            // A missing or unusable fragment gives null, and onPostExecute then shows no failure
            // toast.
            if (reference == null || !reference.isSafe()) {
                return null;
            }

            try {
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(reference.getContext());
                }
                TechBillReport report = reference.report;
                List<TechBill> techBills = reference.techBills;
                // Empty detail lines end the task as a success without printing.
                if (report.getTechBillDetails().isEmpty()) {
                    return true;
                }
                PrinterUtils.printTechBriefs(reference.techNick, techBills, report);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreenDetail reference = mReference.get();
            if (reference == null) {
                return;
            }
            // The flag is cleared even when the fragment is no longer usable, so a later instance
            // sharing it is not blocked.
            reference.sync.set(false);
            if (!reference.isSafe()) {
                return;
            }
            reference.hideProcessing();
            if (Boolean.FALSE.equals(aBoolean)) {
                Toast.makeText(reference.getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Must be called before executeOnExecutor, because onPreExecute dereferences mReference.
         */
        PrintBriefsTask setmReference(FragmentMainScreenDetail reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }
    }

}
