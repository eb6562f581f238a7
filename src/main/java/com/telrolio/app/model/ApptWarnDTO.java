/*
 * Serializable carrier for cancelled-appointment counts over a date range, plus a warning flag; it
 * computes nothing, so warning is only what a caller sets.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class ApptWarnDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counters start at 0 and warning at false, while fromDate and toDate stay null until set.
	 */
	private Integer totalCancelled = 0;

	private Integer cancelledHighest = 0;

	private Integer durationDays = 0;

	private boolean warning = false;

	private Date fromDate;

	private Date toDate;

	/**
	 * Builds an instance with the defaults above; no other constructor exists.
	 */
	public ApptWarnDTO() {
	}

	public Integer getTotalCancelled() {
		return totalCancelled;
	}

	public void setTotalCancelled(Integer totalCancelled) {
		this.totalCancelled = totalCancelled;
	}

	public Integer getCancelledHighest() {
		return cancelledHighest;
	}

	public void setCancelledHighest(Integer cancelledHighest) {
		this.cancelledHighest = cancelledHighest;
	}

	public Integer getDurationDays() {
		return durationDays;
	}

	public void setDurationDays(Integer durationDays) {
		this.durationDays = durationDays;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public boolean isWarning() {
		return warning;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}

}
