// Stand-in for the ad SDK's flag key (obfuscated do) (outside code).
package com.google.android.gms.internal.ads;

public final class do_ {
    public Object value;

    public do_(Object value) {
        this.value = value;
    }
}
