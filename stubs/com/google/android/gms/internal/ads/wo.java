// Stand-in for the ad SDK's native ad image entry (obfuscated wo) (outside code).
package com.google.android.gms.internal.ads;

public class wo {
    public final String url;

    public wo(String url) {
        this.url = url;
    }
}
