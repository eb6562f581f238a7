/*
 * Keeps one mutable, serializable record of configuration values: on/off flags, counts, rates,
 * labels, colour names and raw data strings, all with defaults set by field initialisers. Nearly
 * every accessor reads or writes its field with no logic. The exceptions are setTaxAndFeeRate,
 * which turns null into 10, and getShowTodayTurn and getShowTodayServAmt, which report null as
 * false. Setters are independent of each other, so no call order is needed, and a new instance
 * already holds every default below. Three static templates take a rate through String.format to
 * build fee and tax labels.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * Every instance field is a String, Long, Integer, Double, Boolean or a primitive, so default Java
 * serialization can write the whole object. The static templates below are never part of that
 * serialized state, because static fields are not serialized.
 */
public class GeneralSetting  implements Serializable{

	/**
	 * Template for String.format with one %s slot; %% prints a literal percent sign. So
	 * String.format(CARD_FEE, 3.5) yields "PROCESSING FEE (3.5%)". As a static field it is shared
	 * by every instance rather than stored per setting.
	 */
	public static String CARD_FEE = "PROCESSING FEE (%s%%)";
	/**
	 * Same single-slot pattern as CARD_FEE. Formatting it with the default extraChargeTaxRate of
	 * 10.0 yields "PRODUCT SALES TAX (10.0%)", because %s prints the Double through toString. This
	 * class never fills the slot itself, so the caller chooses the number.
	 */
	public static String EXTRA_CHARGE_TAX = "PRODUCT SALES TAX (%s%%)";
	/**
	 * With the default serviceFeeRate of 10.0 this formats to "SERVICE FEE (10.0%)". The
	 * serviceFeeName field is a separate plain label with no percent slot.
	 */
	public static String SERVICE_FEE = "SERVICE FEE (%s%%)";


	/**
	 * Declared above its backing field but works like the other getters. It returns the boxed
	 * value, which starts as false and is null only after setGuestlistSortAsc(null).
	 */
	public Boolean getGuestlistSortAsc() {
		return guestlistSortAsc;
	}

	public void setGuestlistSortAsc(Boolean guestlistSortAsc) {
		this.guestlistSortAsc = guestlistSortAsc;
	}

	/**
	 * Version stamp used by Java serialization to match a stream to this class. Changing it makes
	 * bytes written under the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 rather than null, so a fresh record reports an id of 0 until setId is called.
	 * The lowercase l suffix still makes the literal a long.
	 */
	private Long id = 0l;
	/**
	 * This flag and numberGuest below form a pair: a switch plus a count, starting off and at 0.
	 * No range check is made here, so a count of 0 or a negative count is stored as given.
	 */
	private Boolean activeNumber = false;
	private Integer numberGuest = 0;
	/**
	 * Pairs with numberMinute the same way as activeNumber pairs with numberGuest. Both start off
	 * and at 0, and neither value is validated when set.
	 */
	private Boolean activeTime = false;
	private Integer numberMinute = 0;
	/**
	 * Stored as one String, not a list. Any separator between entries is up to the code that reads
	 * it. It defaults to empty rather than null.
	 */
	private String receivePhones = "";
	private Boolean guestListSMSMode = false;
	/**
	 * Message text is stored verbatim. This class performs no placeholder substitution or length
	 * check.
	 */
	private String alertNumberGuestMessage = "";
	private Boolean checkinReminderSMSMode = false;
	private String checkinReminderMessage = "";
	/**
	 * Primitive boolean, unlike the boxed flags around it, so it can never be null. Its getter
	 * uses the is-prefix form, isPrintCustomerLabel.
	 */
	private boolean printCustomerLabel = false;
	private Boolean autoPrintCustomerLabel = false;
	private Boolean enableServicePrintout = true;
	private Boolean guestlistSortAsc = false;
	private Boolean clockIn = false;
	private Boolean enable0TurnAppt = false;
	/**
	 * Initialised from a float literal that widens to 0.0. Being a primitive double, it can never
	 * be null, unlike the boxed Double rates.
	 */
	private double fixedTurnAppt = 0f;
	private Boolean preDateTurn = false;
	private Boolean showTechVacationInRED = false;
	private Boolean notshowTechVacation = false;
	private Boolean doubleTurn = false;

	private Boolean multiColor = true;

	private Boolean paymentQueueTurnMain = false;
	private Boolean paymentQueueTurnPayment = false;
	private Boolean paymentQueueTurnTablet = false;

	/**
	 * Boxed Double starting at 0.0. Passing null to setTurnValue stores null, and any caller that
	 * unboxes it then throws NullPointerException.
	 */
	private Double turnValue = 0d;
	/**
	 * Boxed Integer starting at 0. The setter does no range check.
	 */
	private Integer turnBlinkDuration = 0 ;
	private Boolean applyHighestTurn = false;
	private Boolean applyPredefinedTurn = false;
	/**
	 * This string and turnValueData hold serialized lists as plain text. Nothing here parses or
	 * checks them, and empty is the default for both.
	 */
	private String predefinedTurnData = "";
	private String turnValueData = "";

	
	private Boolean orderByClockIn = false;
	private Boolean orderByLastServ = false;
	private Boolean enableCarryOver = true; //Carry over last turn
	/**
	 * Independent of enableCarryOver: setting one flag never changes the other, so any logic that
	 * combines them lives with the callers.
	 */
	private Boolean carry0Turn = false;

	private Boolean carryRemainAmount = false;
	private Boolean turnPriorityAppts = false;
	private Boolean enableTurnForApptByAmount = false;
	/**
	 * This percent switch and the amount switch above are separate flags. The class does not stop
	 * both being true at once, so readers must decide which takes effect.
	 */
	private Boolean enableTurnForApptByPercent = false;
	private Boolean applyTurnForApptByPercentAll = true;
	/**
	 * This rate and turnApptByAmount are primitive doubles initialised from 0f, so they read as
	 * 0.0 and never as null, even when their switches are on.
	 */
	private double turnApptByPercent = 0f;
	private double turnApptByAmount = 0f;
	private Boolean carryApptAmountLess = true;
	private Boolean carryApptAmountPrev = true;
	private Boolean turnPerCustomer = false;

	private Boolean enableRandomAsWi = true;//enable random mode as walk-in for AppTech

	private Boolean enableEditTurn = false;
	private Boolean enablePasscode = false;
	/**
	 * The only string in this group with no initialiser, so it is null, not empty, until
	 * setEditTurnPasscode is called. It is stored as plain text exactly as passed in.
	 */
	private String editTurnPasscode;

	/**
	 * Defaults to true, while the sibling turnByPriceRange below defaults to false. Both can be
	 * set true, because no exclusion is enforced here.
	 */
	private Boolean turnByService = true;

	private Boolean enableEditTurnInService = false;

	private Boolean turnByPriceRange = false;
	private Boolean manualMonitor = false;

	private Boolean orderByTurn = false;
	private Boolean busyRemain = false;
	private Boolean queueIndicator = false;

	private Boolean orderByName = false;

	private Boolean displayClockinAll = true;


	/**
	 * Each SMS content flag starts false and is set independently, so any combination from none to
	 * all five may be stored.
	 */
	private Boolean smsSubTotal = false;
	private Boolean applyTurnOrderInMain = false;
	private Boolean applyTechDisplayOrder = false;

