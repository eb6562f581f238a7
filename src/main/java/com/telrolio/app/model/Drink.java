/*
 * Holds one drink with its sale price, its category both by id and by name, and a soft-delete
 * flag. id can only be read and posId can only be written, while every other field has a getter
 * and a setter.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A drink a customer can choose, in a drink category.
 */
public class Drink implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long categoryId;
    private String categoryName;
    private String name;
    private String description;
    /**
     * Boxed, so the price is null until set, and unboxing it before then throws.
     */
    private Double salePrice;
    /**
     * setPosId stores it, but no method here reads it back.
     */
    private Long posId;
    private Boolean deleted;

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
