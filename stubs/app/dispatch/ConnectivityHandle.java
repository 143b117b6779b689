// Stand-in for a support-library and image-loader helper (obfuscated, merged) (outside code):
// the async font callback's text helper and view, and the connectivity monitor's lock and request.
package app.dispatch;

public class ConnectivityHandle {
    public Object textHelper;
    public Object viewRef;
    public Object lock;
    public Object request;
}
