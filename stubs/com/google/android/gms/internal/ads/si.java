// Stand-in for the ad SDK's click-signal helper (obfuscated si) (outside code). The plain helper
// handles every URI and leaves it unchanged; the touch collector in b receives the touches.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class si {
    public interface Collector {
        void b(int x, int y, int time);

        void e(MotionEvent event);
    }

    public final Collector b;

    public si(Collector b) {
        this.b = b;
    }

    public boolean c(Uri uri) {
        return true;
    }

    public Uri a(Uri uri, Context context, View view, Activity activity) throws ti {
        return uri;
    }

    public Uri b(Uri uri, Context context, View view, boolean flag, Object extra1, Object extra2) throws ti {
        return uri;
    }
}
