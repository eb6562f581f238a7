/*
 * User account states, from SUBMITTED through ACTIVATED, DEACTIVATED, APPROVED and LOCKED.
 */
package com.telrolio.app.enumuration;

public enum UserStatus {
    SUBMITTED, ACTIVATED,DEACTIVATED,APPROVED,LOCKED
}
