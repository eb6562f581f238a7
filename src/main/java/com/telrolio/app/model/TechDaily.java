/*
 * Holds a mutable, serializable snapshot of one technician's day: turn count and order, running
 * total and tip, availability times, per-category counters, and lists of turn history,
 * appointments, turn-tracked customers and queued customers. Numeric values start at zero, most
 * flags start at false and the lists start empty; the date and clock-in setters and the
 * turn-history getter treat null in their own way.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechDaily implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long techId;
    private Long posId;
    private Date date;
    private Date fromDate;
    private Date toDate;
    /**
     * Turn, total and tip start at 0.0, but amountForLastTurn and amountForCurrentTurn have no
     * initializer and stay null until set.
     */
    private Double turn = 0.0;
    private Integer turnOrder = 0;
    private Double total = 0.0;
    private Date clockin;
    private Double tip = 0.0;
    /**
     * busy is the only Boolean without an initializer, so it reads null until set, unlike isSync,
     * fromOffline and active, which start false.
     */
    private Boolean busy;
    private Date timeAvailable;
    private Date estTimeAvailable;
    private Date prevTimeAvailable;
    private Double amountForLastTurn;
    private Double amountForCurrentTurn;
    /**
     * The counters are primitive ints. Their setters take Integer, so passing null throws
     * NullPointerException during unboxing, and their getters hand back boxed values.
     */
    private int totalTrans = 0;
    private int totalAppt = 0;
    private int totalGel = 0;
    private int totalMani = 0;
    private int totalServices = 0;
    private List<TurnHistory> turnHistoryList = new ArrayList<>();
    private List<Order> appointments = new ArrayList<>();
    private List<Customer> turnTrackers = new ArrayList<>();
    private List<Customer> queued = new ArrayList<>();

    private Boolean isSync = false;
    private Boolean fromOffline = false;

    private Boolean active = false;

    public Date getPrevTimeAvailable() {
		return prevTimeAvailable;
	}

	public void setPrevTimeAvailable(Date prevTimeAvailable) {
		this.prevTimeAvailable = prevTimeAvailable;
	}

	public List<Customer> getQueued() {
        return queued;
    }

    /**
     * Stores the caller's list reference as given, so later changes on either side are shared; the
     * same holds for the appointments and turn-tracker setters.
     */
    public void setQueued(List<Customer> queued) {
        this.queued = queued;
    }

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTechId() {
		return techId;
	}

	public void setTechId(Long techId) {
		this.techId = techId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// Null is replaced with the current time, so after any setDate call the date is non-null;
		// before the first call it is still null.
		this.date = date == null? new Date() : date;
	}

	public Double getTurn() {
		return turn;
	}

	public void setTurn(Double turn) {
		this.turn = turn;
	}

	public Integer getTurnOrder() {
		return turnOrder;
	}

	public void setTurnOrder(Integer turnOrder) {
		this.turnOrder = turnOrder;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Date getClockin() {
		return clockin;
	}

	public void setClockin(Date clockin) {
		// A null argument is ignored and keeps the earlier clock-in, so this setter can never
		// clear the value once it is set.
		if (clockin == null) return;
		this.clockin = clockin;
	}

	public Double getTip() {
		return tip;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}

	public Boolean getBusy() {
		return busy;
	}

	public void setBusy(Boolean busy) {
		this.busy = busy;
	}

	public Date getTimeAvailable() {
		return timeAvailable;
	}

	public void setTimeAvailable(Date timeAvailable) {
		this.timeAvailable = timeAvailable;
	}

	public Double getAmountForLastTurn() {
		return amountForLastTurn;
	}

	public void setAmountForLastTurn(Double amountForLastTurn) {
		this.amountForLastTurn = amountForLastTurn;
	}

	public Double getAmountForCurrentTurn() {
		return amountForCurrentTurn;
	}

	public void setAmountForCurrentTurn(Double amountForCurrentTurn) {
		this.amountForCurrentTurn = amountForCurrentTurn;
	}

	public Boolean getSync() {
		return isSync;
	}

	/**
	 * Returns this so the sync flag can be set inside a chained expression.
	 */
	public TechDaily setSync(Boolean isSync) {
		this.isSync = isSync;
		return this;
	}

	public Integer getTotalTrans() {
		return totalTrans;
	}

	/**
	 * The setter takes Integer for an int field, so unboxing happens here; totalAppt, totalGel and
	 * totalMani follow the same rule.
	 */
	public void setTotalTrans(Integer integer) {
		totalTrans = integer;
	}

	public Integer getTotalAppt() {
		return totalAppt;
	}

	public void setTotalAppt(Integer integer) {
		totalAppt = integer;
	}

	public Integer getTotalGel() {
		return totalGel;
	}

	public void setTotalGel(Integer integer) {
		totalGel = integer;
	}

	public Integer getTotalMani() {
		return totalMani;
	}

	public void setTotalMani(Integer integer) {
		totalMani = integer;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	@Override
	public String toString() {
		// Lists scalar fields only; fromDate, toDate, prevTimeAvailable, totalServices and the
		// four lists are not included.
		return "TechDaily{" +
			"id=" + id +
			", techId=" + techId +
			", posId=" + posId +
			", date=" + date +
			", turn=" + turn +
			", turnOrder=" + turnOrder +
			", total=" + total +
			", clockin=" + clockin +
			", tip=" + tip +
			", busy=" + busy +
			", timeAvailable=" + timeAvailable +
			", estTimeAvailable=" + estTimeAvailable +
			", amountForLastTurn=" + amountForLastTurn +
			", amountForCurrentTurn=" + amountForCurrentTurn +
			", totalTrans=" + totalTrans +
			", totalAppt=" + totalAppt +
			", totalGel=" + totalGel +
			", totalMani=" + totalMani +
			", isSync=" + isSync +
			", fromOffline=" + fromOffline +
			", active=" + active +
			'}';
	}

	public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Date getEstTimeAvailable() {
        return estTimeAvailable;
    }

    public void setEstTimeAvailable(Date estTimeAvailable) { this.estTimeAvailable = estTimeAvailable; }

    /**
     * fromOffline has a setter but no getter in this class, so toString is the only place here
     * that reads it.
     */
    public void setFromOffline(Boolean fromOffline) { this.fromOffline = fromOffline; }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public List<Order> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Order> appointments) {
        this.appointments = appointments;
    }

    public List<Customer> getTurnTrackers() {
        return turnTrackers;
    }

    public void setTurnTrackers(List<Customer> turnTrackers) {
        this.turnTrackers = turnTrackers;
    }

    public int getTotalServices() { return totalServices; }

    public void setTotalServices(int totalServices) { this.totalServices = totalServices; }

    public List<TurnHistory> getTurnHistoryList() {
        // The list is re-created lazily because setTurnHistoryList may store null, so callers
        // always receive a list they can add to.
        if (this.turnHistoryList == null) this.turnHistoryList = new ArrayList<>();
        return turnHistoryList;
    }

    public void setTurnHistoryList(List<TurnHistory> turnHistoryList) {
        this.turnHistoryList = turnHistoryList;
    }
}
