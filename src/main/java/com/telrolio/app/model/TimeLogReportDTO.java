/*
 * Carries the results of a time log report: summed working and contracted hours, a total salary, a
 * pay rate history and the per-entry details. The three totals start at 0.0 and the detail list
 * starts empty, so a new instance reads as an empty report rather than nulls; the pay rate history
 * stays null until it is set.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeLogReportDTO implements Serializable {
    /**
     * Fixed at 1, so serialized forms stay readable only while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private Double workingHoursSum = 0.0;
    private Double contractedHoursSum = 0.0;
    private StaffPayRatesHistoryDTO staffPayRatesHistory;
    private List<TimeLogDetailDTO> timeLogDetails;
    private Double totalSalary = 0.0;

    /**
     * Starts with an empty list, so getTimeLogDetails returns null only if a caller sets null.
     */
    public TimeLogReportDTO() {
        timeLogDetails = new ArrayList<>();
    }

    public Double getWorkingHoursSum() {
        return workingHoursSum;
    }

    public void setWorkingHoursSum(Double workingHoursSum) {
        this.workingHoursSum = workingHoursSum;
    }

    public Double getContractedHoursSum() {
        return contractedHoursSum;
    }

    public void setContractedHoursSum(Double contractedHoursSum) {
        this.contractedHoursSum = contractedHoursSum;
    }

    public List<TimeLogDetailDTO> getTimeLogDetails() {
        return timeLogDetails;
    }

    public void setTimeLogDetails(List<TimeLogDetailDTO> timeLogDetails) {
        this.timeLogDetails = timeLogDetails;
    }

    public StaffPayRatesHistoryDTO getStaffPayRatesHistory() {
        return staffPayRatesHistory;
    }

    public void setStaffPayRatesHistory(StaffPayRatesHistoryDTO staffPayRatesHistory) {
        this.staffPayRatesHistory = staffPayRatesHistory;
    }

    public Double getTotalSalary() {
        return totalSalary;
    }

    public void setTotalSalary(Double totalSalary) {
        this.totalSalary = totalSalary;
    }
}
