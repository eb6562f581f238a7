/*
 * Serializable holder for a bill sequence value, a gift card sequence value, a POS id, a suffix
 * string and two flags, isSync and isCompleted. Both flags start false and every other field
 * starts null, and the class has no logic beyond getters, setters and toString.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; changing fields or
 * methods usually changes it, and older serialized instances then fail to load.
 */
public class BillSequence implements Serializable {

	private Long id;
	private Long billSequence;
	private Long posId;
	private Boolean isSync = false;
	private String suffixIndex;
	private Boolean isCompleted = false;
	private Long giftcardBillSequence;

	public BillSequence() {
		super();
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getBillSequence() {
		return billSequence;
	}
	public void setBillSequence(Long billSequence) {
		this.billSequence = billSequence;
	}
	
	public Long getPosId() {
		return posId;
	}
	public void setPosId(Long posId) {
		this.posId = posId;
	}
	
	public Boolean getSync() {
		return isSync;
	}
	public void setSync(Boolean isSync) {
		this.isSync = isSync;
	}

	/**
	 * Shows only id, billSequence, posId and isSync; suffixIndex, isCompleted and
	 * giftcardBillSequence are left out.
	 */
	@Override
	public String toString() {
		return "BillSequence{" +
				"id=" + id +
				", billSequence=" + billSequence +
				", posId=" + posId +
				", isSync=" + isSync +
				'}';
	}

	public String getSuffixIndex() {
		return suffixIndex;
	}

	public void setSuffixIndex(String suffixIndex) {
		this.suffixIndex = suffixIndex;
	}

	public Boolean getCompleted() {
		return isCompleted;
	}

	public void setCompleted(Boolean completed) {
		isCompleted = completed;
	}

	public Long getGiftcardBillSequence() {
		return giftcardBillSequence;
	}

	public void setGiftcardBillSequence(Long giftcardBillSequence) {
		this.giftcardBillSequence = giftcardBillSequence;
	}
}
