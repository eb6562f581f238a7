/*
 * Names three print modes; no values or behaviour are attached to them.
 */
package com.telrolio.app.model;

public enum PrintFunction {
    DEFAULT,
    CUST_FIRST,
    TEMP_RECEIPT;

}
