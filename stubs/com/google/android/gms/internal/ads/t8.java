// Stand-in for the ad SDK's ad web view signal side (obfuscated t8) (outside code).
package com.google.android.gms.internal.ads;

public interface t8 {
    si J();
}
