/*
 * Pairs a charge amount with its bonus percent through plain getters and setters, with no lookup
 * or calculation of its own.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A membership charge amount and the bonus percent given up to it.
 */
public class BonusRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Double amount;
    /**
     * Boxed, so it is null until set, and unboxing it before then throws.
     */
    private Double bonusPercent;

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

    public Double getBonusPercent() {
        return bonusPercent;
    }

    public void setBonusPercent(Double bonusPercent) {
        this.bonusPercent = bonusPercent;
    }
}
