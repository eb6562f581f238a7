/*
 * Renders one tech receipt per TechBill for the tip-adjust screen, and for other screens when no
 * tip-adjust fragment is set. For each row it writes the bill header, its service list, the totals
 * and discounts, the promotion, commission earning, tip after reduction and payment, and it shows
 * or hides rows based on the general settings held in LocalDatabase. When FragmentFixTicketAdjTip
 * is set, rows also take typed tip amounts. The OK handler checks the tips entered across the
 * whole list against the summary tip and then asks the fragment to recompute the remaining tip and
 * re-render. The static view holder keeps the layout's default labels and colours so that recycled
 * rows can be put back to them.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentFixTicketAdjTip;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

/**
 * The list passed in is the adapter's own backing list, and the tip-entry logic walks it to total
 * the tips entered on every row.
 */
public class TechBillAdapter extends ArrayAdapter<TechBill> {
    private Context context;
    private List<TechBill> list;
    private FragmentFixTicketAdjTip fragmentFixTicketAdjTip;

    private LayoutInflater inflater;
    public void setFragmentFixTicketAdjTip(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
        this.fragmentFixTicketAdjTip = fragmentFixTicketAdjTip;
    }
    public TechBillAdapter(Context context, int resouce, List<TechBill> list) {
        super(context, resouce, list);
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled through the holder in the view tag, so every field changed for one
        // bill below must be set again for the next bill; this is why defaults are restored in the
        // else branches.
        final TechBillVH vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_tech_bill, parent, false);
            vh = new TechBillVH(convertView);
            convertView.setTag(vh);
        } else {
            vh = (TechBillVH) convertView.getTag();
        }

        final TechBill techBill = getItem(position);
        final GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        vh.techName.setText(String.format("#%s | %s", FormatUtils.formatBillNo(techBill.getBill().getBillNo()), techBill.getTech().getNickName()));
        vh.techCommission.setText(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(techBill.getTech().getCommissionRate())));
        vh.receiptDate.setText(DateUtil.formatDate(techBill.getDate(), "MM/dd | hh:mm a"));
        vh.serviceList.setAdapter(new ServiceFixAdapter(context, techBill.getDetails()));
        if (generalSetting.getDisplayServiceDeductionTech()){
            vh.textSubTotal.setText(FormatUtils.dfCurrency.format(techBill.getSubTotal()));
            // The deduction is shown negated next to the gross subtotal.
            vh.textDeduction.setText(FormatUtils.df2.format(techBill.getDeduction() * -1));
        } else {
            vh.textTotalServices.setText("Total Services A/D");
            ((View)vh.textDeduction.getParent()).setVisibility(View.GONE);
            // When deductions are not shown separately, the subtotal is shown net of deduction and
            // the deduction row is hidden.
            vh.textSubTotal.setText(FormatUtils.dfCurrency.format(techBill.getSubTotal() - techBill.getDeduction()));
        }
        vh.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format((techBill.getDiscount() + techBill.getDiscountCust()))));

        // With no tech expense and a positive discount, the layout's default label and colours are
        // restored. Equal amounts, compared in whole cents, show a single figure under the
        // tech-expense label. Any other case shows the expense and then the full discount in blue.
        // For example, an expense of 0 and a discount of 0 round equal, so that bill takes the
        // second branch.
        if (techBill.getDiscountExpense() == 0 && (techBill.getDiscount() + techBill.getDiscountCust()) > 0){
            vh.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format((techBill.getDiscount() + techBill.getDiscountCust()))));
            vh.textDiscountExpense.setText(vh.defaultDiscountExpenseLabel);
            vh.textDiscountExpense.setTextColor(vh.defaultDiscountExpenseColor);
            vh.textDiscount.setTextColor(vh.defaultDiscountColor);
        } else if (Math.round(techBill.getDiscountExpense() * 100) == Math.round((techBill.getDiscount() + techBill.getDiscountCust()) * 100)){
            vh.textDiscountExpense.setTextColor(Color.BLACK);
            vh.textDiscountExpense.setText("Discount (Tech Expense)");
            vh.textDiscount.setTextColor(Color.BLACK);
            vh.textDiscount.setText(Html.fromHtml(String.format("(%s)", FormatUtils.df2.format((techBill.getDiscount() + techBill.getDiscountCust())))));
        } else {
            vh.textDiscountExpense.setText("Discount (Tech Expense)");
            vh.textDiscountExpense.setTextColor(Color.BLACK);
            Double discount = (techBill.getDiscount() + techBill.getDiscountCust());
            vh.textDiscount.setText(Html.fromHtml(String.format("(%s |<font color='blue'> %s</font>)", FormatUtils.df2.format(techBill.getDiscountExpense()), FormatUtils.df2.format(discount))));
            vh.textDiscount.setTextColor(Color.BLACK);
        }

        if (techBill.getPromotion() > 0){
            // A caption with exactly one '#' is split into a label and an HTML description with
            // newlines turned into line breaks; any other caption goes into the label, with the
            // amount shown as negative.
            String[] promotion = techBill.getPromotionCaption().split("#");
            if (promotion.length == 2){
                String title = promotion[0];
                String description = promotion[1];
                vh.textPromotionLabel.setText(title);
                vh.textPromotion.setText(Html.fromHtml(description.replace("\n", "<br>")));
            } else {
                vh.textPromotion.setText(((techBill.getPromotion() > 0) ? "-" : "") + FormatUtils.df2.format(techBill.getPromotion()));
                vh.textPromotionLabel.setText(String.format("Promotion (%s)", techBill.getPromotionCaption()));
            }
        } else {
            vh.textPromotionLabel.setText(vh.defaultPromotionLabel);
            vh.textPromotion.setText(vh.defaultPromotion);
        }

        // Earning is recomputed and written back to the bill on every render: for example, a
        // subtotal of 100, a deduction of 10 and a rate of 40 give (100 − 10) × 40 / 100 = 36.
        techBill.setEarning(((techBill.getSubTotal() - techBill.getDeduction()) * techBill.getTech().getCommissionRate()) / 100);

        vh.textEarning.setText(FormatUtils.df2.format(techBill.getEarning()));

        // A null setting counts as shown; only an explicit false hides the row. The same holds for
        // the TAR and tech-earning rows.
        if (generalSetting.getShowCommission() != null && !generalSetting.getShowCommission()){
            ((View) vh.textEarning.getParent()).setVisibility(View.GONE);
        } else {
            ((View) vh.textEarning.getParent()).setVisibility(View.VISIBLE);
        };

        if (generalSetting.getShowTAR() != null && !generalSetting.getShowTAR()){
            ((View) vh.textTARcounter.getParent()).setVisibility(View.GONE);
        } else {
            ((View) vh.textTARcounter.getParent()).setVisibility(View.VISIBLE);
        }

        if (generalSetting.getShowTechEarning() != null && !generalSetting.getShowTechEarning()){
            ((View) vh.totalTechEarning.getParent()).setVisibility(View.GONE);
        } else {
            ((View) vh.totalTechEarning.getParent()).setVisibility(View.VISIBLE);
        }

        vh.textTip.setText(FormatUtils.df2.format(techBill.getTip()));
        // The reduction is stored on the bill only when the tech has a rate; otherwise the bill
        // keeps whatever reduction it already held. For example, a tip of 20 at a 10 rate gives a
        // reduction of 2 and a TAR of 18.
        if (techBill.getTech().getTipReduction() != null)
            techBill.setTipReduction((techBill.getTip() * techBill.getTech().getTipReduction()) / 100);

        // Tip after reduction (TAR); adjusted tips use the tech's reduction rate directly
        double tipAfterReduction = (techBill.getTip() - techBill.getTipReduction());

        if (techBill.isAdjTip() && techBill.getTech().getTipReduction() != null) {
            tipAfterReduction = ((techBill.getTip() * (100 - techBill.getTech().getTipReduction())) / 100);
        }
        double tipPaidAtCounter = 0d;
        if (techBill.isPayAtCounter()) {
            // Only the share of the TAR not covered by the check payout ratio is shown as paid at
            // the counter; bills not paid at the counter show 0.
            tipPaidAtCounter = tipAfterReduction * ((100 - techBill.getTipCheckPayoutRatio()) / 100);
        }
        vh.textTARcounter.setText(
                Html.fromHtml(String.format("(%s | %s)",
                        FormatUtils.df2.format(tipAfterReduction),
                        FormatUtils.df2.format(tipPaidAtCounter))));


        double payment = techBill.getPayment();
        //set payment tip and calculate from enter tip
        if (techBill.isAdjTip())
            payment = techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscount() - techBill.getDiscountCust()+ techBill.getTip();
        vh.textTotalPayment.setText(FormatUtils.df2.format(payment));
        vh.totalTechEarning.setText(FormatUtils.df2.format(techBill.getTotalEarning()));

        // Shows the tech's share of the rewards expense and the remainder of the total; the row is
        // visible only when the tech's share is positive.
        String reward = String.format("[%s | %s]", FormatUtils.df2.format(techBill.getRewardsExpenseTech()), FormatUtils.df2.format(techBill.getRewardsExpense() - techBill.getRewardsExpenseTech()));
        vh.rewardExpenseTech.setText(reward);
        ((View) vh.rewardExpenseTech.getParent()).setVisibility(techBill.getRewardsExpenseTech() > 0 ? View.VISIBLE : View.GONE);
        // Each bind resets the row to display mode, so an edit left open on a recycled view does
        // not carry over to another bill.
        vh.editTip.setText("");
        vh.editTip.setVisibility(View.GONE);
        vh.btnOk.setVisibility(View.GONE);
        vh.textTip.setVisibility(View.VISIBLE);
        vh.btnEnterTip.setVisibility(View.VISIBLE);
        vh.btnEnterTip.setOnClickListener(view -> {
            vh.editTip.setVisibility(View.VISIBLE);
            vh.btnOk.setVisibility(View.VISIBLE);
            vh.textTip.setVisibility(View.GONE);
            vh.editTip.requestFocus();
        });

        // Callers reach this handler only when the fragment is set, because Enter Tip is hidden
        // below otherwise.
        vh.btnOk.setOnClickListener(view -> {
            if (!vh.editTip.getText().toString().isEmpty() && vh.editTip.getText().toString().trim().length() > 0){
                // The tip is zeroed before totalling, so a re-entry on this row replaces its old
                // amount instead of adding to it.
                techBill.setTip(0D);
                double totalTipEnter = 0D;
                double countEnterTip = 0;
                for (final TechBill tempTechBill : list) {
                    if (tempTechBill.isEnterTip()){
                        totalTipEnter += tempTechBill.getTip();
                        countEnterTip += 1;
                    }
                }
                // If every row already has an entered tip, all entries are cleared and counting
                // starts over.
                if (countEnterTip == list.size()){
                    for (final TechBill tempTechBill : list) {
                        tempTechBill.setEnterTip(false);
                        tempTechBill.setTip(0d);
                    }
                    countEnterTip = 0;
                    totalTipEnter = 0D;
                }
                double tipCompare = countEnterTip != 0 ? totalTipEnter : 0D;
                double currentTip = NumberUtil.parseDouble(vh.editTip.getText().toString());
                // Entries may not exceed the summary tip. For example, with a summary tip of 30
                // and 20 already entered, entering 15 gives 35 > 30, so a warning is shown and
                // this row's tip stays 0.
                if (tipCompare + currentTip > fragmentFixTicketAdjTip.getSummary().getTip()) {
                    fragmentFixTicketAdjTip.showWarningMessageForEnterTip();
                }
                else {
                    techBill.setTip(currentTip);
                    techBill.setEnterTip(true);
                }
            }

            // These two calls run whether or not an amount was accepted, so the screen always
            // re-renders after OK.
            fragmentFixTicketAdjTip.setRemainingTip();
            fragmentFixTicketAdjTip.renderTechReceipts();
        });

        if (fragmentFixTicketAdjTip == null)
            vh.btnEnterTip.setVisibility(View.GONE);

        if (list.size() == 1)
            vh.btnEnterTip.setVisibility(View.GONE);

        vh.btnEvenByTech.setOnClickListener(v -> fragmentFixTicketAdjTip.evenTipByTech());

        vh.btnEvenByAmount.setOnClickListener(v -> fragmentFixTicketAdjTip.evenTipByAmount());

        if (fragmentFixTicketAdjTip != null){
            // The even-split buttons appear only on the first row, and only when there are two or
            // more bills and the summary tip is at least one cent.
            if (list.size() == 1 ||  Math.round(fragmentFixTicketAdjTip.getSummary().getTip() * 100) == 0){
                vh.btnEvenByAmount.setVisibility(View.GONE);
                vh.btnEvenByTech.setVisibility(View.GONE);
            } else {
                if (position == 0){
                    if (generalSetting.getEvenByAmount() != null && generalSetting.getEvenByAmount())
                        vh.btnEvenByAmount.setVisibility(View.VISIBLE);

                    if (generalSetting.getEvenByTech() != null && generalSetting.getEvenByTech()) {
                        vh.btnEvenByTech.setVisibility(View.VISIBLE);
                    }
                    else {
                        // With even-by-tech turned off, the even-by-amount button is widened to
                        // the full row with a fixed height of 70 pixels.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 70);
                        params.setMargins(10, 0, 10, 0);
                        vh.btnEvenByAmount.setLayoutParams(params);
                    }
                } else {
                    vh.btnEvenByAmount.setVisibility(View.GONE);
                    vh.btnEvenByTech.setVisibility(View.GONE);
                }
            }
        }

        // This runs after the TAR visibility setting above, so a disabled tip line hides the TAR
        // row even when TAR display is turned on.
        if (!generalSetting.getEnableTipLine()) {
            ((View) vh.editTip.getParent()).setVisibility(View.GONE);
            ((View) vh.textTARcounter.getParent()).setVisibility(View.GONE);
        }

        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
            ((View) vh.cashAmount.getParent()).setVisibility(View.VISIBLE);
            vh.cashAmount.setText(FormatUtils.df2.format(techBill.getCashAmount()));
        } else {
            ((View) vh.cashAmount.getParent()).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's views together with the label text and colours read from the freshly inflated
     * layout, before any bill is bound to it.
     */
    static class TechBillVH {
        final TextView techName;
        final TextView techCommission;
        final TextView receiptDate;
        final NoScrollableGridView serviceList;
        final TextView textTotalServices;
        final TextView textSubTotal;
        final TextView textPromotionLabel;
        final TextView textPromotion;
        final TextView textDiscountExpense;
        final TextView textDiscount;
        final TextView textDeduction;
        final TextView textEarning;
        final TextView textTARcounter;
        final TextView textTip;
        final EditText editTip;
        final Button btnEnterTip;
        final Button btnOk;
        final TextView textTotalPayment;
        final TextView totalTechEarning;
        final TextView cashAmount;
        final TextView rewardExpenseTech;
        final LinearLayout btnEvenByAmount;
        final LinearLayout btnEvenByTech;
        final CharSequence defaultDiscountExpenseLabel;
        final int defaultDiscountExpenseColor;
        final int defaultDiscountColor;
        final CharSequence defaultPromotionLabel;
        final CharSequence defaultPromotion;

        private TechBillVH(final View view) {
            cashAmount = view.findViewById(R.id.cashAmount);
            rewardExpenseTech = view.findViewById(R.id.rewardExpenseTech);
            btnEvenByAmount = view.findViewById(R.id.btnEvenByAmount);
            btnEvenByTech = view.findViewById(R.id.btnEvenByTech);
            btnEvenByAmount.setVisibility(View.GONE);
            btnEvenByTech.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(btnEvenByAmount, R.color.color_teal);
            AbstractFragment.setButtonEffect(btnEvenByTech, R.color.color_teal);

            techName = view.findViewById(R.id.techName);
            techCommission = view.findViewById(R.id.techCommission);
            receiptDate = view.findViewById(R.id.receipt_date);
            serviceList = view.findViewById(R.id.serviceList);
            textTotalServices = view.findViewById(R.id.textTotalServices);
            textSubTotal = view.findViewById(R.id.textSubTotal);
            textPromotionLabel = view.findViewById(R.id.textPromotionLabel);
            textPromotion = view.findViewById(R.id.textPromotion);
            textDiscountExpense = view.findViewById(R.id.textDiscountExpense);
            textDiscount = view.findViewById(R.id.textDiscount);
            textDeduction = view.findViewById(R.id.textDeduction);
            // These are read before any bind changes the views, so they hold the layout's own
            // values that getView restores.
            defaultDiscountExpenseLabel = textDiscountExpense.getText();
            defaultDiscountExpenseColor = textDiscountExpense.getCurrentTextColor();
            defaultDiscountColor = textDiscount.getCurrentTextColor();
            defaultPromotionLabel = textPromotionLabel.getText();
            defaultPromotion = textPromotion.getText();
            textEarning = view.findViewById(R.id.textEarning);
            textTARcounter = view.findViewById(R.id.textTARcounter);
            textTip = view.findViewById(R.id.textTip);
            textTip.setVisibility(View.VISIBLE);

            editTip = view.findViewById(R.id.editTip);
            editTip.setVisibility(View.GONE);
            // Focus does not bring up the system soft keyboard.
            editTip.setShowSoftInputOnFocus(false);
            // Reformats typed input as an amount with two decimal places
            editTip.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A trailing '.' is stripped at once. Any other input is read as a count of
                    // cents: 1, 2 or 3 decimal digits are scaled by 10, 100 or 1000, and the
                    // result is divided by 100. For example, typing a digit onto "1.23" gives
                    // "1.234", which becomes 1234 cents, shown as 12.34.
                    if (s.toString().length() > 0) {
                        String check = s.toString().substring(s.toString().length() - 1);
                        if (check.equals(".")) {
                            editTip.setText(editTip.getText().toString().substring(0, s.toString().length() - 1));
                            editTip.setSelection(editTip.getText().toString().length());
                        } else {
                            // The listener is detached while the text is replaced; otherwise
                            // setText would fire afterTextChanged again from inside itself.
                            editTip.removeTextChangedListener(this);
                            long temp = Math.round(NumberUtil.parseDouble(s.toString()));
                            if (s.toString().contains(".")){
                                String[] numbers = s.toString().split("\\.");
                                if (numbers[1].length() == 1){
                                    temp = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                                }
                                if (numbers[1].length() == 3){
                                    temp = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                                }
                                if (numbers[1].length() == 2){
                                    temp = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                                }

                            }
                            double amountWithTwoDotFormat = temp / 100.0d;
                            editTip.setText(FormatUtils.df2.format(amountWithTwoDotFormat));
                            editTip.setSelection(FormatUtils.df2.format(amountWithTwoDotFormat).length());
                            editTip.addTextChangedListener(this);
                        }
                    }

                }
            });

            btnEnterTip = view.findViewById(R.id.btnEnterTip);
            AbstractFragment.setButtonEffect(btnEnterTip, R.color.color_green_bold);

            btnOk = view.findViewById(R.id.btnOk);
            btnOk.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(btnOk, R.color.color_green);
            textTotalPayment = view.findViewById(R.id.textTotalPayment);
            totalTechEarning = view.findViewById(R.id.techEarning);
        }
    }
}
