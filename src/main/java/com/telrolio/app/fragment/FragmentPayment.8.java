package com.telrolio.app.fragment;
import android.text.TextUtils;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FragmentPayment extends AbstractFragment {

    // Builds the completed bill (card tip adjust, gift card data, tech and customer bills,
    // reward points, payments) and saves it online, or offline when that is not possible.
    private Bill completeTransaction(String tipPayment) {

        // An adjust that is declined or only partly approved returns this Bill with nothing set,
        // and eventLog holds the reason.
        Bill bill = new Bill();
        // Cleared so the log reflects only this call.
        eventLog = "";
        // The adjust runs only when a card was charged and a tip change is pending. Other gateway
        // types skip the adjust and still build the bill.
        if (existedDataCap() && summaryReceiptInfo.getCreditCard() > 0f && tipAdjusted != 0f) {

            if (mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP) ||  mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                // do adjust
                double oldCreditCard = getSaleOrAdjustFromForMulticards().getAuthorize();
                DataCapTransactionDTO transactionDto = adjustDataCap(tipAdjusted, tipPayment);
                // If the adjust is not Approved, tip and card fee are restored from the latest
                // sale or adjust record and tipAdjusted goes back to 0. The call returns before
                // any bill data is filled.
                if (!transactionDto.getCmdStatus().equals(CmdStatus.Approved.name())) {

                    summaryReceiptInfo.setTip(transactionDto.getGratuityFromBill());
                    DataCapTransactionDTO saleOrAdjustTransactionDTO = getSaleOrAdjustFromForMulticards();
                    if (saleOrAdjustTransactionDTO != null) {
                        summaryReceiptInfo.setCardPaymentFee(saleOrAdjustTransactionDTO.getFeePurchase() + saleOrAdjustTransactionDTO.getFeeTip());
                    }

                    tipAdjusted = 0;
                    this.eventLog = "ADJUST is error, Status = " + transactionDto.getCmdStatus() + "\n";
                    return bill;
                }

                double adjustTotalAmount = FormatUtils.round((transactionDto.getPurchase() + transactionDto.getFeePurchase() + transactionDto.getGratuity() + transactionDto.getFeeTip()), 2);
                // Comparing whole cents keeps double rounding from sending a fully approved adjust
                // down the partial path. With purchase 40.00, fee 1.20, gratuity 10.00 and tip fee
                // 0.80, the total is 52.00. An authorize of 52.00 gives 5200, which is not below
                // 5200, so the full branch runs. An authorize of 50.00 gives 5000, so it is
                // partial.
                if (Math.round(transactionDto.getAuthorize() * 100) < Math.round(adjustTotalAmount * 100)) {
                    tipAdjusted = 0;
                    double tip;
                    // The card fee is recomputed on the approved total only when the fee is not
                    // waived and both the card fee and the adjust-tip fee settings are on.
                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee() && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyAdjustTipFee()) {

                        double feeFromTotalAmount = transactionDto.getFeeFromTotalAmt(transactionDto.getAuthorize());
                        this.summaryReceiptInfo.setCardPaymentFee(FormatUtils.round(feeFromTotalAmount, 2));
                        double diffFee = feeFromTotalAmount - transactionDto.getFeePurchase() - transactionDto.getFeeTip();
                        // The tip is the approved amount beyond the earlier authorization, minus
                        // the extra fee the larger total carries, plus the tip already on the
                        // bill. With an old amount of 41.20, an authorize of 50.00, a diffFee of
                        // 0.30 and a bill tip of 0, the tip is 8.50.
                        tip = transactionDto.getAuthorize() - oldCreditCard - diffFee + transactionDto.getGratuityFromBill();
                    } else {
                        tip = transactionDto.getAuthorize() - oldCreditCard + transactionDto.getGratuityFromBill();
                    }
                    transactionDto.setGratuityFromBill(FormatUtils.round(tip, 2));
                    transactionDto.setTerminalID(mDatabase.getStation().getTerminalId());
                    transactionDto.setMerchantID(mDatabase.getStation().getMerchantID());

                    summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDto.getAuthorize(), 2));
                    // The partly approved transaction is still recorded among the card elements
                    // before returning.
                    addElementForMulticards(transactionDto);
                    summaryReceiptInfo.setCreditCard(transactionDto.getAuthorize());
                    this.eventLog = "Insufficient Fund. Total Approval Amount: $" + FormatUtils.round(transactionDto.getAuthorize(), 2) + " / $" + FormatUtils.round(adjustTotalAmount, 2) + "\n";
                    return bill;
                } else {
                    transactionDto.setTerminalID(mDatabase.getStation().getTerminalId());
                    transactionDto.setMerchantID(mDatabase.getStation().getMerchantID());
                    addElementForMulticards(transactionDto);
                    summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDto.getAuthorize(), 2));
                    this.eventLog = "Adjust payment with tip $:" + transactionDto.getGratuity() + "\n";
                    // The log line above uses the host's gratuity; after that, the transaction's
                    // bill tip is set to the summary tip.
                    transactionDto.setGratuityFromBill(summaryReceiptInfo.getTip());
                    summaryReceiptInfo.setCardPaymentFee(transactionDto.getFeePurchase() + transactionDto.getFeeTip());
                }

            }
        }

        if (giftCardPaymentTransaction != null && sumGiftCardReceiptInfo != null) {
            giftCardPaymentTransaction.setCreatedDate(new Date());
            giftCardPaymentTransaction.setPosId(mDatabase.getStation().getPosId());
            bill.setGcSales(summaryReceiptInfo.getGiftcardSales());
            GiftcardBillDTO giftcardBillDTO = new GiftcardBillDTO();
            giftcardBillDTO.setPosId(mDatabase.getStation().getPosId());
            giftcardBillDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            String gcBillNo = "";
            // When online, the server's gift card bill number is tried first. An empty result,
            // including when offline, falls back to the local sequence.
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                gcBillNo = mDatabase.getPromotionModel().generateGiftCardBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex());
            }
            giftcardBillDTO.setGiftcardBillNo("".equals(gcBillNo) ? mDatabase.getBillSequenceModel().generateGiftcardBillForPos(mDatabase.getStation().getSuffixIndex()) : gcBillNo);
            giftcardBillDTO.setTotalDue(summaryReceiptInfo.getGiftcardSales());
            giftcardBillDTO.setPayment(summaryReceiptInfo.getGiftcardSales());
            Customer customer = giftCardPaymentTransaction.getBuyer();
            double purchase = customer.getGiftCardPurchase();
            double bonus = customer.getGiftCardBonus();
            double balance = customer.getGiftCardBalance();
            double discount = customer.getGiftCardDiscount();
            giftcardBillDTO.setPurchaseAmount(purchase);
            giftcardBillDTO.setBonusAmount(bonus);
            giftcardBillDTO.setBalance(balance);
            giftcardBillDTO.setDiscountAmount(discount);
            giftCardPaymentTransaction.setGiftcardBillDTO(giftcardBillDTO);
            // Dashes are stripped from code, MSR id and phone. Null or empty values are left as
            // they are.
            for (GiftCard giftCard : giftCardPaymentTransaction.getListRecipients()) {
                if (!TextUtils.isEmpty(giftCard.getCode())) {
                    giftCard.setCode(giftCard.getCode().replaceAll("-", ""));
                }
                if (!TextUtils.isEmpty(giftCard.getMsrId())) {
                    giftCard.setMsrId(giftCard.getMsrId().replaceAll("-", ""));
                }
                if (!TextUtils.isEmpty(giftCard.getRecipientPhone())) {
                    giftCard.setRecipientPhone(giftCard.getRecipientPhone().replaceAll("-", ""));
                }
            }
            bill.setGiftCardPayment(giftCardPaymentTransaction);
        }

        bill.setBillNo(summaryReceiptInfo.getReceiptNo());
        bill.setCash(summaryReceiptInfo.getCash());
        bill.setCashRebate(summaryReceiptInfo.getCashRebate());
        bill.setCheckAmount(summaryReceiptInfo.getCheck());
        bill.setTotalDue(summaryReceiptInfo.getTotalDue());
        bill.setCreditCard(summaryReceiptInfo.getCreditCard());
        bill.setDebitCard(summaryReceiptInfo.getDebitCard());
        bill.setGiftCard(summaryReceiptInfo.getGiftCard());
        bill.setOtherPayment(summaryReceiptInfo.getOtherPayment());
        bill.setOtherPayment1(summaryReceiptInfo.getOtherPayment1());
        bill.setOtherPayment2(summaryReceiptInfo.getOtherPayment2());
        bill.setOtherPayment3(summaryReceiptInfo.getOtherPayment3());
        bill.setOtherPayment4(summaryReceiptInfo.getOtherPayment4());
        bill.setOtherPayment5(summaryReceiptInfo.getOtherPayment5());
        bill.setPosId(mDatabase.getStation().getPosId());
        bill.setSuffixIndex(mDatabase.getStation().getSuffixIndex());

        bill.setStatus(BillStatus.DONE);
        bill.setTip(summaryReceiptInfo.getTip());
        bill.setDiscount(summaryReceiptInfo.getDiscount());
        bill.setDiscountCust(summaryReceiptInfo.getDiscountCust());
        bill.setPromotion(summaryReceiptInfo.getPromotion());
        bill.setExtraCharge(summaryReceiptInfo.getExtraCharge());
        bill.setServiceFeeRate(summaryReceiptInfo.getServiceFeeRate());
        bill.setExtraChargeTaxRate(summaryReceiptInfo.getExtraChargeTaxRate());
        bill.setCardPaymentFeeRate(summaryReceiptInfo.getCardPaymentFeeRate());
        bill.setServiceFee(summaryReceiptInfo.getServiceFee());
        bill.setExtraChargeTax(summaryReceiptInfo.getExtraChargeTax());
        bill.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee());
        bill.setConvenientFee(summaryReceiptInfo.getConvenientFee());
        bill.setCd(summaryReceiptInfo.getCd());
        bill.setWaive(summaryReceiptInfo.waiveCd);
        bill.setCashBack(summaryReceiptInfo.getCashBack());
        bill.setRedeemedPoint(summaryReceiptInfo.getRedeemedPoint());
        bill.setRedeemedAmt(summaryReceiptInfo.getRedeemedAmt());
        bill.setSubTotal(summaryReceiptInfo.getSubTotal());
        bill.setGrandTotal(summaryReceiptInfo.getGrandTotal());
        bill.setTotalPayment(summaryReceiptInfo.getTotalPayment());
        bill.setCreatedDate(new Date());
        bill.setDate(summaryReceiptInfo.getDate());
        bill.setChange(summaryReceiptInfo.getChange());
        // Ids are cleared and a creation time is stamped before the details are attached to the
        // bill.
        for (ExtraChargeDetail extraChargeDetail : extraChargeDetails) {
            extraChargeDetail.setId(null);
            extraChargeDetail.setCreatedDate(new Date());
        }
        bill.setExtraChargeDetails(extraChargeDetails);

        // These are today's TURN and WI orders from the local store. Every order whose customer is
        // on this receipt is marked COMPLETED with this bill number and that customer's techs,
        // then tracked on the bill. One customer can complete several orders.
        List<Order> listOrder = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        listOrder.addAll(mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date())));
        for (Order orderTurn : listOrder) {
            for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
                if (Objects.equals(orderTurn.getCustomer().getId(), customerReceiptInfo.getCustomer().getId())) {
                    orderTurn.setStatus(OrderStatus.COMPLETED);
                    orderTurn.setBillNo(bill.getBillNo());
                    orderTurn.setTechIds(new ArrayList<>(customerReceiptInfo.getTechAmountMap().keySet()));
                    bill.getTurnTrackers().add(orderTurn);
                }
            }
        }

        List<TechBill> pTechBills = new ArrayList<>();
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            TechBill techBill = new TechBill();
            techBill.setTech(techReceiptInfo.getTech());
            techBill.setTotal(techReceiptInfo.getTotal());
            techBill.setSubTotal(techReceiptInfo.getSubTotal());
            techBill.setAmountDisAcrylic(techReceiptInfo.getAmountDisAcrylic());
            techBill.setTip(techReceiptInfo.getTip());
            techBill.setCashAmount(techReceiptInfo.getCashAmount());
            techBill.setMainTech(techReceiptInfo.isMainTech());
            if (techReceiptInfo.getTech().getTipReduction() != null) {
                // Tip reduction is a percent of the tech's tip. A tip of 20 with a reduction of 10
                // gives 2.0, and a null reduction gives 0.
                techBill.setTipReduction((techReceiptInfo.getTip() * techReceiptInfo.getTech().getTipReduction()) / 100f);
            } else {
                techBill.setTipReduction(0.0);
            }
            techBill.setTipCheckPayoutRatio(techReceiptInfo.getTech().getTipCheckPayoutRatio());
            techBill.setCkCaRatio(techReceiptInfo.getTech().getCkCaRatio());
            techBill.setPayAtCounter(techReceiptInfo.getTech().isPayAtCounter());
            techBill.setDate(new Date());
            techBill.setCreatedDate(new Date());
            techBill.setEarning(techReceiptInfo.getEarning());
            techBill.setDeduction(techReceiptInfo.getDeduction());
            techBill.setPromoExpense(techReceiptInfo.getPromoExpense());
            techBill.setPromotionCaption(techReceiptInfo.getPromotionCaption());
            techBill.setRewardsExpense(techReceiptInfo.getRewardsExpense());
            techBill.setRewardsExpenseTech(techReceiptInfo.getRewardsExpenseTech());
            techBill.setPointExpenseTech(techReceiptInfo.getPointExpenseTech());
            techBill.setPromotion(techReceiptInfo.getPromotion());
            techBill.setDiscountCust(techReceiptInfo.getDiscountCust());
            // The bill discount is shared by each tech's net share of the grand total. With a
            // discount of 10, a grand total of 100, and a subtotal of 60 less promotion 5 and
            // customer discount 5, the share is 10 × 50 / 100 = 5. A zero grand total gives 0
            // instead of dividing by zero.
            techBill.setDiscount(bill.getGrandTotal() == 0 ? 0 : (bill.getDiscount() * (techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscountCust()) / bill.getGrandTotal()));
            techBill.setDiscountExpense(techReceiptInfo.getDiscountExpense());
            // Continuing that example with a tip of 8: 60 − 5 − 5 − 5 + 8 = 53.
            techBill.setPayment(techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscount() - techBill.getDiscountCust() + techBill.getTip());
            // In manual monitor mode no turns are recorded, here and on bill details.
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                techBill.setNoOfTurn(0.0);
            } else {
                techBill.setNoOfTurn(techReceiptInfo.getNoOfTurn());
            }
            techBill.setNoOfGel(techReceiptInfo.getNoOfGel());
            techBill.setNoOfMani(techReceiptInfo.getNoOfMani());
            // Only the main tech counts appointments. Each APPT tracker listing this tech adds one
            // to the tech's total and to this bill. With random-as-walk-in enabled, appointments
            // with a RANDOM tech or a random selection are not counted.
            if (techReceiptInfo.isMainTech()) {
                for (Order orderAppt : bill.getTurnTrackers()) {
                    if (orderAppt.getType() == OrderType.APPT && orderAppt.containsTechId(techBill.getTech().getId())
                            && (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableRandomAsWi() ||
                            (!(orderAppt.getTech().getTechType() == Tech.TechType.RANDOM) && !orderAppt.getRandomSelected()))) {
                        techBill.getTech().setTotalAppt(techBill.getTech().getTotalAppt() + 1);
                        techBill.setNoOfAppt(techBill.getNoOfAppt() + 1);
                    }
                }
            }
            // Generated after the appointment counts above are set.
            techBill.setTechDaily(genTechDailyForTech(techBill));
            pTechBills.add(techBill);
        }

        List<BillDetail> billDetails = new ArrayList<>();
        for (PaymentElement paymentElement : paymentElements) {
            BillDetail billDetail = new BillDetail();
            billDetail.setBillId(bill.getId());
            billDetail.setMainTech(paymentElement.isMainTech());
            billDetail.setCustomerId(paymentElement.getCustomer().getId());
            billDetail.setTechId(paymentElement.getTech().getId());
            billDetail.setTechNick(paymentElement.getTech().getNickName());
            billDetail.setServiceId(paymentElement.getService().getId());
            billDetail.setServiceName(paymentElement.getService().getName());
            billDetail.setServicePrice(paymentElement.getService().getSalePrice());
            billDetail.setOriginalPrice(paymentElement.getService().getOriginalPrice());
            billDetail.setComboServiceId(paymentElement.getService().getComboServiceId());
            billDetail.setDeduction(paymentElement.getService().getDeduction());
            billDetail.setServiceDiscount(paymentElement.getService().getDiscount());
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                billDetail.setNumberOfTurn(0.0);
            } else {
                billDetail.setNumberOfTurn(paymentElement.getService().getNumberOfTurn());
            }

            billDetail.setDiscountAcrylic(paymentElement.getDiscountAcrylic());
            billDetail.setPromotionType(paymentElement.getService().getPromotionType());
            billDetail.setPromotionExpensePercent(paymentElement.getService().getPromotionExpensePercent());
            billDetail.setRewardsExpense(paymentElement.getService().getRewardsExpense());

            // Each detail goes into the flat list and into every tech bill with the same tech id.
            for (TechBill tb : pTechBills) {
                if (Objects.equals(tb.getTech().getId(), billDetail.getTechId())) {
                    tb.getDetails().add(billDetail);
                }
            }
            billDetails.add(billDetail);
        }
        bill.setBillDetails(billDetails);
        bill.setDiscountByServices(0.0);

        // promotion
        PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();
        boolean isPointGiven = promotionSpecial != null && promotionSpecial.getRewardPoint();
        List<CustomerBill> pCustomerBills = new ArrayList<>();
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            //check-in
            if (isPointGiven && customerReceiptInfo.getCustomer().getId() > 20 && ConfigUtil.NETWORK_STATUS_ONLINE) {
                List<Order> todayCheckIn = mDatabase.getOrderModel().getCheckinsForCustomer(DateUtil.getStartDate(new Date()), DateUtil.getEndDate(new Date()),
                        customerReceiptInfo.getCustomer().getId(), mDatabase.getStation().getPosId());
                if (todayCheckIn.isEmpty() && !bill.containsWI(customerReceiptInfo.getCustomer().getId())) {
                    Order checkInTracker = new Order();
                    checkInTracker.setPosId(bill.getPosId());
                    checkInTracker.setBillNo(bill.getBillNo());
                    Tech tech = mDatabase.getTechModel().getRandomTech();
                    checkInTracker.setTech(tech);
                    checkInTracker.setCustomer(customerReceiptInfo.getCustomer());
                    checkInTracker.setCreatedDate(new Date());
                    checkInTracker.setLastModifiedDate(new Date());
                    checkInTracker.setWiTime(bill.getDate());
                    checkInTracker.setOrderDate(bill.getDate());
                    checkInTracker.setDate(bill.getDate());
                    checkInTracker.setType(OrderType.WI);
                    checkInTracker.setStatus(OrderStatus.COMPLETED);
                    customerReceiptInfo.setCheckinPoint(promotionSpecial.getCheckinPoint());
                    bill.getTurnTrackers().add(checkInTracker);
                }
            }

            CustomerBill customerBill = new CustomerBill();
            customerBill.setRedeemedAmt(customerReceiptInfo.getRedeemedAmt());
            customerBill.setTechNickName(customerReceiptInfo.getTechNickName());
            customerBill.setCustomerRating(customerReceiptInfo.getCustomerRating());
            customerBill.setCustomer(customerReceiptInfo.getCustomer());
            customerBill.setTotal(customerReceiptInfo.getTotal());
            customerBill.setSubTotal(customerReceiptInfo.getSubTotal());
            customerBill.setTip(customerReceiptInfo.getTip());
            customerBill.setPromotion(customerReceiptInfo.getPromotion());
            customerBill.setDiscount(customerReceiptInfo.getDiscount());
            customerBill.setCreatedDate(new Date());
            customerBill.setDate(new Date());

            if (isPointGiven) {
                // Positive change is taken out of cash, so cash 50 with change 5 earns points on
                // 45.
                double cash = summaryReceiptInfo.getCash() - ((summaryReceiptInfo.getChange() >= 0 ? summaryReceiptInfo.getChange() : 0));
                double tempPoint = cash * promotionSpecial.getPointByBillRate() + (summaryReceiptInfo.getCreditCard() + summaryReceiptInfo.getDebitCard()) * promotionSpecial.getPointByCreditRate()
                        + summaryReceiptInfo.getCheck() * promotionSpecial.getPointByCheckRate() + summaryReceiptInfo.getGiftCard() * promotionSpecial.getPointByGiftcardRate()
                        + summaryReceiptInfo.getOtherPayment() * promotionSpecial.getPointDiffRate();
                // This is points per dollar of total due plus tip. For example, 60 points over 100
                // + 20 gives 0.5, so a customer total of 40 gives 20 points. A zero base gives a
                // rate of 0.
                double rate = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() == 0 ? 0 :
                        (tempPoint / (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                // A reward-all customer earns on the grand total less discount; others earn on
                // their own total.
                double x = customerReceiptInfo.isRewardAll() ? summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount() : customerReceiptInfo.getTotal();

                double dpoint = rate * x;

                // When reward-all applies to the bill, only customers flagged reward-all earn
                // points; the rest get 0.
                if (rewardAll()) {
                    if (!customerReceiptInfo.isRewardAll()) {
                        dpoint = 0f;
                    }
                }


                // Rounded up, so 20.1 becomes 21 points.
                dpoint = Math.ceil(dpoint);
                customerReceiptInfo.setPointEarned(dpoint);
                customerBill.setPointEarned((int) dpoint);
                // Money is toMoney × points / fromPoint. With 100 points worth 5, 21 points gives
                // 1.05. A fromPoint of 0 gives 0.
                customerBill.setMoneyEarned(mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint() == 0 ? 0 : (mDatabase.getPromotionModel().getPromotionSpecial().getToMoney() * customerBill.getPointEarned() / mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint()));
                customerBill.setColorCodeEntry(!TextUtils.isEmpty(customerReceiptInfo.getColorCodeEntry()) ? customerReceiptInfo.getColorCodeEntry() : "");

            }

            pCustomerBills.add(customerBill);
        }
        for (GiftCard giftCard : giftcards) {
            // Only used or partly used gift cards go on the bill.
            if (giftCard.getStatus() == GiftCardStatus.USED || giftCard.getStatus() == GiftCardStatus.PARTIALUSED) {
                bill.getGiftcards().add(giftCard);
            }
        }
        for (Promotion promotion : promotions) {
            // Only USED promotions go on the bill.
            if (promotion.getStatus() == PromotionStatus.USED) {
                bill.getPromotions().add(promotion);
            }
        }
        for (Payment payment : payments) {
            // Every payment is marked PAID and stamped with the current time.
            payment.setStatus(PaymentStatus.PAID);
            payment.setBillId(bill.getId());
            payment.setCreatedDate(new Date());
        }
        bill.setPayments(payments);
        // The argument holds comma-separated tablet bill numbers. A null or empty value leaves the
        // list unset.
        String bilNumberOnTablet = getArguments().getString("bilNumberOnTablet");
        if (!TextUtils.isEmpty(bilNumberOnTablet)) {
            List<String> bilNumberOnTablets = new ArrayList<>();
            bill.setBilNumberOnTablets(Arrays.asList(bilNumberOnTablet.split(",")));
        }

        // Offline, tech and customer bills are passed to saveBillOffline instead of being set on
        // the bill here.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            bill = saveBillOffline(bill, pTechBills, pCustomerBills);
            return bill;
        }
        bill.setTechBills(pTechBills);
        bill.setCustomerBills(pCustomerBills);
        mDatabase.getBillModel().setTokenInfo(mDatabase.getAuthTokenInfo());
        // A 0 result from the server falls back to saving offline. Otherwise the stored payment
        // request file is deleted.
        if (mDatabase.getBillModel().createFullBill(bill) == 0) {
            bill = saveBillOffline(bill, pTechBills, pCustomerBills);
        } else {
            SettingINI.deletePaymentRequestFromFile(getContext());
        }

        return bill;
    }

    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    private SumGiftCardReceiptInfo sumGiftCardReceiptInfo;
    /**
     * A nonzero value means a tip change is pending and triggers the card adjust. It is reset to 0
     * when the adjust fails or is only partly approved.
     */
    private double tipAdjusted = 0f;

    public SumReceiptInfo summaryReceiptInfo;
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<PaymentElement> paymentElements = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<GiftCard> giftcards = new ArrayList<>();

    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private String eventLog = "";

}
