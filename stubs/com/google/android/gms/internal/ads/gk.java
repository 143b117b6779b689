// Stand-in for an ad SDK object told of a broadcast with a reason code (obfuscated gk) (outside code).
package com.google.android.gms.internal.ads;

public class gk {
    public int reason = -1;

    public void p(int reason) {
        this.reason = reason;
    }
}
