/*
 * Downloads an image over HTTP and decodes it into a Bitmap, repeating the whole download while
 * the result is null.
 */
package io.selvedex.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.component.AbxLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnectionUtils {
    private HttpConnectionUtils() {
    }

    /**
     * The image at the URL, or null when it cannot be read.
     */
    public static Bitmap getBitmapFromURL(String url) {
        return getBitmapFromURL(url, 0);
    }

    /**
     * Tries again up to retries more times when the image cannot be read.
     */
    public static Bitmap getBitmapFromURL(String url, int retries) {
        Bitmap bitmap = read(url);
        // There are 1 + retries attempts in total, with no pause between them, stopping at the
        // first bitmap; retries 2 means at most 3 downloads, and 0 or less means one.
        for (int i = 0; bitmap == null && i < retries; i++) bitmap = read(url);
        return bitmap;
    }

    static Bitmap read(String url) {
        if (CommonUtils.isNullOrEmpty(url)) return null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream gives null for data it cannot decode, and the retry loop treats
                // that like a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AbxLog.w("image not read: " + url + " " + e, true);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
