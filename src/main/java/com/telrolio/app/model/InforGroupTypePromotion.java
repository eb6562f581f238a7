/*
 * Carries aggregate usage figures for a promotion group: an item count, totals for the last usage,
 * the last five usages and all usage, and an average beside each total.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any field change
 * alters it.
 */
public class InforGroupTypePromotion  implements Serializable{
	private Integer totalItem = 0;
	private Double totalLastUsaged = 0.0d;
	/**
	 * The averages are stored, not computed: setting a total or totalItem leaves them untouched,
	 * so callers must divide and set them, e.g. a total of 30.0 over 3 items gives 10.0.
	 */
	private Double lastUsagedAvg= 0.0d;
	private Double totalLast5Usaged = 0.0d;
	private Double last5UsagedAvg = 0.0d;
	private Double totalUsaged = 0.0d;
	private Double usagedAvg = 0.0d;
	
	public InforGroupTypePromotion() {
		
	}
	
	public Integer getTotalItem() {
		return totalItem;
	}
	public void setTotalItem(Integer totalItem) {
		this.totalItem = totalItem;
	}
	public Double getTotalLastUsaged() {
		return totalLastUsaged;
	}
	public void setTotalLastUsaged(Double totalLastUsaged) {
		this.totalLastUsaged = totalLastUsaged;
	}
	public Double getTotalLast5Usaged() {
		return totalLast5Usaged;
	}
	public void setTotalLast5Usaged(Double totalLast5Usaged) {
		this.totalLast5Usaged = totalLast5Usaged;
	}
	public Double getLastUsagedAvg() {
		return lastUsagedAvg;
	}
	public void setLastUsagedAvg(Double lastUsagedAvg) {
		this.lastUsagedAvg = lastUsagedAvg;
	}
	public Double getLast5UsagedAvg() {
		return last5UsagedAvg;
	}
	public void setLast5UsagedAvg(Double last5UsagedAvg) {
		this.last5UsagedAvg = last5UsagedAvg;
	}
	public Double getTotalUsaged() {
		return totalUsaged;
	}
	public void setTotalUsaged(Double totalUsaged) {
		this.totalUsaged = totalUsaged;
	}
	public Double getUsagedAvg() {
		return usagedAvg;
	}
	public void setUsagedAvg(Double usagedAvg) {
		this.usagedAvg = usagedAvg;
	}
	
	
	@Override
	public String toString() {
		return "InforGroupTypePromotion [totalItem=" + totalItem + ", totalLastUsaged=" + totalLastUsaged
				+ ", lastUsagedAvg=" + lastUsagedAvg + ", totalLast5Usaged=" + totalLast5Usaged + ", last5UsagedAvg="
				+ last5UsagedAvg + ", totalUsaged=" + totalUsaged + ", usagedAvg=" + usagedAvg + "]";
	}

	
	
}
