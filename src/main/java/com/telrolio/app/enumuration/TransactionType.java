/*
 * Transaction kinds: DEPOSIT_SMS, DEPOSIT_RECEIPT_PAPER or BUY_HARDWARE, as plain enum constants.
 */
package com.telrolio.app.enumuration;

public enum TransactionType {
DEPOSIT_SMS, DEPOSIT_RECEIPT_PAPER,BUY_HARDWARE;

}
