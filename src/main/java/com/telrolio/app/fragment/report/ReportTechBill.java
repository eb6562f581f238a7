/*
 * Shows one technician's share of a bill as a receipt dialog, with an option to print it. The
 * dialog reads a TechBill and a TechBillDetail from the JSON arguments "data" and "detail". It
 * fills the receipt rows for subtotal, discounts, promotion, commission, tip and each payment
 * method, and shows or hides each row from GeneralSetting flags and from whether the amount is
 * nonzero. The inherited sync flag stops a second tap from starting another print while one is
 * running. On dismiss, the parent ReportRevenueDetail's sync flag is cleared, so call
 * setReportRevenueDetail before showing the dialog if that reset is wanted.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

public class ReportTechBill extends AbstractDialogFragment {
    /**
     * Parent report whose sync flag is reset in onDismiss; when it is null, dismissing resets
     * nothing there.
     */
    private ReportRevenueDetail reportRevenueDetail;

    public void setReportRevenueDetail(ReportRevenueDetail reportRevenueDetail) {
        this.reportRevenueDetail = reportRevenueDetail;
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog when the fragment is not shown as one, and the window calls below
        // would then throw.
        if (getDialog() == null) return;
        // Thiết lập fullscreen
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Wrap-content sizing makes the window fit the receipt layout instead of its default
        // width.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is attached, which is why this runs
        // first, before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // With BOTTOM|END gravity, x and y are offsets from the end and bottom edges, so the
        // dialog sits 150 px from the end edge and 120 px above the bottom.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.x = 150;   // x position
        layoutParams.y = 120;   // y position

        getDialog().getWindow().setAttributes(layoutParams);
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // Both arguments must be present; a missing "data" or "detail" leaves a null model, and
        // the first getter call below then throws.
        TechBill techBill = new Gson().fromJson(getArguments().getString("data"), TechBill.class);

        TechBillDetail techDetail = new Gson().fromJson(getArguments().getString("detail"), TechBillDetail.class);

        View v = inflater.inflate(R.layout.fragment_report_tech_bill, container, false);

        NoScrollableGridView serviceList = (NoScrollableGridView) v.findViewById(R.id.serviceList);
        TextView textSubTotal = (TextView) v.findViewById(R.id.textSubTotal);
        TextView textDiscount = (TextView) v.findViewById(R.id.textDiscount);
        TextView textDiscountExpense = (TextView) v.findViewById(R.id.textDiscountExpense);
        TextView textPromotion = (TextView) v.findViewById(R.id.textPromotion);
        TextView textPromotionLabel = (TextView) v.findViewById(R.id.textPromotionLabel);
        TextView textDeduction = (TextView) v.findViewById(R.id.textDeduction);
        TextView textCommission = (TextView) v.findViewById(R.id.textCommission);
        TextView commission = (TextView) v.findViewById(R.id.commission);
        TextView textTip = (TextView) v.findViewById(R.id.textTip);
        TextView textTARcounter = (TextView) v.findViewById(R.id.textTARcounter);
        TextView textTotalPayment = (TextView) v.findViewById(R.id.textTotalPayment);
        TextView techEarning = (TextView) v.findViewById(R.id.techEarning);
        TextView textAddition = (TextView) v.findViewById(R.id.textAddition);
        TextView textPayment = (TextView) v.findViewById(R.id.textPayment);
        TextView techName = (TextView) v.findViewById(R.id.techName);
        TextView textBillNo = (TextView) v.findViewById(R.id.textBillNo);
        TextView textCash = (TextView) v.findViewById(R.id.textCash);
        TextView textCreditCard = (TextView) v.findViewById(R.id.textCreditCard);
        TextView textGiftCard = (TextView) v.findViewById(R.id.textGiftCard);
        TextView textOther = (TextView) v.findViewById(R.id.textOther);
        TextView textDebitCard = (TextView) v.findViewById(R.id.textDebitCard);
        TextView textCheck = (TextView) v.findViewById(R.id.textCheck);
        TextView textRedeemValue = (TextView) v.findViewById(R.id.textRedeemValue);
        TextView textTotalServices = (TextView) v.findViewById(R.id.textTotalServices);
        TextView rewardExpenseTech = (TextView) v.findViewById(R.id.rewardExpenseTech);
        TextView cashAmount = (TextView) v.findViewById(R.id.cashAmount);

        // The day-end setting alone decides whether the tech's cash amount row appears.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ((View) cashAmount.getParent()).setVisibility(View.VISIBLE);
            cashAmount.setText(FormatUtils.df2.format(techBill.getCashAmount()));
        } else {
            ((View) cashAmount.getParent()).setVisibility(View.GONE);
        }

        // Shows the tech's part of the rewards expense and the remainder: with rewardsExpense 10
        // and rewardsExpenseTech 4, the values are 4 and 6. The row appears only when the tech's
        // part is positive.
        rewardExpenseTech.setText(String.format("[%s | %s]", FormatUtils.df2.format(techBill.getRewardsExpenseTech()), FormatUtils.df2.format(techBill.getRewardsExpense() - techBill.getRewardsExpenseTech())));
        ((View) rewardExpenseTech.getParent()).setVisibility(techBill.getRewardsExpenseTech() > 0 ? View.VISIBLE : View.GONE);

        // A non-empty status marks an adjusted bill: the status text is shown and both payment
        // labels turn red. A null status would throw here.
        if (techDetail.getStatus().isEmpty()) textAddition.setVisibility(View.GONE);
        else {
            textPayment.setTextColor(Color.RED);
            textTotalPayment.setTextColor(Color.RED);
            textAddition.setVisibility(View.VISIBLE);
            textAddition.setText(techDetail.getStatus());
        }
        techName.setText(techBill.getTech().getNickName());
        // When a fix bill number exists, it appears in parentheses on a second line under the
        // regular bill number.
        if (TextUtils.isEmpty(techBill.getBill().getFixBillNo()))
            textBillNo.setText(FormatUtils.formatBillNo(techBill.getBill().getBillNo()));
        else
            textBillNo.setText(FormatUtils.formatBillNo(techBill.getBill().getBillNo()) + "\n(" + FormatUtils.formatBillNo(techBill.getBill().getFixBillNo()) + ")");

        // With deductions shown separately, a subtotal of 50 and a deduction of 5 display as 50
        // and -5. Otherwise the deduction row is hidden, the label changes and the subtotal shows
        // the net 45.
        if (generalSetting.getDisplayServiceDeductionTech()) {
            textSubTotal.setText(FormatUtils.dfCurrency.format(techBill.getSubTotal()));
            textDeduction.setText(FormatUtils.df2.format(-1 * techBill.getDeduction()));
        } else {
            textTotalServices.setText("Total Services A/D");
            ((View) textDeduction.getParent()).setVisibility(View.GONE);
            textSubTotal.setText(FormatUtils.dfCurrency.format(techBill.getSubTotal() - techBill.getDeduction()));
        }
        // Default text, which one of the three branches below then rewrites.
        textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscountCust() + techBill.getDiscount())));
        // The plain combined discount applies only when no part is a tech expense and some
        // discount exists.
        if (techBill.getDiscountExpense() == 0 && techBill.getDiscount() + techBill.getDiscountCust() > 0) {
            textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
        } else if (Math.round(techBill.getDiscountExpense() * 100) == Math.round((techBill.getDiscount() + techBill.getDiscountCust()) * 100)) {
            textDiscountExpense.setTextColor(Color.BLACK);
            textDiscountExpense.setText("Discount (Tech Expense)");
            textDiscount.setTextColor(Color.BLACK);
            textDiscount.setText(Html.fromHtml(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust()))));
        } else {
            // In this case the tech expense and the full discount differ, so both are shown: the
            // expense first and the combined discount in blue.
            textDiscountExpense.setText("Discount (Tech Expense)");
            textDiscountExpense.setTextColor(Color.BLACK);
            textDiscount.setText(Html.fromHtml(String.format("(%s |<font color='blue'> %s</font>)", FormatUtils.df2.format(techBill.getDiscountExpense()), FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust()))));
            textDiscount.setTextColor(Color.BLACK);
        }

        // A caption of the form "label#value", such as "Spring#10% off", splits into a label and
        // an HTML value with newlines turned into line breaks. Any other caption keeps the default
        // label wording and shows the amount with a minus sign.
        if (techBill.getPromotion() > 0) {
            String[] temp = techBill.getPromotionCaption().split("#");
            if (temp.length == 2) {
                String label = temp[0];
                String value = temp[1];
                textPromotionLabel.setText(label);
                textPromotion.setText(Html.fromHtml(value.replace("\n", "<br>")));
            } else {
                textPromotion.setText(String.format("%s%s", techBill.getPromotion() > 0 ? "-" : "", FormatUtils.df2.format(techBill.getPromotion())));
                textPromotionLabel.setText(String.format("Promotion (%s)", techBill.getPromotionCaption()));

            }

        }

        commission.setText(FormatUtils.df2.format(techBill.getEarning()));
        // The commission percentage is earning over the net of subtotal minus deduction: 30 earned
        // on a net of 50 gives 60, shown as "6/4". A net of zero gives a non-finite percentage.
        textCommission.setText(String.format("Commission (%s)", getEarningDisplay(techBill.getEarning() * 100 / (techBill.getSubTotal() - techBill.getDeduction()))));
        // Tip after reduction: a tip of 20 with a reduction of 2 leaves 18. The second figure is
        // nonzero only when the tip is paid at the counter, and then it scales by the unpaid share
        // of the check payout ratio.
        double tipRemaining = techBill.getTip() - techBill.getTipReduction();
        double tipRemainingOnCheck = techBill.isPayAtCounter() ? ((100 - techBill.getTipCheckPayoutRatio()) / 100) * tipRemaining : 0;
        textTARcounter.setText(Html.fromHtml(String.format("(%s | %s)", FormatUtils.df2.format(tipRemaining), FormatUtils.df2.format(tipRemainingOnCheck))));
        textTotalPayment.setText(FormatUtils.df2.format(techBill.getPayment()));
        techEarning.setText(FormatUtils.df2.format(techBill.getTotalEarning()));
        // These settings may be null, which counts as shown; only an explicit false hides the row.
        if (generalSetting.getShowCommission() != null && !generalSetting.getShowCommission())
            ((View) commission.getParent()).setVisibility(View.GONE);
        else ((View) commission.getParent()).setVisibility(View.VISIBLE);

        if (generalSetting.getShowTAR() != null && !generalSetting.getShowTAR())
            ((View) textTARcounter.getParent()).setVisibility(View.GONE);
        else ((View) textTARcounter.getParent()).setVisibility(View.VISIBLE);


        if (generalSetting.getShowTechEarning() != null && !generalSetting.getShowTechEarning())
            ((View) techEarning.getParent()).setVisibility(View.GONE);
        else ((View) techEarning.getParent()).setVisibility(View.VISIBLE);
        textTip.setText(FormatUtils.df2.format(techBill.getTip()));
        // This runs after the showTAR check on purpose, because turning off the tip line also
        // hides the TAR row whatever showTAR says.
        if (!generalSetting.getEnableTipLine()) {
            ((View) textTip.getParent()).setVisibility(View.GONE);
            ((View) textTARcounter.getParent()).setVisibility(View.GONE);
        }

        // Cash is net of change and compared in cents, so cash 20 with change 20 hides the row, as
        // does a float leftover under half a cent.
        if (Math.round((techBill.getBill().getCash() - techBill.getBill().getChange()) * 100) != 0) {
            textCash.setText(FormatUtils.dfCurrency.format(techBill.getBill().getCash() - techBill.getBill().getChange()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }

        if (techBill.getBill().getCreditCard() !=
                0) {
            // The card amount shows without the cd charge unless the bill is waived: 100 with cd 3
            // shows 97, or 100 when waived. The row appears whenever the raw card amount is
            // nonzero.
            textCreditCard.setText(FormatUtils.dfCurrency.format(techBill.getBill().getCreditCard() - (techBill.getBill().isWaive() ? 0 : techBill.getBill().getCd())));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }
        if (techBill.getBill().getDebitCard() !=
                0) {
            // Debit follows the same cd rule as credit.
            textDebitCard.setText(FormatUtils.dfCurrency.format(techBill.getBill().getDebitCard() - (techBill.getBill().isWaive() ? 0 : techBill.getBill().getCd())));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }
        // Gift card, other payment, redeemed amount and check are shown unchanged and tested with
        // exact nonzero comparison, unlike the cents-rounded cash test.
        if (techBill.getBill().getGiftCard() !=
                0) {
            textGiftCard.setText(FormatUtils.dfCurrency.format(techBill.getBill().getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }
        if (techBill.getBill().getOtherPayment() !=
                0) {
            textOther.setText(FormatUtils.dfCurrency.format(techBill.getBill().getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
        }
        if (techBill.getBill().getRedeemedAmt() !=
                0) {
            textRedeemValue.setText(FormatUtils.dfCurrency.format(techBill.getBill().getRedeemedAmt()));
            ((View) textRedeemValue.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textRedeemValue.getParent()).setVisibility(View.GONE);
        }
        if (techBill.getBill().getCheckAmount() !=
                0) {
            textCheck.setText(FormatUtils.dfCurrency.format(techBill.getBill().getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }


        // Each bill detail becomes a Service carrying only price, deduction, name and id, which is
        // all the receipt adapter is given.
        List<Service> services = new ArrayList<>();
        for (BillDetail detail : techBill.getDetails()) {
            Service service = new Service();
            service.setSalePrice(detail.getServicePrice());
            service.setDeduction(detail.getDeduction());
            service.setName(detail.getServiceName());
            service.setId(detail.getServiceId());
            services.add(service);
        }

        ServiceReceiptAdapter adapter = new ServiceReceiptAdapter(getContext(), services);
        serviceList.setAdapter(adapter);

        Button btnPrint = v.findViewById(R.id.btnPrint);
        setButtonEffect(btnPrint, R.color.color_green);
        // The click handler checks the printer connection first. It proceeds only when the sync
        // flag is clear and sets that flag before printing, so repeated taps during a print are
        // ignored.
        btnPrint.setOnClickListener(view -> {
            try {
                if (PrinterFactory.checkConnection()) {
                    if (!sync.get()) {
                        sync.set(true);
                        showProcessing();
                        // The connection is checked a second time and the printer re-initialized
                        // if it dropped after the outer check.
                        if (!PrinterFactory.checkConnection()) {
                            PrinterFactory.initialize(getContext());
                        }
                        // The finally block clears sync and closes the progress dialog even if
                        // printing throws. The exception then reaches the outer catch, which shows
                        // PRINT FAILED.
                        try {
                            PrinterUtils.printTechBill(techBill, techDetail.getStatus(), false);
                        } finally {
                            sync.set(false);
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }
                } else {
                    // The connection is checked before sync is touched, so a disconnected printer
                    // leaves the flag unchanged.
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The parent's flag is cleared before the normal dismissal runs; with no parent set, this
        // step is skipped.
        if (reportRevenueDetail != null)
            reportRevenueDetail.sync.set(false);
        super.onDismiss(dialog);
    }


    /**
     * Turns a commission percentage into a tech/house split out of ten. Because the percentage is
     * truncated to a whole number, 62.5 becomes 62 and shows as 6.2 and 3.8, while 60 shows as
     * "6/4".
     */
    public static String getEarningDisplay(double aDouble) {
        // Whole-number percentage (integer division of the rounded value)
        double value = Math.round(aDouble * 100) / 100;
        // Multiples of ten give whole tenths on both sides, so they use the no-decimal format;
        // every other value uses one decimal.
        if (value % 10 == 0) {
            return String.format("%s/%s", FormatUtils.df0.format(value / 10), FormatUtils.df0.format(10 - (value / 10)));
        } else {
            return String.format("%s/%s", FormatUtils.df1.format(value / 10), FormatUtils.df1.format(10 - (value / 10)));
        }

    }

}
