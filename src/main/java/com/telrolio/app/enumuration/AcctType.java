/*
 * Account types, each with a short code; CREDIT and Credit share "CC", while DEBIT and Debit share
 * "DB".
 */
package com.telrolio.app.enumuration;

public enum AcctType {
    CREDIT("CC"), DEBIT("DB"),
    Credit("CC"),
    Debit("DB"),
    NA("NA")
    ;


    private String description;

    AcctType(String description) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }



    /**
     * Matches constant names case-sensitively, not codes: "Credit" returns true, while "CC" and
     * "credit" return false.
     */
    public static boolean contains(String str) {
        for (AcctType itmx: AcctType.values() ) {
            if (itmx.name().equals(str)) {
                return true;
            }
        }
        return false;
    }

}
