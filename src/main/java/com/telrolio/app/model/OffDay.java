/*
 * Serializable record of one day string, a block flag that starts false, and a list of OpenHours
 * ranges.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OffDay implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dayBlock;

    private boolean block = false;

    private List<OpenHours> ranges;

    public OffDay() {
        super();
        // Only this constructor creates a list; the other constructor and setRanges keep the
        // reference they are given, which may be null.
        this.ranges = new ArrayList<OpenHours>();
    }

    public OffDay(String dayBlock, boolean block, List<OpenHours> ranges) {
        super();
        this.dayBlock = dayBlock;
        this.block = block;
        this.ranges = ranges;
    }

    public String getDayBlock() {
        return dayBlock;
    }

    public void setDayBlock(String dayBlock) {
        this.dayBlock = dayBlock;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public List<OpenHours> getRanges() {
        return ranges;
    }

    public void setRanges(List<OpenHours> ranges) {
        this.ranges = ranges;
    }

}
