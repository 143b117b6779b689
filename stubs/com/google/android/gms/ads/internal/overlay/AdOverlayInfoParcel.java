// Stand-in for the ad SDK's overlay description, com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel (outside code).
package com.google.android.gms.ads.internal.overlay;

import java.io.Serializable;

public class AdOverlayInfoParcel implements Serializable {
}
