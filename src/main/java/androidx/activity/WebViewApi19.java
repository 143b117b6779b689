package androidx.activity;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Web view calls added in API 19.
 */
public final class WebViewApi19 {

    public static void enableWebContentsDebugging() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    /** Hands the page's markup to the callback. */
    public static void evaluateDocumentHtml(WebView webView, ValueCallback callback) {
        webView.evaluateJavascript("(function(){return document.documentElement.outerHTML;})();", callback);
    }
}
