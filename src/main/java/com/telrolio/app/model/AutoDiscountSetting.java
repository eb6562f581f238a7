/*
 * Serializable setting for an automatic percentage discount: its status, a HappyType period kind,
 * hour ranges, weekdays, a date range, the services it covers and whether it applies to payment
 * and check-in. Methods are get/set pairs and no rule here ties the fields together, so matching
 * type to hourRangeList or weekdays is left to callers.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.PromotionStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoDiscountSetting implements Serializable {

	/**
	 * The kind of time window; the type field has no default and stays null until set.
	 */
	public enum HappyType {
		HOUR, DAY, MONTH;
	}

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * A new setting starts INACTIVATED.
	 */
	private PromotionStatus status = PromotionStatus.INACTIVATED;

	private HappyType type;

	private List<HourRange> hourRangeList;

	private String weekdays = "";

	private Date fromDate;

	private Date toDate;

	/**
	 * applyAllService has no default, so it is null until set and unboxing it then throws
	 * NullPointerException; applyToPayment and applyToCheckIn start at false.
	 */
	private Boolean applyAllService;

	/**
	 * Primitive, so it reads 0.0 when never set.
	 */
	private double discountPercent;

	private List<DiscountServiceDetail> detailList;

	private Date createdDate;

	private Date timeActived;

	private Date timeInactived;

	private Long posId;

	private Boolean applyToPayment = false;

	private Boolean applyToCheckIn = false;
		
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PromotionStatus getStatus() {
		return status;
	}

	public void setStatus(PromotionStatus status) {
		this.status = status;
	}

	public HappyType getType() {
		return type;
	}

	public void setType(HappyType type) {
		this.type = type;
	}

	public List<HourRange> getHourRangeList() {
		return hourRangeList;
	}

	public void setHourRangeList(List<HourRange> hourRangeList) {
		// Copies the entries into a fresh ArrayList, so later changes to the caller's list do not
		// reach this setting; a null argument throws NullPointerException from addAll.
		this.hourRangeList = new ArrayList<>();
		this.hourRangeList.addAll(hourRangeList);
	}

	public String getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public Boolean getApplyAllService() {
		return applyAllService;
	}

	public void setApplyAllService(Boolean applyAllService) {
		this.applyAllService = applyAllService;
	}

	public double getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}

	public List<DiscountServiceDetail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<DiscountServiceDetail> detailList) {
		// Unlike setHourRangeList, this stores the caller's list itself, so both share later
		// changes.
		this.detailList = detailList;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getTimeActived() {
		return timeActived;
	}

	public void setTimeActived(Date timeActived) {
		this.timeActived = timeActived;
	}

	public Date getTimeInactived() {
		return timeInactived;
	}

	public void setTimeInactived(Date timeInactived) {
		this.timeInactived = timeInactived;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public Boolean getApplyToPayment() {
		return applyToPayment;
	}

	public void setApplyToPayment(Boolean applyToPayment) {
		this.applyToPayment = applyToPayment;
	}

	public Boolean getApplyToCheckIn() {
		return applyToCheckIn;
	}

	public void setApplyToCheckIn(Boolean applyToCheckIn) {
		this.applyToCheckIn = applyToCheckIn;
	}

	

}
