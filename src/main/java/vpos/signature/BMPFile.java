package vpos.signature;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes 1-bit monochrome BMP files from the packed rows BitmapConvertor makes: each row is
 * (width + 31) / 32 * 4 bytes, most significant bit first, top row first; a 0 bit is black and a 1
 * bit is white.
 */
public class BMPFile {
    private static final String TAG = "BMPFile";
    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    private static final int PALETTE_SIZE = 8;

    /**
     * Writes the file and closes the stream; an error is logged and leaves a partial file.
     */
    public void saveBitmap(FileOutputStream out, byte[] rawData, int width, int height) {
        int rowBytes = (width + 31) / 32 * 4;
        int imageSize = rowBytes * height;
        int offset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;
        try {
            // file header
            out.write('B');
            out.write('M');
            writeInt(out, offset + imageSize);
            writeShort(out, 0);
            writeShort(out, 0);
            writeInt(out, offset);
            // info header
            writeInt(out, INFO_HEADER_SIZE);
            writeInt(out, width);
            writeInt(out, height);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, 0);
            writeInt(out, imageSize);
            writeInt(out, 2835);
            writeInt(out, 2835);
            writeInt(out, 2);
            writeInt(out, 2);
            // palette: index 0 black, index 1 white (blue, green, red, reserved)
            writeInt(out, 0x00000000);
            writeInt(out, 0x00FFFFFF);
            // BMP rows go bottom row first
            for (int row = height - 1; row >= 0; row--) {
                out.write(rawData, row * rowBytes, rowBytes);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e.getMessage());
            }
        }
    }

    private static void writeInt(FileOutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    private static void writeShort(FileOutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
