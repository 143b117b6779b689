package io.selvedex.sdk.core;

import io.selvedex.sdk.event.EventPackage;

public interface EventSender2 {
    /**
     * Sends one package and reports the outcome through the callback.
     */
    void send(EventPackage pkg, SendCallback callback);

    public interface SendCallback {
    }
}