	private Boolean smsTotal = false;
	private Boolean smsTotalDue = false;
	private Boolean smsTotalPayment = false;
	private Boolean smsServiceDetails = false;

	private Boolean displayTechOnCustomer = false;

	/**
	 * Receipt text blocks default to empty strings rather than null, so callers may concatenate
	 * them without a null check until a setter stores null.
	 */
	private String receiptHeader = "";
	private String receiptFooter = "";
	private String receiptRemarks = "";
	private Boolean customerCopyActive = false;//default false
	private Boolean retailerCopyActive = false;//default false
	/**
	 * Boxed Integer starting at 0. No lower or upper bound is applied when it is set.
	 */
	private Integer numberOfCopy = 0;
	/**
	 * The customer copy is split into header, body and subtotal switches that all start true. The
	 * retailer groups below repeat the same three-way split, once for non-card and once for card
	 * payments.
	 */
	private Boolean customerHeader = true;
	private Boolean customerBody = true;
	private Boolean customerSubtotal = true;

	private Boolean retailerNonCard = true;
	private Boolean retailerHeader = true;
	private Boolean retailerBody = true;
	private Boolean retailerSubtotal = true;

	private Boolean retailerCard = true;
	private Boolean retailerCardHeader = true;
	private Boolean retailerCardBody = true;
	private Boolean retailerCardSubtotal = true;

	/**
	 * The gift card groups start with their top-level switch true but their header and buyer parts
	 * false, unlike the regular retailer groups, where every part starts true.
	 */
	private Boolean giftcardRetailerNonCard = true;
	private Boolean giftcardRetailerHeader = false;
	private Boolean giftcardRetailerBuyer = false;

	private Boolean giftcardRetailerCard = true;
	private Boolean giftcardRetailerCardHeader = false;
	private Boolean giftcardRetailerCardBuyer = false;


	private Boolean display0Tip = true;
	private Boolean displayTechTip = true;
	/**
	 * This flag and evenByAmount are separate booleans that both start false. The class lets both
	 * be true, so any precedence between them is decided elsewhere.
	 */
	private Boolean evenByTech = false;
	private Boolean evenByAmount = false;

	private Boolean openCashierDraw = true;
	private Boolean printTechReceipt = true;

	private Boolean showTotalAmountInTurn = true;
	private Boolean showTotalAmountInMain = true;
	private Boolean showNoOfTurnInMain = true;

	private Boolean showCommission = true;
	private Boolean showTAR = true;
	private Boolean showTechEarning = true;

	private Boolean showTodayTurn = false;
	private Boolean showTodayServAmt = false;

	/**
	 * The combined tax-and-fee block starts disabled. The two scope flags below are independent
	 * and may both be true.
	 */
	private Boolean addTaxAndFee = false;
	private Boolean applyTaxServiceOnly = false;
	private Boolean applyTaxExtraOnly = false;
	private String taxAndFeeName = "TAXES AND FEES";
	/**
	 * Default of 10.0 matches the fallback setTaxAndFeeRate uses for null, so a field never set
	 * and a field set to null read the same.
	 */
	private Double taxAndFeeRate = 10d;
	
	private String serviceFeeName = "SERVICE FEE";
	/**
	 * Also defaults to 10.0, but its setter has no null fallback. A null passed in is stored and
	 * returned as is.
	 */
	private Double serviceFeeRate = 10d;


	private Boolean enableCashRebate = false;
	/**
	 * Primitive double from a float literal, so it reads 0.0 until set and can never be null. The
	 * same holds for convenientFeeRate and cdRate below.
	 */
	private double cashRebateRate = 0f;
	private String cashRebateName = "Cash Rebate";

	private Boolean enableWaiver = false;


	private Boolean enableConvenientFee = false;
	/**
	 * Default label only. The convenience fee starts disabled, and its rate starts at 0.0.
	 */
	private String convenientFeeName = "Surcharge";
	private double convenientFeeRate = 0f;


	private Boolean enableCd  = false;
	private double cdRate  = 0f;
	/**
	 * This label and cdRate are independent of enableCd. Changing the switch leaves the rate and
	 * name as they are.
	 */
	private String cdName = "Cash Discount";
	
	private String feeName = "Convenient Fee";
	/**
	 * The bracketed token is kept verbatim. Nothing in this class replaces it with a rate, so any
	 * substitution must happen where the message is shown.
	 */
	private String feeMessage = "Save [#fee_rate] if pay in cash";
	
	private Boolean enableCashBack = false;
	
		
	/**
	 * This rate and cardPaymentFeeRate are boxed Doubles defaulting to 10.0. Their setters store
	 * null as given, unlike setTaxAndFeeRate.
	 */
	private Double extraChargeTaxRate = 10d;
	private Double cardPaymentFeeRate = 10d;
	/**
	 * Default matches the label text inside the CARD_FEE template, but the two are separate:
	 * changing this name does not change CARD_FEE.
	 */
	private String cardPaymentFeeName = "PROCESSING FEE";
	private Boolean applyCardRateFixed = false;
	private Boolean applyCardFeeRanges = false;
	/**
	 * Raw text for fee ranges, empty by default. Nothing here parses it or checks it against
	 * applyCardFeeRanges.
	 */
	private String feeRangesData = "";
	private Boolean applyCardPaymentFee = false;
	private Boolean applyAdjustTipFee = false;
	private Boolean applyTipFee = true;
	private Boolean enableTipLine = true;
	private Boolean enableAdjustTip = true;
	private Boolean enableTipPrompt = true;
	private Boolean enablePinDebit = false;
	
	private Boolean requireEnterTip = true;
	private Boolean confirmTip = true;
	private Boolean confirmComplete = true;
	private Boolean autoComplete = false;
	private Boolean confirmBack = true;
	private Boolean confirmCancel = true;
	private Boolean enterCustomer = false;

	private Boolean allowServDisc = true;
	private Boolean colorCodeEntry = false;
	private Boolean multiOtherPayments = false;
	private Boolean displayTechByColor = false;

	private Boolean enableApplyServices = false;
	private Boolean enableSelectServiceNonCheckin = false;

	private Boolean multiServiceSelection = true;
	private Boolean displayAdditionServices = true;

	private Boolean displayProductSales = true;
	private Boolean displayCustomerHistory = false;
	/**
	 * Primitive boolean with four accessors: a boxed getter, an is-getter, and setters for both
	 * Boolean and boolean.
	 */
	private boolean displayTicketReportTotal = true;
	private Boolean enableTechExpense = false;

	private Boolean serviceDisplayByPrice = false;
	private Boolean printVoidReceipt = true;

	/**
	 * Boxed Integer starting at 18. No bounds are applied when it is set.
	 */
	private Integer serviceFontSize = 18;

	private Boolean displayServiceDedutionDayend = true;
	private Boolean displayServiceDedutionCyceEnd = true;
	/**
	 * Stored boxed, but its getter returns a primitive boolean, so a null stored here makes that
	 * getter throw NullPointerException.
	 */
	private Boolean displayServiceDeductionTech = true;

	private Boolean quickSelectService = false;

