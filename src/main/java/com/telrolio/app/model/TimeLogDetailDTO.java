/*
 * Represents one row of a staff time report: employee details, one start and end span with its
 * hours, and the filterBy and sortBy keys that compareTo uses when rows are sorted. toPrintFormat
 * lays the span out as a fixed-width line sized by PrinterUtils.MAXLENGTH. toPrintPaxFormat gives
 * a right-aligned line without the date. Text fields default to empty strings, so on a new object
 * the empty-key checks in compareTo and the compareToIgnoreCase calls work.
 */
package com.telrolio.app.model;

import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class TimeLogDetailDTO implements Serializable, Comparable<TimeLogDetailDTO> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * toString prints this under the label typeIndex.
	 */
	private Integer index = 0;
	private String msrId = "";
	private String firstName = "";
	private String nickName = "";
	private String mobile = "";
	private String empType = "";
	private String status = "";
	private Date startTime;
	private Date endTime;
	private Double workingHours = 0d;
	private Double contractedHours = 0d;
	private String remarks = "";
	/**
	 * Sort keys are carried on each row, but compareTo reads only the keys of the row it is called
	 * on, so rows sorted together should share the same values.
	 */
	private String filterBy = "";
	private String sortBy = "";
	
	private Long techId;
	
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public String getMsrId() {
		return msrId;
	}
	public void setMsrId(String msrId) {
		this.msrId = msrId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmpType() {
		return empType;
	}
	public void setEmpType(String empType) {
		this.empType = empType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Double getWorkingHours() {
		return workingHours;
	}
	public void setWorkingHours(Double workingHours) {
		this.workingHours = workingHours;
	}
	public Double getContractedHours() {
		return contractedHours;
	}
	public void setContractedHours(Double contractedHours) {
		this.contractedHours = contractedHours;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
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
	
	public Long getTechId() {
		return techId;
	}
	public void setTechId(Long techId) {
		this.techId = techId;
	}
	
	@Override
	public String toString() {
		return "TimeLogDetailDTO ["
				+ (index != null ? "typeIndex=" + index + ", " : "")
				+ (msrId != null ? "msrId=" + msrId + ", " : "")
				+ (firstName != null ? "firstName=" + firstName + ", " : "") 
				+ (nickName != null ? "nickName=" + nickName + ", " : "")
				+ (mobile != null ? "mobile=" + mobile + ", " : "")
				+ (empType != null ? "empType=" + empType + ", " : "")
				+ (status != null ? "status=" + status + ", " : "")
				+ (workingHours != null ? "workingHours=" + workingHours + ", " : "")
				+ (contractedHours != null ? "contractedHours=" + contractedHours + ", " : "")
				+ (remarks != null ? "remarks=" + remarks + ", " : "")
				+ (filterBy != null ? "filterBy=" + filterBy + ", " : "") 
				+ (sortBy != null ? "sortBy=" + sortBy : "") 
				+ "]";
	}
	
	/**
	 * filterBy gives the first comparison and sortBy breaks ties; if only one is set it is used
	 * alone, and with both empty every pair compares equal. Example: filterBy "nickName" and
	 * sortBy "status" make "amy" and "Amy" tie, and then "Active" sorts before "Inactive".
	 */
	@Override
	public int compareTo(TimeLogDetailDTO another) {
		int result = 0;
		if(!"".equals(this.filterBy) && !"".equals(this.sortBy)) {
			result = this.compareFilterBy(another, result);
			if(result == 0) {
				result = this.compareSortBy(another, result);
			}
		} else if("".equals(this.filterBy) && !"".equals(this.sortBy)) {
			result = this.compareSortBy(another, result);
		} else if(!"".equals(this.filterBy) && "".equals(this.sortBy)) {
			result = this.compareFilterBy(another, result);
		}
		
		return result;
	}
	
	/**
	 * Recognised keys are firstName, nickName, mobile and status, compared ignoring case; any
	 * other key returns the result passed in, which compareTo passes as 0.
	 */
	private int compareFilterBy(TimeLogDetailDTO another, int result) {
		switch (filterBy) {
		case "firstName":
			result = this.getFirstName().compareToIgnoreCase(another.getFirstName());
			break;
		case "nickName":
			result = this.getNickName().compareToIgnoreCase(another.getNickName());
			break;
		case "mobile":
			result = this.getMobile().compareToIgnoreCase(another.getMobile());
			break;
		case "status":
			result = this.getStatus().compareToIgnoreCase(another.getStatus());
			break;
		}
		
		return result;
	}

	/**
	 * Only empType and status are recognised here; any other key leaves result unchanged.
	 */
	private int compareSortBy(TimeLogDetailDTO another, int result) {
		switch (sortBy) {
		case "empType":
			result = this.getEmpType().compareToIgnoreCase(another.getEmpType());
			break;
		case "status":
			result = this.getStatus().compareToIgnoreCase(another.getStatus());
			break;
		}
		
		return result;
	}
	
	public String toPrintFormat() {
		// At a width of 42 the four columns are 10, 9, 10 and 10 wide with three spaces, filling
		// 42 characters when no value overflows; otherwise they are 10, 10, 12 and 11, for 46. A
		// null end time prints a blank column and zero hours print "--", while other hours go
		// through FormatUtils.formatHHmm.
		if (PrinterUtils.MAXLENGTH == 42) {
			return String.format("%s %s %s %s\n",
					StringUtils.padRight(DateUtil.formatDate(startTime, "MM/dd/yyyy"), 10),
					StringUtils.padLeft(DateUtil.formatDate(startTime, "h:mm a"), 9),
					StringUtils.padLeft(endTime != null ? DateUtil.formatDate(endTime, "h:mm a") : "", 10),
					StringUtils.padLeft(workingHours.compareTo(0d) != 0 ? FormatUtils.formatHHmm(workingHours) : "--", 10));
		} else {
			return String.format("%s %s %s %s\n",
					StringUtils.padRight(DateUtil.formatDate(startTime, "MM/dd/yyyy"), 10),
					StringUtils.padLeft(DateUtil.formatDate(startTime, "h:mm a"), 10),
					StringUtils.padLeft(endTime != null ? DateUtil.formatDate(endTime, "h:mm a") : "", 12),
					StringUtils.padLeft(workingHours.compareTo(0d) != 0 ? FormatUtils.formatHHmm(workingHours) : "--", 11));
		}
	}
	
	/**
	 * Start, end and hours are right-aligned to 10, 12 and 12, with no date and no trailing
	 * newline. A missing end time or zero hours print placeholder strings of spaces or dashes in
	 * place of the value.
	 */
	public String toPrintPaxFormat() {
		return String.format("%s %s %s",
				StringUtils.alignRight(DateUtil.formatDate(startTime, "h:mm a"), 10),
				StringUtils.alignRight(endTime != null ? DateUtil.formatDate(endTime, "h:mm a") : "                    ", 12),
				StringUtils.alignRight(workingHours.compareTo(0d) == 0 ? "                ----" : FormatUtils.formatHHmm(workingHours), 12)
		);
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
}
