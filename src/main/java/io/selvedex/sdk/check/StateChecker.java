/*
 * Static checks of device and SDK state: whether a network is connected, and whether the GDPR
 * forget-me state holds, as SdkHelper.checkKey decides.
 */
package io.selvedex.sdk.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.EventDispatcher;

public final class StateChecker {
    private StateChecker() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The runnable goes to SdkHelper.checkKey unchanged; that call decides whether and when it
     * runs.
     */
    public static boolean isGdprForgetMe(EventDispatcher registry, Runnable resend) {
        return SdkHelper.checkKey(registry, resend);
    }
}
