/*
 * Compresses a byte array in pieces with a byte-oriented LZ77 scheme that Sam4sInflate decodes.
 * deflaten cuts the source into pieces of at most MaxSize bytes and stores either an Lz77Data or,
 * when coding would not shrink the piece, a raw copy. Lz77_Coding writes tokens into lz77_buffer,
 * then repacks them into lz77_result; both are instance fields reused on every call, so an
 * instance serves one caller at a time. SetWidth must come before deflaten for its piece size to
 * apply.
 */
package com.zenvavia.deflate;

import java.util.ArrayList;
import java.util.Arrays;

public class Sam4sDeflate {
    private byte[] SourceData = null;

    /**
     * Sized for about two bytes per input byte, the case where every byte becomes a literal pair.
     */
    byte lz77_buffer[] = new byte[1024 * 27];
    byte lz77_result[] = new byte[1024 * 14];

    /**
     * Default equals MaxHeight times the default width of 72, that is 13824 bytes.
     */
    private int MaxSize = 1024 * 13 + 512;
    private int MaxHeight = 192;
    private int mWIdth = 72;

    /**
     * Filled by deflaten, one entry per piece in source order.
     */
    private ArrayList<DeflateData> mDeflateData = new ArrayList<DeflateData>();


    public Sam4sDeflate(byte[] Data, int offset, int Size) {
        if (Data.length < offset + Size) {
            Size = Data.length - offset;
        }

        if (Size > 0) {
            SourceData = new byte[Size];
            System.arraycopy(Data, offset, SourceData, 0, Size);
        }
    }

    public Sam4sDeflate(byte[] Data) {
        SourceData = Data;
    }

    public Sam4sDeflate() {
    }

    public void SetData(byte[] Data) {
        SourceData = Data;
    }

    public void SetData(byte[] Data, int offset, int Size) {
        if (Size > 0) {
            SourceData = new byte[Size];
            System.arraycopy(Data, offset, SourceData, 0, Size);
        }
    }

    public void SetWidth(int wIdth) {
        mWIdth = wIdth;
        // Example: width 100 gives 19200, so the buffers grow to 38400 and 19712 bytes; they are
        // never shrunk.
        MaxSize = MaxHeight * mWIdth;
        if (lz77_buffer.length < MaxSize * 2) {
            lz77_buffer = new byte[MaxSize * 2];
            lz77_result = new byte[MaxSize + 512];
        }
    }

    ArrayList<DeflateData> getDeflated() {
        return mDeflateData;
    }


    public void deflaten() {
        if (SourceData == null) {
            return;
        }

        mDeflateData.clear();
        int BufferOffset = 0;
        while (BufferOffset < SourceData.length)
        {
            int lengh = SourceData.length - BufferOffset;
            if (lengh > MaxSize) {
                lengh = MaxSize;
            }

            Lz77Data mLz77Data = Lz77_Coding(SourceData, BufferOffset, lengh);
            // A null result means the coded form outgrew the piece, so the raw bytes are stored
            // instead.
            if (mLz77Data != null) {
                mDeflateData.add(mLz77Data);
            } else {
                DeflateData mDeflate = new DeflateData(SourceData, BufferOffset, lengh);
                mDeflateData.add(mDeflate);
            }
            BufferOffset += lengh;
        }
    }

    public Lz77Data Lz77_Coding(byte[] chunk) {
        return Lz77_Coding(chunk, 0, chunk.length);
    }


