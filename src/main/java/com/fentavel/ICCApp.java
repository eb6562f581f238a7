/*
 * Holds one application's configuration as a mutable record. The constructor stores its 25
 * arguments in private fields, and each field then has a getter that returns it and a setter that
 * replaces it. No method checks, derives or combines values, so keeping fields consistent with
 * each other, such as aid and aidLen, is up to the caller. Array fields are stored and returned by
 * reference, so a caller that edits an array it passed in or got back changes the state held here.
 */
package com.fentavel;

/**
 * APP ICC
 *
 */
public class ICCApp {
    /**
     * Named values for matchStrategy. Neither the constructor nor setMatchStrategy compares
     * against them, so any byte, such as 2, is stored unchanged.
     */
    public static final byte WHOLE_MATCH_STRATEGY = 0;
    public static final byte PARTIAL_MATCH_STRATEGY = 1;

	 /**
	  * Arguments are matched only by position, and several neighbours share a type, so swapped
	  * values still compile. The bytes maxTargetPercentage, rdTransSelection and targetPercentage
	  * come three in a row, and ECTransLimit, CLOfflineFloorLimit, CLTransLimit and CLCvmLimit are
	  * four consecutive longs. Byte parameters are signed, so 0x90 passed with a cast reads back
	  * from its getter as -112.
	  */
	 public ICCApp (String label,String preferLabel,byte[] aid,byte aidLen,
	                byte matchStrategy,byte forceConfirm,byte[] version,
	                byte priority,byte[] defaultDDOL,byte[] defaultTDOL,
	                byte maxTargetPercentage,byte rdTransSelection,byte targetPercentage,
	                long threshold,byte velocityChecking,byte[] defaultTAC,
	                byte[] onlineTAC,byte[] denialTAC,long floorLimit,
	                byte onlinePin,long ECTransLimit,long CLOfflineFloorLimit,long CLTransLimit,
	                long CLCvmLimit,byte issuerCodeTableIndex){
		 this.label = label;this.preferLabel=preferLabel;this.aid=aid;
		 this.aidLen=aidLen;this.matchStrategy=matchStrategy;this.forceConfirm=forceConfirm;
		 this.version=version; this.priority=priority ;this.defaultDDOL=defaultDDOL;
		 this.defaultTDOL=defaultTDOL;this.maxTargetPercentage=maxTargetPercentage;
		 this.rdTransSelection=rdTransSelection; this.targetPercentage=targetPercentage;
		 this.threshold=threshold;this.velocityChecking=velocityChecking;this.defaultTAC=defaultTAC;
		 this.onlineTAC=onlineTAC; this.denialTAC=denialTAC;this.floorLimit=floorLimit;
		 this.onlinePin=onlinePin; this.ECTransLimit=ECTransLimit;this.CLOfflineFloorLimit=CLOfflineFloorLimit;
		 this.CLTransLimit=CLTransLimit;this.CLCvmLimit=CLCvmLimit;this.issuerCodeTableIndex=issuerCodeTableIndex;	
	 }
	 
	 public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPreferLabel() {
		return preferLabel;
	}

