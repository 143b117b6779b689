// Stand-in for the ad SDK's broadcast receiver registry (obfuscated a6) (outside code).
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

public class a6 {
    public final Map<BroadcastReceiver, IntentFilter> b = new LinkedHashMap<>();
}
