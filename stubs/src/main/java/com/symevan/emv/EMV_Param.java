package com.symevan.emv;

/**
 * Stand-in for the symevan EMV kernel's EMV_Param (not served by any registry): the kernel's
 * terminal parameters. The app only hands a fresh one to EMVHandler.kernelInit.
 */
public class EMV_Param {
}
