/*
 * Serializable link between one service, the tech who performs it and the customer, along with an
 * id, a main-tech flag and an acrylic discount amount.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class PaymentElement implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private Service service;
	
	private Tech tech;
	
	private Customer customer;
	
	private int id;
	/**
	 * Primitive fields with defaults, so an element built without setters reports no main tech, a
	 * 0.0 discount and id 0, never null.
	 */
	private boolean mainTech = false;
	private double discountAcrylic = 0.0;
	
	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public Tech getTech() {
		return tech;
	}

	public void setTech(Tech tech) {
		this.tech = tech;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isMainTech() {
		return mainTech;
	}

	public void setMainTech(boolean mainTech) {
		this.mainTech = mainTech;
	}

	public double getDiscountAcrylic() {
		return discountAcrylic;
	}

	public void setDiscountAcrylic(double discountAcrylic) {
		this.discountAcrylic = discountAcrylic;
	}

}
