/*
 * Binds each technician's share of a bill into a row of figures and controls on the swap-tech
 * screen. For each row, getView recomputes deduction, earning, tip reduction and payment on the
 * TechBill itself, then writes those values into a recycled TechBillVH holder. When a
 * FragmentFixTicketSwapTech is attached, the row also accepts tip entry and a tech-expense
 * discount. The tip check totals the tips already entered across the shared list and compares them
 * with the fragment's summary tip. The discount edit is gated by a passcode dialog and by the
 * fragment's sync flag. Settings are read from LocalDatabase on every bind, so setting changes
 * appear on the next redraw.
 */
package com.telrolio.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentFixTicketSwapTech;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

public class TechBillSwapAdapter extends ArrayAdapter<TechBill> {

    private LayoutInflater mInflater;
    /**
     * Same list handed to the ArrayAdapter superclass. The tip OK handler walks it to total the
     * tips entered on all rows, so rows read and reset each other's tip state through this list.
     */
    private List<TechBill> mData;
    private Context mContext;

    /**
     * Null until setFragmentFixTicketSwapTech is called. getView tests it on each bind to choose
     * between editable and display-only rows. The click handlers call back into it for the tip
     * limit, the warning, the remaining tip and the even-split actions.
     */
    private FragmentFixTicketSwapTech fragmentFixTicketSwapTech;

    public TechBillSwapAdapter(Context context, int resource, List<TechBill> techBills) {
        super(context, resource, techBills);
        this.mContext = context;
        this.mData = techBills;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View newView;
        final TechBillVH techBillVH;

        // Holder reuse: a recycled row keeps its TechBillVH in the view tag. Any visibility or
        // layout change made for one item persists on the next item unless a later step sets it
        // again.
        if (convertView == null) {
            newView = mInflater.inflate(R.layout.adapter_tech_bill, parent,false);
            techBillVH = new TechBillVH(newView);
            newView.setTag(techBillVH);
        } else {
            newView = convertView;
            techBillVH = (TechBillVH) convertView.getTag();
        }

        final TechBill transTicketLineTech = getItem(position);
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        Gson gson = new Gson();
        // Only when deduction-by-amount is on and range data exists does the item receive the
        // parsed FeeRange list and recompute its deduction. This mutates the TechBill, and the
        // JSON is parsed again on every bind.
        if (generalSetting.getSrvDeductByAmt() && generalSetting.getDeductRangesData() != null) {
            transTicketLineTech.setSrvDeductByAmt(generalSetting.getSrvDeductByAmt());
            transTicketLineTech.setListDeductRanges(gson.fromJson(generalSetting.getDeductRangesData(), new TypeToken<List<FeeRange>>(){}.getType()));
            transTicketLineTech.applyDeductionByTransPerTech();
        }
        techBillVH.techName.setText(String.format("#%s | %s", FormatUtils.formatBillNo(transTicketLineTech.getBill().getBillNo()), transTicketLineTech.getTech().getNickName()));
        techBillVH.techCommission.setText(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(transTicketLineTech.getTech().getCommissionRate().doubleValue())));
        techBillVH.receiptDate.setText(DateUtil.formatDate(transTicketLineTech.getBill().getDate(), "MM/dd | hh:mm a"));
        // A new ServiceSwapTechAdapter is built over the item's detail lines on every bind, so the
        // nested grid always reflects the current item.
        techBillVH.serviceList.setAdapter(new ServiceSwapTechAdapter(mContext, transTicketLineTech.getDetails()));

