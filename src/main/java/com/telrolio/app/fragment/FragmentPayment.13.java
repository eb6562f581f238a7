package com.telrolio.app.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerReceiptAdapter;
import com.telrolio.app.adapter.CustomerReceiptGiftcardAdapter;
import com.telrolio.app.adapter.TechReceiptRecyclerAdapter;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.PromotionTechExpense;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    private Button btnComplete;

    private TextView textEventLogs;

    private PromotionSpecial promotionSpecial;

    //for sales receipt below
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    public SumReceiptInfo summaryReceiptInfo;


    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();

    public List<Payment> payments = new ArrayList<>();

    private View view;
    public boolean isRetailerPrinted = false;
    private double tipAdjusted = 0;
    public int customerIndex = -1;

    /**
     * Each type adds to its own summary slot. Only a positive amount creates a pending payment,
     * with the type name stored as its checking number, and the summary is re-rendered in every
     * case.
     */
    public void addOtherPayment(OtherPaymentType otherPaymentType, double amount) {
        switch (otherPaymentType) {
            case Zelle:
                summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + amount);
                break;
            case CashApp:
                summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + amount);
                break;
            case PayPal:
                summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + amount);
                break;
            case Venmo:
                summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + amount);
                break;
            case Others:
                summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + amount);
                break;
            default:
                break;
        }
        if (amount > 0) {
            final Payment payment = new Payment();
            payment.setStatus(PaymentStatus.PENDING);
            payment.setType(PaymentType.OTHER);
            payment.setCheckingNumber(otherPaymentType.name());
            payment.setTotal(amount);
            this.payments.add(payment);
            addEventLogs(otherPaymentType.name() + ": $ " + amount + "\n");
        }
        renderSummaryReceipt();

    }

    /**
     * True when no customer id is above 20, including for an empty list.
     */
    public boolean isAllNA() {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            if (customerReceiptInfo.getCustomer().getId() > 20) {
                return false;
            }
        }
        return true;
    }


    /**
     * Change is recalculated first because cash counts toward points only net of change.
     */
    public void updateRewardPoint() {
        calculateTipAdjustAndChange();
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // This local value hides the field, so points always follow the setting stored in the
            // database.
            PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();
            if (promotionSpecial != null && promotionSpecial.getRewardPoint()) {
                // Points are a blend of per-tender rates, weighted by each tender's share of
                // totalDue plus tip, then applied to this customer's total. Example: cash 60 at
                // rate 2 and credit 40 at rate 1 over a due of 100 give (120 + 40) / 100 = 1.6 per
                // dollar, so a 50.00 customer earns 80 points. A zero due plus tip gives 0 points
                // and avoids dividing by zero. A negative change is not subtracted.
                customerReceiptInfo.setPointEarned(FormatUtils.round(
                        summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() == 0 ? 0 :
                        ((summaryReceiptInfo.getCash() - (summaryReceiptInfo.getChange() < 0 ? 0 : summaryReceiptInfo.getChange())) * promotionSpecial.getPointByBillRate()
                                + (summaryReceiptInfo.getCreditCard() + summaryReceiptInfo.getDebitCard()) * promotionSpecial.getPointByCreditRate()
                                + (summaryReceiptInfo.getCheck()) * promotionSpecial.getPointByCheckRate()
                                + (summaryReceiptInfo.getGiftCard()) * promotionSpecial.getPointByGiftcardRate()
                                + (summaryReceiptInfo.getOtherPayment()) * promotionSpecial.getPointDiffRate()
                        )
                                / (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())
                                * (customerReceiptInfo.isRewardAll() ? summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount() : customerReceiptInfo.getTotal()), 2));
                // When rewardAll() holds, only customers flagged isRewardAll keep their points.
                if ( rewardAll() && !customerReceiptInfo.isRewardAll()) {
                    customerReceiptInfo.setPointEarned(0.0);
                }
                // Converts points to money. Example: 80 points with fromPoint 100 and toMoney 5
                // gives 4.00. A fromPoint of 0 gives 0.
                customerReceiptInfo.setMoneyEarned(mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint() == 0 ? 0 : customerReceiptInfo.getPointEarned() * mDatabase.getPromotionModel().getPromotionSpecial().getToMoney() / mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint());
            }

        }
    }

    private void renderTechReceipts() {
        if (getContext() == null) {
            return;
        }
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // Tip after reduction. Example: tip 20.00 with tipReduction 10 gives 18.00.
            techReceiptInfo.setTar((techReceiptInfo.getTip()) * (100 - techReceiptInfo.getTech().getTipReduction()) / 100.0);
            // Commission on the subtotal after deduction. Example: subtotal 100, deduction 10 and
            // rate 60 give 54.00.
            techReceiptInfo.setEarning((techReceiptInfo.getSubTotal() - techReceiptInfo.getDeduction()) * techReceiptInfo.getTech().getCommissionRate() / 100.0);
            if (techReceiptInfo.getPromotion() > 0) {
                List<String> promoTexts = new ArrayList<>(),
                        promoValues = new ArrayList<>();
                for (PromotionTechExpense pe : techReceiptInfo.getPromotionTechExpenses()) {
                    // Shows the first letter of the promotion type and the expense split. Example:
                    // techExpense 30 shows "30 | 70".
                    promoTexts.add(String.format("(%s) t/o (%s)", pe.getPromotion().getType().name().substring(0, 1), pe.getPromotion().getTechExpense().intValue() + " | " + (100 - pe.getPromotion().getTechExpense().intValue())));
                    promoValues.add(String.format("(%s | %s)", FormatUtils.df2.format(pe.getTechPromoExpense()),

                            FormatUtils.df2.format(pe.getTechPromo()-pe.getTechPromoExpense())

                    ));
                }

                // Texts and values are joined separately, and a single '#' separates the two
                // halves of the caption.
                techReceiptInfo.setPromotionCaption(TextUtils.join("\n", promoTexts) + "#" + TextUtils.join("\n", promoValues));
            } else {
                techReceiptInfo.setPromotionCaption("");
            }
        }
        RecyclerView recyclerTechReceipts = view.findViewById(R.id.tech_receipts);
        recyclerTechReceipts.setAdapter(new TechReceiptRecyclerAdapter(getContext(), R.layout.adapter_payment_tech_receipt, techReceiptInfoList, this));
        recyclerTechReceipts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Unlike renderCustomerReceipts, this skips the gift card list and the summary update. It also
     * pushes to the second display whenever isAdvPos is set.
     */
    public void renderCustomerReceipts2() {

        if (getContext() == null) {
            return;
        }
        updateRewardPoint();
        ListView customerReceiptsListView = view.findViewById(R.id.customer_receipts);
        CustomerReceiptAdapter customerReceiptAdapter = new CustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, customerReceiptInfos);
        customerReceiptAdapter.setFragmentPayment(this);
        customerReceiptsListView.setAdapter(customerReceiptAdapter);
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        if (wp.getHibernationPresenter().isAdvPos) {
            boolean displayRewardPoint = (mDatabase.getPromotionModel().getPromotionSpecial() != null
                    && (mDatabase.getPromotionModel().getPromotionSpecial().getDisplayRewardPoint() && mDatabase.getPromotionModel().getPromotionSpecial().getRewardPoint()));
            wp.getHibernationPresenter().renderCustomerReceipts(customerReceiptInfos, displayRewardPoint);
        }

    }

    public void renderCustomerReceipts() {
        if (getContext() == null) {
            return;
        }
        updateRewardPoint();
        ListView customerReceiptsListView = view.findViewById(R.id.customer_receipts);
        CustomerReceiptAdapter customerReceiptAdapter = new CustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, customerReceiptInfos);
        customerReceiptAdapter.setFragmentPayment(this);
        customerReceiptsListView.setAdapter(customerReceiptAdapter);
        ListView customerReceiptsGiftCardAdapter = view.findViewById(R.id.customerReceiptsGiftcard);
        CustomerReceiptGiftcardAdapter customerReceiptGiftcardAdapter = new CustomerReceiptGiftcardAdapter(getContext(), customerReceiptGiftcards);
        customerReceiptsGiftCardAdapter.setAdapter(customerReceiptGiftcardAdapter);
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        // The second display is updated only when more than one display exists and its screen is
        // showing.
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing() && wp.getHibernationPresenter() != null) {
            if (!wp.getHibernationPresenter().isAdvPos) {
                wp.displayHibernationScreen(true);
            }
            if (wp.getHibernationPresenter().isAdvPos) {
                boolean displayRewardPoint = (mDatabase.getPromotionModel().getPromotionSpecial() != null
                        && (mDatabase.getPromotionModel().getPromotionSpecial().getDisplayRewardPoint() && mDatabase.getPromotionModel().getPromotionSpecial().getRewardPoint()));
                wp.getHibernationPresenter().renderCustomerReceipts(customerReceiptInfos, displayRewardPoint);
            }
        }

        updateSummaryReceipt();
    }


    public boolean existedDataCap() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean existedVoided() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.isVoided()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs at least two card transactions. existedOnlyOneSalesOrAdjusts needs exactly one. A null
     * list counts as zero in both.
     */
    private boolean existedMultiSalesOrAdjusts() {
        int existedCount = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    existedCount++;
                }
            }
        }
        return existedCount >= 2;
    }

    public boolean existedOnlyOneSalesOrAdjusts() {
        int existedCount = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    existedCount++;
                }
            }
        }
        return existedCount == 1;
    }

    /**
     * Counts a card transaction only when it is not PIN debit.
     */
    public boolean existedCredit() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap() && !dto.isPinDebit()) {
                    return true;
                }
            }
        }
        return false;
    }

    public double getTotalPurchased() {
        double total = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    total += dto.getPurchase();
                }
            }
        }
        return total;
    }

    /**
     * The retailer copy is not printed on S300 or when isRetailerPrinted is set.
     */
    public void finishMulticard() {
        if (!mDatabase.isS300() && !isRetailerPrinted && verifyPayment2PrintMulti()
                && existedDataCap()
        ) {
            String copy = getContext().getString(R.string.retailer_copy);
            printReceipt(true, copy, null);
        }
        if (verifyPayment2PrintMulti() && (existedDataCap()) && mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
            // The sync flag is cleared before the summary is rendered and completion is clicked
            // automatically.
            sync.set(false);
            renderSummaryReceipt();
            btnComplete.performClick();
        }
    }

    /**
     * Card transactions for this ticket, which the existed* checks scan.
     */
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();


    /**
     * Returns the first approved Sale or Adjust in list order, or null when there is none. Both
     * codes are compared by enum name.
     */
    public DataCapTransactionDTO getSaleOrAdjustFromForMulticards() {
        DataCapTransactionDTO saleOrAdjustTransactionDTO = null;
        for (DataCapTransactionDTO dto : multiTransactions) {
            if (!(dto.getTranCode().equals(EMVTransactionType.Sale.name()) || dto.getTranCode().equals(EMVTransactionType.Adjust.name()))) {
                continue;
            }
            if (!dto.getCmdStatus().equals(CmdStatus.Approved.name())) {
                continue;
            }
            saleOrAdjustTransactionDTO = dto;
            break;
        }
        return saleOrAdjustTransactionDTO;
    }

    /**
     * Recomputes change and may use up tipAdjusted. Each call changes tipAdjusted, so calling it
     * twice can give a different change. Example: change 5.00 with tipAdjusted 3.00 gives change
     * 2.00 and tipAdjusted 0; change 2.00 with tipAdjusted 3.00 gives change 0 and tipAdjusted
     * 1.00.
     */
    private void calculateTipAdjustAndChange() {

        double change = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTip();
        // Without any card transaction there is no tip to reconcile, so a leftover adjustment is
        // dropped.
        if(!existedDataCap()){
            tipAdjusted=0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\ntipAdjusted= " + tipAdjusted);
        if (tipAdjusted != 0) {
            DataCapTransactionDTO saleOrAdjustTran = getSaleOrAdjustFromForMulticards();
            // Uses the gratuity on the first approved Sale or Adjust instead of the summary tip,
            // so the card's own tip sets the change.
            change = FormatUtils.round(summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - saleOrAdjustTran.getGratuityFromBill(), 2);
            sb.append("\nchange= " + change);
            if (change > 0 && tipAdjusted > 0) {
                if (change >= tipAdjusted) {
                    sb.append("\nUPDATE change= " + (change - tipAdjusted) + " tipAdjusted= " + 0.0);
                    change = change - tipAdjusted;
                    tipAdjusted = 0.0;
                } else {
                    tipAdjusted = tipAdjusted - change;
                    sb.append("\nUPDATE change= " + 0.0 + " tipAdjusted= " + tipAdjusted);
                    change = 0;
                }
            } else if (change < 0 && tipAdjusted < 0 && FormatUtils.round(change, 2) == FormatUtils.round(tipAdjusted, 2)) {
                change = 0;
                sb.append("\nchange= " + change + " tipAdjusted= " + tipAdjusted);

            } else {
                sb.append("\nchange= " + change + " tipAdjusted= " + tipAdjusted);

            }
        }

        // Rounded to cents before storing, so reward points and receipts see the same value.
        change = FormatUtils.round(change, 2);
        summaryReceiptInfo.setChange(change);
        sb.append("\nFINAL change= " + change);
        Log.d("FragmentPayment", "renderSummaryReceipt: " + sb.toString());
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            evenCashAmount();
        }
    }


    public void updateFirstTimePromo() {

        if (promotionSpecial == null) {
            return;
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // Customers with an empty phone, or a phone containing "XXX" in any case, are skipped.
            // Their discounts are neither applied nor removed.
            if (!TextUtils.isEmpty(customerReceiptInfo.getCustomer().getPhone()) && !customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                // A first-time customer has a negative id, zero visits, or usage below 0.0001.
                if (customerReceiptInfo.getCustomer().getId() < 0 || customerReceiptInfo.getCustomer().getTotalVisits() == 0 || customerReceiptInfo.getCustomer().getTotalAmountUsaged() < 0.0001) {
                    boolean hasDiscount = false;
                    double discountOnFirstTime = promotionSpecial.getFirstTimePercent();
                    double discountOnFirtTimeAmount = promotionSpecial.getFirstTimePromoAmount();
                    // A zero percent is derived from the fixed amount, capped at the subtotal.
                    // Example: amount 10 on a subtotal of 40 gives 25%; on a subtotal of 8 it
                    // gives 100%. A subtotal near zero leaves 0%, but hasDiscount still becomes
                    // true if there are services.
                    if (discountOnFirstTime < 0.0001 && customerReceiptInfo.getSubTotal() > 0.0001) {
                        discountOnFirstTime = (customerReceiptInfo.getSubTotal() > discountOnFirtTimeAmount ? discountOnFirtTimeAmount : customerReceiptInfo.getSubTotal()) * 100 / customerReceiptInfo.getSubTotal();
                    }
                    for (Service service : customerReceiptInfo.getServices()) {
                        service.setDiscount(service.getSalePrice() * discountOnFirstTime / 100);
                        service.setAutoDiscount(service.getSalePrice() * discountOnFirstTime / 100);
                        hasDiscount = true;
                    }
                    if (hasDiscount) {
                        customerReceiptInfo.setDiscountFirstTime(true);
                        customerReceiptInfo.setAutoDiscount(customerReceiptInfo.getDiscount());
                        String message = String.format("DISCOUNT on First Time: $%s for customer %s \n", FormatUtils.df2max.format(customerReceiptInfo.getDiscount()), customerReceiptInfo.getCustomer().getFirstName());
                        // The log entry is added only if the same text is not already in the log,
                        // so repeated calls don't duplicate it.
                        if (!textEventLogs.getText().toString().contains(message)) {
                            addEventLogs(message);
                        }
                    }
                } else {
                    // Removal happens only if the first-time flag was set. It zeroes every service
                    // discount, not only the first-time part.
                    if (customerReceiptInfo.isDiscountFirstTime()) {
                        customerReceiptInfo.setDiscountFirstTime(false);
                        for (Service service : customerReceiptInfo.getServices()) {
                            service.setDiscount(0.0);
                            service.setAutoDiscount(0.0);
                        }
                    }
                }
            }
        }
    }

    AutoDiscountSetting checkinDiscountSetting;

    /**
     * Applies only inside one of the configured hour ranges. It overwrites any discount already on
     * each service.
     */
    public void updateAutoDiscount() {
        if (checkinDiscountSetting == null) {
            return;
        }
        if (!checkTimeWI2()) {
            return;
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            boolean hasDiscount = false;
            for (Service service : customerReceiptInfo.getServices()) {
                // Apply-all uses a percent of the sale price. Otherwise each matching service gets
                // the detail's fixed amount, and a later matching detail replaces an earlier one.
                if (checkinDiscountSetting.getApplyAllService()) {
                    double discountPercent = checkinDiscountSetting.getDiscountPercent();
                    service.setDiscount(service.getSalePrice() * discountPercent / 100);
                    service.setAutoDiscount(service.getSalePrice() * discountPercent / 100);
                    hasDiscount = true;
                } else {
                    for (DiscountServiceDetail detail : checkinDiscountSetting.getDetailList()) {
                        if (detail.getServiceDTO().getId().equals(service.getId())) {
                            service.setDiscount(detail.getDiscount());
                            service.setAutoDiscount(detail.getDiscount());
                            hasDiscount = true;
                        }
                    }
                }
            }
            if (hasDiscount) {
                customerReceiptInfo.setAutoDiscount(customerReceiptInfo.getDiscount());
                String message = String.format("AUTO DISCOUNT BY SERVICES: $%s for customer %s \n", FormatUtils.df2max.format(customerReceiptInfo.getDiscount()), customerReceiptInfo.getCustomer().getFirstName());
                if (!textEventLogs.getText().toString().contains(message)) {
                    addEventLogs(message);
                }
            }
        }
    }

    /**
     * Each range is built on today's date at whole hours, with strict bounds. Example: 9 to 17
     * matches 9:00:01 to 16:59:59. A range whose toHour is not after fromHour, such as 22 to 2,
     * never matches. An empty list returns false.
     */
    private boolean checkTimeWI2() {
        Calendar cal = null;
        for (HourRange hourRange : checkinDiscountSetting.getHourRangeList()) {
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourRange.getFromHour());
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date fromTime = cal.getTime();
            cal.set(Calendar.HOUR_OF_DAY, hourRange.getToHour());
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date toTime = cal.getTime();
            if (fromTime.before(new Date()) && toTime.after(new Date())) {
                return true;
            }
        }
        return false;
    }

    public void showGuestListDialog(int customerIndex,Customer customer) {
        // Set before opening the dialog and cleared only if there is no fragment manager.
        sync.set(true);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        FragmentGuestListDialog fragmentGuestListDialog = new FragmentGuestListDialog();
        fragmentGuestListDialog.setFragmentPayment(this);
        fragmentGuestListDialog.setPositionCustomer(customerIndex);
        fragmentGuestListDialog.setCustomer(customer);
        fragmentGuestListDialog.show(ft, fragmentGuestListDialog.getClass().getSimpleName());

    }

    public boolean existedCustMobile(String phone) {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // Matching ignores case, and customers without a phone are skipped.
            if (customerReceiptInfo.getCustomer().getPhone() != null && customerReceiptInfo.getCustomer().getPhone().equalsIgnoreCase(phone)) {
                return true;
            }
        }
        return false;
    }

    public void addCustomer(Customer customer,int position) {
        // Looks up the customer in a background task for the given receipt position.
        new GetCustomerInfoTask().setmReference(FragmentPayment.this).setPosition(position).execute(customer);
    }

    public void renderGCSales(List<GiftCard> newGCs) {
        if (getContext() == null) {
            return;
        }
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing() && wp.getHibernationPresenter() != null) {
            // Gift card sales are shown only on the advanced second display.
            if (wp.getHibernationPresenter().isAdvPos) {
                wp.getHibernationPresenter().displayGCSales(newGCs);
            }
        }

    }

    private void removeRedeemPoint(long customerId) {
        // Removal goes through the iterator so the loop over payments stays valid.
        for (Iterator<Payment> it = this.payments.iterator(); it.hasNext(); ) {
            Payment payment = it.next();
            if (payment.getType() == PaymentType.POINT && customerId == payment.getCustomerId()) {
                // Runs once per removed point payment and uses the customerIndex field, not
                // customerId.
                getPromotionForCust(customerIndex);
                it.remove();
            }
        }
    }

}
