/*
 * Describes a purchasable SMS package by id, name, fee and message count. It has getters only, so
 * its values arrive through deserialization or reflection, and any of them may be null.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * An SMS package that can be bought.
 */
public class SMSPackageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Double fee;
    private Integer totalMessage;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getFee() {
        return fee;
    }

    public Integer getTotalMessage() {
        return totalMessage;
    }
}
