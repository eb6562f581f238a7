/*
 * Holds an id and amount pair with plain accessors; both are boxed, so each is null until its
 * setter runs, and neither is range-checked.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The sale amount that counts for id turns.
 */
public class TurnValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Double amount;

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
}
