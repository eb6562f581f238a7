/*
 * Serializable holder that pairs a Promotion with two Double amounts, techPromo and
 * techPromoExpense. Both amounts start at 0.0, and the accessors just store and return the fields.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class PromotionTechExpense implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Promotion promotion;
	/**
	 * Boxed with boxed accessors, so a setter can replace the 0.0 default with null.
	 */
	private Double techPromo = 0.0;
	private Double techPromoExpense = 0.0;
	
	public Promotion getPromotion() {
		return promotion;
	}
	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}
	public Double getTechPromo() {
		return techPromo;
	}
	public void setTechPromo(Double techPromo) {
		this.techPromo = techPromo;
	}
	public Double getTechPromoExpense() {
		return techPromoExpense;
	}
	public void setTechPromoExpense(Double techPromoExpense) {
		this.techPromoExpense = techPromoExpense;
	}
	
}