        // Show the deduction on its own line, or fold it into the subtotal
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            techBillVH.textSubTotal.setText(FormatUtils.dfCurrency.format(transTicketLineTech.getSubTotal()));
            techBillVH.textDeduction.setText(FormatUtils.df2.format(transTicketLineTech.getDeduction() * -1));
        } else {
            techBillVH.textTotalServices.setText("Total Services A/D");
            ((View)techBillVH.textDeduction.getParent()).setVisibility(View.GONE);
            // In this branch the shown subtotal is already net of deduction and the deduction row
            // is hidden; for example, a subtotal of 80 with a deduction of 5 shows 75.
            techBillVH.textSubTotal.setText(FormatUtils.dfCurrency.format(transTicketLineTech.getSubTotal() - transTicketLineTech.getDeduction()));
        }

        techBillVH.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(transTicketLineTech.getDiscountByServices() + transTicketLineTech.getDiscountByBill())));

        // Three display cases follow. First, no tech expense while a bill or customer discount
        // exists: the plain discount is shown. Second, a tech expense equal to the discount to the
        // cent: one black amount is shown. Third, any other case: the tech expense and the full
        // discount appear side by side, the latter in blue.
        if (transTicketLineTech.getDiscountExpense() == 0 && (transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()) > 0) {
            techBillVH.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(transTicketLineTech.getDiscountByServices() + transTicketLineTech.getDiscountByBill())));

        } else {
            // Math.round of value times 100 compares whole cents, so 9.999 and 10.00 both become
            // 1000 and count as equal without exact double comparison.
            if (Math.round(transTicketLineTech.getDiscountExpense() * 100) == Math.round((transTicketLineTech.getDiscountByServices() + transTicketLineTech.getDiscountByBill()) * 100)) {
                techBillVH.textDiscountExpense.setTextColor(Color.BLACK);
                techBillVH.textDiscountExpense.setText("Discount (Tech Expense)");
                techBillVH.textDiscount.setTextColor(Color.BLACK);
                techBillVH.textDiscount
                        .setText(Html.fromHtml(String.format("(%s)", FormatUtils.df2.format(transTicketLineTech.getDiscountByServices() + transTicketLineTech.getDiscountByBill()))));
            } else {
                techBillVH.textDiscountExpense.setText("Discount (Tech Expense)");
                techBillVH.textDiscountExpense.setTextColor(Color.BLACK);
                techBillVH.textDiscount.setText(Html.fromHtml
                        (String.format("(%s |<font color='blue'> %s</font>)", FormatUtils.df2.format(transTicketLineTech.getDiscountExpense()),
                                FormatUtils.df2.format(transTicketLineTech.getDiscountByServices() + transTicketLineTech.getDiscountByBill()))));
                techBillVH.textDiscount.setTextColor(Color.BLACK);
            }
        }


        // Both promotion views are hidden unless the promotion is positive, and their text is set
        // only in that case.
        techBillVH.textPromotion.setVisibility(transTicketLineTech.getPromotion() > 0 ? View.VISIBLE : View.GONE);
        techBillVH.textPromotionLabel.setVisibility(transTicketLineTech.getPromotion() > 0 ? View.VISIBLE : View.GONE);
        if (transTicketLineTech.getPromotion() > 0) {
            String captionPromotion = transTicketLineTech.getPromotionCaption();
            // A caption of the form label#body splits into exactly two parts. The first becomes
            // the label and the second is rendered as HTML with newlines turned into <br>. Any
            // other piece count falls back to a minus-signed amount with the whole caption in the
            // label. That includes a caption with no #, with two # marks, or like label# whose
            // trailing empty piece split drops.
            String[] strCaptionPromotion = captionPromotion.split("#");
            if (strCaptionPromotion.length == 2) {
                String labelPromotion = strCaptionPromotion[0];
                captionPromotion = strCaptionPromotion[1];

                techBillVH.textPromotionLabel.setText(labelPromotion);
                techBillVH.textPromotion.setText(Html.fromHtml(captionPromotion.replace("\n", "<br>")));
            } else {
                techBillVH.textPromotion.setText((
                        transTicketLineTech.getPromotion() > 0 ? "-" : "")
                        + FormatUtils.df2.format(transTicketLineTech.getPromotion())
                );
                techBillVH.textPromotionLabel.setText(
                        String.format("Promotion (%s)", transTicketLineTech.getPromotionCaption()));
            }
        }

        // Earning is commission on the subtotal net of deduction, recomputed and stored on the
        // item at each bind. For example, subtotal 80, deduction 5 and rate 40 give 75 * 40 / 100
        // = 30.
        transTicketLineTech.setEarning((transTicketLineTech.getSubTotal()-transTicketLineTech.getDeduction()) * transTicketLineTech.getTech().getCommissionRate() / 100);
        techBillVH.textEarning.setText(FormatUtils.df2.format(transTicketLineTech.getEarning()));

        // A null flag counts as on; only an explicit false hides the row. The TAR and tech-earning
        // rows below follow the same rule.
        if (generalSetting.getShowCommission() != null && !generalSetting.getShowCommission()) {
            ((View)techBillVH.textEarning.getParent()).setVisibility(View.GONE);
        } else {
            ((View)techBillVH.textEarning.getParent()).setVisibility(View.VISIBLE);
        }

        if (generalSetting.getShowTAR() != null && !generalSetting.getShowTAR()) {
            ((View)techBillVH.textTARcounter.getParent()).setVisibility(View.GONE);
        } else {
            ((View)techBillVH.textTARcounter.getParent()).setVisibility(View.VISIBLE);
        }

        if (generalSetting.getShowTechEarning() != null && !generalSetting.getShowTechEarning()) {
            ((View)techBillVH.totalTechEarning.getParent()).setVisibility(View.GONE);
        } else {
            ((View)techBillVH.totalTechEarning.getParent()).setVisibility(View.VISIBLE);
        }

        techBillVH.textTip.setText(FormatUtils.df2.format(transTicketLineTech.getTip()));

        // When the tech has a reduction percentage, it is stored as an amount; for example, a tip
        // of 20 at 10 gives 2. With no percentage, the item keeps whatever reduction it already
        // held.
        if (transTicketLineTech.getTech().getTipReduction() != null) {
            transTicketLineTech.setTipReduction(transTicketLineTech.getTip() * transTicketLineTech.getTech().getTipReduction() / 100);
        }

        // The TAR text shows the net tip and the part held at the counter. The counter part stays
        // zero unless the bill was paid at the counter. In that case the net tip is scaled by 100
        // minus the payout ratio, over 100.
        double tipAmount = transTicketLineTech.getTip() - transTicketLineTech.getTipReduction();
        double tipAtCounter = 0D;
        if(transTicketLineTech.isPayAtCounter()) {
            tipAtCounter = tipAmount * ((100 - transTicketLineTech.getTipCheckPayoutRatio()) / 100);
        }
        techBillVH.textTARcounter.setText(Html.fromHtml(String.format("(%s | %s)", FormatUtils.df2.format(tipAmount), FormatUtils.df2.format(tipAtCounter))));

        // Payment is the subtotal, less promotion and both discount parts, plus the tip; for
        // example, 80 - 5 - 10 - 0 + 15 = 80. Deduction plays no part here.
        transTicketLineTech.setPayment(transTicketLineTech.getSubTotal() - transTicketLineTech.getPromotion() - transTicketLineTech.getDiscountByServices() - transTicketLineTech.getDiscountByBill() + transTicketLineTech.getTip());
        techBillVH.textTotalPayment.setText(FormatUtils.df2.format(transTicketLineTech.getPayment()));
        techBillVH.totalTechEarning.setText(FormatUtils.df2.format(transTicketLineTech.getTotalEarning()));

        // Shows the tech's share of the rewards expense and the remainder of the total. The row
        // appears only when the tech's share is positive.
        String desRewardExpense = String.format("[%s | %s]",FormatUtils.df2.format(transTicketLineTech.getRewardsExpenseTech()),FormatUtils.df2.format(transTicketLineTech.getRewardsExpense() - transTicketLineTech.getRewardsExpenseTech()));
        techBillVH.rewardExpenseTech.setText(desRewardExpense);
        ((View)techBillVH.rewardExpenseTech.getParent()).setVisibility(transTicketLineTech.getRewardsExpenseTech() > 0 ? View.VISIBLE : View.GONE);

        // Made visible on every bind so a recycled row does not carry a hidden state. It is hidden
        // again below in display-only mode or when the list has a single row.
        techBillVH.btnEnterTip.setVisibility(View.VISIBLE);
        techBillVH.btnEnterTip.setOnClickListener(v -> {
            techBillVH.editTip.setVisibility(View.VISIBLE);
            techBillVH.btnOk.setVisibility(View.VISIBLE);
            techBillVH.textTip.setVisibility(View.GONE);
            techBillVH.editTip.requestFocus();
        });

        // The handler zeroes this row's tip first, so its previous entry adds nothing to the sum
        // of entered tips. Its entered flag still counts toward countEnterTips.
        techBillVH.btnOk.setOnClickListener(v -> {
            if (!techBillVH.editTip.getText().toString().isEmpty() && techBillVH.editTip.getText().toString().trim().length() > 0) {
                transTicketLineTech.setTip(0D);
                double tipEntered = NumberUtil.parseDouble(techBillVH.editTip.getText().toString());
                double totalTipEntered = 0D;
                int countEnterTips = 0;
                boolean isTipBiggerThanTipLimitAmount = false;
                for (TechBill tbSwap : mData) {
                    if (tbSwap.isEnterTip()) {
                        totalTipEntered += tbSwap.getTip();
                        countEnterTips++;
                    }
                }
                // Once every row has an entered tip, all rows are cleared and this entry starts a
                // new round. For example, with three rows already entered, entering 12 on one
                // clears all three and checks 12 alone against the limit.
                if (countEnterTips == mData.size()) {
                    for (TechBill tbSwap : mData) {
                        isTipBiggerThanTipLimitAmount = false;
                        tbSwap.setEnterTip(isTipBiggerThanTipLimitAmount);
                        tbSwap.setTip(0D);
                    }
                    totalTipEntered = 0D;
                }
                // The new tip is rejected when no fragment is attached, or when the earlier
                // entered tips plus this one exceed the summary tip. For example, with a summary
                // tip of 50 and 10 and 15 entered on other rows, 30 is rejected because 55 > 50,
                // and the fragment's warning is shown. The remaining tip is refreshed after every
                // OK tap, even when the input is empty.
                isTipBiggerThanTipLimitAmount = fragmentFixTicketSwapTech == null || ((countEnterTips != 0 ? totalTipEntered : 0D) + tipEntered) > fragmentFixTicketSwapTech.getSummary().getTip();
                if (!isTipBiggerThanTipLimitAmount) {
                    transTicketLineTech.setTip(tipEntered);
                    transTicketLineTech.setEnterTip(true);
                } else if (fragmentFixTicketSwapTech != null) {
                    fragmentFixTicketSwapTech.showWarningMessageForEnterTip();
                }
            }
            if (fragmentFixTicketSwapTech != null) {
                fragmentFixTicketSwapTech.setRemainingTip();
            }
        });

        // Without a fragment the row is display-only: tip entry, even-split and discount controls
        // are hidden, and the discount and even-split handlers are never attached.
        if (fragmentFixTicketSwapTech == null) {
            techBillVH.btnEnterTip.setVisibility(View.GONE);
            ((View)techBillVH.btnEvenByTech.getParent()).setVisibility(View.GONE);
            techBillVH.btnDiscount.setVisibility(View.GONE);
        } else {
            // The tech-expense button appears only when a bill or customer discount exists and
            // tech expense is enabled in settings.
            if ((transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust() > 0) && generalSetting.getEnableTechExpense()) {
                techBillVH.btnDiscount.setVisibility(View.VISIBLE);
            } else {
                techBillVH.btnDiscount.setVisibility(View.GONE);
            }
            techBillVH.btnDiscount.setOnClickListener(v -> {
                // The fragment's shared sync flag stops a second tap on any row from opening
                // another dialog while one is pending. Each path below sets it back to false:
                // cancel, every OK tap whether or not the code matches, and the unlocked branch.
                if (fragmentFixTicketSwapTech.sync.get()) return;
                fragmentFixTicketSwapTech.sync.set(true);
                // The passcode is asked once per fragment. After a match, enableDiscountExpense
                // stays true, so later taps on any row go straight to the input field in the else
                // branch.
                if (generalSetting.getEnableTechExpense() && !fragmentFixTicketSwapTech.enableDiscountExpense) {
                    View viewInflated = LayoutInflater.from(fragmentFixTicketSwapTech.getContext()).inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragmentFixTicketSwapTech.getContext());
                    builder.setTitle("Update Tech Expense");
                    builder.setView(viewInflated);

                    final TextView textView = (TextView)viewInflated.findViewById(R.id.textView1);
                    textView.setText("Enter Passcode:");

                    final String discountPasscode = fragmentFixTicketSwapTech.mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                    final String tmpDiscountPasscode;
                    // When no discount passcode is configured, the label changes and the auth
                    // token secret becomes the expected code instead.
                    if (TextUtils.isEmpty(discountPasscode)) {
                        textView.setText("Enter Vericode:");
                        tmpDiscountPasscode = fragmentFixTicketSwapTech.mDatabase.getAuthTokenInfo().getSecret();
                    } else {
                        tmpDiscountPasscode = discountPasscode;
                    }


                    final EditText userInput = (EditText) viewInflated.findViewById(R.id.editTextDialogUserInput);
                    userInput.setHint("");
                    userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    userInput.setTextSize(20);
                    // Numeric password-style input, capped at five characters by the length
                    // filter.
                    userInput.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(5)
                    });

                    final TextView errorMessage = (TextView) viewInflated.findViewById(R.id.textViewErrorMessage);
                    errorMessage.setPadding(0, 10, 0, 0);

                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog1, which) -> {
                                //Do nothing here because we override this button later to change the close behaviour.
                            }).setNegativeButton("CANCEL", (dialog12, which) -> {
                        fragmentFixTicketSwapTech.hideSoftKeyboard(userInput);
                        fragmentFixTicketSwapTech.sync.set(false);
                        dialog12.cancel();
                    });

                    final AlertDialog dialog = builder.create();
                    if(userInput.getText().length()>0){
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    dialog.show();
                    // getButton returns the button only after show, which is why the check is
                    // attached here. A listener set directly on the button replaces AlertDialog's
                    // dismiss-on-click, so only a match closes the dialog.
                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    okButton.setOnClickListener(v7 -> {
                        boolean wantToCloseDialog = false;
                        String input = userInput.getText().toString();
                        // Accepts either the master pass exactly or the expected code compared
                        // without regard to case.
                        if (ConfigUtil.MASTER_PASS.equals(input) || input.equalsIgnoreCase(tmpDiscountPasscode)) {
                            wantToCloseDialog = true;
                            fragmentFixTicketSwapTech.hideSoftKeyboard(userInput);
                        } else { //Show the error message
                            errorMessage.setText("Incorrect passcode");
                        }
                        if(wantToCloseDialog){
                            dialog.dismiss();
                            // After a match, the discount editor replaces the discount text on
                            // this row only, cleared and focused for input.
                            fragmentFixTicketSwapTech.enableDiscountExpense = true;
                            techBillVH.editDiscount.setVisibility(View.VISIBLE);
                            techBillVH.btnApplyDiscount.setVisibility(View.VISIBLE);
                            techBillVH.textDiscount.setVisibility(View.GONE);
                            techBillVH.editDiscount.getText().clear();
                            techBillVH.editDiscount.requestFocus();
                        }
                        fragmentFixTicketSwapTech.sync.set(false);
                        //else dialog stays open.
                    });

                } else {
                    techBillVH.editDiscount.setVisibility(View.VISIBLE);
                    techBillVH.btnApplyDiscount.setVisibility(View.VISIBLE);
                    techBillVH.textDiscount.setVisibility(View.GONE);
                    techBillVH.editDiscount.getText().clear();
                    techBillVH.editDiscount.requestFocus();
                    fragmentFixTicketSwapTech.sync.set(false);
                }
            });

            // The entered percentage becomes the tech's share of the combined discount; for
            // example, 50 on a discount of 20 gives an expense of 10. Commas are stripped before
            // parsing, and whitespace-only input applies 0. Empty input leaves the values
            // unchanged. The editor is closed in every case.
            techBillVH.btnApplyDiscount.setOnClickListener(view -> {
                 if (!techBillVH.editDiscount.getText().toString().isEmpty()) {
                     double discountExpense = 0;
                     if (techBillVH.editDiscount.getText().toString().trim().length() > 0) {
                         discountExpense = NumberUtil.parseDouble(techBillVH.editDiscount.getText().toString().replace(",", ""));
                     }
                     transTicketLineTech.setDiscountExpenseTech(discountExpense);
                     transTicketLineTech.setDiscountExpense((transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()) * discountExpense / 100);
                     renderDiscount(techBillVH, transTicketLineTech);
                 }
                 resetDiscount(techBillVH);
            });

            techBillVH.btnEvenByTech.setOnClickListener(v ->
                fragmentFixTicketSwapTech.evenTipByTech()
            );

            techBillVH.btnEvenByAmount.setOnClickListener(v ->
                fragmentFixTicketSwapTech.evenTipByAmount()
            );

            // Even-split buttons show only on the first row, only with more than one row, and only
            // when the summary tip is not zero to the cent. Each button is further gated by its
            // own setting, where null counts as off.
            if (mData.size() != 1 && Math.round(fragmentFixTicketSwapTech.getSummary().getTip() * 100) != 0) {
                if (position == 0) {
                    if (generalSetting.getEvenByAmount() != null && generalSetting.getEvenByAmount()) {
                        techBillVH.btnEvenByAmount.setVisibility(View.VISIBLE);
                    }
                    if (generalSetting.getEvenByTech() != null && generalSetting.getEvenByTech()) {
                        techBillVH.btnEvenByTech.setVisibility(View.VISIBLE);
                        // With both buttons shown, the amount button gets back the layout params
                        // captured when the holder was built. This undoes the full-width params a
                        // recycled row may carry.
                        techBillVH.btnEvenByAmount.setLayoutParams(techBillVH.evenByAmountParams);
                    } else {
                        // With only the amount button shown, it spans the full width at 70 px high
                        // with 10 px side margins.
                        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);
                        layoutParams.setMargins(10, 0, 10, 0);
                        techBillVH.btnEvenByAmount.setLayoutParams(layoutParams);
                    }
                } else {
                    techBillVH.btnEvenByAmount.setVisibility(View.GONE);
                    techBillVH.btnEvenByTech.setVisibility(View.GONE);
                }
            } else {
                techBillVH.btnEvenByAmount.setVisibility(View.GONE);
                techBillVH.btnEvenByTech.setVisibility(View.GONE);
            }
        }

        // A single row has nothing to split a tip with, so tip entry is hidden in both modes.
        if (mData.size() == 1) {
            techBillVH.btnEnterTip.setVisibility(View.GONE);
        }

        // Turning off the tip line hides both the tip editor's row and the TAR row, overriding the
        // visibility set from the TAR setting above.
        if (!generalSetting.getEnableTipLine()) {
            ((View)techBillVH.editTip.getParent()).setVisibility(View.GONE);
            ((View)techBillVH.textTARcounter.getParent()).setVisibility(View.GONE);
        }

        // The cash amount row follows the day-end display-total-cash setting and is filled only
        // when shown.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ((View)techBillVH.cashAmount.getParent()).setVisibility(View.VISIBLE);
            techBillVH.cashAmount.setText(FormatUtils.df2.format(transTicketLineTech.getCashAmount()));
        } else {
            ((View)techBillVH.cashAmount.getParent()).setVisibility(View.GONE);
        }

        return newView;
    }

    /**
     * Redraws the discount row after a tech-expense change. It follows the same three-way split as
     * getView but measures against discount plus discountCust, and shows an owner-paid discount in
     * blue.
     */
    private void renderDiscount(TechBillVH techBillVH, TechBill transTicketLineTech) {
        if (transTicketLineTech.getDiscountExpense() == 0 && (transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()) > 0) {
            techBillVH.textDiscountExpense.setText("Discount (Owner Expense)");
            techBillVH.textDiscountExpense.setTextColor(Color.BLUE);
            techBillVH.textDiscount.setTextColor(Color.BLUE);
            techBillVH.textDiscount.setText(String.format("(%s)", FormatUtils.df2.format(transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust())));
        } else {
            if (Math.round(transTicketLineTech.getDiscountExpense() * 100) == Math.round((transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()) * 100)) {
                techBillVH.textDiscountExpense.setTextColor(Color.BLACK);
                techBillVH.textDiscountExpense.setText("Discount (Tech Expense)");
                techBillVH.textDiscount.setTextColor(Color.BLACK);
                techBillVH.textDiscount
                        .setText(Html.fromHtml(String.format("(%s)", FormatUtils.df2.format(transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()))));
            } else {
                techBillVH.textDiscountExpense.setText("Discount (Tech Expense)");
                techBillVH.textDiscountExpense.setTextColor(Color.BLACK);
                techBillVH.textDiscount.setText(Html.fromHtml
                        (String.format("(%s |<font color='blue'> %s</font>)", FormatUtils.df2.format(transTicketLineTech.getDiscountExpense()),
                                FormatUtils.df2.format(transTicketLineTech.getDiscount() + transTicketLineTech.getDiscountCust()))));
                techBillVH.textDiscount.setTextColor(Color.BLACK);
            }
        }
    }
    /**
     * Returns the row to its read state once a discount is applied or abandoned.
     */
    private void resetDiscount(final TechBillVH techBillVH){
        techBillVH.editDiscount.setVisibility(View.GONE);
        techBillVH.btnApplyDiscount.setVisibility(View.GONE);
        techBillVH.textDiscount.setVisibility(View.VISIBLE);
    }

    /**
     * Holds a row's views, found once per inflated row and reused through the view tag. Its
     * constructor also sets the starting visibility, button effects, input filters and the tip
     * formatter.
     */
    static class TechBillVH {
        // Tech portion
        TextView cashAmount;

        TextView rewardExpenseTech;

        LinearLayout btnEvenByAmount;
        LinearLayout btnEvenByTech;
        /**
         * Original layout params of the amount button, kept so getView can restore them after it
         * has set full-width params.
         */
        ViewGroup.LayoutParams evenByAmountParams;

        TextView techName;

        TextView techCommission;
        TextView receiptDate;

        NoScrollableGridView serviceList;

        TextView textTotalServices;
        TextView textSubTotal;

        TextView textPromotionLabel;
        TextView textPromotion;
        TextView textDiscount;
        TextView textDiscountExpense;

        TextView textDeduction;
        TextView textEarning;

        TextView textTARcounter;

        //Tip
        TextView textTip;
        EditText editTip;
        Button btnEnterTip;
        Button btnOk;
        Button btnDiscount;
        EditText editDiscount;
        Button btnApplyDiscount;

        TextView textTotalPayment;
        TextView totalTechEarning;

        private TechBillVH(View view) {
            cashAmount = (TextView) view.findViewById(R.id.cashAmount);

            rewardExpenseTech = (TextView) view.findViewById(R.id.rewardExpenseTech);

            btnEvenByAmount = (LinearLayout) view.findViewById(R.id.btnEvenByAmount);
            btnEvenByTech = (LinearLayout) view.findViewById(R.id.btnEvenByTech);
            btnEvenByAmount.setVisibility(View.GONE);
            btnEvenByTech.setVisibility(View.GONE);
            // Captured before any code changes the params, so it keeps the layout file's values.
            evenByAmountParams = btnEvenByAmount.getLayoutParams();

            AbstractFragment.setButtonEffect(btnEvenByAmount, R.color.color_teal);
            AbstractFragment.setButtonEffect(btnEvenByTech, R.color.color_teal);

            techName = (TextView) view.findViewById(R.id.techName);
            techCommission = (TextView) view.findViewById(R.id.techCommission);
            receiptDate = (TextView) view.findViewById(R.id.receipt_date);

            serviceList = (NoScrollableGridView) view.findViewById(R.id.serviceList);

            textTotalServices = (TextView) view.findViewById(R.id.textTotalServices);
            textSubTotal = (TextView) view.findViewById(R.id.textSubTotal);
            textPromotionLabel = (TextView) view.findViewById(R.id.textPromotionLabel);
            textPromotion = (TextView) view.findViewById(R.id.textPromotion);
            textDiscount = (TextView) view.findViewById(R.id.textDiscount);
            textDiscountExpense = (TextView) view.findViewById(R.id.textDiscountExpense);
            textDeduction = (TextView) view.findViewById(R.id.textDeduction);
            textEarning = (TextView) view.findViewById(R.id.textEarning);
            textTARcounter = (TextView) view.findViewById(R.id.textTARcounter);

            // Tip
            textTip = (TextView) view.findViewById(R.id.textTip);
            textTip.setVisibility(View.VISIBLE);
            editTip = (EditText) view.findViewById(R.id.editTip);
            editTip.setVisibility(View.GONE);
            // Focus does not open the system soft keyboard for this field; the discount editor is
            // set the same way.
            editTip.setShowSoftInputOnFocus(false);


            // Keeps the tip input formatted as a two-decimal amount while typing
            editTip.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Treats typed digits as cents and shifts them. The text is parsed, scaled to
                // whole hundredths by its number of fraction digits, then divided by 100. For
                // example, typing 5 after 0.01 gives 0.015, scaled by 1000 to 15 and shown as
                // 0.15. Deleting back to 0.1 scales by 10 to 1, shown as 0.01.
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 0) {
                        // A trailing dot is simply dropped. The listener stays attached, so this
                        // setText runs the watcher again on the shortened text, which then goes
                        // through the formatting branch.
                        if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                            editTip.setText(editTip.getText().toString().substring(0, s.toString().length() - 1 ));
                            editTip.setSelection(editTip.getText().toString().length());
                        } else {
                            // Detached while the text is replaced so the reformat does not trigger
                            // itself. It is reattached after the cursor moves to the end.
                            editTip.removeTextChangedListener(this);
                            // Without a dot, the whole value is rounded and read as cents; for
                            // example, 7 becomes 0.07. A fraction of more than three digits also
                            // keeps this rounding.
                            long maxLong = Math.round(NumberUtil.parseDouble(s.toString()));
                            if (s.toString().contains(".")) {
                                String[] strList = s.toString().split("\\.");
                                if (strList[1].length() == 1) {
                                    maxLong = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                                }
                                if (strList[1].length() == 3) {
                                    maxLong = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                                }
                                if (strList[1].length() == 2) {
                                    maxLong = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                                }
                            }
                            double temp = (double)maxLong / 100;
                            editTip.setText(FormatUtils.df2.format(temp));
                            editTip.setSelection(FormatUtils.df2.format(temp).length());
                            editTip.addTextChangedListener(this);
                        }
                    }
                }
            });

            btnEnterTip = (Button) view.findViewById(R.id.btnEnterTip);
            AbstractFragment.setButtonEffect(btnEnterTip, R.color.color_green_bold);

            btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(btnOk, R.color.color_green);

            btnDiscount = (Button) view.findViewById(R.id.btnDiscount);
            AbstractFragment.setButtonEffect(btnDiscount, R.color.color_teal);

            editDiscount = (EditText) view.findViewById(R.id.editDiscount);
            editDiscount.setVisibility(View.GONE);
            editDiscount.setShowSoftInputOnFocus(false);
            // Limits discount input to 0 through 100, the percentage range the apply handler
            // expects.
            editDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});

            btnApplyDiscount = (Button) view.findViewById(R.id.btnApplyDiscount);
            AbstractFragment.setButtonEffect(btnApplyDiscount, R.color.color_green);
            btnApplyDiscount.setVisibility(View.GONE);

            textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);

            totalTechEarning = (TextView) view.findViewById(R.id.techEarning);
        }
    }

    /**
     * Attach the fragment before rows are drawn, because getView checks it on each bind. Without
     * it, rows render display-only and the tip handler rejects every entry.
     */
    public void setFragmentFixTicketSwapTech(FragmentFixTicketSwapTech fragmentFixTicketSwapTech) {
        this.fragmentFixTicketSwapTech = fragmentFixTicketSwapTech;
    }
}
