// Stand-in for the ad SDK's native ad image (obfuscated qp) (outside code).
package com.google.android.gms.internal.ads;

public class qp extends wo {
    public qp(String url) {
        super(url);
    }
}
