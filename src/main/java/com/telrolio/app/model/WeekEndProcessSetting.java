/*
 * Stores one set of week-end process options as a serializable bean. It holds an id, a POS machine
 * id, boolean switches that pick report sections and per-tech figures, cutoff and schedule
 * strings, and phone and email recipients. Most primitive switches default to false, but
 * displayCustomer, displayTechPayoutDetails and displayTipDetails start true. The two boxed
 * Boolean fields differ: scheduledCutoff starts null while biWeeklyCycle starts false. Accessors
 * mix get and is prefixes, and techPayouts has both getTechPayouts and isTechPayouts over the same
 * field.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class WeekEndProcessSetting implements Serializable{
	/**
	 * Fixed at 1L, so older streams still load. Any field missing from such a stream takes its
	 * Java default instead of its initializer, so displayCustomer would read false and
	 * biWeeklyCycle null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No initializer, so it is null until setId is called.
	 */
	private Long id;
	
	/**
	 * Also null until set, and no accessor here checks it.
	 */
	private Long posMachineId;
	
	private boolean overallSummary;
	
	private boolean paymentBreakdown;
	
	private boolean paymentDetail;
	
	private boolean tipDetails;
	
	private boolean salonEarning;
	
	private boolean techPayouts;
	
	private boolean customers;
	
	private boolean teckNickOwner;
	
	private boolean techWeeklyOwner;
	
	private boolean checkCashRatioOwner;
	
	/**
	 * No initializer, so it is null until set. Assigning getScheduledCutoff() to a boolean then
	 * unboxes null and throws NullPointerException.
	 */
	private Boolean scheduledCutoff;
	
	/**
	 * Stored as given with no format check here; it defaults to "" like the other string fields.
	 */
	private String scheduledCutoffTime = "";

	private String weekendSchedule = "";
	
	/**
	 * A single string with no splitting or parsing here, so any separator between several phones
	 * is up to the caller.
	 */
	private String receivePhones = "";
	
	private String receiveEmailAddress = "";

	/**
	 * One of only three switches that start true, so a fresh instance shows customers unless this
	 * is turned off.
	 */
	private boolean displayCustomer = true;

    private boolean displayTechPayoutDetails = true;

    private boolean displayTipDetails = true;
	
	//totalSalonEarning
	private boolean totalSalonEarning;
	
	/**
	 * Like the other *Tech switches below, it defaults to false and is independent of the
	 * owner-side switches above.
	 */
	private boolean comCoverageTech;
	
	private boolean totalPayoutsTech;
	
	/**
	 * A different field from totalPayoutsTech, with its own accessors, isTotalTechPayouts and
	 * setTotalTechPayouts; setting one leaves the other unchanged.
	 */
	private boolean totalTechPayouts;
	
	private boolean overallTotalRevenue;
	
	private boolean totalGuests;
	
	private boolean totalServiceAmountTech;
	
	private boolean commissionTech;
	
	private boolean totalTipTech;
	
	private boolean tipAfterReductionTech;
	
	private boolean techIncomeTech;
	
	private boolean checkCashRatioTech;

    private boolean displayTransactionDetails;
    
    /**
     * Boxed but initialized to false, unlike scheduledCutoff, so getBiWeeklyCycle only returns
     * null after setBiWeeklyCycle(null).
     */
    private Boolean biWeeklyCycle = false;

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getReceivePhones() {
		return receivePhones;
	}

	/**
	 * Returns the boxed value, so it can be null.
	 */
	public Boolean getScheduledCutoff() {
		return scheduledCutoff;
	}

	public void setScheduledCutoff(Boolean scheduledCutoff) {
		this.scheduledCutoff = scheduledCutoff;
	}

	public String getScheduledCutoffTime() {
		return scheduledCutoffTime;
	}

	public void setScheduledCutoffTime(String scheduledCutoffTime) {
		this.scheduledCutoffTime = scheduledCutoffTime;
	}

	public boolean getOverallTotalRevenue() {
		return overallTotalRevenue;
	}

	public void setOverallTotalRevenue(boolean overallTotalRevenue) {
		this.overallTotalRevenue = overallTotalRevenue;
	}

	/**
	 * Returns the same field as isTechPayouts; both reflect the single setter setTechPayouts.
	 */
	public boolean getTechPayouts() {
		return techPayouts;
	}

	public void setTechPayouts(boolean techPayouts) {
		this.techPayouts = techPayouts;
	}

	public boolean getTotalGuests() {
		return totalGuests;
	}

	public void setTotalGuests(boolean totalGuests) {
		this.totalGuests = totalGuests;
	}

	public boolean getTotalServiceAmountTech() {
		return totalServiceAmountTech;
	}

	public void setTotalServiceAmountTech(boolean totalServiceAmountTech) {
		this.totalServiceAmountTech = totalServiceAmountTech;
	}

	public boolean getCommissionTech() {
		return commissionTech;
	}

	public void setCommissionTech(boolean commissionTech) {
		this.commissionTech = commissionTech;
	}

	public boolean getTotalTipTech() {
		return totalTipTech;
	}

	public void setTotalTipTech(boolean totalTipTech) {
		this.totalTipTech = totalTipTech;
	}

	public boolean getTipAfterReductionTech() {
		return tipAfterReductionTech;
	}

	public void setTipAfterReductionTech(boolean tipAfterReductionTech) {
		this.tipAfterReductionTech = tipAfterReductionTech;
	}

	public boolean getTechIncomeTech() {
		return techIncomeTech;
	}

	public void setTechIncomeTech(boolean techIncomeTech) {
		this.techIncomeTech = techIncomeTech;
	}

	public boolean getCheckCashRatioTech() {
		return checkCashRatioTech;
	}

	public void setCheckCashRatioTech(boolean checkCashRatioTech) {
		this.checkCashRatioTech = checkCashRatioTech;
	}
	public String getWeekendSchedule() {
		return weekendSchedule;
	}

	/**
	 * Returns this, the only setter in this class that does, so it can begin a chain but no other
	 * setter can continue it.
	 */
	public WeekEndProcessSetting setWeekendSchedule(String weekendSchedule) {
		this.weekendSchedule = weekendSchedule;

		return this;
	}
	
	public boolean isTotalTechPayouts() {
		return totalTechPayouts;
	}

	public void setTotalTechPayouts(boolean totalTechPayouts) {
		this.totalTechPayouts = totalTechPayouts;
	}

	public void setReceivePhones(String receivePhones) {
		this.receivePhones = receivePhones;
	}

	public boolean isOverallSummary() {
		return overallSummary;
	}

	public void setOverallSummary(boolean overallSummary) {
		this.overallSummary = overallSummary;
	}

	public boolean isPaymentBreakdown() {
		return paymentBreakdown;
	}

	public void setPaymentBreakdown(boolean paymentBreakdown) {
		this.paymentBreakdown = paymentBreakdown;
	}

	public boolean isPaymentDetail() {
		return paymentDetail;
	}

	public void setPaymentDetail(boolean paymentDetail) {
		this.paymentDetail = paymentDetail;
	}
	
	public boolean isTipDetails() {
		return tipDetails;
	}

	public void setTipDetails(boolean tipDetails) {
		this.tipDetails = tipDetails;
	}

	public boolean isSalonEarning() {
		return salonEarning;
	}

	public void setSalonEarning(boolean salonEarning) {
		this.salonEarning = salonEarning;
	}

	/**
	 * Same field as getTechPayouts; there is no separate is-style setter.
	 */
	public boolean isTechPayouts() {
		return techPayouts;
	}

	public boolean isCustomers() {
		return customers;
	}

	public void setCustomers(boolean customers) {
		this.customers = customers;
	}

	public boolean isTeckNickOwner() {
		return teckNickOwner;
	}

	public void setTeckNickOwner(boolean teckNickOwner) {
		this.teckNickOwner = teckNickOwner;
	}

	public boolean isTechWeeklyOwner() {
		return techWeeklyOwner;
	}

	public void setTechWeeklyOwner(boolean techWeeklyOwner) {
		this.techWeeklyOwner = techWeeklyOwner;
	}

	public boolean isCheckCashRatioOwner() {
		return checkCashRatioOwner;
	}

	public void setCheckCashRatioOwner(boolean checkCashRatioOwner) {
		this.checkCashRatioOwner = checkCashRatioOwner;
	}

	public String getReceiveEmailAddress() {
		return receiveEmailAddress;
	}

	public void setReceiveEmailAddress(String receiveEmailAddress) {
		this.receiveEmailAddress = receiveEmailAddress;
	}

	public Long getPosMachineId() {
		return posMachineId;
	}

	public void setPosMachineId(Long posMachineId) {
		this.posMachineId = posMachineId;
	}

	public boolean isTotalSalonEarning() {
		return totalSalonEarning;
	}

	public void setTotalSalonEarning(boolean totalSalonEarning) {
		this.totalSalonEarning = totalSalonEarning;
	}

	public boolean isComCoverageTech() {
		return comCoverageTech;
	}

	public void setComCoverageTech(boolean comCoverageTech) {
		this.comCoverageTech = comCoverageTech;
	}

	public boolean isTotalPayoutsTech() {
		return totalPayoutsTech;
	}

	public void setTotalPayoutsTech(boolean totalPayoutsTech) {
		this.totalPayoutsTech = totalPayoutsTech;
	}

    public boolean isDisplayTransactionDetails() {
        return displayTransactionDetails;
    }

    public void setDisplayTransactionDetails(boolean displayTransactionDetails) {
        this.displayTransactionDetails = displayTransactionDetails;
    }

	public Boolean getBiWeeklyCycle() {
		return biWeeklyCycle;
	}

	/**
	 * Accepts null, which replaces the false default and makes later unboxing of getBiWeeklyCycle
	 * throw.
	 */
	public void setBiWeeklyCycle(Boolean biWeeklyCycle) {
		this.biWeeklyCycle = biWeeklyCycle;
	}

	public boolean isDisplayCustomer() {
		return displayCustomer;
	}

	/**
	 * Turning this off overrides the true default set at construction.
	 */
	public void setDisplayCustomer(boolean displayCustomer) {
		this.displayCustomer = displayCustomer;
	}

	public boolean isDisplayTechPayoutDetails() {
		return displayTechPayoutDetails;
	}

	/**
	 * Defaults to true; this setter is the only way to change it on a live instance.
	 */
	public void setDisplayTechPayoutDetails(boolean displayTechPayoutDetails) {
		this.displayTechPayoutDetails = displayTechPayoutDetails;
	}

	public boolean isDisplayTipDetails() {
		return displayTipDetails;
	}

	/**
	 * Defaults to true like the other two display switches; it is a separate field from tipDetails
	 * and setting it does not change tipDetails.
	 */
	public void setDisplayTipDetails(boolean displayTipDetails) {
		this.displayTipDetails = displayTipDetails;
	}
}
