package app.clearcut;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.bk;
import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.dk;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.xj;
import com.google.android.gms.internal.ads.zj;

import common.Payload;
import dynamite.LoadException;
import dynamite.ModuleLoader;
import wrappers.ObjectHandle;

/**
 * Which constructor ran decides what logger holds (remote service, String, Payload, plain Object
 * or Handler) and what busy means.
 */
public final class ClearcutLogger {

    public Object logger;
    public boolean busy;

    /**
     * Loads the remote clearcut logger only while the flag is on; busy becomes true only after the
     * registration call returns, otherwise it stays false.
     */
    public ClearcutLogger(Context context) {
        fo.a(context);
        // The remote logger is only loaded while this flag is on
        if (!((Boolean) cm.e().a(fo.Z2))) {
            return;
        }

        try {
            IBinder binder = ModuleLoader.load(context, ModuleLoader.STRATEGY)
                    .instantiate("com.google.android.gms.ads.clearcut.DynamiteClearcutLogger");
            bk service;
            // A null binder leaves logger null; the call through a proxy on it then throws
            // NullPointerException, which the catch below turns into the log message.
            if (binder == null) {
                service = null;
            } else {
                // Use the in-process implementation if there is one, otherwise a binder proxy
                IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.clearcut.IClearcut");
                service = local instanceof bk ? (bk) local : new dk(binder);
            }
            logger = service;
            ObjectHandle contextHandle = new ObjectHandle(context);
            // The call goes through the binder, which an in-process implementation answers too
            xj proxy = new dk(binder);
            Parcel parcel = proxy.v();
            zj.b(parcel, contextHandle);
            parcel.writeString("GMA_SDK");
            // busy is set only after this call succeeds, so a failed load or call leaves it false.
            proxy.D(parcel, 2);
            busy = true;
        } catch (LoadException | RemoteException | NullPointerException e) {
            h9.y0("Cannot dynamite load clearcut");
        }
    }

    public ClearcutLogger(String value, boolean flag) {
        logger = value;
        busy = flag;
    }

    public ClearcutLogger(boolean flag, Payload payload) {
        busy = flag;
        logger = payload;
    }

    /**
     * Same load as above without the flag check; the context handle is passed through E instead of
     * a hand-built parcel.
     */
    public ClearcutLogger(Context context, int variant) {

        fo.a(context);

        try {
            IBinder binder = ModuleLoader.load(context, ModuleLoader.STRATEGY)
                    .instantiate("com.google.android.gms.ads.clearcut.DynamiteClearcutLogger");
            bk service;
            if (binder == null) {
                service = null;
            } else {
                // Use the in-process implementation if there is one, otherwise a binder proxy
                IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.clearcut.IClearcut");
                service = local instanceof bk ? (bk) local : new dk(binder);
            }
            logger = service;
            ObjectHandle contextHandle = new ObjectHandle(context);
            new dk(binder).E(contextHandle);
            busy = true;
        } catch (LoadException | RemoteException | NullPointerException e) {
            h9.y0("Cannot dynamite load clearcut");
        }


    }

    /**
     * Mode 1 stores a plain Object and mode 2 leaves both fields at their defaults; only other
     * modes create the main-looper Handler that runExclusive needs.
     */
    public ClearcutLogger(int mode) {
        switch(mode) {
            default:
                logger = new Handler(Looper.getMainLooper(), new MainHandlerCallback());
                return;

            case 1:
                logger = new Object();
                busy = false;
            case 2:
                return;
        }
    }

    /**
     * Requires logger to be a Handler, so only loggers built by ClearcutLogger(int) with a mode
     * other than 1 or 2 can use this.
     */
    public final synchronized void runExclusive(ExclusiveTask task) {

        // A task arriving while another runs is posted to the handler instead
        if (busy) {
            ((Handler)logger).obtainMessage(1, task).sendToTarget();
            return;
        } else {
            busy = true;
        }

        // Runs under this object's lock; if the task throws, busy stays true and every later task
        // is posted.
        task.run();
        busy = false;

    }

}
