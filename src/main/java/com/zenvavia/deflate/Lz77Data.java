package com.zenvavia.deflate;

/**
 * One chunk as Sam4sDeflate.Lz77_Coding codes it, copied out of the coder's scratch buffer and
 * marked as deflated; Sam4sInflate.Decompress reads it back.
 */
public class Lz77Data extends DeflateData {

    public Lz77Data(byte[] data, int offset, int length) {
        super(data, offset, length);
        bDeplated = true;
    }
}
