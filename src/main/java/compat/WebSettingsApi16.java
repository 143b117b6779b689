package compat;

import android.webkit.WebSettings;

/**
 * Web settings calls added in API 16: pages loaded from file URLs may not read other files or
 * other origins.
 */
public final class WebSettingsApi16 {

    public static void denyFileAccessFromFileUrls(WebSettings settings) {
        settings.setAllowFileAccessFromFileURLs(false);
    }

    public static void denyUniversalAccessFromFileUrls(WebSettings settings) {
        settings.setAllowUniversalAccessFromFileURLs(false);
    }
}
