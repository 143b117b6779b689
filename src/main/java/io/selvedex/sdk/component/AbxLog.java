/*
 * Sends each SDK message to Android's Log under one fixed tag, at the level the method name gives.
 */
package io.selvedex.sdk.component;

import android.util.Log;

/**
 * The SDK's log. The boolean every call takes says whether the line is internal SDK detail.
 */
public final class AbxLog {
    /**
     * Every line carries this tag, so filtering logcat by it shows only the SDK's output.
     */
    public static final String TAG = "Selvedex";

    private AbxLog() {
    }

    public static void v(String msg, boolean sdkLog) {
        Log.v(TAG, msg);
    }

    public static void d(String msg, boolean sdkLog) {
        Log.d(TAG, msg);
    }

    public static void i(String msg, boolean sdkLog) {
        Log.i(TAG, msg);
    }

    public static void w(String msg, boolean sdkLog) {
        Log.w(TAG, msg);
    }

    /**
     * The Throwable overloads use String.valueOf(t) as the message, so the log line starts with
     * the exception's class and message and is followed by its stack trace.
     */
    public static void w(Throwable t, boolean sdkLog) {
        Log.w(TAG, String.valueOf(t), t);
    }

    public static void e(String msg, boolean sdkLog) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t, boolean sdkLog) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t, boolean sdkLog) {
        Log.e(TAG, msg, t);
    }
}
