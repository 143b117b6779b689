/*
 * Exposes moSttPopup to page script. Such calls arrive off the UI thread, so the JSON is logged
 * and then handed to DispatchTask action 24 through a Handler. That Handler is bound to the Looper
 * of the thread that constructed the bridge.
 */
package app.web;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.dispatch.DispatchTask;

import com.prinotix.app.sinmungos.MainActivity;

public final class JsBridge {

    public final Handler handler = new Handler();
    public final WebView webView;
    public final MainActivity activity;

    public JsBridge(WebView webView, MainActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @JavascriptInterface
    public void moSttPopup(String json) {
        Log.d("AndroidBridge", json);

        handler.post(new DispatchTask(24, this, json));
    }
}
