/*
 * Holds one card-payment transaction record: identifiers, processor response fields, amounts, fee
 * settings and signature data, mostly as plain properties with defaults. Beyond accessors, it
 * reads transaction state from cmdStatus and tranCode, builds a one-line payment summary, and
 * computes card surcharge fees. Fees apply only when applyCardPaymentFee is true, and a fixed
 * percentage takes precedence over fee ranges. setFeeForTipAndPurchase writes feePurchase and
 * feeTip in place, while getFeeForAmt and getFeeFromTotalAmt only return a value. The rate, flags,
 * range list, purchase and gratuity must be set before any of the three is called.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so every field, including the byte array and the fee range list,
 * travels with the object when it is serialized.
 */
public class DataCapTransactionDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String uuid = "";
	private int index = 0;
	private Long salonId = 0l;
	private String suffixIndex = "";
	private String clientId = "";
	private String billNo = "";
	private String giftcardBillNo = "";
	/**
	 * Starts at "1" rather than empty, unlike the other string fields.
	 */
	private String sequenceNo = "1";
	private String refNo = "";
	private String tranCode = "";
	private String invoiceNo = "";
	private String authCode = "";
	private String merchantID = "";
	private String terminalID = "";
	private String cmdStatus = "";
	private String textResponse = "";
	private String acctNo = "";
	private String acctType = "";
	private String cardType = "";
	private Double gratuityFromBill = 0d;
	private Double gratuity = 0d;
	private Double purchase = 0d;
	private Double authorize = 0d;
	private Double feePurchase = 0d;
	private Double feeTip = 0d;
	/**
	 * Included in neither toString nor any of the fee calculations below.
	 */
	private double cd = 0d;
	private boolean waive = false;
	private double convenientFee = 0d;
	private double cashBack = 0d;
	private String date = "";
	private String time = "";
	private String remarks = "";
	private String processData = "";
	private String urlPathSign = "";
	private String localPathSign = "";
	private boolean pinDebit = false;
	private String paymentBillNo;
	private String nameOnCard = "";
	private Double cardPaymentFeeRate = 0d;
	private Boolean applyCardPaymentFee = false;
	private Boolean applyCardRateFixed = false;
	private Boolean applyCardFeeRanges = false;
	private Boolean applyTipFee = true;
	/**
	 * Starts empty, so a range-based fee lookup finds no match until a list is set, and the fee
	 * getters then return 0.
	 */
	private List<FeeRange> listFeeRanges = new ArrayList<>();
	private Boolean isSetBackFeeTip = false;
	private Boolean isOffTipPromt = false;
	private byte[] printCmd;
	private String sigFileName = "";
	private String sigData = "";
	private Boolean isEditable = false;
	private Boolean voidBefore = false;
	private Boolean isSync = false;
	private Boolean adjustPrevention = false;
	
	public DataCapTransactionDTO() {
		super();
	}

	public String getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public Boolean getEditable() {
		return isEditable;
	}

	public void setEditable(Boolean isEditable) {
		this.isEditable = isEditable;
	}

	public Boolean getVoidBefore() {
		return voidBefore;
	}

	public void setVoidBefore(Boolean voidBefore) {
		this.voidBefore = voidBefore;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSalonId() {
		return salonId;
	}

	public void setSalonId(Long salonId) {
		this.salonId = salonId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getTranCode() {
		return tranCode;
	}

	public void setTranCode(String tranCode) {
		this.tranCode = tranCode;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCmdStatus() {
		return cmdStatus;
	}

	public void setCmdStatus(String cmdStatus) {
		this.cmdStatus = cmdStatus;
	}

	public String getAcctNo() {
		return acctNo;
	}

	public void setAcctNo(String acctNo) {
		this.acctNo = acctNo;
	}

	public String getAcctType() {
		return acctType;
	}

	public Double getFeePurchase() {
		return feePurchase;
	}

	public void setFeePurchase(Double feePurchase) {
		this.feePurchase = feePurchase;
	}

	public Double getFeeTip() {
		return feeTip;
	}

	public void setFeeTip(Double feeTip) {
		this.feeTip = feeTip;
	}

	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}

	public Double getGratuity() {
		return gratuity;
	}

	public void setGratuity(Double gratuity) {
		// Rounded to two decimal places on the way in, so the fee math below multiplies
		// already-rounded amounts.
		this.gratuity = FormatUtils.round(gratuity, 2);
	}

	public Double getPurchase() {
		return purchase;
	}

	public void setPurchase(Double purchase) {
		// Rounded to two decimal places like gratuity; authorize and feePurchase, by contrast, are
		// stored exactly as given.
		this.purchase = FormatUtils.round(purchase, 2);
	}

	public Double getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Double authorize) {
		this.authorize = authorize;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMerchantID() {
		// Masks long IDs for display: a null value gives "", a value of 8 characters or fewer
		// comes back unchanged, and a longer one keeps its first and last four characters. For
		// example, "ABCD1234WXYZ" (12 characters) becomes "ABCD****WXYZ".
		if (merchantID == null) {
			return "";
		}
		if (merchantID.length() > 8) {
			return merchantID.substring(0, 4) + "****" + merchantID.substring(merchantID.length() - 4, merchantID.length());
		}
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getTextResponse() {
		return textResponse;
	}

	public String getSuffixIndex() {
		return suffixIndex;
	}

	public void setSuffixIndex(String suffixIndex) {
		this.suffixIndex = suffixIndex;
	}

	public void setTextResponse(String textResponse) {
		this.textResponse = textResponse;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getGiftcardBillNo() {
		return giftcardBillNo;
	}

	public void setGiftcardBillNo(String giftcardBillNo) {
		this.giftcardBillNo = giftcardBillNo;
	}

	public Double getGratuityFromBill() {
		return gratuityFromBill;
	}

	/**
	 * Takes a primitive double, which is autoboxed into the Double field, so a null cannot be
	 * passed in through this setter.
	 */
	public void setGratuityFromBill(double gratuityFromBill) {
		this.gratuityFromBill = gratuityFromBill;
	}

	public Boolean getAdjustPrevention() {
		return adjustPrevention;
	}

	public void setAdjustPrevention(Boolean adjustPrevention) {
		this.adjustPrevention = adjustPrevention;
	}

	public String getPaymentBillNo() {
		return paymentBillNo;
	}

	public void setPaymentBillNo(String paymentBillNo) {
		this.paymentBillNo = paymentBillNo;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getProcessData() {
		return processData;
	}

	public void setProcessData(String processData) {
		this.processData = processData;
	}

	public String getUrlPathSign() {
		return urlPathSign;
	}

	public void setUrlPathSign(String urlPathSign) {
		this.urlPathSign = urlPathSign;
	}

	public String getLocalPathSign() {
		return localPathSign;
	}

	public void setLocalPathSign(String localPathSign) {
		this.localPathSign = localPathSign;
	}

	public String getNameOnCard() {
		return nameOnCard;
	}

	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}

	@Override
	public String toString() {
		// Reads the merchantID field directly rather than calling getMerchantID, so no masking is
		// applied here. The fee fields, fee flags, signature data and print bytes are left out.
		return "DataCapTransactionDTO{" + "id=" + id + ", uuid='" + uuid + '\'' + ", typeIndex=" + index + ", salonId=" + salonId + ", suffixIndex='" + suffixIndex + '\'' + ", clientId='" + clientId + '\'' + ", billNo='" + billNo + '\'' + ", giftcardBillNo='" + giftcardBillNo + '\'' + ", refNo='" + refNo + '\'' + ", tranCode='" + tranCode + '\'' + ", invoiceNo='" + invoiceNo + '\'' + ", authCode='" + authCode + '\'' + ", merchantID='" + merchantID + '\'' + ", terminalID='" + terminalID + '\'' + ", cmdStatus='" + cmdStatus + '\'' + ", textResponse='" + textResponse + '\'' + ", acctNo='" + acctNo + '\'' + ", acctType='" + acctType + '\'' + ", cardType='" + cardType + '\'' + ", gratuityFromBill=" + gratuityFromBill + ", gratuity=" + gratuity + ", purchase=" + purchase + ", authorize=" + authorize + ", date='" + date + '\'' + ", time='" + time + '\'' + ", remarks='" + remarks + '\'' + ", processData='" + processData + '\'' + ", voidBefore=" + voidBefore + ", isSync=" + isSync + ", adjustPrevention=" + adjustPrevention + '}';
	}

	public Boolean getSync() {
		return isSync;
	}

	public void setSync(Boolean sync) {
		isSync = sync;
	}

	public boolean existedDataCap() {
		// True only when the command status is exactly the Approved enum name and the transaction
		// code is exactly the Sale or Adjust name. The comparisons are case-sensitive
		// String.equals on the enum names.
		return getCmdStatus().equals(CmdStatus.Approved.name()) && (getTranCode().equals(EMVTransactionType.Sale.name()) || getTranCode().equals(EMVTransactionType.Adjust.name()));
	}

	public boolean isVoided() {
		// True only for an Approved Void, so an approved Sale that has since been voided is
		// represented by a separate record with this code.
		return getCmdStatus().equals(CmdStatus.Approved.name()) && getTranCode().equals(EMVTransactionType.Void.name());
	}

	public byte[] getPrintCmd() {
		return printCmd;
	}

	public void setPrintCmd(byte[] printCmd) {
		this.printCmd = printCmd;
	}

	public Double getCardPaymentFeeRate() {
		return cardPaymentFeeRate;
	}

	public void setCardPaymentFeeRate(Double cardPaymentFeeRate) {
		this.cardPaymentFeeRate = cardPaymentFeeRate;
	}

	public Boolean getApplyCardPaymentFee() {
		return applyCardPaymentFee;
	}

	public void setApplyCardPaymentFee(Boolean applyCardPaymentFee) {
		this.applyCardPaymentFee = applyCardPaymentFee;
	}

	public Boolean getSetBackFeeTip() {
		return isSetBackFeeTip;
	}

	public void setSetBackFeeTip(Boolean setBackFeeTip) {
		isSetBackFeeTip = setBackFeeTip;
	}

	public Boolean getOffTipPromt() {
		return isOffTipPromt;
	}

	public void setOffTipPromt(Boolean offTipPromt) {
		isOffTipPromt = offTipPromt;
	}

	public Boolean getApplyCardRateFixed() {
		return applyCardRateFixed;
	}

	public void setApplyCardRateFixed(Boolean applyCardRateFixed) {
		this.applyCardRateFixed = applyCardRateFixed;
	}

	public Boolean getApplyCardFeeRanges() {
		return applyCardFeeRanges;
	}

	public void setApplyCardFeeRanges(Boolean applyCardFeeRanges) {
		this.applyCardFeeRanges = applyCardFeeRanges;
	}

	public Boolean getApplyTipFee() {
		return applyTipFee;
	}

	public void setApplyTipFee(Boolean applyTipFee) {
		this.applyTipFee = applyTipFee;
	}

	public List<FeeRange> getListFeeRanges() {
		return listFeeRanges;
	}

	public void setListFeeRanges(List<FeeRange> listFeeRanges) {
		this.listFeeRanges = listFeeRanges;
	}

	public String getSigFileName() {
		return sigFileName;
	}

	public void setSigFileName(String sigFileName) {
		this.sigFileName = sigFileName;
	}

	public String getSigData() {
		return sigData;
	}

	public void setSigData(String sigData) {
		this.sigData = sigData;
	}

	public boolean isPinDebit() {
		return pinDebit;
	}

	public void setPinDebit(boolean pinDebit) {
		this.pinDebit = pinDebit;
	}

	public String getPaymentInfo() {
		// A null account number is printed as an empty segment instead of the text "null".
		String last4DigitCard =  getAcctNo() == null ? "" : getAcctNo();
		// Builds "-<card description> | <acctNo> | <account type description> | $<authorize>". An
		// empty card or account type leaves its segment blank, and a null authorize leaves the
		// last segment blank. Enum.valueOf throws IllegalArgumentException when the stored string
		// is not exactly a constant name. The amount shown is authorize, not purchase.
		return "-" + (StringUtils.isEmptyString(getCardType()) ? "" : CardType.valueOf(getCardType()).getDescription()) + ((" | " + last4DigitCard) + " | " + (StringUtils.isEmptyString(getAcctType()) ? "" : AcctType.valueOf(getAcctType()).getDescription())) + " | " + (getAuthorize() != null ? "$" + FormatUtils.df2max.format(getAuthorize()) : "");
	}

	/**
	 * Updates feePurchase and feeTip in place. Anything a branch does not assign keeps its
	 * previous value, so call this again after purchase, gratuity or the fee settings change.
	 */
	public void setFeeForTipAndPurchase(){
		if(applyCardPaymentFee){
			if(applyCardRateFixed){
				// The rate is a percentage. For example, a rate of 3 with a purchase of 50 and a
				// gratuity of 10 gives a feePurchase of 1.50 and a feeTip of 0.30. When
				// applyTipFee is false, feeTip is not touched.
				feePurchase = FormatUtils.round(cardPaymentFeeRate * purchase / 100, 2);
				if(applyTipFee){
					feeTip = FormatUtils.round(cardPaymentFeeRate * gratuity / 100, 2);
				}
			}else if(applyCardFeeRanges) {
				// The first range in list order whose amount covers the total wins, so the list
				// order decides the result. With applyTipFee, purchase plus gratuity is compared;
				// otherwise purchase alone. The matched flat fee goes entirely to feePurchase and
				// feeTip is zeroed. If no range matches, both fees stay as they were.
				for (FeeRange feeRange : listFeeRanges) {
					if(applyTipFee  ? 	(purchase + gratuity) <=  feeRange.getAmount() : purchase <= feeRange.getAmount()){
						feePurchase = feeRange.getFee();
						feeTip = 0d;
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the fee to add on top of a base amount, without changing any field. For example, a
	 * rate of 3 on an amt of 20 gives 0.60. The result is 0 when fees are off, when neither mode
	 * is enabled, or when no range covers amt.
	 */
	public double getFeeForAmt(double amt){
		if(applyCardPaymentFee){
			if(applyCardRateFixed){
				return FormatUtils.round(cardPaymentFeeRate * amt / 100, 2);
			}else if(applyCardFeeRanges) {
				for (FeeRange feeRange : listFeeRanges) {
					if(amt <=  feeRange.getAmount()){
						return feeRange.getFee();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Recovers the fee already contained in a total that includes it, which is the inverse of
	 * getFeeForAmt. In fixed mode, total = base × (100 + rate) / 100, so fee = rate × total / (100
	 * + rate). For example, a rate of 3 and an amount of 103 give 3 × 103 / 103 = 3.00.
	 */
	public double getFeeFromTotalAmt(double amount){
		if(applyCardPaymentFee){
			if(applyCardRateFixed){
				return FormatUtils.round(cardPaymentFeeRate * amount / (cardPaymentFeeRate + 100), 2);
			}else if(applyCardFeeRanges) {
				for (FeeRange feeRange : listFeeRanges) {
					// Each range's ceiling is raised by its own fee, because the amount here
					// already includes that fee. For example, a range with amount 50 and fee 2
					// matches totals up to 52. As in the other lookups, the first match in list
					// order wins.
					if(amount <=  (feeRange.getAmount() + feeRange.getFee())){
						return feeRange.getFee();
					}
				}
			}
		}
		// 0 when fees are disabled, when neither mode is enabled, or when no range matches.
		return 0;
	}

	public double getCd() {
		return cd;
	}

	public void setCd(double cd) {
		this.cd = cd;
	}

	public boolean isWaive() {
		return waive;
	}

	public void setWaive(boolean waive) {
		this.waive = waive;
	}

	/**
	 * Stored independently. None of the fee methods above read or write this field.
	 */
	public double getConvenientFee() {
		return convenientFee;
	}

	public void setConvenientFee(double convenientFee) {
		this.convenientFee = convenientFee;
	}

	public double getCashBack() {
		return cashBack;
	}

	/**
	 * Kept as a plain value that no computation in this class reads.
	 */
	public void setCashBack(double cashBack) {
		this.cashBack = cashBack;
	}
}
