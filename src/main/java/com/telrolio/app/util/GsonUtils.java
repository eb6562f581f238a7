package com.telrolio.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /**
     * Uses the date pattern of the server calls, so dates keep their milliseconds through the copy.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /**
     * Copies an object by writing it to JSON and reading it back, so the copy shares no objects
     * with the source. A null source gives null.
     */
    public static <T> T deepCopy(T source, Class<T> type) {
        if (source == null) {
            return null;
        }
        return gson.fromJson(gson.toJson(source), type);
    }
}
