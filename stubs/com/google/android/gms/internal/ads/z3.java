// Stand-in for the ad SDK's ad event (obfuscated z3) (outside code).
package com.google.android.gms.internal.ads;

public final class z3 {
    public final a4 a;

    public z3(a4 a) {
        this.a = a;
    }
}
