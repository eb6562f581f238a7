/*
 * Describes a combo of services sold at one salePrice. It holds its detail rows in
 * comboServieDetails, along with a posId link and a soft-delete flag.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A combo of services sold at one price.
 */
public class ComboService implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read-only: there is no setter, so it is null on a newly built object.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Boxed, and null until set.
     */
    private Double salePrice;
    private Long posId;
    private Boolean deleted;
    /**
     * The getter returns, and the setter keeps, the very list passed in, so edits through either
     * reference show up in the other.
     */
    private List<ComboServiceDetail> comboServieDetails;

    public Long getId() {
        return id;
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

    public Long getPosId() {
        return posId;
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

    public List<ComboServiceDetail> getComboServieDetails() {
        return comboServieDetails;
    }

    public void setComboServieDetails(List<ComboServiceDetail> comboServieDetails) {
        this.comboServieDetails = comboServieDetails;
    }
}
