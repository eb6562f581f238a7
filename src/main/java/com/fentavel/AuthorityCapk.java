package com.fentavel;

/**
 * Certification authority public key (CAPK) for EMV card data authentication. algorithm is 0x00
 * for an RSA key (RsaCapk) and 0x01 for an SM2 key (SMCapk).
 */
public class AuthorityCapk {
    private byte algorithm;
    private byte[] rid;
    private byte capkNoIndex;
    private byte[] capkValue;
    private byte hashIndex;
    private byte pkType;
    private byte[] expirationDate;

    public AuthorityCapk(byte algorithm, byte[] rid, byte capkNoIndex, byte[] capkValue,
                         byte hashIndex, byte pkType, byte[] expirationDate) {
        this.algorithm = algorithm;
        this.rid = rid;
        this.capkNoIndex = capkNoIndex;
        this.capkValue = capkValue;
        this.hashIndex = hashIndex;
        this.pkType = pkType;
        this.expirationDate = expirationDate;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    public byte[] getRid() {
        return rid;
    }

    public byte getCapkNoIndex() {
        return capkNoIndex;
    }

    public byte[] getCapkValue() {
        return capkValue;
    }

    public byte getHashIndex() {
        return hashIndex;
    }

    public byte getPkType() {
        return pkType;
    }

    public byte[] getExpirationDate() {
        return expirationDate;
    }
}
