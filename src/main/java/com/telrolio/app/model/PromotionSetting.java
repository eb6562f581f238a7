/*
 * Holds one set of promotion and access settings: expense values per group, usage notification
 * flags, visit counts, message texts and SMS mode flags per group, passcode switches, a discount
 * passcode and a POS machine id. State is kept in private fields reached through getters and
 * setters, with no behaviour beyond storing values. Unlike the other promotion models, it does not
 * implement Serializable. Fields get defaults of zero, false or empty string, except smsTemplate,
 * which starts null.
 */
package com.telrolio.app.model;

public class PromotionSetting{
	
	/**
	 * Boxed Long defaulting to 0L rather than null, so a fresh instance has a non-null id; setId
	 * can still store null.
	 */
	private Long id = 0L;
	/**
	 * Defaults to true, unlike the other Boolean flags here, which all default to false.
	 */
	private Boolean discountOwnerExpense = true;
	/**
	 * Primitive double, unlike the neighbouring expense fields. getPointExpense boxes it on the
	 * way out and setPointExpense unboxes its Double argument, so passing null throws
	 * NullPointerException instead of storing null.
	 */
	private double pointExpense = 0;
	/**
	 * Also primitive, with two setters, one taking Double and one taking double. A call with a
	 * double value binds to the primitive overload. A call with a Double object binds to the boxed
	 * one, which unboxes and throws on null.
	 */
	private double discountExpense = 0;
	/**
	 * Boxed Double expense values, each starting at 0.0 rather than null. The setters accept null,
	 * so code that unboxes a getter result must allow for it.
	 */
	private Double allCustExpense = 0.0;
	private Double noofVisitExpense = 0.0;
	private Double individualExpense = 0.0;
	private Double newExpense = 0.0;
	private Double royalExpense = 0.0;
	private Double vipExpense = 0.0;
	private Double techExpense = 0.0;
	private Double unreturnExpense = 0.0;
	private Double birthdayExpense = 0.0;
	private Double spendingExpense = 0.0;
	private Double campaignExpense = 0.0;
	/**
	 * Boxed Boolean flag starting false; once it is set to null, using its getter in a condition
	 * throws NullPointerException on unboxing.
	 */
	private Boolean estimateExpense = false;
	
	/**
	 * Three notification flags, independent of one another; nothing here stops more than one from
	 * being true at once.
	 */
	private Boolean notifyMonthlyUsage = false;
	private Boolean notifyQuarterlyUsage = false;
	private Boolean notifyAnnuallyUsage = false;
	
	private String smsPhone = "";
	/**
	 * Integer counts starting at 0. They are boxed, so arithmetic on a getter result after a null
	 * was set throws NullPointerException.
	 */
	private Integer visitedNumberNew = 0;
	private Integer visitedNumberRoyal = 0;
	private Integer visitedNumberVip = 0;
	private Integer numberMonthVip = 0;
	private Integer visitedNumberMembership = 0;
	
	/**
	 * Message texts, one per group name, each starting as an empty string. smsTemplate is the only
	 * String field without an initializer, so it starts null and callers must check it before
	 * calling methods on it.
	 */
	private String msgAllCust = "";
	private String msgIndividual = "";
	private String msgNewGroup = "";
	private String msgRoyalGroup = "";
	private String msgVipGroup = "";
	private String msgTechGroup = "";
	private String smsTemplate;
	
	/**
	 * Held as a single String starting empty; this class does not split or check it.
	 */
	private String testingMobiles = "";
	
	/**
	 * SMS mode flags, one per message group above, each starting false.
	 */
	private Boolean allCustSMSMode = false;
	private Boolean individualSMSMode = false;
	private Boolean newSMSMode = false;
	private Boolean royalSMSMode = false;
	private Boolean vipSMSMode = false;
	private Boolean techSMSMode = false;
	
	/**
	 * Passcode switches starting false. Each is stored on its own, so turning on enablePasscode
	 * does not change any of the others here.
	 */
	private Boolean enablePasscode = false;
	private Boolean enablePasscodeReports = false;
	private Boolean enableStaffAccess = false;
	private Boolean enablePasscodeCustPhoneAppt = false;
	private Boolean enablePasscodeCustPhoneGuestList = false;
	private Boolean enablePasscodePaymentQueue = false;
	private Boolean enablePasscodeBankcard = false;
	private Boolean enablePasscodeSettings = false;
	private Boolean enablePasscodeDataInputs = false;
	private Boolean enablePasscodeProcess = false;
	private Boolean enablePasscodeCashier = false;
	private Boolean enablePasscodeVoidPayment = false;
	private Boolean enablePasscodeFixTicket = false;
	
