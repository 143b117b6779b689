package helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view calls added in API 21.
 */
public final class WebSettingsHelper {

    /** The picked file of a file chooser result, or null when there is none. */
    public static Uri[] parseFileChooserResult(Intent data, int resultCode) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }

    public static void configureSettings(WebSettings settings) {
        configureMixedContent(settings);
    }

    public static void configureMixedContent(WebSettings settings) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static void acceptThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
