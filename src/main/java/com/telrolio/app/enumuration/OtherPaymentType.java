/*
 * Non-card payment methods, with Others as the catch-all for any remaining method.
 */
package com.telrolio.app.enumuration;

public enum OtherPaymentType {
PayPal, Venmo,Zelle,CashApp,Others
}