	private Boolean autoTechRotaion = false;
	private Boolean enableServiceDeduction = false;

	private Boolean editPaymentQueueTab = false;
	private Boolean deletePaymentQueueTab = false;
	private Boolean deletedRolePaymentQueueTab = false;
	/**
	 * Empty string by default and stored exactly as passed in. No hashing or comparison happens in
	 * this class.
	 */
	private String deletedPasswordPaymentQueueTab = "";

	/**
	 * Primitive int defaulting to 48. Its setter accepts any int, including 0 or negatives.
	 */
	private int maxCharacterPerline = 48;
	/**
	 * Primitive int defaulting to 1. Like maxCharacterPerline, it is stored without a range check.
	 */
	private int boldSize = 1; 
	
	private Boolean srvDeductByAmt = false;
	/**
	 * Raw text paired with srvDeductByAmt. It is empty by default and never parsed here.
	 */
	private String deductRangesData = "";
	
	/**
	 * No initialiser, so it is null on a new instance, unlike id, which starts at 0.
	 */
	private Long posMachineId;

	private Boolean autoClockInTech = false;
	private Boolean enableServingDurationTech = false;

	/**
	 * Colour names are plain strings defaulting to GREEN, DARKBLUE, RED, ORANGE and PINK for the
	 * five cases. Setters accept any text, and nothing here maps the names to colour values.
	 */
	private String walkinRandom = "GREEN";
	private String walkinTech = "DARKBLUE";
	private String apptRandom = "RED";
	private String apptTech = "ORANGE";
	private String firstCust = "PINK";
	/**
	 * No initialiser, so getPrinterList returns null until a list string is set.
	 */
	private String printerList;
    
	/**
	 * Returns the boxed id, 0 by default. It returns null only if setId(null) was called.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getActiveNumber() {
		return activeNumber;
	}

	public void setActiveNumber(Boolean activeNumber) {
		this.activeNumber = activeNumber;
	}

	public Integer getNumberGuest() {
		return numberGuest;
	}

	public void setNumberGuest(Integer numberGuest) {
		this.numberGuest = numberGuest;
	}

	public Boolean getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(Boolean activeTime) {
		this.activeTime = activeTime;
	}

	public Integer getNumberMinute() {
		return numberMinute;
	}

	public void setNumberMinute(Integer numberMinute) {
		this.numberMinute = numberMinute;
	}

	public String getReceivePhones() {
		return receivePhones;
	}

	public void setReceivePhones(String receivePhones) {
		this.receivePhones = receivePhones;
	}

	public String getAlertNumberGuestMessage() {
		return alertNumberGuestMessage;
	}

	public void setAlertNumberGuestMessage(String alertNumberGuestMessage) {
		this.alertNumberGuestMessage = alertNumberGuestMessage;
	}

	public Boolean getClockIn() {
		return clockIn;
	}

	public void setClockIn(Boolean clockIn) {
		this.clockIn = clockIn;
	}

	public Double getTurnValue() {
		return turnValue;
	}

	public void setTurnValue(Double turnValue) {
		this.turnValue = turnValue;
	}

	/**
	 * Returns null on a fresh record, because posMachineId has no initialiser.
	 */
	public Long getPosMachineId() {
		return posMachineId;
	}

	public void setPosMachineId(Long posMachineId) {
		this.posMachineId = posMachineId;
	}

	public Boolean getPreDateTurn() {
		return preDateTurn;
	}

	public void setPreDateTurn(Boolean preDateTurn) {
		this.preDateTurn = preDateTurn;
	}

	public Boolean getShowTechVacationInRED() {
		return showTechVacationInRED;
	}

	public void setShowTechVacationInRED(Boolean showTechVacationInRED) {
		this.showTechVacationInRED = showTechVacationInRED;
	}

	public Boolean getNotshowTechVacation() {
		return notshowTechVacation;
	}

	public void setNotshowTechVacation(Boolean notshowTechVacation) {
		this.notshowTechVacation = notshowTechVacation;
	}

	public Boolean getDoubleTurn() {
		return doubleTurn;
	}

	public void setDoubleTurn(Boolean doubleTurn) {
		this.doubleTurn = doubleTurn;
	}

	public Boolean getSmsSubTotal() {
		return smsSubTotal;
	}

	public void setSmsSubTotal(Boolean smsSubTotal) {
		this.smsSubTotal = smsSubTotal;
	}

	public Boolean getSmsTotal() {
		return smsTotal;
	}

	public void setSmsTotal(Boolean smsTotal) {
		this.smsTotal = smsTotal;
	}

	public Boolean getSmsTotalDue() {
		return smsTotalDue;
	}

	public void setSmsTotalDue(Boolean smsTotalDue) {
		this.smsTotalDue = smsTotalDue;
	}

	public Boolean getSmsTotalPayment() {
		return smsTotalPayment;
	}

	public void setSmsTotalPayment(Boolean smsTotalPayment) {
		this.smsTotalPayment = smsTotalPayment;
	}

	public Boolean getSmsServiceDetails() {
		return smsServiceDetails;
	}

	public void setSmsServiceDetails(Boolean smsServiceDetails) {
		this.smsServiceDetails = smsServiceDetails;
	}

	public String getReceiptHeader() {
		return receiptHeader;
	}

	public void setReceiptHeader(String receiptHeader) {
		this.receiptHeader = receiptHeader;
	}

	public String getReceiptFooter() {
		return receiptFooter;
	}

	public void setReceiptFooter(String receiptFooter) {
		this.receiptFooter = receiptFooter;
	}

	public String getReceiptRemarks() {
		return receiptRemarks;
	}

	public void setReceiptRemarks(String receiptRemarks) {
		this.receiptRemarks = receiptRemarks;
	}

	public Boolean getCustomerCopyActive() {
		return customerCopyActive;
	}

	public void setCustomerCopyActive(Boolean customerCopyActive) {
		this.customerCopyActive = customerCopyActive;
	}

	public Boolean getRetailerCopyActive() {
		return retailerCopyActive;
	}

	public void setRetailerCopyActive(Boolean retailerCopyActive) {
		this.retailerCopyActive = retailerCopyActive;
	}

	public Integer getNumberOfCopy() {
		return numberOfCopy;
	}

	public void setNumberOfCopy(Integer numberOfCopy) {
		this.numberOfCopy = numberOfCopy;
	}

	public Boolean getOpenCashierDraw() {
		return openCashierDraw;
	}

	public void setOpenCashierDraw(Boolean openCashierDraw) {
		this.openCashierDraw = openCashierDraw;
	}

	public Boolean getPrintTechReceipt() {
		return printTechReceipt;
	}

	public void setPrintTechReceipt(Boolean printTechReceipt) {
		this.printTechReceipt = printTechReceipt;
	}

	public Boolean getShowTotalAmountInTurn() {
		return showTotalAmountInTurn;
	}

	public void setShowTotalAmountInTurn(Boolean showTotalAmountInTurn) {
		this.showTotalAmountInTurn = showTotalAmountInTurn;
	}

	public Boolean getShowTotalAmountInMain() {
		return showTotalAmountInMain;
	}

	public void setShowTotalAmountInMain(Boolean showTotalAmountInMain) {
		this.showTotalAmountInMain = showTotalAmountInMain;
	}

