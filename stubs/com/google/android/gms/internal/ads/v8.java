// Stand-in for the ad SDK's ad web view view side (obfuscated v8) (outside code).
package com.google.android.gms.internal.ads;

import android.view.View;

public interface v8 {
    View getView();
}
