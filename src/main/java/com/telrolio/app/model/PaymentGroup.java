/*
 * Serializable grouping of one customer's PaymentElement entries, with the combo ids already shown
 * and a flag for applying services.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentGroup implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private Customer customer;

	/**
	 * Both lists start empty, so callers can add to them through the getters at once. The setters
	 * replace them by reference and accept null.
	 */
	private List<PaymentElement> paymentElements = new ArrayList<>();
	
	private List<Long> showedComboIds = new ArrayList<>();
	
	private boolean applyServices = false;
	
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<PaymentElement> getPaymentElements() {
		return paymentElements;
	}

	public void setPaymentElements(List<PaymentElement> paymentElements) {
		this.paymentElements = paymentElements;
	}

	public List<Long> getShowedComboIds() {
		return showedComboIds;
	}

	/**
	 * Returns this so setting the combo ids can be chained with other calls on the group.
	 */
	public PaymentGroup setShowedComboIds(List<Long> showedComboIds) {
		this.showedComboIds = showedComboIds;
		return this;
	}

	public boolean isApplyServices() {
		return applyServices;
	}

	public void setApplyServices(boolean applyServices) {
		this.applyServices = applyServices;
	}
	
}