	public Boolean getShowNoOfTurnInMain() {
		return showNoOfTurnInMain;
	}

	public void setShowNoOfTurnInMain(Boolean showNoOfTurnInMain) {
		this.showNoOfTurnInMain = showNoOfTurnInMain;
	}

	public Boolean getAddTaxAndFee() {
		return addTaxAndFee;
	}

	public void setAddTaxAndFee(Boolean addTaxAndFee) {
		this.addTaxAndFee = addTaxAndFee;
	}

	public String getTaxAndFeeName() {
		return taxAndFeeName;
	}

	public void setTaxAndFeeName(String taxAndFeeName) {
		this.taxAndFeeName = taxAndFeeName;
	}

	public Double getTaxAndFeeRate() {
		return taxAndFeeRate;
	}

	public void setTaxAndFeeRate(Double taxAndFeeRate) {
		// A null rate falls back to 10.0 instead of being stored, so getTaxAndFeeRate never
		// returns null. For example, setTaxAndFeeRate(null) then getTaxAndFeeRate() gives 10.0,
		// while setTaxAndFeeRate(7.5) gives 7.5. Negative or zero values are kept as given.
		if(taxAndFeeRate == null) {
			this.taxAndFeeRate = 10d;
		}else {
			this.taxAndFeeRate = taxAndFeeRate;
		}
	}

	public Boolean getApplyTaxServiceOnly() {
		return applyTaxServiceOnly;
	}

	public void setApplyTaxServiceOnly(Boolean applyTaxServiceOnly) {
		this.applyTaxServiceOnly = applyTaxServiceOnly;
	}

	public Boolean getApplyTaxExtraOnly() {
		return applyTaxExtraOnly;
	}

	public void setApplyTaxExtraOnly(Boolean applyTaxExtraOnly) {
		this.applyTaxExtraOnly = applyTaxExtraOnly;
	}

	public Boolean getGuestListSMSMode() {
		return guestListSMSMode;
	}

	public void setGuestListSMSMode(Boolean guestListSMSMode) {
		this.guestListSMSMode = guestListSMSMode;
	}

	public Integer getTurnBlinkDuration() {
		return turnBlinkDuration;
	}

	public void setTurnBlinkDuration(Integer turnBlinkDuration) {
		this.turnBlinkDuration = turnBlinkDuration;
	}

	public Boolean getApplyHighestTurn() {
		return applyHighestTurn;
	}

	public void setApplyHighestTurn(Boolean applyHighestTurn) {
		this.applyHighestTurn = applyHighestTurn;
	}

	public Boolean getApplyPredefinedTurn() {
		return applyPredefinedTurn;
	}

	public void setApplyPredefinedTurn(Boolean applyPredefinedTurn) {
		this.applyPredefinedTurn = applyPredefinedTurn;
	}

	public String getPredefinedTurnData() {
		return predefinedTurnData;
	}

	public void setPredefinedTurnData(String predefinedTurnData) {
		this.predefinedTurnData = predefinedTurnData;
	}

	public String getTurnValueData() {
		return turnValueData;
	}

	public void setTurnValueData(String turnValueData) {
		this.turnValueData = turnValueData;
	}

	/**
	 * Reads the primitive field, so it always returns true or false.
	 */
	public boolean isPrintCustomerLabel() {
		return printCustomerLabel;
	}

	public void setPrintCustomerLabel(boolean printCustomerLabel) {
		this.printCustomerLabel = printCustomerLabel;
	}

	public Boolean getEvenByTech() {
		return evenByTech;
	}

	public void setEvenByTech(Boolean evenByTech) {
		this.evenByTech = evenByTech;
	}

	public Boolean getEvenByAmount() {
		return evenByAmount;
	}

	public void setEvenByAmount(Boolean evenByAmount) {
		this.evenByAmount = evenByAmount;
	}

	public Boolean getShowCommission() {
		return showCommission;
	}

	public void setShowCommission(Boolean showCommission) {
		this.showCommission = showCommission;
	}

	public Boolean getCheckinReminderSMSMode() {
		return checkinReminderSMSMode;
	}

	public void setCheckinReminderSMSMode(Boolean checkinReminderSMSMode) {
		this.checkinReminderSMSMode = checkinReminderSMSMode;
	}

	public String getCheckinReminderMessage() {
		return checkinReminderMessage;
	}

	public void setCheckinReminderMessage(String checkinReminderMessage) {
		this.checkinReminderMessage = checkinReminderMessage;
	}

	public Boolean getEditPaymentQueueTab() {
		return editPaymentQueueTab;
	}

	public void setEditPaymentQueueTab(Boolean editPaymentQueueTab) {
		this.editPaymentQueueTab = editPaymentQueueTab;
	}

	public Boolean getDeletePaymentQueueTab() {
		return deletePaymentQueueTab;
	}

	public void setDeletePaymentQueueTab(Boolean deletePaymentQueueTab) {
		this.deletePaymentQueueTab = deletePaymentQueueTab;
	}

	public Boolean getDeletedRolePaymentQueueTab() {
		return deletedRolePaymentQueueTab;
	}

	public void setDeletedRolePaymentQueueTab(Boolean deletedRolePaymentQueueTab) {
		this.deletedRolePaymentQueueTab = deletedRolePaymentQueueTab;
	}

	public String getDeletedPasswordPaymentQueueTab() {
		return deletedPasswordPaymentQueueTab;
	}

	public void setDeletedPasswordPaymentQueueTab(String deletedPasswordPaymentQueueTab) {
		this.deletedPasswordPaymentQueueTab = deletedPasswordPaymentQueueTab;
	}

	public Boolean getRequireEnterTip() {
		return requireEnterTip;
	}

	public void setRequireEnterTip(Boolean requireEnterTip) {
		this.requireEnterTip = requireEnterTip;
	}

	public Boolean getEnableEditTurn() {
		return enableEditTurn;
	}

	public void setEnableEditTurn(Boolean enableEditTurn) {
		this.enableEditTurn = enableEditTurn;
	}

	public Boolean getEnablePasscode() {
		return enablePasscode;
	}

	public void setEnablePasscode(Boolean enablePasscode) {
		this.enablePasscode = enablePasscode;
	}

	/**
	 * May return null, because editTurnPasscode has no initialiser.
	 */
	public String getEditTurnPasscode() {
		return editTurnPasscode;
	}

	public void setEditTurnPasscode(String editTurnPasscode) {
		this.editTurnPasscode = editTurnPasscode;
	}

	public Boolean getServiceDisplayByPrice() {
		return serviceDisplayByPrice;
	}

	public void setServiceDisplayByPrice(Boolean serviceDisplayByPrice) {
		this.serviceDisplayByPrice = serviceDisplayByPrice;
	}

	public Boolean getConfirmTip() {
		return confirmTip;
	}

	public void setConfirmTip(Boolean confirmTip) {
		this.confirmTip = confirmTip;
	}

	public Boolean getConfirmComplete() {
		return confirmComplete;
	}

	public void setConfirmComplete(Boolean confirmComplete) {
		this.confirmComplete = confirmComplete;
	}

	public Boolean getConfirmBack() {
		return confirmBack;
	}

