package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's BatchRequest (not served by any registry): closes the
 * terminal's open batch.
 */
public class BatchRequest {
    static final String[] TRANS_TYPES = {"BATCHCLOSE"};
    static final String[] EDC_TYPES = {"ALL"};

    public int TransType = -1;
    public int EDCType = -1;
    public String SAFIndicator = "";

    public int ParseTransType(String transType) {
        return PosLink.indexOf(TRANS_TYPES, transType);
    }

    public int ParseEDCType(String edcType) {
        return PosLink.indexOf(EDC_TYPES, edcType);
    }
}
