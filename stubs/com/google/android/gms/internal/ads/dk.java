// Stand-in for the ad SDK's IClearcut proxy (obfuscated dk) (outside code). Code 2: register with
// a context and a log source; code 3: register with a context.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class dk extends xj implements bk {
    public dk(IBinder remote) {
        super(remote, "com.google.android.gms.ads.clearcut.IClearcut");
    }

    public void E(IBinder contextHandle) throws RemoteException {
        Parcel data = v();
        zj.b(data, contextHandle);
        D(data, 3);
    }
}
