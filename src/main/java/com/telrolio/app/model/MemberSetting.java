/*
 * Holds membership settings for a POS machine: visit-count thresholds and spend-amount thresholds
 * for the levels named new, royal and VIP, month spans for VIP, switches for applying the rules at
 * check-in or at transaction time, a membership on/off flag and a raw bonus range string. The
 * class only stores these values; it neither evaluates levels nor parses bonusRangeData.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form depends on an id the JVM computes, which
 * changes with the field layout.
 */
public class MemberSetting implements Serializable {
	private Long id;
	/**
	 * visited is a Boolean with no default, so it is null until set and both isVisited and
	 * getVisited return that null; unboxing it in a condition would throw.
	 */
	private Boolean visited;
	private int visitedNew;
	private int visitedRoyal;
	private int visitedVip;
	private int monthVisitedVip;

	/**
	 * amount is a primitive boolean and defaults to false, unlike visited, which defaults to null.
	 */
	private boolean amount;
	private double amountNew;
	private double amountRoyal;
	private double amountVip;
	private int monthAmountVip;
	/**
	 * posMachineId starts at 0 and the three flags start at false, so a fresh setting reads as off
	 * rather than null.
	 */
	private Long posMachineId = 0l;
	private Boolean applyCheckIn = false;
	private Boolean applyTransaction = false;
	private Boolean enableMembership = false;

	/**
	 * This is kept as an opaque string that defaults to empty, and no parsing of it happens in
	 * this class.
	 */
	private String bonusRangeData = "";

	public MemberSetting() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean isVisited() {
		return visited;
	}

	public void setVisited(Boolean visited) {
		this.visited = visited;
	}

	public int getVisitedNew() {
		return visitedNew;
	}

	public void setVisitedNew(int visitedNew) {
		this.visitedNew = visitedNew;
	}

	public int getVisitedRoyal() {
		return visitedRoyal;
	}

	public void setVisitedRoyal(int visitedRoyal) {
		this.visitedRoyal = visitedRoyal;
	}

	public int getVisitedVip() {
		return visitedVip;
	}

	public void setVisitedVip(int visitedVip) {
		this.visitedVip = visitedVip;
	}

	public int getMonthVisitedVip() {
		return monthVisitedVip;
	}

	public void setMonthVisitedVip(int monthVisitedVip) {
		this.monthVisitedVip = monthVisitedVip;
	}

	public boolean isAmount() {
		return amount;
	}

	public void setAmount(boolean amount) {
		this.amount = amount;
	}

	public double getAmountNew() {
		return amountNew;
	}

	public void setAmountNew(double amountNew) {
		this.amountNew = amountNew;
	}

	public double getAmountRoyal() {
		return amountRoyal;
	}

	public void setAmountRoyal(double amountRoyal) {
		this.amountRoyal = amountRoyal;
	}

	public double getAmountVip() {
		return amountVip;
	}

	public void setAmountVip(double amountVip) {
		this.amountVip = amountVip;
	}

	public int getMonthAmountVip() {
		return monthAmountVip;
	}

	public void setMonthAmountVip(int monthAmountVip) {
		this.monthAmountVip = monthAmountVip;
	}

	public Long getPosMachineId() {
		return posMachineId;
	}

	public void setPosMachineId(Long posMachineId) {
		this.posMachineId = posMachineId;
	}

	public Boolean getVisited() {
		return visited;
	}

	public Boolean getApplyCheckIn() {
		return applyCheckIn;
	}

	public void setApplyCheckIn(Boolean applyCheckIn) {
		this.applyCheckIn = applyCheckIn;
	}

	public Boolean getApplyTransaction() {
		return applyTransaction;
	}

	public void setApplyTransaction(Boolean applyTransaction) {
		this.applyTransaction = applyTransaction;
	}

	@Override
	public String toString() {
		return "MemberSetting{" +
				"id=" + id +
				", visited=" + visited +
				", visitedNew=" + visitedNew +
				", visitedRoyal=" + visitedRoyal +
				", visitedVip=" + visitedVip +
				", monthVisitedVip=" + monthVisitedVip +
				", amount=" + amount +
				", amountNew=" + amountNew +
				", amountRoyal=" + amountRoyal +
				", amountVip=" + amountVip +
				", monthAmountVip=" + monthAmountVip +
				", posMachineId=" + posMachineId +
				", applyCheckIn=" + applyCheckIn +
				", applyTransaction=" + applyTransaction +
				'}';
	}

	public String getBonusRangeData() {
		return bonusRangeData;
	}

	public void setBonusRangeData(String bonusRangeData) {
		this.bonusRangeData = bonusRangeData;
	}

	public Boolean getEnableMembership() {
		return enableMembership;
	}

	public void setEnableMembership(Boolean enableMembership) {
		this.enableMembership = enableMembership;
	}
}
