/*
 * Describes a membership package with a name, code, owning POS id, price, promotional points and
 * money, plus creation and modification audit fields. Every setter returns this, so a package can
 * be built in one chained expression such as new MembershipPackage().setName(n).setCode(c).
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class MembershipPackage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Object fields start null while promoPoint and promoMoney start at 0, so an unset price is
     * null but an unset promotion is zero.
     */
    private Long id;
    private String name;
    private String code;
    private Long posId;
    private Double pricingAmount;
    private int promoPoint;
    private double promoMoney;

    private String createdBy;
    /**
     * The audit Date fields store the caller's Date object as given, so later changes to that
     * object show through the getters.
     */
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;

    public Long getId() {
        return id;
    }

    /**
     * Each fluent setter stores its argument unchecked, null included, and returns the same
     * instance rather than a copy.
     */
    public MembershipPackage setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public MembershipPackage setName(String name) {
        this.name = name;
        return this;
    }

    public String getCode() {
        return code;
    }

    public MembershipPackage setCode(String code) {
        this.code = code;
        return this;
    }

    public Long getPosId() {
        return posId;
    }

    public MembershipPackage setPosId(Long posId) {
        this.posId = posId;
        return this;
    }

    public Double getPricingAmount() {
        return pricingAmount;
    }

    public MembershipPackage setPricingAmount(Double pricingAmount) {
        this.pricingAmount = pricingAmount;
        return this;
    }

    public int getPromoPoint() {
        return promoPoint;
    }

    public MembershipPackage setPromoPoint(int promoPoint) {
        this.promoPoint = promoPoint;
        return this;
    }

    public double getPromoMoney() {
        return promoMoney;
    }

    public MembershipPackage setPromoMoney(double promoMoney) {
        this.promoMoney = promoMoney;
        return this;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public MembershipPackage setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public MembershipPackage setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public MembershipPackage setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
        return this;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public MembershipPackage setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
        return this;
    }
}
