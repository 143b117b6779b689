/*
 * When the dialog is cancelled, runs self.close() in the given WebView's page through a
 * javascript: URL. It then dismisses MainActivity's dialog, reached through the chrome client's
 * host.
 */
package app.web;

import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;

import com.prinotix.app.sinmungos.MainActivity;

public final class CancelWebViewListener implements DialogInterface.OnCancelListener {
    public final WebViewChromeClient holder;
    public final WebView webView;

    public CancelWebViewListener(WebViewChromeClient webViewChromeClient, WebView webView) {
        this.holder = webViewChromeClient;
        this.webView = webView;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Log.e("DIALOG", "setOnCancelListener=");
        this.webView.loadUrl("javascript:self.close();");
        ((MainActivity) this.holder.host).dialog.dismiss();
    }
}
