package com.telrolio.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TurnValue;
import com.telrolio.app.paxposlink.SettingINI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public boolean rewardAll() {
        boolean isRewardAll = false;
        for (CustomerReceiptInfo info : customerReceiptInfos) {
            if (info.isRewardAll()) {
                isRewardAll = true;
                break;
            }
        }
        return isRewardAll;
    }
    public Integer getEstimateValue() {
        int value = 0;
        for (CustomerReceiptInfo info : customerReceiptInfos) {
            // customers with ids 0..20 earn no points
            if (info.getCustomer().getId() >= 0 && info.getCustomer().getId() <= 20) {
                continue;
            }
            // Each customer's points are rounded up on their own, so 2.1 and 3.2 sum to 7.
            value += Math.ceil(info.getPointEarned());
        }
        return value;
    }
    private Bill saveBillOffline(Bill bill, List<TechBill> techBills, List<CustomerBill> customerBills) {
        // Children are detached so the bill row is stored first. They are saved afterwards against
        // the stored bill, then reattached so the caller gets the full bill.
        bill.setTechBills(null);
        bill.setCustomerBills(null);
        bill = mDatabase.getBillModel().saveLocal(bill);

        for (TechBill techBill : techBills) {
            techBill.setBill(bill);
            mDatabase.getTechBillModel().saveLocal(techBill);
            // Marked unsynced so the next sync uploads them.
            mDatabase.getTechDailyModel().saveLocal(techBill.getTechDaily().setSync(false));
            mDatabase.getTechModel().updateTurnValuesOffline(techBill.getTech().setSync(false));
        }

        for (CustomerBill customerBill : customerBills) {
            customerBill.setBill(bill);
            mDatabase.getCustomerBillModel().saveLocal(customerBill);
        }
        for (BillDetail billDetail : bill.getBillDetails()) {
            billDetail.setBillId(bill.getId());
            mDatabase.getBillDetailModel().saveLocal(billDetail);
        }
        for (Payment payment : bill.getPayments()) {
            payment.setBillId(bill.getId());
            mDatabase.getPaymentModel().saveLocal(payment);
        }
        for (Order order : bill.getTurnTrackers()) {
            order.setSync(false);
            mDatabase.getOrderModel().updateOrderToLocal(order);
        }
        bill.setTechBills(techBills);
        bill.setCustomerBills(customerBills);
        // The pending payment request is cleared only after everything is stored locally.
        SettingINI.deletePaymentRequestFromFile(getContext());
        mDatabase.forceSync.set(true);
        return bill;
    }
    private boolean isUsedPromotion(CustomerReceiptInfo customerReceiptInfo, Promotion promotion) {
        boolean used = false;
        for (Promotion p : customerReceiptInfo.getPromotions()) {
            // Promotions are matched by id, not by object identity.
            if (p.getId().equals(promotion.getId())) {
                used = true;
                break;
            }
        }

        return used;
    }
    private TechDaily genTechDailyForTech(TechBill techBill) {
        Tech tech = techBill.getTech();
        Gson gson = new Gson();
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (generalSetting.getTurnByPriceRange()) {
            List<TurnValue> turnValues = null;

            if (generalSetting.getTurnValueData() != null) {
                turnValues = gson.fromJson(generalSetting.getTurnValueData(), new TypeToken<List<TurnValue>>(){}.getType());
            }

            // With no usable range data, a single range is built from the flat turn value, so
            // reaching it gives exactly one turn.
            if (turnValues == null || turnValues.isEmpty()) {
                turnValues = new ArrayList<>();
                TurnValue turnValue = new TurnValue();
                turnValue.setAmount(generalSetting.getTurnValue());
                turnValue.setId(1L);
                turnValues.add(turnValue);
            }

            // The amount counted toward turns is what was carried from earlier bills plus this
            // bill's acrylic-discount amount, or its subtotal when that amount is effectively zero
            // (0.0001 or less).
            double totalHasCommission = tech.getAmountForCurrentTurn() + (techBill.getAmountDisAcrylic() > 0.0001 ? techBill.getAmountDisAcrylic() : techBill.getSubTotal());
            int totalTurn = 0;
            double remainAmount = totalHasCommission;
            tech.setAmountForLastTurn(techBill.getSubTotal());

            // the highest reached price range decides the number of turns
            for (TurnValue tValue : turnValues) {
                // Amounts are compared in whole cents so that float error such as 29.999999 still
                // reaches a 30.00 range. The last matching entry wins, so this relies on the list
                // being in ascending amount order. For ranges 30 (id 1) and 60 (id 2), a total of
                // 75 gives 2 turns and 15 left over.
                if (Math.round(totalHasCommission * 100) >= Math.round(tValue.getAmount() * 100)) {
                    totalTurn = tValue.getId().intValue();
                    remainAmount = totalHasCommission - tValue.getAmount();
                }
            }
            // The remainder is always carried when carryRemainAmount is set. Otherwise it resets
            // to zero once a turn is earned. With no turn earned, remainAmount is still the whole
            // total, and it is kept only if carry0Turn is set.
            if (generalSetting.getCarryRemainAmount() != null && generalSetting.getCarryRemainAmount()) {
                tech.setAmountForCurrentTurn(remainAmount);
            } else {
                if (totalTurn > 0) {//has add turn.
                    tech.setAmountForCurrentTurn(0.0);
                } else {
                    if (generalSetting.getCarry0Turn() != null && generalSetting.getCarry0Turn()) {
                        tech.setAmountForCurrentTurn(remainAmount);
                    } else {
                        tech.setAmountForCurrentTurn(0.0);
                    }
                }
            }

            techBill.setNoOfTurn((double) totalTurn);
            // When 0-turn appointments are enabled, a bill with appointments records its turn
            // count but adds nothing to the tech's turn total.
            if (!generalSetting.getEnable0TurnAppt() || techBill.getNoOfAppt() == 0) {
                tech.setTurn(tech.getTurn() + totalTurn);
            }
        } else {
            if (!generalSetting.getEnable0TurnAppt() || techBill.getNoOfAppt() == 0) {
                tech.setTurn(tech.getTurn() + techBill.getNoOfTurn());
            }
            tech.setAmountForLastTurn(techBill.getSubTotal());
            tech.setAmountForCurrentTurn(0.0);
        }

        tech.setTotalPerDay(tech.getTotalPerDay() + techBill.getSubTotal());
        tech.setTipPerDay(tech.getTipPerDay() + techBill.getTip());
        tech.setTotalTrans(tech.getTotalTrans() + 1);
        tech.setTotalGel(tech.getTotalGel() + techBill.getNoOfGel());
        tech.setTotalMani(tech.getTotalMani() + techBill.getNoOfMani());
        tech.setTotalServices(tech.getTotalServices() + techBill.getDetails().size());

        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());

        // A null or zero id counts as no row for today, so a fresh record is started.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
            techDaily = new TechDaily();
            techDaily.setPosId(mDatabase.getStation().getPosId());
            techDaily.setTechId(tech.getId());
            techDaily.setDate(new Date());
        }

        techDaily.setTimeAvailable(tech.getTimeAvailable());
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setClockin(tech.getClockin());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setTotalAppt(tech.getTotalAppt());
        techDaily.setTotalTrans(tech.getTotalTrans());
        techDaily.setTotalServices(tech.getTotalServices());
        techDaily.setTotalGel(tech.getTotalGel());
        techDaily.setTotalMani(tech.getTotalMani());

        return techDaily;
    }
    private void printReceipt(boolean payLater, String orderId, Bill bill) {
        printReceipt("", payLater, orderId, null, bill);
        sync.set(false);
    }
}
