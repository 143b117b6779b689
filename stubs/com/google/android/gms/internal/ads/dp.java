// Stand-in for the ad SDK's unified native ad data (obfuscated dp) (outside code).
package com.google.android.gms.internal.ads;

public class dp {
}
