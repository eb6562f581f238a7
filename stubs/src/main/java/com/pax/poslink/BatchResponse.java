package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's BatchResponse (not served by any registry): counts and
 * amounts (cents) of the batch that was closed.
 */
public class BatchResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String CreditCount = "";
    public String CreditAmount = "";
    public String DebitCount = "";
    public String DebitAmount = "";
}
