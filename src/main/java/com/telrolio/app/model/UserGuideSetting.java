/*
 * Carries one string per app area, such as membership, gift card, appointment, promotions and
 * settings, plus an id and a version, as a serializable bean. Every string starts as the empty
 * string and id as 0L, so a fresh instance returns no null from any getter until a setter stores
 * null. Two setters, setPromoGenCode and setAnnouncement, return this so they can be chained;
 * every other setter returns void.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class UserGuideSetting implements Serializable{
	/**
	 * Fixed at 1L, so streams written before a field was added still deserialize. The added field
	 * then gets its Java default (null for a String) rather than "", because field initializers of
	 * this class do not run during deserialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0L rather than null, so a fresh instance can have getId unboxed without a null
	 * check.
	 */
	private Long id = 0L;
	
	/**
	 * Like every string field below, it defaults to "" and is stored and returned unchanged. No
	 * accessor here trims, parses or validates it.
	 */
	private String version = "";
    private String membership = ""; 
    private String guestList = ""; 
	private String clockInTurnTracker = ""; 
	private String giftCard = ""; 
	private String customerReceipt = ""; 
	private String appointment = ""; 
	private String announcement = "";
	private String promotion = ""; 
	private String customerDisplay = ""; 
	private String commission = ""; 
	private String dayEndProcess = ""; 
	private String weekEndProcess = ""; 
	private String profile = ""; 
	/**
	 * The promo* fields are separate from promotion; setting one does not touch the others.
	 */
	private String promoIndividual = ""; 
	private String promoSpecial = ""; 
	private String promoNew = ""; 
	private String promoRoyal = ""; 
	private String promoVip = ""; 
	private String promoTech = ""; 
	private String promoGenCode = ""; 
	private String settingOther = ""; 
	private String settingMISC = "";
	private String pmtIntegration = "";
	private String tablet = "";
	private String register = "";
	private String survey = "";
	
	public Long getId() {
		return id;
	}
	/**
	 * Accepts null, which replaces the 0L default; a caller that then unboxes getId gets a
	 * NullPointerException.
	 */
	public void setId(Long id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	/**
	 * Accepts null as well, which replaces the "" default; the same holds for every string setter
	 * in this class.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	public String getMembership() {
		return membership;
	}
	public void setMembership(String membership) {
		this.membership = membership;
	}
	public String getGuestList() {
		return guestList;
	}
	public void setGuestList(String guestList) {
		this.guestList = guestList;
	}
	public String getClockInTurnTracker() {
		return clockInTurnTracker;
	}
	public void setClockInTurnTracker(String clockInTurnTracker) {
		this.clockInTurnTracker = clockInTurnTracker;
	}
	public String getGiftCard() {
		return giftCard;
	}
	public void setGiftCard(String giftCard) {
		this.giftCard = giftCard;
	}
	public String getCustomerReceipt() {
		return customerReceipt;
	}
	public void setCustomerReceipt(String customerReceipt) {
		this.customerReceipt = customerReceipt;
	}
	public String getAppointment() {
		return appointment;
	}
	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public String getCustomerDisplay() {
		return customerDisplay;
	}
	public void setCustomerDisplay(String customerDisplay) {
		this.customerDisplay = customerDisplay;
	}
	public String getCommission() {
		return commission;
	}
	public void setCommission(String commission) {
		this.commission = commission;
	}
	public String getDayEndProcess() {
		return dayEndProcess;
	}
	public void setDayEndProcess(String dayEndProcess) {
		this.dayEndProcess = dayEndProcess;
	}
	public String getWeekEndProcess() {
		return weekEndProcess;
	}
	public void setWeekEndProcess(String weekEndProcess) {
		this.weekEndProcess = weekEndProcess;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getPromoIndividual() {
		return promoIndividual;
	}
	public void setPromoIndividual(String promoIndividual) {
		this.promoIndividual = promoIndividual;
	}
	public String getPromoSpecial() {
		return promoSpecial;
	}
	public void setPromoSpecial(String promoSpecial) {
		this.promoSpecial = promoSpecial;
	}
	public String getPromoNew() {
		return promoNew;
	}
	public void setPromoNew(String promoNew) {
		this.promoNew = promoNew;
	}
	public String getPromoRoyal() {
		return promoRoyal;
	}
	public void setPromoRoyal(String promoRoyal) {
		this.promoRoyal = promoRoyal;
	}
	public String getPromoVip() {
		return promoVip;
	}
	public void setPromoVip(String promoVip) {
		this.promoVip = promoVip;
	}
	public String getPromoTech() {
		return promoTech;
	}
	public void setPromoTech(String promoTech) {
		this.promoTech = promoTech;
	}
	public String getSettingOther() {
		return settingOther;
	}
	public void setSettingOther(String settingOther) {
		this.settingOther = settingOther;
	}
	public String getPromoGenCode() {
		return promoGenCode;
	}
	/**
	 * Returns this, unlike most setters here, so calls can chain, e.g. new
	 * UserGuideSetting().setPromoGenCode(a).setAnnouncement(b).
	 */
	public UserGuideSetting setPromoGenCode(String promoGenCode) {
		this.promoGenCode = promoGenCode;
		return this;
	}
	public String getPmtIntegration() {
		return pmtIntegration;
	}
	public void setPmtIntegration(String pmtIntegration) {
		this.pmtIntegration = pmtIntegration;
	}
	public String getSettingMISC() {
		return settingMISC;
	}
	public void setSettingMISC(String settingMISC) {
		this.settingMISC = settingMISC;
	}
	public String getAnnouncement() {
		return announcement;
	}
	/**
	 * The second setter that returns this; a chain can start here or at setPromoGenCode, but any
	 * void setter ends it.
	 */
	public UserGuideSetting setAnnouncement(String announcement) {
		this.announcement = announcement;
		return this;
	}
	public String getTablet() {
		return tablet;
	}
	public void setTablet(String tablet) {
		this.tablet = tablet;
	}
	public String getRegister() {
		return register;
	}
	public void setRegister(String register) {
		this.register = register;
	}
	public String getSurvey() {
		return survey;
	}
	/**
	 * Void like most setters, so it cannot appear inside a chain.
	 */
	public void setSurvey(String survey) {
		this.survey = survey;
	}
	
}
