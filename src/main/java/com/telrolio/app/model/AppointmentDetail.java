/*
 * Serializable record of one appointment row: customer name, mobile and class, technician, status,
 * ticket number, remarks and several timestamps, reached through get/set pairs. The setters for
 * the called and appointment date and time fields return this so they can be chained; the rest
 * return nothing.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class AppointmentDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric fields start at 0, while the text and date fields other than temp start as null, so
	 * readers should check them before use.
	 */
	private Integer index = 0;

	private String firstCust;

	private String mobileCust;

	private String classCust;

	private String techNick;

	private String status;

	private String tktNumber;

	private String remarks;

	private Long customerId = 0L;

	private Date calledDate;

	private Integer checkinPointEarned = 0;

	private Date wiTime;

	private Date calledTime;

	/**
	 * The appointment's day is held as a Date and its time as a separate String; nothing here
	 * keeps the two consistent.
	 */
	private Date apptDate;

	private String apptTime;
	
	/**
	 * Starts as an empty string rather than null.
	 */
	private String temp = "";
	
	
	
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getFirstCust() {
		return firstCust;
	}

	public void setFirstCust(String firstCust) {
		this.firstCust = firstCust;
	}

	public String getMobileCust() {
		return mobileCust;
	}

	public void setMobileCust(String mobileCust) {
		this.mobileCust = mobileCust;
	}

	public String getClassCust() {
		return classCust;
	}

	public void setClassCust(String classCust) {
		this.classCust = classCust;
	}

	public String getTechNick() {
		return techNick;
	}

	public void setTechNick(String techNick) {
		this.techNick = techNick;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTktNumber() {
		return tktNumber;
	}

	public void setTktNumber(String tktNumber) {
		this.tktNumber = tktNumber;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Date getCalledDate() {
		return calledDate;
	}

	/**
	 * Returns this, so a call such as detail.setCalledDate(d).setCalledTime(t) sets both in one
	 * expression.
	 */
	public AppointmentDetail setCalledDate(Date calledDate) {
		this.calledDate = calledDate;
		return this;
	}

	public Integer getCheckinPointEarned() {
		return checkinPointEarned;
	}

	public void setCheckinPointEarned(Integer checkinPointEarned) {
		this.checkinPointEarned = checkinPointEarned;
	}

	public Date getWiTime() {
		return wiTime;
	}

	public void setWiTime(Date wiTime) {
		this.wiTime = wiTime;
	}

	public Date getCalledTime() {
		return calledTime;
	}

	public AppointmentDetail setCalledTime(Date calledTime) {
		this.calledTime = calledTime;
		return this;
	}

	public Date getApptDate() {
		return apptDate;
	}

	public AppointmentDetail setApptDate(Date apptDate) {
		this.apptDate = apptDate;
		return this;
	}

	public String getApptTime() {
		return apptTime;
	}

	public AppointmentDetail setApptTime(String apptTime) {
		this.apptTime = apptTime;
		return this;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}
	
	
}
