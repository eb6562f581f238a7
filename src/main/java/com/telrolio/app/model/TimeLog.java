/*
 * One clock record for an employee, made up of start and end times, worked hours and a sync flag.
 * toPrintFormat turns it into one fixed-width text line.
 */
package com.telrolio.app.model;

import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class TimeLog implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long id;
	
	private String msrId;
	
	private Long userId;
	
	private String empId;
	
	private String techNick;
	
	private String remark;
	
	private Date startTime;
	
	private Date endTime;
	
	/**
	 * Starts at 0, so toPrintFormat prints "--" for a record whose hours were never set.
	 */
	private Double workingHours = 0d;
	
	private Boolean sync = false;

	private Long posId = 0l;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsrId() {
		return msrId;
	}

	public void setMsrId(String msrId) {
		this.msrId = msrId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getTechNick() {
		return techNick;
	}

	public void setTechNick(String techNick) {
		this.techNick = techNick;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public Double getWorkingHours() {
		return workingHours;
	}

	public void setWorkingHours(Double workingHours) {
		this.workingHours = workingHours;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	@Override
	public String toString() {
		// Leaves out techNick, workingHours, sync and posId.
		return "TimeLog{" +
				"id=" + id +
				", msrId='" + msrId + '\'' +
				", empId='" + empId + '\'' +
				", userId=" + userId +
				", remark='" + remark + '\'' +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}
	
	/**
	 * Columns are the date padded right to 10, the start time padded left to 10, the end time to
	 * 12 and the hours to 11, with single spaces between them. A line is therefore 46 characters
	 * plus the newline when no value is longer than its width. A null endTime prints a blank
	 * column, and hours of exactly 0 print "--" instead of a number.
	 */
	public String toPrintFormat() {
		return String
				.format("%s %s %s %s\n",
						StringUtils
								.padRight(DateUtil.formatDate(startTime, "MM/dd/yyyy"), 10),
						StringUtils.padLeft(DateUtil.formatDate(startTime, "h:mm a"), 10),
						StringUtils.padLeft(endTime != null ? DateUtil.formatDate(endTime, "h:mm a") : "", 12),
						StringUtils.padLeft(workingHours.compareTo(0d) == 0 ? "--" : FormatUtils.df2.format(workingHours), 11)
				);
	}
}
