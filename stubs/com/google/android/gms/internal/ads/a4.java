// Stand-in for the ad SDK's ad event payload (obfuscated a4) (outside code).
package com.google.android.gms.internal.ads;

public class a4 {
}
