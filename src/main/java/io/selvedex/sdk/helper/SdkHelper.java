package io.selvedex.sdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.repository.EventDispatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers the SDK shares: campaign date parsing, the stored state flags, deeplink reading.
 */
public final class SdkHelper {

    private SdkHelper() {
    }

    /**
     * Campaign times come in UTC as "yyyy-MM-dd HH:mm:ss" (a "T" between date and time and any
     * fraction or zone after the seconds are read past). The DAO takes a start of 0 and an end of
     * -1 for unreadable; a missing end is 0, no end.
     */
    public static long parseStartDateTime(String value) {
        return parse(value, 0L, 0L);
    }

    public static long parseEndDateTime(String value) {
        return parse(value, 0L, -1L);
    }

    private static long parse(String value, long missing, long unreadable) {
        if (value == null || value.isEmpty() || "null".equals(value)) return missing;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            AbxLog.w(e, true);
            return unreadable;
        }
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xff;
    }

    /**
     * True when the user asked to be forgotten (GDPR). When the server has not heard it yet,
     * resend runs.
     */
    public static boolean checkKey(EventDispatcher registry, Runnable resend) {
        if (registry.getLong(EventType.LONG_GDPR_FORGETME, 0L) != 1L) return false;
        if (!isGdprSet(registry)) resend.run();
        return true;
    }

    public static boolean isGdprSet(EventDispatcher registry) {
        return registry.getLong(EventType.LONG_GDPR_FORGETME_SERVER_SYNC, 0L) == 1L;
    }

    public static boolean isPaused(EventDispatcher registry) {
        return registry.getLong(EventType.LONG_S3_CONFIG_SELVEDEX_PAUSE, 0L) == 1L;
    }

    public static boolean isStopped(EventDispatcher registry) {
        return registry.getLong(EventType.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, 0L) == 1L
                || registry.getBoolean(EventType.BOOLEAN_IS_SDK_STOPPED, false);
    }

    /**
     * Rereads the stored flags, so a state written by another component is seen.
     */
    public static void refreshSyncState(EventDispatcher registry) {
        registry.refresh();
    }

    /**
     * deleteUserData stores stopped=true, restartSDK stopped=false; the sync flag is the server's
     * answer to a delete, and the lack of one to a restart.
     */
    public static InitState getInitState(EventDispatcher registry) {
        Boolean stopped = registry.findBoolean(EventType.BOOLEAN_IS_SDK_STOPPED);
        boolean sync = registry.getBoolean(EventType.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, false);
        if (stopped == null) return InitState.NORMAL;
        if (stopped) return sync ? InitState.DELETE_SYNCED : InitState.DELETE_NOT_SYNCED;
        return sync ? InitState.INIT_RESTART_NOT_SYNCED : InitState.INIT_RESTART_SYNCED;
    }

    /**
     * A session is alive while one of the app's processes is in the foreground.
     */
    public static boolean isSessionAlive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(p.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only installs from the Play store have an install referrer to read.
     */
    public static boolean needsReferrerCheck(Context context) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDeeplinkIntent(Intent intent, EventDispatcher registry) {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }

    public static boolean isDeeplinkActivity(Activity activity, EventDispatcher registry) {
        return activity != null && isDeeplinkIntent(activity.getIntent(), registry);
    }

    public static Uri getDeeplinkUri(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent == null ? null : intent.getData();
    }

    /**
     * The link itself under abx:deeplink_url, and each query parameter under its own name.
     */
    public static Map<String, Object> parseDeeplinkParameters(String deeplink) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("abx:deeplink_url", deeplink);
        Uri uri = Uri.parse(deeplink);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    /**
     * Records which app key the opening activity ran under (none when a restart resumes the SDK).
     */
    public static void registerApp(Activity activity, String appKey) {
        AbxLog.d("registerApp: " + (activity == null ? null : activity.getPackageName()) + " / " + appKey, true);
    }
}
