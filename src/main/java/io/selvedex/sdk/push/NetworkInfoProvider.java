package io.selvedex.sdk.push;

import io.selvedex.sdk.configuration.AbxFacade;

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
}
