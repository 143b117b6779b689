// Stand-in for the ad SDK's native ad mapper (obfuscated h0_2) (outside code).
package com.google.android.gms.internal.ads;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public interface h0_2 {
    gp a(b0_2 parser, JSONObject json) throws InterruptedException, ExecutionException, JSONException;
}
