/*
 * A RecyclerView adapter that draws one card per technician receipt on the payment screen. Each
 * card shows services, subtotal, promotions, discount split, earning, tips, totals and cash.
 * Binding reads general settings from LocalDatabase on every call to decide which rows show and
 * how the buttons are spaced. The cards share state with FragmentPayment: its sync flag, its
 * enableDiscountExpense unlock and its summary tip. Tip and discount input write straight into the
 * TechReceiptInfo items of the shared list, and the fragment then recomputes the remaining tip.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.PromotionTechExpense;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list by reference, so the tip and discount values set on items here are the
 * same objects the fragment reads.
 */
public class TechReceiptRecyclerAdapter extends RecyclerView.Adapter<TechReceiptRecyclerAdapter.TechReceiptVH> {

    private LayoutInflater inflater;
    /**
     * Shared with the fragment; the tip check on OK walks every entry, not just the bound one.
     */
    private List<TechReceiptInfo> list;
    private Context context;
    /**
     * Source of shared payment state: the sync flag, the discount unlock, the summary tip, the
     * database and the tip-splitting actions.
     */
    private FragmentPayment fragmentPayment;

    /**
     * The context feeds both the inflater and the per-card service list adapters.
     */
    public TechReceiptRecyclerAdapter(Context context, int resourceId, List<TechReceiptInfo> list, FragmentPayment fragmentPayment) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
        this.fragmentPayment = fragmentPayment;
    }

    @Override
    public TechReceiptVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = inflater.inflate(R.layout.adapter_payment_tech_receipt, parent, false);
        return new TechReceiptVH(view);
    }

    @Override
    public void onBindViewHolder(TechReceiptVH holder, int position) {
        // Kept final because the click handlers below capture the item.
        final TechReceiptInfo item = list.get(position);
        // Settings are fetched on each bind, so a changed setting shows once a card is rebound.
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        holder.techName.setText(String.format("#%s | %s", FormatUtils.formatBillNo(item.getReceiptNo()), item.getTech().getNickName()));
        holder.techCommission.setText(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(item.getTech().getCommissionRate().doubleValue())));
        holder.receiptDate.setText(DateUtil.formatDate(item.getDate(), "MM/dd | hh:mm a"));
        holder.serviceList.setAdapter(new ServiceReceiptAdapter(context, item.getServices()));
        // With deduction display on, subtotal and deduction show as separate rows, with the
        // deduction negated; otherwise the net is shown under a relabelled heading and the
        // deduction row is hidden. Example: subtotal 50, deduction 5 gives 50 and -5, or a single
        // 45.
        if (generalSetting.getDisplayServiceDeductionTech() == true) {
            holder.textSubTotal.setText(FormatUtils.dfCurrency.format(item.getSubTotal().doubleValue()));
            holder.textDeduction.setText(FormatUtils.df2.format(item.getDeduction().doubleValue() * -1.0D));
        } else {
            holder.textTotalServices.setText("Total Services A/D");
            holder.textSubTotal.setText(FormatUtils.dfCurrency.format(item.getSubTotal().doubleValue() - item.getDeduction().doubleValue()));
            ((View) holder.textDeduction.getParent()).setVisibility(View.GONE);
        }
        // Chooses the discount label and colour from how much of the discount the tech bears.
        renderDiscount(holder, item);
        holder.textEarning.setText(FormatUtils.df2.format(item.getEarning()));
        // Builds one label and one detail line per promotion expense. Example: a tech expense of
        // 30 gives a label with the type's first letter and "30 | 70", and a detail line of tech
        // promo expense next to techPromo minus that expense.
        if (item.getPromotion() > 0.0D) {
            List<String> labels = new ArrayList();
            List<String> details = new ArrayList();
            for (PromotionTechExpense promotionTechExpense : item.getPromotionTechExpenses()) {
                String promoCaption = promotionTechExpense.getPromotion().getType().name().substring(0, 1);
                // intValue truncates a fractional tech expense before the remainder out of 100 is
                // taken.
                int remainEarning = 100 - promotionTechExpense.getPromotion().getTechExpense().intValue();
                int promoRate = promotionTechExpense.getPromotion().getTechExpense().intValue();
                labels.add(String.format("(%s) t/o (%s)", promoCaption, promoRate + " | " + remainEarning));
                details.add(String.format("(%s | %s)", FormatUtils.df2.format(promotionTechExpense.getTechPromoExpense()),
                        FormatUtils.df2.format(promotionTechExpense.getTechPromo().doubleValue() - promotionTechExpense.getTechPromoExpense().doubleValue())));
            }
            holder.textPromotionLabel.setText(TextUtils.join("\n", labels));
            // Detail lines are joined with <br> because they go through Html.fromHtml, while
            // labels use plain newlines.
            holder.textPromotion.setText(Html.fromHtml(TextUtils.join("<br>", details)));
            // Labels and details are stored on the item as one caption, split by "#"; the else
            // branch clears it so a stale caption never stays.
            item.setPromotionCaption(TextUtils.join("\n", labels) + "#" + TextUtils.join("\n", details));
        } else {
            holder.textPromotionLabel.setText("");
            holder.textPromotion.setText("");
            item.setPromotionCaption("");
        }
        // The enter-tip button's bottom margin grows with each summary row that stays visible
        // below it.
        RelativeLayout.LayoutParams enterTipLp = (RelativeLayout.LayoutParams) holder.enterTip.getLayoutParams();

        // A null setting counts as shown; only an explicit false hides the row.
        if(generalSetting.getShowCommission() != null && generalSetting.getShowCommission() == false){
            ((View)holder.textEarning.getParent()).setVisibility(View.GONE);
        }else{
            ((View)holder.textEarning.getParent()).setVisibility(View.VISIBLE);
        }

        // Base margin 28, plus 28 for the TAR row and 32 for the tech earning row, so with both
        // shown it is 88.
        int enterTipMarginBottom = 28;
        if(generalSetting.getShowTAR() != null && generalSetting.getShowTAR() == false){
            ((View)holder.textTARcounter.getParent()).setVisibility(View.GONE);
        }else{
            ((View)holder.textTARcounter.getParent()).setVisibility(View.VISIBLE);
            enterTipMarginBottom += 28;
        }

        if(generalSetting.getShowTechEarning() != null && generalSetting.getShowTechEarning() == false){

            ((View)holder.totalTechEarning.getParent()).setVisibility(View.GONE);
        }else{
            ((View)holder.totalTechEarning.getParent()).setVisibility(View.VISIBLE);
           enterTipMarginBottom+=32;
        }

        enterTipLp.setMargins(0, 0, 10, enterTipMarginBottom);
        holder.enterTip.setLayoutParams(enterTipLp);

        RelativeLayout.LayoutParams discountLp = (RelativeLayout.LayoutParams) holder.btnDiscount.getLayoutParams();
        // The discount button sits 48 + 5 above the tip button's margin, for example 141 when that
        // margin is 88.
        discountLp.setMargins(0, 0, 10, enterTipMarginBottom + 48 + 5);
        holder.btnDiscount.setLayoutParams(discountLp);

        // The sync flag blocks a second click while a passcode dialog or edit is in progress. It
        // is set here and cleared on cancel, after each OK press, or at once in the no-passcode
        // branch.
        holder.btnDiscount.setOnClickListener(v -> {
            if(fragmentPayment.sync.get()){
                return;
            }
            fragmentPayment.sync.set(true);
            // A passcode is asked only while the fragment has not yet unlocked discount editing
            // and the S_TECHEXPEN permission check returns true. After one success, later clicks
            // on any card skip the dialog.
            if(!fragmentPayment.enableDiscountExpense &&  Utils.checkEnablePermission(fragmentPayment.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_TECHEXPEN")){
            LayoutInflater li = LayoutInflater.from(fragmentPayment.getContext());
            final View dialogView = li.inflate(R.layout.layout_input_dialog, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragmentPayment.getContext());
            dialogBuilder.setTitle("Passcode Requirement");
            dialogBuilder.setView(dialogView);
            ((TextView) dialogView.findViewById(R.id.textView1)).setText("Enter Passcode:");
            // Read once, when the dialog is built, and compared against every OK press.
            final String discountPasscode = fragmentPayment.mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
            final EditText editTextUserInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
            editTextUserInput.setHint("");
            editTextUserInput.setTextSize(30);
            editTextUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Numeric password input capped at five characters.
            editTextUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            editTextUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            final TextView errorMessageView = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
            errorMessageView.setPadding(0, 10, 0, 0);
            dialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(fragmentPayment.getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        // handled by the listener set after show
                    })
                    .setNegativeButton(fragmentPayment.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                        fragmentPayment.hideSoftKeyboard(editTextUserInput);
                        dialog.cancel();
                        fragmentPayment.sync.set(false);
                    });

            final AlertDialog alert = dialogBuilder.create();
            if (editTextUserInput.getText().length() > 0) {
                alert.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            alert.show();
            // Replace the positive handler so the dialog stays open on a wrong passcode
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String inputPasscode = editTextUserInput.getText().toString();
                    // Accepts the master passcode exactly, or the discount passcode ignoring case.
                    // On success it opens the card's discount editor empty and focused.
                    if (ConfigUtil.MASTER_PASS.equals(inputPasscode) || inputPasscode.equalsIgnoreCase(discountPasscode)) {
                        fragmentPayment.hideSoftKeyboard(editTextUserInput);
                        fragmentPayment.enableDiscountExpense = true;
                        holder.editDiscount.setVisibility(View.VISIBLE);
                        holder.btnApplyDiscount.setVisibility(View.VISIBLE);
                        holder.textDiscount.setVisibility(View.GONE);
                        holder.editDiscount.getText().clear();
                        holder.editDiscount.requestFocus();
                        alert.dismiss();
                    } else {
                        // check the passcodes of staff granted this permission
                        boolean isAuthorized = false;
                        // Otherwise any staff entry assigned to S_TECHEXPEN whose activated staff
                        // record has a passcode matching the input, ignoring case, unlocks the
                        // editor the same way.
                        for (PermissionAccess access : Utils.getListAccessForScreenCode(fragmentPayment.mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_TECHEXPEN")){
                                if (access.getAssign()
                                        && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null
                                        && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                        && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(inputPasscode)){
                                    fragmentPayment.hideSoftKeyboard(editTextUserInput);
                                    fragmentPayment.enableDiscountExpense = true;
                                    holder.editDiscount.setVisibility(View.VISIBLE);
                                    holder.btnApplyDiscount.setVisibility(View.VISIBLE);
                                    holder.textDiscount.setVisibility(View.GONE);
                                    holder.editDiscount.getText().clear();
                                    holder.editDiscount.requestFocus();
                                    alert.dismiss();
                                    isAuthorized = true;
                                }
                        }
                        // With no match the dialog stays open and only the error text changes.
                        if(!isAuthorized){
                            errorMessageView.setText("Incorrect passcode");
                        }
                    }
                    // Cleared after every press, right or wrong, so a wrong passcode does not lock
                    // the button.
                    fragmentPayment.sync.set(false);
                });

            }else {

                // Already unlocked or no permission gate: the editor opens directly.
                holder.editDiscount.setVisibility(View.VISIBLE);
                holder.btnApplyDiscount.setVisibility(View.VISIBLE);
                holder.textDiscount.setVisibility(View.GONE);
                holder.editDiscount.getText().clear();
                holder.editDiscount.requestFocus();
                fragmentPayment.sync.set(false);
            }
        });
        // The discount button appears only when the receipt carries some discount and tech expense
        // is enabled.
        if (item.getDiscount() + item.getDiscountCust() > 0 && generalSetting.getEnableTechExpense()) {
            holder.btnDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.btnDiscount.setVisibility(View.GONE);
        }
        // Apply treats the entry as the percent of the combined discount charged to the tech.
        // Example: discount 8 + customer discount 2 and 40 entered gives discountExpenseTech 40
        // and discountExpense 4. Empty input stores nothing, but the editor is still closed.
        holder.btnApplyDiscount.setOnClickListener(v -> {
            if (!holder.editDiscount.getText().toString().isEmpty()) {
                double val = 0;
                if (holder.editDiscount.getText().toString().trim().length() > 0) {
                    // Commas are stripped before parsing, so grouped input still parses.
                    val = NumberUtil.parseDouble(holder.editDiscount.getText().toString().replace(",", ""));

                }
                item.setDiscountExpenseTech(val);
                item.setDiscountExpense(val * (item.getDiscount() + item.getDiscountCust()) / 100);
                renderDiscount(holder, item);
            }
            resetDiscount(holder);
        });
        holder.textTip.setText(FormatUtils.df2.format(item.getTip()));
        double tips = 0;
        // For a pay-at-counter tech, the counter tip is the TAR minus the payout ratio share.
        // Example: TAR 50 at ratio 10 gives 45; other techs show 0.
        if(item.getTech().isPayAtCounter()){
            tips = item.getTar().doubleValue() * ((100- item.getTech().getTipCheckPayoutRatio().doubleValue())/100);
        }

        holder.textTARcounter.setText(Html.fromHtml(String.format("%s | %s", FormatUtils.df2.format(item.getTar()), FormatUtils.df2.format(tips))));

        // Example: subtotal 100, promotion 10, discounts 5 and 0, tip 20 gives 105, rounded to two
        // places before formatting.
        double totalPayment = item.getSubTotal() - item.getPromotion() - item.getDiscount() - item.getDiscountCust() + item.getTip();
        holder.textTotalPayment.setText(FormatUtils.df2.format(FormatUtils.round(totalPayment, 2)));
        holder.totalTechEarning.setText(FormatUtils.df2.format(item.getTotal()));
        String rewardStr = String.format("[%s | %s]", FormatUtils.df2.format(item.getRewardsExpenseTech()), FormatUtils.df2.format(item.getRewardsExpense().doubleValue() - item.getRewardsExpenseTech().doubleValue()));
        holder.rewardExpenseTech.setText(rewardStr);
        ((View) holder.rewardExpenseTech.getParent()).setVisibility(((item.getRewardsExpense().doubleValue() > 0.0D) && (fragmentPayment.pointExpense > 0.0D))?View.VISIBLE:View.GONE);
        holder.enterTip.setVisibility(View.VISIBLE);

        // Tip OK first zeroes this item's tip, so its old value is not counted among the tips
        // already entered. It then sums the tips of items flagged as entered.
        holder.btnOk.setOnClickListener(v -> {

            if (!holder.editTip.getText().toString().isEmpty()) {
               if (holder.editTip.getText().toString().trim().length() > 0) {
                    item.setTip(0.0);
                    double tipsByTech= 0 ;
                    double tipsEntered = NumberUtil.parseDouble(holder.editTip.getText().toString());
                   int count = 0;
                    for(TechReceiptInfo techReceiptInfo : list){
                        if(techReceiptInfo.isEnterTip()){
                            tipsByTech += techReceiptInfo.getTip();
                            count ++;
                        }
                    }

                    // When every receipt already has an entered tip, all are reset and the sum
                    // restarts at zero, so a fresh round of entry begins.
                    if(count == list.size()){
                        tipsByTech = 0;
                        for(TechReceiptInfo techReceiptInfo : list){
                            techReceiptInfo.setEnterTip(false);
                            techReceiptInfo.setTip(0.0);
                        }
                    }

                    if (count == 0) {
                        tipsByTech = 0;
                    }

                    // Example: summary tip 30, another tech already entered 20, and 15 typed here:
                    // 35 exceeds 30, so a warning shows and this item's tip stays 0.
                    if (tipsByTech + tipsEntered > fragmentPayment.getSummaryReceiptInfo().getTip()) {
                        fragmentPayment.showWarningMessageForEnterTip();
                    } else {
                        item.setTip(tipsEntered);
                        item.setEnterTip(true);
                    }

                }
            }
            // Runs even for empty input, so the fragment's remaining-tip display is refreshed on
            // every press.
            fragmentPayment.setRemainingTip();
        });

        holder.btnEvenByTech.setOnClickListener(v -> fragmentPayment.evenTipByTech());

        holder.btnEvenByAmount.setOnClickListener(v -> fragmentPayment.evenTipByAmount());
        // Tip controls need more than one receipt, a positive summary tip and displayTechTip true.
        // The tip is also treated as zero when it rounds to 0 cents, for example 0.004.
        boolean showFunctionTip = list.size() > 1 && fragmentPayment.summaryReceiptInfo.getTip() > 0 && generalSetting.getDisplayTechTip() != null && generalSetting.getDisplayTechTip() == true;
        if (!showFunctionTip || list.size() == 1 || Math.round(fragmentPayment.summaryReceiptInfo.getTip() * 100) == 0) {
            holder.enterTip.setVisibility(View.GONE);
            holder.btnEvenByAmount.setVisibility(View.GONE);
            holder.btnEvenByTech.setVisibility(View.GONE);
        } else {
            holder.enterTip.setVisibility(View.VISIBLE);
            // The even-split buttons are offered only on the first card, so they appear once for
            // the list.
            if(position == 0) {
                if (generalSetting.getEvenByAmount() != null && generalSetting.getEvenByAmount()) {
                    holder.btnEvenByAmount.setVisibility(View.VISIBLE);
                }

                if (generalSetting.getEvenByTech() != null && generalSetting.getEvenByTech()) {
                    holder.btnEvenByTech.setVisibility(View.VISIBLE);
                } else {
                    // When even-by-tech is off, even-by-amount is given the full width at height
                    // 70.
                    RelativeLayout.LayoutParams remainTipLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 70);
                    remainTipLp.setMargins(10, 0, 10, 0);
                    holder.btnEvenByAmount.setLayoutParams(remainTipLp);
                }
            }
        }
        // With the tip line disabled, the tip editor row, TAR row and enter-tip button are hidden
        // whatever was decided above.
        if(!generalSetting.getEnableTipLine()){
            ((View) holder.editTip.getParent()).setVisibility(View.GONE);
            ((View)holder.textTARcounter.getParent()).setVisibility(View.GONE);
            holder.enterTip.setVisibility(View.GONE);
        }
        // The cash row follows the day-end setting for displaying total cash.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ((View) holder.cashAmount.getParent()).setVisibility(View.VISIBLE);
            holder.cashAmount.setText(FormatUtils.df2.format(item.getCashAmount()));
        } else {
            ((View) holder.cashAmount.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Three cases compare the tech's discount expense with the combined discount. None borne with
     * a discount present is labelled owner expense in blue. Equal to the full discount in cents is
     * tech expense in black. Anything else shows "(expense | total)" with the total in blue, for
     * example 4 of 10. A zero discount with zero expense falls into the second case.
     */
    private void renderDiscount(TechReceiptVH holder, TechReceiptInfo item) {
        if (item.getDiscountExpense().doubleValue() == 0.0 && (item.getDiscount() + item.getDiscountCust()) > 0) {
            holder.textDiscountExpense.setText("Discount (Owner Expense)");
            holder.textDiscountExpense.setTextColor(Color.BLUE);
            holder.textDiscount.setTextColor(Color.BLUE);
            holder.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(item.getDiscount() + item.getDiscountCust())));
        } else if (Math.round(item.getDiscountExpense()*100) == Math.round((item.getDiscount() + item.getDiscountCust())*100)) {
            holder.textDiscountExpense.setTextColor(Color.BLACK);
            holder.textDiscountExpense.setText("Discount (Tech Expense)");
            holder.textDiscount.setTextColor(Color.BLACK);
            holder.textDiscount.setText(Html.fromHtml(String.format("(%s)", FormatUtils.df2.format(item.getDiscount() + item.getDiscountCust()))));
        } else {
            holder.textDiscountExpense.setText("Discount (Tech Expense)");
            holder.textDiscountExpense.setTextColor(Color.BLACK);
            holder.textDiscount.setText(Html.fromHtml(
                    String.format("(%s |<font color='blue'> %s</font>)", FormatUtils.df2.format(item.getDiscountExpense()), FormatUtils.df2.format(item.getDiscount() + item.getDiscountCust()))));
            holder.textDiscount.setTextColor(Color.BLACK);
        }
        // Re-reads item.getTotal() so the earning text is refreshed after an apply.
        holder.totalTechEarning.setText(FormatUtils.df2.format(item.getTotal()));
    }

    /**
     * Returns the card from edit mode to the plain discount text.
     */
    private void resetDiscount(TechReceiptVH holder) {
        holder.editDiscount.setVisibility(View.GONE);
        holder.btnApplyDiscount.setVisibility(View.GONE);
        holder.textDiscount.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the card's views. Listeners that need no item are set once here; item-bound listeners
     * are set on each bind.
     */
    static class TechReceiptVH extends RecyclerView.ViewHolder {
        TextView techName, techCommission, receiptDate, textTotalPayment, textSubTotal, textDeduction, textPromotionLabel, textPromotion,
                textTip, textDiscount, textTARcounter, textDiscountExpense, textEarning, totalTechEarning, rewardExpenseTech, cashAmount, textTotalServices;
        NoScrollableGridView serviceList;
        Button  btnOk, btnDiscount, btnApplyDiscount, enterTip;
        EditText editTip, editDiscount;
        LinearLayout btnEvenByAmount, btnEvenByTech;

        TechReceiptVH(View view) {
            super(view);
            rewardExpenseTech = (TextView) view.findViewById(R.id.rewardExpenseTech);
            techName = (TextView) view.findViewById(R.id.techName);
            techCommission = (TextView) view.findViewById(R.id.techCommission);
            receiptDate = (TextView) view.findViewById(R.id.receipt_date);
            serviceList = (NoScrollableGridView) view.findViewById(R.id.serviceList);
            textTotalServices = (TextView) view.findViewById(R.id.textTotalServices);
            textSubTotal = (TextView) view.findViewById(R.id.textSubTotal);
            textDeduction = (TextView) view.findViewById(R.id.textDeduction);
            textPromotionLabel = (TextView) view.findViewById(R.id.textPromotionLabel);
            textPromotion = (TextView) view.findViewById(R.id.textPromotion);
            textDiscount = (TextView) view.findViewById(R.id.textDiscount);
            textDiscountExpense = (TextView) view.findViewById(R.id.textDiscountExpense);
            textEarning = (TextView) view.findViewById(R.id.textEarning);
            textTARcounter = (TextView) view.findViewById(R.id.textTARcounter);
            cashAmount = (TextView) view.findViewById(R.id.cashAmount);
            textTip = (TextView) view.findViewById(R.id.textTip);
            textTip.setVisibility(View.VISIBLE);
            editTip = (EditText) view.findViewById(R.id.editTip);
            editTip.setVisibility(View.GONE);
            // Focus does not raise the system keyboard.
            editTip.setShowSoftInputOnFocus(false);
            editTip.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Input is kept as a two-decimal amount that shifts digits left, cash-register
                    // style. Typing 1 gives 0.01, then 5 gives 0.015, scaled by 1000 to 0.15.
                    // Deleting back to one decimal gives 0.1, scaled by 10 to 0.01.
                    if(editable.toString().length() > 0) {
                        // A trailing "." is dropped, so a decimal point can't be typed by hand.
                        // The listener is detached during this setText, so the shortened text is
                        // kept as it is.
                        if (editable.toString().substring(editable.toString().length() - 1).equals(".")) {
                            // Detached so this setText does not fire the watcher again.
                            editTip.removeTextChangedListener(this);
                            editTip.setText(editTip.getText().toString().substring(0, editable.toString().length() - 1));
                            editTip.setSelection(editTip.getText().toString().length());
                            editTip.addTextChangedListener(this);
                        } else {
                            editTip.removeTextChangedListener(this);
                            // Without a point the whole number is taken as cents: 5 becomes 0.05
                            // after the division below.
                            double dbPriceInput = Math.round(NumberUtil.parseDouble(editable.toString()));
                            if (editable.toString().contains(".")) {
                                String strPriceAr[] = editable.toString().split("\\.");
                                // One, two or three decimals are scaled by 10, 100 or 1000 to get
                                // the value in cents.
                                if (strPriceAr[1].length() == 1)
                                    dbPriceInput = Math.round(NumberUtil.parseDouble(editable.toString()) * 10);
                                if (strPriceAr[1].length() == 3)
                                    dbPriceInput = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000);
                                if (strPriceAr[1].length() == 2)
                                    dbPriceInput = Math.round(NumberUtil.parseDouble(editable.toString()) * 100);
                            }
                            // Cents back to currency before the formatted text replaces the input,
                            // with the cursor moved to the end.
                            dbPriceInput = dbPriceInput / 100;
                            editTip.setText(FormatUtils.df2.format(dbPriceInput));
                            editTip.setSelection(FormatUtils.df2.format(dbPriceInput).length());
                            editTip.addTextChangedListener(this);
                        }
                    }
                }
            });
            enterTip = (Button)view.findViewById(R.id.btnEnterTip);
            AbstractFragment.setButtonEffect(enterTip, R.color.color_green_bold);
            // btnOk is assigned further down, but the lambda reads the field only at click time,
            // so it is set by then.
            enterTip.setOnClickListener(v -> {
                editTip.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                textTip.setVisibility(View.GONE);
                editTip.requestFocus();

            });

            btnOk =(Button)view.findViewById(R.id.btnOk);
            btnOk.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(btnOk, R.color.color_green);

            btnDiscount= (Button)view.findViewById(R.id.btnDiscount);
            AbstractFragment.setButtonEffect(btnDiscount, R.color.color_teal);
            editDiscount= (EditText) view.findViewById(R.id.editDiscount);

            editDiscount.setVisibility(View.GONE);
            editDiscount.setShowSoftInputOnFocus(false);
            // Discount input is held within 0.0 to 100.0, matching its use as a percent on apply.
            editDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
            btnApplyDiscount = (Button)view.findViewById(R.id.btnApplyDiscount);
            AbstractFragment.setButtonEffect(btnApplyDiscount, R.color.color_green);
            btnApplyDiscount.setVisibility(View.GONE);

            textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);
            totalTechEarning = (TextView) view.findViewById(R.id.techEarning);

            // Hidden by default; binding reveals them only on the first card when the settings
            // allow.
            btnEvenByAmount= (LinearLayout) view.findViewById(R.id.btnEvenByAmount);
            btnEvenByTech=(LinearLayout) view.findViewById(R.id.btnEvenByTech);
            btnEvenByAmount.setVisibility(View.GONE);
            btnEvenByTech.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(btnEvenByAmount, R.color.color_teal);
            AbstractFragment.setButtonEffect(btnEvenByTech, R.color.color_teal);
        }
    }
}
