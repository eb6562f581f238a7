package com.telrolio.app.enumuration;

/**
 * Same three constant names as HRCStatus, but a separate type.
 */
public enum StaffPayRateStatus {
    PENDING,
    ACTIVATED,
    INACTIVATED
}
