/*
 * Hands one event package to a sender together with a callback type that declares no methods.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.event.EventPackage;

public interface EventPackageSender {
    void send(EventPackage pkg, SendCallback callback);

    public interface SendCallback {
    }
}
