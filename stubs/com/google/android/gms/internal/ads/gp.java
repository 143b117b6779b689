// Stand-in for the ad SDK's native ad type (obfuscated gp) (outside code).
package com.google.android.gms.internal.ads;

public interface gp {
}
