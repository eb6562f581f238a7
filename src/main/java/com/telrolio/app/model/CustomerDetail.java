/*
 * Carries one row of a customer listing: an id and index, contact text, class and status,
 * last-service date, amount and technicians, visit and spending totals, preference and remarks.
 * Every field has a non-null default of an empty string or zero, so a row built without setters
 * displays and prints without nulls. dob and lastDateService are kept as strings rather than Date
 * objects. Three setters return the object for chaining, and toString gives a one-line dump for
 * logging.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class CustomerDetail implements Serializable {


    /**
     * Java serialization checks this value against the one stored in a stream, so it must match
     * for an earlier serialized row to be read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 0l is a long literal written with a lower-case L; the id starts at 0 rather than null.
     */
    private Long customerId = 0l;
    private Integer index = 0;
    /**
     * dob and lastDateService hold plain text, so any date formatting has to happen before they
     * are set.
     */
    private String dob = "";
    private String firstCust = "";
    private String mobileCust = "";
    private String classCust = "";
    private String lastDateService = "";
    /**
     * The counters and amounts are boxed types starting at zero, so a setter passing null replaces
     * the zero default and later unboxing would throw.
     */
    private Integer totalNumberOfVisit = 0;
    private Double lastServAmt = 0.0;
    private Double uptodateSpendings = 0.0;
    private Integer noOfDateUnReturn = 0;
    private String mainTechLastServ = "";
    private String status = "";
    private String supportTechLastServ = "";
    private String preference = "";
    private String remarks = "";
    private String bankStatus = "";

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getFirstCust() {
        return firstCust;
    }

    public void setFirstCust(String firstCust) {
        this.firstCust = firstCust;
    }

    public String getMobileCust() {
        return mobileCust;
    }

    public void setMobileCust(String mobileCust) {
        this.mobileCust = mobileCust;
    }

    public String getClassCust() {
        return classCust;
    }

    public void setClassCust(String classCust) {
        this.classCust = classCust;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getLastDateService() {
        return lastDateService;
    }

    public void setLastDateService(String lastDateService) {
        this.lastDateService = lastDateService;
    }

    public Integer getTotalNumberOfVisit() {
        return totalNumberOfVisit;
    }

    public void setTotalNumberOfVisit(Integer totalNumberOfVisit) {
        this.totalNumberOfVisit = totalNumberOfVisit;
    }

    public Double getLastServAmt() {
        return lastServAmt;
    }

    public void setLastServAmt(Double lastServAmt) {
        this.lastServAmt = lastServAmt;
    }

    public Double getUptodateSpendings() {
        return uptodateSpendings;
    }

    public void setUptodateSpendings(Double uptodateSpendings) {
        this.uptodateSpendings = uptodateSpendings;
    }

    public Integer getNoOfDateUnReturn() {
        return noOfDateUnReturn;
    }

    public void setNoOfDateUnReturn(Integer noOfDateUnReturn) {
        this.noOfDateUnReturn = noOfDateUnReturn;
    }

    public String getMainTechLastServ() {
        return mainTechLastServ;
    }

    public void setMainTechLastServ(String mainTechLastServ) {
        this.mainTechLastServ = mainTechLastServ;
    }

    public String getSupportTechLastServ() {
        return supportTechLastServ;
    }

    public void setSupportTechLastServ(String supportTechLastServ) {
        this.supportTechLastServ = supportTechLastServ;
    }

    public Long getCustomerId() {
        return customerId;
    }

    /**
     * Returns this so calls can be chained, as setBankStatus and setPreference also do; the
     * remaining setters return void and cannot be chained.
     */
    public CustomerDetail setCustomerId(Long customerId) {
        this.customerId = customerId;
        return this;
    }

    /**
     * Lists the fields in declaration order, but labels index as typeIndex and leaves out
     * preference and bankStatus, so those two values never show up in output built from it.
     */
    @Override
    public String toString() {
        return "CustomerDetail{" +
                "customerId=" + customerId +
                ", typeIndex=" + index +
                ", dob='" + dob + '\'' +
                ", firstCust='" + firstCust + '\'' +
                ", mobileCust='" + mobileCust + '\'' +
                ", classCust='" + classCust + '\'' +
                ", lastDateService='" + lastDateService + '\'' +
                ", totalNumberOfVisit=" + totalNumberOfVisit +
                ", lastServAmt=" + lastServAmt +
                ", uptodateSpendings=" + uptodateSpendings +
                ", noOfDateUnReturn=" + noOfDateUnReturn +
                ", mainTechLastServ='" + mainTechLastServ + '\'' +
                ", status='" + status + '\'' +
                ", supportTechLastServ='" + supportTechLastServ + '\'' +
                ", remarks='" + remarks + '\'' +
                '}';
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public CustomerDetail setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
        return this;
    }

    public String getPreference() {
        return preference;
    }

    public CustomerDetail setPreference(String preference) {
        this.preference = preference;
        return this;
    }
}
