package com.telrolio.app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private GiftCard currentGiftcard;
    private EditText edtMSR;

    private EditText editGiftCardCode;
    private SumGiftCardReceiptInfo sumGiftCardReceiptInfo;
    public SumReceiptInfo summaryReceiptInfo;

    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

    public boolean isWaitCustomer = false;
    private Gson gson = new Gson();
    private Type typeJsonListExtraChargeDetail = new TypeToken<List<ExtraChargeDetail>>() {
    }.getType();
    private View view;

    /**
     * Checks the typed gift card code first; if it is empty or already loaded, falls back to the MSR field.
     */
    private void validateGiftCard() {
        // The sync flag blocks re-entry while a check is running. Only the empty-MSR branch clears
        // it here; every other branch returns with it still set.
        if (!sync.get()) {
            sync.set(true);
            // Hyphens are stripped so that a formatted code compares equal to the stored code.
            String giftCardCode = editGiftCardCode.getText().toString().replaceAll("-", "");
            if (!TextUtils.isEmpty(giftCardCode)) {
                // Skips the lookup when the typed code matches the card already loaded
                // (case-insensitive), and then checks the MSR field instead.
                if (currentGiftcard == null || !currentGiftcard.getCode().equalsIgnoreCase(giftCardCode)) {
                    // After hyphens are removed, a typed code must be longer than 9 characters to
                    // be looked up.
                    if (giftCardCode.length() > 9) {
                        new CheckGiftCardTask(this).execute(giftCardCode);
                        return;
                    }
                    showMessage("Invalid Giftcard Code: " + giftCardCode);
                    return;
                }
            }
            String msr = edtMSR.getText().toString().replaceAll("-", "");
            if (TextUtils.isEmpty(msr)) {
                editGiftCardCode.requestFocus();
                sync.set(false);
            } else if (msr.length() > 1) {
                new LoadGiftCardMSRTask(this).execute(msr);
            } else {
                showMessage("Invalid GC MSR: " + msr);
            }
        }
    }

    public void setWaitCustomer(boolean waitCustomer) {
        this.isWaitCustomer = waitCustomer;
    }

    public void evenTipByTech() {
        // Works in whole cents. For example, a 10.00 tip gives 1000; with 3 techs avg is 333 and 1
        // cent is left.
        long totalTip = Math.round(summaryReceiptInfo.getTip().doubleValue() * 100);
        // The tech list must not be empty, because a size of zero throws ArithmeticException here.
        long avgTip = totalTip / techReceiptInfoList.size();

        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setTip((double) avgTip / 100);
            totalTip -= avgTip;
        }
        // With a non-negative tip, floor division only leaves a remainder of zero or more, which
        // goes to the first tech. For example, 10.00 becomes 3.34, 3.33 and 3.33.
        if (totalTip > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        // Marks every split as computed rather than typed by hand.
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setEnterTip(false);
        }
        renderTechReceipts();
    }

    public void evenTipByAmount() {
        long totalTip = Math.round(summaryReceiptInfo.getTip().doubleValue() * 100);
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            long tip = 0;
            if (summaryReceiptInfo.getSubTotal().doubleValue() != 0) {
                // Splits the tip in proportion to each tech's subtotal, rounded to cents. For
                // example, tip 10.00 with subtotals 20 and 10 out of 30 gives 667 and 333. If the
                // summary subtotal is 0, every share is 0 and the whole tip goes to the first tech
                // below.
                tip = Math.round((techReceiptInfo.getSubTotal().doubleValue() * summaryReceiptInfo.getTip().doubleValue() * 100) / summaryReceiptInfo.getSubTotal().doubleValue());
            }
            techReceiptInfo.setTip((double) tip / 100);
            totalTip -= tip;
        }
        // Rounding each share can miss the total either way: a surplus goes to the first tech and
        // a deficit is taken from the last.
        if (totalTip > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        if (totalTip < 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(techReceiptInfoList.size() - 1);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setEnterTip(false);
        }
        renderTechReceipts();
    }

    public void evenCashAmount() {
        // Get cash tendered base on change due (In case have change).
        double tendered = summaryReceiptInfo.getCash() - (summaryReceiptInfo.getChange() < 0 ? 0 : summaryReceiptInfo.getChange());
        // If nothing remains after change, use the cash amount as tendered amount.
        if (tendered < 0.0001) {
            tendered = summaryReceiptInfo.getCash();
        }

        // In case client not yet input anything.
        if (tendered < 0.0001) {
            tendered = 0;
        }

        // Convert tendered to cents. The rounding remainder goes to the first or last tech.
        long cashAmount = Math.round(tendered * 100);
        // Total payment across all techs.
        double summaryTotal = getTechTotalPayment();
        // When net payments sum to zero or less, no tech gets a share and any positive cash goes
        // to the first tech.
        if (summaryTotal > 0) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                // Uses the same terms as getTechTotalPayment, so the shares add up to the tendered
                // amount. For example, tendered 50.00 with nets 30 and 20 gives 30.00 and 20.00.
                long amountCalculate = Math.round(((techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscount() - techReceiptInfo.getDiscountCust() + techReceiptInfo.getTip()) * tendered * 100) / summaryTotal);
                techReceiptInfo.setCashAmount((double) amountCalculate / 100);
                cashAmount -= amountCalculate;
            }
        }
        if (cashAmount > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setCashAmount(techReceiptInfo.getCashAmount() + ((double) cashAmount / 100));
        }
        if (cashAmount < 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(techReceiptInfoList.size() - 1);
            techReceiptInfo.setCashAmount(techReceiptInfo.getCashAmount() + ((double) cashAmount / 100));
        }
        renderTechReceipts();
    }

    private double getTechTotalPayment() {
        double total = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            total += (techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscount() - techReceiptInfo.getDiscountCust() + techReceiptInfo.getTip());
        }
        return total;
    }

    public void clearGiftcardSales() {
        this.giftCardPaymentTransaction = null;
        summaryReceiptInfo.setGiftcardSales(0D);
        summaryReceiptInfo.setGiftCardPaymentTransaction(giftCardPaymentTransaction);
        renderSummaryReceipt();
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // The second display hides its gift card sales only when there is more than one display,
        // hibernation is showing and the presenter is in AdvPos mode.
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().hideGCSales();
        }
    }

    public void submitGiftcardSales(GiftCardPaymentTransaction giftCardPaymentTransaction) {
        this.giftCardPaymentTransaction = giftCardPaymentTransaction;

        Customer customer = this.giftCardPaymentTransaction.getBuyer();
        sumGiftCardReceiptInfo = new SumGiftCardReceiptInfo();
        sumGiftCardReceiptInfo.setDate(new Date());
        sumGiftCardReceiptInfo.setTotalDue(customer.getGiftCardPmtDue());
        summaryReceiptInfo.setGiftcardSales(sumGiftCardReceiptInfo.getTotalDue());
        summaryReceiptInfo.setGiftCardPaymentTransaction(this.giftCardPaymentTransaction);
        renderSummaryReceipt();

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().hideGCSales();
        }
    }

    private void renderExtras() {
        // Returns when the fragment has no context, such as when it is detached.
        if (getContext() == null) return;
        ListView listView = view.findViewById(R.id.listExtras);
        // Visibility follows the extraChargeDetails field, while the rows come from the
        // "extraChargeDetails" fragment argument.
        if (extraChargeDetails.size() == 0) {
            ((View)listView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)listView.getParent()).setVisibility(View.VISIBLE);
        }
        List<ExtraChargeDetail> extraChargeDetailList = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
        // Newest id first. A pair where either id is null compares as equal.
        Collections.sort(extraChargeDetailList, (o1, o2) -> {
            if (o1.getId() == null || o2.getId() == null) {
                return 0;
            }
            return o2.getId().compareTo(o1.getId());
        });
        ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extraChargeDetailList);
        adapter.setScreenType(ScreenType.PAYMENT);
        listView.setAdapter(adapter);

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            // The hibernation screen is shown again when not in AdvPos mode; in AdvPos mode it
            // receives the sorted extras instead.
            if (!windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.displayHibernationScreen(true);
            }

            if (windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().renderExtras(extraChargeDetailList);
            }

        }
    }
}
