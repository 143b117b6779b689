// Stand-in for the ad SDK's ad attribution (obfuscated so) (outside code).
package com.google.android.gms.internal.ads;

public class so {
    public final String text;

    public so(String text) {
        this.text = text;
    }
}
