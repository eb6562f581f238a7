/*
 * Holds one promotion batch as a serializable unit: a discount percentage, a validity window
 * between two dates, a code, two apply flags and a remark. Most setters return the same instance,
 * so calls can be chained, e.g. new
 * PromotionBatch().setBatchId(id).setCode(c).setPercentage(10.0). The two boolean setters return
 * void and must be called as separate statements.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class PromotionBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batchId;

	/**
	 * Boxed, so it stays null until set; unboxing it into a double before a value is assigned
	 * throws NullPointerException.
	 */
	private Double percentage;

	private Date effectiveDate;

	private Date expiredDate;

	private String code;
	
	private boolean applyAll;
	
	private boolean applyFirstTime;
	
	private String remark;

	public String getBatchId() {
		return batchId;
	}

	public PromotionBatch setBatchId(String batchId) {
		this.batchId = batchId;
		return this;
	}

	public Double getPercentage() {
		return percentage;
	}

	public PromotionBatch setPercentage(Double percentage) {
		this.percentage = percentage;
		return this;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public PromotionBatch setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
		return this;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public PromotionBatch setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
		return this;
	}

	public String getCode() {
		return code;
	}

	public PromotionBatch setCode(String code) {
		this.code = code;
		return this;
	}

	public boolean isApplyAll() {
		return applyAll;
	}

	public void setApplyAll(boolean applyAll) {
		this.applyAll = applyAll;
	}

	public boolean isApplyFirstTime() {
		return applyFirstTime;
	}

	public void setApplyFirstTime(boolean applyFirstTime) {
		this.applyFirstTime = applyFirstTime;
	}

	public String getRemark() {
		return remark;
	}

	public PromotionBatch setRemark(String remark) {
		this.remark = remark;
		return this;
	}
	
	
	
}
