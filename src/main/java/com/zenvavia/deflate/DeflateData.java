/*
 * Holds one chunk of deflater output, either raw bytes or, through the subtype Lz77Data, coded
 * bytes.
 */
package com.zenvavia.deflate;

public class DeflateData {
    byte[] data;
    boolean bDeplated = false;

    public DeflateData(byte[] data) {
        this.data = data;
    }


    /**
     * Clamps length to the bytes available: data of 10, offset 6 and length 8 copies 4.
     */
    public DeflateData(byte[] data, int offset, int length) {
        if (data.length < offset + length) {
            length = data.length - offset;
        }
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, length);
    }

    public byte[] getData() {
        return data;
    }

    public boolean isbDeplated() {
        return bDeplated;
    }
}
