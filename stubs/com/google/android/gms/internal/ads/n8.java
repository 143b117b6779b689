// Stand-in for the ad SDK's media content (obfuscated n8) (outside code).
package com.google.android.gms.internal.ads;

public class n8 {
}
