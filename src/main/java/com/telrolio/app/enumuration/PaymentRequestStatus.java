/*
 * Payment request states, from PENDING and PROCESSING to CANCELLED, ERROR or COMPLETED.
 */
package com.telrolio.app.enumuration;

public enum PaymentRequestStatus {
	PENDING, PROCESSING,CANCELLED,ERROR, COMPLETED
}
