/*
 * Holds four Boolean switches that control which automated SMS kinds are sent for one point of
 * sale, identified by posId. Each has a getter and setter, and toString prints them all together
 * with the ids.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * Holds the SMS status settings
 *
 */
public class SMSStatusSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * The flags have no default, so each reads null until set. Code that unboxes one to a boolean
	 * must set it first or get a NullPointerException.
	 */
	private Boolean processDayEndSMS;

	private Boolean processWeekEndSMS;

	private Boolean settlementSMS;

	private Boolean forgetPassSMS;

	private Long posId;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getProcessDayEndSMS() {
		return processDayEndSMS;
	}

	public void setProcessDayEndSMS(Boolean processDayEndSMS) {
		this.processDayEndSMS = processDayEndSMS;
	}

	public Boolean getProcessWeekEndSMS() {
		return processWeekEndSMS;
	}

	public void setProcessWeekEndSMS(Boolean processWeekEndSMS) {
		this.processWeekEndSMS = processWeekEndSMS;
	}

	public Boolean getSettlementSMS() {
		return settlementSMS;
	}

	public void setSettlementSMS(Boolean settlementSMS) {
		this.settlementSMS = settlementSMS;
	}

	public Boolean getForgetPassSMS() {
		return forgetPassSMS;
	}

	public void setForgetPassSMS(Boolean forgetPassSMS) {
		this.forgetPassSMS = forgetPassSMS;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	@Override
	public String toString() {
		return "SMSStatusSetting{" +
				"id=" + id +
				", processDayEndSMS=" + processDayEndSMS +
				", processWeekEndSMS=" + processWeekEndSMS +
				", settlementSMS=" + settlementSMS +
				", forgetPassSMS=" + forgetPassSMS +
				", posId=" + posId +
				'}';
	}
}
