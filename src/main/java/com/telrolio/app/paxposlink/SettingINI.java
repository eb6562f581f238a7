/*
 * Static helpers for terminal connection setup and local persistence. Connection settings, the
 * last serial number and the last terminal id are keys in the COMMUNICATE section of an INI file
 * read and written through IniFile, and log settings live in its LOG section; reads fall back to
 * Deft for missing keys. Pending payment and gift card requests are stored with Java
 * serialization, one object per kind, in fixed files under the app cache directory. Signature
 * point strings from the terminal are drawn into a Bitmap by generateBmp and written out as an
 * image file by the two Convert methods.
 */
package com.telrolio.app.paxposlink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.paxposlink.util.Util;
import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;

public class SettingINI {

    /**
     * Name of the settings file inside the app files directory, read by setupSetting and
     * getCommSetting.
     */
    public static final String FILENAME = "setting.ini";
    public static final String PAYMENT_INI = "payment.ini";
    private static final String SectionLog = "LOG";
    private static final String TagMode = "MODE";
    private static final String TagLevel = "LEVEL";
    private static final String TagOutputPath = "OUTPUTFILE";

    private static final String SectionComm = "COMMUNICATE";
    private static final String TagComm = "CommType";
    private static final String TagIp = "IP";
    private static final String TagPort = "PORT";
    private static final String TagTimeout = "TIMEOUT_M";
    private static final String TagPortnum = "SERIALPORT";
    private static final String TagBaudrate = "BAUDRATE";
    private static final String TagMacAddr = "MACADDR";
    private static final String TagLastSN = "LASTSN";
    private static final String TagLastTermId = "LASTTERMID";

    /**
     * Default value for every INI read in this class, so a missing key comes back as this string
     * rather than null.
     */
    private static final String Deft = "";

