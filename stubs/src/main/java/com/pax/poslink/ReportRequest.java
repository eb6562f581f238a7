package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ReportRequest (not served by any registry): the totals of the
 * terminal's open batch (LOCALTOTALREPORT) or one of its transactions (LOCALDETAILREPORT, found by
 * ECRRefNum and, when given, RefNum).
 */
public class ReportRequest {
    static final String[] TRANS_TYPES = {"LOCALTOTALREPORT", "LOCALDETAILREPORT"};
    static final String[] EDC_TYPES = {"ALL"};
    static final String[] CARD_TYPES = {"UNKNOWN"};
    static final String[] PAYMENT_TYPES = {"UNKNOWN"};

    public int TransType = -1;
    public int EDCType = -1;
    public int CardType = -1;
    public int PaymentType = -1;
    public String ECRRefNum = "";
    public String RefNum = "";
    public String SAFIndicator = "";

    public int ParseTransType(String transType) {
        return PosLink.indexOf(TRANS_TYPES, transType);
    }

    public int ParseEDCType(String edcType) {
        return PosLink.indexOf(EDC_TYPES, edcType);
    }

    public int ParseCardType(String cardType) {
        return PosLink.indexOf(CARD_TYPES, cardType);
    }

    public int ParsePaymentType(String paymentType) {
        return PosLink.indexOf(PAYMENT_TYPES, paymentType);
    }
}
