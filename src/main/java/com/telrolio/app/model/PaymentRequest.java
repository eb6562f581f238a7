/*
 * Carries one bill's payment state in memory: its payment groups and elements, extra charges, the
 * techs and customers involved, gift cards, promotions, payments, receipt data, and flags such as
 * status, type and print progress. It is a plain holder with getters and setters, except that
 * getExtraCharge derives its result from the extra charge details. PaymentRequestModel turns
 * instances into JSON with Gson, field by field, to store them in the local payment_request table,
 * post them to the server and copy lists of them. Each instance field here is therefore written
 * out and read back. The list fields start empty rather than null, except multiTransactions.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentRequest implements Serializable{
	
	/**
	 * Fixed at 1, so Java serialization treats older and newer field layouts of this class as the
	 * same class; Gson skips this static field.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Groups may hold a null customer; makePaymentRequest in PaymentRequestModel removes such
	 * groups from the request before sending it.
	 */
	private List<PaymentGroup> paymentGroups = new ArrayList<PaymentGroup>();
	/**
	 * Source of getExtraCharge's total: the price of each detail in this list is added up.
	 */
	private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<ExtraChargeDetail>();
	/**
	 * Stored as given; nothing in this class keeps it in step with payments or paymentElements.
	 */
	private double paymentAmounts = 0;
	private int paymentEleId = 0;
	private double extraCharge = 0;
	private long naCustomerID = 0;
	private String billNumber = "";
	/**
	 * This is the key PaymentRequestModel writes to the bill_tablet column and uses to find rows
	 * to update or delete, so requests sharing a value are updated and deleted together.
	 */
	private String bilNumberOnTablet = "";
	/**
	 * PaymentRequestModel parses this with the pattern MM/dd/yyyy, two spaces, then HH:mm, both to
	 * sort requests and to detect a new day; when DateUtil returns null for it, the sort treats it
	 * as the current time.
	 */
	private String createDateOnTable = "";
	private String padId = "";
	private Customer mainCustomer = null;
	private Customer addClientCustomer = null;
	/**
	 * Boxed, so setAddClient can store null even though it starts false; code that unboxes it must
	 * handle that case.
	 */
	private Boolean addClient = false;
	/**
	 * Has no initializer, so it starts at 0 like any int field.
	 */
	private int customerIndex;
	
	
	public int getCustomerIndex() {
		return customerIndex;
	}

	public void setCustomerIndex(int customerIndex) {
		this.customerIndex = customerIndex;
	}

	public List<DataCapTransactionDTO> getMultiTransactions() {
		return multiTransactions;
	}

	public void setMultiTransactions(List<DataCapTransactionDTO> multiTransactions) {
		this.multiTransactions = multiTransactions;
	}

	/**
	 * Unlike the other lists, this one starts null, so callers must check it before iterating.
	 */
	private List<DataCapTransactionDTO> multiTransactions = null;
	/**
	 * A new request starts PENDING and TABLET unless a setter or parsed JSON replaces these
	 * values.
	 */
	private PaymentRequestStatus status = PaymentRequestStatus.PENDING;
	private PaymentRequestType type = PaymentRequestType.TABLET;
	private List<Tech> techs = new ArrayList<Tech>();
	private List<Customer> customers = new ArrayList<Customer>();
	private List<PaymentElement> paymentElements = new ArrayList<PaymentElement>();
	private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<TechReceiptInfo>();
	private List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<CustomerReceiptInfo>();
	private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<CustomerReceiptInfo>();
	/**
	 * summaryReceiptInfo, currentPromotion and currentGiftcard all start null.
	 */
	private SumReceiptInfo summaryReceiptInfo;
	private List<GiftCard> giftcards = new ArrayList<GiftCard>();
	private List<Payment> payments = new ArrayList<Payment>();
	private List<Promotion> promotions = new ArrayList<Promotion>();
	private Promotion currentPromotion;
	private GiftCard currentGiftcard;
	/**
	 * The three flags below all start false and are changed only through their setters.
	 */
	private boolean loadedData = false;

	private boolean waitCustomer = false;

	private boolean retailerPrinted = false;
	
	public List<PaymentGroup> getPaymentGroups() {
		return paymentGroups;
	}

	/**
	 * Like the other list setters, this keeps the caller's list itself rather than a copy, so
	 * later changes to it show here; it also accepts null, which replaces the empty default.
	 */
	public void setPaymentGroups(List<PaymentGroup> paymentGroups) {
		this.paymentGroups = paymentGroups;
	}

	public List<ExtraChargeDetail> getExtraChargeDetails() {
		return extraChargeDetails;
	}

	public void setExtraChargeDetails(List<ExtraChargeDetail> extraChargeDetails) {
		this.extraChargeDetails = extraChargeDetails;
	}

	public String getBilNumberOnTablet() {
		return bilNumberOnTablet;
	}

	public void setBilNumberOnTablet(String bilNumberOnTablet) {
		this.bilNumberOnTablet = bilNumberOnTablet;
	}

	public double getPaymentAmounts() {
		return paymentAmounts;
	}

	public void setPaymentAmounts(double paymentAmounts) {
		this.paymentAmounts = paymentAmounts;
	}

	public int getPaymentEleId() {
		return paymentEleId;
	}

	public void setPaymentEleId(int paymentEleId) {
		this.paymentEleId = paymentEleId;
	}

	/**
	 * Computed on each call from extraChargeDetails, not from the extraCharge field: details
	 * priced 5.0 and 2.5 give 7.5, and an empty list gives 0.
	 */
	public double getExtraCharge() {
		double total = 0;
		for(ExtraChargeDetail extraChargeDetail : extraChargeDetails) {
			total += extraChargeDetail.getPrice();
		}
		return total;
	}

	/**
	 * Stores the extraCharge field, which toString prints and Gson writes out, but getExtraCharge
	 * ignores it and sums the details instead.
	 */
	public void setExtraCharge(double extraCharge) {
		this.extraCharge = extraCharge;
	}

	public long getNaCustomerID() {
		return naCustomerID;
	}

	public void setNaCustomerID(long naCustomerID) {
		this.naCustomerID = naCustomerID;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}
	
	public Customer getMainCustomer() {
		return mainCustomer;
	}

	public void setMainCustomer(Customer mainCustomer) {
		this.mainCustomer = mainCustomer;
	}

	public Customer getAddClientCustomer() {
		return addClientCustomer;
	}

	public void setAddClientCustomer(Customer addClientCustomer) {
		this.addClientCustomer = addClientCustomer;
	}

	public Boolean getAddClient() {
		return addClient;
	}

	public void setAddClient(Boolean addClient) {
		this.addClient = addClient;
	}

	public PaymentRequestStatus getStatus() {
		return status;
	}

	public void setStatus(PaymentRequestStatus status) {
		this.status = status;
	}

	public String getCreateDateOnTable() {
		return createDateOnTable;
	}

	public void setCreateDateOnTable(String createDateOnTable) {
		this.createDateOnTable = createDateOnTable;
	}

	public String getPadId() {
		return padId;
	}

	public void setPadId(String padId) {
		this.padId = padId;
	}

	public List<Tech> getTechs() {
		return techs;
	}

	public void setTechs(List<Tech> techs) {
		this.techs = techs;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

	public List<PaymentElement> getPaymentElements() {
		return paymentElements;
	}

	public void setPaymentElements(List<PaymentElement> paymentElements) {
		this.paymentElements = paymentElements;
	}

	public List<TechReceiptInfo> getTechReceiptInfoList() {
		return techReceiptInfoList;
	}

	public void setTechReceiptInfoList(List<TechReceiptInfo> techReceiptInfoList) {
		this.techReceiptInfoList = techReceiptInfoList;
	}
	
	

	public List<CustomerReceiptInfo> getCustomerReceiptInfos() {
		return customerReceiptInfos;
	}

	public void setCustomerReceiptInfos(
			List<CustomerReceiptInfo> customerReceiptInfos) {
		this.customerReceiptInfos = customerReceiptInfos;
	}
	

	public List<CustomerReceiptInfo> getCustomerReceiptGiftcards() {
		return customerReceiptGiftcards;
	}

	public void setCustomerReceiptGiftcards(
			List<CustomerReceiptInfo> customerReceiptGiftcards) {
		this.customerReceiptGiftcards = customerReceiptGiftcards;
	}

	public SumReceiptInfo getSummaryReceiptInfo() {
		return summaryReceiptInfo;
	}

	public void setSummaryReceiptInfo(SumReceiptInfo summaryReceiptInfo) {
		this.summaryReceiptInfo = summaryReceiptInfo;
	}

	public List<GiftCard> getGiftcards() {
		return giftcards;
	}

	public void setGiftcards(List<GiftCard> giftcards) {
		this.giftcards = giftcards;
	}

	public List<Payment> getPayments() {
		return payments;
	}

	public void setPayments(List<Payment> payments) {
		this.payments = payments;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	public Promotion getCurrentPromotion() {
		return currentPromotion;
	}

	public void setCurrentPromotion(Promotion currentPromotion) {
		this.currentPromotion = currentPromotion;
	}

	public GiftCard getCurrentGiftcard() {
		return currentGiftcard;
	}

	public void setCurrentGiftcard(GiftCard currentGiftcard) {
		this.currentGiftcard = currentGiftcard;
	}

	public boolean isLoadedData() {
		return loadedData;
	}

	public void setLoadedData(boolean loadedData) {
		this.loadedData = loadedData;
	}

	public boolean isWaitCustomer() {
		return waitCustomer;
	}

	public void setWaitCustomer(boolean waitCustomer) {
		this.waitCustomer = waitCustomer;
	}


	public boolean isRetailerPrinted() {
		return retailerPrinted;
	}

	public void setRetailerPrinted(boolean retailerPrinted) {
		this.retailerPrinted = retailerPrinted;
	}
	
	public PaymentRequestType getType() {
		return type;
	}

	public void setType(PaymentRequestType type) {
		this.type = type;
	}

	/**
	 * Includes every instance field except customerIndex and multiTransactions, and prints the
	 * stored extraCharge field rather than the getExtraCharge total; nested objects appear through
	 * their own toString. PaymentRequestModel logs this string on each save, update and delete.
	 */
	@Override
	public String toString() {
		return "PaymentRequest{" +
				"paymentGroups=" + paymentGroups +
				", extraChargeDetails=" + extraChargeDetails +
				", paymentAmounts=" + paymentAmounts +
				", paymentEleId=" + paymentEleId +
				", extraCharge=" + extraCharge +
				", naCustomerID=" + naCustomerID +
				", billNumber='" + billNumber + '\'' +
				", bilNumberOnTablet='" + bilNumberOnTablet + '\'' +
				", createDateOnTable='" + createDateOnTable + '\'' +
				", padId='" + padId + '\'' +
				", mainCustomer=" + mainCustomer +
				", addClientCustomer=" + addClientCustomer +
				", addClient=" + addClient +
				", status=" + status +
				", type=" + type +
				", techs=" + techs +
				", customers=" + customers +
				", paymentElements=" + paymentElements +
				", techReceiptInfoList=" + techReceiptInfoList +
				", customerReceiptInfos=" + customerReceiptInfos +
				", customerReceiptGiftcards=" + customerReceiptGiftcards +
				", summaryReceiptInfo=" + summaryReceiptInfo +
				", giftcards=" + giftcards +
				", payments=" + payments +
				", promotions=" + promotions +
				", currentPromotion=" + currentPromotion +
				", currentGiftcard=" + currentGiftcard +
				", loadedData=" + loadedData +
				", waitCustomer=" + waitCustomer +
				", retailerPrinted=" + retailerPrinted +
				'}';
	}
}
