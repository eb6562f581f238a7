/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.telrolio.app.paxposlink.log;

class CrashHandler {
}
