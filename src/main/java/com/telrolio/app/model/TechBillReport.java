/*
 * Holds one technician's bill totals as Double sums, a transaction count and a list of detail
 * rows, and renders the totals line in several fixed-width text layouts. Callers fill the sums
 * through setters; the print methods only read them. The layouts differ in three ways: whether the
 * sales column is subTotalSum or subTotalSum minus deductionSum, whether the combined
 * promo-and-discount expense column appears, and whether the line starts with a padded "TOTAL"
 * label and ends with a newline (the toPrintFormat family) or has neither (the toPrintPax family).
 */
package com.telrolio.app.model;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is Serializable, so every non-transient field type here, including TimeLogReportDTO
 * and TechBillDetail, must itself be serializable for a report to be written out whole.
 */
public class TechBillReport implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private Long techId;
    private TimeLogReportDTO timeLogReport;
    /**
     * This is a primitive int, so it starts at 0 without help from the constructor, and its setter
     * returns this so calls can be chained.
     */
    private int totalTransSum;

    private boolean byCycle;

    /**
     * Each Double sum below is set to 0.0 in the constructor, so on a fresh report the print
     * methods and the derived getters unbox real values instead of null; a setter called with null
     * brings that unboxing failure back.
     */
    private Double totalCash;
    private Double subTotalSum;
    private Double deductionSum;
    private Double promoExpenseSum;
    private Double discountExpenseSum;
    private Double rewardsExpenseSum;
    private Double rewardsExpenseTechSum;
    private Double commSum;
    private Double commCoverageSum;
    private Double commEarningSum;
    private Double salonOwedSum;
    private Double earningSum;
    private Double tipSum;
    private Double tipReductionSum;
    private Double totalSum;
    private Double paymentSum;
    private Double promotionSum;
    private Double discountSum;
    private Double discountCustSum;
    private Double discountByServiceSum;
    private Double stTotalSum;
    private Double tarAtCounterSum;
    /**
     * Starts as an empty list; setTechBillDetails replaces the reference with the caller's list as
     * given, so later changes the caller makes show through here.
     */
    private List<TechBillDetail> techBillDetails;
    private Double tipCashPayoutSum;
    private Double tipCheckPayoutSum;

    /**
     * Besides zeroing every sum, the constructor sets byCycle to true, and that is the only place
     * in this class that assigns it; techId and timeLogReport stay null until set.
     */
    public TechBillReport() {
        totalCash = 0.0;
        byCycle = true;
        subTotalSum = 0.0;
        deductionSum = 0.0;
        promoExpenseSum = 0.0;
        discountExpenseSum = 0.0;
        rewardsExpenseSum = 0.0;
        rewardsExpenseTechSum = 0.0;
        commSum = 0.0;
        commCoverageSum = 0.0;
        commEarningSum = 0.0;
        salonOwedSum = 0.0;
        earningSum = 0.0;
        tipSum = 0.0;
        tipReductionSum = 0.0;
        totalSum = 0.0;
        paymentSum = 0.0;
        promotionSum = 0.0;
        discountSum = 0.0;
        discountCustSum = 0.0;
        discountByServiceSum = 0.0;
        stTotalSum = 0.0;
        tarAtCounterSum = 0.0;
        techBillDetails = new ArrayList<>();
        tipCashPayoutSum = 0.0;
        tipCheckPayoutSum = 0.0;
    }
    
    public Double getDiscountByServiceSum() {
        return discountByServiceSum;
    }

	/**
	 * Puts the check payout first and the cash payout second, each formatted with FormatUtils.df2,
	 * centred to width 16 and joined by " | ", with no trailing newline.
	 */
	public String toTipPOSum() {
		return String.format("%s | %s",
				StringUtils.center(FormatUtils.df2.format(this.tipCheckPayoutSum), 16),
				StringUtils.center(FormatUtils.df2.format(this.tipCashPayoutSum), 16));
	}

	public Double getSubTotalSum() {
		return subTotalSum;
	}

	public void setSubTotalSum(Double subTotalSum) {
		this.subTotalSum = subTotalSum;
	}

	public Double getDeductionSum() {
		return deductionSum;
	}

	public void setDeductionSum(Double deductionSum) {
		this.deductionSum = deductionSum;
	}

	public Double getPromoExpenseSum() {
		return promoExpenseSum;
	}

	public void setPromoExpenseSum(Double promoExpenseSum) {
		this.promoExpenseSum = promoExpenseSum;
	}

	public Double getCommSum() {
		return commSum;
	}

	public void setCommSum(Double commSum) {
		this.commSum = commSum;
	}

	public Double getTipSum() {
		return tipSum;
	}

	public void setTipSum(Double tipSum) {
		this.tipSum = tipSum;
	}

	public Double getTipReductionSum() {
		return tipReductionSum;
	}

	public void setTipReductionSum(Double tipReductionSum) {
		this.tipReductionSum = tipReductionSum;
	}

	public Double getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(Double totalSum) {
		this.totalSum = totalSum;
	}

	public Double getPaymentSum() {
		return paymentSum;
	}

	public void setPaymentSum(Double paymentSum) {
		this.paymentSum = paymentSum;
	}

	public Double getPromotionSum() {
		return promotionSum;
	}

	public void setPromotionSum(Double promotionSum) {
		this.promotionSum = promotionSum;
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

	public Double getStTotalSum() {
		return stTotalSum;
	}

	public void setStTotalSum(Double stTotalSum) {
		this.stTotalSum = stTotalSum;
	}

	public Long getTechId() {
		return techId;
	}

	public void setTechId(Long techId) {
		this.techId = techId;
	}

    public List<TechBillDetail> getTechBillDetails() {
        return techBillDetails;
    }

    public void setTechBillDetails(List<TechBillDetail> techBillDetails) {
        this.techBillDetails = techBillDetails;
    }

    public int getTotalTransSum() {
        return totalTransSum;
    }

    public TechBillReport setTotalTransSum(int totalTransSum) {
        this.totalTransSum = totalTransSum;
        return this;
    }

    /**
     * Prints only the subtotal and the tip, leaving out commission, with the label and both values
     * each padded to width 10, and ends with a newline.
     */
    public String to30Format() {
        StringBuilder report = new StringBuilder();
        report.append(
                String.format("%s%s%s\n", StringUtils.padRight("TOTAL", 10), StringUtils.padLeft(FormatUtils.df2.format(subTotalSum), 10),
                        StringUtils.padLeft(FormatUtils.df2.format(tipSum), 10)));

        return report.toString();
    }

    /**
     * Builds three right-aligned columns of widths 9, 14 and 9 (subtotal, commission, tip)
     * separated by single spaces, with no label and no newline, so the caller supplies its own
     * prefix and line break.
     */
    public String toPrintPaxFormat() {
        StringBuilder report = new StringBuilder();
        report.append(String.format("%s %s %s",
                StringUtils.alignRight(FormatUtils.df2.format(subTotalSum), 9),
                StringUtils.alignRight(FormatUtils.df2.format(commSum), 14),
                StringUtils.alignRight(FormatUtils.df2.format(tipSum), 9)));
        return report.toString();
    }

    /**
     * Same columns as toPrintPaxFormat, but the first column is net of deductions: subTotalSum
     * 250.0 and deductionSum 30.0 print as 220.0, while commission and tip are unchanged.
     */
    public String toPrintPaxFormatIncludedDeduct() {
        StringBuilder report = new StringBuilder();
        report.append(String.format("%s %s %s",
            StringUtils.alignRight(FormatUtils.df2.format(subTotalSum - deductionSum), 9),
            StringUtils.alignRight(FormatUtils.df2.format(commSum), 14),
            StringUtils.alignRight(FormatUtils.df2.format(tipSum), 9)));
        return report.toString();
    }


    /**
     * Left-pads the "TOTAL" label to 10, then pads subtotal, commission and tip to widths 10, 12
     * and 11, separated by spaces and ending with a newline.
     */
    public String toPrintFormat() {
        StringBuilder report = new StringBuilder();
        report.append(String.format("%s %s %s %s\n",
                StringUtils.padRight("TOTAL", 10),
                StringUtils.padLeft(FormatUtils.df2.format(subTotalSum), 10),
                StringUtils.padLeft(FormatUtils.df2.format(commSum), 12),
                StringUtils.padLeft(FormatUtils.df2.format(tipSum), 11)));
        return report.toString();
    }

    /**
     * Uses the toPrintFormat widths, but the subtotal column shows subTotalSum minus deductionSum;
     * the commission column is not adjusted for the deduction.
     */
    public String toPrintFormatIncludedDeduct() {
        StringBuilder report = new StringBuilder();
        report.append(String.format("%s %s %s %s\n",
            StringUtils.padRight("TOTAL", 10),
            StringUtils.padLeft(FormatUtils.df2.format(subTotalSum - deductionSum), 10),
            StringUtils.padLeft(FormatUtils.df2.format(commSum), 12),
            StringUtils.padLeft(FormatUtils.df2.format(tipSum), 11)));
        return report.toString();
    }

    /**
     * Adds a third column from getPromoDiscExpenseSum between commission and tip, and narrows all
     * four columns to width 8 so the wider line still fits.
     */
    public String toPrintPaxFormatIncludedDisc() {
        StringBuilder report = new StringBuilder();
        report.append(
                String.format("%s %s %s %s",
                        StringUtils.alignRight(FormatUtils.df2.format(subTotalSum), 8),
                        StringUtils.alignRight(FormatUtils.df2.format(commSum), 8),
                        StringUtils.alignRight(FormatUtils.df2.format(getPromoDiscExpenseSum()), 8),
                        StringUtils.alignRight(FormatUtils.df2.format(tipSum), 8)));
        return report.toString();
    }

    /**
     * Combines both variants: a net-of-deduction subtotal plus the promo-and-discount expense
     * column, in four right-aligned columns of width 8 with no label or newline.
     */
    public String toPrintPaxFormatIncludedDiscDeduct() {
        StringBuilder report = new StringBuilder();
        report.append(
            String.format("%s %s %s %s",
                StringUtils.alignRight(FormatUtils.df2.format(subTotalSum - deductionSum), 8),
                StringUtils.alignRight(FormatUtils.df2.format(commSum), 8),
                StringUtils.alignRight(FormatUtils.df2.format(getPromoDiscExpenseSum()), 8),
                StringUtils.alignRight(FormatUtils.df2.format(tipSum), 8)));
        return report.toString();
    }

    /**
     * Prints the labelled version of the four-column layout: "TOTAL" padded to 10, then subtotal,
     * commission, promo-and-discount expense and tip, each padded to 8, ending with a newline.
     */
    public String toPrintFormatIncludedDisc() {
        StringBuilder report = new StringBuilder();
        report.append(
                String.format("%s %s %s %s %s\n",
                        StringUtils.padRight("TOTAL", 10),
                        StringUtils.padLeft(FormatUtils.df2.format(subTotalSum), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(commSum), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(getPromoDiscExpenseSum()), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(tipSum), 8)));
        return report.toString();
    }

    /**
     * Prints the labelled four-column line with the subtotal column reduced by deductionSum; the
     * expense column still comes from getPromoDiscExpenseSum.
     */
    public String toPrintFormatIncludedDiscDeduct() {
        StringBuilder report = new StringBuilder();
        report.append(
                String.format("%s %s %s %s %s\n",
                        StringUtils.padRight("TOTAL", 10),
                        StringUtils.padLeft(FormatUtils.df2.format(subTotalSum - deductionSum), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(commSum), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(getPromoDiscExpenseSum()), 8),
                        StringUtils.padLeft(FormatUtils.df2.format(tipSum), 8)));
        return report.toString();
    }

    public Double getTarAtCounterSum() {
        return tarAtCounterSum;
    }

    public Double getCommCoverageSum() {
        return commCoverageSum;
    }

    public Double getCommEarningSum() {
        return commEarningSum;
    }

    public Double getSalonOwedSum() {
        return salonOwedSum;
    }

    public Double getEarningSum() {
        return earningSum;
    }

    public boolean isByCycle() {
        return byCycle;
    }

    public TimeLogReportDTO getTimeLogReport() {
        return timeLogReport;
    }

    public void setTimeLogReport(TimeLogReportDTO timeLogReport) {
        this.timeLogReport = timeLogReport;
    }

    public Double getDiscountExpenseSum() {
        return discountExpenseSum;
    }

    public void setDiscountExpenseSum(Double discountExpenseSum) {
        this.discountExpenseSum = discountExpenseSum;
    }

    /**
     * Returns a primitive by unboxing four sums; for example 5.0 + 10.0 + 0.0 + 2.5 gives 17.5. If
     * any of the four was set to null, the unboxing throws NullPointerException.
     */
    public double getPromoDiscSum() {
        return promotionSum + discountSum + discountCustSum + discountByServiceSum;
    }

    /**
     * Adds the promo and discount expense sums, so 12.5 and 7.5 give 20.0; this derived value
     * feeds the expense column of every IncludedDisc layout.
     */
    public double getPromoDiscExpenseSum() {
        return promoExpenseSum + discountExpenseSum;
    }

    public Double getRewardsExpenseSum() {
        return rewardsExpenseSum;
    }

    public void setRewardsExpenseSum(Double rewardsExpenseSum) {
        this.rewardsExpenseSum = rewardsExpenseSum;
    }

    public Double getRewardsExpenseTechSum() {
        return rewardsExpenseTechSum;
    }

    public void setRewardsExpenseTechSum(Double rewardsExpenseTechSum) {
        this.rewardsExpenseTechSum = rewardsExpenseTechSum;
    }

    public Double getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(Double totalCash) { this.totalCash = totalCash; }
}
