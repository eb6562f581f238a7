/*
 * Extends AuthorityCapk with userId, ENTL and two coordinate arrays, passes the shared key data to
 * the parent constructor, and keeps these four fields behind plain getters and setters.
 */
package com.fentavel;

public class SMCapk extends AuthorityCapk{
    /**
     * These fields are package-private, so code in com.fentavel can change them without going through
     * the setters.
     */
    byte[] userId;
    int ENTL;
    byte[] cordX;
    byte[] cordY;
    
    public SMCapk(byte[] rid,byte capkNoIndex,byte[] capkValue,
            byte hashIndex,byte pkType,byte[] expirationDate,byte[] userId,int entl,byte[] cordx,byte[] cordy){
       
       // Passes 0x01 as the first parent argument, where RsaCapk passes 0x00, so the two
       // subclasses give the parent different values there.
       super((byte)0x01,rid,capkNoIndex,capkValue,hashIndex,pkType,expirationDate);
       // Arrays are kept by reference, so later edits to the caller's userId, cordx or cordy show
       // through the getters.
       this.userId=userId;this.ENTL=entl;this.cordX=cordx;this.cordY=cordy;
   }

	public byte[] getUserId() {
		return userId;
	}

	public void setUserId(byte[] userId) {
		this.userId = userId;
	}

	public int getENTL() {
		return ENTL;
	}

	public void setENTL(int eNTL) {
		ENTL = eNTL;
	}

	public byte[] getCordX() {
		return cordX;
	}

	public void setCordX(byte[] cordX) {
		this.cordX = cordX;
	}

	public byte[] getCordY() {
		return cordY;
	}

	public void setCordY(byte[] cordY) {
		this.cordY = cordY;
	}
}
