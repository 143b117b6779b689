// Stand-in for the ad SDK's touch handler (obfuscated g5) (outside code); lastEvent is the last touch it got.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.MotionEvent;

public class g5 {
    public String c;
    public String d;
    public MotionEvent lastEvent;

    public g5(Context context) {
    }

    public void d(MotionEvent event) {
        lastEvent = MotionEvent.obtain(event);
    }
}
