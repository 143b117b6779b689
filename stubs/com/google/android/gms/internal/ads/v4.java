// Stand-in for the ad SDK's view utilities (obfuscated v4) (outside code); b is the user-present flag.
package com.google.android.gms.internal.ads;

import android.app.KeyguardManager;
import android.os.PowerManager;
import android.view.View;

public class v4 {
    public boolean b;

    /** A view counts as visible when it is shown, the screen is on and the keyguard is not locked. */
    public static boolean m(View view, PowerManager powerManager, KeyguardManager keyguardManager) {
        return view.isShown()
                && (powerManager == null || powerManager.isInteractive())
                && (keyguardManager == null || !keyguardManager.isKeyguardLocked());
    }
}
