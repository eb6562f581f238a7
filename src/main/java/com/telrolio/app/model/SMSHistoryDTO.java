/*
 * Describes one SMS history entry and gives it a configurable natural order. compareTo reads only
 * the receiving object's filterBy and sortBy keys: it tries filterBy first, falls back to sortBy
 * on a tie, and orders by createdDate ascending when both keys are empty. The argument's own keys
 * are ignored, so every entry in a sorted collection should carry the same keys to get a
 * consistent order.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.SMSHistoryStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the SMS History response
 *
 */
public class SMSHistoryDTO implements Serializable, Comparable<SMSHistoryDTO> {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Date createdDate;

	private String recipientPhone;
	
	private String message;
	
	private String sid;
	
	private Long posId;
	
	private String purpose;
	
	private String description;
	private Integer quantity;

	private String remark;

	private String firstName;

	private SMSHistoryStatus status;

	/**
	 * The empty string, not null, means "no key". compareTo tests against "", so these defaults
	 * select the createdDate fallback.
	 */
	private String filterBy = "";

	private String sortBy = "";

	//for index purpose
    private int index;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getRecipientPhone() {
		return recipientPhone;
	}

	public void setRecipientPhone(String recipientPhone) {
		this.recipientPhone = recipientPhone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getFilterBy() {
		return filterBy;
	}

	public void setFilterBy(String filterBy) {
		this.filterBy = filterBy;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		// Null fields are left out of the text. firstName, status, index and the ordering keys are
		// never printed.
		return "SMSHistoryDTO ["
				+ (id != null ? "id=" + id + ", " : "")
				+ (createdDate != null ? "createdDate=" + createdDate + ", " : "")
				+ (recipientPhone != null ? "recipientPhone=" + recipientPhone + ", " : "")
				+ (message != null ? "message=" + message + ", " : "")
				+ (sid != null ? "sid=" + sid + ", " : "")
				+ (posId != null ? "posId=" + posId + ", " : "")
				+ (purpose != null ? "purpose=" + purpose + ", " : "")
				+ (description != null ? "description=" + description + ", " : "")
				+ (remark != null ? "remark=" + remark + ", " : "")
				+ (quantity != null ? "quantity=" + quantity : "") + "]";

	}

	@Override
	public int compareTo(SMSHistoryDTO o) {
		int result = 0;

		// Four cases follow, depending on which keys are non-empty. For example, with filterBy
		// "recipientPhone" and sortBy "createdDate", the phones "555A" and "555a" tie at 0 under
		// compareToIgnoreCase, so the earlier createdDate sorts first.
		if (!"".equals(filterBy) && !"".equals(sortBy)) {

			result = compareFilterBy(o, result);

			//if compareFilterBy == 0, then being compare with sortBy
			if (result == 0) {
				result = compareSortBy(o, result);
			}

		} else if ("".equals(filterBy) && !"".equals(sortBy)) {

			result = compareSortBy(o, result);

		} else if (!"".equals(filterBy) && "".equals(sortBy)) {

			result = compareFilterBy(o, result);
		} else {
			//default compareTo sortByDate ASC when both field are empty
			result = this.getCreatedDate().compareTo(o.getCreatedDate());
		}


		return result;
	}

	/**
	 * Compares by the filterBy key. For any key other than "createdDate" or "recipientPhone", the
	 * passed-in result comes back unchanged; compareTo always passes 0, so an unknown key treats
	 * both entries as equal. The compared field must be non-null on both sides, or the call throws
	 * NullPointerException.
	 */
	private int compareFilterBy(SMSHistoryDTO o, int result) {
		switch (filterBy) {
			case "createdDate":
				result = this.getCreatedDate().compareTo(o.getCreatedDate());
				break;
			case "recipientPhone":
				result = this.getRecipientPhone().compareToIgnoreCase(o.getRecipientPhone());
				break;
		}
		return result;
	}

	/**
	 * Mirrors compareFilterBy but switches on sortBy, with the same two keys, the same
	 * pass-through for unknown keys and the same non-null requirement.
	 */
	private int compareSortBy(SMSHistoryDTO o, int result) {
		switch (sortBy) {
			case "createdDate":
				result = this.getCreatedDate().compareTo(o.getCreatedDate());
				break;
			case "recipientPhone":
				result = this.getRecipientPhone().compareToIgnoreCase(o.getRecipientPhone());
				break;
		}
		return result;
	}

	public String getFirstName() {
		return firstName;
	}

	public SMSHistoryStatus getStatus() {
		return status;
	}

	public void setStatus(SMSHistoryStatus status) {
		this.status = status;
	}
}
