package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ReportResponse (not served by any registry): batch totals
 * (counts, amounts in cents) or the details of one transaction.
 */
public class ReportResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String CreditCount = "";
    public String CreditAmount = "";
    public String DebitCount = "";
    public String DebitAmount = "";
    public String ApprovedAmount = "";
    public String AuthCode = "";
    public String CardType = "";
    public String RefNum = "";
    public String BogusAccountNum = "";
    public String EDCType = "";
    public String Timestamp = "";
}
