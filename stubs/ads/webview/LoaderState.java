// Stand-in for the ad SDK's native ad loader state (outside code): the listeners per ad format.
package ads.webview;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.ap;
import com.google.android.gms.internal.ads.oq;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yo;

import java.util.HashMap;

public class LoaderState {
    public interface InstallListener {
        void y1(xo ad) throws RemoteException;
    }

    public interface UnifiedListener {
        void j0(ap ad) throws RemoteException;
    }

    public interface ContentListener {
        void l0(yo ad) throws RemoteException;
    }

    public InstallListener installListener;
    public UnifiedListener unifiedListener;
    public ContentListener contentListener;
    public final HashMap<String, oq> templateListeners = new HashMap<>();
}
