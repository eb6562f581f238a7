/*
 * Holds one set of end-of-day options as a serializable JavaBean. Most fields are boolean switches
 * for which totals, sections and notifications to include; the rest are text values for a cutoff
 * time, a batch-close schedule, phones and an email address, plus the record id and a POS machine
 * id. The class does no validation or computation: each field is read and written only through its
 * own accessors, so whatever a caller stores is returned unchanged. A new instance has every
 * switch off except scheduledCutoff and enableTechDailyDetails, every string empty and
 * posMachineId at 0.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class DayEndProcessSetting implements Serializable {
	/**
	 * A fixed version id keeps older serialized forms readable after fields are added. A field
	 * missing from the stream comes back as false, null or 0, because Java deserialization does
	 * not run the initializers below; for example, enableTechDailyDetails would read false, not
	 * true.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed with no initializer, so a fresh instance returns null from getId until setId stores a
	 * value.
	 */
	private Long id;
  
  /**
   * One of the two switches that default to true, so a fresh instance reports a scheduled cutoff
   * without any setter call.
   */
  private boolean scheduledCutoff = true;
  
  /**
   * Kept as plain text; nothing here parses it or checks its format, so any string, including
   * null, is returned exactly as stored.
   */
  private String scheduledCutoffTime = "";
  
  private boolean overallTotalRevenue = false;
  
  private boolean totalSalonEarning = false;
  
  private boolean totalTechPayouts = false;
  
  private boolean totalGuests = false;
  
  /**
   * One string, not a list; nothing here splits or checks it, so any separator or format rule
   * belongs to the code that reads it.
   */
  private String receivePhones = "";
  
  private boolean smsSummary = false;
  
  private boolean printSummary = false;
  
  private boolean totalServiceAmountTech = false;
  
  private boolean commissionTech = false;
  
  private boolean totalTipTech = false;
  
  private boolean tipAfterReductionTech = false;
  
  private boolean techIncomeTech = false;
  
  private boolean overallSummary = false;
  
  private boolean paymentBreakdown = false;
  
  private boolean paymentDetail = false;
  
  private boolean tipDetails = false;
  
  private boolean salonEarning = false;
  
  private boolean techPayouts = false;
  
  private boolean customers = false;
  
  private boolean tarCounter = false;
  
  /**
   * Like receivePhones, stored verbatim with no format check, and not tied to whether
   * enableSettlementEmail is on.
   */
  private String receiveEmailAddress = "";
  
  private boolean notifyTechAdditionalSettings = false;
  
  private boolean totalServiceAmountAdditionalSettings = false;
  
  private boolean totalTipAdditionalSettings = false;
  
  private boolean techIncomeAdditionalSettings = false;

  private boolean displayServiceAfterDeduction = false;
  
  private boolean displayOtherDeduction = false;
  
  private boolean enableAutoPrintTechReceipt = false;

  private boolean displayTransactionDetails = false;

  /**
   * Defaults to true, unlike the neighbouring display switches around it.
   */
  private boolean enableTechDailyDetails = true;

  private boolean displayTotalCash = false;

  private boolean enableAutoPrintSummary = false;

  /**
   * batchClose and batchCloseSchedule are independent; nothing requires a schedule when the switch
   * is on or clears it when the switch is off.
   */
  private boolean batchClose = false;
  private String batchCloseSchedule = "";

  /**
   * These switches are separate from smsSummary and from the phone and email strings; no code here
   * checks that a destination is present when one is turned on.
   */
  private boolean enableSettlementEmail = false;
  private boolean enableSettlementSMS = false;
  
  /**
   * Boxed Long defaulting to 0 rather than null, so a fresh instance never returns null here;
   * setPosMachineId does accept null, and this getter then returns null.
   */
  private Long posMachineId = 0L;

  public Long getId() {
    return this.id;
  }
  
  public void setId(Long id) {
    this.id = id;
  }
  
  public String getReceivePhones() {
    return this.receivePhones;
  }
  
  /**
   * This getter and the others up to getTechIncomeAdditionalSettings use the get prefix for
   * booleans, while later ones use is. JavaBeans introspection accepts both forms for a primitive
   * boolean, but code that calls a method by name depends on the current prefix.
   */
  public boolean getScheduledCutoff() {
    return this.scheduledCutoff;
  }
  
  public void setScheduledCutoff(boolean scheduledCutoff) {
    this.scheduledCutoff = scheduledCutoff;
  }
  
  public String getScheduledCutoffTime() {
    return this.scheduledCutoffTime;
  }
  
  /**
   * Stores the argument as given, null included, replacing the empty default.
   */
  public void setScheduledCutoffTime(String scheduledCutoffTime) {
    this.scheduledCutoffTime = scheduledCutoffTime;
  }
  
  public boolean getOverallTotalRevenue() {
    return this.overallTotalRevenue;
  }
  
  public void setOverallTotalRevenue(boolean overallTotalRevenue) {
    this.overallTotalRevenue = overallTotalRevenue;
  }
  
  /**
   * Reads the same techPayouts field as isTechPayouts further down, and both share setTechPayouts,
   * so either getter sees a value written through that setter.
   */
  public boolean getTechPayouts() {
    return this.techPayouts;
  }
  
  public void setTechPayouts(boolean techPayouts) {
    this.techPayouts = techPayouts;
  }
  
  public boolean getTotalGuests() {
    return this.totalGuests;
  }
  
  public void setTotalGuests(boolean totalGuests) {
    this.totalGuests = totalGuests;
  }
  
  public boolean getTotalServiceAmountTech() {
    return this.totalServiceAmountTech;
  }
  
  public void setTotalServiceAmountTech(boolean totalServiceAmountTech) {
    this.totalServiceAmountTech = totalServiceAmountTech;
  }
  
  public boolean getCommissionTech() {
    return this.commissionTech;
  }
  
  public void setCommissionTech(boolean commissionTech) {
    this.commissionTech = commissionTech;
  }
  
  public boolean getTotalTipTech() {
    return this.totalTipTech;
  }
  
  public void setTotalTipTech(boolean totalTipTech) {
    this.totalTipTech = totalTipTech;
  }
  
  public boolean getTipAfterReductionTech() {
    return this.tipAfterReductionTech;
  }
  
  public void setTipAfterReductionTech(boolean tipAfterReductionTech) {
    this.tipAfterReductionTech = tipAfterReductionTech;
  }
  
  public boolean getTechIncomeTech() {
    return this.techIncomeTech;
  }
  
  public void setTechIncomeTech(boolean techIncomeTech) {
    this.techIncomeTech = techIncomeTech;
  }
  
  public String getReceiveEmailAddress() {
    return this.receiveEmailAddress;
  }
  
  public void setReceiveEmailAddress(String receiveEmailAddress) {
    this.receiveEmailAddress = receiveEmailAddress;
  }
  
  public boolean getNotifyTechAdditionalSettings() {
    return this.notifyTechAdditionalSettings;
  }
  
  public void setNotifyTechAdditionalSettings(boolean notifyTechAdditionalSettings) {
    this.notifyTechAdditionalSettings = notifyTechAdditionalSettings;
  }
  
  public boolean getTotalServiceAmountAdditionalSettings() {
    return this.totalServiceAmountAdditionalSettings;
  }
  
  public void setTotalServiceAmountAdditionalSettings(boolean totalServiceAmountAdditionalSettings) {
    this.totalServiceAmountAdditionalSettings = totalServiceAmountAdditionalSettings;
  }
  
  public boolean getTotalTipAdditionalSettings() {
    return this.totalTipAdditionalSettings;
  }
  
  public void setTotalTipAdditionalSettings(boolean totalTipAdditionalSettings) {
    this.totalTipAdditionalSettings = totalTipAdditionalSettings;
  }
  
  public boolean getTechIncomeAdditionalSettings() {
    return this.techIncomeAdditionalSettings;
  }
  
  public void setTechIncomeAdditionalSettings(boolean techIncomeAdditionalSettings) {
    this.techIncomeAdditionalSettings = techIncomeAdditionalSettings;
  }
  
  public Long getPosMachineId() {
    return this.posMachineId;
  }
  
  public void setPosMachineId(Long posMachineId) {
    this.posMachineId = posMachineId;
  }

  /**
   * Kept apart from getReceivePhones but pairs with it; it stores the reference as given,
   * including null.
   */
  public void setReceivePhones(String receivePhones) {
    this.receivePhones = receivePhones;
  }

  /**
   * totalTechPayouts is a separate field from techPayouts; setting one never changes the other.
   */
  public boolean isTotalTechPayouts() {
    return this.totalTechPayouts;
  }

  public void setTotalTechPayouts(boolean totalTechPayouts) {
    this.totalTechPayouts = totalTechPayouts;
  }

  public boolean isOverallSummary() {
    return this.overallSummary;
  }

  public void setOverallSummary(boolean overallSummary) {
    this.overallSummary = overallSummary;
  }

  public boolean isPaymentBreakdown() {
    return this.paymentBreakdown;
  }

  public void setPaymentBreakdown(boolean paymentBreakdown) {
    this.paymentBreakdown = paymentBreakdown;
  }

  public boolean isPaymentDetail() {
    return this.paymentDetail;
  }

  public void setPaymentDetail(boolean paymentDetail) {
    this.paymentDetail = paymentDetail;
  }

  public boolean isTipDetails() {
    return this.tipDetails;
  }

  public void setTipDetails(boolean tipDetails) {
    this.tipDetails = tipDetails;
  }

  public boolean isSalonEarning() {
    return this.salonEarning;
  }

  public void setSalonEarning(boolean salonEarning) {
    this.salonEarning = salonEarning;
  }

  /**
   * A second reader of techPayouts; when a boolean property has both is and get readers, JavaBeans
   * introspection picks the is form.
   */
  public boolean isTechPayouts() {
    return this.techPayouts;
  }

  public boolean isCustomers() {
    return this.customers;
  }

  public void setCustomers(boolean customers) {
    this.customers = customers;
  }

  /**
   * Distinct from salonEarning, with its own setter; the two switches are never synchronized here.
   */
  public boolean isTotalSalonEarning() {
    return this.totalSalonEarning;
  }

  public void setTotalSalonEarning(boolean totalSalonEarning) {
    this.totalSalonEarning = totalSalonEarning;
  }

  public boolean isTarCounter() {
    return this.tarCounter;
  }

  public void setTarCounter(boolean tarCounter) {
    this.tarCounter = tarCounter;
  }

  public boolean isSmsSummary() {
    return this.smsSummary;
  }

  public void setSmsSummary(boolean smsSummary) {
    this.smsSummary = smsSummary;
  }

  public boolean isPrintSummary() {
    return this.printSummary;
  }

  public void setPrintSummary(boolean printSummary) {
    this.printSummary = printSummary;
  }

	public boolean isBatchClose() {
		return batchClose;
	}

	public void setBatchClose(boolean batchClose) {
		this.batchClose = batchClose;
	}

	public String getBatchCloseSchedule() {
		return batchCloseSchedule;
	}

	public void setBatchCloseSchedule(String batchCloseSchedule) {
		this.batchCloseSchedule = batchCloseSchedule;
	}


	public boolean isEnableSettlementEmail() {
		return enableSettlementEmail;
	}

	public void setEnableSettlementEmail(boolean enableSettlementEmail) {
		this.enableSettlementEmail = enableSettlementEmail;
	}

	public boolean isEnableSettlementSMS() {
		return enableSettlementSMS;
	}

	public void setEnableSettlementSMS(boolean enableSettlementSMS) {
		this.enableSettlementSMS = enableSettlementSMS;
	}

	public boolean isDisplayServiceAfterDeduction() {
		return displayServiceAfterDeduction;
	}

	public void setDisplayServiceAfterDeduction(boolean displayServiceAfterDeduction) {
		this.displayServiceAfterDeduction = displayServiceAfterDeduction;
	}

	public boolean isEnableAutoPrintTechReceipt() {
		return enableAutoPrintTechReceipt;
	}

	public void setEnableAutoPrintTechReceipt(boolean enableAutoPrintTechReceipt) {
		this.enableAutoPrintTechReceipt = enableAutoPrintTechReceipt;
	}

	public boolean isEnableAutoPrintSummary() {
		return enableAutoPrintSummary;
	}

	public void setEnableAutoPrintSummary(boolean enableAutoPrintSummary) {
		this.enableAutoPrintSummary = enableAutoPrintSummary;
	}

	public boolean isDisplayTransactionDetails() {
		return displayTransactionDetails;
	}

	public void setDisplayTransactionDetails(boolean displayTransactionDetails) {
		this.displayTransactionDetails = displayTransactionDetails;
	}

	public boolean isDisplayOtherDeduction() {
		return displayOtherDeduction;
	}

	public void setDisplayOtherDeduction(boolean displayOtherDeduction) {
		this.displayOtherDeduction = displayOtherDeduction;
	}

	public boolean isEnableTechDailyDetails() {
		return enableTechDailyDetails;
	}

	public void setEnableTechDailyDetails(boolean enableTechDailyDetails) {
		this.enableTechDailyDetails = enableTechDailyDetails;
	}

	public boolean isDisplayTotalCash() {
		return displayTotalCash;
	}

	public void setDisplayTotalCash(boolean displayTotalCash) {
		this.displayTotalCash = displayTotalCash;
	}
}
