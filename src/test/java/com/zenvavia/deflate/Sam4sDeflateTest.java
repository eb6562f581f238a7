/*
 * Round-trips data through Sam4sDeflate and Sam4sInflate.Decompress. Whole rasters go through
 * deflaten, which splits them into row chunks read back from getDeflated. Single buffers go
 * through Lz77_Coding. Decompress is always given the expected decoded length. Data that does not
 * compress must come back as a raw chunk with isbDeplated false. Decompress must give null for a
 * wrong length or a copy reaching before the start.
 */
package com.zenvavia.deflate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

/** The Sam4s printer's image compression: raster rows coded in chunks and read back. */
public class Sam4sDeflateTest {

    /** 300 rows of a 576-dot (72-byte) raster: blank, a logo box, text lines, a bar code. */
    private static byte[] receiptRaster() {
        // 72 bytes per row times 300 rows gives 21600 bytes, all zero except the filled regions
        // below.
        byte[] raster = new byte[72 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 72; x++) {
                byte b = 0;
                if (y >= 20 && y < 60 && x >= 10 && x < 62) b = (byte) 0xFF;
                if (y >= 80 && y < 180 && (x * 7 + y / 12 * 3) % 5 == 0) b = 0x3C;
                if (y >= 192 && y < 260 && (x == 0 || x >= 8 && x < 64)) b = (byte) (x % 3 == 0 ? 0xF0 : 0x8F);
                raster[y * 72 + x] = b;
            }
        }
        return raster;
    }

    private static byte[] roundTrip(byte[] data) {
        // Codes the buffer in one call with no chunking, so the decoded length passed to
        // Decompress is simply the input length.
        Lz77Data coded = new Sam4sDeflate().Lz77_Coding(data);
        assertNotNull(coded);
        return Sam4sInflate.Decompress(coded, data.length);
    }

    @Test
    public void rasterDeflatedInChunksInflatesBackToTheRows() {
        byte[] raster = receiptRaster();
        Sam4sDeflate deflate = new Sam4sDeflate(raster);
        deflate.SetWidth(72);
        deflate.deflaten();

        ByteArrayOutputStream back = new ByteArrayOutputStream();
        int offset = 0, coded = 0;
        for (DeflateData chunk : deflate.getDeflated()) {
            // Each chunk covers up to 192 rows of 72 bytes, which is 13824 bytes. The last chunk
            // takes the rest: 21600 - 13824 = 7776 bytes, or 108 rows, so this loop sees two
            // chunks.
            int size = Math.min(192 * 72, raster.length - offset);
            assertTrue(chunk.isbDeplated());
            coded += chunk.getData().length;
            byte[] rows = Sam4sInflate.Decompress(chunk, size);
            assertNotNull(rows);
            back.write(rows, 0, rows.length);
            offset += size;
        }
        assertArrayEquals(raster, back.toByteArray());
        // All coded chunks together must stay under a quarter of the raster, 21600 / 4 = 5400
        // bytes.
        assertTrue(coded < raster.length / 4);
    }

    @Test
    public void countsOf128AndMoreTakeTwoBytes() {
        // A fixed seed gives the same random rows on each run, so the lengths and distances noted
        // below hold every time.
        Random random = new Random(7);
        byte[] rowA = new byte[64], block = new byte[128];
        random.nextBytes(rowA);
        random.nextBytes(block);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[128], 0, 128);          // leading run of 128
        data.write(rowA, 0, 64);
        data.write(block, 0, 64);
        data.write(rowA, 0, 64);                    // distance 128
        data.write(block, 0, 128);
        data.write(block, 0, 128);                  // length 128, distance 128
        for (int i = 0; i < 300; i++) data.write(0xFF); // length 299
        // The bytes written before this copy of rowA total 128 + 64 + 64 + 64 + 128 + 128 + 300 =
        // 876.
        data.write(rowA, 0, 64);                    // distance 876
        byte[] bytes = data.toByteArray();
        assertArrayEquals(bytes, roundTrip(bytes));
    }

    @Test
    public void chunksEndingInLiteralsInflateToTheirLength() {
        // A zero run followed by one or two different bytes makes the coded data end in literals
        // rather than a copy. The decoded output must still come to the full 16 bytes.
        byte[] one = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7};
        byte[] two = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 8};
        assertArrayEquals(one, roundTrip(one));
        assertArrayEquals(two, roundTrip(two));
    }

    @Test
    public void aWideRasterOfNoiseIsStoredRawInChunksOfItsWidth() {
        // 80 bytes (640 dots) wide: chunks of 192 rows hold 15360 bytes, more than at 72 wide
        byte[] noise = new byte[192 * 80 + 100];
        new Random(5).nextBytes(noise);
        Sam4sDeflate deflate = new Sam4sDeflate(noise);
        deflate.SetWidth(80);
        deflate.deflaten();
        // 192 * 80 + 100 = 15460 bytes, which splits into one chunk of 15360 and a second of 100.
        assertEquals(2, deflate.getDeflated().size());
        DeflateData first = deflate.getDeflated().get(0);
        // Random bytes do not shrink, so the first chunk is kept raw and equals the first 15360
        // input bytes exactly.
        assertFalse(first.isbDeplated());
        assertArrayEquals(java.util.Arrays.copyOf(noise, 192 * 80), first.getData());
    }

    @Test
    public void noiseIsStoredRawAndBadChunksDoNotInflate() {
        byte[] noise = new byte[500];
        new Random(3).nextBytes(noise);
        Sam4sDeflate deflate = new Sam4sDeflate(noise);
        // SetWidth is not called here, yet the assertions below require all 500 bytes to land
        // unchanged in the first chunk.
        deflate.deflaten();
        DeflateData chunk = deflate.getDeflated().get(0);
        assertFalse(chunk.isbDeplated());
        assertArrayEquals(noise, chunk.getData());

        byte[] rows = new byte[144];
        rows[100] = 1;
        Lz77Data coded = new Sam4sDeflate().Lz77_Coding(rows);
        // Asking for 145 bytes from data coded from 144 must give null, not a short or padded
        // result.
        assertNull(Sam4sInflate.Decompress(coded, rows.length + 1));
        // run of 1 byte, then a copy of 3 from 9 bytes back: before the start
        assertNull(Sam4sInflate.Decompress(new Lz77Data(new byte[]{1, 5, 3, 9}, 0, 4), 4));
    }
}
