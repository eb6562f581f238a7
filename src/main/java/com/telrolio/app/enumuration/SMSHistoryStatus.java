/*
 * SMS send outcomes: SUCCESS, FAIL, PENDING or RESEND, as plain enum constants.
 */
package com.telrolio.app.enumuration;

public enum SMSHistoryStatus {
    SUCCESS, FAIL, PENDING, RESEND
}