    /**
     * Writes each CommSetting field under its own key in COMMUNICATE; any exception is printed and
     * swallowed, so the caller cannot tell a failed save from a good one.
     */
    public static void saveCommSettingToFile(String filename, CommSetting commSetting){
        try {
            IniFile iniToWrite = new IniFile(filename);
            iniToWrite.setSection(SectionComm);

            iniToWrite.write(TagComm, commSetting.getType());

            iniToWrite.write(TagIp, commSetting.getDestIP());
            iniToWrite.write(TagPort, commSetting.getDestPort());
            iniToWrite.write(TagTimeout, commSetting.getTimeOut());

            iniToWrite.write(TagPortnum, commSetting.getSerialPort());
            iniToWrite.write(TagBaudrate, commSetting.getBaudRate());

            iniToWrite.write(TagMacAddr, commSetting.getMacAddr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CommSetting from the COMMUNICATE section with no defaults applied; setupSetting
     * adds those.
     */
    public static CommSetting getCommSettingFromFile(String filename){
        IniFile iniToRead = new IniFile(filename);
        iniToRead.setSection(SectionComm);

        CommSetting commSetting = new CommSetting();
        try {
            commSetting.setDestIP(iniToRead.read(TagIp, Deft));
            commSetting.setDestPort(iniToRead.read(TagPort, Deft));
            commSetting.setTimeOut(iniToRead.read(TagTimeout, Deft));

            commSetting.setType(iniToRead.read(TagComm, Deft));

            commSetting.setSerialPort(iniToRead.read(TagPortnum, Deft));
            commSetting.setBaudRate(iniToRead.read(TagBaudrate, Deft));

            commSetting.setMacAddr(iniToRead.read(TagMacAddr, Deft));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return commSetting;
    }

    /**
     * Keeps the stored settings only when their CommType is one of commTypeItemsArray; a -1 from
     * Util.findStringId means not found, and then every field is replaced: TCP, timeout 60000,
     * COM1 at 9600 baud, port 10009, empty IP and MAC. A known type keeps its stored values except
     * the timeout, which is reset to 60000. Nothing is written back to the file.
     */
    public static CommSetting setupSetting(Context context, String[] commTypeItemsArray) {
        // Read the communication settings from setting.ini
        CommSetting commInSetting = getCommSettingFromFile(context.getFilesDir().getAbsolutePath() + "/" + FILENAME);

        int resId = Util.findStringId(commTypeItemsArray, commInSetting.getType());
        if ((resId == -1)) {
            //default setting
            commInSetting.setType("TCP");
            commInSetting.setTimeOut("60000");

            commInSetting.setSerialPort("COM1");
            commInSetting.setBaudRate("9600");

            commInSetting.setDestIP("");
            commInSetting.setDestPort("10009");

            commInSetting.setMacAddr("");
        }else{
            commInSetting.setTimeOut( "60000");
        }
        return commInSetting;
    }

    /**
     * Reads the settings file as stored, without the type check or defaults of setupSetting.
     */
    public static CommSetting getCommSetting(Context context) {
        CommSetting commInSetting = getCommSettingFromFile(context.getFilesDir().getAbsolutePath() + "/" + FILENAME);
        return commInSetting;
    }

    /**
     * Only UncheckedIOException is caught here; any other exception from IniFile reaches the
     * caller.
     */
    public static void saveLastSN(String filename, String lastSN){
        try {
            IniFile iniToWrite = new IniFile(filename);
            iniToWrite.setSection(SectionComm);
            iniToWrite.write(TagLastSN, lastSN);
        } catch (UncheckedIOException e) {
            e.printStackTrace();
        }
    }

    public static String getLastSN(String filename){
        IniFile iniToRead = new IniFile(filename);
        iniToRead.setSection(SectionComm);
        return iniToRead.read(TagLastSN, Deft);
    }

    /**
     * Stores the value under LASTTERMID despite the parameter name; exceptions are handled as in
     * saveLastSN.
     */
    public static void saveLastTermId(String filename, String lastSN){
        try {
            IniFile iniToWrite = new IniFile(filename);
            iniToWrite.setSection(SectionComm);
            iniToWrite.write(TagLastTermId, lastSN);
        } catch (UncheckedIOException e) {
            e.printStackTrace();
        }
    }

    public static String getLastTermId(String filename){
        IniFile iniToRead = new IniFile(filename);
        iniToRead.setSection(SectionComm);
        return iniToRead.read(TagLastTermId, Deft);
    }


    /**
     * Records the current LogSetting state under LOG: mode as true or false, the level's string
     * form, and the output path, which loadSettingFromFile reads back in that order.
     */
    public static void saveLogSettingToFile(String filename){
        try {
            IniFile iniToWrite = new IniFile(filename);
            iniToWrite.setSection(SectionLog);

            iniToWrite.write(TagMode, Boolean.toString(LogSetting.isLoggable()));
            iniToWrite.write(TagLevel, LogSetting.getLevel().toString() );
            iniToWrite.write(TagOutputPath, LogSetting.getOutputPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the LOG section to LogSetting one step at a time, each step only if the previous
     * call returned true. An empty MODE leaves bRet false, so nothing is applied and false is
     * returned; an empty LEVEL or path skips that step but keeps bRet. A LEVEL that is not a
     * LOGLEVEL name makes valueOf throw before bRet is reassigned, so the mode result is returned
     * and the path is not applied.
     */
    public static boolean loadSettingFromFile(String filename){
        boolean bRet = false;
        try {
            IniFile iniToRead = new IniFile(filename);
            iniToRead.setSection(SectionLog);

            String mode = iniToRead.read(TagMode, "");
            if( mode.length() > 0 ) bRet = LogSetting.setLogMode(Boolean.parseBoolean(mode));

            if( bRet == true ) {
                String level = iniToRead.read(TagLevel, "");
                if( level.length() > 0 ) bRet = LogSetting.setLevel(LogSetting.LOGLEVEL.valueOf(level));
            }

            if( bRet == true ) {
                String outputPath = iniToRead.read(TagOutputPath, "");
                if (outputPath.length() > 0) bRet = LogSetting.setOutputPath(outputPath);
            }
        } catch (IllegalArgumentException | UncheckedIOException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Serializes object to path/filename, replacing earlier content because FileOutputStream
     * truncates the file. mkdir creates only the last directory, so its parent must exist, as the
     * cache directory does for the callers here. IOExceptions are printed and swallowed.
     */
    private static void objectToFile(Object object, String path, String filename) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            File newfile = new File(file.getAbsolutePath(),filename);
            boolean flag = newfile.createNewFile();
            if(!flag){
                newfile.createNewFile();
            } // just make sure the file exist.
            try (FileOutputStream fos = new FileOutputStream(newfile);
                 ObjectOutputStream objOs = new ObjectOutputStream(fos)) {
                objOs.writeObject(object);
                objOs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the deserialized object, or null when the file is missing or cannot be read or its
     * class is not found.
     */
    private static Object objectFromFile(String filePath) {
        Object obj = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream objIs = new ObjectInputStream(fis)) {
                    obj = objIs.readObject();
                    objIs.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Treats a missing file as already deleted and returns true; otherwise returns the result of
     * File.delete.
     */
    private static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else
            return true;
    }

    /**
     * Every save overwrites the single Payments/data file, so only the latest payment request is
     * kept.
     */
    public static void savePaymentRequestToFile(final PaymentRequest Request, Context app) {
        objectToFile(Request, app.getCacheDir() + File.separator + "Payments" + File.separator, "data");
    }
    public static void deletePaymentRequestFromFile(Context app) {
        deleteFile(app.getCacheDir() + File.separator + "Payments" + File.separator + "data");
    }
    /**
     * Returns null when nothing is stored; the cast throws ClassCastException if the file holds
     * another type.
     */
    public static PaymentRequest getPaymentRequestFromFile(Context app){
        return (PaymentRequest) objectFromFile(app.getCacheDir() + File.separator + "Payments" + File.separator + "data");
    }


    /**
     * Same single-file scheme as payment requests, under GiftcardPayments/data.
     */
    public static void saveGiftCardPaymentRequestToFile(final GiftCardPaymentTransaction Request, Context app){
        objectToFile(Request, app.getCacheDir()+File.separator+"GiftcardPayments"+File.separator, "data");
    }
    public static void deleteGiftCardPaymentRequestFromFile(Context app){
        deleteFile(app.getCacheDir()+File.separator+"GiftcardPayments"+File.separator+"data");
    }
    public static GiftCardPaymentTransaction getGiftCardPaymentRequestFromFile(Context app){
        return (GiftCardPaymentTransaction)objectFromFile(app.getCacheDir()+File.separator+"GiftcardPayments"+File.separator+"data");
    }

    // Convert a PAX SDK signature data file to an image file
    public static String ConvertSigToPic(String filePath, String picType) throws IOException
    {
        // Return codes: an empty path gives an empty string, a read or write failure gives
        // EXCEPTION, an unknown picType gives FAILED, and success gives the path written.
        String data = "";
        if (filePath.length() == 0)
        {
            return "";
        }
        File file = new File(filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedReader bf = new BufferedReader(new InputStreamReader(fileInputStream)))
        {
            String read;
            while ((read = bf.readLine()) != null)
            {
                // Lines are concatenated with no separator before parsing, so a token split across
                // lines is rejoined.
                data += read;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "EXCEPTION";
        }

// must be data file strings
               Bitmap receiptBitmap = generateBmp(data);

// save image to new file
        String newFileName = filePath;

        // True when the path ends in sig: /d/a.sig with png becomes /d/a.png; otherwise the image
        // is written over filePath itself.
        if (filePath.lastIndexOf("sig") == filePath.length() - 3) {
            newFileName = filePath.substring(0, filePath.length() - 3) + picType;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // bmp, ico and an empty type are all encoded as PNG bytes, and only jpg uses JPEG; the
        // type check ignores case and runs after the bitmap is already built.
        if (picType.length() == 0 || picType.toLowerCase().equals("bmp") )
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else if (picType.toLowerCase().equals("ico"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else if (picType.toLowerCase().equals("jpg"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        else if (picType.toLowerCase().equals("png"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else
        {
            return "FAILED";
        }

        // Opening the stream replaces any file already at newFileName.
        try (FileOutputStream fos = new FileOutputStream(newFileName))
        {
            fos.write(stream.toByteArray());
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "EXCEPTION";
        }

        return newFileName;
    }


    // Convert PAX SDK signature data to an image file
    public static String ConvertDataSigToPic(String filePath, String picType, String signatureDataString) throws IOException
    {

        // Works like ConvertSigToPic but takes the point string directly, so filePath only names
        // the output and is never read.
        if (filePath.length() == 0)
        {
            return "";
        }

// must be data file strings
        Bitmap receiptBitmap = generateBmp(signatureDataString);

// save image to new file
        int hasSig = filePath.lastIndexOf("sig");
        String newFileName = filePath;

        if (hasSig == filePath.length() - 3) {
            newFileName = filePath.substring(0, filePath.length() - 3) + picType;
        }

        // A path with no sig anywhere gets the type appended: /d/sign with png becomes
        // /d/sign.png; a sig that is not at the end leaves the path unchanged.
        if (hasSig < 0){
            newFileName = filePath + "." +picType;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (picType.length() == 0 || picType.toLowerCase().equals("bmp") )
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else if (picType.toLowerCase().equals("ico"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else if (picType.toLowerCase().equals("jpg"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        else if (picType.toLowerCase().equals("png"))
        {
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else
        {
            return "FAILED";
        }

        try (FileOutputStream fos = new FileOutputStream(newFileName))
        {
            fos.write(stream.toByteArray());
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "EXCEPTION";
        }

        return newFileName;
    }


    // Generate image data from signature data
    public static Bitmap generateBmp(String strSign)
    {
        // The input is a ^-separated list of tokens of the form x,y.
        String[] sigCorArray = strSign.split("\\^");
        int startPoint = 0;
        // Both loops stop before the last token, so the piece after the final ^ is never read as a
        // point.
        int endPoint = sigCorArray.length - 1;             //Default:all signature data is needed to generate signature pices.
        int marginLeft = 10, marginRight = 10, marginTop = 10, marginBottom = 10, marginXY = 10;
        Point left, right;
        ArrayList<Integer> x = new ArrayList<Integer>(sigCorArray.length);
        ArrayList<Integer> y = new ArrayList<Integer>(sigCorArray.length);

        for (int i = startPoint; i < endPoint; i++)
        {
            try
            {
                // A token that fails to parse is skipped here, but the drawing loop parses the
                // same tokens without a catch and throws on it.
                String corString = sigCorArray[i];
                int resultEnd = corString.indexOf(",");
                String sX = corString.substring(0, resultEnd);
                String sY = corString.substring(resultEnd + 1);


                int iPointY = Integer.parseInt(sY);
                // A y of 65535 is left out of the bounds; the drawing loop also skips any segment
                // touching such a token, so no line is drawn across it.
                if (iPointY == 65535)
                {
                    continue;
                }

                x.add(Integer.parseInt(sX));
                y.add(Integer.parseInt(sY));
            }
            catch (Exception e)
            {
            }
        }
        // Sorting puts the minimum at index 0 and the maximum at the end; with no usable points
        // the get(0) calls throw IndexOutOfBoundsException, which the Convert methods do not turn
        // into a return code.
        Collections.sort(x);
        Collections.sort(y);
        int minX = Integer.parseInt(x.get(0).toString());
        int minY = Integer.parseInt(y.get(0).toString());
        int maxX = Integer.parseInt(x.get(x.size() - 1).toString());
        int maxY = Integer.parseInt(y.get(y.size() - 1).toString());
        // Ten pixels of margin on each side plus one so both edge points fit: x from 100 to 300
        // gives 200 + 20 + 1 = 221 pixels.
        int sigPicWidth = maxX - minX + marginLeft + marginRight + 1;
        int sigPicHeight = maxY - minY + marginTop + marginBottom + 1;

        Bitmap newBitmap = Bitmap.createBitmap(sigPicWidth, sigPicHeight, Bitmap.Config.ARGB_8888);
        // Pixels are set to white one by one, so the image has an opaque white background before
        // any line is drawn.
        for (int i = 0; i < sigPicWidth; i++)
        {
            for (int j = 0; j < sigPicHeight; j++)
            {
                newBitmap.setPixel(i, j, Color.WHITE);
            }
        }
        left = new Point();
        right = new Point();
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(2);
        Canvas canvas = new Canvas();
        canvas.setBitmap(newBitmap);

        // Each pair of neighbouring tokens becomes a 2-pixel black line, shifted so the smallest x
        // and y land at the 10-pixel margin: x 100 with minX 100 is drawn at 10.
        for (int i = startPoint+1; i < endPoint; i++)
        {
            String corStringLeft = sigCorArray[i - 1];
            int resultEnd = sigCorArray[i - 1].indexOf(",");
            String sYLeft = corStringLeft.substring(resultEnd + 1);
            String sXLeft =  corStringLeft.substring(0, resultEnd);
            int iPointLeftY= Integer.parseInt(sYLeft);
            if( iPointLeftY == 65535 )
            {
                continue;
            }
            left.x = Integer.parseInt(sXLeft) + marginXY - minX;
            left.y = Integer.parseInt(sYLeft) + marginXY - minY;

            String corStringRight = sigCorArray[i];
            resultEnd = sigCorArray[i].indexOf(",");
            String sY = corStringRight.substring(resultEnd + 1);
            String sX =  corStringRight.substring(0, resultEnd);

            int iPointRightY= Integer.parseInt(sY);
            if( iPointRightY == 65535 )
            {
                continue;
            }
            right.x = Integer.parseInt(sX) + marginXY - minX;
            right.y = Integer.parseInt(sY) + marginXY - minY;
            canvas.drawLine(left.x, left.y, right.x, right.y, p);
        }
        canvas.save();
        canvas.restore();
        return newBitmap;
    }






}
