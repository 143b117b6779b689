// Stand-in for the ad SDK's ad web view (obfuscated f8) (outside code).
package com.google.android.gms.internal.ads;

import android.view.View;

public interface f8 {
    /** The SDK version the ad web view reports; a is its version string. */
    final class VersionInfo {
        public final String a;

        public VersionInfo(String a) {
            this.a = a;
        }
    }

    VersionInfo S();

    n8 Y();

    View getView();

    void destroy();
}
