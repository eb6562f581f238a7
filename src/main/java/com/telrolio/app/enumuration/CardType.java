/*
 * Card brands mapped to short codes, where several spellings share one code: VISA, Visa and
 * VISAELECTRON all give "VS", while VISAFLEET's code is its full name.
 */
package com.telrolio.app.enumuration;

public enum CardType {
    MASTERCARD("MC"), VISA("VS"), Visa("VS"), DISCOVER("DC"), AMEX("AM"),
    AMERICANEXPRESS("AM"), AmericanExpress("AM"), MasterCard("MC"),
    Discover("DC"),
    Amex("AM"),
    VISAELECTRON("VS"),
    SOLO("SL"),
    CARTEBLEUE("CB"),
    OTHER("OT"),
    NA("NA"),
    VISAFLEET("VISAFLEET");


    private String description;

    CardType(String description) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }


    /**
     * Matches constant names case-sensitively, not codes: "Visa" and "VISA" return true, while
     * "VS" and "visa" return false.
     */
    public static boolean contains(String str) {
        for (CardType itmx: CardType.values() ) {
            if (itmx.name().equals(str)) {
                return true;
            }
        }
        return false;
    }

}
