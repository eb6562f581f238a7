/*
 * Serializable report of customer counts, together with the per-customer detail rows behind them.
 * Every counter starts at 0 and the detail list starts empty, so a report read before it is filled
 * shows zeros rather than null. Plain accessors read and write each field. Only setTotalNA and
 * setTotalSTD return the report, which allows chaining.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer totalItems = 0;
	
	/**
	 * Set separately from totalItems; nothing in this class keeps the counts in step with each
	 * other or with customerDetails.
	 */
	private Integer totalNA=0;
	
	private Integer totalSTD=0;
	
	private Integer vipItems = 0;
	private Integer royalItems = 0;
	private Integer newItems = 0;
	private Integer firstTimeItems = 0;
	private Integer totalAppt = 0;
	private Integer totalWI = 0;

	/**
	 * getCustomerDetails hands back this same list, so changes made through it alter the report,
	 * while setCustomerDetails swaps in a new list object.
	 */
	private List<CustomerDetail> customerDetails = new ArrayList<CustomerDetail>();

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

	public Integer getTotalAppt() {
		return totalAppt;
	}

	public void setTotalAppt(Integer totalAppt) {
		this.totalAppt = totalAppt;
	}

	public Integer getTotalWI() {
		return totalWI;
	}

	public void setTotalWI(Integer totalWI) {
		this.totalWI = totalWI;
	}

	public List<CustomerDetail> getCustomerDetails() {
		return customerDetails;
	}

	public void setCustomerDetails(List<CustomerDetail> customerDetails) {
		this.customerDetails = customerDetails;
	}

	public CustomerReport() {
	}

	public Integer getTotalNA() {
		return totalNA;
	}

	/**
	 * Returns this so the two count setters can be chained, unlike the void setters.
	 */
	public CustomerReport setTotalNA(Integer totalNA) {
		this.totalNA = totalNA;
		return this;
	}

	public Integer getTotalSTD() {
		return totalSTD;
	}

	public CustomerReport setTotalSTD(Integer totalSTD) {
		this.totalSTD = totalSTD;
		return this;
	}

	@Override
	public String toString() {
		// Prints every field, with each detail row rendered by the list through that row's own
		// toString.
		return "CustomerReport{" +
				"totalItems=" + totalItems +
				", totalNA=" + totalNA +
				", totalSTD=" + totalSTD +
				", vipItems=" + vipItems +
				", royalItems=" + royalItems +
				", newItems=" + newItems +
				", firstTimeItems=" + firstTimeItems +
				", totalAppt=" + totalAppt +
				", totalWI=" + totalWI +
				", customerDetails=" + customerDetails +
				'}';
	}
}