	public void setConfirmBack(Boolean confirmBack) {
		this.confirmBack = confirmBack;
	}

	public Boolean getConfirmCancel() {
		return confirmCancel;
	}

	public void setConfirmCancel(Boolean confirmCancel) {
		this.confirmCancel = confirmCancel;
	}

	public Integer getServiceFontSize() {
		return serviceFontSize;
	}

	public void setServiceFontSize(Integer serviceFontSize) {
		this.serviceFontSize = serviceFontSize;
	}

	public Boolean getPrintVoidReceipt() {
		return printVoidReceipt;
	}

	public void setPrintVoidReceipt(Boolean printVoidReceipt) {
		this.printVoidReceipt = printVoidReceipt;
	}

	public Boolean getDisplayServiceDedutionDayend() {
		return displayServiceDedutionDayend;
	}

	public void setDisplayServiceDedutionDayend(Boolean displayServiceDedutionDayend) {
		this.displayServiceDedutionDayend = displayServiceDedutionDayend;
	}

	public Boolean getDisplayServiceDedutionCyceEnd() {
		return displayServiceDedutionCyceEnd;
	}

	public void setDisplayServiceDedutionCyceEnd(Boolean displayServiceDedutionCyceEnd) {
		this.displayServiceDedutionCyceEnd = displayServiceDedutionCyceEnd;
	}

	public Double getServiceFeeRate() {
		return serviceFeeRate;
	}

	public void setServiceFeeRate(Double serviceFeeRate) {
		// Stores null as given. getServiceFeeRate then returns null, and a caller that unboxes it
		// throws NullPointerException.
		this.serviceFeeRate = serviceFeeRate;
	}

	public Double getExtraChargeTaxRate() {
		return extraChargeTaxRate;
	}

	public void setExtraChargeTaxRate(Double extraChargeTaxRate) {
		// Same as setServiceFeeRate: no null fallback and no range check.
		this.extraChargeTaxRate = extraChargeTaxRate;
	}

	public Double getCardPaymentFeeRate() {
		return cardPaymentFeeRate;
	}

	public void setCardPaymentFeeRate(Double cardPaymentFeeRate) {
		// No null fallback, so passing null leaves getCardPaymentFeeRate returning null.
		this.cardPaymentFeeRate = cardPaymentFeeRate;
	}

	public Boolean getApplyCardPaymentFee() {
		return applyCardPaymentFee;
	}

	public void setApplyCardPaymentFee(Boolean applyCardPaymentFee) {
		this.applyCardPaymentFee = applyCardPaymentFee;
	}

	public Boolean getApplyAdjustTipFee() {
		return applyAdjustTipFee;
	}

	public void setApplyAdjustTipFee(Boolean applyAdjustTipFee) {
		this.applyAdjustTipFee = applyAdjustTipFee;
	}

	public Boolean getEnableTipLine() {
		return enableTipLine;
	}

	public void setEnableTipLine(Boolean enableTipLine) {
		this.enableTipLine = enableTipLine;
	}

	public Boolean getAutoClockInTech() {
		return autoClockInTech;
	}

	public void setAutoClockInTech(Boolean autoClockInTech) {
		this.autoClockInTech = autoClockInTech;
	}

	public Boolean getEnterCustomer() {
		return enterCustomer;
	}

	public void setEnterCustomer(Boolean enterCustomer) {
		this.enterCustomer = enterCustomer;
	}

	public Boolean getEnableAdjustTip() {
		return enableAdjustTip;
	}
	public Boolean getShowTodayTurn() {
		// Maps a stored null to false, so after setShowTodayTurn(null) this returns false rather
		// than null. A stored true or false is returned unchanged.
		return showTodayTurn == null ? false : showTodayTurn;
	}

	public void setShowTodayTurn(Boolean showTodayTurn) {
		this.showTodayTurn = showTodayTurn;
	}

	public Boolean getShowTodayServAmt() {
		// Same null-to-false rule as getShowTodayTurn. setShowTodayServAmt(null) followed by this
		// call gives false.
		return showTodayServAmt == null ? false : showTodayServAmt;
	}

	public void setShowTodayServAmt(Boolean showTodayServAmt) {
		this.showTodayServAmt = showTodayServAmt;
	}
	public void setEnableAdjustTip(Boolean enableAdjustTip) {
		this.enableAdjustTip = enableAdjustTip;
	}

	public Boolean getColorCodeEntry() {
		return colorCodeEntry;
	}

	public void setColorCodeEntry(Boolean colorCodeEntry) {
		this.colorCodeEntry = colorCodeEntry;
	}

	public Boolean getRetailerNonCard() {
		return retailerNonCard;
	}

	public void setRetailerNonCard(Boolean retailerNonCard) {
		this.retailerNonCard = retailerNonCard;
	}

	public Boolean getRetailerHeader() {
		return retailerHeader;
	}

	public void setRetailerHeader(Boolean retailerHeader) {
		this.retailerHeader = retailerHeader;
	}

	public Boolean getRetailerBody() {
		return retailerBody;
	}

	public void setRetailerBody(Boolean retailerBody) {
		this.retailerBody = retailerBody;
	}

	public Boolean getRetailerSubtotal() {
		return retailerSubtotal;
	}

	public void setRetailerSubtotal(Boolean retailerSubtotal) {
		this.retailerSubtotal = retailerSubtotal;
	}

	public Boolean getCarryRemainAmount() {
		return carryRemainAmount;
	}

	public void setCarryRemainAmount(Boolean carryRemainAmount) {
		this.carryRemainAmount = carryRemainAmount;
	}

	public Boolean getTurnPriorityAppts() {
		return turnPriorityAppts;
	}

	public void setTurnPriorityAppts(Boolean turnPriorityAppts) {
		this.turnPriorityAppts = turnPriorityAppts;
	}

	public Boolean getRetailerCard() {
		return retailerCard;
	}

	public void setRetailerCard(Boolean retailerCard) {
		this.retailerCard = retailerCard;
	}

	public Boolean getRetailerCardHeader() {
		return retailerCardHeader;
	}

	public void setRetailerCardHeader(Boolean retailerCardHeader) {
		this.retailerCardHeader = retailerCardHeader;
	}

	public Boolean getRetailerCardBody() {
		return retailerCardBody;
	}

	public void setRetailerCardBody(Boolean retailerCardBody) {
		this.retailerCardBody = retailerCardBody;
	}

	public Boolean getRetailerCardSubtotal() {
		return retailerCardSubtotal;
	}

	public void setRetailerCardSubtotal(Boolean retailerCardSubtotal) {
		this.retailerCardSubtotal = retailerCardSubtotal;
	}

	public Boolean getTurnByService() {
		return turnByService;
	}

	public void setTurnByService(Boolean turnByService) {
		this.turnByService = turnByService;
	}

	public Boolean getTurnByPriceRange() {
		return turnByPriceRange;
	}

	public void setTurnByPriceRange(Boolean turnByPriceRange) {
		this.turnByPriceRange = turnByPriceRange;
	}

	public Boolean getGiftcardRetailerNonCard() {
		return giftcardRetailerNonCard;
	}

	public void setGiftcardRetailerNonCard(Boolean giftcardRetailerNonCard) {
		this.giftcardRetailerNonCard = giftcardRetailerNonCard;
	}

