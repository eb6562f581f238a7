/*
 * Builds one multipart POST per instance. Each part is written straight to the connection's output
 * stream as it is added, so nothing is buffered here. A part method called before
 * connectForMultipart fails on a null stream, and after getResponse the connection is closed, so
 * the instance is not reused.
 */
package com.telrolio.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data upload over HttpURLConnection: connectForMultipart, then form and file parts,
 * then finishMultipart and getResponse.
 */
public class HttpClient {
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final String url;
    /**
     * Fixed when the object is made and shared by every part; it must not occur inside any part's
     * data. The millisecond time makes it differ between instances.
     */
    private final String boundary = "SwA" + System.currentTimeMillis() + "SwA";
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(HTTPMethod.POST);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        // Getting the output stream begins the request body; parts can be written only after this.
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        // Each part is a dash-dash boundary line, its headers, a blank line, then the value
        // followed by CRLF.
        writeText(TWO_HYPHENS + boundary + CRLF);
        writeText("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
        writeText("Content-Type: text/plain; charset=UTF-8" + CRLF);
        writeText(CRLF);
        writeText(value + CRLF);
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        writeText(TWO_HYPHENS + boundary + CRLF);
        writeText("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF);
        writeText("Content-Type: application/octet-stream" + CRLF);
        writeText("Content-Transfer-Encoding: binary" + CRLF);
        writeText(CRLF);
        os.write(data);
        // This CRLF ends the file data before the next boundary line.
        writeText(CRLF);
    }

    public void finishMultipart() throws IOException {
        // The boundary with two trailing hyphens marks the end of the body; without it the body is
        // unfinished.
        writeText(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
        os.flush();
        os.close();
    }

    /**
     * The body of the answer; for an HTTP error status, the error body.
     */
    public String getResponse() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
            if (is != null) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                // In the inner finally, so the connection is dropped even when close throws.
                con.disconnect();
            }
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void writeText(String text) throws IOException {
        os.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
