// Stand-in for the ad SDK's custom template ad listener (obfuscated oq) (outside code).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface oq {
    void b2(eq ad) throws RemoteException;
}
