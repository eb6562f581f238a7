/*
 * Builds printer byte streams for salon receipts, tech payout and time-log slips, day-end and
 * cycle-end reports, check-in tickets and raster images. Most report and receipt methods follow
 * one path. They get the stream from PrinterFactory.getPrinterConnection() and hand the whole job
 * to PrinterPOSLinkUtil when commType is SERIAL on a StationType.PAXE800 station. Otherwise they
 * write a header, body lines, six line feeds and the paperCuter bytes, then call endPrinterSession
 * to forward, flush or close the stream. Column layout depends on the mutable statics MAXLENGTH
 * and BOLD_CHAR_SIZE, which toLine, the dash helpers and the bold helpers read on every call.
 * Image output runs scaleDown before decodeBitmap, which turns pixels into bit strings, then hex,
 * then raw bytes.
 */
package com.telrolio.app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.print.PrintHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.util.BitmapUtil;
import com.telrolio.app.util.HTTPMethod;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.github.anastaciocintra.output.TcpIpOutputStream;
import com.telrolio.app.model.CycleEndReport;
import java.io.ByteArrayOutputStream;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DayEndProcessSetting;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import java.util.Locale;

public class PrinterUtils {
    /**
     * Log tag passed to Log.v when capturing or saving a view bitmap in getBitmapFromActiveLayout
     * fails.
     */
    private static final String MSG = "IPOS123";
    // Magnification values between 0 and 7 are acceptable
    private static final byte[] SET_FONT_SIZE = new byte[]{29, 0x21};

    public static final byte[] UNICODE_TEXT = {0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23};


    /** Default-size font; subsequent bold/size commands switch from here. */
    public static final byte[] fontNormal = setFontSize(0x00, 0x00);

