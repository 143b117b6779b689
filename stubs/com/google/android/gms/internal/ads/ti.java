// Stand-in for the ad SDK's ad-data processing failure (obfuscated ti) (outside code).
package com.google.android.gms.internal.ads;

public class ti extends Exception {
    public ti(String message) {
        super(message);
    }
}
