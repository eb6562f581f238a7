/*
 * Summarises appointments as counts by category and status plus the detail rows, in a Serializable
 * bean. The counts are stored apart from the list, so totalItems need not equal
 * appointmentDetails.size() unless the caller sets it so.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppointmentReport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every counter starts at 0 rather than null, so a new report prints as all zeros.
	 */
	private Integer totalItems = 0;

	private Integer vipItems = 0;

	private Integer royalItems = 0;

	private Integer newItems = 0;

	private Integer firstTimeItems = 0;

	private Integer activeItems = 0;

	private Integer completedItems = 0;

	private Integer cancelledItems = 0;

	/**
	 * Starts as an empty list; the getter returns this same list, so items added through it belong
	 * to the report.
	 */
	private List<AppointmentDetail> appointmentDetails = new ArrayList<>();

	public Integer getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(Integer totalItems) {
		this.totalItems = totalItems;
	}

	public Integer getVipItems() {
		return vipItems;
	}

	public void setVipItems(Integer vipItems) {
		this.vipItems = vipItems;
	}

	public Integer getRoyalItems() {
		return royalItems;
	}

	public void setRoyalItems(Integer royalItems) {
		this.royalItems = royalItems;
	}

	public Integer getNewItems() {
		return newItems;
	}

	public void setNewItems(Integer newItems) {
		this.newItems = newItems;
	}

	public Integer getFirstTimeItems() {
		return firstTimeItems;
	}

	public void setFirstTimeItems(Integer firstTimeItems) {
		this.firstTimeItems = firstTimeItems;
	}

	public Integer getActiveItems() {
		return activeItems;
	}

	public void setActiveItems(Integer activeItems) {
		this.activeItems = activeItems;
	}

	public Integer getCompletedItems() {
		return completedItems;
	}

	public void setCompletedItems(Integer completedItems) {
		this.completedItems = completedItems;
	}

	public Integer getCancelledItems() {
		return cancelledItems;
	}

	public void setCancelledItems(Integer cancelledItems) {
		this.cancelledItems = cancelledItems;
	}

	public List<AppointmentDetail> getAppointmentDetails() {
		return appointmentDetails;
	}

	public void setAppointmentDetails(List<AppointmentDetail> appointmentDetails) {
		// Stores the given list itself, not a copy; passing null makes the getter return null.
		this.appointmentDetails = appointmentDetails;
	}

	@Override
	public String toString() {
		// Appends each detail's toString, and AppointmentDetail defines none, so rows print as
		// class name and hash code.
		return "AppointmentReport [totalItems=" + totalItems + ", vipItems=" + vipItems + ", royalItems=" + royalItems + ", newItems=" + newItems
				+ ", firstTimeItems=" + firstTimeItems + ", activeItems=" + activeItems + ", completedItems=" + completedItems + ", cancelledItems="
				+ cancelledItems + ", appointmentDetails=" + appointmentDetails + "]";
	}

}
