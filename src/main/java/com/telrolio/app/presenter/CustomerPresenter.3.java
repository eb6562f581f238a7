package com.telrolio.app.presenter;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustServiceCatAdapter;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerPresenter {
    /**
     * Re-entry guard for category clicks. It is set while a click is processed, and cleared when
     * there are no categories or when the timer is reset.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    private Handler mainHandler;
    private long timeForCustomerService = 0;
    private CountDownTimer countDownTimer;
    /**
     * -1 means no category is currently chosen. Every category click resets it to -1.
     */
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private CustServiceCatAdapter serviceCatAdapter;
    private Button btnCancel, btTechList, btnDrinks, btnServices, btnColors;
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private ListView lvTechs;
    private ListView lvServices;
    private ListView lvColors;
    private ListView lvDrinks;
    private ListView lvServicesCat;
    private LinearLayout layoutServiceAndTech;
    private LinearLayout layoutOtherInfo;
    private Customer CUST_INFO;
    private EditText edtFirstName, edtLastName;
    private boolean isTechRegRequired = false;
    private boolean isServiceRegRequired = false;
    private boolean isServiceCatRegRequired = false;
    public LocalDatabase mDatabase;

    /**
     * Holds the presenter only weakly, so a runnable still queued on mainHandler does not keep the
     * presenter alive. If the presenter has already been collected, run does nothing.
     */
    private static class ReserveTimerRunnable implements Runnable {

        private WeakReference<CustomerPresenter> customerReference;

        ReserveTimerRunnable(CustomerPresenter customer) {
            customerReference = new WeakReference<>(customer);
        }

        @Override
        public void run() {
            if (customerReference.get() != null) {
                customerReference.get().reserveTimer();
            }
        }

    }

    private void displayDialog(String title) {
        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        // An empty or null list ends the dialog before it is built. This keeps the get(0) call
        // further down from failing, and sync is released so later clicks still work.
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            sync.set(false);
            return;
        }
        View viewDialog = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_service, null);

        RecyclerView serviceCatList = (RecyclerView) viewDialog.findViewById(R.id.serviceCategory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewDialog);
        dialog.getWindow().setType(WindowPresenter.winType);
        dialog.show();
        // Sets the default width. In category mode it is replaced below by the computed column
        // width.
        dialog.getWindow().setLayout(1600, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            // With a horizontal orientation, the span count of 3 is the number of rows. Columns
            // are added to the right as categories grow, which is why the dialog width is computed
            // from the column count.
            layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false);
            ((LinearLayout) serviceCatList.getParent()).getLayoutParams().height = 450;
            // Categories fill three rows, so the column count is the size divided by 3 and rounded
            // up. Each column is 205 px wide, plus 20 px of padding. For example, 7 categories
            // give 3 columns, so 3 * 205 + 20 = 635 px.
            int widthService = (currentCategoryServices.size() / 3 + (currentCategoryServices.size() % 3 > 0 ? 1 : 0)) * 205 + 20;
            // The width is capped at the 1600 px default used when the category mode is off.
            widthService = Math.min(1600, widthService);
            dialog.getWindow().setLayout(widthService, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        serviceCatList.setLayoutManager(layoutManager);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);

        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(view -> dialog.dismiss());

        TextView textTitle = (TextView) viewDialog.findViewById(R.id.title);
        textTitle.setText(title);

        // Restores earlier choices each time the dialog opens: every category is unmarked, then
        // re-marked if its id appears in selectedServicesCat. The ids are compared by longValue,
        // not by the boxed Long references.
        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()) {
            for (ServiceCategory item : currentCategoryServices) {
                item.setSelect(false);
                for (ServiceCategory item2 : selectedServicesCat) {
                    if (item2.getId().longValue() == item.getId().longValue()) {
                        item.setSelect(true);
                        break;
                    }
                }
            }
        }
        serviceCatAdapter = new CustServiceCatAdapter(getContext(), currentCategoryServices);
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            // In category mode no single item is highlighted. Selection shows only through each
            // category's select flag.
            serviceCatAdapter.setSelectedPosition(-1);
        }
        serviceCatList.setAdapter(serviceCatAdapter);
        GridView gridServices = (GridView) viewDialog.findViewById(R.id.gridService);
        //CATEGORY - SERVICES by dynamic
        serviceCatList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), serviceCatList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Ignores a click that arrives while another is still being handled. The flag is
                // set and cleared within the same call.
                if (!sync.get()) {
                    sync.set(true);
                    SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
                    processSelectedServiceCat(currentCategoryServices.get(position));
                    ServiceCategory itemCat = currentCategoryServices.get(position);
                    // Category mode keeps the highlight cleared after a click, while the plain
                    // mode highlights the clicked position.
                    if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
                        serviceCatAdapter.setSelectedPosition(-1);
                    } else {
                        serviceCatAdapter.setSelectedPosition(position);
                    }
                    serviceCatAdapter.notifyDataSetChanged();
                    renderServices(gridServices, itemCat.getId());
                    sync.set(false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });

        // Shows the services of the first category before any click. The list is known to be
        // non-empty here.
        renderServices(gridServices, currentCategoryServices.get(0).getId());
        // In category mode only categories are picked, so the services grid is hidden.
        if (registerSettingDto != null && registerSettingDto.getEnableServiceCategory()) {
            ((View) gridServices.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the promotion panel. Each shown section is numbered in order by index, so hidden
     * sections leave no gaps. For example, with birthday off and spending and visits on, the
     * headings read "1. Spending" and "2. Number of Visits". A null promotionSpecial hides every
     * section.
     */
    private void showPromoSpecial(View view, PromotionSpecial promotionSpecial) {
        TextView textPromoBirthday = view.findViewById(R.id.textPromoBirthday);
        TextView textPromoBirthdayDiscount = view.findViewById(R.id.textPromoBirthdayDiscount);

        TextView textPromoSpending = view.findViewById(R.id.textPromoSpending);
        TextView textPromoSpendingValue = view.findViewById(R.id.textPromoSpendingValue);
        TextView textPromoSpendingDiscount = view.findViewById(R.id.textPromoSpendingDiscount);

        TextView textPromoVisits = view.findViewById(R.id.textPromoVisits);
        TextView textPromoVisitsValue = view.findViewById(R.id.textPromoVisitsValue);
        TextView textPromoVisitsDiscount = view.findViewById(R.id.textPromoVisitsDiscount);

        TextView textYourSpending = view.findViewById(R.id.textYourSpending);
        TextView textYourVisits = view.findViewById(R.id.textYourVisits);

        int index = 0;
        if (promotionSpecial != null && promotionSpecial.isBirthday()) {
            index++;
            textPromoBirthday.setText(String.format("%s. Birthday", index));
            // A percent below 0.0001 is treated as zero, and the fixed dollar amount is shown
            // instead of a percentage.
            if (promotionSpecial.getBirthdayPercent() < 0.0001) {
                textPromoBirthdayDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getBirthdayPromoAmount())));
            } else {
                textPromoBirthdayDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getBirthdayPercent())));

            }
        } else {
            textPromoBirthday.setVisibility(View.GONE);
            ((View) textPromoBirthdayDiscount.getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isSpending()) {
            index++;
            textPromoSpending.setText(String.format("%s. Spending", index));
            textPromoSpendingValue.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingValue())));

            // The customer's own total is shown only when the id is present and above 20;
            // otherwise that row is hidden. The figure shown is the amount used minus the amount
            // already promoted.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                textYourSpending.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalAmountUsaged() - CUST_INFO.getTotalAmountPromoted()));
            } else {
                ((View) textYourSpending.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getSpendingPercent() < 0.0001) {
                textPromoSpendingDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getSpendingPromoAmount())));
            } else {
                textPromoSpendingDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getSpendingPercent())));

            }
        } else {
            textPromoSpending.setVisibility(View.GONE);
            ((View) textPromoSpendingValue.getParent()).setVisibility(View.GONE);
            ((View) textPromoSpendingDiscount.getParent()).setVisibility(View.GONE);
            ((View) textYourSpending.getParent()).setVisibility(View.GONE);
        }
        if (promotionSpecial != null && promotionSpecial.isNoOfVisit()) {
            index++;
            textPromoVisits.setText(String.format("%s. Number of Visits", index));
            textPromoVisitsValue.setText(String.format("%s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitValue())));

            // Same id rule as spending. The count shown is total visits minus visits already
            // promoted.
            if (CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
                textYourVisits.setText(String.format("%s", FormatUtils.df2max.format(CUST_INFO.getTotalVisits() - CUST_INFO.getTotalVisitsPromoted())));
            } else {
                ((View) textYourVisits.getParent()).setVisibility(View.GONE);
            }
            if (promotionSpecial.getNoOfVisitPercent() < 0.0001) {
                textPromoVisitsDiscount.setText(String.format("$ %s", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPromoAmount())));
            } else {
                textPromoVisitsDiscount.setText(String.format("%s %%", FormatUtils.df2max.format(promotionSpecial.getNoOfVisitPercent())));

            }
        } else {
            textPromoVisits.setVisibility(View.GONE);
            ((View) textPromoVisitsValue.getParent()).setVisibility(View.GONE);
            ((View) textPromoVisitsDiscount.getParent()).setVisibility(View.GONE);
            ((View) textYourVisits.getParent()).setVisibility(View.GONE);
        }

        TextView textPointEarned = view.findViewById(R.id.textPointEarned);
        TextView textPointRedeemed = view.findViewById(R.id.textPointRedeemed);
        TextView textPointBalance = view.findViewById(R.id.textPointBalance);
        TextView textMoneyEarned = view.findViewById(R.id.textMoneyEarned);
        TextView textMoneyRedeemed = view.findViewById(R.id.textMoneyRedeemed);
        TextView textMoneyBalance = view.findViewById(R.id.textMoneyBalance);

        TextView textRewardPoint = view.findViewById(R.id.textRewardPoint);
        TextView textPromoNote = view.findViewById(R.id.textPromoNote);
        textPromoNote.setText(Html.fromHtml(
                "<b>Note:</b> You will receive your promo with code via automated SMS once qualified.\n" +
                        "It will be applied toward your next usage."));

        // Rewards need the reward flag, the display flag and a customer id above 20. Each balance
        // is earned minus redeemed; for example, 150 points earned and 40 redeemed shows 110.
        if (promotionSpecial != null && promotionSpecial.getRewardPoint() && promotionSpecial.getDisplayRewardPoint() && CUST_INFO != null && CUST_INFO.getId() != null && CUST_INFO.getId() > 20L) {
            textPointEarned.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll()));
            textPointRedeemed.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointRedeemed()));
            textPointBalance.setText(FormatUtils.df2max.format(CUST_INFO.getTotalPointEarnedAll() - CUST_INFO.getTotalPointRedeemed()));

            textMoneyEarned.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll()));
            textMoneyRedeemed.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyRedeemed()));
            textMoneyBalance.setText(FormatUtils.dfCurrency.format(CUST_INFO.getTotalMoneyEarnedAll() - CUST_INFO.getTotalMoneyRedeemed()));

            // Rewards take the next number after whatever promotion sections were shown.
            index++;
            textRewardPoint.setText(String.format("%s. Rewards", index));
            ((View) textRewardPoint.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textRewardPoint.getParent().getParent()).setVisibility(View.GONE);
        }

        // With no section shown at all, including rewards, the container of the visits heading is
        // hidden.
        if (index == 0) {
            ((View) textPromoVisits.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shows, hides and marks fields according to the register settings. With null settings the
     * layout keeps its inflated visibility, but the colors button is still hidden and the empty
     * views are still attached.
     */
    private void applyRegisterSetting(View viewCustomer, RegisterSettingDto registerSettingDto) {
        TextView textEmptyTech = (TextView) viewCustomer.findViewById(R.id.textEmptyTech);
        TextView textEmptyService = (TextView) viewCustomer.findViewById(R.id.textEmptyService);
        TextView textEmptyServiceCat = (TextView) viewCustomer.findViewById(R.id.textEmptyServiceCat);
        TextView textEmptyDrink = (TextView) viewCustomer.findViewById(R.id.textEmptyDrink);
        TextView textEmptyColor = (TextView) viewCustomer.findViewById(R.id.textEmptyColor);

        if (registerSettingDto != null) {
            if (registerSettingDto.getRequireFirstName()) {
                edtFirstName.setHint("required");
                edtFirstName.setHintTextColor(Color.RED);
                edtFirstName.setHighlightColor(Color.RED);
            }
            if (registerSettingDto.getRequireLastName()) {
                edtLastName.setHint("required");
                edtLastName.setHintTextColor(Color.RED);
                edtLastName.setHighlightColor(Color.RED);
            }

            LinearLayout layoutLastName = (LinearLayout) viewCustomer.findViewById(R.id.layoutLastName);

            // A null Boolean setting counts as disabled, so the layout is hidden.
            if (registerSettingDto.getEnableLastName() != null && registerSettingDto.getEnableLastName()) {
                layoutLastName.setVisibility(View.VISIBLE);
            } else {
                layoutLastName.setVisibility(View.GONE);
            }
            LinearLayout layoutMidName = (LinearLayout) viewCustomer.findViewById(R.id.layoutMidName);
            // The middle name row is always hidden, whatever the settings say.
            layoutMidName.setVisibility(View.GONE);

            LinearLayout layoutTemp = (LinearLayout) viewCustomer.findViewById(R.id.layoutTemp);
            if (registerSettingDto.getEnableTemp() != null && registerSettingDto.getEnableTemp()) {
                layoutTemp.setVisibility(View.VISIBLE);
            } else {
                layoutTemp.setVisibility(View.GONE);
            }

            LinearLayout layoutSocialNetwork = (LinearLayout) viewCustomer.findViewById(R.id.layoutSocialNetwork);
            if (registerSettingDto.getEnableSocialNetwork() != null && registerSettingDto.getEnableSocialNetwork()) {
                layoutSocialNetwork.setVisibility(View.VISIBLE);
            } else {
                layoutSocialNetwork.setVisibility(View.GONE);
            }

            LinearLayout layoutDOB = (LinearLayout) viewCustomer.findViewById(R.id.layoutDOB);
            if (registerSettingDto.getEnableDOB() != null && registerSettingDto.getEnableDOB()) {
                layoutDOB.setVisibility(View.VISIBLE);
            } else {
                layoutDOB.setVisibility(View.GONE);
            }

            LinearLayout layoutEmail = (LinearLayout) viewCustomer.findViewById(R.id.layoutEmail);
            if (registerSettingDto.getEnableEmail() != null && registerSettingDto.getEnableEmail()) {
                layoutEmail.setVisibility(View.VISIBLE);
            } else {
                layoutEmail.setVisibility(View.GONE);
            }

            LinearLayout layoutStudent = (LinearLayout) viewCustomer.findViewById(R.id.layoutStudent);
            if (registerSettingDto.getEnableStudent() != null && registerSettingDto.getEnableStudent()) {
                layoutStudent.setVisibility(View.VISIBLE);
            } else {
                layoutStudent.setVisibility(View.GONE);
            }

            // Becomes true if service, service category, technician or drinks are shown. If none
            // are, the whole service and technician block is hidden.
            boolean displayServiceAndTechnican = false;
            // Hidden first, because either the service setting or the service category setting can
            // show it again.
            btnServices.setVisibility(View.GONE);
            View vService = viewCustomer.findViewById(R.id.vService);
            vService.setVisibility(View.GONE);
            LinearLayout lnService = viewCustomer.findViewById(R.id.lnService);
            LinearLayout layoutServices = (LinearLayout) viewCustomer.findViewById(R.id.layoutServices);
            LinearLayout layoutSumTotalPrice = (LinearLayout) viewCustomer.findViewById(R.id.layoutSumTotalPrice);
            if (registerSettingDto.getEnableService() != null && registerSettingDto.getEnableService()) {
                displayServiceAndTechnican = true;
                layoutServices.setVisibility(View.VISIBLE);
                if (registerSettingDto.getDisplayServiceAmount()) {
                    layoutSumTotalPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutSumTotalPrice.setVisibility(View.GONE);
                }
                // Each required flag is set in every branch, so applying the settings again never
                // keeps a stale value.
                if (registerSettingDto.getServiceRequire() != null && registerSettingDto.getServiceRequire()) {
                    textEmptyService.setHint(getContext().getString(R.string.required));
                    textEmptyService.setHintTextColor(Color.RED);
                    isServiceRegRequired = true;
                } else {
                    isServiceRegRequired = false;
                }
                btnServices.setVisibility(View.VISIBLE);
                vService.setVisibility(View.VISIBLE);
            } else {
                lnService.setVisibility(View.GONE);
                layoutServices.setVisibility(View.GONE);
                layoutSumTotalPrice.setVisibility(View.GONE);
                isServiceRegRequired = false;
            }
            //service category
            LinearLayout layoutServicesCat = (LinearLayout) viewCustomer.findViewById(R.id.layoutServicesCat);
            if (registerSettingDto.getEnableServiceCategory() != null && registerSettingDto.getEnableServiceCategory()) {
                displayServiceAndTechnican = true;
                layoutServicesCat.setVisibility(View.VISIBLE);
                if (registerSettingDto.getServiceCategoryRequire() != null && registerSettingDto.getServiceCategoryRequire()) {
                    textEmptyServiceCat.setHint(getContext().getString(R.string.required));
                    textEmptyServiceCat.setHintTextColor(Color.RED);
                    isServiceCatRegRequired = true;
                } else {
                    isServiceCatRegRequired = false;
                }
                // The service button is also shown when only categories are enabled.
                btnServices.setVisibility(View.VISIBLE);
                vService.setVisibility(View.VISIBLE);
            } else {
                layoutServicesCat.setVisibility(View.GONE);
                isServiceCatRegRequired = false;
            }

            LinearLayout lnTech = viewCustomer.findViewById(R.id.lnTech);
            LinearLayout layoutTech = (LinearLayout) viewCustomer.findViewById(R.id.layoutTech);
            LinearLayout layoutTechRandom = (LinearLayout) viewCustomer.findViewById(R.id.layoutTechRandom);
            View vTech = viewCustomer.findViewById(R.id.vTech);
            if (registerSettingDto.getEnableTech() != null && registerSettingDto.getEnableTech()) {
                displayServiceAndTechnican = true;
                layoutTech.setVisibility(View.VISIBLE);
                layoutTechRandom.setVisibility(View.VISIBLE);
                if (registerSettingDto.getTechRequire() != null && registerSettingDto.getTechRequire()) {
                    textEmptyTech.setHint(getContext().getString(R.string.required));
                    textEmptyTech.setHintTextColor(Color.RED);
                    isTechRegRequired = true;
                } else {
                    isTechRegRequired = false;
                }
                btTechList.setVisibility(View.VISIBLE);
            } else {
                lnTech.setVisibility(View.GONE);
                layoutTech.setVisibility(View.GONE);
                layoutTechRandom.setVisibility(View.GONE);
                isTechRegRequired = false;
                btTechList.setVisibility(View.GONE);
                vTech.setVisibility(View.GONE);
            }

            LinearLayout layoutDrinks = (LinearLayout) viewCustomer.findViewById(R.id.layoutDrinks);
            View vDrink = viewCustomer.findViewById(R.id.vDrink);
            if (registerSettingDto.getEnableDrink() != null && registerSettingDto.getEnableDrink() == true) {
                // On a PAXE800 station, drinks stay hidden even when enabled, and they do not
                // count toward showing the service block.
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    layoutDrinks.setVisibility(View.GONE);
                    // INVISIBLE keeps the button's space in the row, unlike GONE.
                    btnDrinks.setVisibility(View.INVISIBLE);
                    vDrink.setVisibility(View.INVISIBLE);
                } else {
                    layoutDrinks.setVisibility(View.VISIBLE);
                    btnDrinks.setVisibility(View.VISIBLE);
                    displayServiceAndTechnican = true;
                }
            } else {
                layoutDrinks.setVisibility(View.GONE);
                btnDrinks.setVisibility(View.INVISIBLE);
                vDrink.setVisibility(View.INVISIBLE);
            }

            LinearLayout layoutStatus = (LinearLayout) viewCustomer.findViewById(R.id.layoutStatus);
            // Becomes true if status, preference or remarks are shown; otherwise the other-info
            // block and its dash line are hidden.
            boolean displayOtherInfo = false;
            if (registerSettingDto.getEnableStatus() != null && registerSettingDto.getEnableStatus() == true) {
                displayOtherInfo = true;
                layoutStatus.setVisibility(View.VISIBLE);

            } else {
                layoutStatus.setVisibility(View.GONE);
            }
            LinearLayout layoutPreference = (LinearLayout) viewCustomer.findViewById(R.id.layoutPreference);
            if (registerSettingDto.getEnablePreference() != null && registerSettingDto.getEnablePreference() == true) {
                displayOtherInfo = true;
                layoutPreference.setVisibility(View.VISIBLE);
            } else {
                layoutPreference.setVisibility(View.GONE);
            }

            LinearLayout layoutRemarks = (LinearLayout) viewCustomer.findViewById(R.id.layoutRemarks);
            if (registerSettingDto.getEnableRemarks() != null && registerSettingDto.getEnableRemarks() == true) {
                displayOtherInfo = true;
                layoutRemarks.setVisibility(View.VISIBLE);
            } else {
                layoutRemarks.setVisibility(View.GONE);
            }
            LinearLayout layoutSubmit = (LinearLayout) viewCustomer.findViewById(R.id.layoutSubmit);

            if (!displayServiceAndTechnican) {
                layoutServiceAndTech.setVisibility(View.GONE);
            }


            if (!displayOtherInfo) {
                layoutOtherInfo.setVisibility(View.GONE);
                TextView dashLineOne = viewCustomer.findViewById(R.id.dashLineOne);
                // The dash line lookup may return null, so it is checked before use.
                if (dashLineOne != null) {
                    dashLineOne.setVisibility(View.INVISIBLE);
                }
            }
        }
        btnColors.setVisibility(View.GONE);
        // Each list shows its empty view when it has no items, which is where the red "required"
        // hint appears.
        lvTechs.setEmptyView(textEmptyTech);
        lvServices.setEmptyView(textEmptyService);
        lvServicesCat.setEmptyView(textEmptyServiceCat);
        lvColors.setEmptyView(textEmptyColor);
        lvDrinks.setEmptyView(textEmptyDrink);
    }

    /**
     * The timer is rebuilt through mainHandler so that CountDownTimer is created on the handler's
     * thread and its callbacks run there. This also clears sync, which releases the click guard.
     */
    public synchronized void resetDelayTimeAsyncTask() {
        ReserveTimerRunnable r = new ReserveTimerRunnable(this);
        mainHandler.post(r);
        sync.set(false);
    }

    /**
     * Any running countdown is cancelled first, so only one timer can reach onFinish. Each call
     * restarts the full wait from zero.
     */
    private synchronized void reserveTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The interval equals the total time and onTick does nothing, so only onFinish matters. If
        // timeForCustomerService is still 0, CountDownTimer finishes at once and the hibernation
        // screen shows immediately.
        countDownTimer = new CountDownTimer(timeForCustomerService, timeForCustomerService) {
            @Override
            public void onTick(long millisUntilFinished) {
            // Do nothing
            }

            @Override
            public void onFinish() {
                displayHibernationScreen();
            }
        }.start();
    }


}
