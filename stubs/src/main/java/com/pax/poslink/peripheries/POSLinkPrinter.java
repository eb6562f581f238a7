package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.poslink.CommSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PAX POSLink SDK's POSLinkPrinter (not served by any registry): the terminal's
 * receipt printer. What it prints stays where a run can read it: text lines in {@link #printedLines},
 * images in {@link #printedBitmaps}, paper cuts in {@link #cuts}. PrintDataFormatter lays receipt
 * lines out 48 columns wide (big font: 2 columns a character).
 */
public class POSLinkPrinter {

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult processResult);
    }

    public static final List<String> printedLines = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Bitmap> printedBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
    public static volatile int cuts;

    private static final POSLinkPrinter instance = new POSLinkPrinter();
    private int gray;
    private int printWidth;

    public static POSLinkPrinter getInstance(Context context) {
        return instance;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    /** Paper width in dots. */
    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
    }

    /** Prints formatted data; cutMode 1 cuts the paper after it, -1 leaves it. */
    public void print(byte[] data, int cutMode, CommSetting commSetting, PrintListener listener, boolean... options) {
        print(data, cutMode, listener, options);
    }

    public void print(byte[] data, int cutMode, PrintListener listener, boolean... options) {
        if (data == null) {
            listener.onError(new ProcessResult("-1", "Nothing to print"));
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        Collections.addAll(printedLines, text.split("\n", -1));
        cut(cutMode);
        listener.onSuccess();
    }

    public void print(Bitmap bitmap, int cutMode, PrintListener listener, boolean... options) {
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onError(new ProcessResult("-1", "No image to print"));
            return;
        }
        printedBitmaps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        cut(cutMode);
        listener.onSuccess();
    }

    private static void cut(int cutMode) {
        if (cutMode == 1) {
            cuts++;
        }
    }

    /** Builds receipt data: content is laid out by alignment and font until a line separator. */
    public static class PrintDataFormatter {
        private static final int COLUMNS = 48;

        private final StringBuilder data = new StringBuilder();
        private final StringBuilder[] parts = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        private final int[] widths = new int[3];
        private int align;
        private boolean big;

        public PrintDataFormatter addLeftAlign() {
            align = 0;
            return this;
        }

        public PrintDataFormatter addCenterAlign() {
            align = 1;
            return this;
        }

        public PrintDataFormatter addRightAlign() {
            align = 2;
            return this;
        }

        public PrintDataFormatter addBigFont() {
            big = true;
            return this;
        }

        public PrintDataFormatter addNormalFont() {
            big = false;
            return this;
        }

        public PrintDataFormatter addContent(String content) {
            String text = content == null ? "" : content;
            parts[align].append(text);
            widths[align] += text.length() * (big ? 2 : 1);
            return this;
        }

        /** Ends the line: left part, center part centred in what is left, right part at the end. */
        public PrintDataFormatter addLineSeparator() {
            data.append(layout()).append('\n');
            for (int i = 0; i < 3; i++) {
                parts[i].setLength(0);
                widths[i] = 0;
            }
            return this;
        }

        /** The formatted lines, a line still open included. */
        public byte[] build() {
            StringBuilder all = new StringBuilder(data);
            if (widths[0] + widths[1] + widths[2] > 0) {
                all.append(layout()).append('\n');
            }
            return all.toString().getBytes(StandardCharsets.UTF_8);
        }

        private String layout() {
            int free = Math.max(0, COLUMNS - widths[0] - widths[1] - widths[2]);
            int beforeCenter = widths[1] > 0 ? Math.max(0, (COLUMNS - widths[1]) / 2 - widths[0]) : 0;
            beforeCenter = Math.min(beforeCenter, free);
            StringBuilder line = new StringBuilder(parts[0]);
            appendSpaces(line, beforeCenter);
            line.append(parts[1]);
            if (widths[2] > 0) {
                appendSpaces(line, free - beforeCenter);
                line.append(parts[2]);
            }
            return line.toString();
        }

        private static void appendSpaces(StringBuilder line, int count) {
            for (int i = 0; i < count; i++) {
                line.append(' ');
            }
        }
    }
}
