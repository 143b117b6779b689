// Stand-in for the ad SDK's client registry (obfuscated cm) (outside code): flag reader and view utilities.
package com.google.android.gms.internal.ads;

public final class cm {
    private static final cm FLAGS = new cm();
    private static final e6 UTILS = new e6();

    public static cm e() {
        return FLAGS;
    }

    public static e6 b() {
        return UTILS;
    }

    public Object a(do_ flag) {
        return flag.value;
    }
}
