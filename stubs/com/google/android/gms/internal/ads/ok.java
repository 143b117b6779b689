// Stand-in for an ad SDK object moved to a state on a broadcast (obfuscated ok) (outside code).
package com.google.android.gms.internal.ads;

public class ok {
    public static int r;
    public int state = -1;

    public void g(int state) {
        this.state = state;
    }
}