    public Lz77Data Lz77_Coding(byte[] chunk, int offset, int lengh) {
        int i = 0;
        int buffer_index = 0;
        int chunk_index = 0;
        int max_idx = 0;
        int max_byte = 0;
        byte ch = 0;
        int iMax = 0;


        byte[] data = new byte[lengh + 8];
        Arrays.fill(data, (byte) 0);
        System.arraycopy(chunk, offset, data, 0, lengh);

        ch = data[0];
        // Counts the opening run of bytes equal to the first one, capped at lengh.
        for (i = 1; i < lengh && ch == data[i]; i++) {

        }
        // Run header: one byte below 128, otherwise the low 7 bits with the top bit set and then
        // the next 7 bits; a run of 200 gives 0xC8, 0x01.
        if (i < 128) {
            lz77_buffer[0] = (byte) (i & 0x007F);
            lz77_buffer[1] = ch;
            buffer_index = 2;
        } else {
            lz77_buffer[0] = (byte) (((i) & 0x007F) | 0x80);
            lz77_buffer[1] = (byte) (((i) >> 7) & 0x007F);
            lz77_buffer[2] = ch;
            buffer_index = 3;
        }
        chunk_index = i;
        while (chunk_index < lengh) {
            int Max = 0;
            max_byte = 0;
            // Tries each earlier position for the longest match with the bytes at chunk_index;
            // startChunk ends as the backward distance, and the >= test gives ties to the nearest
            // candidate.
            for (int startChunk = chunk_index; startChunk > 0; startChunk--) {
                int j = 0;
                int Ctx_temp = 0;
                int max = 0;
                // Skips forward to the next earlier byte equal to the current one, lowering the
                // distance as it goes; reaching distance 0 means no candidate is left.
                for (j = chunk_index - startChunk; startChunk > 0 && data[j] != data[chunk_index]; j++, startChunk--) ;
                if (startChunk == 0) {
                    break;
                }
                Ctx_temp = chunk_index;
                i = 0;
                max = 0;
                // Match length is capped by the bytes left and may run into the bytes being coded,
                // which the decoder's overlapping copy reproduces.
                while (i < lengh - chunk_index && data[j] == data[Ctx_temp]) {
                    max++;
                    j++;
                    Ctx_temp++;
                    i++;
                }
                if (max >= Max) {
                    Max = max;
                    max_byte = startChunk;
                }
            }

            // A literal is stored as the pair 0, byte; matches of two or more store length and
            // distance as 7-bit groups, low group first, with the top bit set on all but the last.
            if (Max <= 1) {
                lz77_buffer[buffer_index++] = 0;
                lz77_buffer[buffer_index++] = data[chunk_index];
                Max = 1;
            } else {

                int fTemp = Max;
                while (fTemp >= 0x80) {
                    lz77_buffer[buffer_index++] = (byte) ((fTemp & 0x007F) | 0x80);
                    fTemp >>= 7;
                }
                lz77_buffer[buffer_index++] = (byte) (fTemp & 0x007F);

                fTemp = max_byte;
                while (fTemp >= 0x80) {
                    lz77_buffer[buffer_index++] = (byte) ((fTemp & 0x007F) | 0x80);
                    fTemp >>= 7;
                }
                lz77_buffer[buffer_index++] = (byte) ((fTemp & 0x007F));
            }
            chunk_index += Max;
        }
        // Second pass repacks the token list into the final format and gives up as soon as it
        // grows past lengh.
        int ResultIdx = 0;

        // Copies the run header's continuation byte, if any, then its last byte and the run value.
        while (lz77_buffer[ResultIdx] < 0) {
            lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
        }

        lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
        lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
        while (ResultIdx < buffer_index) {
            // Up to 255 consecutive literal pairs collapse into 0, count, bytes; a lone literal
            // becomes 1, byte, which the decoder tells apart because matches have length 2 or
            // more.
            if (lz77_buffer[ResultIdx] == 0) {
                iMax = 0;
                for (i = 0; i < 255; i++) {
                    int idx = ResultIdx + i * 2;
                    if (idx < buffer_index) {
                        if (lz77_buffer[ResultIdx + i * 2] == 0) {
                            iMax++;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (iMax > 1) {
                    lz77_result[max_idx++] = 0;
                    lz77_result[max_idx++] = (byte) (iMax & 0xFF);
                    for (i = 0; i < iMax; i++) {
                        lz77_result[max_idx++] = lz77_buffer[1 + ResultIdx + i * 2];
                    }
                    ResultIdx += iMax * 2;
                } else {
                    lz77_result[max_idx++] = 1;
                    ResultIdx += 1;
                    lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
                }
            } else {
                // Match tokens are copied as they are, with length and distance each taking one or
                // two bytes.
                if (lz77_buffer[ResultIdx] < 0) {
                    lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
                }
                lz77_result[max_idx++] = lz77_buffer[ResultIdx++];

                if (lz77_buffer[ResultIdx] < 0) {
                    lz77_result[max_idx++] = lz77_buffer[ResultIdx++];
                }
                lz77_result[max_idx++] = lz77_buffer[ResultIdx++];

            }
            if (max_idx > lengh) {
                max_idx = -1;
                break;
            }
        }

        if (max_idx < 0) {
            return null;
        }
        // Example: ABABAB gives tokens 1 A, 0 B, 4 2 in the first pass and 1 A, 1 B, 4 2 after
        // repacking, six bytes, so it is kept.
        return new Lz77Data(lz77_result, 0, max_idx);
    }

}
