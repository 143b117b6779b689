// Stand-in for the ad SDK's parcel helpers (obfuscated zj) (outside code).
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class zj {
    public static void b(Parcel parcel, IBinder binder) {
        parcel.writeStrongBinder(binder);
    }
}
