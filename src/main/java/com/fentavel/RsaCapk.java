/*
 * Extends AuthorityCapk with two byte arrays, modules and exponent, and keeps them itself behind
 * plain getters and setters.
 */
package com.fentavel;

public class RsaCapk extends AuthorityCapk {
    private byte[] modules;
    private byte[] exponent;
    public RsaCapk(byte[] rid,byte capkNoIndex,byte[] capkValue,
            byte hashIndex,byte pkType,byte[] expirationDate,byte[] module,byte[] exponent){
       
       // Passes 0x00 as the first parent argument, where SMCapk passes 0x01; the module parameter
       // is stored in modules.
       super((byte)0x00,rid,capkNoIndex,capkValue,hashIndex,pkType,expirationDate);
       this.modules=module;this.exponent=exponent;
   }

	public byte[] getModules() {
		return modules;
	}

	public void setModules(byte[] modules) {
		this.modules = modules;
	}

	public byte[] getExponent() {
		return exponent;
	}

	public void setExponent(byte[] exponent) {
		this.exponent = exponent;
	}
}
