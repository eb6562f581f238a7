/*
 * Holds the options of a history request: a start and end date, a cycle count, a flag for choosing
 * by cycle, and an update flag. All are exposed through plain getters and setters with no
 * validation.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Package-private, so only code in com.telrolio.app.model can use this type directly.
 */
class TechHistoryRequestDTO  implements Serializable {
    private Date startedDate;
    private Date endedDate;
    /**
     * A primitive int, so it reads 0 until set and can never be null.
     */
    private int numberOfCycle;
    /**
     * Starts false, so a new request does not use cycles until setEnableByCycle(true) is called.
     */
    private boolean enableByCycle = false;
    /**
     * A boxed Boolean with no initializer, so getUpdate returns null until setUpdate is called;
     * unboxing that null in a condition throws NullPointerException.
     */
    private Boolean isUpdate;

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Date getEndedDate() {
        return endedDate;
    }

    public void setEndedDate(Date endedDate) {
        this.endedDate = endedDate;
    }

    public int getNumberOfCycle() {
        return numberOfCycle;
    }

    public void setNumberOfCycle(int numberOfCycle) {
        this.numberOfCycle = numberOfCycle;
    }

    public Boolean getUpdate() {
        return isUpdate;
    }

    public void setUpdate(Boolean update) {
        isUpdate = update;
    }

    public boolean isEnableByCycle() {
        return enableByCycle;
    }

    public void setEnableByCycle(boolean enableByCycle) {
        this.enableByCycle = enableByCycle;
    }
}
