package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ManageRequest (not served by any registry): a management
 * command for the card terminal (INIT, or GETSIGNATURE saved under SigSavePath).
 */
public class ManageRequest {
    static final String[] TRANS_TYPES = {"INIT", "GETSIGNATURE"};

    public int TransType = -1;
    public String SigSavePath = "";
    public String ExtData = "";

    public int ParseTransType(String transType) {
        return PosLink.indexOf(TRANS_TYPES, transType);
    }
}
