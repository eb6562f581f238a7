package com.telrolio.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;

import com.telrolio.app.MainActivity;
import com.telrolio.app.enumuration.StationType;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class ConfigUtil {
    public static final String TAG = ConfigUtil.class.getSimpleName();
    public static String REST_SERVICE_URI = "http://127.0.0.1:8080";
    public static String AUTH_SERVER_URI = REST_SERVICE_URI + "/oauth/token";
    public static boolean NETWORK_STATUS_ONLINE = false;

    public static String PREFS_LOGIN = "prefsLogin";
    public static String PREFS_REMEMBER_ME = "REMEMBER_ME";
    public static String PREFS_USERNAME = "USER_NAME";
    public static String PREFS_PASS = "PASS";
    public static String PREFS_CLIENTID = "CLIENT_ID";
    public static String PREFS_SECRETID = "SECRET_ID";
    public static String PREFS_ENCRYPT_MSG = "OFFLINE_ENCRYPT_MSG";
    public static String PREFS_SECRET_MSG = "OFFLINE_SECRET_MSG";
    public static String PREFS_STATION_INFO = "STATION_INFO";
    public static String PREFS_GENERAL_SETTING_INFO = "GENERAL_SETTING_INFO";
    public static String PREFS_COMMISSION_SETTING_INFO = "COMMISSION_SETTING_INFO";
    public static String PREFS_CUST_DISPLAY_SETTING_INFO = "CUST_DISPLAY_SETTING_INFO";
    public static String PREFS_PROMOTION_SETTING_INFO = "PROMOTION_SETTING_INFO";
    public static String PREFS_PROMOTION_SPECIAL_INFO = "PROMOTION_SPECIAL_INFO";
    public static String PREFS_ROLES_INFO = "ROLES_INFO";

    public static String WS_END_POINT = "172.16.1.132:8080/iposApi/downsync_websocket/websocket";
    public static String USER_GUIDE_VERSION = "1.0";
    public static String APP_VERSION = "1.0";
    public static String APP_ENV = "DEV";
    public static String APP_TYPE = StationType.STATION_156.name();
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "LLDTEKDB";
    public static String PAX_appkey = "PAX_APP_KEY_PLACEHOLDER";
    public static String PAX_appSecret = "PAX_APP_SECRET_PLACEHOLDER";
    public static String TOLL_FREE = "800.555.0100";
    public static String MASTER_PASS = "MASTER_PASS_PLACEHOLDER";
    public static boolean LOGIN_STATUS = false;
    public static final String QPM_PASSWORD_GRANT = "?grant_type=password&username={0}&password={1}";
    public static final String BASIC_AUTH = "{0}:{1}";
    public static final String QPM_ACCESS_TOKEN = "?access_token=";
    public static final String AND_ACCESS_TOKEN = "&access_token=";
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private static String asyncGET(final String sURL) {
        try {
            return new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... urls) {
                    return ConfigUtil.getJson(urls[0], 30000);
                }
            }.execute(sURL).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String makeGETRequest(final String sURL) {
        return getJson(sURL, 30000);
    }

    public static String makeGETRequestSync(final String sURL) {
        return asyncGET(sURL);
    }

    private static String getJson(String sURL, int timeOut) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(sURL);
            HttpURLConnection sslConn = (HttpURLConnection) url.openConnection();
            sslConn.setRequestMethod("GET");
            sslConn.setReadTimeout(timeOut);
            sslConn.setConnectTimeout(timeOut);
            sslConn.setDoOutput(false);
            sslConn.connect();
            if(sslConn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) { //HTTP Error 401
                if(MainActivity.sContextReference.get() != null) {
                    ProcessPhoenix.triggerRebirth(MainActivity.sContextReference.get());
                }
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            Log.e(TAG, "GET request failed: " + sURL, e);
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static String makePOSTRequest(String requestURL, List<NameValuePair> params, String methodType) {
        return makePOSTRequest(requestURL, params, methodType, 30000);
    }

    private static String makePOSTRequest(String requestURL, List<NameValuePair> params, String methodType, int timeOut) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(requestURL);
            // Create the connection
            HttpURLConnection sslConn = (HttpURLConnection) url.openConnection();
            sslConn.setReadTimeout(timeOut);
            sslConn.setConnectTimeout(timeOut);
            sslConn.setRequestMethod(methodType);
            sslConn.setDoInput(true);
            sslConn.setDoOutput(true);
            if (params.size() > 0) {
                OutputStream os = sslConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }
            sslConn.connect();
            reader = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            return sb.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException f) {
                    f.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }
    private static String asyncPOST(final String sURL, final String requestBody,String methodType) {
        try {
            return new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return ConfigUtil.postJson(params[0], params[1], params[2]);
                }
            }.execute(sURL, requestBody, methodType).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String makeRequestWithJSONData(String requestURL, String requestBody, String methodType,int timeout) {
        return postJson(requestURL, requestBody,methodType,timeout);
    }

    public static String makeRequestWithJSONData(String requestURL, String requestBody, String methodType) {
        return postJson(requestURL, requestBody,methodType);
    }

    public static String makeRequestAsync(final String sURL, final String requestBody,String methodType) {
        return asyncPOST(sURL, requestBody,methodType);
    }

    private static String postJson(String requestURL, String requestBody, String methodType) {
        return postJson(requestURL, requestBody, methodType, 30000);
    }
    private static String postJson(String requestURL, String requestBody, String methodType, int timeOut) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(requestURL);
            // Create the connection
            HttpURLConnection sslConn = (HttpURLConnection) url.openConnection();
            sslConn.setReadTimeout(timeOut);
            sslConn.setConnectTimeout(timeOut);
            sslConn.setRequestMethod(methodType);
            sslConn.setRequestProperty("Content-Type", "application/json");
            sslConn.setDoInput(true);
            sslConn.setDoOutput(true);
            if(methodType.equalsIgnoreCase(HTTPMethod.GET)){
                sslConn.setDoOutput(false);
            }
            if (requestBody.length() > 0) {
                OutputStream os = sslConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(requestBody);
                writer.flush();
                writer.close();
                os.close();
            }
            sslConn.connect();
            if(sslConn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) { //HTTP Error 401
                if(MainActivity.sContextReference.get() != null) {
                    ProcessPhoenix.triggerRebirth(MainActivity.sContextReference.get());
                }
                return "";
            } else {
                reader = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException f) {
                    f.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static boolean validateEmail(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }
    /*
    * Get a Config Property Value by Key, or the default value if it is missing
    * */
    public static String getProperty(final String key, Context context, final String defaultValue) {
        InputStream inStream = null;
        try {
            Properties props = new Properties();
            inStream = context.getAssets().open("config.properties");
            props.load(inStream);
            return props.getProperty(key,defaultValue);
        } catch(IOException e) {
            Log.d(Level.WARNING.getName(), e.getMessage());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Convert a DP value in to pixel format
     *
     * @param context Application Context
     * @param dp      Desired value in DP Size
     * @return Size of pixel format
     */
    public static int convertDpToPixel(Context context, int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static String uploadImage(String file_pathfile_path,Long txnId,String access_token) {
        String urlImgSignStr = REST_SERVICE_URI + "/api/upload/receipt/signature"+ QPM_ACCESS_TOKEN + access_token;
        String msg ="";
        File uploadFile;
        try {
            uploadFile = new File(file_pathfile_path);
            byte[] data = new byte[(int) uploadFile.length()];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    new FileInputStream(uploadFile));
            bufferedInputStream.read(data, 0, data.length);
            bufferedInputStream.close();
            HttpClient httpClient= new HttpClient(urlImgSignStr);
            httpClient.connectForMultipart();
            httpClient.addFormPart("tranId", String.valueOf(txnId));
            httpClient.addFilePart("image", uploadFile.getName(), data);
            httpClient.finishMultipart();
            msg=httpClient.getResponse();
            //replace strange character
            msg = msg.replace("\0","");
            msg=msg.replace("\\u0000","");
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException ie){
            ie.printStackTrace();
        }catch(Throwable tw){
            tw.printStackTrace();
        }
        return msg;
    }

    public String getSync(final String sURL) {
        return sURL;
    }
}
