/*
 * Pairs an amount limit with a fee through plain getters and setters. The class itself does not
 * choose which range applies.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A fee (or deduction) charged on amounts up to amount.
 */
public class FeeRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Double amount;
    /**
     * Boxed, so it is null until set.
     */
    private Double fee;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getFee() {
        return fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }
}
