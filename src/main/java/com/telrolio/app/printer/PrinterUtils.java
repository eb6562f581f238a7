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
import java.util.List;

public class PrinterUtils {
    private static final String MSG = "IPOS123";
    // Magnification values between 0 and 7 are acceptable
    private static final byte[] SET_FONT_SIZE = new byte[]{29, 0x21};

    public static final byte[] UNICODE_TEXT = {0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23,
            0x23, 0x23, 0x23, 0x23, 0x23, 0x23, 0x23};


    public static final byte[] fontNormal = setFontSize(0x00, 0x00);

    private static String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};

    public static final byte[] fontSizeBold = setFontSize(0x01, 0x01);

    private static final byte[] fontSizeBig = setFontSize(0x02, 0x02);

    private static final byte[] fontSizeHuge = setFontSize(0x03, 0x03);


    public static final byte[] center = {};

    private static final byte[] turnOnBold = {};

    private static final byte[] turnOffBold = {};

    public static final byte[] paperCuter = {};

    public static final byte[] initialize = new byte[]{0x1b, 0x40};
    public static byte[] turnOnDoubleHeight = {};
    public static byte[] turnOffDoubleHeight = {};
    public static byte[] turnOnCashierDrawer = {};
    public static int MAXLENGTH = 42;

    public static double BOLD_CHAR_SIZE = 1.5;

    public  void getBitmapFromActiveLayout(
            Context context, View view,
            String absPath,
            Bitmap.CompressFormat format
    ) {
        try {
            view.post(() -> {
                Bitmap bitmap = takeScreenShot(view);
                if (bitmap != null) {
                    FileOutputStream fos = null;
                    try {
                        File imageFile = new File(absPath);
                        fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        Log.v(MSG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.v(MSG, e.getMessage());
        }

    }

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
        if (widthMagnification < 0 || widthMagnification > 7
                || heightMagnification < 0 || heightMagnification > 7) {
            throw new IllegalArgumentException(
                    "The acceptable values for widthMagnification and heightMagnification are from 0 to 7");
        }
        byte[] command = new byte[1];
        Integer pC = 16 * widthMagnification + heightMagnification;
        command[0] = pC.byteValue();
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
    public static byte[] getSignPrintCmdBackground(String imgUrl) {
        try {
            URL urlReal = new URL(imgUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) urlReal.openConnection();
            urlConnection.setConnectTimeout(5000); //set timeout to 5 seconds
            urlConnection.setRequestMethod(HTTPMethod.GET);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Bitmap btp = BitmapUtil.decodeStream(urlConnection.getInputStream());
                btp = scaleDown(btp);
                return decodeBitmap(btp);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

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
            btp = BitmapUtil.decodeFile(url);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap("droids.jpg - test print", btp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static Bitmap addPaddingLeftForBitmap(Bitmap bmp, int pad) {

        Bitmap result = Bitmap.createBitmap(bmp.getWidth()+pad, bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, pad, 0, null);
        return result;
    }

    /**
     * Converts the bitmap into raster bytes: a width/height header followed by the pixel rows
     *
     * @param bitmap
     * @return
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<String> list = new ArrayList<String>(); // binaryString list
        int bitLen = width / 8;
        int zeroCount = width % 8;
        String zeroStr = "";
        if (zeroCount > 0) {
            bitLen = width / 8 + 1;
            for (int i = 0; i < (8 - zeroCount); i++) {
                zeroStr = zeroStr + "0";
            }
        }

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
            if (zeroCount > 0) {
                sb1.append(zeroStr);
            }
            list.add(sb1.toString());
        }
        List<String> bmpHexList = binaryListToHexStringList(list);
        String widthHexString = Integer.toHexString(bitLen);
        if (widthHexString.length() > 2) {
            Log.e("decodeBitmap error", " width is too large");
            return null;
        } else if (widthHexString.length() == 1) {
            widthHexString = "0" + widthHexString;
        }
        widthHexString = widthHexString + "00";

        String heightHexString = Integer.toHexString(height);
        if (heightHexString.length() > 2) {
            Log.e("decodeBitmap error", " height is too large");
            return null;
        } else if (heightHexString.length() == 1) {
            heightHexString = "0" + heightHexString;
        }
        heightHexString = heightHexString + "00";

        List<String> commandList = new ArrayList<String>();
        commandList.add("" + widthHexString + heightHexString);
        commandList.addAll(bmpHexList);

        return hexList2Byte(commandList);
    }

    /**
     * Concatenate byte arrays
     *
     * @param srcArrays
     * @return
     */
    private static byte[] sysCopy(List<byte[]> srcArrays) {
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
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();

        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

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
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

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

    public static Bitmap scaleDown(Bitmap bit) {
        float yRate=(float) 240/bit.getHeight();
        float rate =(yRate>1?1:yRate);
        int dstWidth = Math.round(bit.getWidth() * rate);
        int dstHeight = Math.round(bit.getHeight() * rate);
        bit = Bitmap.createScaledBitmap(bit, dstWidth, dstHeight, false);

        int pad = dstWidth>240 ? 180 : 200;

        Bitmap result = Bitmap.createBitmap(bit.getWidth()+pad, bit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bit, pad, 0, null);
        return result;

    }

    public static void printDoubleDash(OutputStream os) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < MAXLENGTH; i++) {
        sb.append("=");
    }
    os.write(sb.append("\n").toString().getBytes());
}
    public static void printSingleDash(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAXLENGTH; i++) {
            sb.append("-");
        }
        os.write(sb.append("\n").toString().getBytes());
    }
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
    public static void printLeftRightDash(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        int loop = MAXLENGTH/2;
        for (int i = 0; i < loop; i++) {
            sb.append("-");
        }
        for (int i = 0; i < loop-8; i++) {
            sb.append(" ");
        }
        for (int i = 0; i < 8; i++) {
            sb.append("-");
        }
        os.write(sb.append("\n").toString().getBytes());
    }
    public static void printSeparator(OutputStream os, Character sep) throws IOException {
        StringBuilder sb = new StringBuilder();
        int loop = MAXLENGTH/2;
        for (int i = 0; i < loop; i++) {
            sb.append(sep);
        }
        os.write(sb.append("\n").toString().getBytes());
    }

    private  static byte[] toLine(String str, String str2, String str3) {
        str3 = str3.trim();
        StringBuilder sb = new StringBuilder();
        int length = str.length(),length2 = str3.length();
        int length3 = str2.length();
        sb.append(str);
        int x = (MAXLENGTH < 33 ? 18 : 21);
        for (int j = 0; j < x - length - length3; j++) {
            sb.append(" ");
        }
        sb.append(str2);
        for (int j = 0; j < MAXLENGTH - x - length2; j++) {
            sb.append(" ");
        }
        sb.append(str3);
        sb.append("\n");

        return sb.toString().getBytes();
    }

    public static byte[] toLine(String str, String str2) {
        str2 = str2.trim();
        StringBuilder sb = new StringBuilder();
        int length = str.length(), length2 = str2.length();
        int j = MAXLENGTH - length - length2;
        sb.append(str);
        for ( int i = 0; i < j; i++){
            sb.append(" ");
        }
        sb.append(str2);
        sb.append("\n");
        return sb.toString().getBytes();
    }

    public static void printBoldLine(OutputStream os, String str, String str2) throws IOException {
        os.write(new byte[]{});
        os.write(turnOnBold);
        StringBuilder sb = new StringBuilder();
        long length = (long) str.length(), length2 = (long) str2.length();
        if (PrinterFactory.apiAdapter != null) {
            BOLD_CHAR_SIZE = 1;
        }
        long j = Math.round(MAXLENGTH/BOLD_CHAR_SIZE) - length - length2;
        sb.append(str);
        for (int i = 0; i < j; i++) {
            sb.append(" ");
        }
        sb.append(str2);
        sb.append("\n");
        os.write(sb.toString().getBytes());
        os.write(new byte[]{});
        os.write(turnOffBold);
    }

    public static void printBoldMiddle(OutputStream os, String left, String middle, String right) throws IOException {
        os.write(left.getBytes());
        os.write(new byte[]{});
        os.write(turnOnBold);
        os.write(middle.getBytes());
        os.write(turnOffBold);
        os.write(new byte[]{});
        StringBuilder sb = new StringBuilder();
        long len1 = Math.round(left.length() * 1.0);
        if (PrinterFactory.apiAdapter != null) {
            BOLD_CHAR_SIZE = 1;
        }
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
        os.write(barcodeType);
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
        int strLen = content.length()+3;
        byte[] para1 = new byte[]{0x1D, 0x28, 0x6B, (byte) (strLen%256),
                (byte) (strLen/256), 0x31, 0x50, 0x30};
        os.flush();
        os.write(new byte[]{});
        os.write(new byte[]{});
        os.write(new byte[]{});
        os.write(para1);
        os.write(content.getBytes());
        os.write(new byte[]{});
        os.flush();
    }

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

    public static void printFooterReceipt(OutputStream os, GeneralSetting setting) throws IOException {
        if (setting.getReceiptFooter() != null && setting.getReceiptFooter().length() > 0) {
            String[] rFooter = setting.getReceiptFooter().split("[|]");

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
            String[] fRemark = setting.getReceiptRemarks().split("[|]");

            String line1 = fRemark[0];
            String line2 = fRemark[1];
            String line3 = fRemark[2];
            String line4 = fRemark[3];

            if (line1.length() > 2) {
                os.write(line1.getBytes());
                os.write("\n".getBytes());
            }
            if (line2.length() > 2) {
                os.write(line2.getBytes());
                os.write("\n".getBytes());
            }
            if (line3.length() > 2) {
                os.write(line3.getBytes());
                os.write("\n".getBytes());
            }
            if (line4.length() > 2) {
                os.write(line4.getBytes());
                os.write("\n".getBytes());
            }
        }

        printSeparator(os,'*');
    }
}
