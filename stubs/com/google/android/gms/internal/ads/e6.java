// Stand-in for the ad SDK's screen-size utilities (obfuscated e6) (outside code).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.TypedValue;

public final class e6 {
    /** Converts dp to pixels. */
    public static int a(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
