// Stand-in for the ad SDK's logging and URL utilities (obfuscated h9) (outside code).
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.util.Log;

public final class h9 {
    private static final String TAG = "Ads";

    public static void y0(String msg) {
        Log.d(TAG, msg);
    }

    public static void E0(String msg) {
        Log.i(TAG, msg);
    }

    public static void F0(String msg) {
        Log.w(TAG, msg);
    }

    public static void w0(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void C0(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /** Adds the app instance id to the URL as fbs_aeid. */
    public static Uri k0(String url, String instanceId) {
        return Uri.parse(url).buildUpon().appendQueryParameter("fbs_aeid", instanceId).build();
    }
}
