package com.telrolio.app.fragment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.pax.poslink.CommSetting;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentPayment  extends AbstractFragment {
    private List<Tech> techs = new ArrayList<>();

   public List<Customer> customers = new ArrayList<>();
   public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
   public List<PaymentElement> paymentElements = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private Promotion currentPromotion;
    private GiftCard currentGiftcard;
    private boolean isLoadedData = false;

    public boolean isWaitCustomer = false;
    public boolean isRetailerPrinted = false;

    public int customerIndex = -1;

    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();

    private Gson gson = new Gson();
    private Type typeJsonListPaymentGroup = new TypeToken<List<PaymentGroup>>() {
    }.getType();

    private Type typeJsonListExtraChargeDetail = new TypeToken<List<ExtraChargeDetail>>() {
    }.getType();
    private PromotionSpecial promotionSpecial;
    List<Order> turnTrackers;
    private GeneralSetting generalSetting;
    AutoDiscountSetting activedDiscountSetting;
    AutoDiscountSetting checkinDiscountSetting;

    public SumReceiptInfo summaryReceiptInfo;



    /**
     * This fills the payment state either from "paymentGroups" on first load or from the saved
     * JSON when isLoadedData is true. It returns one warning line per deposit found, or an empty
     * string.
     */
    private String loadDataBackground() {
        StringBuilder messageWarning = new StringBuilder();
        isLoadedData = getArguments().getBoolean("isLoadedData");
        if (!isLoadedData) {
            List<PaymentGroup> pGroups = new ArrayList<>();
            if (getArguments() != null) {
                pGroups = gson.fromJson(getArguments().getString("paymentGroups"), typeJsonListPaymentGroup);
            } else {
                Log.d(getTag(), "onCreate: null bundle");
            }
            String billNumber = getArguments().getString("billNumber");

            for (PaymentGroup p : pGroups) {

                // Groups without elements add no customer here and are skipped again in the
                // receipt loop, so customers and customerReceiptInfos stay in the same order.
                if (!p.getPaymentElements().isEmpty()) {
                    int j = 0;
                    int idx = 0;

                    // the most expensive service marks the main tech
                    double highestPrice = 0.0;
                    // Only a strictly higher price moves the mark, so ties keep the earliest
                    // element. If every price is 0, the first element becomes main tech, and each
                    // group always ends with exactly one main tech.
                    for (PaymentElement pe : p.getPaymentElements()) {
                        if (pe.getService().getSalePrice() > highestPrice) {
                            highestPrice = pe.getService().getSalePrice();
                            idx = j;
                        }
                        pe.setMainTech(false);
                        j++;
                    }
                    p.getPaymentElements().get(idx).setMainTech(true);
                    paymentElements.addAll(p.getPaymentElements());

                    // Only customers with an id above 20 and a phone that does not contain "XXX"
                    // (any case) are reloaded from the local database. All others keep the data
                    // from the arguments.
                    if (p.getCustomer().getId() > 20 && p.getCustomer().getPhone() != null && !p.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                        p.setCustomer(mDatabase.getCustomerModel().getCustomerById(p.getCustomer().getId()));
                    }

                    customers.add(p.getCustomer());
                }
            }

            // get turn tracker
            turnTrackers = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
            // get wi and push to
            List<Order> wiTrackers = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
            // turnTrackers holds both TURN and WI orders since the start of today. checkTimeWI and
            // the deposit lookup below both read it, so it must be filled before either runs.
            turnTrackers.addAll(wiTrackers);
            promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecialInfos(mDatabase.getStation().getPosId());
            if(promotionSpecial != null){
                // The first-time promotion is dropped when it is disabled, not yet effective, or
                // already expired. A null field never disqualifies it.
                if((promotionSpecial.getEnableFirstTime() != null && !promotionSpecial.getEnableFirstTime())
                    || (promotionSpecial.getFirstTimeEffDate() != null && promotionSpecial.getFirstTimeEffDate().after(new Date()))
                    || (promotionSpecial.getFirstTimeExpDate() != null && promotionSpecial.getFirstTimeExpDate().before(new Date()))){
                    promotionSpecial = null;
                }
            }

            // This must run before the element loop below, because it fills
            // checkinDiscountSetting, which updateServiceDiscountCheckin reads.
            setDiscountSetting();

            for (PaymentElement pe : paymentElements) {
                boolean isAdded = false;
                // Techs are de-duplicated by id and kept in order of first appearance.
                for (Tech t : techs) {
                    if (pe.getTech().getId().equals(t.getId())) {
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    techs.add(mDatabase.getTechModel().findTechByIdInCache(pe.getTech().getId()));
                }

                // Order matters here. When the check-in hour range matches, the check-in step
                // replaces the service's discount and autoDiscount values left by the previous
                // call.
                updateServiceDiscount(pe);

                updateServiceDiscountCheckin(pe);
            }

            generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

            for (Tech t : techs) {
                List<Service> sers = new ArrayList<>();
                TechReceiptInfo techReceiptInfo = new TechReceiptInfo();
                double numOfTurns = 0.0d;
                int noOfGel = 0;
                int noOfMani = 0;
                double subTotalTech = 0.0;
                double deduction = 0.0;
                double acrylicSellAmt = 0d;
                for (PaymentElement pe : paymentElements) {
                    if (pe.getTech().getId().equals(t.getId())) {
                        numOfTurns += pe.getService().getNumberOfTurn();
                        if (pe.getService().isGel()) noOfGel++;
                        if (pe.getService().isMani()) noOfMani++;
                        sers.add(pe.getService());
                        subTotalTech += pe.getService().getSalePrice();
                        deduction +=  pe.getService().getDeduction();
                        if (pe.isMainTech()) {
                            techReceiptInfo.setMainTech(true);
                        }
                        pe.setDiscountAcrylic(getDiscountAcrylic(pe));
                        if(pe.getDiscountAcrylic() > 0){
                            // The acrylic amount is the sale price less the acrylic percent. For
                            // example, a price of 40 with 25 gives 40 - 0.25 * 40 = 30.
                            acrylicSellAmt += pe.getService().getSalePrice() - pe.getDiscountAcrylic()/100 * pe.getService().getSalePrice();
                        }
                    }
                }
                techReceiptInfo.setNoOfTurn(numOfTurns);
                techReceiptInfo.setNoOfGel(noOfGel);
                techReceiptInfo.setNoOfMani(noOfMani);
                techReceiptInfo.setDate(new Date());
                techReceiptInfo.setTech(t);
                techReceiptInfo.setServices(sers);
                techReceiptInfo.setReceiptNo(billNumber);
                techReceiptInfo.setSubTotal(subTotalTech);

                techReceiptInfo.setDeduction(deduction);
                techReceiptInfo.setAmountDisAcrylic(acrylicSellAmt);
//check deduction setting
                if(generalSetting.getSrvDeductByAmt() && generalSetting.getDeductRangesData() != null){
                    techReceiptInfo.setSrvDeductByAmt(generalSetting.getSrvDeductByAmt());
                    List<FeeRange> feeRanges = gson.fromJson(generalSetting.getDeductRangesData(), new TypeToken<List<FeeRange>>() {}.getType());
                    techReceiptInfo.setListDeductRanges(feeRanges);
                    techReceiptInfo.applyDeductionByTransPerTech();
                }
                techReceiptInfoList.add(techReceiptInfo);
            }

            summaryReceiptInfo = new SumReceiptInfo();
            summaryReceiptInfo.setReceiptNo(billNumber);
            summaryReceiptInfo.setDate(new Date());
            // get in house customer

            List<Long> customerIds = new ArrayList<>();
            // Null ids and ids of 20 or more are queried for promotions. The same test gates the
            // promotion and deposit matching below.
            for(Customer c : customers){
                if(c.getId() == null || c.getId() >= 20) {
                    customerIds.add(c.getId());
                }
            }
            if(customerIds.size() > 0){
                mDatabase.getPromotionModel().setTokenInfo(mDatabase.getAuthTokenInfo());
                List<Promotion> promotionInfoList = mDatabase.getPromotionModel().getPromotionForCustomers(customerIds, mDatabase.getStation().getPosId());
                if(promotionInfoList != null && promotionInfoList.size() > 0){
                    promotions.addAll(promotionInfoList);
                }
            }

            for (Customer c : customers) {
                if(c.getId() == null || c.getId() >= 20) {
                    for (Promotion promotion : promotions) {
                        // The c.getPromotion() == null check means the first matching promotion in
                        // the list wins and later matches for the same customer are ignored.
                        if (promotion.getCustomerId().longValue() == c.getId().longValue() && c.getPromotion() == null) {
                            promotion.setCustomerName(c.getFirstName());
                            c.setPromotion(promotion);
                        }
                    }
                    for (Order order : turnTrackers) {
                        // Only orders of this customer that carry a confirmation count as
                        // deposits. Each deposit is added to payments and summed into the matching
                        // other-payment slot of the summary.
                        if (order.getConfirmation() != null && Objects.equals(order.getCustomer().getId(), c.getId())) {
                            payments.add(order.getConfirmation());
                            // checkingNumber must be the exact name of an OtherPaymentType
                            // constant, otherwise valueOf throws IllegalArgumentException and
                            // loading stops.
                            OtherPaymentType paymentType = OtherPaymentType.valueOf(order.getConfirmation().getCheckingNumber());
                            Double total1 = order.getConfirmation().getTotal();
                            messageWarning.append("Deposited: " + paymentType + ": $ " + total1 + "\n");
                            switch (paymentType){
                                case PayPal:
                                    summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + total1);
                                    break;
                                case Venmo:
                                    summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + total1);
                                    break;
                                case Zelle:
                                    summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + total1);
                                    break;
                                case CashApp:
                                    summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + total1);
                                    break;
                                case Others:
                                    summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + total1);
                                    break;
                            }
                        }
                    }
                }
            }
            for (PaymentGroup p : pGroups) {
                if(p.getPaymentElements().isEmpty()) continue;
                List<Service> paymentElementServices = new ArrayList<>();
                HashMap<Long, Double> techAmountMaps = new HashMap<>();
                String techNickName = "";
                double autoDiscountCustomer = 0.0;
                double totalPrice = 0.0;

                for (PaymentElement pe : p.getPaymentElements()) {
                    if (pe.isMainTech()) techNickName = pe.getTech().getNickName();
                    pe.setCustomer(p.getCustomer());

                    paymentElementServices.add(pe.getService());

                    // calculate summary

                    totalPrice += pe.getService().getSalePrice();
                    // This sums the discount values set earlier by the discount updates, so this
                    // loop must run after them.
                    autoDiscountCustomer += pe.getService().getDiscount();
                    //to calculate total for each tech
                    if (techAmountMaps.containsKey(pe.getTech().getId())) {
                        // Sale prices are summed per tech id. For example, two services of 30 and
                        // 20 by one tech give 50.
                        techAmountMaps.put(pe.getTech().getId(), techAmountMaps.get(pe.getTech().getId()) + pe.getService().getSalePrice());
                    } else {
                        techAmountMaps.put(pe.getTech().getId(), pe.getService().getSalePrice());
                    }
                }

                //build customer receipt
                CustomerReceiptInfo customerReceiptInfo = new CustomerReceiptInfo();
                customerReceiptInfo.setCustomer(p.getCustomer());
                customerReceiptInfo.setTechNickName(techNickName);
                customerReceiptInfo.setDate(new Date());
                customerReceiptInfo.setServices(paymentElementServices);
                customerReceiptInfo.setAutoDiscount(autoDiscountCustomer);
                customerReceiptInfo.setSubTotal(totalPrice);
                customerReceiptInfo.setTechAmountMap(techAmountMaps);
                customerReceiptInfos.add(customerReceiptInfo);
                summaryReceiptInfo.setSubTotal(summaryReceiptInfo.getSubTotal() + totalPrice);
                summaryReceiptInfo.setGrandTotal(summaryReceiptInfo.getGrandTotal() + customerReceiptInfo.getTotal());
            }

            // get extra charge => should put it in summary
            extraChargeDetails = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
            double totalExtraChargePrice = 0d;
            for(ExtraChargeDetail extraChargeDetail : extraChargeDetails){
                totalExtraChargePrice +=  extraChargeDetail.getPrice();
            }
            // An extra-charge payment is added only for a positive total, and it starts as
            // PENDING.
            if(totalExtraChargePrice > 0){
                // set to summary
                summaryReceiptInfo.setExtraCharge(totalExtraChargePrice);
                // set to final payment
                Payment extraChargePayment = new Payment();
                extraChargePayment.setType(PaymentType.EXTRA_CHARGE);
                extraChargePayment.setTotal(summaryReceiptInfo.getExtraCharge());
                extraChargePayment.setStatus(PaymentStatus.PENDING);
                payments.add(extraChargePayment);
            }


            isLoadedData = true;
        } else {

            extraChargeDetails = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
            techs = gson.fromJson(getArguments().getString("techs"), new TypeToken<List<Tech>>() {
            }.getType());
            customers = gson.fromJson(getArguments().getString("customers"), new TypeToken<List<Customer>>() {
            }.getType());
            paymentElements = gson.fromJson(getArguments().getString("paymentElements"), new TypeToken<List<PaymentElement>>() {
            }.getType());
            techReceiptInfoList = gson.fromJson(getArguments().getString("techReceiptInfoList"), new TypeToken<List<TechReceiptInfo>>() {
            }.getType());
            customerReceiptInfos = gson.fromJson(getArguments().getString("customerReceiptInfos"), new TypeToken<List<CustomerReceiptInfo>>() {
            }.getType());
            customerReceiptGiftcards = gson.fromJson(getArguments().getString("customerReceiptGiftcards"), new TypeToken<List<CustomerReceiptInfo>>() {
            }.getType());
            summaryReceiptInfo = gson.fromJson(getArguments().getString("summaryReceiptInfo"), SumReceiptInfo.class);

            giftcards = gson.fromJson(getArguments().getString("giftcards"), new TypeToken<List<GiftCard>>() {
            }.getType());
            payments = gson.fromJson(getArguments().getString("payments"), new TypeToken<List<Payment>>() {
            }.getType());

            // initialize promotion
            for(Customer c : customers){
                // Promotions are rebuilt only from those attached to restored customers.
                if(c.getPromotion() != null) promotions.add(c.getPromotion());
            }

            currentPromotion = gson.fromJson(getArguments().getString("currentPromotion"), Promotion.class);
            currentGiftcard = gson.fromJson(getArguments().getString("currentGiftcard"), GiftCard.class);
            isWaitCustomer = getArguments().getBoolean("isWaitCustomer");
            isRetailerPrinted = getArguments().getBoolean("isRetailerPrinted");
            customerIndex = getArguments().getInt("customerIndex");
            isLoadedData = true;

            multiTransactions = gson.fromJson(getArguments().getString("multiTransactions"), new TypeToken<List<DataCapTransactionDTO>>() {
            }.getType());
            // A missing list is replaced by an empty one, so later code can read its size.
            if(multiTransactions == null) multiTransactions = new ArrayList<>();
            DataCapTransactionDTO request = null;
            if(multiTransactions.size() > 0){
                request = multiTransactions.get(0);
                // A first stored transaction with a null or empty bill number cannot be looked up,
                // so it is dropped together with the stored request file.
                if(request.getBillNo() == null || (request.getBillNo() !=null && "".equals(request.getBillNo()) )){
                    multiTransactions.remove(request);
                    // delete data from storage file
                    SettingINI.deletePaymentRequestFromFile(getContext());
                    request = null;
                }
            }

            // An empty command status marks a stored card request whose outcome was never
            // recorded, so the terminal is asked for it by bill number with the timeout set to
            // "20000". The stored request file is deleted whether or not a response comes back.
            if (request != null && request.getCmdStatus().equals("")) {
                CommSetting commSetting = SettingINI.getCommSetting(getContext());
                commSetting.setTimeOut("20000");
                PAXProcessReport report = new PAXProcessReport(getContext(),commSetting);
                DataCapTransactionDTO response = report.retrieveTransaction(request.getBillNo(), null);
                SettingINI.deletePaymentRequestFromFile(getContext());
                if (response != null) {
                    request.setCmdStatus(response.getCmdStatus());
                    request.setAcctType(response.getAcctType());
                    request.setAuthorize(FormatUtils.round(response.getAuthorize(), 2));
                    request.setAcctNo(response.getAcctNo());
                    request.setTextResponse(response.getTextResponse());
                    request.setDate(response.getDate());
                    request.setRefNo(response.getRefNo());
                    request.setCardType(response.getCardType());
                    request.setAuthCode(response.getAuthCode());
                    if(summaryReceiptInfo != null){
                        // An account type containing "CREDIT" sets the credit card amount and
                        // anything else sets the debit card amount. The value replaces the
                        // previous one rather than adding to it.
                        if(response.getAcctType().contains("CREDIT")) summaryReceiptInfo.setCreditCard(request.getAuthorize());
                        else summaryReceiptInfo.setDebitCard(request.getAuthorize());
                        // When the recovered amount exceeds the amount due, the difference becomes
                        // the tip. For example, a payment of 55 against 50 due gives a tip of 5,
                        // and the purchase becomes 55 - 5 - cash back.
                        if(summaryReceiptInfo.getTotalPayment() > summaryReceiptInfo.getTotalDue()){
                            double tip = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue();
                            summaryReceiptInfo.setTip(tip);
                            request.setGratuity(summaryReceiptInfo.getTip());
                            request.setPurchase(response.getAuthorize() - request.getGratuity() - request.getCashBack());
                        }
                    }
                    // This remark marks the record as recovered from the stored request rather
                    // than completed live.
                    request.setRemarks("RETRIEVED FROM DISK");
                    request.setTerminalID(mDatabase.getStation().getTerminalId());
                    request.setMerchantID(mDatabase.getStation().getMerchantID());
                    mDatabase.getDatacapModel().saveDataCapRequest(request, mDatabase.getStation().getPosId());
                }
            }
        }

        return messageWarning.toString();
    }

    /**
     * The tech's last negative service type id selects a configured service type by its absolute
     * value, so -3 matches type 3. If none matches, the element keeps its current acrylic
     * discount.
     */
    private double getDiscountAcrylic(PaymentElement pe){
        long serviceTypeId = 0L;
        for(ServiceType serviceType : pe.getTech().getServiceTypes()){
            if(serviceType.getId() < 0){
                serviceTypeId = serviceType.getId();
            }
        }
        if(serviceTypeId < 0){
            List<ServiceType> configurations = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {
            }.getType());
            if(configurations != null){
                for(ServiceType serviceType : configurations){
                    if(serviceType.getId().longValue() == Math.abs(serviceTypeId)){
                        return serviceType.getDiscount();
                    }
                }
            }
        }
        return pe.getDiscountAcrylic();
    }

    /**
     * This does nothing without a check-in setting. Apply-all uses a percent of the sale price, so
     * 10 on 40 gives 4. Otherwise a matching detail sets a fixed amount, and the last match wins.
     */
    private void updateServiceDiscountCheckin(PaymentElement pe){
        if(checkinDiscountSetting == null) return;
        if(checkTimeWI(pe)){
            if(checkinDiscountSetting.getApplyAllService()){
                double discountPercent = checkinDiscountSetting.getDiscountPercent();
                pe.getService().setDiscount(pe.getService().getSalePrice() * discountPercent / 100);
                pe.getService().setAutoDiscount(discountPercent * pe.getService().getSalePrice() / 100);
            } else {
                for(DiscountServiceDetail dtl : checkinDiscountSetting.getDetailList()){
                    if(dtl.getServiceDTO().getId().equals(pe.getService().getId())){
                        pe.getService().setDiscount(dtl.getDiscount());
                        pe.getService().setAutoDiscount(dtl.getDiscount());
                    }
                }
            }
        }
    }

    /**
     * This is true when any of today's TURN or WI orders for the same customer has a walk-in time
     * strictly between fromHour:00:00 and toHour:00:00 today. A time exactly on either bound does
     * not count.
     */
    private boolean checkTimeWI(PaymentElement pe){
        for(Order order : turnTrackers){
            // if not for this customer
            if(!Objects.equals(order.getCustomer().getId(), pe.getCustomer().getId())) continue;
            for(HourRange range : checkinDiscountSetting.getHourRangeList()){
                java.util.Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, range.getFromHour());
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Date fromDate = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, range.getToHour());
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Date toDate = cal.getTime();

                if(fromDate.before(order.getWiTime()) && toDate.after(order.getWiTime())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only ACTIVATED settings count. A later setting in the list overrides an earlier one of the
     * same role.
     */
    private void setDiscountSetting(){
        Date today = new Date();
        // Locale.US keeps the abbreviation English, for example "Mon", which is compared
        // uppercased as "MON". The literal "All" is matched as written.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
        String dayOfTheWeek = sdf.format(today);
        for(AutoDiscountSetting setting : mDatabase.getPromotionModel().getDiscountSettingList()){
            if(setting.getStatus() != PromotionStatus.ACTIVATED) continue;
            if(setting.getType() == AutoDiscountSetting.HappyType.DAY){

                if(setting.getWeekdays().contains("All") || setting.getWeekdays().contains(dayOfTheWeek.toUpperCase())){
                    activedDiscountSetting = setting;
                }
            } else if(setting.getType() == AutoDiscountSetting.HappyType.HOUR){
                // A matching weekday always makes this the check-in setting. It becomes the active
                // payment discount only when applyToPayment is true and the current time is inside
                // a range.
                if(setting.getWeekdays().contains("All") || setting.getWeekdays().contains(dayOfTheWeek.toUpperCase())){
                    checkinDiscountSetting = setting;
                    for(HourRange range : setting.getHourRangeList()){
                        java.util.Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, range.getFromHour());
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        Date fromDate = cal.getTime();

                        // The end of the range runs to minute 59 and second 59, so a range from 14
                        // to 16 covers 14:00:00 through 16:59:59.
                        cal.set(Calendar.HOUR_OF_DAY, range.getToHour());
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        Date toDate = cal.getTime();

                        if(fromDate.before(today) && toDate.after(today)){
                            if(setting.getApplyToPayment() != null && setting.getApplyToPayment()) activedDiscountSetting = setting;
                        }
                    }
                }
            } else if(setting.getType() == AutoDiscountSetting.HappyType.MONTH){
                // if from date before today before to Date
                if(setting.getFromDate().before(today) && today.before(DateUtil.getEndDate(setting.getToDate()))){
                    activedDiscountSetting = setting;
                }
            }
        }
    }



}