	public Boolean getGiftcardRetailerHeader() {
		return giftcardRetailerHeader;
	}

	public void setGiftcardRetailerHeader(Boolean giftcardRetailerHeader) {
		this.giftcardRetailerHeader = giftcardRetailerHeader;
	}

	public Boolean getGiftcardRetailerBuyer() {
		return giftcardRetailerBuyer;
	}

	public void setGiftcardRetailerBuyer(Boolean giftcardRetailerBuyer) {
		this.giftcardRetailerBuyer = giftcardRetailerBuyer;
	}

	public Boolean getGiftcardRetailerCard() {
		return giftcardRetailerCard;
	}

	public void setGiftcardRetailerCard(Boolean giftcardRetailerCard) {
		this.giftcardRetailerCard = giftcardRetailerCard;
	}

	public Boolean getGiftcardRetailerCardHeader() {
		return giftcardRetailerCardHeader;
	}

	public void setGiftcardRetailerCardHeader(Boolean giftcardRetailerCardHeader) {
		this.giftcardRetailerCardHeader = giftcardRetailerCardHeader;
	}

	public Boolean getGiftcardRetailerCardBuyer() {
		return giftcardRetailerCardBuyer;
	}

	public void setGiftcardRetailerCardBuyer(Boolean giftcardRetailerCardBuyer) {
		this.giftcardRetailerCardBuyer = giftcardRetailerCardBuyer;
	}

	public Boolean getEnableServingDurationTech() {
		return enableServingDurationTech;
	}

	public void setEnableServingDurationTech(Boolean enableServingDurationTech) {
		this.enableServingDurationTech = enableServingDurationTech;
	}

	public Boolean getOrderByClockIn() {
		return orderByClockIn;
	}

	public void setOrderByClockIn(Boolean orderByClockIn) {
		this.orderByClockIn = orderByClockIn;
	}

	public Boolean getOrderByLastServ() {
		return orderByLastServ;
	}

	public void setOrderByLastServ(Boolean orderByLastServ) {
		this.orderByLastServ = orderByLastServ;
	}

	public Boolean getCarry0Turn() {
		return carry0Turn;
	}

	public void setCarry0Turn(Boolean carry0Turn) {
		this.carry0Turn = carry0Turn;
	}

	public Boolean getPaymentQueueTurnMain() {
		return paymentQueueTurnMain;
	}

	public void setPaymentQueueTurnMain(Boolean paymentQueueTurnMain) {
		this.paymentQueueTurnMain = paymentQueueTurnMain;
	}

	public Boolean getPaymentQueueTurnPayment() {
		return paymentQueueTurnPayment;
	}

	public void setPaymentQueueTurnPayment(Boolean paymentQueueTurnPayment) {
		this.paymentQueueTurnPayment = paymentQueueTurnPayment;
	}

	public Boolean getPaymentQueueTurnTablet() {
		return paymentQueueTurnTablet;
	}

	public void setPaymentQueueTurnTablet(Boolean paymentQueueTurnTablet) {
		this.paymentQueueTurnTablet = paymentQueueTurnTablet;
	}

	public Boolean getEnableEditTurnInService() {
		return enableEditTurnInService;
	}

	public void setEnableEditTurnInService(Boolean enableEditTurnInService) {
		this.enableEditTurnInService = enableEditTurnInService;
	}

	public Boolean getMultiOtherPayments() {
		return multiOtherPayments;
	}

	public void setMultiOtherPayments(Boolean multiOtherPayments) {
		this.multiOtherPayments = multiOtherPayments;
	}

	public Boolean getManualMonitor() {
		return manualMonitor;
	}

	public void setManualMonitor(Boolean manualMonitor) {
		this.manualMonitor = manualMonitor;
	}

	public Boolean getMultiServiceSelection() {
		return multiServiceSelection;
	}

	public void setMultiServiceSelection(Boolean multiServiceSelection) {
		this.multiServiceSelection = multiServiceSelection;
	}

	public Boolean getOrderByTurn() {
		return orderByTurn;
	}

	public void setOrderByTurn(Boolean orderByTurn) {
		this.orderByTurn = orderByTurn;
	}

	public Boolean getBusyRemain() {
		return busyRemain;
	}

	public void setBusyRemain(Boolean busyRemain) {
		this.busyRemain = busyRemain;
	}

	public Boolean getQueueIndicator() {
		return queueIndicator;
	}

	public void setQueueIndicator(Boolean queueIndicator) {
		this.queueIndicator = queueIndicator;
	}

	public Boolean getDisplayAdditionServices() {
		return displayAdditionServices;
	}

	public void setDisplayAdditionServices(Boolean displayAdditionServices) {
		this.displayAdditionServices = displayAdditionServices;
	}

	public Boolean getAutoComplete() {
		return autoComplete;
	}

	public void setAutoComplete(Boolean autoComplete) {
		this.autoComplete = autoComplete;
	}

	public Boolean getDisplayCustomerHistory() {
		return displayCustomerHistory;
	}

	public void setDisplayCustomerHistory(Boolean displayCustomerHistory) {
		this.displayCustomerHistory = displayCustomerHistory;
	}

	public Boolean getOrderByName() {
		return orderByName;
	}

	public void setOrderByName(Boolean orderByName) {
		this.orderByName = orderByName;
	}

	public String getServiceFeeName() {
		return serviceFeeName;
	}

	public void setServiceFeeName(String serviceFeeName) {
		this.serviceFeeName = serviceFeeName;
	}

	public Boolean getDisplayTechOnCustomer() {
		return displayTechOnCustomer;
	}

	public void setDisplayTechOnCustomer(Boolean displayTechOnCustomer) {
		this.displayTechOnCustomer = displayTechOnCustomer;
	}

	public Boolean getDisplayClockinAll() {
		return displayClockinAll;
	}

	public void setDisplayClockinAll(Boolean displayClockinAll) {
		this.displayClockinAll = displayClockinAll;
	}

	public Boolean getMultiColor() {
		return multiColor;
	}

	public void setMultiColor(Boolean multiColor) {
		this.multiColor = multiColor;
	}

	public Boolean getEnableTipPrompt() {
		return enableTipPrompt;
	}

	public void setEnableTipPrompt(Boolean enableTipPrompt) {
		this.enableTipPrompt = enableTipPrompt;
	}

	/**
	 * Unboxes the Boolean field into a primitive boolean. If the field holds null, which only the
	 * Boolean setter overload can store, this call throws NullPointerException.
	 */
	public boolean getDisplayServiceDeductionTech() {
		return displayServiceDeductionTech;
	}

	/**
	 * Overloaded with the Boolean version. Java picks this one for a primitive argument and the
	 * Boolean one for a Boolean or null argument, because exact matches win before boxing is
	 * tried.
	 */
	public void setDisplayServiceDeductionTech(boolean displayServiceDeductionTech) {
		this.displayServiceDeductionTech = displayServiceDeductionTech;
	}

	public Boolean getDisplay0Tip() {
		return display0Tip;
	}

	public void setDisplay0Tip(Boolean display0Tip) {
		this.display0Tip = display0Tip;
	}

	public Boolean getQuickSelectService() {
		return quickSelectService;
	}