	/**
	 * Starts as an empty string; this class stores it as given and does not compare or check it.
	 */
	private String discountPasscode = "";
	
	private Boolean enableSmsManualRewardPoint = false;
	
	/**
	 * Boxed Long starting at 0L, like id.
	 */
	private Long posMachineId = 0L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getIndividualExpense() {
		return individualExpense;
	}

	public void setIndividualExpense(Double individualExpense) {
		this.individualExpense = individualExpense;
	}

	public Double getNewExpense() {
		return newExpense;
	}

	public void setNewExpense(Double newExpense) {
		this.newExpense = newExpense;
	}

	public Double getRoyalExpense() {
		return royalExpense;
	}

	public void setRoyalExpense(Double royalExpense) {
		this.royalExpense = royalExpense;
	}

	public Double getVipExpense() {
		return vipExpense;
	}

	public void setVipExpense(Double vipExpense) {
		this.vipExpense = vipExpense;
	}

	public Double getTechExpense() {
		return techExpense;
	}

	public void setTechExpense(Double techExpense) {
		this.techExpense = techExpense;
	}

	public Double getUnreturnExpense() {
		return unreturnExpense;
	}

	public void setUnreturnExpense(Double unreturnExpense) {
		this.unreturnExpense = unreturnExpense;
	}

	public Double getBirthdayExpense() {
		return birthdayExpense;
	}

	public void setBirthdayExpense(Double birthdayExpense) {
		this.birthdayExpense = birthdayExpense;
	}

	public Double getSpendingExpense() {
		return spendingExpense;
	}

	public void setSpendingExpense(Double spendingExpense) {
		this.spendingExpense = spendingExpense;
	}

	public Double getCampaignExpense() {
		return campaignExpense;
	}

	public void setCampaignExpense(Double campaignExpense) {
		this.campaignExpense = campaignExpense;
	}

	/**
	 * Returns the wrapper itself, so an unset flag reads false but one set to null comes back as
	 * null.
	 */
	public Boolean getEstimateExpense() {
		return estimateExpense;
	}

	public void setEstimateExpense(Boolean estimateExpense) {
		this.estimateExpense = estimateExpense;
	}

	public Boolean getNotifyMonthlyUsage() {
		return notifyMonthlyUsage;
	}

	public void setNotifyMonthlyUsage(Boolean notifyMonthlyUsage) {
		this.notifyMonthlyUsage = notifyMonthlyUsage;
	}

	public Boolean getNotifyQuarterlyUsage() {
		return notifyQuarterlyUsage;
	}

	public void setNotifyQuarterlyUsage(Boolean notifyQuarterlyUsage) {
		this.notifyQuarterlyUsage = notifyQuarterlyUsage;
	}

	public Boolean getNotifyAnnuallyUsage() {
		return notifyAnnuallyUsage;
	}

	public void setNotifyAnnuallyUsage(Boolean notifyAnnuallyUsage) {
		this.notifyAnnuallyUsage = notifyAnnuallyUsage;
	}

	public String getSmsPhone() {
		return smsPhone;
	}

	public void setSmsPhone(String smsPhone) {
		this.smsPhone = smsPhone;
	}

	public Integer getVisitedNumberNew() {
		return visitedNumberNew;
	}

	public void setVisitedNumberNew(Integer visitedNumberNew) {
		this.visitedNumberNew = visitedNumberNew;
	}

	public Integer getVisitedNumberRoyal() {
		return visitedNumberRoyal;
	}

	public void setVisitedNumberRoyal(Integer visitedNumberRoyal) {
		this.visitedNumberRoyal = visitedNumberRoyal;
	}

	public Integer getVisitedNumberVip() {
		return visitedNumberVip;
	}

	public void setVisitedNumberVip(Integer visitedNumberVip) {
		this.visitedNumberVip = visitedNumberVip;
	}

	public Integer getNumberMonthVip() {
		return numberMonthVip;
	}

	public void setNumberMonthVip(Integer numberMonthVip) {
		this.numberMonthVip = numberMonthVip;
	}

	public String getMsgIndividual() {
		return msgIndividual;
	}

	public void setMsgIndividual(String msgIndividual) {
		this.msgIndividual = msgIndividual;
	}

