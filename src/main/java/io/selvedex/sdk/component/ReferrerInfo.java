package io.selvedex.sdk.component;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;

/**
 * What the install referrer told about this install (times in seconds), and the status of the
 * referrer service when it told nothing.
 */
public class ReferrerInfo {
    public final Context context;
    public final ComponentProvider container;
    public String referrer;
    public String clickAdKey;
    public long marketInstallClickTime;
    public long installStartTime;
    public int status;

    public ReferrerInfo(Context context, ComponentProvider container) {
        this.context = context;
        this.container = container;
    }

    public static void setStatus(ReferrerInfo info, int status) {
        info.status = status;
        AbxLog.d("install referrer status: " + status, true);
    }
}
