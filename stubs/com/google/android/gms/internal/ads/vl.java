// Stand-in for the ad SDK's ad request (obfuscated vl) (outside code).
package com.google.android.gms.internal.ads;

public class vl {
}
