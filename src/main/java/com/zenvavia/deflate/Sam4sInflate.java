/*
 * Rebuilds a piece made by Sam4sDeflate from its token stream: an opening run, then literal and
 * back-reference tokens, with the output length given in advance. Decompress returns null unless
 * exactly deflateLength bytes are rebuilt.
 */
package com.zenvavia.deflate;

import java.util.Arrays;

public class Sam4sInflate {


    private static int lz77_decoding(byte[] DefData, byte[] OutBuffer, int defsize) {
        int length = 0;
        int idx = 0;
        int repeat = 0;

        length = DefData.length;

        repeat = DefData[0] & 0x00FF;
        // A header of 128 or more takes a second byte worth 128 each: 0xC8, 0x01 means 72 + 128 =
        // 200.
        if (repeat>=128) {
            repeat = (DefData[0] & 0x007F) + (DefData[1] & 0x00FF) * 128;
            idx++;
        }
        idx++;

        Arrays.fill(OutBuffer, 0, repeat, DefData[idx++]);
        int compressIdx = repeat;

        while (compressIdx < defsize) {
            repeat = DefData[idx++] & 0x00FF;
            if (repeat>= 128) {
                repeat = (repeat & 0x007F) + (DefData[idx++] & 0x00FF) * 128;
            }
            // Token 1 is one literal, 0 starts a counted literal run, and anything else is a match
            // length followed by its distance.
            if (repeat == 1) {
                OutBuffer[compressIdx] = DefData[idx++];
                compressIdx++;
            } else if (repeat == 0) {
                repeat = DefData[idx++] & 0x00FF;
                for (int i = 0; i < repeat; i++) {
                    OutBuffer[compressIdx++] = DefData[idx++];
                }
            } else {
                int distance = DefData[idx++] & 0x00FF;
                if (distance>= 128) {
                    distance = (distance & 0x007F) + (DefData[idx++] & 0x00FF) * 128;
                }

                // A distance reaching before the start of the output gives -1, which Decompress
                // reports as null.
                if (compressIdx < distance) {
                    return -1;
                }
                int offset = compressIdx - distance;
                // Copies byte by byte so an overlapping source repeats a pattern: length 4 at
                // distance 2 after AB yields ABAB.
                for(int i=0;i<repeat;i++){
                    OutBuffer[compressIdx++] = OutBuffer[offset++];
                }

            }

            // Stops once the input is used up, even if fewer than defsize bytes were produced.
            if (idx >= length) {
                break;
            }

        }

        return compressIdx;
    }


    public static byte[] Decompress(DeflateData compressdata, int deflateLength) {
        byte[] mDeflateData = compressdata.getData();
        byte[] mLz77DeflatedData = new byte[deflateLength];

        int lz77_size = lz77_decoding(mDeflateData, mLz77DeflatedData, deflateLength);
        if(lz77_size!=deflateLength)
            return null;

        return mLz77DeflatedData;
    }
}
