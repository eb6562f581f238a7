/*
 * Serializable pair of a total and its detail bills; both start non-null, at 0.0 and an empty
 * list.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtraChargeReportDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double extraChargeSum = 0.0;

    private List<Bill> details = new ArrayList<>();

    public Double getExtraChargeSum() {
        return extraChargeSum;
    }

    public void setExtraChargeSum(Double extraChargeSum) {
        this.extraChargeSum = extraChargeSum;
    }

    public List<Bill> getDetails() {
        return details;
    }

    /**
     * Stores the given list itself, so passing null or a shared list replaces the empty default.
     */
    public void setDetails(List<Bill> details) {
        this.details = details;
    }

}