	public String getMsgNewGroup() {
		return msgNewGroup;
	}

	public void setMsgNewGroup(String msgNewGroup) {
		this.msgNewGroup = msgNewGroup;
	}

	public String getMsgRoyalGroup() {
		return msgRoyalGroup;
	}

	public void setMsgRoyalGroup(String msgRoyalGroup) {
		this.msgRoyalGroup = msgRoyalGroup;
	}

	public String getMsgVipGroup() {
		return msgVipGroup;
	}

	public void setMsgVipGroup(String msgVipGroup) {
		this.msgVipGroup = msgVipGroup;
	}

	public String getMsgTechGroup() {
		return msgTechGroup;
	}

	public void setMsgTechGroup(String msgTechGroup) {
		this.msgTechGroup = msgTechGroup;
	}

	public String getTestingMobiles() {
		return testingMobiles;
	}

	public void setTestingMobiles(String testingMobiles) {
		this.testingMobiles = testingMobiles;
	}

	public Long getPosMachineId() {
		return posMachineId;
	}

	/**
	 * Accepts null even though the field starts at 0L.
	 */
	public void setPosMachineId(Long posMachineId) {
		this.posMachineId = posMachineId;
	}

	public Boolean getIndividualSMSMode() {
		return individualSMSMode;
	}

	public void setIndividualSMSMode(Boolean individualSMSMode) {
		this.individualSMSMode = individualSMSMode;
	}

	public Boolean getNewSMSMode() {
		return newSMSMode;
	}

	public void setNewSMSMode(Boolean newSMSMode) {
		this.newSMSMode = newSMSMode;
	}

	public Boolean getRoyalSMSMode() {
		return royalSMSMode;
	}

	public void setRoyalSMSMode(Boolean royalSMSMode) {
		this.royalSMSMode = royalSMSMode;
	}

	public Boolean getVipSMSMode() {
		return vipSMSMode;
	}

	public void setVipSMSMode(Boolean vipSMSMode) {
		this.vipSMSMode = vipSMSMode;
	}

	public Boolean getTechSMSMode() {
		return techSMSMode;
	}

	public void setTechSMSMode(Boolean techSMSMode) {
		this.techSMSMode = techSMSMode;
	}

	public Boolean getEnablePasscode() {
		return enablePasscode;
	}

	public void setEnablePasscode(Boolean enablePasscode) {
		this.enablePasscode = enablePasscode;
	}

	/**
	 * Returns the stored text as is, an empty string on a new instance.
	 */
	public String getDiscountPasscode() {
		return discountPasscode;
	}

	public void setDiscountPasscode(String discountPasscode) {
		this.discountPasscode = discountPasscode;
	}

	public Double getAllCustExpense() {
		return allCustExpense;
	}

	public void setAllCustExpense(Double allCustExpense) {
		this.allCustExpense = allCustExpense;
	}

	public Boolean getAllCustSMSMode() {
		return allCustSMSMode;
	}

	public void setAllCustSMSMode(Boolean allCustSMSMode) {
		this.allCustSMSMode = allCustSMSMode;
	}

	public Double getNoofVisitExpense() {
		return noofVisitExpense;
	}

	public void setNoofVisitExpense(Double noofVisitExpense) {
		this.noofVisitExpense = noofVisitExpense;
	}

	public String getMsgAllCust() {
		return msgAllCust;
	}

	public void setMsgAllCust(String msgAllCust) {
		this.msgAllCust = msgAllCust;
	}

	public Boolean getEnablePasscodeReports() {
		return enablePasscodeReports;
	}

	public void setEnablePasscodeReports(Boolean enablePasscodeReports) {
		this.enablePasscodeReports = enablePasscodeReports;
	}

	public Boolean getEnablePasscodeCustPhoneAppt() {
		return enablePasscodeCustPhoneAppt;
	}

	public void setEnablePasscodeCustPhoneAppt(Boolean enablePasscodeCustPhoneAppt) {
		this.enablePasscodeCustPhoneAppt = enablePasscodeCustPhoneAppt;
	}

	public Boolean getEnablePasscodePaymentQueue() {
		return enablePasscodePaymentQueue;
	}

	public void setEnablePasscodePaymentQueue(Boolean enablePasscodePaymentQueue) {
		this.enablePasscodePaymentQueue = enablePasscodePaymentQueue;
	}

	public Boolean getEnablePasscodeCustPhoneGuestList() {
		return enablePasscodeCustPhoneGuestList;
	}

