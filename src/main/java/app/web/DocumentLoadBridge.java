package app.web;

import android.webkit.JavascriptInterface;

/**
 * Only the annotated method is reachable from page script.
 */
public final class DocumentLoadBridge {

    // Called from page script; nothing is done on the native side
    @JavascriptInterface
    public void documentOnload() {}
}
