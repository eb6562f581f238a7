/*
 * Holds an hour range as two 24-hour clock values and formats it in two ways.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class HourRange implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * default range, 24-hour clock (from 9 to 21)
	 */
	private int fromHour = 9;
	private int toHour = 21;

	public int getFromHour() {
		return fromHour;
	}

	public void setFromHour(int fromHour) {
		this.fromHour = fromHour;
	}

	public int getToHour() {
		return toHour;
	}

	public void setToHour(int toHour) {
		this.toHour = toHour;
	}

	@Override
	public String toString() {
		// Maps 0 to 12 AM and 12 to 12 PM, shows 1 to 11 as AM, and shows other hours as the hour
		// minus 12 with PM; the defaults 9 and 21 give 9 AM - 9 PM.
		return String.format("%s - %s",
				this.fromHour == 0 ? "12 AM" : this.fromHour == 12 ? "12 PM" : this.fromHour < 12 ? this.fromHour+" AM" : String.valueOf(this.fromHour-12)+" PM",
				this.toHour == 0 ? "12 AM" : this.toHour == 12 ? "12 PM" : this.toHour < 12 ? this.toHour+" AM" : String.valueOf(this.toHour-12)+" PM");
	}

	public String toString2() {
		// Drops the AM/PM marker: 9 and 21 give 9 - 9, and 0 stays 0.
		return String.format("%s - %s",
				this.fromHour > 12 ? this.fromHour-12 : this.fromHour,
				this.toHour > 12 ?  this.toHour-12 : this.toHour);
	}
}
