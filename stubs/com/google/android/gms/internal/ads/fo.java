// Stand-in for the ad SDK's flag table (obfuscated fo) (outside code); each flag holds its current value.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class fo {
    public static final do_ K0 = new do_(Boolean.FALSE);
    public static final do_ q0 = new do_(Boolean.FALSE);
    public static final do_ Z2 = new do_(Boolean.FALSE);
    public static final do_ k3 = new do_(Boolean.FALSE);
    public static final do_ s2 = new do_("s2:");
    public static final do_ t2 = new do_("t2:");
    public static final do_ u2 = new do_("u2:");
    public static final do_ v2 = new do_("");
    public static final do_ x2 = new do_(1000L);

    /** Loads the flags for the context; the stand-in keeps the values in memory. */
    public static void a(Context context) {
    }
}
