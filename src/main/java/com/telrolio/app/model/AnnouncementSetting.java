/*
 * Serializable announcement settings keyed by id and posId: a duration plus four text entries,
 * reached through get/set pairs.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class AnnouncementSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * posId starts at 0 and the texts at an empty string, so an unsaved setting holds no nulls
	 * except id.
	 */
	private Long posId = 0L;

	/**
	 * A new setting carries 10 until a caller sets another value; the unit is not fixed here.
	 */
	private Integer announceDuration = 10;

	private String availableTech = "";

	private String busyUnknown = "";

	private String busyAvailEst = "";

	private String appointmentSalon = "";

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Unlike the other setters, this returns this for chaining, as in new
	 * AnnouncementSetting().setId(5L).
	 */
	public AnnouncementSetting setId(Long id) {
		this.id = id;
		return this;
	}

	public Integer getAnnounceDuration() {
		return announceDuration;
	}

	public void setAnnounceDuration(Integer announceDuration) {
		this.announceDuration = announceDuration;
	}

	public String getAvailableTech() {
		return availableTech;
	}

	public void setAvailableTech(String availableTech) {
		this.availableTech = availableTech;
	}

	public String getBusyUnknown() {
		return busyUnknown;
	}

	public void setBusyUnknown(String busyUnknown) {
		this.busyUnknown = busyUnknown;
	}

	public String getBusyAvailEst() {
		return busyAvailEst;
	}

	public void setBusyAvailEst(String busyAvailEst) {
		this.busyAvailEst = busyAvailEst;
	}

	public String getAppointmentSalon() {
		return appointmentSalon;
	}

	public void setAppointmentSalon(String appointmentSalon) {
		this.appointmentSalon = appointmentSalon;

	}

}
