// Stand-in for the ad SDK's URL pinger (obfuscated w5) (outside code): f() sends a GET to the URL off the main thread.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class w5 {
    private final String userAgent;
    private final String url;

    public w5(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    public void f() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                h9.w0("Error while pinging URL: " + url, e);
            }
        }).start();
    }
}