    /**
     * Index i holds the four-character binary form of i, from 0000 to 1111. myBinaryStrToHexString
     * relies on this order, because the index where a nibble string matches is the hex digit it
     * writes. Reordering the entries would silently produce wrong image bytes.
     */
    private static String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};

    /** Bold heading font. */
    public static final byte[] fontSizeBold = setFontSize(0x01, 0x01);

    /**
     * Like fontNormal and fontSizeBold, this is built at class load by setFontSize, which reads
     * SET_FONT_SIZE. That array is declared above these fields, and static initializers run in
     * textual order, so moving it below them would leave it null and fail class initialization.
     * Magnification 2 by 2 gives the size byte 16 * 2 + 2 = 0x22.
     */
    private static final byte[] fontSizeBig = setFontSize(0x02, 0x02);

    /**
     * Magnification 3 by 3 gives the size byte 16 * 3 + 3 = 0x33. The resulting array is the two
     * SET_FONT_SIZE bytes followed by that byte.
     */
    private static final byte[] fontSizeHuge = setFontSize(0x03, 0x03);


    /** Centre-justify the following text. */
    public static final byte[] center = {};

    private static final byte[] turnOnBold = {};

    private static final byte[] turnOffBold = {};

    /** Issues a paper cut. */
    public static final byte[] paperCuter = {0x1D, 0x56, 0x42, 0x00};


    /** Resets the printer to its initial state between jobs. */
    public static final byte[] initialize = new byte[]{0x1b, 0x40};
    /** Enables double-height text. */
    public static byte[] turnOnDoubleHeight = {};
    /** Resets double-height text back to normal. */
    public static byte[] turnOffDoubleHeight = {};
    /** ESC p 0: pulses the drawer kick-out connector of the printer (25 ms on, 250 ms off). */
    public static byte[] turnOnCashierDrawer = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    /**
     * Printable line width in characters. A width below 33 switches the TAR label to its short
     * form.
     * Paper width in characters. Layouts below switch to a two-line row when it is under 33.
     * Line width of the paper; values below 33 switch the receipt to the narrow layouts.
     * Values below 33 select the narrow layout everywhere in printReceipt.
     */
    public static int MAXLENGTH = 42;

    /**
     * Width of one bold character measured in normal columns. printBoldLine, printBoldMiddle and
     * printBoldLeft use it to shrink the padding they insert. Each of them sets it to 1 whenever
     * PrinterFactory.apiAdapter is non-null, and nothing shown sets it back, so after the first
     * such call all bold padding in the process uses full width.
     */
    public static double BOLD_CHAR_SIZE = 1.5;

    /**
     * Captures the view on its UI thread through view.post and writes the bitmap to absPath as a
     * PNG. The method returns before the capture runs, so the file may not exist yet when the
     * caller continues. Failures inside the posted task are logged under MSG rather than thrown,
     * so the caller never learns that saving failed.
     */
    public  void getBitmapFromActiveLayout(
            Context context, View view,
            String absPath,
            Bitmap.CompressFormat format
    ) {
        try {
            // The lambda runs later on the thread that owns the view, so measuring, laying out and
            // drawing happen there rather than on the caller's thread.
            view.post(() -> {
                Bitmap bitmap = takeScreenShot(view);
                // takeScreenShot returns null when the view yields no drawing cache; in that case
                // no file is created at all.
                if (bitmap != null) {
                    FileOutputStream fos = null;
                    try {
                        File imageFile = new File(absPath);
                        fos = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value 100 is ignored by the encoder; the
                        // output is the same for any value.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        Log.v(MSG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only an exception thrown by post itself lands here. Errors from creating, writing or
            // closing the file happen later on the UI thread and are caught inside the lambda.
            Log.v(MSG, e.getMessage());
        }

    }

    /**
     * Forces a measure and a layout pass with EXACTLY specs at the view's current width and
     * height, so the drawing cache renders at the on-screen size. It then builds a bitmap from
     * that cache and disables and destroys the cache.
     */
    private static Bitmap takeScreenShot(View v) {
        Bitmap b = null;
        v.measure(
                View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY)
        );
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        try {
            // Returning here skips the cleanup below, so drawing cache stays enabled on the view
            // after a null result.
            if (v.getDrawingCache() == null) return null;
            b = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Set font size
     */
    public static byte[] setFontSize(Integer widthMagnification,
                                     Integer heightMagnification) throws IllegalArgumentException {
        // Both factors must lie in 0 to 7, which keeps the combined byte 16 * width + height
        // within 0x00 to 0x77. Passing null for either Integer fails with a NullPointerException
        // on unboxing before this range check runs.
        if (widthMagnification < 0 || widthMagnification > 7
                || heightMagnification < 0 || heightMagnification > 7) {
            throw new IllegalArgumentException(
                    "The acceptable values for widthMagnification and heightMagnification are from 0 to 7");
        }
        byte[] command = new byte[1];
        // Width goes in the high nibble and height in the low nibble. setFontSize(0, 1) yields
        // 0x01, setFontSize(1, 1) yields 0x11, and setFontSize(2, 2) yields 0x22.
        Integer pC = 16 * widthMagnification + heightMagnification;
        command[0] = pC.byteValue();
        // The result is always three bytes: the two SET_FONT_SIZE bytes followed by the size byte.
        // A new array is built on every call, so callers writing or changing it cannot affect the
        // shared prefix.
        byte[] n = new byte[SET_FONT_SIZE.length + 1];
        System.arraycopy(SET_FONT_SIZE, 0, n, 0, SET_FONT_SIZE.length);
        System.arraycopy(command, 0, n, SET_FONT_SIZE.length, 1);
        return n;
    }

    public static void main(String[] args){
        byte[] chars = {};

        byte[] CHAR_WIDTH_ENLARGE = {};

        chars[2] = (byte) (CHAR_WIDTH_ENLARGE[2] | 0x08);
        chars[2] = (byte) (CHAR_WIDTH_ENLARGE[2] | 0x10);
        chars[2] = (byte) (CHAR_WIDTH_ENLARGE[2] | 0x20);
        chars[2] = (byte) (CHAR_WIDTH_ENLARGE[2] | 0x01);
    }
    /**
     * Downloads an image with a GET request and returns it as printable raster bytes through
     * scaleDown and decodeBitmap. Three cases yield null: any status other than 200, any
     * exception, and a null result from decodeBitmap. The exceptions include the one Android
     * raises for network access on the main thread. Callers must treat null as "no image".
     */
    public static byte[] getSignPrintCmdBackground(String imgUrl) {
        try {
            URL urlReal = new URL(imgUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) urlReal.openConnection();
            // Only the connect phase is limited to 5 seconds. No read timeout is set, so a slow
            // response body can still block the calling thread.
            urlConnection.setConnectTimeout(5000); //set timeout to 5 seconds
            urlConnection.setRequestMethod(HTTPMethod.GET);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            // Only HTTP 200 is decoded; redirects and errors fall through to the final return
            // null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // scaleDown runs first so the bitmap is at most 240 rows tall. That is within the
                // 255-row limit decodeBitmap enforces in its header.
                Bitmap btp = BitmapUtil.decodeStream(urlConnection.getInputStream());
                btp = scaleDown(btp);
                return decodeBitmap(btp);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the image file at imagePath, scales and pads it with scaleDown, then writes the
     * center bytes and the raster command to os. An unreadable file makes scaleDown throw before
     * anything is written. A null from decodeBitmap makes the second write throw after center.
     * Both cases end in the catch, which prints the stack trace; the stream is not closed either
     * way.
     */
    public static void printImage(OutputStream os, String imagePath) {
        Bitmap bmp = null;
        byte[] sendData = null;
        try {
            bmp = BitmapUtil.decodeFile(imagePath);
            bmp = scaleDown(bmp);
            sendData = decodeBitmap(bmp);
            os.write(center);
            os.write(sendData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same request and status handling as getSignPrintCmdBackground, but it returns the decoded
     * Bitmap unscaled and unconverted. It returns null on any non-200 status or exception.
     */
    public static Bitmap getBitmapBackground(String url) {
        try {
            URL urlReal = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlReal.openConnection();
            urlConnection.setConnectTimeout(5000); //set timeout to 5 seconds
            urlConnection.setRequestMethod(HTTPMethod.GET);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Bitmap btp = BitmapUtil.decodeStream(urlConnection.getInputStream());
                return btp;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the bitmap to the Android print framework through PrintHelper, scaled to fit the page,
     * under a fixed job name. It does not touch the ESC/POS stream or PrinterFactory.
     */
    public static void printBitmap( PrintHelper photoPrinter, Bitmap btp) {
        try {
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap("droids.jpg - test print bm", btp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void printImage2( PrintHelper photoPrinter, String url) {
        Bitmap btp = null;
        try {
            // The url argument is passed to BitmapUtil.decodeFile, so it is read as a local file
            // path; the bitmap is then printed through PrintHelper the same way as printBitmap.
            btp = BitmapUtil.decodeFile(url);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap("droids.jpg - test print", btp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static Bitmap addPaddingLeftForBitmap(Bitmap bmp, int pad) {

        // Builds a new ARGB_8888 bitmap pad pixels wider than bmp, fills it white and draws bmp at
        // x = pad, shifting the image right by pad pixels. A 100-pixel-wide image with pad 20
        // becomes 120 pixels wide with a white 20-pixel strip on the left.
        Bitmap result = Bitmap.createBitmap(bmp.getWidth()+pad, bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, pad, 0, null);
        return result;
    }

    /**
     * Converts the bitmap into a raster-image command: GS v 0, a width/height header, then the pixel rows
     *
     * @param bitmap
     * @return
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        // Each pixel row becomes a string of 0 and 1 characters, then hex digits, then bytes. The
        // header carries the row width in bytes and the row count. Each of these is written as a
        // low byte followed by a 00 high byte, as set up below.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<String> list = new ArrayList<String>(); // binaryString list
        // Rows are packed eight pixels per byte, so a partial last byte rounds bitLen up. A width
        // of 100 gives 100 / 8 = 12 with zeroCount 4, so bitLen becomes 13 and each row gets 8 - 4
        // = 4 padding zeros.
        int bitLen = width / 8;
        int zeroCount = width % 8;
        String zeroStr = "";
        if (zeroCount > 0) {
            bitLen = width / 8 + 1;
            // The padding string is built once and reused for every row, since all rows share the
            // same width.
            for (int i = 0; i < (8 - zeroCount); i++) {
                zeroStr = zeroStr + "0";
            }
        }

        // Pixels are read row by row, left to right. Only the red, green and blue bytes are tested
        // and the alpha byte is ignored, so a transparent pixel is judged by its RGB alone. A
        // pixel whose three channels all exceed 160 becomes 0; anything darker becomes 1.
        for (int i = 0; i < height; i++) {
            StringBuffer sb1 = new StringBuffer();
            for (int j = 0; j < width; j++) {
                int color = bitmap.getPixel(j, i);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // if color close to white, bit='0', else bit='1'
                if (r > 160 && g > 160 && b > 160)
                    sb1.append("0");
                else
                    sb1.append("1");
            }
            // The padding makes every row a multiple of eight characters.
            // binaryListToHexStringList needs that, because it slices rows into fixed
            // eight-character groups and would throw on a shorter tail.
            if (zeroCount > 0) {
                sb1.append(zeroStr);
            }
            list.add(sb1.toString());
        }
        List<String> bmpHexList = binaryListToHexStringList(list);
        // The width fits the header only if bitLen is at most 0xFF. Any image wider than 2040
        // pixels needs three hex digits, so the method logs an error and returns null instead of a
        // command.
        String widthHexString = Integer.toHexString(bitLen);
        if (widthHexString.length() > 2) {
            Log.e("decodeBitmap error", " width is too large");
            return null;
        } else if (widthHexString.length() == 1) {
            // Single-digit values are zero-padded so the header keeps exact byte boundaries:
            // bitLen 13 is "d" and becomes "0d".
            widthHexString = "0" + widthHexString;
        }
        // Appending "00" writes the value as low byte then high byte, so 13 bytes becomes "0d00".
        // The high byte is always zero because larger values were rejected above.
        widthHexString = widthHexString + "00";

        // Height follows the same rule: 240 rows gives "f0" and then "f000", while 256 rows or
        // more returns null.
        String heightHexString = Integer.toHexString(height);
        if (heightHexString.length() > 2) {
            Log.e("decodeBitmap error", " height is too large");
            return null;
        } else if (heightHexString.length() == 1) {
            heightHexString = "0" + heightHexString;
        }
        heightHexString = heightHexString + "00";

        List<String> commandList = new ArrayList<String>();
        // The header string comes first. With width 13 and height 240 it is "1D7630000d00f000",
        // followed by one hex string per pixel row in top-to-bottom order.
        commandList.add("1D763000" + widthHexString + heightHexString);
        commandList.addAll(bmpHexList);

        // hexList2Byte converts header and rows separately and joins them, so the returned array
        // is the header bytes immediately followed by height * bitLen image bytes.
        return hexList2Byte(commandList);
    }

    /**
     * Concatenate byte arrays
     *
     * @param srcArrays
     * @return
     */
    private static byte[] sysCopy(List<byte[]> srcArrays) {
        // Sums all lengths first so the destination is allocated once, then copies each array at a
        // running offset. A null element throws NullPointerException. hexStringToBytes returns
        // null for an empty string, for example a row from a zero-width bitmap.
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    /**
     * Hex string to byte
     *
     * @param hexString
     * @return
     */
    private static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array; hexList2Byte passes that
        // null straight on to sysCopy.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets charToByte match the lower-case digits that Integer.toHexString
        // produces for the width and height.
        hexString = hexString.toUpperCase();

        // length counts complete digit pairs, so an odd-length string silently drops its last
        // digit.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit of each pair is the high nibble: "1D" gives 1 << 4 | 13 = 0x1D.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

    /**
     * Converts each hex string on its own and concatenates the results in list order, so the
     * header bytes stay in front of the row bytes.
     */
    private static byte[] hexList2Byte(List<String> list) {
        List<byte[]> commandList = new ArrayList<byte[]>();

        for (String hexStr : list) {
            commandList.add(hexStringToBytes(hexStr));
        }
        byte[] bytes = sysCopy(commandList);
        return bytes;
    }

    /**
     * Hex char to byte
     *
     * @param c
     * @return
     */
    private static byte charToByte(char c) {
        // The position of c in the digit string is its value, so 'A' gives 10. A character outside
        // 0-9 and A-F gives -1 instead of a digit, which sets every bit it is OR-ed into.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Cuts each row string into eight-character groups and each group into two hex digits, keeping
     * one output string per row. A row whose length is not a multiple of 8 would throw
     * StringIndexOutOfBoundsException at the last slice; decodeBitmap's padding prevents that.
     */
    private static List<String> binaryListToHexStringList(List<String> list) {
        List<String> hexList = new ArrayList<String>();
        for (String binaryStr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < binaryStr.length(); i += 8) {
                String str = binaryStr.substring(i, i + 8);

                String hexString = myBinaryStrToHexString(str);
                sb.append(hexString);
            }
            hexList.add(sb.toString());
        }
        return hexList;
    }

    /**
     * Looks up each four-character half in binaryArray and appends the digit at the matching
     * index. "10100011" gives "A" for 1010 and "3" for 0011, so the result is "A3". A half
     * containing anything other than 0 and 1 matches nothing and adds no digit.
     */
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);
        for (int i = 0; i < binaryArray.length; i++) {
            if (f4.equals(binaryArray[i]))
                hex += "0123456789ABCDEF".substring(i, i + 1);
        }
        for (int i = 0; i < binaryArray.length; i++) {
            if (b4.equals(binaryArray[i]))
                hex += "0123456789ABCDEF".substring(i, i + 1);
        }
        return hex;
    }

    /**
     * Shrinks the bitmap to at most 240 pixels tall without ever enlarging it, then adds a white
     * left margin of 180 or 200 pixels. Example: a 600 x 480 image gives rate 240 / 480 = 0.5, so
     * it scales to 300 x 240. Since 300 is over 240 the margin is 180, and the result is 480 x
     * 240.
     */
    public static Bitmap scaleDown(Bitmap bit) {
        float yRate=(float) 240/bit.getHeight();
        // A rate above 1 would enlarge short images, so it is capped at 1; a 200-pixel-tall image
        // keeps its size.
        float rate =(yRate>1?1:yRate);
        int dstWidth = Math.round(bit.getWidth() * rate);
        int dstHeight = Math.round(bit.getHeight() * rate);
        // The rate comes from the height alone and applies to both sides, so the aspect ratio is
        // kept and scaling is done without filtering. A very wide image can still exceed the
        // 2040-pixel width decodeBitmap accepts.
        bit = Bitmap.createScaledBitmap(bit, dstWidth, dstHeight, false);

        // The margin depends on the scaled width. A 200 x 240 image gets 200 pixels of margin and
        // ends up 400 wide; a 300 x 240 image gets 180 and ends up 480 wide.
        int pad = dstWidth>240 ? 180 : 200;

        Bitmap result = Bitmap.createBitmap(bit.getWidth()+pad, bit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The margin is painted white so decodeBitmap turns it into 0 bits and prints nothing
        // there; only the drawn image produces dots.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bit, pad, 0, null);
        return result;

    }

    /**
     * Writes MAXLENGTH '=' characters and a newline, so the rule follows the current width: 42
     * characters by default, fewer on narrow paper.
     */
    public static void printDoubleDash(OutputStream os) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < MAXLENGTH; i++) {
        sb.append("=");
    }
    os.write(sb.append("\n").toString().getBytes());
}
    /**
     * Same as printDoubleDash with '-', reading MAXLENGTH at call time.
     */
    public static void printSingleDash(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAXLENGTH; i++) {
            sb.append("-");
        }
        os.write(sb.append("\n").toString().getBytes());
    }
    /**
     * Writes MAXLENGTH / 2 dashes followed by the same number of spaces: 21 and 21 at width 42. An
     * odd width such as 33 gives 16 plus 16, one character short of the width.
     */
    public static void printHalfDash(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        int loop = MAXLENGTH/2;
        for (int i = 0; i < loop; i++) {
            sb.append("-");
        }
        for (int i = 0; i < loop; i++) {
            sb.append(" ");
        }
        os.write(sb.append("\n").toString().getBytes());
    }
    /**
     * Draws a left run of MAXLENGTH / 2 dashes and an eight-dash run at the right end, as a rule
     * above a totals column. At width 42 the line is 21 dashes, 13 spaces and 8 dashes; at width
     * 32 it is 16, 8 and 8.
     */
    public static void printLeftRightDash(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        int loop = MAXLENGTH/2;
        for (int i = 0; i < loop; i++) {
            sb.append("-");
        }
        // When MAXLENGTH / 2 is below 8, loop - 8 is negative, no spaces are added, and the line
        // becomes longer than MAXLENGTH.
        for (int i = 0; i < loop-8; i++) {
            sb.append(" ");
        }
        for (int i = 0; i < 8; i++) {
            sb.append("-");
        }
        os.write(sb.append("\n").toString().getBytes());
    }
    /**
     * Repeats sep only MAXLENGTH / 2 times, so the line covers half the width: 21 asterisks at
     * width 42.
     */
    public static void printSeparator(OutputStream os, Character sep) throws IOException {
        StringBuilder sb = new StringBuilder();
        int loop = MAXLENGTH/2;
        for (int i = 0; i < loop; i++) {
            sb.append(sep);
        }
        os.write(sb.append("\n").toString().getBytes());
    }

    /**
     * Lays out three fields. left starts at column 0, middle is right-aligned to end at column x,
     * and right is right-aligned to end at MAXLENGTH. printTechDailyDetails and
     * printCycleEndTechPayout use it for their tables.
     */
    private  static byte[] toLine(String left, String middle, String right) {
        // Only right is trimmed; leading or trailing spaces in left or middle count toward their
        // lengths and shift the padding.
        right = right.trim();
        StringBuilder sb = new StringBuilder();
        int length = left.length(),length2 = right.length();
        int length3 = middle.length();
        sb.append(left);
        // x is the column where middle ends: 21 on paper of 33 columns or more, 18 on narrower
        // paper. At width 42, "TECH NICK" (9 characters) and "TOTAL PO" (8) get 21 - 9 - 8 = 4
        // spaces between them.
        int x = (MAXLENGTH < 33 ? 18 : 21);
        for (int j = 0; j < x - length - length3; j++) {
            sb.append(" ");
        }
        sb.append(middle);
        // right is then aligned to the line end: 42 - 21 - 9 = 12 spaces before "CK / DIFF",
        // giving 9 + 4 + 8 + 12 + 9 = 42 characters. When left plus middle exceeds x, or right
        // exceeds MAXLENGTH - x, the loops run zero times and the line grows past the width;
        // nothing is truncated.
        for (int j = 0; j < MAXLENGTH - x - length2; j++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");

        return sb.toString().getBytes();
    }

    /**
     * Pads between left and right so that right ends at column MAXLENGTH. At width 42, "Total
     * Cash" (10) and "12.50" (5) get 42 - 10 - 5 = 27 spaces. When both together are longer than
     * MAXLENGTH, no space is added and the text runs on unbroken.
     */
    public static byte[] toLine(String left, String right) {
        right = right.trim();
        StringBuilder sb = new StringBuilder();
        int length = left.length(), length2 = right.length();
        // j is recomputed from MAXLENGTH on each call, so changing the static width changes every
        // later line without other edits.
        int j = MAXLENGTH - length - length2;
        sb.append(left);
        for ( int i = 0; i < j; i++){
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");
        return sb.toString().getBytes();
    }

    /**
     * Pads as though each character were BOLD_CHAR_SIZE columns wide, so the usable width is
     * round(MAXLENGTH / BOLD_CHAR_SIZE): 28 at width 42 with 1.5. "Grand Total" (11) and "45.00"
     * (5) therefore get 28 - 11 - 5 = 12 spaces. Unlike toLine, right is not trimmed here.
     */
    public static void printBoldLine(OutputStream os, String left, String right) throws IOException {
        os.write(new byte[]{});
        os.write(turnOnBold);
        StringBuilder sb = new StringBuilder();
        long length = left.length(), length2 = right.length();
        // Setting the static to 1 when an API adapter exists is permanent for the process. Every
        // later bold helper then pads across the full width: the same example gets 42 - 11 - 5 =
        // 26 spaces.
        if (PrinterFactory.apiAdapter != null) {
            BOLD_CHAR_SIZE = 1;
        }
        // MAXLENGTH / BOLD_CHAR_SIZE is a double division, and Math.round takes the nearest whole
        // column count. 42 / 1.5 is exactly 28, while 32 / 1.5 = 21.33 rounds to 21. A negative j
        // leaves the loop empty.
        long j = Math.round(MAXLENGTH/BOLD_CHAR_SIZE) - length - length2;
        sb.append(left);
        for (int i = 0; i < j; i++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");
        os.write(sb.toString().getBytes());
        os.write(new byte[]{});
        os.write(turnOffBold);
    }

    /**
     * Writes left plain, middle between the bold bytes, then pads and writes right. Only the width
     * of middle is scaled by BOLD_CHAR_SIZE. A left of 20 characters, "REFUNDED" (8 * 1.5 = 12)
     * and a right of 6 leave 42 - 20 - 12 - 6 = 4 spaces.
     */
    public static void printBoldMiddle(OutputStream os, String left, String middle, String right) throws IOException {
        os.write(left.getBytes());
        os.write(new byte[]{});
        os.write(turnOnBold);
        os.write(middle.getBytes());
        os.write(turnOffBold);
        os.write(new byte[]{});
        StringBuilder sb = new StringBuilder();
        // Multiplying by 1.0 and rounding leaves the length unchanged; left and right are counted
        // at their plain widths.
        long len1 = Math.round(left.length() * 1.0);
        if (PrinterFactory.apiAdapter != null) {
            BOLD_CHAR_SIZE = 1;
        }
        // This runs after the reset to 1 above, so with an API adapter middle counts at its plain
        // length.
        long len2 = Math.round(middle.length() * BOLD_CHAR_SIZE);
        long len3 = Math.round(right.length() * 1.0);
        long j = MAXLENGTH - len1 - len3 - len2;
        for (int i = 0; i < j; i++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");
        os.write(sb.toString().getBytes());

    }

    /**
     * Writes left between the bold bytes and right padded to the line end, counting left as
     * round(length * BOLD_CHAR_SIZE) columns. A 4-character nick counts as 6, so a 16-character
     * timestamp gets 42 - 6 - 16 = 20 spaces in front of it.
     */
    public static void printBoldLeft(OutputStream os, String left, String right) throws IOException {
        os.write(new byte[]{});
        os.write(turnOnBold);
        os.write(left.getBytes());
        os.write(turnOffBold);
        os.write(new byte[]{});
        StringBuilder sb = new StringBuilder();
        if (PrinterFactory.apiAdapter != null) {
            BOLD_CHAR_SIZE = 1;
        }
        // As in the other bold helpers, this reads BOLD_CHAR_SIZE after the adapter check, so with
        // an API adapter the left text counts at its plain length.
        long len1 = Math.round(left.length() * BOLD_CHAR_SIZE);
        long len3 = Math.round(right.length() * 1.0);
        long j = MAXLENGTH - len1 - len3;
        for (int i = 0; i < j; i++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");
        os.write(sb.toString().getBytes());

    }

    /**
     * Bar code printing
     *
     * @param os          printer output stream
     * @param content     content of the printed information
     * @param barcodeType barcode system
     * @param height      bar code height
     * @param width       barcode width
     * @param font        font of the human readable text
     * @param position    position of the human readable text
     *
     * @throws IOException
     */
    public static void printBarcode(OutputStream os, String content, int barcodeType, int height,
                               int width, int font, int position) throws IOException {
        // Each setting is sent as two command bytes followed by the caller's value, in this order:
        // text position, text font, height, width. OutputStream.write(int) keeps only the low 8
        // bits, so each value goes out as one byte.
        os.write(0x1D);
        os.write(0x48);
        os.write(position);

        os.write(0x1D);
        os.write(0x66);
        os.write(font);

        os.write(0x1D);
        os.write(0x68);
        os.write(height);

        os.write(0x1D);
        os.write(0x77);
        os.write(width);

        os.write(0x1D);
        os.write(0x6B);
        // The data command carries the barcode type, then the content length as a single byte,
        // then the content and a 0 terminator. A content length above 255 is reduced modulo 256 by
        // write(int).
        os.write(barcodeType);
        // The length counts chars, while getBytes below encodes with the default charset; the two
        // agree only for single-byte characters such as ASCII digits and letters.
        os.write(content.length());
        os.write(content.getBytes());
        os.write(0x00);
    }

    /**
     * print QR code
     *
     * @param os
     * @param content
     *                  content of the printed qr code
     * @throws IOException
     */
    public static void print_qr_code(OutputStream os, String content) throws IOException {
        // The block length counts the content plus the three fixed bytes 0x31 0x50 0x30 that
        // follow it, and is sent low byte first. 300 characters give 303, sent as 47 and then 1.
        int strLen = content.length()+3;
        byte[] para1 = new byte[]{0x1D, 0x28, 0x6B, (byte) (strLen%256),
                (byte) (strLen/256), 0x31, 0x50, 0x30};
        os.flush();
        os.write(new byte[]{});
        os.write(new byte[]{});
        os.write(new byte[]{});
        os.write(para1);
        // As with the barcode, the length comes from content.length() while the bytes come from
        // getBytes, so non-ASCII content makes the declared and actual sizes disagree.
        os.write(content.getBytes());
        os.write(new byte[]{});
        os.flush();
    }

    /**
     * Starts with the initialize bytes, writes labelText centred in the fontSizeBig size, then
     * returns to fontNormal and adds a blank line. printCustFirst, printAppt and printNotCheckin
     * call it first and send no other initialize, so their tickets start from this reset.
     */
    private static void printLabel(OutputStream os, String labelText) throws IOException {
        os.write(initialize);
        os.write(center);
        os.write(turnOnBold);
        if (PrinterFactory.apiAdapter != null) {
            os.write(fontSizeBig);
        }else {
            os.write(fontSizeBig);
        }
        os.write(labelText.getBytes());
        os.write("\n".getBytes());
        os.write(fontNormal);
        os.write(turnOffBold);
        os.write("\n".getBytes());
    }

    /**
     * Prints up to two footer lines and up to four remark lines from the settings. After each
     * block it writes a line of MAXLENGTH / 2 asterisks; both separators print even when footer
     * and remarks are empty.
     */
    public static void printFooterReceipt(OutputStream os, GeneralSetting setting) throws IOException {
        if (setting.getReceiptFooter() != null && setting.getReceiptFooter().length() > 0) {
            // Splitting on '|' and copying to length 2 always gives two slots. "Thanks|See you"
            // fills both, "Thanks" leaves the second null, and any third piece is dropped.
            // TextUtils.isEmpty treats the null slot as empty.
            String[] rFooter = Arrays.copyOf(setting.getReceiptFooter().split("[|]"), 2);

            String firstLine = rFooter[0];
            String secondLine = rFooter[1];

            if (!TextUtils.isEmpty(firstLine)) {
                os.write(firstLine.getBytes());
                os.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(secondLine)) {
                os.write(secondLine.getBytes());
                os.write("\n".getBytes());
            }
        }

        printSeparator(os,'*');

        if (setting.getReceiptRemarks() != null && setting.getReceiptRemarks().length() > 0) {
            // Remarks get four slots the same way, but a piece prints only when it is longer than
            // 2 characters, so a one- or two-character piece such as "OK" is skipped.
            String[] fRemark = Arrays.copyOf(setting.getReceiptRemarks().split("[|]"), 4);

            String line1 = fRemark[0];
            String line2 = fRemark[1];
            String line3 = fRemark[2];
            String line4 = fRemark[3];

            if (line1 != null && line1.length() > 2) {
                os.write(line1.getBytes());
                os.write("\n".getBytes());
            }
            if (line2 != null && line2.length() > 2) {
                os.write(line2.getBytes());
                os.write("\n".getBytes());
            }
            if (line3 != null && line3.length() > 2) {
                os.write(line3.getBytes());
                os.write("\n".getBytes());
            }
            if (line4 != null && line4.length() > 2) {
                os.write(line4.getBytes());
                os.write("\n".getBytes());
            }
        }

        printSeparator(os,'*');
    }


    /**
     * Prints the header from the '|'-separated receipt header setting: name, address, a third
     * line, phone and a fifth line, each only when present, followed by a blank line. The center
     * bytes go out before any text. A null or empty setting prints only that blank line.
     */
    public static void printHeaderReceipt(OutputStream fout, GeneralSetting generalSetting) throws IOException {
        fout.write(PrinterUtils.center);
        //print header
        if (generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0) {
            // copyOf to 5 pads missing pieces with null and drops any beyond the fifth. A header
            // holding only a name leaves the other four slots null, and they are skipped below.
            String[] receiptHeaders = Arrays.copyOf(generalSetting.getReceiptHeader().split("[|]"), 5);
            String name = receiptHeaders[0];//line 1
            String address = receiptHeaders[1];//line 2
            String header3 = receiptHeaders[2];//line 3
            String phone = receiptHeaders[3];//line 4
            String header5 = receiptHeaders[4];//line 5
            if (!TextUtils.isEmpty(name)) {
                // Narrow paper uses height magnification only (setFontSize(0, 1)), so the name
                // keeps single width and fits fewer columns.
                if (PrinterUtils.MAXLENGTH < 33) {
                    fout.write(setFontSize(0, 1));
                    fout.write(name.getBytes());
                    fout.write(("\n").getBytes());
                    fout.write(setFontSize(0, 0));
                } else {
                    // On wide paper, names over 24 characters use the same height-only size.
                    // Shorter names use fontSizeBold, which is 1 by 1, so they are magnified in
                    // width as well.
                    if (name.length() > 24) {
                        fout.write(setFontSize(0, 1));

                        fout.write(new byte[]{});
                        fout.write(turnOnBold);
                        fout.write(name.getBytes());
                        fout.write(("\n").getBytes());
                        fout.write(setFontSize(0, 0));
                        fout.write(turnOffBold);
                        fout.write(new byte[]{});
                    } else {
                        fout.write(fontSizeBold);
                        fout.write(name.getBytes());
                        fout.write("\n".getBytes());
                        fout.write(fontNormal);
                    }

                }
            }
            if (!TextUtils.isEmpty(address)) {
                fout.write(address.getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(header3)) {
                fout.write(header3.getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(phone)) {
                // Only the fourth piece goes through AbstractFragment.formatMobilePhone before
                // printing; the other pieces print exactly as stored.
                fout.write(AbstractFragment.formatMobilePhone(phone).getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(header5)) {
                fout.write(header5.getBytes());
                fout.write(("\n").getBytes());
            }
        }
        // This trailing blank line is written even when the header setting is empty.
        fout.write(("\n").getBytes());
    }

    /**
     * Prints one tech's payout slip to fout: an optional salon header, nick and print time, the
     * payout period, a per-bill table and then totals for services, commission, discounts,
     * earnings and payouts. The table has three layouts: narrow paper, wide paper without a
     * discount column, and wide paper with one. In each layout, displayServiceDeductionTech
     * chooses between the row and total formats. Write errors propagate to the caller.
     */
    public static void printTechPayoutReceipt(OutputStream fout, TechPayoutDetail payout, TechBillReport report) throws IOException, InterruptedException {
        // Sorts the report's detail list in place by transaction date, so the caller's report is
        // reordered too. This happens before the PrinterPOSLinkUtil hand-off, which therefore also
        // receives the sorted list.
        Collections.sort(report.getTechBillDetails(), (o1, o2) -> o1.getTransDate().compareTo(o2.getTransDate()));

        // On a serial StationType.PAXE800 station the POSLink printer does the whole job, and fout
        // is never written.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechPayoutReceipt(payout, report);
            return;
        }

        // getApplySalonInfo is a Boolean checked for null first, so an unset value skips the
        // header instead of failing on unboxing.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo() != null
                && LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo()) {
            PrinterUtils.printHeaderReceipt(fout, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }

        printDoubleDash(fout);

        // The tech nick goes on the left in bold and the current time on the right, formatted
        // MM/dd/yyyy HH:mm.
        printBoldLeft(fout, payout.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);

        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Cycle" : "Payout Period", String.format("", DateUtil.formatDate(payout.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(payout.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        final GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        // Narrow paper uses a three-column table whose rows and totals come from to30Format on
        // each detail and on the report.
        if (PrinterUtils.MAXLENGTH < 33) {
            fout.write(String.format("", StringUtils.padRight("Date", 10),
                    StringUtils.padLeft("Serv. $", 11),
                    StringUtils.padLeft("", 11)).getBytes());
            fout.write(String.format("", StringUtils.padRight("----------", 10),
                    StringUtils.padLeft("-------", 11),
                    StringUtils.padLeft("-------", 11)).getBytes());
            for (TechBillDetail billDetail : report.getTechBillDetails()) {
                fout.write(billDetail.to30Format().getBytes());
            }

            fout.write(String.format("", StringUtils.padRight("----------", 10),
                    StringUtils.padLeft("-------", 11),
                    StringUtils.padLeft("-------", 11)).getBytes());
            fout.write(report.to30Format().getBytes());
        } else {
            // A discount expense sum of exactly zero gives the four-column layout. Any other value
            // adds a discount column and narrows the columns to 8 characters.
            if (report.getDiscountExpenseSum() == 0) {
                fout.write(String.format("", StringUtils.padRight("Date", 10),
                        StringUtils.padLeft("Serv. $", 10),
                        StringUtils.padLeft("Final Comm $", 12),
                        StringUtils.padLeft("", 11)).getBytes());
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 10),
                        StringUtils.padLeft("-------", 12),
                        StringUtils.padLeft("-------", 11)).getBytes());
                for (TechBillDetail billDetail : report.getTechBillDetails()) {
                    // The display setting is re-read for every row, but it is the same object from
                    // LocalDatabase, so all rows in one slip use the same format.
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        fout.write(billDetail.toPrintFormat().getBytes());
                    } else {
                        fout.write(billDetail.toPrintFormatIncludedDeduct().getBytes());
                    }
                }
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 10),
                        StringUtils.padLeft("-------", 12),
                        StringUtils.padLeft("-------", 11)).getBytes());
                if (generalSetting.getDisplayServiceDeductionTech()) {
                    fout.write(report.toPrintFormat().getBytes());
                } else {
                    fout.write(report.toPrintFormatIncludedDeduct().getBytes());
                }
            } else {
                fout.write(String.format("", StringUtils.padRight("Date", 10),
                        StringUtils.padLeft("Serv. $", 8),
                        StringUtils.padLeft("Comm $", 8),
                        StringUtils.padLeft("Disc $", 8),
                        StringUtils.padLeft("", 8)).getBytes());
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8)).getBytes());
                for (TechBillDetail billDetail : report.getTechBillDetails()) {
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        fout.write(billDetail.toPrintFormatIncludedDisc().getBytes());
                    } else {
                        fout.write(billDetail.toPrintFormatIncludedDeductDisc().getBytes());
                    }
                }
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8)).getBytes());
                if (generalSetting.getDisplayServiceDeductionTech()) {
                    fout.write(report.toPrintFormatIncludedDisc().getBytes());
                } else {
                    fout.write(report.toPrintFormatIncludedDiscDeduct().getBytes());
                }
            }
        }


        printDoubleDash(fout);

        // With deductions displayed, total services and the negated deduction print on separate
        // lines. Otherwise one "A/D" line shows services minus deduction.
        if (generalSetting.getDisplayServiceDeductionTech()) {
            printBoldLine(fout, "Total Services", FormatUtils.dfCurrency.format(report.getSubTotalSum()));
            fout.write(toLine("Services Deduction", FormatUtils.df2.format(report.getDeductionSum() * -1)));
        } else {
            printBoldLine(fout, "Total Services A/D", FormatUtils.dfCurrency.format(report.getSubTotalSum() - report.getDeductionSum()));
        }
        // The commission rate is commission over services after deduction, times 100, and a zero
        // base gives 0 instead of dividing by zero. 180 commission on 500 services less 50
        // deduction gives 180 * 100 / 450 = 40.
        double commissionRate = (report.getSubTotalSum() - report.getDeductionSum()) == 0 ? 0 : (report.getCommSum() * 100 / (report.getSubTotalSum() - report.getDeductionSum()));

        // The day-end setting chooses between a total cash line and a total tips line. Tips of
        // exactly 0 print as "--".
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            fout.write(toLine("Total Cash", FormatUtils.df2.format(payout.getTotalCash())));
        } else {
            fout.write(toLine("Total Tips", payout.getTip() == 0 ? "--" : FormatUtils.df2.format(payout.getTip())));
        }

        fout.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commissionRate)), report.getCommSum() == 0 ? "--" : FormatUtils.df2.format(report.getCommSum())));

        // The rewards line appears only when the tech's rewards expense sum is positive.
        if (report.getRewardsExpenseTechSum() > 0) {
            fout.write(toLine("Rewards (T | O)", String.format("", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
        }

        fout.write(toLine("Discount", report.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(report.getPromoDiscExpenseSum() * -1)));
        printBoldLine(fout, "Final Comm", report.getCommEarningSum() == 0 ? "--" : FormatUtils.df2.format(report.getCommEarningSum()));
        fout.write(toLine("", payout.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format(payout.getTipAfterReduction())));
        printBoldLine(fout, "Tech Gross Earning", report.getEarningSum() == 0 ? "--" : FormatUtils.df2.format(report.getEarningSum()));
        fout.write(toLine(MAXLENGTH < 33 ? "Comm Coverage" : "Salon Owed/Comm Coverage", String.format("", FormatUtils.df2.format(payout.getSalonOwed()),
                FormatUtils.df2.format(payout.getCommCoverage()))));

        // The three deduction lines print only when the week-end setting asks for payout details.
        // Zero shows "--", and any other amount prints as its negative.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {

            fout.write(toLine("TAR Counter", payout.getTipCashAtCounter() == 0d ? "--" : FormatUtils.df2.format(payout.getTipCashAtCounter() == 0 ? 0 : payout.getTipCashAtCounter() * -1)));
            fout.write(toLine("HRC Deduction", payout.getHrcAmt() == 0d ? "--" : FormatUtils.df2.format(payout.getHrcAmt() == 0 ? 0 : payout.getHrcAmt() * -1)));
            fout.write(toLine("Other Deductions", payout.getOtherDeductionsAmt() == 0d ? "--" : FormatUtils.df2.format(payout.getOtherDeductionsAmt() == 0 ? 0 : payout.getOtherDeductionsAmt() * -1)));
        }
        // Total, check and difference payouts always print; each zero amount shows "--" instead of
        // a number.
        printBoldLine(fout, "Total Payouts", payout.getTotalPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getTotalPayouts()));
        fout.write(toLine("Check Payout", payout.getCheckPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getCheckPayouts())));
        fout.write(toLine("Diff Payout", payout.getCashPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getCashPayouts())));

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Payout Receipt".getBytes());
        // Six line feeds after the closing label move the printed text past the cutter before
        // paperCuter is sent.
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        // The cut bytes go into the stream before endPrinterSession, so a buffered stream forwards
        // them together with the rest of the slip.
        fout.write(paperCuter);
        endPrinterSession(fout);

        // With an API adapter the thread sleeps 3 seconds after the session ends. This blocks the
        // caller, and it is why the method declares InterruptedException.
        if (PrinterFactory.apiAdapter != null) {
            Thread.sleep(3000);
        }

    }

    /**
     * Prints a tech's clock-in table for the payout period from the time-log report on report. It
     * writes one row per log sorted by start time, a total of working hours, the pay rate and the
     * total salary. Unlike the two-argument overload it reads the logs from report rather than
     * detail, and it does not sleep afterwards.
     */
    public static void printTechTimeLogs(OutputStream fout, TechPayoutDetail detail, TechBillReport report) throws IOException {

        // The serial StationType.PAXE800 path returns before anything is written to fout.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechTimeLogs(detail, report);
            return;
        }

        printDoubleDash(fout);
        printBoldLeft(fout, detail.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);

        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("", DateUtil.formatDate(detail.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(detail.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        // Column widths depend on MAXLENGTH being exactly 42. Any other width, narrow paper
        // included, uses the wider set of 10, 12 and 11.
        fout.write(String.format("", StringUtils.padRight("Date", 10),
                StringUtils.padLeft("Clock in", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("Clock out", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("Total Hrs", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("--------", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)).getBytes());


        // Sorts the time-log list in place by start time, so the report passed in stays sorted
        // after the call.
        Collections.sort(report.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        double totalTime = 0;
        // Hours are summed from the same rows that are printed, so the TOTAL line matches the
        // listed rows; formatHHmm renders the sum.
        for (TimeLogDetailDTO dto : report.getTimeLogReport().getTimeLogDetails()) {
            totalTime += dto.getWorkingHours();
            fout.write(dto.toPrintFormat().getBytes());
        }

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("TOTAL", 10),
                StringUtils.padLeft(FormatUtils.formatHHmm(totalTime), PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        // A missing pay-rate history prints "0.00" instead of dereferencing null; total salary is
        // formatted without such a check.
        fout.write(String.format("", StringUtils.padRight("Pay Rates:", 10),
                StringUtils.padRight(report.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(report.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), PrinterUtils.MAXLENGTH == 42 ? 7 : 10),
                StringUtils.padLeft("Total Payouts:", PrinterUtils.MAXLENGTH == 42 ? 14 : 15),
                StringUtils.padLeft(FormatUtils.dfCurrency.format(report.getTimeLogReport().getTotalSalary()), 8)
        ).getBytes());

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Clockin Details".getBytes());
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        fout.write(paperCuter);
        endPrinterSession(fout);

    }

    /**
     * Same slip as the three-argument overload, but it reads the time logs from detail. With an
     * API adapter it also sleeps 3 seconds after the session ends.
     */
    public static void printTechTimeLogs(OutputStream fout, TechPayoutDetail detail) throws IOException, InterruptedException {

        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechTimeLogs(detail);
            return;
        }

        printDoubleDash(fout);
        printBoldLeft(fout, detail.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);
        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("", DateUtil.formatDate(detail.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(detail.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        fout.write(String.format("", StringUtils.padRight("Date", 10),
                StringUtils.padLeft("Clock in", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("Clock out", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("Total Hrs", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("--------", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)).getBytes());


        // Sorting mutates detail's own time-log list, so its order stays changed after printing.
        Collections.sort(detail.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        double totalTime = 0;
        for (TimeLogDetailDTO dto : detail.getTimeLogReport().getTimeLogDetails()) {
            totalTime += dto.getWorkingHours();
            fout.write(dto.toPrintFormat().getBytes());
        }

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("TOTAL", 10),
                StringUtils.padLeft(FormatUtils.formatHHmm(totalTime), PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("Pay Rates:", 10),
                StringUtils.padRight(detail.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(detail.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), PrinterUtils.MAXLENGTH == 42 ? 7 : 10),
                StringUtils.padLeft("Total Payouts:", PrinterUtils.MAXLENGTH == 42 ? 14 : 15),
                StringUtils.padLeft(FormatUtils.dfCurrency.format(detail.getTimeLogReport().getTotalSalary()), 8)
        ).getBytes());

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Clockin Details".getBytes());
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        fout.write(paperCuter);
        endPrinterSession(fout);
        // The pause follows endPrinterSession, so the job has already been handed to the adapter
        // before the thread blocks.
        if (PrinterFactory.apiAdapter != null) {
            Thread.sleep(3000);
        }
    }




    /**
     * Prints a one-day summary for a tech report on the shared connection. It writes the salon
     * header, the title with print time, the date of the first detail, services and commission,
     * tips or cash, and gross earning. generalSetting governs each optional line. IOExceptions are
     * caught and printed, so the caller gets no signal of failure.
     */
    public static void printTechDailySummary(GeneralSetting generalSetting, TechBillReport report, String title) {
        try {
            // The early return for an empty list is needed because the date line below reads
            // details.get(0).
            if (report.getTechBillDetails().isEmpty()) {
                return;
            }
            // The connection is fetched before the serial StationType.PAXE800 check, even though
            // that branch prints through PrinterPOSLinkUtil and never uses it.
            final OutputStream outputStream = PrinterFactory.getPrinterConnection();
            if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                PrinterPOSLinkUtil.printTechDailySummary(generalSetting, report, title);
                return;
            }
            // With no live connection the summary is skipped silently.
            if (!PrinterFactory.checkConnection()) {
                return;
            }
            PrinterUtils.printHeaderReceipt(outputStream, generalSetting);
            PrinterUtils.printDoubleDash(outputStream);
            PrinterUtils.printBoldLeft(outputStream, title, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            PrinterUtils.printSingleDash(outputStream);
            outputStream.write(turnOnBold);
            List<TechBillDetail> details = report.getTechBillDetails();
            // Only the first detail's date is shown. The list is not sorted here, so it is
            // whichever detail the report holds first.
            outputStream.write(("[" + DateUtil.formatDate(details.get(0).getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
            outputStream.write(turnOffBold);
            outputStream.write("\n".getBytes());
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                PrinterUtils.printBoldLine(outputStream, "Total Services", FormatUtils.dfCurrency.format(report.getSubTotalSum()));
                outputStream.write(toLine("Services Deduction", FormatUtils.df2.format(report.getDeductionSum() * -1)));
            } else {
                PrinterUtils.printBoldLine(outputStream, "Total Services A/D", FormatUtils.dfCurrency.format(report.getSubTotalSum() - report.getDeductionSum()));
            }
            // Commission as a percent of services after deduction. For example, 40 commission on
            // 120 services less 20 deduction gives 40 * 100 / 100 = 40. If services equal the
            // deduction, the percent is 0. The value is computed even when commission is hidden.
            double commPercent = (report.getSubTotalSum() - report.getDeductionSum()) == 0 ? 0 : report.getCommSum() * 100 / (report.getSubTotalSum() - report.getDeductionSum());
            // The commission percent above is computed either way; this setting decides whether
            // the line prints at all.
            if (generalSetting.getShowCommission()) {
                outputStream.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(report.getCommSum())));
            }
            if (report.getRewardsExpenseTechSum() > 0) {
                outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
            }
            outputStream.write(toLine("Discount", report.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(report.getPromoDiscExpenseSum() * -1)));
            // Cash mode prints the report's total cash instead of tips, and then the TAR line is
            // never printed.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
                outputStream.write(toLine("Total Cash", FormatUtils.df2.format(report.getTotalCash())));
            } else {
                outputStream.write(toLine("Total Tips", FormatUtils.df2.format(report.getTipSum())));
                // TAR is total tips minus tip reductions, followed by the TAR-at-counter sum. Tips
                // of 100 with reductions of 8 give 92 on the left of the slash.
                if (generalSetting.getShowTAR()) {
                    String totalTar = FormatUtils.df2.format(report.getTipSum() - report.getTipReductionSum());
                    String tarCounter = FormatUtils.df2.format(report.getTarAtCounterSum());

                    // Narrow paper uses a label with no spaces around the slash, which saves two
                    // columns for the amounts.
                    outputStream.write(toLine(MAXLENGTH < 33 ? "TAR/TAR Counter" : "TAR / TAR Counter", totalTar + " / " + tarCounter));
                }
            }
            // Gross earning prints in the bold layout only when the setting allows tech earnings
            // to show.
            if (generalSetting.getShowTechEarning()) {
                PrinterUtils.printBoldLine(outputStream, "Gross Earning", FormatUtils.dfCurrency.format(report.getEarningSum()));
            }

            // The slip ends with a double rule, the name "Tech Daily Summary", six feeds and the
            // cut, then endPrinterSession hands the job off.
            PrinterUtils.printDoubleDash(outputStream);
            outputStream.write("\n\n".getBytes());
            outputStream.write("Tech Daily Summary\n".getBytes());
            {
                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(PrinterUtils.paperCuter);
            }
            PrinterUtils.endPrinterSession(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the day-end report in sections: payment summary, payment details, salon earnings,
     * tech earnings and, when enabled, transaction counts. Every exception is caught and printed,
     * including IOException and an interrupt during the final sleep.
     */
    public static void printDayEndSummary(DayEndReport report, String title) {
        final OutputStream outputStream = PrinterFactory.getPrinterConnection();

        // The serial StationType.PAXE800 check runs before any connection test, so POSLink
        // printing does not depend on checkConnection.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printDayEndSummary(report, title);
            return;
        }

        try {
            // A failed connection check returns before any byte is written.
            if (!PrinterFactory.checkConnection()) {
                return;
            }
            PrinterUtils.printHeaderReceipt(outputStream,LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            PrinterUtils.printDoubleDash(outputStream);
            PrinterUtils.printBoldLeft(outputStream, "[" + title + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            PrinterUtils.printSingleDash(outputStream);
            // The bold payment summary heading carries the report's total; the lines after it
            // break that total down by tender.
            PrinterUtils.printBoldLine(outputStream, "PAYMENT SUMMARY", FormatUtils.dfCurrency.format(report.getPaymentSummary()));
            {
                outputStream.write(toLine("Total Cash", FormatUtils.df2.format(report.getCash())));
                outputStream.write(toLine("Total Card Payment", FormatUtils.df2.format(report.getCredit())));
                outputStream.write(toLine("PIN Debit", FormatUtils.df2.format(report.getDebit())));
                outputStream.write(toLine("Total Check", FormatUtils.df2.format(report.getCheck())));
                outputStream.write(toLine("Total Giftcard", FormatUtils.df2.format(report.getGiftcard())));
                outputStream.write(toLine("Total Others", FormatUtils.df2.format(report.getOthers())));
                outputStream.write(toLine("Total Rewards", FormatUtils.df2.format(report.getRedeemedAmt())));
                outputStream.write(toLine("Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), FormatUtils.df2.format(report.getCashRebate())));
                // The PINPAD total is credit plus debit minus getCdWaive(), and it prints only
                // when that amount is positive. 300 credit, 50 debit and 10 waived give (340).
                if (report.getCdWaive() > 0) {
                    outputStream.write(toLine("PINPAD Total", String.format("(%s)", FormatUtils.df2.format(report.getCredit() + report.getDebit() - report.getCdWaive()))));
                }
            }

            // PAYMENT DETAILS
            {
                outputStream.write("\n".getBytes());
                PrinterUtils.printBoldLine(outputStream, "PAYMENT DETAILS", "");
                outputStream.write(toLine("Total Services", FormatUtils.dfCurrency.format(report.getServices())));
                outputStream.write(toLine("Discount", FormatUtils.df2.format(report.getPromoDisc() * -1)));
                outputStream.write(toLine("Total Tips", FormatUtils.df2.format(report.getTip())));
                outputStream.write(toLine("Product Sales", FormatUtils.df2.format(report.getExtraCharge())));
                // An empty tax-and-fee name falls back to "Taxes And Fees".
                outputStream.write(toLine(report.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : report.getTaxAndFeeName(), FormatUtils.df2.format(report.getTaxAndFee())));
                outputStream.write(toLine("Giftcard Sales", FormatUtils.df2.format(report.getGiftcardSales())));
                // Refunds are printed negated, so a refund total of 25 appears as -25.
                outputStream.write(toLine("Total Refund", FormatUtils.df2.format(report.getTotalRefund() * -1)));
                if (report.getCashBack() > 0) {
                    outputStream.write(toLine("Total Cash Back", String.format("(%s)", FormatUtils.df2.format(report.getCashBack()))));
                }
            }

            // SALON EARNINGS
            {
                outputStream.write("\n".getBytes());
                // The heading value is salon earnings net of the waived amount and cash back: 1000
                // earnings, 10 waived and 20 cash back print 970.
                PrinterUtils.printBoldLine(outputStream, "SALON EARNINGS", FormatUtils.dfCurrency.format(report.getSalonEarnings() - report.getCdWaive() - report.getCashBack()));
                outputStream.write(toLine("Services Payment", FormatUtils.df2.format(report.getServicePayment())));
                // getDeduct() is a boxed Double compared through compareTo, so exactly zero prints
                // "--" and any other value prints in parentheses.
                outputStream.write(toLine("Services Deduction", report.getDeduct().compareTo(0.0) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getDeduct()))));
                if (report.getRewardsExpenseTechSum() > 0) {
                    outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format((report.getRewardsExpenseTechSum())), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
                }
                // The salon's share of discounts is total promo discount minus the part charged to
                // techs: 50 promo with 20 tech expense prints (30).
                outputStream.write(toLine("Discount", report.getPromoDisc() - report.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getPromoDisc() - report.getPromoDiscExpense()))));
                // Tech payouts are shown negated here as an outflow; the same amount is the
                // positive heading of the tech section below.
                outputStream.write(toLine("Tech Payouts", FormatUtils.df2.format(report.getTechPayouts() * -1)));
                outputStream.write(toLine("Giftcard Sales", FormatUtils.df2.format(report.getGiftcardSales())));
                outputStream.write(toLine("Product Sales", FormatUtils.df2.format(report.getExtraCharge())));
                outputStream.write(toLine(report.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : report.getTaxAndFeeName(), FormatUtils.df2.format(report.getTaxAndFee())));

                if (report.getCdWaive() > 0) {
                    outputStream.write(toLine("CD Wavier", FormatUtils.df2.format(report.getCdWaive() * -1)));
                }
                if (report.getCashBack() > 0) {
                    outputStream.write(toLine("Total Cash Back", FormatUtils.df2.format(report.getCashBack() * -1)));
                }
            }

            // TECH EARNINGS
            {
                outputStream.write("\n".getBytes());
                // The tech heading shows total payouts, and the commission, tip after reduction
                // and deduction lines break it down.
                PrinterUtils.printBoldLine(outputStream, "TECH EARNINGS", FormatUtils.dfCurrency.format(report.getTechPayouts()));
                outputStream.write(toLine("Commission", FormatUtils.df2.format(report.getComm())));
                outputStream.write(toLine("Tip After Reduction", FormatUtils.df2.format(report.getTipAfterReduction())));

                if (report.getRewardsExpenseTechSum() > 0) {
                    outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
                }
                // Tech discount expense of exactly zero prints "--"; any other value prints in
                // parentheses.
                outputStream.write(toLine("Discount", report.getPromoDiscExpense().compareTo(0.0) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getPromoDiscExpense()))));
                outputStream.write(toLine("Other Deductions", FormatUtils.df2.format(report.getOtherDeductionsAmtSum() * -1)));
            }

            // Transaction counts print only when the day-end setting enables them, formatted with
            // df0.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTransactionDetails()) {
                outputStream.write("\n".getBytes());
                PrinterUtils.printBoldLine(outputStream, "Total Transactions".toUpperCase(), FormatUtils.df0.format(report.getTotalTransaction()));
                outputStream.write(toLine("Total By Cash", FormatUtils.df0.format(report.getCashCount())));
                outputStream.write(toLine("Total By Cards", FormatUtils.df0.format(report.getCreditCount())));
                outputStream.write(toLine("Total By Check", FormatUtils.df0.format(report.getCheckCount())));
                outputStream.write(toLine("Total By Giftcard", FormatUtils.df0.format(report.getGiftcardCount())));
                outputStream.write(toLine("Total By Rewards", FormatUtils.df0.format(report.getRedeemedCount())));
                outputStream.write(toLine("Total By Others", FormatUtils.df0.format(report.getOthersCount())));
                outputStream.write(toLine("Total By Combination", FormatUtils.df0.format(report.getCombinedCount())));
            }

            PrinterUtils.printDoubleDash(outputStream);
            outputStream.write("\n".getBytes());
            outputStream.write("DayEnd Summary\n".getBytes());
            {
                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(PrinterUtils.paperCuter);
            }
            PrinterUtils.endPrinterSession(outputStream);
            // The 3-second pause runs only with an API adapter and after the session end, so it
            // blocks this thread and not the print job.
            if (PrinterFactory.apiAdapter != null) {
                // Pause after the session ends when printing through the API adapter
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * When enabled in the day-end settings, prints a per-tech table for activated techs with
	 * services, deductions, discounts, optional other deductions and tips, ending in report
	 * totals. If any revenue row has a TAR-at-counter amount, a second slip follows listing each
	 * active tech's TAR and TAR at counter. The second slip comes after its own cut and session
	 * end, so it is a separate job.
	 */
	public static void printTechDailyDetails(DayEndReport report, String section, LocalDatabase database) {
		// check setting
		if (!database.getGeneralSettingModel().getDayEndProcessSetting().isEnableTechDailyDetails())
			return;
		// The connection is fetched only after the setting check, so a disabled report touches no
		// printer at all.
		OutputStream out = PrinterFactory.getPrinterConnection();
		if(Objects.equals(PrinterFactory.commType, "SERIAL")
				&& ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
			PrinterPOSLinkUtil.printTechDailyDetails(report, section, database);
			return;
		}
		try {
			// Both slips are skipped when the connection check fails. The TAR slip later does not
			// check the connection again.
			if (PrinterFactory.checkConnection()) {
				out.write(PrinterUtils.initialize);

				out.write(PrinterUtils.center);
				out.write(PrinterUtils.turnOnBold);
				out.write(PrinterUtils.turnOnDoubleHeight);
				out.write("TECH DAILY DETAILS\n".getBytes());
				out.write(PrinterUtils.turnOffDoubleHeight);
				out.write(PrinterUtils.turnOffBold);
				PrinterUtils.printDoubleDash(out);
				PrinterUtils.printBoldLeft(out, "[" + section + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
				PrinterUtils.printSingleDash(out);
				// The header text is fixed per layout. Narrow paper has three columns; wide paper
				// has five or six depending on isDisplayOtherDeduction, with separate spacing for
				// exactly 42 columns and for any other width.
				if (MAXLENGTH < 33) {
					out.write(("TECH NICK      SERVICE       TIP\n").getBytes());
				} else {
					if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting()
							.isDisplayOtherDeduction()) {
						if (MAXLENGTH == 42)
							out.write("TECH NICK  SERV.  DED.  DISC.  O.DED   TIP\n".getBytes());
						else
							out.write("TECH NICK   SERV.   DED.   DISC.  O.DED    TIP\n".getBytes());
					} else {
						if (MAXLENGTH == 42)
							out.write("TECH NICK   SERVICE  DEDUCT   DISC.    TIP\n".getBytes());
						else
							out.write("TECH NICK    SERVICE   DEDUCT    DISC.     TIP\n".getBytes());
					}
				}

				printSingleDash(out);
				// A boxed Double accumulator; each += unboxes and reboxes, and the final zero test
				// unboxes it again.
				Double tarSum = 0d;
				for (RevenueDetail revenue : report.getRevenueDetails()) {
					// Each row's nick is looked up in the tech table. Missing or non-activated
					// techs get no row, though their figures are still part of the report totals
					// printed below.
					Tech tech = database.getTechModel().findTechByNick(revenue.getTechNick());
					if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
						if (MAXLENGTH < 33) {
							// Narrow rows are 10 + 12 + 10 = 32 characters, with zero amounts
							// printed as "--".
							out.write((String.format("%s%s%s\n", StringUtils.padRight(revenue.getTechNick(), 10),
									StringUtils.padLeft(
											revenue.getSubTotal().doubleValue() == 0d ? "--"
													: FormatUtils.df2.format(revenue.getSubTotal()),
											12),
									StringUtils.padLeft(
											revenue.getTip().doubleValue() == 0d ? "--"
													: FormatUtils.df2.format(revenue.getTip()),
											10))).getBytes());
						} else {
							if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting()
									.isDisplayOtherDeduction()) {
								// At width 42 the six columns are 9 + 6 + 5 + 6 + 5 + 6 plus five
								// separating spaces, exactly 42. At other widths the wider
								// settings add up to 46.
								out.write((String.format("%s %s %s %s %s %s\n",
										StringUtils.padRight(revenue.getTechNick(), 9),
										StringUtils.padLeft(
												revenue.getSubTotal().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getSubTotal()),
												MAXLENGTH == 42 ? 6 : 7),
										StringUtils.padLeft(
												revenue.getDeduct().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getDeduct()),
												MAXLENGTH == 42 ? 5 : 6),
										StringUtils.padLeft(
												revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
												MAXLENGTH == 42 ? 6 : 7),
										StringUtils.padLeft(
												revenue.getOtherDeduction().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getOtherDeduction()),
												MAXLENGTH == 42 ? 5 : 6),
										StringUtils.padLeft(
												revenue.getTip().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getTip()),
												6))).getBytes());
							} else {
								if (MAXLENGTH == 42) {
									// The five columns at width 42 are 9 + 8 + 7 + 7 + 7 plus four
									// separating spaces, exactly 42.
									out.write((String.format("%s %s %s %s %s\n",
											StringUtils.padRight(revenue.getTechNick(), 9),
											StringUtils.padLeft(
													revenue.getSubTotal().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getSubTotal()),
													8),
											StringUtils.padLeft(
													revenue.getDeduct().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getDeduct()),
													7),
											StringUtils.padLeft(
													revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
													7),
											StringUtils.padLeft(
													revenue.getTip().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getTip()),
													7))).getBytes());
								} else {
									// At other widths the five columns are 9 + 10 + 8 + 8 + 7 plus
									// four separating spaces, 46 characters.
									out.write((String.format("%s %s %s %s %s\n",
											StringUtils.padRight(revenue.getTechNick(), 9),
											StringUtils.padLeft(
													revenue.getSubTotal().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getSubTotal()),
													10),
											StringUtils.padLeft(
													revenue.getDeduct().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getDeduct()),
													8),
											StringUtils.padLeft(
													revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
													8),
											StringUtils.padLeft(
													revenue.getTip().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getTip()),
													7))).getBytes());
								}
							}
						}
					}
					// tarSum adds every revenue row, active tech or not, and only decides whether
					// the TAR slip prints. A row can raise it and still be left off that slip.
					tarSum += revenue.getTarAtCounter();
					revenue.getDeduct().doubleValue();
				}
				printSingleDash(out);
				// The totals come from the report itself, not from the printed rows, so they
				// include techs that were skipped above.
				if (MAXLENGTH < 33) {
					out.write((String.format("%s%s%s\n", StringUtils.padRight("Total:", 10),
							StringUtils.padLeft(
									report.getServices().doubleValue() == 0d ? "--"
											: FormatUtils.df2.format(report.getServices()),
									12),
							StringUtils.padLeft(
									report.getTip().doubleValue() == 0d ? "--"
											: FormatUtils.df2.format(report.getTip()),
									10))).getBytes());
				} else {
					if (database.getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction()) {
						out.write((String.format("%s %s %s %s %s %s\n", StringUtils.padRight("Total:", 9),
								StringUtils.padLeft(
										report.getServices().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getServices()),
										MAXLENGTH == 42 ? 6 : 7),
								StringUtils
										.padLeft(report.getDeduct().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getDeduct()), MAXLENGTH == 42 ? 5 : 6),
								StringUtils.padLeft(
										report.getPromoDiscExpense().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getPromoDiscExpense()),
										MAXLENGTH == 42 ? 6 : 7),
								StringUtils.padLeft(
										report.getOtherDeductionsAmtSum().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getOtherDeductionsAmtSum()),
										MAXLENGTH == 42 ? 5 : 6),
								StringUtils.padLeft(
										report.getTip().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getTip()),
										6))).getBytes());
					} else {
						out.write((String.format("%s %s %s %s %s\n", StringUtils.padRight("Total:", 9),
								StringUtils.padLeft(
										report.getServices().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getServices()),
										MAXLENGTH == 42 ? 8 : 10),
								StringUtils
										.padLeft(report.getDeduct().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getDeduct()), MAXLENGTH == 42 ? 7 : 8),
								StringUtils.padLeft(
										report.getPromoDiscExpense().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getPromoDiscExpense()),
										MAXLENGTH == 42 ? 7 : 8),
								StringUtils.padLeft(
										report.getTip().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getTip()),
										7))).getBytes());
					}
				}

				for (int i = 0; i < 6; i++) {
					out.write("\n".getBytes());
				}
				out.write(PrinterUtils.paperCuter);
				PrinterUtils.endPrinterSession(out);
				// When no row had a TAR-at-counter amount, the method stops after the first slip.
				if (tarSum == 0d) {
					return;
				}
				// TAR
				// Ending the session closed a TCP/IP stream, so the TAR slip takes a new connection.
				out = PrinterFactory.getPrinterConnection();
				// The TAR slip starts from the initialize bytes like the first slip, so settings
				// left over from the earlier job do not carry into it.
				out.write(PrinterUtils.initialize);
				out.write(PrinterUtils.center);
				out.write(PrinterUtils.turnOnBold);
				out.write(PrinterUtils.turnOnDoubleHeight);
				out.write("TAR / TAR COUNTER\n".getBytes());
				out.write(PrinterUtils.turnOffDoubleHeight);
				out.write(PrinterUtils.turnOffBold);
				PrinterUtils.printDoubleDash(out);
				PrinterUtils.printBoldLeft(out, "[" + section + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
				PrinterUtils.printSingleDash(out);
				// The three-part toLine puts the nick at the left, the first name ending at column
				// 21 (18 on narrow paper), and the amounts at the right edge.
				out.write(toLine("TECH NICK", "TECH FIRST", "TAR/TAR COUNTER"));
				PrinterUtils.printSingleDash(out);
				for (RevenueDetail revenue : report.getRevenueDetails()) {
					Tech tech = database.getTechModel().findTechByNick(revenue.getTechNick());
					// Unlike the first slip, a row here also needs a positive TAR at counter. The
					// left amount is tip after reduction, the right one TAR at counter.
					if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())
							&& revenue.getTarAtCounter() > 0)
						out.write(toLine(revenue.getTechNick(), tech.getFirstName(),
								String.format("%s/%s",
										FormatUtils.df2.format(revenue.getTipAfterReduction()),
										FormatUtils.df2.format(revenue.getTarAtCounter()))));
				}
				for (int i = 0; i < 6; i++) {
					out.write("\n".getBytes());
				}
				out.write(PrinterUtils.paperCuter);
				PrinterUtils.endPrinterSession(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



    /**
     * Prints the cycle-end summary and reports the outcome. It returns true after printing, and
     * also when the connection check fails and nothing is printed; it returns false only when an
     * exception is caught. On serial StationType.PAXE800 stations it returns PrinterPOSLinkUtil's
     * result instead. Rows are numbered within each section, and most zero amounts print as "--".
     */
    public static Boolean printCycleEndSummary(String reportTitle, String storeFullName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        OutputStream printerStream = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            return PrinterPOSLinkUtil.printCycleEndSummary(LocalDatabase.getInstance().getContext(), reportTitle, storeFullName, startDate, endDate, cycleEndReport);
        }
        try {
            // A failed check skips the whole block and still reaches the final return true.
            if (PrinterFactory.checkConnection() == true) {
                printerStream.write(initialize);
                // printer align center
                printerStream.write(center);
                // bold and big font
                printerStream.write(turnOnBold);
                // The title prints in fontSizeBold and the stream returns to fontNormal before the
                // store line, so only the title is magnified.
                printerStream.write(fontSizeBold);
                // Print report title with bold format
                printerStream.write(((reportTitle + " Summary").toString() + "\n").getBytes());
                printerStream.write("\n".getBytes());
                // back to normal font
                printerStream.write(fontNormal);
                printerStream.write(turnOffBold);

                // The header line joins the upper-cased store name and the print time and passes
                // an empty right side to toLine, so it is left-aligned. A text longer than the
                // width is not cut.
                String headerFooterMsg = String.format("%s", storeFullName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
                printerStream.write(toLine(headerFooterMsg, ""));
                // The period line uses printBoldLine with an empty right side, so it only adds
                // trailing spaces after the bracketed dates.
                printBoldLine(printerStream, "[" + startDate + " - " + endDate + "]", "");
                printSingleDash(printerStream);
                printBoldLine(printerStream, "PAYMENT SUMMARY", FormatUtils.dfCurrency.format(cycleEndReport.getPaymentSummary()));
                // Each payment line shows "--" for an exact zero and otherwise the df2-formatted
                // amount.
                printerStream.write(toLine("1.Total Cash", (cycleEndReport.getCash() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCash()))));
                printerStream.write(toLine("2.Total Card Payment", (cycleEndReport.getCredit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCredit()))));
                printerStream.write(toLine("3.PIN Debit", (cycleEndReport.getDebit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getDebit()))));
                printerStream.write(toLine("4.Total Check", (cycleEndReport.getCheck() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheck()))));
                printerStream.write(toLine("5.Total Giftcard", (cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard()))));
                printerStream.write(toLine("6.Total Others", (cycleEndReport.getOthers() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOthers()))));
                printerStream.write(toLine("7.Total Rewards", (cycleEndReport.getRedeemedAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getRedeemedAmt()))));
                printerStream.write(toLine("8.Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), (cycleEndReport.getCashRebate() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashRebate()))));
                if (cycleEndReport.getCdWaive() > 0) {
                    // Row 9 appears only with a positive getCdWaive(): credit plus debit minus
                    // that amount, in parentheses.
                    printerStream.write(toLine("9.PINPAD Total", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCredit() + cycleEndReport.getDebit() - cycleEndReport.getCdWaive()))));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "PAYMENT DETAILS", "");
                printerStream.write(toLine("1.Total Services", (cycleEndReport.getServices() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getServices()))));
                printerStream.write(toLine("2.Discount", (cycleEndReport.getPromoDisc() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getPromoDisc() * -1))));
                printerStream.write(toLine("3.Total Tips", (cycleEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTip()))));
                printerStream.write(toLine("4.Product Sales", (cycleEndReport.getExtraCharge() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getExtraCharge()))));
                printerStream.write(toLine("5." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), (cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()))));
                printerStream.write(toLine("6.Giftcard Sales", (cycleEndReport.getGiftcardSales() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcardSales()))));
                printerStream.write(toLine("7.Total Refund", (cycleEndReport.getTotalRefund() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTotalRefund() * -1))));
                if(cycleEndReport.getCashBack() > 0){
                    printerStream.write(toLine("8.Total Cash Back", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCashBack()))));
                }
                // The tip block prints only when the week-end setting enables tip details.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTipDetails()) {
                    printerStream.write("\n".getBytes());
                    printBoldLine(printerStream, "TIP DETAILS", "");
                    printerStream.write(toLine("1.Total Tip", (cycleEndReport.getTip() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTip()))));
                    // Tip reduction is the gap between total tip and tip after reduction, printed
                    // negated: 200 tips with 184 after reduction print -16.
                    printerStream.write(toLine("2.Tip Reduction ", (cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format((cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction()) * -1))));
                    printerStream.write(toLine("3.Tip After Reduction (TAR)", (cycleEndReport.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipAfterReduction()))));
                    printerStream.write(toLine("  TAR at counter", (cycleEndReport.getTipCashAtCounter() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipCashAtCounter()))));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "SALON EARNINGS", "");
                // The printed value subtracts the waived amount and cash back, but the "--" test
                // looks at raw salon earnings, so any non-zero raw value prints a number.
                printerStream.write(toLine("1.Salon Earning", (cycleEndReport.getSalonEarnings() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack()))));
                printerStream.write(toLine("  Service Deduction", (cycleEndReport.getDeduct() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getDeduct())))));
                printerStream.write(toLine("  Discount", ((cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense()) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense())))));
                if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
                    printerStream.write(toLine("  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum()))));
                }
                if (cycleEndReport.getCdWaive() > 0) {
                    printerStream.write(toLine("   CD Wavier", FormatUtils.df2.format(cycleEndReport.getCdWaive() * -1)));
                }
                if(cycleEndReport.getCashBack() > 0){
                    printerStream.write(toLine("   Total Cash Back", String.format("%s", FormatUtils.df2.format(cycleEndReport.getCashBack() * -1))));
                }
                printerStream.write(toLine("2.Giftcard Used", (cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard() * -1))));
                // With payout details enabled, rows 3 to 7 list variations, HRC, other deductions
                // and taxes before the final earning. Otherwise the final salon earning is row 3.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
                    // Salon owed is negated on the salon side here and printed positive under tech
                    // payouts below, the same amount from two sides.
                    printerStream.write(toLine("3.Variations", (cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed() * -1))));
                    printerStream.write(toLine("4.HRC Deduction", (cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt()))));
                    printerStream.write(toLine("5.Other Deductions", (cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt()))));
                    printerStream.write(toLine("6." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), (cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()))));
                    // Like row 1, the final figure subtracts the waived amount and cash back,
                    // while "--" depends on the raw final earnings being zero.
                    printBoldLine(printerStream, "7.Final Salon Earning", (cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack())));
                } else {
                    printBoldLine(printerStream, "3.Final Salon Earning", (cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack())));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "TECH PAYOUTS", "");
                // Total tech payouts print bold, with the breakdown beneath it only when payout
                // details are enabled.
                printBoldLine(printerStream, "1.Total Tech Payouts", (cycleEndReport.getTechPayouts() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts())));
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
                    printerStream.write(toLine("  Tech Earning", (cycleEndReport.getTechEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTechEarnings()))));
                    printerStream.write(toLine("  Variations", (cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed()))));
                    printerStream.write(toLine("  HRC Deduction", (cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt() * -1))));
                    printerStream.write(toLine("  Other Deductions", (cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt() * -1))));
                    printerStream.write(toLine("  Discount", (cycleEndReport.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDiscExpense())))));
                    if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
                        printerStream.write(toLine("  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum()))));
                    }
                }
                printerStream.write(toLine("2.Check Payouts", (cycleEndReport.getCheckPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheckPayouts()))));
                printerStream.write(toLine("3.Diff Payouts", (cycleEndReport.getCashPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashPayouts()))));

                // The customer block prints only when the week-end setting enables customer
                // counts.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayCustomer()) {
                    printerStream.write("\n".getBytes());
                    printBoldLine(printerStream, "CUSTOMER", "");
                    // Walk-ins are total items minus appointments: 40 items with 12 appointments
                    // print 28.
                    printerStream.write(toLine("1.Walk-in", ((cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt()) == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt()))));
                    printerStream.write(toLine("2.Appointment", (cycleEndReport.getTotalAppt() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalAppt()))));
                    // Print single dash for separator
                    printSingleDash(printerStream);
                    // Rows 3 to 8 are separate counters from the report, printed below a dash
                    // line; the code does not require them to add up to rows 1 and 2.
                    printerStream.write(toLine("3.New", (cycleEndReport.getTotalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems()))));
                    printerStream.write(toLine("4.Loyal", (cycleEndReport.getTotalRoyalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalRoyalItems()))));
                    printerStream.write(toLine("5.Vip", (cycleEndReport.getTotalVipItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalVipItems()))));
                    printerStream.write(toLine("6.STU", (cycleEndReport.getTotalSTD() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalSTD()))));
                    printerStream.write(toLine("7.NA", (cycleEndReport.getTotalNA() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalNA()))));
                    printerStream.write(toLine("8.First Time", cycleEndReport.getTotalFirstTimeItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalFirstTimeItems())));
                }
                // Transaction counts print only when the week-end setting enables them, each
                // formatted with df0.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTransactionDetails()) {
                    printerStream.write("\n".getBytes());
                    printBoldLine(printerStream, "Total Transactions".toUpperCase(), FormatUtils.df0.format(cycleEndReport.getTotalTransaction()));
                    printerStream.write(toLine("Total By Cash", FormatUtils.df0.format(cycleEndReport.getCashCount())));
                    printerStream.write(toLine("Total By Cards", FormatUtils.df0.format(cycleEndReport.getCreditCount())));
                    printerStream.write(toLine("Total By Check", FormatUtils.df0.format(cycleEndReport.getCheckCount())));
                    printerStream.write(toLine("Total By Giftcard", FormatUtils.df0.format(cycleEndReport.getGiftcardCount())));
                    printerStream.write(toLine("Total By Rewards", FormatUtils.df0.format(cycleEndReport.getRedeemedCount())));
                    printerStream.write(toLine("Total By Others", FormatUtils.df0.format(cycleEndReport.getOthersCount())));
                    printerStream.write(toLine("Total By Combination", FormatUtils.df0.format(cycleEndReport.getCombinedCount())));
                }
                //Print the feed line and cut
                for (int i = 0; i < 6; i++) printerStream.write("\n".getBytes());
                printerStream.write(paperCuter);
                endPrinterSession(printerStream);
                // The pause runs only with an API adapter, after the job has been handed over in
                // endPrinterSession.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Prints one row per activated tech with a non-zero total payout, showing nick, total payout,
     * and check and difference payouts, followed by report totals. It returns true when printing
     * finishes and also when the connection check fails. It returns false when an exception is
     * caught.
     */
    public static boolean printCycleEndTechPayout(LocalDatabase localDatabase, String storeFullName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        OutputStream printerStream = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            return PrinterPOSLinkUtil.printCycleEndTechPayout(localDatabase, storeFullName, startDate, endDate, cycleEndReport);
        }
        try {
            // A missing printer counts as success here, the same as in printCycleEndSummary.
            if (PrinterFactory.checkConnection() == false) {
                return true;
            }
            printerStream.write(initialize);
            printerStream.write(center);
            printerStream.write(turnOnBold);
            printerStream.write(turnOnDoubleHeight);
            printerStream.write(("TECH PAYOUT DETAILS\n").getBytes());
            printerStream.write("\n".getBytes());
            printerStream.write(turnOffDoubleHeight);
            printerStream.write(turnOffBold);
            String headerFooterMsg = String.format("%s", storeFullName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            printerStream.write(toLine(headerFooterMsg, ""));
            printBoldLine(printerStream, "[" + startDate + " - " + endDate + "]", "");
            printSingleDash(printerStream);
            // The column header uses the three-part toLine, so it lines up with the rows below:
            // nick at the left, total ending at column 21 (18 on narrow paper), check and
            // difference at the right edge.
            printerStream.write(toLine("TECH NICK", "TOTAL PO", "CK / DIFF"));
            printSingleDash(printerStream);
            for (TechPayoutDetail payout : cycleEndReport.getTechPayoutDetails()) {
                Tech tech = localDatabase.getTechModel().findTechByNick(payout.getTechNick());
                // Techs not found by nick, or not ACTIVATED, are skipped. The rows therefore need
                // not add up to the totals line, which comes from the report.
                if (tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
                    continue;
                }
                // compareTo(0d) on the boxed total skips only exact zeros; negative payouts still
                // print.
                if (payout.getTotalPayouts().compareTo(0d) != 0) {
                    // Narrow paper splits a row in two: the check payout on the first line and the
                    // difference payout alone on the next, right-aligned.
                    if (MAXLENGTH < 33) {
                        printerStream.write(PrinterUtils.toLine(payout.getTechNick(), FormatUtils.df2.format(payout.getTotalPayouts()), FormatUtils.df2.format(payout.getCheckPayouts())));
                        printerStream.write(PrinterUtils.toLine("", FormatUtils.df2.format(payout.getCashPayouts())));
                    } else {
                        printerStream.write(PrinterUtils.toLine(payout.getTechNick(), FormatUtils.df2.format(payout.getTotalPayouts()), FormatUtils.df2.format(payout.getCheckPayouts()) + " / " + FormatUtils.df2.format(payout.getCashPayouts())));
                    }
                }
            }
            printSingleDash(printerStream);
            if (MAXLENGTH < 33) {
                // The totals follow the same one- or two-line split as the rows, with no label on
                // the left.
                printerStream.write(PrinterUtils.toLine("", FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()), FormatUtils.dfCurrency.format(cycleEndReport.getCheckPayouts())));
                printerStream.write(toLine("", FormatUtils.df2.format(cycleEndReport.getCashPayouts())));
            } else {
                printerStream.write(PrinterUtils.toLine("", FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()), FormatUtils.dfCurrency.format(cycleEndReport.getCheckPayouts()) + " / " + FormatUtils.df2.format(cycleEndReport.getCashPayouts())));
            }
            for (int i = 0; i < 6; i++) printerStream.write("\n".getBytes());
            printerStream.write(paperCuter);
            endPrinterSession(printerStream);
            if (PrinterFactory.apiAdapter != null) {
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the cut bytes and ends the session. Callers must write their trailing line feeds
     * before calling it, as printSumAndBriefs and printTechBriefs do.
     */
    public static void printPaperCut(OutputStream printerStream) throws IOException {
        printerStream.write(paperCuter);
        endPrinterSession(printerStream);
    }

    /**
     * Finishes a job according to the stream type. A ByteArrayOutputStream is only a buffer, and
     * its bytes are forwarded here. A TcpIpOutputStream is flushed and closed, so the next job
     * needs a fresh PrinterFactory.getPrinterConnection(). Any other stream type is left
     * untouched.
     */
    public static void endPrinterSession(OutputStream printerStream) throws IOException {
        if (printerStream instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream outputStream = (ByteArrayOutputStream) printerStream;
            // With an API adapter the whole buffered job goes to it in one call.
            if (PrinterFactory.apiAdapter != null) {
                PrinterFactory.apiAdapter.print(outputStream.toByteArray());
            }
            // The USB check is independent of the adapter check, so with both present the same
            // bytes go to both.
            if (Objects.equals(PrinterFactory.commType, "USB") && PrinterFactory.usbConnection != null) {
                if (PrinterFactory.usbConnection.isConnected() == false) {
                    // The USB connection is reopened on demand if it was closed since the last
                    // job.
                    PrinterFactory.usbConnection.open();
                }
                PrinterFactory.usbConnection.write(outputStream.toByteArray());
            }
            // reset empties the buffer without replacing it, so a caller holding this stream can
            // write the next job into it. Skipping it would resend this job's bytes with the next
            // one.
            outputStream.reset();
        }
        // Closing the TCP stream ends this connection; printTechDailyDetails fetches a new one for
        // its second slip because of this.
        if (printerStream instanceof TcpIpOutputStream) {
            TcpIpOutputStream outputStream = (TcpIpOutputStream) printerStream;
            outputStream.flush();
            outputStream.close();
        }
    }




    /**
     * Writes a compact block for one tech bill: the bill number with its status unless DONE, the
     * discount expense in parentheses, one line per service, and a tip or cash line. It writes to
     * whatever PrinterFactory.getPrinterConnection() returns and ends no session.
     * printSumAndBriefs and printTechBriefs end it after all briefs.
     */
    private static void printTechBillBrief(TechBill billModel) throws Exception {
        OutputStream ops = PrinterFactory.getPrinterConnection();
        // The right side stays empty when the tech bore no discount expense, so the line is only
        // the bill number and status.
        printBoldLeft(ops,
                String.format("%s  %s", FormatUtils.formatBillNo(billModel.getBill().getBillNo()),
                        billModel.getBill().getStatus() == BillStatus.DONE ? "" : billModel.getBill().getStatus().name()),
                billModel.getDiscountExpense() == 0 ? "" : String.format("(%s)", FormatUtils.df2.format(billModel.getDiscountExpense())));
        StringBuilder strLine;
        for (BillDetail detail : billModel.getDetails()) {
            // The display setting is re-read from LocalDatabase for each detail, though it is the
            // same object for the whole bill.
            boolean displayServiceDeductionTech = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech();
            // service names are cut shorter when printing through the API adapter
            int maxNameLength = PrinterFactory.apiAdapter == null ? 30 : 16;
            strLine = new StringBuilder();
            // Marks follow the name: "---" for a deleted service and "***" for a new one on paper
            // of 33 columns or more, "-" and "*" on narrower paper.
            strLine.append("  ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), maxNameLength)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
            String deletedMark = detail.getDeleted() ? MAXLENGTH >= 33 ? "---" : "-" : "";
            if (displayServiceDeductionTech) {
                // With deductions displayed, the amount shows price | deduction. Otherwise it
                // shows price minus deduction, so 40 with 5 deducted gives 35. A deleted service
                // also carries the mark in front of the amount.
                ops.write(toLine(strLine.toString(), deletedMark + String.format("%s | %s", FormatUtils.df2.format(detail.getServicePrice()), FormatUtils.df2.format(detail.getDeduction()))));
            } else {
                ops.write(toLine(strLine.toString(), deletedMark + FormatUtils.df2.format(detail.getServicePrice() - detail.getDeduction())));
            }
        }
        // The closing line of the brief is a cash amount or a tip, depending on the day-end
        // display setting, marked with "* ".
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ops.write(toLine("  Cash Amount", "* " + FormatUtils.df2.format(billModel.getCashAmount())));
        } else {
            ops.write(toLine("  TIP", "* " + FormatUtils.df2.format(billModel.getTip())));
        }
        ops.write("\n".getBytes());
    }

    /**
     * Prints the tech receipt for one bill. It writes the tech nick, bill number and time,
     * services, totals, commission, rewards, promotion, discount, tip or cash, payment, tech
     * earning, and a one-line list of payment types. With isPrintBrief set, the tech's current
     * turn and daily service amount can follow. Write failures propagate to the caller.
     */
    public static void printTechBill(
            TechBill billModel,
            String cardInfo, boolean isPrintBrief) throws Exception {
        OutputStream ops = PrinterFactory.getPrinterConnection();
        // The POSLink call passes true for its last argument whatever isPrintBrief was.
        if (Objects.equals(PrinterFactory.commType, "SERIAL")
                && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechBill(LocalDatabase.getInstance().getContext(), billModel, cardInfo, true);
            return;
        }
        StringBuilder strLine = new StringBuilder();
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        DayEndProcessSetting dayEndProcessSetting = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting();

        // The receipt starts from the initialize bytes, so no settings from a previous job carry
        // into it.
        ops.write(initialize);
        ops.write(center);
        ops.write(turnOnBold);

        ops.write(turnOnDoubleHeight);
        ops.write("TECH RECEIPT\n".getBytes());
        ops.write(turnOffBold);
        ops.write(turnOffDoubleHeight);
        //tech
        printBoldLine(ops, billModel.getTech().getNickName(), "");
        // After the nick line, a double rule separates it from the bill number and time.
        printDoubleDash(ops);
        //bill no
        ops.write(toLine(FormatUtils.formatBillNo(billModel.getBill().getBillNo()), DateUtil.formatDate(billModel.getBill().getDate(), "MM/dd | hh:mm a")));
        //list service
        printSingleDash(ops);
        // Services are numbered from 1 in list order, deleted ones included.
        int i = 0;
        for (BillDetail detail : billModel.getDetails()) {
            i++;
            // Both branches build the same name text. They differ only in the amount, which is the
            // full price when deductions are displayed and price minus deduction otherwise.
            if (generalSetting.getDisplayServiceDeductionTech()) {
                strLine = new StringBuilder();
                strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
                ops.write(toLine(strLine.toString(), (detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "") + FormatUtils.df2.format(detail.getServicePrice())));
            } else {
                strLine = new StringBuilder();
                strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
                ops.write(toLine(strLine.toString(), (detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "") + FormatUtils.df2.format(detail.getServicePrice() - detail.getDeduction())));
            }
        }

        // The left-and-right rule marks the start of the totals under the price column.
        printLeftRightDash(ops);

        // With deductions displayed, SubTotal and the deduction print separately; otherwise one
        // line shows services after deduction.
        if (generalSetting.getDisplayServiceDeductionTech()) {
            printBoldLine(ops, "SubTotal", FormatUtils.df2.format(billModel.getSubTotal()));
            strLine = new StringBuilder();
            strLine.append("  Service Deduction");
            ops.write(toLine(strLine.toString(), FormatUtils.df2.format(billModel.getDeduction())));

        } else
            printBoldLine(ops, "Total Service A/D", FormatUtils.df2.format(billModel.getSubTotal() - billModel.getDeduction()));
        // Commission percent is earning over services after deduction, times 100. Unlike the
        // report methods, the base is not checked for zero here.
        double commissionPercent = billModel.getEarning() * 100 / (billModel.getSubTotal() - billModel.getDeduction());
        //commission
        strLine = new StringBuilder();
        // The percent is computed either way; only the setting decides whether the commission line
        // prints.
        if (generalSetting.getShowCommission()) {
            strLine.append(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(commissionPercent)));
            ops.write(toLine(strLine.toString(), FormatUtils.df2.format(billModel.getEarning())));
        }

        //rewards
        strLine = new StringBuilder();
        // The rewards line appears only when the tech's share of rewards expense is positive,
        // showing that share and the remainder.
        if (billModel.getRewardsExpenseTech() > 0) {
            strLine.append(String.format("  Rewards (T | O)"));
            ops.write(toLine(strLine.toString(), String.format("(%s | %s)", FormatUtils.df2.format(billModel.getRewardsExpenseTech()), FormatUtils.df2.format(billModel.getRewardsExpense() - billModel.getRewardsExpenseTech()))));
        }
        //Promo
        String promotionCaptionJoined = billModel.getPromotionCaption();
        // A caption of the form "names#amounts", with names and amounts each separated by
        // newlines, prints one row per amount. The first row is prefixed "Promo". The names list
        // needs at least as many entries as the amounts, or indexing throws. Any other caption
        // falls back to a single Promotion line.
        if (promotionCaptionJoined != null) {
            String[] promotionCaptionList = promotionCaptionJoined.split("#");
            if (promotionCaptionList.length == 2) {
                String[] promoCaptionArr = promotionCaptionList[0].split("\n");
                String[] promoSizeArr = promotionCaptionList[1].split("\n");
                for (int k = 0; k < promoSizeArr.length; k++) {
                    ops.write(toLine(k == 0 ? "  Promo " + promoCaptionArr[k] : "        " + promoCaptionArr[k], promoSizeArr[k]));
                }
            } else {
                ops.write(toLine(billModel.getPromotion() > 0 ? String.format("  Promotion (%s)", billModel.getPromotionCaption()) : "  Promotion", (billModel.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(billModel.getPromotion())));
            }
        } else
            ops.write(toLine(billModel.getPromotion() > 0 ? String.format("  Promotion (%s)", billModel.getPromotionCaption()) : "  Promotion", (billModel.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(billModel.getPromotion())));

        //discount
        if ((billModel.getDiscountExpense() == 0 && (billModel.getDiscount() + billModel.getDiscountCust()) > 0)) {
            // Three cases. No tech expense with a positive discount prints as owner expense. A
            // tech expense that differs in cents from the total discount prints as "expense |
            // total". Otherwise the whole discount prints as tech expense. Comparing Math.round of
            // amount * 100 keeps tiny floating differences from changing the case.
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Owner Exp.)" : "  Discount (Owner Expense)", String.format("(%s)", FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));
        } else if (Math.round(billModel.getDiscountExpense() * 100) != Math.round((billModel.getDiscount() + billModel.getDiscountCust()) * 100))
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)", String.format("(%s | %s)", FormatUtils.df2.format(billModel.getDiscountExpense()), FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));
        else
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)", String.format("(%s)", FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));

        //Tip
        if (dayEndProcessSetting.isDisplayTotalCash()) {
            // Cash mode shows the bill's cash amount and leaves out tip and TAR entirely.
            ops.write(toLine("  Cash Amount", FormatUtils.df2.format(billModel.getCashAmount())));
        } else {
            ops.write(toLine("  TIP", FormatUtils.df2.format(billModel.getTip())));

            //TAR
            double tip = billModel.getTip() - billModel.getTipReduction();
            // TAR is tip minus tip reduction. The counter share is (100 -
            // getTipCheckPayoutRatio()) / 100 of it, and it stays 0 unless the bill is paid at the
            // counter.
            double tarCashCounter = 0;
            if (billModel.isPayAtCounter()) {
                tarCashCounter = (100 - billModel.getTipCheckPayoutRatio()) / 100 * tip;
            }
            // The TAR line is optional by setting; the tip line above always prints in tip mode.
            if (generalSetting.getShowTAR())
                ops.write(toLine("  TAR/TAR Counter", "(" + FormatUtils.df2.format(tip) + "/" + FormatUtils.df2.format(tarCashCounter) + ")"));
        }
        //payment
        printBoldLine(ops, "PAYMENT     " + cardInfo, FormatUtils.df2.format(billModel.getPayment()));

        //Tech Earning
        if (generalSetting.getShowTechEarning())
            printBoldLine(ops, "TECH EARNING", FormatUtils.df2.format(billModel.getTotalEarning()));

        printSingleDash(ops);
        // The payment types heading is followed by the center bytes, and all tenders go on one
        // line.
        printBoldLine(ops, "PAYMENT TYPES:", "");
        ops.write(center);
        strLine = new StringBuilder();
        //cash
        if (Math.round((billModel.getBill().getCash() - billModel.getBill().getChange()) * 100) != 0) {
            // Cash is shown net of change and tested in cents: 50 tendered with 12 change shows
            // 38, and an exact-change cash payment of 0 net is left out.
            strLine.append(" Cash: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCash() - billModel.getBill().getChange()));
        }
        //card
        if (billModel.getBill().getCreditCard() != 0) {
            strLine.append(" Card Payment: ");
            // Card and debit amounts have getCd() subtracted unless the bill is waived.
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCreditCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
        }
        //debit
        if (billModel.getBill().getDebitCard() != 0) {
            strLine.append(" Debit: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getDebitCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
        }
        //check
        if (billModel.getBill().getCheckAmount() != 0) {
            strLine.append(" Check: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCheckAmount()));
        }
        //rewards
        if (billModel.getBill().getRedeemedAmt() != 0) {
            strLine.append(" Rewards: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getRedeemedAmt()));
        }
        //giftcard
        if (billModel.getBill().getGiftCard() != 0) {
            strLine.append(" Giftcard: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getGiftCard()));
        }
        //other
        if (billModel.getBill().getOtherPayment() != 0) {
            strLine.append(" Others: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getOtherPayment()));

        }
        // All tender parts share one line with no newline of their own; the following writes end
        // it.
        ops.write(strLine.toString().getBytes());

        // The turn and daily-amount block needs isPrintBrief and at least one of its two settings;
        // each line then checks its own setting.
        if (isPrintBrief && (generalSetting.getShowTodayTurn() || generalSetting.getShowTodayServAmt())) {
            ops.write("\n".getBytes());
            printSingleDash(ops);
            if (generalSetting.getShowTodayTurn())
                ops.write(toLine("Today Current Turn:", FormatUtils.df2max.format(billModel.getTech().getTurn())));
            if (generalSetting.getShowTodayServAmt())
                ops.write(toLine("Total Current Serv. Amt.:", FormatUtils.dfCurrency.format(billModel.getTech().getTotalPerDay())));
        }
        // Six feeds then the cut; the 3-second sleep after the session applies only with an API
        // adapter.
        for (int j = 0; j < 6; j++) ops.write("\n".getBytes());

        ops.write(paperCuter);
        endPrinterSession(ops);
        if (PrinterFactory.apiAdapter != null)
            Thread.sleep(3000);
    }

    /**
     * Prints the services slip for one customer's bill. It writes the first name, bill number and
     * time, services with any per-service discount, subtotal, discount, payment with bank status,
     * a line of payment types, and the main and support techs. IOExceptions are caught and
     * printed.
     */
    public static void printCustomerBill(
            CustomerBill billModel,
            String techMain, String techOther) {
        int i;
        StringBuilder strLine = new StringBuilder();
        OutputStream ops = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL")
                && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printCustomerBill(billModel, techMain, techOther);
            return;
        }
        try {

            // The slip starts from the initialize bytes and the center bytes; there is no
            // connection check before writing.
            ops.write(initialize);
            ops.write(center);
            ops.write(turnOnDoubleHeight);
            ops.write("SERVICES / TECH\n".getBytes());
            ops.write(turnOffDoubleHeight);
            // The customer's first name is the bold heading, with nothing on the right.
            printBoldLine(ops, billModel.getCustomer().getFirstName(), "");
            printSingleDash(ops);
            ops.write(toLine(String.format("#%s", FormatUtils.formatBillNo(billModel.getBill().getBillNo())), DateUtil.formatDate(billModel.getBill().getDate(), "MM/dd | hh:mm a")));
            printSingleDash(ops);
            //list service

            printBoldLine(ops, "SERVICES:", "");
            printHalfDash(ops);
            i = 0;
            for (BillDetail detail : billModel.getDetails()) {
                i++;
                // A service discount over 0.0001 shortens the name to 22 characters and adds a "
                // [-$discount]" tag. String.format uses only the first argument, so the extra
                // price argument does not appear.
                if (detail.getServiceDiscount() > 0.0001) {
                    strLine = new StringBuilder();
                    strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 22)).append(String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice())));
                    ops.write(toLine(strLine.toString(), FormatUtils.df2.format(detail.getServicePrice())));
                } else {
                    strLine = new StringBuilder();
                    strLine.append(" ").append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30));
                    ops.write(toLine(strLine.toString(), FormatUtils.df2.format(detail.getServicePrice())));
                }
            }
            printLeftRightDash(ops);
            //total
            printBoldLine(ops, " SubTotal", FormatUtils.df2.format(billModel.getSubTotal()));
            //discount
            strLine = new StringBuilder();
            // A positive discount prints with a leading minus; zero prints unsigned.
            strLine.append(billModel.getDiscount() > 0 ? "-" : "").append(FormatUtils.df2.format(billModel.getDiscount()));
            ops.write(toLine("  Discount", strLine.toString()));

            //payment
            printBoldLine(ops, " PAYMENT     " + billModel.getBill().getBankStatus(), FormatUtils.df2.format(billModel.getBill().getTotalPayment()));
            //payment tender
            printSingleDash(ops);
            printBoldLine(ops, "PAYMENT TYPES:", "");
            ops.write(center);

            strLine = new StringBuilder();
            //cash
            if (billModel.getBill().getCash() != 0) {
                // Cash here is the amount tendered. It is not net of change as on the tech
                // receipt.
                strLine.append(" Cash: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCash()));
            }
            //card
            if (billModel.getBill().getCreditCard() != 0) {
                strLine.append(" Card Payment: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCreditCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
            }
            //debit
            if (billModel.getBill().getDebitCard() != 0) {
                strLine.append(" Debit: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getDebitCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
            }
            //check
            if (billModel.getBill().getCheckAmount() != 0) {
                strLine.append(" Check: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCheckAmount()));
            }
            //rewards
            if (billModel.getBill().getRedeemedAmt() != 0) {
                strLine.append(" Rewards: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getRedeemedAmt()));
            }
            //giftcard
            if (billModel.getBill().getGiftCard() != 0) {
                strLine.append(" Giftcard: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getGiftCard()));
            }
            //other
            if (billModel.getBill().getOtherPayment() != 0) {
                strLine.append(" Others: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getOtherPayment()));

            }
            // Unlike printTechBill, the tender line ends with its own newline.
            ops.write(strLine.append("\n").toString().getBytes());

            printSingleDash(ops);
            printBoldLine(ops, "MAIN TECH:", "");
            ops.write(techMain.toUpperCase().getBytes());
            //support
            if (!techOther.isEmpty()) {
                // The support section prints only for a non-empty techOther. Both tech names print
                // upper-cased with no newline of their own; the final feeds end the line.
                ops.write("\n".getBytes());
                printBoldLine(ops, "SUPPORT TECH:", "");
                ops.write(techOther.toUpperCase().getBytes());
            }
            for (int j = 0; j < 6; j++) ops.write("\n".getBytes());

            ops.write(paperCuter);
            endPrinterSession(ops);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces ESC/POS byte streams for the receipts and reports the app prints.
     *
     * <p>Output is written directly to the open printer connection. When the printer
     * transport is serial and the station is a PAX E800, the print is delegated to
     * {@link PrinterPOSLinkUtil} instead.
     */


    public static void printSumAndBriefs(String titleImg, List<TechBill> bills, TechBillReport techBillReport) throws IOException {
        // Total cash is recomputed from the bills and stored on the report before the
        // StationType.PAXE800 hand-off. Both paths print the same figure, and the caller's report
        // keeps it.
        double sumCash = 0d;
        for (TechBill bill : bills) {
            sumCash += bill.getCashAmount();
        }
        techBillReport.setTotalCash(sumCash);
        OutputStream outputStream = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printSumAndBriefs(titleImg, bills, techBillReport);
            return;
        }

        // A null connection ends the call quietly. No checkConnection is made here, unlike the
        // day-end methods.
        if (outputStream == null) {
            return;
        }
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        DayEndProcessSetting dayEndProcessSetting = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting();

        // Header
        printHeaderReceipt(outputStream, generalSetting);
        printDoubleDash(outputStream);

        // [title]
        printBoldLeft(outputStream, titleImg, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printSingleDash(outputStream);
        outputStream.write(new byte[] {});

        List<TechBillDetail> details = techBillReport.getTechBillDetails();
        // details.get(0) needs at least one detail; an empty report throws
        // IndexOutOfBoundsException to the caller, since this part is not inside a try.
        TechBillDetail detail = details.get(0);

        outputStream.write(("[" + DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
        outputStream.write(new byte[] {});
        outputStream.write("\n".getBytes());

        // Total Service
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            printBoldLine(outputStream, "Total Services",
                    FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum()));
            outputStream.write(toLine("Services Deduction",
                    FormatUtils.df2.format((double) techBillReport.getDeductionSum() * -1)));
        } else {
            printBoldLine(outputStream, "Total Services A/D",
                    FormatUtils.dfCurrency.format((double) techBillReport.getSubTotalSum() - (double) techBillReport.getDeductionSum()));
        }

        // Commission
        double percentComm = (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()) == 0 ? 0 : techBillReport.getCommSum() * 100 /
                (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum());
        // The commission percent uses a zero check on the base, so a report whose deductions equal
        // its services shows 0.
        if (generalSetting.getShowCommission()) {
            outputStream.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(percentComm)), FormatUtils.df2.format(techBillReport.getCommSum())));
        }

        // Reward
        if (techBillReport.getRewardsExpenseTechSum() > 0d) {
            outputStream.write(toLine(
                    "Rewards (T | O)",
                    String.format("", FormatUtils.df2.format(techBillReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(techBillReport.getRewardsExpenseSum() - techBillReport.getRewardsExpenseTechSum())))
            );
        }


        // Discount
        outputStream.write(toLine("Discount",
                techBillReport.getPromoDiscExpenseSum() == 0d ? "--" :
                        FormatUtils.df2.format(techBillReport.getPromoDiscExpenseSum() * -1)));
        // Cash mode prints the total cash set at the top of this method instead of tips and TAR.
        if (dayEndProcessSetting.isDisplayTotalCash()){
            outputStream.write(toLine(
                    "Total Cash",
                     FormatUtils.df2.format(techBillReport.getTotalCash())
            ));
        }else {
            // Total Tip
            outputStream.write(toLine("Total Tips", FormatUtils.df2.format(techBillReport.getTipSum())));
            if (generalSetting.getShowTAR()){
                outputStream.write(toLine("", FormatUtils.df2.format(techBillReport.getTipSum() - techBillReport.getTipReductionSum())+ " / " + FormatUtils.df2.format(techBillReport.getTarAtCounterSum())));
            }
        }

        // Tech Earning
        if (generalSetting.getShowTechEarning()) {
            printBoldLine(outputStream, "Gross Earning", FormatUtils.dfCurrency.format(techBillReport.getEarningSum()));
        }

        printDoubleDash(outputStream);
        outputStream.write("\n".getBytes());

        // Each brief has its own try, so a failing bill is logged and the rest still print. All
        // briefs go to the connection fetched inside printTechBillBrief.
        for (TechBill bill : bills) {
            try {
                printTechBillBrief(bill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < 6; i++) {
            outputStream.write("\n".getBytes());
        }
        // printPaperCut cuts and ends the session once, after the summary and every brief, so they
        // leave as one job.
        printPaperCut(outputStream);
    }

    /**
     * Same header, date line and list of briefs as printSumAndBriefs, without the totals block and
     * without recomputing total cash.
     */
    public static void printTechBriefs(String titleBtn, List<TechBill> bills, TechBillReport techBillReport) throws IOException {
        OutputStream outputStream = PrinterFactory.getPrinterConnection();

        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechBriefs(titleBtn, bills, techBillReport);
            return;
        }

        // A null connection ends the call quietly, with no checkConnection.
        if (outputStream == null) {
            return;
        }
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        // Header
        printHeaderReceipt(outputStream, generalSetting);
        printDoubleDash(outputStream);

        // [title]
        printBoldLeft(outputStream, titleBtn, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printSingleDash(outputStream);
        outputStream.write(new byte[] {});

        List<TechBillDetail> details = techBillReport.getTechBillDetails();
        // As in printSumAndBriefs, an empty detail list throws at get(0) before any brief prints.
        TechBillDetail detail = details.get(0);

        outputStream.write(("[" + DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
        outputStream.write(new byte[] {});
        outputStream.write("\n".getBytes());
        printDoubleDash(outputStream);
        outputStream.write("\n".getBytes());

        // Each brief is guarded separately, so one failing bill does not stop the others or the
        // final cut.
        for (TechBill bill : bills) {
            try {
                printTechBillBrief(bill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < 6; i++) {
            outputStream.write("\n".getBytes());
        }
        printPaperCut(outputStream);
    }

    /**
     * Prints a daily receipt for one tech: the first header piece as title, a summary block when
     * tech.isPrintSummary(), and every bill of that tech on the date when tech.isPrintDetail(). A
     * tech with neither flag gets only the header and the cut. IOExceptions are caught and
     * printed.
     */
    public static void printDayEndSummaryDetail(RevenueDetail rpt, Tech tech, String date) {
        OutputStream outputStream = PrinterFactory.getPrinterConnection();

        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printDayEndSummaryDetail(rpt, tech, date);
            return;
        }
        try {
            // When the connection check fails, nothing is printed and no exception is raised.
            if (PrinterFactory.checkConnection()) {
                GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
                // Only the first '|' piece of the receipt header is used; an empty or null header
                // gives an empty title.
                String titleImg = generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0
                        ? generalSetting.getReceiptHeader().split("[|]")[0]
                        : "";

                //region Printing receipt header
                outputStream.write(initialize);
                outputStream.write(center);
                outputStream.write(fontSizeBold);
                outputStream.write(titleImg.getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(fontNormal);
                outputStream.write(turnOnDoubleHeight);
                outputStream.write("Daily Tech Receipt\n".getBytes());
                outputStream.write(turnOffDoubleHeight); //canceling double height mode
                printDoubleDash(outputStream);
                printBoldLeft(outputStream, rpt.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
                outputStream.write(new byte[] {});
                outputStream.write(("[" + date + "]\n").getBytes());
                outputStream.write(new byte[] {});
                // endregion

                printDoubleDash(outputStream);

                // The summary block reads amounts from rpt, the revenue detail for this tech, not
                // from the individual bills.
                if (tech.isPrintSummary()) {
                    // region Printing summary info
                    // Total Services
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        printBoldLine(outputStream, "Total Services",
                                FormatUtils.dfCurrency.format(rpt.getSubTotal()));
                        outputStream.write(toLine("Services Deduction",
                                FormatUtils.df2.format(rpt.getDeduct() * -1)));
                    }else {
                        printBoldLine(outputStream, "Total Services A/D",
                                FormatUtils.dfCurrency.format(rpt.getSubTotal() - rpt.getDeduct()));
                    }
                    // Commission shows only the amount here, without the percent used on other
                    // slips.
                    if (generalSetting.getShowCommission()) {
                        outputStream.write(toLine("Comm", FormatUtils.df2.format(rpt.getComm())));
                    }
                    if (rpt.getRewardsExpenseTech() > 0d) {
                        outputStream.write(toLine(
                                "Rewards (T | O)",
                                String.format("", FormatUtils.df2.format(rpt.getRewardsExpenseTech()), FormatUtils.df2.format(rpt.getRewardsExpense() - rpt.getRewardsExpenseTech())))
                        );
                    }

                    outputStream.write(toLine("Discount", rpt.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(rpt.getPromoDiscExpense() * -1)));
                    if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
                        outputStream.write(toLine(
                                "Total Cash",
                                FormatUtils.df2.format(rpt.getTotalCash())
                        ));
                    }else {
                        outputStream.write(toLine("Total Tips", FormatUtils.df2.format(rpt.getTip())));
                        if (generalSetting.getShowTAR()){
                            outputStream.write(toLine("", FormatUtils.df2.format(rpt.getTipAfterReduction())+ " / " + FormatUtils.df2.format(rpt.getTarAtCounter())));
                        }
                    }
                    // Other deductions print only when positive.
                    if (rpt.getOtherDeduction() > 0d) {
                        outputStream.write(toLine("Other Deductions", FormatUtils.df2.format(rpt.getOtherDeduction())));
                    }
                    if (generalSetting.getShowTechEarning()) {
                        outputStream.write(toLine("Tech Earning", FormatUtils.dfCurrency.format(rpt.getTotalTechEarnings())));
                    }

                    printDoubleDash(outputStream);
                    outputStream.write("\n".getBytes());
                    // endregion
                }

                // The detail block queries bills again rather than using rpt, so it lists what
                // LocalDatabase holds at print time.
                if (tech.isPrintDetail()) {
                    // region Printing bill detail
                    List<TechBill> techBillList = LocalDatabase.getInstance().getTechBillModel().getTechBills(tech.getId(), LocalDatabase.getInstance().getStation().getPosId(), date, date);
                    // Bills come from LocalDatabase for this tech and this station, with date used
                    // as both ends of the range, so a single day is covered.
                    for (TechBill bill : techBillList) {
                        outputStream.write(toLine(
                                String.format("", FormatUtils.formatBillNo(bill.getBill().getBillNo())),
                                DateUtil.formatDate(bill.getBill().getCreatedDate(), "")
                        ));
                        printSingleDash(outputStream);

                        // Service numbering restarts at 1 for each bill.
                        int i = 0;
                        for (BillDetail billDetail : bill.getDetails()) {
                            ++i;

                            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                                outputStream.write(toLine(
                                        i + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30),
                                        FormatUtils.df2.format(billDetail.getServicePrice())));
                            }else {
                                outputStream.write(toLine(
                                        i + ". "  + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30),
                                        FormatUtils.df2.format(billDetail.getServicePrice() - billDetail.getDeduction())));
                            }

                        }
                        printLeftRightDash(outputStream);

                        if (generalSetting.getDisplayServiceDeductionTech()) {
                            printBoldLine(outputStream, " SubTotal", FormatUtils.df2.format(bill.getSubTotal()));
                            outputStream.write(toLine("  Service Deduction", FormatUtils.df2.format(bill.getDeduction())));
                        }else {
                            printBoldLine(outputStream, " Total Services A/D", FormatUtils.df2.format(bill.getSubTotal() - bill.getDeduction()));
                        }
                        // The per-bill commission percent divides by services after deduction
                        // without a zero check.
                        outputStream.write(toLine(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(bill.getEarning() * 100 / (bill.getSubTotal() - bill.getDeduction()))), FormatUtils.df2.format(bill.getEarning())));

                        if (bill.getRewardsExpenseTech() > 0) {
                            outputStream.write(toLine(
                                    "  Rewards (T | O)",
                                    String.format("", FormatUtils.df2.format(bill.getRewardsExpenseTech()), FormatUtils.df2.format(bill.getRewardsExpense() - bill.getRewardsExpenseTech()))
                            ));
                        }
                        outputStream.write(toLine(
                                (bill.getPromotion() > 0) ? String.format("  Promotion (%s)", bill.getPromotionCaption()) : "  Promotion",
                                ((bill.getPromotion() > 0) ? "-" : "") + FormatUtils.df2.format(bill.getPromotion()))
                        );
                        // Owner expense when the tech bore none of a positive discount; otherwise
                        // tech expense, with the two amounts compared in whole cents through
                        // Math.round.
                        if (bill.getDiscountExpense() == 0.0 && (bill.getDiscount() + bill.getDiscountCust()) > 0.0) {
                            outputStream.write(toLine("  Discount (Owner Expense)", String.format("", FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        } else if (Math.round(bill.getDiscountExpense()*100) == Math.round((bill.getDiscount() + bill.getDiscountCust())*100)) {
                            outputStream.write(toLine("  Discount (Tech Expense)", String.format("", FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        } else {
                            outputStream.write(toLine("  Discount (Tech Expense)", String.format("", FormatUtils.df2.format(bill.getDiscountExpense()), FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        }
                        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
                            outputStream.write(toLine(
                                    "  Cash Amount",
                                    FormatUtils.df2.format(bill.getCashAmount())
                            ));
                        }else {
                            outputStream.write(toLine("", FormatUtils.df2.format(bill.getTip())));
                            double taxTip = bill.getTip() - bill.getTipReduction();
                            // Same split as printTechBill. TAR is tip less reduction, and the
                            // counter share is (100 - ratio) / 100 of it, only when paid at the
                            // counter.
                            double tarAtCounter = bill.isPayAtCounter() ? (100-bill.getTipCheckPayoutRatio())/100*taxTip : 0;
                            outputStream.write(toLine("", "(" + FormatUtils.df2.format(taxTip)+ " / " + FormatUtils.df2.format(tarAtCounter)+")"));
                        }

                        // Payment and tech earning print bold for every bill. Unlike the summary
                        // block, no setting hides tech earning here.
                        printBoldLine(outputStream, " PAYMENT     " + bill.getBill().getBankStatus(), FormatUtils.df2.format(bill.getPayment()));
                        printBoldLine(outputStream, " TECH EARNING", FormatUtils.df2.format(bill.getTotalEarning()));

                        // Each tender prints on its own line only when non-zero. Cash is the
                        // tendered amount, not net of change.
                        if (bill.getBill().getCash() != 0) {
                            outputStream.write(toLine("  Cash", FormatUtils.df2.format(bill.getBill().getCash())));
                        }
                        if (bill.getBill().getGiftCard() != 0) {
                            outputStream.write(toLine("  Gift Card", FormatUtils.df2.format(bill.getBill().getGiftCard())));
                        }
                        if (bill.getBill().getCreditCard() != 0) {
                            outputStream.write(toLine("  Card Payment ", FormatUtils.df2.format(bill.getBill().getCreditCard())));
                        }
                        if (bill.getBill().getDebitCard() != 0) {
                            outputStream.write(toLine("  PIN Debit ", FormatUtils.df2.format(bill.getBill().getDebitCard())));
                        }
                        if (bill.getBill().getCheckAmount() != 0) {
                            outputStream.write(toLine("  Check ", FormatUtils.df2.format(bill.getBill().getCheckAmount())));
                        }
                        if (bill.getBill().getRedeemedAmt() != 0) {
                            outputStream.write(toLine("  Rewards", FormatUtils.df2.format(bill.getBill().getRedeemedAmt())));
                        }
                        if (bill.getBill().getOtherPayment() != 0) {
                            outputStream.write(toLine("  Other", FormatUtils.df2.format(bill.getBill().getOtherPayment())));
                        }

                        // A double rule closes each bill, so consecutive bills are separated.
                        printDoubleDash(outputStream);
                    }
                    // endregion
                }

                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(paperCuter);
                endPrinterSession(outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


	/**
	 * Prints a corrected bill ticket. It writes the header and bill number, then services and
	 * totals per customer, then bill-level charges and fees, amount and total due, each payment,
	 * change, and the fixTicket refund or extra-due line. It ends with card details from
	 * dataCapTransactionDTO and the copy title. Every exception is caught and printed, so a
	 * failure, such as an unknown card type in CardType.valueOf, ends the ticket partway.
	 */
	public static void printFixedTicket(Bill bill, String customerNo, String typeBill, FixTicket fixTicket, DataCapTransactionDTO dataCapTransactionDTO) {
		OutputStream printCon;
		try {
			// The connection is fetched before the serial StationType.PAXE800 check, inside the
			// same try.
			printCon = PrinterFactory.getPrinterConnection();
			if (Objects.equals(PrinterFactory.commType, "SERIAL")
					&& ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
				PrinterPOSLinkUtil.printFixedTicket(bill, customerNo, typeBill, fixTicket, dataCapTransactionDTO);
				return;
			}
			if (PrinterFactory.checkConnection()) {
				GeneralSetting setting = LocalDatabase.getInstance()
						.getGeneralSettingModel().getGeneralSetting();
				printCon.write(initialize);
				// printHeaderReceipt receives a freshly fetched connection instead of printCon.
				// The header lands in the same job only when PrinterFactory returns the same
				// stream both times.
				printHeaderReceipt(PrinterFactory.getPrinterConnection(), setting);
				printDoubleDash(printCon);
				printCon.write(toLine(String.format("#%s", FormatUtils.formatBillNo(customerNo)), DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a")));
				printDoubleDash(printCon);
				int i = 0;
				// Customers after the first are separated by a single dash line, as the counter
				// shows.
				for (CustomerBill customer : bill.getCustomerBills()) {
					if (i > 0) {
						printSingleDash(printCon);
					}
					i++;
					// The retailer copy, matched case-insensitively against the string resource,
					// also shows the tech services beside the customer name.
					if (typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
						String info = AbstractFragment.generateTechServices(customer);
						printBoldLeft(printCon, customer.getCustomer().getFirstName(), info);
					} else {
						printBoldLeft(printCon, customer.getCustomer().getFirstName(), "");
					}
					printHalfDash(printCon);
					int count = 0;
					for (BillDetail billDetail : customer.getDetails()) {
						count++;
						// A service discount over 0.0001 shortens the name to 22 characters and
						// adds a discount tag. Deleted and new marks follow, and a deleted service
						// also gets the mark before its price.
						if (billDetail.getServiceDiscount() > 0.0001) {
							printCon.write(
									toLine(count + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 22)
											+ String.format(" [-$%s]",
													FormatUtils.df2max.format(billDetail.getServiceDiscount()),
													FormatUtils.df2max.format(billDetail.getServicePrice()))
											+ (billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ (billDetail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
											(billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
													+ FormatUtils.df2.format(billDetail.getServicePrice())));
						} else {
							printCon.write(
									toLine(count + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30)
											+ (billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ (billDetail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
											(billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ FormatUtils.df2.format(billDetail.getServicePrice())));
						}
					}
					printLeftRightDash(printCon);
					printBoldLine(printCon, "SubTotal", FormatUtils.df2.format(customer.getSubTotal()));
					// A promotion plus discount of exactly zero prints "0.00"; otherwise the sum
					// prints negated after the customer's percent text.
					if (customer.getPromotion() + customer.getDiscount() == 0) {
						printCon.write(toLine("  Promo/Disc", "0.00"));
					} else {
						printCon.write(toLine("  Promo/Disc " + customer.getPercent(),
								"-" + FormatUtils.df2.format(customer.getPromotion() + customer.getDiscount())));
					}
					// Each customer block ends with its own bold total before the next separator.
					printBoldLine(printCon, "Total", FormatUtils.df2.format(customer.getTotal()));
				}
				printDoubleDash(printCon);
				// Grand total and bill discount follow a double rule after the last customer.
				printBoldLine(printCon, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
				printCon.write(toLine("  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount())));
				if (bill.getExtraCharge() > 0) {
					printCon.write(toLine("  Product Sales", FormatUtils.df2.format(bill.getExtraCharge())));
					for (ExtraChargeDetail detail : bill.getExtraChargeDetails()) {
						printCon.write(toLine("    " + detail.getName(), "(" + FormatUtils.df2.format(detail.getPrice()) + ")"));
					}
				}
				// With a gift card payment attached, each recipient shows its code, refill plus
				// bonus over remaining amount, and refill minus discount in parentheses. Narrow
				// paper moves the bracketed part to a second line. Without an attached payment
				// only the sales total prints.
				if (bill.getGcSales() > 0) {
					if (bill.getGiftCardPayment() != null) {
						printCon.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
						if (bill.getGiftCardPayment() != null) {
							for (GiftCard giftCard : bill.getGiftCardPayment().getListRecipients()) {
								if(MAXLENGTH < 33) {
									printCon.write(toLine("    " + FormatUtils.formatCode(giftCard.getCode()), "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"));
									printCon.write(toLine("     [$ "+FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())+"/"+FormatUtils.df2.format(giftCard.getRemainingAmount())+"]", ""));
								} else {
									printCon.write(toLine("    " + FormatUtils.formatCode(giftCard.getCode())+ " [$ "+FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())+"/"+FormatUtils.df2.format(giftCard.getRemainingAmount())+"]", "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"));
								}
							}
						}
					} else {
						printCon.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
					}
				}
				if (bill.getServiceFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee())));
				}
				if (bill.getExtraChargeTax() > 0) {
					printCon.write(toLine("  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax())));
				}
				if (bill.getCardPaymentFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee())));
				}
				if (bill.getConvenientFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee())));
				}
				// Three cases drive the fee lines. With getCd() positive and waived, a fee line
				// and an equal negative line print, from the card payment capped by total due and
				// by balance due plus card payment. Card 50, total due 60 and balance 0 give
				// min(50, 60, 50) = 50, and a rate of 3.5 gives 1.75. With getCd() positive and
				// not waived, the stored getCd() prints. With getCd() zero and getEnableCd() on,
				// the same pair is computed from non-card payments.
				if(bill.getCd() > 0){
					if(bill.isWaive()){
						// The min chain keeps the base from exceeding any of the three limits.
						double cdUsed = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),"-"+FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
					} else {
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(bill.getCd())));
					}
				} else {
					if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()){
						double cdUsed = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),"-"+FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
					}
				}
				printLeftRightDash(printCon);
				// Height magnification 1 is set for AMOUNT DUE and sent again before TOTAL DUE,
				// after the TIP line. setFontSize(0, 0) below restores normal size before the
				// tenders.
				printCon.write(setFontSize(0, 1));
				printBoldLine(printCon, "AMOUNT DUE", ""+FormatUtils.df2.format(bill.getTotalDue()));
				printCon.write(toLine("  TIP", FormatUtils.df2.format(bill.getTip())));
				printCon.write(setFontSize(0, 1));
				printBoldLine(printCon, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
				printLeftRightDash(printCon);
				printBoldLine(printCon, "PAYMENT", ""+FormatUtils.df2.format(bill.getTotalPayment()));
				printCon.write(setFontSize(0, 0));
				if (bill.getCash() != 0) {
					printCon.write(toLine("  Cash", FormatUtils.df2.format(bill.getCash())));
				}
				if (bill.getGiftCard() != 0) {
					printCon.write(toLine("  Giftcard", FormatUtils.df2.format(bill.getGiftCard())));
				}
				if (bill.getCreditCard() != 0) {
					// A negative card amount prints with REFUNDED in the middle through
					// printBoldMiddle, along with the refund card number.
					if (bill.getCreditCard() < 0) {
						printBoldMiddle(printCon, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", ""+FormatUtils.df2.format(bill.getCreditCard()));
					} else {
						printCon.write(toLine("  Card Payment", FormatUtils.df2.format(bill.getCreditCard())));
					}
				}
				// Individual card transactions are listed only when there are at least two; a
				// single transaction gets no line here.
				if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
					for (DataCapTransactionDTO dto : bill.getMultiTransactions()) {
						String cardType = "";
						// An empty card type prints nothing; any other value must name a CardType
						// constant, or valueOf throws and the catch ends the ticket.
						if(StringUtils.isEmptyString(dto.getCardType()))
							cardType = "";
						else
							cardType = CardType.valueOf(dto.getCardType()).getDescription();

						// A Return transaction prints REFUNDED in the middle and its amount in
						// parentheses.
						if (dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
							printBoldMiddle(printCon, String.format("    %s | %s  ", cardType, dto.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(dto.getAuthorize()) + ")");
						} else {
							printCon.write(toLine(String.format("    %s | %s      %s", cardType, dto.getAcctNo(), (dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name()))?"REFUNDED":""), "(" + FormatUtils.df2.format(dto.getAuthorize()) + ")"));
						}
					}
				}
				if (bill.getDebitCard() != 0) {
					printCon.write(toLine("  PIN Debit", FormatUtils.df2.format(bill.getDebitCard())));
				}
				if (bill.getCheckAmount() != 0) {
					printCon.write(toLine("  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount())));
				}
				if (bill.getRedeemedAmt() != 0) {
					printCon.write(toLine("  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt())));
				}
				if (bill.getOtherPayment() != 0) {
					printCon.write(toLine("  Other", FormatUtils.df2.format(bill.getOtherPayment())));
				}
				// The five numbered other-payment amounts each print in parentheses under a fixed
				// label, only when non-zero.
				if (bill.getOtherPayment1() != 0) {
					printCon.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1()))));
				}
				if (bill.getOtherPayment2() != 0) {
					printCon.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2()))));
				}
				if (bill.getOtherPayment3() != 0) {
					printCon.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3()))));
				}
				if (bill.getOtherPayment4() != 0) {
					printCon.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4()))));
				}
				if (bill.getOtherPayment5() != 0) {
					printCon.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5()))));
				}
				// The cash rebate prints under the configured name from the settings, in
				// parentheses.
				if(bill.getCashRebate() != 0){
					printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate()))));
				}
				if(bill.getCashBack() > 0){
					printCon.write(toLine("    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1)));
				}
				printCon.write(setFontSize(0, 1));
				// Change prints negated when it rounds to at least one cent; otherwise "0.00".
				printBoldLine(printCon, "CHANGE", Math.round(bill.getChange() * 100) > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
                // A negative refund amount prints under "-REFUND" and a positive one under "-EXTRA
                // DUE"; zero prints neither.
                if(fixTicket.getRefundAmount() != 0) {
                    printBoldLine(printCon, (fixTicket.getRefundAmount() < 0)?"-REFUND":"-EXTRA DUE", FormatUtils.df2.format(fixTicket.getRefundAmount()));
                }
			    printCon.write(setFontSize(0, 0));
				printDoubleDash(printCon);
				if(dataCapTransactionDTO != null) {
					if (dataCapTransactionDTO.existedDataCap()) {
						// On the customer copy, only a PIN VERIFIED line can print, and only for
						// PIN debit.
						if(typeBill.equalsIgnoreCase("CUSTOMER COPY")) {
							if(dataCapTransactionDTO.isPinDebit()) {
								printCon.write(toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
							}
						} 
						
						// The retailer copy shows PIN VERIFIED for PIN debit. Otherwise it shows
						// the payment terms, a signature, and the name on the card.
						if(typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
							if (dataCapTransactionDTO.isPinDebit()) {
								printCon.write(
										toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
							} else {
								// The narrow payment terms string is used below 33 columns.
								if (MAXLENGTH < 33) {
									printCon.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
								} else {
									printCon.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
								}
								printCon.write("\n".getBytes());
								// With no stored signature path, two blank lines and a signature
								// rule are printed. Otherwise printImage renders the saved image
								// through scaleDown and decodeBitmap.
								if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
									printCon.write("\n".getBytes());
									printCon.write("\n".getBytes());
									printCon.write("x______________________________\n".getBytes());
								} else {
									printImage(printCon, dataCapTransactionDTO.getLocalPathSign());
								}
								if(!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())){
									printCon.write(dataCapTransactionDTO.getNameOnCard().getBytes());
									printCon.write("\n".getBytes());
								}
							}
							printSingleDash(printCon);
						}
					}

					// With an API adapter the date goes on its own line. Otherwise it sits right
					// of the card line with every slash and 'M' character removed.
					if (PrinterFactory.apiAdapter != null) {
							String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : (dataCapTransactionDTO.getMerchantID());
							String TerminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : (dataCapTransactionDTO.getTerminalID());
							String RefNo = dataCapTransactionDTO.getRefNo() == null ? "" : (dataCapTransactionDTO.getRefNo());
							String AuthCode = dataCapTransactionDTO.getAuthCode() == null ? "" : (dataCapTransactionDTO.getAuthCode());
							String AcctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : (dataCapTransactionDTO.getAcctNo());
							String Date = dataCapTransactionDTO.getDate() == null ? "" : (dataCapTransactionDTO.getDate());
							String Time = dataCapTransactionDTO.getTime() == null ? "" : (dataCapTransactionDTO.getTime());
							// As with the multi-transaction list, non-empty card and account types
							// must name enum constants, or valueOf throws.
							String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
							String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
							String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
							printCon.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + TerminalID));
							printCon.write(toLine("-Trans ID: " + RefNo, "-App Code: " + AuthCode));
							printCon.write(toLine("-" + cardType + " | " + AcctNo + " | " + acctType + " | " + amount, ""));
							printCon.write(toLine(Date, ""));
					} else {
							String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : (dataCapTransactionDTO.getMerchantID());
							String TerminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : (dataCapTransactionDTO.getTerminalID());
							String RefNo = dataCapTransactionDTO.getRefNo() == null ? "" : (dataCapTransactionDTO.getRefNo());
							String AuthCode = dataCapTransactionDTO.getAuthCode() == null ? "" : (dataCapTransactionDTO.getAuthCode());
							String AcctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : (dataCapTransactionDTO.getAcctNo());
							String Date = dataCapTransactionDTO.getDate() == null ? "" : (dataCapTransactionDTO.getDate());
							String Time = dataCapTransactionDTO.getTime() == null ? "" : (dataCapTransactionDTO.getTime());
							String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
							String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
							String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
							printCon.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + TerminalID));
							printCon.write(toLine("-Trans ID: " + RefNo, "-App Code: " + AuthCode));
							// replaceAll removes every '/', and replace removes every 'M', from
							// the date text.
							printCon.write(toLine("-" + cardType + " | " + AcctNo + " | " + acctType + " | " + amount, Date.replaceAll("/","").replace("M", "")));
					}
					printSingleDash(printCon);
				}
				
				// The fee message prints only when getEnableCd() is on, getCd() is positive and
				// the bill is not waived. Its "[#fee_rate]" token is replaced by the formatted
				// getCd().
				if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()){
					printCon.write(("["+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()))+"]").getBytes());
					printCon.write("\n".getBytes());
				}
				// Only the customer copy, matched against the string resource, carries the footer.
				if(typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))){
					printFooterReceipt(printCon, setting);
					printCon.write("\n".getBytes());
				}
				printCon.write("\n".getBytes());

				printCon.write("\n".getBytes());
				// The copy title is the last text before the feeds and cut.
				printCon.write(typeBill.getBytes());
				int cntPrint = 0;
				while(cntPrint < 6) {
					printCon.write("\n".getBytes());
					cntPrint++;
				}
				printCon.write(paperCuter);
				endPrinterSession(printCon);
				// The pause follows endPrinterSession and runs only with an API adapter.
				if (PrinterFactory.apiAdapter != null) {
					Thread.sleep(3000);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Reprints a bill receipt with header, bill number, customers and services, charges and fees,
     * amounts due, every tender, change and card transaction details. The retailer copy also gets
     * the signature area. It ends with a "REPRINT at" stamp, the fee message, the footer on the
     * customer copy and the copy title. Write errors and enum lookup failures propagate to the
     * caller.
     */
    public static void printReceipt(Bill bill, String paymentMethod, String copy) throws IOException {
        OutputStream os = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(bill, paymentMethod, copy);
            return;
        }
        // With no live connection the reprint is skipped quietly.
        if (!PrinterFactory.checkConnection()) {
            return;
        }

        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // initialize is written before the header, so the header starts from a reset printer.
        os.write(initialize);

        printHeaderReceipt(os, setting);

        printDoubleDash(os);
        String strTitle = String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo()));
        String strTime = DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a");
        os.write(toLine(strTitle, strTime));

        printDoubleDash(os);

        int countCustomer = 0;
        // Customers after the first are separated by a single dash line.
        for (CustomerBill cusBill : bill.getCustomerBills()) {
            if (countCustomer > 0) {
                printSingleDash(os);
            }
            countCustomer++;
            // Each customer heading shows the first name in bold and the tech services text from
            // AbstractFragment.generateTechServices on the right.
            String mTechName = AbstractFragment.generateTechServices(cusBill);
            printBoldLeft(os, cusBill.getCustomer().getFirstName(), mTechName);
            printHalfDash(os);

            int countDetail = 0;
            for (BillDetail detail : cusBill.getDetails()) {
                countDetail++;
                // Discounted services get a shorter name and a discount tag. Deleted and new marks
                // follow both service forms, and deleted services also carry the mark before the
                // price.
                if (detail.getServiceDiscount() > 0.0001) {
                    os.write(toLine(String.valueOf(countDetail) + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice()))
                                    + (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + (detail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
                            (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(detail.getServicePrice())));
                } else {
                    os.write(toLine(String.valueOf(countDetail) + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30) + (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + (detail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
                            (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(detail.getServicePrice())));
                }

            }
            printLeftRightDash(os);
            printBoldLine(os, "SubTotal", FormatUtils.df2.format(cusBill.getSubTotal()));
            // The boxed promotion and discount are summed as doubles; exactly zero prints "0.00",
            // otherwise the sum prints negated.
            if (cusBill.getPromotion().doubleValue() + cusBill.getDiscount().doubleValue() == 0) {
                os.write(toLine("  Promo/Disc", "0.00"));
            } else {
                os.write(toLine("  Promo/Disc " + cusBill.getPercent(), "-" +
                        FormatUtils.df2.format((cusBill.getPromotion().doubleValue() + cusBill.getDiscount().doubleValue())))
                );
            }
            printBoldLine(os, "Total", FormatUtils.df2.format(cusBill.getTotal()));
        }
        printDoubleDash(os);

        printBoldLine(os, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));

        os.write(toLine("  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount())));

        if (bill.getExtraCharge() > 0) {
            os.write(toLine("  Product Sales", FormatUtils.df2.format(bill.getExtraCharge())));
            for (ExtraChargeDetail detail : bill.getExtraChargeDetails()) {
                os.write(toLine("    " + detail.getName(), "(" + FormatUtils.df2.format(detail.getPrice()) + ")"));
            }
        }
        // Gift card sales print with recipient lines when a gift card payment is attached, or as a
        // single total otherwise.
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {
                bill.getGiftCardPayment().getListRecipients().size();

                os.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));

                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard recipient : bill.getGiftCardPayment().getListRecipients()) {
                        // Narrow paper prints each recipient's code and amount on one line and the
                        // bracketed balances on the next.
                        if (MAXLENGTH < 33) {
                            os.write(toLine("    " + FormatUtils.formatCode(recipient.getCode())
                                            ,
                                    "(" + FormatUtils.df2.format(recipient.getRefill() - recipient.getDiscount()) + ")"));
                            os.write(toLine("     [$ " + FormatUtils.df2.format(recipient.getRefill() + recipient.getBonus()) + "/" + FormatUtils.df2.format(recipient.getRemainingAmount()) + "]"
                                    ,
                                    ""));
                        } else {
                            os.write(toLine("    " + FormatUtils.formatCode(recipient.getCode()) + " [$ " + FormatUtils.df2.format(recipient.getRefill() + recipient.getBonus()) + "/" + FormatUtils.df2.format(recipient.getRemainingAmount()) + "]"
                                    ,
                                    "(" + FormatUtils.df2.format(recipient.getRefill() - recipient.getDiscount()) + ")"));
                        }
                    }
                }

            } else {
                os.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
            }


        }
        if (bill.getServiceFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee())));
        }
        if (bill.getExtraChargeTax() > 0) {
            os.write(toLine("  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax())));
        }
        if (bill.getCardPaymentFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee())));
        }
        if (bill.getConvenientFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee())));
        }

        if (bill.getCd() > 0) {

            if (bill.isWaive()) {
                // Same arithmetic as printFixedTicket. The base is capped by total due and by
                // balance due plus card payment, then multiplied by getCdRate() / 100 and rounded
                // to 2 places.
                double value = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));

                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            } else {
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd())));
            }


        } else {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                double value = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));

                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            }
        }

        printLeftRightDash(os);

        // Height magnification 1 applies to AMOUNT DUE and again to TOTAL DUE; normal size returns
        // before the tenders.
        os.write(setFontSize(0, 1));
        printBoldLine(os, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        DataCapTransactionDTO dataForAdjust = bill.getSaleOrAdjustFromForMulticards();
        // The tip label says "CANNOT ADJUST" when the sale-or-adjust transaction's process data
        // contains VOIDSALE.
        os.write(toLine(dataForAdjust != null && dataForAdjust.getProcessData() != null && dataForAdjust.getProcessData().contains("VOIDSALE") ? "  TIP (CANNOT ADJUST)" : "  TIP", FormatUtils.df2.format(bill.getTip())));
        os.write(setFontSize(0, 1));
        printBoldLine(os, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        printLeftRightDash(os);

        // The payment line uses getTotalPaymentUI() and appends paymentMethod to the label.
        printBoldLine(os, "PAYMENT" + "    " + paymentMethod, "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));
        os.write(setFontSize(0, 0));
        if (bill.getCash() != 0) {
            os.write(toLine("  Cash", FormatUtils.df2.format(bill.getCash())));
        }

        if (bill.getGiftCard() != 0) {
            os.write(toLine("  Giftcard", FormatUtils.df2.format(bill.getGiftCard())));
        }

        // Each gift card tender adds a line with its formatted code and checking number, and its
        // amount in parentheses.
        for (Payment payment : bill.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                os.write(toLine(String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
            }
        }

        if (bill.getCreditCard() != 0) {
            // A negative card total prints as REFUNDED with the refund card number.
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(os, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                os.write(toLine("  Card Payment", FormatUtils.df2.format(bill.getCreditCard())));
            }
        }

        // Listed only with two or more transactions. A Return prints REFUNDED in the middle, a
        // Void prints VOIDED, and any other code leaves the middle empty.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO mtran : bill.getMultiTransactions()) {
                String cardType = StringUtils.isEmptyString(mtran.getCardType()) ? "" : CardType.valueOf(mtran.getCardType()).getDescription();
                if (mtran.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
                    printBoldMiddle(os, String.format("    %s | %s  ", cardType, mtran.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(mtran.getAuthorize()) + ")");
                } else {
                    printBoldMiddle(os, String.format("    %s | %s  ", cardType, mtran.getAcctNo()), mtran.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : "", "(" + FormatUtils.df2.format(mtran.getAuthorize()) + ")");
                }
            }
        }


        if (bill.getDebitCard() != 0) {
            os.write(toLine("  PIN Debit", FormatUtils.df2.format(bill.getDebitCard())));
        }

        if (bill.getCheckAmount() != 0) {
            os.write(toLine("  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount())));
        }
        if (bill.getRedeemedAmt() != 0) {
            os.write(toLine("  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt())));
        }

        if (bill.getOtherPayment() != 0) {
            os.write(toLine("  Other", FormatUtils.df2.format(bill.getOtherPayment())));
        }

        if (bill.getOtherPayment1() != 0) {
            os.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1()))));
        }
        if (bill.getOtherPayment2() != 0) {
            os.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2()))));
        }
        if (bill.getOtherPayment3() != 0) {
            os.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3()))));
        }
        if (bill.getOtherPayment4() != 0) {
            os.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4()))));
        }
        if (bill.getOtherPayment5() != 0) {
            os.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5()))));
        }
        if (bill.getCashRebate() != 0) {
            os.write(toLine("  " + setting.getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate()))));
        }
        if (bill.getCashBack() > 0) {
            os.write(toLine("    Cash Back", FormatUtils.df2.format(bill.getCashBack() * (-1))));
        }

        os.write("\n".getBytes());
        os.write(setFontSize(0, 1));

        // Unlike printFixedTicket, the test here is change > 0 without rounding to cents, so a
        // change of 0.001 prints negated.
        printBoldLine(os, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * (-1)) : "0.00");
        os.write(setFontSize(0, 0));
        printDoubleDash(os);

        // Card details need a non-null paymentMethod. With any multi-transactions each is printed;
        // otherwise the single DataCap transaction prints when existedDataCap() is true.
        if (paymentMethod != null) {
            if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 0) {
                // The payment terms print once before the list, only on the retailer copy and only
                // when the bill has a credit transaction.
                if (bill.existedCredit() && copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                    if (MAXLENGTH < 33) {
                        os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
                    } else {
                        os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
                    }
                    os.write("\n".getBytes());
                }
                // Every transaction in the list gets a block, even a single one, unlike the tender
                // list above, which needs two.
                for (DataCapTransactionDTO mtran : bill.getMultiTransactions()) {
                    if (copy.equalsIgnoreCase("CUSTOMER COPY")) {
                        if (mtran.isPinDebit()) {
                            os.write(toLine(mtran.getNameOnCard() == null ? "" : mtran.getNameOnCard(), "PIN VERIFIED"));
                        }
                    }
                    if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                        if (mtran.isPinDebit()) {
                            os.write(toLine(mtran.getNameOnCard() == null ? "" : mtran.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            // A stored getPrintCmd() holds ready printer bytes and is written
                            // unchanged. Without it, three blank lines and a signature rule print.
                            if (mtran.getPrintCmd() != null) {
                                os.write(mtran.getPrintCmd());
                                os.write("--------------------\n".getBytes());
                            } else {

                                os.write("\n".getBytes());
                                os.write("\n".getBytes());
                                os.write("\n".getBytes());
                                os.write("x______________________________\n".getBytes());
                            }

                            if (!TextUtils.isEmpty(mtran.getNameOnCard())) {
                                os.write(mtran.getNameOnCard().getBytes());
                                os.write("\n".getBytes());
                            }

                        }

                    }

                    printSingleDash(os);

                    String MID = mtran.getMerchantID() == null ? "" : mtran.getMerchantID();
                    String TID = mtran.getTerminalID() == null ? "" : mtran.getTerminalID();
                    String TID2 = mtran.getRefNo() == null ? "" : mtran.getRefNo();
                    String TID3 = mtran.getAuthCode() == null ? "" : mtran.getAuthCode();
                    String cardNumber = mtran.getAcctNo() == null ? "" : mtran.getAcctNo();
                    String strDate = mtran.getDate() == null ? "" : mtran.getDate();

                    String cardTypeDesc = StringUtils.isEmptyString(mtran.getCardType()) ? "" : CardType.valueOf(mtran.getCardType()).getDescription();

                    String acctTypeDesc = StringUtils.isEmptyString(mtran.getAcctType()) ? "" : AcctType.valueOf(mtran.getAcctType()).getDescription();
                    String balance = mtran.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(mtran.getAuthorize());

                    os.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + MID,
                            LocalDatabase.getInstance().getContext().getString(R.string.termId) + TID));
                    os.write(toLine("-Trans ID: " + TID2, "-App Code: " + TID3));
                    if (PrinterFactory.apiAdapter != null) {
                        os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, ""));
                        os.write(toLine(strDate, ""));
                    } else {
                        os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, strDate.replaceAll("/", "").replace("M", "")));
                    }
                    // Each multi-transaction block ends with the asterisk separator; the
                    // single-transaction path ends with a dash line instead.
                    printSeparator(os, '*');
                }

            } else if (bill.getDataCapTransaction() != null && bill.getDataCapTransaction().existedDataCap()) {
                // The single-transaction path repeats the multi-transaction layout. Here the
                // payment terms depend only on the copy and PIN status, not on existedCredit.
                DataCapTransactionDTO transaction = bill.getDataCapTransaction();

                if (copy.equalsIgnoreCase("CUSTOMER COPY")) {
                    if (transaction.isPinDebit()) {
                        os.write(toLine(transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED"));
                    }
                }
                if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                    if (transaction.isPinDebit()) {
                        os.write(toLine(transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED"));
                    } else {
                        if (MAXLENGTH < 33) {
                            os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
                        } else {
                            os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
                        }
                        os.write("\n".getBytes());
                        // As in the list, stored printer bytes replace the blank signature area
                        // when present.
                        if (transaction.getPrintCmd() != null) {
                            os.write(transaction.getPrintCmd());
                            os.write("--------------------\n".getBytes());
                        } else {
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("x______________________________\n".getBytes());
                        }
                        if (!TextUtils.isEmpty(transaction.getNameOnCard())) {
                            os.write(transaction.getNameOnCard().getBytes());
                            os.write("\n".getBytes());
                        }

                    }

                }

                String MID = transaction.getMerchantID() == null ? "" : transaction.getMerchantID();
                String TID = transaction.getTerminalID() == null ? "" : transaction.getTerminalID();
                String TID2 = transaction.getRefNo() == null ? "" : transaction.getRefNo();
                String TID3 = transaction.getAuthCode() == null ? "" : transaction.getAuthCode();
                String cardNumber = transaction.getAcctNo() == null ? "" : transaction.getAcctNo();
                String strDate = transaction.getDate() == null ? "" : transaction.getDate();

                String cardTypeDesc = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();

                String acctTypeDesc = StringUtils.isEmptyString(transaction.getAcctType()) ? "" : AcctType.valueOf(transaction.getAcctType()).getDescription();
                String balance = transaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(transaction.getAuthorize());

                os.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + MID,
                        LocalDatabase.getInstance().getContext().getString(R.string.termId) + TID));
                os.write(toLine("-Trans ID: " + TID2, "-App Code: " + TID3));
                if (PrinterFactory.apiAdapter != null) {
                    os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, ""));
                    os.write(toLine(strDate, ""));
                } else {
                    os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, strDate.replaceAll("/", "").replace("M", "")));
                }
                printSingleDash(os);
            }
        }

        // The reprint stamp always prints, with no newline of its own; the writes that follow
        // begin with one.
        os.write(("REPRINT at " + DateUtil.formatDate(new Date(), "MM/dd | hh:mm a")).getBytes());

        // Same fee-message condition and "[#fee_rate]" replacement as printFixedTicket.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String message = "[" + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd())) + "]";

            os.write("\n".getBytes());
            os.write(message.getBytes());
            os.write("\n".getBytes());
        }
        // The footer is limited to the customer copy, matched against the string resource.
        if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            os.write("\n".getBytes());
            printFooterReceipt(os, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        os.write("\n".getBytes());
        os.write("\n".getBytes());
        os.write(copy.getBytes());
        for (int i = 0; i < 6; i++) {
            os.write("\n".getBytes());
        }
        os.write(paperCuter);
        endPrinterSession(os);

    }




    /**
     * Prints a receipt with one highlighted transaction. The layout follows the reprint, with two
     * differences. Card transactions are listed only when existedDataCap() is true or their
     * sequence number matches printTransactionReceipt. The detail block comes from
     * printTransactionReceipt when given, else from the bill's own DataCap transaction. There is
     * no signature area and no reprint stamp.
     */
    public static void printReceipt(Bill billContainer, String transactionTypeName, String title, DataCapTransactionDTO printTransactionReceipt) throws IOException {
        OutputStream connection;
        connection = PrinterFactory.getPrinterConnection();
        // A PAX E800 on a serial connection prints through POSLink instead
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(billContainer, transactionTypeName, title, printTransactionReceipt);
            return;
        }
        // Nothing prints when the connection check fails.
        if (PrinterFactory.checkConnection()) {
            connection.write(initialize);
            printHeaderReceipt(connection, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            printDoubleDash(connection);
            connection.write(toLine(String.format("#%s", FormatUtils.formatBillNo(billContainer.getBillNo())), DateUtil.formatDate(billContainer.getDate(), "MM/dd | hh:mm a")));
            printDoubleDash(connection);
            int index = 0;
            for (CustomerBill customerBill : billContainer.getCustomerBills()) {
                if (index > 0) {
                    printSingleDash(connection);
                }
                index++;
                String techServices = AbstractFragment.generateTechServices(customerBill);
                printBoldLeft(connection, customerBill.getCustomer().getFirstName(), techServices);
                printHalfDash(connection);
                int detailIndex = 0;
                for (BillDetail billDetail : customerBill.getDetails()) {
                    detailIndex++;
                    // Unlike the reprint, service lines carry no deleted or new marks.
                    if (billDetail.getServiceDiscount() > 0.0001) {
                        connection.write(toLine(detailIndex + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(billDetail.getServiceDiscount()), FormatUtils.df2max.format(billDetail.getServicePrice())), FormatUtils.df2.format(billDetail.getServicePrice())));
                    } else {
                        connection.write(toLine(detailIndex + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30), FormatUtils.df2.format(billDetail.getServicePrice())));
                    }
                }
                printLeftRightDash(connection);
                printBoldLine(connection, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
                if (customerBill.getPromotion() + customerBill.getDiscount() == 0) {
                    connection.write(toLine("  Promo/Disc", "0.00"));
                } else {

                    connection.write(toLine("  Promo/Disc " + customerBill.getPercent(), "-" + FormatUtils.df2.format(customerBill.getPromotion() + customerBill.getDiscount())));
                }
                printBoldLine(connection, "Total", FormatUtils.df2.format(customerBill.getTotal()));
            }

            printDoubleDash(connection);
            printBoldLine(connection, "Grand Total", FormatUtils.df2.format(billContainer.getGrandTotal()));
            connection.write(toLine("  Discount", (billContainer.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(billContainer.getDiscount())));
            if (billContainer.getExtraCharge() > 0.0) {
                connection.write(toLine("  Product Sales", FormatUtils.df2.format(billContainer.getExtraCharge())));
                for (ExtraChargeDetail value : billContainer.getExtraChargeDetails()) {
                    connection.write(toLine("    " + value.getName(), "(" + FormatUtils.df2.format(value.getPrice()) + ")"));
                }
            }
            if (billContainer.getServiceFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(billContainer.getServiceFee())));
            }
            if (billContainer.getExtraChargeTax() > 0.0) {
                connection.write(toLine("  Product Sales Tax", FormatUtils.df2.format(billContainer.getExtraChargeTax())));
            }
            if (billContainer.getCardPaymentFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(billContainer.getCardPaymentFee())));
            }
            if (billContainer.getConvenientFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(billContainer.getConvenientFee())));
            }
            if (billContainer.getCd() > 0.0) {
                if (billContainer.isWaive()) {
                    // The fee base is min(card payment, total due, balance due + card payment).
                    // The two lines multiply in different orders, but they produce the same
                    // product.
                    double cardPayment = Math.min(Math.min(billContainer.getCardPayment().doubleValue(), billContainer.getTotalDue().doubleValue()), billContainer.getBalanceDue() + billContainer.getCardPayment().doubleValue());

                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * cardPayment / 100, 2))));
                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cardPayment * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                } else {
                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(billContainer.getCd())));
                }
            } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                double nonCardPayments = Math.min(Math.min(billContainer.getNonCardPayments().doubleValue(), billContainer.getTotalDue().doubleValue()), billContainer.getBalanceDue() + billContainer.getNonCardPayments().doubleValue());
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * nonCardPayments / 100, 2))));
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(nonCardPayments * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            }

            printLeftRightDash(connection);
            connection.write(setFontSize(0, 1));
            printBoldLine(connection, "AMOUNT DUE", "" + FormatUtils.df2.format(billContainer.getTotalDue()));
            connection.write(toLine("  TIP", FormatUtils.df2.format(billContainer.getTip())));
            connection.write(setFontSize(0, 1));
            printBoldLine(connection, "TOTAL DUE", FormatUtils.df2.format(billContainer.getTotalDue() + billContainer.getTip()));
            printLeftRightDash(connection);
            // The payment line appends transactionTypeName to the label and shows
            // getTotalPaymentUI().
            printBoldLine(connection, "PAYMENT    " + transactionTypeName, "" + FormatUtils.df2.format(billContainer.getTotalPaymentUI()));
            connection.write(setFontSize(0, 0));
            if (billContainer.getCash() != 0) {
                connection.write(toLine("  Cash", FormatUtils.df2.format(billContainer.getCash())));
            }
            if (billContainer.getGiftCard() != 0) {
                connection.write(toLine("  Giftcard", FormatUtils.df2.format(billContainer.getGiftCard())));
            }
            for (Payment payment : billContainer.getPayments()) {
                if (payment.getType() == PaymentType.USEGIFTCARD) {
                    connection.write(toLine(String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
                }
            }
            if (billContainer.getCreditCard() != 0) {
                if (billContainer.getCreditCard() < 0) {
                    printBoldMiddle(connection, "  Card Payment(" + billContainer.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(billContainer.getCreditCard()));
                } else {
                    connection.write(toLine("  Card Payment", FormatUtils.df2.format(billContainer.getCreditCard())));
                }
            }
            // Any number of transactions can be listed here, including one, provided each passes
            // the filter below.
            if (null != billContainer.getMultiTransactions()) {
                for (DataCapTransactionDTO transaction : billContainer.getMultiTransactions()) {
                    String cardType = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();
                    // When existedDataCap() is false and printTransactionReceipt is given,
                    // getSequenceNo() on the listed transaction is called, so a null sequence
                    // number there throws to the caller.
                    if (transaction.existedDataCap() || (printTransactionReceipt != null && transaction.getSequenceNo().equalsIgnoreCase(printTransactionReceipt.getSequenceNo()))) {
                        printBoldMiddle(connection, String.format("    %s | %s  ", cardType, transaction.getAcctNo()), (transaction.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""), "(" + FormatUtils.df2.format(transaction.getAuthorize()) + ")");
                    }
                }
            }
            if (billContainer.getDebitCard() != 0) {
                connection.write(toLine("   PIN Debit", FormatUtils.df2.format(billContainer.getDebitCard())));
            }
            if (billContainer.getCheckAmount() != 0) {
                connection.write(toLine("  Check (" + billContainer.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(billContainer.getCheckAmount())));
            }
            if (billContainer.getRedeemedAmt() != 0) {
                connection.write(toLine("  Rewards", FormatUtils.df2.format(billContainer.getRedeemedAmt())));
            }
            if (billContainer.getOtherPayment() != 0) {
                connection.write(toLine("  Other", FormatUtils.df2.format(billContainer.getOtherPayment())));
            }

            if (billContainer.getOtherPayment1() != 0) {
                connection.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment1()))));
            }
            if (billContainer.getOtherPayment2() != 0) {
                connection.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment2()))));
            }
            if (billContainer.getOtherPayment3() != 0) {
                connection.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment3()))));
            }
            if (billContainer.getOtherPayment4() != 0) {
                connection.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment4()))));
            }
            if (billContainer.getOtherPayment5() != 0) {
                connection.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment5()))));
            }

            if (billContainer.getCashRebate() != 0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(billContainer.getCashRebate()))));
            }
            if (billContainer.getCashBack() > 0) {
                connection.write(toLine("    Cash Back", FormatUtils.df2.format(billContainer.getCashBack() * -1)));
            }
            connection.write("\n".getBytes());
            connection.write(setFontSize(0, 1));
            // As in the reprint, change prints negated when it is above zero, with no rounding to
            // cents.
            printBoldLine(connection, "CHANGE", billContainer.getChange() > 0. ? FormatUtils.df2.format(billContainer.getChange() * -1) : "0.00");
            connection.write(setFontSize(0, 0));
            printDoubleDash(connection);
            // An explicit printTransactionReceipt takes priority over the bill's own DataCap
            // transaction; with neither, only the dash line follows.
            if (null != printTransactionReceipt) {
                DataCapTransactionDTO dataCapTransactionDTO = printTransactionReceipt;
                String mId = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String tId = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String transId = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String appCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String cardNumber = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String acqDate = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String accountType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
                connection.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + mId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + tId));
                connection.write(toLine("-Trans ID: " + transId, "-App Code: " + appCode));
                if (PrinterFactory.apiAdapter != null) {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, ""));
                    connection.write(toLine(acqDate, ""));
                } else {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, acqDate.replaceAll("/", "").replace("M", "")));
                }
            } else if(billContainer.existedDataCap()) {
                DataCapTransactionDTO dataCapTransactionDTO = billContainer.getDataCapTransaction();
                String mId = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String tId = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String transId = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String appCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String cardNumber = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String acqDate = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String accountType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
                connection.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + mId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + tId));
                connection.write(toLine("-Trans ID: " + transId, "-App Code: " + appCode));
                if (PrinterFactory.apiAdapter != null) {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, ""));
                    connection.write(toLine(acqDate, ""));
                } else {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, acqDate.replaceAll("/", "").replace("M", "")));
                }
            }
            printSingleDash(connection);
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && billContainer.getCd() > 0 && !billContainer.isWaive()) {
                connection.write(("[" + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(billContainer.getCd())) + "]").getBytes());
                connection.write("\n".getBytes());
            }
            // Only the customer copy, matched against the string resource, gets the footer.
            if (title.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
                // The footer goes through a freshly fetched connection rather than connection.
                printFooterReceipt(PrinterFactory.getPrinterConnection(), LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
                connection.write("\n".getBytes());
            }
            connection.write("\n".getBytes());
            connection.write("\n".getBytes());
            connection.write(title.getBytes());

            for (int i = 0; i < 6; i++)
                connection.write("\n".getBytes());

            connection.write(paperCuter);
            endPrinterSession(connection);
        }
    }




    /**
     * Prints a check-in ticket for an order on the connection named "CustFirst". It writes the
     * customer name label, the order date and check-in time, the queue number and print time, and
     * the temperature and status. When service printout is enabled, services or categories, drinks
     * and a remarks area follow. IOExceptions are caught and printed.
     */
    public static void printCustFirst(final Order order) {
        OutputStream os;
        try {

            // The named connection is fetched before the serial StationType.PAXE800 check, both
            // inside the try.
            os = PrinterFactory.getPrinterConnection("CustFirst");
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printCustFirst(order);
                    return;
                }
            }

            // Nothing prints when the connection check fails; the label's initialize bytes are the
            // first thing written otherwise.
            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, order.getCustomer().getFirstName().toUpperCase());
                // The ticket body starts under a dash line below the name label.
                printSingleDash(os);
                os.write(toLine(DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy"), String.format("Checkin: %s", DateUtil.formatDate(order.getWiTime(), "h:mm a"))));
                // The order index is zero-padded to three digits with Locale.US, so index 7 prints
                // "#007" and 1234 prints "#1234".
                os.write(toLine(String.format(Locale.US, "#%03d", LocalDatabase.getInstance().getOrderModel().getOrderIndex(order)), String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a"))));
                // An empty temperature leaves the left side blank; the status reads Appointment
                // only for OrderType.APPT and Walk-in otherwise.
                os.write(toLine(TextUtils.isEmpty(order.getTemp()) ? "" : String.format("Temp: %s", order.getTemp()), String.format("Status: %s", order.getType() == OrderType.APPT ? "Appointment" : "Walk-in")));
                printSingleDash(os);

                // Everything from the services list to the remarks area depends on the service
                // printout setting.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services, categories:
                    os.write(setFontSize(0, 1));
                    // The heading says Categories whenever any category was selected, while the
                    // list prints categories only when no services were selected.
                    printBoldLeft(os,
                            order.getSelectedServicesCat().isEmpty() ? "Services:" : "Categories:",
                            order.getSelectingTechsDisplay());

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    int i = 0;
                    // The service lines are written between the double-height on and off bytes.
                    os.write(turnOnDoubleHeight);
                    if (order.getSelectedServices().isEmpty()) {
                        for (ServiceCategory service : order.getSelectedServicesCat()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    } else {
                        for (Service service : order.getSelectedServices()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    }
                    // Empty numbered lines up to five entries
                    for (int j = i + 1; j < 6; j++) {
                        // With 2 entries printed, numbers 3 to 5 follow empty. Five or more
                        // entries add none.
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    os.write(turnOffDoubleHeight);

                    // Drinks
                    i = 0;
                    for (Drink drink : order.getSelectedDrinks()) {
                        // The Drinks heading prints once, before the first drink, and not at all
                        // when there are no drinks.
                        if (i == 0) {
                            printBoldLine(os, "Drinks:", "");
                        }
                        os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(drink.getName(), 30), ""));
                    }

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    String remarks = order.getRemarks() == null ? "" : order.getRemarks();
                    // An empty or null remark still splits into one empty piece, so one blank
                    // remark line and 11 feeds follow. Remarks of 12 lines or more get no extra
                    // feeds.
                    String[] remarkSplit = remarks.split("\n");
                    for (String line : remarkSplit) {
                        os.write(toLine("  " + line, ""));
                    }
                    i = 0;
                    while (i < 12 - remarkSplit.length) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    // Without service printout the ticket only feeds six lines before the cut.
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appointment version of printCustFirst on the default connection. It writes the name label,
     * and the date and appointment time from getOrderDate(). The services and remarks area is the
     * same, without drinks.
     */
    public static void printAppt(final Order order) {
        OutputStream os;
        try {

            // The default connection is used here, not the "CustFirst" one that printCustFirst
            // asks for.
            os = PrinterFactory.getPrinterConnection();
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printAppt(order);
                    return;
                }
            }

            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, order.getCustomer().getFirstName().toUpperCase());
                printSingleDash(os);
                // Both the date and the appointment time come from getOrderDate().
                os.write(toLine(DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy"), String.format("Appt Time: %s", DateUtil.formatDate(order.getOrderDate(), "h:mm a"))));
                printSingleDash(os);

                // The services and remarks area follows the same setting and padding rules as
                // printCustFirst.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services, categories:
                    os.write(setFontSize(0, 1));
                    printBoldLeft(os,
                            order.getSelectedServicesCat().isEmpty() ? "Services:" : "Categories:",
                            order.getSelectingTechsDisplay());

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    int i = 0;
                    os.write(turnOnDoubleHeight);
                    if (order.getSelectedServices().isEmpty()) {
                        for (ServiceCategory service : order.getSelectedServicesCat()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    } else {
                        for (Service service : order.getSelectedServices()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    }
                    // Empty numbered lines up to five entries
                    for (int j = i + 1; j < 6; j++) {
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    os.write(turnOffDoubleHeight);

                    // No Drinks

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    String remarks = order.getRemarks() == null ? "" : order.getRemarks();
                    // As in printCustFirst, remark lines plus feeds total 12 when there are fewer
                    // than 12 remark lines.
                    String[] remarkSplit = remarks.split("\n");
                    for (String line : remarkSplit) {
                        os.write(toLine("  " + line, ""));
                    }
                    i = 0;
                    while (i < 12 - remarkSplit.length) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    // Without service printout, six feeds precede the cut.
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a blank walk-in ticket without an order. It has a "NOT CHECK-IN" label, today's date
     * and an empty queue number. When service printout is enabled, five empty service lines and
     * twelve blank remark lines follow.
     */
    public static void printNotCheckin() {
        OutputStream os;
        try {

            // Uses the same "CustFirst" named connection as printCustFirst.
            os = PrinterFactory.getPrinterConnection("CustFirst");
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printNotCheckin();
                    return;
                }
            }

            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, "NOT CHECK-IN".toUpperCase());
                printSingleDash(os);
                // Only today's date prints; no check-in time exists without an order.
                os.write(toLine(DateUtil.formatDate(new Date(), "MM/dd/yyyy"), ""));
                // The queue number is a bare "#" for handwriting, and the right side shows the
                // print time.
                os.write(toLine("#", String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a"))));
                printSingleDash(os);

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services:
                    os.write(setFontSize(0, 1));
                    printBoldLeft(os, "Services:", "");

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    // Starting at 1 gives five numbered empty lines, 1 to 5.
                    int i = 1;
                    os.write(turnOnDoubleHeight);
                    for (int j = i; j < 6; j++) {
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    os.write(turnOffDoubleHeight);

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    i = 0;
                    // Twelve blank feeds leave the remarks area empty, the same total height as an
                    // order with no remarks.
                    while (i < 12) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void testPrintBarCode() {
    }
}
