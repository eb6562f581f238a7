/*
 * Bill lifecycle states, from INPROGRESS through DONE, VOIDED, CANCELLED and DELETED.
 */
package com.telrolio.app.enumuration;

public enum BillStatus {
    INPROGRESS,
    DONE,
    VOIDED,
    CANCELLED,
    DELETED
}
