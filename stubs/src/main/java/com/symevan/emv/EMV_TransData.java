package com.symevan.emv;

/**
 * Stand-in for the symevan EMV kernel's EMV_TransData (not served by any registry): the data of
 * one EMV transaction. The app only hands a fresh one to EMVHandler.kernelInit.
 */
public class EMV_TransData {
}
