/*
 * Screen identifiers, including several FULL and TURN pairs that share the same numeric suffix.
 */
package com.telrolio.app.enumuration;

public enum ScreenType {
    MAIN, MAIN_FULL_GUESTLIST, FULL46, TURN46, FULL25, TURN25, FULL60, TURN60, TECH_SELECTTED, VOID, PAYMENT, APPT,
    REPORT, FIXTICKET, CHECKIN, OPPOSITE1, OPPOSITE_MAIN
}
