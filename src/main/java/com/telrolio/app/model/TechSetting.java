/*
 * Serializable settings record tied to a salon and a technician id, holding a name, a rate, a
 * daily fee and three flags, with plain getters, setters and a toString of every field.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class TechSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private Double ckRate;
	private Double dailyFee;
	/**
	 * A new object starts with both scope flags true and isDeleted false, while the rate, fee and
	 * ids stay null until set.
	 */
	private Boolean applyAllTech = true;
	private Boolean applyEveryDay = true;
	private Long salonId;
	private Long techId;
	private Boolean isDeleted = false;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public Double getCkRate() {
		return ckRate;
	}
	public void setCkRate(Double ckRate) {
		this.ckRate = ckRate;
	}
	
	public Double getDailyFee() {
		return dailyFee;
	}
	public void setDailyFee(Double dailyFee) {
		this.dailyFee = dailyFee;
	}
	
	public Boolean getApplyAllTech() {
		return applyAllTech;
	}
	public void setApplyAllTech(Boolean applyAllTech) {
		this.applyAllTech = applyAllTech;
	}
	public Long getSalonId() {
		return salonId;
	}
	public void setSalonId(Long salonId) {
		this.salonId = salonId;
	}
	public Long getTechId() {
		return techId;
	}
	public void setTechId(Long techId) {
		this.techId = techId;
	}
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public Boolean getApplyEveryDay() {
		return applyEveryDay;
	}
	public void setApplyEveryDay(Boolean applyEveryDay) {
		this.applyEveryDay = applyEveryDay;
	}
	@Override
	public String toString() {
		// Lists all ten fields with the name in single quotes; null values print as null.
		return "TechSetting{" +
				"id=" + id +
				", name='" + name + '\'' +
				", ckRate=" + ckRate +
				", dailyFee=" + dailyFee +
				", applyAllTech=" + applyAllTech +
				", applyEveryDay=" + applyEveryDay +
				", salonId=" + salonId +
				", techId=" + techId +
				", isDeleted=" + isDeleted +
				'}';
	}
}
