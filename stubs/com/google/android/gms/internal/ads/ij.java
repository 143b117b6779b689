// Stand-in for an ad SDK object refreshed on a broadcast (obfuscated ij) (outside code); updates counts its refreshes.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

public class ij {
    public static final Handler o = new Handler(Looper.getMainLooper());
    public int updates;

    public void b() {
        updates++;
    }
}
