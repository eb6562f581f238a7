package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A type of service (for turns, discounts and tech assignment). A negative id marks a type as chosen.
 */
public class ServiceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Double discount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
