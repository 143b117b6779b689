// Stand-in for the ad SDK's query-ad web view controller (outside code).
package ads.webview;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.si;

import java.util.concurrent.Future;

import actionmode.ActionModeCallbackImpl;

public class AdWebController {
    /** The ad's listener on the app side. */
    public interface Listener {
        void W(int errorCode) throws RemoteException;

        void H() throws RemoteException;

        void L() throws RemoteException;
    }

    public Context context;
    public WebView webView;
    public Listener adListener;
    public si adDataProcessor;
    public si touchTracker;
    public Future processorFuture;
    public ActionModeCallbackImpl queryInfo;
    public String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }
}
