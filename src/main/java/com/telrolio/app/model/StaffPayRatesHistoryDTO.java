package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The pay rate that applied to a time log report.
 */
public class StaffPayRatesHistoryDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double payRates;

    public Double getPayRates() {
        return payRates;
    }
}
