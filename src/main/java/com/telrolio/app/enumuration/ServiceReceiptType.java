/*
 * Receipt contexts, from MAIN_SCREEN and customer views through FIX_TICKET variants to DATACAP.
 */
package com.telrolio.app.enumuration;

public enum ServiceReceiptType {
MAIN_SCREEN, CUSTOMER_SCREEN, CUSTOMER_BILL, CUSTOMER_REPORT,
                FIX_TICKET,FIX_TICKET_TECH,DATACAP
}
