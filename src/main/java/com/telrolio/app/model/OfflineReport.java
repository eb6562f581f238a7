/*
 * Holds report totals as boxed numbers together with the Bill entries they go with. The
 * constructor sets every sum and count to zero and the detail list to empty, so reading any field
 * of a new report gives a value instead of null. Setters store whatever they get, including null,
 * so unboxing a getter's result can still throw after a null was set.
 */
package com.telrolio.app.model;

import java.util.ArrayList;
import java.util.List;

public class OfflineReport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Summed amounts, one Double per kind; each starts at 0.0 in the constructor rather than null.
	 */
	private Double subTotalSum;
    private Double grandTotalSum;
    private Double discountSum;
    private Double discountCustSum;
    private Double discountByServiceSum;
    private Double promotionSum;
    private Double cashRebateSum;

    /**
     * One sum per payment kind (cash, credit card, gift card, debit card, check, other), followed
     * by the extra charge sum.
     */
    private Double cashSum;
    private Double creditCardSum;
    private Double giftCardSum;
    private Double debitCardSum;
    private Double checkAmountSum;
    private Double otherPaymentSum;
    private Double extraChargeSum;

    private Double redeemAmtSum;

    private Double taxAndFeeSum;

    /**
     * tipSum is kept beside separate tip sums for credit and debit; nothing in this class checks
     * that the parts match it.
     */
    private Double tipSum;
    
    private Double tipForCreditSum;
    
    /**
     * Integer counts paired with the credit and debit tip sums; like the sums they start at 0.
     */
    private Integer creditCount;
    
    private Double tipForDebitSum;
    
    private Integer debitCount;
    
    /**
     * Starts empty; setDetails swaps in the caller's list by reference, so later edits to that
     * list show up here.
     */
    private List<Bill> details;

    public OfflineReport() {
        super();
        subTotalSum = 0.0;
        grandTotalSum = 0.0;
        discountSum = 0.0;
        discountCustSum = 0.0;
        discountByServiceSum = 0.0;
        promotionSum = 0.0;
        cashRebateSum = 0.0;
        cashSum = 0.0;
        creditCardSum = 0.0;
        giftCardSum = 0.0;
        debitCardSum = 0.0;
        checkAmountSum = 0.0;
        otherPaymentSum = 0.0;
        extraChargeSum = 0.0;
        redeemAmtSum = 0.0;
        taxAndFeeSum = 0.0;
        tipSum = 0.0;
        tipForCreditSum = 0.0;
        creditCount = 0;
        tipForDebitSum = 0.0;
        debitCount = 0;
        // Each report gets its own ArrayList, so two reports share a detail list only if
        // setDetails is given the same list.
        details = new ArrayList<Bill>();
    }

    public Double getSubTotalSum() {
        return subTotalSum;
    }

    /**
     * Like every setter in this class, stores the value as given; null and negative amounts are
     * accepted.
     */
    public void setSubTotalSum(Double subTotalSum) {
        this.subTotalSum = subTotalSum;
    }

    public Double getGrandTotalSum() {
        return grandTotalSum;
    }

    public void setGrandTotalSum(Double grandTotalSum) {
        this.grandTotalSum = grandTotalSum;
    }

    public Double getDiscountSum() {
        return discountSum;
    }

    public void setDiscountSum(Double discountSum) {
        this.discountSum = discountSum;
    }

    public Double getDiscountCustSum() {
        return discountCustSum;
    }

    public void setDiscountCustSum(Double discountCustSum) {
        this.discountCustSum = discountCustSum;
    }

    public Double getPromotionSum() {
        return promotionSum;
    }

    public void setPromotionSum(Double promotionSum) {
        this.promotionSum = promotionSum;
    }

    public Double getCashSum() {
        return cashSum;
    }

    public void setCashSum(Double cashSum) {
        this.cashSum = cashSum;
    }

    public Double getCreditCardSum() {
        return creditCardSum;
    }

    public void setCreditCardSum(Double creditCardSum) {
        this.creditCardSum = creditCardSum;
    }

    public Double getGiftCardSum() {
        return giftCardSum;
    }

    public void setGiftCardSum(Double giftCardSum) {
        this.giftCardSum = giftCardSum;
    }

    public Double getDebitCardSum() {
        return debitCardSum;
    }

    public void setDebitCardSum(Double debitCardSum) {
        this.debitCardSum = debitCardSum;
    }

    public Double getCheckAmountSum() {
        return checkAmountSum;
    }

    public void setCheckAmountSum(Double checkAmountSum) {
        this.checkAmountSum = checkAmountSum;
    }

    public Double getOtherPaymentSum() {
        return otherPaymentSum;
    }

    public void setOtherPaymentSum(Double otherPaymentSum) {
        this.otherPaymentSum = otherPaymentSum;
    }

    public Double getExtraChargeSum() {
        return extraChargeSum;
    }

    public void setExtraChargeSum(Double extraChargeSum) {
        this.extraChargeSum = extraChargeSum;
    }

    public Double getTipSum() {
        return tipSum;
    }

    public void setTipSum(Double tipSum) {
        this.tipSum = tipSum;
    }


    public List<Bill> getDetails() {
        return details;
    }

    /**
     * Stores the reference, not a copy; passing null makes getDetails return null.
     */
    public void setDetails(List<Bill> details) {
        this.details = details;
    }

	public Double getTaxAndFeeSum() {
		return taxAndFeeSum;
	}

	public void setTaxAndFeeSum(Double taxAndFeeSum) {
		this.taxAndFeeSum = taxAndFeeSum;
	}

	public Double getDiscountByServiceSum() {
		return discountByServiceSum;
	}

	public void setDiscountByServiceSum(Double discountByServiceSum) {
		this.discountByServiceSum = discountByServiceSum;
	}

	public Double getCashRebateSum() {
		return cashRebateSum;
	}

	public void setCashRebateSum(Double cashRebateSum) {
		this.cashRebateSum = cashRebateSum;
	}

	public Double getRedeemAmtSum() {
		return redeemAmtSum;
	}

	public void setRedeemAmtSum(Double redeemAmtSum) {
		this.redeemAmtSum = redeemAmtSum;
	}

	public Double getTipForCreditSum() {
		return tipForCreditSum;
	}

	public void setTipForCreditSum(Double tipForCreditSum) {
		this.tipForCreditSum = tipForCreditSum;
	}

	public Integer getCreditCount() {
		return creditCount;
	}

	/**
	 * Replaces the count outright; there is no increment method, so a caller adding one bill must
	 * read, add and set.
	 */
	public void setCreditCount(Integer creditCount) {
		this.creditCount = creditCount;
	}

	public Double getTipForDebitSum() {
		return tipForDebitSum;
	}

	public void setTipForDebitSum(Double tipForDebitSum) {
		this.tipForDebitSum = tipForDebitSum;
	}

	public Integer getDebitCount() {
		return debitCount;
	}

	public void setDebitCount(Integer debitCount) {
		this.debitCount = debitCount;
	}

}