	public void setQuickSelectService(Boolean quickSelectService) {
		this.quickSelectService = quickSelectService;
	}

	public Boolean getEnableServiceDeduction() {
		return enableServiceDeduction;
	}

	public void setEnableServiceDeduction(Boolean enableServiceDeduction) {
		this.enableServiceDeduction = enableServiceDeduction;
	}

	public Boolean getDisplayProductSales() {
		return displayProductSales;
	}

	public void setDisplayProductSales(Boolean displayProductSales) {
		this.displayProductSales = displayProductSales;
	}

	public Boolean getShowTAR() {
		return showTAR;
	}

	public void setShowTAR(Boolean showTAR) {
		this.showTAR = showTAR;
	}

	public Boolean getShowTechEarning() {
		return showTechEarning;
	}

	public void setShowTechEarning(Boolean showTechEarning) {
		this.showTechEarning = showTechEarning;
	}

	public String getCardPaymentFeeName() {
		return cardPaymentFeeName;
	}

	public void setCardPaymentFeeName(String cardPaymentFeeName) {
		this.cardPaymentFeeName = cardPaymentFeeName;
	}

	public Boolean getApplyCardRateFixed() {
		return applyCardRateFixed;
	}

	public void setApplyCardRateFixed(Boolean applyCardRateFixed) {
		this.applyCardRateFixed = applyCardRateFixed;
	}

	public Boolean getApplyCardFeeRanges() {
		return applyCardFeeRanges;
	}

	public void setApplyCardFeeRanges(Boolean applyCardFeeRanges) {
		this.applyCardFeeRanges = applyCardFeeRanges;
	}

	public String getFeeRangesData() {
		return feeRangesData;
	}

	public void setFeeRangesData(String feeRangesData) {
		this.feeRangesData = feeRangesData;
	}

	public Boolean getEnable0TurnAppt() {
		return enable0TurnAppt;
	}

	public void setEnable0TurnAppt(Boolean enable0TurnAppt) {
		this.enable0TurnAppt = enable0TurnAppt;
	}

	public Boolean getDisplayTechByColor() {
		return displayTechByColor;
	}

	public void setDisplayTechByColor(Boolean displayTechByColor) {
		this.displayTechByColor = displayTechByColor;
	}

	public Boolean getEnableTurnForApptByAmount() {
		return enableTurnForApptByAmount;
	}

	public void setEnableTurnForApptByAmount(Boolean enableTurnForApptByAmount) {
		this.enableTurnForApptByAmount = enableTurnForApptByAmount;
	}

	public Boolean getEnableTurnForApptByPercent() {
		return enableTurnForApptByPercent;
	}

	public void setEnableTurnForApptByPercent(Boolean enableTurnForApptByPercent) {
		this.enableTurnForApptByPercent = enableTurnForApptByPercent;
	}

	public Boolean getApplyTurnForApptByPercentAll() {
		return applyTurnForApptByPercentAll;
	}

	public void setApplyTurnForApptByPercentAll(Boolean applyTurnForApptByPercentAll) {
		this.applyTurnForApptByPercentAll = applyTurnForApptByPercentAll;
	}

	/**
	 * Returns a primitive double, so callers get 0.0 rather than null when the percent was never
	 * set. getTurnApptByAmount behaves the same way.
	 */
	public double getTurnApptByPercent() {
		return turnApptByPercent;
	}

	public void setTurnApptByPercent(double turnApptByPercent) {
		this.turnApptByPercent = turnApptByPercent;
	}

	public double getTurnApptByAmount() {
		return turnApptByAmount;
	}

	public void setTurnApptByAmount(double turnApptByAmount) {
		this.turnApptByAmount = turnApptByAmount;
	}

	public Boolean getCarryApptAmountLess() {
		return carryApptAmountLess;
	}

	public void setCarryApptAmountLess(Boolean carryApptAmountLess) {
		this.carryApptAmountLess = carryApptAmountLess;
	}

	public Boolean getCarryApptAmountPrev() {
		return carryApptAmountPrev;
	}

	public void setCarryApptAmountPrev(Boolean carryApptAmountPrev) {
		this.carryApptAmountPrev = carryApptAmountPrev;
	}

	public Boolean getTurnPerCustomer() {
		return turnPerCustomer;
	}

	public void setTurnPerCustomer(Boolean turnPerCustomer) {
		this.turnPerCustomer = turnPerCustomer;
	}

	public Boolean getApplyTipFee() {
		return applyTipFee;
	}

	public void setApplyTipFee(Boolean applyTipFee) {
		this.applyTipFee = applyTipFee;
	}

	public Boolean getAutoTechRotaion() {
		return autoTechRotaion;
	}

	public void setAutoTechRotaion(Boolean autoTechRotaion) {
		this.autoTechRotaion = autoTechRotaion;
	}

	public Boolean getEnableCarryOver() {
		return enableCarryOver;
	}

	public void setEnableCarryOver(Boolean enableCarryOver) {
		this.enableCarryOver = enableCarryOver;
	}

	/**
	 * Returns the stored int unchanged. No clamping toward the default of 48 happens on read.
	 */
	public int getMaxCharacterPerline() {
		return maxCharacterPerline;
	}

	public void setMaxCharacterPerline(int maxCharacterPerline) {
		this.maxCharacterPerline = maxCharacterPerline;
	}

	/**
	 * Autoboxes the primitive field, so this never returns null.
	 */
	public Boolean getDisplayTicketReportTotal() {
		return displayTicketReportTotal;
	}

	/**
	 * Chosen for Boolean arguments. Assigning to the primitive field unboxes the value, so passing
	 * null throws NullPointerException.
	 */
	public void setDisplayTicketReportTotal(Boolean displayTicketReportTotal) {
		this.displayTicketReportTotal = displayTicketReportTotal;
	}

	public Boolean getDisplayTechTip() {
		return displayTechTip;
	}

	public void setDisplayTechTip(Boolean displayTechTip) {
		this.displayTechTip = displayTechTip;
	}

	public Boolean getEnableRandomAsWi() {
		return enableRandomAsWi;
	}

	public void setEnableRandomAsWi(Boolean enableRandomAsWi) {
		this.enableRandomAsWi = enableRandomAsWi;
	}

	public Boolean getAllowServDisc() {
		return allowServDisc;
	}

	public void setAllowServDisc(Boolean allowServDisc) {
		this.allowServDisc = allowServDisc;
	}

	/**
	 * Reads the same primitive field as getDisplayTicketReportTotal, so both getters always agree.
	 */
	public boolean isDisplayTicketReportTotal() {
		return displayTicketReportTotal;
	}

	/**
	 * Chosen for primitive arguments. It writes the same field as the Boolean overload, so the
	 * last call of either one wins.
	 */
	public void setDisplayTicketReportTotal(boolean displayTicketReportTotal) {
		this.displayTicketReportTotal = displayTicketReportTotal;
	}

	/**
	 * Chosen for Boolean or null arguments and stores the value boxed. After a null is stored,
	 * getDisplayServiceDeductionTech throws NullPointerException when it unboxes the field.
	 */
	public void setDisplayServiceDeductionTech(Boolean displayServiceDeductionTech) {
		this.displayServiceDeductionTech = displayServiceDeductionTech;
	}

