// Stand-in for the ad SDK's unified native ad (obfuscated ap) (outside code).
package com.google.android.gms.internal.ads;

public class ap implements gp {
    public final dp s;

    public ap(dp s) {
        this.s = s;
    }
}
