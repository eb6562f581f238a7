/*
 * User roles, ranging from ADMIN and agent levels to salon, POS staff and CUSTOMER.
 */
package com.telrolio.app.enumuration;

public enum UserType {
ADMIN, MANAGER, SUPERVISOR, CSR, MASTER_AGENT, AGENT, SALON_OWNER,TECH, POS_MANAGER, POS_STAFF, CUSTOMER
}
