package helper;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view calls added in API 21.
 */
public final class WebSettingsHelper {

    public static Uri[] parseFileChooserResult(Intent data, int resultCode) {
        return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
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
