package com.telrolio.app.util;

/**
 * Request method names handed to HttpURLConnection.setRequestMethod and to ConfigUtil's request
 * helpers.
 */
public class HTTPMethod {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
}
