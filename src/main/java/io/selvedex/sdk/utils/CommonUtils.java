/*
 * Static helpers shared by the SDK: null and empty checks, JSON and map conversion (including the
 * typed "type:value" form), the device language, time-ordered random ids, UTC timestamps and timer
 * cancelling that accepts null. No state is kept apart from one shared Random used for ids.
 */
package io.selvedex.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {

    /**
     * PREFIX writes each value as "type:value" (string, long, double, boolean), the form the
     * server reads typed values in.
     */
    public enum FixType {
        PREFIX
    }

    private static final Random RANDOM = new Random();

    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String convertNullStringToNull(String s) {
        // Treats the literal text "null" like a missing value, so both null and "null" give null,
        // while "" is returned as is.
        return s == null || "null".equals(s) ? null : s;
    }

    public static boolean hasClass(String className) {
        try {
            // Class.forName also initializes the class, and catching Throwable makes linkage
            // errors, such as a missing dependency, give false as well.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Cuts string values to at most maxLength characters; a null object gives an empty one.
     */
    public static JSONObject truncate(JSONObject json, int maxLength) {
        JSONObject out = new JSONObject();
        if (json == null) return out;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only top-level string values are cut, so numbers, booleans and nested objects or
            // arrays pass through unchanged; with maxLength 3, "abcdef" becomes "abc".
            if (value instanceof String && ((String) value).length() > maxLength) {
                value = ((String) value).substring(0, maxLength);
            }
            try {
                // A value that put rejects is skipped, so that key is left out of the result.
                out.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return out;
    }

    public static Object typedValue(Object value) {
        // The checks run in this order, so Boolean is tested before Number: true gives
        // "boolean:true", 7 gives "long:7", and 2.5 gives "double:2.5"; JSON objects, arrays and
        // Maps come back without a prefix.
        if (value == null || value == JSONObject.NULL) return value;
        if (value instanceof Boolean) return "boolean:" + value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return "long:" + value;
        if (value instanceof Number) return "double:" + value;
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Map) return value;
        // Anything else is written through its toString, so "a" gives "string:a".
        return "string:" + value;
    }

    public static JSONObject parseValueWithDataType(JSONObject json, FixType type) {
        JSONObject out = new JSONObject();
        if (json == null) return out;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Each top-level value is converted with typedValue, nested objects are not
                // walked, and a null input gives an empty object.
                out.put(key, typedValue(json.opt(key)));
            } catch (JSONException ignored) {
            }
        }
        return out;
    }

    public static Map<String, Object> parseValueWithDataType(Map<String, Object> map, FixType type) {
        HashMap<String, Object> out = new HashMap<>();
        if (map == null) return out;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), typedValue(e.getValue()));
        }
        return out;
    }

    public static HashMap<String, Object> getMapFromJSONObject(JSONObject json) {
        // Unlike truncate and the typed converters, a null object gives null here rather than an
        // empty map; values, including JSONObject.NULL and nested JSON, are kept as they are.
        if (json == null) return null;
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static Bundle convertToBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        return bundle;
    }

    /**
     * The device language, with the country when there is one ("ko-KR").
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String country = locale.getCountry();
        return isNullOrEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * A UUID-shaped id whose first 12 hex digits are the given time in milliseconds, so ids sort
     * by creation time.
     */
    public static String randomUUIDWithCurrentTime(long millis) {
        // The mask keeps the low 48 bits of the time so it fits in 12 hex digits. Clearing the
        // sign bit makes the random long non-negative, so it fits in 16 of its 20 digits and the
        // first four are always 0.
        String time = String.format(Locale.US, "%012x", millis & 0xffffffffffffL);
        String rnd = String.format(Locale.US, "%020x", RANDOM.nextLong() & Long.MAX_VALUE);
        String hex = time + rnd;
        // The 32 digits are split 8-4-4-4-12; for example, millis 4096 gives "00000000-1000-0000-"
        // followed by 16 random hex digits in the last two groups.
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20, 32);
    }

    public static String randomUUIDWithCurrentTime() {
        return randomUUIDWithCurrentTime(System.currentTimeMillis());
    }

    public static String getCurrentUTCInDBFormat(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // result is 17 digits in UTC: year, month, day, hour, minute, second, then milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String getCurrentUTCInDBFormat() {
        return getCurrentUTCInDBFormat(System.currentTimeMillis());
    }

    public static void cancelTimerTask(TimerTask task) {
        if (task != null) task.cancel();
    }

    public static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public static void cancelCountDownTimer(CountDownTimer timer) {
        if (timer != null) timer.cancel();
    }
}