	public void setEnablePasscodeCustPhoneGuestList(Boolean enablePasscodeCustPhoneGuestList) {
		this.enablePasscodeCustPhoneGuestList = enablePasscodeCustPhoneGuestList;
	}

	public Boolean getEnablePasscodeBankcard() {
		return enablePasscodeBankcard;
	}

	public void setEnablePasscodeBankcard(Boolean enablePasscodeBankcard) {
		this.enablePasscodeBankcard = enablePasscodeBankcard;
	}

	public Boolean getEnablePasscodeSettings() {
		return enablePasscodeSettings;
	}

	public void setEnablePasscodeSettings(Boolean enablePasscodeSettings) {
		this.enablePasscodeSettings = enablePasscodeSettings;
	}

	public Boolean getEnablePasscodeDataInputs() {
		return enablePasscodeDataInputs;
	}

	public void setEnablePasscodeDataInputs(Boolean enablePasscodeDataInputs) {
		this.enablePasscodeDataInputs = enablePasscodeDataInputs;
	}

	public Boolean getEnablePasscodeProcess() {
		return enablePasscodeProcess;
	}

	public void setEnablePasscodeProcess(Boolean enablePasscodeProcess) {
		this.enablePasscodeProcess = enablePasscodeProcess;
	}

	public Boolean getEnablePasscodeCashier() {
		return enablePasscodeCashier;
	}

	public void setEnablePasscodeCashier(Boolean enablePasscodeCashier) {
		this.enablePasscodeCashier = enablePasscodeCashier;
	}

	public Boolean getEnableSmsManualRewardPoint() {
		return enableSmsManualRewardPoint;
	}

	public void setEnableSmsManualRewardPoint(Boolean enableSmsManualRewardPoint) {
		this.enableSmsManualRewardPoint = enableSmsManualRewardPoint;
	}

	/**
	 * Returns null on a new instance, unlike the msg getters, which return an empty string until
	 * set.
	 */
	public String getSmsTemplate() {
		return smsTemplate;
	}

	public void setSmsTemplate(String smsTemplate) {
		this.smsTemplate = smsTemplate;
	}

	/**
	 * Boxes the primitive field, so it never returns null; a new instance returns 0.0.
	 */
	public Double getDiscountExpense() {
		return discountExpense;
	}

	/**
	 * Chosen for Double arguments, including null, which fails on unboxing. For example,
	 * setDiscountExpense(Double.valueOf(5)) lands here and stores 5.0.
	 */
	public void setDiscountExpense(Double discountExpense) {
		this.discountExpense = discountExpense;
	}

	public Boolean getEnableStaffAccess() {
		return enableStaffAccess;
	}

	public void setEnableStaffAccess(Boolean enableStaffAccess) {
		this.enableStaffAccess = enableStaffAccess;
	}

	public Boolean getEnablePasscodeVoidPayment() {
		return enablePasscodeVoidPayment;
	}

	public void setEnablePasscodeVoidPayment(Boolean enablePasscodeVoidPayment) {
		this.enablePasscodeVoidPayment = enablePasscodeVoidPayment;
	}

	public Boolean getEnablePasscodeFixTicket() {
		return enablePasscodeFixTicket;
	}

	public void setEnablePasscodeFixTicket(Boolean enablePasscodeFixTicket) {
		this.enablePasscodeFixTicket = enablePasscodeFixTicket;
	}

	/**
	 * Never returns null, since the field is primitive; a new instance returns 0.0.
	 */
	public Double getPointExpense() {
		return pointExpense;
	}

	/**
	 * Unboxes on assignment: setPointExpense(2.5) stores 2.5, while setPointExpense(null) throws
	 * NullPointerException and leaves the old value.
	 */
	public void setPointExpense(Double pointExpense) {
		this.pointExpense = pointExpense;
	}

	/**
	 * Chosen for primitive arguments such as setDiscountExpense(5.0); it stores the value directly
	 * with no unboxing, so it cannot throw.
	 */
	public void setDiscountExpense(double discountExpense) {
		this.discountExpense = discountExpense;
	}

	public Integer getVisitedNumberMembership() {
		return visitedNumberMembership;
	}

	/**
	 * Follows the same boxed-Integer rule as the other visit counts: null is accepted and stored.
	 */
	public void setVisitedNumberMembership(Integer visitedNumberMembership) {
		this.visitedNumberMembership = visitedNumberMembership;
	}
	
}
