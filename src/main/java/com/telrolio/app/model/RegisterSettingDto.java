/*
 * Holds one record's registration settings as plain fields with getters and setters: a long run of
 * Boolean switches, four terms strings, one Double amount and two Long identifiers. No method
 * reads another field or checks one value against another, so each accessor only stores or returns
 * its own field. Every field except id and posId starts with a non-null default, so a freshly
 * built object can be read without null checks until a setter stores null. getMobileTerms is the
 * one getter that turns a stored null back into an empty string, and setRequireFirstName is the
 * one setter that returns the object for chaining.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class RegisterSettingDto implements Serializable {
	/**
	 * id and posId have no initializer, so they start as null, and code that unboxes them into a
	 * long throws NullPointerException until they are set.
	 */
	private Long id;
	private Long posId;
	/**
	 * The flags are boxed Booleans, so a setter can store null; code that tests a getter's result
	 * directly in an if statement unboxes it and throws NullPointerException in that case.
	 */
	private Boolean requireFirstName = false;
	private Boolean requireLastName = false;
	/**
	 * Enable flags and their require counterparts (enableLastName and requireLastName,
	 * enableService and serviceRequire, enableTech and techRequire, enableServiceCategory and
	 * serviceCategoryRequire) are stored independently, so this class accepts a require flag set
	 * to true while its enable flag is false.
	 */
	private Boolean enableLastName = false;
	private Boolean enableMidName = false;
	private Boolean enableSocialNetwork = false;
	private Boolean enableDOB = false;
	private Boolean enableEmail = false;
	private Boolean enableStudent = false;
	/**
	 * enableTemp is one of only four flags that start true, along with displayServiceAmount,
	 * completeCheckInConfirm and enableDisplayCustHistory, so a new object has these four switched
	 * on and every other flag off.
	 */
	private Boolean enableTemp = true;
	private Boolean enableService = false;
	private Boolean serviceRequire = false;
	private Boolean displayServiceAmount = true;
	private Boolean enableServiceCategory = false;
	private Boolean serviceCategoryRequire = false;
	/**
	 * The four terms strings start empty rather than null, but their setters store whatever they
	 * are given, null included.
	 */
	private String terms = "";
	private String mobileTerms = "";
	private String metaTerms = "";
	private Boolean enableTerms = false;
	private Boolean enableSmsTerms = false;
	private String lldtekTerms = "";
	private Boolean agreeTerms = false;
	private Boolean directCheckin = false;
	private Boolean enableTech = false;
	private Boolean techRequire = false;
	private Boolean enableDrink = false;
	private Boolean applyDrinkDeduct = false;
	/**
	 * The amount is kept apart from applyDrinkDeduct and enableDrink; nothing here zeroes it when
	 * either flag is false, so the stored value stays as set whatever those flags hold.
	 */
	private Double amtDrinkDeduct = 0.0;
	private Boolean enableColor = false;
	private Boolean enableStatus = false;
	private Boolean enablePreference = false;
	private Boolean enableRemarks = false;
	private Boolean completeCheckInConfirm = true;
	private Boolean enableDisplayCustHistory = true; 
	private Boolean enableDisplayNoMobile = false; 
	
	public Boolean getEnableLastName() {
		return enableLastName;
	}
	public void setEnableLastName(Boolean enableLastName) {
		this.enableLastName = enableLastName;
	}
	public Boolean getEnableMidName() {
		return enableMidName;
	}
	public void setEnableMidName(Boolean enableMidName) {
		this.enableMidName = enableMidName;
	}
	public Boolean getEnableSocialNetwork() {
		return enableSocialNetwork;
	}
	public void setEnableSocialNetwork(Boolean enableSocialNetwork) {
		this.enableSocialNetwork = enableSocialNetwork;
	}
	public Boolean getEnableDOB() {
		return enableDOB;
	}
	public void setEnableDOB(Boolean enableDOB) {
		this.enableDOB = enableDOB;
	}
	public Boolean getEnableEmail() {
		return enableEmail;
	}
	public void setEnableEmail(Boolean enableEmail) {
		this.enableEmail = enableEmail;
	}
	public Boolean getEnableService() {
		return enableService;
	}
	public void setEnableService(Boolean enableService) {
		this.enableService = enableService;
	}
	public Boolean getServiceRequire() {
		return serviceRequire;
	}
	public void setServiceRequire(Boolean serviceRequire) {
		this.serviceRequire = serviceRequire;
	}
	public Boolean getEnableTech() {
		return enableTech;
	}
	public void setEnableTech(Boolean enableTech) {
		this.enableTech = enableTech;
	}
	public Boolean getTechRequire() {
		return techRequire;
	}
	public void setTechRequire(Boolean techRequire) {
		this.techRequire = techRequire;
	}
	public Boolean getEnableDrink() {
		return enableDrink;
	}
	public void setEnableDrink(Boolean enableDrink) {
		this.enableDrink = enableDrink;
	}
	public Boolean getApplyDrinkDeduct() {
		return applyDrinkDeduct;
	}
	public void setApplyDrinkDeduct(Boolean applyDrinkDeduct) {
		this.applyDrinkDeduct = applyDrinkDeduct;
	}
	public Double getAmtDrinkDeduct() {
		return amtDrinkDeduct;
	}
	public void setAmtDrinkDeduct(Double amtDrinkDeduct) {
		this.amtDrinkDeduct = amtDrinkDeduct;
	}
	public Boolean getEnableColor() {
		return enableColor;
	}
	public void setEnableColor(Boolean enableColor) {
		this.enableColor = enableColor;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getPosId() {
		return posId;
	}
	public void setPosId(Long posId) {
		this.posId = posId;
	}
	public Boolean getEnableStatus() {
		return enableStatus;
	}
	public void setEnableStatus(Boolean enableStatus) {
		this.enableStatus = enableStatus;
	}
	public Boolean getEnablePreference() {
		return enablePreference;
	}
	public void setEnablePreference(Boolean enablePreference) {
		this.enablePreference = enablePreference;
	}
	public Boolean getEnableRemarks() {
		return enableRemarks;
	}
	public void setEnableRemarks(Boolean enableRemarks) {
		this.enableRemarks = enableRemarks;
	}
	public Boolean getEnableStudent() {
		return enableStudent;
	}
	public void setEnableStudent(Boolean enableStudent) {
		this.enableStudent = enableStudent;
	}
	public Boolean getCompleteCheckInConfirm() {
		return completeCheckInConfirm;
	}
	public void setCompleteCheckInConfirm(Boolean completeCheckInConfirm) {
		this.completeCheckInConfirm = completeCheckInConfirm;
	}
	public Boolean getEnableDisplayCustHistory() {
		return enableDisplayCustHistory;
	}
	public void setEnableDisplayCustHistory(Boolean enableDisplayCustHistory) {
		this.enableDisplayCustHistory = enableDisplayCustHistory;
	}
	public Boolean getEnableServiceCategory() {
		return enableServiceCategory;
	}
	public void setEnableServiceCategory(Boolean enableServiceCategory) {
		this.enableServiceCategory = enableServiceCategory;
	}
	public Boolean getServiceCategoryRequire() {
		return serviceCategoryRequire;
	}
	public void setServiceCategoryRequire(Boolean serviceCategoryRequire) {
		this.serviceCategoryRequire = serviceCategoryRequire;
	}
	public Boolean getDisplayServiceAmount() {
		return displayServiceAmount;
	}
	public void setDisplayServiceAmount(Boolean displayServiceAmount) {
		this.displayServiceAmount = displayServiceAmount;
	}
	public Boolean getEnableDisplayNoMobile() {
		return enableDisplayNoMobile;
	}
	public void setEnableDisplayNoMobile(Boolean enableDisplayNoMobile) {
		this.enableDisplayNoMobile = enableDisplayNoMobile;
	}
	public Boolean getRequireFirstName() {
		return requireFirstName;
	}
	/**
	 * Example: new RegisterSettingDto().setRequireFirstName(true).getRequireFirstName() yields
	 * true in one expression.
	 */
	public RegisterSettingDto setRequireFirstName(Boolean requireFirstName) {
		this.requireFirstName = requireFirstName;
		return this;
	}
	
	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}
	public String getMetaTerms() {
		return metaTerms;
	}

	public void setMetaTerms(String metaTerms) {
		this.metaTerms = metaTerms;
	}
	public Boolean getEnableTerms() {
		return enableTerms;
	}

	public void setEnableTerms(Boolean enableTerms) {
		this.enableTerms = enableTerms;
	}
	public String getLldtekTerms() {
		return lldtekTerms;
	}

	public void setLldtekTerms(String lldtekTerms) {
		this.lldtekTerms = lldtekTerms;
	}
	public Boolean getAgreeTerms() {
		return agreeTerms;
	}

	public void setAgreeTerms(Boolean agreeTerms) {
		this.agreeTerms = agreeTerms;
	}
	public Boolean getDirectCheckin() {
		return directCheckin;
	}
	public void setDirectCheckin(Boolean directCheckin) {
		this.directCheckin = directCheckin;
	}
	public Boolean getRequireLastName() {
		return requireLastName;
	}

	public void setRequireLastName(Boolean requireLastName) {
		this.requireLastName = requireLastName;
	}

	public Boolean getEnableTemp() {
		return enableTemp;
	}

	public void setEnableTemp(Boolean enableTemp) {
		this.enableTemp = enableTemp;
	}
	public String getMobileTerms() {
		// Example: after setMobileTerms(null), this returns an empty string, whereas
		// setTerms(null) followed by getTerms() returns null.
		return mobileTerms == null ? "" : mobileTerms;
	}

	public void setMobileTerms(String mobileTerms) {
		this.mobileTerms = mobileTerms;
	}
	public Boolean getEnableSmsTerms() {
		return enableSmsTerms;
	}

	public void setEnableSmsTerms(Boolean enableSmsTerms) {
		this.enableSmsTerms = enableSmsTerms;
	}
	
}