	public void setPreferLabel(String preferLabel) {
		this.preferLabel = preferLabel;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into the result alters this object.
	 */
	public byte[] getAid() {
		return aid;
	}

	/**
	 * Only the reference is replaced; aidLen keeps its old value, so the array length and aidLen
	 * can differ until setAidLen is also called.
	 */
	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public byte getAidLen() {
		return aidLen;
	}

	public void setAidLen(byte aidLen) {
		this.aidLen = aidLen;
	}

	public byte getMatchStrategy() {
		return matchStrategy;
	}

	public void setMatchStrategy(byte matchStrategy) {
		this.matchStrategy = matchStrategy;
	}

	public byte getForceConfirm() {
		return forceConfirm;
	}

	public void setForceConfirm(byte forceConfirm) {
		this.forceConfirm = forceConfirm;
	}

	public byte[] getVersion() {
		return version;
	}

	public void setVersion(byte[] version) {
		this.version = version;
	}

	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public byte[] getDefaultDDOL() {
		return defaultDDOL;
	}

	public void setDefaultDDOL(byte[] defaultDDOL) {
		this.defaultDDOL = defaultDDOL;
	}

	public byte[] getDefaultTDOL() {
		return defaultTDOL;
	}

	public void setDefaultTDOL(byte[] defaultTDOL) {
		this.defaultTDOL = defaultTDOL;
	}

	/**
	 * Java bytes hold -128 to 127, so a percentage above 127 cannot be held as a positive value in
	 * this field or in targetPercentage.
	 */
	public byte getMaxTargetPercentage() {
		return maxTargetPercentage;
	}

	public void setMaxTargetPercentage(byte maxTargetPercentage) {
		this.maxTargetPercentage = maxTargetPercentage;
	}

	public byte getRdTransSelection() {
		return rdTransSelection;
	}

	public void setRdTransSelection(byte rdTransSelection) {
		this.rdTransSelection = rdTransSelection;
	}

	public byte getTargetPercentage() {
		return targetPercentage;
	}

	public void setTargetPercentage(byte targetPercentage) {
		this.targetPercentage = targetPercentage;
	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	public byte getVelocityChecking() {
		return velocityChecking;
	}

	public void setVelocityChecking(byte velocityChecking) {
		this.velocityChecking = velocityChecking;
	}

	public byte[] getDefaultTAC() {
		return defaultTAC;
	}

	public void setDefaultTAC(byte[] defaultTAC) {
		this.defaultTAC = defaultTAC;
	}

	public byte[] getOnlineTAC() {
		return onlineTAC;
	}

	public void setOnlineTAC(byte[] onlineTAC) {
		this.onlineTAC = onlineTAC;
	}

	public byte[] getDenialTAC() {
		return denialTAC;
	}

	public void setDenialTAC(byte[] denialTAC) {
		this.denialTAC = denialTAC;
	}

	public long getFloorLimit() {
		return floorLimit;
	}

	public void setFloorLimit(long floorLimit) {
		this.floorLimit = floorLimit;
	}

	public byte getOnlinePin() {
		return onlinePin;
	}

	public void setOnlinePin(byte onlinePin) {
		this.onlinePin = onlinePin;
	}

	public long getECTransLimit() {
		return ECTransLimit;
	}

	public void setECTransLimit(long eCTransLimit) {
		// The parameter differs from the field only in case, so the unqualified name on the left
		// is the field and no this is needed; the same holds in the three limit setters below.
		ECTransLimit = eCTransLimit;
	}

	public long getCLOfflineFloorLimit() {
		return CLOfflineFloorLimit;
	}

	public void setCLOfflineFloorLimit(long cLOfflineFloorLimit) {
		CLOfflineFloorLimit = cLOfflineFloorLimit;
	}

	public long getCLTransLimit() {
		return CLTransLimit;
	}

	public void setCLTransLimit(long cLTransLimit) {
		CLTransLimit = cLTransLimit;
	}

	public long getCLCvmLimit() {
		return CLCvmLimit;
	}

	public void setCLCvmLimit(long cLCvmLimit) {
		CLCvmLimit = cLCvmLimit;
	}

	public byte getIssuerCodeTableIndex() {
		return issuerCodeTableIndex;
	}

	public void setIssuerCodeTableIndex(byte issuerCodeTableIndex) {
		this.issuerCodeTableIndex = issuerCodeTableIndex;
	}

	/**
	 * All fields are set by the constructor, and none is final, so each can later be replaced
	 * through its setter.
	 */
	private String label;
	 private String preferLabel;
	 private byte[] aid;
	 private byte aidLen;
	 private byte matchStrategy;
	 private byte forceConfirm;
	 private byte[] version;
	 private byte priority;
	 private byte[] defaultDDOL ;
	 private byte[] defaultTDOL ;
	 private byte maxTargetPercentage ;
	 private byte rdTransSelection ;
	 private byte targetPercentage ;
	 private long threshold;
	 private byte velocityChecking ;
	 private byte[] defaultTAC;
	 private byte[] onlineTAC;
	 private byte[] denialTAC;
	 private long floorLimit;
	 private byte onlinePin;
	 private long ECTransLimit;
	 private long CLOfflineFloorLimit;
	 private long CLTransLimit;
	 private long CLCvmLimit;
	 private byte issuerCodeTableIndex;
}
