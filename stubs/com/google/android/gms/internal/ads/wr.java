// Stand-in for the ad SDK's ad web view message sink (obfuscated wr) (outside code).
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

public interface wr {
    void b(String event, JSONObject data);
}
