package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's PaymentRequest (not served by any registry): a sale, return,
 * void or tip adjust for the card terminal. Amounts are in cents; ExtData carries XML tags such as
 * TipRequest and SignatureCapture.
 */
public class PaymentRequest {
    static final String[] TENDER_TYPES = {"CREDIT", "DEBIT"};
    static final String[] TRANS_TYPES = {"SALE", "RETURN", "VOID", "VOID SALE", "ADJUST"};

    public int TenderType = -1;
    public int TransType = -1;
    public String Amount = "";
    public String TipAmt = "";
    public String CashBackAmt = "";
    public String OrigRefNum = "";
    public String ECRRefNum = "";
    public String ECRTransID = "";
    public String ExtData = "";

    public int ParseTenderType(String tenderType) {
        return PosLink.indexOf(TENDER_TYPES, tenderType);
    }

    public int ParseTransType(String transType) {
        return PosLink.indexOf(TRANS_TYPES, transType);
    }
}
