// Stand-in for the ad SDK's IClearcut service base (obfuscated ck) (outside code): answers in process
// as itself and unpacks the calls dk sends.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ck extends Binder implements bk {
    public ck() {
        attachInterface(this, "com.google.android.gms.ads.clearcut.IClearcut");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void register(IBinder contextHandle, String logSource);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 2 && code != 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.ads.clearcut.IClearcut");
        IBinder contextHandle = data.readStrongBinder();
        register(contextHandle, code == 2 ? data.readString() : null);
        reply.writeNoException();
        return true;
    }
}
