/*
 * Holds one bill's money figures, line items, payments and card-processor transactions, and
 * derives totals, balance and display strings from them. Setters for the main totals and fees
 * round to two decimals, while cash, tip and most payment setters store the value as given.
 * getMultiTransactions is the hub for card checks: every counting and lookup method except
 * existedCredit goes through it. On first call it caches dataCapTransaction into
 * multiTransactions, so a later change to dataCapTransaction is ignored while that list stays
 * non-empty. Equality and hashing use only the id.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Java serialization writes every non-transient field, so the lists, customer, gift card payment
 * and nested fixBill must also be Serializable for writing a Bill to succeed.
 */
public class Bill implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Date date;

	private BillStatus status;
	
	private String createdBy;
	
	private Date createdDate;
	
	private String lastModifiedBy;

	private Date lastModifiedDate;

	private Long posId;

	private String billNo;

	/**
	 * Money fields start at 0.0 rather than null because the arithmetic getters unbox them;
	 * passing null to a setter that stores as-is makes those getters throw NullPointerException.
	 */
	private Double subTotal = 0.0;

	private Double grandTotal = 0.0;

	private Double discount = 0.0;

	private Double discountCust = 0.0;
	
	private Double discountByServices = 0.0;

	private Double totalDue = 0.0;

	private Double totalPayment = 0.0;

	/** invoice's promotion **/
	private Double promotion = 0.0;
	
	private Double cashRebate = 0.0;

	private Double cash = 0.0;

	private Double creditCard = 0.0;
	
	private Double giftCard = 0.0;

	private Double debitCard = 0.0;
	
	 
	private Double checkAmount = 0.0;

	private Double otherPayment = 0.0;

	private Double otherPayment1 = 0.0;
	
	private Double otherPayment2 = 0.0;
	
	private Double otherPayment3 = 0.0;
	
	private Double otherPayment4 = 0.0;
	
	private Double otherPayment5 = 0.0;

	private Double redeemedAmt = 0.0;
	
	private int redeemedPoint = 0;

	private Double extraCharge = 0.0;
	
	private Double serviceFeeRate = 0.0;
	
	private Double extraChargeTaxRate = 0.0;
	
	private Double cardPaymentFeeRate = 0.0;
	
	private Double serviceFee = 0.0;
	
	private Double extraChargeTax = 0.0;
	
	private Double cardPaymentFee = 0.0;
	
	/**
	 * cd is added into getTotalDue only while waive is false.
	 */
	private double cd = 0.0d;
	
	private boolean waive = false;
	
	/**
	 * convenientFee and cashBack are primitives and so can never be null; convenientFee is one of
	 * the parts of getTotalDue.
	 */
	private double convenientFee = 0.0d;
	
	private double cashBack = 0.0d;

	private Double gcSales = 0.0;

	private GiftCardPaymentTransaction giftCardPayment = null;
	
	private Double tip = 0.0;

	private Double change = 0.0;
	
	private Double refundAmount = 0.0;

	private String suffixIndex;
	
	private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

	private List<CustomerBill> customerBills = new ArrayList<>();

	private List<TechBill> techBills = new ArrayList<TechBill>();

	private List<BillDetail> billDetails = new ArrayList<BillDetail>();
	
	private List<Payment> payments = new ArrayList<Payment>();

	private List<Order> turnTrackers = new ArrayList<>();

	private List<GiftCard> giftcards = new ArrayList<>();

	private List<Promotion> promotions = new ArrayList<>();
	
	/**
	 * Card-processor transactions for the bill; getMultiTransactions fills this from
	 * dataCapTransaction on its first call when it is empty.
	 */
	private List<DataCapTransactionDTO> multiTransactions = new ArrayList<DataCapTransactionDTO>();

	/** invoice's dataCapTransaction **/
	private DataCapTransactionDTO dataCapTransaction;

	private Boolean fixedTicket = false;
	
	private Boolean quickGCSales = false;

	private String remarks = "";

	private Boolean isSync = false;
	
	private Boolean isSyncTip = false;

	private Bill fixBill = null;
	
	private String fixBillNo;
	
	private Customer customer;
	
	private String paymentMethods = "";
	
	private String techNicks = "";
	
	private String bankStatus;
	
	/**
	 * Unlike the other lists this one starts null, so callers must check it before iterating.
	 */
	private List<String> bilNumberOnTablets;
	
	public Double getDiscountByServices() {
		return discountByServices;
	}

	public void setDiscountByServices(Double discountByServices) {
		this.discountByServices = discountByServices;
	}
	
	
	public int getRedeemedPoint() {
		return redeemedPoint;
	}

	public void setRedeemedPoint(int redeemedPoint) {
		this.redeemedPoint = redeemedPoint;
	}

	public Double getRedeemedAmt() {
		return redeemedAmt;
	}

	public void setRedeemedAmt(Double redeemedAmt) {
		this.redeemedAmt = redeemedAmt;
	}

	public List<DataCapTransactionDTO> getMultiTransactions() {
        // Builds an approved credit entry for each CREDIT or REFUND_CREDIT payment, with the
        // payment's checking number as the account and its total as the authorized amount.
        List<DataCapTransactionDTO> transactionDTO = new ArrayList();
        for (Payment payment : payments) {
            if (payment.getType() == PaymentType.CREDIT
                    || payment.getType() == PaymentType.REFUND_CREDIT) {
                DataCapTransactionDTO credit = new DataCapTransactionDTO();
                credit.setCmdStatus(CmdStatus.Approved.name());
                credit.setAcctType(AcctType.CREDIT.name());
                credit.setAcctNo(payment.getCheckingNumber());
                credit.setAuthorize(payment.getTotal());
                transactionDTO.add(credit);
            }
        }
        // A non-empty stored list wins, and the entries built above are discarded.
        if (multiTransactions != null && !multiTransactions.isEmpty()) {
            return multiTransactions;
        }
        // With no single transaction either, the payment-derived list is returned without being
        // cached, so it is rebuilt on every call.
        if (dataCapTransaction == null) {
            return transactionDTO;
        }
        // Otherwise the single dataCapTransaction replaces the built entries and is cached in
        // multiTransactions, so later calls return it through the first branch even if payments
        // change.
        transactionDTO.clear();
        transactionDTO.add(dataCapTransaction);
        multiTransactions = transactionDTO;
        return transactionDTO;
    }

	/**
	 * Truong hop: Hoa don co phat sinh nhieu giao dich tren datacap Ex: Co 2 the
	 * dung de thanh toan
	 **/
	public boolean existedMultiSalesOrAdjusts() {
		// Counts entries that report existedDataCap; two such entries give 2 and return true,
		// while a single one returns false here and true in existedOnlyOneSalesOrAdjusts.
		int count = 0;
		if (getMultiTransactions() != null) {
			for (DataCapTransactionDTO transaction : getMultiTransactions()) {
				if (transaction.existedDataCap()) {
					count++;
				}
			}
		}
		return count >= 2;
	}

	/**
	 * Truong hop: Hoa don chi phat sinh 1 giao dich sale hoac adjust Ex: Co 1 the
	 * dung de thanh toan
	 **/
	public boolean existedOnlyOneSalesOrAdjusts() {
		// Same count as existedMultiSalesOrAdjusts but true only for exactly one; both zero
		// entries and two or more return false.
		int count = 0;
		if (getMultiTransactions() != null) {
			for (DataCapTransactionDTO transaction : getMultiTransactions()) {
				if (transaction.existedDataCap()) {
					count++;
				}
			}
		}
		return count == 1;
	}

	public boolean existedDataCap() {
		// Stops at the first entry that reports existedDataCap; an empty list returns false.
		if (getMultiTransactions() != null) {
			for (DataCapTransactionDTO transaction : getMultiTransactions()) {
				if (transaction.existedDataCap()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setMultiTransactions(List<DataCapTransactionDTO> multiTransactions) {
		this.multiTransactions = multiTransactions;
	}

	
	public Boolean getQuickGCSales() {
		return quickGCSales;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public BillStatus getStatus() {
		return status;
	}

	public void setStatus(BillStatus status) {
		this.status = status;
	}

	
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(Double subTotal) {
		// Rounded to two decimals on the way in. setDiscount, setDiscountCust, setPromotion,
		// setCreditCard, setTotalDue, setTotalPayment, setChange, setGrandTotal and the three fee
		// setters do the same. setCash, setTip, setGiftCard, setDebitCard and the other payment
		// setters keep the value as given.
		this.subTotal = FormatUtils.round(subTotal, 2);
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = FormatUtils.round(discount, 2);
	}

	public Double getTip() {
		return tip;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the id alone, so two bills with null id compare equal. A bill whose id
		// changes after it is put in a hash-based collection can no longer be found there.
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		Bill bill = (Bill) o;
		return Objects.equals(id, bill.id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	public Double getTotalDue() {
		// Computed from its parts on each call and not rounded. Example: grandTotal 50,
		// extraCharge 5, discount 3, serviceFee 2, extraChargeTax 0.5, cardPaymentFee 1, cd 1.5
		// and waive false, with the rest 0, gives 50 + 5 - 3 + 2 + 0.5 + 1 + 1.5 = 57; with waive
		// true the cd is dropped and the result is 55.5.
		return this.grandTotal + this.extraCharge - getDiscount() + gcSales + serviceFee + extraChargeTax + cardPaymentFee + convenientFee + (waive ? 0 : cd);
	}
	
	 
	public double getBalanceDue() {
		// Tip is owed on top of the total due, and change handed back reduces what was paid.
		// Example: total due 57, tip 8, totalPayment 70, change 5 gives 65 - 65 = 0; a negative
		// result means more was collected than owed.
		double totalBill = this.getTotalDue() + this.getTip();
		double totalPayment = this.getTotalPayment() - this.getChange();
		return FormatUtils.round(totalBill - totalPayment, 2);
	}

	private double getTotalPurchased() {
		// Sums the purchase amount of each processor transaction that reports existedDataCap and
		// skips entries that do not.
		double totalPurchased = 0.0;
		if (getMultiTransactions() != null) {
			for (DataCapTransactionDTO transaction : getMultiTransactions()) {
				if (transaction.existedDataCap()) {
					totalPurchased += transaction.getPurchase();
				}
			}
		}
		return totalPurchased;
	}

	public double getConvenientFee() {
		return convenientFee;
	}
	
	public void setTotalDue(Double totalDue) {
		this.totalDue = FormatUtils.round(totalDue, 2);
	}

	public Double getTotalPaymentUI() {
		// The payment figure shown to the user leaves out the cash rebate; for example 100 paid
		// with a 5 rebate shows 95.
		return totalPayment - getCashRebate();
	}
	
	public Double getTotalPayment() {
		return totalPayment;
	}

	public void setTotalPayment(Double totalPayment) {
		this.totalPayment = FormatUtils.round(totalPayment, 2);
	}

	public Double getPromotion() {
		return promotion;
	}

	public void setPromotion(Double promotion) {
		this.promotion = FormatUtils.round(promotion, 2);
	}
	
	public Double getCashReport() {
		// Cash actually kept is cash tendered minus change returned; for example 50 tendered with
		// 12.5 change reports 37.5.
		return cash - change;
	}

	public Double getPromoDisc() {
		// Adds the invoice discount, the customer discount and the promotion; discountByServices
		// is not included.
		return discount + discountCust + promotion;
	}

	public Double getCash() {
		return cash;
	}

	public void setCash(Double cash) {
		this.cash = cash;
	}

	
	public Double getCardPayment() {
		// Credit and debit only; gift card, check and other amounts are summed by
		// getNonCardPayments.
		return creditCard + debitCard;
	}

	public Double getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(Double creditCard) {
		this.creditCard = FormatUtils.round(creditCard, 2);
	}

	public Double getGiftCard() {
		return giftCard;
	}

	public void setGiftCard(Double giftCard) {
		this.giftCard = giftCard;
	}

	public Double getDebitCard() {
		return debitCard;
	}

	public void setDebitCard(Double debitCard) {
		this.debitCard = debitCard;
	}

	public Double getCheckAmount() {
		return checkAmount;
	}

	public void setCheckAmount(Double checkAmount) {
		this.checkAmount = checkAmount;
	}
	
	public Double getOtherPayment() {
		return otherPayment;
	}

	public void setOtherPayment(Double otherPayment) {
		this.otherPayment = otherPayment;
	}

	public Double getExtraCharge() {
		return extraCharge;
	}

	public void setExtraCharge(Double extraCharge) {
		this.extraCharge = extraCharge;
	}

	public DataCapTransactionDTO getDataCapTransaction() {
		return dataCapTransaction;
	}

	public void setDataCapTransaction(DataCapTransactionDTO dataCapTransaction) {
		this.dataCapTransaction = dataCapTransaction;
	}

	public Double getDiscountCust() {
		return discountCust;
	}

	public void setDiscountCust(Double discountCust) {
		this.discountCust = FormatUtils.round(discountCust, 2);
	}

	public List<CustomerBill> getCustomerBills() {
		return customerBills;
	}

	public void setCustomerBills(List<CustomerBill> customerBills) {
		this.customerBills = customerBills;
	}

	public Double getGrandTotal() {
		return grandTotal;
	}

	public Double getGrandTotalOffline() {
		// Net amount collected, totalPayment minus change, worked out without reference to
		// getTotalDue.
		return totalPayment - change;
	}

	public void setGrandTotal(Double grandTotal) {
		this.grandTotal = FormatUtils.round(grandTotal, 2);
	}

	public String getFixBillNo() {
		return fixBillNo;
	}

	public void setFixBillNo(String fixBillNo) {
		this.fixBillNo = fixBillNo;
	}

	public Boolean getFixedTicket() {
		return fixedTicket;
	}

	public void setFixedTicket(Boolean fixedTicket) {
		this.fixedTicket = fixedTicket;
	}

	public Bill getFixBill() {
		return fixBill;
	}

	public Bill setFixBill(Bill fixBill) {
		this.fixBill = fixBill;
		return this;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = FormatUtils.round(change, 2);
	}

	public Boolean getSyncTip() {
		return isSyncTip;
	}

	public void setSyncTip(Boolean isSyncTip) {
		this.isSyncTip = isSyncTip;
	}

	public Boolean getSync() {
		return isSync;
	}

	public void setSync(Boolean isSync) {
		this.isSync = isSync;
	}

	public List<TechBill> getTechBills() {
		return techBills;
	}

	public void setTechBills(List<TechBill> techBills) {
		this.techBills = techBills;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Bill setExtraChargeDetails(List<ExtraChargeDetail> extraChargeDetails) {
		this.extraChargeDetails = extraChargeDetails;
		return this;
	}

	public List<ExtraChargeDetail> getExtraChargeDetails() {
		return extraChargeDetails;
	}

	public String getSuffixIndex() {
		return suffixIndex;
	}

	public void setSuffixIndex(String suffixIndex) {
		this.suffixIndex = suffixIndex;
	}

	public String getBankStatus() {
		return bankStatus;
	}

	public Bill setBankStatus(String bankStatus) {
		this.bankStatus = bankStatus;
		return this;
	}

	public List<Payment> getPayments() {
		return payments;
	}

	public Bill setPayments(List<Payment> payments) {
		this.payments = payments;
		return this;
	}
	
	public String getCardNumber(PaymentType paymentType) {
		// Only the first payment of the given type is used, and later ones of that type are never
		// looked at; an empty string means no payment matched.
		for (Payment payment : payments) {
			if (paymentType == payment.getType()) {
				if (paymentType == PaymentType.USEGIFTCARD) {
					// A gift code longer than five characters is cut to its last five, so a
					// 12-character code yields its final 5. A null code, or one of five characters
					// or fewer, yields an empty string.
					if (payment.getGiftCode() != null && payment.getGiftCode().length() > 5) {
						return payment.getGiftCode().substring(payment.getGiftCode().length() - 5);
					} else {
						return "";
					}
				}
				// Every other type returns the checking number as stored, which may be null.
				return payment.getCheckingNumber();
			}
		}
		return "";
	}

	public Bill setBillDetails(List<BillDetail> billDetails) {
		this.billDetails = billDetails;
		return this;
	}

	public String getPaymentMethods1() {
		StringBuilder paymentSb = new StringBuilder();
		// Cash is listed only if the net after change is nonzero to the cent: (cash - change) *
		// 100 is rounded, so 20 tendered with 20 change gives 0 and is left out.
		if (Math.round((getCash() - getChange()) * 100.0) != 0l) {
			paymentSb.append(", Cash");
		}
		
		if (getCreditCard() > 0) {
			// A positive credit amount looks up the gift-card credit payment when billNo contains
			// GC. billNo must be non-null whenever this branch or the debit and check branches are
			// reached.
			paymentSb.append(", Credit(").append(getCardNumber(getBillNo().contains("GC") ? PaymentType.CREDIT_GIFTCARD: PaymentType.CREDIT)).append(")");
		}
		// A negative credit amount is treated as a refund and shows the REFUND_CREDIT payment's
		// number.
		if (getCreditCard() < 0) {
			paymentSb.append(", Credit(").append(getCardNumber(PaymentType.REFUND_CREDIT)).append(")");
		}

		if (getDebitCard() != 0.0d) {
			paymentSb.append(", Debit(").append(getCardNumber(getBillNo().contains("GC") ? PaymentType.DEBIT_GIFTCARD : PaymentType.DEBIT)).append(")");
		}
		if (getCheckAmount() != 0.0d) {
			paymentSb.append(", Check(").append(getCardNumber(getBillNo().contains("GC") ? PaymentType.CHECK_GIFTCARD : PaymentType.CHECK)).append(")");
		}
		if(getRedeemedAmt() != 0.0d) {
			paymentSb.append(", Rewards");
		}
		if(getGiftCard() != 0.0d) {
			paymentSb.append(", Giftcard");
		}
		// Only otherPayment is checked here, not otherPayment1 to otherPayment5.
		if (getOtherPayment() != 0.0) {
			paymentSb.append(", Other");
		}
		// Each part starts with a comma and space, so the first two characters are dropped. For
		// example cash and a gift card give Cash, Giftcard, and no methods at all give an empty
		// string.
		String result = paymentSb.toString();
		if (result.startsWith(",")) {
			return result.substring(2);
		}
		return result;
	}


	public List<String> getBilNumberOnTablets() {
		return bilNumberOnTablets;
	}

	public void setBilNumberOnTablets(List<String> bilNumberOnTablets) {
		this.bilNumberOnTablets = bilNumberOnTablets;
	}

	public List<BillDetail> getBillDetails() {
		return billDetails;
	}

	public List<Order> getTurnTrackers() {
		return turnTrackers;
	}

	public Bill setTurnTrackers(List<Order> turnTrackers) {
		this.turnTrackers = turnTrackers;
		return this;
	}

	public List<GiftCard> getGiftcards() {
		return giftcards;
	}

	public Bill setGiftcards(List<GiftCard> giftcards) {
		this.giftcards = giftcards;
		return this;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public Bill setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
		return this;
	}

	public Double getGcSales() {
		return gcSales;
	}

	public Bill setGcSales(Double gcSales) {
		this.gcSales = gcSales;
		return this;
	}

	public GiftCardPaymentTransaction getGiftCardPayment() {
		return giftCardPayment;
	}

	public Bill setGiftCardPayment(GiftCardPaymentTransaction giftCardPayment) {
		this.giftCardPayment = giftCardPayment;
		return this;
	}

	public Double getRefundAmount() {
		return refundAmount;
	}

	public Bill setRefundAmount(Double refundAmount) {
		this.refundAmount = refundAmount;
		return this;
	}

	public String getTechNicks1() {
		StringBuilder technicalSb = new StringBuilder();
		// Joins the techs' nicknames in list order with a comma and space between them. An empty
		// list gives an empty string, and a TechBill whose getTech returns null throws
		// NullPointerException.
		for (TechBill technicalBill : techBills) {
			if (!technicalSb.toString().isEmpty()) {
				technicalSb.append(", ");
			}
			technicalSb.append(technicalBill.getTech().getNickName());
		}
		return technicalSb.toString();
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Double getServiceFeeRate() {
		return serviceFeeRate;
	}

	public Bill setServiceFeeRate(Double serviceFeeRate) {
		this.serviceFeeRate = serviceFeeRate;
		return this;
	}

	public Double getExtraChargeTaxRate() {
		return extraChargeTaxRate;
	}

	public Bill setExtraChargeTaxRate(Double extraChargeTaxRate) {
		this.extraChargeTaxRate = extraChargeTaxRate;
		return this;
	}

	public Double getCardPaymentFeeRate() {
		return cardPaymentFeeRate;
	}

	public Bill setCardPaymentFeeRate(Double cardPaymentFeeRate) {
		this.cardPaymentFeeRate = cardPaymentFeeRate;
		return this;
	}

	public Double getServiceFee() {
		return serviceFee;
	}

	public Bill setServiceFee(Double serviceFee) {
		this.serviceFee = FormatUtils.round(serviceFee, 2);
		return this;
	}

	public Double getExtraChargeTax() {
		return extraChargeTax;
	}

	public Bill setExtraChargeTax(Double extraChargeTax) {
		this.extraChargeTax = FormatUtils.round(extraChargeTax, 2);
		return this;
	}

	public Double getCardPaymentFee() {
		return cardPaymentFee;
	}

	public Bill setCardPaymentFee(Double cardPaymentFee) {
		this.cardPaymentFee = FormatUtils.round(cardPaymentFee, 2);
		return this;
	}

	
	public Double getTaxAndFee() {
		// Sums the three fees held by their rounding setters; convenientFee and cd are not
		// included.
		return cardPaymentFee + serviceFee + extraChargeTax;
	}

	public Double getNonCardPayments() {
		// Leaves out the card amounts, redeemed rewards and otherPayment1 to otherPayment5.
		return cash + giftCard + checkAmount + otherPayment;
	}

	public DataCapTransactionDTO getSaleOrAdjustFromForMulticards() {
		if (getMultiTransactions() != null) {
			for (DataCapTransactionDTO transaction : getMultiTransactions()) {
				// Returns the first approved Sale or Adjust in getMultiTransactions order, or null
				// when there is none. getTranCode and getCmdStatus are dereferenced, so an entry
				// with either one null throws.
				if ((transaction.getTranCode().equals(EMVTransactionType.Sale.name())
						|| transaction.getTranCode().equals(EMVTransactionType.Adjust.name()))
						&& transaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
					return transaction;
				}
			}
		}
		return null;
	}

	public int findCustomerPoint(Long customerId) {
		// Points come from the first customer bill whose customer id matches, as earned minus
		// redeemed; for example 120 earned and 30 redeemed gives 90. No match gives 0.
		for (CustomerBill customerBill : customerBills) {
			if (Objects.equals(customerBill.getCustomer().getId(), customerId)) {
				return customerBill.getCustomer().getTotalPointEarnedAll() - customerBill.getCustomer().getTotalPointRedeemed();
			}
		}
		return 0;
	}

	public boolean containsWI(Long customerId) {
		for (Order order : turnTrackers) {
			// Objects.equals matches a null customerId against a customer whose id is null. Each
			// order must have a customer, or this throws NullPointerException.
			if (Objects.equals(order.getCustomer().getId(), customerId)) {
				return true;
			}
		}
		return false;
	}

	public Double getOtherPayment1() {
		return otherPayment1;
	}

	public void setOtherPayment1(Double otherPayment1) {
		this.otherPayment1 = otherPayment1;
	}

	public Double getOtherPayment2() {
		return otherPayment2;
	}

	public void setOtherPayment2(Double otherPayment2) {
		this.otherPayment2 = otherPayment2;
	}

	public Double getOtherPayment3() {
		return otherPayment3;
	}

	public void setOtherPayment3(Double otherPayment3) {
		this.otherPayment3 = otherPayment3;
	}

	public Double getOtherPayment4() {
		return otherPayment4;
	}

	public void setOtherPayment4(Double otherPayment4) {
		this.otherPayment4 = otherPayment4;
	}

	public Double getOtherPayment5() {
		return otherPayment5;
	}

	public void setOtherPayment5(Double otherPayment5) {
		this.otherPayment5 = otherPayment5;
	}

	public String getPaymentMethods() {
		return paymentMethods;
	}

	public String getTechNicks() {
		// A null value is reported as an empty string, so callers can concatenate without
		// checking.
		return techNicks == null ? "" : techNicks;
	}

	public Double getCashRebate() {
		return cashRebate;
	}

	public void setCashRebate(Double cashRebate) {
		this.cashRebate = cashRebate;
	}

	public void setConvenientFee(double convenientFee) {
		this.convenientFee = convenientFee;
	}

	public double getCd() {
		return cd;
	}

	public void setCd(double cd) {
		this.cd = cd;
	}

	public boolean isWaive() {
		return waive;
	}

	public void setWaive(boolean waive) {
		this.waive = waive;
	}

	public double getCashBack() {
		return cashBack;
	}

	public void setCashBack(double cashBack) {
		this.cashBack = cashBack;
	}

	public boolean existedCredit() {
		// Reads the field directly instead of calling getMultiTransactions, so payment-derived
		// entries and a dataCapTransaction that has not yet been cached are not seen. It returns
		// true at the first entry that reports existedDataCap and for which isPinDebit is false.
		if (multiTransactions != null) {
			for (DataCapTransactionDTO dataCapTransactionDTO : multiTransactions) {
				if (dataCapTransactionDTO.existedDataCap() && !dataCapTransactionDTO.isPinDebit()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getTaxAndFeeName() {
		// Fixed label for the total that getTaxAndFee returns.
		return "TAX AND FEE";
	}
}
