/*
 * Gift card states covering activation, partial or full use, expiry, voiding and refund.
 */
package com.telrolio.app.enumuration;

public enum GiftCardStatus {
ACTIVE,DEACTIVATED,PARTIALUSED,USED,EXPIRED,VOIDED,CANCELLED,DELETED,REFUND
}
