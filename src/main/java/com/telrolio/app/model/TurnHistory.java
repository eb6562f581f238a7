/*
 * Records one change of a turn value as its previous value, new value and date; all three are
 * boxed with no initializer, so each is null until set.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

public class TurnHistory implements Serializable{
	private static final long serialVersionUID = 1L;
	private Double oldTurn;
	private Double turn;
	private Date date;
	public Double getOldTurn() {
		return oldTurn;
	}
	public void setOldTurn(Double oldTurn) {
		this.oldTurn = oldTurn;
	}
	public Double getTurn() {
		return turn;
	}
	public void setTurn(Double turn) {
		this.turn = turn;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
