/*
 * Serializable data object for one service inside a combo. It carries links to the combo and the
 * service, prices, a discount, a deduction, a turn count, a category and a deleted flag.
 * ComboServiceDetailModel sends and reads it as JSON, and ComboServiceModel filters it on its
 * deleted flag.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class ComboServiceDetail implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private ComboService comboServiceDTO;

    private Service serviceDTO;

    /**
     * salePrice, originalSalePrice and discount start at zero and deleted starts at false, so a
     * new instance counts as live. numOfTurn, deduction and the linked objects start as null.
     */
    private Double salePrice = 0d;

    private Double originalSalePrice = 0d;

    private Boolean deleted = false;

    /**
     * Gson maps JSON by field name, so the key is numOfTurn even though the accessors say
     * NumberOfTurn.
     */
    private Double numOfTurn;

    private ServiceCategory category;

    private Double deduction;

    private Double discount = 0d;

    /**
     * Primitive, so it is never null and defaults to false. It is not transient, so Gson writes it
     * into the JSON like the other fields.
     */
    private boolean onChanged = false;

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

    public ComboService getComboServiceDTO() {
        return comboServiceDTO;
    }

    public void setComboServiceDTO(ComboService comboServiceDTO) {
        this.comboServiceDTO = comboServiceDTO;
    }

    public Service getServiceDTO() {
        return serviceDTO;
    }

    public void setServiceDTO(Service serviceDTO) {
        this.serviceDTO = serviceDTO;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Double getOriginalSalePrice() {
        return originalSalePrice;
    }

    public void setOriginalSalePrice(Double originalSalePrice) {
        this.originalSalePrice = originalSalePrice;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Double getNumberOfTurn() {
        return numOfTurn;
    }

    public void setNumberOfTurn(Double numOfTurn) {
        this.numOfTurn = numOfTurn;
    }

    public ServiceCategory getCategory() {
        return category;
    }

    public void setCategory(ServiceCategory category) {
        this.category = category;
    }

    public Double getDeduction() {
        return deduction;
    }

    public void setDeduction(Double deduction) {
        this.deduction = deduction;
    }

    public boolean isOnChanged() {
        return onChanged;
    }

    public void setOnChanged(boolean onChanged) {
        this.onChanged = onChanged;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
