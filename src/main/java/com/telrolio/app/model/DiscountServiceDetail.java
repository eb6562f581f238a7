/*
 * Pairs a service and a service category with a discount amount, a discount percent and an
 * onChanged flag, as a serializable bean. The amount and the percent are stored separately, and
 * nothing here computes one from the other.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class DiscountServiceDetail implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private Long id;
  
  private Service serviceDTO;
  
  /**
   * Held as a primitive double but exposed as Double, so it is never null inside the object.
   */
  private double discount = 0.0D;
  
  private double discountPercent = 0.0D;
  
  private ServiceCategory category;
  
  private boolean onChanged = false;
  
  public double getDiscountPercent() {
    return this.discountPercent;
  }
  
  public void setDiscountPercent(double discountPercent) {
    this.discountPercent = discountPercent;
  }
  
  /**
   * Boxes the value on every call, so compare results with equals, not ==.
   */
  public Double getDiscount() {
    return Double.valueOf(this.discount);
  }
  
  public void setDiscount(Double discount) {
    // Unboxes the argument; a null throws NullPointerException and leaves the previous discount
    // unchanged.
    this.discount = discount.doubleValue();
  }
  
  public Long getId() {
    return this.id;
  }
  
  public void setId(Long id) {
    this.id = id;
  }
  
  public Service getServiceDTO() {
    return this.serviceDTO;
  }
  
  public void setServiceDTO(Service serviceDTO) {
    this.serviceDTO = serviceDTO;
  }
  
  public ServiceCategory getCategory() {
    return this.category;
  }
  
  public void setCategory(ServiceCategory category) {
    this.category = category;
  }
  
  public boolean isOnChanged() {
    return this.onChanged;
  }
  
  public void setOnChanged(boolean onChanged) {
    this.onChanged = onChanged;
  }
}
