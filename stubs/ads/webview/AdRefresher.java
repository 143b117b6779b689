// Stand-in for the ad SDK's banner refresh scheduler (outside code): posts the refresh task (DispatchTask 16).
package ads.webview;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.vl;

import java.lang.ref.WeakReference;

import app.dispatch.DispatchTask;

public class AdRefresher {
    private final WeakReference<BaseAdManager> manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public boolean pending;
    public vl adRequest;

    public AdRefresher(BaseAdManager manager) {
        this.manager = new WeakReference<>(manager);
    }

    public void schedule(vl request, long delayMillis) {
        adRequest = request;
        pending = true;
        handler.postDelayed(new DispatchTask(16, this, manager), delayMillis);
    }
}
