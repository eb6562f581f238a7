package com.telrolio.app.presenter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.RegisterSettingDto;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.telrolio.app.util.FormatUtils.df2max;
import static com.telrolio.app.util.FormatUtils.dfCurrency;

/**
 * Customer check-in dialog: shows the promotion display, applies the register settings that
 * show or hide check-in fields, and runs the reserve timer.
 */
public class CustomerCheckinDialog extends AbstractDialogFragment {

    private Customer CUST_INFO;

    private LinearLayout layoutServiceAndTech,
            layoutOtherInfo;


    private CountDownTimer countDownTimer;
    private long timeForCustomerService = 0l;

    public AtomicBoolean sync = new AtomicBoolean(false);


    private EditText edtMobile, edtFirstName, edtLastName, edtEmail, edtMiddleName, edtTemp, edtSocialNetwork, edtRemarks, edtCustomerPrefer;
    private Button btTechList, btnServices, btnColors, btnDrinks;
    private ListView lvServices, lvServicesCat, lvColors, lvDrinks, lvTechs;

    Boolean isShowFull = false;

    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;

    /**
     * Fills the promotion panel. Each enabled promo gets the next number in order, and each
     * disabled one hides its own rows. The whole panel is hidden when none is shown.
     */
    private void showPromoSpecial(View v, PromotionSpecial promoSpecial) {


        TextView txtBirthDay = (TextView) v.findViewById(R.id.textPromoBirthday);
        TextView txtBirthDDate = (TextView) v.findViewById(R.id.textPromoBirthdayDiscount);

        TextView txtPromoSpending = (TextView) v.findViewById(R.id.textPromoSpending);
        TextView txtQualifiedSpending = (TextView) v.findViewById(R.id.textPromoSpendingValue);
        TextView txtSpendingDiscount = (TextView) v.findViewById(R.id.textPromoSpendingDiscount);

        TextView txtPromoVisits = (TextView) v.findViewById(R.id.textPromoVisits);
        TextView txtQualifiedVisits = (TextView) v.findViewById(R.id.textPromoVisitsValue);
        TextView txtVisitsDiscount = (TextView) v.findViewById(R.id.textPromoVisitsDiscount);

        TextView txtYourSpending = (TextView) v.findViewById(R.id.textYourSpending);
        TextView txtYourVisits = (TextView) v.findViewById(R.id.textYourVisits);
        // Counts the promos that are shown so the labels stay consecutive. For example, with
        // birthday off and spending and visits on, spending is "1." and visits is "2.".
        int indexPromo = 0;
        if (promoSpecial != null && promoSpecial.isBirthday()) {
            indexPromo++;
            txtBirthDay.setText(String.format("%s. Birthday", indexPromo));

            // A percent below 0.0001 counts as zero, so the fixed dollar amount is shown instead
            // of "0 %".
            if (promoSpecial.getBirthdayPercent() < 0.0001)
                txtBirthDDate.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getBirthdayPromoAmount())));
            else
                txtBirthDDate.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getBirthdayPercent())));

        } else {
            txtBirthDay.setVisibility(View.GONE);
            ((View) txtBirthDDate.getParent())
                    .setVisibility(View.GONE);
        }

        if (promoSpecial != null && promoSpecial.isSpending()) {
            indexPromo++;
            txtPromoSpending.setText(String.format("%s. Spending", indexPromo));
            txtQualifiedSpending.setText(String.format("$ %s",
                    df2max.format(promoSpecial.getSpendingValue())));

            // The customer's own spending is shown only for ids above 20. Any other id, or a null
            // id, hides that row.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                // Spending still counting toward the promo: for example, 350 used minus 200
                // already promoted shows 150.
                txtYourSpending.setText(dfCurrency.format(CUST_INFO.getTotalAmountUsaged()
                        - CUST_INFO.getTotalAmountPromoted())); //update your spending
            } else
                ((View) txtYourSpending.getParent()).setVisibility(View.GONE);

            if (promoSpecial.getSpendingPercent() < 0.0001) {
                txtSpendingDiscount.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getSpendingPromoAmount())));
            } else {
                txtSpendingDiscount.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getSpendingPercent())));
            }
        } else {
            txtPromoSpending.setVisibility(View.GONE);
            ((View) txtQualifiedSpending.getParent())
                    .setVisibility(View.GONE);
            ((View) txtSpendingDiscount.getParent())
                    .setVisibility(View.GONE);
            ((View) txtYourSpending.getParent())
                    .setVisibility(View.GONE);
        }

        if (promoSpecial != null && promoSpecial.isNoOfVisit()) {
            indexPromo++;
            txtPromoVisits.setText(String.format("%s. Number of Visits", indexPromo));
            txtQualifiedVisits.setText(String.format("%s",
                    df2max.format(promoSpecial.getNoOfVisitValue())));

            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {

                // Visits still counting toward the promo, e.g. 12 total minus 10 already promoted
                // shows 2.
                txtYourVisits.setText(String.format("%s",
                        df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            } else
                ((View) txtYourVisits.getParent()).setVisibility(View.GONE);

            if (promoSpecial.getNoOfVisitPercent() < 0.0001) {
                txtVisitsDiscount.setText(String.format("$ %s",
                        df2max.format(promoSpecial.getNoOfVisitPromoAmount())));
            } else {
                txtVisitsDiscount.setText(String.format("%s %%",
                        df2max.format(promoSpecial.getNoOfVisitPercent())));
            }
        } else {
            txtPromoVisits.setVisibility(View.GONE);
            ((View) txtQualifiedVisits.getParent())
                    .setVisibility(View.GONE);
            ((View) txtVisitsDiscount.getParent())
                    .setVisibility(View.GONE);
            ((View) txtYourVisits.getParent())
                    .setVisibility(View.GONE);
        }

        //Reward
        TextView textPointEarned = (TextView) v.findViewById(R.id.textPointEarned);
        TextView textPointRedeemed = (TextView) v.findViewById(R.id.textPointRedeemed);
        TextView textPointBalance = (TextView) v.findViewById(R.id.textPointBalance);
        TextView textMoneyEarned = (TextView) v.findViewById(R.id.textMoneyEarned);
        TextView textMoneyRedeemed = (TextView) v.findViewById(R.id.textMoneyRedeemed);
        TextView textMoneyBalance = (TextView) v.findViewById(R.id.textMoneyBalance);
        TextView txtPointRedemption = (TextView) v.findViewById(R.id.textRewardPoint);
        TextView textPromoNote = (TextView) v.findViewById(R.id.textPromoNote);
        textPromoNote.setText(Html.fromHtml("<b>Note:</b> You will receive your promo with code via " +
                "automated SMS once qualified. It will be applied toward your next usage."));

        // Rewards need both the reward flag and its display flag, plus a customer with an id above
        // 20.
        if (promoSpecial != null && promoSpecial.getRewardPoint() && promoSpecial.getDisplayRewardPoint() &&
                CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {

            textPointEarned.setText(df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(df2max.format(CUST_INFO.getTotalPointRedeemed()));
            // Balance is earned minus redeemed, e.g. 120 earned and 45 redeemed shows 75. The
            // money balance below follows the same rule.
            textPointBalance.setText(df2max.format(CUST_INFO.getTotalPointEarnedAll()
                    - CUST_INFO.getTotalPointRedeemed()));
            textMoneyEarned.setText(dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance.setText(dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()
                    - CUST_INFO.getTotalMoneyRedeemed()));
            indexPromo++;
            txtPointRedemption.setText(String.format("%s. Rewards", indexPromo));
            // The reward block is the grandparent of its title, so visibility is set two levels
            // up, not on the label's own row.
            View parentOfSprayedGrandParent = (View) txtPointRedemption.getParent().getParent();
            parentOfSprayedGrandParent.setVisibility(View.VISIBLE);
        } else {
            View parentOfSprayedGrandParent = (View) txtPointRedemption.getParent().getParent();
            parentOfSprayedGrandParent.setVisibility(View.GONE);
        }

        // Rewards also raise indexPromo, so a reward block alone keeps the panel visible. The
        // panel is hidden only when nothing at all was shown.
        if (indexPromo == 0) {
            View parentOfSprayedGrandParent = (View) txtPromoVisits.getParent();
            parentOfSprayedGrandParent.setVisibility(View.GONE);
        }


    }


    /**
     * Shows or hides check-in fields from the register settings and records which selections are
     * required. With null settings, no layout visibility changes. Only the colors button and the
     * list empty views are still set.
     */
    private void applyRegisterSetting(View v, RegisterSettingDto registerSetting) {

        TextView textEmptyTech = (TextView) v.findViewById(R.id.textEmptyTech);
        TextView textEmptyService = (TextView) v.findViewById(R.id.textEmptyService);
        TextView textEmptyServiceCat = (TextView) v.findViewById(R.id.textEmptyServiceCat);
        TextView textEmptyDrink = (TextView) v.findViewById(R.id.textEmptyDrink);
        TextView textEmptyColor = (TextView) v.findViewById(R.id.textEmptyColor);

        if (null != registerSetting) {

            LinearLayout layoutMidName = (LinearLayout) v.findViewById(R.id.layoutMidName);
            // Middle name is hidden whenever settings are present, in both compact and full mode.
            layoutMidName.setVisibility(View.GONE);

            // In full mode the optional field rows keep their current visibility, and only the
            // service section is forced on below.
            if (!isShowFull) {
                LinearLayout layoutLastName = (LinearLayout) v.findViewById(R.id.layoutLastName);
                if (registerSetting.getEnableLastName() != null && registerSetting.getEnableLastName())
                    layoutLastName.setVisibility(View.VISIBLE);
                else
                    layoutLastName.setVisibility(View.GONE);

                LinearLayout layoutTemp = (LinearLayout) v.findViewById(R.id.layoutTemp);
                if (registerSetting.getEnableTemp() != null && registerSetting.getEnableTemp())
                    layoutTemp.setVisibility(View.VISIBLE);
                else
                    layoutTemp.setVisibility(View.GONE);


                LinearLayout layoutSocialNetwork = (LinearLayout) v.findViewById(R.id.layoutSocialNetwork);
                if (registerSetting.getEnableSocialNetwork() != null && registerSetting.getEnableSocialNetwork())
                    layoutSocialNetwork.setVisibility(View.VISIBLE);
                else
                    layoutSocialNetwork.setVisibility(View.GONE);


                LinearLayout layoutDOB = (LinearLayout) v.findViewById(R.id.layoutDOB);
                if (registerSetting.getEnableDOB() != null && registerSetting.getEnableDOB())
                    layoutDOB.setVisibility(View.VISIBLE);
                else
                    layoutDOB.setVisibility(View.GONE);

                LinearLayout layoutEmail = (LinearLayout) v.findViewById(R.id.layoutEmail);
                if (registerSetting.getEnableEmail() != null && registerSetting.getEnableEmail())
                    layoutEmail.setVisibility(View.VISIBLE);
                else
                    layoutEmail.setVisibility(View.GONE);

                LinearLayout layoutStudent = (LinearLayout) v.findViewById(R.id.layoutStudent);
                if (registerSetting.getEnableStudent() != null && registerSetting.getEnableStudent())
                    layoutStudent.setVisibility(View.VISIBLE);
                else
                    layoutStudent.setVisibility(View.GONE);
            }


            // Required fields get a red "required" hint instead of a validation message.
            if (registerSetting.getRequireFirstName() == true) {
                edtFirstName.setHint("required");
                edtFirstName.setHintTextColor(Color.RED);
                edtFirstName.setHighlightColor(Color.RED);
            }

            if (registerSetting.getRequireLastName() == true) {
                edtLastName.setHint("required");
                edtLastName.setHintTextColor(Color.RED);
                edtLastName.setHighlightColor(Color.RED);
            }


            //Visible Layout Service, Category, Tech
            btnServices.setVisibility(View.VISIBLE);
            View idService = v.findViewById(R.id.vService);
            idService.setVisibility(View.VISIBLE);
            // whether the service/tech section and the other-info section stay visible
            boolean showLnService = false;
            boolean showOtherInfo = false;
            LinearLayout lnService = (LinearLayout) v.findViewById(R.id.lnService);
            LinearLayout layoutService = (LinearLayout) v.findViewById(R.id.layoutServices);
            LinearLayout layoutSumTotalPrice = (LinearLayout) v.findViewById(R.id.layoutSumTotalPrice);
            // Each required flag is set or cleared on every pass, so applying new settings leaves
            // no stale value from an earlier call.
            if (registerSetting.getEnableService() != null && registerSetting.getEnableService() == true) {
                showLnService = true;
                layoutService.setVisibility(View.VISIBLE);
                if (registerSetting.getDisplayServiceAmount()) {
                    layoutSumTotalPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutSumTotalPrice.setVisibility(View.GONE);
                }
                if (registerSetting.getServiceRequire() != null && registerSetting.getServiceRequire() == true) {
                    textEmptyService.setHint(getContext().getString(R.string.required));
                    textEmptyService.setHintTextColor(Color.RED);
                    this.isServiceRegRequired = true;
                }else{
                    this.isServiceRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
            } else {
                lnService.setVisibility(View.GONE);
                layoutService.setVisibility(View.GONE);
                layoutSumTotalPrice.setVisibility(View.GONE);
                this.isServiceRegRequired = false;
            }

            //Services Category
            LinearLayout layoutServicesCat = (LinearLayout) v.findViewById(R.id.layoutServicesCat);
            if (registerSetting.getEnableServiceCategory() != null && registerSetting.getEnableServiceCategory() == true) {
                showLnService = true;
                layoutServicesCat.setVisibility(View.VISIBLE);
                if (registerSetting.getServiceCategoryRequire() != null && registerSetting.getServiceCategoryRequire() == true) {
                    textEmptyServiceCat.setHint(getContext().getString(R.string.required));
                    textEmptyServiceCat.setHintTextColor(Color.RED);
                    isServiceCatRegRequired = true;
                }else{
                    isServiceCatRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
            } else {
                layoutServicesCat.setVisibility(View.GONE);
                isServiceCatRegRequired = false;

            }

            // In full mode, the service section is forced visible even when both services and
            // categories are disabled.
            if (isShowFull && (!registerSetting.getEnableServiceCategory() && !registerSetting.getEnableService())) {
                layoutService.setVisibility(View.VISIBLE);
                btnServices.setVisibility(View.VISIBLE);
                idService.setVisibility(View.VISIBLE);
                lnService.setVisibility(View.VISIBLE);
                layoutService.setVisibility(View.VISIBLE);
                layoutSumTotalPrice.setVisibility(View.VISIBLE);
                showLnService = true;
            }

            // In compact mode, with both services and categories disabled, the services button is
            // hidden. It was made visible unconditionally above.
            if (!isShowFull && (!registerSetting.getEnableServiceCategory() && !registerSetting.getEnableService())) {
                btnServices.setVisibility(View.GONE);
            }

            //Technician
            LinearLayout lnTech = (LinearLayout) v.findViewById(R.id.lnTech);
            LinearLayout layoutTech = (LinearLayout) v.findViewById(R.id.layoutTech);
            LinearLayout layoutTechRandom = (LinearLayout) v.findViewById(R.id.layoutTechRandom);
            View idVtech = v.findViewById(R.id.vTech);


            // In full mode the tech section is left untouched, and isTechRegRequired keeps
            // whatever value it had before.
            if (!isShowFull) {
                if (registerSetting.getEnableTech() != null && registerSetting.getEnableTech() == true) {
                    layoutTech.setVisibility(View.VISIBLE);
                    layoutTechRandom.setVisibility(View.VISIBLE);
                    if (registerSetting.getTechRequire() != null && registerSetting.getTechRequire() == true) {
                        textEmptyTech.setHint(getContext().getString(R.string.required));
                        textEmptyTech.setHintTextColor(Color.RED);
                        this.isTechRegRequired = true;
                    }else{
                        this.isTechRegRequired = false;
                    }
                    btTechList.setVisibility(View.VISIBLE);
                    // An enabled tech list keeps the combined service and tech section visible.
                    showLnService = true;
                } else {
                    lnTech.setVisibility(View.GONE);
                    layoutTech.setVisibility(View.GONE);
                    layoutTechRandom.setVisibility(View.GONE);
                    isTechRegRequired = false;
                    btTechList.setVisibility(View.GONE);
                    idVtech.setVisibility(View.GONE);
                }
            }


            //layoutDrinks
            LinearLayout layoutDrinks = (LinearLayout) v.findViewById(R.id.layoutDrinks);
            View idDrink = v.findViewById(R.id.vDrink);
            if (!isShowFull) {
                if (registerSetting.getEnableDrink() != null && registerSetting.getEnableDrink() == true) {
                    layoutDrinks.setVisibility(View.VISIBLE);
                    btnDrinks.setVisibility(View.VISIBLE);
                    showLnService = true;
                }
                else {
                    layoutDrinks.setVisibility(View.GONE);
                    // INVISIBLE, unlike GONE, keeps the drink button's space in the row. A
                    // disabled drink list does not clear showLnService.
                    btnDrinks.setVisibility(View.INVISIBLE);
                    idDrink.setVisibility(View.INVISIBLE);
                }
            }


            //Status
            LinearLayout layoutStatus = (LinearLayout) v.findViewById(R.id.layoutStatus);
            if (!isShowFull) {
                if (registerSetting.getEnableStatus() != null && registerSetting.getEnableStatus() == true) {
                    layoutStatus.setVisibility(View.VISIBLE);
                    // Status, preference and remarks each keep the other-info section visible when
                    // enabled.
                    showOtherInfo = true;
                }
                else {
                    layoutStatus.setVisibility(View.GONE);
                }
            }


            //Preference
            LinearLayout layoutPreference = (LinearLayout) v.findViewById(R.id.layoutPreference);
            if (!isShowFull) {
                if (registerSetting.getEnablePreference() != null && registerSetting.getEnablePreference() == true) {
                    layoutPreference.setVisibility(View.VISIBLE);
                    showOtherInfo = true;
                }
                else {
                    layoutPreference.setVisibility(View.GONE);
                }
            }


            //layoutRemarks
            LinearLayout layoutRemarks = (LinearLayout) v.findViewById(R.id.layoutRemarks);

            if (!isShowFull) {
                if (registerSetting.getEnableRemarks() != null && registerSetting.getEnableRemarks() == true) {
                    layoutRemarks.setVisibility(View.VISIBLE);
                    showOtherInfo = true;
                } else {
                    layoutRemarks.setVisibility(View.GONE);
                }
            }

            LinearLayout layoutSubmit  = (LinearLayout) v.findViewById(R.id.layoutSubmit);

            // The combined section is hidden only in compact mode when no service, category, tech
            // or drink list is enabled.
            if(!showLnService && !isShowFull){
                layoutServiceAndTech.setVisibility(View.GONE);
            }

            if(!showOtherInfo && !isShowFull){
                layoutOtherInfo.setVisibility(View.GONE);
                TextView dashLineOne = (TextView) v.findViewById(R.id.dashLineOne);
                // The separator is looked up by id and may be absent from the layout, so it is
                // only hidden when found.
                if(dashLineOne != null){
                    dashLineOne.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Runs whether or not settings were given. Each list shows its empty text, including any
        // red "required" hint, while it has no items.
        btnColors.setVisibility(View.GONE);
        lvTechs.setEmptyView(textEmptyTech);
        lvServices.setEmptyView(textEmptyService);
        lvServicesCat.setEmptyView(textEmptyServiceCat);
        lvColors.setEmptyView(textEmptyColor);
        lvDrinks.setEmptyView(textEmptyDrink);
    }

    /**
     * Holds the dialog through a weak reference so a pending runnable does not keep a closed
     * dialog in memory. It does nothing once the dialog is collected.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<CustomerCheckinDialog> customerReference;

        ReserveTimerRunnable(CustomerCheckinDialog customerCheckinDialog) {
            customerReference = new WeakReference<>(customerCheckinDialog);
        }

        @Override
        public void run() {
            if(customerReference.get() != null) {
                customerReference.get().reserveTimer();
            }
        }
    }

    public synchronized void resetDelayTimeAsyncTask(){
        ReserveTimerRunnable reserveTimerRunnable = new ReserveTimerRunnable(this);
        // Clears the sync flag. The method is synchronized on the dialog, like reserveTimer.
        sync.set(false);
    }

    /**
     * Restarts the reserve timer, and the whole dialog closes when it expires. Any running timer
     * is cancelled first, so at most one can fire.
     */
    private synchronized void reserveTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The tick interval equals the total time, so onTick does no useful work and only onFinish
        // matters. With the default of 0, CountDownTimer calls onFinish as soon as start is
        // called.
        countDownTimer = new CountDownTimer(timeForCustomerService, timeForCustomerService) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                closeAllDialogAndTimer();
            }
        }.start();
    }

    /**
     * Attaches the on-screen keyboards. Mobile gets the number/symbol keyboard, the text fields
     * get the standard one, and name-like fields start with a capital letter.
     */
    private void registerItemShowKeyboard() {

        registerShowNumberSymbolKeyBoard(edtMobile, true);

        registerShowKeyBoard(edtFirstName);
        registerShowKeyBoard(edtLastName);
        registerShowKeyBoard(edtMiddleName);
        registerShowKeyBoard(edtTemp);
        registerShowKeyBoard(edtSocialNetwork);
        // Only the email field passes explicit bounds to the keyboard registration. The other
        // fields use its defaults.
        registerShowKeyBoard(edtEmail, 0, 100, 1920, 460);
        registerShowKeyBoard(edtRemarks);
        registerShowKeyBoard(edtCustomerPrefer);

        // capitalize first letter
        setCapitalizeFirst1(edtFirstName);
        setCapitalizeFirst1(edtLastName);
        setCapitalizeFirst1(edtMiddleName);
        setCapitalizeFirst1(edtTemp);


    }




}
