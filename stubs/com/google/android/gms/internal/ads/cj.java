// Stand-in for an ad SDK object that tracks whether the user is present (obfuscated cj) (outside code).
package com.google.android.gms.internal.ads;

public class cj {
    public boolean q;
}
