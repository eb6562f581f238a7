/*
 * Describes one station as a serializable bean: its shop contact details, payment gateway and
 * pin-pad settings, app version fields, display options and a JSON string of printer assignments.
 * Most members are plain accessors over private fields. Many string fields start as empty strings,
 * so they are non-null until a setter stores null. The only logic is getPrinter, which parses
 * printerSettings with Gson on each call. It returns the printer bound to a named function, or
 * null when there is no match or the stored text cannot be read.
 */
package com.telrolio.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.StationType;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Station implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String salonOwnerName;
	private String fullAddress;
	private String timeZone;
	private String lastName;
	private String mobile;
	private String email;
	private String phone;
	private String fax;
	private String website;
	private String socialNetwork;
	private String uriWeb;
	
	private PaymentGatewayType gatewayType;
	private String serialNumber;
	private String partNumber;
	private String upc;
	private String clientId;
	/**
	 * Primitive booleans default to false and cannot be null, unlike the boxed fields.
	 */
	private boolean integratedPayment = false;
	private String suffixIndex;

	private String lastlogginedBy;
	private Date lastLogginedDate;

	/**
	 * These device and gateway fields start as empty strings rather than null. A new Station
	 * therefore gives "" from their getters until something else is set.
	 */
	private String mode = "";
	private String tranDeviceId = "";
	private String merchantID = "";
	private String terminalId = "";
	private String pinPadIpAddress = "";
	/**
	 * Boxed port that starts at 0, so getPinPadPort returns 0 rather than null on a fresh
	 * instance.
	 */
	private Integer pinPadPort = 0;
	/**
	 * Starts as "USB" whenever no other value is set.
	 */
	private String commType = "USB";
	private StationType type;

	private Long posId;

	private String versionCodeCurrent = "";
	private String versionApp = "";
	/**
	 * Public field that is also exposed through getMasterPasscode and setMasterPasscode, so it can
	 * be changed with or without the accessors.
	 */
	public String masterPasscode = "";
	public String masterPasscodeForCD = "";
	private String uriCurrent = "";
	private String uriPax = "";
	
	/**
	 * JSON text of a list of PrinterSetting entries, read by getPrinter. It stays null until it is
	 * set.
	 */
	private String printerSettings;
	private boolean autoPrintCustomerLabel = false;
	private boolean fullScreen = false;
	private boolean fullGuestList = false;
	/**
	 * Starts at 46 on every new Station.
	 */
	private int techSize = 46;
	private boolean linkSalon = false;
	
	public String getTranDeviceId() {
		return tranDeviceId;
	}

	public void setTranDeviceId(String tranDeviceId) {
		this.tranDeviceId = tranDeviceId;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getPinPadIpAddress() {
		return pinPadIpAddress;
	}

	public void setPinPadIpAddress(String pinPadIpAddress) {
		this.pinPadIpAddress = pinPadIpAddress;
	}

	public Integer getPinPadPort() {
		return pinPadPort;
	}

	public void setPinPadPort(Integer pinPadPort) {
		this.pinPadPort = pinPadPort;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSalonOwnerName() {
		return salonOwnerName;
	}

	public void setSalonOwnerName(String salonOwnerName) {
		this.salonOwnerName = salonOwnerName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isIntegratedPayment() {
		return integratedPayment;
	}

	public void setIntegratedPayment(boolean integratedPayment) {
		this.integratedPayment = integratedPayment;
	}

	public PaymentGatewayType getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(PaymentGatewayType gatewayType) {
		this.gatewayType = gatewayType;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLastlogginedBy() {
		return lastlogginedBy;
	}

	public void setLastlogginedBy(String lastlogginedBy) {
		this.lastlogginedBy = lastlogginedBy;
	}

	public Date getLastLogginedDate() {
		return lastLogginedDate;
	}

	public void setLastLogginedDate(Date lastLogginedDate) {
		this.lastLogginedDate = lastLogginedDate;
	}

	/**
	 * Declared here among the accessors but used like the other fields; it starts at 0 and is read
	 * through getOffset.
	 */
	private int offset = 0;

	public StationType getType() {
		return type;
	}

	public void setType(StationType type) {
		this.type = type;
	}

	public String getCommType() {
		return commType;
	}

	public void setCommType(String commType) {
		this.commType = commType;
	}

	public void setVersionApp(String versionApp) {
		this.versionApp = versionApp;
	}

	public String getSuffixIndex() {
		return suffixIndex;
	}

	public void setSuffixIndex(String suffixIndex) {
		this.suffixIndex = suffixIndex;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getVersionCodeCurrent() {
		return versionCodeCurrent;
	}

	public void setVersionCodeCurrent(String versionCodeCurrent) {
		this.versionCodeCurrent = versionCodeCurrent;
	}

	public String getUriCurrent() {
		return uriCurrent;
	}

	public void setUriCurrent(String uriCurrent) {
		this.uriCurrent = uriCurrent;
	}

	public String getVersionApp() {
		return versionApp;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(String socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	public boolean isLinkSalon() {
		return linkSalon;
	}

	public void setLinkSalon(boolean linkSalon) {
		this.linkSalon = linkSalon;
	}

	public String getUriWeb() {
		return uriWeb;
	}

	public void setUriWeb(String uriWeb) {
		this.uriWeb = uriWeb;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public int getTechSize() {
		return techSize;
	}

	public void setTechSize(int techSize) {
		this.techSize = techSize;
	}

	public boolean isFullGuestList() {
		return fullGuestList;
	}

	public void setFullGuestList(boolean fullGuestList) {
		this.fullGuestList = fullGuestList;
	}

	public boolean isAutoPrintCustomerLabel() {
		return autoPrintCustomerLabel;
	}

	public void setAutoPrintCustomerLabel(boolean autoPrintCustomerLabel) {
		this.autoPrintCustomerLabel = autoPrintCustomerLabel;
	}

	public String getUriPax() {
		return uriPax;
	}

	public void setUriPax(String uriPax) {
		this.uriPax = uriPax;
	}

	public String getMasterPasscode() {
		return masterPasscode;
	}

	public void setMasterPasscode(String masterPasscode) {
		this.masterPasscode = masterPasscode;
	}

	public String getMasterPasscodeForCD() {
		return masterPasscodeForCD;
	}

	public void setMasterPasscodeForCD(String masterPasscodeForCD) {
		this.masterPasscodeForCD = masterPasscodeForCD;
	}

	public String getPrinterSettings() {
		return printerSettings;
	}

	public void setPrinterSettings(String printerSettings) {
		this.printerSettings = printerSettings;
	}

	/**
	 * Looks up the printer for one function name by parsing printerSettings again on every call,
	 * so changes made through setPrinterSettings take effect at once. The first setting whose
	 * function name matches wins, so later duplicates are never reached. For example, if the list
	 * holds two "receipt" entries, the first one's PrinterInfo is returned.
	 */
	public PrinterInfo getPrinter(String functionName) {
		try {
			Gson gson = new Gson();
			Type settingType = new TypeToken<List<PrinterSetting>>(){}.getType();
			// Gson returns null for a null JSON string, and the null check below then leads to the
			// null return. Malformed JSON throws, and the catch also turns that into null.
			List<PrinterSetting> settings = gson.fromJson(printerSettings, settingType);
			if (settings != null) {
				for (PrinterSetting setting : settings) {
					// Objects.equals lets a null functionName match a setting whose function name
					// is also null, without throwing.
					if (Objects.equals(setting.getFunctionName(), functionName)) {
						return setting.getPrinterInfo();
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when the JSON is null, when nothing matches, or when parsing or iteration
		// throws. Callers cannot tell these cases apart.
		return null;
	}
	
	
}
