// Stand-in for the ad SDK's native ad asset parser (obfuscated b0_2) (outside code): turns the ad
// server JSON's assets into futures. Images are {"url": ...} objects; the stand-in loads no video.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class b0_2 {
    private static q6 done(Object value) {
        q6 future = new q6();
        future.complete(value);
        return future;
    }

    public ArrayList d(JSONObject json, boolean requireImages, boolean requireVideo) {
        ArrayList<q6> futures = new ArrayList<>();
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            futures.add(done(new wo(images.optJSONObject(i).optString("url"))));
        }
        return futures;
    }

    public Future b(JSONObject json, String key, boolean required, boolean requireImages) {
        JSONObject image = json.optJSONObject(key);
        return done(image == null ? null : new qp(image.optString("url")));
    }

    public q6 h(JSONObject json) {
        return done(null);
    }

    public Future j(JSONObject json) {
        JSONObject attribution = json.optJSONObject("attribution");
        return done(attribution == null ? null : new so(attribution.optString("text")));
    }

    /** The media web view of a finished future, or null. */
    public static f8 i(q6 future) {
        Object media = future.getNow(null);
        return media instanceof f8 ? (f8) media : null;
    }
}
