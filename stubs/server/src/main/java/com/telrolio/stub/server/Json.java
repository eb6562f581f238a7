/*
 * Stand-in for the salon's back-office server (not part of the app): JSON and date helpers shared
 * by the store and the routes.
 */
package com.telrolio.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The pattern the app's Gson instances read and write. */
    static final String OUT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final Pattern SLASHED_TIME = Pattern.compile("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}");
    private static final Pattern PLAIN_GSON = Pattern.compile("[A-Z][a-z]{2} \\d{1,2}, \\d{4},? \\d{1,2}:\\d{2}:\\d{2}\\s[AP]M");
    private static final String[] PARSE = {OUT, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "MMM d, yyyy, h:mm:ss a",
            "MMM d, yyyy h:mm:ss a", "yyyy-MM-dd", "MM/dd/yyyy"};

    private Json() {
    }

    static String fmt(Date d) {
        return new SimpleDateFormat(OUT, Locale.US).format(d);
    }

    /** Reads a date written in any of the forms the app sends, or epoch millis; null otherwise. */
    static Date date(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            return new Date(p.getAsLong());
        }
        return date(p.getAsString());
    }

    static Date date(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        String t = s.trim().replace('\u202f', ' ');
        for (String f : PARSE) {
            SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
            df.setLenient(false);
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = df.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) {
                    return d;
                }
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Rewrites, in place, the date strings that some calls send in a form other than the app's
     * usual pattern, so every reader parses them.
     */
    static void normalizeDates(JsonElement e) {
        if (e == null) {
            return;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : List.copyOf(o.keySet())) {
                JsonElement v = o.get(k);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String s = v.getAsString().replace('\u202f', ' ');
                    if (SLASHED_TIME.matcher(s).matches() || PLAIN_GSON.matcher(s).matches()) {
                        Date d = date(s);
                        if (d != null) {
                            o.addProperty(k, fmt(d));
                        }
                    }
                } else {
                    normalizeDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                normalizeDates(x);
            }
        }
    }

    static JsonElement parse(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    static Long lng(JsonObject o, String... keys) {
        if (o == null) {
            return null;
        }
        for (String k : keys) {
            JsonElement v = o.get(k);
            if (v != null && v.isJsonPrimitive()) {
                try {
                    return v.getAsJsonPrimitive().isNumber() ? v.getAsLong() : Long.valueOf(v.getAsString().trim());
                } catch (RuntimeException ignored) {
                    // not a number
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    static double num(JsonObject o, String key) {
        if (o == null) {
            return 0;
        }
        JsonElement v = o.get(key);
        try {
            return v != null && v.isJsonPrimitive() ? v.getAsDouble() : 0;
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v != null && v.isJsonPrimitive() && "true".equalsIgnoreCase(v.getAsString());
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    /** The id of a nested object, e.g. idOf(order, "tech") for order.tech.id. */
    static Long idOf(JsonObject o, String key) {
        return lng(obj(o, key), "id");
    }

    static Date dateOf(JsonObject o, String... keys) {
        if (o == null) {
            return null;
        }
        for (String k : keys) {
            Date d = date(o.get(k));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static Date startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static Date endOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(startOfDay(d));
        c.add(Calendar.DATE, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    static Date dayFromQuery(String s) throws ParseException {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(s);
    }
}
