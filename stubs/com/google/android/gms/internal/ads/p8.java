// Stand-in for the ad SDK's ad web view context side (obfuscated p8) (outside code).
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

public interface p8 {
    Context getContext();

    Activity v();
}
