// Stand-in for the ad SDK's http fetch callback (outside code); webView is the ad web view.
package ads.webview;

public class HttpFetchCallback {
    public final Object webView;

    public HttpFetchCallback(Object webView) {
        this.webView = webView;
    }
}