	public Boolean getSrvDeductByAmt() {
		return srvDeductByAmt;
	}

	public void setSrvDeductByAmt(Boolean srvDeductByAmt) {
		this.srvDeductByAmt = srvDeductByAmt;
	}

	public String getDeductRangesData() {
		return deductRangesData;
	}

	public void setDeductRangesData(String deductRangesData) {
		this.deductRangesData = deductRangesData;
	}

	public String getWalkinRandom() {
		return walkinRandom;
	}

	public void setWalkinRandom(String walkinRandom) {
		this.walkinRandom = walkinRandom;
	}

	public String getWalkinTech() {
		return walkinTech;
	}

	public void setWalkinTech(String walkinTech) {
		this.walkinTech = walkinTech;
	}

	public String getApptRandom() {
		return apptRandom;
	}

	public void setApptRandom(String apptRandom) {
		this.apptRandom = apptRandom;
	}

	public String getApptTech() {
		return apptTech;
	}

	public void setApptTech(String apptTech) {
		this.apptTech = apptTech;
	}

	public String getFirstCust() {
		return firstCust;
	}

	public void setFirstCust(String firstCust) {
		this.firstCust = firstCust;
	}

	public Boolean getCustomerSubtotal() {
		return customerSubtotal;
	}

	public void setCustomerSubtotal(Boolean customerSubtotal) {
		this.customerSubtotal = customerSubtotal;
	}

	public Boolean getCustomerBody() {
		return customerBody;
	}

	public void setCustomerBody(Boolean customerBody) {
		this.customerBody = customerBody;
	}

	public Boolean getCustomerHeader() {
		return customerHeader;
	}

	public void setCustomerHeader(Boolean customerHeader) {
		this.customerHeader = customerHeader;
	}

	public Boolean getAutoPrintCustomerLabel() {
		return autoPrintCustomerLabel;
	}

	public void setAutoPrintCustomerLabel(Boolean autoPrintCustomerLabel) {
		this.autoPrintCustomerLabel = autoPrintCustomerLabel;
	}

	public Boolean getEnableServicePrintout() {
		return enableServicePrintout;
	}

	public void setEnableServicePrintout(Boolean enableServicePrintout) {
		this.enableServicePrintout = enableServicePrintout;
	}

	/**
	 * Returns the primitive int, 1 unless changed. Any int value set earlier is returned
	 * unchanged.
	 */
	public int getBoldSize() {
		return boldSize;
	}

	public void setBoldSize(int boldSize) {
		this.boldSize = boldSize;
	}

	/**
	 * Primitive double, so this returns 0.0 by default and never null.
	 */
	public double getFixedTurnAppt() {
		return fixedTurnAppt;
	}

	public void setFixedTurnAppt(double fixedTurnAppt) {
		this.fixedTurnAppt = fixedTurnAppt;
	}

	public Boolean getEnableTechExpense() {
		return enableTechExpense;
	}

	public void setEnableTechExpense(Boolean enableTechExpense) {
		this.enableTechExpense = enableTechExpense;
	}

	public Boolean getEnablePinDebit() {
		return enablePinDebit;
	}

	public void setEnablePinDebit(Boolean enablePinDebit) {
		this.enablePinDebit = enablePinDebit;
	}

	public Boolean getEnableApplyServices() {
		return enableApplyServices;
	}

	public void setEnableApplyServices(Boolean enableApplyServices) {
		this.enableApplyServices = enableApplyServices;
	}

	public Boolean getApplyTurnOrderInMain() {
		return applyTurnOrderInMain;
	}

	public void setApplyTurnOrderInMain(Boolean applyTurnOrderInMain) {
		this.applyTurnOrderInMain = applyTurnOrderInMain;
	}

	public Boolean getApplyTechDisplayOrder() {
		return applyTechDisplayOrder;
	}

	public void setApplyTechDisplayOrder(Boolean applyTechDisplayOrder) {
		this.applyTechDisplayOrder = applyTechDisplayOrder;
	}

	public Boolean getEnableConvenientFee() {
		return enableConvenientFee;
	}

	public void setEnableConvenientFee(Boolean enableConvenientFee) {
		this.enableConvenientFee = enableConvenientFee;
	}

	public String getConvenientFeeName() {
		return convenientFeeName;
	}

	public void setConvenientFeeName(String convenientFeeName) {
		this.convenientFeeName = convenientFeeName;
	}

	/**
	 * Primitive double, so an unset rate reads as 0.0 even while enableConvenientFee is false.
	 */
	public double getConvenientFeeRate() {
		return convenientFeeRate;
	}

	public void setConvenientFeeRate(double convenientFeeRate) {
		this.convenientFeeRate = convenientFeeRate;
	}
	
	public Boolean getEnableCashRebate() {
		return enableCashRebate;
	}

	public void setEnableCashRebate(Boolean enableCashRebate) {
		this.enableCashRebate = enableCashRebate;
	}

	/**
	 * Returns 0.0 by default. The rebate rate is kept whether or not enableCashRebate is on.
	 */
	public double getCashRebateRate() {
		return cashRebateRate;
	}

	public void setCashRebateRate(double cashRebateRate) {
		this.cashRebateRate = cashRebateRate;
	}

	public String getCashRebateName() {
		return cashRebateName;
	}

	public void setCashRebateName(String cashRebateName) {
		this.cashRebateName = cashRebateName;
	}

	public Boolean getEnableCd() {
		return enableCd;
	}

	public void setEnableCd(Boolean enableCd) {
		this.enableCd = enableCd;
	}

	/**
	 * Returns 0.0 by default and is independent of the enableCd switch.
	 */
	public double getCdRate() {
		return cdRate;
	}

	public void setCdRate(double cdRate) {
		this.cdRate = cdRate;
	}

	public String getCdName() {
		return cdName;
	}

	public void setCdName(String cdName) {
		this.cdName = cdName;
	}

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	/**
	 * Returns the template with its bracketed token still in place, because this class never
	 * substitutes it.
	 */
	public String getFeeMessage() {
		return feeMessage;
	}

	public void setFeeMessage(String feeMessage) {
		this.feeMessage = feeMessage;
	}

	public Boolean getEnableSelectServiceNonCheckin() {
		return enableSelectServiceNonCheckin;
	}

	public void setEnableSelectServiceNonCheckin(Boolean enableSelectServiceNonCheckin) {
		this.enableSelectServiceNonCheckin = enableSelectServiceNonCheckin;
	}

	public Boolean getEnableCashBack() {
		return enableCashBack;
	}

	public void setEnableCashBack(Boolean enableCashBack) {
		this.enableCashBack = enableCashBack;
	}

	public Boolean getEnableWaiver() {
		return enableWaiver;
	}

	public void setEnableWaiver(Boolean enableWaiver) {
		this.enableWaiver = enableWaiver;
	}

	/**
	 * Returns null until setPrinterList is called, because the field has no initialiser.
	 */
	public String getPrinterList() {
		return printerList;
	}

	public void setPrinterList(String printerList) {
		this.printerList = printerList;
	}

	/**
	 * Static accessor for the serialization version constant. It returns 1 and does not depend on
	 * any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
