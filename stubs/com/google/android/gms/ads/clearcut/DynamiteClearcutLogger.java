// Stand-in for the ad SDK's dynamite clearcut logger module (outside code): keeps what it was registered with.
package com.google.android.gms.ads.clearcut;

import android.os.IBinder;

import com.google.android.gms.internal.ads.ck;

public class DynamiteClearcutLogger extends ck {
    public IBinder contextHandle;
    public String logSource;

    @Override
    public void register(IBinder contextHandle, String logSource) {
        this.contextHandle = contextHandle;
        this.logSource = logSource;
    }
}
