/*
 * Carries one SMS balance record for a point of sale. It pairs a balance count and a usage count
 * with an unlimited flag and a list of SMS packages, and plain getters and setters move each value
 * in and out.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SMS balance
 *
 */
public class SMSBalanceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long posId;
	
	/**
	 * The counters start at 0 rather than null, so a new balance can be read or added to without a
	 * null check; a setter can still store null.
	 */
	private Long balanceNumber = 0l;
	
	private Long usageNumber = 0l;
	
	/**
	 * unlimited defaults to false, so a balance is limited unless a caller sets it otherwise.
	 */
	private Boolean unlimited = false;
	
	private List<SMSPackageDTO> smsPackages = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getBalanceNumber() {
		return balanceNumber;
	}

	public void setBalanceNumber(Long balanceNumber) {
		this.balanceNumber = balanceNumber;
	}

	public Boolean getUnlimited() {
		return unlimited;
	}

	public void setUnlimited(Boolean unlimited) {
		this.unlimited = unlimited;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public Long getUsageNumber() {
		return usageNumber;
	}

	public void setUsageNumber(Long usageNumber) {
		this.usageNumber = usageNumber;
	}

	public List<SMSPackageDTO> getSmsPackages() {
		return smsPackages;
	}

	public void setSmsPackages(List<SMSPackageDTO> smsPackages) {
		this.smsPackages = smsPackages;
	}

	@Override
	public String toString() {
		// The smsPackages list is left out, so a logged balance shows no package details.
		return "SMSBalanceDTO{" +
				"id=" + id +
				", balanceNumber=" + balanceNumber +
				", usageNumber=" + usageNumber +
				", unlimited=" + unlimited +
				", posId=" + posId +
				'}';
	}
}
