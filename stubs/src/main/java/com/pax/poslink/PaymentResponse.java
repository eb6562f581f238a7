package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's PaymentResponse (not served by any registry): the terminal's
 * answer to a PaymentRequest. ApprovedAmount is in cents; ExtData holds XML tags (EDCTYPE, CVM,
 * TipAmount, PLNameOnCard, CARDBIN, ExpDate...); Timestamp is yyyyMMddHHmmss.
 */
public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String AuthCode = "";
    public String ApprovedAmount = "";
    public String RefNum = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String Timestamp = "";
    public String SignData = "";
    public String SigFileName = "";
    public String ExtData = "";
}
