// Stand-in for the ad SDK's native ad options (obfuscated zn) (outside code).
package com.google.android.gms.internal.ads;

public class zn {
    public boolean a;
    public boolean b;
    public boolean c;
}
