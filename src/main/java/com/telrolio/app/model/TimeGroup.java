/*
 * Holds two lists of hour and minute strings; the constructor creates both empty, so the getters
 * return null only after a setter has been passed null.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class TimeGroup implements Serializable {

	private List<String> hoursAvail;
	private List<String> minutesAvail;
	
	public TimeGroup(){
		this.hoursAvail = new ArrayList<String>();
		this.minutesAvail = new ArrayList<String>();
	}
	
	public List<String> getHoursAvail() {
		return hoursAvail;
	}

	public void setHoursAvail(List<String> hoursAvail) {
		this.hoursAvail = hoursAvail;
	}

	public List<String> getMinutesAvail() {
		return minutesAvail;
	}

	public void setMinutesAvail(List<String> minutesAvail) {
		this.minutesAvail = minutesAvail;
	}
	
}
