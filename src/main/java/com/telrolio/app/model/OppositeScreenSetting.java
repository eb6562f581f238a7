/*
 * Serializable set of display options tied to a machine id. It holds on/off flags, each with
 * duration values declared beside it, plus a slide count and slide duration, an active duration
 * and a drink-menu flag. The constructor gives every option a false or zero value and leaves only
 * id null. toString lists all twelve fields in declaration order.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class OppositeScreenSetting implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The only field the constructor leaves null.
	 */
	private Long id;

	/**
	 * Boxed Boolean: setters accept null, so unboxing this or the other flags can throw a
	 * NullPointerException after a null was set.
	 */
	private Boolean newNumber;

	/**
	 * Durations are stored as plain integers; this class sets no unit or range, and 0 is the
	 * default.
	 */
	private Integer durationNewCustomer;

	private Boolean allNumber;

	private Integer durationAllCustomer;

	private Integer durationNextService;

	
	private Boolean salonAds;

	/**
	 * Slide count and slide duration are separate integers; nothing here ties one to the other.
	 */
	private Integer numberOfSlide; 

	private Integer durationOfSlide;
	
	private Integer durationOfActive;
	
	private Boolean drinkMenu;
	
	/**
	 * Defaults to 0L rather than null.
	 */
	private Long posMachineId;

	public OppositeScreenSetting() {
		super();
		this.newNumber = false;
		this.durationNewCustomer = 0;
		this.allNumber = false;
		this.durationAllCustomer = 0;
		this.durationNextService = 0;
		this.salonAds = false;
		this.numberOfSlide = 0; 
		this.durationOfSlide = 0;
		this.durationOfActive = 0;
		this.drinkMenu = false;
		this.posMachineId = 0l;
	}

	

	public Long getId() {
		return id;
	}



	public void setId(Long id) {
		this.id = id;
	}



	public Boolean getNewNumber() {
		return newNumber;
	}

	public void setNewNumber(Boolean newNumber) {
		this.newNumber = newNumber;
	}

	public Integer getDurationNewCustomer() {
		return durationNewCustomer;
	}

	public void setDurationNewCustomer(Integer durationNewCustomer) {
		this.durationNewCustomer = durationNewCustomer;
	}

	public Boolean getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(Boolean allNumber) {
		this.allNumber = allNumber;
	}

	public Integer getDurationNextService() {
		return durationNextService;
	}

	public void setDurationNextService(Integer durationNextService) {
		this.durationNextService = durationNextService;
	}

	public Boolean getSalonAds() {
		return salonAds;
	}

	public void setSalonAds(Boolean salonAds) {
		this.salonAds = salonAds;
	}

	public Integer getNumberOfSlide() {
		return numberOfSlide;
	}

	public void setNumberOfSlide(Integer numberOfSlide) {
		this.numberOfSlide = numberOfSlide;
	}

	public Integer getDurationOfSlide() {
		return durationOfSlide;
	}

	public void setDurationOfSlide(Integer durationOfSlide) {
		this.durationOfSlide = durationOfSlide;
	}

	public Integer getDurationOfActive() {
		return durationOfActive;
	}

	public void setDurationOfActive(Integer durationOfActive) {
		this.durationOfActive = durationOfActive;
	}

	public Boolean getDrinkMenu() {
		return drinkMenu;
	}

	public void setDrinkMenu(Boolean drinkMenu) {
		this.drinkMenu = drinkMenu;
	}

	public Long getPosMachineId() {
		return posMachineId;
	}

	public void setPosMachineId(Long posMachineId) {
		this.posMachineId = posMachineId;
	}
	public Integer getDurationAllCustomer() {
		return durationAllCustomer;
	}

	public void setDurationAllCustomer(Integer durationAllCustomer) {
		this.durationAllCustomer = durationAllCustomer;
	}
	

	/**
	 * Output begins with the label OppositeScreenSettingDTO, not this class's name, followed by
	 * each field as name=value.
	 */
	@Override
	public String toString() {
		return "OppositeScreenSettingDTO [id=" + id + ", newNumber=" + newNumber + ", durationNewCustomer="
				+ durationNewCustomer + ", allNumber=" + allNumber + ", durationAllCustomer="
				+ durationAllCustomer + ", durationNextService=" + durationNextService
				+ ", salonAds=" + salonAds + ", numberOfSlide=" + numberOfSlide + ", durationOfSlide="
				+ durationOfSlide + ", durationOfActive=" + durationOfActive + ", drinkMenu=" + drinkMenu
				+ ", posMachineId=" + posMachineId + "]";
	}

}
