/*
 * EMV transaction kinds, from Sale and Void through AuthCompletion, with no per-constant data.
 */
package com.telrolio.app.enumuration;

public enum EMVTransactionType {
    Sale, Void, Return,Reversal,Adjust,Authorization,AuthCompletion;
}
