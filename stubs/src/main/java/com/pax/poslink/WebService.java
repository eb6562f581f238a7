package com.pax.poslink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PAX POSLink SDK's WebService (not served by any registry): calls the web
 * service at the given URL (http:// when no scheme is given) with the request variables as query
 * parameters, and reads each element of the XML answer (e.g. ResultCode, IPaddress, Port) as a
 * response variable.
 */
public class WebService {
    private final String url;
    private final Map<String, String> request = new LinkedHashMap<>();
    private final Map<String, String> response = new HashMap<>();

    public WebService(String url) {
        this.url = url;
    }

    public void setRequestVar(String name, String value) {
        request.put(name, value);
    }

    /** The value of an element of the last answer, "" when there is none. */
    public String getResponseVar(String name) {
        String value = response.get(name);
        return value == null ? "" : value;
    }

    public void process() throws IOException {
        response.clear();
        StringBuilder address = new StringBuilder(url.contains("://") ? url : "http://" + url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> var : request.entrySet()) {
            address.append(separator).append(URLEncoder.encode(var.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(var.getValue() == null ? "" : var.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            Matcher m = Pattern.compile("<(\\w+)[^>/]*>([^<]*)</\\1>").matcher(body.toString("UTF-8"));
            while (m.find()) {
                response.put(m.group(1), m.group(2).trim());
            }
        } finally {
            connection.disconnect();
        }
    }
}
