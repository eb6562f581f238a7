/*
 * Order kinds: APPT or WI, the same names as the first two OrderStatus constants.
 */
package com.telrolio.app.enumuration;

public enum OrderType {
	APPT, WI;
}
