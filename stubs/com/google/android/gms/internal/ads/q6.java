// Stand-in for the ad SDK's future (obfuscated q6) (outside code).
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;

public class q6 extends CompletableFuture<Object> {
}
