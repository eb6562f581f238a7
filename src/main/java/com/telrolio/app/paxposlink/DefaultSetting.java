/*
 * Holds the default pinpad communication type as a string constant.
 */
package com.telrolio.app.paxposlink;

class DefaultSetting {
    public static final String DEFAULT_COMM_TYPE = "TCP";
}
