package io.selvedex.sdk.push;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.core.BooleanObserverHub;

/**
 * The push controller: one per process, holding the facade and the app's push-touch listeners.
 */
public class NetworkInfoProvider {
    public interface RemotePushCallback {
        void onTouchRemotePush(String data);
    }

    public interface ActionClickListener {
        void onTouchLocalPush(String data);
    }

    private static final NetworkInfoProvider INSTANCE = new NetworkInfoProvider();

    public AbxFacade facade;
    public RemotePushCallback remotePushMessageListener;
    public ActionClickListener localPushMessageListener;

    public static NetworkInfoProvider getInstance() {
        return INSTANCE;
    }

    public void setFacade(AbxFacade facade) {
        this.facade = facade;
    }

    /**
     * Reads whether the OS lets the app post notifications; a change is stored through the facade
     * (which logs set_push) and told to the OS push observers.
     */
    public void checkOsPushEnable(Context context) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (facade == null || facade.getOsPushEnable() == enabled) return;
        facade.updateOsPushEnable(enabled);
        for (IObserver<Boolean> observer : BooleanObserverHub.InstanceHolder.instance.observers) {
            observer.update(enabled);
        }
    }
}
