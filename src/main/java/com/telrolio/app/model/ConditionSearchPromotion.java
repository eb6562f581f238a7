/*
 * Holds the criteria for a promotion search in one mutable bean. Callers fill the fields they need
 * through setters, and readers get them back through the getters. Every field starts null except
 * mainTech, and toString prints all nine fields, showing null for any that were never set.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.UnitUnReturned;

public class ConditionSearchPromotion {
    /**
     * This field is boxed like the others except mainTech, so a criterion that is never set stays
     * null, and unboxing it into a primitive throws NullPointerException.
     */
    private Integer numberOfVisited;

    private Integer numberOfMonth;
    private Long techId;

    /**
     * This is a primitive int with a default of 1, unlike the boxed fields. It can never be null
     * and reads 1 until setMainTech changes it.
     */
    private int mainTech = 1;

    private UnitUnReturned unit;
    private Integer valueUnReturned;
    private Double valueSpecial;
    private Integer typeGroup;
    private Long posId;

    public Integer getNumberOfVisited() {
        return numberOfVisited;
    }

    public void setNumberOfVisited(Integer numberOfVisited) {
        this.numberOfVisited = numberOfVisited;
    }

    public Integer getNumberOfMonth() {
        return numberOfMonth;
    }

    public void setNumberOfMonth(Integer numberOfMonth) {
        this.numberOfMonth = numberOfMonth;
    }

    public Long getTechId() {
        return techId;
    }

    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public UnitUnReturned getUnit() {
        return unit;
    }

    public void setUnit(UnitUnReturned unit) {
        this.unit = unit;
    }

    public Integer getValueUnReturned() {
        return valueUnReturned;
    }

    public void setValueUnReturned(Integer valueUnReturned) {
        this.valueUnReturned = valueUnReturned;
    }

    public Double getValueSpecial() {
        return valueSpecial;
    }

    public void setValueSpecial(Double valueSpecial) {
        this.valueSpecial = valueSpecial;
    }

    public Integer getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(Integer typeGroup) {
        this.typeGroup = typeGroup;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public int getMainTech() {
        return mainTech;
    }

    public void setMainTech(int mainTech) {
        this.mainTech = mainTech;
    }

    @Override
    public String toString() {
        // Boxed fields left unset print as null here, for example numberOfMonth=null.
        return "ConditionSearchPromotion{" +
                "numberOfVisited=" + numberOfVisited +
                ", numberOfMonth=" + numberOfMonth +
                ", techId=" + techId +
                ", mainTech=" + mainTech +
                ", unit=" + unit +
                ", valueUnReturned=" + valueUnReturned +
                ", valueSpecial=" + valueSpecial +
                ", typeGroup=" + typeGroup +
                ", posId=" + posId +
                '}';
    }
}
